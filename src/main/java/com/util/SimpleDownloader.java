/*
 * Downloads one URL to a local file on an AsyncTask worker thread, then reports whole-percent
 * progress and finally either the saved path or an error to a handler on the UI thread. The URL
 * and path come from the constructor, and the arguments given to execute are ignored. A null
 * result from doInBackground is the only error signal and covers non-200 responses as well as any
 * exception.
 */
package com.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDownloader extends AsyncTask<String, Integer, String> {
	
	public interface SimpleDownloaderHandler {
		public void onDownloadComplete(String localPath);
		public void onDownloadError();
		public void onDownloadProgress(int percent);
	}
	
	private Context mContext;
	private String urlStr = "";
	private String pathStr = "";
	private SimpleDownloaderHandler onTaskDoneListener;
	
	public SimpleDownloader(Context context, String fileUrl, String filePath, SimpleDownloaderHandler handler) {
		mContext = context;
		urlStr = fileUrl;
		pathStr = filePath;
		onTaskDoneListener = handler;
	}
	
	@Override
    protected String doInBackground(String... params) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setUseCaches(false);
			
			httpConnection.connect();
			
			int responseCode = httpConnection.getResponseCode();
			// getContentLength returns -1 when the server sends no length, and the loop checks for
			// that before computing a percent.
			int length = httpConnection.getContentLength();
			
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = httpConnection.getInputStream();
				FileOutputStream out = new FileOutputStream(new File(pathStr));
				
				byte[] buffer = new byte[1024];
				// Kept as a long so progress * 100 cannot overflow, which an int would do past
				// about 21 MB. Example: with length 4096, two 1024-byte reads make progress 2048,
				// which publishes 50.
				long progress = 0;
				int count = 0;
				while ((count = in.read(buffer)) != -1) {
					progress += count;
					out.write(buffer, 0, count);
					
					// update on ui thread; without a content length there is no percentage
					if (length > 0) {
						publishProgress((int)(progress * 100 / length));
					}
				}
				out.flush();
				out.close();
				return pathStr;
			}
			else {
				// Any other status, e.g. 404 or 304, falls through to return null, which
				// onPostExecute reports as onDownloadError.
				Log.d("SimpleDownloader", "download file failed.~" + urlStr);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
    }
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		onTaskDoneListener.onDownloadProgress(progress[0]);
	}

    // Called when the download has finished.
    @Override
    protected void onPostExecute(String s) {
    	super.onPostExecute(s);
    	if (onTaskDoneListener != null) {
    		if (s != null) {
    			onTaskDoneListener.onDownloadComplete(s);
    		}
    		else {
    			onTaskDoneListener.onDownloadError();
    		}
    	}
    }
}
