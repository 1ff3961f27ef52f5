/*
 * Builds the window's buttons, tree, log and menus, then loads the settings. On success it fills
 * the tree from the chosen account's playlist file and makes an EMPPlayer. On failure it logs the
 * message and opens the settings steps instead. Buttons and menu items reach the @Action methods
 * by name through the framework's action map. The actions share the player field and the played
 * flag: loadPlaylists replaces the player and clears the flag, play sets it, and Previous and Next
 * act only once it is set.
 */
package gui;

import app.Config;
import app.EMPApp;
import app.EMPPlayer;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import playlist.Playlists;
import playlist.Song;

/**
 * The main window: the playlists as a tree, the playing song, a log and the player's buttons.
 */
public class MainView extends FrameView implements Application.ExitListener {

    private Config conf;
    private EMPPlayer player;
    // Previous and Next need a song that was played before.
    private boolean played;
    /**
     * Package-private, like tree and logArea, so MainViewTest in the same package reads them
     * directly.
     */
    JLabel songLabel = new JLabel();
    JTree tree = new JTree(new DefaultMutableTreeNode());
    JTextArea logArea = new JTextArea(6, 50);

    public MainView(SingleFrameApplication app, Config conf) {
        super(app);
        this.conf = conf;
        // Holds one action per @Action method of this view, keyed by method name, so the strings
        // below must match those method names exactly.
        ActionMap actions = app.getContext().getActionMap(this);

        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (String name : new String[]{"previous", "play", "stop", "next"}) {
            controls.add(new JButton(actions.get(name)));
        }
        controls.add(songLabel);
        // With the root hidden, the top level shows the playlists, and a selected song's path has
        // three parts: root, playlist, song. play relies on that count.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        logArea.setEditable(false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(controls, BorderLayout.NORTH);
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
        panel.add(new JScrollPane(logArea), BorderLayout.SOUTH);
        setComponent(panel);

        JMenu file = new JMenu(getResourceMap().getString("fileMenu.text"));
        file.add(actions.get("settings"));
        file.add(actions.get("quit"));
        JMenu help = new JMenu(getResourceMap().getString("helpMenu.text"));
        help.add(actions.get("showAboutBox"));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(file);
        menuBar.add(help);
        setMenuBar(menuBar);

        // If loading fails, settings runs from the event queue once the constructor has returned.
        // The early return leaves player null and played false, so the player buttons do nothing
        // until settings succeeds.
        try {
            conf.load();
        } catch (Exception e) {
            log(e.getMessage());
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    settings();
                }
            });
            return;
        }
        if (conf.isUpdate()) {
            log("Updated from version " + conf.getSavedVersion() + " to " + conf.getVersion() + ".");
        }
        loadPlaylists();
    }

    /**
     * Reads the playlists of the account that the settings load from, shows them and makes the
     * player for them.
     */
    private void loadPlaylists() {
        try {
            // A failure here reaches the catch before the tree or the player is touched, so both
            // stay as they were.
            Playlists playlists = new Playlists(conf.getPlaylistFile(conf.getLoadfrom()));
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            for (int i = 0; i < playlists.getPlaylistCount(); i++) {
                DefaultMutableTreeNode list = new DefaultMutableTreeNode(playlists.getPlaylistName(i));
                ArrayList<Song> songs = playlists.getPlaylist(i);
                // Entry 0 already named the node above, so song j becomes child j - 1, and play
                // adds the 1 back.
                for (int j = 1; j < songs.size(); j++) {
                    list.add(new DefaultMutableTreeNode(songs.get(j).getArtist() + " - " + songs.get(j).getTitle()));
                }
                root.add(list);
            }
            tree.setModel(new DefaultTreeModel(root));
            // The old player is stopped before it is dropped, so its song does not keep playing.
            // played is cleared because the new player has not played anything yet.
            if (player != null) {
                player.stop();
            }
            player = new EMPPlayer(playlists, conf, this);
            played = false;
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    public void setSong(String playlist, String song) {
        songLabel.setText(playlist + song);
    }

    public void log(String message) {
        logArea.append(message + "\n");
    }

    /**
     * Leads through the game folder, the music folder and the account, then saves the settings
     * and loads the playlists again. A cancelled step ends it.
     */
    @Action
    public void settings() {
        try {
            // The first chooser starts at the saved game folder, or else at the one the registry
            // gives, which may be null.
            File wowDir = conf.getWoWDir() != null ? conf.getWoWDir() : conf.getWoWFolderRegistry();
            File folder = chooseFolder(wowDir);
            if (folder == null) {
                return;
            }
            // A folder outside any game folder throws FileNotFoundException, which ends the steps
            // at the catch. A folder inside one is taken up to the game folder itself.
            conf.setWowfolder(folder);
            folder = chooseFolder(conf.createDefaultMusicDir(conf.getWoWDir()));
            if (folder == null) {
                return;
            }
            conf.setMusicDir(folder);
            // The choices are the account folders of the game folder. Cancelling the dialog
            // returns null.
            Object account = JOptionPane.showInputDialog(getFrame(), "Account:", "Settings",
                    JOptionPane.QUESTION_MESSAGE, null, conf.getAccounts(conf.getWoWDir()).toArray(), null);
            if (account == null) {
                return;
            }
            conf.setLoadfrom(account.toString());
            conf.setSaveto(account.toString());
            // Saving comes before reloading, so the chosen settings are kept even if the playlists
            // then fail to load.
            conf.save();
            loadPlaylists();
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    private File chooseFolder(File selected) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setSelectedFile(selected);
        // Cancelling or closing the dialog gives null, which each step of settings takes as the
        // end.
        if (chooser.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }

    /**
     * Plays the song selected in the tree; a selected playlist plays nothing.
     */
    @Action
    public void play() {
        TreePath path = tree.getSelectionPath();
        // A count of 2 would be a playlist node. A null player means the settings never loaded.
        if (player == null || path == null || path.getPathCount() != 3) {
            return;
        }
        DefaultMutableTreeNode song = (DefaultMutableTreeNode) path.getLastPathComponent();
        DefaultMutableTreeNode list = (DefaultMutableTreeNode) song.getParent();
        try {
            // Set before the call, so a song that fails to open still lets Previous and Next move
            // on from it.
            played = true;
            // The playlist index is the list's position under the root, and the song index is its
            // position in the list plus one: the second song node, at child index 1, plays song 2.
            player.play(list.getParent().getIndex(list), list.getIndex(song) + 1);
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    @Action
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Action
    public void previous() {
        // played turns true only in play, after its null check on player, so player is not null
        // here.
        if (played) {
            player.playlast();
        }
    }

    @Action
    public void next() {
        if (played) {
            player.playnext();
        }
    }

    @Action
    public void showAboutBox() {
        EMPApp.getApplication().show(new AboutBox(getFrame()));
    }

    /**
     * Exit is never refused.
     */
    public boolean canExit(EventObject event) {
        return true;
    }

    public void willExit(EventObject event) {
        // Playback stops before saving. A failed save can only be logged, in a window that is
        // closing.
        stop();
        try {
            conf.save();
        } catch (IOException e) {
            log(e.getMessage());
        }
    }
}
