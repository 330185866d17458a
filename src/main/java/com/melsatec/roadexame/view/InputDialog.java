/*
 * A cancelable dialog with a title, help text, an editable value and two buttons. Each setter
 * ignores null, so the layout's own text stays in that case. The left button only dismisses. The
 * right button passes the EditText contents to the listener's onSubmit and then dismisses. Every
 * dismissal made through dismiss() calls the listener's onDismiss before the window closes.
 */
package com.melsatec.roadexame.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatec.roadexame.R;

/**
 * 输入框内输入信息
 */
public class InputDialog extends Dialog implements android.view.View.OnClickListener {
	

	/**
	 * 标题
	 */
	private TextView mHtvTitle;

	/**
	 * 左按钮，点击后关闭对话框
	 */
	private Button mBtnButton1;

	/**
	 * 右按钮，提交输入内容后关闭对话框
	 */
	private Button mBtnButton2;

	/**
	 * 引导,提示信息
	 */
	private TextView mHelpInfo;
	

	/**
	 * 输入的内容
	 */
	private EditText value;


	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * The views exist only after setContentView, so initViews and initEvents must follow it in
	 * that order, and every setter relies on initViews having run.
	 */
	public InputDialog(final Context pContext) {
		super(pContext, R.style.FullScreenDialogAct);
		mContext = pContext;
		// 透明背景
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_input);
		initViews();
		initEvents();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void initViews() {
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		mHelpInfo = (TextView) findViewById(R.id.dialog_input_help);
		value = (EditText) findViewById(R.id.dialog_input_value);
	}

	private void initEvents() {
		mBtnButton1.setOnClickListener(this);
		mBtnButton2.setOnClickListener(this);
	}

	/**
	 * 得到基本对话框对象
	 * 
	 * @param pContext
	 */
	public static InputDialog getDialog(Context pContext) {
		// The constructor already sets both flags to the same values.
		InputDialog mBaseDialog = new InputDialog(pContext);
		mBaseDialog.setCancelable(true);
		mBaseDialog.setCanceledOnTouchOutside(true);
		return mBaseDialog;
	}

	/**
	 * 设定标题显示文本
	 * 
	 * @param text
	 */
	public void setTitle(CharSequence text) {
		if (text != null) {
			mHtvTitle.setText(text);
		}
	}

	/**
	 * 设定EditText显示文本
	 * 
	 * @param text
	 */
	public void setDefaultValue(CharSequence text) {
		if (text != null) {
			value.setText(text);
		}
	}

	/**
	 * 设定 引导,提示 显示文本
	 * 
	 * @param text
	 */
	public void setHelpInfo(CharSequence text) {
		if (text != null) {
			mHelpInfo.setText(text);
		}
	}

	/**
	 * 设定左按钮标题
	 * 
	 * @param text
	 */
	public void setLeftButton(CharSequence text) {
		if (text != null) {
			mBtnButton1.setText(text);
		}
	}

	/**
	 * 设定右按钮标题
	 * 
	 * @param text
	 */
	public void setRightButton(CharSequence text) {
		if (text != null) {
			mBtnButton2.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id, so a click from any other view does nothing.
		switch (v.getId()) {
		case R.id.dialog_generic_btn_button1:
			dismiss();
			break;
		// Submit comes before dismiss, so the listener receives onSubmit and then onDismiss. An
		// empty field is passed on as an empty string.
		case R.id.dialog_generic_btn_button2:if (mOnSubmitListener != null) {
				mOnSubmitListener.onSubmit(value.getText().toString());
			}
			dismiss();
			break;
		}
	}


	@Override
	public void dismiss() {
		// This runs for both buttons and for any other caller of dismiss(), so onDismiss fires
		// even after a submit.
		if (mOnSubmitListener != null) {
			mOnSubmitListener.onDismiss();
		}
		super.dismiss();
	}
	
	public void setOnSubmitListener(onSubmitListener l){
		this.mOnSubmitListener = l;
	}
	
	public interface onSubmitListener{
		public void onSubmit(String content);
		public void onDismiss();
		public void onCancel();
	}
	
	public static final int BUTTON_LEFT = 0;//左按钮
	public static final int BUTTON_RIGHT = 1;//右按钮
	
	private onSubmitListener mOnSubmitListener;
}
