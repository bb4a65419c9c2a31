/*
 * Shows a welcome alert that cannot be cancelled, built from a custom layout. One control opens
 * OwnerInfoActivity, and the other only closes the alert. The constructors just pass through to
 * Dialog; the work is done by the static createDailog, which builds and shows a plain AlertDialog
 * rather than an instance of this class.
 */
package com.app.taozhihang.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.taozhihang.R;
import com.app.taozhihang.activity.OwnerInfoActivity;

public class WelcomeDialog extends Dialog {

    public WelcomeDialog(Context context) {
        super(context);
    }

    public WelcomeDialog(Context context, int theme) {
        super(context, theme);
    }

    private static AlertDialog customAlterDialog = null;

    /**
     * The dialog is static, so each call replaces the previous reference; the click listeners
     * dismiss the dialog they belong to.
     */
    public static void createDailog(final Context context) {
        // A null context does nothing and shows no dialog.
        if (context != null) {
            final AlertDialog dialog = customAlterDialog = new AlertDialog.Builder(context).create();
            // The custom layout is set after show(), because AlertDialog installs its own content
            // while it is first shown, which would replace content set earlier.
            customAlterDialog.show();
            Window window = customAlterDialog.getWindow();
            window.setContentView(R.layout.custom_welcome_dialog);
            TextView fill_info = (TextView) window.findViewById(R.id.fill_info);
            TextView btn = (TextView) window.findViewById(R.id.btn);
            fill_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, OwnerInfoActivity.class);
                    // The activity is started before the dialog closes, and both happen on the one
                    // tap.
                    context.startActivity(in);
                    dialog.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // With cancel disabled, neither back nor an outside touch closes the dialog; only the
            // two controls do.
            customAlterDialog.setCancelable(false);
        }
    }
}
