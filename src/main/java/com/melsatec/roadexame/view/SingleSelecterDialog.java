/*
 * Shows a full-screen single-choice list in a dialog with a title and two buttons, and reports the
 * choice to one listener. Callers set the items, the initial choice and the listener through
 * setItems, then show the dialog. Tapping a row updates checkedItem, redraws the list and fires
 * onItemSelect without closing. Either button resolves the index of checkedItem, fires onSubmit
 * and then dismisses.
 */
package com.melsatec.roadexame.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SingleSelecterDialogAdapter;
import com.melsatec.roadexame.util.Trace;

/**
 * 单选对话框
 */
public class SingleSelecterDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Values passed as the first argument of onSubmit to tell which button closed the dialog.
     */
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_RIGHT = 1;

    private Context mContext;
    private LinearLayout mLayoutRoot;
    private LinearLayout mLayoutTop;
    private LinearLayout mLayoutTitle;
    private TextView mHtvTitle;
    private View mViewTitleLine;
    private LinearLayout mLayoutContent;
    private Button mBtnButton1;
    private Button mBtnButton2;
    private ListView mListView;
    private SingleSelecterDialogAdapter singleSelecterDialogAdapter;
    /**
     * Starts empty so onClick can scan it before setItems has been called without failing.
     */
    public String[] allItems = new String[0];
    /**
     * Matched by equals against allItems; null means nothing is chosen.
     */
    public String checkedItem;

    private onSubmitClickListener mOnSubmitClickListener;

    /**
     * Callback pair: onItemSelect fires on every row tap while the dialog stays open, onSubmit
     * fires once when a button closes it.
     */
    public interface onSubmitClickListener {
        /**
         * @param which    按的是哪个按钮
         * @param position 选的是哪个item ,从 0 开始
         * @param value    选的是哪个item的值
         */
        public void onSubmit(int which, int position, String value);

        public void onItemSelect(int position, String value);
    }

    public SingleSelecterDialog(Context context) {
        super(context, R.style.FullScreenDialogAct);
        mContext = context;
        // A ColorDrawable of 0 has zero alpha, so only the inflated layout is drawn and no default
        // window frame shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));
        setContentView(R.layout.common_dialog_single_selecter);
        initViews();
        initEvents();
        // Back can still close the dialog, but a tap outside cannot; closing this way goes through
        // no button, so onSubmit is not called.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        mLayoutRoot = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_root);
        mLayoutTop = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_top);
        mLayoutTitle = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_title);
        mHtvTitle = (TextView) this.findViewById(R.id.dialog_generic_htv_title);
        mViewTitleLine = this.findViewById(R.id.dialog_generic_view_titleline);
        mLayoutContent = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_content);
        mListView = (ListView) this.findViewById(R.id.single_select_list);
        mBtnButton1 = (Button) this.findViewById(R.id.dialog_generic_btn_button1);
        mBtnButton2 = (Button) this.findViewById(R.id.dialog_generic_btn_button_right);


        mLayoutRoot.setVisibility(View.VISIBLE);
        setTitleLineVisibility(View.VISIBLE);
        mLayoutContent.setVisibility(View.VISIBLE);

        // The adapter gets this dialog, and notifyDataSetChanged is how later changes to allItems
        // and checkedItem reach the list rows.
        singleSelecterDialogAdapter = new SingleSelecterDialogAdapter(this, R.layout.common_dialog_single_select_listitem);
        mListView.setAdapter(singleSelecterDialogAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initEvents() {
        mBtnButton1.setOnClickListener(this);
        mBtnButton2.setOnClickListener(this);
    }

    /**
     * Any view already in the content area is removed first, so the new layout replaces it instead
     * of stacking under it.
     */
    public void setDialogContentView(int layoutResID) {
        View v = LayoutInflater.from(mContext).inflate(layoutResID, null);
        if (mLayoutContent.getChildCount() > 0) {
            mLayoutContent.removeAllViews();
        }
        mLayoutContent.addView(v);
    }

    public void setDialogContentView(int layoutResID,
                                     LinearLayout.LayoutParams params) {
        View v = LayoutInflater.from(mContext).inflate(layoutResID, null);
        if (mLayoutContent.getChildCount() > 0) {
            mLayoutContent.removeAllViews();
        }
        mLayoutContent.addView(v, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Passing null hides only the title row; mLayoutTop keeps whatever visibility it had.
        if (title != null) {
            mLayoutTop.setVisibility(View.VISIBLE);
            mLayoutTitle.setVisibility(View.VISIBLE);
            mHtvTitle.setText(title);
        } else {
            mLayoutTitle.setVisibility(View.GONE);
        }
    }

    public void setLeftButton(String charText) {
        mBtnButton1.setText(charText);
    }

    public void setRightButton(String charText) {
        mBtnButton2.setText(charText);
    }

    /**
     * 设置选项,并且加入点击事件
     */
    public void setItems(String[] items, String value, onSubmitClickListener onSubmitClickListener) {
        // Replaces the whole item array and the chosen value at once, then redraws; the value
        // should equal one entry or the submit position will be -1.
        mLayoutContent.setVisibility(View.VISIBLE);
        this.mOnSubmitClickListener = onSubmitClickListener;
        this.allItems = items;
        this.checkedItem = value;
        Trace.d("选中的项目是:" + checkedItem);
        singleSelecterDialogAdapter.notifyDataSetChanged();
    }

    public void setCheckedItems(String value) {
        this.checkedItem = value;
        Trace.d("选中的项目是:" + checkedItem);
        singleSelecterDialogAdapter.notifyDataSetChanged();
    }

    private void setTitleLineVisibility(int visibility) {
        mViewTitleLine.setVisibility(visibility);
    }

    /**
     * The reported position is the index of the first entry equal to checkedItem, e.g. items
     * {"A","B","C"} with "B" chosen gives 1; a null or unmatched value gives -1.
     */
    @Override
    public void onClick(View v) {
        int position = -1;
        if (checkedItem != null) {
            for (int i = 0; i < allItems.length; i++) {
                if (checkedItem.equals(allItems[i])) {
                    position = i;
                    break;
                }
            }
        }
        if (mOnSubmitClickListener != null) {
            // Any clicked view other than the left button is reported as BUTTON_RIGHT.
            mOnSubmitClickListener.onSubmit(v.getId() == R.id.dialog_generic_btn_button1 ? BUTTON_LEFT : BUTTON_RIGHT, position, checkedItem);
        }
        // Runs after the listener returns, so the listener still sees the dialog open.
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list position indexes allItems directly, so the adapter rows must keep the same
        // order as the array.
        checkedItem = allItems[position];
        Trace.e("点击了项目:" + checkedItem);
        setCheckedItems(checkedItem);
        if (mOnSubmitClickListener != null) {
            mOnSubmitClickListener.onItemSelect(position, checkedItem);
        }
    }

    public void setOnSubmitClickListener(onSubmitClickListener onSubmitClickListener) {
        this.mOnSubmitClickListener = onSubmitClickListener;
    }

}
