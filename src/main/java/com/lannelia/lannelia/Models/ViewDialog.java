/*
 * Shows an alert on the given activity that back and outside touches cannot dismiss; its only
 * button opens LoginActivity and finishes the current activity.
 */
package com.lannelia.lannelia.Models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.lannelia.lannelia.Activities.LoginActivity;
import com.lannelia.lannelia.R;

/**
 * Tells the user that the session has expired and offers to log in again.
 */
public class ViewDialog {

    public void showauthfailureDialog(final Activity activity) {
        // With no negative button and setCancelable(false), the login button is the only way to
        // close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.session_expired_title)
                .setMessage(R.string.session_expired_message)
                .setCancelable(false)
                .setPositiveButton(R.string.session_expired_login, (dialog, which) -> {
                    // After a login the app starts over from the splash, so this screen goes.
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                })
                .show();
    }
}
