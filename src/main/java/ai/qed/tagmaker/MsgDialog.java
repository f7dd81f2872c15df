/*
 * Shows one dialog at a time for a given context: a non-cancellable progress spinner or a
 * dismissable message with an OK button. Each show method first closes whatever dialog this object
 * currently holds, so a message replaces a running spinner instead of stacking on top of it.
 */
package ai.qed.tagmaker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 *
 * Class that is responsible for showing messages.
 *
 */
public class MsgDialog {

    private Context mContext;
    /**
     * Last dialog shown; close acts only on this one.
     */
    private AlertDialog dialog;

    public MsgDialog(Context context) {
        this.mContext = context;
    }


    public void showInProgressMessage(String title, String msg) {
        close();

        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        this.dialog = progressDialog;
    }


    public void showCancellableMessage(String title, String msg) {
        close();

        dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public void close() {
        // Safe to call repeatedly or before anything was shown: a null or already hidden dialog is
        // skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
