/*
 * Debug and data logging helper. The level methods e, i, d, v and w do nothing unless DEBUG is
 * true. When it is, they read the caller's method name and line from a fresh Throwable's stack
 * trace into static fields, send the line to Android Log, and append it to an hourly file under
 * log/<LogPack>/. The other methods write GPS, direction, OBD and vehicle-state text to their own
 * files under log/; most are gated by autoPlayGpsLog, but logGps(type, time, direction, gps) and
 * logDropGps always write. Every file write reopens the file in append mode and prints exceptions
 * instead of throwing.
 */
package com.melsatec.roadexame.util;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.melsatec.roadexame.api.JiaShuJu2;
import com.melsatec.roadexame.api.Loc;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.judgment.Car;
import com.melsatec.roadexame.judgment.VehicleData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 调试日志工具，DEBUG字段为true时输出日志，并将日志写入SD卡的/log/路径下
 * 
 * 
 */
public class Trace {
	/**
	 * Caller details set by getMethodNames and read right after by createLog and the Log call.
	 * They are static, so each logging call overwrites the previous caller's values.
	 */
	static String className;
	static String methodName;
	static int lineNumber;
	/**
	 * DebugTag fills the tag column of each write_log line; LogPack names the subfolder under log/
	 * for the level-method files.
	 */
	public static String DebugTag="kemu3";
	public static String LogPack="kemu3_voice";
	/**
	 * Gates only the five level methods; while false they return before any stack capture or file
	 * I/O.
	 */
	public static boolean DEBUG=false;
	public static boolean JIASHUJU=false;
	public static ArrayList<Loc> JiaData= JiaShuJu2.jia_shuju;
	/**
	 * Gates the direction, OBD, car and keyword loggers; it stays false until
	 * setAutoPlayGpsLog(true) is called.
	 */
	static boolean autoPlayGpsLog;		


	/**
	 * Only static members are used, so instances are blocked.
	 */
	private Trace() {
	}

	/**
	 * Check whether current app is running in DEBUG mode.
	 * 
	 */
	public static boolean isDebuggable() {

		return DEBUG;

	}

	/**
	 * Produces "[method:line]message", for example "[onCreate:42]started"; it relies on
	 * getMethodNames having just run in the same call.
	 */
	private static String createLog(String log) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(methodName);
		buffer.append(":");
		buffer.append(lineNumber);
		buffer.append("]");
		buffer.append(log);

		return buffer.toString();
	}

	/**
	 * Element 0 is the level method that created the Throwable (e, i, ...), so element 1 is the
	 * code that called it; the trace must hold at least two frames.
	 */
	private static void getMethodNames(StackTraceElement[] sElements) {
		className = sElements[1].getFileName();
		methodName = sElements[1].getMethodName();
		lineNumber = sElements[1].getLineNumber();
	}

	public static void e(String message) {
		if (!Trace.isDebuggable())
			return;

		// Throwable instance must be created before any methods   
		getMethodNames(new Throwable().getStackTrace());
		// The Log tag is the caller's source file name, while the file copy gets DebugTag and the
		// raw message without the [method:line] prefix.
		Log.e(className,createLog(message));
		write_log("error",DebugTag,message);
	}

	public static void i(String message) {
		if (!Trace.isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());
		Log.i(className, createLog(message));
		write_log("info",DebugTag,message);
	}

	public static void d(String message) {
		if (!Trace.isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());

		Log.d(className, createLog(message));
		write_log("debug",DebugTag,message);
	}

	public static void v(String message) {
		if (!Trace.isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());

		Log.v(className, createLog(message));
		write_log("verbose",DebugTag,message);
	}

	public static void w(String message) {
		if (!Trace.isDebuggable())
			return;

		getMethodNames(new Throwable().getStackTrace());

		Log.w(className, createLog(message));
		write_log("warning",DebugTag,message);
	}

	private static void write_log(String type,String tag,String conent) {

		// If the folder cannot be created, opening the file below throws and the catch only prints
		// the stack trace, so the message is dropped.
		String dirPath=FileUtils.getSDPath()+"/log/"+LogPack+"/";
		File savedir = new File(dirPath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// The file name has hour resolution, so every message between 14:00 and 14:59 of one day
		// lands in the file whose name ends in "14.txt".
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHH");

		String time=formatter.format(new java.util.Date());

		String path=dirPath+"/log_"+time+".txt";

		long timestamp = System.currentTimeMillis();  		  

		SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date date = new Date (timestamp);  
		String det=sdf.format(date);	

		// The line reads like "<date time> -> ERROR -> kemu3 -> message", with the type
		// upper-cased.
		String con=det+" -> "+type.toUpperCase()+" -> "+tag+" -> "+conent+"\n";
		BufferedWriter out=null;		 
		try {
			// Append mode keeps earlier lines. OutputStreamWriter is given no charset, so the
			// platform default encodes the text.
			out = new BufferedWriter(new OutputStreamWriter( 
					new FileOutputStream(path, true))); 
			out.write(con);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	 

	}

	/**
	 * @param type  路线名，用作文件名
	 * @param time  点名
	 * @param direction 设备方向
	 * @param info_gps 定位信息，可为空
	 */
	public static void logGps(String type,String time,float direction,BDLocation info_gps) {
		// No flag check here, so this runs even while autoPlayGpsLog is false; it shares
		// GPSLOG/<type>.txt with the two-argument logGps.
		String path= FileUtils.getSDPath()+"/log/GPSLOG";

		File savedir = new File(path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		path+="/"+type+".txt";

		long timestamp = System.currentTimeMillis();  		  

		SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date date = new Date (timestamp);  
		String det=sdf.format(date);	
		String text="";

		// Without a fix, spaces pad the coordinate columns so the device direction lines up with
		// lines that do carry GPS values.
		if (info_gps!=null) {
			text=info_gps.getLatitude()+","+info_gps.getLongitude()+" /GPS  "+info_gps.getDirection()+" /设备   "+direction;
		}else{
			text="                                                     /设备   "+direction;
		}
		text="\n-> "+time+" -> "+det+" --> "+text;
		// This also echoes to Log.e under tag "km3" on every call, regardless of DEBUG.
		Log.e("km3", "text is "+text);

		wirte_file(path, text);

	}

	//不处理的gps

	public static void logDropGps(String type,String time,int size, BDLocation gps) {
		// Not gated by any flag. gps must be non-null, since its getters are called without a
		// check; lines go to GPSLOG/<type>drop.txt.
		String path= FileUtils.getSDPath()+"/log/GPSLOG";

		File savedir = new File(path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		path+="/"+type+"drop.txt";

		long timestamp = System.currentTimeMillis();  		  

		SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date date = new Date (timestamp);  
		String det=sdf.format(date);	
		String text="";

		text=time+"--"+gps.getLatitude()+","+gps.getLongitude()+"/"+gps.getDirection()+"/"+gps.getSpeed()+"/"+gps.getRadius();
		// size comes first, then the timestamp, then the time label and the fix values.
		text="\n-> "+size+" -> "+det+" --> "+text;

		wirte_file(path, text);

	}

	//记录经过航向的点,进行记录
	public static void logDirectionData(String filename123,String listtype,int size,BDLocation gps){
		   // Returns early when logging is off or there is no fix, so a null gps is ignored here,
		   // unlike in logDropGps.
		   if(!autoPlayGpsLog)
		   {
			   return;
		   }
		   
		if (gps==null) {
			return;
		}

		String path= FileUtils.getSDPath()+"/log/direction";

		File savedir = new File(path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		path+="/"+filename123+"-direction.txt";

		long timestamp = System.currentTimeMillis();  		  

		SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date date = new Date (timestamp);  
		String det=sdf.format(date);	
		String text="";

		text="\n"+det+"*"+listtype+"--lst  "+size+"*"+gps.getLatitude()+","+gps.getLongitude()+"-d-"+gps.getDirection();

		wirte_file(path, text);

	}

	public static void log2Dirction(String filename123,String keyword,float device_direction ,float gps_direction){
		if(!autoPlayGpsLog){
			return;
		}


		String path= FileUtils.getSDPath()+"/log/2direction";

		File savedir = new File(path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// One file per filename123 value, holding device direction against GPS direction with the
		// keyword.
		path+="/"+filename123+"-2direction.txt";

		long timestamp = System.currentTimeMillis();  		  

		SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date date = new Date (timestamp);  
		String det=sdf.format(date);	
		String text="";

		text="\n"+det+" "+keyword+"-- dev "+device_direction+", gps "+gps_direction;

		wirte_file(path, text);

	}
	
	//记录路线的gps点
	public static void logGps(String type,String keyword){
		  if(!autoPlayGpsLog){
		    	return;
		    }

		// This writes into the same GPSLOG/<type>.txt as the four-argument logGps, so keyword
		// lines and fix lines interleave in one file.
		String path= FileUtils.getSDPath()+"/log/GPSLOG";

		File savedir = new File(path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		path+="/"+type+".txt";

		long timestamp = System.currentTimeMillis();  		  

		SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date date = new Date (timestamp);  
		String det=sdf.format(date);	
		String text="";

		text="\n--> "+det+" --> "+keyword;

		wirte_file(path, text);

	}
	//记录obd命令日志，按天分文件
		public static void logObd(String keyword){
	       if(!autoPlayGpsLog){
	    	return;}

			String path= FileUtils.getSDPath()+"/log/OBDLOG";
			String path1=path;
			File savedir = new File(path1);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			long timestamp = System.currentTimeMillis(); 


			Date date = new Date (timestamp); 
			SimpleDateFormat day=new SimpleDateFormat ("yyyyMMdd");
			String dat=day.format(date);
			
			// The file is named by day (yyyyMMdd), so all OBD lines from one day append to the
			// same file.
			path+="/"+dat+".txt";

			SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		
			String det=sdf.format(date);	
			String text="";

			text="\n--> "+det+":"+keyword;

			wirte_file(path, text);

		}
		
		/**
		 * 写入日志文件
		 * @param record
		 * @param car
		 */
		public static void logCarState(LocRecord record,VehicleData car) {
			if(!autoPlayGpsLog){
				return;
			}

			if (record == null) {
				return;
			}
			// The hint is the voice text of the record's command bean; getCmdBean() must return
			// non-null.
			logCarState(record.getCmdBean().getVoice(),car);
		}	
	

		
		public static void logCarState(String hint,VehicleData car) {
			if(!autoPlayGpsLog){
				return;
			}
			String path= FileUtils.getSDPath()+"/log/car";

			File savedir = new File(path);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			long timestamp = System.currentTimeMillis(); 


			Date date = new Date (timestamp); 
			SimpleDateFormat day=new SimpleDateFormat ("yyyyMMdd");
			String dat=day.format(date);
			
			path+="/"+dat+".txt";

			SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		
			String det=sdf.format(date);	
			String text="";

			// car.toString() follows the hint with no separator.
			text="\n--> "+det+":"+hint+car.toString();

			wirte_file(path, text);

		}	
		/**
		 * 写入车辆信息日志
		 * @param type
		 * @param car
		 */
		public static void logCarState(String type,Car car) {
			if(!autoPlayGpsLog){
				return;
			}
			// This uses log/carinfo, a different folder from the log/car files written by the
			// other car loggers.
			String path= FileUtils.getSDPath()+"/log/carinfo";

			File savedir = new File(path);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			long timestamp = System.currentTimeMillis(); 


			Date date = new Date (timestamp); 
			SimpleDateFormat day=new SimpleDateFormat ("yyyyMMdd");
			String dat=day.format(date);
			
			path+="/"+dat+".txt";

			SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		
			String det=sdf.format(date);	
			String text="";

			text="\n--> "+det+":"+type+car.toString();

			wirte_file(path, text);

		}	
		/**
		 * 写入日志文件
		 * @param car
		 */
		public static void logCarInfo(Car car){
			if(!autoPlayGpsLog){
				return;
			}
			// This shares log/car/<day>.txt with logCarState(String, VehicleData) and
			// logCarInfo(String), so their lines interleave.
			String path= FileUtils.getSDPath()+"/log/car";

			File savedir = new File(path);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			long timestamp = System.currentTimeMillis(); 


			Date date = new Date (timestamp); 
			SimpleDateFormat day=new SimpleDateFormat ("yyyyMMdd");
			String dat=day.format(date);
			
			path+="/"+dat+".txt";

			SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		
			String det=sdf.format(date);	
			String text="";

			text="\n--> "+det+":"+car.toString();

			wirte_file(path, text);

		}	
		
		public static void logCarInfo(String carinfo){
		if(!autoPlayGpsLog)return;
		String path= FileUtils.getSDPath()+"/log/car";

		File savedir = new File(path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		long timestamp = System.currentTimeMillis(); 


		Date date = new Date (timestamp); 
		SimpleDateFormat day=new SimpleDateFormat ("yyyyMMdd");
		String dat=day.format(date);
		
		path+="/"+dat+".txt";

		// Only this logger stamps milliseconds, which separates entries written within the same
		// second.
		SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
	
		String det=sdf.format(date);	
		String text="";

		text="\n--> "+det+":"+carinfo;

		wirte_file(path, text);

	}	
		
		/**
		 * The shared appender: each text begins with "\n", so entries start on a new line and the
		 * file ends without a trailing newline.
		 */
		private static void wirte_file(String path,String text){
			BufferedWriter out=null;		 
			try {
				out = new BufferedWriter(new OutputStreamWriter( 
						new FileOutputStream(path, true)));  
				out.write(text);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(out!=null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}	 
		}
		public static boolean isAutoPlayGpsLog() {
			return autoPlayGpsLog;
		}

		/**
		 * Switches on or off every autoPlayGpsLog-gated logger at once.
		 */
		public static void setAutoPlayGpsLog(boolean autoPlayGpsLog) {
			Trace.autoPlayGpsLog = autoPlayGpsLog;
		}

	
}
