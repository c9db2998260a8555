package com.brilevan.recommendedappslib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.brilevan.clockrecommendedappslib.R;

/**
 * Holds the recommended apps: the bundled list from a raw resource, replaced by the list that an
 * online sync fetches for the descriptor. Both are a JSON array of objects with "name", "link"
 * and "icon" (a base64 PNG). The feed address is the string resource recommended_apps_feed_url,
 * with the descriptor in place of its %s.
 */
public class RecommendedAppsProvider {

    public static enum SyncResult {
        SYNC_SUCCEEDED, SYNC_FAILED_REASON_UNKNOWN, SYNC_FAILED_STOPPED
    }

    public static interface OnlineSyncFinishedListener {
        public abstract void onOnlineSyncFinished(SyncResult result);
    }

    private static final String LOG_TAG = "recommendedapps";
    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;
    private final String mDescriptor;
    private List<RecommendedApp> mApps = new ArrayList<RecommendedApp>();
    private OnlineSyncFinishedListener mListener;
    private AsyncTask<Void, Void, List<RecommendedApp>> mSyncTask;

    public RecommendedAppsProvider(Context context, String descriptor) {
        mContext = context;
        mDescriptor = descriptor;
    }

    public void setOnlineSyncFinishedListener(OnlineSyncFinishedListener listener) {
        mListener = listener;
    }

    public void loadApps(int resId) {
        try {
            mApps = parseApps(mContext.getResources().openRawResource(resId));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Log.d(LOG_TAG, "failed to load the bundled apps: " + e);
        }
    }

    public int getAppsCount() {
        return mApps.size();
    }

    public RecommendedApp getApp(int index) {
        return mApps.get(index);
    }

    /**
     * Fetches the list in the background. The listener is told on the main thread; on failure the
     * list stays as it was. A sync that is stopped tells nobody.
     */
    public void startOnlineSync() {
        final String url = String.format(mContext.getString(R.string.recommended_apps_feed_url),
                mDescriptor);
        mSyncTask = new AsyncTask<Void, Void, List<RecommendedApp>>() {
            @Override
            protected List<RecommendedApp> doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    try {
                        return parseApps(connection.getInputStream());
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    Log.d(LOG_TAG, "online sync from " + url + " failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<RecommendedApp> apps) {
                mSyncTask = null;
                if (apps != null) {
                    mApps = apps;
                }
                if (mListener != null) {
                    mListener.onOnlineSyncFinished(apps != null ? SyncResult.SYNC_SUCCEEDED
                            : SyncResult.SYNC_FAILED_REASON_UNKNOWN);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stopOnlineSync() {
        if (mSyncTask != null) {
            mSyncTask.cancel(true);
            mSyncTask = null;
        }
    }

    public boolean isSyncInProgress() {
        return mSyncTask != null;
    }

    private static List<RecommendedApp> parseApps(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                text.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        JSONArray array = new JSONArray(text.toString("UTF-8"));
        List<RecommendedApp> apps = new ArrayList<RecommendedApp>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            byte[] icon = Base64.decode(item.getString("icon"), Base64.DEFAULT);
            apps.add(new RecommendedApp(item.getString("name"), item.getString("link"),
                    BitmapFactory.decodeByteArray(icon, 0, icon.length)));
        }
        return apps;
    }
}
