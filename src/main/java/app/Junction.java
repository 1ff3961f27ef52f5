package app;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands for the directory link that replaces copying the music files. Creating one checks that
 * this system can make such a link.
 */
public class Junction {

    /**
     * Makes and removes one symbolic link in the temporary folder.
     * @throws Exception if the link can't be made
     */
    public Junction() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        Path link = new File(tmp, "emp-junction-" + System.nanoTime()).toPath();
        try {
            Files.createSymbolicLink(link, tmp.toPath());
            Files.delete(link);
        } catch (Exception e) {
            throw new Exception("This system can't link folders.");
        }
    }
}
