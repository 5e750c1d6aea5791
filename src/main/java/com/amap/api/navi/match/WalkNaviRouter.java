/*
 * Plans and guides a walking route: it sends origin and destination as key=value pairs through a
 * RequestDispatcher, and when the reply comes back through onDataReceived it parses the first path
 * of the JSON into a NaviRoute made of steps and one flat point list. The parsed route is handed
 * to the route matcher and the prompt generator. Guidance then runs in one of two ways. setGpsInfo
 * matches each location to the route and pushes NaviInfo and spoken prompts to the FrameForTBT.
 * startEmulatorNavi starts a background thread that walks the point list once a second. The route,
 * the step and point indexes, the position, emulatorSpeed, emulating and paused are read and
 * written by both the caller and the emulator thread. A route must be parsed before either mode
 * starts, and stop() clears the singleton so the next getInstance builds a new router.
 */
package com.amap.api.navi.match;

import android.content.Context;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.NaviCallback;
import com.amap.api.navi.NaviController;
import com.amap.api.navi.crypto.AmapInfoUtil;
import com.amap.api.navi.crypto.HttpUtils;
import com.amap.api.navi.model.NaviGuide;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPrompt;
import com.amap.api.navi.model.NaviRoute;
import com.amap.api.navi.model.NaviStatus;
import com.amap.api.navi.model.NaviStep;
import com.amap.api.navi.network.ErrorReporter;
import com.amap.api.navi.network.NetworkRequest;
import com.amap.api.navi.network.RequestDispatcher;
import com.autonavi.tbt.CarLocation;
import com.autonavi.tbt.FrameForTBT;
import com.autonavi.tbt.NaviGuideItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is both the controller the app drives and the callback the dispatcher answers, so
 * network replies come back here before they reach the outer callback.
 */
public class WalkNaviRouter implements NaviController, NaviCallback {
	/**
	 * Overwritten by onRouteResponse on each type 20 reply, so a failed parse leaves it null and
	 * both guidance modes decline to start.
	 */
	private NaviRoute route = null;

	/**
	 * Cleared by stop() through clearInstance, after which getInstance builds a new router.
	 */
	private static WalkNaviRouter instance;

	private Context context;

	private RouteMatcher tracker;

	private PromptGenerator guideManager;

	private RequestDispatcher requester;

	private String requestUrl;

	private NaviCallback callback;

	private FrameForTBT tbt;

	/**
	 * The monitor the emulator thread waits on while paused; resumeNavi notifies it.
	 */
	private Object lock = new Object();

	/**
	 * Set only by updatePosition; until then requestRouteTo sends nothing and returns 0.
	 */
	private NaviLatLng lastPosition;

	/**
	 * Kept from the last request so reroute can ask again for the same destination.
	 */
	private NaviLatLng endPoint;

	/**
	 * Volatile so the finishing thread's identity check sees a walk started after it.
	 */
	private volatile Thread emulatorThread;

	/**
	 * Static, so it is shared by every router; checkApiStatus resets it to 1 on each call and
	 * setNetRequestState forwards any other value.
	 */
	private static int routeErrorCode = 1;

	/**
	 * 当前所在Position
	 */
	private NaviLatLng currentPosition; // 当前模拟点的经纬度坐标

	/**
	 * 当前所在Segment索引
	 */
	private int currentIndex; // 当前一次导航中的segment索引，默认为0

	/**
	 * 当前所在step索引
	 */
	private int currentStep;

	/**
	 * The matcher is fetched already bound to the given frame, and both helper singletons live on
	 * after this router is stopped.
	 */
	private WalkNaviRouter(Context context, NaviCallback callback,
			FrameForTBT tbt) {
		this.context = context;
		this.callback = callback;
		this.tbt = tbt;
		AmapInfoUtil.init(this.context);
		guideManager = PromptGenerator.getInstance();
		tracker = RouteMatcher.getInstance(this.tbt);

	}

	/**
	 * The arguments are used only when no instance exists; later calls get the existing router
	 * with its first context, callback and frame.
	 */
	public static synchronized WalkNaviRouter getInstance(Context context,
			NaviCallback callback, FrameForTBT tbt) {
		if (instance == null) {
			instance = new WalkNaviRouter(context, callback, tbt);
		}
		return instance;
	}

	/**
	 * 停止导航
	 * 
	 */
	public void stop() {
		// Interrupting wakes the emulator thread from its sleep or wait, and the walk loop then
		// ends.
		if (emulatorThread != null) {
			emulatorThread.interrupt();
		}
		if (guideManager != null) // 停止语音播放
		{
			guideManager.stopSound();
		}

		emulating = false;
		if (tracker != null) {
			tracker.destroy();
		}
		// The dispatcher answers this router, so it goes with it; the next router starts a new one.
		if (requester != null) {
			requester.stop();
		}
		clearInstance();
		// Once these are nulled, calls on this object see no frame, context or callback.
		context = null;
		callback = null;
		tbt = null;
		requester = null;
	}

	/**
	 * 释放NaviRouter
	 */
	private synchronized void clearInstance() {
		instance = null;
	}

	/**
	 * 准备URL
	 */
	public void prepareUrl() {
		// Must run before requestRoute or requestRouteTo, or the request is built with a null URL.
		requestUrl = getBaseUrl();
	}

	/**
	 * 初始化Requester，并开始发请求
	 * 
	 * @param start
	 * @param end
	 */
	public int requestRoute(NaviLatLng start, NaviLatLng end) {
		// Always returns 1 because the reply arrives later through onDataReceived; type 20 is the
		// type onRouteResponse and setNetRequestState act on.
		this.endPoint = end;
		byte[] requestBody = buildRequestParams(start, end);
		requester = RequestDispatcher.getInstance(context, this);
		NetworkRequest request = new NetworkRequest(requestUrl, 0, null, 20, 0,
				requestBody, requestBody.length);
		requester.enqueue(request);
		return 1;
	}

	/**
	 * 请求路线，使用上一次已知位置作为起点
	 * 
	 * @param end
	 * @return
	 */
	public int requestRouteTo(NaviLatLng end) {
		// Same request as requestRoute, but from the position last given to updatePosition.
		if (lastPosition != null) {
			this.endPoint = end;
			byte[] requestBody = buildRequestParams(lastPosition, end);
			requester = RequestDispatcher.getInstance(context, this);
			NetworkRequest request = new NetworkRequest(requestUrl, 0, null,
					20, 0, requestBody, requestBody.length);
			requester.enqueue(request);
			return 1;
		}
		return 0;
	}

	/**
	 * 获得路线结果
	 * 
	 * @return NaviRoute
	 */
	public NaviRoute getRoute() {
		return route;
	}

	/**
	 * 返回BaseUrl
	 * 
	 * @return
	 */
	private String getBaseUrl() {
		// The setting navi.route.url points the request at another server, such as a local one.
		return System.getProperty("navi.route.url", "https://restapi.amap.com/v3/direction/walking?");
	}

	/**
	 * 生成请求体
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	byte[] buildRequestParams(NaviLatLng start, NaviLatLng end) {
		// The coordinates are formatted by ErrorReporter.formatLatLng, and the byte length of the
		// converted text becomes the request length in requestRoute.
		StringBuffer buffer = new StringBuffer();
		buffer.append("key=").append(AmapInfoUtil.getKey());
		buffer.append("&origin=").append(ErrorReporter.formatLatLng(start));
		buffer.append("&destination=").append(ErrorReporter.formatLatLng(end));
		buffer.append("&multipath=").append("0");
		buffer.append("&output=json");
		return HttpUtils.toRequestBody(buffer.toString());
	}

	/**
	 * 解析路线数据
	 * 
	 * @param requestType
	 * @param body
	 * @param size
	 * @return
	 */
	public NaviRoute parseRoute(int requestType, byte[] body, int size) {
		// The matcher's finished flag is cleared first, so this happens even when the reply then
		// proves unusable.
		if (tracker != null) {
			tracker.setFinished(false);
		}
		/*
		 * 解析数据出现问题
		 */
		if (body == null || size < 2) {
			if (tbt != null) {
				tbt.setRouteRequestState(5);
			}
			return null;
		}
		// -117 is the byte 0x8b read as a signed Java byte, so together with 31 (0x1f) these are
		// the two gzip header bytes.
		if (body[0] == 31 && body[1] == -117) // gzip数据 判断gzip数据前两个字节
		{
			body = ErrorReporter.gunzip(body);
		}
		String json = null;
		try {
			json = new String(body, "UTF-8");// 把应答数据转为string

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An empty decoded string fails the same way as a missing body.
		if (json == null || json.equals("")) {
			if (tbt != null) {
				tbt.setRouteRequestState(5);
			}
			return null;
		}
		// A status error only sets a request state; parsing continues, and a body that still holds
		// route and paths is returned as a route.
		boolean hasStatusError = checkApiStatus(json);
		if (hasStatusError && tbt != null) {
			tbt.setRouteRequestState(4);
		}
		JSONObject jsonObject;
		boolean bException = false;
		try {
			jsonObject = new JSONObject(json);
			if (!jsonObject.has("route")) {
				if (tbt != null) {
					tbt.setRouteRequestState(5);
				}
				return null;
			}
			// The field gets the new route before the paths check, but onRouteResponse then
			// overwrites it with the null that a failure returns.
			route = new NaviRoute();
			JSONObject routeObject = jsonObject.getJSONObject("route");
			if (!routeObject.has("paths")) {
				if (tbt != null) {
					tbt.setRouteRequestState(5);
				}
				return null;
			}

			JSONArray pathsArray = routeObject.getJSONArray("paths");
			// j counts the points across all steps so far, so each step's indexes point into the
			// flat list.
			int j = 0;
			int index = 0;

			// 只解析第一条路径
			int i = 0;
			// With an empty paths array this block is skipped, and the route comes back with no
			// steps or points.
			if (i < pathsArray.length()) {
				JSONObject pathObject = pathsArray.getJSONObject(i);
				route.setLength(ErrorReporter.toInt(ErrorReporter.getJsonValue(pathObject,
						"distance"))); // 存储路径的distance
				route.setTime((int) ErrorReporter.toNumber(getJsonString(pathObject,
						"duration")));

				List<NaviLatLng> points = new ArrayList<NaviLatLng>(); // 可以重复点列表
				List<NaviStep> steps = null; // 路段列表
				if (pathObject.has("steps")) {
					JSONArray stepsArray = pathObject.getJSONArray("steps");
					steps = new ArrayList<NaviStep>();
					if (stepsArray == null) {
						return null;
					}
					for (index = 0; index < stepsArray.length(); index++) {
						NaviStep step = new NaviStep();
						JSONObject stepObject = stepsArray.getJSONObject(index);
						step.setInstruction(getJsonString(stepObject, "instruction"));// 添加路段的instruction
						step.setOrientation(getJsonString(stepObject, "orientation"));// 添加路段的orientation
						String road = getJsonString(stepObject, "road");
						// An empty road name is replaced by a fixed placeholder name, so steps and
						// guide items always carry a name.
						if ("".equals(road)) {
							road = "无名路";
						}
						step.setRoadName(road);// 添加路段的道路名称
						step.setLength(ErrorReporter.toInt(getJsonString(stepObject, "distance"))); // 保存路段距离
						step.setTime((ErrorReporter.toInt(getJsonString(
								stepObject, "duration")))); // 保存路段时间

						List<NaviLatLng> points_step = ErrorReporter
								.parsePolyline(stepObject,
										"polyline");

						// Each point can only raise the northeast corner and lower the southwest
						// one, starting from the corners NaviRoute is created with; points (39.90,
						// 116.30) and (39.91, 116.31) raise the northeast corner to at least
						// (39.91, 116.31).
						for (int k = 0; k < points_step.size(); k++) {
							if (route.getNortheast().getLatitude() < points_step.get(k)
									.getLatitude()) {
								route.getNortheast().setLatitude(
										points_step.get(k).getLatitude());
							}
							if (route.getNortheast().getLongitude() < points_step.get(k)
									.getLongitude()) {
								route.getNortheast().setLongitude(
										points_step.get(k).getLongitude());
							}

							if (route.getSouthwest().getLatitude() > points_step.get(k)
									.getLatitude()) {
								route.getSouthwest().setLatitude(
										points_step.get(k).getLatitude());
							}
							if (route.getSouthwest().getLongitude() > points_step.get(k)
									.getLongitude()) {
								route.getSouthwest().setLongitude(
										points_step.get(k).getLongitude());
							}
						}

						// Indexes are inclusive. A first step of 4 points spans 0 to 3 and a next
						// step of 3 points spans 4 to 6; a step with no points gets an end one
						// below its start.
						step.setStartIndex(j);
						if (points_step != null) {
							j += points_step.size();
						}

						step.setEndIndex(j - 1);
						step.setPoints(points_step);

						// Points are appended in step order, which keeps the step indexes valid
						// for the flat list.
						points.addAll(step.getPoints());
						step.setAction(getJsonString(stepObject, "action"));
						step.setAssistantAction(getJsonString(stepObject, "assistant_action"));

						steps.add(step);
					}
					if (points != null && points.size() > 0) {
						route.setStartPoint(points.get(0));
					}
					route.setPoints(points);
					route.setSteps(steps);
					route.setStepCount(stepsArray.length());
				}

			}

			// The center and bounds are built from the corners after every point has been seen.
			NaviLatLng centerPoint = ErrorReporter.getCenter(
					route.getSouthwest().getLatitude(),
					route.getSouthwest().getLongitude(),
					route.getNortheast().getLatitude(),
					route.getNortheast()
							.getLongitude());

			LatLng southwest = new LatLng(route.getSouthwest()
					.getLatitude(), route.getSouthwest().getLongitude());
			LatLng northeast = new LatLng(route.getNortheast()
					.getLatitude(), route.getNortheast().getLongitude());

			LatLngBounds bounds = new LatLngBounds(southwest, northeast);
			route.setCenter(centerPoint);
			route.setBounds(bounds);

			// The matcher and the prompts are updated only after parsing has succeeded.
			if (tracker != null) {
				tracker.setRoute(route);
			}

			if (guideManager != null) {
				guideManager.buildPrompts(route);
			}
		} catch (JSONException e1) {
			// Any malformed field throws and discards the whole route; no request state is set on
			// this path.
			bException = true;
		}
		if (bException) {
			return null;
		} else {
			return route;
		}
	}

	/**
	 * 从JSONObject中读取String值
	 * 
	 * @param jsonObject
	 * @param param
	 * @return
	 */
	private String getJsonString(JSONObject jsonObject, String param)
			throws JSONException {
		// A missing key, a null object and a value whose text is [] all yield an empty string.
		if (jsonObject == null) {
			return "";
		}
		String value = "";
		if (jsonObject.has(param) && !jsonObject.getString(param).equals("[]")) {
			value = jsonObject.optString(param);
		}
		return value;
	}

	/**
	 * 返回路线状态错误信息
	 * 
	 * @param json
	 * @return
	 */
	public static boolean checkApiStatus(String json) {
		// status返回0表示请求失败
		try {
			// Status 1 returns false with code 1. Status 0 with a listed info sets that info's
			// code and returns true. Any other status or info returns false with code 1, and text
			// that is not JSON returns true with code 1.
			routeErrorCode = 1;
			JSONObject jsonObject = new JSONObject(json);
			if (!(jsonObject.has("status") && jsonObject.has("info"))) {
				return false;
			}
			String status = jsonObject.getString("status");
			String info = jsonObject.getString("info");
			if (status.equals("1")) {
				return false;
			} else if (status.equals("0")) {
				if (info.equals("INVALID_USER_KEY")
						|| info.equals("INSUFFICIENT_PRIVILEGES")) {
					if (info.equals("INVALID_USER_KEY")) {
						routeErrorCode = 13;
					}
					if (info.equals("INSUFFICIENT_PRIVILEGES")) {
						routeErrorCode = 16;
					}
					return true;
				} else if (info.equals("SERVICE_NOT_EXIST")
						|| info.equals("SERVICE_RESPONSE_ERROR")
						|| info.equals("OVER_QUOTA")
						|| info.equals("UNKNOWN_ERROR")) {
					if (info.equals("SERVICE_NOT_EXIST")) {
						routeErrorCode = 14;
					}
					if (info.equals("SERVICE_RESPONSE_ERROR")) {
						routeErrorCode = 15;
					}
					if (info.equals("OVER_QUOTA")) {
						routeErrorCode = 17;
					}
					if (info.equals("UNKNOWN_ERROR")) {
						routeErrorCode = 19;
					}
					return true;
				} else if (info.equals("INVALID_PARAMS")) {
					if (info.equals("INVALID_PARAMS")) {
						routeErrorCode = 18;
					}
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * Metres moved per one-second tick; setEmulatorSpeed caps it at 10, and each matched GPS
	 * status overwrites it with its own speed.
	 */
	private int emulatorSpeed = 5;

	/**
	 * Set by startEmulatorNavi, cleared by stopNavi, by stop and by the thread that owns the walk
	 * when it ends.
	 */
	private boolean emulating = false;

	/**
	 * Checked by the emulator thread once per tick, at the top of its loop.
	 */
	private boolean paused = false;

	class EmulatorThread extends Thread {
		@Override
		public void run() {
			if (route == null) {
				// Cleared before the walk began: the flag that startEmulatorNavi set is given back.
				emulating = false;
				return;
			}
			int segmentCount = route.getStepCount();

			List<NaviLatLng> points = route.getPoints();
			List<NaviStep> allsteps = route.getSteps();
			// stop() nulls the field while this thread may be between its checks and its calls, so
			// the walk keeps the frame it started with.
			FrameForTBT frame = tbt;

			NaviLatLng lastPoint = null;

			int pointCount = points.size();
			int i = 0;
			// The step search restarts from the first step for each walk.
			currentIndex = 0;
			int count = 0;
			StringBuffer buffer = new StringBuffer();
			// The walk ends at the last segment, when the flag is cleared or when the thread is
			// interrupted; each path still goes through resetState below.
			while (i < pointCount - 1 && emulating && !isInterrupted()) {
				synchronized (lock) {
					if (paused) {
						try {
							// resumeNavi's notify releases this wait, while an interrupt during it
							// ends the walk.
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}

					}
				}

				// The search starts at the previous step, so it moves forward along the route.
				currentIndex = findSegmentIndex(i, route, currentIndex);
				// A route cleared meanwhile (a failed re-route) ends the walk as its end does.
				if (currentIndex == -1) {
					break;
				}
				NaviLatLng start = points.get(i);
				NaviLatLng end = points.get(i + 1);
				// lastPoint carries the simulated position from tick to tick, so movement resumes
				// where the last tick stopped.
				if (lastPoint == null) {
					lastPoint = points.get(i);
				}
				double len = ErrorReporter.calculateDistance(lastPoint, end); // 当前坐标到下一个可记录点的距离

				// Move at most emulatorSpeed metres per one-second tick, and at least 1 m, so a
				// speed under 4 km/h or a GPS speed of 0 still walks on. The threshold is 1.5
				// times the speed in integer maths, e.g. speed 5 gives 5 + 5/2 = 7, so a vertex
				// closer than 7 m is snapped to directly. Otherwise i stays after the sleep, so
				// the same segment is walked again on the next tick.
				int speed = Math.max(emulatorSpeed, 1);
				boolean onSegment = len > speed + speed / 2;
				if (onSegment) {
					currentPosition = ErrorReporter.getPointTowards(
							lastPoint, end, speed);
				} else {
					currentPosition = end;
					start = end;
					// After a snap, the remaining-distance pair becomes the reached point and the
					// point three ahead, when one exists; with 10 points and i at 5, end becomes
					// point 8.
					if (i < pointCount - 3) {
						end = points.get(i + 3);
					}
				}

				NaviInfo info = new NaviInfo();
				info.m_Latitude = currentPosition.getLatitude();
				info.m_Longitude = currentPosition.getLongitude();
				info.setCurLink(0);
				info.setCurPoint(i);
				currentStep = i;
				// Current step is reported as the segment index, while the point index i goes to
				// setCurPoint.
				info.setCurStep(currentIndex);
				info.setNaviType(2);
				// Step and path remaining distance and time are measured from the simulated
				// position.
				fillGuideInfo(info, currentIndex, segmentCount, allsteps,
						currentPosition, points);
				// Remaining distance here is only the straight line between start and end, not the
				// rest of the route.
				updateRemainingDistance(info, start, end);
				lastPoint = currentPosition;

				info.setCameraDistance(-1);

				if (guideManager != null) {
					if (route == null) {
						route = getRoute();
					}
					// 根据 segment 索引返回 Prompt
					NaviPrompt naviPrompt = guideManager.findTriggeredPrompt(currentIndex, currentStep,
							currentPosition, route, emulatorSpeed);
					if (naviPrompt != null && naviPrompt.text != null) {
						// 播放语音提醒
						buffer.delete(0, buffer.length());
						// count holds the number of prompts played in this walk, so only the first
						// prompt gets the opening phrase.
						if (count == 0) {
							buffer.append("模拟导航开始,");
						}
						buffer.append(naviPrompt.text);
						frame.playNaviSound(
								2,
								buffer.toString());
						count++;
					}
				}

				// The frame gets a NaviInfo every tick, whether or not a prompt played.
				frame.updateNaviInfo(info);
				try {
					Thread.sleep(1000);
					if (!onSegment) {
						// i advances only after a sleep that was not interrupted.
						i++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			// Pushes a start-of-route NaviInfo so the display leaves the last simulated spot.
			resetState();
			// The field tells whether stop() has run; the end calls go to the frame captured at
			// the start.
			if (tbt != null) {
				frame.endEmulatorNavi();
				frame.playNaviSound(1, "模拟导航结束");
			}
			// A walk started after this one was stopped owns the flag now.
			if (emulatorThread == this) {
				emulating = false;
			}
			// The thread was built without a Runnable, so this base call does nothing.
			super.run();
		}
	}

	/**
	 * Zeroes the shared position fields first; the reset NaviInfo is sent only when steps exist
	 * and there are more than two points.
	 */
	private void resetState() {
		currentIndex = 0;
		currentStep = 0;
		currentPosition = null;
		if (route == null) {
			return;
		}
		List<NaviLatLng> points = route.getPoints();
		List<NaviStep> allsteps = route.getSteps();
		if (allsteps == null) {
			return;
		}
		int stepCount = route.getStepCount();

		NaviLatLng start = null;
		NaviLatLng end = null;
		if (points != null && points.size() > 2) {
			start = points.get(0);
			end = points.get(1);
		} else {
			return;
		}

		NaviInfo info = new NaviInfo();
		info.m_Latitude = start.getLatitude();
		info.m_Longitude = start.getLongitude();
		info.setCurLink(0);
		info.setCurPoint(0);
		info.setCurStep(0);
		info.setNaviType(2);
		fillGuideInfo(info, 0, stepCount, allsteps, start, points);
		updateRemainingDistance(info, start, end);

		info.setCameraDistance(-1);
		FrameForTBT frame = tbt;
		if (frame != null) {
			frame.updateNaviInfo(info);
		}
	}

	/**
	 * 更新当前路线剩余距离
	 * 
	 * @param info
	 * @param start
	 * @param end
	 */
	private void updateRemainingDistance(NaviInfo info,
			NaviLatLng start, NaviLatLng end) {
		// A straight-line distance between the two points, truncated to whole metres.
		double remainDist = 0;
		remainDist += ErrorReporter.calculateLineDistance(
				start.getLatitude(),
				start.getLongitude(), end.getLatitude(), end.getLongitude());
		info.setRemainDistance((int) remainDist);
	}

	/**
	 * 往NaviInfo中填值
	 * 
	 * @param info
	 * @param segmentIndex
	 * @param segmentCount
	 * @param allsteps
	 * @param start
	 * @param points
	 */
	private void fillGuideInfo(NaviInfo info,
			int segmentIndex, int segmentCount, List<NaviStep> allsteps,
			NaviLatLng start, List<NaviLatLng> points) {
		// Nothing is filled when the index is past the last step.
		if (segmentIndex < segmentCount) {
			NaviStep step = null;
			if (allsteps != null) {
				step = allsteps.get(segmentIndex);
				if (step != null) {
					NaviLatLng stepEnd = points.get(step.getEndIndex());
					info.setCurStepRetainDistance(ErrorReporter.calculateDistance(start,
							stepEnd));

					if (step.getLength() != 0) {
						// Time left is the step time scaled by the share of distance left; for a
						// 100 m, 80 s step with 25 m left this gives 20 s.
						info.setCurStepRetainTime(info.getCurStepRetainDistance() * step.getTime() / step
								.getLength());
					}
					info.setCurrentRoadName(step.getRoadName());
					info.setIconType(getActionCode(step.getAction(), step.getAssistantAction()));
					if (segmentIndex < allsteps.size() - 1) {
						NaviStep nextStep = allsteps.get(segmentIndex + 1);
						if (nextStep != null) {
							info.setNextRoadName(nextStep.getRoadName());
						}
					} else {
						info.setNextRoadName("目的地");
					}
				}
			}
			// The path totals are the current step's remainder plus the full length and time of
			// each later step; 25 m left plus later steps of 200 m and 150 m gives 375 m.
			info.setPathRetainDistance(info.getCurStepRetainDistance());
			info.setPathRetainTime(info.getCurStepRetainTime());
			for (int i = segmentIndex + 1; i < segmentCount; i++) {
				// Later steps are read from the route field, not from the allsteps argument.
				List<NaviStep> steplist = route.getSteps();
				if (steplist != null) {
					step = steplist.get(i);
					if (step != null) {
						info.setPathRetainDistance(step.getLength() + info.getPathRetainDistance());
						info.setPathRetainTime(step.getTime() + info.getPathRetainTime());
					}
				}
			}
		}
	}

	@Override
	public int startEmulatorNavi() {
		// Returns 0 while a walk runs or before a route exists.
		if (emulating) {
			return 0;
		}
		if (route == null) {
			return 0;
		}
		// Set here, not in the thread, so a second call before the thread runs starts no second walk.
		emulating = true;
		emulatorThread = new EmulatorThread();
		emulatorThread.start();

		return 1;
	}

	@Override
	public int startGPSNavi() {
		// The matcher is enabled and reset before the first NaviInfo is sent.
		tracker.setGuidanceEnabled(true);
		tracker.reset();
		startGuide();
		return 1;
	}

	private void startGuide() {
		if (route == null) {
			route = getRoute();
		}
		if (route == null) {
			return;
		}
		// Total distance and time are formatted for the opening announcement.
		String distanceStr = ErrorReporter.format(route.getLength());
		String timeStr = ErrorReporter.format(ErrorReporter.formatTime(route
				.getTime()));
		NaviStatus status = new NaviStatus();
		status.setSpeed(0);
		status.setPosition(route.getStartPoint());
		currentPosition = route.getStartPoint();
		status.setRemainDistance(0);
		status.setOffRoute(false);
		// Guidance starts from a synthetic status at the route start: step 0, point 0, speed 0.
		status.setPointIndex(0);
		status.setStepIndex(0);
		if (status != null && !status.isOffRoute()) {
			// The first prompt is looked up for step 0, point 0 and speed 0.
			NaviPrompt naviPrompt = guideManager.findTriggeredPrompt(status.getStepIndex(), status.getPointIndex(),
					status.getPosition(), route, status.getSpeed());
			List<NaviLatLng> points = route.getPoints();
			List<NaviStep> steps = route.getSteps();
			if (steps == null) {
				return;
			}
			int segmentCount = route.getStepCount();

			NaviInfo info = new NaviInfo();
			if (status.getPosition() == null) {
				return;
			}
			info.setLatitude(status.getPosition().getLatitude());
			info.setLongitude(status.getPosition().getLongitude());
			info.setCurLink(0);
			info.setCurPoint(status.getPointIndex());
			info.setCurStep(status.getStepIndex());
			info.setNaviType(1);
			fillGuideInfo(info, status.getStepIndex(), segmentCount, steps,
					status.getPosition(), points);
			info.setRemainDistance(status.getRemainDistance());

			info.setCameraDistance(-1);
			// Uses the frame field directly, so it needs a router that has not been stopped.
			tbt.updateNaviInfo(info);
			if (naviPrompt != null && naviPrompt.text != null) {
				// The opening announcement plays only when a prompt triggers at the start.
				String str = "导航开始,全程" + distanceStr + ",耗时" + timeStr + ","
						+ naviPrompt.text;
				tbt.playNaviSound(2, str);
			}
		}

	}

	@Override
	public void setGPSInfo(int dir, double locx, double locy, double altitude,
			double speed, int mnc, int lac, int ci, int rssi, int signal,
			int astaltitude) {
	}

	@Override
	public void setGpsInfo(int requestType, Location location) {
		// Readings arriving before a route is parsed are dropped without notifying the frame.
		if (route == null) {
			route = getRoute();
		}
		if (route == null) {
			return;
		}
		if (location == null) {
			return;
		}

		CarLocation carLocation = new CarLocation();
		// Bearing and speed are truncated to whole numbers.
		carLocation.m_CarDir = (int) location.getBearing();
		carLocation.m_Latitude = location.getLatitude();
		carLocation.m_Longitude = location.getLongitude();
		carLocation.m_Speed = (int) location.getSpeed();
		carLocation.m_MatchStatus = 0;

		// When the matcher returns null, only the car location is reported, with match status 0.
		NaviStatus status = tracker.matchLocation(location, requestType);

		if (status != null) {

			// The shared fields take the matched values, so playNaviManual uses the latest match.
			currentIndex = status.getStepIndex();
			currentStep = status.getPointIndex();
			currentPosition = status.getPosition();
			emulatorSpeed = status.getSpeed();

			if (!status.isOffRoute()) {
				NaviPrompt naviPrompt = guideManager.findTriggeredPrompt(status.getStepIndex(),
						status.getPointIndex(), status.getPosition(), route, status.getSpeed());
				List<NaviLatLng> points = route.getPoints();
				List<NaviStep> steps = route.getSteps();
				if (steps == null) {
					return;
				}
				int segmentCount = route.getStepCount();

				NaviInfo info = new NaviInfo();
				if (status.getPosition() == null) {
					return;
				}
				info.setLatitude(status.getPosition().getLatitude());
				info.setLongitude(status.getPosition().getLongitude());
				info.setCurLink(0);
				info.setCurPoint(status.getPointIndex());
				info.setCurStep(status.getStepIndex());
				info.setNaviType(1);
				fillGuideInfo(info, status.getStepIndex(), segmentCount, steps,
						status.getPosition(), points);
				info.setRemainDistance(status.getRemainDistance());
				info.setCameraDistance(-1);
				tbt.updateNaviInfo(info);

				if (naviPrompt != null 
						&& naviPrompt.text != null) {
					tbt.playNaviSound(2, naviPrompt.text);
				}
				// Match status is 1 while on the route; off the route the frame's offRoute is
				// called instead of sending guidance.
				carLocation.m_MatchStatus = 1;
			} else {
				carLocation.m_MatchStatus = 0;
				tbt.offRoute();
			}
		}

		tbt.carLocationChange(carLocation);

	}

	/**
	 * 更新当前位置，用于接口手动更新当前位置，作为起点进行算路
	 * 
	 * @param type
	 * @param x
	 * @param y
	 */
	public void updatePosition(int type, double x, double y) {
		if (lastPosition == null) {
			lastPosition = new NaviLatLng();
		}
		// y is stored as latitude and x as longitude.
		lastPosition.setLatitude(y);
		lastPosition.setLongitude(x);
	}

	/**
	 * 算路回调接口
	 * 
	 * @param requestType
	 * @param datatype
	 * @param body
	 * @param nDataLen
	 */
	public void onRouteResponse(int requestType, int datatype, byte[] body,
			int nDataLen) {
		// Only type 20 replies are parsed; on failure the states set inside parseRoute stand and
		// no success state is sent.
		if (requestType == 20) {
			route = parseRoute(requestType, body, nDataLen);
			if (route != null && tbt != null) {
				tbt.setRouteRequestState(1);
			}
		}
	}

	@Override
	public int reroute(int startIndex, int endIndex) {
		// The indexes are not used; the route is asked for again from lastPosition, and 0 is
		// returned when no destination or position is known.
		int requestState = 0;
		if (endPoint != null) {
			tracker.reset();
			requestState = requestRouteTo(endPoint);
		}
		return requestState;
	}

	@Override
	public NaviGuideItem[] getNaviGuideList() {
		NaviGuideItem[] guideItems = null;
		if (route != null) {
			int idx;
			int actionCode;
			int stepCount = route.getStepCount();
			List<NaviLatLng> points = route.getPoints();
			// Sized by the step count; an entry stays null when its step is null.
			guideItems = new NaviGuide[stepCount];

			List<NaviStep> steps = route.getSteps();
			if (steps == null) {
				return null;
			}
			for (idx = 0; idx < stepCount; idx++) {
				NaviStep step = steps.get(idx);
				if (step != null) {
					NaviGuide guide = new NaviGuide();
					guide.setName(step.getRoadName());
					guide.setLength(step.getLength());

					actionCode = getActionCode(step.getAction(),
							step.getAssistantAction());
					guide.setIconType(actionCode);
					guide.setTime(step.getTime());
					// A coordinate is set only when the step's end index lies inside the point
					// list.
					if (points != null && points.size() > step.getEndIndex()) {
						guide.setCoord(points.get(step.getEndIndex()));
					}
					guideItems[idx] = guide;
				}
			}
		}
		return guideItems;
	}

	/**
	 * 将引导动作文字转换成数字代码
	 * 
	 * @param action
	 * @param assistantAction
	 * @return
	 */
	private int getActionCode(String action, String assistantAction) {
		// An arrival assistant action outranks the main action; then come exact matches, then
		// substring matches, and unrecognised text gives 0.
		if (assistantAction != null && "到达目的地".equals(assistantAction)) {
			return 15;
		}

		if ("右转".equals(action)) {
			return 3;
		} else if ("左转".equals(action)) {
			return 2;
		} else if ("向右后方行走".equals(action)) {
			return 7;
		} else if ("向左后方行走".equals(action)) {
			return 6;
		} else if ("向右前方行走".equals(action)) {
			return 5;
		} else if ("向左前方行走".equals(action)) {
			return 4;
		} else if ("往前走".equals(action)) {
			return 9;
		} else if (action != null && action.contains("直行")) {
			return 9;
		} else if (action != null && action.contains("靠左")) {
			return 17;
		} else if (action != null && action.contains("靠右")) {
			return 18;
		} else if (action != null && action.contains("通过人行横道")) {
			return 19;
		} else if (action != null && action.contains("通过过街天桥")) {
			return 20;
		} else if (action != null && action.contains("通过地下通道")) {
			return 21;
		} else if (action != null && action.contains("通过广场")) {
			return 22;
		} else if (action != null && action.contains("到道路斜对面")) {
			return 23;
		}

		return 0;

	}

	@Override
	public void onDataReceived(int type, int tag, byte[] data, int len) {
		// The route is parsed before the outer callback runs, so it can read the result through
		// getRoute.
		onRouteResponse(type, tag, data, len);
		if (callback != null) {
			callback.onDataReceived(type, tag, data, len);
		}
	}

	@Override
	public void onStatusChanged(int type, int tag, int status) {
		setNetRequestState(type, tag, status);
		if (callback != null) {
			callback.onStatusChanged(type, tag, status);
		}
	}

	@Override
	public void setNetRequestState(int requestType, int dataType, int status) {
		if (requestType == 20) {
			// Status 2 is reported as state 3. Otherwise a non-default code from the last
			// checkApiStatus call is forwarded.
			if (status == 2) {
				if (tbt != null) {
					tbt.setRouteRequestState(3);
				}
				return;
			}
			// 如果不成功返回错误码的具体原因
			if (routeErrorCode != 1) {
				if (tbt != null) {
					tbt.setRouteRequestState(routeErrorCode);
				}
			}
		}
	}

	@Override
	public void setEmulatorSpeed(int speed) {
		// Converts km/h to whole metres per second; 30 km/h gives 30000 / 3600 = 8, 60 gives 16,
		// which is capped to 10, and 3 gives 0, which the walk raises to 1.
		int step = 1000 * speed / 3600;
		if (step > 10) {
			emulatorSpeed = 10;
		} else {
			emulatorSpeed = step;
		}
	}

	public void setBroadcastMode(int mode) {
		if (guideManager != null) {
			// Written straight into the shared prompt generator, so it also applies to later
			// routers.
			guideManager.broadcastMode = mode;
		}
	}

	@Override
	public void resumeNavi() {
		synchronized (lock) {
			paused = false;
			// notify releases the emulator thread if it is waiting on the lock.
			lock.notify();
		}
	}

	@Override
	public  void pauseNavi() {
		// Taken without the lock; the thread sees it at the start of its next tick.
		paused = true;
	}

	@Override
	public void stopNavi() {
		// The route is kept, so either mode can be started again.
		tracker.setGuidanceEnabled(false);
		if (emulatorThread != null && emulating) {
			emulatorThread.interrupt();
		}
		emulating = false;
	}

	@Override
	public int playNaviManual() {
		if (guideManager == null) {
			return 0;
		}
		// Uses the step, point and position from the last match or simulated tick.
		NaviPrompt naviPrompt = guideManager.buildRemainingPrompt(currentIndex,
				currentStep, currentPosition, route, emulatorSpeed);
		if (naviPrompt == null) {
			return 0;
		}
		if (tbt != null) {
			tbt.playNaviSound(1, naviPrompt.text);
		} else {
			return 0;
		}
		return 1;
	}
		
	/**
	 * 在所有操作点中寻找当前位置的索引
	 * 
	 * @param currentPoint
	 * @param route
	 * @param lastIndex
	 * @return
	 */
	private int findSegmentIndex(int currentPoint, NaviRoute route,
			int lastIndex) {
		// -1 is returned only when there is no route; the walk loop treats it as the end.
		if (route == null) {
			return -1;
		}
		NaviStep step = null;
		int index;
		// 从上一次的索引开始查找
		for (index = lastIndex; index < route.getStepCount(); index++) {
			if (route.getSteps() != null) {
				step = route.getSteps().get(index);
				if (step != null) {
					if (currentPoint >= step.getStartIndex()
							&& currentPoint <= step.getEndIndex()) {
						return index;
					}
				}
			}
		}
		// When no step matches, 0 is returned, and the next search starts again from the first
		// step.
		return 0;
	}

}
