/*
 * Shows saved chats as a list with one row per title, newest first. initViews creates the database
 * handle and list view, registers two broadcast receivers and calls loadChats. loadChats rescans
 * the cache directory on the UI thread, reads, sorts and dedupes titles on a worker thread, then
 * installs a new ChatAdapter and rechecks the empty-state layout. A tap opens AllChatActivity for
 * that title. A long press starts a multi-select action mode whose delete path asks for
 * confirmation, deletes by title and reloads. The MainActivity given to the constructor supplies
 * the empty-state layout and the purchase visibility update.
 */
package mibevan.instamessagesaver.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import mibevan.instamessagesaver.AllChatActivity;
import mibevan.instamessagesaver.MainActivity;
import mibevan.instamessagesaver.adapters.ChatAdapter;
import mibevan.instamessagesaver.callbacks.StatusCallback;
import mibevan.instamessagesaver.c.CachePaths;
import mibevan.instamessagesaver.c.Chat;
import mibevan.instamessagesaver.c.ChatDatabase;
import mibevan.instamessagesaver.utils.AppUtils;
import mibevan.instasaver.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Silences the lint rule that asks fragments for a public no-argument constructor, because the
 * only constructor takes the MainActivity.
 */
@SuppressLint("ValidFragment")
public class ChatStore extends Fragment {

    /**
     * Created in initViews and read by the worker step of every loadChats call.
     */
    public ChatDatabase chatDatabase;
    public ListView listView;
    private MainActivity mainActivity;
    private ChatAdapter adapter;
    /**
     * The raw listing from the last reloadFiles run that found a directory. The adapter only gets
     * filePaths.
     */
    private File[] files;
    /**
     * Absolute paths of the entries in CachePaths.cacheDir. Each reloadFiles rebuilds this list
     * and each new ChatAdapter receives it. It stays empty when the directory is missing.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Scratch values that the sort comparator writes on each comparison.
     */
    private Date firstDate, secondDate;
    /**
     * Replaced as a whole by each load, on the worker thread, before the new adapter is shown. The
     * click handler therefore reads the rows from the adapter.
     */
    private List<Chat> chats;
    /**
     * Kept in fields so that onDestroyView can unregister the same instances that initViews
     * registered.
     */
    private BroadcastReceiver reloadReceiver, purchaseReceiver;

    /**
     * chatDatabase and listView must both be assigned before loadChats runs, because the
     * background step reads chatDatabase and the post step sets the adapter on listView.
     */
    private void initViews(View view, final Context context) {
        reloadFiles();
        chatDatabase = new ChatDatabase(context);
        listView = view.findViewById(R.id.listviewchat);

        // Any USER_ACTION broadcast reloads the whole list. The receiver is registered only when a
        // context is available, and onDestroyView removes both receivers.
        if (context != null) {
            context.registerReceiver(reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // Reloads with the context captured by initViews, not with the receiver's own
                    // context.
                    loadChats(context);
                }
            }, new IntentFilter("mibevan.instasaver.USER_ACTION"));
        }

        loadChats(context);

        if (context != null) {
            context.registerReceiver(purchaseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A purchase broadcast leaves the list alone and only asks the activity to
                    // refresh its purchase views.
                    mainActivity.updatePurchaseVisibility();
                }
            }, new IntentFilter("mibevan.instasaver.purchasing_check"));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AllChatActivity.class);
                try {
                    // The title comes from the adapter row at the tapped position, so it matches
                    // what is on screen even after a reload.
                    intent.putExtra("title", adapter.getName(position));
                    // getUserIcon returns either a String or an Integer. The "user_icon" extra is
                    // put as a String or an int to match.
                    Object icon = adapter.getUserIcon(adapter.getName(position));
                    if (icon instanceof String) {
                        intent.putExtra("user_icon", (String) icon);
                    } else {
                        // Any other icon type makes this cast throw. The catch below then swallows
                        // it, and the tap does nothing.
                        intent.putExtra("user_icon", ((Integer) icon).intValue());
                    }
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // In this mode a long press checks a row and starts the action mode that the listener
        // below handles.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            int selectedCount = 0;

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.e("Position", item.getTitle() + "");
                // Delete opens the confirmation dialog. Select all checks every row and shows the
                // count in the title.
                switch (item.getItemId()) {
                    case R.id.delete:
                        confirmDelete(context);
                        break;

                    case R.id.select_all:
                        selectedPositions = adapter.selectAll();
                        mode.setTitle(selectedPositions.size() + "");
                        break;
                }
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Saved so that finishActionMode can close the mode from outside, after a reload
                // or when the page is hidden.
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
                // The shared menu also has a share item, but chats can only be deleted here, so it
                // is hidden.
                menu.findItem(R.id.share).setVisible(false);
                selectedCount = 0;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ends the mode and clears the adapter's highlight, whether the user dismissed the
                // mode or code finished it.
                finishActionMode();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // toggleSelection returns the current selected positions. For example, after
                // checking rows 0 and 3 the list has two entries and the title reads "2".
                selectedPositions = adapter.toggleSelection(position);
                mode.setTitle(selectedPositions.size() + "");
                Log.e("Position", position + "");
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu needs no update after creation.
                return false;
            }
        });
    }

    /**
     * Only the positive button does anything. Cancel leaves the action mode and the selection as
     * they are.
     */
    private void confirmDelete(Context context) {
        AppUtils.showDialog(context,
                "Confirm!",
                "Are you sure to delete selected chats?",
                "DELETE",
                "CANCEL",
                true,
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            // The selected names are collected when DELETE is pressed. The list
                            // reloads on the callback whatever status it reports.
                            AppUtils.deleteChats(context, getSelectedPaths(), new StatusCallback() {
                                @Override
                                public void onStatus(boolean status, String msg) {
                                    loadChats(context);
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Maps each selected position to the adapter's name for that row, in the order of
     * selectedPositions. deleteChats receives these names.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Integer pos : selectedPositions) {
            paths.add(adapter.getName(pos));
        }
        return paths;
    }

    /**
     * Holds the last list returned by the adapter's selection calls and is null until the first
     * selection.
     */
    private List<Integer> selectedPositions;
    private ActionMode actionMode;

    private void finishActionMode() {
        // Does nothing if no action mode has been created yet.
        if (actionMode != null) {
            actionMode.finish();
            adapter.clearSelection();
        }
    }

    public ChatStore(MainActivity mainActivity) {
        // Needed by the purchase receiver, scheduleEmptyCheck and setUserVisibleHint.
        this.mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_all_chat, container, false);

        // The view is inflated first because initViews looks up the list view inside it.
        initViews(rootView, getContext());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the receivers that initViews registered on this same context.
        getContext().unregisterReceiver(reloadReceiver);
        getContext().unregisterReceiver(purchaseReceiver);
        super.onDestroyView();
    }

    public void reloadFiles() {
        // Starts a new list each time, so entries from an earlier scan never linger.
        filePaths = new ArrayList<>();
        File dir = CachePaths.cacheDir;
        // If cacheDir is not a directory, filePaths stays empty and files keeps its earlier value.
        if (dir.isDirectory()) {
            files = dir.listFiles();
            for (File file : files) {
                filePaths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadChats(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Refreshes filePaths on the UI thread before the worker starts, so the post step
                // hands the current listing to the adapter.
                reloadFiles();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Replaces the shared chats list with fresh titles from the database.
                chats = chatDatabase.getChatTitles();

                // Newest chats first
                Collections.sort(chats, new Comparator<Chat>() {
                    @Override
                    public int compare(Chat o1, Chat o2) {
                        // Reversing the arguments gives newest first. If o1 is later than o2,
                        // secondDate.compareTo(firstDate) is negative and o1 sorts ahead.
                        return compareByDate(o1, o2);
                    }

                    public int compareByDate(Chat o1, Chat o2) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        // When either timestamp is null, the pair counts as equal and keeps its
                        // relative order.
                        if (o1.getDateTime() != null && o2.getDateTime() != null) {
                            try {
                                firstDate = formatter.parse(o1.getDateTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            try {
                                secondDate = formatter.parse(o2.getDateTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return secondDate.compareTo(firstDate);
                        }
                        return 0;
                    }
                });

                // Keep only the first chat of each title
                List<Chat> unique = new ArrayList<>();
                // The list is already sorted newest first, so the row kept for each title is its
                // newest chat.
                for (int i = 0; i < chats.size(); i++) {
                    if (!containsTitle(chats.get(i).getTitle(), unique)) {
                        unique.add(chats.get(i));
                    }
                }
                chats = unique;

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    // A new adapter is built on every load from the deduplicated chats and the
                    // filePaths refreshed in the pre step.
                    adapter = new ChatAdapter(context, R.layout.rowforallwhatsapptitleactivity, chats, filePaths);
                    listView.setAdapter(adapter);
                    scheduleEmptyCheck();
                    // Closes any open selection, since its positions refer to the replaced
                    // adapter.
                    finishActionMode();
                } catch (Exception e) {}
                super.onPostExecute(aVoid);
            }

            // Linear scan with equals on each stored title. It returns on the first match.
            private boolean containsTitle(String title, List<Chat> chats) {
                boolean flag = false;
                for (int i = 0; i < chats.size(); i++) {
                    if (chats.get(i).getTitle().equals(title)) {
                        flag = true;
                        break;
                    }
                }
                return flag;
            }
        }.execute();
    }

    public void scheduleEmptyCheck() {
        // The Handler is bound to the calling thread's looper, and the check runs 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the empty-state layout only when an adapter exists and has zero rows. With
                // no adapter yet it stays hidden.
                mainActivity.hideLayout.setVisibility(adapter != null && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }, 100);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Becoming visible rechecks the empty state. Becoming hidden hides that layout and closes
        // any selection, so neither shows over another page.
        if (isVisible) {
            scheduleEmptyCheck();
        } else {
            mainActivity.hideLayout.setVisibility(View.GONE);
            finishActionMode();
        }
    }
}
