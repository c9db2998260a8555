package com.brilevan.clockrecommendedappslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brilevan.clockrecommendedappslib.example.ExampleClockActivity;

/** ClockSelectActivity as the example clock app subclasses it, with three clocks. */
@RunWith(RobolectricTestRunner.class)
public class ClockSelectActivityTest {

    private static ActivityController<ExampleClockActivity> open() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        return Robolectric.buildActivity(ExampleClockActivity.class, intent).setup();
    }

    private static void assertShows(Activity activity, String status, int clockRootId) {
        assertEquals(status, ((TextView) activity.findViewById(R.id.current_num_text)).getText().toString());
        assertEquals(clockRootId, ((ViewSwitcher) activity.findViewById(R.id.clock_view)).getCurrentView().getId());
    }

    @Test
    public void nextAndPreviousFlipThroughClocks() {
        Activity activity = open().get();
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.clock_view);
        assertShows(activity, "1 of 3", R.id.clock_1);
        assertFalse(activity.findViewById(R.id.prev_clock).isEnabled());

        activity.findViewById(R.id.next_clock).performClick();
        assertShows(activity, "2 of 3", R.id.clock_2);
        assertTrue(switcher.getInAnimation() instanceof TranslateAnimation);
        activity.findViewById(R.id.next_clock).performClick();
        assertShows(activity, "3 of 3", R.id.clock_3);
        assertFalse(activity.findViewById(R.id.next_clock).isEnabled());
        assertTrue(activity.findViewById(R.id.prev_clock).isEnabled());

        activity.findViewById(R.id.prev_clock).performClick();
        assertShows(activity, "2 of 3", R.id.clock_2);
        assertTrue(activity.findViewById(R.id.next_clock).isEnabled());
    }

    @Test
    public void recreatedScreenShowsSameClock() {
        ActivityController<ExampleClockActivity> controller = open();
        controller.get().findViewById(R.id.next_clock).performClick();
        controller.recreate();
        assertShows(controller.get(), "2 of 3", R.id.clock_2);
    }

    @Test
    public void selectSavesClockAndUpdatesWidget() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(RuntimeEnvironment.getApplication(), "ClockWidget");
        shadowOf(widgets).addBoundWidget(7, info);
        Activity activity = open().get();

        activity.findViewById(R.id.next_clock).performClick();
        activity.findViewById(R.id.select_clock).performClick();

        assertEquals(R.id.clock_2, activity.getSharedPreferences(ExampleClockActivity.PREFS, 0)
                .getInt("7", 0));
        assertEquals(R.id.clock_2, shadowOf(widgets).getViewFor(7).getId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyFullOpensFullVersionUrl() {
        Activity activity = open().get();
        activity.findViewById(R.id.buy_full).performClick();
        assertEquals(activity.getString(R.string.full_version_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With no app to open it, a log line only.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.buy_full).performClick();
        assertEquals("Failed to find activity to open market page.",
                ShadowLog.getLogsForTag("ExampleClock").get(0).msg);
    }
}
