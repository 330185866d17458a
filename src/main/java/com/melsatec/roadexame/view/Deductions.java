/*
 * Panel for picking a deduction item: a category list on one side and an item list on the other.
 * Once the layout is inflated and handlers are wired, tapping a category loads its items from
 * SubDao into the item list. The common button loads hot items instead, using category id 0.
 * Tapping an item records a click and forwards it to the listener, and may speak its content
 * through XunfeiTts depending on a config flag. The hide button asks the listener to close the
 * panel.
 */
package com.melsatec.roadexame.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.KoufenClassifyBeanAdapter;
import com.melsatec.roadexame.adapter.KoufenItemBeanAdapter;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.KoufenClassifyBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;
import java.util.List;

public class Deductions extends LinearLayout{
	private LinearLayout btn_koufen_common,btn_hidden_koufen;
	private ListView category_listview;
	private KoufenClassifyBeanAdapter category_adapter;
	private ListView koufen_item_list;
	private KoufenItemBeanAdapter item_adapter;
	private onItemClickListener mOnItemClickListener;
	/**
	 * Subject filter used by the category and hot-item queries; it is not reassigned anywhere in
	 * this class.
	 */
	private int kemu = Constants.KEMU_3;
	private int user_id;
	/**
	 * The three framework constructors inflate nothing, so the view stays empty until
	 * deductions(int) is called.
	 */
	public Deductions(Context context) {
		super(context);
	}
	
	public Deductions(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public Deductions(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inflates immediately, with user_id still at its default of 0.
	 */
	public Deductions(Context context, CommandBean command) {
		super(context);
		this.initView();
		this.initAction();
	}
	
	/**
	 * 初始化数据
	 * @param userId 
	 */
	public void deductions(int userId) {
		// user_id must be set before initView, because initView's category query reads it.
		this.user_id = userId;
		this.initView();
		this.initAction();
	}
	
	private void initView(){
		inflate(getContext(), R.layout._view_deduct, this);
		btn_hidden_koufen = (LinearLayout) findViewById(R.id.btn_hidden_koufen);
		btn_koufen_common = (LinearLayout) findViewById(R.id.btn_koufen_common);
		category_listview = (ListView) findViewById(R.id.koufen_category_list);
		koufen_item_list=(ListView) findViewById(R.id.koufen_item_list);
		List<KoufenClassifyBean> categories=SubDao.get(getContext()).findAllClassify(kemu, user_id);
		category_adapter=new KoufenClassifyBeanAdapter(getContext(),categories);
		category_listview.setAdapter(category_adapter);
		category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				// The category is taken from the tag on the row's btn_koufen_category_mode_1
				// child, not from the click position.
				KoufenClassifyBean bean=(KoufenClassifyBean) v.findViewById(R.id.btn_koufen_category_mode_1).getTag();
				initKouFenItemData(bean.get_id());
			}
		});
		
		// The item list starts with no data; rows appear only after initKouFenItemData runs.
		item_adapter=new KoufenItemBeanAdapter(getContext(), null);
		koufen_item_list.setAdapter(item_adapter);
		koufen_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				KoufenItemBean kouFenItem=(KoufenItemBean) ((TextView) v.findViewById(R.id.koufen_content)).getTag();
				// Rows whose content view carries no tagged item are ignored.
				if(kouFenItem==null)
					return;
				// The click count is stored only when a listener is attached.
				if(mOnItemClickListener!=null){
					SubDao.get(getContext()).updateClickCount(kouFenItem);
					mOnItemClickListener.onSelected(kouFenItem);
				}
				// Speech plays unless config key kemu3_autoplay_result_immediately holds something
				// other than "1"; the default is "1".
				if(ConfigDao.get("kemu3_autoplay_result_immediately","1").equals("1"))
					XunfeiTts.get(getContext()).play(kouFenItem.getContent());
			}
		});
	}
	
	private void initKouFenItemData(int classifyId) {
		Trace.e("classifyId = "+classifyId);
		List<KoufenItemBean> lstKoufenItemBeans=null;
		// Id 0 selects the hot items for kemu and user_id. Any other id queries by classify_id and
		// user_id through a parameter map, without kemu.
		if(classifyId==0)
			lstKoufenItemBeans=SubDao.get(getContext()).findHotItems(kemu, user_id);
		else
		{
			HashMap<String, Object> param=new HashMap<String, Object>();
			param.put("classify_id",classifyId);
			param.put("user_id", user_id);
			lstKoufenItemBeans=SubDao.get(getContext()).findByCondition(param);
			Trace.e("initKouFenItemData = "+lstKoufenItemBeans.size());
		}
		item_adapter.setData(lstKoufenItemBeans);	
	}

	public void initAction(){
		btn_koufen_common.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initKouFenItemData(0);
			}
		});
		btn_hidden_koufen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener!=null)
					mOnItemClickListener.onClose();
			}
		});
	}
	
	/**
	 * 选择与关闭事件监听器
	 */
	public interface onItemClickListener{
		void onSelected(KoufenItemBean item);
		void onClose();
	}
	
	public void setOnItemClickListener(onItemClickListener l){
		this.mOnItemClickListener = l;
	}
}
