/*
 * Shows a list of files in a swipeable pager, one Glide-loaded ImageView per page, with a label
 * naming the file on screen. open() keeps the caller's callback in a static field and passes the
 * list and start index through the Intent. onCreate reads them back, builds the pager, jumps to
 * the start index and wires the delete button. A delete asks for confirmation and removes the
 * current file in the background. It then hands the outcome to the stored callback and closes the
 * viewer.
 */
package mibevan.instamessagesaver.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import mibevan.instamessagesaver.callbacks.StatusCallback;
import mibevan.instamessagesaver.utils.AppUtils;
import mibevan.instasaver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the saved files one at a time, starting at the one that was tapped; the user swipes through
 * the list and may delete the file shown, which is reported to the grid that opened the viewer.
 */
public class ImageViewerActivity extends AppCompatActivity {
    /**
     * A callback cannot travel in an Intent, so open() keeps the latest one here.
     */
    private static StatusCallback callback;
    private ArrayList<File> files;
    private ViewPager pager;
    private TextView fileName;

    /**
     * The list travels as a Serializable extra, which ArrayList and File both are; position must
     * be a valid index into it, since onCreate calls files.get(position) without a check.
     */
    public static void open(Context context, ArrayList<File> files, int position, StatusCallback callback) {
        ImageViewerActivity.callback = callback;
        context.startActivity(new Intent(context, ImageViewerActivity.class)
                .putExtra("files", files)
                .putExtra("position", position));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        // Unchecked cast of the extra written by open(); this one list backs the adapter, the page
        // listener and the delete button.
        files = (ArrayList<File>) getIntent().getSerializableExtra("files");
        fileName = findViewById(R.id.tv_file_name);
        pager = findViewById(R.id.vp_files);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pages are the ImageViews themselves, so the key returned by instantiateItem
                // is the view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewerActivity.this);
                // Glide fills the view later, so the page is added to the container before its
                // image arrives.
                Glide.with(ImageViewerActivity.this).load(files.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets the pager drop pages that leave its offscreen window.
                container.removeView((View) object);
            }
        });
        // Keeps the label in step with swipes; it fires only on a change of page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fileName.setText(files.get(position).getName());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // Set here as well because the listener reports only changes: with start index 0 the pager
        // is already on that page and no selection event comes.
        fileName.setText(files.get(position).getName());

        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the page showing at tap time, not the start position.
                confirmDelete(files.get(pager.getCurrentItem()));
            }
        });
    }

    private void confirmDelete(final File file) {
        AppUtils.showDialog(this, "Confirm!", "Are you sure to delete this file?", "DELETE", "CANCEL", true, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The same listener also receives the CANCEL button, so only the positive
                        // button deletes.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            // deleteFiles needs an ArrayList, so the one file is wrapped in one.
                            AppUtils.deleteFiles(ImageViewerActivity.this, new ArrayList<>(Collections.singletonList(file)), new StatusCallback() {
                                @Override
                                public void onStatus(boolean status, String msg) {
                                    // The outcome goes to the callback given to open(); the viewer
                                    // closes whether or not the delete succeeded.
                                    callback.onStatus(status, msg);
                                    finish();
                                }
                            });
                        }
                    }
                });
    }
}
