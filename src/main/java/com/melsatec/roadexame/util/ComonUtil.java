/*
 * Static helpers for OBD sample lists and small conversions. The list helpers scan linearly, keep
 * input order and never modify the given list. getObd's nearest-sample lookup relies on the list
 * being sorted by ascending timestamp. trend classifies a float series by comparing the sums of
 * its two halves.
 */
package com.melsatec.roadexame.util;

import com.melsatec.roadexame.bean.ObdData;

import java.util.ArrayList;
import java.util.List;

public class ComonUtil {
    /**
     * 获取uuid
     * 
     * @param imei
     * @param androidid
     * @param manufactuer
     * @param ua
     * @param tbmac
     * @param serialid
     * @return
     * @throws Exception
     */
    public static String getMyUuid(String imei, String androidid, String manufactuer, String ua,
            String tbmac, String serialid) throws Exception {
        // Label/value pairs are concatenated without separators, for example
        // "imei=123androidid=...", then passed to MD5Util.md5Digest.
        StringBuffer srcStrBuf = new StringBuffer();
        srcStrBuf.append("imei=");
        srcStrBuf.append(imei);
        srcStrBuf.append("androidid=");
        srcStrBuf.append(androidid);
        srcStrBuf.append("manufactuer=");
        srcStrBuf.append(manufactuer);
        srcStrBuf.append("ua=");
        srcStrBuf.append("tbmac=");
        srcStrBuf.append(tbmac);
        srcStrBuf.append("serialid=");
        srcStrBuf.append(serialid);
        return MD5Util.md5Digest(srcStrBuf.toString());
    }

    public static String byteToBit(byte b) {
        // Each shifted value is masked with 1, so sign extension does not matter; for example,
        // byte -3 (0xFD) gives "11111101".
        return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
                + ((b >> 5) & 0x1) + ((b >> 4) & 0x1) + ((b >> 3) & 0x1)
                + ((b >> 2) & 0x1) + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }
    public static List<ObdData> getObdList(List<ObdData> list,long timeMillis){
    	List<ObdData> obdList=new ArrayList<ObdData>();
    	long curTimeMillis=System.currentTimeMillis();
    	for (int i = 0; i <list.size(); i++) {
			ObdData obdData=list.get(i);
			// Keeps samples from the last timeMillis milliseconds, inclusive; with now=10,000 and
			// timeMillis=3,000, timestamps of 7,000 or more are kept.
			if (obdData.getTimeMillis()>=curTimeMillis-timeMillis) {
				obdList.add(obdData);
			}
		}
    	return obdList;
    }
    public static List<ObdData> getObdList(List<ObdData> list,int startMillis,int endMillis){
    	List<ObdData> obdList=new ArrayList<ObdData>();
    	long curTimeMillis=System.currentTimeMillis();
    	for (int i = 0; i <list.size(); i++) {
			ObdData obdData=list.get(i);
			// The window is relative to now: [now-endMillis, now-startMillis). Calls with int
			// arguments resolve to this overload, and calls with long arguments resolve to the
			// absolute one below.
			if (obdData.getTimeMillis()>=curTimeMillis-endMillis
					  &&obdData.getTimeMillis()<curTimeMillis-startMillis ) {
				obdList.add(obdData);
			}
		}
    	return obdList;
    }
    public static List<ObdData> getObdList(List<ObdData> list,long startMillis,long endMillis){
    	List<ObdData> obdList=new ArrayList<ObdData>();
    	for (int i = 0; i <list.size(); i++) {
			ObdData obdData=list.get(i);
			// The window is absolute and half-open: startMillis is included and endMillis is
			// excluded.
			if (obdData.getTimeMillis()>=startMillis
					  &&obdData.getTimeMillis()<endMillis ) {
				obdList.add(obdData);
			}
		}
    	return obdList;
    }
    /**
     * prevOrNext: 1 first entry at or after timeMillis ; otherwise: last entry at or before timeMillis
     * @param list
     * @param timeMillis
     * @param prevOrNext : 	1 next ; otherwise: previous
     * @return
     */
    public static ObdData getObd(List<ObdData> list,long timeMillis,int prevOrNext){

    	// Returns null for an empty list or when no sample matches; both scans stop at the first
    	// hit.
    	if(prevOrNext==1){
	    	for (int i = 0; i <list.size(); i++) {
				ObdData obdData=list.get(i);
				if (obdData.getTimeMillis()>=timeMillis ) {
					return obdData;
				}
			}
    	}else{
    		for (int i =list.size()-1; i >=0; i--) {
				ObdData obdData=list.get(i);
				if (obdData.getTimeMillis()<=timeMillis) {
					return obdData;
				}
			}
    	}
    	return null;
    }
    /**
     * 趋势
     * @param list
     * @return 0 无趋势  ， 1，2 ： 上升 ， -1,-2:下降
     */
    public static int trend(List<Float> list) {
    	float prev=0;
    	float after=0;
    	float proportion1=0f;
		float proportion2=0f;
    	// Lists of fewer than 4 items give 0. For an odd size the second half has one more
    	// element, and the sums, not the averages, are compared.
    	if (list!=null&&list.size()>3) {
    		for (int i = 0; i < list.size()/2; i++) {
				prev+=list.get(i);
			}
    		for (int i = list.size()/2; i < list.size(); i++) {
				after+=list.get(i);
			}
			proportion1=after/prev;
			proportion2=prev/after;
			// Example: [1,1,2,2] gives prev=2 and after=4, so proportion1=2 and the result is 2.
			// [2,2,2,1.9] gives proportion1≈0.975 and proportion2≈1.026, so the result is 0.
			if (proportion1>=1.4) {
				return 2;
			}else if (proportion1>=1.1) {
				return 1;
			}else if (proportion1>=1&&proportion1<1.1) {
				return 0;
			}else if (proportion2>=1&&proportion2<1.1) {
				return 0;
			}else if (proportion2>=1.4) {
				return -2;
			}else if (proportion2>=1.1) {
				return -1;
			}
			return 0;
    	}else{
    		return 0;
    	}
	}
}
