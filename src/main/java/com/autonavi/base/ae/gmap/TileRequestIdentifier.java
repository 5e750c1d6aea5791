package com.autonavi.base.ae.gmap;

import android.net.Uri;

import java.util.Map;

final class TileRequestIdentifier {
    /**
     * Names the tile a request fetches as "z/x/y" from its query values (the parsed query map, or
     * the url's own query when there is none); "unknown" when one of them is missing.
     */
    static String create(String url, Map<String, String> queryMap) {
        String x = value(url, queryMap, "x");
        String y = value(url, queryMap, "y");
        String z = value(url, queryMap, "z");
        if (x == null || y == null || z == null) {
            return "unknown";
        }
        return z + "/" + x + "/" + y;
    }

    private static String value(String url, Map<String, String> queryMap, String key) {
        if (queryMap != null) {
            return queryMap.get(key);
        }
        return url == null ? null : Uri.parse(url).getQueryParameter(key);
    }
}
