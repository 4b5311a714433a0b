/*
 * A sample game screen that calls the SDK in the order it expects. onCreate creates the BMApi and
 * shows the privacy agreement, and login starts only once the player accepts. onLoginSuccess
 * reports the role and server, then starts one payment. Each of the three payment callbacks prints
 * its answer and sets done, which ExampleGame polls.
 */
package com.torvenix.example;

import android.app.Activity;
import android.os.Bundle;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMLoginCallbackListener;
import com.torvenix.sdk.BMPaymentCallbackListener;

/**
 * The game's part: starts the SDK, accepts the privacy agreement, logs in, reports a role and a
 * server, pays for one order, and prints each answer.
 */
public class ExampleGameActivity extends Activity implements BMLoginCallbackListener, BMPaymentCallbackListener {
    public BMApi api;
    /**
     * Set to true by whichever payment callback runs; ExampleGame's polling loop stops on it.
     */
    public boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1001 is the game id handed to the SDK, the same value GameServicesTest reads back as the
        // order's cpGameId.
        api = BMApi.newInstance(this, 1001, "open");
        BMApi.privacyAgreementDialog(this, agree -> {
            System.out.println("隐私协议: " + (agree ? "已同意" : "未同意"));
            // Declining only prints: login never starts, so no payment follows and ExampleGame
            // times out.
            if (agree) {
                api.bmLogin280Dialog(this, this);
            }
        });
    }

    @Override
    public void onLoginSuccess(Bundle bundle) {
        System.out.println("登录成功: UID=" + bundle.getInt("com.torvenix.sdk.UID") + " code=" + bundle.getString("com.torvenix.sdk.code")
                + " isAuthenticated=" + bundle.getBoolean("isAuthenticated") + " birthday=" + bundle.getString("birthday"));
        // Reports must come after login; GameServicesTest shows that a report sent before login
        // only toasts 请先登录.
        Bundle role = new Bundle();
        role.putString(BMApi.REPORT_GAME_ROLE, "勇者");
        role.putString(BMApi.REPORT_GAME_ROLEID, "r-1");
        role.putString(BMApi.REPORT_GAME_LEVEL, "10");
        role.putString(BMApi.REPORT_GAME_SERVIER, "一区");
        BMApi.reportGameUserInfo(role);
        BMApi.reportServiceInfo("一区");

        Bundle order = new Bundle();
        order.putString(BMApi.PRODUCT_NAME, "60金币");
        // The amount is a long; GameServicesTest shows negative amounts are refused and zero is
        // accepted.
        order.putLong(BMApi.TOTAL_AMOUNT, 600);
        order.putString(BMApi.GAME_ORDER_NO, "order-1");
        order.putString(BMApi.USER_ROLE_NAME, "勇者");
        // The payment starts an activity instead of returning an answer; the result arrives later
        // through one of the three callbacks below.
        BMApi.bmPay280Activity(order, this);
    }

    @Override
    public void onPaymentSuccess(int code, String msg, String paymentSn) {
        System.out.println("支付成功: " + code + " " + msg + " 订单 " + paymentSn);
        done = true;
    }

    @Override
    public void onPaymentError(int code, String msg, String paymentSn) {
        System.out.println("支付未完成: " + code + " " + msg + " 订单 " + paymentSn);
        done = true;
    }

    @Override
    public void onPayCancel(String paymentSn) {
        System.out.println("支付取消: 订单 " + paymentSn);
        done = true;
    }
}
