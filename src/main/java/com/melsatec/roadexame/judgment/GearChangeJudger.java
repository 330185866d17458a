/*
 * Checks a driving-test gear-change exercise once per call: each doJude call advances a second
 * counter, reads the recent OBD samples, drops isolated gear readings, and compares the gear the
 * car is in with the last digit of the recorded operation sequence. When the gear changes, the new
 * digit is appended and checked against the expected user sequence through JJDUtil, together with
 * the per-step shift deadline and the minimum hold time of the gear just left. When the sequence
 * is complete, jjdFinish applies the speed-mismatch, distance and total-time checks. The
 * constructor must run init first, because init loads the configured rules into static fields that
 * every check reads.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.GlobalBean;
import com.melsatec.roadexame.bean.JJDResult;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.bean.ObdData;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.util.ComonUtil;
import com.melsatec.roadexame.util.JJDUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 加减挡判定：核查操作序列是否与用户序列一致
 * 传入obd数据，及已经操作的序列，及里程 
 */
public class GearChangeJudger {
	private static String TAG="JJD";
	
	private Kemu3AppContext appContext; 
	
	/**
	 * Seconds counter advanced once per doJude call; checks only start once it reaches 0, so a
	 * negative value delays judging.
	 */
	private int pastSecond; 
	
	private  int pastMeter; 
	/**
	 * Gears actually engaged, one digit per gear, starting with the gear at construction; each
	 * detected change appends one digit.
	 */
	private  StringBuffer JJD_OP_SEQ;
	/**
	 * Seconds allowed per shift step, and also the length of the OBD window doJude reads; replaced
	 * by the shift_next value when that rule is enabled.
	 */
	private int CYCLE=20;

	public Map<String,Integer> judeStatusMap;
	private Map<String,GlobalBean> globalJudeMap; 
	private List<GlobalBean> globalJudes;
	private GlobalBean gearHold;
	private boolean tipsBefore = true;
	private boolean tipsAfter;
	
	private String STATUS_ON = "Y";
	private int JUDE_ON = 0;
	private int JUDE_OFF = 1; 
 
	/**
	 * Rule entries held in static fields, so a new judger's init overwrites what any earlier
	 * instance reads.
	 */
	public static GlobalBean shift_next; 
	public static GlobalBean completed_after_hint1; 
	public static String completed_after_hint2=""; 
	public static GlobalBean completed_distance; 
	public static GlobalBean completion_time; 
	 
	public static GlobalBean immobilization_gears;  
	public static GlobalBean reduce_gears; 
	public static GlobalBean add_gears; 
	public static GlobalBean shift_time; 
	
	public static int LEFT = -1;
	public static int RIGHT =  1; 
	private int  dureTime;
	/**
	 * Expected gear digits; init replaces this default from the configuration and the starting
	 * gear.
	 */
	private String JJD_USER_SEQ = "232";   //用户序列
	public static GlobalBean speed_mismatching;
	
 
	/**
	 * Cumulative deadlines in seconds for each shift step, filled by init with CYCLE multiples and
	 * passed to JJDUtil for timeout and update.
	 */
	private int[] JJD_CYCLE_ARR = new int[6];
	 
	public GearChangeJudger(Kemu3AppContext appContext,int user_id,String voice ) {
		this.appContext =appContext;  
		globalJudeMap = GlobalDao.getInstance(appContext, user_id).getGlobalMap(user_id);
		globalJudes = GlobalDao.getInstance(appContext, user_id).findAllGlobals(user_id);
		// Starts negative so that judging waits roughly one second per four characters of the
		// voice prompt; for example, a 20-character prompt gives -6, and the sixth doJude call is
		// the first to run the checks.
		pastSecond = 0- voice.length()/4-1; 
		pastMeter = 0;
		init();
	}
	
	LocRecord lastLoc = null;
	long time;
	public void addLoc(LocRecord loc) { 
		// Setting -1 makes the next doJude call run with pastSecond 0, so the elapsed time
		// restarts from that point.
		pastSecond = -1;
		this.lastLoc = loc;
	}
	
	public void clearLoc() {
		pastSecond = -1;
		lastLoc = null;
	}
	 
	// 主流程
	public JJDResult doJude(int meter) throws Exception { 
		
		JJDResult jjdResult = new JJDResult();
		this.pastSecond++; 
		
		if(pastSecond<0  ) {
			jjdResult.setResultCode(Constants.JJD_NORMARL);
			return jjdResult;
		} 
		// Only the last CYCLE seconds of samples are used, for example the last 20000 ms with the
		// default CYCLE.
		List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList,CYCLE*1000);
		obdList = washData(obdList);
		int curGear = appContext.car.getOptiGear();
		Trace.logCarInfo(" time "+pastSecond +"curgear "+curGear+" opseq "+this.JJD_OP_SEQ+" userseq "+this.JJD_USER_SEQ);
		// Neutral or an unknown gear returns normal without touching the sequence, so passing
		// through neutral between gears does not count as a step.
		if(curGear==0) { 
			jjdResult.setResultCode(Constants.JJD_NORMARL);
			return jjdResult;
		}else{
		    // The last recorded digit is the gear the car was in before this reading.
		    int lastGear = Integer.parseInt(String.valueOf(JJD_OP_SEQ.charAt(JJD_OP_SEQ.length()-1)));
			if(curGear!=lastGear&&curGear>0){   			//换挡   
				//换档时间限制  
				if((StringUtil.isEqual(shift_next.getStatus(), "Y"))&&JJDUtil.timeout(obdList,pastSecond,  JJD_CYCLE_ARR,this.JJD_OP_SEQ.toString(),this.JJD_USER_SEQ ) ){   
					Trace.logCarInfo("change over time "+pastSecond +"gear "+curGear+"op "+this.JJD_OP_SEQ+"user  "+this.JJD_USER_SEQ+ "t1 "+this.JJD_CYCLE_ARR[0]+"t2 "+this.JJD_CYCLE_ARR[1]);
					jjdResult.setResultCode(Constants.JJD_100_ERROR);
					jjdResult.setResultMsg("(未在规定时间内换到下一挡)");
					return jjdResult;
				}			 
				// 加入到 OP_SEQ 中
				this.JJD_OP_SEQ.append( String.valueOf(curGear));  
				// Checks how long the previous gear was held, using lastGear, because the new gear
				// has only just started.
				if(!keepGear(lastGear,obdList)){
					Trace.logCarInfo("not keep  time "+pastSecond +"curgear "+curGear+" opseq "+this.JJD_OP_SEQ);
					jjdResult.setResultCode(Constants.JJD_100_ERROR);
					jjdResult.setResultMsg("(挡位保持时间不够)");
					return jjdResult;
				}	
				
				//序列正确但尚未完成
				if(JJDUtil.isSubSerial(obdList, JJD_OP_SEQ.toString(),this.JJD_USER_SEQ) ==2){  
					// Moves the step deadlines forward from the current second, so the next shift
					// gets its own CYCLE window.
					if(CYCLE>0) JJDUtil.updateArr(CYCLE, pastSecond,  JJD_CYCLE_ARR,JJD_OP_SEQ.toString()); 
					
					Trace.logCarInfo("normal  time "+pastSecond +"curgear "+curGear); 
					jjdResult.setResultCode(result(curGear));
					return jjdResult;
				} else if(JJDUtil.isSubSerial(obdList, JJD_OP_SEQ.toString(),this.JJD_USER_SEQ) ==3){   //完成加减挡
					Trace.logCarInfo("finish"); 
					return jjdFinish( meter);					
				}else{
					Trace.logCarInfo("change error time "+pastSecond +"gear "+curGear+"op "+this.JJD_OP_SEQ+"user  "+this.JJD_USER_SEQ); 
					jjdResult.setResultCode(Constants.JJD_100_ERROR);
					jjdResult.setResultMsg("(挡位操作错误)");
					return jjdResult;
				}
			}else{   // 每秒进入连续挡位操作核查
				//换档时间限制  
				if((StringUtil.isEqual(shift_next.getStatus(), "Y"))&&JJDUtil.timeout(obdList,pastSecond,  JJD_CYCLE_ARR,this.JJD_OP_SEQ.toString(),this.JJD_USER_SEQ ) ){   
					Trace.logCarInfo("over timetime "+pastSecond +"shift "+curGear+" op "+this.JJD_OP_SEQ+"user "+this.JJD_USER_SEQ + " t1 "+this.JJD_CYCLE_ARR[0]+"t2 "+this.JJD_CYCLE_ARR[1]);
					jjdResult.setResultCode(Constants.JJD_100_ERROR);
					jjdResult.setResultMsg("(未在规定时间内切换到下一挡)");
					return jjdResult; 
				}
				//超出距离限制
				else if((StringUtil.isEqual(completed_distance.getStatus(), "Y"))&&meter>Integer.parseInt(completed_distance.getValue())){ // 超出里程
					Trace.logCarInfo("over disdis "+meter +"shift "+curGear+" op "+this.JJD_OP_SEQ+"user "+this.JJD_USER_SEQ); 
					jjdResult.setResultCode(Constants.JJD_100_ERROR);
					jjdResult.setResultMsg("(未在规定距离内完成加减挡操作)");
					return jjdResult; 
				}
				//超出时间限制
				else if((StringUtil.isEqual(completion_time.getStatus(), "Y"))&&pastSecond>Integer.parseInt(completion_time.getValue())){ // 超出时间
					jjdResult.setResultCode(Constants.JJD_100_ERROR);
					jjdResult.setResultMsg("(未在规定时间内完成加减挡操作)");
					return jjdResult; 
				}else{
					jjdResult.setResultCode(Constants.JJD_NORMARL);
					return jjdResult; 
				}
			}
		}
 
	}
	
	/**
	 * 完成加减挡次序
	 */
	private JJDResult jjdFinish(int meter){
		JJDResult jjdResult = new JJDResult();
		// Uses samples covering the whole exercise (pastSecond seconds), not just the last CYCLE
		// window, so the speed check sees every gear step.
		List<ObdData> list = ComonUtil.getObdList(appContext.car.obdDataList,pastSecond*1000);
		list = washData(list);
		if((StringUtil.isEqual(speed_mismatching.getStatus(), "Y"))&&gearAndSpeed(list)){ 
			// Switching this shared rule off means a later finish call skips the mismatch warning
			// and goes on to the limit checks.
			speed_mismatching.setStatus("N");   //只提醒1次
			jjdResult.setResultCode(Constants.JJD_10_ERROR);
			return jjdResult;  
		}else if((StringUtil.isEqual(completed_distance.getStatus(), "Y"))&&meter>Integer.parseInt(completed_distance.getValue())){
			jjdResult.setResultCode(Constants.JJD_100_ERROR);
			jjdResult.setResultMsg("(未在规定距离内完成加减挡操作)");
			return jjdResult; 
		}else if((StringUtil.isEqual(completion_time.getStatus(), "Y"))&&pastSecond>Integer.parseInt(completion_time.getValue())){ // 超出时间
			jjdResult.setResultCode(Constants.JJD_100_ERROR);
			jjdResult.setResultMsg("(未在规定时间内完成加减挡操作)");
			return jjdResult; 
		}else{
			jjdResult.setResultCode(Constants.JJD_FINISH);
			return jjdResult;
		}
	}
	//是否保持换位时间
	private boolean keepGear(int gear, List<ObdData> obdList) {
		if("N".equals(shift_time.getStatus()))return true;	  //未启用时不检测
		// After the append, a length of 2 or less means only the starting gear came before, and
		// its hold time is not checked.
		if(JJD_OP_SEQ.toString().length()<=2) return true;
		if(obdList.isEmpty()) return true;	//无有效数据时不检测
		//检测上一个挡位时间
		long lasttime=0;
		int i;
		// Walks back from the newest sample: lasttime takes the newest sample in the old gear, and
		// the loop stops at the next earlier sample in a different gear. For example, gear 1 at 0
		// ms and gear 2 from 1000 to 5000 ms gives 5000 ms held.
		for(i=obdList.size()-1;i>0;i--){
			ObdData obd=obdList.get(i);
			if(lasttime==0&&gear==obd.getGear())
				lasttime = obd.getTimeMillis();
			if(lasttime>0 && gear!= obd.getGear())
				break;
		}
		// If the loop finds no other gear, i ends at 0 and the oldest sample gives the start time;
		// if the old gear never appears, lasttime stays 0 and the span is negative.
		long begintime=obdList.get(i).getTimeMillis();
		int realKeeptime=(int)(lasttime-begintime);
		int keeptime=Integer.parseInt( shift_time.getValue())*1000; 		//挡位保持时间(毫秒)
		if( keeptime<=realKeeptime){
			return true;
		}
		Trace.logCarInfo("not keep  time "+pastSecond +"curgear "+gear+" opseq "+this.JJD_OP_SEQ+" keeptime "+keeptime+"realkeep "+realKeeptime );
		return false;
	}

	/**
	 * Builds the prompt code for the next expected gear: the gear plus 10 when it is higher than
	 * the current gear, plus 20 otherwise. For example, with expected sequence "232" and recorded
	 * "23", the next gear is 2, which is below 3, so the code is 22.
	 */
	private int result(int lastGear) {
		int result=0;
		if (tipsBefore) {
			// The next expected digit is at the index equal to the recorded length, because both
			// sequences start with the same gear.
			String nextGear = JJD_USER_SEQ.substring(JJD_OP_SEQ.length(),JJD_OP_SEQ.length()+1);
			int gear=Integer.parseInt(nextGear);
			if(gear>lastGear)
				return gear+10;
			else
				return gear+20;
		}
		if (tipsAfter) {
			result=lastGear;
		}
		return result;
	}
	 
	/**
	 * 数学模型
	 * 1 速度超出挡位对应的速度范围，就认为是不匹配的
	 * 2 只统计连续数据，数据异常后出现正常则异常中断
	 * 3 连续不匹配超过3000毫秒即判定不匹配
	 * 4 空挡视为不匹配
	 */
	public boolean gearAndSpeed(List<ObdData> obdList){
		boolean result = false; // 速度匹配
		int max_1_speed=Integer.parseInt( globalJudeMap.get("max_1_speed").getValue());
		int min_5_speed=Integer.parseInt( globalJudeMap.get("min_5_speed").getValue());
		int max_2_speed=Integer.parseInt( globalJudeMap.get("max_2_speed").getValue());
		int min_2_speed=Integer.parseInt( globalJudeMap.get("min_2_speed").getValue());
		int max_3_speed=Integer.parseInt( globalJudeMap.get("max_3_speed").getValue());
		int min_3_speed=Integer.parseInt( globalJudeMap.get("min_3_speed").getValue());
		int max_4_speed=Integer.parseInt( globalJudeMap.get("max_4_speed").getValue());
		int min_4_speed=Integer.parseInt( globalJudeMap.get("min_4_speed").getValue());


		// Start time of the current run of mismatched samples; 0 means no run is open, and any
		// matching sample resets it.
		long firstMismatchingTimes = 0;
		for(ObdData obd:obdList){
			boolean isMathching =true;
			switch (obd.getGear()) {
			case 0:
				isMathching = false;
				break;
			case 1:
				if(obd.getSpeed()>max_1_speed) isMathching =false;
				break;
			case 2:
				if(obd.getSpeed()> max_2_speed || obd.getSpeed()<min_2_speed) isMathching =false;
				break;
			case 3:
				if(obd.getSpeed()> max_3_speed || obd.getSpeed()<min_3_speed) isMathching =false;
				break;
			case 4:
				if(obd.getSpeed()> max_4_speed || obd.getSpeed()<min_4_speed) isMathching =false;
				break;
			case 5:
				if(obd.getSpeed()< min_5_speed) isMathching =false;
				break;
			// Gears above 5 count as matching.
			default:
				break;
			} 

			if(!isMathching){
				if(firstMismatchingTimes==0){ // 首次检测到mismathing
					firstMismatchingTimes = obd.getTimeMillis();
				}else{
					// A mismatch run must last more than 3000 ms. For example, mismatches at 1000,
					// 2500 and 4100 ms span 3100 ms, which returns true.
					if(obd.getTimeMillis()-firstMismatchingTimes>3000) { 
						return true;
					}else{
						continue;
						
					}
				}
			}else{
				firstMismatchingTimes = 0; // 当前速度匹配，把首次不匹配时间设为0,继续检测
			}
		}

		return result;
	}
	
	//初始化动作序列 
	private  void init(){ 
 
		shift_next = globalJudeMap.get("shift_next");
		// The shift_next value is parsed as whole seconds; if the rule is disabled, CYCLE keeps
		// its default of 20.
		if(StringUtil.isEqual(shift_next.getStatus(), "Y")) CYCLE =Integer.parseInt(shift_next.getValue());
		// With CYCLE 20 the deadlines are 20, 40, 60, 80, 100 and 120 seconds, one for each
		// successive step.
		for(int i=0;i<JJD_CYCLE_ARR.length;i++) JJD_CYCLE_ARR[i]=CYCLE*(i+1);  //挡位切换时间
		 
		immobilization_gears= globalJudeMap.get("immobilization_gears");
		int curGear = appContext.car.getIntGear();
		// The recorded sequence starts from the whole-number gear at construction.
		JJD_OP_SEQ =new StringBuffer(String.valueOf(curGear));
		if( !StringUtil.isEqual(immobilization_gears.getStatus(), "Y")){ 
			JJD_USER_SEQ = JJDUtil.getSeqByGear(globalJudeMap,appContext.car.getIntGear(), immobilization_gears.getValue());
		}else{   
			JJD_USER_SEQ=immobilization_gears.getValue();					 
			// A configured fixed sequence is prefixed with the current gear when its first digit
			// differs; for example, value "343" in gear 2 becomes "2343", so both sequences line
			// up from the same starting digit.
			if(Integer.parseInt(String.valueOf(JJD_USER_SEQ.charAt(0)))!=curGear){
				JJD_USER_SEQ =String.valueOf(String.valueOf(curGear)+JJD_USER_SEQ); 
			} 
		}	
		completion_time= globalJudeMap.get("completion_time");
		completed_distance= globalJudeMap.get("completed_distance");
		shift_time= globalJudeMap.get("shift_time");
		add_gears= globalJudeMap.get("add_gears");
		reduce_gears= globalJudeMap.get("reduce_gears");
		speed_mismatching= globalJudeMap.get("speed_mismatching");
	}
	
 
	
	/**
	 * 去除奇异数据
	 */
	 private List<ObdData> washData(List<ObdData> obdDataList) {
		 List<ObdData> result = new ArrayList<ObdData> ();
		 // With fewer than 3 samples there are no neighbours to compare, so an empty list is
		 // returned and the checks that use it find no data.
		 if(obdDataList==null||obdDataList.size()<3) {
			 return result;
		 }
	
		 Trace.logCarInfo("ori size  "+obdDataList.size());
		 int len  =  obdDataList.size();
		 for(int i=0;i<len;i++) { 
			 ObdData obd = obdDataList.get(i);
			 
			 // Neutral samples are always dropped; a gear sample is kept only if it agrees with an
			 // adjacent original sample. For example, in gears 2, 3, 2 the lone 3 is removed.
			 if(obd.getGear()>0) {
				 
				 if(i==0) {
					 ObdData obd2  =  obdDataList.get(i+1);
					 if(obd.getGear()==obd2.getGear())result.add(obd);
				 }else if(i==len-1) {
					 ObdData obd2  =  obdDataList.get(i-1);
					 if(obd.getGear()==obd2.getGear())result.add(obd);
				 }else {
					 ObdData prev  =  obdDataList.get(i-1); 
					 ObdData next  =  obdDataList.get(i+1); 
					 // Inner samples need only one matching neighbour, so the first and last
					 // samples of a real gear run are kept.
					 if(obd.getGear()==prev.getGear()|| obd.getGear()==next.getGear())result.add(obd);
				 } 
			 }
		}
		Trace.logCarInfo("result size "+result.size());
		return result;
	}
	
	 
}
