/*
 * Builds the parameter maps for report requests: device and app statistics for lifecycle and
 * custom events, and actor data for login-style reports. Each builder fills a fresh map from
 * AppConfig, AccountUtil and SdkContext, folds an optional "k=v;k=v" string into a JSON ExtInfo,
 * then signs selected fields with the sign key through AccountUtil.hash. buildStatParams keeps its
 * map in the static params field so buildSignature can read it, and it is synchronized so that
 * another call cannot swap the map while it is being signed.
 */
package com.q1.sdk.network.response;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.Logger;
import com.q1.sdk.core.ResultInfoStore;
import com.q1.sdk.core.SdkContext;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ReportDataBuilder {

	/**
	 * Holds the map of the stat call in progress; buildStatParams assigns it and buildSignature
	 * reads it, so buildSignature only gives a meaningful result inside that method.
	 */
	private static volatile HashMap<String, Object> params;

	/**
	 * Collects the identity and actor fields first and adds Sign last, because computeSign reads
	 * fields that must already be in the map.
	 */
	static HashMap<String, Object> buildLoginParams(String action, int serverID, int actorId, String actorName,
			int actorLevel, String user, String extInfo) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("APPID", AppConfig.getAppId());
		params.put("ServerID", serverID);
		params.put("ActorID", actorId);
		params.put("ActorName", actorName);
		params.put("ActorLevel", actorLevel);
		params.put("User", user);
		params.put("PID", AppConfig.getPid());
		params.put("IP", getIpAddress(true));
		params.put("MAC", getMacAddress());
		params.put("UUID", AccountUtil.getUuid());
		params.put("RADID", AppConfig.getRadid());
		params.put("RSID", AppConfig.getRsid());
		params.put("LoginTime", AccountUtil.getCurrentTime());
		params.put("Action", action);
		JSONObject ob = new JSONObject();
		try {
			if (extInfo != null) {
				// An extInfo such as "lv=3;vip=1" becomes {"lv":"3","vip":"1"}; a piece that does
				// not split into exactly two parts, such as "a=b=c" or "flag", is dropped.
				String[] exInfos = extInfo.split(";");
				for (String exInfo : exInfos) {
					if (exInfo != null) {
						String[] item = exInfo.split("=");
						if (item.length == 2) {
							String key = item[0];
							String value = item[1];
							if (key != null && value != null) {
								ob.put(key, value);
							}
						}
					}
				}
			}
			// These keys are put after the parsed pairs, so they overwrite any extInfo keys with
			// the same name.
			ob.put("sdkver", "1.2.5");
			ob.put("_androidid", AccountUtil.getAndroidId());
			if (SdkContext.getInstance().isEmulator()) {
				ob.put("simulator", 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("ExtInfo", ob.toString());
		params.put("Sign", computeSign(params));
		return params;
	}

	static HashMap<String, Object> buildCreateParams() {
		return buildStatParams("onCreate", null);
	}

	/**
	 * Returns the MAC address from the current Wi-Fi connection info, or "" when no connection
	 * info is available.
	 */
	static String getMacAddress() {
		Context context = SdkContext.getInstance().getContext();
		WifiManager wifi = (WifiManager) context.getSystemService(Context
				.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null) {
			return info.getMacAddress();
		}
		return "";
	}

	/**
	 * 获取经纬度
	 *
	 * @return "纬度,经度"，无权限或无法定位时为"0,0"
	 */
	private static String getLocation() {
		String location = "0,0";
		Context context = SdkContext.getInstance().getActivity();
		if (!AccountUtil.hasPermission(context, AccountUtil.Permission.ACCESS_COARSE_LOCATION)) {
			Log.d("ZetaSDK", "permission.ACCESS_COARSE_LOCATION is not permission");
			return location;
		}
		// Keeps four decimal places, e.g. 31.234567 becomes "31.2346".
		DecimalFormat decimalFormat = new DecimalFormat("#####0.0000");
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		try {
			LocationManager locationManager = (LocationManager) SdkContext.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
			// Takes the last cached fix from the best enabled provider that fits the coarse,
			// low-power criteria instead of requesting a new fix; any exception leaves the result
			// at "0,0".
			Location lastKnownLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, true));
			if (lastKnownLocation != null) {
				location = decimalFormat.format(lastKnownLocation.getLatitude()) + "," + decimalFormat.format(lastKnownLocation.getLongitude());
			}
		}catch (SecurityException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		Logger.info("ZetaSDK", "ZetaSDKLocation: " + location);
		return location;

	}

	/**
	 * 构建game paused参数信息
	 */
	static HashMap<String, Object> buildPauseParams() {
		return buildStatParams("onPause", null);
	}

	/**
	 * 构建game resume参数信息
	 */
	static HashMap<String, Object> buildResumeParams() {
		return buildStatParams("onResume", null);
	}

	/**
	 * Reads the shared params map, so every joined field, StartTime included, must be put before
	 * this runs; a field that is absent joins as "null".
	 */
	private static String buildSignature() {
		String key = AccountUtil.getSignKey();
		String sourceString = TextUtils.join("_", new Object[]{
				params.get("PID"),
				params.get("APPID"),
				params.get("OS"),
				params.get("MOD"),
				params.get("VER"),
				params.get("MAC"),
				params.get("UUID"),
				params.get("RADID"),
				params.get("RSID"),
				params.get("StartTime"),
				key
		});
		return AccountUtil.hash(sourceString);
	}

	/**
	 * 构建game start参数信息
	 */
	static HashMap<String, Object> buildStartParams() {
		return buildStatParams("onStart", null);
	}

	static HashMap<String, Object> buildEventParams(String action, String extInfo) {
		return buildStatParams(action, extInfo);
	}

	/**
	 * Uses the same scheme as buildSignature but over the login fields of the given map;
	 * reportActorAction builds the same string inline.
	 */
	private static String computeSign(HashMap<String, Object> params) {
		String key = AccountUtil.getSignKey();
		String sourceString = TextUtils.join("_", new Object[]{
				params.get("APPID"),
				params.get("MAC"),
				params.get("UUID"),
				params.get("RADID"),
				params.get("RSID"),
				params.get("LoginTime"),
				params.get("ServerID"),
				key
		});
		return AccountUtil.hash(sourceString);
	}

	/**
	 * byHttps 为true时返回第一个非回环IPv4地址，否则返回第一个非回环IPv6地址（大写，去掉zone后缀）
	 *
	 * @return IP地址，找不到时为""
	 */
	static String getIpAddress(boolean byHttps) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						if (byHttps) {
							if (isIPv4) {
								return sAddr;
							}
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								// For example, "fe80::1%wlan0" gives "FE80::1".
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} // for now eat exceptions
		return "";
	}

	/**
	 * [构建游戏基本统计参数信息]
	 */
	private static synchronized HashMap<String, Object> buildStatParams(String action, String extInfo) {
		// Each call assigns a new map, so a map returned earlier is not altered by later calls.
		params = new HashMap<String, Object>();
		params.put("APPID", AppConfig.getAppId());
		params.put("OS", "Android");
		params.put("MOD", Build.MODEL);
		params.put("VER", Build.VERSION.RELEASE);
		params.put("UUID", AccountUtil.getUuid());
		params.put("RADID", AppConfig.getRadid());
		params.put("RSID", AppConfig.getRsid());
		params.put("PID", AppConfig.getPid());
		JSONObject ob = new JSONObject();
		try {
			if (extInfo != null) {
				String[] exInfos = extInfo.split(";");
				for (String exInfo : exInfos) {
					if (exInfo != null) {
						String[] item = exInfo.split("=");
						if (item.length == 2) {
							String key = item[0];
							String value = item[1];
							if (key != null && value != null) {
								ob.put(key, value);
							}
						}
					}
				}
			}
			ob.put("sdkver", "1.2.5");
			ob.put("_androidid", AccountUtil.getAndroidId());
			// Only onCreate adds startNum; action must not be null here.
			if (action.equals("onCreate")) {
				ob.put("startNum", AppConfig.getStartNum());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("ExtInfo", ob.toString());
		// StartTime and MAC must be in params before buildSignature runs; Location, ConnType and
		// every field added after Sign are not part of the signature.
		params.put("StartTime", AccountUtil.getCurrentTime());
		params.put("MAC", getMacAddress());
		params.put("Location", getLocation());
		params.put("ConnType", getNetworkType());
		// 生成Sign数据
		params.put("Sign", buildSignature());
		params.put("action", action);
		if (!TextUtils.isEmpty(SdkContext.advertisingId))
			params.put("advertising_id", SdkContext.advertisingId);
		else
			params.put("advertising_id", "");
		params.put("imei1", AccountUtil.getImei());
		params.put("imei2", AccountUtil.getImei2());
		params.put("android_id", AccountUtil.getAndroidId());
		// The online counters from SdkContext are attached only for onPause or onDestroy;
		// onDestroy can only arrive through buildEventParams.
		if ("onPause".equals(action)
				|| "onDestroy".equals(action)) {
			params.put("AppOnline", SdkContext.appOnline);
			params.put("GameOnline", SdkContext.gameOnline);
		}

		// ActorID is added only once SdkContext reports that an actor exists.
		if (SdkContext.getInstance().hasActor) {
			params.put("ActorID", ResultInfoStore.getRoleId());
		}
		return params;
	}

	/**
	 * 获取网络类型
	 *
	 * @return WIFI/4G/""
	 */
	private static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) SdkContext.getInstance().getContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Returns "" when there is no active or available network; any type other than Wi-Fi,
		// Ethernet included, is reported as "4G".
		if (networkInfo == null || (!networkInfo.isAvailable())) {
			return "";
		}
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "4G";
	}
}
