// Stand-in for the Calldorado ad SDK, which no registry serves: it shows no ads and only logs that
// it started.
package com.calldorado;

import android.content.Context;
import android.util.Log;

public class Calldorado {

    public static void startCalldorado(Context context) {
        Log.d("Calldorado", "started for " + context.getPackageName());
    }
}
