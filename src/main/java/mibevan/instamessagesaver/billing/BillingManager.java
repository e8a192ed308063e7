/*
 * Sells one one-time product through an in-app billing processor, hooks a purchase button to a
 * confirmation dialog, and records ownership on the device. The constructor stores the context and
 * button and creates the processor at once. Its callbacks set a ready flag once billing
 * initializes. Whenever the product id shows up among owned products, or any purchase completes,
 * they write a "Purchased" flag to a private preferences file and then send a broadcast. The
 * dialog will not start a purchase until the ready flag is set.
 */
package mibevan.instamessagesaver.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import mibevan.instasaver.R;

public class BillingManager {
    private static final String publicKey = null;
    @SuppressLint("StaticFieldLeak")
    public static View purchaseButton;
    private BillingProcessor billingProcessor;
    private Context context;
    /**
     * Stays false until onBillingInitialized runs; the purchase dialog checks it before calling
     * into the processor.
     */
    private boolean billingReady = false;
    public BillingManager(Context context,View view) {
        this.context = context;
        purchaseButton = view;
        initBilling();
    }

    private void showToast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    private void initBilling() {
        // An unavailable service only produces a toast; the processor is still created and the
        // button still wired below.
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        billingProcessor = new BillingProcessor(context, context.getString(R.string.license_key), publicKey, new BillingProcessor.IBillingHandler() {
            @Override
            public void onPurchaseHistoryRestored() {
                // Restored history is scanned like initialization, so ownership is re-saved for
                // each listed entry matching the product id.
                for (String str : billingProcessor.listOwnedProducts()) {
                    if(str.equals("mibevan.instasaver.purchased")){
                        logMessage("Owned Managed Product: " + str);
                        savePurchase();
                    }

                }
            }

            @Override
            public void onBillingError(int i, Throwable th) {
                // Only the numeric error code is logged; the throwable is not used and no state
                // changes.
                logMessage("onBillingError: " + Integer.toString(i));
            }

            @Override
            public void onProductPurchased(String str, TransactionDetails tl) {
                // Saves ownership for whichever product id is reported, without comparing it to
                // the product id.
                savePurchase();
                logMessage("onProductPurchased: " + str);
            }

            @Override
            public void onBillingInitialized() {
                logMessage("onBillingInitialized");
                // The flag is set before the owned-products scan, so the dialog can proceed even
                // if no product is owned yet.
                billingReady = true;
                for (String str : billingProcessor.listOwnedProducts()) {
                    if(str.equals("mibevan.instasaver.purchased")){
                        logMessage("Owned Managed Product: " + str);
                        savePurchase();
                    }
                }
            }
        });
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPurchaseDialog();
            }
        });
    }

    private void logMessage(String msg) {
        Log.e("iabv3", msg);
    }

    private void showPurchaseDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(Html.fromHtml("<font color='#EF4492'>Purchase App</font>"))
                .setMessage("Ads will be removed by purchasing app.")
                .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping Purchase before initialization only shows a toast and the dialog
                        // closes.
                        if (!billingReady) {
                            showToast("Billing not initialized.");
                            return;
                        }
                        // When one-time purchases are unsupported the tap does nothing visible.
                        if (billingProcessor.isOneTimePurchaseSupported()) {
                            // The context has to be an Activity here, because the purchase flow is
                            // launched from it.
                            billingProcessor.purchase((Activity) context, "mibevan.instasaver.purchased");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Dialog buttons exist only after show(), so the text colours are set after the dialog is
        // displayed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.color_gradient_start_screen1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.color_gradient_start_screen1));
    }

    private void savePurchase(){
        // Ownership is kept as the string "Purchased" under key "Value" in the "check_Purchased"
        // file; readers must use the same file and key.
        SharedPreferences preferences = context.getSharedPreferences("check_Purchased",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Value","Purchased");
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a receiver of the broadcast below already reads the new value.
        editor.apply();
        sendPurchaseBroadcast();
    }

    private void sendPurchaseBroadcast(){
        Log.e("BC_","SENT");
        // Only receivers registered for this exact action string hear about the purchase.
        Intent intent = new Intent("mibevan.instasaver.purchasing_check");
        context.sendBroadcast(intent);

    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }
}
