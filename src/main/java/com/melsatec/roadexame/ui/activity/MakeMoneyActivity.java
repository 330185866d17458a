/*
 * Shows the logged-in user's total balance and a name heading, then fills a list with SafeBean
 * items fetched by SafeGetAsyncTask for the coach id stored as ConfigDao's USER_ID. init binds the
 * views and the adapter before getInsure starts the request, so the async callback can append
 * straight into safeBeans and refresh. Tapping the first row opens SafeActivity, and the right
 * header button opens DrawHistoryActivity.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SafeAdapter;
import com.melsatec.roadexame.asynctask.http.SafeGetAsyncTask;
import com.melsatec.roadexame.bean.SafeBean;
import com.melsatec.roadexame.bean.SafeList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MakeMoneyActivity extends BaseActivity {
	private ListView lv_safe;
	private TextView tv_name;
	private TextView tv_money;
	private int coach_id;
	private List<SafeBean> safeBeans=new ArrayList<SafeBean>();
	private SafeAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_money);
		findViewById(R.id.setting_head_left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ConfigDao.get();
		// USER_ID is stored as a string and defaults to "0", so with no saved user the request
		// runs for coach id 0; parseInt throws NumberFormatException on a non-numeric value.
		coach_id=Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		init();	
	}
	private void init(){
		lv_safe=(ListView)findViewById(R.id.lv_safe);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_money=(TextView)findViewById(R.id.tv_money);
		if (appContext.getLoginUser()!=null) {
			tv_money.setText(""+appContext.getLoginUser().getTotal_balance()+"元");
			if (!StringUtil.isEmpty(appContext.getLoginUser().getRealname())) {
				String str=appContext.getLoginUser().getRealname();
				// A name that already contains 教练 is used as it is, and any other name gets 教练
				// appended, so the word never appears twice; the username fallback below follows
				// the same rule when realname is empty.
				if (str.indexOf("教练")!=-1) {
					tv_name.setText(""+str+"总共赚了");
				} else {
					tv_name.setText(""+str+"教练总共赚了");
				}
			} else {
				String str=appContext.getLoginUser().getUsername();
				if (str.indexOf("教练")!=-1) {
					tv_name.setText(""+str+"总共赚了");
				} else {
					tv_name.setText(""+str+"教练总共赚了");
				}
			}
		}
	    // The adapter is built over the same safeBeans list that getInsure appends to, which is
	    // why notifyDataSetChanged is enough to show new rows.
	    adapter=new SafeAdapter(appContext, safeBeans);
		lv_safe.setAdapter(adapter);
		getInsure();
		lv_safe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the row at position 0 reacts; taps on other rows do nothing.
				if (position==0) {
					UIHelper.startActivity(MakeMoneyActivity.this,
							SafeActivity.class);
				}
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 UIHelper.startActivity(MakeMoneyActivity.this,
							DrawHistoryActivity.class);
			}
		});
	}
	private void getInsure(){
		SafeGetAsyncTask task=new SafeGetAsyncTask(appContext, coach_id);
		task.setOnStatusChangeListener(new SafeGetAsyncTask.onStatusChangeListener() {

			@Override
			public void onSuccessful(SafeList objList) {
				dismissLoadingDialog();
				// The loading dialog is already dismissed here, so an empty or missing result just
				// returns and leaves the current rows as they are.
				if (objList.getList()==null||objList.getList().size()==0) {
					return;
				}
				safeBeans.addAll(objList.getList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在加载,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				ToastHelper.ToastMessage(appContext,errorMessage);
				dismissLoadingDialog();

			}
		});
		task.submit();
	}
}
