/*
 * Runs the Propaganda EULA flow when it is not already running. The EULA text resource is read on
 * a background thread, then on the main thread a DefaultEulaPopup gets that text and its accept
 * and deny labels and is handed to Propaganda.start. Both activities call this on each resume.
 */
package com.brilevan.clockrecommendedappslib;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.plusive.Propaganda;
import com.popup.eulapopup.DefaultEulaPopup;

public class PropagandaLoader {
    
    public static void loadPropagandaAndShow(final Context context) {
        // A resume while the flow is running returns without loading anything.
        if (!Propaganda.isRunning()) {
            
            final Resources res = context.getResources();
            
            new AsyncTask<Void, Void, CharSequence>() {
                @Override
                protected CharSequence doInBackground(Void... params) {
                    return res.getText(R.string.propaganda_eula_text);
                }
                
                @Override
                protected void onPostExecute(final CharSequence eulaText) {
                    super.onPostExecute(eulaText);
                    
                    DefaultEulaPopup popup = new DefaultEulaPopup(context);
                
                    popup.setMessage(eulaText);
                    popup.setNegativeButtonText(R.string.propaganda_eula_deny);
                    popup.setPositiveButtonText(R.string.propaganda_eula_accept);
                    Propaganda.start(context, popup);
                }
            }.execute();
            
        }        
    }
    
}
