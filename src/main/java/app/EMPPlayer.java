/*
 * Plays songs from the Playlists, addressing each by playlist index and song index, where 1 is the
 * first playable index. MP3 files are decoded by a JLayer Player on a thread of their own, other
 * formats go through a BasicPlayer, and stop and each new play close both first. When an MP3 ends
 * by itself, run calls playnext, which walks forward through the lists and wraps round. The play
 * flag and the current player field tell a natural end apart from one caused by stop or a newer
 * play.
 */
package app;

import gui.MainView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.Player;
import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerException;

import playlist.Playlists;
import playlist.Song;

public class EMPPlayer implements Runnable {

    private BasicController control;
    private ArrayList<Song> songlist;
    private int mp3index;
    /**
     * The position last requested, stored even when that song turns out unplayable, so playnext
     * and playlast step on from it.
     */
    private int listindex;
    private Config conf;
    private MainView mainFrame;
    private Playlists playList;
    /**
     * True while an MP3 started by play should keep going; cleared by stop and by each new play so
     * that a finishing thread does not advance.
     */
    private boolean play;
    /**
     * The latest MP3 player, replaced on each MP3 play and compared in run to spot a thread that
     * is no longer current.
     */
    private Player player;


    public EMPPlayer(Playlists playlist, Config conf, MainView f) throws FileNotFoundException, JavaLayerException {
        this.playList = playlist;
        this.conf = conf;
        this.mainFrame = f;
        control = new BasicPlayer();
    }

    public void stop() {
         play = false;
         if(player!=null){
             player.close();
         }
        if (control != null) {
            try {
                control.stop();
                mainFrame.setSong("", "");
            } catch (BasicPlayerException ex) {
                Logger.getLogger(EMPPlayer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void play(int listindex, int mp3index) throws FileNotFoundException, BasicPlayerException, JavaLayerException {
        // Index 0 of a list is never played, and playlast and playnext both keep to index 1 and
        // above.
        if (mp3index < 1) {
            Logger.getLogger(EMPPlayer.class.getName()).log(Level.INFO, "Not playing index < 1 mp3index=" + mp3index);
            return;
        }
        this.mp3index = mp3index;
        this.listindex = listindex;

        if(play){
            // Cleared before the old player is closed, so its thread, ending early, sees play
            // false and does not call playnext.
            play = false;
        }
        
        if(player!=null){
            player.close();
        }
        control.stop();
        // songlist switches to the new list before get runs, so after an IndexOutOfBoundsException
        // playnext sizes against the new list.
        songlist = playList.getPlaylist(listindex);
        Song s = songlist.get(mp3index);
        String path = s.getPath();
        // The regex matches two backslashes in a row, so a path stored as Artist\\Song.mp3 becomes
        // Artist/Song.mp3; single backslashes are left as they are.
        path = path.replaceAll("\\\\\\\\", "/");
        String album = s.getAlbum();
        path = conf.getMusicDir().getPath() + "/" + path;
        // Launch the player, and play the playlist.
        if (album != null && album.equals("ingame")) {
            mainFrame.log("Can't play ingame songs, sorry.");
            return;
        }

        if (path.toUpperCase().endsWith(".WAV")) {
            mainFrame.log("Can't play wav songs, sorry.");
            return;
        }
        
        if(path.toUpperCase().endsWith(".MP3")){
            // A missing file throws here, and playnext or playlast then move on to another song.
            FileInputStream fin = new FileInputStream(path);
            BufferedInputStream bin = new BufferedInputStream(fin);
            AudioDevice dev = FactoryRegistry.systemRegistry().createAudioDevice();
            player = new Player(bin, dev);
            // Set before the thread starts, so run sees it once the song ends.
            play=true;
            // play it in a separate thread
            Logger.getLogger(EMPPlayer.class.getName()).log(Level.INFO, "playing " + path);
            Thread thplayer = new Thread(this);
            thplayer.start();
            
        }else{
            // Any file that is neither MP3 nor WAV goes to the BasicPlayer.
            control.open(new File(path));
            control.play();
        }
        mainFrame.setSong(playList.getPlaylistName(listindex) + ": ", "[" + s.getArtist() + " " + s.getTitle() + "]");
       Logger.getLogger(EMPPlayer.class.getName()).log(Level.INFO, "playing " + path);

    }

    /**
     * Moves to the next song, then to index 1 of the next playlist, wrapping to playlist 0. On a
     * file or decoder error, or a playlist without songs, it tries the following song, until it is
     * back at the song it started from. Needs an earlier play() to have set songlist.
     */
    public void playnext() {
        int startlist = listindex;
        int startindex = mp3index;
        boolean again = true;
        while (again) {
            try {
                // Example: a list whose only entry is index 0 makes play(list, 1) throw; on the
                // next pass 1 < 0 is false, so the loop moves on to the next list.
                if (mp3index < songlist.size() - 1) {
                    mp3index++;
                } else {
                    // With three playlists, the end of list 2 leads to list 0 at index 1.
                    if (listindex < (playList.getPlaylistCount() - 1)) {
                        listindex++;
                        mp3index = 1;
                    } else {
                        listindex = 0;
                        mp3index = 1;
                    }
                }
                play(listindex, mp3index);
                again = false;
            } catch (JavaLayerException ex) {
                Logger.getLogger(EMPPlayer.class.getName()).log(Level.SEVERE, null, ex);
                again = listindex != startlist || mp3index != startindex;
            } catch (FileNotFoundException ex) {
                Logger.getLogger(EMPPlayer.class.getName()).log(Level.SEVERE, null, ex);
                again = listindex != startlist || mp3index != startindex;
            } catch (BasicPlayerException ex) {
                Logger.getLogger(EMPPlayer.class.getName()).log(Level.SEVERE, null, ex);
                again = listindex != startlist || mp3index != startindex;
            } catch (IndexOutOfBoundsException ex) {
                // a playlist without songs
                again = listindex != startlist || mp3index != startindex;
            }
        }
    }

    /**
     * Steps back within the current playlist, never below index 1, where an error ends it.
     */
    public void playlast() {
        boolean again = true;
        while (again) {
            try {
                // song indices start at 1
                if (mp3index > 1) {
                    mp3index--;
                } else {
                    mp3index = 1;
                }

                play(listindex, mp3index);
                again = false;
            } catch (JavaLayerException ex) {
                Logger.getLogger(EMPPlayer.class.getName()).log(Level.SEVERE, null, ex);
                // At index 1 an error ends the loop, since there is nothing earlier to try.
                again = mp3index > 1;
            } catch (FileNotFoundException ex) {
                Logger.getLogger(EMPPlayer.class.getName()).log(Level.SEVERE, null, ex);
                again = mp3index > 1;
            } catch (BasicPlayerException ex) {
                Logger.getLogger(EMPPlayer.class.getName()).log(Level.SEVERE, null, ex);
                again = mp3index > 1;
            }
        }
    }

    @Override
    public void run() {
       // Copied first, because play() may replace the field while this thread runs.
       Player p = player;
       try {
            // play the player
            p.play();
        } catch (JavaLayerException ex) {
            Logger.getLogger(EMPPlayer.class.getName()).log(Level.SEVERE, null, ex);
        }
        // play is still true and p still the player only after a natural end, so stop() or a newer
        // play() does not trigger playnext.
        if(play && p == player){
            playnext();
        }
    }
}
