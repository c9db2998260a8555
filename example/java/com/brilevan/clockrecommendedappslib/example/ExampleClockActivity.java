package com.brilevan.clockrecommendedappslib.example;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.RemoteViews;

import com.brilevan.clockrecommendedappslib.ClockSelectActivity;

/**
 * The example clock app's widget configuration screen. Its clocks are the layouts clock_1 to
 * clock_3 (clocks_count), and the root view of each has the layout's name as its id.
 */
public class ExampleClockActivity extends ClockSelectActivity {

    public static final String PREFS = "example_clock";

    @Override
    public String getAppPrefs() {
        return PREFS;
    }

    @Override
    public String getAppName() {
        return "ExampleClock";
    }

    @Override
    public String getLayoutTemplateString() {
        return "clock_%d";
    }

    @Override
    public String getInfoTextTemplateString() {
        return "clock_info_";
    }

    /** Shows on each widget the clock whose root view id was saved for it. */
    @Override
    public void buildUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        Resources res = context.getResources();
        for (int appWidgetId : appWidgetIds) {
            String clockName = res.getResourceEntryName(prefs.getInt(String.valueOf(appWidgetId), 0));
            int layoutId = res.getIdentifier(clockName, "layout", context.getPackageName());
            appWidgetManager.updateAppWidget(appWidgetId,
                    new RemoteViews(context.getPackageName(), layoutId));
        }
    }
}
