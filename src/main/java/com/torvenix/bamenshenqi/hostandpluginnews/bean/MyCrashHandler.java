/*
 * Installs itself as the process-wide uncaught exception handler. It turns each crash into a
 * report object that is Java-serialized, URL-encoded and written to a file in the external cache's
 * Crash folder, then hands the exception to the handler that was installed before. getInstance
 * stores the game id written into the report, and init must run first so a Context is available
 * for package details and the file path. On a later run, deSerialization reads the saved report
 * back and deletes its file, or returns null.
 */
package com.torvenix.bamenshenqi.hostandpluginnews.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Created once by getInstance; later calls return the same object.
	 */
	public static MyCrashHandler instance = null;
	// 系统默认的UncaughtException处理类 
	public Thread.UncaughtExceptionHandler defaultHandler;
	// 程序的Context对象
	public Context context;

	/**
	 * Static and overwritten by every getInstance call, even one that returns the existing
	 * instance, so the last id given is the one reported.
	 */
	public static int gameId = 0;

	/**
	 * For example, getInstance(7) then getInstance(9) yields one instance that reports game 9.
	 */
	public static MyCrashHandler getInstance(int id){
		gameId = id;
	    if(instance == null){
	        synchronized (MyCrashHandler.class) {
	            if(instance == null){
	                instance = new MyCrashHandler();
	            }
	        }
	    }
	    return instance;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex == null) {
			Log.w("jokeCrashHandler","handleException--- ex==null");
		} else {
			
			// Collects the trace of ex and of each cause down the chain into one string.
			StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			ex.printStackTrace(writer);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(writer);
				cause = cause.getCause();
			}
			String result = stringWriter.toString();
			writer.close();

			StringBuilder msgBuilder = new StringBuilder();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			msgBuilder.append("TIME:").append(time);
			// Falls back to the fixed package name when init has not supplied a context.
			msgBuilder.append("\nAPPLICATION_ID:").append(context == null ? "com.torvenix.bamenshenqi.hostandpluginnews" :context.getPackageName());
			msgBuilder.append("\nVERSION_CODE:").append(String.valueOf(290000));
			if (context != null) {
				String versionName = "";
				// If the package lookup throws, the version name falls back to the same fixed
				// string used when there is no context.
				try {
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
					versionName = pi.versionName;
				} catch (Exception e) {
					e.printStackTrace();
					versionName = "2.9.0";
				}
				msgBuilder.append("\nVERSION_NAME:").append(versionName);
			} else {
				msgBuilder.append("\nVERSION_NAME:").append("2.9.0");
			}
			msgBuilder.append("\nBUILD_TYPE:").append("debug");
			msgBuilder.append("\nMODEL:").append(Build.MODEL);
			msgBuilder.append("\nRELEASE:").append(Build.VERSION.RELEASE);
			msgBuilder.append("\nSDK:").append(Build.VERSION.SDK_INT);
			msgBuilder.append("\nEXCEPTION:").append(ex.getLocalizedMessage());
			msgBuilder.append("\nSTACK_TRACE:").append(result);

			// Besides the game id and the text log built above, the entity gets fixed codes and
			// ids whose meaning is not defined here.
			CarshReportEntity bmcra = new CarshReportEntity();
			bmcra.setDeviceModel(Build.BRAND+"_"+Build.MODEL);
			bmcra.setDeviceSystem(Build.VERSION.RELEASE);
			bmcra.setEdition(0);
			bmcra.setErrorCode(4);
			bmcra.setGameId(gameId);
			bmcra.setPlatformId(1);
			bmcra.setProductId(4);
			bmcra.setSource("sdk");
			bmcra.setStatisticsNo("35");
			bmcra.setTerminal("android");
			bmcra.setTerminalType(1);
			bmcra.setUserId(-1L);
			bmcra.setVersion("2.9.0");
			bmcra.setVersionCode(String.valueOf(290000));
			bmcra.setLogInfo(msgBuilder.toString());
			try {
				// ISO-8859-1 maps each serialized byte to one char, and URL-encoding then leaves
				// only ASCII in the file; deSerialization undoes both steps in reverse order.
				ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(byteOutputStream);
				oos.writeObject(bmcra);
				String serStr = byteOutputStream.toString("ISO-8859-1");
				serStr = URLEncoder.encode(serStr, "UTF-8");
				oos.close();
				byteOutputStream.close();
				// Overwrites any earlier report, so only the latest crash is kept.
				FileWriter filerWriter = new FileWriter(getCrashDir(context) + "bmlogparent.txt");
				filerWriter.write(serStr);
				filerWriter.flush();
				filerWriter.close();
            } catch (final Exception ee) {
            // A failed write is only logged, so the previous handler below still runs.
            ee.printStackTrace();
            }
		}
		// 交给系统默认的处理类继续处理
		if (defaultHandler != null) {
			// Hands on the exception so the usual crash handling proceeds after the report is
			// saved.
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
	/**
     * 初始化
     */
    public void init(Context ctx) {
        // The context is used later both for report details and for the crash folder path.
        context = ctx;
        // a second init must not make this handler its own default: it would call itself forever
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * 获取上次崩溃信息
     */
    public CarshReportEntity deSerialization() throws IOException, ClassNotFoundException {
    	// Without init there is no folder to read, so nothing is returned.
    	if(context == null){
    		return null;
    	}
    	
		CarshReportEntity carshRecord = null;
		File carshFile = new File(getCrashDir(context) + "bmlogparent.txt");
		if(!carshFile.exists()){
			return null;
		}  
		// A bmlog.txt in the same Crash folder makes this discard the saved report and return null
		// instead of reading it.
		String bmlogFile = context.getExternalCacheDir().getAbsolutePath()+"/Crash/bmlog.txt";
		File file  =new File(bmlogFile);
		if(file.exists()){
			carshFile.delete();
			return null;
		}
		
		String fileName = carshFile.getAbsolutePath();
		StringBuffer tempBuffer = new StringBuffer();		
		File urlFile = new File(fileName);
		try {
			if(urlFile.exists()){
				Log.e("文件", "存在");
				InputStreamReader inputReader = new InputStreamReader(
						new FileInputStream(urlFile), "utf-8");
				
				BufferedReader bufReader = new BufferedReader(inputReader);  //读取文件
				String line = "";				
				// Lines are joined without separators; URL-encoded text holds line breaks only in
				// escaped form, so this rebuilds the written string.
				while ((line = bufReader.readLine()) != null) {					
					tempBuffer.append(line);
				}
				inputReader.close();
			}
		} catch (Exception e) {
			// A read error leaves the buffer empty or partial; when it is empty the method returns
			// null and keeps the file.
			e.printStackTrace();
		}
		
		//读取文件结束
				
		String tempstr = tempBuffer.toString();	
		if (!TextUtils.isEmpty(tempstr)) {
			// Decoding reverses the write: URL-decode, then ISO-8859-1 gives back the serialized
			// bytes. The file is deleted only after readObject succeeds, so a failure throws and
			// leaves it in place.
			tempstr = URLDecoder.decode(tempstr, "UTF-8");
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(tempstr.getBytes("ISO-8859-1"));
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			carshRecord = (CarshReportEntity) objectInputStream.readObject();
			objectInputStream.close();
			byteArrayInputStream.close();
			carshFile.delete();
		}							
		return carshRecord;
    }

    /**
     * 获取崩溃文件路径
     */
    public static String getCrashDir(Context ctx) {
    	// Returns the Crash folder path with a trailing slash, creating the folder if missing; if
    	// ctx or its external cache folder is null, the exception is logged and null is returned.
    	String path = null;
        
        try {
        	File file = ctx.getExternalCacheDir();
        	path = file.getAbsolutePath()+"/Crash/";
        	File file1 = new File(path);
        	 if(!file1.exists()){
        		 file1.mkdirs();
        	 }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return path;
    }

}
