/*
 * Drives the whole program through MainView's actions and fields, checking the label, log, tree
 * and saved config at each step. It builds a game folder, copies two audio resources into its
 * music folder, and writes a playlist file for account ACC and an emp.config whose version 0.9
 * forces the update line. Browsing with Next and Previous across both playlists and the wrap back
 * to the first comes first. Then a listener and a blocking audio device hold songs in place to
 * check how starting one song ends the last. Waits poll the log, use latches or join the first MP3
 * thread.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Config;
import app.EMPApp;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.AudioDeviceFactory;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.JavaSoundAudioDeviceFactory;
import javazoom.jl.player.NullAudioDevice;
import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program as EMPApp.main starts it, over a game folder with two playlists. The sound
 * stand-in plays faster than real time, so the MP3 ends at once and the player goes on to the
 * WAV entry after it, which it refuses: the test waits for that line.
 */
public class MainViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept in a field so waitForLog can read its log.
     */
    private MainView view;

    /**
     * A hang in any wait below fails the test after two minutes.
     */
    @Test(timeout = 120000)
    public void playsThePlaylistsThroughTheWindow() throws Exception {
        File wow = tmp.newFolder("wow");
        File music = new File(wow, "MyMusic");
        assertTrue(new File(wow, "WTF").mkdir() && new File(music, "Ogg").mkdirs());
        Config paths = new Config();
        paths.setMusicDir(music);
        // Config supplies the account's playlist path, so the test follows the program's own path
        // rule.
        File playlists = paths.getPlaylistFile("ACC");
        assertTrue(playlists.getParentFile().mkdirs());
        copy("a.mp3", new File(music, "a.mp3"));
        copy("b.ogg", new File(music, "Ogg/b.ogg"));
        copy("b.ogg", new File(music, "c.ogg"));
        // The B path uses backslashes, as the game writes them. W and G have no audio files at
        // all.
        write(playlists, "MusicPlaylists = {\n"
                + " { { [\"Title\"] = \"Rock\" },\n"
                + "   { [\"Title\"] = \"A\", [\"Artist\"] = \"Band\", [\"Path\"] = \"a.mp3\" },\n"
                + "   { [\"Title\"] = \"W\", [\"Artist\"] = \"Band\", [\"Path\"] = \"w.wav\" } },\n"
                + " { { [\"Title\"] = \"Game\" },\n"
                + "   { [\"Title\"] = \"B\", [\"Artist\"] = \"Band\", [\"Path\"] = \"Ogg\\\\b.ogg\" },\n"
                + "   { [\"Title\"] = \"C\", [\"Artist\"] = \"Band\", [\"Path\"] = \"c.ogg\" },\n"
                + "   { [\"Title\"] = \"G\", [\"Album\"] = \"ingame\", [\"Path\"] = \"g.mp3\" } },\n"
                + "}\n");
        File config = new File("emp.config");
        // version=0.9 is older than the program's version, so loading logs the update line checked
        // below.
        write(config, "musicfolder=" + music + "\nwowfolder=" + wow + "\nloadfrom=ACC\nsaveto=ACC\nversion=0.9\n");

        EMPApp.main(new String[0]);
        // The empty task, waited for on the event thread, returns only after the startup tasks
        // queued before it have run.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        view = (MainView) EMPApp.getApplication().getMainView();
        assertTrue(view.logArea.getText().contains("Updated from version 0.9 to 1.0."));
        TreeNode root = (TreeNode) view.tree.getModel().getRoot();
        assertEquals(2, root.getChildCount());
        assertEquals("Game", root.getChildAt(1).toString());
        assertEquals("Band - B", root.getChildAt(1).getChildAt(0).toString());

        // Before any song has played, Next does nothing and the label stays empty.
        view.next();
        assertEquals("", view.songLabel.getText());
        TreeNode rock = root.getChildAt(0);
        view.tree.setSelectionPath(new TreePath(new Object[]{root, rock, rock.getChildAt(0)}));
        view.play();
        // The label still names A after W is refused, so a refused song does not change it.
        waitForLog("Can't play wav songs, sorry.", 1);
        assertEquals("Rock: [Band A]", view.songLabel.getText());
        // The test expects the played audio in emp-audio.raw in the working folder.
        assertTrue(new File("emp-audio.raw").length() > 0);

        // After W, the last song of Rock, Next crosses into Game and its first song, B.
        view.next();
        assertEquals("Game: [Band B]", view.songLabel.getText());
        view.next();
        assertEquals("Game: [Band C]", view.songLabel.getText());
        // Two Previous presses from C end on B.
        view.previous();
        view.previous();
        assertEquals("Game: [Band B]", view.songLabel.getText());
        view.next();
        assertEquals("Game: [Band C]", view.songLabel.getText());
        // G has the album ingame, which the player refuses with its own line.
        view.next();
        waitForLog("Can't play ingame songs, sorry.", 1);
        // Next past the last playlist wraps to the first: A plays again and W is refused a second
        // time.
        view.next();
        waitForLog("Can't play wav songs, sorry.", 2);
        assertEquals("Rock: [Band A]", view.songLabel.getText());

        // Ogg song B is held playing, then MP3 A starts: B stops. A is started again while the
        // first A is held at its end, which then waits for the second A: nothing is skipped.
        final BasicPlayer control = (BasicPlayer) field(field(view, "player"), "control");
        final CountDownLatch ogg = new CountDownLatch(1);
        control.addBasicPlayerListener(new BasicPlayerListener() {
            public void opened(Object stream, Map properties) {
            }

            // Runs on the decoding thread, so looping while the status is PLAYING holds B mid-song
            // until the BasicPlayer is stopped. The latch tells the test that B has begun.
            public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {
                ogg.countDown();
                try {
                    while (control.getStatus() == BasicPlayer.PLAYING) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                }
            }

            public void stateUpdated(BasicPlayerEvent event) {
            }

            public void setController(BasicController controller) {
            }
        });
        final CountDownLatch ends = new CountDownLatch(2);
        final Thread[] firstA = new Thread[1];
        // JavaSound factories are removed and this one added, so the MP3s started below can get
        // the blocking device.
        FactoryRegistry.systemRegistry().removeFactoryType(JavaSoundAudioDeviceFactory.class);
        FactoryRegistry.systemRegistry().addFactory(new AudioDeviceFactory() {
            public AudioDevice createAudioDevice() {
                return new NullAudioDevice() {
                    // Runs when an MP3 reaches its end. The first caller is recorded, each caller
                    // counts down ends, then waits until its own device is closed and after that
                    // until both ends have been reached. wait releases the lock, so closeImpl can
                    // get in.
                    protected synchronized void flushImpl() {
                        firstA[0] = firstA[0] == null ? Thread.currentThread() : firstA[0];
                        ends.countDown();
                        try {
                            while (isOpen()) {
                                wait();
                            }
                            ends.await();
                        } catch (InterruptedException e) {
                        }
                    }

                    // Closing wakes the flush that waits on the same device.
                    protected synchronized void closeImpl() {
                        notifyAll();
                    }
                };
            }
        });
        TreeNode game = root.getChildAt(1);
        view.tree.setSelectionPath(new TreePath(new Object[]{root, game, game.getChildAt(0)}));
        view.play();
        ogg.await();
        view.tree.setSelectionPath(new TreePath(new Object[]{root, rock, rock.getChildAt(0)}));
        view.play();
        // Starting A has stopped the held Ogg song.
        assertEquals(BasicPlayer.STOPPED, control.getStatus());
        // Waits until the first A has reached its end and is held there.
        while (ends.getCount() == 2) {
            Thread.sleep(10);
        }
        // Snapshot of the log. If the held end of the first A made the player move on, a new line
        // would appear after it.
        String log = view.logArea.getText();
        view.play();
        // The first A's thread ends only after its device was closed and the second A has also
        // reached its end.
        firstA[0].join();
        assertEquals(log, view.logArea.getText());

        view.stop();
        assertEquals("", view.songLabel.getText());
        // Deleting the file first means the text read next comes only from willExit.
        assertTrue(config.delete());
        view.willExit(null);
        String written = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("loadfrom=ACC") && written.contains("version=1.0"));
    }

    private void waitForLog(String line, int times) throws InterruptedException {
        // Polls 100 times, 100 ms apart, about ten seconds, then fails with the whole log.
        for (int i = 0; i < 100; i++) {
            // Limit -1 keeps trailing empty parts, so n occurrences give n + 1 parts, and a log
            // ending in one copy gives 2. Dots are escaped because split takes a regular
            // expression.
            if (view.logArea.getText().split(line.replace(".", "\\."), -1).length > times) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not logged " + times + " times: " + line + "\n" + view.logArea.getText());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there, not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void copy(String resource, File to) throws Exception {
        // Paths.get on the resource URI needs the resource to be a plain file, not an entry inside
        // a jar.
        Files.copy(Paths.get(getClass().getResource("/" + resource).toURI()), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
