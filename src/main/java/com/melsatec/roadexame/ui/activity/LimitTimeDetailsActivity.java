/*
 * Shows one limited-time course offer or one free trial offer, picked by the TYPE intent extra,
 * either as a preview of a new item or as an already saved item. onCreate binds views and reads
 * the matching bean in init, then wires the buttons, then starts a statistics fetch and a
 * coach-card fetch, all of which read the mode and bean set by init. Saving, deleting and sharing
 * each submit an async HTTP task whose listener drives the loading dialog, toasts and navigation.
 * The mode string type and the two beans are the shared state that every handler branches on, and
 * a successful upload rewrites type to its save form.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CoachCardGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.FreeLearnAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.FreeLearnDelAsyncTask;
import com.melsatec.roadexame.asynctask.http.LimitTimeAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.LimitTimeDelAsyncTask;
import com.melsatec.roadexame.asynctask.http.LimitTimeShareAsyncTask;
import com.melsatec.roadexame.asynctask.http.StatGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.TryLearnShareAsyncTask;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.FreeLearnBean;
import com.melsatec.roadexame.bean.LimitTimeBean;
import com.melsatec.roadexame.bean.StatBean;
import com.melsatec.roadexame.bean.StatList;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.CircleImageView;

public class LimitTimeDetailsActivity extends BaseActivity {

	private TextView tv_coupon_price;   // 优惠价格
	private TextView tv_original_price;  // 原价格
	private TextView tv_limit_name;  // 教练姓名
	private TextView tv_limit_school; // 驾校
	private TextView tv_time_range;  // 时间范围
	private TextView tv_coupon_project; // 优惠项目
	private TextView tv_class_type; //班型
	private TextView tv_limit_remark; // 备注
	private TextView tv_free_num;  // 名额
	private TextView tv_free_count; //免费人数
	private TextView tv_limit_count; //限时人数
	private TextView tv_free_detail;//试学详情
	private TextView tv_limit_title_name;  //限时保存标题 或免费保存标题
	private TextView calendar_top_title; // 顶部标题  限时学车或者免费试学
	private CircleImageView jl_avatar;   //教练头像
	private LinearLayout ll_limit;  //限时布局
	private LinearLayout ll_amend;  //保存
	private LinearLayout ll_show;   //展现
	private LinearLayout ll_freelearn_detail;
	private LinearLayout tv_limit_amend;  //保存-修改
	private LinearLayout tv_limit_save;   //保存-确定
	private LinearLayout ll_limit_detail;  //保存限时布局
	private LinearLayout ll_freelearn;   //保存免费布局
	private LinearLayout ll_limit_phone; //保存-联系电话
	private ImageView ll_limit_image; //限时图片
	private RelativeLayout rl_free_image;   //免费图片
	private LinearLayout ll_limit_compile; //删除
	private LinearLayout ll_limit_share; //分享
	private LinearLayout ll_limit_list; // 招生
	private TextView tv_stat_student;// 招生人数
	private TextView tv_stat_view; // 浏览人数
	private TextView tv_stat_repeat; //复制人数

	/**
	 * Built in onCreate with the default avatar bitmap; used only by showAvatar to load the coach
	 * picture into jl_avatar.
	 */
	BitmapManager bmpManager;

	/**
	 * Every click handler and initStatView branch on this, so it must be set by init before any of
	 * them run; the upload listeners change it from limit or freeLearn to limitSave or
	 * freeLearnSave.
	 */
	private String type="";
	Intent intent=null;
	private AlertDialog myDialog=null;
	/**
	 * Stays null until the coach-card request succeeds with a non-empty list, which is why phone()
	 * checks it before dialing.
	 */
	private CoachCardBean coachCardBean;

	/**
	 * Only the bean for the current mode is read from the intent; the other stays null, so
	 * handlers choose the bean by testing type first.
	 */
	private LimitTimeBean limitTimeBean; // 限时学车实体类
	private FreeLearnBean freeLearnBean; // 免费试学实体类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limit_time_details);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

        // Created before init so the avatar loader exists by the time the coach-card callback
        // calls showAvatar.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.user_center_default_avatar));

		// The order matters: init reads type and the bean, and both initAction's handlers and
		// initStatView dereference them.
		init();
		initAction();
		initStatView();  // 统计初始化.
		initCoachInfoView();  //  获取教练信息
	}

	/**
	 * 获取教练个人信息.
	 */
	private void initCoachInfoView() {
		// USER_ID defaults to "0" when absent, so the request then asks for user 0; a non-numeric
		// stored value makes parseInt throw NumberFormatException.
		CoachCardGetAsyncTask task = new CoachCardGetAsyncTask(appContext,
				Integer.parseInt(ConfigDao.get("USER_ID", "0")));

		task.setOnStatusChangeListener(new CoachCardGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				System.out.println("errorMessage" + errorMessage);
			}

			@Override
			public void onSuccessful(CoachCardInfoList coachCardInfoList) {
				// A null or empty list leaves the name, school and avatar views unchanged and
				// coachCardBean null; otherwise only the first entry is used.
				if (coachCardInfoList.getList() == null || coachCardInfoList.getList().size() == 0)
					return;
				coachCardBean = coachCardInfoList.getList().get(0);

				// 保存教练名称.
				ConfigDao.get(appContext).saveConfig("COACH_NAME", coachCardBean.getName());
				// Runs after coachCardBean is assigned, since showAvatar reads the avatar from it.
				showAvatar();
				tv_limit_name.setText(coachCardBean.getName());
				// An empty school value shows a fixed placeholder text instead of a blank field.
				if (StringUtil.isEmpty(coachCardBean.getShool())){
					tv_limit_school.setText("您暂时没有设置驾校");
				}else{
					tv_limit_school.setText(coachCardBean.getShool());
				}
			}
		});
		task.submit();
	}

	/**
	 * 显示缓存头像.
	 */
	private void showAvatar() {
		String avatar = coachCardBean.getAvatar();
		// The avatar value is stored even when it is null or empty, overwriting any earlier cached
		// value.
		ConfigDao.get(appContext).saveConfig("COACH_AVATAR", coachCardBean.getAvatar());
		if (avatar!= null && avatar.length()>0) {
			// Lowercasing first lets the prefix test match both http and https in any letter case;
			// any other non-empty value is treated as a path on the app server and prefixed with
			// its base address.
			if (avatar.toLowerCase().startsWith("http"))
				bmpManager.loadBitmap(avatar, jl_avatar);
			else
				bmpManager.loadBitmap("http://coach-app.example" + avatar, jl_avatar);
		}
	}


	private void init(){
		intent=getIntent();
		type=intent.getStringExtra("TYPE"); // limit:新建-限时 limitSave:保存-限时  freeLearn:新建-试学 freeLearnSave:保存-试学
		tv_coupon_price=(TextView)findViewById(R.id.tv_coupon_price);
		tv_original_price=(TextView)findViewById(R.id.tv_original_price);
		tv_limit_name=(TextView)findViewById(R.id.tv_limit_name);
		tv_limit_school=(TextView)findViewById(R.id.tv_limit_school);
		tv_time_range=(TextView)findViewById(R.id.tv_time_range);
		tv_coupon_project=(TextView)findViewById(R.id.tv_coupon_project);
		tv_class_type=(TextView)findViewById(R.id.tv_class_type);
		tv_limit_remark=(TextView)findViewById(R.id.tv_limit_remark);
		tv_free_num=(TextView)findViewById(R.id.tv_free_num);
		tv_free_count=(TextView)findViewById(R.id.tv_free_count);
		tv_limit_count=(TextView)findViewById(R.id.tv_limit_count);
		tv_free_detail=(TextView)findViewById(R.id.tv_free_detail);
		tv_limit_title_name=(TextView)findViewById(R.id.tv_limit_title_name);
		calendar_top_title=(TextView)findViewById(R.id.calendar_top_title);

		ll_limit=(LinearLayout)findViewById(R.id.ll_limit);
		ll_amend=(LinearLayout)findViewById(R.id.ll_amend);
		ll_show=(LinearLayout)findViewById(R.id.ll_show);
		ll_freelearn_detail=(LinearLayout) findViewById(R.id.ll_freelearn_detail);

		tv_limit_amend=(LinearLayout)findViewById(R.id.tv_limit_amend);
		tv_limit_save=(LinearLayout)findViewById(R.id.tv_limit_save);
		ll_limit_detail=(LinearLayout)findViewById(R.id.ll_limit_detail);
		ll_freelearn=(LinearLayout)findViewById(R.id.ll_freelearn);
		ll_limit_phone=(LinearLayout)findViewById(R.id.ll_limit_phone);
		ll_limit_image=(ImageView)findViewById(R.id.ll_limit_image);
		jl_avatar = (CircleImageView)findViewById(R.id.jl_avatar);
		rl_free_image=(RelativeLayout)findViewById(R.id.ll_free_image);
		ll_limit_compile=(LinearLayout)findViewById(R.id.ll_limit_compile);
		ll_limit_share=(LinearLayout)findViewById(R.id.ll_limit_share);
		ll_limit_list=(LinearLayout)findViewById(R.id.ll_limit_list);

		tv_stat_student=(TextView)findViewById(R.id.tv_stat_student);
		tv_stat_view=(TextView)findViewById(R.id.tv_stat_view);
		tv_stat_repeat=(TextView)findViewById(R.id.tv_stat_repeat);

		// An unrecognised TYPE falls through both branches, leaving the layout in its default
		// state and both beans null.
		if(type.equals("limit")||type.equals("limitSave")){

			// New-item modes show ll_amend with the edit and save buttons; save modes show ll_show
			// with delete, share and recruit instead.
			if(type.equals("limit")){
				ll_show.setVisibility(View.GONE);
				ll_amend.setVisibility(View.VISIBLE);
			}else if(type.equals("limitSave")){
				ll_show.setVisibility(View.VISIBLE);
				ll_amend.setVisibility(View.GONE);
			}

			// The bean extra is required here: its getters are called right away, so a missing
			// extra throws NullPointerException.
			limitTimeBean=(LimitTimeBean)intent.getSerializableExtra("LimitTimeBean");
			tv_coupon_price.setText(""+limitTimeBean.getCoupon_price());
			tv_original_price.setText(""+limitTimeBean.getOriginal_price());
			tv_coupon_project.setText(limitTimeBean.getCoupon_project());
			tv_class_type.setText(limitTimeBean.getClass_type());
			tv_limit_remark.setText(limitTimeBean.getRemark());
			tv_limit_count.setText("已有"+limitTimeBean.getGet_count()+"人参加");

			// substring(0, 10) keeps the first ten characters of each timestamp, so both strings
			// must be at least ten long or substring throws StringIndexOutOfBoundsException.
			if(!StringUtil.isEmpty(limitTimeBean.getCreate_time())&&!StringUtil.isEmpty(limitTimeBean.getEnd_time())){
				String beginDate=limitTimeBean.getCreate_time().substring(0, 10);
				tv_time_range.setText(beginDate+"到"+limitTimeBean.getEnd_time().substring(0,10));
			}

			// With no end time the range is derived from time_range and create_time, and
			// getEndTime overwrites tv_time_range.
			if(StringUtil.isEmpty(limitTimeBean.getEnd_time())){
				getEndTime(limitTimeBean.getTime_range(), limitTimeBean.getCreate_time());
			}

		}else if(type.equals("freeLearn")||type.equals("freeLearnSave")){
			if(type.equals("freeLearn")){  // 新建试学
				ll_show.setVisibility(View.GONE);
				ll_amend.setVisibility(View.VISIBLE);
			}else if(type.equals("freeLearnSave")){  // 保存试学
				ll_show.setVisibility(View.VISIBLE);
				ll_amend.setVisibility(View.GONE);
			}
			// Free-trial modes hide the limited-time layouts and price image and swap in the
			// free-trial layouts, title and image.
			ll_limit.setVisibility(View.GONE);
			ll_limit_detail.setVisibility(View.GONE);
			ll_freelearn.setVisibility(View.VISIBLE);
			ll_freelearn_detail.setVisibility(View.VISIBLE);
			calendar_top_title.setText("免费试学");
			tv_limit_title_name.setText("试学须知");
			rl_free_image.setVisibility(View.VISIBLE);
			ll_limit_image.setVisibility(View.GONE);
			freeLearnBean=(FreeLearnBean)intent.getSerializableExtra("FreeLearnBean");

			tv_free_num.setText("仅限"+freeLearnBean.getTry_learn_num()+"个名额");
			tv_free_detail.setText(""+freeLearnBean.getDetail());
			tv_free_count.setText("已有"+freeLearnBean.getGet_count()+"人参加");
			if(!StringUtil.isEmpty(freeLearnBean.getCreate_time())&&!StringUtil.isEmpty(freeLearnBean.getEnd_time())){
				String beginDate=freeLearnBean.getCreate_time().substring(0, 10);
				tv_time_range.setText(beginDate+"到"+freeLearnBean.getEnd_time().substring(0,10));
			}

			if(StringUtil.isEmpty(freeLearnBean.getEnd_time())){
				getEndTime(freeLearnBean.getTime_range(), freeLearnBean.getCreate_time());
			}
		}
	}

	/**
	 * 获取最终限定的时间.
	 * @param time_range
	 * @param beginDate
	 */
	public void getEndTime(int time_range, String beginDate){
		// Codes 1 to 4 pick DateUtil.getDayDateObj with 7, or getMonthDateObj with 1, 3 or 6,
		// counted from beginDate; any other code leaves endDate empty, so the text ends at 到.
		// Unlike init, beginDate is shown whole here, not cut to ten characters.
		String endDate="";
	    if(time_range==1){
	    	endDate = DateUtil.getDayDateObj(beginDate, 7);
	    } else  if(time_range == 2) {
	      	endDate = DateUtil.getMonthDateObj(beginDate, 1);
	    }else  if(time_range == 3) {
	      	endDate = DateUtil.getMonthDateObj(beginDate, 3);
	    }else  if(time_range == 4) {
	      	endDate = DateUtil.getMonthDateObj(beginDate, 6);
	    }
	    tv_time_range.setText(beginDate+"到"+endDate);
	}


	private void initAction() {

		//返回
		tv_limit_amend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In save modes the item id is kept under TIME_LIMIT_SAVE or FREE_LEARN_SAVE
				// before closing; the delete callbacks clear the same keys to an empty string. New
				// modes just close.
				if(type.equals("limitSave")){
					ConfigDao.get(appContext).saveConfig("TIME_LIMIT_SAVE", limitTimeBean.getTime_limit_id());
				}else if(type.equals("freeLearnSave")){
					ConfigDao.get(appContext).saveConfig("FREE_LEARN_SAVE", freeLearnBean.getTry_learn_id());
				}
				finish();
			}
		});

		//保存
		tv_limit_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//定时限时保存提交到服务器上
				if(type.equals("limit")){
					// Only the two new-item modes upload; in save modes this button does nothing.
					uploadingLimitData(limitTimeBean);
				}else if(type.equals("freeLearn")){ //免费试学 保存提交到服务器上
					uploadingFreeData(freeLearnBean);
				}
			}
		});

		// 联系电话.
		ll_limit_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phone();
			}
		});


		//删除
		ll_limit_compile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletion goes through a confirm dialog rather than running on the first tap.
				dialogDel();
			}
		});

		//分享
		ll_limit_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//限时分享
				if(!type.contains("freeLearn")){
					LimitTimeShareAsyncTask task= new LimitTimeShareAsyncTask(appContext, limitTimeBean.getTime_limit_id());
					task.submit();
				}else{
					TryLearnShareAsyncTask task=new TryLearnShareAsyncTask(appContext, freeLearnBean.getTry_learn_id());
					task.submit();
				}
			}
		});

		//招生
		ll_limit_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LimitTimeDetailsActivity.this, RecruitStuListActivity.class);
				// Only save modes pass TYPE on; from a new-item mode the recruit list opens with
				// no TYPE extra.
				if(type.equals("limitSave")){
					intent.putExtra("TYPE", "limitSave");
				}else if(type.equals("freeLearnSave")){
					intent.putExtra("TYPE", "freeLearnSave");
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * 上传限时数据.
	 * @param limitTimeBean
	 */
	public void uploadingLimitData(LimitTimeBean limitTimeBean){
		LimitTimeAddAsyncTask task=new LimitTimeAddAsyncTask(appContext, limitTimeBean);

		task.setOnStatusChangeListener(new LimitTimeAddAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				// The same loading text is shown whatever progress message the task reports;
				// onError and onSuccessful both dismiss it.
				showLoadingDialog("正在上传,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				// The server's error text is shown as is and the mode stays limit, so the user can
				// tap save again.
				UIHelper.ToastMessage(appContext, errorMessage);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccessful(int user_id) {
				UIHelper.ToastMessage(appContext, "保存成功！");
				dismissLoadingDialog();
			   // The saved item is shown as in save mode, so delete and recruit act on it.
			   type = "limitSave";
			   ll_show.setVisibility(View.VISIBLE);
			   ll_amend.setVisibility(View.GONE);
			}
		});
		task.submit();
	}

	/**
	 * 上传免费学车数据.
	 * @param freeLearnBean
	 */
	public void uploadingFreeData(FreeLearnBean freeLearnBean){
		FreeLearnAddAsyncTask task=new FreeLearnAddAsyncTask(appContext, freeLearnBean);

		task.setOnStatusChangeListener(new FreeLearnAddAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				// Mirrors uploadingLimitData for the free trial bean; on success the mode becomes
				// freeLearnSave so delete and recruit act on the saved trial.
				showLoadingDialog("正在上传,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				// On failure type stays freeLearn, so the save button remains active for another
				// try.
				UIHelper.ToastMessage(appContext, errorMessage);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccessful(int user_id) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "保存成功！");
				type = "freeLearnSave";
				ll_show.setVisibility(View.VISIBLE);
				ll_amend.setVisibility(View.GONE);
			}
		});
		task.submit();
	}

	/**
	 * 删除试学.
	 * @param freeLearnBean
	 */
	public void delFreeData(FreeLearnBean freeLearnBean){
		FreeLearnDelAsyncTask task=new FreeLearnDelAsyncTask(appContext, freeLearnBean);

		task.setOnStatusChangeListener(new FreeLearnDelAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在删除,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				// The loading dialog is dismissed on error here.
				UIHelper.ToastMessage(appContext, errorMessage);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccessful(int user_id) {
				dismissLoadingDialog();
				// The stored free-trial id is cleared before opening the add screen for a new
				// trial and closing this one.
				ConfigDao.get(appContext).saveConfig("FREE_LEARN_SAVE", "");
				Intent intent = new Intent();
				intent.setClass(LimitTimeDetailsActivity.this, FreeLearnAddAddActivity.class);
				startActivity(intent);
				finish();
			}
		});
		task.submit();
	}

	/**
	 * 删除限时学车数据.
	 * @param limitTimeBean
	 */
	public void delLimitData(LimitTimeBean limitTimeBean){
		LimitTimeDelAsyncTask task=new LimitTimeDelAsyncTask(appContext, limitTimeBean);

		task.setOnStatusChangeListener(new LimitTimeDelAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在删除,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccessful(int user_id) {
				dismissLoadingDialog();
				// The stored limited-time id is cleared, then LimitTimeActivity opens and this
				// screen closes.
				ConfigDao.get(appContext).saveConfig("TIME_LIMIT_SAVE", "");
				Intent intent = new Intent();
				intent.setClass(LimitTimeDetailsActivity.this, LimitTimeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		task.submit();
	}


	// 点击联系电话, 实现打电话.
	public void phone() {
		// Needs both a loaded coach card and a non-empty mobile number; ACTION_CALL dials directly
		// rather than opening the dialer, which Android only allows with the CALL_PHONE
		// permission.
		if (coachCardBean != null && !StringUtil.isEmpty(coachCardBean.getMobile())) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + coachCardBean.getMobile()));
			startActivity(intent);
		} else {
			Toast.makeText(this, "对不起，电话不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 删除弹出层
	 */
	public void dialogDel(){
		// show() runs before setContentView so the shown dialog's window holds the inflated popup
		// layout, and pop_ok and pop_no are then looked up on that window.
		myDialog=new AlertDialog.Builder(LimitTimeDetailsActivity.this).create();
		myDialog.show();
		View view = LayoutInflater.from(LimitTimeDetailsActivity.this).inflate(R.layout.diolog_popup, null);
		myDialog.getWindow().setContentView(view);
		myDialog.getWindow().findViewById(R.id.pop_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				finish();
				// type is read at click time, so after a successful upload the delete targets the
				// just-saved item; in new-item modes nothing is deleted.
				if(type.equals("limitSave")){
					delLimitData(limitTimeBean);
				}else if(type.equals("freeLearnSave")){
					delFreeData(freeLearnBean);
				}
			}
		});
		myDialog.getWindow().findViewById(R.id.pop_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});
	}

	 //重写back按钮
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	Trace.e("->用户在主界面点击返回键...");
		    // Only the back key's ACTION_DOWN closes the screen and is consumed; every other key
		    // goes to the default handling.
		    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
		    	finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
	 }

	private void initStatView() {
		String infofrom = "";
		String obj_id = "";
		// Any type without freeLearn uses infofrom "3" and the limited-time id; free-trial modes
		// use "4" and the trial id, so the matching bean must be non-null.
		if (!type.contains("freeLearn")) {   // 限时
			infofrom = "3";
			obj_id = limitTimeBean.getTime_limit_id();
		} else {   // 免费试学
			infofrom = "4";
			obj_id = freeLearnBean.getTry_learn_id();
		}

		// The statistics request uses the same USER_ID lookup as the coach-card request, with the
		// same default of "0".
		StatGetAsyncTask task = new StatGetAsyncTask(appContext,
				Integer.parseInt(ConfigDao.get("USER_ID", "0")), obj_id, infofrom);

		task.setOnStatusChangeListener(new StatGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				System.out.println("errorMessage" + errorMessage);
			}

			@Override
			public void onSuccessful(StatList statList) {
				// A null or empty list leaves the three counters unchanged; otherwise only the
				// first entry fills them.
				if (statList.getList() == null || statList.getList().size() == 0)
					return;
				tv_stat_view.setText("" + statList.getList().get(0).getView_count());
				// The consultation count from the first entry is what fills the enrolment counter.
				tv_stat_student.setText("" + statList.getList().get(0).getConsultation_count());
				tv_stat_repeat.setText("" + statList.getList().get(0).getRepeat_count());
			}
		});
		task.submit();
	}

}
