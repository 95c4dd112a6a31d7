/*
 * Unity game activity that starts the SDK wrapper. onCreate stores the activity in the static
 * mActivity and reads game_config.json from assets to override the debug, logcat and region
 * defaults. It then applies these values to the Q1OverseaSDK singleton and initialises it with
 * this activity. Lifecycle callbacks and activity results go to Q1PlatformSDK after the superclass
 * has handled them. Static helpers let other code reach the activity, its package name, the SDK
 * singleton and asset text.
 */
package com.q1.survival;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class GameMainActivity extends UnityPlayerActivity {

    public static String Tag = "Q1SDK Debug";
    //开启关闭debug日志及logcat
    boolean enableDebug = true;
    boolean enableLogcat = true;
    /**
     * These defaults stay in use whenever the config file, or one of its keys, can't be read.
     */
    int regionCode = 2;

    public static GameMainActivity mActivity;
    GameMainActivity _mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(Tag, "调用了mActivity===============onCreate");
        // Must be set before InitSDK, because ReadConfig reaches the assets through getActivity,
        // which returns this field.
        mActivity = this;
        InitSDK();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Q1PlatformSDK.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Q1PlatformSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化SDK
     */
    void InitSDK() {
        // Runs first so the three setters receive the file's values instead of the field defaults.
        ReadConfig();
        GetSDK().setDebug(enableDebug);
        GetSDK().setLogcat(enableLogcat);
        GetSDK().setRegion(regionCode);
        GetSDK().initSDK(this);
    }

    void ReadConfig() {
        try {
            String configJson = getJson("game_config.json");
            Q1OverseaSDK.debugLog("读取的文本内容：" + configJson);
            JSONObject root = new JSONObject(configJson);
            // Keys are read in order, so a missing or mistyped key stops parsing at that point.
            // Values already read are kept and the rest stay at their defaults. A null text from
            // getJson also fails here and is caught.
            enableDebug = root.getBoolean("enableDebug");
            enableLogcat = root.getBoolean("enableLogcat");
            regionCode = root.getInt("regionCode");
            Q1OverseaSDK.debugLog("GameMainActivity解析json成功,enableDebug：" + enableDebug + ",enableLogcat：" + enableLogcat+",regionCode:"+regionCode);
        } catch (Exception e) {
            Q1OverseaSDK.debugLog("GameMainActivity解析json失败:" + e.toString());
        }
    }

    /**
     * 读取Asset文件夹下文件
     */
    public static String getJson(String fileName) {
        AssetManager am = getActivity().getBaseContext().getAssets();
        try (InputStream inputStream = am.open(fileName);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuffer stringBuffer = new StringBuffer();
            String line = "";

            // Lines are joined without separators, which is harmless for JSON but drops line
            // breaks from other text.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            return stringBuffer.toString();
        } catch (IOException e) {
            Q1OverseaSDK.debugLog(fileName + "读取失败：" + e.toString());
            // Callers get null on a read failure; try-with-resources closes both streams either
            // way.
            return null;
        }
    }

    /**
     * 获取activity对象
     */
    public static GameMainActivity getActivity() {
        return mActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Tag, "【调用】onResume方法");
        Q1PlatformSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(Tag, "【调用】onPause方法");
        Q1PlatformSDK.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Q1PlatformSDK.onDestroy();
    }

    public static Q1OverseaSDK GetSDK() {
        return Q1OverseaSDK.getInstance();
    }

    public static String GetPackageName() {
        // Returns an empty string when onCreate has not yet set the activity, or when the lookup
        // throws.
        if (mActivity == null)
            return "";
        try {
            return mActivity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //标记海外服游戏
    public static boolean IsOversearsSDK() {
        return true;
    }

}
