/*
 * Lets the user tick any number of items from a list in a full-screen popup, and hands back the
 * ticked items on submit. The constructor copies the full list and the preselected list, builds
 * the views and the adapter, then marks the preselected items and shows the counts. The adapter
 * holds the selection; the row click handler, the select-all button and refreshCount all read or
 * change it there. Every way of closing goes through the overridden dismiss, which notifies the
 * listener before the window closes.
 */
package com.melsatec.roadexame.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.MultiSelectListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectPopupWindow<T> extends BasePopupWindow implements
		View.OnClickListener {

	private TextView dialog_generic_select_count;
	private TextView dialog_generic_select_count2;
	private ListView lvCommand;
	private Button dialog_generic_btn_button1;
	private Button dialog_generic_btn_button2;
	private TextView info_no_list;
	private LinearLayout popwindow_root_content;
	private Context context;
	private RelativeLayout popwindow_root;
	/**
	 * These are the window's own copies of the caller's lists, so later changes to the caller's
	 * lists do not reach the window. Each starts empty when null is passed.
	 */
	private List<T> lines = new ArrayList<>();
	private List<T> selectedLines = new ArrayList<T>();

	private TextView title;

	private MultiSelectListAdapter adapter;

	// 状态接口,跟外部通信的接口
	public interface onStatusChangeListener {
		public void onCancel();

		/** 点击多选项列表中的某项后选择此项 */
		public void onSelected(Object item);

		/** 点击多选项列表中的某项后取消选择此项 */
		public void onUnSelected(Object item);

		/** 确定键的点击事件,同时按顺序传出所有被选中的项 */
		public void onSubmit(List<?> items);

		/** 点击无信息提示框的事件 */
		public void onNoInfomationClick();

		/** 任何活动导致界面被关闭都会调此方法,适合用于关闭界面后释放资源 */
		public void onDismiss();
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public MultiSelectPopupWindow(Context mContext, List<T> allData,
			List<T> selectedData) {

		super(LayoutInflater.from(mContext).inflate(
				R.layout.popwindow_multi_select, null),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

        setAnimationStyle(R.style.Popup_Animation_PushDownButtom);
		this.context = mContext;

		if (allData != null) {
			this.lines.addAll(allData);
		}

		if (selectedData != null) {
			this.selectedLines.addAll(selectedData);
		}
		initViews();
		initEvents();

		// Must run after initViews, because initViews creates the adapter.
		adapter.selectItem(selectedLines);
		refreshCount();
	}

	public void initViews() {
		popwindow_root = (RelativeLayout) findViewById(R.id.popwindow_root);
		adapter = new MultiSelectListAdapter<>(context, lines);
		lvCommand = (ListView) findViewById(R.id.auto_judg_list);

		lvCommand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The row's tick icon visibility is its toggle state. The row's item object comes
				// from the tag on its multi_item view, so the adapter must store it there.
				ImageView checker = (ImageView) view
						.findViewById(R.id.multi_select_item_checked);

				Object judgment = view.findViewById(R.id.multi_item).getTag();
				if (checker.getVisibility() == View.VISIBLE) {
					checker.setVisibility(View.GONE);
					checker.setSelected(false);

					adapter.unSelectItem(judgment);
					if (mOnStatusChangeListener != null) {
						mOnStatusChangeListener.onUnSelected(judgment);
					}
					// Unticking any row means not everything is selected, so the header button
					// goes back to the select-all label.
					dialog_generic_btn_button1.setText("全选");

				} else {
					checker.setVisibility(View.VISIBLE);
					checker.setSelected(true);

					adapter.selectItem(judgment);
					if (mOnStatusChangeListener != null) {
						mOnStatusChangeListener.onSelected(judgment);
					}
					// The label changes to invert only once the selected count equals the list
					// size. For example, with 4 lines, ticking the fourth row makes the count 4
					// and flips the label.
					if (adapter.getSelectedItems().size() == lines.size()) {
						dialog_generic_btn_button1.setText("反选");
					}
				}
				refreshCount();
			}
		});

		lvCommand.setAdapter(adapter);
		dialog_generic_select_count = (TextView) findViewById(R.id.dialog_generic_select_count);
		dialog_generic_select_count2 = (TextView) findViewById(R.id.dialog_generic_select_count2);
		dialog_generic_btn_button1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		dialog_generic_btn_button2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		popwindow_root_content=(LinearLayout) findViewById(R.id.popwindow_root_content);
		
		title = (TextView) findViewById(R.id.title);
		info_no_list = (TextView) findViewById(R.id.info_no_list);

		dialog_generic_btn_button1.setOnClickListener(this);
		dialog_generic_btn_button2.setOnClickListener(this);
		popwindow_root_content.setOnClickListener(this);
	}

	/**
	 * 刷新已选择的数量
	 */
	private void refreshCount() {
		// The total item count goes to the first view and the adapter's selected count to the
		// second. Concatenating with "" turns each int into text.
		dialog_generic_select_count.setText("" + lines.size());
		dialog_generic_select_count2.setText("" + adapter.getSelectedItems().size());
	}

	@Override
	public void onClick(View v) {
		// Handles the backdrop, the two buttons and the no-data notice. Taps on
		// popwindow_root_content match no branch and leave the window open.
		if (v.getId() == R.id.popwindow_root) {
			dismiss();
		} else if (v.getId() == R.id.dialog_generic_btn_button1) {
			// The button's current label acts as the mode. With the select-all label, every line
			// gets selected; with any other label, the selection is cleared. Either way the label
			// flips.
			if (dialog_generic_btn_button1.getText().equals("全选")) {
				adapter.selectItem(lines);

				dialog_generic_btn_button1.setText("反选");;
			} else {
				adapter.clearSelectedItems();
				
				dialog_generic_btn_button1.setText("全选");
			}
			refreshCount();
		} else if (v.getId() == R.id.dialog_generic_btn_button2) {
			if (mOnStatusChangeListener != null) {
				// The listener receives onSubmit first and then onDismiss, from the overridden
				// dismiss below.
				mOnStatusChangeListener.onSubmit(adapter.getSelectedItems());
			}
			dismiss();
		} else if (v.getId() == R.id.info_no_list) {
			if (mOnStatusChangeListener != null) {
				mOnStatusChangeListener.onNoInfomationClick();
			}
			dismiss();
		}
	}

	/**
	 * 设置无数据时的提示信息
	 */
	public void setNoDataTips(String tips) {
		info_no_list.setText(tips);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setInfo_no_list(String info) {
		info_no_list.setText(info);
	}
	/**
	 * 是否显示右上角的全选按钮
	 */
	public void displaySelectAllButton(boolean display) {
		dialog_generic_btn_button1.setVisibility(display ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Every close path reports onDismiss here before the window closes: backdrop, submit and the
	 * no-data notice.
	 */
	@Override
	public void dismiss() {
		if (this.mOnStatusChangeListener != null) {
			this.mOnStatusChangeListener.onDismiss();
		}
		super.dismiss();
	}

	public void initEvents() {
		popwindow_root.setOnClickListener(this);
		info_no_list.setOnClickListener(this);
	}

	public void show(Activity act) {

		// An empty item list hides the list view and shows info_no_list instead, and a tap on
		// info_no_list reports onNoInfomationClick. The check runs on every show.
		if (lines == null || lines.size() == 0) {
			info_no_list.setVisibility(View.VISIBLE);
			lvCommand.setVisibility(View.GONE);
		} else {
			info_no_list.setVisibility(View.GONE);
			lvCommand.setVisibility(View.VISIBLE);
		}

		showViewTopCenter(((ViewGroup) act.findViewById(android.R.id.content))
				.getChildAt(0));
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
}
