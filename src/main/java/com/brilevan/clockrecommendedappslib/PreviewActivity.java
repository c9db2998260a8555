/*
 * Widget preview screen. On creation it starts an analytics session, reads the widget id and a
 * test flag from the intent, shows the recommended apps strip and starts its online sync. The Add
 * button returns RESULT_OK with the widget id, and the terms text opens a URL. Each resume runs
 * the EULA flow through PropagandaLoader and starts Calldorado when enabled. On destroy it stops a
 * running sync, reports how long the screen was open, whether the widget was added and how the
 * sync ended, then dispatches and closes the analytics session.
 */
package com.brilevan.clockrecommendedappslib;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brilevan.clockrecommendedappslib.RecommendedAppsView.OnAppClickedListener;
import com.brilevan.recommendedappslib.RecommendedApp;
import com.brilevan.recommendedappslib.RecommendedAppsProvider.SyncResult;

public class PreviewActivity extends Activity implements OnClickListener, OnAppClickedListener {
    private int mAppWidgetId;
    
    private RecommendedAppsView mRecommendedView;
    private Button mButtonAdd;
    private TextView mTermsPrivacy;
    private String mAppsSyncDescriptor;
    /**
     * Set when the page view is tracked; trackAnalyticsOnFinish subtracts it from the destroy
     * time.
     */
    private long mActivityStartTime;
    /**
     * Set just before finish() on Add, so the destroy-time event can tell adding from cancelling.
     */
    private boolean mWidgetAdded;
    /**
     * Test switch from the "test_put_fake_apps" extra; it picks the fake_apps raw list instead of
     * default_apps.
     */
    private boolean mPutFakeApps;
    
    public static final String LOG_TAG = "clockpreview";
    /**
     * BaseInfoActivity reads this flag as well.
     */
    public static final boolean CALLDORADO_ENABLED = true;
    public static final boolean SIMILARWEB_TRACKING_ENABLED = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getResources().getString(R.string.analytics_id), this);
        
        setContentView(R.layout.preview);
        parseExtras();
        
        mButtonAdd = (Button) findViewById(R.id.button_add);
        mButtonAdd.setOnClickListener(this);
        
        mTermsPrivacy = (TextView) findViewById(R.id.terms_privacy_text);
        mTermsPrivacy.setOnClickListener(this);
        
        // init recommended apps view
        mAppsSyncDescriptor = getResources().getString(R.string.recommended_apps_sync_descriptor);
        // parseExtras has to run first, since it sets mPutFakeApps.
        int initialAppsResId = mPutFakeApps ? R.raw.fake_apps : R.raw.default_apps;
        mRecommendedView = (RecommendedAppsView) findViewById(R.id.recommended_apps);
        mRecommendedView.setOnAppClickedListener(this);
        mRecommendedView.initApps(mAppsSyncDescriptor, initialAppsResId);
        mRecommendedView.startSync();
        
        // keep activity result as cancelled 
        setResult(RESULT_CANCELED);
        
        if (tracker != null) {
            String pageName = "/" + RecommendedAppsView.getShortAppName(this) 
                    + "/previewPage";
            
            tracker.trackPageView(pageName);
            // The start time is taken only here, so running time counts from the end of setup.
            mActivityStartTime = System.currentTimeMillis();
        }
    }
    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        PropagandaLoader.loadPropagandaAndShow(PreviewActivity.this);
        if (CALLDORADO_ENABLED) {
            Calldorado.startCalldorado(PreviewActivity.this);    
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        boolean syncTerminated = false;
        if (mRecommendedView != null && mRecommendedView.isSyncRunning()) {
            // if we are finishing being destroyed and we were in middle of running async task
            Log.d(LOG_TAG, "Activity is being destroyed, stop syncing...");
            mRecommendedView.stopSync();
            
            // Marks the sync as cut short, which makes the reported result SYNC_FAILED_STOPPED.
            syncTerminated = true;
        }
        
        // The closing events are tracked before dispatch, so they go out in this session.
        trackAnalyticsOnFinish(syncTerminated);
        
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.dispatch();
        tracker.stopSession();
    }
   
    @Override
    public void onAppClicked(RecommendedApp app) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker != null) {
            // The category is the sync descriptor string, the action is fixed, the label is the
            // app name and the value is 0.
            tracker.trackEvent(mAppsSyncDescriptor, "OpenAppMarketPage", app.name, 0);
        }
    }
    
    private void parseExtras() {
     // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // A missing key reads as false.
            mPutFakeApps = extras.getBoolean("test_put_fake_apps");
            if (mPutFakeApps) {
                Log.d(LOG_TAG, "test mode detected, asked to put fake apps, obeying");
            }
            
        } else {
            mPutFakeApps = false;
        }
        
    }
    
    public int getWidgetId() {
        return mAppWidgetId;
    }
    
    @Override
    public void onClick(View v) {
       // Within this class only the terms text and the Add button get this listener, so any other
       // click is handled as Add.
       if (v == mTermsPrivacy) {
           try {
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                       .parse(getResources().getString(R.string.term_privacy_url)));
               startActivity(intent);
           } catch (ActivityNotFoundException anfe) {
               Log.d(LOG_TAG, "Failed to find activity to open market page.");
           }
       } else {
            // activity finishes because of click on add
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            mWidgetAdded = true;
            finish();
       }
    }
    
    public RecommendedAppsView getRecommendedAppsView() {
        return mRecommendedView;
    }
    
    public boolean isRecommendedAppsSyncRunning() {
        return mRecommendedView.isSyncRunning();
    }

    private void trackAnalyticsOnFinish(boolean syncTerminated) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker == null || mRecommendedView == null) return;
                
        long activityStopTime = System.currentTimeMillis();
        // Milliseconds cast to int; a start at 10000 and a destroy at 13500 give 3500.
        int activityRunningTime = (int) (activityStopTime - mActivityStartTime);
        int syncRunningTime = mRecommendedView.getLastSyncDuration();
        
        tracker.trackEvent("SyncStatistics", "PreviewPageClosed", mWidgetAdded 
                ? "WidgetAddedToScreen" 
                : "WidgetAdditionCancelled", activityRunningTime);
        
        SyncResult result =mRecommendedView.getLastSyncResult();
        // overwrite result if it was finalized (closed or suspended screen)
        if (syncTerminated) result = SyncResult.SYNC_FAILED_STOPPED;
        tracker.trackEvent("SyncStatistics", "SyncFinished", 
                result.toString(), 
                syncRunningTime);
    }
}
