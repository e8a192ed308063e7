/*
 * Binds chats to rows of the given layout: title, latest message read from ChatDatabase, stored
 * date, and a picture that Glide loads from a matching path or a default drawable. It also keeps a
 * list of selected row positions. The toggle and select-all methods change that list, redraw the
 * rows and return the same live list. Rows whose position is in it get the selection colour.
 */
package mibevan.instamessagesaver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import mibevan.instamessagesaver.c.Chat;
import mibevan.instamessagesaver.c.ChatDatabase;
import mibevan.instasaver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One row per chat: its picture, title, latest message and date. It also keeps the positions
 * selected in the list's selection mode.
 */
public class ChatAdapter extends ArrayAdapter<Chat> {
    private final int layout;
    /**
     * The paths getUserIcon searches for a file named after a chat title.
     */
    private final ArrayList<String> filePaths;
    private final ChatDatabase chatDatabase;
    /**
     * Holds positions, not chats, so they match rows only while the list's contents and order stay
     * the same.
     */
    private final List<Integer> selected = new ArrayList<>();

    public ChatAdapter(Context context, int layout, List<Chat> chats, ArrayList<String> filePaths) {
        super(context, layout, chats);
        this.layout = layout;
        this.filePaths = filePaths;
        chatDatabase = new ChatDatabase(context);
    }

    public String getName(int position) {
        return getItem(position).getTitle();
    }

    /**
     * The path of the picture in the cache folder named for the chat (with any extension), or the
     * id of the default picture when there is none.
     */
    public Object getUserIcon(String name) {
        for (String path : filePaths) {
            String fileName = new File(path).getName();
            // Matches the bare name or the name plus any extension, and the first match wins: for
            // title "x", "x" and "x.png" match but "xy.png" does not.
            if (fileName.equals(name) || fileName.startsWith(name + ".")) {
                return path;
            }
        }
        // Glide accepts a path string or a drawable id, hence the Object result.
        return R.drawable.ic_default_user;
    }

    public List<Integer> toggleSelection(int position) {
        // Integer.valueOf makes remove look for the value instead of removing by index; an absent
        // position is added, so a second toggle undoes the first.
        if (!selected.remove(Integer.valueOf(position))) {
            selected.add(position);
        }
        notifyDataSetChanged();
        // The adapter's own list is returned, so the caller sees later changes too.
        return selected;
    }

    public List<Integer> selectAll() {
        selected.clear();
        for (int i = 0; i < getCount(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
        return selected;
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        String title = getName(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(title);
        ((TextView) view.findViewById(R.id.tv_last_message)).setText(chatDatabase.getLastMessage(title));
        ((TextView) view.findViewById(R.id.tv_time)).setText(getItem(position).getDateTime());
        Glide.with(getContext()).load(getUserIcon(title)).into((ImageView) view.findViewById(R.id.iv_user));
        // Colour 0 is transparent, which also clears a highlight left on a recycled row.
        view.setBackgroundColor(selected.contains(position)
                ? ContextCompat.getColor(getContext(), R.color.selected_overlay) : 0);
        return view;
    }
}
