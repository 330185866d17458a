/*
 * Keeps GPS updates registered through the platform LocationManager and copies the last GPS fix
 * into a LocRecord. It also offers static geometry helpers: meter distances between fixes and
 * records, the gap between two headings, a flat and a spherical distance formula over a fixed
 * earth radius, and an angle taken from coordinate differences. The constructor registers the GPS
 * listener at once, so setLocInfo can only find a cached fix after that registration has produced
 * one. A private helper builds a one-cell-tower JSON request from the telephony service, posts it
 * over HTTP and returns the response body.
 */
package com.melsatec.roadexame.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.melsatec.roadexame.bean.LocRecord;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtil {

	LocationManager locationManager;
	Context cnt;
	private TelephonyManager TMmanager;

	/**
	 * The context must supply LOCATION_SERVICE, and the same context is later asked for
	 * TELEPHONY_SERVICE by the cell-tower helper.
	 */
	public LocationUtil(Context context) {
		this.cnt = context;
		locationManager = (LocationManager) cnt.getSystemService(Context.LOCATION_SERVICE);
		initLocServ();
	}

	public void initLocServ() {
		// Asks for fixes at most every 1000 ms with no minimum distance. The listener only logs;
		// the registration is what makes the GPS provider produce the fixes that setLocInfo reads
		// back.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
	}

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				Log.i("SuperMap", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * Only latitude and longitude are copied. When no GPS fix is cached yet, the record is left
	 * untouched and false is returned.
	 */
	public boolean setLocInfo(LocRecord record) {

		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			record.setLatitude(location.getLatitude());
			record.setLongitude(location.getLongitude());

			return true;
		}

		return false;
	}

	/**
	 * The result is in meters on the WGS84 ellipsoid and is read from the first slot of the result
	 * array. The record's coordinates and the distance are also logged.
	 */
	public static float getDistance(Location loc, LocRecord r2) {
		float distance[] = new float[1];
		Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), r2.getLatitude(), r2.getLongitude(), distance);
        Log.d("cwy","record lati is   "+ r2.getLatitude());
        Log.d("cwy","record lonti is   "+r2.getLongitude());
        Log.d("cwy","distance is   "+distance[0]);

		return distance[0];
	}
	
	public static float getDistance(BDLocation loc, LocRecord r2) {
		float distance[] = new float[1];
		Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), r2.getLatitude(), r2.getLongitude(), distance);
        return distance[0];
	}
	
	public static float getDistance(LocRecord r1, LocRecord r2) {
		float distance[] = new float[1];
		Location.distanceBetween(r1.getLatitude(), r1.getLongitude(), r2.getLatitude(), r2.getLongitude(), distance);
        return distance[0];
	}
	/**
	 * Compares one record's own two coordinate pairs: its latitude/longitude against its
	 * bd-prefixed latitude/longitude.
	 */
	public static float getDistance(LocRecord r1) {
		float distance[] = new float[1];
		Location.distanceBetween(r1.getLatitude(), r1.getLongitude(), r1.getBdlatitude(), r1.getBdlongitude(), distance);
        return distance[0];
	}
	public static int judeDirection(BDLocation loc, LocRecord r2) {
		return judeDirection(loc.getDirection(), r2.getDirection());
	}

	/**
	 * Returns -1 when either heading is negative. Otherwise the difference is truncated to int and
	 * folded the shorter way round the circle. Example: 350 and 10 give temp1 = 340 and temp2 =
	 * 20, so the result is 20.
	 */
	public static int judeDirection(float direction1, float direction2) {

		if ((direction1 < 0) || (direction2 < 0))
			return -1;
		int temp1 = (int) Math.abs((direction1 - direction2));
		int temp2 = Math.abs(360 - temp1);
		return (temp1 < temp2 ? temp1 : temp2);
	}
	
	
	public static boolean isReserve(float reserveBearning, Location dest){
		return true;
	}
	public static boolean isReserve(float reserveBearning, BDLocation dest){
		return true;
	}
	/**
	 * Cell id and area code come from the current cell, which is cast to GsmCellLocation. The two
	 * codes come from the first three and the next two characters of the operator string, so that
	 * string needs at least five digits.
	 */
	private String helpGetLocion() throws Exception {
		int cid = 0;
		int lac = 0;
		int mcc = 0;
		int mnc = 0;

		TMmanager = (TelephonyManager) cnt.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation gcl = (GsmCellLocation) TMmanager.getCellLocation();
		cid = gcl.getCid();
		lac = gcl.getLac();
		mcc = Integer.valueOf(TMmanager.getNetworkOperator().substring(0, 3));
		mnc = Integer.valueOf(TMmanager.getNetworkOperator().substring(3, 5));

		JSONObject jobject = new JSONObject();
		JSONArray jarray = new JSONArray();
		JSONObject jData = new JSONObject();
		jobject.put("version", "1.1.0");
		jobject.put("host", "maps.google.com");
		jobject.put("request_address", true);
		Log.d("tracy", "mcc=" + mcc);
		if (mcc == 460)// china
		{
			jobject.put("addess_language", "zh_CN");
		} else {
			jobject.put("addess_language", "en_US");
		}

		jData.put("cell_id", cid);
		jData.put("location_area_code", lac);
		jData.put("mobile_country_code", mcc);
		jData.put("mobile_network_code", mnc);

		jarray.put(jData);
		jobject.put("cell_towers", jarray);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("http://www.google.com/loc/json");
		StringEntity se = new StringEntity(jobject.toString());
		post.setEntity(se);
		// response结果
		HttpResponse resp = client.execute(post);
		BufferedReader br = null;
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			Log.d("tracy", "HttpStatus.SC_OK");
			br = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
		}
		// Lines are joined without their line breaks, so the body comes back as one line.
		StringBuffer sb = new StringBuffer();
		String result = br.readLine();

		while (result != null) {

			sb.append(result);
			result = br.readLine();
		}
		return sb.toString();
	}
	static double DEF_PI = 3.14159265359; // PI
	static double DEF_2PI = 6.28318530712; // 2*PI
	static double DEF_PI180 = 0.01745329252; // PI/180.0
	static double DEF_R = 6370693.5; // radius of earth
	/**
	 * Uses a flat approximation: radians, a longitude gap wrapped across the 180° meridian,
	 * east-west length scaled by the cosine of the first latitude, then Pythagoras. Example: two
	 * points on the equator 0.001° of longitude apart give dew ≈ 1.745e-5 rad and dx ≈ 111.2 m.
	 */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double ew1, ns1, ew2, ns2;
		double dx, dy, dew;
		double distance;
		// 角度转换为弧度
		ew1 = lon1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		// 经度差
		dew = ew1 - ew2;
		// 若跨东经和西经180 度，进行调整
		if (dew > DEF_PI)
			dew = DEF_2PI - dew;
		else if (dew < -DEF_PI)
			dew = DEF_2PI + dew;
		dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
		dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
		// 勾股定理求斜边长
		distance = Math.sqrt(dx * dx + dy * dy);
		return distance;
   }
	 /**
	  * Applies the spherical law of cosines. No longitude wrap is needed here because cos already
	  * treats the gap periodically, and the result is the arc length in meters.
	  */
	 public static double GetLongDistance(double lon1, double lat1, double lon2, double lat2) {
		double ew1, ns1, ew2, ns2;
		double distance;
		// 角度转换为弧度
		ew1 = lon1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		// 求大圆劣弧与球心所夹的角(弧度)
		distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew1 - ew2);
		// 调整到[-1..1]范围内，避免溢出
		if (distance > 1.0)
			distance = 1.0;
		else if (distance < -1.0)
			distance = -1.0;
		// 求大圆劣弧长度
		distance = DEF_R * Math.acos(distance);
		return distance;
   }
   
   /**
    * Each of the four overloads passes latitude as the first value and longitude as the second
    * value of each point into the four-double angle.
    */
   public static double angle(BDLocation loc1,BDLocation loc2) {
	   return  angle( loc1.getLatitude(),  loc1.getLongitude(),  loc2.getLatitude(),  loc2.getLongitude());
   }
   public static double angle(LocRecord loc1,BDLocation loc2) {
	   return  angle( loc1.getLatitude(),  loc1.getLongitude(),  loc2.getLatitude(),  loc2.getLongitude());
   }
   public static double angle(BDLocation loc1,LocRecord loc2) {
	   return  angle( loc1.getLatitude(),  loc1.getLongitude(),  loc2.getLatitude(),  loc2.getLongitude());
   }
   public static double angle(LocRecord loc1,LocRecord loc2) {
	   return  angle( loc1.getLatitude(),  loc1.getLongitude(),  loc2.getLatitude(),  loc2.getLongitude());
   }
   /**
    * Gives, in degrees within [0, 360), the direction of the vector from point 1 to point 2. x is
    * the difference of the first values of each point and y the difference of the second values,
    * measured counter-clockwise from +x; identical points give -1. Example: main's values give x =
    * 0.000211 and y = 0.0009, so about 76.8°.
    */
   public static double angle(double loc1_lon, double loc1_lan, double loc2_lon, double loc2_lan) {
		Double y = loc2_lan - loc1_lan;
		Double x = loc2_lon - loc1_lon;
		if ((x == 0.0) && (y == 0.0)) {
			return -1;
		} else if (x == 0.0) {
			return ((y > 0) ? 90.: 270.0) ;
		} else if (y == 0.0) {
			return ((x< 0) ? 180 : 0.0);
		} else {
			double a = Math.atan2(y, x);
			a = (180.0*a/Math.PI);
			// atan2 yields (-180, 180] degrees, so a negative result is moved up by 360; for
			// example -30 becomes 330.
			if (a < 0) {
				a = 360. - Math.abs(a);
			}
			return a ;
		}
	}
	public static void main(String[] args) {
		
		double angle = angle(28.150108,113.027031, 28.150319,113.027931);

		
		float distance[] = new float[1];
		System.out.println("角度 is " +angle);
		System.out.print("距离 is" +distance[0] );
	}

}
