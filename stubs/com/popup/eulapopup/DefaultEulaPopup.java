// Stand-in for the EULA popup of the Propaganda ad SDK, which no registry serves: a plain dialog
// with the message and the two buttons, each of which closes it.
package com.popup.eulapopup;

import android.app.AlertDialog;
import android.content.Context;

public class DefaultEulaPopup {

    private final AlertDialog.Builder mBuilder;

    public DefaultEulaPopup(Context context) {
        mBuilder = new AlertDialog.Builder(context).setCancelable(false);
    }

    public void setMessage(CharSequence message) {
        mBuilder.setMessage(message);
    }

    public void setNegativeButtonText(int resId) {
        mBuilder.setNegativeButton(resId, null);
    }

    public void setPositiveButtonText(int resId) {
        mBuilder.setPositiveButton(resId, null);
    }

    public void show() {
        mBuilder.show();
    }
}
