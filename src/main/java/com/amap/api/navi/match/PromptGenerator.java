/*
 * Turns a walking route into spoken-style prompt texts, grouped by step index, and later picks
 * which prompt is due at the current GPS position. buildPrompts walks the steps in order, and each
 * step can get one start prompt, evenly spaced long-road prompts, a prompt just after entry, a
 * short-road prompt and an end-of-step prompt. Each step's list is then sorted and thinned so
 * close prompts don't crowd each other. findTriggeredPrompt and buildRemainingPrompt read the
 * shared promptMap, so buildPrompts must run first, and stopSound makes both return null until it
 * runs again.
 */
package com.amap.api.navi.match;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPrompt;
import com.amap.api.navi.model.NaviRoute;
import com.amap.api.navi.model.NaviStep;
import com.amap.api.navi.network.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PromptGenerator {
    /**
     * Step index to that step's prompt list. buildPrompts clears and refills this same map object,
     * so a map it returned earlier changes on the next build.
     */
    HashMap<Integer, ArrayList<NaviPrompt>> promptMap = null;

    /**
     * Scales text length into a lead distance in findTriggeredPrompt: textLen = length * 220 /
     * 1000, using integer division.
     */
    public int speedFactor = 220;

    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private static PromptGenerator instance = null;

    /**
     * 播报模式：1 仅导航，2 全部，3 静音（不再自动提示）
     */
    int broadcastMode = 2;

    PromptGenerator() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static PromptGenerator getInstance() {
        if (instance == null) {
            instance = new PromptGenerator();
        }
        return instance;
    }

    /**
     * Returns null for a null route and otherwise returns promptMap itself. Each step gets its own
     * flags: nearFrom marks the last step, and nearNext marks a following step of at most 20 m.
     * These flags pick the wording inside each add* method.
     */
    HashMap<Integer, ArrayList<NaviPrompt>> buildPrompts(NaviRoute route) {
        if (route == null) {
            return null;
        }

        // The map is reused across builds, so prompts from the previous route are cleared here.
        if (promptMap == null) {
            promptMap = new HashMap<Integer, ArrayList<NaviPrompt>>();
        } else {
            promptMap.clear();
        }

        List<NaviStep> steps = route.getSteps();
        // A null step is skipped and gets no map entry, so findTriggeredPrompt returns null for
        // that index.
        for (int i = 0; i < steps.size(); i++) {
            NaviStep step = steps.get(i);
            if (step == null) { // 容错
                continue;
            }
            NaviStep nextStep = null;
            NaviStep preStep = null;
            NaviLatLng prePoint = null;
            long nextLength = 0;
            boolean nearNext = false;
            boolean nearFrom = false;

            // The first step, and a step after a null one, anchor on their own first point. Later
            // steps anchor on the previous step's last point.
            if (i == 0 || steps.get(i - 1) == null) {
                if (step.getPoints() != null && step.getPoints().size() > 0) {
                    prePoint = step.getPoints().get(0);
                }
            } else {
                // Later steps are measured from the previous step's last point, which assumes that
                // step has at least one point.
                preStep = steps.get(i - 1);
                if (preStep != null) {
                    prePoint = preStep.getPoints().get(
                            preStep.getPoints().size() - 1);
                }
            }

            // A following step exists only for non-last steps. The last step instead sets
            // nearFrom, which switches texts to arrival wording.
            if (i < steps.size() - 1) {
                nextStep = steps.get(i + 1);
                if (nextStep != null) {
                    nextLength = nextStep.getLength();
                }
            } else {
                nearFrom = true; // 靠近终点
            }

            // A following step of 20 m or less sets nearNext. The end and start prompts then fold
            // that step's action into the same sentence.
            if (nextStep != null && nextLength <= 20) {
                nearNext = true;
                if ((i + 1) == steps.size()) {
                    nearFrom = true;
                }
            }

            // The start prompt is added only for the route's first step.
            if (i == 0) {
                addFirstSegmentPrompt(i, step, nextStep, nearNext, nearFrom,
                        promptMap);
            }
            // 长道路提示
            if (step.getLength() > 420) {
                // Only steps longer than 420 m get repeating prompts. A step of exactly 420 m gets
                // none.
                addLongSegmentPrompts(i, prePoint, step, nextStep, nearFrom,
                        promptMap);

            }

            // 中道路提示
            if (step.getLength() > 100) {
                // Steps longer than 100 m get one prompt about 20 m after the anchor point.
                addMidSegmentPrompts(i, prePoint, step, nextStep, nearFrom,
                        promptMap);
            }
            // 短道路40米内道路提示
            if (preStep != null && preStep.getLength() < 40
                    && step.getLength() < 40) {
                // Runs only when both this step and the previous one are under 40 m. The first
                // step never qualifies here, because preStep stays null for it.
                addShortSegmentPrompts(i, step, nextStep, nearNext, nearFrom,
                        promptMap);
            }
            // 道路末尾处提示
            addEndSegmentPrompts(i, step, nextStep, nearNext, nearFrom,
                    promptMap);

            // The add* methods skip steps with null points, so a list may not exist yet. One is
            // created so every non-null step ends with an entry, even if it is empty.
            ArrayList<NaviPrompt> promptList = promptMap.get(i);
            if (promptList == null) {
                promptList = new ArrayList<NaviPrompt>();
            }
            // Sorting uses NaviPrompt's own compareTo. removeNearbyPrompts compares neighbours in
            // this order, so it must run after the sort.
            Collections.sort(promptList);
            removeNearbyPrompts(promptList);

            // Stores the sorted, thinned list, which can differ from what the add* methods left in
            // the map.
            promptMap.put(i, promptList);

        }

        return promptMap;

    }

    /**
     * Places a type-1 prompt roughly every 300 m along the step, starting from the anchor latLng.
     * latLng must be non-null, and a null point list adds nothing.
     */
    private void addLongSegmentPrompts(int index, NaviLatLng latLng,
            NaviStep step, NaviStep nextStep, boolean nearTarget,
            HashMap<Integer, ArrayList<NaviPrompt>> pMap) {
        List<NaviLatLng> pointList = step.getPoints();
        if (pointList == null) {
            return;
        }
        ArrayList<NaviPrompt> promptList = pMap.get(index);
        if (promptList == null) {
            promptList = new ArrayList<NaviPrompt>();
        }
        NaviLatLng preCoord = new NaviLatLng(latLng.getLatitude(),
                latLng.getLongitude());
        for (int i = 0; i < pointList.size(); i++) {
            NaviLatLng coord = pointList.get(i);
            // A point counts only once it is more than 300 m from the last placed prompt. Each
            // shape point yields at most one prompt, so a single 700 m gap between two points
            // still gives only one prompt.
            if (ErrorReporter.calculateDistance(preCoord, coord) > 300) {
                NaviLatLng newCoord = ErrorReporter.getPointAtDistance(preCoord, coord,
                        300);

                NaviPrompt tmpPrompt = new NaviPrompt();
                // Distance is measured from the anchor, not from the previous prompt. With points
                // 350 m and 700 m from the anchor, prompts land near 300 and 600.
                tmpPrompt.distance = ErrorReporter.calculateDistance(latLng, newCoord);
                // 剩余路程
                int leftDistance = step.getLength() - tmpPrompt.distance;
                // nearTarget is the last-step flag here. Within the final 300 m, the text states
                // the metres left to arrival instead of the plain keep-walking text.
                if (nearTarget && leftDistance < 300) {
                    tmpPrompt.text = "前方" + leftDistance + "米，到达目的地";
                } else {
                    tmpPrompt.text = "请沿当前道路行走";
                }
                tmpPrompt.point = newCoord;
                tmpPrompt.used = false;
                tmpPrompt.pointIndex = i;
                tmpPrompt.type = 1;
                promptList.add(tmpPrompt);
                // The next 300 m is counted from this prompt's point.
                preCoord = newCoord;

            } else {
                continue;
            }

        }
        pMap.put(index, promptList);

    }

    // 生成中等道路提示
    private void addMidSegmentPrompts(int index, NaviLatLng latLng,
            NaviStep step, NaviStep nextStep, boolean nearTarget,
            HashMap<Integer, ArrayList<NaviPrompt>> pMap) {
        // Adds at most one type-2 prompt, placed 20 m from the anchor toward the first shape point
        // more than 20 m away. It announces the step's action and the next road. If no point lies
        // beyond 20 m, nothing is added.
        List<NaviLatLng> pointsList = step.getPoints();
        if (pointsList == null) {
            return;
        }
        ArrayList<NaviPrompt> promptList = pMap.get(index);
        if (promptList == null) {
            promptList = new ArrayList<NaviPrompt>();
        }
        // 道路开始点
        NaviLatLng preCoord = new NaviLatLng(latLng.getLatitude(),
                latLng.getLongitude());

        for (int i = 0; i < pointsList.size(); i++) {
            NaviLatLng coord = pointsList.get(i);
            if (ErrorReporter.calculateDistance(preCoord, coord) <= 20) {
                continue;

            } else {
                // Uses latLng as the origin, which has the same coordinates as preCoord.
                NaviLatLng newCoord = ErrorReporter.getPointAtDistance(latLng, coord,
                        20);
                NaviPrompt tmpPrompt = new NaviPrompt();
                tmpPrompt.distance = 20;
                // 剩余路程
                int leftDistance = step.getLength() - tmpPrompt.distance;
                // Integer division floors to tens: a 157 m step gives 157 - 20 = 137, which
                // becomes 130.
                leftDistance = (leftDistance / 10) * 10;// 剩余路程向下取整到十米
                // nearTarget is the last-step flag here, so the last step announces arrival
                // instead of a turn.
                if (nearTarget) {
                    tmpPrompt.text = "前方" + leftDistance + "米，到达目的地";
                } else if (nextStep != null && nextStep.getRoadName() != null
                        && !"".equals(nextStep.getRoadName())) {
                    tmpPrompt.text = "前方" + leftDistance + "米，请"
                            + step.getAction() + "进入"
                            + nextStep.getRoadName();
                } else {
                    // An empty or missing next road name uses the unnamed-road wording.
                    tmpPrompt.text = "前方" + leftDistance + "米，请"
                            + step.getAction() + "进入" + "无名路";
                }
                tmpPrompt.point = newCoord;
                tmpPrompt.used = false;
                tmpPrompt.pointIndex = i;
                tmpPrompt.type = 2;
                promptList.add(tmpPrompt);
                // Stops after the first qualifying point, so each step gets at most one such
                // prompt.
                break;
            }
        }
        pMap.put(index, promptList);
    }

    /**
     * Offsets in metres back from a step's end, each giving an end prompt. With the single entry,
     * k is always 0, so the metre figure is left out of the texts.
     */
    private int[] distanceGroup = new int[] { 40 };

    /**
     * Adds one type-3 prompt per distanceGroup offset, placed near the step's end. nearTarget here
     * means the next step is 20 m or less, and nearFromPoint means this is the last step.
     */
    private void addEndSegmentPrompts(int index, NaviStep step,
            NaviStep nextStep, boolean nearTarget, boolean nearFromPoint,
            HashMap<Integer, ArrayList<NaviPrompt>> pMap) {
        List<NaviLatLng> pointsList = step.getPoints();
        if (pointsList == null) {
            return;
        }
        ArrayList<NaviPrompt> promptList = pMap.get(index);
        if (promptList == null) {
            promptList = new ArrayList<NaviPrompt>();
        }
        NaviLatLng endCoord = pointsList.get(pointsList.size() - 1);
        for (int k = 0; k < distanceGroup.length; k++) {
            // Scans backward from the last point for the first point more than 40 m from the end.
            // Index 0 is never checked, so a step whose only far point is its first point gets no
            // end prompt.
            for (int i = pointsList.size() - 1; i > 0; i--) {
                NaviLatLng coord = pointsList.get(i);
                // Check to generate prompt
                if (ErrorReporter.calculateDistance(endCoord, coord) <= distanceGroup[k]) {
                    continue;

                } else {
                    NaviLatLng newCoord = ErrorReporter.getPointAtDistance(endCoord, coord,
                            distanceGroup[k]);
                    NaviPrompt prompt = new NaviPrompt();
                    // Distance is counted from the step start: a 250 m step puts this prompt at
                    // 210.
                    prompt.distance = step.getLength() - distanceGroup[k];
                    // 需要进入下一路
                    if (!nearTarget) {
                        // On the last step, the end prompt announces arrival.
                        if (nearFromPoint) {
                            prompt.text = "前方"
                                    + (k == 0 ? ""
                                            : (distanceGroup[k] + "米"))
                                    + "到达目的地";
                        } else if (nextStep != null
                                && nextStep.getRoadName() != null
                                && !"".equals(nextStep.getRoadName())) {
                            prompt.text = "前方"
                                    + (k == 0 ? ""
                                            : (distanceGroup[k] + "米"))
                                    + "请" + step.getAction() + "进入"
                                    + nextStep.getRoadName();
                        } else {
                            prompt.text = "前方"
                                    + (k == 0 ? ""
                                            : (distanceGroup[k] + "米"))
                                    + "请" + step.getAction() + "进入"
                                    + "无名路";

                        }

                    } else { // 到达目的地
                        // A next step of 20 m or less is merged in: enter the road, then do the
                        // next step's action. If the next road name is null, text is left null,
                        // and findTriggeredPrompt then uses a zero lead.
                        if (!nearFromPoint) {
                            if (nextStep != null
                                    && nextStep.getRoadName() != null) {
                                if (!"".equals(nextStep.getRoadName())) {

                                    prompt.text = "前方"
                                            + (k == 0 ? ""
                                                    : (distanceGroup[k] + "米"))
                                            + "请" + step.getAction()
                                            + "进入" + nextStep.getRoadName()
                                            + ",然后请" + nextStep.getAction();
                                } else {
                                    prompt.text = "前方"
                                            + (k == 0 ? ""
                                                    : (distanceGroup[k] + "米"))
                                            + "请" + step.getAction() + "进入"
                                            + "无名路" + ",然后请" + nextStep.getAction();
                                }
                            }

                        } else if (nextStep != null
                                && nextStep.getRoadName() != null
                                && !"".equals(nextStep.getRoadName())) {
                            prompt.text = "前方"
                                    + (k == 0 ? ""
                                            : (distanceGroup[k] + "米"))
                                    + "请" + step.getAction() + "进入"
                                    + nextStep.getRoadName() + ",然后到达目的地";
                        } else
                            prompt.text = "前方"
                                    + (k == 0 ? ""
                                            : (distanceGroup[k] + "米"))
                                    + "请" + step.getAction() + "进入"
                                    + "无名路" + ",然后到达目的地";

                    }
                    prompt.point = newCoord;
                    prompt.used = false;
                    // Index of the shape point beyond the offset, within this step's own point
                    // list.
                    prompt.pointIndex = i;
                    prompt.type = 3;
                    promptList.add(prompt);
                    break;
                }
            }
        }
        pMap.put(index, promptList);
    }

    /**
     * Adds one type-0 prompt 5 m past the step's first point, for runs of very short steps. The
     * last point is excluded from the scan. nearTarget is not read.
     */
    private void addShortSegmentPrompts(int index, NaviStep step,
            NaviStep nextStep, boolean nearTarget, boolean nearFromPoint,
            HashMap<Integer, ArrayList<NaviPrompt>> pMap) {
        List<NaviLatLng> pointsList = step.getPoints();
        if (pointsList == null) {
            return;
        }
        ArrayList<NaviPrompt> promptList = pMap.get(index);
        if (promptList == null) {
            promptList = new ArrayList<NaviPrompt>();
        }
        // 道路开始点
        NaviLatLng startCoord = pointsList.get(0);
        for (int i = 0; i < pointsList.size() - 1; i++) {
            NaviLatLng coord = pointsList.get(i);
            // 5米当中提示
            if (ErrorReporter.calculateDistance(startCoord, coord) <= 5) {
                continue; // 继续搜索

            } else {
                // 增加提示
                NaviLatLng newCoord = ErrorReporter.getPointAtDistance(startCoord, coord,
                        5);
                NaviPrompt tmpPrompt = new NaviPrompt();
                tmpPrompt.distance = 5;
                // 需要进入下一路
                if (nearFromPoint) {
                    // On the last step, only arrival is announced.
                    tmpPrompt.text = "前方到达目的地";

                } else if (nextStep != null
                        && nextStep.getRoadName() != null
                        && !"".equals(nextStep.getRoadName())) {
                    tmpPrompt.text = "前方" + "请" + step.getAction()
                            + "进入" + nextStep.getRoadName();
                } else {
                    tmpPrompt.text = "前方" + "请" + step.getAction()
                            + "进入" + "无名路";
                }
                tmpPrompt.point = newCoord;
                tmpPrompt.used = false;
                tmpPrompt.pointIndex = i;
                // Type 0 is the lowest rank, so removeNearbyPrompts drops this prompt first when
                // it sits close to another one.
                tmpPrompt.type = 0;
                promptList.add(tmpPrompt);
                break;
            }
        }
        pMap.put(index, promptList);
    }

    /**
     * Adds one type-4 prompt on the first shape point of step 0, with distance 0. It needs at
     * least two points, because the loop stops before the last one. The wording follows the same
     * nearTarget and nearFromPoint split as the end prompt.
     */
    private void addFirstSegmentPrompt(int index, NaviStep step,
            NaviStep nextStep, boolean nearTarget, boolean nearFromPoint,
            HashMap<Integer, ArrayList<NaviPrompt>> pMap) {
        List<NaviLatLng> pointsList = step.getPoints();
        if (pointsList == null) {
            return;
        }
        ArrayList<NaviPrompt> promptList = pMap.get(index);
        if (promptList == null) {
            promptList = new ArrayList<NaviPrompt>();
        }
        int leftDistance = step.getLength();// 首地址剩余距离
        // The step length is floored to tens and left out of the text below 40. For example, 38
        // becomes 30 and is omitted, while 47 becomes 40 and is spoken as 40 m.
        leftDistance = (leftDistance / 10) * 10;// 剩余路程向下取整到十米

        // 起点处提示
        for (int k = 0; k < pointsList.size() - 1; k++) {
            NaviLatLng coord = pointsList.get(k);

            NaviPrompt prompt = new NaviPrompt();
            // Only the first point can produce a prompt, and only for step 0. Every other k is
            // skipped.
            if (index == 0 && k == 0) {
                prompt.distance = 0;
            } else {
                continue;
            }

            if (!nearTarget) {
                if (nearFromPoint) {
                    prompt.text = "前方"
                            + (leftDistance < 40 ? ""
                                    : (leftDistance + "米"))
                            + "到达目的地";
                } else if (nextStep != null && nextStep.getRoadName() != null
                        && !"".equals(nextStep.getRoadName())) {
                    prompt.text = "前方"
                            + (leftDistance < 40 ? "" : (leftDistance + "米"))
                            + "请" + step.getAction() + "进入"
                            + nextStep.getRoadName();
                } else {
                    prompt.text = "前方"
                            + (leftDistance < 40 ? "" : (leftDistance + "米"))
                            + "请" + step.getAction() + "进入"
                            + "无名路";
                }
            } else { // 到达目的地
                if (!nearFromPoint) {
                    if (nextStep != null && nextStep.getRoadName() != null) {
                        if (!"".equals(nextStep.getRoadName())) {
                            prompt.text = "前方"
                                    + (leftDistance < 40 ? "": (leftDistance + "米"))
                                    + "请" + step.getAction() + "进入"
                                    + nextStep.getRoadName()
                                    + ",然后请" + nextStep.getAction();
                        } else {
                            prompt.text = "前方"
                                    + (leftDistance < 40 ? "": (leftDistance + "米"))
                                    + "请" + step.getAction() + "进入"
                                    + "无名路"
                                    + ",然后请" + nextStep.getAction();
                        }
                    }

                } else if (nextStep != null
                        && nextStep.getRoadName() != null
                        && !"".equals(nextStep.getRoadName())) {
                    prompt.text = "前方" + (leftDistance < 40 ? "" : (leftDistance + "米"))
                            + "请" + step.getAction() + "进入"
                            + nextStep.getRoadName() + ","
                            + "然后到达目的地";
                } else
                    prompt.text = "前方" + (leftDistance < 40 ? "" : (leftDistance + "米"))
                            + "请" + step.getAction() + "进入"
                            + "无名路" + ","
                            + "然后到达目的地";

            }
            prompt.point = coord;
            prompt.used = false;
            prompt.pointIndex = k;
            prompt.type = 4;
            promptList.add(prompt);
            // The map is written only when a prompt is added. buildPrompts still stores a list for
            // the step afterwards.
            pMap.put(index, promptList);
            break;
        }

    }

    /**
     * 删除相邻距离较近的提示
     */
    private void removeNearbyPrompts(List<NaviPrompt> promptList) {
        // An empty list skips the loop, because its bound is -1.
        if (promptList == null || promptList.size() == 1) {
            return;
        }

        for (int i = 0; i < promptList.size() - 1; i++) {
            NaviPrompt prompt1 = promptList.get(i);
            NaviPrompt prompt2 = promptList.get(i + 1);
            // Neighbours less than 60 apart in distance clash. For example, a long-road prompt at
            // 300 and an end prompt at 310 differ by 10, so one of them is removed.
            if (prompt2.distance - prompt1.distance < 60) {
                // The higher type wins, and a tie removes the earlier prompt. This gives the rank
                // start (4) > end (3) > mid (2) > long (1) > short (0).
                if (prompt2.type >= prompt1.type) {
                    promptList.remove(prompt1);
                } else {
                    promptList.remove(prompt2);
                }
                // the survivor is compared with the next prompt too
                i--;
            }
        }
        return;

    }

    /**
     * @param index 当前Index
     * @param position 当前GPS经纬度坐标
     */

    NaviPrompt buildRemainingPrompt(int index, int curPointIndex,
            NaviLatLng position, NaviRoute route, int speedFactor) {
        // 最终返回的提示
        NaviPrompt retPrompt = null;
        // Builds a one-off text giving the distance from curPointIndex to where the next step
        // begins. Only text is set on the result. Returns null when route, position or promptMap
        // is null. The speedFactor argument is not read, and position is only checked for null.
        if (route == null) {
            return retPrompt;
        }
        if (position == null) {
            return null;
        }
        if (promptMap == null) {
            return null;
        }

        int distanceLength = 0;
        List<NaviLatLng> points = route.getRoutePoints();
        List<NaviStep> steps = route.getSteps();

        NaviStep retRoad = null;
        NaviStep nextRoad = null;
        // 取当前Index
        if (steps != null && index < steps.size()) {
            retRoad = steps.get(index);
            if (index < steps.size() - 1) {
                nextRoad = steps.get(index + 1);
            }
            // The last step has no next step, so it never gets a remaining-distance prompt.
            if (nextRoad == null) {
                return null;
            }

            int startPointIndex = curPointIndex;
            int endPointIndex = nextRoad.getStartPointIndex();

            if (points != null && endPointIndex < points.size()) {
                if (startPointIndex < endPointIndex) {

                    // Sums the route segments from curPointIndex up to point endPointIndex - 1.
                    // For example, with cur 10 and the next step starting at 14, the segments
                    // summed are 10-11, 11-12 and 12-13.
                    for (int m = startPointIndex; m < endPointIndex - 1; m++) {
                        NaviLatLng curPoint = points.get(m);
                        NaviLatLng nextPoint = points.get(m + 1);
                        distanceLength += ErrorReporter.calculateDistance(curPoint,
                                nextPoint);
                    }

                }
            }

        }

        int leftDistance = 0;
        // Zero covers a bad index, missing points, and a current index already at or past the next
        // step's start. All of these return null.
        if (distanceLength == 0) {
            return null;
        } else {
            leftDistance = distanceLength;// 剩余路程

        }
        // Rounds up to tens: 123 becomes 130, and 120 stays 120.
        leftDistance = ((leftDistance + 9) / 10) * 10;// 剩余路程向上取整到十米

        String currentAction = retRoad.getAction();
        String stepDescri = retRoad.getDescription();
        NaviPrompt tmpPrompt = new NaviPrompt();
        // 到达目的地
        if ("到达目的地".equals(stepDescri)) {
            // The metre figure is spoken only above 40, so exactly 40 is left out here, unlike the
            // start prompt's cutoff.
            tmpPrompt.text = "前方" + (leftDistance > 40 ? (leftDistance + "米") : "")
                    + ",到达目的地";
            retPrompt = tmpPrompt;
        }
        // 需要进入下一路
        else {
            // A null or empty action gives no prompt at all.
            if (!"".equals(currentAction) && currentAction != null) {
                if (nextRoad != null) {
                    String nextRoadName = nextRoad.getRoadName();
                    if (nextRoadName == null || nextRoadName.equals("")) {
                        tmpPrompt.text = "前方"
                                + (leftDistance > 40 ? (leftDistance + "米") : "")
                                + ",请" + currentAction + "进入"
                                + "无名路";
                    } else {
                        tmpPrompt.text = "前方"
                                + (leftDistance > 40 ? (leftDistance + "米") : "")
                                + ",请" + currentAction + "进入"
                                + nextRoadName;
                    }

                } else {
                    tmpPrompt.text = "前方"
                            + (leftDistance > 40 ? (leftDistance + "米") : "")
                            + ",请" + currentAction;
                }
                retPrompt = tmpPrompt;
            } else {
                retPrompt = null;
            }
        }

        return retPrompt;
    }

    /**
     * Returns the first unused prompt of step index that lies at or ahead of curPointIndex and is
     * close enough to position, and marks it used. Each prompt therefore fires at most once per
     * build. route must be non-null.
     */
    NaviPrompt findTriggeredPrompt(int index, int curPointIndex,
            NaviLatLng position, NaviRoute route, int speedFactor) {
        // Mode 3 is the only broadcastMode value tested in this class.
        if (promptMap == null || broadcastMode == 3) { // 异常处理; 静音时不提示
            return null;
        }
        ArrayList<NaviPrompt> promptList = promptMap.get(index);
        if (promptList == null) {
            return null;
        }
        int size = promptList.size();

        // 根据当前curPointIndex，得到当前在整个路线规划中的位置
        int preLength = 0;
        List<NaviStep> steps = route.getSteps();
        if (steps != null && index < steps.size()) {
            // Adds up the point counts of all earlier steps, end - start + 1 each, with null steps
            // counting 0. This turns a step-local prompt.pointIndex into a route-wide index.
            for (int i = 0; i < index; i++) {
                NaviStep road = steps.get(i);
                int pointsLen = 0;
                if (road != null) {
                    pointsLen += road.getEndPointIndex()
                            - road.getStartPointIndex() + 1;
                }
                preLength += pointsLen;
            }
        }

        for (int i = 0; i < size; i++) {
            NaviPrompt prompt = promptList.get(i);
            if (prompt == null) {
                continue;
            }

            // A prompt whose point index is already behind the current point is skipped, even if
            // it was never spoken.
            if (curPointIndex <= prompt.pointIndex + preLength) {
                if (prompt.used == true) {
                    continue;
                }
                // 计算提前说给用户距离
                int textLen = 0;
                if (prompt.text != null) {
                    // Uses the field, not the parameter: a 12-character text gives 12 * 220 / 1000
                    // = 2.
                    textLen = (prompt.text.length() * this.speedFactor) / 1000;
                }

                // The lead is textLen times the speedFactor argument. With textLen 2 and an
                // argument of 3, the prompt fires once position is within 16 of prompt.point.
                if (ErrorReporter.calculateDistance(position, prompt.point)
                        - textLen * speedFactor < 10) {
                    // Marking the prompt stops it from firing again on later position updates.
                    prompt.used = true;
                    return prompt;
                }
            } else {
                continue;
            }
        }
        return null;
    }

    void reset() {

    }

    /**
     * 停止播报：丢弃当前路线的提示，直到下一次buildPrompts
     */
    void stopSound() {
        // Callers that still hold the map from buildPrompts keep its prompts. The next build
        // allocates a new map, because this field is null.
        promptMap = null;
    }

}
