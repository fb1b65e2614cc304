package com.ralralix.helper;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows simple alert dialogs.
 */
public class Robot {
    Context context;

    public Robot(Context context) {
        this.context = context;
    }

    /**
     * An alert with a title, a message and one button that closes it.
     */
    public void showAlert(String title, String message, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
