/*
 * Builds an OK/Cancel alert on the callback's activity and routes both button presses and the
 * dismissal to one listener. The listener must not be null once a dialog is shown, since both
 * handlers call it.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.blockpage.DialogCallback;

/**
 * Shows the app's dialogs on the activity of a DialogCallback and reports the button pressed
 * (1 positive, 2 negative) and the dismissal to its listener, with the dialog id.
 */
public final class AppDialog {

    public interface IDialogListener {
        void onDialogAction(int which, String action);

        void onDialogDismissed(int dialogId, String origin);
    }

    private AppDialog() {
    }

    public static void showDialog(final int id, final String title, final String message,
            final DialogCallback callback, final IDialogListener listener) {
        // A null callback, a null activity or a finishing activity shows nothing, and the listener
        // is never called.
        final Activity activity = callback == null ? null : callback.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The platform's BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2, so negating
                // gives 1 for OK and 2 for Cancel; the action string is the dialog id in text
                // form.
                listener.onDialogAction(-which, String.valueOf(id));
            }
        };
        // A null title falls back to the application's label.
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dialog is dismissed after a button press too, so a press gives
                        // onDialogAction followed by onDialogDismissed; the origin is the
                        // activity's class name.
                        listener.onDialogDismissed(id, activity.getClass().getName());
                    }
                })
                .show();
    }
}
