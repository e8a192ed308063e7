/*
 * Collects only the regular files directly inside one folder, skipping subfolders, then orders
 * them by last-modified time.
 */
package mibevan.instamessagesaver.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileUtils {

    /**
     * The files in dir, newest first; an empty list when the folder is missing.
     */
    public static ArrayList<File> getFiles(String dir) {
        ArrayList<File> files = new ArrayList<>();
        // A null array covers both a missing path and a path that is not a folder, so the list
        // then stays empty.
        File[] entries = new File(dir).listFiles();
        if (entries != null) {
            for (File file : entries) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Comparing o2 before o1 reverses the order: times 2000 and 1000 put the 2000 file
                // first.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        return files;
    }
}
