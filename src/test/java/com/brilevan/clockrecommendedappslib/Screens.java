package com.brilevan.clockrecommendedappslib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

/** What the tests share: waiting for background work, the analytics log and the shown rows. */
final class Screens {

    /** Runs the main looper until the condition holds, as background tasks finish. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The analytics hits dispatched so far, one a line. */
    static String analyticsLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** The names in the view's second row, in order. */
    static List<String> names(RecommendedAppsView view) {
        ViewGroup textRow = (ViewGroup) ((TableLayout) view.getChildAt(1)).getChildAt(1);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < textRow.getChildCount(); i++) {
            names.add(((TextView) textRow.getChildAt(i)).getText().toString());
        }
        return names;
    }
}
