package com.amap.api.im.listener;

/**
 * Receives the result of route planning; on success the route arrives as JSON text.
 */
public interface IMRoutePlanningListener {
    
    /**
     * 路径规划成功
     * @param json 规划成功返回的json格式数据
     */
    void onPlanningSuccess(String json);

    /**
     * 路径规划失败
     * @param errorCode 失败的状态码(详见枚举类型)
     */
    void onPlanningFailure(RoutePLanningStatus errorCode);
}
