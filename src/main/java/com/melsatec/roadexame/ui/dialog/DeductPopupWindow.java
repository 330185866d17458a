/*
 * Pops up a full-screen list of deduction items for a user id and passes the chosen item back
 * along with the input view the caller supplied. The constructor stores that view and the id
 * before calling initViews, because initViews asks the Deductions view to load the items for that
 * id.
 */
package com.melsatec.roadexame.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.view.Deductions;

/**
 * 选择扣分项
 *
 */
public class DeductPopupWindow extends BasePopupWindow {

	// 申明状态接口
	private onStatusChangeListener mOnStatusChangeListener;
	private Deductions deductions;
	private View inputView;
	private int user_id;
	// 状态接口,跟外部通信的接口
	public interface onStatusChangeListener {
		void onSelected(KoufenItemBean kouFenItem,View etView);
	}



	public DeductPopupWindow(Context mContext,View inputView,int user_id) {

		// 获取布局
		super(LayoutInflater.from(mContext).inflate(
				R.layout._deduction_popwindow, null),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

        setAnimationStyle(R.style.Popup_Animation_PushDownButtom);
		this.inputView=inputView;
		this.user_id=user_id;

		initViews();
		initEvents();
	}


	public void initViews() {
		deductions = (Deductions) findViewById(R.id.deductions);
		// Loads the items for user_id, which the constructor has already set by this point.
		deductions.deductions(user_id);
	}

	public void initEvents() {

		deductions
				.setOnItemClickListener(new Deductions.onItemClickListener() {
					@Override
					public void onSelected(KoufenItemBean kouFenItem) {
						// The chosen item is passed on with the inputView given to the
						// constructor. The window closes even when no listener is set, as it does
						// for onClose.
						if (mOnStatusChangeListener != null) {
							mOnStatusChangeListener.onSelected(kouFenItem,inputView);
						}
						dismiss();

					}

					@Override
                    public void onClose() {
						dismiss();
					}
				});
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

}
