/*
 * Restores a user's backup through two chained asynchronous downloads: deduction items first, then
 * road maps. The road-map step starts from both the success and the error callback of the first
 * step, so a failed deduction download does not stop route recovery. Route records, judgment rules
 * and rule relations are written through the DAOs, and the command list from the first route is
 * written once at the end. Progress and results go to one optional listener, whose onSuccessful
 * fires only when route recovery returns no error message.
 */
package com.melsatec.roadexame.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.asynctask.http.DownloadKoufenAsyncTask;
import com.melsatec.roadexame.asynctask.http.RecoverRoadmapAsyncTask;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.KouFenUpload;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.judgment.CmdJudgRela;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;

/**
 * 恢复
 */

public class Recovery {
	ComandDao cmdDao;
	RoadMapDao roadMapDao;

	private AppContext appContext;

	private onStatusChangeListener mOnStatusChangeListener;

	public Recovery(AppContext appContext) {
		this.appContext = appContext;
		this.roadMapDao = new RoadMapDao(appContext);
		this.cmdDao = new ComandDao(appContext);
	}

	/**
	 * Returns at once; the rest of the work runs in the task callbacks.
	 */
	public void recovery() {

		DownloadKoufenAsyncTask taskkoufen = new DownloadKoufenAsyncTask(appContext);
		taskkoufen.setOnStatusChangeListener(new DownloadKoufenAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				if (mOnStatusChangeListener != null)
					mOnStatusChangeListener.onProgress(message);
			}

			@Override
			public void onError(String errorMessage) {
				// A deduction download error is only shown as a toast and never reaches the
				// listener.
				UIHelper.ToastMessage(appContext, errorMessage);
				recoverRoadmap();
			}

			@Override
			public void onSuccessful(String koufenString) {
				// Every ";n" becomes ";" plus a newline before the text is URL-decoded.
				String s = koufenString.replaceAll(";n", ";\n");
				String result = recoveryKoufen(s);
				if (result == null) {
					if (mOnStatusChangeListener != null)
						mOnStatusChangeListener.onProgress("扣分项恢复成功");
				} else {
					if (mOnStatusChangeListener != null)
						mOnStatusChangeListener.onError(result);
				}
				recoverRoadmap();
				
			}

		});

		taskkoufen.submit();
	}

	private void recoverRoadmap() {
		RecoverRoadmapAsyncTask task = new RecoverRoadmapAsyncTask(appContext);
		task.setOnStatusChangeListener(new RecoverRoadmapAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				if (mOnStatusChangeListener != null)
					mOnStatusChangeListener.onProgress(message);

			}

			@Override
			public void onError(String errorMessage) {
				if (mOnStatusChangeListener != null)
					mOnStatusChangeListener.onError(errorMessage);

			}

			@Override
			public void onSuccessful(String roadString) {
				String result = recovery(roadString);
				if (result == null) {
					if (mOnStatusChangeListener != null)
						mOnStatusChangeListener.onSuccessful();
				} else {
					if (mOnStatusChangeListener != null)
						mOnStatusChangeListener.onError(result);
				}

			}

		});

		task.submit();
	}

	/**
	 * 
	 * @param allRoad
	 *            所有考试路线
	 * @return null为成功，errorMessage不为空为失败
	 */
	private String recovery(String allRoad) {
		// If decoding throws, roaddata stays null and the empty check below returns the no-backup
		// message instead of failing.
		String roaddata = null;
		try {
			roaddata = URLDecoder.decode(allRoad, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (StringUtil.isEmpty(roaddata))
			return "当前用户没有路线备份！";

		JSONArray array = JSON.parseArray(roaddata);
		if (array == null || array.size() == 0) {
			return "当前用户没有路线备份！";
		}

		String cmd_data = null;
		String recordString = "";
		String roadmap_data = "", roadmap_name = "", roadmap_status = "";
		String judgs="", judeRela="";
		// Each element is one route. Its roadmap_data is a JSON object whose records field holds
		// the LocRecord array, and a route is skipped when that object fails to parse or has no
		// records.
		for (int i = 0; i < array.size(); i++) {

			JSONObject object = array.getJSONObject(i);
			roadmap_data = object.getString("roadmap_data");
			roadmap_name = object.getString("roadmap_name");
			roadmap_status = object.getString("roadmap_status");
			judgs = object.getString("judge");
			judeRela = object.getString("judge_rela");
			if (i == 0) // 每条路线有一个cmd_data字段。只要取其中一个就可以了
				cmd_data = object.getString("roadmap_cmd");
			try {
				// 解析具体的record数据
				org.json.JSONObject roadmapJsonObject = new org.json.JSONObject(roadmap_data);
				recordString = roadmapJsonObject.getString("records");
				List<LocRecord> recordlstList = JSONArray.parseArray(recordString, LocRecord.class);
				if (recordlstList != null && !recordlstList.isEmpty())
					recovery( roadmap_name,  roadmap_status, recordlstList, judgs,judeRela);
				
			} catch (JSONException e) {

			}

		}

		// Runs once after all routes, using the command data taken from the first element only.
		if (!StringUtil.isEmpty(cmd_data)) {
			List<CommandBean> cmdList = JSONArray.parseArray(cmd_data, CommandBean.class);
			cmdDao.recoveryCmd(cmdList);
		}
		
		return null;
	}

	/**
	 * 
	 * @param allRoad
	 * @return null为成功，errorMessage不为空为失败
	 */
	private String recoveryKoufen(String allRoad) {

		// Every path returns null, so the deduction step is always reported to the listener as a
		// success.
		String roaddata = null;
		try {
			roaddata = URLDecoder.decode(allRoad, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (StringUtil.isEmpty(roaddata))
			return null;

		KouFenUpload allClassify = JSONArray.parseObject(roaddata, KouFenUpload.class);
		recoveryKoufenItem(allClassify);

		return null;
	}



	/**
	 * lst must not be empty, because the uid comes from its first record. An empty rule or
	 * relation string leaves that list null, and it is passed to JudgDao as null.
	 */
	private void recovery(String line, String status, List<LocRecord> lst, String judg, String judgRela) {
		// 路径
		roadMapDao.recoveryLine(line, status, lst, lst.get(0).getUid());

		// 规则
		List<BaseJudgment> judgsLst = null;
		if (!StringUtil.isEmpty(judg))
			judgsLst = JSONArray.parseArray(judg, BaseJudgment.class);

		// 规则关系
		List<CmdJudgRela> relaLst = null;
		if (!StringUtil.isEmpty(judgRela))
			relaLst = JSONArray.parseArray(judgRela, CmdJudgRela.class);
		JudgDao.getInstance(appContext).recovery(judgsLst,relaLst);
	}

	private void recoveryKoufenItem(KouFenUpload allClassify) {
	}

	/**
	 * Only one listener is held, and a new one replaces the old. Null is allowed because every
	 * callback checks for it.
	 */
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}

	public interface onStatusChangeListener {
		public void onProgress(String message);

		public void onError(String errorMessage);

		public void onSuccessful();
	}
}
