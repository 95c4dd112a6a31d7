package com.q1.sdk.ui;

/**
 * Told when the payment page closes; closedByPage is true when the page's script closed it.
 */
public interface RechargeCloseListener {
    void onClose(boolean closedByPage);
}
