/*
 * Snaps GPS fixes onto a planned route's coordinate polyline and builds a NaviStatus carrying the
 * matched point, segment bearing, coordinate index and step index, or an off-route flag. setRoute
 * must be called before matchLocation does anything. Each matchLocation call adds the fix to a
 * short history and refreshes a cached bearing. When guidance is enabled, it then searches forward
 * from the last matched coordinate index for the nearest projection of the fix onto the route.
 * Match state lives in one shared instance between calls: matched index and point, onRoute, the
 * miss counters and the last status. When a match comes within 40 of the route's end point, the
 * matcher marks itself finished and notifies the tbt frame.
 */
package com.amap.api.navi.match;

import android.location.Location;

import com.amap.api.navi.network.ErrorReporter;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviStatus;
import com.amap.api.navi.model.NaviStep;
import com.amap.api.navi.model.NaviRoute;
import com.autonavi.tbt.FrameForTBT;

import java.util.ArrayList;
import java.util.List;

public class RouteMatcher {
	private NaviRoute naviPath = null;
	/**
	 * Largest projection distance that counts as a match; twice this value bounds the near-miss
	 * band. resetMatchRadius restores it to 30 on every call.
	 */
	private int matchRadius = 30;
	/**
	 * Holds at most six fixes: addLocation drops the oldest once the size exceeds 5, then appends.
	 */
	private ArrayList<Location> recentLocations = new ArrayList<Location>();
	private int spareCount = 0;
	private ArrayList<Location> locationBuffer = new ArrayList<Location>();
	/**
	 * -99 means no bearing has been recorded yet, which forces updateBearing to take the next
	 * available one.
	 */
	private int lastBearing = -99;
	/**
	 * Once true, snapToRoute is skipped and the forward walk is cut off by a distance budget; only
	 * reset() clears it.
	 */
	private boolean onRoute = false;
	private long lastMatchTime = 0;
	private NaviLatLng matchedPoint;
	private int matchedIndex = 0;
	private int nearMissCount = 0;
	private int offRouteCount = 0;
	private int segmentBearing = 0;
	private NaviStatus naviStatus;
	private static RouteMatcher instance;
	private NaviLatLng currentPosition;
	private boolean guidanceEnabled = false;

	private FrameForTBT tbtFrame;

	public void setGuidanceEnabled(boolean guidanceEnabled) {
		this.guidanceEnabled = guidanceEnabled;
	}

	private RouteMatcher(FrameForTBT tbt) {
		tbtFrame = tbt;
	}

	/**
	 * Only the first caller's tbt is kept until destroy() drops the instance.
	 */
	public static synchronized RouteMatcher getInstance(FrameForTBT tbt) {
		if (instance == null) {
			instance = new RouteMatcher(tbt);
		}
		return instance;
	}

	/**
	 * Returns null for a null fix, for no route, or while guidance is disabled. The history and
	 * bearing are still updated in the disabled case, so they are current when guidance is
	 * switched on.
	 */
	public NaviStatus matchLocation(Location location, int requestType) {
		if (location == null) {
			return null;
		}

		if (null == naviPath) {
			return null;
		}

		resetMatchRadius();
		addLocation(location);
		updateBearing(location.getSpeed());

		if (!guidanceEnabled) {
			return null;
		}

		return computeNaviStatus(location, location.getSpeed());
	}

	/**
	 * Set on arrival; while true, computeNaviStatus returns null without matching.
	 */
	boolean finished = false;

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	private NaviStatus computeNaviStatus(Location location, float speed) {
		if (naviPath == null) {
			return null;
		}

		if (finished) {
			return null;
		}
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		NaviLatLng curPosition = new NaviLatLng(latitude, longitude);

		int distance = 9999999;
		int st_distance = 0;
		NaviLatLng tmp_pos = new NaviLatLng();
		NaviLatLng last_pos = null;
		if (null != matchedPoint) {
			last_pos = new NaviLatLng(matchedPoint.getLatitude(),
					matchedPoint.getLongitude());
		}

		int nextIndex = -1;
		int newMatchIndex = matchedIndex;
		List<NaviLatLng> navi_path = naviPath.getCoordinates();
		int naviLength = navi_path.size();
		// Forward search budget derived from speed, rounded and capped at 20. For example, speed
		// 3.2 gives 13.3, which becomes 13; speed 6 gives 24, which is capped to 20.
		int allowLength = (int) (4 * speed + 0.5);
		if (allowLength > 20) {
			allowLength = 20;
		}
		boolean usedIterator = false;
		// With no previous match, the walk starts from the route coordinate at matchedIndex.
		if (null == last_pos) {
			last_pos = navi_path.get(matchedIndex);
			last_pos = new NaviLatLng(last_pos.getLatitude(),last_pos.getLongitude());
		}
		NaviLatLng next_pos = new NaviLatLng(last_pos.getLatitude(),
				last_pos.getLongitude());

		int snappedIndex = -1;
		if (!onRoute) {
			snappedIndex = snapToRoute(tmp_pos, matchedIndex, next_pos, curPosition);
		}

		if (snappedIndex == -1) {
			int allowFactor = 1;

			// Scales the budget by the whole seconds since the last match. For example, 3500 ms
			// gives 3, so the walk may cover 3 * allowLength; gaps of 1 s or less keep a factor of
			// 1.
			if (lastMatchTime != 0) {
				long timeDiff = (location.getTime() - (lastMatchTime)) / 1000;
				if (timeDiff > 1) {
					allowFactor = (int) timeDiff;
				}
			}

			// walk forward along the route, keeping the closest projection of the position
			for (int i = matchedIndex + 1; i < naviLength; i++) {
				NaviLatLng temp = navi_path.get(i);
				NaviLatLng corrected_pos = ErrorReporter.projectToSegment(next_pos, temp,
						curPosition);
				// Distance along the route accumulates in two steps: segment start to projection
				// here, then projection to segment end below. The budget check therefore measures
				// up to the current segment's projection.
				st_distance += ErrorReporter.distance(next_pos, corrected_pos);
				int test_distance = ErrorReporter.distance(corrected_pos,
						curPosition);

				next_pos = temp;
				// Using <= lets a later, equally close segment win, which favors progress along
				// the route.
				if (test_distance <= distance) {
					distance = test_distance;
					newMatchIndex = i - 1;
					nextIndex = i;
					tmp_pos = corrected_pos;
				}

				if (onRoute) {
					if (st_distance > allowFactor * allowLength) {
						break;
					}
				}

				st_distance += ErrorReporter.distance(corrected_pos, temp);

				if (usedIterator) {
					break;
				}
			}
		} else {
			// snapToRoute has already written its projection into tmp_pos.
			newMatchIndex = snappedIndex;
			nextIndex = snappedIndex + 1;
		}

		distance = ErrorReporter.distance(tmp_pos, curPosition);
		// A match resets both miss counters and moves the matched index forward to the winning
		// segment.
		if (distance <= matchRadius) {

			onRoute = true;
			nearMissCount = 0;
			offRouteCount = 0;

			NaviLatLng oldMatched = matchedPoint;
			matchedIndex = newMatchIndex;
			matchedPoint = new NaviLatLng(tmp_pos.getLatitude(),tmp_pos.getLongitude());
			currentPosition = new NaviLatLng(tmp_pos.getLatitude(),
					tmp_pos.getLongitude());
			if (matchedPoint == null) {
				matchedPoint = tmp_pos;
			}
			NaviLatLng pre = navi_path.get(newMatchIndex);
			NaviLatLng next = navi_path.get(nextIndex);
			segmentBearing = (int) ErrorReporter.calculateBearing(pre.getLatitude(), pre.getLongitude(), next.getLatitude(), next.getLongitude());
			lastMatchTime = location.getTime();

			naviStatus = new NaviStatus();

			naviStatus.setSegmentBearing(segmentBearing);
			naviStatus.setPosition(currentPosition);
			naviStatus.setCoordIndex(matchedIndex);
			naviStatus.setStepIndex(findRoadIndex(matchedIndex));
			naviStatus.setOffRoute(false);
			naviStatus.setSpeed((int) speed);

			// Arrival is checked against the route end point, not the last coordinate index; once
			// finished, later calls return null.
			if (distanceToDestination(currentPosition) < 40) {

				finished = true;
				tbtFrame.arriveWay(0);
				return null;
			}

			return naviStatus;
		} else if (matchRadius < distance && 2 * matchRadius >= distance) {
			nearMissCount++;

			if (5 < nearMissCount) {
				if (onRoute) {
					if (null == naviStatus) {
						naviStatus = new NaviStatus();
					}
					nearMissCount = 0;
					naviStatus.setOffRoute(true);
				}
			}

		} else {
			offRouteCount++;
			// A far fix flags off-route on the second consecutive miss, or at once when it is the
			// only fix in the history.
			if (1 < offRouteCount || recentLocations.size() == 1) {
				if (null == naviStatus) {
					naviStatus = new NaviStatus();
				}
				nearMissCount = 0;
				naviStatus.setOffRoute(true);

			}
		}
		// On a miss this returns the previous status, with its old position and possibly now
		// flagged off-route, or null if nothing has matched yet.
		return naviStatus;

	}

	/**
	 * Returns Integer.MAX_VALUE when there is no end point, so the arrival test never fires.
	 */
	private int distanceToDestination(NaviLatLng naviLatLng) {
		if (naviPath == null || naviPath.getEndPoint() == null) {
			return Integer.MAX_VALUE;
		}

		return ErrorReporter.distance(naviLatLng, naviPath.getEndPoint());
	}

	/**
	 * Returns the first step whose inclusive start..end coordinate range contains index, or -1
	 * when none does.
	 */
	private int findRoadIndex(int index) {
		
		if (naviPath == null) {
			return -1;
		}

		List<NaviStep> roads = naviPath.getSteps();

		for (int i = 0; i < roads.size(); i++) {
			int start = roads.get(i).getStartIndex();

			if (index <= roads.get(i).getEndIndex()
					&& index >= start) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Returns to the unmatched state so the next fix may use heading-based snapping; the miss
	 * counters and the history are kept.
	 */
	void reset() {
		onRoute = false;
		matchedIndex = 0;
		matchedPoint = null;
	}

	/**
	 * Heading-based search used before the first match. It needs at least five fixes and considers
	 * only segments after matchedIndex whose bearing is within 20 degrees of the heading. It
	 * writes the best projection into naviLatLng and returns that segment's start index, or -1 if
	 * the projection lies outside matchRadius.
	 */
	private int snapToRoute(NaviLatLng naviLatLng, int matchedIndex,
			NaviLatLng last_pos, NaviLatLng curPosition) {
		int best_distance = 9999999;
		List<NaviLatLng> navi_path = naviPath.getCoordinates();
		int naviLength = navi_path.size();
		NaviLatLng next_pos = new NaviLatLng(last_pos.getLatitude(),
				last_pos.getLongitude());
		int matchIndex = -1;
		float heading = 0.0f;
		int size = recentLocations.size();
		if (size < 5) {
			return -1;
		}

		// The last fix's bearing is mirrored as 360 - bearing; for example, 90 becomes 270.
		heading = 360 - recentLocations.get(size - 1).getBearing();
		if (heading < 0) {
			heading += 360;
		}

		for (int i = matchedIndex + 1; i < naviLength; i++) {
			NaviLatLng pre = navi_path.get(i - 1);
			NaviLatLng next = navi_path.get(i);

			float bearing = (float) ErrorReporter.calculateBearing(pre.getLatitude(), pre.getLongitude(),
					next.getLatitude(), next.getLongitude());
			// Folds the difference onto 0..180. For example, a bearing of 350 against a heading of
			// 5 gives 345, which folds to 15 and passes the 20-degree test.
			float delta_heading = Math.abs(bearing - heading);
			if (delta_heading > 180) {
				delta_heading = 360 - delta_heading;
			}

			if (delta_heading > 20) {
				continue;
			}

			if (i != (matchedIndex + 1)) {
				next_pos = pre;
			}

			NaviLatLng corrected_pos = ErrorReporter.projectToSegment(next_pos, next,
					curPosition);
			int test_distance = ErrorReporter.distance(corrected_pos, curPosition);
			if (test_distance <= best_distance) {
				matchIndex = i - 1;
				best_distance = test_distance;

				naviLatLng.setLatitude(corrected_pos.getLatitude());
				naviLatLng.setLongitude(corrected_pos.getLongitude());
			}
		}

		if (ErrorReporter.distance(naviLatLng, curPosition) <= matchRadius) {
			return matchIndex;
		}
		return -1;
	}

	private void resetMatchRadius() {
		matchRadius = 30;
	}

	/**
	 * Takes the last fix's bearing, wrapped into 0..360 and rounded, when speed exceeds 3, when no
	 * bearing exists yet, or while moving with fewer than five fixes.
	 */
	private void updateBearing(float speed) {
		int size = recentLocations.size();
		if (speed > 3.0 || lastBearing == -99 || (size < 5 && speed != 0)) {
			if (size > 0) {
				float temp = recentLocations.get(size - 1).getBearing();
				if (temp < 0) {
					temp += 360;
				}
				if (temp > 360) {
					temp -= 360;
				}

				lastBearing = Math.round(temp);
			}
		}
	}

	private void addLocation(Location location) {
		if (recentLocations.size() > 5) {
			recentLocations.remove(0);
		}

		recentLocations.add(location);
	}

	/**
	 * Reads the first coordinate, so the route must have at least one; the matched index and
	 * onRoute are left unchanged.
	 */
	public void setRoute(NaviRoute naviRoute) {
		naviPath = naviRoute;
		List<NaviLatLng> coords = naviPath.getCoordinates();
		NaviLatLng startCoord = coords.get(0);
		currentPosition = new NaviLatLng(startCoord.getLatitude(),
				startCoord.getLongitude());
	}

	/**
	 * Drops the shared instance, so the next getInstance starts with the new tbt and fresh state.
	 */
	public void destroy() {
		synchronized (RouteMatcher.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
