/*
 * Gives an EMPPlayer, with no view, a playlist file whose songs have no files in the music folder.
 * It checks that play throws FileNotFoundException and that Next and Previous then return.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import playlist.Playlists;

/**
 * No song file can be opened: Next, across a playlist without songs, and Previous give up.
 */
public class EMPPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The timeout turns a Next or Previous that never gives up into a failure instead of a hung
     * run.
     */
    @Test(timeout = 10000)
    public void nextAndPreviousEndWhenNoSongOpens() throws Exception {
        File wow = tmp.newFolder("wow");
        File music = new File(wow, "MyMusic");
        assertTrue(new File(wow, "WTF").mkdir() && music.mkdir());
        Config conf = new Config();
        conf.setMusicDir(music);
        File file = tmp.newFile("lists.lua");
        // Playlist L holds a.mp3 and b.mp3 as songs 1 and 2. Playlist Empty holds only its name
        // entry.
        Files.write(file.toPath(), ("{ { { [\"Title\"] = \"L\" }, { [\"Path\"] = \"a.mp3\" }, { [\"Path\"] = \"b.mp3\" } },\n"
                + "  { { [\"Title\"] = \"Empty\" } } }\n").getBytes(StandardCharsets.UTF_8));
        EMPPlayer player = new EMPPlayer(new Playlists(file), conf, null);
        try {
            // Song 2 is b.mp3, the last of L, so the Next that follows starts at the end of a
            // playlist.
            player.play(0, 2);
            fail();
        } catch (FileNotFoundException e) {
        }
        player.playnext();
        player.playlast();
    }
}
