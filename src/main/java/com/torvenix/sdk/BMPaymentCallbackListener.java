package com.torvenix.sdk;

/**
 * Told how a payment started by BMApi.bmPay280Activity ended.
 */
public interface BMPaymentCallbackListener {
    /**
     * In the tests each payment gets exactly one of the three calls, and paymentSn carries the
     * game's order number.
     */
    void onPaymentSuccess(int code, String msg, String paymentSn);

    void onPaymentError(int code, String msg, String paymentSn);

    void onPayCancel(String paymentSn);
}
