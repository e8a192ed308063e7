/*
 * Shows the files of the IMSImages folder under the downloads directory of
 * AppConstants.storageRoot in a grid. Tapping a file opens it in ImageViewerActivity, and a
 * multi-select action mode can share or delete files. Selection positions refer to entries of
 * files, so reloadFiles always reassigns files and gives that same list to the adapter. The first
 * tap on an instance runs through the main activity's adManager.showAd before the viewer opens,
 * and later taps skip that step. The folder is read again after viewer callbacks, deletions and
 * the end of the action mode.
 */
package mibevan.instamessagesaver.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import mibevan.instamessagesaver.Activities.ImageViewerActivity;
import mibevan.instamessagesaver.MainActivity;
import mibevan.instamessagesaver.adapters.MediaGridAdapter;
import mibevan.instamessagesaver.callbacks.StatusCallback;
import mibevan.instamessagesaver.d.AppConstants;
import mibevan.instamessagesaver.utils.AppUtils;
import mibevan.instamessagesaver.utils.FileUtils;
import mibevan.instasaver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryList extends Fragment {
    private MediaGridAdapter adapter;
    private ArrayList<File> files;
    /**
     * 0 before the first tap and 1 afterwards. Nothing resets it, so it holds until a new instance
     * is made.
     */
    private int busy = 0;
    private List<Integer> selectedPositions;
    private ActionMode actionMode;

    private void initViews(View view, final Context context) {
        // Reads the folder itself because reloadFiles relies on the adapter built just below.
        files = FileUtils.getFiles(AppConstants.storageRoot + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaMessageSaver/IMSImages/");
        GridView gridView = view.findViewById(R.id.grid_view);
        // The third argument is false here, while the video list passes true.
        adapter = new MediaGridAdapter(context, files, false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The first click goes through the main activity before the viewer opens
                        if (busy == 0) {
                            // Flipped before showAd so that taps made while it runs open the
                            // viewer directly.
                            busy = 1;
                            MainActivity activity = (MainActivity) getActivity();
                            // If the fragment is detached, this tap opens nothing, but busy has
                            // already changed, so the next tap opens the viewer.
                            if (activity != null) {
                                activity.adManager.showAd(new StatusCallback() {
                                    @Override
                                    public void onStatus(boolean status, String msg) {
                                        // Logs the message that showAd passes back before opening
                                        // the viewer.
                                        Log.e("MyTestLog", msg);
                                        // Opens the viewer on the tapped position of the current
                                        // list. Its callback toasts the message and re-reads the
                                        // folder.
                                        ImageViewerActivity.open(context, files, position, new StatusCallback() {
                                            @Override
                                            public void onStatus(boolean status, String msg) {
                                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                reloadFiles();
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            ImageViewerActivity.open(context, files, position, new StatusCallback() {
                                @Override
                                public void onStatus(boolean status, String msg) {
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    reloadFiles();
                                }
                            });
                        }
                    }
                }
        );
        // A long press starts the modal selection and checks the pressed cell.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            int selectedCount = 0;

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.e("Position", item.getTitle() + "");
                switch (item.getItemId()) {
                    case R.id.delete:
                        confirmDelete(context);
                        break;

                    case R.id.select_all:
                        selectedPositions = adapter.selectAll();
                        mode.setTitle(selectedPositions.size() + "");
                        break;

                    // Share is offered here because the image menu keeps that item visible.
                    case R.id.share:
                        shareFiles(context);
                        break;
                }

                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
                selectedCount = 0;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // When the mode ends, the folder is read again and the adapter gets the new list.
                reloadFiles();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // toggleSelection returns the updated positions, and the title shows how many
                // there are.
                selectedPositions = adapter.toggleSelection(position);
                mode.setTitle(selectedPositions.size() + "");
                Log.e("Position", position + "");
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });

    }

    private void shareFiles(Context context) {
        // Builds one content URI per selected file through FileProvider. The authority is the
        // package name plus a fixed suffix, and it must match a declared provider, or
        // getUriForFile throws.
        ArrayList<Uri> uris = new ArrayList<>();
        for(File file: getSelectedFiles()) {
            uris.add(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file));
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText());
        // Any MIME type is allowed, so several kinds of file can go in one share.
        share.setType("*/*");
        context.startActivity(Intent.createChooser(share, "Share files to.."));
        finishActionMode();
    }

    /**
     * The action mode closes after either button. Only the positive button deletes.
     */
    private void confirmDelete(final Context context) {
        AppUtils.showDialog(context,
                "Confirm!",
                "Are you sure to delete selected files?",
                "DELETE",
                "CANCEL",
                true,
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            // Selected files are looked up before finishActionMode runs, because
                            // ending the mode reloads and replaces the list they index into.
                            AppUtils.deleteFiles(context, getSelectedFiles(), new StatusCallback() {
                                @Override
                                public void onStatus(boolean status, String msg) {
                                    // The reload follows the delete callback whatever status it
                                    // reports.
                                    reloadFiles();
                                }
                            });
                        }
                        finishActionMode();
                    }
                });

    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Turns each selected position into the file at that index of the current list.
     */
    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> files = new ArrayList<>();
        for (Integer pos : selectedPositions) {
            files.add(this.files.get(pos));
        }
        return files;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_all_images, container, false);

        initViews(rootView, getContext());

        return rootView;
    }

    public void reloadFiles() {
        // The list and the adapter are updated together so positions stay aligned. The adapter
        // must already exist.
        files = FileUtils.getFiles(AppConstants.storageRoot + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaMessageSaver/IMSImages/");
        adapter.setFiles(files);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            // The pager may mark the page visible before its view is made; initViews then loads
            // the files itself.
            if (adapter != null) {
                reloadFiles();
            }
        } else {
            // Leaving the page ends any selection, and onDestroyActionMode then reloads the
            // folder.
            finishActionMode();
        }
    }
}
