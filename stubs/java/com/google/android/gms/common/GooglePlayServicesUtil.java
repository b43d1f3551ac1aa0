// Stand-in for Google Play services' GooglePlayServicesUtil: an error dialog naming the error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

    // There is nothing to resolve here, so the dialog only closes and requestCode is not used.
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Connection error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
