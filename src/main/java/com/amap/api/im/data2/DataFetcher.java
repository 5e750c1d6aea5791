/*
 * Performs one HTTP GET and turns its outcome into a status for either a building-data download or
 * a route-planning request, chosen by the TaskType given at construction. fetch opens the
 * connection, reads the whole body into memory while passing progress to the owning task, and then
 * has validateResponse check either the content type or the route JSON; only a response that
 * passes reaches storeData. Failures before the body is read go through reportError with codes 1
 * to 3, while error bodies are matched by parseErrorCode to codes 101 to 109; setDownloadError and
 * setPlanningError turn both kinds into listener enums. Both statuses start as NETWORK_ERROR, so
 * any path that sets nothing, such as an IOException while reading the body, ends as a network
 * error. The owning task reads the status getters and getData after fetch returns.
 */
package com.amap.api.im.data2;

import android.os.AsyncTask;

import com.amap.api.im.listener.DownloadStatusCode;
import com.amap.api.im.listener.RoutePLanningStatus;
import com.amap.api.im.util.IMLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataFetcher {

	/**
	 * Static, so one value is shared by every fetcher and setConnectTimeout affects all later
	 * fetches; a value of zero or below skips setConnectTimeout and leaves the connection's own
	 * default.
	 */
	private static int connectTimeout = 2*10*1000; // 20s

	private DownloadStatusCode downloadStatus = DownloadStatusCode.NETWORK_ERROR;
	private RoutePLanningStatus planningStatus = RoutePLanningStatus.NETWORK_ERROR;
	/**
	 * The owning task, used only to forward progress; for RENDER it is cast to DownloadTask.
	 */
	private AsyncTask task = null;
	/**
	 * Stays null until a fetch passes validation, and is also null when the body was empty.
	 */
	private byte[] data = null;
	private TaskType taskType;

	public DataFetcher(AsyncTask task, TaskType taskType) {
		this.task = task;
		this.taskType = taskType;
	}

	/**
	 * Runs synchronously on the caller's thread, which is doInBackground in both tasks; results
	 * are read only through the getters.
	 */
	public void fetch(String url) {
		IMLog.logd("#######url:"+url);

		URL fetchURL = null;
		try {
			fetchURL = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		// An unparsable URL, including the empty string the route builders return without a key,
		// becomes code 1: LBS_KEY_ERROR for downloads, REQUEST_ERROR for planning.
		if (fetchURL == null) {
			reportError(1);
			return;
		}
		
		

		InputStream is = null;
		HttpURLConnection conn = null;
		int responseCode;
		int totalSize;
		String contentType;
		try {
			
			conn = (HttpURLConnection) fetchURL.openConnection();
			if(connectTimeout > 0){
				conn.setConnectTimeout(connectTimeout);
			}
			// Fixed 5 s limit for each read, independent of the configurable connect timeout.
			conn.setReadTimeout(5*1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			
			// The request is actually sent here, so connection failures surface as IOException and
			// map to code 2, NETWORK_ERROR for both task types.
			responseCode = conn.getResponseCode();
			// Content length is -1 when the server sends none, which turns off progress below.
			totalSize = conn.getContentLength();
			contentType = conn.getContentType();
		} catch (IOException e) {
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
			}
			reportError(2);
			return;
		}
		// Any status other than 200 is code 3, SERVICE_NO_RESPONSE, and the body is not read.
		if(responseCode != HttpURLConnection.HTTP_OK){
			conn.disconnect();
			reportError(3);
			return;
		}

		try {
			is = conn.getInputStream();
			final BufferedInputStream bis = new BufferedInputStream(is);

			// Reads in chunks of up to 500 bytes; after 500 of 2000 bytes the reported progress is
			// 0.25, and it reaches 1.0 at the end.
			final byte[] buffer = new byte[500];
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int readLength = 0;
			while ((readLength = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, readLength);
				int receivedLength = baos.size();
				// Without a Content-Length (-1) the share is unknown and no progress is reported.
				if (totalSize > 0) {
					float progress = receivedLength / (float)totalSize;
					reportProgress(progress);
				}
			}
			
			// A rejected body has already set its own error status; returning here leaves data
			// null, and the finally block still disconnects.
			if(!validateResponse(baos, contentType)){
				return;
			}
			
			
			storeData(baos.toByteArray());


			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit from the read block, early return included.
			conn.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * RENDER passes only when the content type names a binary stream; any other body is read as
	 * text carrying an error name. ROUTE_PLANNING passes only when the body holds a route object
	 * whose first status is "0". Any other task type returns false and sets no status.
	 */
	private boolean validateResponse(ByteArrayOutputStream baos, String contentType){
		boolean result = false;
		if(taskType == TaskType.RENDER){
			if(!contentType.contains("application/octet-stream")){
				setDownloadError(parseErrorCode(baos.toString()));
			}else{
				result = true;
			}
		}else if(taskType == TaskType.ROUTE_PLANNING){
			IMLog.logd("#######type:"+contentType+", content:"+baos.toString());
			String response = baos.toString();
			boolean isRouteResult = containsRoute(response);
			if(!isRouteResult){
				setPlanningError(parseErrorCode(response));
			}else{
				result = applyPlanningCode(parseStatus(response));
			}
		}
		
		return result;
		
	}
	
	/**
	 * Plain substring test for the exact text {"route": with no whitespace, not a JSON parse.
	 */
	private boolean containsRoute(String response){
		if(response.contains("{\"route\":")){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first route's status as a string, or "-1" when it is absent or the JSON cannot
	 * be parsed; for {"route":[{"status":0}]} it returns "0".
	 */
	private String parseStatus(String response){
		String status = "-1";
		try {
			JSONObject obj = (JSONObject) new JSONTokener(response)
					.nextValue();
			JSONArray routeArray = obj.getJSONArray("route");
			JSONObject routeObj = (JSONObject) routeArray.opt(0);
			
			// An empty route array has no first route: no status either.
			if(routeObj == null || !routeObj.has("status")){
				return status;
			}
			Object statusObj = routeObj.get("status");
			// Concatenation makes a numeric 0 and a string "0" give the same text.
			status = statusObj+"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Checks error names in a fixed order and the first match wins; a body with no known name
	 * gives 107. For example, a body containing OVER_QUOTA gives 105.
	 */
	private int parseErrorCode(String response){
		int result = 107;
		IMLog.logd("#######"+response);
		if(response.contains("INVALID_USER_KEY")){
			result = 101;
		}else if(response.contains("SERVICE_NOT_AVAILBALE")){
			result = 102;
		}else if(response.contains("SERVICE_RESPONSE_ERROR")){
			result = 103;
		}else if(response.contains("INSUFFICIENT_PRIVILEGES")){
			result = 104;
		}else if(response.contains("OVER_QUOTA")){
			result = 105;
		}else if(response.contains("INVALID_PARAMS")){
			result = 106;
		}else if(response.contains("UNKNOWN_ERROR")){
			result = 107;
		}else if(response.contains("NOW_IS_THE_LATEST_DATA")){
			result = 108;
		}else if(response.contains("NO_AVAILABLE_DATA")){
			result = 109;
		}
		
		return result;
	}
	
	/**
	 * Only "0" sets success and returns true; "2", "-1" and any unlisted code all become
	 * UNKNOW_ERROR, and returning false makes fetch skip storeData.
	 */
	private boolean applyPlanningCode(String code){
		boolean result = false;
		if(code.equals("0")){
			planningStatus = RoutePLanningStatus.PLANNING_SUCCESS;
			result = true;
		}else if (code.equals("2")) {
			planningStatus = RoutePLanningStatus.UNKNOW_ERROR;
		} else if (code.equals("3")) {
			planningStatus = RoutePLanningStatus.START_ERROR;
		} else if (code.equals("4")) {
			planningStatus = RoutePLanningStatus.STOP_ERROR;
		} else if (code.equals("6")) {
			planningStatus = RoutePLanningStatus.NOT_CURRENT_BUILDING;
		} else if (code.equals("7")) {
			planningStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
		} else if (code.equals("8")) {
			planningStatus = RoutePLanningStatus.START_EQUALS_STOP;
		} else if (code.equals("9")) {
			planningStatus = RoutePLanningStatus.PARAM_ERROR;
		} else if (code.equals("10")) {
			planningStatus = RoutePLanningStatus.SPATIAL_ERROR;
		} else if (code.equals("11")) {
			planningStatus = RoutePLanningStatus.LINK_FILE_ERROR;
		} else if (code.equals("12")) {
			planningStatus = RoutePLanningStatus.LINK_TRANSLATE_ERROR;
		} else if (code.equals("-1")) {
			planningStatus = RoutePLanningStatus.UNKNOW_ERROR;
		} else {
			planningStatus = RoutePLanningStatus.UNKNOW_ERROR;
		}
		
		return result;
	}
	
	/**
	 * Takes fetch codes 1 to 4 and server codes 101 to 109: 1 and 101 become LBS_KEY_ERROR, 2
	 * becomes NETWORK_ERROR, and the rest become SERVICE_NO_RESPONSE. Any other code leaves the
	 * status unchanged.
	 */
	private void setDownloadError(int errorCode){
		switch (errorCode) {
		case 1:
			downloadStatus = DownloadStatusCode.LBS_KEY_ERROR;
			break;
		case 2:
			downloadStatus = DownloadStatusCode.NETWORK_ERROR;
			break;
		case 3:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 4:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 101:
			downloadStatus = DownloadStatusCode.LBS_KEY_ERROR;
			break;
		case 102:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 103:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 104:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 105:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 106:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 107:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 108:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		case 109:
			downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Codes 108 and 109, like any unlisted code, hit the default and leave the status as it was,
	 * initially NETWORK_ERROR.
	 */
	private void setPlanningError(int errorCode){
		switch (errorCode) {
		case 1:
			planningStatus = RoutePLanningStatus.REQUEST_ERROR;
			break;
		case 2:
			planningStatus = RoutePLanningStatus.NETWORK_ERROR;
			break;
		case 3:
			planningStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
			break;
		case 4:
			planningStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
			break;
		case 101:
			planningStatus = RoutePLanningStatus.LBS_KEY_ERROR;
			break;
		case 102:
			planningStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
			break;
		case 103:
			planningStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
			break;
		case 104:
			planningStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
			break;
		case 105:
			planningStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
			break;
		case 106:
			planningStatus = RoutePLanningStatus.PARAM_ERROR;
			break;
		case 107:
			planningStatus = RoutePLanningStatus.UNKNOW_ERROR;
			break;
		default:
			break;
		}
	}
	
	private void reportError(int errorCode){
		if(taskType == TaskType.RENDER){
			setDownloadError(errorCode);
		}else if(taskType == TaskType.ROUTE_PLANNING){
			setPlanningError(errorCode);
		}
		
	}
	
	/**
	 * Sets the success status before keeping the bytes; an empty body is stored as null, which
	 * both tasks treat as a failure.
	 */
	private void storeData(byte[] data){
		if(taskType == TaskType.RENDER){
			downloadStatus = DownloadStatusCode.DOWNLOAD_SUCCESS;
		}else if(taskType == TaskType.ROUTE_PLANNING){
			planningStatus = RoutePLanningStatus.PLANNING_SUCCESS;
		}

		if (data.length == 0) {
			this.data = null;
		} else {
			this.data = data;
		}
	}
	
	/**
	 * Progress goes out only for RENDER; DownloadTask passes it to publishProgress, so listeners
	 * receive it on the UI thread.
	 */
	private void reportProgress(float value){
		if(taskType == TaskType.RENDER){
			((DownloadTask)task).reportProgress(value);
		}
	}

	public DownloadStatusCode getDownloadStatus() {
		return downloadStatus;
	}
	
	public RoutePLanningStatus getPlanningStatus(){
		return planningStatus;
	}

	public byte[] getData() {
		return data;
	}
	
	public static int getConnectTimeout() {
		return connectTimeout;
	}
	
	public static void setConnectTimeout(int connectTimeout) {
		DataFetcher.connectTimeout = connectTimeout;
	}
}
