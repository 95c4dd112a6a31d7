// Stand-in for the MyCard payment SDK (stubs/): opens the pay screen for result; answer() plays that screen, unpaid unless setPaid(true).
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {

    private static final int REQUEST_CODE = 9999;

    private static volatile boolean paid = false;

    public MyCardSDK(Context context) {
    }

    public void StartPayActivityForResult(Activity activity, String[] authCodes) {
        Intent intent = new Intent("tw.com.mycard.paymentsdk.PAY");
        intent.putExtra("authCode", authCodes[0]);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** A test's own call only: true makes the pay screen report paid, false restores unpaid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The result data the pay screen gives back for this request. */
    public static Intent answer(Intent request) {
        Map<String, Object> result = new HashMap<>();
        result.put("returnCode", "1");
        result.put("payResult", paid ? "3" : "0");
        result.put("facTradeSeq", request.getStringExtra("authCode"));
        result.put("returnMsg", paid ? "Paid" : "Not paid");
        return new Intent().putExtra(Config.PaySDK_Result, new JSONObject(result).toString());
    }
}
