/*
 * Shows a borderless dialog where the user pastes a link, prefilled from the clipboard, and starts
 * a download with it. Pressing download with a non-empty field reports success to the caller's
 * callback, hands the link to an InstaDownloader whose own status appears as toasts, and closes
 * the dialog after half a second; cancel reports failure and closes the same way. The dialog also
 * offers a purchase shortcut, a pop-up on/off toggle and press-state styling for two buttons.
 * Views are wired in initViews, which onCreate calls only after the layout is set.
 */
package mibevan.instamessagesaver.d;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import mibevan.instasaver.R;
import mibevan.instamessagesaver.billing.BillingManager;
import mibevan.instamessagesaver.callbacks.StatusCallback;
import mibevan.instamessagesaver.utils.AppUtils;

public class DownloadDialog extends Dialog {
    /**
     * Receives true with a message when a download starts and false when the user cancels.
     */
    private StatusCallback callback;
    private Context context;

    public DownloadDialog(Context context, StatusCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        final EditText urlInput = findViewById(R.id.et_paste_url);
        final TextView downloadButton = findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the text is not otherwise validated before it is
                // handed over.
                String url = urlInput.getText().toString();

                if (!url.isEmpty()) {
                    // Success is reported as soon as the download is handed off, before any result
                    // from the downloader exists.
                    callback.onStatus(true, "Download started!");
                    // The downloader's results go to this separate callback and show as toasts,
                    // not to the dialog's callback.
                    new InstaDownloader(context, url, new StatusCallback() {
                        @Override
                        public void onStatus(boolean success, String title) {
                            Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
                        }
                    });

                    dismissDelayed();

                } else {
                    urlInput.setError("Enter URL!");
                }

            }
        });
        // Only swaps colors and background on press and release; returning false lets the click
        // listener still fire.
        downloadButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    downloadButton.setTextColor(Color.WHITE);
                    downloadButton.setBackgroundResource(R.drawable.bg_btn_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    downloadButton.setTextColor(ContextCompat.getColor(context, R.color.color_gradient_start_screen1));
                    downloadButton.setBackgroundResource(R.drawable.bg_btn);

                }

                return false;
            }
        });

        // Any link found on the clipboard fills the field, or it is left empty.
        urlInput.setText(getClipboardUrl());

        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onStatus(false, "Download cancelled!");
                dismissDelayed();
            }
        });


        findViewById(R.id.iv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase button is a static reference held by BillingManager, so the click
                // is forwarded only once it has been set.
                if (BillingManager.purchaseButton != null) {
                    BillingManager.purchaseButton.performClick();
                }

            }
        });


        final TextView turnOffButton = findViewById(R.id.tv_turn_off);
        // The label reflects the current pop-up setting when the dialog is built.
        turnOffButton.setText(!AppUtils.isPopupEnabled(context) ? "Turn on pop-up" : "Turn off pop-up");
        turnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.togglePopup(context, turnOffButton);
            }
        });



        turnOffButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    turnOffButton.setBackgroundResource(R.drawable.bg_stroke_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    turnOffButton.setBackgroundResource(R.drawable.bg_stroke);

                }

                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own drawable shape show without
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.download_dialog);
        // Views can be looked up only after setContentView, so initViews runs last.
        initViews();
    }

    /**
     * Reads the first clipboard item and returns the first http or https link in it; a clip made
     * of a word, a space, a link, a space and more words yields just the link. An empty clip, a
     * missing text or a null clipboard service throws and ends in an empty string.
     */
    public String getClipboardUrl() {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();

        try{
            if (clipData != null) {
                // The outermost parentheses make group 1 the whole matched link.
                return RegexMatcher.extractFirstGroup(clipData.getItemAt(0).getText().toString(), "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Waits 500 ms before closing, and checks isShowing so a dialog that is already closed is not
     * dismissed again. The Handler binds to the calling thread's looper, which for these click
     * handlers is the main thread.
     */
    private void dismissDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 500);
    }
}
