/*
 * Writes a playlist file in the layout the game saves and checks what Playlists reads from it.
 */
package playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaylistsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsListsAndEntriesAsTheGameWritesThem() throws Exception {
        File file = tmp.newFile("playlists.lua");
        // The text holds the cases the brace walk must get past: a comma and braces inside a
        // quoted title, an unquoted number under an unknown key, trailing commas, and -- comments
        // after closing braces.
        Files.write(file.toPath(), ("MusicPlaylists = {\n"
                + "\t{\n"
                + "\t\t{ [\"Title\"] = \"Rock\" }, -- [1]\n"
                + "\t\t{\n"
                + "\t\t\t[\"Title\"] = \"One, {two}\",\n"
                + "\t\t\t[\"Length\"] = 200,\n"
                + "\t\t\t[\"Path\"] = \"Rock\\\\one.mp3\",\n"
                + "\t\t}, -- [2]\n"
                + "\t}, -- [1]\n"
                + "\t{\n"
                + "\t\t{ [\"Title\"] = \"Game\" },\n"
                + "\t\t{ [\"Title\"] = \"Intro\", [\"Artist\"] = \"Game\", [\"Album\"] = \"ingame\", [\"Path\"] = \"intro.mp3\" },\n"
                + "\t},\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));
        Playlists lists = new Playlists(file);
        assertEquals(2, lists.getPlaylistCount());
        assertEquals("Rock", lists.getPlaylistName(0));
        assertEquals("Game", lists.getPlaylist(1).get(0).getTitle());
        Song one = lists.getPlaylist(0).get(1);
        // Two entries, the name entry and one song, so the braces inside the title opened no
        // entry.
        assertEquals(2, lists.getPlaylist(0).size());
        assertEquals("One, {two}", one.getTitle());
        // The Java literal puts two backslashes in the file, and strings are kept as written, so
        // both come back.
        assertEquals("Rock\\\\one.mp3", one.getPath());
        // That entry has no Artist key, so the field stays null.
        assertNull(one.getArtist());
        Song intro = lists.getPlaylist(1).get(1);
        assertEquals("Game", intro.getArtist());
        assertEquals("ingame", intro.getAlbum());
        assertEquals("intro.mp3", intro.getPath());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileThrows() throws Exception {
        // The missing file fails in the constructor, before any parsing.
        new Playlists(new File(tmp.getRoot(), "none.lua"));
    }
}
