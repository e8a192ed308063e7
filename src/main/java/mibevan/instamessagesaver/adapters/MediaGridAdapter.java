/*
 * Backs a grid of saved files. Each tile loads its file with Glide, shows the video mark when the
 * list is a video list, and shows the selection overlay when its position is selected. The toggle
 * and select-all methods change the selected positions and return that list. setFiles clears it,
 * since old positions would point at other files.
 */
package mibevan.instamessagesaver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import mibevan.instasaver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A tile per saved file with its picture (a video's first frame); video tiles are marked, and
 * selected tiles are covered with the selection colour.
 */
public class MediaGridAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<File> files;
    /**
     * Fixed for the whole adapter, so every tile shows or hides the video mark alike.
     */
    private final boolean isVideoList;
    private final List<Integer> selected = new ArrayList<>();

    public MediaGridAdapter(Context context, ArrayList<File> files, boolean isVideoList) {
        this.context = context;
        this.files = files;
        this.isVideoList = isVideoList;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
        selected.clear();
        notifyDataSetChanged();
    }

    public List<Integer> toggleSelection(int position) {
        // valueOf makes remove match the value instead of using it as an index: toggling 3 twice
        // leaves it unselected.
        if (!selected.remove(Integer.valueOf(position))) {
            selected.add(position);
        }
        notifyDataSetChanged();
        return selected;
    }

    public List<Integer> selectAll() {
        selected.clear();
        for (int i = 0; i < files.size(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
        return selected;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        Glide.with(context).load(getItem(position)).into((ImageView) view.findViewById(R.id.iv_thumb));
        // Both views are set on every bind, also to GONE, so a recycled tile does not keep the
        // state of the file it showed before.
        view.findViewById(R.id.tv_video).setVisibility(isVideoList ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.v_selected).setVisibility(selected.contains(position) ? View.VISIBLE : View.GONE);
        return view;
    }
}
