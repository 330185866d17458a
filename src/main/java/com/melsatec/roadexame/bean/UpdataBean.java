/*
 * Holds the fields of an update notice, adding them to BaseBean with plain getters and setters.
 * Every value, the size and the force flag included, is a string that the caller must read and
 * compare itself.
 */
package com.melsatec.roadexame.bean;

/**
 * 版本更新信息
 */
public class UpdataBean extends BaseBean {
	/**
	 * Kept as text; this class does not turn it into a boolean, so the caller decides which
	 * strings mean an update is available.
	 */
	private String update;
	private String new_version;
	private String target_size;
	private String update_log;
	/**
	 * A string, not a boolean; the values that mean a forced update are left to the code that
	 * reads it.
	 */
	private String is_force;
	private String apk_url;

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getNew_version() {
		return new_version;
	}

	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}

	public String getTarget_size() {
		return target_size;
	}

	public void setTarget_size(String target_size) {
		this.target_size = target_size;
	}

	public String getUpdate_log() {
		return update_log;
	}

	public void setUpdate_log(String update_log) {
		this.update_log = update_log;
	}

	public String getIs_force() {
		return is_force;
	}

	public void setIs_force(String is_force) {
		this.is_force = is_force;
	}

	public String getApk_url() {
		return apk_url;
	}

	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}
}
