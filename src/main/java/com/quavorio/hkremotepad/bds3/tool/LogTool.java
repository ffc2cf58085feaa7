/*
 * Writes error-level log lines to logcat and, on some paths, appends them with a minute-resolution
 * timestamp to a text file on external storage. The two no-argument methods read their own call
 * stack to report where they were called from. e() names its direct caller, and e2() names the
 * caller one frame further up, so a helper can call e2() to report its own caller. Both take the
 * log tag from a static String field named jake on that class when it exists, and fall back to the
 * fixed tag otherwise.
 */
package com.quavorio.hkremotepad.bds3.tool;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTool {

	private final static String TAG = "jake";
	private final static String filePath = "mnt/sdcard/log.txt";
	
	public static void e(){
		// ss[0] is this method's own frame, so ss[1] is whoever called e().
		StackTraceElement[] ss = new Throwable().getStackTrace();
		try {
			Class<?> callerClass = Class.forName(ss[1].getClassName());   //调用者所在的类
			// The tag comes from the caller's static field named jake. get(callerClass) works only
			// for a static field. If the field is missing, the catch logs with TAG instead.
			Field jake = callerClass.getDeclaredField("jake");          //获得Field封装jake Field
			
			// Lets get read the field even when it is private.
			jake.setAccessible(true);
			
			StringBuffer sb = new StringBuffer();
			sb.append("class: " + ss[1].getClassName() + "; method: " + ss[1].getMethodName() + "; number: " + ss[1].getLineNumber());
			// On this path the line goes only to logcat, not to the file; only the fallback below
			// calls outputToFile.
			Log.e((String)jake.get(callerClass), sb.toString());                      //调用系统方法，进行打印
		} catch (Exception e) {         //这里是被访问方法或变量不存在或无效的异常
			try {
				// The lookup is repeated only so that a missing class prints its stack trace; the
				// message below is logged either way.
				Class.forName(ss[1].getClassName());
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			StringBuffer sb = new StringBuffer();
			sb.append("class: " + ss[1].getClassName() + "; method: " + ss[1].getMethodName() + "; number: " + ss[1].getLineNumber());
			Log.e(TAG, sb.toString());  
			outputToFile(sb.toString());
		}
	}
	
	public static void e2(){
		StackTraceElement[] ss = new Throwable().getStackTrace();
		try {
			Class<?> callerClass = Class.forName(ss[2].getClassName());   //调用者的调用者所在的类
			Field jake = callerClass.getDeclaredField("jake");          //获得Field封装jake Field
			
			jake.setAccessible(true);
			
			StringBuffer sb = new StringBuffer();
			sb.append("class: " + ss[2].getClassName() + "; method: " + ss[2].getMethodName() + "; number: " + ss[2].getLineNumber());
			Log.e((String)jake.get(callerClass), sb.toString());                      //调用系统方法，进行打印
			// Unlike e(), this path writes the line to the file as well.
			outputToFile(sb.toString());
		} catch (Exception e) {         //这里是被访问方法或变量不存在或无效的异常
			try {
				Class.forName(ss[2].getClassName());
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			StringBuffer sb = new StringBuffer();
			sb.append("class: " + ss[2].getClassName() + "; method: " + ss[2].getMethodName() + "; number: " + ss[2].getLineNumber());
			Log.e(TAG, sb.toString());  
			outputToFile(sb.toString());
		}
	}
	
	/**
     * 输出日志
     * @param msg
     */
    public static void e(String msg) {
    	Log.e(TAG, msg);
    	outputToFile(msg);
    }
	
	//日志记录到指定文件，这里是*/log.txt
	private static void outputToFile(String message){
		// A null message is dropped with no output at all; otherwise the stored line is the
		// timestamp, six dashes, then the message.
		if(message != null){
			String logMessage = getCurrentTime() + "------" + message;
			FileOutputStream fileOutputStream = null;
	        try {
	            // Nothing is written when external storage is not mounted, and no error is
	            // reported.
	            if (Environment.getExternalStorageState().equals(
	                    Environment.MEDIA_MOUNTED)) {
	                File file = new File(filePath);
	                if (!file.exists()) {
	                	file.createNewFile();
	                }
	                // true opens the file in append mode, so earlier lines stay and the file grows
	                // by one line per call.
	                fileOutputStream = new FileOutputStream(file, true);
	                fileOutputStream.write((logMessage + "\n").getBytes());
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // Closed here, so a failed write does not keep the file open.
	            if (fileOutputStream != null) {
	                try {
	                    fileOutputStream.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
		}

	}
	
	//获取这个精确到分钟
	private static String getCurrentTime(){
		long currentTime = System.currentTimeMillis();
		// Creating the formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe, across threads; the pattern gives month-day hour:minute, with no year or
		// seconds.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		String date = format.format(new Date(currentTime));
		return date;
	}
}
