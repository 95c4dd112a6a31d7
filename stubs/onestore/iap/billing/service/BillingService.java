// Stand-in for the OneStore in-app billing service interface (stubs/): the calls the app makes on the bound store service.
package onestore.iap.billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface BillingService {

    int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String productId, String productName,
                        String productType, String developerPayload) throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseData) throws RemoteException;

    Bundle getLoginIntent(int apiVersion, String packageName) throws RemoteException;

    /** The store side's binder; a bound Stub is used directly as the service. */
    abstract class Stub extends Binder implements BillingService {

        /** The local interface of a Stub binder, else null. */
        public static BillingService asInterface(IBinder binder) {
            return binder instanceof BillingService ? (BillingService) binder : null;
        }
    }
}
