/*
 * Lets the user build a limited-time trial-learning offer: a seat count, details, a share title
 * and a duration picked in a dialog are gathered into a FreeLearnBean. The "look" button opens the
 * bean in LimitTimeDetailsActivity as a preview, while the "save" button first uploads it through
 * FreeLearnAddAsyncTask and opens the same detail screen only when the upload succeeds. The
 * duration dialog and the bean builder share the timeRange field, so the last duration confirmed
 * in the dialog is what every later preview or save carries.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.FreeLearnAddAsyncTask;
import com.melsatec.roadexame.bean.FreeLearnBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;

import java.util.Date;

/**
 * 发动限时抢活动-新建
 */
public class FreeLearnAddAddActivity extends BaseActivity {
	private LinearLayout ll_free_time, ll_free_look, ll_free_save;
	private EditText et_free_share, et_free_details, et_free_count;
	private TextView tv_free_time;
	private AlertDialog myDialog = null;// 弹框
	/**
	 * 1-based index into the four durations (one week, one month, three months, six months)
	 * written by dialogTime; it starts at 2, so a bean built before any pick carries the one-month
	 * option.
	 */
	private int timeRange = 2;
	/**
	 * Replaced with a new bean on every preview or save tap; the upload callback later reuses the
	 * instance passed to it.
	 */
	FreeLearnBean freeLearnBean;//最终分享bean
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_free_learn_add);
		// 返回
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// init fills the view fields that initAction attaches listeners to, so this order is
		// required.
		init();
		initAction();
	}

	private void init() {
		ll_free_time = (LinearLayout) findViewById(R.id.ll_free_time);
		ll_free_look = (LinearLayout) findViewById(R.id.ll_free_look);
		ll_free_save = (LinearLayout) findViewById(R.id.ll_free_save);
		et_free_share = (EditText) findViewById(R.id.et_free_share);
		et_free_details = (EditText) findViewById(R.id.et_free_details);
		et_free_count = (EditText) findViewById(R.id.et_free_count);
		tv_free_time = (TextView) findViewById(R.id.tv_free_time);
	}

	private void initAction() {
		// 选择时间
		ll_free_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTime();
			}
		});
		// 查看效果
		ll_free_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewAddSave(1);
			}
		});
		// 马上保存
		ll_free_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewAddSave(2);
			}
		});
		// The hint disappears while the count field has focus and comes back once focus leaves.
		et_free_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView) v).setHint("请输入试学名额");
				} else {
					((TextView) v).setHint("");
				}
			}
		});
	}

	/**
	 * 查看限时抢生成效果
	 * 
	 * @param type
	 */
	public void previewAddSave(int type) {
		// The seat count is the only required input; an empty value shows a toast and returns
		// before any bean is built.
		String count = et_free_count.getText().toString().trim();
		if (StringUtil.isEmpty(count)) {
			ToastHelper.ToastMessage(appContext, "请输入试学名额！");
			return;
		}
		String detail = et_free_details.getText().toString().trim();
		String shareTitle = et_free_share.getText().toString().trim();
		// A stored id under FREE_LEARN_SAVE is reused; otherwise each call generates a fresh UUID,
		// so two previews in a row get different ids.
		String tryId = ConfigDao.get("FREE_LEARN_SAVE", "");
		freeLearnBean = new FreeLearnBean();
		if (StringUtil.isEmpty(tryId)) {
			freeLearnBean.setTry_learn_id(UUIDTool.getUUID());
		} else {
			freeLearnBean.setTry_learn_id(tryId);
		}
		freeLearnBean.setTime_range(timeRange);
		// Non-numeric or out-of-int-range text such as "5a" shows a format toast and stops before
		// preview or upload.
		try {
			freeLearnBean.setTry_learn_num(Integer.parseInt(count));
		} catch (NumberFormatException e) {
			ToastHelper.ToastMessage(appContext, "试学名额格式不正确！");
			return;
		}
		freeLearnBean.setDetail(detail);
		freeLearnBean.setShare_title(shareTitle);
		freeLearnBean.setCreate_time(DateUtil.getFormatDate(new Date()));
		ConfigDao.get();
		// The coach id comes from the stored USER_ID, falling back to "0" when nothing is stored.
		freeLearnBean.setCoach_id(Integer.parseInt(ConfigDao.get("USER_ID", "0")));
		// Type 1 previews without uploading and tags the intent "freeLearn"; type 2 uploads first;
		// any other value builds the bean and does nothing more.
		if (type == 1) {
			// 跳转到查看限时抢活动详情
			Intent intent = new Intent(FreeLearnAddAddActivity.this, LimitTimeDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("FreeLearnBean", freeLearnBean);
			intent.putExtras(bundle);
			intent.putExtra("TYPE", "freeLearn");
			startActivity(intent);
		} else if (type == 2) {
			// 上传数据库，然后跳转到查看限时抢活动详情
			initFreeLearnView(freeLearnBean);
		}
	}

	/**
	 * 选择时间弹窗
	 */
	public void dialogTime() {
		// The dialog is shown before its window content is replaced below, so that the replacement
		// is not overwritten when the dialog lays out its own view.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zsmp, null);
		LinearLayout dialog_coupon_time = (LinearLayout) view.findViewById(R.id.dialog_coupon_time);
		LinearLayout dialog_stu_compile_sub = (LinearLayout) view.findViewById(R.id.dialog_stu_compile_sub);
		LinearLayout dialog_coupon_time0 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time0);
		LinearLayout dialog_coupon_time1 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time1);
		LinearLayout dialog_coupon_time2 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time2);
		LinearLayout dialog_coupon_time3 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time3);
		TextView tv_coupon_time0 = (TextView) view.findViewById(R.id.tv_coupon_time0);
		TextView tv_coupon_time1 = (TextView) view.findViewById(R.id.tv_coupon_time1);
		TextView tv_coupon_time2 = (TextView) view.findViewById(R.id.tv_coupon_time2);
		TextView tv_coupon_time3 = (TextView) view.findViewById(R.id.tv_coupon_time3);
		final TextView[] textArr = new TextView[] { tv_coupon_time0, tv_coupon_time1, tv_coupon_time2, tv_coupon_time3 };
		final LinearLayout[] lineaArr = new LinearLayout[] { dialog_coupon_time0, dialog_coupon_time1, dialog_coupon_time2,
				dialog_coupon_time3 };
		// The shared dialog layout holds two panels; only the duration panel is shown here.
		dialog_stu_compile_sub.setVisibility(View.GONE);
		dialog_coupon_time.setVisibility(View.VISIBLE);
		tv_coupon_time0.setText("一星期");
		tv_coupon_time1.setText("一个月");
		tv_coupon_time2.setText("三个月");
		tv_coupon_time3.setText("六个月");
		final String[] timeArr = { "一星期", "一个月", "三个月", "六个月" };
		myDialog.getWindow().setContentView(view);
		// Each option captures its own final position so the shared listener body knows which
		// index was tapped.
		for (int i = 0; i < lineaArr.length; i++) {
			final int position = i;
			lineaArr[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every option is reset to the unselected look and then only the tapped one is
					// highlighted. The highlight starts from none each time the dialog opens, even
					// though timeRange keeps its earlier value.
					for (int j = 0; j < lineaArr.length; j++) {
						lineaArr[j].setBackgroundResource(R.drawable.xyzt_eid_button_nor);
						textArr[j].setTextColor(getResources().getColor(R.color.tab_pitch_on));
					}
					textArr[position].setTextColor(getResources().getColor(R.color.white));
					lineaArr[position].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
					// Stored 1-based: tapping the third option (position 2) sets timeRange to 3.
					timeRange = position + 1;
				}
			});
		}

		// The button is looked up through the window because the inflated view was installed
		// there. OK labels the row from timeRange, e.g. 3 gives timeArr[2], "三个月".
		myDialog.getWindow().findViewById(R.id.dialog_coupon_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				tv_free_time.setText(timeArr[timeRange - 1]);
			}
		});
	}

	/**
	 * 上传试学信息，成功后跳转到限时抢活动详情
	 */
	public void initFreeLearnView(final FreeLearnBean freeLearnBean) {

		// The task reports through the listener: progress shows a loading dialog, and error toasts
		// the message and hides it. Success tags the detail intent "freeLearnSave" and finishes
		// this form, so going back does not return to it.
		FreeLearnAddAsyncTask token = new FreeLearnAddAsyncTask(appContext, freeLearnBean);
		token.setOnStatusChangeListener(new FreeLearnAddAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在上传,请稍后……");
			}

			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccessful(int user_id) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "保存成功！");
				Intent intent = new Intent(FreeLearnAddAddActivity.this, LimitTimeDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("FreeLearnBean", freeLearnBean);
				intent.putExtras(bundle);
				intent.putExtra("TYPE", "freeLearnSave");
				startActivity(intent);
				finish();
			}
		});
		// The listener is attached before submit so that every callback from the running task
		// reaches it.
		token.submit();
	}

}
