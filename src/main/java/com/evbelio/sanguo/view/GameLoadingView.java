/*
 * Loading screen view that inflates a layout with a progress bar and two text fields, then starts
 * at 10% with a version-check message. Callers then drive it with onProgress for loading and the
 * onGameZip methods for the update download and unzip stages, and each call replaces the status
 * text. If inflation fails, the view fields stay null and the null checks turn setVersion and the
 * two progress methods into no-ops.
 */
package com.evbelio.sanguo.view;

import android.app.Activity;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbelio.sanguo.R;

public class GameLoadingView extends RelativeLayout {
	protected static final String TAG = "game_loading";	
    private ProgressBar bar;
    private TextView status;
    private TextView version;

    public GameLoadingView (Activity ctx) {
        super (ctx);

        try {
            LayoutInflater li = ctx.getLayoutInflater();
            // Inflating with this as the root attaches the layout as children, so the returned
            // view is this view and the lookups below search it.
            View layout_view = li.inflate (ctx.getResources().getLayout (R.layout.loading_view), this);
            bar = (ProgressBar)layout_view.findViewById(R.id.bar);
            status = (TextView)layout_view.findViewById(R.id.textStatus);
            version = (TextView)layout_view.findViewById(R.id.textVersion);

            if (bar != null) {
            	// show 10% progress while checking the version
            	bar.setProgress(10);
            }
            
            if (status != null) {
            	status.setText(R.string.txt_status_checkversion);
            }

        }
        catch (InflateException e) {
            /* Layout parsing error */
            Log.e(TAG, e.getMessage());
        }
    }
    
    public void setVersion(String ver) {
    	if (version != null) {
    		version.setText(ver);
    	}
    }
    
    public void onProgress(float progress) {
    	if (bar != null && status != null) {
    		status.setText(R.string.txt_status_loading);
    		// The float is truncated, so 42.9 shows as 42; the value is taken in the bar's own
    		// units.
    		bar.setProgress((int)progress);
    	}
    }
    
    public void onGameZipUpdateProgress(float percent) {
    	if (bar != null && status != null) {
    		status.setText(R.string.txt_status_update);
    		// The truncated number and a percent sign follow the update string, e.g. 37.6 appends
    		// "37%".
    		status.append((int)(percent) + "%");
    		bar.setProgress((int)percent);
    	}
    }
    
    public void onGameZipUpdateError() {
    	status.setText(R.string.txt_status_update_fail);
    }
    
    public void onGameZipDownloadSuccess() {
    	status.setText(R.string.txt_status_update_download_success);
    }
    
    public void onGameZipUnzipSuccess() {
    	status.setText(R.string.txt_status_update_success);
    }
}
