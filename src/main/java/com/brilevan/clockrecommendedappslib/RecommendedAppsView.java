/*
 * Vertical layout with a title and a two-row table, icons above names, listing apps from a
 * RecommendedAppsProvider. initApps creates the provider for a sync descriptor, loads a bundled
 * raw list and draws it. startSync begins the provider's online sync; its completion callback
 * records the result and stop time and redraws the rows. Tapping an icon or name notifies the
 * listener, then opens the app's link with the package's short name filled in.
 */
package com.brilevan.clockrecommendedappslib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilevan.recommendedappslib.RecommendedApp;
import com.brilevan.recommendedappslib.RecommendedAppsProvider;
import com.brilevan.recommendedappslib.RecommendedAppsProvider.OnlineSyncFinishedListener;
import com.brilevan.recommendedappslib.RecommendedAppsProvider.SyncResult;

public class RecommendedAppsView extends LinearLayout implements OnClickListener,
		OnlineSyncFinishedListener {

	private RecommendedAppsProvider mProvider;
	private TableLayout mTableLayout;
	private Context mContext;
	private OnAppClickedListener mAppClickedListener;
	/**
	 * SYNC_FAILED_REASON_UNKNOWN until a sync reports back, and reset to that on each startSync.
	 */
	private SyncResult mLastSyncResult;
	
	private long mSyncStartTime;
	/**
	 * Zero until the first sync finishes.
	 */
	private long mSyncStopTime;
	
	/**
	 * Told which app was tapped before its link is opened.
	 */
	public static interface OnAppClickedListener {
		public abstract void onAppClicked(RecommendedApp app);
	}
	
	public RecommendedAppsView(Context context) {
		super(context);
		init(context);
	}
	
	public RecommendedAppsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public int getAppsCount() {
		if (mProvider != null) {
			return mProvider.getAppsCount();
		} else {
			return 0;
		}
	}
	
	private void init(Context context) {
		mContext = context;
		mLastSyncResult = SyncResult.SYNC_FAILED_REASON_UNKNOWN;
		setOrientation(LinearLayout.VERTICAL);
		mTableLayout = new TableLayout(context);
		mTableLayout.setStretchAllColumns(true);

		TextView title = new TextView(context);
		title.setText(R.string.recommended_apps_view_title);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextColor(Color.WHITE);
		title.setPadding(0, 0, 0, 3);
		addView(title);

		addView(mTableLayout);
	}

	/**
	 * Must precede startSync, which does nothing while mProvider is null.
	 */
	public void initApps(String descriptorName, int initialAppsResId) {
		mProvider = new RecommendedAppsProvider(mContext, descriptorName);
		mProvider.setOnlineSyncFinishedListener(this);
		mProvider.loadApps(initialAppsResId);
		updateApps();
	}
	
	public void startSync() {
		if (mProvider != null) {
			mLastSyncResult = SyncResult.SYNC_FAILED_REASON_UNKNOWN;
			mSyncStartTime = System.currentTimeMillis();
			mProvider.startOnlineSync();			
		}
	}
	
	public void stopSync() {
		if (mProvider != null) {
			mProvider.stopOnlineSync();
		}
	}
	
	public void setOnAppClickedListener(OnAppClickedListener listener) {
		mAppClickedListener = listener;
	}
	
	public RecommendedAppsProvider getProvider() {
		return mProvider;
	}

	private void updateApps() {
		TableRow imageRow;
		TableRow textRow;
		
		int appsCount = getAppsCount();
		// With no apps the table is left exactly as it was.
		if (appsCount == 0) return;
		
		// With exactly two children, the existing rows are reused and emptied; any other count
		// means new rows are built and appended to the table.
		boolean clearRequired = (mTableLayout.getChildCount() != 2);
		
		if (clearRequired) {
			imageRow = new TableRow(mContext);
		} else {
			imageRow = (TableRow) mTableLayout.getChildAt(0);
		}
		if (clearRequired) {
			textRow = new TableRow(mContext);
		} else {
			textRow = (TableRow) mTableLayout.getChildAt(1);
		}

		imageRow.setGravity(Gravity.CENTER);
		textRow.setGravity(Gravity.CENTER_HORIZONTAL);

		if (!clearRequired) {
			imageRow.removeAllViews();
			textRow.removeAllViews();
		}

		float scale = getResources().getDisplayMetrics().density;
		// Two density-independent pixels rounded to pixels; density 1.5 gives 3.5, truncated to 3.
		int padding = (int) (2 * scale + 0.5f);

		for (int i = 0; i < appsCount; i++) {
			RecommendedApp app = mProvider.getApp(i);
			ImageView icon = new ImageView(mContext);
			icon.setScaleType(ScaleType.CENTER);
			icon.setImageBitmap(app.iconBitmap);
			icon.setPadding(padding, padding, padding, 0);
			
			// The tag carries the app to onClick, which uses it to identify what was tapped.
			icon.setTag(app);
			icon.setOnClickListener(this);

			TextView nameText = new TextView(mContext);
			nameText.setTextSize(12);
			nameText.setTextColor(Color.WHITE);
			// App names are parsed as HTML.
			nameText.setText(Html.fromHtml(app.name));
			nameText.setGravity(Gravity.CENTER_HORIZONTAL);
			nameText.setPadding(padding, 0, padding, padding);
			
			nameText.setTag(app);
			nameText.setOnClickListener(this);
			
			imageRow.addView(icon);
			textRow.addView(nameText);
		}

		if (clearRequired) {
			mTableLayout.addView(imageRow);
			mTableLayout.addView(textRow);
		}
		
		setBackgroundResource(R.drawable.fon);
	}

	@Override
	public void onClick(View v) {
		// Icons and names carry their app as a tag; the listener is told before the link is tried,
		// even when no activity can open it.
		if (v.getTag() != null) {
			RecommendedApp app = (RecommendedApp) v.getTag();
			if (mAppClickedListener != null) {
				mAppClickedListener.onAppClicked(app);
			}
			Intent intent = createIntentForApp(app);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.d(PreviewActivity.LOG_TAG, "warning! failed to find acitivity to handle recommended app link");
			}
		}
	}
	
	public boolean isSyncRunning() {
		return mProvider.isSyncInProgress();
	}
	
	/**
	 * Last dot-separated segment of the package name, so "a.b.clock" gives "clock"; null when the
	 * name has no dot.
	 */
	public static String getShortAppName(Context context) {
    	String pkgName = context.getPackageName();
    	String []shortNameElements = pkgName.split("\\."); 
    	return shortNameElements.length > 1 
    			? shortNameElements[shortNameElements.length - 1] 
    			: null;
	}
	
	public Intent createIntentForApp(RecommendedApp app) {
		String appName = getShortAppName(getContext());
		// The "APPNAME" placeholder in the link is replaced by the short name; when there is no
		// short name, the link is used unchanged.
		String linkStr = (appName != null) 
				? app.link.replace("APPNAME", appName)
				: app.link;				
		return new Intent(Intent.ACTION_VIEW, Uri.parse(linkStr));
	}
	
	@Override
	public void onOnlineSyncFinished(SyncResult result) {
		Log.d(PreviewActivity.LOG_TAG, "sync finished with result: " + result.toString());
		mLastSyncResult = result;
		mSyncStopTime = System.currentTimeMillis();
		updateApps();
	}
	
	public int getLastSyncDuration() {
		// Before any sync has finished, the stop time is set to now and kept, so the duration runs
		// up to the first call.
		if (mSyncStopTime == 0) mSyncStopTime = System.currentTimeMillis();
		return (int) (mSyncStopTime - mSyncStartTime);
	}
	
	public SyncResult getLastSyncResult() {
		return mLastSyncResult;
	}
	
}
