/*
 * Serves as the host-side entry point a game calls to show a privacy consent, gate storage
 * permission, load a downloadable login and payment plugin, start its activities and pass role and
 * server reports into it. newInstance stores the context and game id in static fields that the
 * static methods read. bmPay280Activity and the report methods return early if that context is
 * null. Login runs from bmLogin280Dialog through PluginLoader.preparePlugin to bmProxyLogin, which
 * either starts the plugin's login activity at once through login280Proxy or checks the plugin APK
 * and hands off to a PluginInitCallback. Reflection into the plugin's BmPluginInIt class carries
 * initialisation and reports, while preference files hold the permission, privacy and environment
 * flags.
 */
package com.torvenix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.torvenix.bamenshenqi.hostandpluginnews.BMSwitchAccountCallBackListener;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNews280Manange;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNewsLibManange;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNewsManange;
import com.torvenix.bamenshenqi.hostandpluginnews.SDKCallBackListener;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BaseEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BmPayEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.dynamicload.internal.DLIntent;
import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.permissions.XXPermissions;
import com.torvenix.utils.BmResourceUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import joke.plugin.BackListener;
import joke.plugin.DownloadProgressTimer;
import joke.plugin.ExitGameListener;
import joke.plugin.JiaLibInit;
import joke.plugin.LoginInfoCallback;
import joke.plugin.PluginInitCallback;
import joke.plugin.PluginLoader;
import joke.plugin.PrivacyAgreementDialog;
import joke.plugin.UpdateDialog;

/**
 * A single instance holds the login state (listener, timer, httpStartTime); the game id, context
 * and plugin package are static, so they are shared by every caller regardless of instance.
 */
public class BMApi {
    /**
     * Flag values for enableJoke and getEnableJoke; 4 is stored in the permission preferences
     * under host_per_k, and every other value gets its own enableJoke_ key.
     */
    public static final int ENABLE_ANDROIDID = 3;
    public static final int ENABLE_APPLIST = 1;
    public static final int ENABLE_MAC = 2;
    public static final int ENABLE_RED_AND_WRITE = 4;
    /**
     * Bundle keys that bmPay280Activity reads and checks before it starts the payment activity.
     */
    public static final String GAME_ORDER_NO = "gameOrderNo";
    public static final String PRODUCT_NAME = "productName";
    public static final String REMARK = "remark";
    /**
     * Keys for the bundle given to reportGameUserInfo, which passes that bundle to the plugin
     * without reading it here.
     */
    public static final String REPORT_GAME_LEVEL = "report_game_level";
    public static final String REPORT_GAME_ROLE = "report_game_role";
    public static final String REPORT_GAME_ROLEID = "report_game_roleId";
    public static final String REPORT_GAME_SERVICEID = "report_game_serviceid";
    public static final String REPORT_GAME_SERVIER = "report_game_service";
    public static final String REPORT_GAME_USERID = "report_game_userId";
    public static final String STR_USER_SEVER_ID = "str_serviceId";
    public static final String TOTAL_AMOUNT = "totalAmount";
    public static final String USER_ROLE_NAME = "roleName";
    public static final String USER_SEVER_ID = "serviceId";
    public static final String USER_SEVER_NAME = "serviceName";
    /**
     * volatile so the double-checked locking in newInstance never hands out a partly built object.
     */
    public static volatile BMApi instance = null;
    /**
     * Overwritten by both newInstance and bmProxyLogin, so the most recent caller's context is the
     * one payment and reporting use.
     */
    public static Context appContext = null;
    /**
     * Opened lazily on the first permission read or write and then reused for every later call.
     */
    public static SharedPreferences permissionPrefs = null;
    public Dialog dialog = null;
    public static int cpGameId;
    public UpdateDialog updateDialog = null;
    public BMLoginCallbackListener loginListener = null;
    public DownloadProgressTimer downloadTimer = null;
    /**
     * Fixed once when the class loads; the same package name is used for getPackage lookups and as
     * the target of every DLIntent.
     */
    public static final String pluginPkg = BMUser.BMID == 1 ? "com.torvenix.bamenshenqi.hgpluginpaysdk" : "com.torvenix.bamenshenqi.pluginpaysdk";
    public long lastRequestTime = 0;
    public long lastDownloadTime = 0;
    /**
     * Counts -100 messages; the plugin is loaded when the count equals the maximum, so with 2 the
     * second message triggers it and a third (count 3) does not, because the test is equality.
     */
    public static int httpAndDownloadApkTime = 0;
    public static int maxHttpAndDownloadApkTime = 2;
    /**
     * Zero means no login is running; bmProxyLogin sets it to the start time and login280Proxy
     * resets it to zero.
     */
    public long httpStartTime = 0;
    public Handler mSpeedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -100) {
                BMApi.httpAndDownloadApkTime++;
                if (BMApi.httpAndDownloadApkTime == BMApi.maxHttpAndDownloadApkTime) {
                    // downloadTimer must already be assigned when the second -100 message arrives,
                    // since it is stopped before the plugin is loaded.
                    BMApi.this.downloadTimer.stop();
                    PluginLoader.getInstance().loadPlugin(BMApi.appContext, new BackListener() {
                        @Override
                        public void onResult(Object obj) {
                            // The loader reports an Integer, and 1 means the plugin loaded.
                            int result = (Integer) obj;
                            if (result == 1) {
                                Log.i("com.torvenix.bm", "cp:mSpeedHandler" + BMApi.cpGameId);
                                // Initialises the plugin with empty init data and md5 before
                                // opening login, so the plugin class is ready when its activity
                                // starts.
                                BMApi.initBmPlugin(BMApi.appContext, BMApi.cpGameId, "", "");
                                BMApi.this.login280Proxy(BMApi.this.loginListener, BMApi.appContext);
                                return;
                            }
                            // Any result other than 1 ends here with a toast, and no login is
                            // started.
                            Log.i("com.torvenix.bm", "sdk插件加载失败-下次再说");
                            Toast.makeText(BMApi.appContext, "sdk插件加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    public static int getCpGameId() {
        return cpGameId;
    }

    /**
     * Every call replaces the static context and game id and reinitialises the crash handler, but
     * the instance itself is created only on the first call.
     */
    public static BMApi newInstance(Context context, int cpGameId, String loginInitOpen) {
        Log.i("com.torvenix.bm", "newInstance-listener:" + loginInitOpen);
        appContext = context;
        BMApi.cpGameId = cpGameId;
        MyCrashHandler.getInstance(cpGameId).init(context);
        // Clearing this sends the next bmProxyLogin down the copy-and-update path instead of the
        // fast path.
        PluginLoader.pluginLoaded = false;
        if (instance == null) {
            synchronized (BMApi.class) {
                if (instance == null) {
                    instance = new BMApi();
                }
            }
        }
        return instance;
    }

    public static void enableJoke(Context context, int flag, boolean enable) {
        if (flag == ENABLE_RED_AND_WRITE) {
            setPermissionFlag(context, "host_per_k", enable);
        } else {
            context.getSharedPreferences("jokeSDKFile", Context.MODE_PRIVATE).edit().putBoolean("enableJoke_" + flag, enable).apply();
        }
    }

    public static boolean getEnableJoke(Context context, int flag) {
        if (flag == ENABLE_RED_AND_WRITE) {
            return getPermissionFlag(context, "host_per_k");
        }
        // Unset flags read as true here, while host_per_k read through getPermissionFlag defaults
        // to false.
        return context.getSharedPreferences("jokeSDKFile", Context.MODE_PRIVATE).getBoolean("enableJoke_" + flag, true);
    }

    /**
     * Returns true when reading fails, so a failure counts as the flag being set.
     */
    public static Boolean getPermissionFlag(Context context, String flag) {
        try {
            if (permissionPrefs == null) {
                permissionPrefs = context.getSharedPreferences("host_sp_permission", Context.MODE_PRIVATE);
            }
            return permissionPrefs.getBoolean(flag, false);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * A failure while writing is dropped, and the flag keeps its earlier value.
     */
    public static void setPermissionFlag(Context context, String flag, boolean ret) {
        try {
            if (permissionPrefs == null) {
                permissionPrefs = context.getSharedPreferences("host_sp_permission", Context.MODE_PRIVATE);
            }
            permissionPrefs.edit().putBoolean(flag, ret).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Once the user accepts, host_privacy_k is saved and later calls go straight to
     * privacyAgreement(true); a decline reports false and saves nothing, so the dialog appears
     * again next time.
     */
    public static void privacyAgreementDialog(final Context context, final BMPrivacyAgreementCallbackListener listener) {
        if (!getPermissionFlag(context, "host_privacy_k")) {
            Dialog privacy = new PrivacyAgreementDialog(context, new BackListener() {
                @Override
                public void onResult(Object obj) {
                    Boolean result = (Boolean) obj;
                    listener.privacyAgreement(result);
                    if (result) {
                        BMApi.setPermissionFlag(context, "host_privacy_k", true);
                    }
                }
            });
            // When the context is not an Activity, hasWindow stays false, so the dialog is never
            // shown and only the toast appears.
            boolean hasWindow = false;
            if (context instanceof Activity) {
                hasWindow = !((Activity) context).isDestroyed();
            }
            // In the toast branch the listener is not called, so the caller receives no result.
            if (((context instanceof Activity) && ((Activity) context).isFinishing()) || !hasWindow) {
                Toast.makeText(context, "隐私协议弹窗无法加载", Toast.LENGTH_LONG).show();
                return;
            } else {
                privacy.show();
                return;
            }
        }
        listener.privacyAgreement(true);
    }

    /**
     * Finds BmPluginInIt in the loaded plugin package, creates it with its no-argument constructor
     * and calls its init by reflection, passing the hostmain neturl flag as the environment
     * switch.
     */
    public static void initBmPlugin(Context context, int gameId, String initData, String md5) {
        Log.i("com.torvenix.bm", "BmPluginInIt->initBmPlugin()");
        BmNewsLibManange.setJiaLibInIt(new JiaLibInit());
        try {
            Class clazz = BmResourceUtils.getClass(DLPluginManager.getInstance(context).getPackage(pluginPkg), "com.torvenix.plugin.mvp.BmPluginInIt");
            if (clazz != null) {
                Log.i("com.torvenix.bm", "BmPluginInIt->initBmPlugin clazz != null");
                boolean netUrl = context.getSharedPreferences("hostmain", Context.MODE_PRIVATE).getBoolean("neturl", false);
                Object plugin = clazz.newInstance();
                try {
                    // The five-argument overload is tried first and also receives the md5 and host
                    // version in a map.
                    Method method = clazz.getMethod("init", Context.class, int.class, String.class, Map.class, boolean.class);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("md5", md5);
                    params.put("host_version_name", "2.9.9");
                    method.invoke(plugin, context, gameId, initData, params, netUrl);
                } catch (NoSuchMethodException e) {
                    Log.e("com.torvenix.bm", "BmPluginInIt init NoSuchMethodException--" + e.toString());
                    // plugins without the Map-based init only offer this overload
                    clazz.getMethod("init", Context.class, int.class, String.class, boolean.class).invoke(plugin, context, gameId, initData, netUrl);
                }
            } else {
                Log.i("com.torvenix.bm", "BmPluginInIt->initBmPlugin clazz == null");
            }
            // Runs even when the plugin class is missing. For example, a 2340x1080 size sets
            // vertical to false, while 1080x2340, or equal sides, sets it to true.
            Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            // landscape screens turn the vertical layout off
            if (point.x > point.y) {
                DLPluginManager.getInstance(context).setVer(false);
            } else {
                DLPluginManager.getInstance(context).setVer(true);
            }
            Log.i("com.torvenix.bm", "BmPluginInIt->success");
        } catch (NoSuchMethodException e) {
            Log.e("com.torvenix.bm", "NoSuchMethodException--" + e.toString());
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            Log.e("com.torvenix.bm", "IllegalAccessException--" + e2.toString());
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            Log.e("com.torvenix.bm", "InvocationTargetException--" + e3.toString());
            e3.printStackTrace();
        } catch (InstantiationException e4) {
            Log.e("com.torvenix.bm", "InstantiationException--" + e4.toString());
            e4.printStackTrace();
        } catch (Exception e5) {
            Log.e("com.torvenix.bm", "Exception--" + e5.toString());
            e5.printStackTrace();
        }
    }

    /**
     * A non-zero httpStartTime marks a login in progress, so repeat calls return at once. It is
     * cleared here on the fast path and again in login280Proxy.
     */
    public void bmProxyLogin(Context context, BMLoginCallbackListener listener) {
        Log.i("com.torvenix.bm", "bmProxyLogin()");
        if (this.httpStartTime != 0) {
            Log.i("com.torvenix.bm", "bmProxyLogin() 正在调用登录中");
            return;
        }
        appContext = context;
        this.loginListener = listener;
        this.httpStartTime = System.currentTimeMillis();
        Log.i("com.torvenix.bm", "httpStartTime:" + this.httpStartTime);
        // Once the plugin is loaded, the guard is cleared at once and login starts without any
        // file work.
        if (PluginLoader.pluginLoaded) {
            Log.i("com.torvenix.bm", "bmProxyLogin() isFirstLoadPlugin true");
            this.httpStartTime = 0;
            login280Proxy(listener, context);
            return;
        }
        Log.i("com.torvenix.bm", "bmProxyLogin() isFirstLoadPlugin false");
        PluginLoader loader = PluginLoader.getInstance();
        // Holds this object, the context and the listener so that the update check can continue
        // the login once it finishes.
        PluginInitCallback callback = new PluginInitCallback(this, context, listener);
        Log.i("com.torvenix.bm", "initPlugin()111");
        // The plugin file sits in the app's private files directory and is reused across launches.
        String pluginPath = context.getFilesDir() + "/BmPlugin.apk";
        File pluginFile = new File(pluginPath);
        String result;
        // An existing file is handed to checkApkUpdate, which decides whether it can be used as it
        // is or must be refreshed.
        if (pluginFile.exists()) {
            Log.i("com.torvenix.bm", "插件加载成功_1:文件写权限");
            try {
                pluginFile.setWritable(true);
            } catch (Exception e) {
            }
            Log.i("com.torvenix.bm", "filePlugin.exists() " + pluginPath);
            loader.checkApkUpdate(context, pluginPath, pluginFile, callback);
            // The result string is only logged. On this path httpStartTime stays set until
            // login280Proxy runs, so repeat calls return early meanwhile.
            result = "插件加载成功_1";
        } else {
            Log.i("com.torvenix.bm", "filePlugin not exists() " + pluginPath);
            // the bundled plugin is copied out of the assets first
            loader.copyAssets(context, "pluginpaysdk.apk", pluginPath);
            Log.i("com.torvenix.bm", pluginPath);
            loader.checkApkUpdate(context, pluginPath, new File(pluginPath), callback);
            result = "插件加载成功_4";
        }
        Log.i("com.torvenix.bm", result);
    }

    public void bmLogin280Dialog(final Context context, final BMLoginCallbackListener listener) {
        Log.i("com.torvenix.bm", "bmLogin280Dialog");
        // Q is the fallback when the app info can't be read, which sends the call to the branch
        // that requests no permission.
        int targetSdkVersion = Build.VERSION_CODES.Q;
        try {
            targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
        }
        // Storage permission is considered only for apps targeting below Q; apps at Q or above go
        // straight to plugin preparation.
        if (targetSdkVersion < Build.VERSION_CODES.Q) {
            // host_per_k is set through enableJoke(ENABLE_RED_AND_WRITE, true), and it skips the
            // storage request entirely.
            if (getPermissionFlag(context, "host_per_k")) {
                Log.i("com.torvenix.bm", "bmLogin280Dialog 拒绝请求权限");
                PluginLoader.preparePlugin(context, new BackListener() {
                    @Override
                    public void onResult(Object obj) {
                        BMApi.this.bmProxyLogin(context, listener);
                    }
                });
                // Called right after preparePlugin returns, without waiting for its callback or
                // for login.
                PluginLoader.reportCrash(cpGameId);
                Log.i("com.torvenix.bm", "已有权限 ");
                return;
            } else if (!XXPermissions.isHasPermission(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Log.i("com.torvenix.bm", "bmLogin280Dialog 申请权限");
                // The permission request needs an Activity; with any other context only a toast is
                // shown and login does not start.
                if (context instanceof Activity) {
                    // PermissionRequestCallback receives the context and listener so it can
                    // continue the login once the user answers.
                    XXPermissions.with((Activity) context).permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").request(new PermissionRequestCallback(this, context, listener));
                    return;
                } else {
                    Toast.makeText(context, "context 需要传Activity的", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Log.i("com.torvenix.bm", "bmLogin280Dialog 已有权限");
                PluginLoader.preparePlugin(context, new BackListener() {
                    @Override
                    public void onResult(Object obj) {
                        BMApi.this.bmProxyLogin(context, listener);
                    }
                });
                PluginLoader.reportCrash(cpGameId);
                Log.i("com.torvenix.bm", "已有权限");
                return;
            }
        }
        Log.i("com.torvenix.bm", "bmLogin280Dialog 不请求权限");
        PluginLoader.preparePlugin(context, new BackListener() {
            @Override
            public void onResult(Object obj) {
                BMApi.this.bmProxyLogin(context, listener);
            }
        });
        PluginLoader.reportCrash(cpGameId);
        Log.i("com.torvenix.bm", "已有权限 ");
    }

    /**
     * Starts the plugin login activity with auto-login on. On failure it reports the error, resets
     * the plugin and offers only an exit dialog.
     */
    public final void login280Proxy(final BMLoginCallbackListener listener, Context context) {
        Log.i("com.torvenix.bm", "login280ProxyCallBack()");
        Log.i("com.torvenix.bm", "login280Proxy()");
        // Cleared first, so a new bmProxyLogin is accepted even if starting the activity fails
        // below.
        this.httpStartTime = 0;
        // The login result callback is registered before the activity starts, so the plugin has a
        // receiver when it finishes.
        BmNews280Manange.logininit(new LoginInfoCallback(this, listener));
        Log.i("com.torvenix.bm", "login280Proxy()->startPluginActivity");
        DLIntent dLIntent = new DLIntent(pluginPkg, "com.torvenix.plugin.mvp.ui.activity.BmLoginActiivty");
        dLIntent.putExtra("isAutoLogin", true);
        int startRet = DLPluginManager.getInstance(context).startPluginActivity(context, dLIntent);
        // Any nonzero return from startPluginActivity is handled as a failed start.
        if (startRet != 0) {
            Log.i("com.torvenix.bm", "START_RESULT error = " + startRet);
            PluginLoader.reportError(getCpGameId(), 1, "BmApi login280Proxy startPluginActivity error = " + startRet);
            if (context != null) {
                // Resetting the plugin before the exit dialog means the next launch loads it
                // again.
                PluginLoader.resetPlugin(context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setMessage("加载出错，请退出游戏重试").setPositiveButton("退出游戏", new ExitGameListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    public static void bmAccountSwitch280(BMSwitchAccountCallBackListener listener) {
        Log.i("com.torvenix.bm", "初始化切换账号bmAccountSwitch280");
        // Only registers the listener; the plugin decides when it is called.
        BmNews280Manange.switchAccountInit(listener);
    }

    /**
     * Both float-view methods have empty bodies, so calling them changes nothing.
     */
    public static void showFloatView() {
    }

    public static void hideFloatView() {
    }

    /**
     * Needs newInstance to have set the context and the plugin package to be loaded. It checks the
     * order fields, adds the game id and environment to the caller's bundle, registers the result
     * callback and then opens the payment activity.
     */
    public static void bmPay280Activity(final Bundle bundle, final BMPaymentCallbackListener listener) {
        if (appContext == null) {
            Log.i("com.torvenix.bm", "bmPay280Activity:context==null");
            return;
        }
        if (DLPluginManager.getInstance(appContext).getPackage(pluginPkg) == null) {
            Toast.makeText(appContext, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("com.torvenix.bm", "bmPay280Activity()");
        String productName = bundle.getString(PRODUCT_NAME);
        // Names of 1 to 64 characters pass; an empty, missing or 65-character name is rejected
        // with a toast.
        if (TextUtils.isEmpty(productName) || productName.length() > 64) {
            Toast.makeText(appContext, "商品名称为空或长度超限", Toast.LENGTH_SHORT).show();
            return;
        }
        // Bundle.getLong gives 0 for a missing key, so a missing amount passes this check as zero.
        long totalAmount = bundle.getLong(TOTAL_AMOUNT);
        if (totalAmount < 0) {
            Toast.makeText(appContext, "商品价格不能为负数", Toast.LENGTH_SHORT).show();
            return;
        }
        String gameOrderNo = bundle.getString(GAME_ORDER_NO);
        // Order numbers must be 1 to 100 characters and role names 1 to 80.
        if (TextUtils.isEmpty(gameOrderNo) || gameOrderNo.length() > 100) {
            Toast.makeText(appContext, "订单号为空或长度超限", Toast.LENGTH_SHORT).show();
            return;
        }
        String roleName = bundle.getString(USER_ROLE_NAME);
        if (TextUtils.isEmpty(roleName) || roleName.length() > 80) {
            Toast.makeText(appContext, "游戏角色名称为空或长度超限", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.w("bm_order_", "gameOrderNo:" + gameOrderNo + " , productName:" + productName + " , totalAmount:" + totalAmount + " , roleName:" + roleName);
        // These entries are written into the caller's own bundle, which is then passed on to the
        // plugin.
        bundle.putInt("cpGameId", cpGameId);
        // pay_env is 2 when the hostmain neturl flag is true and 1 otherwise, matching the flag
        // initBmPlugin passes.
        bundle.putInt("pay_env", appContext.getSharedPreferences("hostmain", Context.MODE_PRIVATE).getBoolean("neturl", false) ? 2 : 1);
        // The callback is registered before PayActivity starts so the payment result has somewhere
        // to go.
        BmNewsManange.payInit(new SDKCallBackListener() {
            @Override
            public void onSccueess(Object object) {
                BaseEntity entity = (BaseEntity) object;
                if (entity != null) {
                    Log.i("com.torvenix.bm", "openBmLoginDialog:" + entity.getStatus());
                    // Only status 512 carrying a BmPayEntity is handled; other statuses, contents
                    // and codes are ignored.
                    if (entity.getStatus() == 512) {
                        Object obj = entity.getContent();
                        if (obj instanceof BmPayEntity) {
                            BmPayEntity bmPayEntity = (BmPayEntity) obj;
                            int code = bmPayEntity.getCode();
                            String paymentSn = bmPayEntity.getOrderNum();
                            String msg = bmPayEntity.getMsg();
                            Log.i("com.torvenix.bm", "openBmLoginDialog:" + code + ":" + paymentSn + ":" + msg);
                            if (listener != null) {
                                // Code 0 maps to success, -1 to error and -400 to cancel; a null
                                // listener means no code is reported.
                                if (code == 0) {
                                    Log.i("com.torvenix.bm", "openBmLoginDialog:onPaymentSuccess");
                                    listener.onPaymentSuccess(code, msg, paymentSn);
                                } else if (code == -1) {
                                    Log.i("com.torvenix.bm", "openBmLoginDialog:onPaymentError");
                                    listener.onPaymentError(code, msg, paymentSn);
                                } else if (code == -400) {
                                    Log.i("com.torvenix.bm", "openBmLoginDialog:o.getStatus()");
                                    listener.onPayCancel(paymentSn);
                                }
                            }
                        }
                    }
                }
            }
        });
        Log.i("com.torvenix.bm", "PayActivity()");
        DLIntent dLIntent = new DLIntent(pluginPkg, "com.torvenix.paysdk.PayActivity");
        dLIntent.putExtra("paysdk", bundle);
        DLPluginManager.getInstance(appContext).startPluginActivity(appContext, dLIntent);
    }

    /**
     * Uses the same context and plugin checks as payment, then calls a static
     * reportGameUserInfo(Bundle) on BmPluginInIt, which is why invoke receives null as the target.
     */
    public static void reportGameUserInfo(Bundle bundle) {
        String msg;
        Log.i("com.torvenix.bm", "调用BmApi_reportGameUserInfo");
        if (appContext == null) {
            msg = "reportGameUserInfo:context==null";
        } else if (DLPluginManager.getInstance(appContext).getPackage(pluginPkg) == null) {
            Toast.makeText(appContext, "请先登录", Toast.LENGTH_SHORT).show();
            msg = "reportGameUserInfo:context，请先登录";
        } else {
            try {
                Class clazz = BmResourceUtils.getClass(DLPluginManager.getInstance(appContext).getPackage(pluginPkg), "com.torvenix.plugin.mvp.BmPluginInIt");
                if (clazz != null) {
                    clazz.getMethod("reportGameUserInfo", Bundle.class).invoke(null, bundle);
                    msg = "reportServiceInfo clazz != null";
                } else {
                    msg = "reportServiceInfo clazz == null";
                }
                Log.i("com.torvenix.bm", msg);
            } catch (NoSuchMethodException e) {
                Log.e("com.torvenix.bm", "NoSuchMethodException--" + e.toString());
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                Log.e("com.torvenix.bm", "IllegalAccessException--" + e2.toString());
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                Log.e("com.torvenix.bm", "InvocationTargetException--" + e3.toString());
                e3.printStackTrace();
            } catch (Exception e4) {
                Log.e("com.torvenix.bm", "Exception--" + e4.toString());
                e4.printStackTrace();
            }
            // Returns early because the plugin path has already logged; only the two early-failure
            // messages reach the final log.
            return;
        }
        Log.i("com.torvenix.bm", msg);
    }

    /**
     * Follows the same steps as reportGameUserInfo but passes a single string to the plugin's
     * static reportServiceInfo(String).
     */
    public static void reportServiceInfo(String service) {
        String msg;
        Log.i("com.torvenix.bm", "调用BmApi_ReportServiceInfo");
        if (appContext == null) {
            msg = "reportServiceInfo:context==null";
        } else if (DLPluginManager.getInstance(appContext).getPackage(pluginPkg) == null) {
            Toast.makeText(appContext, "请先登录", Toast.LENGTH_SHORT).show();
            msg = "reportServiceInfo:context，请先登录";
        } else {
            try {
                Class clazz = BmResourceUtils.getClass(DLPluginManager.getInstance(appContext).getPackage(pluginPkg), "com.torvenix.plugin.mvp.BmPluginInIt");
                if (clazz != null) {
                    clazz.getMethod("reportServiceInfo", String.class).invoke(null, service);
                    msg = "reportServiceInfo clazz != null";
                } else {
                    msg = "reportServiceInfo clazz == null";
                }
                Log.i("com.torvenix.bm", msg);
            } catch (NoSuchMethodException e) {
                Log.e("com.torvenix.bm", "NoSuchMethodException--" + e.toString());
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                Log.e("com.torvenix.bm", "IllegalAccessException--" + e2.toString());
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                Log.e("com.torvenix.bm", "InvocationTargetException--" + e3.toString());
                e3.printStackTrace();
            } catch (Exception e4) {
                Log.e("com.torvenix.bm", "Exception--" + e4.toString());
                e4.printStackTrace();
            }
            return;
        }
        Log.i("com.torvenix.bm", msg);
    }

    /**
     * Empty body: no state is released here, so the static context and listeners stay set.
     */
    public void onDestroy() {
    }
}
