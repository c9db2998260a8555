/*
 * Lets the user page through a numbered series of clock layouts and pick one for an app widget.
 * onCreate inflates the current clock and one neighbor into a two-child ViewSwitcher. The next and
 * previous buttons call prepareClockView to swap the hidden child for the target clock, then move
 * the index and switch. Selecting stores the shown layout's root view id in the subclass's
 * preferences under the widget id, asks the subclass to rebuild that widget and returns RESULT_OK.
 * Subclasses supply the preference name, the log tag, the resource-name templates and the widget
 * update.
 */
package com.brilevan.clockrecommendedappslib;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

abstract public class ClockSelectActivity extends Activity implements OnClickListener, AnimationListener {
    /**
     * While false, the info toggle and text are hidden, their fields stay null, and each info path
     * in this class is guarded by the same flag.
     */
    private static final boolean HAS_INFO_VIEW = false;
    private static final boolean HAS_RECOMMENDED_VIEW = true;
    
    
    /**
     * Name of the SharedPreferences file that holds the selection and the "info" flag.
     */
    public abstract String getAppPrefs();
    /**
     * Used here only as the log tag.
     */
    public abstract String getAppName();
    /**
     * Format string that takes one integer, the 1-based clock index, and is then resolved by name
     * as a layout resource in this package.
     */
    public abstract String getLayoutTemplateString(); 
    /**
     * Prefix to which the clock index is appended to look up a string resource, so index 4 gives
     * the prefix followed by "4".
     */
    public abstract String getInfoTextTemplateString(); 
    
    /**
     * Called once on selection, with a one-element array holding the configured widget id.
     */
    public abstract void buildUpdate(Context context, AppWidgetManager appWidgetManager, int []appWidgetId);
    
    /**
     * Keeps its default 0 when the launching intent carries no extras.
     */
    private int mAppWidgetId;
    private ViewSwitcher mClockView;
    private LayoutInflater mInflater;
    /**
     * Total number of clocks, read from a resource integer; it is the upper bound for the index.
     */
    private int mClockCount;
    /**
     * 1-based index of the clock on screen, kept within 1..mClockCount by the button states and
     * saved as "idx" across recreation.
     */
    private int mCurrentGlobalViewIdx;
    private Animation mAnimationInfoShow;
    private Animation mAnimationInfoHide;
    private Animation mAnimationRightIn;
    private Animation mAnimationRightOut;
    private Animation mAnimationLeftIn;
    private Animation mAnimationLeftOut;
    private Button mNextClockBtn;
    private Button mPrevClockBtn;
    private Button mSelectClockBtn;
    private TextView mCurrentNumTextView;
    
    private String mAppsSyncDescriptor;
    private RecommendedAppsView mRecommendedView;
    private Button mBuyFullVersionButton;
    private CompoundButton mToggleInfoBtn;
    private TextView mInfoTextView;
        
    /**
     * Shared by every clock view added to the switcher, so each one fills it.
     */
    private final LayoutParams mClockViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.select_clock);
        // Starts as cancelled, so leaving without selecting reports cancellation to the widget
        // host.
        setResult(RESULT_CANCELED);

        mInflater = getLayoutInflater();      
                
        View contentView = findViewById(R.id.content_view);
        contentView.setBackgroundResource(R.drawable.background);
        
        
        mClockView = (ViewSwitcher) findViewById(R.id.clock_view);
        
        mAnimationRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        mAnimationRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        mAnimationLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        mAnimationLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
       
        // Restores the index in a recreated instance; the default 1 means the first clock.
        mCurrentGlobalViewIdx = (savedInstanceState != null) ?
                savedInstanceState.getInt("idx", 1) : 1;
        mClockCount = getResources().getInteger(R.integer.clocks_count);        
        // Has to follow the mClockCount read, because initClockView uses it to choose the
        // neighbor.
        initClockView(mCurrentGlobalViewIdx);
        
        mNextClockBtn = (Button) findViewById(R.id.next_clock);
        mNextClockBtn.setOnClickListener(this);
        mPrevClockBtn =  (Button) findViewById(R.id.prev_clock);
        mPrevClockBtn.setOnClickListener(this);
        mSelectClockBtn =  (Button) findViewById(R.id.select_clock);
        mSelectClockBtn.setOnClickListener(this);   
        
        mBuyFullVersionButton = (Button) findViewById(R.id.buy_full);
        mBuyFullVersionButton.setOnClickListener(this);
        
        CompoundButton infoToggle = (CompoundButton) findViewById(R.id.toggle_info_button);
        TextView infoText = (TextView) findViewById(R.id.info_text);
        if (!HAS_INFO_VIEW) {
            infoToggle.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        } else {
            mToggleInfoBtn = infoToggle;
            mInfoTextView = infoText;        
            mToggleInfoBtn.setOnClickListener(this);
        }
       
        mCurrentNumTextView = (TextView) findViewById(R.id.current_num_text);
        // Needs mCurrentNumTextView, which is assigned just above.
        updateButtonsAndStatus();
        
        if (HAS_RECOMMENDED_VIEW) {
            setupRecommendedAppsView();
        }
        
        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }
    
    /**
     * Draws the strip from the bundled default list and then starts the online refresh; initApps
     * must come first because startSync does nothing without a provider.
     */
    private void setupRecommendedAppsView() {
        mRecommendedView = (RecommendedAppsView) findViewById(R.id.recommended_apps);
        mAppsSyncDescriptor = getResources().getString(R.string.recommended_apps_sync_descriptor);
        mRecommendedView.initApps(mAppsSyncDescriptor, R.raw.default_apps);
        mRecommendedView.startSync();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
                
        // mRecommendedView is set only when setupRecommendedAppsView ran, hence the null check
        // before stopping a running sync.
        if (mRecommendedView != null && mRecommendedView.isSyncRunning()) {
            // if we are finishing being destroyed and we were in middle of running async task
            Log.d(getAppName(), "Activity is being destroyed, stop syncing...");
            mRecommendedView.stopSync();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {        
        // Only the index is saved, and onCreate rebuilds the switcher from it.
        outState.putInt("idx", mCurrentGlobalViewIdx);
    }

    @Override
    public void onClick(View v) {
        if (v == mNextClockBtn) {
            // The index changes only when the target clock was prepared; otherwise view and index
            // stay put and just the buttons and label are refreshed.
            if (prepareClockView(true)) {
                mCurrentGlobalViewIdx++;
                mClockView.showNext();
            }
            updateButtonsAndStatus();
        } else if (v == mPrevClockBtn) {
            if (prepareClockView(false)) {
                mCurrentGlobalViewIdx--;
                // showNext is right for both directions, because prepareClockView always places
                // the incoming clock at child 1 and sets the slide direction through the
                // animations.
                mClockView.showNext();
            }
            updateButtonsAndStatus();
        } else if (v == mSelectClockBtn) {
            final Context context = ClockSelectActivity.this;
            
            // When the button is clicked, save the selected layout id in our prefs and return
            // that they clicked OK.
            SharedPreferences.Editor prefs = context.getSharedPreferences(
                        getAppPrefs(), Context.MODE_PRIVATE).edit();
            // The saved value is the id of the displayed layout's root view, not the layout
            // resource id.
            int layoutId = mClockView.getCurrentView().getId();
            prefs.putInt(String.valueOf(mAppWidgetId), layoutId);
            // commit() writes synchronously, so the choice is stored before buildUpdate runs.
            prefs.commit();
            
            // Push widget update with the newly selected layout
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            buildUpdate(getApplicationContext(), appWidgetManager, new int [] {mAppWidgetId});
            
            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // The result carries the same widget id that came in with the intent.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
         } else if (v == mBuyFullVersionButton) {
             try {
                 // Opens the full-version URL string resource with whatever handles ACTION_VIEW;
                 // if nothing does, the click is only logged.
                 Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                         .parse(getResources().getString(
                                 R.string.full_version_url)));
                 startActivity(intent);                 
             } catch (ActivityNotFoundException anfe) {
                 Log.d(getAppName(), "Failed to find activity to open market page.");
             }
         } else if (HAS_INFO_VIEW && v == mToggleInfoBtn) {
             // Uses the toggle's new checked state as the wanted visibility and animates toward
             // it.
             setInfoTextVisible(mToggleInfoBtn.isChecked(), true);
         }
    }
     
    /**
     * Fills the empty switcher with the clock at globalClockIdx as child 0 and a neighbor as child
     * 1.
     */
    private void initClockView(int globalClockIdx) {
        // load clock widget
        String layoutName = String.format(getLayoutTemplateString(), globalClockIdx);
        int resId = getResources().getIdentifier(layoutName, "layout",getPackageName());				
        View clockView1 = mInflater.inflate(resId, null);

        // load preview widget
        int previewIdx = (globalClockIdx != mClockCount) ? globalClockIdx + 1 : globalClockIdx - 1;
        layoutName = String.format(getLayoutTemplateString(), previewIdx);
        resId = getResources().getIdentifier(layoutName, "layout",getPackageName());				
        View clockView2 = mInflater.inflate(resId, null);

        // add both widgets to the view switcher as views 0 and 1
        mClockView.addView(clockView1, 0, mClockViewLayoutParams);
        mClockView.addView(clockView2, 1, mClockViewLayoutParams);
    }

    /**
     * Readies the switcher for a move forward or back and returns whether the caller may switch
     * and change the index.
     */
    private boolean prepareClockView(boolean aboutToSwitchForward) {
        boolean res = false;
        int nextClockIdx = 0;
        int indexToRemove = 1;
        
        int displayedChildIdx = mClockView.getDisplayedChild();
        // Whatever the direction, the child not on screen is dropped and the target is the current
        // index plus or minus one; showing child 1 at index 3 and going back removes child 0 and
        // loads clock 2.
        if (displayedChildIdx == 1 && aboutToSwitchForward) {
            indexToRemove = 0;
            nextClockIdx = mCurrentGlobalViewIdx + 1;
        } else if (displayedChildIdx == 0 && aboutToSwitchForward) {
            indexToRemove = 1;
            nextClockIdx = mCurrentGlobalViewIdx + 1;
        } else if (displayedChildIdx == 1 && !aboutToSwitchForward) {
            indexToRemove = 0;
            nextClockIdx = mCurrentGlobalViewIdx - 1;
        } else if (displayedChildIdx == 0 && !aboutToSwitchForward) {
            indexToRemove = 1;
            nextClockIdx = mCurrentGlobalViewIdx - 1;
        }
        // A target of 0 means stepping back from clock 1, so nothing is prepared and false comes
        // back.
        if (nextClockIdx != 0) {
            String layoutName = String.format(getLayoutTemplateString(), nextClockIdx);
            int resId = getResources().getIdentifier(layoutName, "layout",getPackageName());

            // getIdentifier returns 0 when no layout has that name, for example stepping past the
            // last clock; this is logged and false returned.
            if (resId != 0) {
                try {
                    View clockView = mInflater.inflate(resId, null);
                    // Inflation happens before removal, so a failed inflate leaves both children
                    // in place.
                    mClockView.removeViewAt(indexToRemove);
                    // The remaining child, the one on screen, is now child 0, so the clock added
                    // at child 1 is what showNext brings in.
                    mClockView.addView(clockView, 1, mClockViewLayoutParams);
                    // Going forward, the new clock slides in from the right and the old one leaves
                    // to the left; going back mirrors this.
                    if (aboutToSwitchForward) {
                        mClockView.setInAnimation(mAnimationRightIn);
                        mClockView.setOutAnimation(mAnimationLeftOut);
                    } else {
                        mClockView.setInAnimation(mAnimationLeftIn);
                        mClockView.setOutAnimation(mAnimationRightOut);
                    }
                    res = true;
                } catch (InflateException e) {
                    Log.d(getAppName(), "Error! Failed to inflate!" + e.getCause());
                    res = false;
                }
            } else {
                Log.d(getAppName(), "Error! Failed to find resource ID for: " + layoutName);
                res = false;
            }
        }
        return res;
    }
    
    private void updateButtonsAndStatus() {
        // At index 1 of 5, previous is disabled, next is enabled and the label reads "1 of 5".
        mPrevClockBtn.setEnabled(mCurrentGlobalViewIdx > 1);
        mNextClockBtn.setEnabled(mCurrentGlobalViewIdx < mClockCount);
        mCurrentNumTextView.setText(mCurrentGlobalViewIdx + " of " + mClockCount);
        
        if (HAS_INFO_VIEW) {
            updateInfoText();
        }
    }
    
    private void setInfoTextVisible(boolean isVisible, boolean isAnimated) {
        // Acts only when the wanted state differs from the current visibility.
        if (isVisible != (mInfoTextView.getVisibility() == View.VISIBLE)) {
            // animate only if state doesn't correspond
            if (isAnimated) {
                // The animated path leaves the visibility change to onAnimationEnd and stores the
                // choice under "info"; the non-animated path sets visibility directly and stores
                // nothing.
                mInfoTextView.startAnimation(isVisible ? mAnimationInfoShow : mAnimationInfoHide);
                // change prefs
                SharedPreferences.Editor prefs = getSharedPreferences(getAppPrefs(), Context.MODE_PRIVATE).edit();
                prefs.putBoolean("info", isVisible);
                prefs.commit();
            } else {
                mInfoTextView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
    
    private void updateInfoText() {
        // The index is appended as is, not formatted through a template.
        String infoTextName = getInfoTextTemplateString() + mCurrentGlobalViewIdx;
        int resId = getResources().getIdentifier(infoTextName, "string", getPackageName());
        if (resId != 0) {
            mInfoTextView.setText(resId);
        } else {
            // Fallback when no string resource is named for this clock.
            mInfoTextView.setText(R.string.default_info_text);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Which animation ended decides the action: the info animations settle the text's
        // visibility, and a clock slide-in refreshes the info text for the new index.
        if (animation == mAnimationInfoHide) { 
            mInfoTextView.setVisibility(View.INVISIBLE);
        } else if (animation == mAnimationInfoShow) {
            mInfoTextView.setVisibility(View.VISIBLE);
        } else if (animation == mAnimationLeftIn || animation == mAnimationRightIn) {
            updateInfoText();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
       
    }
}
