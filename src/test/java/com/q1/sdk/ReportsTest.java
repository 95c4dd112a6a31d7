/*
 * Checks the reports and analytics events the SDK sends for lifecycle, role, custom-event and
 * payment calls, and how a refused login, a closed login page and an unreachable server end. Each
 * test launches the game, drives the SDK, then polls the test server. report picks the count-th
 * report of a tag made by this device. events flushes Sensors Analytics and collects events by
 * name. Signatures are rebuilt with join and AccountUtil.hash and compared with the Sign the SDK
 * sent.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.ui.DialogManager;
import com.q1.stub.StubServer;
import com.q1.survival.Q1OverseaSDK;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportsTest extends SdkTestBase {
    /**
     * Ends every signed string built here: join appends it after the last underscore, and the
     * payment sign appends it directly to the order fields.
     */
    private static final String KEY = "q1-local-app-key";

    /**
     * The count-th report of this tag from this device: a report of an earlier test may still arrive.
     */
    private static Map<String, String> report(int tag, int count) throws Exception {
        // The await lambda can only reach an effectively final local, so the list object stays and
        // only its content is rebuilt.
        List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
        await(() -> {
            // Rebuilt from scratch on each poll, so a report seen in an earlier pass is not
            // counted twice.
            reports.clear();
            for (Map<String, String> r : StubServer.reports(tag)) {
                // A report with no UUID field is kept; one carrying another device's UUID is
                // skipped.
                if (!r.containsKey("UUID") || r.get("UUID").equals(AccountUtil.getUuid()))
                    reports.add(r);
            }
            return reports.size() >= count;
        });
        // count is 1-based: report(9, 3) waits for three matching tag-9 reports and returns the
        // one at index 2.
        return reports.get(count - 1);
    }

    private static String join(Map<String, String> r, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Each key adds its value and an underscore, so join(r, "A", "B") with A=1 and B=2
            // gives "1_2_" followed by KEY; a missing key adds "null_".
            sb.append(r.get(key)).append('_');
        }
        return sb + KEY;
    }

    /** This device's Sensors Analytics events of this name at the server; it is asked to send what it stored. */
    private static List<JSONObject> events(String name, int count) throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        await(() -> {
            // Flushes before each look because Sensors Analytics keeps events on the device until
            // they are sent.
            SensorsDataAPI.sharedInstance().flush();
            events.clear();
            for (JSONObject e : StubServer.events()) {
                // getString throws when an event lacks the name or the uuid property; that
                // exception leaves await and fails the test.
                if (name.equals(e.getString("event")) && AccountUtil.getUuid().equals(e.getJSONObject("properties").getString("uuid")))
                    events.add(e);
            }
            return events.size() >= count;
        });
        // Kept in the server's order, which the isFirst checks below depend on.
        return events;
    }

    @Test
    public void theGamesLifecycleReportsWithOnlineTimeAndAnalytics() throws Exception {
        launchGame();
        // The first tag-9 report of a launch is onCreate with startNum 1, and the onStart report
        // is the third.
        Map<String, String> create = report(9, 1);
        assertEquals("onCreate", create.get("action"));
        assertTrue(create.get("ExtInfo").contains("\"startNum\":1"));
        Map<String, String> start = report(9, 3);
        assertEquals("onStart", start.get("action"));
        // Sign is the hash of these fields joined by underscores with KEY appended, in exactly
        // this order.
        assertEquals(AccountUtil.hash(join(start, "PID", "APPID", "OS", "MOD", "VER", "MAC", "UUID", "RADID",
                "RSID", "StartTime")), start.get("Sign"));
        assertEquals("onResume", report(9, 4).get("action"));

        // Four seconds pass before the guest login and three after it, so the pause reports 4 + 3
        // = 7 seconds of app time and 3 of game time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        Q1PlatformSDK.guestLogin(loginCallback);
        await(() -> logins.size() == 1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        controller.pause().stop();
        Map<String, String> pause = report(9, 5);
        assertEquals("onPause", pause.get("action"));
        assertEquals("7", pause.get("AppOnline"));
        assertEquals("3", pause.get("GameOnline"));

        // A full second cycle: its onStart is the sixth tag-9 report and its onDestroy the ninth.
        controller.restart().resume().pause().stop().destroy();
        assertEquals("onStart", report(9, 6).get("action"));
        assertEquals("onDestroy", report(9, 9).get("action"));
        // Only the device's first on_start has isFirst 1; the restart's on_start has 0.
        List<JSONObject> starts = events("on_start", 2);
        assertEquals(1, starts.get(0).getJSONObject("properties").getInt("isFirst"));
        assertEquals(0, starts.get(1).getJSONObject("properties").getInt("isFirst"));
        // Waits for two on_pause events to reach the server; the list itself is not read.
        events("on_pause", 2);
    }

    @Test
    public void roleAndEventReportsReachTheServer() throws Exception {
        launchGame();
        // roleCreate sends a tag-10 report with Action create and the actor id passed in.
        Q1PlatformSDK.roleCreate(1, 3015001, "42", 1, "Hero");
        Map<String, String> create = report(10, 1);
        assertEquals("create", create.get("Action"));
        assertEquals("42", create.get("ActorID"));
        assertEquals(AccountUtil.hash(join(create, "APPID", "MAC", "UUID", "RADID", "RSID", "LoginTime", "ServerID")),
                create.get("Sign"));

        Q1PlatformSDK.roleLogin(1, 3015001, "42", 1, "Hero");
        assertEquals("login", report(10, 2).get("Action"));
        // levelUp sends a tag-11 report signed over its own fields: with User u, the hashed text
        // is "1001_3015001_u_Hero_2_" followed by KEY.
        Q1PlatformSDK.levelUp(1, 3015001, "42", 2, "Hero");
        Map<String, String> update = report(11, 1);
        assertEquals("2", update.get("ActorLevel"));
        assertEquals(AccountUtil.hash(TextUtils.join("_", new Object[]{"1001", 3015001, update.get("User"), "Hero", 2, KEY})),
                update.get("Sign"));
        Q1PlatformSDK.loginInfo(1, 3015001, "42", 2, "Hero", "buy");
        // The last argument of loginInfo appears as purchased in ExtInfo.
        assertTrue(report(10, 3).get("ExtInfo").contains("\"purchased\":\"buy\""));
        Q1PlatformSDK.startEvent("tutorial", "step=3");
        // A custom event is a tag-9 report whose action is the event name, and it carries the
        // actor id set by the role calls above.
        Map<String, String> event = report(9, 5);
        assertEquals("tutorial", event.get("action"));
        assertEquals("42", event.get("ActorID"));

        // Values set on Q1OverseaSDK feed the next user report: level 9, with the event's second
        // argument as purchased.
        Q1OverseaSDK.getInstance().setActorInfo("Knight", 9);
        Q1OverseaSDK.getInstance().userEventReported("1001", "login", "1001");
        Map<String, String> user = report(10, 4);
        assertEquals("9", user.get("ActorLevel"));
        assertTrue(user.get("ExtInfo").contains("\"purchased\":\"login\""));
    }

    @Test
    public void paymentReportsAreSignedWithTheOrder() throws Exception {
        launchGame();
        // Money strings become hundredths: "6.00" gives Amount 600 and "19.99" gives 1999.
        Q1PlatformSDK.reportPayment(1, "42", 3015001, "gem60", "6.00", "USD");
        Map<String, String> first = report(14, 1);
        assertEquals("600", first.get("Amount"));
        assertEquals("USD", first.get("CurrencyType"));
        // Here the signed text is plain concatenation with no underscores: "1001" then "gem60"
        // then KEY.
        assertEquals(AccountUtil.hash("1001" + "gem60" + KEY), first.get("Sign"));
        Q1PlatformSDK.reportPayment(1, "42", 3015001, "order-7", "gem60", "19.99", "TWD");
        assertEquals("1999", report(14, 2).get("Amount"));
        // The overload taking the server id as a string plus an order id passes both into the
        // report unchanged.
        Q1PlatformSDK.reportPayment(1, "42", "3015002", "order-8", "gem60", "1", "KRW");
        Map<String, String> third = report(14, 3);
        assertEquals("3015002", third.get("ServerID"));
        assertEquals("order-8", third.get("OrderID"));
        // A money string that is not a decimal is reported, as 0.
        Q1PlatformSDK.reportPayment(1, "42", 3015001, "order-9", "gem60", "six", "USD");
        assertEquals("0", report(14, 4).get("Amount"));
    }

    @Test
    public void failureAnswersFailedExchangesAndCancelledRequests() throws Exception {
        // The account exists on the server, so the later login fails on the password alone.
        StubServer.addAccount("alice", "secret1");
        launchGame();
        Q1PlatformSDK.login(loginCallback);
        idle();
        type("q1switch_account", "alice");
        type("q1switch_pwd", "wrong-password");
        click("q1switch_login");
        await(() -> logins.size() == 1);
        // The server's refusal reaches onError as code 4 with its string resource, and the same
        // text is shown as a toast.
        assertEquals("error 4 " + string("Q1_Resp_Login_4"), logins.get(0));
        assertEquals(string("Q1_Resp_Login_4"), ShadowToast.getTextOfLatestToast());

        type("q1switch_pwd", "secret1");
        // performClick does not run the looper, so the login is sent and the page is closed before
        // any answer is handled.
        view("q1switch_login").performClick();
        view("q1toolbar_close").performClick();
        // Two login requests have reached the server: the refused one and this one.
        await(() -> StubServer.requests("login").size() == 2);
        // Gives the background answer time to arrive before the looper runs, so any callback it
        // posts would be seen.
        Thread.sleep(200);
        idle();
        // A login answered after its page was closed reaches no callback and leaves no valid
        // session.
        assertEquals(1, logins.size());
        assertFalse(Q1PlatformSDK.sessionValid());

        // With the server down, the guest login fails on the network; finally restarts the server
        // even when await times out.
        StubServer.stop();
        try {
            Q1PlatformSDK.guestLogin(loginCallback);
            await(() -> logins.size() == 2);
        } finally {
            StubServer.start();
        }
        // A failed exchange reaches onError as -9 with its string resource, and the current dialog
        // is no longer showing.
        assertEquals("error -9 " + string("Q1_Resp_Common_N9"), logins.get(1));
        assertFalse(DialogManager.currentDialog.isShowing());
    }
}
