/*
 * Callbacks for map taps, chosen suggested places, and marker taps that open a meet by id.
 */
package com.calratix.adoutian.delegate;

import com.amap.api.maps.model.LatLng;
import com.calratix.adoutian.model.SuggestPOI;

/**
 * 用于地图中的事件代理
 * <p/>
 * 包括点击地图、选择建议的地址、点击附近的竖起标记
 */
public interface MapDelegate {
    void mapClick(LatLng point);

    void suggestClick(SuggestPOI suggestPOI);

    void jumpToMeet(String meetId);
}
