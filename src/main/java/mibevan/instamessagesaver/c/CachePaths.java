/*
 * Holds one fixed directory path under external storage, in a hidden folder inside Download, for
 * cached files.
 */
package mibevan.instamessagesaver.c;

import android.os.Environment;

import java.io.File;

public class CachePaths {

    public static final File cacheDir = new File(Environment.getExternalStorageDirectory() + "/Download/.data/mibevan.instasaver/.cache");

}
