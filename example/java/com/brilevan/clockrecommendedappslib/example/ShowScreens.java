package com.brilevan.clockrecommendedappslib.example;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilevan.clockrecommendedappslib.PreviewActivity;
import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.clockrecommendedappslib.RecommendedAppsView;

/**
 * The start, with Robolectric as the host: opens the example's clock screen and PreviewActivity
 * as a widget host does, lets each screen's sync end and prints what the screen shows.
 * Run: mvn -q test -Dtest=ShowScreens
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreens {

    @Test
    public void showScreens() throws InterruptedException {
        show(ExampleClockActivity.class);
        show(PreviewActivity.class);
    }

    private static void show(Class<? extends Activity> screen) throws InterruptedException {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecommendedAppsView apps = (RecommendedAppsView) activity.findViewById(R.id.recommended_apps);
        while (apps.isSyncRunning()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(screen.getSimpleName() + " (sync: " + apps.getLastSyncResult() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]"
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
