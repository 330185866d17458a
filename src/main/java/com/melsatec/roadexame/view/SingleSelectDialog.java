/*
 * Dialog that lists string choices for a single pick. setItems supplies the choices, the current
 * value and the listener, and the adapter reads allItems and checkedItem from this dialog. A row
 * tap records the choice, calls onClick and dismisses the dialog. The cancel button calls
 * cancel(), which the dialog turns into onCancel followed by dismissal. Every way of closing ends
 * in onDismiss, so a tap reports onClick then onDismiss, and a cancel reports onCancel then
 * onDismiss.
 */
package com.melsatec.roadexame.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SingleSelectDialogAdapter;

/**
 * 单选对话框: 点中一项即回调 onClick 并关闭; 取消按钮或返回键回调 onCancel; 关闭时回调 onDismiss
 */
public class SingleSelectDialog extends Dialog implements AdapterView.OnItemClickListener {
    /** 供 SingleSelectDialogAdapter 读取 */
    public String[] allItems;
    public String checkedItem;

    private TextView mHtvTitle;
    private SingleSelectDialogAdapter mAdapter;
    private onSubmitClickListener mOnSubmitClickListener;

    public interface onSubmitClickListener {
        /**
         * @param position    选的是哪个item ,从 0 开始
         * @param checkedItem 选的是哪个item的值
         */
        void onClick(int position, String checkedItem);

        void onCancel();

        void onDismiss();
    }

    public static SingleSelectDialog getDialog(Activity activity) {
        return new SingleSelectDialog(activity);
    }

    public SingleSelectDialog(Context context) {
        super(context, R.style.FullScreenDialogAct);
        // A fully transparent window background, so only the layout's own views show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.common_dialog_single_selecter);
        mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
        ListView listView = (ListView) findViewById(R.id.single_select_list);
        mAdapter = new SingleSelectDialogAdapter(this, R.layout.common_dialog_single_select_listitem);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        Button cancel = (Button) findViewById(R.id.dialog_generic_btn_button1);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Only the left button is used; the right one is hidden.
        findViewById(R.id.dialog_generic_btn_button_right).setVisibility(View.GONE);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnSubmitClickListener != null) {
                    mOnSubmitClickListener.onCancel();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnSubmitClickListener != null) {
                    mOnSubmitClickListener.onDismiss();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's title view instead of the window title.
        mHtvTitle.setText(title);
    }

    /**
     * 设置选项和当前选中值(可为 null), 并设置回调
     */
    public void setItems(String[] items, String checked, onSubmitClickListener listener) {
        allItems = items;
        checkedItem = checked;
        mOnSubmitClickListener = listener;
        // Refreshes the list so the new items show; items must be set before a row can be tapped,
        // since onItemClick indexes allItems.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkedItem = allItems[position];
        // The list is refreshed before the callback, so it already shows the new choice.
        mAdapter.notifyDataSetChanged();
        if (mOnSubmitClickListener != null) {
            mOnSubmitClickListener.onClick(position, checkedItem);
        }
        dismiss();
    }
}
