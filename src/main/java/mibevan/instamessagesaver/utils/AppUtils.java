package mibevan.instamessagesaver.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import mibevan.instamessagesaver.c.ChatDatabase;
import mibevan.instamessagesaver.callbacks.StatusCallback;
import mibevan.instamessagesaver.d.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Helpers shared by the chat list, the media grids and the download dialog.
 */
public class AppUtils {

    /**
     * Shows a dialog whose two buttons both report to the same listener, which tells them apart by
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    public static void showDialog(Context context, String title, String message, String positive, String negative,
                                  boolean cancelable, boolean cancelOnTouchOutside, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    /**
     * Deletes each named chat's title and messages off the UI thread; the callback runs on the UI
     * thread afterwards.
     */
    public static void deleteChats(Context context, final ArrayList<String> titles, StatusCallback callback) {
        final ChatDatabase chatDatabase = new ChatDatabase(context);
        runInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String title : titles) {
                    chatDatabase.deleteChatTitle(title);
                    chatDatabase.deleteChatMessages(title);
                }
                return true;
            }
        }, titles.size() + " chat(s) deleted", callback);
    }

    /**
     * Deletes each file off the UI thread; the status is false when any of them could not be
     * deleted.
     */
    public static void deleteFiles(Context context, final ArrayList<File> files, StatusCallback callback) {
        runInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean deleted = true;
                for (File file : files) {
                    deleted &= file.delete();
                }
                return deleted;
            }
        }, files.size() + " file(s) deleted", callback);
    }

    @SuppressLint("StaticFieldLeak")
    private static void runInBackground(final Callable<Boolean> work, final String doneMessage, final StatusCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    return work.call();
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean status) {
                callback.onStatus(status, status ? doneMessage : "Could not delete everything");
            }
        }.execute();
    }

    public static String getShareText() {
        return "Shared from Message Saver";
    }

    /**
     * The pop-up opens the download dialog when the main screen starts with a link on the
     * clipboard; it is on until the user turns it off.
     */
    public static boolean isPopupEnabled(Context context) {
        return context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE).getBoolean("popup", true);
    }

    /**
     * Flips the pop-up setting and labels the button with the action a further tap would take.
     */
    public static void togglePopup(Context context, TextView button) {
        boolean enabled = !isPopupEnabled(context);
        context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE).edit().putBoolean("popup", enabled).apply();
        button.setText(enabled ? "Turn off pop-up" : "Turn on pop-up");
    }
}
