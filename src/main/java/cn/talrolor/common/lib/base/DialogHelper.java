package cn.talrolor.common.lib.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import cn.talrolor.common.lib.R;
import cn.a.a.a.util.ContextHolder;
import cn.a.a.a.util.Logger;

/**
 * Shares one progress dialog across callers and counts outstanding show requests so only the last
 * dismiss closes it.
 */
public class DialogHelper {

    private static Dialog progressDialog;
    // Number of outstanding showProgressDialog calls sharing the same dialog
    private static int progressDialogCount = 0;

    public static void dismissProgressDialog() {
        // When no dialog is showing, this does nothing and the count is left unchanged.
        if (progressDialog != null && progressDialog.isShowing()) {
            // Earlier callers only decrement; the last one closes the dialog and clears it so the
            // next show builds a new one.
            if (progressDialogCount <= 1) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialogCount--;
        }
    }

    public static void showToast(int id) {
        Toast.makeText(ContextHolder.getContext(), id, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Activity activity) {
        Logger.log("showProgressDialog class:" + activity.getClass().getName());
        // Built with the activity passed and reused by it until the last dismiss. Another activity
        // gets its own dialog and count; the old dialog closes if its activity still lives.
        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
            if (progressDialog != null && !progressDialog.getOwnerActivity().isDestroyed()) {
                progressDialog.dismiss();
            }
            progressDialogCount = 0;
            progressDialog = new Dialog(activity, R.style.VideoPlayActivity);
            progressDialog.setOwnerActivity(activity);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.getWindow().findViewById(R.id.progress_dialog_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing it by hand ends the count too, as the last dismiss would.
                    progressDialogCount = 1;
                    dismissProgressDialog();
                }
            });
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The back key closes it as well.
                    if (dialog == progressDialog) {
                        progressDialogCount = 0;
                        progressDialog = null;
                    }
                }
            });
            progressDialog.setCancelable(true);
        }

        progressDialogCount++;
        // Called on every request, even when already showing.
        progressDialog.show();

    }

    public static void showToast(String message) {
        Context context = ContextHolder.getContext();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

}
