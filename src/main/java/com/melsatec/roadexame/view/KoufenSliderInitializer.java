/*
 * Wires up the controls inside a MultiDirectionSlidingDrawer for picking deduction items, with a
 * category list and an item list both loaded from SubDao. Construction finds the views, installs
 * the listeners, then loads the hot items (classify id 0) for the current kemu and user_id.
 * Tapping a category loads its items. Tapping an item can close the drawer; when a listener is
 * set, it also bumps the item's click count and reports the item through onSelected. The auto-hide
 * checkbox is read from and saved to ConfigDao under one key. refreshCategoryData reloads the
 * categories for a new kemu and user, and can narrow them to those that match a command name.
 */
package com.melsatec.roadexame.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.KoufenClassifyBeanAdapter;
import com.melsatec.roadexame.adapter.KoufenItemBeanAdapter;
import com.melsatec.roadexame.bean.KoufenClassifyBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.widget.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KoufenSliderInitializer {
	
	private MultiDirectionSlidingDrawer view;
	private LinearLayout btn_hidden_koufen;
	private LinearLayout btn_koufen_broadcast_result;
	private LinearLayout btn_koufen_common;
	private CheckBox auto_hidden_slider;
	private ListView category_listview;
	private ListView koufen_item_list;
	private KoufenClassifyBeanAdapter category_adapter;
	private KoufenItemBeanAdapter item_adapter;
	private Context context;
	private onStatusChangeListener mOnStatusChangeListener;
	/**
	 * The one-argument constructor keeps these defaults: KEMU_3 and user id 0.
	 */
	private int kemu = Constants.KEMU_3;
	private int user_id = 0;
	/**
	 * getCommonKey searches for these substrings in this order and returns the first hit, so the
	 * order decides the result when a command name contains several of them.
	 */
	public static String[] cmdKeys	=  {"起步","直线","变更","学校","路口","公","头","停车"};	
		
	
	public KoufenSliderInitializer(MultiDirectionSlidingDrawer view,int kemu,int user_id) {
		this.kemu = kemu;
		this.user_id = user_id;
		init(view);
	}
	
	public KoufenSliderInitializer(MultiDirectionSlidingDrawer view) {
		init(view);
	}
	
	/**
	 * initView must create item_adapter before initKouFenItemData calls setData on it, and
	 * initAction needs the views that initView found.
	 */
	private void init(MultiDirectionSlidingDrawer view) {
		this.view = view;
		context = view.getContext();
		initView();
		initAction();
		
		// Id 0 selects the hot-items branch of initKouFenItemData.
		initKouFenItemData(0,user_id);
	}


	public void initView() {
		this.btn_hidden_koufen = (LinearLayout)view.findViewById(R.id.btn_hidden_koufen);
		this.btn_koufen_broadcast_result = (LinearLayout)view.findViewById(R.id.btn_koufen_broadcast_result);
		this.btn_koufen_common = (LinearLayout)view.findViewById(R.id.btn_koufen_common);
		this.category_listview = (ListView)view.findViewById(R.id.koufen_category_list);
		this.koufen_item_list = (ListView)view.findViewById(R.id.koufen_item_list);
		this.auto_hidden_slider = (CheckBox)view.findViewById(R.id.auto_hidden_slider);
		
		// Only the value "1" checks the box. Anything else, including the default "0", leaves it
		// unchecked. The change listener is installed later, in initAction, so this does not write
		// the config back.
		String autohidden = ConfigDao.get("autohidden_kemu3_koufen", "0");
		if(autohidden.equals("1")){
			this.auto_hidden_slider.setChecked(true);
		}else{
			this.auto_hidden_slider.setChecked(false);
		}
		
		List<KoufenClassifyBean> mlistBeans = SubDao.get(context).findAllClassify(kemu, user_id);
		category_adapter = new KoufenClassifyBeanAdapter(context, mlistBeans);
		this.category_listview.setAdapter(category_adapter);
		this.category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
			
				// The category comes from a tag on a child view, not from the click position, so
				// it depends on the adapter setting that tag.
				KoufenClassifyBean bean = (KoufenClassifyBean) v.findViewById(R.id.btn_koufen_category_mode_1).getTag();
				// The category's own uid is passed here, not the user_id field.
				initKouFenItemData(bean.get_id(),bean.getUid());
			}
		});
		
		// The adapter starts with no data; the initKouFenItemData call in init fills it.
		item_adapter = new KoufenItemBeanAdapter(context, null);
		this.koufen_item_list.setAdapter(item_adapter);
		this.koufen_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				
				// The drawer closes before the null check, so it closes even when the row has no
				// tagged item.
				if(auto_hidden_slider.isChecked()){
					view.animateClose();
				}
				KoufenItemBean kouFenItem = (KoufenItemBean) ((TextView)v.findViewById(R.id.koufen_content)).getTag();
				if(kouFenItem == null){
					return ;
				}
				// The click count is updated only when a listener is set.
				if (mOnStatusChangeListener != null) {
					SubDao.get(context).updateClickCount(kouFenItem);//累加点击次数
					mOnStatusChangeListener.onSelected(kouFenItem);
				}
			}
		});
	}
	
	/**
	 * Id 0 queries the hot items for the current kemu. Any other id queries by classify_id and
	 * user_id, without kemu. Either result goes straight to the adapter.
	 */
	private void initKouFenItemData(int classifyId,int uid){
		Trace.e("classifyId = "+classifyId);
		List<KoufenItemBean> lstKoufenItemBeans = null;
		if(classifyId == 0){//表示综合数据
			lstKoufenItemBeans = SubDao.get(context).findHotItems(kemu,uid);
		}else{
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("classify_id", classifyId);
			param.put("user_id", uid);
			lstKoufenItemBeans = SubDao.get(context).findByCondition(param);
			Trace.e("initKouFenItemData = "+lstKoufenItemBeans.size());
		}
		item_adapter.setData(lstKoufenItemBeans);
	}

	public void initAction() {
		this.btn_hidden_koufen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.animateClose();
			}
		});
		this.btn_koufen_broadcast_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnStatusChangeListener!=null){
					mOnStatusChangeListener.onSpeekResultClick();
				}
			}
		});
		this.btn_koufen_common.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initKouFenItemData(0,user_id);
			}
		});
		this.auto_hidden_slider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Each toggle is saved at once, so the choice carries over to the next
					// construction.
					ConfigDao.get(context).saveConfig("autohidden_kemu3_koufen", "1");
				}else{
					ConfigDao.get(context).saveConfig("autohidden_kemu3_koufen", "0");
				}
			}
		});
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}
	
	/**
	 * The kemu argument is stored and drives both the category query and item loading.
	 * user_id is stored after loading, for later common-button clicks.
	 */
	public void refreshCategoryData(int kemu,int user_id){
		List<KoufenClassifyBean> mlistBeans = SubDao.get(context).findAllClassify(kemu, user_id);
		category_adapter.setData(mlistBeans);
		this.kemu = kemu;
		initKouFenItemData(0,user_id);
		this.user_id = user_id;
	}
	
	public void refreshCategoryData(int kemu,int user_id,String comandName) {
		List<KoufenClassifyBean> mlistBeans = SubDao.get(context).findAllClassify(kemu, user_id);
		// The same reload as the other overload, except the categories are first narrowed to those
		// that match comandName.
		mlistBeans = filterCurCmdClassify(mlistBeans,comandName);

		category_adapter.setData(mlistBeans);
		this.kemu = kemu;
		initKouFenItemData(0,user_id);
		this.user_id = user_id;
	}
	
	/**
	 * Keeps the non-null beans whose name contains the key taken from comandName, plus any bean
	 * named "行驶全程". The filtered list is used only when more than one bean matched. Example: one
	 * crossing category plus "行驶全程" gives 2, so the filtered list is returned. If only "行驶全程"
	 * matches, the size is 1 and the full list comes back.
	 */
	public List<KoufenClassifyBean> filterCurCmdClassify(List<KoufenClassifyBean> list,String comandName){
		List<KoufenClassifyBean> curCmdClassify = new ArrayList<KoufenClassifyBean>();
		
		for(int i = 0; i < list.size();i++){
			KoufenClassifyBean bean = list.get(i);
			if(bean != null && bean.getName() != null){
				if(bean.getName().indexOf(getCommonKey(comandName)) != -1){
					curCmdClassify.add(bean);
				}
				if(bean.getName().equals("行驶全程")){
					curCmdClassify.add(bean);
				}
			}
			
		}
		if(curCmdClassify.size() > 1){
			return curCmdClassify;
		}else{
			return list;
		}
	}
	
	
	/**
	 * comandName must be non-null. With no match this returns the literal text "null", which then
	 * matches only category names that contain that text.
	 */
	public static String getCommonKey(String comandName){
		for (String cmdKey : cmdKeys) {
			if(comandName.indexOf(cmdKey) != -1){
				return cmdKey;
			}
		}
		return "null";
	}
	
	public interface onStatusChangeListener {
		public void onSpeekResultClick();
		public void onSelected(KoufenItemBean item);
	}
}
