/*
 * Drives MyCard payments. createOrder asks the server for an order and launches the MyCard SDK
 * payment screen with the returned authcode. handlePayResult parses the SDK result and reports a
 * completed payment through notifyPayResult, and outcomes reach payCallback as onPay or onError.
 * When that report fails, the result is kept in the "q1MyCardData" preferences keyed by
 * facTradeSeq. resendPendingOrders later sends each stored entry again and deletes it once the
 * server accepts it.
 */
package com.q1.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.core.callback.DialogCallback;
import com.q1.sdk.network.response.HttpRequest;
import com.q1.sdk.network.response.ResponseCallback;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * Single shared instance reached through getInstance. The payCallback field is read when each
 * response arrives, not when the request starts, so a later setPayCallback also changes where
 * earlier pending payments report.
 */
public class MyCardManager {

    private DialogCallback orderRequest = new DialogCallback();
    private IQ1SdkPayCallback payCallback;

    public static MyCardManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    static class SingletonHolder
    {
        private static final MyCardManager INSTANCE = new MyCardManager();
    }

    /**
     * The game's callback for the payment that is started next.
     */
    public void setPayCallback(IQ1SdkPayCallback callback) {
        payCallback = callback;
    }

    private void payFailed(int code, String message) {
        if (payCallback != null)
            payCallback.onError(code, message);
    }

    /**
     * Amounts and ids are passed to addOrder as given and are not checked here. Errors come back
     * through onFailure with a code and a string resource id.
     */
    public void createOrder(String ChannelRole, String QRole, String OrderNo,
                            final String StrAmount, String OrdDescr, String devStr, String QUserId) {

        // The leading 2 is passed to addOrder unchanged. Every order request shares the same
        // orderRequest instance.
        HttpRequest.addOrder(2,QUserId,ChannelRole,QRole,OrderNo,StrAmount,OrdDescr,devStr,new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {

                Logger.log("Tobin MOrderAdd json: " + json.toString());
                String authcode = json.optString("authcode", "");
                Log.e("AuthCode", authcode);
                // An empty or missing authcode ends the flow here without calling payCallback, so
                // the game gets neither onPay nor onError.
                if (TextUtils.isEmpty(authcode)) {
                    return;
                }

                // The MyCard SDK is optional at runtime
                try {
                    // Checking first avoids the NoClassDefFoundError that constructing MyCardSDK
                    // would throw when the library is absent. In that case the game is not
                    // notified either.
                    Class.forName("tw.com.mycard.paymentsdk.MyCardSDK");
                } catch (ClassNotFoundException e) {
                    Logger.log("tw.com.mycard.paymentsdk.MyCardSDK is null");
                    return;
                }

                MyCardSDK mycardsdk = new MyCardSDK(SdkContext.getInstance().getContext());
                mycardsdk.StartPayActivityForResult(SdkContext.getInstance().getActivity(), new String[]{authcode});
            }

            @Override
            public void onFailure(int code, int msgId) {

                Logger.log("Tobin MOrderAdd code: " + code + " //msgId:" + msgId);
                // payCallback is told first. Then the toast text is chosen by code: 2 gives the
                // account message, 1 the signature message, and any other code the generic retry
                // message.
                payFailed(code, SdkContext.getInstance().getString(msgId));
                if (code == 2) {
                    Toast.makeText(SdkContext.getInstance().getContext(),
                            "User account incorrect!", Toast.LENGTH_LONG).show();
                } else if (code == 1) {
                    Toast.makeText(SdkContext.getInstance().getContext(),
                            "Order signature error", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SdkContext.getInstance().getContext(), "The order number failed. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }, orderRequest);
    }

    /**
     * Takes onActivityResult arguments. Any requestCode other than 9999 is ignored, so results of
     * unrelated activities pass through untouched.
     */
    public void handlePayResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9999) {
            if (Activity.RESULT_OK == resultCode) {
                Log.e("Q1SDK", "mycardsdk onActivityResult Activity.RESULT_OK");

                try {
                    // The SDK returns its result as a JSON string extra under
                    // Config.PaySDK_Result. A parse failure lands in the catch below, which only
                    // prints the trace and calls neither onPay nor onError.
                    final JSONObject payResult = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                    Log.e("Q1SDK", "mycardsdk PaySDK_Result:" + payResult.toString());
                    // Only the pair returnCode "1" with payResult "3" is sent to the server. Any
                    // other pair, such as returnCode "1" with payResult "2", goes to the else
                    // branch and is reported as error -1 with returnMsg.
                    if ("1".equals(payResult.optString("returnCode")) && "3".equals(payResult.optString("payResult"))) {

                        HttpRequest.notifyPayResult(payResult.toString(), new ResponseCallback() {

                            @Override
                            public void onSuccess(JSONObject json) {
                                // onPay receives the facTradeSeq from the SDK result, not anything
                                // from the server reply json.
                                Logger.log("MyCardNotify onActivityResult onResponse json：" + json);
                                if (payCallback != null)
                                    payCallback.onPay(payResult.optString("facTradeSeq"));
                            }

                            @Override
                            public void onFailure(int code, int msgId) {
                                // Keep the result locally so it can be resent later
                                savePurchase(SdkContext.getInstance().getContext(), payResult);
                                Logger.log("MyCardNotify onActivityResult onError code：" + code);
                                // The game still gets onError even though the result was stored
                                // for a later resend.
                                payFailed(code, SdkContext.getInstance().getString(msgId));
                            }
                        }, new DialogCallback());

                    } else {
                        final String returnMsg = payResult.optString("returnMsg");

                        Toast.makeText(SdkContext.getInstance().getContext(), "SDK交易失敗，returnMsg：" + returnMsg, Toast.LENGTH_LONG).show();
                        payFailed(-1, returnMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                Toast.makeText(SdkContext.getInstance().getContext(), "取消交易!", Toast.LENGTH_LONG).show();
                // Any result other than RESULT_OK is reported with resultCode as the error code
                // and the same text as the toast.
                payFailed(resultCode, "取消交易!");
            }
        }
    }

    /**
     * Stores purchases as one JSON object keyed by facTradeSeq under "q1MyCardData_purchase".
     * Example: with nothing stored, saving {"facTradeSeq":"A1"} writes {"A1":{"facTradeSeq":"A1"}}
     * and returns commit's synchronous result. Saving the same seq again leaves the entry
     * unchanged and returns false.
     */
    private boolean savePurchase(Context context, JSONObject purchase) {
        SharedPreferences settings = context.getSharedPreferences("q1MyCardData", Context.MODE_PRIVATE);

        String purchasesStr = settings.getString("q1MyCardData_purchase", null);

        JSONObject purchases;
        try {
            if (purchasesStr == null) {
                purchases = new JSONObject();
            } else {
                purchases = new JSONObject(purchasesStr);
            }

            // A missing facTradeSeq throws JSONException here; it is caught, and the method
            // returns false.
            if (!purchases.has(purchase.getString("facTradeSeq"))) {
                purchases.put(purchase.getString("facTradeSeq"), purchase);
                return settings.edit().putString("q1MyCardData_purchase", purchases.toString()).commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes the entry under the purchase's facTradeSeq and rewrites the whole object. Does
     * nothing when nothing is stored or the key is absent.
     */
    private static void removePurchase(Context context, JSONObject purchase) {
        SharedPreferences settings = context.getSharedPreferences("q1MyCardData", Context.MODE_PRIVATE);

        String purchasesStr = settings.getString("q1MyCardData_purchase", null);
        if (purchasesStr == null) {
            return;
        }

        JSONObject purchases;
        try {
            purchases = new JSONObject(purchasesStr);

            if (purchases.has(purchase.getString("facTradeSeq"))) {
                purchases.remove(purchase.getString("facTradeSeq"));
                settings.edit().putString("q1MyCardData_purchase", purchases.toString()).commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every stored purchase as a list, or an empty list when none are stored. If parsing
     * fails partway, the catches below return the entries read so far.
     */
    private List<JSONObject> loadPendingPurchases(Context context) {
        SharedPreferences settings = context.getSharedPreferences("q1MyCardData", Context.MODE_PRIVATE);
        String purchasesStr = settings.getString("q1MyCardData_purchase", null);
        List<JSONObject> list = new ArrayList<>();
        if (purchasesStr == null) {
            return list;
        }

        try {
            JSONObject purchases = new JSONObject(purchasesStr);
            for (Iterator it = purchases.keys(); it.hasNext(); ) {
                list.add(purchases.getJSONObject(it.next().toString()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Each stored purchase is sent in its own notifyPayResult request. A success removes it, while
     * a failure keeps it for the next call. Nothing is reported to payCallback here.
     */
    public void resendPendingOrders(Context context) {
        List<JSONObject> purchases = loadPendingPurchases(context);
        if (purchases.size() > 0) {
            Log.i("Q1SDK", "SharedPreferences MyCard Local payResult: " + purchases.toString());
            for (final JSONObject purchase : purchases) {
                Log.i("Q1SDK", purchase.toString());
                HttpRequest.notifyPayResult(purchase.toString(), new ResponseCallback() {

                    @Override
                    public void onSuccess(final JSONObject json) {
                        Logger.log("MyCardOrderResult onResponse json：" + json);
                        removePurchase(context, purchase);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        Logger.log("MyCardOrderResult onError code：" + code);

                    }
                }, new DialogCallback());
            }
        }
    }
}
