/*
 * Lists the students of one tab, chosen by the "TabId" entry of a map that newInstance wraps in a
 * RoadShareBean and stores in the arguments bundle. onCreate unpacks the map, then onCreateView
 * inflates the layout and calls init, which loads rows through getData (StudentDao.findBySubject
 * with the current "USER_ID" from ConfigDao) and shows either the list or an empty placeholder.
 * The fragment's handler goes to StudentAdapter: what 1 opens a call/SMS dialog for the student in
 * msg.obj, and what 2 is passed to the caller's handler or reloads the list through
 * refreshListData. The placeholder button shares the coach card on tab 0 and opens contact import
 * on other tabs.
 */
package com.melsatec.roadexame.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.StudentAdapter;
import com.melsatec.roadexame.asynctask.http.CardShareAsyncTask;
import com.melsatec.roadexame.asynctask.http.CoachCardGetAsyncTask;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.RoadShareBean;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.ui.activity.BaseFragment;
import com.melsatec.roadexame.ui.activity.CoachCardCompileActivity;
import com.melsatec.roadexame.ui.activity.MobilePhoneContactsActivity;
import com.melsatec.roadexame.ui.activity.StudentDetailsActivity;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentStudent extends BaseFragment {

	/**
	 * Map taken from the arguments; its "TabId" entry, compared as the strings "0" to "5", selects
	 * which students are loaded and what the placeholder button does.
	 */
	private Map<String, Object> maplist;
    private StudentAdapter stAdapter;
    private StudentDao studentDao;
    private TextView tv_student_but,tv_student_jl;
    private LinearLayout ll_student,lyt_student_but;
    private ListView lv_student;
    /**
     * Rows currently shown; item clicks index into it by position, and getData overwrites it on
     * every load.
     */
    private List<StudentBean> recordList = new ArrayList<StudentBean>();
    private View view;
	private AlertDialog myDialog = null;
	private PopupWindow popupWindow = null;
	private Handler uiHandler = null;
	
     
	/**
	 * Runs on the thread whose Looper was current when the fragment was constructed; msg.obj is
	 * expected to be a StudentBean for both message kinds.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StudentBean student = (StudentBean) msg.obj;
			switch (msg.what) {
			case 1:
				dialog(student);
				break;
				
			case 2:
				// uiHandler is only set in newInstance, so a fragment recreated by the system
				// refreshes only its own list.
				if (uiHandler == null) {
					refreshListData();
					break;
				}
				// The forwarded message keeps the same what and obj, so the receiving handler sees
				// the same event.
				Message msgObj = uiHandler.obtainMessage();
				msgObj.obj = student;
				msgObj.what = msg.what;
				uiHandler.sendMessage(msgObj);				
				break;
				
			}
		}
	};
	
	
    /**
     * The map is wrapped in a Serializable RoadShareBean so it can go into the Bundle; the Handler
     * is set directly on the field because it cannot be stored in arguments.
     */
    public static FragmentStudent newInstance(String name,Map<String, Object> map,Handler uHandler) { 
    	FragmentStudent newFragment = new FragmentStudent();
        RoadShareBean myMap = new RoadShareBean(); 
        myMap.setMap(map); 
        Bundle bundle = new Bundle(); 
        bundle.putSerializable("map",  myMap);  
        newFragment.setArguments(bundle); 
        newFragment.uiHandler = uHandler;
        return newFragment; 
         
    } 


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
		RoadShareBean serializableMap = (RoadShareBean) getArguments().get(
				"map");
		// Requires the "map" argument, so the fragment must be created through newInstance.
		maplist = serializableMap.getMap();
	}

	
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) { 
		
		view = inflater.inflate(R.layout.fragment_student, container, false);
        // Fetched before init, which reaches the DAO through getData.
        studentDao = StudentDao.getInstance(appContext);
		tv_student_but=(TextView)view.findViewById(R.id.tv_student_but);
		lyt_student_but=(LinearLayout)view.findViewById(R.id.lyt_student_but);
		tv_student_jl=(TextView)view.findViewById(R.id.tv_student_jl);
		ll_student=(LinearLayout)view.findViewById(R.id.ll_student);
		lv_student=(ListView)view.findViewById(R.id.lv_student);
		// Runs after every view above is found, since it uses them all.
		init();
		return view;
    } 
  
    
    private void init(){
		// Tab "0" differs from the others only in the placeholder button text here and in the
		// button's action below.
		if(maplist.get("TabId").equals("0")){
			recordList = getData(0);	
				if(recordList != null && recordList.size() != 0){
						stAdapter = new StudentAdapter(appContext, recordList,handler);
						lv_student.setAdapter(stAdapter);	
						lv_student.setVisibility(View.VISIBLE);
						ll_student.setVisibility(View.GONE);
						
				}else{
					// 没有数据时显示空白提示界面
					lv_student.setVisibility(View.GONE);
					ll_student.setVisibility(View.VISIBLE);
					tv_student_but.setText("分享教练名片");
					tv_student_jl.setText("还没有学员");					
				}
		}else{
			// Each string "1" to "5" maps to the same integer tab passed to getData.
			if(maplist.get("TabId").equals("1")){
				recordList = getData(1);
			}else if(maplist.get("TabId").equals("2")){
				recordList = getData(2);
			}else if(maplist.get("TabId").equals("3")){
				recordList = getData(3);
			}else if(maplist.get("TabId").equals("4")){
				recordList = getData(4);
			}else if(maplist.get("TabId").equals("5")){
				recordList = getData(5);
			}
			if(recordList != null && recordList.size() != 0){
				stAdapter = new StudentAdapter(appContext, recordList,handler);
				lv_student.setAdapter(stAdapter);		
				lv_student.setVisibility(View.VISIBLE);
				ll_student.setVisibility(View.GONE);
			}else{
				// 没有数据时显示空白提示界面
				lv_student.setVisibility(View.GONE);
				ll_student.setVisibility(View.VISIBLE);
				tv_student_but.setText("导入学员通讯录");
				tv_student_jl.setText("还没有学员");					
			}
		}
		
		// On tab 0 the button looks up the coach card for the current user id (default "0"); on
		// other tabs it opens the contacts screen with TabId as a string and as an int pageIdx.
		lyt_student_but.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	              if(maplist.get("TabId").equals("0")){
	            	  ConfigDao.get() ;
	                  initCoachInfoView(Integer.parseInt(ConfigDao.get("USER_ID", "0")));
	            }else{
	        	    Intent intent = new Intent(activity, MobilePhoneContactsActivity.class);
	        	    intent.putExtra("TabId",String.valueOf(maplist.get("TabId")));
	        	    // Integer.parseInt needs TabId to be numeric text; for example, "3" becomes
	        	    // pageIdx 3.
	        	    intent.putExtra("pageIdx",Integer.parseInt(maplist.get("TabId").toString()));
	        	    startActivityForResult(intent, 1);
	            }
	          }
	      });

		lv_student.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			//当ListView某一项被点击时触发
			@Override
            public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
			    // position matches recordList because the adapter was built from, or later updated
			    // with, that same list.
			    StudentBean studentBean = recordList.get(position);					
                Intent intent = new Intent(activity,StudentDetailsActivity.class);
                intent.putExtra("studentId",studentBean.getStudent_id());
                intent.putExtra("TabId",String.valueOf(maplist.get("TabId")));
        	    intent.putExtra("pageIdx",Integer.parseInt(maplist.get("TabId").toString()));
        	    startActivityForResult(intent, 1);
			}
		});
    }
    
	/**
	 * Returns the students for the given tab and current user, and also stores them in recordList,
	 * so later item clicks read the newest rows even if a caller ignores the return value.
	 */
	public List<StudentBean> getData(int tab) {
		ConfigDao.get();
		recordList = studentDao.findBySubject(tab, Integer.parseInt(ConfigDao.get("USER_ID","0")));
		return recordList;
	}
	
	
	/**
	 * 获取教练名片，有名片则分享，否则提示编辑名片
	 */
	private void initCoachInfoView(int coachID) {
	    // Callback flow: onProgress shows a loading dialog, onError hides it and shows dialogCoach
	    // when the message is "暂无数据" or a toast otherwise, and onSuccessful shares or asks for a
	    // card.
	    CoachCardGetAsyncTask task = new CoachCardGetAsyncTask(appContext, coachID);
	    task.setOnStatusChangeListener(new CoachCardGetAsyncTask.onStatusChangeListener() {
	        
	        public void onProgress(String message) {
	            showLoadingDialog("正在加载,请稍后");
	            System.out.println("message" + message);
	        }
	        
	        public void onError(String errorMessage) {
	            System.out.println("errorMessage" + errorMessage);
	            dismissLoadingDialog();
	            if(errorMessage.equals("暂无数据")){
                	dialogCoach();
                }
	            else{
	            	UIHelper.ToastMessage(appContext, errorMessage);
	            }
	        }


	        @Override
	        public void onSuccessful(CoachCardInfoList coachCardInfoList) {
	            // 成功后执行的方法
	            if(coachCardInfoList.getList() != null && coachCardInfoList.getList().size() != 0 && !StringUtil.isEmpty(coachCardInfoList.getList().get(0).getName())){
	            	// 分享名片
	            	CardShareAsyncTask cardShareAsyncTask = new CardShareAsyncTask(appContext, coachCardInfoList.getList().get(0).getCard_id());
	    		    cardShareAsyncTask.submit();
	            }else{
	            	dialogCoach();
	            }
                // The loading dialog is closed once a branch is chosen; the share task is only
                // submitted, not awaited.
                dismissLoadingDialog();
	        }
	    });
	    // The listener is attached before submit so that no callback is missed.
	    task.submit();
	}
    
    public void dialogCoach(){
		myDialog = new AlertDialog.Builder(activity).create();
		// show() runs first so that setContentView below replaces the window content the dialog
		// installs when shown; the buttons are then looked up on that window.
		myDialog.show();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(view);

		title.setText("未填写招生名片");
		info.setText("请编辑招生名片");

		/**
		 * button 1 关闭对话框
		 */
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				
			}
		});
		/**
		 * button 2 跳转到编辑招生名片
		 */
		
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
		 		Intent coachintent = new Intent(activity, CoachCardCompileActivity.class);
		        startActivity(coachintent);
			}
		});
	}
    
	/**
	 * Builds a dialog with the student's name and mobile, offering a direct call or an SMS to that
	 * number.
	 */
	public void dialog(final StudentBean studentBean){
		myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_mobile, null);
		TextView dialog_name = (TextView) view.findViewById(R.id.dialog_name);
		TextView dialog_mobile = (TextView) view.findViewById(R.id.dialog_mobile);	
		
		dialog_name.setText(studentBean.getName());
		dialog_mobile.setText(studentBean.getMobile());
		myDialog.getWindow().setContentView(view);
		
		/**
		 * 直接拨打
		 */

		myDialog.getWindow().findViewById(R.id.dialog_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first so the dialog closes whether the call starts or the empty-number
				// toast appears.
				myDialog.dismiss();
				// 跳转到打电话
				if(StringUtil.isEmpty(studentBean.getMobile())){
					Toast.makeText(activity, "对不起，电话不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// ACTION_CALL dials at once rather than opening the dialer, which needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+studentBean.getMobile()));
					startActivity(intent);
				}
			}
		});
		
		/**
		 * 发送短信
		 */
		myDialog.getWindow().findViewById(R.id.dialog_note).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Opens the messaging app addressed to the mobile number with an empty body.
                Uri smsToUri = Uri.parse("smsto:"+studentBean.getMobile());            
			    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,            
			    smsToUri);            
			    intent.putExtra("sms_body","");            
			    startActivity(intent);  
			    myDialog.dismiss();
			}
		});
	}
	
	/**
	 * Reloads the current tab's rows; maplist is null before onCreate, so the method does nothing
	 * then. A missing TabId falls back to tab 0.
	 */
	public void refreshListData(){
		// 刷新界面数据 
		if(maplist == null){
			return;
		}
        int pageIdx;
        if(maplist.get("TabId")==null){
            pageIdx=0;
        }else{
            pageIdx=Integer.parseInt(maplist.get("TabId").toString());
        }
        recordList = getData(pageIdx);
        if(recordList!= null && recordList.size() > 0){
        	// stAdapter is still null when init found no rows, so the first non-empty load builds
        	// it here.
        	if(stAdapter == null){
        		// 如果 第一次进来 stAdapter 没有创建
				stAdapter = new StudentAdapter(appContext, recordList,handler);
				lv_student.setAdapter(stAdapter);
				lv_student.setVisibility(View.VISIBLE);
				ll_student.setVisibility(View.GONE);
        	}else{
    	       stAdapter.updateListView(recordList);
    	       lv_student.setVisibility(View.VISIBLE);
    	       ll_student.setVisibility(View.GONE);
        	}
        }else{
            // Only visibility changes here; the placeholder texts set in init stay as they were.
            lv_student.setVisibility(View.GONE);
            ll_student.setVisibility(View.VISIBLE);
        }
	}

}
