/*
 * Runs the judgments of the current command once per tick and collects the deduction items they
 * raise. addLoc arms a command by resetting each of its judgments. Each doJude call then advances
 * the tick counter and runs the judgments that are still effective. A judgment that fires is
 * switched off, so it reports at most once until the next addLoc. clearLoc drops the command, so
 * later ticks return null.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.GlobalBean;
import com.melsatec.roadexame.bean.KoufenItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoJudger {

	private int pastSecond;
	private int pastMeter;
	@SuppressWarnings("unused")
	private Map<String, GlobalBean> globalJudeMap;
	private Kemu3AppContext appContext;
	private boolean isObd_connect;
	private int dureTime;
	
	CommandBean lastCommand;

	public AutoJudger(Kemu3AppContext appContext, int user_id) {
		this.appContext = appContext;
	}

	public void addLoc(CommandBean cmd) {
		// Starts at -1 so the first doJude increments it to 0, and judgments see second 0 on the
		// first tick.
		this.pastSecond = -1;
		this.pastMeter = 0;

		if (cmd != null && cmd.getLstJudgments() != null) {
			for (BaseJudgment judement : cmd.getLstJudgments()) {
				judement.setEffctive(true);
				judement.setJudeStatus(BaseJudgment.JUDE_STATUS_BEFOR);
				judement.setTimestampBegin(0);
				judement.setTimestampEnd(0);
			}
		}
		this.lastCommand = cmd;
	}

	public void clearLoc() {
		this.pastSecond = -1;
		this.pastMeter = 0;
		lastCommand = null;
	}

	public void cmdComplete() {
	}

	/**
	 * the_dist replaces pastMeter rather than adding to it, so it must be the distance covered
	 * since addLoc.
	 */
	public List<KoufenItemBean> doJude(int the_dist, float device_direction,
			float gps_direction) {
		pastSecond++;
		pastMeter = the_dist;

		List<KoufenItemBean> result = new ArrayList<KoufenItemBean>();
		// Returns null when there is no command or no judgments, but an empty list when judgments
		// exist and none fire.
		if (lastCommand == null || lastCommand.getLstJudgments() == null
				|| lastCommand.getLstJudgments().size() == 0) {
			return null;
		}
		for (BaseJudgment judement : lastCommand.getLstJudgments()) {

			judement.setLastCmdBean(lastCommand);
			
			if (!judement.isEffctive()) {
				continue;
			}
			KoufenItemBean kouFenItem = judement.execute(pastSecond,
					pastMeter, gps_direction, device_direction);

			if (kouFenItem != null) {
				judement.setEffctive(false);
				// Collects the judgment's koufenItemBean field, not the value execute returned.
				result.add(judement.getKoufenItemBean());
			}
		}
		return result;

	}

	private void kouFen(Examination exame, KoufenItemBean kouFenItem,
			int pos) {
		exame.addKoufenItem(kouFenItem,pos);
	}

}
