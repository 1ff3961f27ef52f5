package playlist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The playlists of one account, read from the saved variables of the music add-on: a Lua table
 * whose tables are the playlists, whose tables are the entries. Entry 0 of a playlist is the list
 * itself, holding its name as Title; the songs follow from index 1.
 */
public class Playlists {

    private ArrayList<ArrayList<Song>> lists = new ArrayList<ArrayList<Song>>();

    public Playlists(File file) throws FileNotFoundException, IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        StringBuilder text = new StringBuilder();
        try {
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
        } finally {
            in.close();
        }
        parse(text.toString());
    }

    /**
     * Walks the table by its braces: depth 2 opens a playlist, depth 3 an entry, whose
     * ["Key"] = "value" pairs fill the song. Strings are kept as written; comments are passed
     * over.
     */
    private void parse(String text) {
        int depth = 0;
        String key = null;
        Song song = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '-' && text.startsWith("--", i)) {
                i = text.indexOf('\n', i);
                if (i < 0) {
                    break;
                }
            } else if (c == '{') {
                depth++;
                if (depth == 2) {
                    lists.add(new ArrayList<Song>());
                } else if (depth == 3) {
                    song = new Song();
                    lists.get(lists.size() - 1).add(song);
                }
            } else if (c == '}') {
                depth--;
            } else if (c == ',') {
                key = null;
            } else if (c == '"') {
                int end = i + 1;
                while (end < text.length() && text.charAt(end) != '"') {
                    end += text.charAt(end) == '\\' ? 2 : 1;
                }
                String s = text.substring(i + 1, Math.min(end, text.length()));
                if (i > 0 && text.charAt(i - 1) == '[') {
                    key = s;
                } else if (depth == 3 && key != null) {
                    set(song, key, s);
                }
                i = end;
            }
        }
    }

    private void set(Song song, String key, String value) {
        if (key.equals("Title")) {
            song.title = value;
        } else if (key.equals("Artist")) {
            song.artist = value;
        } else if (key.equals("Album")) {
            song.album = value;
        } else if (key.equals("Path")) {
            song.path = value;
        }
    }

    public int getPlaylistCount() {
        return lists.size();
    }

    public ArrayList<Song> getPlaylist(int index) {
        return lists.get(index);
    }

    public String getPlaylistName(int index) {
        return lists.get(index).get(0).getTitle();
    }
}
