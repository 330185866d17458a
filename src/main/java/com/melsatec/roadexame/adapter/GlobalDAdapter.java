/*
 * Shows a list of global settings, each with one or two value fields, a deduction-content field
 * and a check box; row 1 is hidden and row 2 has two values joined by '#'. Per-row state comes
 * from koufenContentArr and ischeckArr, both indexed by position, so each must have at least as
 * many entries as the list. User actions reach the Handler as messages sent from new threads: what
 * = 1 carries the position when the content field is clicked, what = 2 carries {checked 0 or 1,
 * position}, and what = 3 carries {position} or {position, value}.
 */
package com.melsatec.roadexame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.GlobalItem;
import com.melsatec.roadexame.ui.dialog.DeductPopupWindow;

import java.util.ArrayList;

public class GlobalDAdapter extends BaseAdapter{
	private ArrayList<GlobalItem> list = null;
	private Context context;
	private Handler handler;
	private String[] koufenContentArr,ischeckArr;
	private DeductPopupWindow ductuctionPopWindow;
	
	public GlobalDAdapter(Context context,ArrayList<GlobalItem> globallist,String[] koufenContentArr,String[] ischeckArr ,Handler handler
			){
		list = new ArrayList<GlobalItem>();
		this.context = context;
		list = globallist;
		this.koufenContentArr = new String[globallist.size()];
		this.koufenContentArr = koufenContentArr;
		this.ischeckArr = new String[globallist.size()];
		this.ischeckArr = ischeckArr;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder h;
		final ViewHolder holder;
		if (view == null) {
			h = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.global_d_item, parent, false);
			h.global_d_text = (TextView)view.findViewById(R.id.global_d_text);
			h.global_d_unit = (TextView)view.findViewById(R.id.global_d_unit);
			h.global_d_unit2 = (TextView)view.findViewById(R.id.global_d_unit2);
			h.global_d_edit = (EditText)view.findViewById(R.id.global_d_edit);
			h.global_d_edit2 = (EditText)view.findViewById(R.id.global_d_edit2);

			h.global_check = (CheckBox) view.findViewById(R.id.global_check);
			h.edt_koufen_content = (EditText) view.findViewById(R.id.edt_koufen_content);
			h.global_d_layout = (LinearLayout) view.findViewById(R.id.global_d_layout);
			h.ll_global = (LinearLayout) view.findViewById(R.id.ll_global);
			view.setTag(h);
		} else {
			h = (ViewHolder) view.getTag();
		}
		// Row 1 hides its whole container, but the content text and check state below are still
		// bound for it.
		if(position==1){
			h.ll_global.setVisibility(View.GONE);
		}else if(position ==2){
			h.ll_global.setVisibility(View.VISIBLE);
			h.global_d_layout.setVisibility(View.VISIBLE);
			h.global_d_text.setText(list.get(position).getName());
			// Row 2 needs a unit string with two '#'-separated parts, e.g. "A#B" fills both unit
			// labels.
			String[] unitArr = list.get(position).getNuit().split("#");
			String[] editArr = list.get(position).getEdit().split("#");
			h.global_d_unit.setText(unitArr[0]);
			h.global_d_unit2.setText(unitArr[1]);
			// String.split drops trailing empty parts, so "3#5" fills both fields while "3#" or
			// "3" fills only the first.
			if(editArr!=null&&editArr.length>1) {
				h.global_d_edit.setText(editArr[0]);
				h.global_d_edit2.setText(editArr[1]);
			}else if(editArr!=null&&editArr.length==1){
				h.global_d_edit.setText(editArr[0]);
			}
		}else{
			// Every row other than 1 and 2 uses a single value field and hides the second-value
			// layout.
			h.ll_global.setVisibility(View.VISIBLE);
			h.global_d_layout.setVisibility(View.GONE);
			h.global_d_text.setText(list.get(position).getName());
			h.global_d_unit.setText(list.get(position).getNuit());
			h.global_d_edit.setText(list.get(position).getEdit());
		}
		h.edt_koufen_content.setText(koufenContentArr[position]);
		// Only the exact string "Y" checks the box; any other value clears it.
		if(ischeckArr[position].equals("Y")){
			h.global_check.setChecked(true);
		}else{
			h.global_check.setChecked(false);
		}
		// Clicking the content field sends only the row position; the Handler side decides what to
		// edit.
		h.edt_koufen_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
					public void run() {
						super.run();
						Message  msg = Message.obtain();
						msg.what = 1;
						msg.obj=position;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		// A final copy of the holder lets the listeners below read this row's fields.
		holder=h;
		h.global_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int[] is;
				// 如果是由点击事件触发的，则执行
				if(!buttonView.isPressed())
					return;
				if(isChecked){	// 勾选checkBox以前，判断数据是否为空
					String editStr = holder.global_d_edit.getText().toString().trim();
					String editStr2 = holder.global_d_edit2.getText().toString().trim();
					// An empty first value, or an empty second value on row 2, turns the box back
					// off and shows a toast, so no message is sent.
					if(editStr.equals("")||(position==2&&editStr2.equals(""))){
						holder.global_check.setChecked(false);
						Toast.makeText(context, "该选项不能为空！", Toast.LENGTH_SHORT).show();
						return;
					}
					is = new int[]{1,position};
				}
				else
					is = new int[]{0,position};
				// The array is copied into a final variable so the anonymous thread can use it.
				final int[] is1 = is;
				new Thread(){
					public void run() {
						super.run();
						Message  msg = Message.obtain();
						msg.what = 2;
						msg.obj= is1;
						handler.sendMessage(msg);
					};
				}.start();
			}
		});
		// When focus leaves, the current value is sent, and row 2 joins both fields, e.g. "3" and
		// "5" become "3#5"; when focus arrives, only the position is sent.
		h.global_d_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String[] is;
				if(!hasFocus){
					if(position==2){
						is =  new String[]{String.valueOf(position),holder.global_d_edit.getText().toString().trim()+"#"+holder.global_d_edit2.getText().toString().trim()};
					}else{
						 is =  new String[]{String.valueOf(position),holder.global_d_edit.getText().toString().trim()};
					}
				}else{
					  is =  new String[]{String.valueOf(position)};
				}
				final String[] ss = is;
				new Thread(){
					public void run() {
						super.run();
						Message  msg = Message.obtain();
						msg.what = 3;
						msg.obj=ss;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		// The second field exists only in row 2's layout, so on losing focus it always sends both
		// values joined by '#'.
		h.global_d_edit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String[] is;
				if(!hasFocus){
						is =  new String[]{String.valueOf(position),holder.global_d_edit.getText().toString().trim()+"#"+holder.global_d_edit2.getText().toString().trim()};
				}else{
						is =  new String[]{String.valueOf(position)};
				}
				final String[] ss = is;
				new Thread(){
					public void run() {
						super.run();
						Message  msg = Message.obtain();
						msg.what = 3;
						msg.obj=ss;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		return view;
	}
	
	class ViewHolder{
		EditText edt_koufen_content,global_d_edit,global_d_edit2;
		TextView global_d_text,global_d_unit,global_d_unit2;
		CheckBox global_check;
		LinearLayout global_d_layout,ll_global;
	}

}
