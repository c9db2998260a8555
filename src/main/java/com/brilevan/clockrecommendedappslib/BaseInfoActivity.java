/*
 * On every resume, hands the activity to PropagandaLoader for the EULA flow, then starts
 * Calldorado when PreviewActivity's CALLDORADO_ENABLED flag is set.
 */
package com.brilevan.clockrecommendedappslib;

import android.app.Activity;

import com.calldorado.Calldorado;

public class BaseInfoActivity extends Activity {
    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        
        PropagandaLoader.loadPropagandaAndShow(BaseInfoActivity.this);
        if (PreviewActivity.CALLDORADO_ENABLED) {
            Calldorado.startCalldorado(BaseInfoActivity.this);    
        }
    }

}
