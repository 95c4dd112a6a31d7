package com.q1.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.q1.survival.Q1OverseaSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.Arrays;

/**
 * The README's start: Unity's part and no more. Robolectric launches GameMainActivity, a receiver
 * registers with Q1OverseaSDK.init and login() is called; then it prints what Unity received and
 * what the screen shows. Run it with: mvn test -Dtest=UnityExample
 */
public class UnityExample extends SdkTestBase {
    @Test
    public void start() throws Exception {
        launchGame();
        boolean ready = Q1OverseaSDK.getInstance().init("SDKManager", "OnSdkMessage");
        Q1OverseaSDK.getInstance().login();
        idle();
        System.out.println("SDK ready: " + ready);
        System.out.println("Unity received: " + UnityPlayer.sentMessages.size() + " message(s)");
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("  " + Arrays.toString(message));
        }
        System.out.println("Screen shows:");
        print(topPage().getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
