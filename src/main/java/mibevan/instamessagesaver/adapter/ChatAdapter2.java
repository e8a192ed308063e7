/*
 * Lists one chat's messages through an ArrayAdapter, each row showing the text and its date. The
 * constructor hands the base class a reversed copy, so the caller's list keeps its order and row 0
 * is its last message. Each getView also writes its row's date into a static label of
 * AllChatActivity.
 */
package mibevan.instamessagesaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mibevan.instamessagesaver.AllChatActivity;
import mibevan.instamessagesaver.c.ChatMessage;
import mibevan.instasaver.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One chat's messages, newest first: row 0 is the last message of the list it is given.
 */
public class ChatAdapter2 extends ArrayAdapter<ChatMessage> {
    private final int layout;

    public ChatAdapter2(Context context, int layout, List<ChatMessage> messages) {
        super(context, layout, reversed(messages));
        this.layout = layout;
    }

    private static List<ChatMessage> reversed(List<ChatMessage> messages) {
        // A copy, so reversing leaves the caller's list untouched: for messages [a, b, c] the
        // adapter holds [c, b, a].
        List<ChatMessage> copy = new ArrayList<>(messages);
        Collections.reverse(copy);
        return copy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, since both text fields are set again below.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ChatMessage message = getItem(position);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message.getText());
        ((TextView) view.findViewById(R.id.tv_message_time)).setText(message.getDate());
        // The screen's date label follows the rows as they are shown.
        AllChatActivity.dateText.setText(message.getDate());
        return view;
    }
}
