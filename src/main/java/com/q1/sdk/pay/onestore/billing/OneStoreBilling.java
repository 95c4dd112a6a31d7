/*
 * Wraps a remote in-app billing service: it binds to the service, then runs each billing call
 * (query, buy, support check, consume, login) on one background thread and reports results through
 * listener callbacks. A successful connect stores the bound BillingService in a shared field, and
 * every call except launchLogin checks that field first, showing a not-installed message when it
 * is null. A purchase takes two steps: launchPurchase starts the purchase screen with request code
 * 1024 and keeps the listener. The host activity must then pass its onActivityResult here so that
 * the result reaches that listener.
 */
package com.q1.sdk.pay.onestore.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.Logger;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import onestore.iap.billing.service.BillingService;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OneStoreBilling {

    public interface ErrorListener {

        /**
         * error callback
         *
         * @param code    error code
         * @param message error message
         */
        void onError(int code, String message);

    }

    public interface ConnectionListener {

        /**
         * invoked when the billing service has been connected
         */
        void onConnected();

        /**
         * if the OneStore billing service can't be resolved
         * this will be invoked
         */
        void onNotInstalled();

        /**
         * this will be invoked when connection to OneStore has been disconnected
         */
        void onDisconnected();
    }

    public interface BillingSupportListener extends ErrorListener {

        /**
         * In-app billing is supported for the version.
         */
        void onSupported();

    }

    public interface ConsumeListener extends ErrorListener {

        /**
         * On item consumption successful.
         */
        void onConsumed(String purchase);

    }


    public interface PurchasesListener extends ErrorListener {

        /**
         * called with the list of purchased items and their signatures.
         */
        void onPurchasesLoaded(List<String> purchases, List<String> purchaseSignatureList);

    }

    public interface PurchaseListener extends ErrorListener {

        /**
         * in-app purchase successful callback
         *
         * @param purchaseInfo  the product id of the purchased item
         * @param purchaseData  the purchase data returned by the service
         * @param dataSignature the signature of the purchase data
         */
        void onPurchased(String purchaseInfo, String purchaseData, String dataSignature);

    }

    /**
     * Replaced with a new connection object on every bindService call.
     */
    private ServiceConnection serviceConnection;
    /**
     * Set by launchPurchase and read in onActivityResult, because the purchase outcome arrives
     * through the activity result and not the service call; a later launchPurchase overwrites it.
     */
    private PurchaseListener purchaseListener;

    final Context context;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect; the public calls test
     * it to decide whether the service is usable.
     */
    BillingService service;

    /**
     * Static, so one handler bound to the main looper is shared by all instances and is used to
     * run listener callbacks on the UI thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single worker thread runs the blocking binder calls one at a time in submission order,
     * keeping them off the main thread.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    public OneStoreBilling(Context context) {
        this.context = context;
    }

    /**
     * Builds an explicit intent for a fixed component and action. A null from resolveService means
     * nothing on the device matches, which is signalled as ClassNotFoundException so bindService
     * can report onNotInstalled.
     */
    private Intent resolveBillingIntent() throws ClassNotFoundException {
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService"));
        serviceIntent.setAction("com.onestore.extern.iap.InAppBillingService.ACTION");

        PackageManager pm = context.getPackageManager();
        if (pm.resolveService(serviceIntent, 0) == null) {
            throw new ClassNotFoundException();
        }
        return serviceIntent;
    }

    public void connect(ConnectionListener listener) {
        bindService(listener);
    }

    public void notifyNotInstalled() {
        AccountUtil.showMessage("Your phone currently didn't install OneStore application " +
                "and OneStore service");
    }

    /**
     * The connection callbacks fire asynchronously after bindService returns, so calls made before
     * onConnected still see a null service. When resolution fails, onNotInstalled runs
     * synchronously and no binding is attempted.
     */
    public void bindService(final ConnectionListener listener) {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                service = BillingService.Stub.asInterface(iBinder);
                listener.onConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clearing the field makes later calls fall back to notifyNotInstalled until a new
                // connection arrives.
                service = null;
                listener.onDisconnected();
            }
        };

        try {
            context.bindService(resolveBillingIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (ClassNotFoundException e) {
            listener.onNotInstalled();
        }
    }

    /**
     * Fetches the owned purchases on the worker thread and hands both lists to the listener on the
     * main thread; a RemoteException becomes onError(-1, "Unknown").
     */
    public void queryPurchases(final PurchasesListener listener) {
        if (service == null) {
            notifyNotInstalled();
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // The same leading value 5 is passed to every service call in this class;
                    // "inapp" and an empty last argument are fixed for this query.
                    final Bundle response = service.getPurchases(5,
                            context.getPackageName(), "inapp", "");

                    // getStringArrayList returns null when a key is absent, and such nulls are
                    // passed to the listener unchanged.
                    final List<String> purchaseDetails =
                            response.getStringArrayList("purchaseDetailList");
                    final List<String> purchaseSignatureList =
                            response.getStringArrayList("purchaseSignatureList");

                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onPurchasesLoaded(purchaseDetails, purchaseSignatureList);
                        }
                    });
                } catch (RemoteException e) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onError(-1, "Unknown");
                        }
                    });

                }
            }
        });

    }

    private void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The listener is stored before the null check, so it is replaced even when the call then
     * returns early without contacting the service.
     */
    public void launchPurchase(final String productId, final String productType, final String developerPayload,
                               final PurchaseListener listener) {
        purchaseListener = listener;
        if (service == null) {
            notifyNotInstalled();
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    final Bundle response =
                            service.getBuyIntent(5,
                                    context.getPackageName(),
                                    productId,
                                    productType,
                                    "inapp",
                                    developerPayload);

                    // A bundle without "responseCode" yields -1, which goes through
                    // ResponseCode.fromCode like any other value.
                    int responseCode = response.getInt("responseCode", -1);

                    ResponseCode code = ResponseCode.fromCode(responseCode);
                    // A non-OK code from getBuyIntent is only logged; the stored listener gets no
                    // callback for it.
                    if (code != ResponseCode.RESULT_OK) {
                        Logger.log(code.toString());
                        return;
                    }

                    // The context must be an Activity because of the cast below, and the request
                    // code 1024 must match the case handled in onActivityResult.
                    Intent purchaseIntent = response.getParcelable("purchaseIntent");
                    ((Activity) context).startActivityForResult(purchaseIntent, 1024);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unlike the other calls, isBillingSupported returns its response code as a plain int rather
     * than inside a Bundle; OK maps to onSupported and any other code to onError with that code's
     * number and message.
     */
    public void checkBillingSupported(final BillingSupportListener listener) {
        if (service == null) {
            notifyNotInstalled();
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    int responseCode = service.isBillingSupported(5, context.getPackageName());
                    final ResponseCode code = ResponseCode.fromCode(responseCode);
                    if (code == ResponseCode.RESULT_OK) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onSupported();
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onError(code.getCode(), code.getMessage());
                            }
                        });
                    }
                } catch (RemoteException e) {
                    // A failed binder call is reported as code -1.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onError(-1, "Unknown error");
                        }
                    });

                }
            }
        });
    }

    /**
     * Asks the service to consume the given purchase data; on an OK response the same string is
     * handed back to onConsumed so the caller can tell which purchase finished.
     */
    public void consumePurchase(final String purchaseData, final ConsumeListener listener) {
        if (service == null) {
            notifyNotInstalled();
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    Bundle response = service.consumePurchase(5,
                            context.getPackageName(),
                            purchaseData);

                    // A missing "responseCode" becomes -1 before being mapped by
                    // ResponseCode.fromCode.
                    int responseCode = response.getInt("responseCode", -1);
                    final ResponseCode code = ResponseCode.fromCode(responseCode);
                    if (code == ResponseCode.RESULT_OK) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onConsumed(purchaseData);
                            }
                        });
                    } else {
                        if (listener != null)
                            listener.onError(code.getCode(), code.getMessage());
                    }

                } catch (Exception e) {
                    if (listener != null)
                        listener.onError(-1, "unknown error");
                }

            }
        });

    }


    /**
     * Fetches a login intent from the service on the worker thread and starts it with
     * startActivity, so no result is routed back to this class.
     */
    public void launchLogin() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle response = service.getLoginIntent(5, context.getPackageName());
                    Intent loginIntent = response.getParcelable("loginIntent");
                    context.startActivity(loginIntent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Handles a result only when resultCode is RESULT_OK and requestCode is 1024; cancelled
     * results and other request codes produce no callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1024:
                    // A result intent without "responseCode" gives -1, which is then mapped like
                    // any other code.
                    int responseCode = data.getIntExtra("responseCode", -1);
                    ResponseCode code = ResponseCode.fromCode(responseCode);

                    if (code == ResponseCode.RESULT_OK) {
                        String purchaseData = data.getStringExtra("purchaseData");
                        String dataSignature = data.getStringExtra("purchaseSignature");

                        try {
                            // The purchase data is parsed as JSON only to read "productId";
                            // optString returns an empty string when that key is absent, and the
                            // raw data and signature are forwarded unchanged.
                            JSONObject object = new JSONObject(purchaseData);
                            String purchaseInfo = object.optString("productId");
                            if (purchaseListener != null)
                                purchaseListener.onPurchased(purchaseInfo, purchaseData, dataSignature);
                        } catch (JSONException e) {
                            // Purchase data that is not valid JSON is reported to the stored
                            // listener as code -1.
                            if (purchaseListener != null)
                                purchaseListener.onError(-1, "Unknown");
                        }

                    } else {
                        // A non-OK code from the purchase screen is passed on with that code's own
                        // number and message.
                        if (purchaseListener != null)
                            purchaseListener.onError(code.getCode(), code.getMessage());
                    }

                    break;

                default:
                    break;
            }
        }
    }

}
