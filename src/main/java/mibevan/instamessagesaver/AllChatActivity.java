/*
 * Shows the saved messages of one chat, named by the "title" extra, and lets the user refresh,
 * copy or erase them. onCreate wires up the views and listeners and reads the extras, then calls
 * loadChats. loadChats reads messages from ChatDatabase in a background task and binds a new
 * ChatAdapter2 on the UI thread. The chatMessages field is shared: loadChats replaces it, and the
 * long-click handler reads the adapter built from it. Erasing follows the same
 * background pattern, then leaves the screen and sends a broadcast. isActive tracks whether the
 * activity is between onResume and onPause.
 */
package mibevan.instamessagesaver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import mibevan.instamessagesaver.AdsHelper.AdsManager;
import mibevan.instamessagesaver.adapter.ChatAdapter2;
import mibevan.instamessagesaver.c.ChatDatabase;
import mibevan.instamessagesaver.c.ChatMessage;
import mibevan.instasaver.R;

import java.util.List;

public class AllChatActivity extends AppCompatActivity {
    /**
     * Latest result of loadChats; it is replaced on each load and handed to a new adapter.
     */
    List<ChatMessage> chatMessages;
    TextView titleView;
    ChatDatabase chatDatabase;
    ListView listView;
    RelativeLayout titleLayout;
    RelativeLayout backButton;
    RelativeLayout deleteLayout;
    RelativeLayout whatsappLayout;
    /**
     * Public and static so it can be reached without a reference to this activity; after onCreate
     * it holds the date view of the most recently created instance.
     */
    public static TextView dateText;
    /**
     * Name of the chat being shown and the database key for loading and deleting, so it must be
     * read from the intent before loadChats runs.
     */
    String chatTitle = "";
    ChatAdapter2 chatAdapter;
    SwipeRefreshLayout swipeLayout;
    CircleImageView profileImage;
    private ProgressDialog progressDialog = null;
    ImageView moveTopButton;
    /**
     * True only while this activity is resumed; onResume sets it and onPause clears it.
     */
    public static Boolean isActive = false;

    /**
     * When true, back navigation restarts at Splash instead of returning to the previous screen;
     * it stays false if the extra is absent.
     */
    Boolean checkBack = false;
    private BroadcastReceiver reloadReceiver;

    /**
     * Sends a broadcast with the USER_ACTION action string; any exception while sending is
     * swallowed so the caller carries on.
     */
    private void sendUserActionBroadcast() {
        Log.e("BC_", "SENT");
        try {
            Intent i = new Intent("mibevan.instasaver.USER_ACTION");
            sendBroadcast(i);
        } catch (Exception e) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadChats() {
        // Runs in three steps: onPreExecute starts the refresh spinner on the UI thread,
        // doInBackground queries the database off the UI thread, and onPostExecute stops the
        // spinner and binds the result. Each call builds a fresh adapter rather than updating the
        // old one.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // With an empty title no query is made and chatMessages keeps its previous value.
                if (!chatTitle.equals("")) {
                    chatMessages = chatDatabase.getChatMessages(chatTitle);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                chatAdapter = new ChatAdapter2(AllChatActivity.this, R.layout.rowforallchatactivity, chatMessages);
                listView.setAdapter(chatAdapter);
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                // A pull gesture has already turned the spinner on, so it only has to be forced on
                // for loads started from code, such as the first one in onCreate or the one from
                // the broadcast receiver.
                if (!swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
                super.onPreExecute();
            }
        }.execute();
    }


    @Override
    public void onBackPressed() {
        // With checkBack set, this activity finishes and Splash starts instead of popping back;
        // otherwise the default back behaviour runs with a fade transition.
        if (checkBack) {
            Intent mainIntent = new Intent(getApplicationContext(), Splash.class);
            finish();
            startActivity(mainIntent);
        }
        else{
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @SuppressLint({"SetTextI18n", "StaticFieldLeak", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets vector drawables be inflated from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_all_chat);
        chatDatabase = new ChatDatabase(this);

        AdsManager.create().showAdMobBanner(this);

        listView = findViewById(R.id.lv_text);
        swipeLayout = findViewById(R.id.swipe_layout);
        backButton = findViewById(R.id.rl_back);
        titleLayout = findViewById(R.id.rl_title);
        deleteLayout = findViewById(R.id.rl_delete);
        titleView = findViewById(R.id.tv_title);
        whatsappLayout = findViewById(R.id.rl_whatsapp);
        profileImage = findViewById(R.id.iv_Dp);
        dateText = findViewById(R.id.tv_date);
        progressDialog = new ProgressDialog(AllChatActivity.this);


        moveTopButton = findViewById(R.id.img_move_top);
        moveTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the list back to its first item.
                listView.setSelectionAfterHeaderView();
            }
        });


        // Registers a receiver on the application context that reloads this chat whenever a
        // broadcast with this action arrives, until onDestroy removes it.
        if (getApplicationContext() != null) {
            getApplicationContext().registerReceiver(reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent recIntent) {
                    loadChats();
                }
            }, new IntentFilter("mibevan.instasaver.USER_ACTION"));
        }


        // Reads the chat title and the back-mode flag; any exception is ignored, and values not
        // yet read keep their defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                chatTitle = extras.getString("title");
                checkBack = extras.getBoolean("Check_Back");
            } catch (Exception e) {
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });

        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    // First visible position from the previous onScroll call, starting at 0.
                    private int lastFirstVisibleItem;

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Pull-to-refresh only when the list is scrolled to the very top
                        if (listView.getChildAt(0) != null)
                            swipeLayout.setEnabled(listView.getFirstVisiblePosition() == 0 &&
                                    listView.getChildAt(0).getTop() == 0);
                        // Shows the jump-to-top button when the first visible row index grows
                        // (scrolling down) and hides it when the index shrinks. For example, going
                        // from row 3 to row 5 shows it, going from 5 to 2 hides it, and an equal
                        // index leaves it as it is.
                        if (this.lastFirstVisibleItem < firstVisibleItem) {
                            moveTopButton.setVisibility(View.VISIBLE);
                        }
                        if(this.lastFirstVisibleItem > firstVisibleItem) {
                            moveTopButton.setVisibility(View.INVISIBLE);
                        }
                        this.lastFirstVisibleItem = firstVisibleItem;
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                });


        swipeLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onRefresh() {
            loadChats();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                // On Lollipop and later the dialog uses the Material light alert theme; older
                // versions get the default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(AllChatActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(AllChatActivity.this);
                }
                builder.setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase chat from " + chatTitle + " ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {

                                                // Deletes the chat's title entry and then its
                                                // messages in the background while a non-cancelable
                                                // progress dialog blocks input. Deletion errors are
                                                // swallowed, so the screen still closes and shows
                                                // the toast even if nothing was removed.
                                                new AsyncTask<Void, Void, Void>() {
                                                    @Override
                                                    protected Void doInBackground(Void... params) {
                                                        try {
                                                            chatDatabase.deleteChatTitle(chatTitle);
                                                            chatDatabase.deleteChatMessages(chatTitle);
                                                        } catch (Exception e) {
                                                        }
                                                        return null;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Void aVoid) {
                                                        super.onPostExecute(aVoid);
                                                    if (progressDialog != null && progressDialog.isShowing()){
                                                    progressDialog.dismiss();
                                                    }
                                                    // After deletion the activity closes, back
                                                    // navigation runs, and a USER_ACTION broadcast is
                                                    // sent.
                                                    finish();
                                                    onBackPressed();
                                                    sendUserActionBroadcast();
                                                    Toast.makeText(AllChatActivity.this, "Chat Erased", Toast.LENGTH_SHORT).show();

                                                    }

                                                    @Override
                                                    protected void onPreExecute() {
                                                        super.onPreExecute();
                                                        progressDialog.setMessage("Please wait...");
                                                        progressDialog.show();
                                                        progressDialog.setCancelable(false);
                                                        progressDialog.setCanceledOnTouchOutside(false);
                                                    }
                                              }.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                // The button colours are set after show() because AlertDialog creates its buttons
                // only when shown; getButton returns null before that.
                AlertDialog alert = builder.create();
                alert.show();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(false);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_gradient_start_screen1));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_gradient_start_screen1));
            }
        });

        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The title label is set before the first load starts here; later loads come from
        // pull-to-refresh or the broadcast receiver.
        titleView.setText("" + chatTitle);
        loadChats();


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the long-pressed message's text to the clipboard, from the adapter shown,
                // which lists the messages in reverse order: row 0 is the last message.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(AllChatActivity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", chatAdapter.getItem(position).getText());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(AllChatActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long click unconsumed, so other click handling can
                // still run.
                return false;
            }
        });

        // Any failure while loading the icon is ignored and leaves the profile image unchanged.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The same "user_icon" extra may hold either a path string or a drawable resource
                // id. getIntExtra yields -1 when the value is absent or not an int, and in that
                // case the value is loaded as a path.
                String fileUri = intent.getStringExtra("user_icon");
                int intValue = intent.getIntExtra("user_icon", -1);

                RequestBuilder<Drawable> requestBuilder;
                if (intValue == -1) {
                    Log.e("ICON_PATH", fileUri);
                    requestBuilder = Glide.with(this).load(fileUri);
                } else {
                    requestBuilder = Glide.with(this).load(intValue);
                }
                requestBuilder.into(this.profileImage);
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isActive = true;
        super.onResume();
    }
}
