package com.brilevan.clockrecommendedappslib;

import static com.brilevan.clockrecommendedappslib.Screens.analyticsLog;
import static com.brilevan.clockrecommendedappslib.Screens.names;
import static com.brilevan.clockrecommendedappslib.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevan.recommendedappslib.RecommendedAppsProvider.SyncResult;
import com.plusive.Propaganda;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private static ActivityController<PreviewActivity> open(boolean fakeApps) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
                .putExtra("test_put_fake_apps", fakeApps);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
    }

    @Test
    public void showsBundledListOverFon() {
        RecommendedAppsView view = open(false).get().getRecommendedAppsView();

        assertEquals("Recommended apps", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("Analog Clock", "Weather", "Alarm"), names(view));
        ViewGroup iconRow = (ViewGroup) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
        assertEquals(3, iconRow.getChildCount());
        assertNotNull(((ImageView) iconRow.getChildAt(0)).getDrawable());
        assertEquals(R.drawable.fon, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    @Test
    public void testExtraShowsFakeList() {
        assertEquals(Arrays.asList("Fake App One", "Fake App Two"),
                names(open(true).get().getRecommendedAppsView()));
    }

    @Test
    public void addReturnsOkWithWidgetIdAndLeavingReturnsCanceled() {
        PreviewActivity added = open(false).get();
        added.findViewById(R.id.button_add).performClick();
        assertTrue(added.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(added).getResultCode());
        assertEquals(7, shadowOf(added).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        PreviewActivity left = open(false).get();
        left.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }

    @Test
    public void termsOpenPrivacyUrl() {
        PreviewActivity activity = open(false).get();
        activity.findViewById(R.id.terms_privacy_text).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.term_privacy_url), opened.getDataString());
    }

    @Test
    public void appClickOpensLinkWithAppNameAndTellsAnalytics() {
        ActivityController<PreviewActivity> controller = open(false);
        PreviewActivity activity = controller.get();
        ViewGroup table = (ViewGroup) activity.getRecommendedAppsView().getChildAt(1);

        ((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.analogclock&referrer=utm_source%3Dclockrecommendedappslib",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With no app to open the link, a log line only.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((ViewGroup) table.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(ShadowLog.getLogsForTag(PreviewActivity.LOG_TAG).stream()
                .anyMatch(item -> item.msg.contains("failed to find acitivity")));

        controller.destroy();
        String log = analyticsLog();
        assertTrue(log, log.contains("event clock_widgets OpenAppMarketPage Analog <b>Clock</b> 0"));
        assertTrue(log, log.contains("event clock_widgets OpenAppMarketPage Weather 0"));
    }

    @Test
    public void analyticsSessionReportsPageAndClosing() throws InterruptedException {
        ActivityController<PreviewActivity> controller = open(false);
        PreviewActivity activity = controller.get();
        waitUntil(() -> !activity.isRecommendedAppsSyncRunning());
        activity.findViewById(R.id.button_add).performClick();
        controller.pause().stop().destroy();

        String log = analyticsLog();
        assertTrue(log, log.startsWith("UA-00000000-1 page /clockrecommendedappslib/previewPage\n"));
        assertTrue(log, log.contains(" event SyncStatistics PreviewPageClosed WidgetAddedToScreen "));
        assertTrue(log, log.contains(" event SyncStatistics SyncFinished "
                + SyncResult.SYNC_FAILED_REASON_UNKNOWN + " "));
    }

    @Test
    public void resumeShowsEulaOnceAndStartsCalldorado() throws Exception {
        java.lang.reflect.Field running = Propaganda.class.getDeclaredField("sRunning");
        running.setAccessible(true);
        for (Class<? extends Activity> screen : Arrays.asList(PreviewActivity.class, BaseInfoActivity.class)) {
            running.setBoolean(null, false);
            ShadowDialog.reset();
            int calldoradoStarts = ShadowLog.getLogsForTag("Calldorado").size();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertTrue(ShadowLog.getLogsForTag("Calldorado").size() > calldoradoStarts);
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);

            AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
            Activity activity = controller.get();
            assertEquals(activity.getText(R.string.propaganda_eula_text).toString(),
                    shadowOf(eula).getMessage().toString());
            assertEquals("Accept", eula.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Deny", eula.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            controller.pause().resume();
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        }
    }
}
