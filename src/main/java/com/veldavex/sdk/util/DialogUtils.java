/*
 * Creates a dialog with a title, a message and an "Ok" button, and shows a dialog while catching
 * any exception that show throws instead of letting it propagate.
 */
package com.veldavex.sdk.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {
    public static AlertDialog createAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null listener the button only dismisses the dialog.
        builder.setPositiveButton("Ok", null);
        return builder.create();
    }

    public static void showDialog(AlertDialog alertDialog) {
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
