/*
 * Runs a form that creates or edits a driving-school class type: a name, a car type code, a price,
 * a remark and the coach who owns it. onCreate fills the form from a ClassSizeBean passed in the
 * intent, or starts a new bean with a fresh UUID id. The car type comes from a radio dialog whose
 * index selects a code from cxArr. Remark chips toggle flags in bzCheckArr and rewrite the remark
 * text. Save checks the name and an integer price, copies the fields into the bean and submits it
 * with ClassSizeAsyncTask; on success it returns RESULT_OK and closes.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.ClassSizeAsyncTask;
import com.melsatec.roadexame.bean.ClassSizeBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;

public class ClassSizeActivity extends BaseActivity {

	private AlertDialog myDialog = null;
	/**
	 * Rebuilt on every dialog() call from the dialog's first seven RadioGroup children.
	 */
	private RadioButton[] mButtons;
	private Context mContext;
	private Button[] btnArr = null;
	
	private TextView tv_class_cx;
	private Button btn_bx_save;
	
	private EditText et_class_bx;
	private EditText et_class_jg;
	private EditText et_class_bz;
	private Button btn_bx_re0, btn_bx_re1, btn_bx_re2, btn_bx_re3, btn_bx_re4, btn_bx_re5;

	/**
	 * Index i matches the i-th radio button in the dialog, so a button's tag 0..6 selects the code
	 * shown in tv_class_cx.
	 */
	private String[] cxArr = { "A1", "A2", "A3", "B1", "B2", "C1", "C2" };
	/**
	 * Index of the radio button tapped last. It starts at 0 and keeps its value between dialog
	 * openings.
	 */
	private int cx_position;
	
	/**
	 * bzArr, bzCheckArr and btnArr are parallel arrays of six: index i is the same chip's label,
	 * its checked flag and its button.
	 */
	private String[] bzArr = { "周一到周五", "周六到周日", "晚上", "一人一车", "两人一车", "四人一车" };
	private Boolean[] bzCheckArr = { false, false, false, false, false, false };
	private String remark;

	/**
	 * Either the bean from the intent or a new one with a generated class_type_id. Save mutates
	 * this same instance, so a retried save keeps the same id.
	 */
	private ClassSizeBean classSizeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_class_size);
		findViewById(R.id.setting_head_left_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mContext = this;
		// init() must run before initClassSizeView(), which writes into the views that init()
		// looks up.
		init();
		if(getIntent().getSerializableExtra("classSizeBean")!=null){
			classSizeBean = (ClassSizeBean)getIntent().getSerializableExtra("classSizeBean");
			initClassSizeView();
		}else{
			classSizeBean = new ClassSizeBean();
			classSizeBean.setClass_type_id(UUIDTool.getUUID());
		}
	}
	
	
	/**
	 * Only the text fields are restored. bzCheckArr stays all false, so a later chip tap replaces
	 * the loaded remark with just the labels of the chips tapped since.
	 */
	private void initClassSizeView() {	
		et_class_bx.setText(classSizeBean.getName());
		tv_class_cx.setText(classSizeBean.getCar_type_name());
		et_class_bz.setText(classSizeBean.getRemark());
		// A price of 4000 becomes "4000", which the integer parse on save accepts unchanged.
		et_class_jg.setText(String.valueOf(classSizeBean.getPrice()));
	}


	private void init() {
		
		tv_class_cx = (TextView) findViewById(R.id.tv_class_cx);

		et_class_bx = (EditText) findViewById(R.id.et_class_bx);
		et_class_jg = (EditText) findViewById(R.id.et_class_jg);
		et_class_bz = (EditText) findViewById(R.id.et_class_bz);

        btn_bx_re0 = (Button) findViewById(R.id.btn_bx_re0);
        btn_bx_re1 = (Button) findViewById(R.id.btn_bx_re1);
        btn_bx_re2 = (Button) findViewById(R.id.btn_bx_re2);
        btn_bx_re3 = (Button) findViewById(R.id.btn_bx_re3);
        btn_bx_re4 = (Button) findViewById(R.id.btn_bx_re4);
        btn_bx_re5 = (Button) findViewById(R.id.btn_bx_re5);
		
		btn_bx_save = (Button) findViewById(R.id.btn_bx_save);

		btnArr = new Button[] { btn_bx_re0, btn_bx_re1, btn_bx_re2, btn_bx_re3, btn_bx_re4, btn_bx_re5 };
		initAction();
	}

	private void initAction() {
		tv_class_cx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}
		});

		// 备注处理
		for (int i = 0; i < btnArr.length; i++) {
			// The anonymous listener can only capture a final local, so each chip gets its own
			// copy of the index.
			final int position = i;
			btnArr[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap flips one chip between its selected and normal look and its flag.
					// The remark field is then rebuilt from all flags, which overwrites anything
					// typed there.
					if (bzCheckArr[position] == true) {
						btnArr[position].setBackgroundResource(R.drawable.xyzt_eid_button_nor);
						btnArr[position].setTextColor(getResources().getColor(R.color.setting_2));
						bzCheckArr[position] = false;
					} else {
						btnArr[position].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
						btnArr[position].setTextColor(getResources().getColor(R.color.white));
						bzCheckArr[position] = true;
					}
					et_class_bz.setText(getCheckStr());
				}
			});
		}

		btn_bx_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Name is checked before price, so with both empty only the name prompt appears.
				String name = et_class_bx.getText().toString().trim();
				if (StringUtil.isEmpty(name)) {
					ToastHelper.ToastMessage(appContext, "请输入班型名称！");
					return;
				}
				
				// The car type is not validated and may be empty if the dialog was never
				// confirmed.
				String cx = tv_class_cx.getText().toString().trim();
				String bz = et_class_bz.getText().toString().trim();
				String jg = et_class_jg.getText().toString().trim();

				if (StringUtil.isEmpty(jg)) {
					ToastHelper.ToastMessage(appContext, "请输入价格！");
					return;
				}
				int price;
				try {
					price = Integer.parseInt(jg);
				} catch (NumberFormatException e) {
					ToastHelper.ToastMessage(appContext, "请输入价格！");
					return;
				}
				
				classSizeBean.setCar_type_name(cx);
				classSizeBean.setName(name);
				// jg must be plain integer text within int range, e.g. "4000". Anything else is
				// rejected above with a prompt, leaving the form as it was.
				classSizeBean.setPrice(price);
				classSizeBean.setRemark(bz);
				ConfigDao.get();
				// The owner is the USER_ID stored in config, with "0" when it is absent.
				classSizeBean.setCoach_id(Integer.parseInt(ConfigDao.get("USER_ID", "0")));
				uploadData(classSizeBean);
			}
		});

		// Each field shows its example hint only while unfocused and clears it while focused, so
		// the hint does not sit behind the cursor.
		et_class_bx.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					((TextView) v).setHint("例如VIP班、普通班、周末班");
				} else {
					((TextView) v).setHint("");
				}
			}
		});

		et_class_jg.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					((TextView) v).setHint("例如4000");
				} else {
					((TextView) v).setHint("");
				}
			}
		});

		et_class_bz.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					((TextView) v).setHint("请输入备注内容");
				} else {
					((TextView) v).setHint("");
				}
			}
		});

	}

	/**
	 * Joins the labels of checked chips with commas in array order. For example, chips 0 and 3
	 * checked give the first and fourth bzArr labels joined by ",". With none checked it returns
	 * null.
	 */
	private String getCheckStr() {
		String remark = null;
		for (int i = 0; i < bzCheckArr.length; i++) {
			if (bzCheckArr[i]) {
				if (remark != null) {
					remark = remark + "," + bzArr[i];
				} else {
					remark = bzArr[i];
				}
			}
		}
		return remark;
	}

	/**
	 * The task reports through three callbacks. Progress shows the loading dialog, an error
	 * dismisses it and shows the message, and success sets RESULT_OK on an empty intent and closes
	 * the screen.
	 */
	public void uploadData(ClassSizeBean clSizeBean) {
		ClassSizeAsyncTask task = new ClassSizeAsyncTask(appContext,clSizeBean);
		task.setOnStatusChangeListener(new ClassSizeAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				System.out.println("errorMessage" + errorMessage);
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int class_id) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		task.submit();
	}

	/**
	 * Builds and shows a new dialog each time tv_class_cx is tapped. Tapping a radio button only
	 * records its index; the confirm button writes the chosen code and closes the dialog.
	 */
	public void dialog() {
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_zsmp, null);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.dialog_zsmp_radio);
		// 设置默认选中按钮
		rg.check(R.id.btn_6);
		myDialog.getWindow().setContentView(view);
		// 全部的按钮
		mButtons = new RadioButton[7];
		// Assumes the group's first seven children are RadioButtons. Each tag i is the index that
		// is parsed back on tap.
		for (int i = 0; i < 7; i++) {
			mButtons[i] = (RadioButton) rg.getChildAt(i);
			mButtons[i].setTag(i);
			mButtons[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString());
					cx_position = pos;
				}
			});
		}

		// 点击确认按钮
		myDialog.getWindow().findViewById(R.id.dialog_zsmp_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Dismissing the dialog any other way leaves tv_class_cx unchanged.
				tv_class_cx.setText(cxArr[cx_position]);
			}
		});
	}

}
