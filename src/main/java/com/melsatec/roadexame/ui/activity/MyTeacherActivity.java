/*
 * Shows the profile of the coach linked to the signed-in user. onCreate looks up the view
 * references once. On each onResume, GetMyTeacherInfoAsyncTask fetches the profile. A success
 * stores it in user, and fillData formats it into the text fields and the avatar. An error shows a
 * toast and closes the screen. Because the fetch sits in onResume, the profile reloads every time
 * the screen comes back to the foreground.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.GetMyTeacherInfoAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTeacherActivity extends BaseActivity {

	protected static final Context context = null;

	private UserInfo user;

	private TextView user_info_id;
	private TextView user_info_username;
	private TextView user_info_realname;
	private TextView user_info_address;
	private TextView user_info_phone;
	private TextView user_info_school;
	private TextView user_info_comment;
	private TextView user_info_signature;
	private TextView user_info_sex;
	private TextView user_info_age;

	private ImageView user_info_avatar; //用户头像
	BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_teacher);
		// BitmapManager is built with the bundled default avatar bitmap before any remote avatar
		// is requested.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.user_center_default_avatar));
		initView();
		LinearLayout btn_header_left = (LinearLayout)findViewById(R.id.btn_header_left);
		btn_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyTeacherActivity.this.finish();
			}
		});
	}
	private void initView(){
		user_info_id = (TextView) findViewById(R.id.user_info_id);
		user_info_username = (TextView)findViewById(R.id.user_info_username);
		user_info_signature = (TextView)findViewById(R.id.user_info_signature);
		user_info_realname = (TextView)findViewById(R.id.user_info_realname);
		user_info_sex = (TextView)findViewById(R.id.user_info_sex);
		user_info_age = (TextView)findViewById(R.id.user_info_age);
		user_info_address = (TextView)findViewById(R.id.user_info_address);
		user_info_phone = (TextView) findViewById(R.id.user_info_phone);
		user_info_school = (TextView)findViewById(R.id.user_info_school);
		user_info_comment = (TextView)findViewById(R.id.user_info_comment);
		user_info_avatar  = (android.widget.ImageView)findViewById(R.id.user_info_avatar);
	}

	private void fillData(){
		// Nothing is changed when no profile has been fetched yet.
		if(user == null)
			return;
		String se = "";
		// Gender code 1 maps to 男 and 2 to 女. Any other value, including 0, maps to 未知.
		int sex = user.getGender();
		if(sex==1)
			se = "男";
		else if (sex == 2)
			se = "女";
		else
			se = "未知";

		String address = "";
		// The address is "province - city". City is added only when province is set, so with no
		// province the field stays empty even if a city exists.
		if(user.getProvince() != null){
			address = user.getProvince();
			if(user.getCity() !=null)
				address = address + " - " + user.getCity();
		}
		String age = "";
		// A birth year of 0 means unknown and leaves age empty. Otherwise age is the current year
		// number minus the birth year, so whether the birthday has passed this year is not
		// considered.
		if(user.getByear() != 0){
			SimpleDateFormat sdf  =  new  SimpleDateFormat( "yyyy" );
			String  date  =  sdf.format( new  Date());
			int nowYear = Integer.valueOf(date);
			age = nowYear - user.getByear() + "岁";
		}
		user_info_id.setText(String.valueOf(user.getId()));
		user_info_username.setText(user.getUsername());
		user_info_signature.setText(user.getSignature());
		user_info_realname.setText(user.getRealname());
		user_info_sex.setText(se);
		user_info_age.setText(age);
		user_info_address.setText(address);
		user_info_phone.setText(user.getPhone());
		user_info_school.setText(user.getSchool());
		user_info_comment.setText(user.getComment());
		String avatar = user.getAvatar();
		// The avatar value is a path appended to a fixed host to form the image URL. A null or
		// empty path leaves the ImageView as it already is.
		if(avatar != null && avatar.length()>0)
			bmpManager.loadBitmap("http://student.example" + avatar, user_info_avatar);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the profile whenever the screen resumes.
		initUserInfo();
	}
	private void initUserInfo(){

		GetMyTeacherInfoAsyncTask task = new GetMyTeacherInfoAsyncTask(appContext);
		task.setOnStatusChangeListener(new GetMyTeacherInfoAsyncTask.onStatusChangeListener() {	
			@Override
			public void onSuccessful(UserInfo userinfo) {
				dismissLoadingDialog();
				user = userinfo;
				fillData();
			}		
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
			}	
			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				// The task reports a missing coach as the string "-1". That case gets a fixed hint
				// to scan the coach's QR code, and any other message is shown as received.
				if(errorMessage.equals("-1")){
					UIHelper.ToastMessage(appContext,"未发现教练,请用微信扫描您教练的二维码,就可以接收来自教练的教学信息.");
				}else{
					UIHelper.ToastMessage(appContext,errorMessage);
				}
				// Every error closes the screen, so it never stays open without data.
				MyTeacherActivity.this.finish();
			}
		});
		task.submit();
	}

}
