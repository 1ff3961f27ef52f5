/*
 * Checks Config against emp.config in the working folder and against game folders built under a
 * temporary folder. Each game folder is marked by a WTF subfolder, which the tests need for Config
 * to accept it. The tests cover a save and load round trip of every setting, the two load failures
 * and their messages, where the game and music folders may lie, the account list, and the game
 * folder read from the registry file named by the registry.file property.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A relative path, so it names emp.config in the working folder, the file the tests expect
     * Config to save to and load from.
     */
    private final File file = new File("emp.config");

    @Test
    public void saveThenLoadKeepsEveryKey() throws Exception {
        File wow = tmp.newFolder("wow");
        File music = new File(wow, "MyMusic");
        // The WTF folder marks wow as a game folder, and the music folder lies inside it.
        assertTrue(new File(wow, "WTF").mkdir() && music.mkdir());
        Config conf = new Config();
        // Only the music folder is set, yet the game folder comes back after loading: Config
        // derives it from the music folder, so wow/MyMusic gives wow.
        conf.setMusicDir(music);
        conf.setLoadfrom("one");
        conf.setSaveto("two");
        conf.setDuplicate(true);
        conf.setCopyfiles(false);
        conf.setShowWarning(false);
        conf.setAddGameMusicMode(true);
        // A Config that has loaded no file is not an update.
        assertFalse(conf.isUpdate());
        conf.save();

        Config loaded = new Config();
        loaded.load();
        assertEquals(music, loaded.getMusicDir());
        assertEquals(wow, loaded.getWoWDir());
        assertEquals("one", loaded.getLoadfrom());
        assertEquals("two", loaded.getSaveto());
        assertTrue(loaded.isDuplicate());
        assertFalse(loaded.isCopyfiles());
        // Never set here, yet expected to be non-null after loading.
        assertNotNull(loaded.getJLink());
        assertFalse(loaded.isShowWarning());
        assertTrue(loaded.isAddGameMusicMode());
        // Saving writes the current version, so the reloaded config counts as no update.
        assertEquals(loaded.getVersion(), loaded.getSavedVersion());
        assertFalse(loaded.isUpdate());
    }

    @Test
    public void loadFailsWithoutFileOrWithUnsetFolder() throws Exception {
        // A missing file gets its own message. A file whose music folder is the text null fails
        // with the general message instead.
        file.delete();
        assertLoadFails("Configuration file not found.");
        write("musicfolder=null\n");
        assertLoadFails("Error loading config.");
    }

    @Test
    public void foldersMustLieInTheGameFolder() throws Exception {
        File wow = tmp.newFolder("wow");
        File sub = new File(wow, "MyMusic/sub");
        // The marker here is a lower-case wtf, so the test expects the WTF check to ignore case.
        assertTrue(new File(wow, "wtf").mkdir() && sub.mkdirs());
        Config conf = new Config();
        // A folder two levels inside the game folder is accepted and taken up to the game folder
        // itself.
        conf.setWowfolder(sub);
        assertEquals(wow, conf.getWoWDir());
        File outside = tmp.newFolder("outside");
        try {
            conf.setWowfolder(outside);
            fail();
        } catch (FileNotFoundException e) {
            // A rejected folder leaves the game folder that was set before.
            assertEquals(wow, conf.getWoWDir());
        }
        try {
            conf.setMusicDir(outside);
            fail();
        } catch (FileNotFoundException e) {
            // A rejected music folder likewise leaves it unset.
            assertNull(conf.getMusicDir());
        }
    }

    @Test
    public void accountsLeaveOutDotEntries() throws Exception {
        File wow = tmp.newFolder("wow");
        File accounts = new File(wow, "WTF/Account");
        // Account names are the folders under WTF/Account, and the one starting with a dot is left
        // out.
        assertTrue(new File(accounts, "ACC").mkdirs() && new File(accounts, ".hidden").mkdir());
        assertEquals(Arrays.asList("ACC"), new Config().getAccounts(wow));
        try {
            // A folder without WTF/Account throws instead of giving an empty list.
            new Config().getAccounts(tmp.newFolder("empty"));
            fail();
        } catch (FileNotFoundException e) {
        }
    }

    @Test
    public void registryGivesTheLaunchersFolder() throws Exception {
        File registry = tmp.newFile("registry.txt");
        // The value is the launcher's path, and Config is expected to return the folder that holds
        // it.
        Files.write(registry.toPath(), "HKEY_LOCAL_MACHINE\\SOFTWARE\\Blizzard Entertainment\\World of Warcraft\\GamePath=/games/wow/Launcher.exe\n"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("registry.file", registry.getPath());
        try {
            assertEquals(new File("/games/wow"), new Config().getWoWFolderRegistry());
            // A registry file that does not exist gives null, not an exception.
            System.setProperty("registry.file", new File(tmp.getRoot(), "none").getPath());
            assertNull(new Config().getWoWFolderRegistry());
        } finally {
            // Cleared so other tests read the default registry file again.
            System.clearProperty("registry.file");
        }
    }

    /**
     * Compares the exact message, so Config's wording is part of what is tested.
     */
    private void assertLoadFails(String message) {
        try {
            new Config().load();
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    private void write(String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
