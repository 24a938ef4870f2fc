package com.apps.mobilehope.view;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the maker's rating popup: only the members this app calls. A plain dialog.
 */
public class RatePopup {
    private static RatePopup instance;

    public static RatePopup getInstance() {
        if (instance == null) {
            instance = new RatePopup();
        }
        return instance;
    }

    public void showPopup(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("Thank you for using this app! Rating is not available in this build.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
