package playlist;

/**
 * One entry of a playlist, as the saved variables hold it. A field absent there stays null.
 */
public class Song {

    String title;
    String artist;
    String album;
    String path;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Relative to the music folder, with backslashes as the game writes them.
     */
    public String getPath() {
        return path;
    }
}
