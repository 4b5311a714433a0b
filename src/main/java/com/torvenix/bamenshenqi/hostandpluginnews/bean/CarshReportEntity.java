/*
 * Mutable bean for one crash, filled through setters. It holds the device model and system, the
 * game, platform and product ids, the user id, the app version, an error code and the log text. It
 * is Serializable, so a saved report can be read back as this type. GameServicesTest expects the
 * upload to carry errorCode=4, gameId=1001, userId=-1 and the crash message.
 */
package com.torvenix.bamenshenqi.hostandpluginnews.bean;

import java.io.Serializable;

/**
 * A crash report as MyCrashHandler saves it and PluginLoader.reportCrash uploads it.
 */
public class CarshReportEntity implements Serializable {
    /**
     * Fixed so that reports serialized earlier still deserialize after a compatible field change;
     * changing it makes reports already saved unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String deviceModel;
    private String deviceSystem;
    private int edition;
    /**
     * GameServicesTest expects 4 in a report saved from an uncaught exception.
     */
    private int errorCode;
    private int gameId;
    private int platformId;
    private int productId;
    private String source;
    private String statisticsNo;
    private String terminal;
    private int terminalType;
    /**
     * A long, unlike the int ids; GameServicesTest expects -1 when the crash came before any
     * login.
     */
    private long userId;
    private String version;
    private String versionCode;
    /**
     * The crash text; GameServicesTest finds the exception message, boom, in the uploaded report.
     */
    private String logInfo;

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceSystem() {
        return deviceSystem;
    }

    public void setDeviceSystem(String deviceSystem) {
        this.deviceSystem = deviceSystem;
    }

    public int getEdition() {
        return edition;
    }

    public void setEdition(int edition) {
        this.edition = edition;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStatisticsNo() {
        return statisticsNo;
    }

    public void setStatisticsNo(String statisticsNo) {
        this.statisticsNo = statisticsNo;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }
}
