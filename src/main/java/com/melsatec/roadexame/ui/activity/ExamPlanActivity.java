/*
 * Shows a coach's exam plans on a calendar and as a list of plans for one selected date. onCreate
 * reads the coach id from ConfigDao, then initView loads every plan of that coach for the month
 * grid and the plans for today for the list. Tapping a day in the month grid stores that day's
 * date string in dataString, reloads planList and peopleList through examPlanList, and opens a
 * popup listing those plans. The previous and next buttons move the shown month through the
 * addMonth/addYear offsets and rebuild the grid. The add actions open ExamPlanCompileActivity with
 * dataString, so every path reads the same shared date, list and count fields.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.CalendarGridViewAdapter;
import com.melsatec.roadexame.adapter.ExamPopupAdapter;
import com.melsatec.roadexame.adapter.WeekCalendarGridViewAdapter;
import com.melsatec.roadexame.bean.ExamPlanBean;
import com.melsatec.roadexame.bean.StuRelaBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.ExamPlanDao;
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.view.CalendarGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExamPlanActivity extends BaseActivity{
	private ImageView btnBack,to;
	TextView calendar_top_title,extend_btn_arrow,add_test;
	ImageView icon_tag;
	LinearLayout btn_header_left;
	// 显示当前日历的LAYOUT
	private RelativeLayout mCalendarMainLayout;
	private LinearLayout gridview_layout,extend_btn;
	// 开始日期
	private Calendar calStartDate  = Calendar.getInstance();
	// 选择的日期
	private Calendar calSelected  = Calendar.getInstance();
	// 今日
	private Calendar calToday  = Calendar.getInstance();
	/**
	 * Given both to the container LinearLayout and to the month grid, so two views in the layout
	 * carry the same id.
	 */
	private static final int CAL_LAYOUT_ID = 55;
	private GridView currentGridView,currentWeekGridView;
	private CalendarGridViewAdapter currentGridAdapter;
	private WeekCalendarGridViewAdapter currentWeekGridAdapter;
	//一周的第一天，1为周日，2为周一，7为周六
	private int iFirstDayOfWeek = Calendar.MONDAY;
	
	/**
	 * Selected date as yyyy-MM-dd; it starts as today and is the query key, the text on list rows
	 * and the popup, and the examDate extra.
	 */
	private String dataString ;
	
	public LayoutInflater inflater;
	private Context mContext;
	/**
	 * Parsed from the "USER_ID" setting with default "0"; a non-numeric value makes
	 * Integer.parseInt throw and onCreate fails.
	 */
	private int coach_id;
	/**
	 * Indexed by the plan's subject value in getView, so a subject outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] subArr = {"咨询", "科目一", "科目二", "科目三", "科目四", "毕业"};

	/**
	 * Offsets applied to calStartDate's month and to the current year; the button handlers keep
	 * calStartDate month + 1 + addMonth in 1..12.
	 */
	private int addMonth=0;
	private int addYear=0;
	
	/**
	 * Every plan of the coach, handed to the month grid adapter; it is loaded once in initView and
	 * not reloaded after a day tap.
	 */
	public List<ExamPlanBean> planAllList = new ArrayList<ExamPlanBean>();
	public ExamPlanDao planDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_examplan);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read before initView because initView queries plans by coach_id.
		coach_id = Integer.parseInt(ConfigDao.get().get("USER_ID","0"));
		initView();
		// Listeners are attached after initView, which is what assigns these view fields.
		btnBack.setOnClickListener(this.clickListener);
		to.setOnClickListener(clickListener);
		add_test.setOnClickListener(clickListener);
		extend_btn.setOnClickListener(clickListener);
		btn_header_left.setOnClickListener(clickListener);
	}
	
	//初始化数据
	private void initView(){
		mCalendarMainLayout=(RelativeLayout) this.findViewById(R.id.calendar_main);
		btnBack=(ImageView) this.findViewById(R.id.btnBack);
		btn_header_left=(LinearLayout) this.findViewById(R.id.btn_header_left);
		to = (ImageView) this.findViewById(R.id.to);
		extend_btn = (LinearLayout) this.findViewById(R.id.extend_btn);
		icon_tag = (ImageView) this.findViewById(R.id.icon_tag);
		extend_btn_arrow = (TextView) this.findViewById(R.id.extend_btn_arrow);
		add_test = (TextView) this.findViewById(R.id.add_test);
		calendar_top_title = (TextView) this.findViewById(R.id.calendar_top_title);
		lv_plan = (ListView) this.findViewById(R.id.lv_plan);
		
		dataString = DateUtil.getFormatDate("yyyy-MM-dd");
		
		//数据库
		planDao = ExamPlanDao.getInstance(mContext);
		// Loaded before generateContetView, which passes this list to the month adapter.
		planAllList = planDao.findAllPlan(coach_id);
		
		//设置列表数据
		examPlanList();
		updateStartDateForWeek();
		generateContetView(mCalendarMainLayout);
	}
	
	//设置列表数据
	public ListView lv_plan;
	public List<ExamPlanBean> planList = new ArrayList<ExamPlanBean>();
	public void examPlanList(){
		// Replaces planList with the plans for dataString; the item click below and showWindow
		// read this field later.
		planList = planDao.findTimePlans(dataString, coach_id);
		//总人数
		peopleList = new ArrayList<Integer>();
		for(int i=0; i<planList.size(); i++){
			List<StuRelaBean> recordList = new ArrayList<StuRelaBean>();
			recordList = planDao.findRelaPlans(planList.get(i).getPlan_id(), coach_id);
			peopleList.add(recordList.size());
		}
		// A new adapter is created on every call, so the list always reflects the latest query.
		ExamPlanAdapter adapter = new ExamPlanAdapter(this, planList, peopleList);
		lv_plan.setAdapter(adapter);
		// Sizes the ListView to the full height of all its rows, so that no row is hidden behind
		// its own scrolling.
		this.setListViewHeight(lv_plan);
    	lv_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					Intent intent = new Intent(mContext, ExamDetilsActivity.class);
					Bundle bundle = new Bundle();
					// Reads planList at click time, and that is the list the adapter was built
					// from in this call.
					bundle.putSerializable("ExamPlanBean", planList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
			}
      	});
	}
	/**
	 * 创建月视图的视图
	 */
	private void CreateGirdView(){
		// Works on a copy so that calStartDate keeps the base month the offsets are relative to.
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(calStartDate.getTime());//拷贝
		currentCalendar.set(Calendar.MONTH, calStartDate.get(Calendar.MONTH) + addMonth);
		// The year comes from the current clock year plus addYear, not from calStartDate's year.
		currentCalendar.set(Calendar.YEAR, Integer.valueOf(getNewYear())+addYear);
		//进入该页面，顶部当前月
		calendar_top_title.setText((Integer.valueOf(getNewYear())+addYear)+"年"+(calStartDate.get(Calendar.MONTH)+1+addMonth)+"月");
		
		System.out.println("calStartDate.MONTH====="+calStartDate.get(Calendar.MONTH)+"     addMonth=="+addMonth);
		// A new grid is built on each call and replaces the old one in gridview_layout below.
		currentGridView = new CalendarGridView(mContext);
		currentGridAdapter=new CalendarGridViewAdapter(this, currentCalendar,planAllList);
		currentGridView.setAdapter(currentGridAdapter);
		currentGridView.setId(CAL_LAYOUT_ID);
		currentGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		currentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A disabled cell marks the selection; the loop re-enables every other cell and
				// gives back the sign_calendar_bg background to the cell at the adapter's
				// POSITION.
				view.setEnabled(false);
				// 设置其他日期为可选状态
				for(int i = 0;i < currentGridAdapter.viewList.size();i ++){
					
					if(position != i){
						if(currentGridAdapter.POSITION==i){
							currentGridAdapter.viewList.get(i).setEnabled(true);
							currentGridAdapter.viewList.get(i).setBackgroundResource(R.drawable.sign_calendar_bg);
						}else{
							currentGridAdapter.viewList.get(i).setEnabled(true);
						}
					}
				}
				// Finds the tapped cell by id position+5000; if no view has that id, the tap
				// changes only the enabled states.
				View text = currentGridView.findViewById(position+5000);
				if(text != null){
					CalendarGridViewAdapter.ViewHolder holder = (CalendarGridViewAdapter.ViewHolder) text.getTag();
					// The tag string becomes dataString, which add_test later parses after
					// removing dashes, so it has to be digits and dashes.
					dataString = (String) holder.dayTxt.getTag();
					
					//由点击日期查询计划
					examPlanList();
					
					//弹出列表
					if(planList!=null&&planList.size()!=0){
						showWindow(view);
					}
				}
			}
		});
		// Clearing first keeps exactly one calendar view inside the container.
		if(gridview_layout.getChildCount()!=0){
			gridview_layout.removeAllViews();
		}
		gridview_layout.addView(currentGridView);
	}
	
	/**
	 * 创建周视图
	 */
	private void CreateCurrentWeekGirdView(){
		// The week grid is built from an unshifted copy of calStartDate, and its clicks only move
		// the selection highlight.
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(calStartDate.getTime());//拷贝
		currentWeekGridView = new CalendarGridView(mContext);
		currentWeekGridAdapter = new WeekCalendarGridViewAdapter(this, currentCalendar);
		currentWeekGridView.setAdapter(currentWeekGridAdapter);
		
		currentWeekGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		currentGridView.setId(CAL_LAYOUT_ID);
		currentWeekGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				view.setEnabled(false);
				// 设置其他日期为可选状态
				for(int i = 0;i < currentWeekGridAdapter.viewList.size();i ++){
					final View gridView = currentWeekGridAdapter.viewList.get(i);
					if(position != i){
						if(currentWeekGridAdapter.POSITION==i){
							gridView.setEnabled(true);
							gridView.setBackgroundResource(R.drawable.sign_calendar_bg);
						}else{
							gridView.setEnabled(true);
						}
					}
				}
			}
		});
		
		if(gridview_layout.getChildCount()!=0){
			gridview_layout.removeAllViews();
		}
		gridview_layout.addView(currentWeekGridView);
	}
	
	/**
	 * 主要的显示日历的主题函数
	 * @param layout
	 */
	private void generateContetView(RelativeLayout layout) {
		layout.removeAllViews();
		
		// The container is created here, so both grid builders depend on generateContetView having
		// run first.
		gridview_layout = new LinearLayout(this);
		gridview_layout.setId(CAL_LAYOUT_ID);
		
		
		// 获取当前传入的Calendar(意义不大)
		calStartDate = getCalendarStartDate();
		// This unconditional build also leaves currentGridView non-null, which
		// CreateCurrentWeekGirdView uses when it sets an id.
		CreateGirdView();
		//判断当前展开的状态 是月视图还是周视图
		if(extend_btn_arrow.getText().toString().equals("收起")){
			CreateGirdView();
			
		}else{
			CreateCurrentWeekGirdView();
		}
		// CREATE LAYOUT
		RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(gridview_layout, params_cal);
	}
	
	
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// 上一个月
			if(v.getId()==R.id.btnBack){
				// 当前显示的月份（1-12）
				int shownMonth = calStartDate.get(Calendar.MONTH)+1+addMonth;
				if(shownMonth > 1 && shownMonth <= 12){
					addMonth--;
				}else if(shownMonth == 1){
					addMonth = 11-calStartDate.get(Calendar.MONTH);
					addYear--;
				}
				CreateGirdView();
			//下一个月
			}else if(v.getId()==R.id.to){
				// 当前显示的月份（1-12）
				int shownMonth = calStartDate.get(Calendar.MONTH)+1+addMonth;
				// Example: with a base month index of 2 and addMonth 9, shownMonth is 12, so
				// addMonth becomes -2 and addYear rises by one, which shows January.
				if(shownMonth < 12){
					addMonth++;
				}else if(shownMonth == 12){
					addMonth = -calStartDate.get(Calendar.MONTH);
					addYear++;
				}
				CreateGirdView();
				
			//新增考试
			} else if (v.getId() == R.id.add_test) {
				// Fixed-width yyyyMMdd digits compare as integers in date order, so earlier dates
				// give smaller numbers.
				int mCurrentTime = Integer.valueOf(DateUtil.getFormatDate("yyyyMMdd"));
				int mPickTime = Integer.valueOf(dataString.replaceAll("-", ""));
				if (mPickTime < mCurrentTime) {
					ToastHelper.ToastMessage(mContext, "不能选择今天以前的日期！");
					return;
				}
				Intent intent = new Intent(mContext, ExamPlanCompileActivity.class);   
				intent.putExtra("examDate", dataString);
				startActivity(intent);
				// Finishing removes this screen from the back stack after the editor is opened.
				finish();
			}
			else if(v.getId()==R.id.btn_header_left){
				finish();
			}
		}
	};

	/**
	 * Resets calStartDate on every call; calSelected is not changed anywhere in this class, so its
	 * millis are never 0 and the else branch copies the time at which the activity object was
	 * created.
	 */
	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		if(calSelected.getTimeInMillis() == 0){
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}else{
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}
		
		return calStartDate;
	}
	
	/**
	 * 
	 * 准备周视图的数据。重新确认周视图视图时间起点   
	 */
	private void updateStartDateForWeek() {
		
		// Moves calStartDate back to the Sunday of its week by subtracting DAY_OF_WEEK-1 days.
		// Example: a Tuesday the 1st becomes day -1, which the lenient Calendar resolves to the
		// previous month's second-last day, a Sunday.
		int iDayOfWeek = calStartDate.get(Calendar.DAY_OF_WEEK);
		int iDay2 = calStartDate.get(Calendar.DAY_OF_MONTH);
		
		if(iDayOfWeek == Calendar.SUNDAY){
			calStartDate.set(Calendar.DAY_OF_MONTH, iDay2);
		}else if(iDayOfWeek == Calendar.MONDAY){
			calStartDate.set(Calendar.DAY_OF_MONTH, iDay2-1);
		}else if(iDayOfWeek == Calendar.TUESDAY){
			calStartDate.set(Calendar.DAY_OF_MONTH, iDay2-2);
		}else if(iDayOfWeek == Calendar.WEDNESDAY){
			calStartDate.set(Calendar.DAY_OF_MONTH, iDay2-3);
		}else if(iDayOfWeek == Calendar.THURSDAY){
			calStartDate.set(Calendar.DAY_OF_MONTH, iDay2-4);
		}else if(iDayOfWeek == Calendar.FRIDAY){
			calStartDate.set(Calendar.DAY_OF_MONTH, iDay2-5);
		}else if(iDayOfWeek == Calendar.SATURDAY){
			calStartDate.set(Calendar.DAY_OF_MONTH, iDay2-6);
		}
	}
	
	/*************************** adapter ***************************/
	/**
	 * 自定义条目
	 */
	public class ExamPlanAdapter extends BaseAdapter { 
		private Context context;
		public List<ExamPlanBean> dataList;
		private ArrayList<Integer> peopleList = null;
		
		public ExamPlanAdapter(Context context, List<ExamPlanBean> itemMap, ArrayList<Integer> peopleList){
			this.context = context;
			this.dataList = itemMap;
			this.peopleList = peopleList;
		}
		public int getCount() { 
			return dataList.size(); 
		}
		
		public Object getItem(int position) { 
			return dataList.get(position); 
		}
		
		public long getItemId(int itemId) { 
			return itemId; 
		} 
		

		public View getView(int position, View convertView, ViewGroup parentView) { 
			ViewHolder holder = null; 
			// Rows are inflated once and their child views cached in a ViewHolder tag, which is
			// reused when a row is recycled.
			if (convertView == null) { 
				holder = new ViewHolder();  
				convertView = LayoutInflater.from(context).inflate(R.layout.plan_study_item, null); 

				holder.image = (TextView) convertView.findViewById(R.id.plan_item_image);
				holder.time = (TextView) convertView.findViewById(R.id.plan_item_time);
				holder.subject = (TextView) convertView.findViewById(R.id.plan_item_subject);
				holder.num = (TextView) convertView.findViewById(R.id.plan_item_num);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.plan_item_layout);
				holder.plan_item_ll = (LinearLayout) convertView.findViewById(R.id.plan_item_ll);
				convertView.setTag(holder); 
			} else { 
				holder = (ViewHolder) convertView.getTag(); 
			} 
			
			//设置数据
			
			holder.plan_item_ll.setVisibility(View.GONE);//关闭二级列表
			
		    //显示计划条目
		    holder.layout.setVisibility(View.VISIBLE);
			
			// Every row shows the selected date rather than a per-plan time.
			holder.time.setText(dataString);
			holder.subject.setText(subArr[dataList.get(position).getSubject()]);	
			holder.num.setText(String.valueOf(peopleList.get(position))+"人");	
			
			//按位置轮换背景图
			if(position%3 == 0){
				holder.image.setBackgroundResource(R.drawable.left_set_tab_def);
				
			}else if(position%3==1){
				holder.image.setBackgroundResource(R.drawable.middle_set_tab_def);
				
			}else if(position%3==2){
				holder.image.setBackgroundResource(R.drawable.bottom_set_tab_def);
			}
			
			return convertView;
		} 
		
		class ViewHolder { 
			TextView image; 
			TextView time; 
			TextView subject; 
			TextView num;
			LinearLayout layout;
			LinearLayout plan_item_ll;
		}

	} 
	
	/**  
     * 设置ListView的高度  
     * @param listView  
     */  
    public void setListViewHeight(ListView listView) {   
        // 获取ListView对应的Adapter   
        ListAdapter listAdapter = listView.getAdapter();    
        // Without an adapter the height is left unchanged.
        if (listAdapter == null) {   
            return;   
        }   
       
        int totalHeight = 0;   
       
        int len = listAdapter.getCount();     
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目   
            View listItem = listAdapter.getView(i, null, listView);   
            // A spec of 0 is MeasureSpec.UNSPECIFIED, so each row is measured at its natural
            // height.
            listItem.measure(0, 0); // 计算子项View 的宽高   
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
        }   
          
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        // Example: three rows of 40px with a 2px divider give 120 + 4, and then 134 after the
        // extra 10. With no rows the divider term is negative, which gives 10 minus one divider
        // height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        params.height +=10;//if without this statement,the listview will be a little short  
        // listView.getDividerHeight()获取子项间分隔符占用的高度   
        // params.height最后得到整个ListView完整显示需要的高度   
        listView.setLayoutParams(params);   
    } 

	/**
	 * Current year as a string; CreateGirdView converts it with Integer.valueOf.
	 */
	public String getNewYear() {
        String dateString = DateUtil.getFormatDate("yyyy");
        return dateString;
	}
	
//	点击日期后，显示列表
	private PopupWindow popupWindow;
	private View view;
	private ListView lv_popup;
	private LinearLayout ll_popup_add;
	private TextView tv_popup_num,tv_popup_time;
	ArrayList<Integer> peopleList = null;
	private ExamPopupAdapter examPopupAdapter; 
	@SuppressWarnings("deprecation")
	private void showWindow(View parent) {
		// Built from the current planList and peopleList, so examPlanList has to run before
		// showWindow.
		examPopupAdapter = new ExamPopupAdapter(this, planList, peopleList);
				
		// The first call inflates the layout and creates the window; later calls only swap the
		// adapter and measure the list again.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popupwindow_exam, null);
			lv_popup = (ListView) view.findViewById(R.id.lv_popup_exam);
			ll_popup_add = (LinearLayout) view.findViewById(R.id.ll_popup_add);
			tv_popup_num = (TextView) view.findViewById(R.id.tv_popup_num);
			tv_popup_time = (TextView) view.findViewById(R.id.tv_popup_time);
			lv_popup.setAdapter(examPopupAdapter);
			this.setListViewHeight(lv_popup);
			
			
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			
		}else {
			// 修改列表的显示
			lv_popup.setAdapter(examPopupAdapter);
			this.setListViewHeight(lv_popup);
		}
		// Focusable, outside-touchable and a background drawable together let a touch outside the
		// popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示位置
		popupWindow.showAsDropDown(parent);
		tv_popup_time.setText(dataString);
		tv_popup_num.setText("共"+planList.size()+"场考试");
		
		// 设置popupWindow里的按钮的事件
		lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long id) {
				Intent intent = new Intent(mContext,ExamDetilsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ExamPlanBean", planList.get(i));
				intent.putExtras(bundle);
				startActivity(intent);
				// The activity finishes before the popup is dismissed; both happen within this one
				// click.
				finish();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});
		// Like the add_test button, this opens the editor for dataString, but without the
		// past-date check.
		ll_popup_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				
				Intent intent = new Intent(mContext, ExamPlanCompileActivity.class);   
				intent.putExtra("examDate", dataString);
				startActivity(intent);
				finish();
			}
		});

	}
	
}
