/*
 * Keeps the plugin APK at BmPlugin.apk in the files directory current and loads it through
 * DLPluginManager. preparePlugin reconciles that cache with the bundled pluginpaysdk.apk asset, a
 * downloaded hostTemp.apk and an external-storage copy by comparing archive version codes.
 * checkApkUpdate asks the server for an update through VersionCheckCallback, whose error path runs
 * through DomainFallbackCallback back into requestUpdateCheck. Load and download outcomes end in
 * loadPluginApk, which reports 1 or -1. The singleton, the static pluginLoaded flag,
 * loadingDialog, the domain list and packageVersionCode are shared, and checkApkUpdate must set
 * packageVersionCode before requestUpdateCheck sends it.
 */
package joke.plugin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import android.support.v4.content.ContextCompat;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.CarshReportEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMUser;
import com.torvenix.utils.SignUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONArray;

/**
 * 加载插件模块.
 */
public class PluginLoader {

    /**
     * Set once by getInstance's double-checked locking; volatile, so a thread that reads it as
     * non-null also sees a fully built object.
     */
    public static volatile PluginLoader instance;

    /**
     * Stays 0 until checkApkUpdate reads the version code of the archive it is given, and both
     * update requests send this value as packageVersionCode.
     */
    public int packageVersionCode = 0;
    /**
     * A non-null value also serves as the "check already running" mark in checkApkUpdate, which
     * returns without a request while a dialog is held here.
     */
    public AlertDialog loadingDialog;

    public JSONArray pluginUrls; //bmdomains.txt下载域名接口返回url
    /**
     * checkApkUpdate resets this and pluginUrls; DomainFallbackCallback replaces the array and
     * reads the entry at this index.
     */
    public int pluginUrlIndex = 0; //当前插件计数

    /**
     * Loader state.
     */
    public static boolean pluginLoaded = false;

    // Storage Permissions
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Loads the crash record MyCrashHandler stored for the game id and posts it as form fields to
     * the exception-report endpoint on its own thread. A missing record or a game id of 0 sends
     * nothing. Deserialization errors are only printed, and the upload result is only logged.
     */
    public static void reportCrash(int cpGameId) {

        try {
            MyCrashHandler myCrashHandler = MyCrashHandler.getInstance(cpGameId);
            CarshReportEntity carshReportEntity = myCrashHandler.deSerialization();
            if (carshReportEntity == null || carshReportEntity.getGameId() == 0) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            //============公共请求参数===========//
            boolean isHost = false;
            // For example, error code 3 with a log that lacks the SDK package gives source "game",
            // while code 1 or 2 always gives "sdk".
            if (carshReportEntity.getLogInfo().contains("com.torvenix") || carshReportEntity.getErrorCode() == 1 || carshReportEntity.getErrorCode() == 2) { //1,2 代表SDK exception，其余为游戏exception
                isHost = true;
            }
            params.put("source", isHost ? "sdk" : "game");
            params.put("deviceModel", carshReportEntity.getDeviceModel());
            params.put("deviceSystem", carshReportEntity.getDeviceSystem());
            params.put("terminalType", String.valueOf(carshReportEntity.getTerminalType()));
            params.put("userId", String.valueOf(carshReportEntity.getUserId()));
            params.put("gameId", String.valueOf(carshReportEntity.getGameId()));
            params.put("version", carshReportEntity.getVersion());
            params.put("versionCode", carshReportEntity.getVersionCode());
            params.put("edition", String.valueOf(carshReportEntity.getEdition()));
            //============公共请求参数===========//
            params.put("errorCode", String.valueOf(carshReportEntity.getErrorCode()));
            params.put("logInfo", carshReportEntity.getLogInfo());
            //============公共请求参数===========//
            params.put("platformId", BMUser.BMID == 1 ? "4" : String.valueOf(carshReportEntity.getPlatformId()));
            params.put("productId", BMUser.BMID == 1 ? "15" : String.valueOf(carshReportEntity.getProductId()));
            params.put("statisticsNo", BMUser.BMID == 1 ? "400" : carshReportEntity.getStatisticsNo());
            params.put("terminal", carshReportEntity.getTerminal());
            String url = "https://api.sdk-service.example/" + "api/temporary/v1/exception/report";
            HttpCallbacks.HttpCallback listener = new HttpCallbacks.HttpCallback() {
                @Override
                public void onSuccess(Object response) {
                    Log.i("com.torvenix.bm", "异常日志上传成功");
                }

                @Override
                public void onError(int code, String errorMsg) {
                    Log.i("com.torvenix.bm", "code:" + code + ":::" + errorMsg);
                }
            };
            // The request runs only if HttpTask created a thread; nothing waits on it, so this
            // method returns before the upload ends.
            HttpTask httpTask = new HttpTask("POST", url, params, null, listener);
            Thread thread = httpTask.thread;
            if (thread != null) {
                thread.start();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same report as reportCrash from the current device's Build fields and fixed
     * values instead of a stored record. logInfo must not be null because contains is called on
     * it. Loader failures pass code 1, which always yields source "sdk".
     */
    public static void reportError(int cpGameId, int errorCode, String logInfo) {
        HashMap<String, String> params = new HashMap<>();
        //============公共请求参数===========//
        boolean isHost = false;
        if (logInfo.contains("com.torvenix") || errorCode == 1 || errorCode == 2) { //1,2 代表SDK exception，其余为游戏exception
            isHost = true;
        }
        params.put("source", isHost ? "sdk" : "game");
        params.put("deviceModel", Build.BRAND + "_" + Build.MODEL);
        params.put("deviceSystem", Build.VERSION.RELEASE);
        params.put("terminalType", "1");
        params.put("userId", "-1");
        params.put("gameId", "" + cpGameId);
        params.put("version", "2.9.0");
        params.put("versionCode", String.valueOf(290000));
        params.put("edition", "0");
        //============公共请求参数===========//
        params.put("errorCode", String.valueOf(errorCode));
        params.put("logInfo", logInfo);
        //============公共请求参数===========//
        params.put("platformId", BMUser.BMID == 1 ? "4" : "1");
        params.put("productId", BMUser.BMID == 1 ? "15" : "4");
        params.put("statisticsNo", BMUser.BMID == 1 ? "400" : "35");
        params.put("terminal", "android");
        String url = "https://api.sdk-service.example/" + "api/temporary/v1/exception/report";
        HttpCallbacks.HttpCallback listener = new HttpCallbacks.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                Log.i("com.torvenix.bm", "parent异常日志上传成功");
            }

            @Override
            public void onError(int code, String errorMsg) {
                Log.i("com.torvenix.bm", "parent->code:" + code + ":::" + errorMsg);
            }
        };
        HttpTask httpTask = new HttpTask("POST", url, params, null, listener);
        Thread thread = httpTask.thread;
        if (thread != null) {
            thread.start();
        }
    }

    /**
     * 重置插件环境.
     */
    public static void resetPlugin(Context context) {
        // Deletes the cached plugin, the extracted asset copy, the downloaded temp file and the
        // external copy, so the next load starts again from the bundled asset. deleteFile catches
        // its own errors, so this catch covers building the paths.
        Log.i("com.torvenix.bm", "resetPluginApk()");
        try {
            deleteFile(new File(context.getFilesDir() + "/BmPlugin.apk"));
            deleteFile(new File(context.getFilesDir() + "/bmtemp.apk"));
            deleteFile(new File(context.getFilesDir() + "/hostTemp.apk"));

            String sdCardPlugName = getSdCardPluginPath();
            String sdcardPluginPathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + sdCardPlugName;
            File sdCardPluginFile = new File(sdcardPluginPathStr);
            deleteFile(sdCardPluginFile);
        } catch (Exception exception) {
            Log.i("com.torvenix.bm", "插件加载失败_resetPlugin = " + exception.getMessage() + "::" + exception.toString());
            reportError(BMApi.getCpGameId(), 1, "插件加载失败_resetPlugin =  " + exception.toString());
        }
    }

    /**
     * Accepts null and absent files and only logs them. A failed delete is logged, never thrown,
     * so callers cannot tell from here whether the file is gone.
     */
    public static void deleteFile(File oldFile) {
        if (oldFile == null) {
            Log.i("com.torvenix.bm", "deletePluginFile file == null");
            return;
        }
        try {
            Log.i("com.torvenix.bm", "deletePluginFile file = " + oldFile.getAbsolutePath());
            if (oldFile.exists()) {
                boolean fileResult = oldFile.delete();
                Log.i("com.torvenix.bm", "deletePluginFile file result = " + fileResult);
            } else {
                Log.i("com.torvenix.bm", "deletePluginFile file not exists");
            }
        } catch (Exception exception) {
            Log.i("com.torvenix.bm", "插件加载失败_deletePlugin = " + exception.getMessage() + "::" + exception.toString());
            reportError(BMApi.getCpGameId(), 1, "插件加载失败_deletePlugin =  " + exception.toString());
        }
    }


    /**
     * 请求失败或者获取失败使用缓存插件
     */
    public static void downloadFailLoadPlugin(PluginLoader loader, Context context, BackListener<Integer> backListener) {
        // Used when a download fails or its MD5 differs: the temp file is dropped, the bundled
        // asset is extracted only if no cached plugin exists, and that cache is loaded. An older
        // cached plugin is kept rather than replaced by the asset.
        Log.i("com.torvenix.bm", "downloadFailLoadPlugin() deletePluginFile HOSTLOADPLUGINAPK");
        File hostFile = new File(context.getFilesDir() + "/hostTemp.apk");
        deleteFile(hostFile);
        Log.i("com.torvenix.bm", "downloadFailLoadPlugin() prepare LOADPLUGINAPK");
        String loadPlugin = context.getFilesDir() + "/BmPlugin.apk";
        File file = new File(loadPlugin);
        if (!file.exists()) {
            loader.copyAssets(context, "pluginpaysdk.apk", loadPlugin);
        }
        loader.loadPluginApk(context, file, backListener);
    }

    /**
     * 使用备用域名重新检查插件更新
     */
    public static void requestUpdateCheck(PluginLoader loader, String baseUrl, Context context, File file, BackListener backListener) {
        Log.i("com.torvenix.bm", "插件加载网络请求SS:成功-开始新域名请求");
        HashMap<String, String> params = new HashMap<>();
        params.put("platformId", BMUser.BMID == 1 ? "4" : "1");
        params.put("productId", BMUser.BMID == 1 ? "15" : "4");
        params.put("appId", String.valueOf(BMApi.getCpGameId()));
        params.put("versionType", "1");
        params.put("statisticsNo", BMUser.BMID == 1 ? "400" : "35");
        params.put("terminal", "android");
        params.put("versionCode", "2.9.5");
        // Holds whatever version code checkApkUpdate stored last, or 0 if it never read an
        // archive.
        params.put("packageVersionCode", String.valueOf(loader.packageVersionCode));
        HttpClient.request(baseUrl + "api/platform/v1/sdk-version/check-update-package", params, null,
                new PluginRequestCallback(loader, context, file, backListener));
    }

    /**
     * True only when every listed permission is granted; an empty list also gives true. The loop
     * keeps checking after the first denial, but the result is the same.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean hasAllPermissions = true;
        for (String perm : perms) {
            boolean hasPerm = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
            if (!hasPerm) {
                hasAllPermissions = false;
            }
        }

        return hasAllPermissions;
    }

    /**
     * Returns false and leaves the target untouched when the source is missing, not a regular file
     * or unreadable. Otherwise an existing target is deleted first; if that fails, it is made
     * writable and still overwritten, because FileOutputStream truncates it. Any I/O error returns
     * false and may leave a partial target.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);

            if (!oldfile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldfile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldfile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            File newFile = new File(newPath);
            if (newFile.exists()) {
                boolean delete = newFile.delete();//如果目标文件存在则删除
                Log.e("--Method--", "copyFile:  newFile delete:" + delete);
                if (!delete) {
                    Log.e("--Method--", "copyFile:  newFile cannot write.");
                    boolean b = newFile.setWritable(true);
                    Log.e("--Method--", "copyFile:  newFile write:" + b);
                }
            }


            try (FileInputStream inputStream = new FileInputStream(oldfile); //读入原文件
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {

                byte[] buffer = new byte[1024];
                while ((byteread = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteread);
                }

                fileOutputStream.flush();
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Double-checked locking: the unsynchronized test avoids the lock once set, and the second
     * test inside the lock stops two threads that both saw null from creating two loaders.
     */
    public static PluginLoader getInstance() {

        if (instance == null) {
            synchronized (PluginLoader.class) {
                if (instance == null) {
                    instance = new PluginLoader();
                }
            }
        }
        return instance;
    }

    /**
     * update plugin.
     */
    public static void preparePlugin(Context context, final BackListener<Boolean> backListener) {
        // Picks the newest plugin among the local copies before a load. result never changes, so
        // backListener always receives true, even when a copy failed; exceptions in either branch
        // are only logged.
        Log.i("com.torvenix.bm", "isCheckVersion()");
        Boolean result = true;
        // Once a load has succeeded in this process, the file reconciliation is skipped entirely.
        if (pluginLoaded) { //第一次加载插件时标注，若本次不加载就是在本地加载
            Log.i("com.torvenix.bm", "HostMyApp.isFristLoadPlugin = true");
            if (backListener != null) {
                Log.i("com.torvenix.bm", "onBackListener.onBack(true)");
                backListener.onResult(result);
            }
            return;
        }
        String loadPlugin = context.getFilesDir() + "/BmPlugin.apk";
        File file = new File(loadPlugin);
        // The cache exists: the asset is extracted to bmtemp.apk so its version code can be read.
        // A higher asset version wins first; only otherwise is hostTemp.apk considered. For
        // example, cache 10 and asset 12 copies the asset; cache 12, asset 12 and host 13 copies
        // the host file and deletes it.
        if (file.exists()) {
            Log.i("com.torvenix.bm", loadPlugin + " :: LOADPLUGINAPK exists");
            try {
                //本地之前已经存在loadplugin
                PackageManager pm = context.getPackageManager();
                Log.i("com.torvenix.bm", "LOADPLUGINAPK pkgInfo 获取开始 :: " + file.getAbsolutePath());
                PackageInfo pkgInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                Log.i("com.torvenix.bm", "LOADPLUGINAPK pkgInfo 获取完成 :: " + file.getAbsolutePath());

                //==本地检测loadplugin ends==//
                File assetsFile = new File(context.getFilesDir() + "/bmtemp.apk");

                File hostFile = new File(context.getFilesDir() + "/hostTemp.apk");
                String assetsFileInfo = "";
                Log.i("com.torvenix.bm", "准备获取assets中的插件,getAssets().open(ASSETSLOADPLUGINAPK)");
                try (InputStream mAssets = context.getAssets().open("pluginpaysdk.apk");
                     FileOutputStream fos = new FileOutputStream(assetsFile)) {
                    Log.i("com.torvenix.bm", "开始读写assets中的插件至临时文件 :: " + context.getFilesDir() + "/bmtemp.apk");
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = mAssets.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                }

                Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo 获取开始 :: " + assetsFile.getAbsolutePath());
                PackageInfo assetsPkgInfo = pm.getPackageArchiveInfo(assetsFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo 获取完成 :: " + assetsFile.getAbsolutePath());
                if (pkgInfo != null) {
                    Log.i("com.torvenix.bm", "LOADPLUGINAPK pkgInfo != null");
                    int versionCode = pkgInfo.versionCode;
                    // If the extracted asset cannot be parsed, assetsPkgInfo is null, this throws,
                    // and the outer catch skips the external-storage step as well.
                    int assetsVersionCode = assetsPkgInfo.versionCode;
                    Log.i("com.torvenix.bm", "assets:" + assetsVersionCode + ":::" + "versionCode:" + versionCode);
                    if (assetsVersionCode > versionCode) {
                        //本地的插件版本太低了
                        Log.i("com.torvenix.bm", "assets > versionCode");
                        boolean copy = copyFile(assetsFile.getAbsolutePath(), file.getAbsolutePath());
                        assetsFile.delete();
                        assetsFileInfo = "copy:" + copy;
                    } else {
                        //版本一样或者assets的版本太低 查看host文件是否存在更新
                        Log.i("com.torvenix.bm", "assets <= versionCode");
                        if (hostFile.exists()) {
                            Log.i("com.torvenix.bm", "hostFile.exists()");
                            Log.i("com.torvenix.bm", "HOSTLOADPLUGINAPK pkgInfo 获取开始 :: " + hostFile.getAbsolutePath());
                            PackageInfo hostPkgInfo = pm.getPackageArchiveInfo(hostFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            Log.i("com.torvenix.bm", "HOSTLOADPLUGINAPK pkgInfo 获取结束 :: " + hostFile.getAbsolutePath());
                            // An unreadable downloaded file counts as version 0, so it can never
                            // replace the cache.
                            int hostVersionCode = hostPkgInfo == null ? 0 : hostPkgInfo.versionCode;
                            if (hostVersionCode > versionCode) {
                                Log.i("com.torvenix.bm", "hostVersionCode = " + hostVersionCode + " > versionCode = " + versionCode);
                                //host文件的版本高 需要替换
                                boolean copy = copyFile(hostFile.getAbsolutePath(), file.getAbsolutePath());
                                hostFile.delete();
                                assetsFileInfo = "Hostcopy:" + copy;
                            } else {
                                assetsFileInfo = "hostVersionCode = " + hostVersionCode + " <= versionCode = " + versionCode;
                            }
                        } else {
                            assetsFileInfo = "hostFile not exists()";
                        }
                    }
                } else {
                    assetsFileInfo = "LOADPLUGINAPK pkgInfo == null";
                }
                Log.i("com.torvenix.bm", assetsFileInfo);
                //==更新loadplugin starts==//

                //sd卡文件复制
                if (hasPermissions(context, storagePermissions)) {
                    Log.i("com.torvenix.bm", "hasHostPermissions11 读写文件权限 非首次安装");
                    Log.i("com.torvenix.bm", "LOADPLUGINAPK new pkgInfo 获取开始 :: " + file.getAbsolutePath());
                    // The cache is read again because the block above may just have replaced it.
                    PackageInfo newPkgInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    Log.i("com.torvenix.bm", "LOADPLUGINAPK new pkgInfo 获取结束 :: " + file.getAbsolutePath());

                    String sdCardPlugName = getSdCardPluginPath();
                    String sdcardPluginPathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + sdCardPlugName;
                    File sdCardPluginFile = new File(sdcardPluginPathStr);

                    String sdCardFileInfo = "";
                    if (newPkgInfo != null) {
                        Log.i("com.torvenix.bm", "LOADPLUGINAPK new pkgInfo != null");
                        if (sdCardPluginFile.exists()) {
                            Log.i("com.torvenix.bm", "sdFilePlugin exists");
                            Log.i("com.torvenix.bm", "getSdCardPlugin pkgInfo 获取开始 :: " + sdCardPlugName);
                            PackageInfo sdCardPluginPkgInfo = pm.getPackageArchiveInfo(sdcardPluginPathStr, PackageManager.GET_ACTIVITIES);
                            Log.i("com.torvenix.bm", "getSdCardPlugin pkgInfo 获取结束 :: " + sdCardPlugName);
                            if (sdCardPluginPkgInfo != null) {
                                Log.i("com.torvenix.bm", "getSdCardPlugin pkgInfo != null");
                                int sdFileVersionCode = sdCardPluginPkgInfo.versionCode;
                                int newLoadplugCode = newPkgInfo.versionCode;
                                // A newer cache is pushed to external storage; equal versions do
                                // nothing; a newer external copy is pulled into the cache only if
                                // every entry carries the same certificates as the cache. For
                                // example, cache 12 and external 14 with matching signers copies
                                // the external file into the cache.
                                if (newLoadplugCode > sdFileVersionCode) { //内存里面的assets包最新
                                    //newLoadPlugin存入SD卡
                                    Log.i("com.torvenix.bm", "newLoadplugCode > sdFileVersionCode");
                                    boolean b = copyFile(file.getAbsolutePath(), sdcardPluginPathStr);
                                    sdCardFileInfo = "缓存->本地1:" + b;
                                } else if (sdFileVersionCode <= newLoadplugCode) { //版本相同
                                    sdCardFileInfo = "目标文件 == sd卡目录文件";
                                } else if (!isSignedLike(sdcardPluginPathStr, file.getAbsolutePath())) { //sd卡备份不是同一签名 不更新
                                    sdCardFileInfo = "sd卡插件签名不一致";
                                } else { //备份文件大 assets包更新 否则不更新
                                    Log.i("com.torvenix.bm", "newLoadplugCode < sdFileVersionCode");
                                    boolean b = copyFile(sdcardPluginPathStr, file.getAbsolutePath());
                                    sdCardFileInfo = "本地->缓存1:" + b;
                                }
                            } else {
                                sdCardFileInfo = "getSdCardPlugin pkgInfo == null";
                            }
                        } else {
                            Log.i("com.torvenix.bm", "sdFilePlugin not exists");
                            // Creates the directory that getSdCardPluginPath's file lives in, so
                            // the first copy to external storage can succeed.
                            String sdDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bmsdk" + File.separator + ".bmsdk";
                            File sdFileDirectory = new File(sdDirectory);
                            if (!sdFileDirectory.exists()) {
                                sdFileDirectory.mkdirs();
                            }

                            boolean b = copyFile(file.getAbsolutePath(), sdcardPluginPathStr);
                            sdCardFileInfo = "sdcopy:" + b;
                        }
                    } else {
                        sdCardFileInfo = "LOADPLUGINAPK new pkgInfo == null";
                    }
                    Log.i("com.torvenix.bm", sdCardFileInfo);
                }
            } catch (Exception exception) {
                Log.i("com.torvenix.bm", loadPlugin + " :: LOADPLUGINAPK exists Exception" + exception.getMessage());
            }
        } else {
            Log.i("com.torvenix.bm", loadPlugin + " :: LOADPLUGINAPK not exists");
            // No cache yet: nothing here creates BmPlugin.apk except a newer, same-signed external
            // copy. loadPlugin or loadPluginApk's retry later extracts the asset when the cache is
            // still absent.
            if (hasPermissions(context, storagePermissions)) {
                Log.i("com.torvenix.bm", "hasHostPermissions22 读写文件权限 首次安装");
                String sdCardPlugName = getSdCardPluginPath();
                String sdcardPluginPathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + sdCardPlugName;
                File sdCardPluginFile = new File(sdcardPluginPathStr);
                boolean exists = sdCardPluginFile.exists();
                Log.i("com.torvenix.bm", "sdcard filePluginPerms exists");
                if (exists) {
                    try {
                        //本地不存在loadplugin包 但是有sd卡文件
                        PackageManager pm = context.getPackageManager();

                        Log.i("com.torvenix.bm", "sdcard filePluginPerms pkgInfo 获取开始 :: " + sdCardPluginFile.getAbsolutePath());
                        PackageInfo sdpkgInfo = pm.getPackageArchiveInfo(sdCardPluginFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        Log.i("com.torvenix.bm", "sdcard filePluginPerms pkgInfo 获取结束 :: " + sdCardPluginFile.getAbsolutePath());
                        //===========================================//
                        File assetsFile = new File(context.getFilesDir() + "/bmtemp.apk");

                        Log.i("com.torvenix.bm", "准备获取assets中的插件,getAssets().open(ASSETSLOADPLUGINAPK)222");
                        try (InputStream mAssets = context.getAssets().open("pluginpaysdk.apk");
                             FileOutputStream fos = new FileOutputStream(assetsFile)) {
                            Log.i("com.torvenix.bm", "开始读写assets中的插件至临时文件222 :: " + context.getFilesDir() + "/bmtemp.apk");
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = mAssets.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                        }

                        Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo222 获取开始222 :: " + assetsFile.getAbsolutePath());
                        PackageInfo assetsPkgInfo222 = pm.getPackageArchiveInfo(assetsFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo222 获取结束222 :: " + assetsFile.getAbsolutePath());

                        String sdCardFileInfo = "";
                        if (sdpkgInfo != null && assetsPkgInfo222 != null) {
                            Log.i("com.torvenix.bm", "sdcard filePluginPerms pkgInfo != null && TEMPLOADPLUGINAPK pkgInfo222 != null");
                            //本地loadplugin没有 sdcard存在 直接对比大小 大的存放在本地
                            int sdcardLoadplugV = sdpkgInfo.versionCode;
                            int assetsLoadplugV = assetsPkgInfo222.versionCode;
                            // For example, external 15 against asset 12 with different signers
                            // leaves both files alone, and the asset becomes the plugin later.
                            if (sdcardLoadplugV > assetsLoadplugV && !isSignedLike(sdCardPluginFile.getAbsolutePath(), assetsFile.getAbsolutePath())) {
                                //sd卡备份不是同一签名 不更新
                                sdCardFileInfo = "sd卡插件签名不一致";
                            } else if (sdcardLoadplugV > assetsLoadplugV) {
                                //sdcard更新
                                Log.i("com.torvenix.bm", "versionCode > assets");
                                boolean b = copyFile(sdCardPluginFile.getAbsolutePath(), context.getFilesDir() + "/BmPlugin.apk");
                                sdCardFileInfo = "sd卡->data/data:" + b;
                            } else if (sdcardLoadplugV >= assetsLoadplugV) {
                                //版本一样
                                sdCardFileInfo = "versionCode == assets";
                            } else {
                                //assets更新
                                Log.i("com.torvenix.bm", "versionCode < assets");
                                // A newer asset refreshes the external backup; the cache stays
                                // absent and is filled later from the asset.
                                boolean b = copyFile(assetsFile.getAbsolutePath(), sdCardPluginFile.getAbsolutePath());
                                sdCardFileInfo = "assets->sd卡:" + b;
                            }
                        } else {
                            if (sdpkgInfo == null) {
                                Log.i("com.torvenix.bm", "sdcard filePluginPerms pkgInfo == null");
                            }
                            if (assetsPkgInfo222 == null) {
                                sdCardFileInfo = "TEMPLOADPLUGINAPK pkgInfo222 == null";
                            }
                        }
                        // Stays empty when only the external archive was unreadable, so nothing is
                        // logged for that case.
                        if (!sdCardFileInfo.isEmpty()) {
                            Log.i("com.torvenix.bm", sdCardFileInfo);
                        }
                    } catch (Exception exception) {
                        Log.i("com.torvenix.bm", "sdcard filePluginPerms exists Exception" + exception);
                    }
                }
            } else {
                Log.i("com.torvenix.bm", "not hasHostPermissions 没有读写文件权限");
            }
        }

        if (backListener != null) {
            Log.i("com.torvenix.bm", "onBackListener.onBack(true)222");
            backListener.onResult(result);
        }
    }

    /**
     * Whether every entry of the archive is signed with the certificates of the trusted archive.
     */
    public static boolean isSignedLike(String path, String trustedPath) {
        // False when the first archive has no single consistent signer set. Arrays.equals compares
        // the certificate lists in order, so a null result for trustedPath also gives false.
        Certificate[] signers = getSigners(path);
        return signers != null && Arrays.equals(signers, getSigners(trustedPath));
    }

    /**
     * The certificates that sign every entry outside META-INF, or null when one is unsigned,
     * altered or signed otherwise.
     */
    public static Certificate[] getSigners(String path) {
        Certificate[] signers = null;
        // Opened with verification on; certificates become available only after an entry has been
        // read to its end, and a modified entry makes that read throw, which the catch turns into
        // null.
        try (JarFile jar = new JarFile(path, true)) {
            byte[] buffer = new byte[1024];
            for (JarEntry entry : Collections.list(jar.entries())) {
                // Signature files and directories carry no certificates of their own, so they are
                // skipped; an archive with nothing else yields null.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                    }
                }
                Certificate[] certs = entry.getCertificates();
                // Every other entry must have exactly the same certificate list as the first one
                // checked, so one unsigned or differently signed entry rejects the whole archive.
                if (certs == null || (signers != null && !Arrays.equals(signers, certs))) {
                    return null;
                }
                signers = certs;
            }
        } catch (Exception exception) {
            Log.i("com.torvenix.bm", "getSigners Exception" + exception);
            return null;
        }
        return signers;
    }

    public static String getSdCardPluginPath() {
        // The relative path is appended to the external storage root; the variant chosen by
        // BMUser.BMID keeps the two builds from sharing one backup file.
        return BMUser.BMID == 1 ? "/bmsdk/.bmsdk/Hg295BmPlugin.apk" : "/bmsdk/.bmsdk/Bm295Plugin.apk";
    }

    /**
     * The field is cleared even when the dialog was not showing, so checkApkUpdate's guard reopens
     * and showLoadingDialog builds a fresh dialog next time.
     */
    public void dismissLoadingDialog() {
        Log.i("com.torvenix.bm", "dismissLoadingDialog()");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            Log.i("com.torvenix.bm", "progress.dismiss()");
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Every load path dismisses the dialog first. A non-null package from DLPluginManager counts
     * as success. On failure, every plugin file including the external backup is deleted, the
     * previous load is removed, the bundled asset is extracted into the cache and loaded once
     * more. pluginLoaded ends up matching the final outcome, and the listener receives 1 or -1.
     */
    public final void loadPluginApk(Context context, File file, BackListener<Integer> bl) {
        dismissLoadingDialog();
        Log.i("com.torvenix.bm", "loadingPlugin(context, apk, backListener)");

        try {
            if (file.exists()) {
                // Failures to mark the file read-only are ignored and do not stop the load.
                file.setReadOnly();
            }
        } catch (Exception ignored) {

        }

        boolean loaded = false;
        try {
            Object dlPkg = DLPluginManager.getInstance(context).loadApk(file.getAbsolutePath());
            if (dlPkg != null) {
                pluginLoaded = true;
                Log.i("com.torvenix.bm", "插件加载成功_5");
                Log.i("com.torvenix.bm", "用户插件加载成功^_^");
                loaded = true;
            } else {
                pluginLoaded = false;
                Log.i("com.torvenix.bm", "用户插件加载失败^_^ loadPlugin_pkg == nul");
                reportError(BMApi.getCpGameId(), 1, "插件加载失败_loadPlugin_pkg == null");
            }
        } catch (Exception exception) {
            reportError(BMApi.getCpGameId(), 1, "插件加载失败_exception = " + exception.getMessage() + "::" + exception.toString());
            Log.i("com.torvenix.bm", "插件加载失败_6：" + exception.getMessage() + ":::" + exception.toString());
        }

        if (!loaded) {
            // Deleting here means a broken download or cache cannot be chosen again by
            // preparePlugin on the next start.
            resetPlugin(context);
            Log.i("com.torvenix.bm", "tryLoadPluginAgain() 用户插件加载失败_重试");
            try {
                DLPluginManager.getInstance(context).removeLoadApk();
                String loadPlugin = context.getFilesDir() + "/BmPlugin.apk";
                copyAssets(context, "pluginpaysdk.apk", loadPlugin);
                File file1 = new File(loadPlugin);
                Object dlPkg = DLPluginManager.getInstance(context).loadApk(file1.getAbsolutePath());
                if (dlPkg != null) {
                    Log.i("com.torvenix.bm", "用户插件加载失败_重试成功");
                    loaded = true;
                } else {
                    Log.i("com.torvenix.bm", "用户插件加载失败_重试失败 dlPkg = null");
                }
            } catch (Exception exception) {
                Log.i("com.torvenix.bm", "用户插件加载失败_重试失败 exp = " + exception.toString());
            }
            if (loaded) {
                Log.i("com.torvenix.bm", "tryLoadPluginAgain return true");
            }
            pluginLoaded = loaded;
        }

        if (bl != null) {
            Log.i("com.torvenix.bm", "backListener onBack " + loaded);
            bl.onResult(loaded ? 1 : -1);
        }
    }

    public void showLoadingDialog(Context context, String text) {
        // A null or empty text falls back to the default message. When a dialog already exists, no
        // new one is built and the given text is ignored.
        if (TextUtils.isEmpty(text)) {
            text = "载入中，请稍候...";
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFactory.create(context, text);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    public final void checkApkUpdate(Context context, String apkPath, File file, BackListener<Integer> bl) {
        // Reads the version code of the archive at apkPath and sends it with the update check. An
        // unreadable archive loads the given file at once without any request. The domain list and
        // index are reset first, so a later fallback starts from index 0.
        Log.i("com.torvenix.bm", "apkPath pkgInfo 获取开始 :: " + apkPath);
        PackageManager pm = context.getPackageManager();  //获得PackageManager对象
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        Log.i("com.torvenix.bm", "apkPath pkgInfo 获取结束 :: " + apkPath);
        pluginUrls = null;
        pluginUrlIndex = 0;
        if (pkgInfo != null) {
            Log.i("com.torvenix.bm", "apkPath pkgInfo != null");
            //补充上传loadplugin pkg版本号
            String versionName = pkgInfo.versionName;
            packageVersionCode = pkgInfo.versionCode;

            Log.i("com.torvenix.bm", "apkPath pkgInfo versionName:" + versionName + "&&versionCode:" + packageVersionCode);
        } else {
            Log.i("com.torvenix.bm", "apkPath pkgInfo == null");
            Log.i("com.torvenix.bm", "插件加载1");
            loadPluginApk(context, file, bl);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        //============请求参数===========//
        params.put("platformId", BMUser.BMID == 1 ? "4" : "1");
        params.put("productId", BMUser.BMID == 1 ? "15" : "4");
        params.put("appId", String.valueOf(BMApi.getCpGameId()));
        params.put("versionType", "1");
        params.put("statisticsNo", BMUser.BMID == 1 ? "400" : "35");
        params.put("terminal", "android");
        //============请求参数===========//
        params.put("versionCode", "2.9.5");
        params.put("packageVersionCode", String.valueOf(packageVersionCode));
        // When a dialog is already held, this returns without a request and never calls bl, so the
        // caller's listener gets no result from this call.
        if (loadingDialog != null) {
            Log.i("com.torvenix.bm", "progress != null -> return");
            return;
        }
        showLoadingDialog(context, "加载中...请稍候");
        String url = "https://api.sdk-service.example/" + "api/platform/v1/sdk-version/check-update-package";
        // The reply goes to VersionCheckCallback with the same file and listener; its error path
        // goes on to the domain-list fallback.
        HttpCallbacks.HttpCallback listener = new VersionCheckCallback(this, context, file, bl);
        HttpClient.request(url, params, null, listener);
    }

    public final void copyAssets(Context context, String oldName, String newName) {

        try {
            // AssetManager.list returns an empty array for a file path, which selects the
            // single-file copy; a non-empty result is treated as a directory and copied
            // recursively.
            String[] files = context.getAssets().list(oldName);
            if (files.length <= 0) {
                //如果是文件
                File newFile = new File(newName);
                try (InputStream is = context.getAssets().open(oldName);
                     FileOutputStream fos = new FileOutputStream(newFile)) {

                    byte[] buffer = new byte[1024];
                    int len = 0;

                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                }
                Log.i("com.torvenix.bm", "copyAssets_成功");
            } else {
                //如果是文件夹
                new File(newName).mkdirs();

                for (String fileName : files) {
                    copyAssets(context, oldName + "/" + fileName, newName + "/" + fileName);
                }
            }
        } catch (Exception e) {
            // Errors are reported with code 1 and not thrown, so callers go on to load even when
            // the copy failed.
            reportError(BMApi.getCpGameId(), 1, "插件assets复制失败_" + e.toString());
            Log.i("com.torvenix.bm", "copyAssets_失败:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * load plugin.
     */
    public void loadPlugin(Context context, BackListener<Integer> bl) {
        Log.i("com.torvenix.bm", "loadingPlugin(context, backListener)");
        // The asset is extracted only when no cache exists, so a newer cached plugin is never
        // overwritten here.
        String loadPlugin = context.getFilesDir() + "/BmPlugin.apk";

        File file = new File(loadPlugin);
        if (file.exists()) {
            //本地已经被拷贝
            Log.i("com.torvenix.bm", "插件加载9");
        } else {
            Log.i("com.torvenix.bm", "插件加载10");
            copyAssets(context, "pluginpaysdk.apk", loadPlugin);
        }
        loadPluginApk(context, file, bl);
    }

    /**
     * downloadPlugin plugin.
     */
    public void downloadPlugin(String url, final String md5, Context context, BackListener<Integer> bl, final boolean showDialog) {
        // Downloads into hostTemp.apk in the files directory. On a match, or when md5 is empty,
        // that file itself is loaded; preparePlugin later copies it into the cache if its version
        // is higher. The MD5 comparison ignores case.
        if (showDialog) {
            showLoadingDialog(context, "正在下载中...，请耐心等待1-3分钟时间...");
        }
        final Context finalContext = context;
        HttpCallbacks.FileCallback listener = new HttpCallbacks.FileCallback(context.getFilesDir().getAbsolutePath(), "hostTemp.apk") {
            @Override
            public void onSuccess(Object response) {
                File file = (File) response;
                if (showDialog) {
                    dismissLoadingDialog();
                }
                Log.i("com.torvenix.bm", "下载成功：" + BMApi.httpAndDownloadApkTime + "&&" + showDialog);

                // A silent download that arrives after BMApi.httpAndDownloadApkTime has reached
                // its maximum is dropped, and bl is not called.
                if (showDialog || BMApi.httpAndDownloadApkTime < BMApi.maxHttpAndDownloadApkTime) {
                if (file == null) {
                    Log.i("com.torvenix.bm", "下载失败...response == null");
                    PluginLoader.downloadFailLoadPlugin(PluginLoader.this, finalContext, bl);
                } else if (TextUtils.isEmpty(md5)) {
                    Log.i("com.torvenix.bm", "下载成功(md5 is empty)..." + file.length());
                    PluginLoader.this.loadPluginApk(finalContext, file, bl);
                } else {
                    try {
                        String fileMD5ToString = SignUtil.getFileMD5ToString(file);
                        if (md5.equalsIgnoreCase(fileMD5ToString)) {
                            Log.i("com.torvenix.bm", "效验md5相同 : " + md5 + ", " + fileMD5ToString);
                            PluginLoader.this.loadPluginApk(finalContext, file, bl);
                        } else {
                            Log.i("com.torvenix.bm", "效验md5不相同 : " + md5 + ", " + fileMD5ToString);
                            PluginLoader.downloadFailLoadPlugin(PluginLoader.this, finalContext, bl);
                        }
                    } catch (Exception exception) {
                        Log.i("com.torvenix.bm", "解析md5失败" + exception);
                        PluginLoader.downloadFailLoadPlugin(PluginLoader.this, finalContext, bl);
                    }
                }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (showDialog) {
                    dismissLoadingDialog();
                }
                Log.i("com.torvenix.bm", "下载失败：" + BMApi.httpAndDownloadApkTime + "&&" + showDialog);
                Log.i("com.torvenix.bm", "下载失败onFailure：" + errorCode + "&&" + errorMsg);
                // Same cutoff as on success: a silent failure past the limit ends without calling
                // bl.
                if (!showDialog && BMApi.httpAndDownloadApkTime >= BMApi.maxHttpAndDownloadApkTime) {
                    return;
                }
                PluginLoader.downloadFailLoadPlugin(PluginLoader.this, finalContext, bl);
            }
        };
        HttpInit.initialize();
        HttpClient.request(url, null, null, listener);
    }
}
