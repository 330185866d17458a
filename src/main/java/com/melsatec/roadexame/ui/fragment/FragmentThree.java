/*
 * Shows a menu of rows from the fragment_circle layout, each opening another screen through
 * UIHelper.startActivity: second-hand cars, OBD purchase and news. initElement finds the rows in
 * the inherited view, and initAction, which must run after it, attaches their click handlers. The
 * QQ row joins a group only when appContext has a logged-in user; otherwise dialogLogin offers to
 * go to MainActivity for login.
 */
package com.melsatec.roadexame.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.ui.activity.BaseFragment;
import com.melsatec.roadexame.ui.activity.BuyOBDActivity;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.ui.activity.NewsActivity;
import com.melsatec.roadexame.ui.activity.SecondCarActivity;
import com.melsatec.roadexame.util.UIHelper;

@SuppressLint("NewApi")
public class FragmentThree extends BaseFragment {
    /**
     * Filled by initElement; initAction uses them, so they are null until onCreateView runs.
     */
    RelativeLayout rl_show, rl_cooperation, rl_second_car, rl_circle, rl_qq, rl_news;
	String ucoms_time="";
	AlertDialog myDialog = null;

    @Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

		// Stored in the inherited view field because initElement looks the rows up through it.
		view = inflater.inflate(R.layout.fragment_circle, container, false);
        initElement();
        initAction();
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }



    private void initElement() {		
		rl_cooperation=(RelativeLayout) view.findViewById(R.id.rl_cooperation);
        rl_second_car=(RelativeLayout) view.findViewById(R.id.rl_second_car);
        rl_show=(RelativeLayout) view.findViewById(R.id.rl_show);
        rl_circle=(RelativeLayout) view.findViewById(R.id.rl_circle);
        rl_qq=(RelativeLayout) view.findViewById(R.id.rl_qq);
        rl_news=(RelativeLayout) view.findViewById(R.id.rl_news);
	}

    private void initAction() {
    	rl_cooperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             }
        });
    	
    	//跳转到二手车
    	rl_second_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	UIHelper.startActivity(activity, SecondCarActivity.class);
             }
        });
    	//跳转到车商务城
    	rl_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	UIHelper.startActivity(activity, BuyOBDActivity.class);
             }
        }); 

    	// Hidden, so the user cannot click it even though a listener is attached.
    	rl_circle.setVisibility(View.GONE);
      	rl_circle.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
             }
          });
      	// 跳转到'驾考资讯'
      	rl_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    
            	UIHelper.startActivity(activity, NewsActivity.class);
           }
        });
      	
      	//加入QQ群
      	rl_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   
            	// The login state is read from the application object on each click, so a login
            	// made after this view was created is honoured.
            	if (appContext.getLoginUser() != null) {
            		// UIHelper joins the group using the given group key string.
            		UIHelper.joinQQGroup(activity, "YOUR_QQ_GROUP_KEY");
            	}else{
            		dialogLogin();
            	}
            	
           }
        });      	
	}
    
    /**
     * Shows the same confirm layout used elsewhere: button 1 closes the dialog, and button 2
     * closes it and opens MainActivity.
     */
    public void dialogLogin(){
		myDialog = new AlertDialog.Builder(activity).create();
		// Shown before setContentView so that the custom layout replaces the dialog's default
		// window content.
		myDialog.show();
		TextView title,info;
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
		title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
		info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(view);

		title.setText("请先登陆");
		info.setText("登陆后功能更精彩");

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
		 * button 2 跳转到主界面登陆
		 */
		
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Set on the shared application object before MainActivity starts, so any reader
				// of currentFragment sees 3.
				appContext.currentFragment = 3;
				Intent intent = new Intent(activity, MainActivity.class);
    			startActivity(intent);
			}
		});
	}
    
 }
