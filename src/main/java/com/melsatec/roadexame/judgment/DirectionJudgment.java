/*
 * Decides whether the vehicle's heading has turned past a threshold. Each GPS heading and device
 * heading passed to check is kept in a rolling list of up to 20 readings, and check returns the
 * deduction item when a turn is found. Once there are two GPS readings, the configured delicacy
 * picks one of three tests: against the starting headings, against the previous reading, or over
 * the last three readings with spike removal. A device heading of -1 makes each test use GPS
 * alone. The location getters and setters only store values.
 */
package com.melsatec.roadexame.judgment;

import com.baidu.location.BDLocation;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.LocationUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.List;

public class DirectionJudgment extends BaseJudgment {
	private double MAX_DISTANCE = 20.0D / 0.9D;
	private double MIN_DISTANCE = 4.0D;

	private BDLocation beginLoc = null;
	private BDLocation teminalLoc = null;

	private BDLocation curLoc = null;
	private List<BDLocation> parseLoc = null;
	private boolean offset = false;
	private int drop_cnt = 0;
	private double[] angles = new double[5];
	
	/**
	 * Picks the test check runs: Constants.DELICACY_HIGH or DELICACY_NORMAL, and any other value
	 * falls through to the three-reading test.
	 */
	private int delicacy; //设置扣分精细度

	public DirectionJudgment() {
		init();
		// Integer.parseInt throws NumberFormatException if the stored setting is not an integer;
		// this constructor also runs init() first, which the context constructor does not.
		this.delicacy = Integer.parseInt(ConfigDao.get("DELICACY_DIRECTION", "1")); //获取精细度的配置,默认值为1
		this.unit = "度";
	}

	public DirectionJudgment(Kemu3AppContext appcontext) {
		super(appcontext);
		this.delicacy = Integer.parseInt(ConfigDao.get("DELICACY_DIRECTION", "1")); //获取精细度的配置,默认值为1
		this.unit = "度";
	}
	
    @Override
	protected KoufenItemBean check(float oratation,float device_oratation) {
    	// 最多记录20个方向
    	if (lstGPSDirections.size() < 20) {
    		lstGPSDirections.add(oratation);
    	} else {
    		lstGPSDirections.remove(0);
    		lstGPSDirections.add(oratation);
    	}
    	if (lst_device_direction.size()<20) {
    		lst_device_direction.add(device_oratation);
    	} else {
    		lst_device_direction.remove(0);
    		lst_device_direction.add(device_oratation);
    	}
        Trace.log2Dirction("xf", " getData ",device_oratation,oratation);

    	
    	// Normal delicacy reads the reading before the current one, so at least two GPS entries
    	// must exist before any test runs.
    	if (lstGPSDirections.size() < 2)
    		return null;
    	if(delicacy == Constants.DELICACY_HIGH){
    		if (hignDelicacyCaculate(oratation,device_oratation)) {
        		//已经记录了扣分项了
        		setEffctive(false);
        		Trace.log2Dirction("xf", " high ",device_oratation,oratation);
        		return koufenItemBean;
        	}
    	}else if(delicacy == Constants.DELICACY_NORMAL){
    		if(normalDelicacyCaculate(oratation,device_oratation)){
    			//已经记录了扣分项了
        		setEffctive(false);
        		Trace.log2Dirction("xf", " normal ",device_oratation,oratation);
        		return koufenItemBean;
    		}
    	}else{
    		if(lowDelicacyCaculate(oratation,device_oratation)){
    			//已经记录了扣分项了
        		setEffctive(false);
        		Trace.log2Dirction("xf", " low ",device_oratation,oratation);
        		return koufenItemBean;
    		}
    	}
    	
    	

    	return null;
	}

	public BDLocation getBeginLoc() {
		return beginLoc;
	}

	public void setBeginLoc(BDLocation beginLoc) {
		this.beginLoc = beginLoc;
	}

	public BDLocation getCurLoc() {
		return curLoc;
	}

	public void setCurLoc(BDLocation curLoc) {
		this.curLoc = curLoc;
	}

	public List<BDLocation> getParseLoc() {
		return parseLoc;
	}

	public void setParseLoc(List<BDLocation> parseLoc) {
		this.parseLoc = parseLoc;
	}

	public BDLocation getTeminalLoc() {
		return teminalLoc;
	}

	public void setTeminalLoc(BDLocation teminalLoc) {
		this.teminalLoc = teminalLoc;
	}
	

	/**
	 * 判断是否偏移
	 */
	private boolean isOffset(List<Direction> lstDirections) {
		// Same three-reading test as isOffsetNew, applied to Direction entries through their
		// direction field.
		if (lstDirections != null && lstDirections.size() >= 3) {
			Direction cur = lstDirections.get(lstDirections.size() - 1);
			Direction last = lstDirections.get(lstDirections.size() - 2);
			Direction llast = lstDirections.get(lstDirections.size() - 3);
			// 上一次比较

			float angle2 = LocationUtil.judeDirection(cur.direction, llast.direction);
			float angle3 = LocationUtil.judeDirection(last.direction, llast.direction);

			if (Math.abs(angle3) < value) {
				return false;
			}
			if (Math.abs(angle2) < value) { //前三个偏移不大，表明有发生，直接淘汰
				lstDirections.remove(lstDirections.size() - 2);
				return false;
			}
			//如果本次偏移大，最后一个值就是偏移点了
			return true;
		}
		return false;
	}
	
	
	/**
	 * 判断是否偏移
	 */
	private boolean isOffsetNew(List<Float> lstDirections) {
		if (lstDirections != null && lstDirections.size() >= 3) {
			Float cur = lstDirections.get(lstDirections.size() - 1);
			Float last = lstDirections.get(lstDirections.size() - 2);
			Float llast = lstDirections.get(lstDirections.size() - 3);
			// 上一次比较

			float angle2 = LocationUtil.judeDirection(cur, llast);
			float angle3 = LocationUtil.judeDirection(last, llast);

			// If the middle reading has not moved from the oldest by value, there is no turn. If
			// it has moved but the newest is back within value of the oldest, the middle one is
			// treated as a spike and deleted from the caller's list, shrinking it. For example,
			// with value 30, if judeDirection reports 40 for middle against oldest and 2 for
			// newest against oldest, the middle is removed and false is returned; if both report
			// 40, true is returned.
			if (Math.abs(angle3) < value) {
				return false;
			}
			if (Math.abs(angle2) < value) { //前三个偏移不大，表明有发生，直接淘汰
				lstDirections.remove(lstDirections.size() - 2);
				return false;
			}
			//如果本次偏移大，最后一个值就是偏移点了
			return true;
		}
		return false;
	}

	private boolean hignDelicacyCaculate(float curLocDirection,float curDeviceDirection){
		// Measures against the heading stored by setBegin_gps_direction rather than the previous
		// reading, so change built up over many readings counts. With a device heading, both GPS
		// and device must reach value.
		float gpsAngle = LocationUtil.judeDirection(curLocDirection,begin_gps_direction);
		// -1 marks a missing device heading; GPS then decides alone.
		if(curDeviceDirection==-1){
    		if(gpsAngle>=value){
    			return true; 
    		}
    	}else{
    		float device = LocationUtil.judeDirection(curDeviceDirection,begin_device_direction);
    		if(gpsAngle>=value && device>=value){
    			return true;
    		}
    	}
		return false;
		
	}
	
	private boolean normalDelicacyCaculate(float curLocDirection,float curDeviceDirection){
		// Only the change between the current and the previous reading is tested, so just a sharp
		// step between consecutive readings triggers.
		float gpsAngle = LocationUtil.judeDirection(curLocDirection,lstGPSDirections.get(lstGPSDirections.size() - 2));
		if(curDeviceDirection==-1){
    		if(gpsAngle>=value){
    			return true; 
    		}
    	}else{
    		float device = LocationUtil.judeDirection(curDeviceDirection,lst_device_direction.get(lst_device_direction.size() - 2));
    		if(gpsAngle>=value && device>=value){
    			return true;
    		}
    	}
		return false;
	}
	
	private boolean lowDelicacyCaculate(float curLocDirection,float curDeviceDirection){
    	if(curDeviceDirection == -1){
    		return isOffsetNew(lstGPSDirections);
    	}else
    		return  isOffsetNew(lstGPSDirections) && isOffsetNew(lst_device_direction) ;
    	
	}
	@Override
	public float getBegin_device_direction() {
		return begin_device_direction;
	}

	@Override
	public void setBegin_device_direction(float begin_device_direction) {
		this.begin_device_direction = begin_device_direction;
	}

	@Override
	public float getBegin_gps_direction() {
		return begin_gps_direction;
	}

	@Override
	public void setBegin_gps_direction(float begin_gps_direction) {
		this.begin_gps_direction = begin_gps_direction;
	}

	@Override
	public String toString() {
		// Builds HTML for display: a red label with the threshold value and unit (degrees, set in
		// the constructors), a line break, then the deduction item in grey.
		String str = "<font color=red size='14px'>" + "方向偏移角度大于" + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + value + "&nbsp;" + getUnit();
		str += "<br>";
		return str + "<font color=gray>" + koufenItemBean.toString() + "</font>";
	}

	/**
	 * Heading sample with a flag; isOffset reads it through its direction field.
	 */
	class Direction {
		float direction;
		boolean isOffset;

		public Direction(float diret, boolean offset) {
			direction = diret;
			this.isOffset = offset;
		}

		public String toString() {
			return "方向是 " + this.direction;
		}
	}

}
