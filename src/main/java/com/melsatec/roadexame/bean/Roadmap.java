/*
 * Carries the data of one roadmap as a plain BaseBean: its ids, name, introduction, data and
 * command text, status flags, usage counts, times, source and distance, each with a plain getter
 * and setter. The accessor names keep the underscores of the fields, as in getCreate_id. No method
 * checks or converts a value, so whatever a setter gets is what the matching getter returns.
 */
package com.melsatec.roadexame.bean;

public class Roadmap extends BaseBean {
	/**
	 * create_id is a String, while id, user_id and uid are separate int fields with their own
	 * accessors.
	 */
	private String create_id;
	private int position_count;
	private int use_people;
	private String uname;
	private String nick;
	private String roadmap_introduction;
	private int share_status;
	/**
	 * use_count is held as a String, unlike the int use_times and use_people, so callers must
	 * parse it for arithmetic.
	 */
	private String use_count;
	private String line_name;
	private int use_times;
	private int id;
	private int user_id;
	private String roadmap_name;
	private String roadmap_data;
	private String roadmap_cmd;
	private int roadmap_status;
	/**
	 * create_time and update_time are int, not long, so a larger value cannot be stored here.
	 */
	private int create_time;
	private int update_time;
	private int source;
	/**
	 * distance is a String and is stored and returned unparsed.
	 */
	private String distance;
	private int uid;

	public String getCreate_id() {
		return create_id;
	}

	public void setCreate_id(String create_id) {
		this.create_id = create_id;
	}

	public int getPosition_count() {
		return position_count;
	}

	public void setPosition_count(int position_count) {
		this.position_count = position_count;
	}

	public int getUse_people() {
		return use_people;
	}

	public void setUse_people(int use_people) {
		this.use_people = use_people;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getRoadmap_introduction() {
		return roadmap_introduction;
	}

	public void setRoadmap_introduction(String roadmap_introduction) {
		this.roadmap_introduction = roadmap_introduction;
	}

	public int getShare_status() {
		return share_status;
	}

	public void setShare_status(int share_status) {
		this.share_status = share_status;
	}

	/**
	 * uid is declared last, but its accessors sit between share_status and use_count.
	 */
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUse_count() {
		return use_count;
	}

	public void setUse_count(String use_count) {
		this.use_count = use_count;
	}

	public String getLine_name() {
		return line_name;
	}

	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}

	public int getUse_times() {
		return use_times;
	}

	public void setUse_times(int use_times) {
		this.use_times = use_times;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getRoadmap_name() {
		return roadmap_name;
	}

	public void setRoadmap_name(String roadmap_name) {
		this.roadmap_name = roadmap_name;
	}

	public String getRoadmap_data() {
		return roadmap_data;
	}

	public void setRoadmap_data(String roadmap_data) {
		this.roadmap_data = roadmap_data;
	}

	public String getRoadmap_cmd() {
		return roadmap_cmd;
	}

	public void setRoadmap_cmd(String roadmap_cmd) {
		this.roadmap_cmd = roadmap_cmd;
	}

	public int getRoadmap_status() {
		return roadmap_status;
	}

	public void setRoadmap_status(int roadmap_status) {
		this.roadmap_status = roadmap_status;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * Stores the text as given, including null or an empty string.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

}
