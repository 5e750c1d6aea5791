/*
 * Runs one building-data download through a DataFetcher in RENDER mode and passes the result to
 * every listener that joined. State is WAITING at construction, PROCESSING in onPreExecute and
 * COMPLETE after finishing or cancelling; DownloadManager reads it to prune its task list. On
 * success the bytes go to the native parser with the rendering flag before listeners are told.
 */
package com.amap.api.im.data2;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.im.listener.DownloadStatusCode;
import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.view.IMJniWrapper;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends AsyncTask<String,Float,String> {
	private String buildingId = "";
	private List<IMDataDownloadListener> listeners = new ArrayList<IMDataDownloadListener>();
	private DataFetcher fetcher = null;
	private TaskState state;
	private Context context = null;
	private boolean rendering = false;

	public DownloadTask(Context context, String buildingId, IMDataDownloadListener listener) {
		this.context = context;
		this.buildingId = buildingId;
		fetcher = new DataFetcher(this, TaskType.RENDER);
		addListener(listener);
		state = TaskState.WAITING;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		state = TaskState.PROCESSING;
	}

	
	@Override
	protected String doInBackground(String... params) {
		String url = "";

		

		IndoorMapUrlBuilder builder = new IndoorMapUrlBuilder(context);
		builder.setPoiId(buildingId);
		builder.setVersion(params[0]);
		url = builder.buildUrl();

		fetcher.fetch(url);

		return null;
	}
	
	@Override
	protected void onProgressUpdate(Float... values) {
		super.onProgressUpdate(values);
		for (IMDataDownloadListener listener : listeners) {
			// values[0] is the fraction from 0 to 1 computed in DataFetcher.
			listener.onDownloadProgress(buildingId, values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		state = TaskState.COMPLETE;

		DownloadStatusCode status = fetcher.getDownloadStatus();
		byte[] data = fetcher.getData();
		// Success needs both a success status and a non-empty body.
		if (status == DownloadStatusCode.DOWNLOAD_SUCCESS && data != null) {
			IMJniWrapper.jniParseBuildingData(data, rendering);
			for (IMDataDownloadListener listener : listeners) {
				listener.onDownloadSuccess(buildingId);
			}
		}else {
			if (status == DownloadStatusCode.DOWNLOAD_SUCCESS) {
				// A successful fetch with an empty body is reported to listeners as NETWORK_ERROR.
				status = DownloadStatusCode.NETWORK_ERROR;
			}
			
			for (IMDataDownloadListener listener : listeners) {
				listener.onDownloadFailure(buildingId, status);
			}
			
			// After a failure the fetcher, listeners and context are released.
			fetcher = null;
			listeners.clear();
			context = null;
		}

	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		state = TaskState.COMPLETE;

	}

	/**
	 * Also used by DownloadManager to join requests; null listeners are ignored.
	 */
	void addListener(IMDataDownloadListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Public so DataFetcher can reach publishProgress from the background thread.
	 */
	public void reportProgress(float progress) {
		publishProgress(progress);
	}

	public String getBuildingId() {
		return buildingId;
	}

	public TaskState getState() {
		return state;
	}

	public void setRendering(boolean rendering) {
		this.rendering = rendering;
	}
}
