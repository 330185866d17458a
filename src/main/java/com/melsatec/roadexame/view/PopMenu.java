/*
 * Shows an inflated layout as a dropdown PopupWindow whose width comes from the popmenu_width
 * dimension. Every direct LinearLayout child of the layout's root acts as a menu item. A click
 * reports that child's view id to the listener and closes the popup.
 */
package com.melsatec.roadexame.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melsatec.roadexame.R;

public class PopMenu {
	private PopupWindow popupWindow;
	private Activity context;

	public PopMenu(Activity context, int layout) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(layout, null);
		popupWindow = new PopupWindow(view, 100, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The root must be a LinearLayout or this cast fails. Only its direct children get the
		// listener.
		LinearLayout mainLayout = (LinearLayout) view.getRootView();
		for (int i = 0; i < mainLayout.getChildCount(); i++) {
			View c = mainLayout.getChildAt(i);
			if (c instanceof LinearLayout) {
				c.setOnClickListener(clickListener);
			}
		}
	}

	public void showAsDropDown(View parent) {
		// x,y为相对于parent的偏移坐标，x为负，表示向左，y为负，表示向上
		popupWindow.showAsDropDown(parent, 10, context.getResources()
				.getDimensionPixelSize(R.dimen.popmenu_yoff));
		// These flags are set after the popup is shown, so update() is what applies them to the
		// visible window.
		popupWindow.setFocusable(true); // 很重要
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private onItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(onItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	public interface onItemClickListener {
		public void onClick(int id);
	};

	private  View.OnClickListener clickListener = new  View.OnClickListener() {
		public void onClick(View v) {
			// With no listener set, a click neither reports anything nor closes the popup.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onClick(v.getId());
				dismiss();
			}
		}
	};
}
