/*
 * Checks an entered sequence of gear digits against a target sequence within per-step time limits.
 * It also picks a gear's expected sequence from a configuration map, with built-in defaults.
 * timeout chooses a limit from jjdCycleArr by the length of jjdOpSeq, then uses isSubSerial to
 * decide whether the entry is still a valid prefix.
 */
package com.melsatec.roadexame.util;

import com.melsatec.roadexame.bean.GlobalBean;
import com.melsatec.roadexame.bean.ObdData;

import java.util.List;
import java.util.Map;

public class JJDUtil {
    
    public static String GEAR1_SEQ="auto_1_gears";
    public static String GEAR2_SEQ = "auto_2_gears";
    public static String GEAR3_SEQ = "auto_3_gears";
    public static String GEAR4_SEQ = "auto_4_gears";
    public static String GEAR5_SEQ = "auto_5_gears";
    public static String SHIFT_TIME = "completion_time";
    
    
    
   public static boolean timeout(List<ObdData> obdList, int curSecond, int [] jjdCycleArr,String jjdOpSeq,
            String jjdUserSeq) {
        if(StringUtil.isEmpty(jjdOpSeq)||StringUtil.isEmpty(jjdUserSeq))
            return false;
        int len = jjdOpSeq.length();
        
        // jjdCycleArr must hold at least as many entries as jjdOpSeq has characters; a length of 2
        // reads index 1.
        int cycle = jjdCycleArr[len - 1];

        if (curSecond > cycle) { // 超时
            return true;
        } else {
            // Returns true for a sequence that is on time but not a prefix (state 1); states 2 and
            // 3 fall through to false.
            int state = isSubSerial(obdList, jjdOpSeq, jjdUserSeq);
            if (state <= 1) {
                return true;
            }
        }

        return false;
    }
    

    // 1 或者 顺序错误 ，2. 正确的一部分 ,3.全部正确
    public static int isSubSerial( List<ObdData> obdList, String jjdOpSeq, String jjdUserSeq) {
        int result = 1;
        
        
        
        if (StringUtil.isEqual(jjdOpSeq, jjdUserSeq)) {
            result = 3;
        } else {
            // jjdOpSeq must be a prefix of jjdUserSeq: op "23" with user "232" gives 2, and op
            // "21" gives 1.
            if (jjdOpSeq.equals(jjdUserSeq.substring(0, jjdOpSeq.length()))) {
                result = 2;
            }else{
                result = 1;
            }

        }
        return result;
    }
    
    

    public static boolean timeout(int curSecond, int [] jjdCycleArr,String jjdOpSeq,
            String jjdUserSeq) {
        if(StringUtil.isEmpty(jjdOpSeq)||StringUtil.isEmpty(jjdUserSeq))
            return false;
        int len = jjdOpSeq.length();
        // An empty sequence returns false before this index is read.
        int cycle = jjdCycleArr[len - 1];

        if (curSecond > cycle) { // 超时
            return true;
        } else {
            int state = isSubSerial(jjdOpSeq, jjdUserSeq);
            if (state <= 1) {
                return true;
            }
        }

        return false;
    }

    // 1 或者 顺序错误 ，2. 正确的一部分 ,3.全部正确
    public static int isSubSerial(String jjdOpSeq, String jjdUserSeq) {
        int result = 1;

        if (StringUtil.isEqual(jjdOpSeq, jjdUserSeq)) {
            result = 3;
        } else {
            if (jjdOpSeq.equals(jjdUserSeq.substring(0, jjdOpSeq.length()))) {
                result = 2;
            }else{
                result = 1;
            }

        }
        return result;
    }

    public static void updateArr(int cycle, int curSecod, int [] arr, String jjdOpSeq) {
        int len = jjdOpSeq.length() - 1;

       
    }
   
    
    /**
     * Sums the first len entries, for example {5,3,4} with len 2 gives 8, and returns -1 when len
     * exceeds the array length.
     */
    public static int add(int [] arr,int len){
        if(len>arr.length) return -1;
        int result=0;
        for (int i = 0; i < len; i++) {
            result=result+arr[i];
        }
        return result;
    }
    
    /**
     * @param gear
     * @param defaultValue 默认序列值
     * @return
     */
    public static String getSeqByGear(Map<String,GlobalBean> map,int gear,String defaultValue){
    	String seq="232";
    	// A null, blank or one-character default is replaced by "232", and only gears outside 1–5
    	// use it.
    	if (defaultValue == null || defaultValue.trim().equals("")||defaultValue.length()<2) {
    		defaultValue=seq;
		}
    	switch (gear) {
		case 1:
			// Gears 1–5 read their map entry and fall back to the literal here only when that key
			// is absent.
			seq=map.get(GEAR1_SEQ)==null?"121":map.get(GEAR1_SEQ).getValue();
			break;
		case 2:
			seq=map.get(GEAR2_SEQ)==null?"232":map.get(GEAR2_SEQ).getValue();
			break;
		case 3:
			seq=map.get(GEAR3_SEQ)==null?"323":map.get(GEAR3_SEQ).getValue();
			break;
		case 4:
			seq=map.get(GEAR4_SEQ)==null?"434":map.get(GEAR4_SEQ).getValue();
			break;
		case 5:
			seq=map.get(GEAR5_SEQ)==null?"545":map.get(GEAR5_SEQ).getValue();
			break;
		default:
			seq = defaultValue;
			break;
		}
    	return seq;
    }
    

}
