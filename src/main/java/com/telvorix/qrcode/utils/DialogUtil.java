/*
 * Shows the scanner's modal dialogs: a single loading spinner, a confirm-to-open dialog for a
 * fetched History, a not-valid notice and a no-connection notice. Each reports the user's choice
 * to one of the listener interfaces declared at the end. The loading dialog lives in a static
 * field so any caller can dismiss it, and the confirm dialog dismisses it before showing itself.
 * Each method casts its Context to Activity and shows nothing, only logging, when that activity is
 * finishing. The three alert dialogs are built inside runOnUiThread, so they can be requested from
 * a background thread.
 */
package com.telvorix.qrcode.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.telvorix.qrcode.HistoryActivity;
import com.telvorix.qrcode.R;
import com.telvorix.qrcode.models.History;
import com.telvorix.qrcode.ui.HistoryItemViewer;

public class DialogUtil {
    static String TAG = "DialogUtil";
    public static DialogUtil instance;
    /**
     * Non-null from showLoadingProgressDialog until dismissLoadingProgressDialog runs; while it is
     * set, further show calls do nothing.
     */
    public static ProgressDialog loadingProgressDialog;

    /**
     * The context argument is not used; every caller shares the one instance.
     */
    public static DialogUtil getInstance(Context context) {
        if(instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    /**
     * Unlike the alert dialogs, this one is not posted to the UI thread, so it has to be called
     * from there.
     */
    public void showLoadingProgressDialog(final Context context, final LoadingProgressDialogListener listener) {
        if(loadingProgressDialog == null) {
            if(!((Activity) context).isFinishing())
            {
                //Show loading progress dialog
                loadingProgressDialog = new ProgressDialog(context);
                loadingProgressDialog.setMessage(context.getString(R.string.loading));

                // When the user cancels the dialog, the listener is told but the static field
                // stays set, so only dismissLoadingProgressDialog lets a later show create a new
                // one.
                loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        listener.onLoadingPGDCancel();
                    }
                });

                loadingProgressDialog.show();
            } else {
                Log.d(TAG, "context is finish");
            }

        }
    }

    public void dismissLoadingProgressDialog() {
        if(loadingProgressDialog != null) {
            loadingProgressDialog.dismiss();
            // Clearing the field lets the next showLoadingProgressDialog build a fresh dialog.
            loadingProgressDialog = null;
        }
    }

    public void showConfirmToOpenDialog(final Context context, final ConfirmToOpenDialogListener listener, final History history) {

        // The found-item event is logged before the finishing check, so it is recorded even when
        // no dialog appears.
        if(history != null) {
            AnalyticsUtils.getInstance(context).foundItem(history);
        }

        if(!((Activity) context).isFinishing()) {
            // Open dialog with UI thread
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismiss loading screen
                    dismissLoadingProgressDialog();

                    //Show dialog to ask user whether he would like to open the content or not
                    AlertDialog.Builder ab = new AlertDialog.Builder(context);

                    // By this point the loading dialog has been dismissed, so the spinner never
                    // stays under this dialog. Because the dialog is not cancelable, the user must
                    // press a button, and every button here calls onPositiveAndNegativeClick.
                    ab.setCancelable(false);

                    if (history != null) {
                        ab.setTitle(context.getString(R.string.do_you_want_to_open));
                        ab.setPositiveButton(context.getString(R.string.open), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onPositiveAndNegativeClick();
                                dialog.dismiss();

                                Bundle b = new Bundle();
                                // The entry is passed under the key "history" as a Serializable
                                // extra, so History must be Serializable.
                                b.putSerializable("history", history);

                                Intent mainIntent = new Intent(context, HistoryActivity.class);
                                mainIntent.putExtras(b);

                                context.startActivity(mainIntent);
                            }
                        });
                        ab.setNegativeButton(context.getText(R.string.not_open), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onPositiveAndNegativeClick();
                                dialog.dismiss();
                            }
                        });

                        // Renders the entry with HistoryItemViewer as the dialog body, with 20
                        // pixels of top padding.
                        HistoryItemViewer historyItemViewer = new HistoryItemViewer(context, history);
                        View historyView = historyItemViewer.getView();
                        historyView.setPadding(0, 20, 0, 0);
                        ab.setView(historyView);

                    } else {
                        // A null history, such as the one a failed lookup passes on, gets a
                        // generic error with a single OK button.
                        ab.setTitle(context.getString(R.string.error));
                        ab.setMessage(context.getString(R.string.please_try_again_later));
                        ab.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onPositiveAndNegativeClick();
                                dialog.dismiss();
                            }
                        });
                    }
                    ab.create().show();
                }
            });
        } else {
            Log.d(TAG, "context is finish");
        }
    }

    public void showNotValidDialog(final Context context, final NotValidDialogListener listener) {
        if(!((Activity) context).isFinishing()) {
            // Open dialog with UI thread
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder ab = new AlertDialog.Builder(context);

                    ab.setCancelable(false);
                    // The button only notifies the listener; the AlertDialog closes itself when a
                    // button is pressed.
                    ab.setMessage(context.getString(R.string.not_valid));
                    ab.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listener.onNotValidDialogPositiveClick();
                        }
                    });
                    ab.create().show();
                }
            });
        } else {
            Log.d(TAG, "context is finish");
        }

    }

    public void showNotConnectDialog(final Context context, final NotConnectDialogListener listener) {
        if(!((Activity) context).isFinishing()) {
            // Open dialog with UI thread
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder ab = new AlertDialog.Builder(context);

                    // Not cancelable, so the OK button is the only way out and always reaches
                    // onNotConnectDialogListenerClick.
                    ab.setCancelable(false);
                    ab.setTitle(context.getString(R.string.internet_not_connect));
                    ab.setMessage(context.getString(R.string.please_check_internet_connection));
                    ab.setPositiveButton(context.getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onNotConnectDialogListenerClick();
                        }
                    });
                    ab.create().show();
                }
            });
        } else {
            Log.d(TAG, "context is finish");
        }

    }

    public interface LoadingProgressDialogListener {
        void onLoadingPGDCancel();
    }

    public interface ConfirmToOpenDialogListener {
        void onPositiveAndNegativeClick();
        void onRetryClick();
    }

    public interface NotValidDialogListener {
        void onNotValidDialogPositiveClick();
    }

    public interface NotConnectDialogListener {
        void onNotConnectDialogListenerClick();
    }
}
