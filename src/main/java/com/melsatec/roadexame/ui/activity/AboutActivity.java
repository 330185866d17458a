/*
 * Shows the app's version name and wires the header and buttons. Back closes the screen, and
 * tapping the phone text passes it to UIHelper.call. The update button sends the current
 * versionCode through an UpdataAsyncTask. A "Yes" reply goes to the UpdateManager made in
 * onCreate; any other reply gives a "latest version" toast. The connect-us button has an empty
 * handler.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.UpdataAsyncTask;
import com.melsatec.roadexame.bean.UpdataBean;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UpdateManager;

/***
 * 关于软件
 */
public class AboutActivity extends BaseActivity {

	LinearLayout back,btn_check_update;
	TextView appname;
    TextView tel;
	public UpdateManager updata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		appname = (TextView) findViewById(R.id.text_current_version);
		btn_check_update = (LinearLayout) findViewById(R.id.btn_check_update);
		((TextView)findViewById(R.id.main_head_title)).setText(getString(R.string.aboutme));
        tel = (TextView) findViewById(R.id.tel);
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.call(AboutActivity.this,tel.getText().toString());
            }
        });
		// Both helpers return a PackageInfo: one is used for versionName and the other for the
		// versionCode that the update listener reads.
		PackageInfo pi = getAppVersionName(this);
		PackageInfo p = getAppVersionCode(this);
		appname.setText("当前版本 "+pi.versionName);
		// Made before the listeners are set, so it exists by the time an update reply arrives.
		updata = new UpdateManager(this);
		back = (LinearLayout)findViewById(R.id.head_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btn_check_update.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isUpdate(p.versionCode);
			}
		});
		
		((LinearLayout)findViewById(R.id.btn_connect_us)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
	}
	
    public void isUpdate(int versionCode) {
        // The version goes to the task as a decimal string.
        String v=String.valueOf(versionCode);//当前软件的版本号
        String app_key="key123";

        UpdataAsyncTask update=new UpdataAsyncTask(appContext,app_key,v);
        update.setOnStatusChangeListener(new UpdataAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onError(String errorMessage) {
                // A request error is only shown as a toast, and the screen stays open.
                UIHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(UpdataBean updataBean) {
                // The match is case-sensitive, so any value other than "Yes" counts as already up
                // to date.
                if(updataBean.getUpdate().equals("Yes")){//判断是否需要执行更新程序
                    updata.checkUpdate(updataBean);
                }else{
                	Toast.makeText(AboutActivity.this,"当前已是最新版本!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts the request; the result comes back only through the listener above.
        update.submit();
    }

    
}
