/*
 * Holds a route as an ordered list of LocRecord points plus descriptive fields, and fills in
 * per-point direction and distance when the points lack them. Both init methods write into the
 * records list itself and do nothing once any point already has a positive value;
 * calculateDistance sums point-to-point distances over an index range.
 */
package com.melsatec.roadexame.bean;

import com.melsatec.roadexame.util.LocationUtil;

import java.util.List;

public class Line {

	/**
	 * businesses fields
	 */

	// 线路下载次数
	private String downloadCnt;

	// 线路地址
	private String address;

	// 线路点数
	private String count;

	// 创建者用户ID
	private String create_id;

	int id;

	private String lineName;
	/**
	 * setRecords stores the given list itself, not a copy, so the init methods change the caller's
	 * points.
	 */
	private List<LocRecord> records;
	private int status;
	private int uid;


	public String getCreate_id() {
		return create_id;
	}

	public void setCreate_id(String create_id) {
		this.create_id = create_id;
	}

	public int get_id() {
		return id;
	}

	public void set_id(int _id) {
		this.id = _id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public List<LocRecord> getRecords() {
		return records;
	}

	public void setRecords(List<LocRecord> records) {
		this.records = records;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Returns true if any record has a positive direction, otherwise false
	 * 
	 * haveDirection
	 * 
	 * @return boolean
	 */
	public boolean haveDirection() {
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				LocRecord loc = records.get(i);
				if (loc.getDirection() >0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * VirtualDirection add the direction to Line Records
	 * 
	 * initVirtualDirection
	 * 
	 * @return void
	 */
	public void initVirtualDirection() {
		if (records == null || records.size() == 0) {
			return;
		}

		// Any positive direction counts as real headings, so nothing is recomputed; zero or
		// negative values all count as missing.
		if (haveDirection()) {
			return;
		}

		// 如果没有方向， 则根据线路点与点之间自己计算方向, 为每个点附上方向值
		for (int i = 1; i < records.size(); i++) { // 从第二个点开遍历到最后一个点
			LocRecord loc1 = records.get(i -1);
			LocRecord loc2 = records.get(i);
            
			double targetDirection = LocationUtil.angle(loc1.getLongitude(),
					loc1.getLatitude(), loc2.getLongitude(), loc2.getLatitude());
			// 角度如果在 0-90之间， 则其方向为 90 - 角度值
			if (targetDirection >= 0 && targetDirection <= 90) {

				// For example an angle of 30 becomes 60 and an angle of 180 becomes 270; a
				// negative angle matches neither branch and is stored as is.
				targetDirection = 90 - targetDirection;
			} else if (targetDirection > 90) {
				//角度如果大于90， 则其方向为 360 - 角度值 + 90
				targetDirection = 360 - targetDirection + 90;
			}

			records.get(i).setDirection((float)targetDirection);
		}
		return;
	}

	/**
	 * VirtualDistance add the distance to Line Records
	 * 
	 * initVirtualDistance
	 * 
	 * @return void
	 */
    public void initVirtualDistance() {
    	if(records == null || haveDistance()) {
    		//no records or already have Distance return
    		return;
    	}
        
    	for(int i = 1; i < records.size(); i++) {
    		// Each record stores only the length of the segment from the previous point, not a
    		// running total; record 0 keeps its value.
    		double targetDistance = calculateDistance(i-1, i);
    		records.get(i).setDistance((float) targetDistance);
    	}
		return;
	}
    
    /**
     * True when any record's distance is above 0; null, empty or all-zero records give false,
     * which lets initVirtualDistance fill them.
     */
    public boolean haveDistance() {
    	if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				LocRecord loc = records.get(i);
				if (loc.getDistance() > 0) {
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * calculate the distance along the records between two positions
     * 
     * calculateDistance
     * 
     * @param pos1
     * @param pos2
     * @return float
     */
    public float calculateDistance(int pos1,int pos2) {
		float result = 0;
		if (records == null || records.size() == 0)
			return -1;

		int minpos = 0;
		int maxpos = 0;

		// Order and range are normalised: pos1 5 and pos2 2 on a four-point list give minpos 2 and
		// maxpos 3, so one segment is summed.
		minpos = pos1 <= pos2 ? pos1 : pos2;
		maxpos = pos1 >= pos2 ? pos1 : pos2;

		minpos = minpos >= 0 ? minpos : 0;
		maxpos = maxpos < records.size() ? maxpos : (records.size() - 1);

		if (minpos == maxpos)
			return 0;

		// Reached when both positions were negative, for example -3 and -1 clamp to 0 and -1.
		if (maxpos <=0)
			return -1;

		for (int i = minpos + 1; i <= maxpos; i++) {
			LocRecord p1 = records.get(i);

			result += LocationUtil.getDistance(records.get(i -1), p1);
		}
		return result;

	}
    
	//线路地址
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	//获得线路点数
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	//获得该版本线路下载次数
	public String getDownloadCnt() {
		return downloadCnt;
	}

	public void setDownloadCnt(String downloadCnt) {
		this.downloadCnt = downloadCnt;
	}

}
