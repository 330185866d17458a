/*
 * Holds one row that links a command id to a judgment rule id, with its own id, a uid, and the
 * rule object itself attached by setJudg. The ids are ints, so unset ones read 0.
 */
package com.melsatec.roadexame.judgment;

/**
 * 指令与评判规则的关联(ex_auto_cmd)
 */
public class CmdJudgRela {
	private int id;
	private int cmdId;
	private int judg_id;
	private int uid;
	private BaseJudgment judg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}

	public int getJudg_id() {
		return judg_id;
	}

	public void setJudg_id(int judg_id) {
		this.judg_id = judg_id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setJudg(BaseJudgment judg) {
		this.judg = judg;
	}
}
