/*
 * Shows a full-screen confirmation popup with a message and two buttons, and reports which one the
 * user tapped. The constructor inflates the layout, then looks up the views and then attaches the
 * click handlers, in that order, because initEvents uses the views found by initViews. Each tap is
 * passed to the registered listener and then closes the window. Set the message and the button
 * labels before calling show.
 */
package com.melsatec.roadexame.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;

public class ConfirmPopupWindow extends BasePopupWindow {

	private Button btn_1;
	private Button btn_2;
	private RelativeLayout popwindow_root;
	private TextView confirm_message;
	private Context context;
	// 状态接口,跟外部通信的接口
	public interface onStatusChangeListener {
		public void onCancel();
		public void onButton1Clicked(Button btn);
		public void onButton2Clicked(Button btn);
	}

	// 申明状态接口
	private onStatusChangeListener mOnStatusChangeListener;

	public ConfirmPopupWindow(Context _context) {
		super(LayoutInflater.from(_context).inflate(R.layout._popwindow_confirm, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		this.context = _context;
        setAnimationStyle(R.style.Popup_Animation_PushDownButtom);

		initViews();
		initEvents();
		init();
	}

	public void initViews() {
		popwindow_root = (RelativeLayout) findViewById(R.id.popwindow_root);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		confirm_message= (TextView) findViewById(R.id.confirm_message);
	}

	public void initEvents() {

		// A tap on the backdrop counts as a cancel. If no listener has been set, the tap is
		// ignored and the window stays open.
		popwindow_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnStatusChangeListener != null) {
					mOnStatusChangeListener.onCancel();
					dismiss();
				}

			}
		});

		// Each button passes the clicked view to the listener before dismissing, so the listener
		// receives the same Button whose label setButton1 or setButton2 set.
		btn_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnStatusChangeListener != null) {
					mOnStatusChangeListener.onButton1Clicked((Button)v);

					dismiss();
				}
			}
		});
		btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnStatusChangeListener != null) {
					mOnStatusChangeListener.onButton2Clicked((Button)v);

					dismiss();
				}
			}
		});
	}

	public void setButton1(String btn){
		this.btn_1.setText(btn);
	}
	public void setButton2(String btn){
		this.btn_2.setText(btn);
	}

	public void setInfo(String help) {

		this.confirm_message.setText(help);
	}

	public void init() {

	}

	/**
	 * Anchors the popup to the first child of the activity's content frame, so the activity must
	 * already have set its content view.
	 */
	public void show(Activity act) {
		init();

		showViewTopCenter(
				((ViewGroup) act.findViewById(android.R.id.content))
						.getChildAt(0));
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
}
