/*
 * Two-button confirmation dialog with a title and an HTML-formatted message. Each button reports
 * BUTTON_LEFT or BUTTON_RIGHT to an optional onSubmitListener and then calls dismiss. The
 * overridden dismiss notifies onDismiss before the window closes. showDialog builds, fills and
 * shows a dialog in one call, and each of its buttons can optionally start an Activity class.
 */
package com.melsatec.roadexame.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatec.roadexame.R;

public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {
	
	public static final int BUTTON_LEFT = 0;
	public static final int BUTTON_RIGHT = 1;
	
	private Context mContext;
	
	private TextView mHtvTitle;
	private Button mBtnButton1;
	private Button mBtnButton2;
	private onSubmitListener mOnSubmitListener;
	private TextView mConfirmInfo;
            
	public ConfirmDialog(Context context) {
		// A transparent window background (ColorDrawable(0)) means only the inflated layout's own
		// drawables are visible.
		super(context, R.style.FullScreenDialogAct);
		mContext = context;
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Content must be set before initViews, since findViewById searches this layout.
		setContentView(R.layout.dialog_confirm);
		initViews();
		initEvents();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	private void initViews() {
		mHtvTitle = (TextView) this.findViewById(R.id.dialog_generic_htv_title);
		
		mBtnButton1 = (Button) this
				.findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) this
				.findViewById(R.id.dialog_generic_btn_button2);
		mConfirmInfo = (TextView) this.findViewById(R.id.dialog_confirm_info);
	}

	private void initEvents() {
		mBtnButton1.setOnClickListener(this);
		mBtnButton2.setOnClickListener(this);
	}

	/**
	 * Each call builds a new dialog. The previous instance is not dismissed here.
	 */
	public static ConfirmDialog getDialog(Context context) {
		ConfirmDialog mBaseDialog = new ConfirmDialog(context);
		mBaseDialog.setCancelable(true);
		mBaseDialog.setCanceledOnTouchOutside(true);
		return mBaseDialog;
	}
	
	@Override
	public void setTitle(CharSequence text) {
		// Each setter ignores null, so the layout's existing text stays.
		if (text != null) {
			mHtvTitle.setText(text);
		}
	}

	public void setInfo(CharSequence text) {
		if (text != null) {
			// The text is cast to String before HTML parsing, so callers must pass a String;
			// markup such as <b> is rendered rather than shown.
			mConfirmInfo.setText(Html.fromHtml((String) text));
		}
	}
	
	public void setLeftButton(CharSequence text) {
		if (text != null) {
			mBtnButton1.setText(text);
		}
	}

	public void setRightButton(CharSequence text) {
		if (text != null) {
			mBtnButton2.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener receives the button code before dismiss, so it runs while the dialog is
		// still showing.
		switch (v.getId()) {
		case R.id.dialog_generic_btn_button1:
			// 第一按钮（左）
			if (mOnSubmitListener != null) {
				mOnSubmitListener.onSubmit(BUTTON_LEFT);
			}
			dismiss();
			break;
		case R.id.dialog_generic_btn_button2:
			// 第二按钮（右）
			if (mOnSubmitListener != null) {
				mOnSubmitListener.onSubmit(BUTTON_RIGHT);
			}
			dismiss();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void dismiss() {
		// onDismiss runs before the window is removed, both after button clicks and on any other
		// dismiss call.
		if (mOnSubmitListener != null) {
			mOnSubmitListener.onDismiss();
		}
		super.dismiss();
	}

	public interface onSubmitListener {
		void onSubmit(int buttonLeftOrRight);
		void onDismiss();
	}

	public void setOnSubmitListener(onSubmitListener l) {
		mOnSubmitListener = l;
	}
	
	/**
	 * Either class may be null, in which case that button only closes the dialog. For example,
	 * passing Foo.class as rightButtonClickActivity starts Foo from act when the right button is
	 * pressed, and then the dialog closes.
	 */
	public static void showDialog(final Activity act,String title,String info, String leftButtonText, String rightButtonText,final Class LeftButtonClickActivity,final Class rightButtonClickActivity){
		final ConfirmDialog confirmDialog=new ConfirmDialog(act);
		confirmDialog.setTitle(title);
		confirmDialog.setLeftButton(leftButtonText);
		confirmDialog.setRightButton(rightButtonText);
		confirmDialog.setInfo(info);
		confirmDialog.setOnSubmitListener(new onSubmitListener() {
			@Override
			public void onSubmit(int buttonLeftOrRight) {

				if(rightButtonClickActivity!=null && buttonLeftOrRight==BUTTON_RIGHT){
					Intent toRightClass=new Intent();
					toRightClass.setClass(act, rightButtonClickActivity);
					act.startActivity(toRightClass);
				}
				if(LeftButtonClickActivity!=null && buttonLeftOrRight==BUTTON_LEFT){
					Intent toLeftClass=new Intent();
					toLeftClass.setClass(act, LeftButtonClickActivity);
					act.startActivity(toLeftClass);
				}
			}

			@Override
			public void onDismiss() {
			}
		});
		confirmDialog.show();
	}

}
