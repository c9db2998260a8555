// Stand-in for the Propaganda ad SDK, which no registry serves: start shows the EULA popup and
// marks the SDK running; it shows no ads.
package com.plusive;

import android.content.Context;

import com.popup.eulapopup.DefaultEulaPopup;

public class Propaganda {

    private static boolean sRunning;

    public static boolean isRunning() {
        return sRunning;
    }

    public static void start(Context context, DefaultEulaPopup popup) {
        popup.show();
        sRunning = true;
    }
}
