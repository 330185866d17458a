/*
 * Shows one of three lists for the current coach, limited-time offers, free trial lessons or
 * recruiting coupons, chosen by the "TYPE" intent extra. init sets the title, starts the matching
 * server request and attaches an adapter bound to the matching list field. The request's success
 * callback appends results to that list and notifies the adapter, which must already be assigned
 * by then. Tapping a row opens ConsultationActivity with the type and the tapped bean.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RecruitStuCouAdapter;
import com.melsatec.roadexame.adapter.RecruitStuListAdapter;
import com.melsatec.roadexame.asynctask.http.CouponGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.FreeLearnGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.LimitTimeGetAsyncTask;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.bean.CouponInfoList;
import com.melsatec.roadexame.bean.FreeLearnBean;
import com.melsatec.roadexame.bean.FreeLearnList;
import com.melsatec.roadexame.bean.LimitTimeBean;
import com.melsatec.roadexame.bean.LimitTimeList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 限时优惠，免费试学，优惠券列表
 */
public class RecruitStuListActivity extends BaseActivity {
	
	private Context mContext;
	
	private TextView calendar_top_title;
	
	private LinearLayout ll_card_compile;
	
	private ListView lv_recruit;
	
	private RecruitStuListAdapter adapter;
	
	private RecruitStuCouAdapter couAdapter;
	
	/**
	 * Compared against "limitSave", "freeLearnSave" and "RecruitStuCou"; any other value leaves
	 * the title unset and the list without an adapter.
	 */
	private String type = "";
	
	/**
	 * Each of these three lists is filled only by its own fetch method and read by its adapter and
	 * the item click handler.
	 */
	private List<FreeLearnBean> fLearnBeans = new ArrayList<FreeLearnBean>();//免费试学
	
	private List<LimitTimeBean> lTimeBeans = new ArrayList<LimitTimeBean>();//限时优惠
	
	private List<CouponBean> couponBeans = new ArrayList<CouponBean>();//招生优惠券
	
	private List<Integer> numList = new ArrayList<Integer>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_recruit_stu_list);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Read before init because init branches on it.
		type = getIntent().getStringExtra("TYPE");
		
		init();
	}
	
	private void init(){
		
		calendar_top_title = (TextView) findViewById(R.id.calendar_top_title);
		
		lv_recruit = (ListView) findViewById(R.id.lv_recruit);
		
		ConfigDao.get();
		int coachID = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		
		// The adapter is assigned right after the request is submitted; the success callback uses
		// it, so it relies on the response arriving after this assignment.
		if(type.equals("limitSave")){
			calendar_top_title.setText("限时优惠");
			getLimitTimeData(coachID);
			adapter = new RecruitStuListAdapter(mContext, lTimeBeans , 2);
			lv_recruit.setAdapter(adapter);
		}else if(type.equals("freeLearnSave")){
			calendar_top_title.setText("免费试学");
			getFreeLearnData(coachID);
			adapter = new RecruitStuListAdapter(mContext, fLearnBeans);
			lv_recruit.setAdapter(adapter);
		}else if(type.equals("RecruitStuCou")){
			calendar_top_title.setText("招生优惠券");
			getCouponData(coachID);
			couAdapter = new RecruitStuCouAdapter(mContext, couponBeans);
			lv_recruit.setAdapter(couAdapter);
		}
		// The row position indexes the list for the current type, and each type uses its own
		// extras key: "LIMIT", "FREELEARN" or "RECRUITSTU".
		lv_recruit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext , ConsultationActivity.class);
				intent.putExtra("TYPE", type);
				Bundle bundle = new Bundle();
				if(type.equals("limitSave")){
					bundle.putSerializable("LIMIT", (Serializable) lTimeBeans.get(position));
				}else if(type.equals("freeLearnSave")){
					bundle.putSerializable("FREELEARN", (Serializable) fLearnBeans.get(position));
				}else if(type.equals("RecruitStuCou")){
					bundle.putSerializable("RECRUITSTU", (Serializable) couponBeans.get(position));
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取免费试学列表
	 */
	public void getFreeLearnData(int coachID){
		// Shows a loading dialog on progress and dismisses it on error or success; results are
		// appended, so calling this twice would list them twice.
		FreeLearnGetAsyncTask token = new FreeLearnGetAsyncTask(appContext , coachID);
		token.setOnStatusChangeListener(new FreeLearnGetAsyncTask.onStatusChangeListener() {
			
			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在获取数据,请稍后…");
			}
			
			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				ToastHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(FreeLearnList freeLearnList) {
				dismissLoadingDialog();
				fLearnBeans.addAll(freeLearnList.getList());
				adapter.notifyDataSetChanged();
			}
		});
		token.submit();
	}
	
	/**
	 * 获取限时优惠列表
	 */
	public void getLimitTimeData(int coachID){
		// Same flow as getFreeLearnData, filling lTimeBeans through the shared adapter.
		LimitTimeGetAsyncTask token = new LimitTimeGetAsyncTask(appContext , coachID);
		token.setOnStatusChangeListener(new LimitTimeGetAsyncTask.onStatusChangeListener() {
			
			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在获取数据,请稍后……");
			}
			
			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				ToastHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(LimitTimeList objList) {
				dismissLoadingDialog();
				lTimeBeans.addAll(objList.getList());
				adapter.notifyDataSetChanged();
			}
		});
		token.submit();
	}
	
	/**
	 * 获取招生优惠券列表
	 */
	public void getCouponData(int coachID){
		// The coupon task takes the coach id as a string, unlike the other two fetches; results go
		// to couponBeans and its own couAdapter.
		CouponGetAsyncTask token = new CouponGetAsyncTask(appContext , String.valueOf(coachID));
		token.setOnStatusChangeListener(new CouponGetAsyncTask.onStatusChangeListener() {
			
			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在获取数据,请稍后……");
			}
			
			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				ToastHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(CouponInfoList objList) {
				dismissLoadingDialog();
				couponBeans.addAll(objList.getList());
				couAdapter.notifyDataSetChanged();
			}
		});
		token.submit();
	}
}
