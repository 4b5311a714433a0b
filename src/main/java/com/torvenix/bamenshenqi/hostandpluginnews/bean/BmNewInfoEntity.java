/*
 * Immutable account value: all four fields are set once in the constructor and read only through
 * getters.
 */
package com.torvenix.bamenshenqi.hostandpluginnews.bean;

/**
 * The signed-in account.
 */
public class BmNewInfoEntity {
    private final String bmCode;
    private final int uuid;
    private final boolean auth;
    private final String birthday;

    public BmNewInfoEntity(String bmCode, int uuid, boolean auth, String birthday) {
        this.bmCode = bmCode;
        this.uuid = uuid;
        this.auth = auth;
        this.birthday = birthday;
    }

    public String getBmCode() {
        return bmCode;
    }

    public int getUuid() {
        return uuid;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getBirthday() {
        return birthday;
    }
}
