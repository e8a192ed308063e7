/*
 * Asks a remote endpoint whether a newer build of this app exists and prompts the user to update.
 * checkForUpdates posts the package name; the parser reads the JSON reply and, when "error" is
 * "false" and a data object is present, passes the version code and update-required fields to
 * checkVersion. checkVersion shows a non-cancelable dialog only when the server's code is above
 * the installed versionCode. Update opens the Play Store page, and Cancel finishes the activity
 * when the update is marked required.
 */
package mibevan.instamessagesaver.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import mibevan.instamessagesaver.network.HttpRequest;
import mibevan.instamessagesaver.network.Result;
import mibevan.instamessagesaver.network.ResultListener;
import mibevan.instamessagesaver.network.ResponseParser;

import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Must be an Activity when a required update is cancelled, since it is cast and finished.
     */
    private Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    private void showUpdateDialog(int updateRequired) {
        String msg;
        final boolean finishActivity;
        // Only the value 1 makes the update required; 0, 2 or any other number gives the optional
        // dialog.
        if (updateRequired == 1) {
            msg = "Outdated version please update to latest version!...";
            finishActivity = true;
        } else {
            msg = "New Update is available!";
            finishActivity = false;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        openStore();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // A required update closes the app when cancelled
                        if (finishActivity) {
                            ((Activity) context).finish();
                        }
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside taps cannot dismiss the dialog, so the user has to choose a
        // button.
        builder.setCancelable(false);
        builder.setTitle("Update");
        builder.setMessage(msg)
                .setPositiveButton("Update", listener)
                .setNegativeButton("Cancel", listener)
                .show();

    }

    private void checkVersion(String server_version_code, String server_update_required) {
        // optString yields "" for a missing key, and parsing "" throws NumberFormatException,
        // which the catch in the parser callback logs as a parsing error.
        int versionCode = Integer.parseInt(server_version_code.trim());
        int updateRequired = Integer.parseInt(server_update_required.trim());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int appVersionCode = info.versionCode;
            // For example, server 12 against installed 11 shows the dialog, while 11 against 11
            // shows nothing.
            if (versionCode > appVersionCode) {
                showUpdateDialog(updateRequired);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openStore(){
       // Sends a view intent for the store page of this package to whichever app handles the link.
       Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()));
        context.startActivity(intent);

    }
    public void checkForUpdates() {
        HttpRequest request = new HttpRequest(context,
                UpdateConstants.url,
                HttpRequest.HttpMethod.POST,
                new ResponseParser() {
                    @Override
                    public Result parse(int status, String response) {
                        Log.e("RESPONSE", response);
                        try {
                            JSONObject webData = new JSONObject(response);
                            // optString turns a JSON boolean false into "false", so both the
                            // boolean and the string pass this check.
                            if (webData.optString("error").equals("false")) {
                                JSONObject data = webData.optJSONObject("data");
                                if (data != null) {
                                    String pkg_name = data.optString(UpdateConstants.pkgNameKey);
                                    String server_version_code = data.optString(UpdateConstants.versionCodeKey);
                                    String server_update_required = data.optString(UpdateConstants.updateRequiredKey);
                                    String extra_info = data.optString(UpdateConstants.extraInfoKey);
                                    checkVersion(server_version_code, server_update_required);

                                }
                            }
                        } catch (Exception e) {
                            Log.e("RESPONSE", "Error Parsing Data");
                        }
                        return null;
                    }
                }, new ResultListener() {
            @Override
            public void onResult(Result result) {

            }
        });
        // The server looks up the app by this "pkg_name" form parameter.
        request.addParameter("pkg_name",context.getPackageName());
        request.execute();
    }
}
