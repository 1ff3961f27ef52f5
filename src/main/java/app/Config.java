/*
 * Holds the application's settings, reads and writes them as key=value lines in emp.config, and
 * finds the World of Warcraft folder that the music folder and account paths hang from. load()
 * feeds each line to setters that reject empty or "null" values, and save() writes the same keys
 * back, so a folder left unset by one run makes the next load fail. The WoW folder is found by
 * walking up from a chosen folder to the first one holding a WTF entry, and setMusicDir sets both
 * folders together. The copyfiles flag also decides whether a Junction is created.
 */
package app;

import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import gui.AboutBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class Config {

    private File musicDir;
    private String fileName;
    private File wowDirectory;
    /**
     * Both start empty, and their setters reject an empty value, so an empty value here means it
     * was never set.
     */
    private String loadfrom = "";
    private String saveto = "";
    private boolean duplicate = false;
    private boolean saved = true;
    private boolean showWarning = true;
    private boolean addGameMusicMode=false;
    /**
     * Stays empty when the config has no version line, and isUpdate then reports false.
     */
    private String savedVersion ="";
    
    /**
     * jLink is only created when this flag is turned off.
     */
    private boolean copyfiles=true;
    private Junction jLink;

    public Config() {
        // The name is relative, so the file is resolved against the process's working directory.
        this.fileName = "emp.config";
    }

    public void load() throws Exception {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(fileName));
            // A key counts as found when the line contains its name anywhere, and its value is the
            // text between the first and second '='.
            String line = in.readLine();
            String[] split;
            while (line != null) {
                if (line.contains("musicfolder")) {
                    // A line with nothing after '=' gives a one-element array, so split[1] throws
                    // and the whole load ends as "Error loading config."; settings from earlier
                    // lines stay applied.
                    split = line.split("=");
                    // save writes "musicfolder=null" when no folder was set, which setMusicFolder
                    // rejects, and that also ends the load.
                    setMusicFolder(new File(split[1]));
                }
                if (line.contains("wowfolder")) {
                    split = line.split("=");
                    setWoWDir(new File(split[1]));
                }
                if (line.contains("loadfrom")) {
                    split = line.split("=");
                    setLoadfrom(split[1]);
                }
                if (line.contains("saveto")) {
                    split = line.split("=");
                    setSaveto(split[1]);
                }
                // Booleans only move away from their defaults: here any value but true leaves
                // duplicate false, and below only false changes copyfiles or showWarning.
                if (line.contains("dublicate")) {
                    split = line.split("=");
                    if (split[1].equalsIgnoreCase("true")) {
                        setDuplicate(true);
                    }
                }
                if (line.contains("copyfiles")) {
                    split = line.split("=");
                    if (split[1].equalsIgnoreCase("false")) {
                        // Turning copyfiles off creates a Junction, and a failure there also ends
                        // the load.
                        setCopyfiles(false);
                    }
                }
                if (line.contains("showWarning")) {
                    split = line.split("=");
                    if (split[1].equalsIgnoreCase("false")) {
                        setShowWarning(false);
                    }
                }
                if (line.contains("addGameMusicMode")) {
                    split = line.split("=");
                    if (split[1].equalsIgnoreCase("true")) {
                        setAddGameMusicMode(true);
                        System.out.println("addGameMusicMode=true");
                    }
                }
                if (line.contains("version")) {
                    split = line.split("=");
                    setSavedVersion(split[1]);
                }
                line = in.readLine();
            }
        } catch (FileNotFoundException e1) {
            // The missing-file handler must come before the general one, which wraps every other
            // failure, including IllegalArgumentException from the setters.
            throw new Exception("Configuration file not found.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Error loading config.");
        } finally {
            // Runs even when a handler rethrows, so the reader is closed on every path.
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * writes the config to the file. Overrides previous settings.
     * @throws IOException if the file can't be written
     */
    public void save() throws IOException {
        // The false argument truncates the file, so only the keys written below survive, spelled
        // the way load looks for them, including dublicate.
        BufferedWriter out = new BufferedWriter(new FileWriter(fileName, false));
        // String concatenation writes a null musicDir as the text "null".
        out.write("musicfolder=" + musicDir);
        out.newLine();
        out.write("wowfolder=" + getWoWDir());
        out.newLine();
        out.write("loadfrom=" + getLoadfrom());
        out.newLine();
        out.write("saveto=" + getSaveto());
        out.newLine();
        out.write("dublicate=" + isDuplicate());
        out.newLine();
        out.write("copyfiles=" + isCopyfiles());
        out.newLine();
        out.write("showWarning=" + isShowWarning());
        out.newLine();
        out.write("addGameMusicMode=" + isAddGameMusicMode());
        out.newLine();
        // Stores the running version so that a later isUpdate can compare against it.
        out.write("version=" + getVersion());
        out.newLine();
        out.close();
    }

    public String getVersion() {
        // Needs the EMPApp instance to be launched, and reads Application.version from AboutBox's
        // resource map.
        ResourceMap resourceMap = Application.getInstance(EMPApp.class).getContext().getResourceMap(AboutBox.class);
        return resourceMap.getString("Application.version");
    }
    
    public boolean isUpdate(){
        if(getSavedVersion().equals("")){
            return false;
        }else{
            // The versions are compared as plain strings, so "1.2" against a saved "1.1" gives a
            // positive result and true.
            if(getVersion().compareTo(getSavedVersion())>0)
            {
                System.out.print(getVersion()+" > "+getSavedVersion());
                return true;
            }else{
                return false;
            }
            
        }
    }
    
    /**
     * sets the WoWfolder
     * @param wowfolder folder of World of Warcraft
     * @throws FileNotFoundException
     */
    public void setWowfolder(File wowfolder) throws FileNotFoundException {
	// search the folder and its parents for the WoW folder
	    File wowdir = findWowDir(wowfolder);
	    if (wowdir == null) {
	        throw new FileNotFoundException("wow.exe not found in selected World of Warcraft folder");
	    } else
	    {
                wowDirectory = wowdir;
	    }
    }

    /**
     * sets the music folder
     * @param file
     */
    private void setMusicFolder(File file) {
        // Rejects null, an empty path and the text "null" that save writes for an unset folder;
        // called only from load.
        if (file != null && !file.getPath().equals("") && !file.getPath().equalsIgnoreCase("null")) {
            this.musicDir = file;
        } else {
            throw new IllegalArgumentException("MusicFloder not set.");
        }
    }

    /**
     * sets the WoWDir
     * @param file WoWDir
     */
    private void setWoWDir(File file) {
        // Same rule as setMusicFolder, and also called only from load.
        if (file != null && !file.getPath().equals("") && !file.getPath().equalsIgnoreCase("null")) {
            this.wowDirectory = file;
        } else {
            throw new IllegalArgumentException("WoW folder not set.");
        }
    }

    public File getWoWDir() {
        return wowDirectory;
    }

    /**
     * Get World of Warcraft Path from the Windows Registry.
     * @return the WoWdirectory from the Registry, null if not Found.
     */
    public  File getWoWFolderRegistry(){
        File wowfolder = null;
        try {
            // A Registry is constructed first; if a native library cannot be linked, the
            // UnsatisfiedLinkError is caught below and the result stays null.
            new Registry();
            RegistryKey topKey = Registry.getTopLevelKey("HKEY_LOCAL_MACHINE");
            // A missing key or value makes a later call throw, which the general handler catches,
            // so the method returns null.
            RegistryKey subKey = Registry.openSubkey(topKey, "SOFTWARE\\Blizzard Entertainment\\World of Warcraft", 0);
            String gamepath = subKey.getStringValue("GamePath");
            // Removing the launcher file name leaves its folder, so C:\Games\WoW\Launcher.exe
            // becomes C:\Games\WoW\.
            wowfolder = new File(gamepath.replace("Launcher.exe", ""));
        }catch(java.lang.UnsatisfiedLinkError linkerror){
            System.out.print("Could not read the WoW install path from registry.");
        }catch (Exception e1) {
            System.out.print("Could not read the WoW install path from registry.");
        }
        return wowfolder;
    }

    /**
     * Create my music in the Worldof Warcraft Folder.
     * @throws FileNotFoundException
     */
    public File createDefaultMusicDir(File wowfolder) throws FileNotFoundException{
        // mkdir creates only the last level, so wowfolder must already exist; an existing MyMusic
        // is returned as it is.
        File musicdir= new File(wowfolder.getPath()+"/MyMusic");
        if(musicdir.exists()){
            return musicdir;
        }
        if (musicdir.mkdir()) {
            return musicdir;
        } else
            throw new FileNotFoundException("Could not create Folder at " + musicdir.getPath());
    }

    /**
     * sets the MusicDIr
     * @param musicdir MusicDir
     */
    public void setMusicDir(File musicdir) throws FileNotFoundException {
        // The folder must exist and either hold a WTF entry or sit inside a folder that does; only
        // then are musicDir and wowDirectory replaced together, otherwise neither changes.
        if (!musicdir.exists()) {
            throw new FileNotFoundException("Directory not found.\n" + musicdir.getPath());
        }

        // search the folder and its parents for the WoW folder
        File wowdir = findWowDir(musicdir);

        if (wowdir == null) {
            throw new FileNotFoundException("Music folder is not in World of Warcraft folder");
        } else {
            System.out.println("wowdir=" + wowdir.getPath());
            this.musicDir = musicdir;
            this.wowDirectory = wowdir;
        }
    }

    /**
     * Example: from /games/WoW/MyMusic it lists MyMusic, finds no WTF, moves up and returns
     * /games/WoW; the match ignores case, and past the filesystem root it returns null.
     */
    private File findWowDir(File folder) {
        while (folder != null) {
            System.out.println("cheking=" + folder.getPath());
            String[] children = folder.list();
            // list() gives null for a non-directory or unreadable folder, which is skipped so its
            // parent is checked.
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i].equalsIgnoreCase("WTF")) {
                        return folder;
                    }
                }
            }
            folder = folder.getParentFile();
        }
        return null;
    }

    public File getPlaylistFile(String accountname) {
        // getWoWDir must be non-null here, so load, setMusicDir or setWowfolder has to have set it
        // first.
        return new File(getWoWDir().getPath() + "/WTF/Account/" + accountname + "/SavedVariables/EpicMusicPlayer.lua");
    }

    public List getAccounts(File wowdir) throws FileNotFoundException {
        File accountsdir = new File(wowdir.getPath() + "/WTF/Account/");
        if (!accountsdir.exists()) {
            throw new FileNotFoundException("Account directory not found in: \n" + accountsdir.getPath());
        } else {
            List<String> list = new ArrayList<String>();
            String[] children = accountsdir.list();
            // Every entry name under WTF/Account is kept, files included, except names starting
            // with a dot.
            for (int i = 0; i < children.length; i++) {
                if (!children[i].startsWith(".")) {
                    list.add(children[i]);
                }
            }
            return list;
        }
    }

    public File getMusicDir() {
        return musicDir;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getLoadfrom() {
        return loadfrom;
    }

    public void setLoadfrom(String loadfrom) {
        // Empty and "null" are rejected, so the empty default still means unset.
        if (loadfrom != null && !loadfrom.equals("") && !loadfrom.equalsIgnoreCase("null")) {
            this.loadfrom = loadfrom;
        } else {
            throw new IllegalArgumentException("Account not set.");
        }
    }

    public String getSaveto() {
        return saveto;
    }

    public void setSaveto(String saveto) {
        if (saveto != null && !saveto.equals("") && !saveto.equalsIgnoreCase("null")) {
            this.saveto = saveto;
        } else {
            throw new IllegalArgumentException("Account not set.");
        }
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public boolean isCopyfiles() {
        return copyfiles;
    }

    public void setCopyfiles(boolean copyfiles) throws Exception {
        // The Junction is created before the flag is stored, so if its constructor throws,
        // copyfiles keeps its old value; turning the flag back on keeps any existing jLink.
        if(!copyfiles){
            setJLink(new Junction());
        }
        this.copyfiles = copyfiles;
    }

    public Junction getJLink() {
        return jLink;
    }

    public void setJLink(Junction jLink) {
        this.jLink = jLink;
    }

    public boolean isShowWarning() {
        return showWarning;
    }

    public void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
    }

    public String getSavedVersion() {
        return savedVersion;
    }

    public void setSavedVersion(String savedVersion) {
        this.savedVersion = savedVersion;
    }

    public boolean isAddGameMusicMode() {
        return addGameMusicMode;
    }

    public void setAddGameMusicMode(boolean addGameMusicMode) {
        this.addGameMusicMode = addGameMusicMode;
    }

    
}
