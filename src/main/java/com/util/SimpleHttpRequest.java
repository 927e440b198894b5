package com.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one GET in the background and returns the body to a handler on the UI thread. It calls
 * onResponse with the text, or onError when nothing was read.
 */
public class SimpleHttpRequest extends AsyncTask<String, Integer, String> {

	public interface SimpleHttpHandler {
		public void onResponse(String response);
		public void onError();
	}

	private Context mContext;
	private String urlStr = "";
	private SimpleHttpHandler onTaskDoneListener;

	public SimpleHttpRequest(Context context, String url, SimpleHttpHandler handler) {
		mContext = context;
		urlStr = url;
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

			// Only a 200 body is returned; any other status is logged and falls through to the
			// null return below.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = httpConnection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int count = 0;
				// Reads in 1024-byte chunks until end of stream, so a body of any length is
				// collected before it is decoded as UTF-8.
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				in.close();
				return out.toString("UTF-8");
			}
			else {
				Log.d("SimpleHttpRequest", "request failed.~" + urlStr);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Null is the shared signal for a non-200 status and for any exception; onPostExecute
		// turns it into onError.
		return null;
	}

	// Called on the UI thread when the request has finished.
	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		if (onTaskDoneListener != null) {
			// An empty 200 body is a non-null empty string, so it still goes to onResponse, not
			// onError.
			if (s != null) {
				onTaskDoneListener.onResponse(s);
			}
			else {
				onTaskDoneListener.onError();
			}
		}
	}
}
