/*
 * Immutable payment answer holding a code, the order number and a message; GameServicesTest shows
 * codes 0, -1 and -400 reaching the success, error and cancel callbacks.
 */
package com.torvenix.bamenshenqi.hostandpluginnews.bean;

/**
 * A payment's answer: 0 paid, -1 not paid, -400 cancelled.
 */
public class BmPayEntity {
    private final int code;
    private final String orderNum;
    private final String msg;

    public BmPayEntity(int code, String orderNum, String msg) {
        this.code = code;
        this.orderNum = orderNum;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getMsg() {
        return msg;
    }
}
