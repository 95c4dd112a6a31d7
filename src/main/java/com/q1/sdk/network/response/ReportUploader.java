/*
 * Public entry points that turn game events into report requests sent in the background. Lifecycle
 * and custom events use ReportDataBuilder's stat maps, actor events use its login maps or maps
 * built here, and payments and role updates build and sign their own maps. Every send goes through
 * sendAsync, which gives Request.call a task that passes a request tag and the map to
 * ReportClient, along with one shared single-thread executor. The tags are 9 for player info, 10
 * for actor reports, 11 for role updates and 14 for payments.
 */
package com.q1.sdk.network.response;

import android.text.TextUtils;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.Logger;
import com.q1.sdk.core.ResultInfoStore;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.core.task.Request;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUploader {

	/**
	 * One worker thread shared by all reports.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * 上报记录一次create调用事件
	 */
	public static void reportCreate() {
		HashMap<String, Object> params = ReportDataBuilder.buildCreateParams();
		sendPlayerInfo(params);
	}

	/**
	 * 上报记录一次游戏挂起事件
	 */
	public static void reportPause() {
		HashMap<String, Object> params = ReportDataBuilder.buildPauseParams();
		sendPlayerInfo(params);
	}

	/**
	 * 上报记录一次游戏重新回到前台事件
	 */
	public static void reportResume() {
		HashMap<String, Object> params = ReportDataBuilder.buildResumeParams();
		sendPlayerInfo(params);
	}

	/**
	 * 上报记录一次游戏启动事件
	 */
	public static void reportStart() {
		HashMap<String, Object> params = ReportDataBuilder.buildStartParams();
		sendPlayerInfo(params);
	}

	/**
	 * value is an optional "k=v;k=v" string that becomes ExtInfo.
	 */
	public static void reportEvent(String event, String value) {
		HashMap<String, Object> params = ReportDataBuilder.buildEventParams(event, value);
		sendPlayerInfo(params);
	}

	private static void sendRoleUpdate(final HashMap<String, Object> params) {
		sendAsync(11, params);
	}

	private static void sendActorReport(final HashMap<String, Object> params) {
		sendAsync(10, params);
	}

	/**
	 * Builds the map inline instead of using buildLoginParams; the Sign string uses computeSign's
	 * order (APPID, MAC, UUID, RADID, RSID, LoginTime, ServerID, then the key), but no ExtInfo is
	 * added and PID is sent as a string.
	 */
	public static void reportActorAction(int serverId, String userName, int actorId, String actorName, int actorLevel, String action) {
		String appId = AppConfig.getAppId();
		String pid = String.valueOf(AppConfig.getPid());
		String mac = ReportDataBuilder.getMacAddress();
		String ip = ReportDataBuilder.getIpAddress(true);
		String uuid = AccountUtil.getUuid();
		String radid = AppConfig.getRadid();
		String rsid = AppConfig.getRsid();
		String loginTime = AccountUtil.getCurrentTime();
		String sign = AccountUtil.hash(appId + "_" + mac + "_" + uuid + "_" + radid + "_" + rsid + "_" + loginTime + "_" + serverId + "_" + AccountUtil.getSignKey());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("APPID", appId);
		params.put("ServerID", serverId);
		params.put("User", userName);
		params.put("Action", action);
		params.put("ActorName", actorName);
		params.put("MAC", mac);
		params.put("UUID", uuid);
		params.put("RADID", radid);
		params.put("RSID", rsid);
		params.put("LoginTime", loginTime);
		params.put("ActorLevel", actorLevel);
		params.put("ActorID", actorId);
		params.put("PID", pid);
		params.put("Sign", sign);
		params.put("IP", ip);
		sendActorReport(params);
	}

	public static void reportCreateRole(int serverId, int actorId, String actorName, int actorLevel, String userName) {
		HashMap<String, Object> params =
				ReportDataBuilder.buildLoginParams("create", serverId, actorId, actorName, actorLevel, userName, null);
		sendActorReport(params);

	}

	public static void reportLogin(int serverId, int actorId, String actorName, int actorLevel, String userName) {
		HashMap<String, Object> params =
				ReportDataBuilder.buildLoginParams("login", serverId, actorId, actorName, actorLevel, userName, null);
		sendActorReport(params);

	}

	public static void reportRoleUpdate(int serverId, int actorId, String actorName, int actorLevel, String userName) {
		String appId = AppConfig.getAppId();
		String pid = String.valueOf(AppConfig.getPid());

		// Signs APPID, ServerID, user, actor name and level with the key, e.g. "a_3_u_n_10_key"
		// before hashing; ActorID and PID are sent but not signed.
		String sourceString = TextUtils.join("_", new Object[]{
				appId,
				serverId,
				userName,
				actorName,
				actorLevel,
				AccountUtil.getSignKey()
		});
		String sign = AccountUtil.hash(sourceString);
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("APPID", appId);
		params.put("ServerID", serverId);
		params.put("User", userName);
		params.put("ActorName", actorName);
		params.put("ActorLevel", actorLevel);
		params.put("ActorID", actorId);
		params.put("PID", pid);
		params.put("Sign", sign);

		sendRoleUpdate(params);
	}

	private static void sendPlayerInfo(final HashMap<String, Object> params) {
		sendAsync(9, params);
	}

	/**
	 * The task captures params and reads it later on the worker thread, so the map should not
	 * change after it is passed in.
	 */
	private static void sendAsync(final int requestTag, final HashMap<String, Object> params) {
		Request.call(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				ReportClient.send(requestTag, params);
				return null;
			}
		}, executor);

	}

	/**
	 * Works like reportLogin, but with an action chosen by the caller and optional ExtInfo pairs.
	 */
	public static void reportAction(int serverId, int actorId, String actorName, int actorLevel, String userName, String action, String extInfo) {
		HashMap<String, Object> params =
				ReportDataBuilder.buildLoginParams(action, serverId, actorId, actorName, actorLevel, userName, extInfo);
		sendActorReport(params);

	}

	/**
	 * Defaults the currency to CNY.
	 */
	public static void reportPayment(int serverId, String userName, String ExchangeMoney, String FoodNameID, String OrderID, String PayResult, int actorLevel) {
		reportPaymentWithCurrency(serverId, userName, ExchangeMoney, FoodNameID, OrderID, PayResult, actorLevel, "CNY");
	}

	public static void reportPaymentWithCurrency(int serverId, String userName, String ExchangeMoney, String FoodNameID, String OrderID, String PayResult, int actorLevel, String currency) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("APPID", AppConfig.getAppId());
		params.put("OS", "android");
		params.put("PID", AppConfig.getPid());
		params.put("OrderID", OrderID);
		params.put("UUID", AccountUtil.getUuid());
		params.put("ServerID", serverId);
		params.put("User", userName);
		params.put("ActorName", ResultInfoStore.getRoleName());
		params.put("ActorID", ResultInfoStore.getRoleId());
		params.put("ActorLevel", actorLevel);
		params.put("IP", ReportDataBuilder.getIpAddress(true));
		params.put("CurrencyType", currency);
		int payNum;
		try {
			// ExchangeMoney is given in whole units and sent in hundredths, e.g. "6.00" gives 600
			// and "12.5" gives 1250. Digits beyond two places are truncated by intValue.
			payNum = new BigDecimal(ExchangeMoney).movePointRight(2).intValue();
			Logger.debug("Kestrel", "payNum: " + payNum);
		} catch (Exception e) {
			// A money string that is not a decimal is reported as 0.
			payNum = 0;
		}
		params.put("Amount", payNum);
		// Here ExtInfo carries device identifiers and the time zone, not pairs from the caller.
		JSONObject ob = new JSONObject();
		try {
			ob.put("_imei", AccountUtil.getImei());
			ob.put("_androidid", AccountUtil.getAndroidId());
			ob.put("_deviceid", AccountUtil.getDeviceId());
			ob.put("_tz", AccountUtil.getTimeZone());
			if (SdkContext.getInstance().isEmulator()) {
				ob.put("simulator", 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("ExtInfo", ob.toString());
		String appId = AppConfig.getAppId();
		// The payment Sign joins APPID, OrderID and the sign key with no separator, so only those
		// three values feed the signature.
		String sourceString = appId + OrderID + AccountUtil.getSignKey();
		String sign = AccountUtil.hash(sourceString);
		params.put("Sign", sign);
		sendAsync(14, params);

	}
}
