/*
 * Shared setup for the SDK tests. Before each test it starts and empties the test server, then
 * clears the SDK's static state by reflection, because singletons outlive a single test in the
 * same process. After each test it dismisses every page. Helpers launch the game activity, run the
 * main looper, poll conditions, and find, click and fill views on the top page by resource name.
 * Login outcomes are kept as strings in logins for whole-string comparison.
 */
package com.q1.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.ui.DialogManager;
import com.q1.stub.StubServer;
import com.q1.survival.GameMainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server and the game as Unity does, and plays a user on the SDK's pages.
 * The SDK keeps singletons, so their state from an earlier test is cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected ActivityController<GameMainActivity> controller;
    protected GameMainActivity activity;
    /**
     * Each entry is "login <userId>" or "error <code> <message>", in the order the callbacks came.
     */
    protected final List<String> logins = new ArrayList<String>();

    protected final IQ1SdkLoginCallback loginCallback = new IQ1SdkLoginCallback() {
        @Override
        public void onLogin(Q1UserInfo user) {
            logins.add("login " + user.getUserId());
        }

        @Override
        public void onError(int code, String message) {
            logins.add("error " + code + " " + message);
        }
    };

    @Before
    public void resetAndStart() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Nulling these statics makes the next access build fresh objects; a field name that does
        // not match throws NoSuchFieldException and fails every test.
        clear("com.q1.sdk.database.HistoryDbHelper", "instance");
        clear("com.q1.sdk.database.dao.AccountHistoryDao", "instance");
        clear("com.q1.sdk.core.ResultInfoStore", "prefs");
        clear("com.q1.survival.Q1OverseaSDK", "_inst");
        // UserInfoStore's instance is kept, but its callbacks and user info are cleared so a
        // callback from an earlier test cannot receive this test's results.
        Object store = field("com.q1.sdk.core.UserInfoStore", "instance").get(null);
        for (String name : new String[]{"loginCallback", "listener", "bindingCallback", "userInfo"}) {
            Field f = store.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(store, null);
        }
        field("com.q1.sdk.core.UserInfoStore", "binding").setBoolean(store, false);
        DialogManager.dialogStack.clear();
        DialogManager.currentDialog = null;
        // The online-time counters start at zero, which the AppOnline and GameOnline checks rely
        // on.
        SdkContext.appOnline = 0;
        SdkContext.gameOnline = 0;
        // Messages sent to Unity are collected here and read after a run, so they are emptied per
        // test.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void dismissPages() {
        DialogManager.dismissAll();
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void clear(String className, String name) throws Exception {
        // A null receiver works only for static fields.
        field(className, name).set(null, null);
    }

    /**
     * Launches the game's activity as Unity's launcher does; its onCreate initialises the SDK.
     */
    protected GameMainActivity launchGame() {
        // setup runs create, start and resume; idle then runs whatever those posted to the main
        // looper.
        controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: requests answer on a background thread.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall time; a condition that first holds on the last pass
        // still returns, because the check comes before the deadline test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs main-looper posts before each check, because background answers are delivered
            // through the looper.
            idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            Thread.sleep(10);
        }
    }

    protected static int id(String name) {
        SdkContext sdk = SdkContext.getInstance();
        // Ids are looked up by name in the SDK's context, so launchGame must run first; an unknown
        // name gives 0.
        return sdk.getContext().getResources().getIdentifier(name, "id", sdk.getContext().getPackageName());
    }

    protected static String string(String name) {
        SdkContext sdk = SdkContext.getInstance();
        return sdk.getString(sdk.getContext().getResources().getIdentifier(name, "string", sdk.getContext().getPackageName()));
    }

    protected static Dialog topPage() {
        // Returns the top of DialogManager's stack, or null when no page is open.
        return DialogManager.dialogStack.isEmpty() ? null : DialogManager.dialogStack.peek();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(String name) {
        // Throws NullPointerException when no page is open; returns null when the top page lacks
        // the view, which tests use as a presence check.
        return (T) topPage().findViewById(id(name));
    }

    protected static void click(String name) {
        view(name).performClick();
        // Unlike type, click runs the looper, so the page's reaction is finished when it returns.
        idle();
    }

    protected static void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }
}
