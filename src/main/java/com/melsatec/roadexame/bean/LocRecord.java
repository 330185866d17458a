/*
 * Holds one route point: raw and converted coordinates, heading, a sequence number and index,
 * per-segment distance, and links to a command and to judgments. Line reads and writes direction
 * and distance on these records when filling them in; as a Serializable class, every non-transient
 * field, including cmdBean and the judgment list, is written out with it.
 */
package com.melsatec.roadexame.bean;

import com.melsatec.roadexame.judgment.BaseJudgment;

import java.io.Serializable;
import java.util.List;

public class LocRecord implements Serializable {
    
	/**
	 * Fixed version id; changing it stops previously serialized records from reading back.
	 */
	private static final long serialVersionUID = -3688110512465151526L;
	// _id manual DB identification
	int _id; //数据库主键 ID
	
	private String roadMapId; //地图路线ID
	
	//顺序号
	private int sequence;
	
	private double latitude; //纬度
	
	private double longitude; //经度
	
	/**
	 * Kept separately from latitude and longitude; no method here converts between the two pairs.
	 */
	private double bdlatitude; //百度换算后的纬度
	
	private double bdlongitude; //百度换算后的经度
	
	/**
	 * Line.haveDirection treats only values above 0 as set.
	 */
	private float direction; //方向
    
	private int index; //区间点索引
	
	private int move_distance; 
	
	private int move_type; 
	
	private String lineName;
	
	/**
	 * Length of the segment from the previous point when filled by Line.initVirtualDistance; 0
	 * means unset there.
	 */
	private float distance;
	private String address;
	
	//关联命令Bean
	private CommandBean cmdBean;
	
	//关联命令ID
	private int cmdId;
	
	// 关联的关键点
	private List<BaseJudgment> lstJudgments; 
	
	private int uid;
	
	/**
	 * Short label, not an override of toString: index 3 with lineName "A" yields "3->A", and a
	 * null name prints as "null".
	 */
	public String _toString() {

		return index+"->"+lineName;
	}
	
	public int saveLoc(){
		
        return -1;
	}
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getRoadMapId() {
		return roadMapId;
	}

	public void setRoadMapId(String roadMapId) {
		this.roadMapId = roadMapId;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getBdlatitude() {
		return bdlatitude;
	}

	public void setBdlatitude(double bdlatitude) {
		this.bdlatitude = bdlatitude;
	}

	public double getBdlongitude() {
		return bdlongitude;
	}

	public void setBdlongitude(double bdlongitude) {
		this.bdlongitude = bdlongitude;
	}

	/***
	 * 获得当前点方向
	 * @return float
	 */
	public float getDirection() {
		return direction;
	}

	public void setDirection(float orentation) {
		this.direction = orentation;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getMove_distance() {
		return move_distance;
	}

	public void setMove_distance(int move_distance) {
		this.move_distance = move_distance;
	}

	public int getMove_type() {
		return move_type;
	}

	public void setMove_type(int move_type) {
		this.move_type = move_type;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public CommandBean getCmdBean() {
		return cmdBean;
	}

	public void setCmdBean(CommandBean cmdBean) {
		this.cmdBean = cmdBean;
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}

	/**
	 * 获取关联的关键点
	 * @return the lstJudgments
	 */
	public List<BaseJudgment> getLstJudgments() {
		return lstJudgments;
	}

	/**
	 * 设置关联的关键点
	 * @param lstJudgments the lstJudgments to set
	 */
	public void setLstJudgments(List<BaseJudgment> lstJudgments) {
		// Keeps the given list itself, so later changes to it show through this record.
		this.lstJudgments = lstJudgments;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
