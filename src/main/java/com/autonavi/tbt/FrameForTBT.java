package com.autonavi.tbt;

import com.amap.api.navi.model.NaviInfo;

/**
 * 步行导航的回调：由使用导航的程序实现并交给WalkNaviRouter
 */
public interface FrameForTBT {
	/**
	 * 到达目的地
	 */
	void arriveWay(int id);

	/**
	 * 算路状态：1 成功，3 网络失败，4 状态错误，5 数据错误，13-19 服务错误码
	 */
	void setRouteRequestState(int state);

	/**
	 * 播放语音：1 系统/手动提示，2 导航提示
	 */
	void playNaviSound(int type, String text);

	void updateNaviInfo(NaviInfo info);

	void endEmulatorNavi();

	void offRoute();

	void carLocationChange(CarLocation location);
}
