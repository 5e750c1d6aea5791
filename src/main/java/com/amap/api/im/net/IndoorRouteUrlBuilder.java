/*
 * Builds signed indoor route request URLs for two server formats. Each build method fills a sorted
 * map with the same fixed fields (source, building, key, algorithm, charset). It then adds start
 * and stop fields whose layout depends on the server type it is given. buildSignedUrl turns that
 * map into a query string, appends an MD5 signature and a timestamp, and puts the host from
 * getServerUrl in front. The key is read once in the constructor from the shared static server
 * type, and every build method returns an empty string while that key is null.
 */
package com.amap.api.im.net;

import android.content.Context;

import com.amap.api.im.util.IMUtils;

import java.util.Map;
import java.util.TreeMap;

public class IndoorRouteUrlBuilder extends RouteRequestBase {

  private final String lbsHost = "https://restapi.amap.com";
  private final String lbsPath = "/v3/indoor/indoorroute";

  private final String lbsTestHost = "https://10.218.134.118";
  private final String lbsTestPath = "/v3/indoor/indoorroute";

  private final String aosHost = "https://m5.amap.com";
  private final String aosPath = "/ws/transfer/navigation/indoor";

  private final String aosTestHost = "https://10.101.66.34";
  private final String aosTestPath = "/ws/mapapi/indoor_maps";
  
  /**
   * Static, so every builder shares it. It picks the key in the constructor; the host is the one of
   * the server type each build method is given.
   */
  private static ServerType serverType = ServerType.LBS;
    
    public ServerType getServerType() {
        return serverType;
    }

    /**
     * Loads the key for the static server type, not for the type a later build call passes. Every
     * instance starts with algorithmType "0".
     */
    public IndoorRouteUrlBuilder(Context context) {
        this.context = context;
        key = loadKey(this.context, serverType);
        algorithmType = "0";
    }

    public String buildRouteFromPointToId(String fromFloor, String fromX,
            String fromY, String toId, ServerType serverType) {
        // A null key yields no URL at all: the caller gets an empty string rather than a request
        // without a key.
        if(key == null) {
            return "";
        }
        String totalurl = "";
        // Only LBS and AOS are handled. For LBS_TEST, AOS_TEST or null, totalurl stays empty and
        // is returned as is.
        if(serverType == ServerType.LBS){
            // TreeMap keeps its keys in sorted order, so any walk over params sees them in that
            // fixed order whatever order they were put in. This gives a stable order for the query
            // string and the signed content.
            Map<String,String> params = new TreeMap<String,String>();
            
            params.put("from", from);
            params.put("restype", "1");
            params.put("buildingid", buildingId);
            params.put("key", key);

            // The point end is sent with idtype "3" and the id end with "1".
            params.put("startidtype", "3");
            // LBS packs a point into one value as x,y,floor. With fromX "12.5", fromY "30" and
            // fromFloor "2" this gives start=12.5,30,2.
            params.put("start", fromX + "," + fromY + "," + fromFloor);
            
            params.put("stopidtype", "1");
            params.put("stop", toId);
            
            params.put("algorithmtype", algorithmType);
            params.put("charset", charset);
            //传入MD5加密
            totalurl = buildSignedUrl(params, serverType);
        }
        else if(serverType == ServerType.AOS){
          Map<String,String> params = new TreeMap<String,String>();
          
          params.put("from", from);
          params.put("restype", "1");
          params.put("buildingid", buildingId);
          params.put("key", key);

          // AOS sends the same point as three separate keys (startx, starty, startfloor) instead
          // of one packed value, and names the id end stopid rather than stop.
          params.put("startidtype", "3");
          params.put("startx", fromX);
          params.put("starty", fromY);
          params.put("startfloor", fromFloor);
          
          params.put("stopidtype", "1");
          params.put("stopid", toId);
          
          params.put("algorithmtype", algorithmType);
          params.put("charset", charset);
          //传入MD5加密
          totalurl = buildSignedUrl(params, serverType);
        }
        
        return totalurl;
    }

    /**
     * according to start poi id and end poi, build the Indoor
     * route url.
     * 
     * @param fromID
     *            start poi id
     * @param toID
     *            end poi id
     * @param serverType
     *            server type
     */
    public String buildRouteById(String fromID, String toID,
            ServerType serverType) {
        if(key == null) {
            return "";
        }
        String totalurl = "";
        // Both ends are ids here, so each idtype is "1" and each id is passed through unchanged.
        if (serverType == ServerType.LBS) {
            Map<String,String> params = new TreeMap<String,String>();
            
            params.put("from", from);
            params.put("restype", "1");
            params.put("buildingid", buildingId);
            params.put("key", key);

            params.put("startidtype", "1");
            params.put("start", fromID);
            
            params.put("stopidtype", "1");
            params.put("stop", toID);
            
            params.put("algorithmtype", algorithmType);
            params.put("charset", charset);
            //传入MD5加密
            totalurl = buildSignedUrl(params, serverType);
        }
        else if (serverType == ServerType.AOS) {
          Map<String,String> params = new TreeMap<String,String>();
          
          params.put("from", from);
          params.put("restype", "1");
          params.put("buildingid", buildingId);
          params.put("key", key);

          params.put("startidtype", "1");
          params.put("startid", fromID);
          
          params.put("stopidtype", "1");
          params.put("stopid", toID);
          
          params.put("algorithmtype", algorithmType);
          params.put("charset", charset);
          //传入MD5加密
          totalurl = buildSignedUrl(params, serverType);
        }
        
        return totalurl;
    }

    public String buildRouteFromIdToPoint(String fromID, String toFloor,
            String toX, String toY, ServerType serverType) {
        if(key == null) {
            return "";
        }
        String totalurl = "";
        if(serverType == ServerType.LBS){
            Map<String,String> params = new TreeMap<String,String>();
            
            params.put("from", from);
            params.put("restype", "1");
            params.put("buildingid", buildingId);
            params.put("key", key);

            params.put("startidtype", "1");
            params.put("start", fromID);
            
            params.put("stopidtype", "3");
            // The stop point uses the same x,y,floor packing as the start point in
            // buildRouteFromPointToId.
            params.put("stop", toX + "," + toY + "," + toFloor);
            
            params.put("algorithmtype", algorithmType);
            params.put("charset", charset);
            //传入MD5加密
            totalurl = buildSignedUrl(params, serverType);
        }
        else if(serverType == ServerType.AOS){
          Map<String,String> params = new TreeMap<String,String>();
          
          params.put("from", from);
          params.put("restype", "1");
          params.put("buildingid", buildingId);
          params.put("key", key);

          params.put("startidtype", "1");
          params.put("startid", fromID);
          
          params.put("stopidtype", "3");
          // For AOS the stop point is split into stopx, stopy and stopfloor, mirroring the start
          // fields of the other methods.
          params.put("stopx", toX);
          params.put("stopy", toY);
          params.put("stopfloor", toFloor);
          
          params.put("algorithmtype", algorithmType);
          params.put("charset", charset);
          //传入MD5加密
          totalurl = buildSignedUrl(params, serverType);
        }
        
        return totalurl;
    }

    public String buildRouteFromPointToPoint(String fromFloor, String fromX,
            String fromY, String toFloor, String toX, String toY,
            ServerType serverType) {
        if(key == null) {
            return "";
        }
        String totalurl = "";
        if (serverType == ServerType.LBS) {
            Map<String,String> params = new TreeMap<String,String>();
            
            params.put("from", from);
            params.put("restype", "1");
            params.put("buildingid", buildingId);
            params.put("key", key);

            // Both ends are points, so both idtypes are "3" and each end is packed on its own.
            params.put("startidtype", "3");
            params.put("start", fromX + "," + fromY +","+ fromFloor);
            
            params.put("stopidtype", "3");
            params.put("stop", toX + "," + toY +","+ toFloor);
            
            params.put("algorithmtype", algorithmType);
            params.put("charset", charset);
            //传入MD5加密
            totalurl = buildSignedUrl(params, serverType);
            
        }
        else if (serverType == ServerType.AOS) {
          Map<String,String> params = new TreeMap<String,String>();
          
          params.put("from", from);
          params.put("restype", "1");
          params.put("buildingid", buildingId);
          params.put("key", key);

          params.put("startidtype", "3");
          params.put("startx", fromX);
          params.put("starty", fromY);
          params.put("startfloor", fromFloor);
          
          params.put("stopidtype", "3");
          params.put("stopx", toX);
          params.put("stopy", toY);
          params.put("stopfloor", toFloor);
          
          params.put("algorithmtype", algorithmType);
          params.put("charset", charset);
          //传入MD5加密
          totalurl = buildSignedUrl(params, serverType);
        }
        
        return totalurl;
    }

    /*传入MD5加密信息*/
    private String buildSignedUrl(Map<String, String> params, ServerType serverType) {

        // The signed content joins the sign key, the app package name, the timestamp cut to
        // seconds and the parameter content, separated by colons. All of them depend on context,
        // so context must be set.
        String skey = getSignKey(context);
        String prefix = skey + ":" + context.getPackageName();
        String concatString = getSignContent(params);
        String ts = String.valueOf(System.currentTimeMillis());
        // Sets the second-to-last digit of the millisecond timestamp to '1'. For example,
        // "1234567890123" becomes "1234567890113".
        ts = replaceCharAt(ts, ts.length() - 2, '1');
        // substring drops the last three digits, so the digest covers seconds only. In the example
        // the digest uses "1234567890", while the full ts is sent below.
        String contentBeforeDigest = prefix + ":"
                + ts.substring(0, ts.length() - 3) + ":" + concatString;
        String scode = IMUtils.getMd5StandardString(contentBeforeDigest);
        // scode and ts are appended after the sorted parameters, so they always end the query.
        StringBuffer parameter = new StringBuffer(getQueryString(params));
        parameter.append("&scode=" + scode);
        parameter.append("&ts=" + ts);

        // The host of the server type the URL is built for.
        String baseUrl = getServerUrl(serverType) + "?";

        String totalUrl = baseUrl + parameter;
        return totalUrl;
    }
    
    /**
     * Like getServerType, this reports the shared static type, not the type a build call was
     * given.
     */
    @Override
    public ServerType getCurrentServerType() {
        return serverType;
    }

    /**
     * Maps each of the four server types to its host and path. Any other value, including null,
     * gives an empty string, which leaves the URL as just "?" followed by the query.
     */
    private String getServerUrl(ServerType serverType) {
        String serverUrl = "";
        if (serverType == ServerType.LBS) {
            serverUrl = lbsHost + lbsPath;
        } else if (serverType == ServerType.LBS_TEST) {
            serverUrl = lbsTestHost + lbsTestPath;
        } else if (serverType == ServerType.AOS) {
            serverUrl = aosHost + aosPath;
        } else if (serverType == ServerType.AOS_TEST) {
            serverUrl = aosTestHost + aosTestPath;
        }

        return serverUrl;
    }
}
