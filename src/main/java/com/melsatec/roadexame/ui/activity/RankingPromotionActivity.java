/*
 * Shows the ranking-promotion screen, marking profile completion and coach certification from the
 * login user's realname and auth_status. The auto-play row opens one of eight Kemu3 auto screens,
 * chosen by the stored SELECT_UI value, once the versioned guard flag reads "1"; otherwise it
 * opens the guard screen. The certification row, unless auth_status is already "Y", runs
 * coachAuth. coachAuth fetches the coach's certification record and routes to either the status
 * screen or the edit form.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CoachAuthGetAsyncTask;
import com.melsatec.roadexame.bean.CoachAuthBean;
import com.melsatec.roadexame.bean.CoachAuthList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

/***
 * 排位晋级
 *
 */
public class RankingPromotionActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_card_auth;
	private TextView tv_perfect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_promotion);
		// The local named ImageView is really the header's back area, and tapping it just closes
		// this screen.
		LinearLayout ImageView = (LinearLayout) findViewById(R.id.head_back);
		ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}
	
	private void init() {
		tv_card_auth = (TextView) findViewById(R.id.tv_card_auth);
		tv_perfect = (TextView) findViewById(R.id.tv_perfect);
		// The label changes only when realname is non-empty; otherwise the layout's default text
		// stays.
		if(!StringUtil.isEmpty(appContext.getLoginUser().getRealname())){
			tv_perfect.setText("已完善");
		}
		// Only the exact value "Y" counts as certified; an empty or any other status leaves the
		// default label.
		if(!StringUtil.isEmpty(appContext.getLoginUser().getAuth_status())){
			if("Y".equals(appContext.getLoginUser().getAuth_status())){
				tv_card_auth.setText("已认证");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//自动刻苦
		case R.id.rl_auto_play:
			// The key carries the app version, so a flag saved under another version is not found
			// and reads "0". For example, version 12 reads "kemu3_skip_guard_permanent12".
			String userId = ConfigDao.get("kemu3_skip_guard_permanent"+appContext.getVersion(), "0");
			if (userId.equals("1")) {
				// An unset SELECT_UI defaults to "1" and opens Kemu3AutoActivity; a value outside
				// "1" to "8" opens nothing.
				String selsct = ConfigDao.get("SELECT_UI", "1");
				if(selsct.equals("1")){
					UIHelper
							.startActivity(RankingPromotionActivity.this, Kemu3AutoActivity.class);
				}else if(selsct.equals("2")){
					UIHelper
							.startActivity(RankingPromotionActivity.this, Kemu3AutoDuolunActivity.class);
				}else if(selsct.equals("3")){
					UIHelper
							.startActivity(RankingPromotionActivity.this, Kemu3AutoSanLianActivity.class);
				}else if(selsct.equals("4")){
					UIHelper
							.startActivity(RankingPromotionActivity.this, Kemu3autoJingyingActivity.class);
				}else if(selsct.equals("5")){
					UIHelper
							.startActivity(RankingPromotionActivity.this, Kemu3AutoAnHuiActivity.class);
				}else if(selsct.equals("6")){
					UIHelper
							.startActivity(RankingPromotionActivity.this, Kemu3autoJiaCiJieActivity.class);
				}else if(selsct.equals("7")){
					UIHelper
							.startActivity(RankingPromotionActivity.this, Kemu3autoBoAiActivity.class);
				}else if(selsct.equals("8")){
					UIHelper
							.startActivity(RankingPromotionActivity.this, Kemu3AutoBeiZhouActivity.class);
				}
			} else {
				UIHelper.startActivity(RankingPromotionActivity.this, ActivityAutoplayGuard1.class);
			}
			break;
		//金牌教练认证
		case R.id.rl_card_auth:
			// An empty status and any non-"Y" status both start the lookup, while "Y" does
			// nothing.
			if(StringUtil.isEmpty(appContext.getLoginUser().getAuth_status())){
				coachAuth();
			}else{
				if(!"Y".equals(appContext.getLoginUser().getAuth_status())){
					coachAuth();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void coachAuth(){
		// USER_ID is stored as text and defaults to "0"; a non-numeric stored value makes parseInt
		// throw NumberFormatException.
		int id = Integer.parseInt(ConfigDao.get().get("USER_ID", "0"));
		CoachAuthGetAsyncTask action = new CoachAuthGetAsyncTask(appContext, id);
		action.setOnStatusChangeListener(new CoachAuthGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {}

			@Override
			public void onError(String errorMessage) {
				// The "暂无数据" error means the coach has no record yet, so the edit form opens to
				// create one; any other error is only toasted.
				if ("暂无数据".equals(errorMessage)) {
					Intent intent = new Intent();
					intent.setClass(RankingPromotionActivity.this, CoachAuthEditActivity.class);
					startActivityForResult(intent, 1);
				} else {
					UIHelper.ToastMessage(appContext, errorMessage);
				}
			}
			
			@Override
			public void onSuccessful(CoachAuthList coachAuthList) {
				// Only the first record in the list is read.
				CoachAuthBean bean = coachAuthList.getList().get(0);
				String status = bean.getStatus();
				// All three cards must be non-empty to show the status screen with the record's
				// status; if any is missing, the edit form opens instead.
				if (!StringUtil.isEmpty(bean.getCoach_card()) && !StringUtil.isEmpty(bean.getDriving_card()) && !StringUtil.isEmpty(bean.getId_card())) {
					Intent intent = new Intent();
					intent.setClass(RankingPromotionActivity.this, CoachAuthStatusActivity.class);
					intent.putExtra("status", status);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent();
					intent.setClass(RankingPromotionActivity.this, CoachAuthEditActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		action.submit();
	}
}
