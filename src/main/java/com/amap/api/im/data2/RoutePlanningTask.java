/*
 * Runs one indoor route request in the background and reports the result to a single listener.
 * doInBackground turns its string parameters into a URL through IndoorRouteUrlBuilder, and a
 * DataFetcher in ROUTE_PLANNING mode fetches and validates the response. onPostExecute then passes
 * either the raw response text, decoded as UTF-8, or a failure status. params[0] names the request
 * kind, params[1] is the building id, and the rest depend on the kind.
 */
package com.amap.api.im.data2;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.im.listener.IMRoutePlanningListener;
import com.amap.api.im.listener.RoutePLanningStatus;
import com.amap.api.im.util.IMLog;

import java.io.UnsupportedEncodingException;

public class RoutePlanningTask extends AsyncTask<String,Float,String> {

	private IMRoutePlanningListener listener = null;
	private DataFetcher fetcher = null;
	private Context context = null;
	private IndoorRouteUrlBuilder urlBuilder = null;
	
	public RoutePlanningTask(Context context,  IMRoutePlanningListener listener) {
		this.context = context;
		fetcher = new DataFetcher(this, TaskType.ROUTE_PLANNING);
		this.listener = listener;
		
		urlBuilder = new IndoorRouteUrlBuilder(this.context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		IMLog.logd("#######id:"+Thread.currentThread().getId());

	}

	
	@Override
	protected String doInBackground(String... params) {
		String url = "";
		url = buildUrl(params);

		IMLog.logd("#######id:"+Thread.currentThread().getId()+", url:"+url);
		fetcher.fetch(url);

		return "";
	}
	
	/**
	 * Layouts: POI_TO_POI is building, start, stop; POINT_TO_POI is building, start floor, x, y,
	 * stop; POI_TO_POINT is building, start, stop floor, x, y; POINT_TO_POINT is building, start
	 * floor, x, y, stop floor, x, y. An unknown kind leaves the URL empty, which the fetcher
	 * reports as REQUEST_ERROR.
	 */
	private String buildUrl(String... params){
		String url = "";
		String type = params[0];
		
		if(type.equals("POI_TO_POI")){
			url = buildPoiToPoiUrl(params[1], params[2], params[3]);
		}else if(type.equals("POINT_TO_POI")){
			url = buildPointToPoiUrl(params[1], params[2], params[3], params[4], params[5]);
		}else if(type.equals("POI_TO_POINT")){
			url = buildPoiToPointUrl(params[1], params[2], params[3], params[4], params[5]);
		}else if(type.equals("POINT_TO_POINT")){
			url = buildPointToPointUrl(params[1], params[2], params[3], params[4], 
					params[5], params[6], params[7]);
		}
		
		return url;
	}
	
	/**
	 * The building id is set on the builder kept by this task before each build.
	 */
	private String buildPoiToPoiUrl(String buildingId, String start, String stop){
		urlBuilder.setPoiId(buildingId);
		return urlBuilder.buildPoiToPoiUrl(start, stop);
	}
	
	private String buildPointToPoiUrl(String buildingId, String startFloor, String startX, String startY, String stop){
		urlBuilder.setPoiId(buildingId);
		return urlBuilder.buildPointToPoiUrl(startFloor, startX, startY, stop);
	}
	
	private String buildPoiToPointUrl(String buildingId, String start, String stopFloor, String stopX, String stopY){
		urlBuilder.setPoiId(buildingId);
		return urlBuilder.buildPoiToPointUrl(start, stopFloor, stopX, stopY);
	}
	
	private String buildPointToPointUrl(String buildingId, String startFloor, String startX, String startY, 
			String stopFloor, String stopX, String stopY){
		urlBuilder.setPoiId(buildingId);
		return urlBuilder.buildPointToPointUrl(startFloor, startX, startY, stopFloor, stopX, stopY);
	}
	
	/**
	 * Left empty because DataFetcher reports progress only for RENDER tasks.
	 */
	@Override
	protected void onProgressUpdate(Float... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		RoutePLanningStatus status = fetcher.getPlanningStatus();
		byte[] data = fetcher.getData();
		
		// Success needs the success status and a non-empty body.
		if (status == RoutePLanningStatus.PLANNING_SUCCESS && data != null) {
			String content = "";
			try {
				// UTF-8 is a charset every Java platform must support, so content is normally the
				// full decoded body.
				content = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			IMLog.logd("#######onPostExecute id:"+Thread.currentThread().getId()+" content:"+content);
			if (listener != null) {
				listener.onPlanningSuccess(content);
			}
		}else {
			// A success status with an empty body is reported as UNKNOW_ERROR.
			if (status == RoutePLanningStatus.PLANNING_SUCCESS) {
				status = RoutePLanningStatus.UNKNOW_ERROR;
			}
			
			// With no listener the result is dropped.
			if (listener != null) {
				listener.onPlanningFailure(status);
			}
		}

	}

	/**
	 * A cancelled request sends no callback to the listener.
	 */
	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		IMLog.logd("#######id:"+Thread.currentThread().getId());
		
	}


}
