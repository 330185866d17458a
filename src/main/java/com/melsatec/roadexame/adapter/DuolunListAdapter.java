/*
 * Flattens an exam result's map of deduction items into rows ordered by ascending key, then draws
 * each row in one of two layouts chosen by the mode value. setKoufen must run before the list
 * shows anything, because the constructors only store the map and leave the row lists empty. The
 * lists list, typeList and key share indexes, so row n's item, short name and map key sit at index
 * n in each. A long press on a row posts that row's key and item to the supplied Handler from a
 * new thread.
 */
package com.melsatec.roadexame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.judgment.Examination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DuolunListAdapter extends BaseAdapter {
	/**
	 * Deduction items grouped by an integer key, as returned by the exam result; it is replaced on
	 * each setKoufen call.
	 */
	private HashMap<Integer, List<KoufenItemBean>> koufenList = new HashMap<Integer, List<KoufenItemBean>>();
	private ArrayList<KoufenItemBean> list = new ArrayList<KoufenItemBean>();
	private ArrayList<String> typeList = new ArrayList<String>();
	private Context context;
	Examination examResult;
	public Handler handler = null;
	/**
	 * 2 selects the jyzt layout, 3 the duolun layout without a code prefix, and any other value
	 * the duolun layout on a white background; the three-argument constructor leaves this at 0.
	 */
	private int type;
	/**
	 * Holds the map key of each row and is repeated once per item, so key.get(n) belongs to
	 * list.get(n).
	 */
	public List<Integer> key = new ArrayList<Integer>();
	public DuolunListAdapter(Context context, Examination examResult, int type ,Handler handler) {
		this.context = context;
		this.examResult = examResult;
		this.koufenList = examResult.getResult();
		this.type = type;
		this.handler = handler;
	}
	  public DuolunListAdapter(Context context, Examination examResult, Handler handler) {
	        this.context = context;
	        this.examResult = examResult;
	        this.koufenList = examResult.getResult();
	        this.handler = handler;
	  }
	@SuppressWarnings("unchecked")
	public <T> void setKoufen(Examination examResult) {
		this.koufenList = examResult.getResult();
		list.clear();
		typeList.clear();
		key.clear();
		// A null or empty map leaves all three lists empty, so getCount returns 0.
		if(koufenList!=null&&koufenList.size()!= 0){
			Set<Integer> set= koufenList.keySet();	
			List<Integer> keyList=new ArrayList<Integer>();
			for(Integer key: set){
				keyList.add(key);
			}
			// Sorting puts the rows in key order; with keys {5, 2}, every item under 2 comes
			// before the items under 5.
			Collections.sort(keyList);
			// koufenList.size() equals keyList.size(), and every key came from the map, so the
			// containsKey check always passes here.
			for (int i=0;i<koufenList.size();i++ ) {
				if (koufenList.containsKey(keyList.get(i))) {
					List<KoufenItemBean> kf = koufenList.get(keyList.get(i));
					for (KoufenItemBean koufenItemBean : kf) {
						typeList.add(koufenItemBean.getShortName());
						list.add(koufenItemBean);
						// A key with two items is added twice, e.g. key 2 holding items A and B
						// gives key [2, 2] beside list [A, B].
						key.add(keyList.get(i));
					}
				}
			}
		}
		// Tells the ListView to read the rebuilt lists again.
		notifyDataSetChanged();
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder h;
		if (view == null) {
			h = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.auto_duolun_listview, parent, false);
			h.duolun_listview = (LinearLayout) view.findViewById(R.id.duolun_listview);
			h.jyzt_listview = (LinearLayout) view.findViewById(R.id.jyzt_listview);
			h.duolun_gridview = (LinearLayout) view.findViewById(R.id.duolun_gridview);

			h.duolun_type = (TextView) view.findViewById(R.id.duolun_type);
			h.duolun_grade = (TextView) view.findViewById(R.id.duolun_grade);
			h.duolun_reason = (TextView) view.findViewById(R.id.duolun_reason);
			
			h.jyzt_type = (TextView) view.findViewById(R.id.jyzt_type);
			h.jyzt_grade = (TextView) view.findViewById(R.id.jyzt_grade);
			h.jyzt_reason = (TextView) view.findViewById(R.id.jyzt_reason);

			view.setTag(h);
		} else {
			h = (ViewHolder) view.getTag();
		}
		// This is called each time a row is bound, and its return value is not used.
		examResult.getTheNextPosition();
		h.duolun_gridview.setVisibility(View.GONE);
		String str = String.valueOf(list.get(position).getScore());
		String code = "";
		// 扣分代码
		String koufen_code = ConfigDao.get("IS_KOUFEN_CODE", "0");
		String reason = "";
		// A null reason becomes an empty string, so the concatenation below never prints "null".
		if (list.get(position).getReason()!=null) {
			reason = list.get(position).getReason();
		}
		if((list.get(position).getCode()!=null&&!list.get(position).getCode().equals(""))&&koufen_code.equals("1")){
			code="["+list.get(position).getCode()+"]";
		}
		if(type ==2){
			h.jyzt_listview.setVisibility(View.VISIBLE);
			h.duolun_listview.setVisibility(View.GONE);

			h.jyzt_reason.setText(code+list.get(position).getContent()+reason);
			h.jyzt_grade.setText(str);
			// After setKoufen, typeList and list have the same size, so this guard only matters if
			// the lists change between calls.
			if(position<typeList.size()){
				h.jyzt_type.setText(typeList.get(position));
			}
			
		}
		else if(type==3){
			h.jyzt_listview.setVisibility(View.GONE);
			h.duolun_listview.setVisibility(View.VISIBLE);
			h.duolun_reason.setText(list.get(position).getContent()+reason);
			h.duolun_grade.setText(str);
			if(position<typeList.size()){
				h.duolun_type.setText(typeList.get(position));
			}
		}else{
			h.jyzt_listview.setVisibility(View.GONE);
			h.duolun_listview.setVisibility(View.VISIBLE);

			h.duolun_listview.setBackgroundResource(R.color.white);

			h.duolun_reason.setText(code+list.get(position).getContent()+reason);
			h.duolun_grade.setText(str);
			if(position<typeList.size()){
				h.duolun_type.setText(typeList.get(position));
			}
		
		}
		// Scores under 100 are drawn blue and scores of 100 or more red; e.g. 10 gives blue and
		// 100 gives red. Both branches set every colour because recycled views keep the colour
		// from their last row.
		if (Integer.valueOf(str) < 100) {
			if(type ==2 ){
				h.jyzt_type.setTextColor(Color.parseColor("#436EEE"));
				h.jyzt_reason.setTextColor(Color.parseColor("#436EEE"));
				h.jyzt_grade.setTextColor(Color.parseColor("#436EEE"));
			}else{
				h.duolun_type.setTextColor(Color.parseColor("#436EEE"));
				h.duolun_reason.setTextColor(Color.parseColor("#436EEE"));
				h.duolun_grade.setTextColor(Color.parseColor("#436EEE"));
			}
		} else {
			if(type ==2 ){
				h.jyzt_type.setTextColor(Color.parseColor("#ff0000"));
				h.jyzt_reason.setTextColor(Color.parseColor("#ff0000"));
				h.jyzt_grade.setTextColor(Color.parseColor("#ff0000"));
			}else{
				h.duolun_type.setTextColor(Color.parseColor("#ff0000"));
				h.duolun_reason.setTextColor(Color.parseColor("#ff0000"));
				h.duolun_grade.setTextColor(Color.parseColor("#ff0000"));
			}
		}
	
		// The listener is set again on each bind so that the captured position matches the row the
		// view now shows. The message carries a one-entry map {key: item} with what = 1. Returning
		// false reports the long click as not consumed.
		h.duolun_listview.setOnLongClickListener(new View.OnLongClickListener() {					
			@Override
			public boolean onLongClick(View v) {
				final HashMap<Integer, KoufenItemBean> koufen = new HashMap<Integer, KoufenItemBean>();
				koufen.put(key.get(position), list.get(position));
				new Thread() {
					public void run() {
						super.run();
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = koufen;
						handler.sendMessage(msg);
					}
				}.start();
				return false;
			}
		});
		// Same message as for the duolun container; only one of the two containers is visible in a
		// given mode.
		h.jyzt_listview.setOnLongClickListener(new View.OnLongClickListener() {					
			@Override
			public boolean onLongClick(View v) {
				final HashMap<Integer, KoufenItemBean> koufen = new HashMap<Integer, KoufenItemBean>();
				koufen.put(key.get(position), list.get(position));
				new Thread() {
					public void run() {
						super.run();
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = koufen;
						handler.sendMessage(msg);
					}
				}.start();
				return false;
			}
		});
		return view;
	}
	/**
	 * Holds the views found once at inflate time, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		LinearLayout duolun_listview;
		LinearLayout jyzt_listview;
		LinearLayout duolun_gridview;

		TextView duolun_type;
		TextView duolun_grade;
		TextView duolun_reason;
		
		TextView jyzt_type;
		TextView jyzt_grade;
		TextView jyzt_reason;
	}
}
