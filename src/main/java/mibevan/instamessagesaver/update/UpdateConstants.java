/*
 * Endpoint address and JSON field names for the update check, held as mutable static strings.
 */
package mibevan.instamessagesaver.update;

public class UpdateConstants {
    public static String url = "https://updates.example/web_api/live_apps/getfromserver.php";
    public static String pkgNameKey = "pkg_name";
    public static String versionCodeKey = "version_code";
    public static String updateRequiredKey = "update_required";
    public static String extraInfoKey = "extra_info";
}
