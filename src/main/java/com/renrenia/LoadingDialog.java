/*
 * Shows and hides one app-wide indeterminate progress dialog with a transparent background; each
 * show replaces the static reference, so dismiss closes only the most recent dialog.
 */
package com.renrenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;

public class LoadingDialog {
    private static int messageResId = 0;

    public static ProgressDialog dialog;

    public static void show(Activity activity, Boolean cancellable) {
        dialog = new ProgressDialog(activity, R.style.ProgressWeelNoBgTheme);
        // A message is set only when messageResId is nonzero; otherwise just the spinner shows.
        if (messageResId != 0) {
            dialog.setMessage(activity.getString(messageResId));
        }
        dialog.setCancelable(cancellable);
        dialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.loader));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
