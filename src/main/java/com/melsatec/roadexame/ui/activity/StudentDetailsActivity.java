/*
 * Shows one driving-school student's record, looked up by the "studentId" intent extra and the
 * current user id, and offers calling, editing and deleting that student. init() reloads the
 * record, binds every view and re-attaches the click listeners; it runs from onCreate and again
 * from each onResume, so returning from the edit screen refreshes the display. Deletion first asks
 * the server through an async task and removes the local row only after it succeeds. Every exit
 * path returns RESULT_OK carrying the caller's "TabId" and "pageIdx" so the caller can restore its
 * tab and page.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.DelStudentInfoAsyncTask;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.view.CircleImageView;
import com.melsatec.roadexame.view.PopMenu;
import com.melsatec.roadexame.view.PopMenu.onItemClickListener;

//学员详情显示Activity

public class StudentDetailsActivity extends BaseActivity {
	
	//新建变量
	BitmapManager bmpManager;
	private CircleImageView student_avatar;
	private TextView tv_stu_subject;//学员科注册目
	
	private TextView tv_stu_name;//姓名
	private TextView tv_stu_phone;//电话
	private TextView tv_stu_school;//驾校
	private TextView tv_stu_sub;//科目
	private TextView tv_stu_remark;//备注
	private TextView tv_stu_stage;//进程

	private TextView tv_stage;//阶段已经通过
	private TextView tv_stage_finish_time;//阶段通过时间
	private LinearLayout ll_stage_finish_time;//阶段通过时间布局
	private LinearLayout ll_stu_more;
	private LinearLayout ll_stu_call_up;
	private LinearLayout ll_stu_details;//详细布局
	
	private LinearLayout setting_head_right_btn;
	
	/**
	 * Null when the lookup in init() finds no matching row; the click handlers and phone()
	 * dereference it, so they assume a record exists.
	 */
	private StudentBean studentBean;
	private StudentDao studentDao;
	private String studentId;
	
	/**
	 * Request code for the edit screen; no result is inspected, because onResume reloads the
	 * record anyway.
	 */
	private final int REQUEST_EDIT = 0;
	String tabId;
	int pageIdx;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_student_details);
        
        findViewById(R.id.setting_head_left_btn).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				back();
			}
		});
        studentId = getIntent().getStringExtra("studentId");//studentId
        studentDao = StudentDao.getInstance(appContext);

        
        // Kept only to hand back to the caller in the result intent, together with pageIdx.
        tabId = getIntent().getStringExtra("TabId");//添加到学生标签
        
        Bundle bundle =  getIntent().getExtras();
        
        // getInt falls back to 0 when the extra is missing.
        pageIdx = bundle.getInt("pageIdx");
      
        init();
    }

    protected void onResume(){
    	super.onResume();
    	init();
    }
   
    private void init() {

    	ConfigDao.get();
    	// The lookup is scoped to the logged-in user; the stored "USER_ID" defaults to "0", and a
    	// non-numeric stored value would make parseInt throw.
    	studentBean = studentDao.findById(studentId , Integer.parseInt(ConfigDao.get("USER_ID", "0")));
    	
    	tv_stu_subject = (TextView) findViewById(R.id.tv_stu_subject);

    	tv_stu_name = (TextView) findViewById(R.id.tv_stu_name);
    	tv_stu_phone = (TextView) findViewById(R.id.tv_stu_phone);
    	tv_stu_school = (TextView) findViewById(R.id.tv_stu_school);
    	tv_stu_sub = (TextView) findViewById(R.id.tv_stu_sub);
    	tv_stu_remark = (TextView) findViewById(R.id.tv_stu_remark);
    	tv_stu_stage = (TextView) findViewById(R.id.tv_stu_stage);
    	
    	ll_stu_more = (LinearLayout) findViewById(R.id.ll_stu_more);
    	ll_stu_call_up = (LinearLayout) findViewById(R.id.ll_stu_call_up);
    	ll_stu_details = (LinearLayout) findViewById(R.id.ll_stu_details);
    	
    	tv_stage = (TextView) findViewById(R.id.tv_stage);
    	tv_stage_finish_time = (TextView) findViewById(R.id.tv_stage_finish_time);
    	
    	ll_stage_finish_time = (LinearLayout) findViewById(R.id.ll_stage_finish_time);
    	
    	student_avatar = (CircleImageView) findViewById(R.id.student_avatar);
    	setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
    	
    	//设置文字内容
    	String[] subArr = {
				"咨询", 
				"科目一", 
				"科目二", 
				"科目三", 
				"科目四", 
				"毕业"
		};
    	
    	if (studentBean != null) {
			// The subject value indexes subArr directly, so it must lie in 0..5; for example, 3
			// shows "科目三".
			tv_stu_subject.setText(subArr[studentBean.getSubject()]);//科目
			ll_stage_finish_time.setVisibility(View.VISIBLE);
			// The label names the stage before the current one: a student at subject 2 has passed
			// 科目一, so its finish time is shown. Subjects 0 and 1 have no earlier stage and hide
			// the row.
			if (studentBean.getSubject() == 2) {
				tv_stage.setText("科目一通过时间");
				// The finish-time text is only set when a value exists; otherwise the view keeps
				// whatever text it already had.
				if (!StringUtil.isEmpty(studentBean.getStage_finish_time())) {
					tv_stage_finish_time.setText(""+studentBean.getStage_finish_time());
				}
			} else if (studentBean.getSubject() == 3) {
				tv_stage.setText("科目二通过时间");
				if (!StringUtil.isEmpty(studentBean.getStage_finish_time())) {
					tv_stage_finish_time.setText(""+studentBean.getStage_finish_time());
				}
			} else if (studentBean.getSubject() == 4) {
				tv_stage.setText("科目三通过时间");
				if (!StringUtil.isEmpty(studentBean.getStage_finish_time())) {
					tv_stage_finish_time.setText(""+studentBean.getStage_finish_time());
				}
			} else if (studentBean.getSubject() == 5) {
				tv_stage.setText("科目四通过时间");
				if (!StringUtil.isEmpty(studentBean.getStage_finish_time())) {
					tv_stage_finish_time.setText(""+studentBean.getStage_finish_time());
				}
			} else {
				ll_stage_finish_time.setVisibility(View.GONE);
			}

			tv_stu_sub.setText(subArr[studentBean.getSubject()]);//科目
			tv_stu_name.setText(studentBean.getName());//姓名
			tv_stu_phone.setText(studentBean.getMobile());//电话
			tv_stu_remark.setText(studentBean.getRemark());//备注
			tv_stu_stage.setText(studentBean.getStage());//进程
			
			// The school shown belongs to the logged-in user, not the student record; both empty
			// text and the literal string "null" are skipped.
			if (appContext.getLoginUser() != null) {
				if (!StringUtil.isEmpty(appContext.getLoginUser().getSchool())) { 
					//驾校
					if (!"null".equals(appContext.getLoginUser().getSchool())) {
						tv_stu_school.setText(""+appContext.getLoginUser().getSchool());
					}
				}
			}
		}
    	
    	ll_stu_call_up.setOnClickListener(new OnClickListener(){//直接呼叫或者回电

			@Override
			public void onClick(View v) {
				phone();
			}
    		
    	});
    	
    	ll_stu_details.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			Intent intent = new Intent(appContext, StudentCompileActivity.class);
                // Unlike the menu's edit item, which passes the intent's studentId, this uses the
                // id stored on the loaded record.
                intent.putExtra("studentId", studentBean.getStudent_id());
                startActivityForResult(intent, REQUEST_EDIT);
    		}
    	});
       
        setting_head_right_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final PopMenu popmenu = new PopMenu(StudentDetailsActivity.this, R.layout.pop_menu_student);
				popmenu.setOnItemClickListener(new onItemClickListener() {
					@Override
					public void onClick(int resourceid) {
						// The popup reports which layout button was tapped by its resource id.
						if (resourceid == R.id.btn_stu_update) {
							// 进入修改 
							Intent intent = new Intent(appContext, StudentCompileActivity.class);
			                intent.putExtra("studentId", studentId);
			                startActivityForResult(intent, REQUEST_EDIT);
						} else if (resourceid == R.id.btn_stu_del) {
							// 删除
							delStudent(studentBean);
						}
					}
				});
				popmenu.showAsDropDown(setting_head_right_btn);
			}
		});
        
      //图片显示
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.user_center_default_avatar));
        // The default avatar is decoded up front and given to BitmapManager; a remote image is
        // requested only for a non-empty URL.
        String url = studentBean != null ? studentBean.getAvatar() : null;
        if (url != null && url.length() > 0) {//显示头像
        	bmpManager.loadBitmap(url, student_avatar);
        }
    }
    
    //删除操作
    private void delStudent(StudentBean students) {
		StringUtil.getJsonStringFromObj(students);
		
		// The task receives the whole student bean; its listener callbacks drive the loading
		// dialog and the outcome.
		DelStudentInfoAsyncTask delStudentInfoAsyncTask = new DelStudentInfoAsyncTask(appContext,students);
		delStudentInfoAsyncTask.setOnStatusChangeListener(new DelStudentInfoAsyncTask.onStatusChangeListener(){
			@Override
			public void onProgress(String message){
				showLoadingDialog("正在删除,请稍后……");
			}

			@Override
			public void onError(String message){
				dismissLoadingDialog();
				ToastHelper.ToastMessage(appContext, message);
			}

			@Override
			public void onSuccessful(int count){
				dismissLoadingDialog();
				// The local row is deleted only after the server reports success, and the screen
				// closes with a result only if that local delete returns true; otherwise the
				// dialog closes and the screen stays open.
				if (studentDao.delStudentId(studentBean.getStudent_id())) {
					ToastHelper.ToastMessage(appContext, "删除成功");
					Intent intent = new Intent();
					intent.putExtra("TabId", tabId);
					intent.putExtra("pageIdx", pageIdx);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		delStudentInfoAsyncTask.submit();
		
	}
    
    //直接呼叫
    private void phone() {
    	if(StringUtil.isEmpty(studentBean.getMobile())){
    		Toast.makeText(StudentDetailsActivity.this, "对不起，电话不能为空", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	// ACTION_CALL places the call directly rather than opening the dialer, which on Android
    	// requires the CALL_PHONE permission.
    	Intent dialIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + studentBean.getMobile()));
        
        startActivity(dialIntent);
    }
      
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    }

    public void back(){
    	Intent intent = new Intent();
		intent.putExtra("TabId", tabId);
		intent.putExtra("pageIdx", pageIdx);
		setResult(Activity.RESULT_OK, intent);
		finish();
    }
    
    /**
     * The back key is consumed here so it returns the same tab and page result as the header back
     * button instead of the default finish.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	back();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
