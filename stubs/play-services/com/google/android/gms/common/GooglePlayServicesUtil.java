/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are built into
 * the app, so they are always available; the error dialog is a plain AlertDialog. Lets the app's
 * code run without the real library.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog telling of the error code; null for SUCCESS, as there is nothing to tell.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services: error " + errorCode)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
