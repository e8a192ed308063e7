/*
 * Shared constants: the absolute external storage root path and a shared-preferences file name.
 */
package mibevan.instamessagesaver.d;

import android.os.Environment;

public class AppConstants {
    public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String prefsName = "PREFS";
}
