/*
 * Gives activities one reusable modal progress dialog that can be shown with a string resource and
 * dismissed from any thread.
 */
package com.velvitra.app.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    protected void showProgressDialog(int messageResId) {
        // The dialog is built once per activity and made non-cancelable, and each later show only
        // swaps its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageResId));
        progressDialog.show();
    }

    /** May be called from any thread. */
    protected void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The checks make a dismiss that comes before any show, or a second dismiss, do
                // nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
