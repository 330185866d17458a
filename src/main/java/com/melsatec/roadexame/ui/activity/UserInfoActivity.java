/*
 * Shows the logged-in user's profile and lets the user change the avatar, pick a city, copy the
 * special code, edit details or log out. onCreate builds the views and listeners once, and
 * onResume reloads the login user and refills the fields on every return. The avatar runs camera
 * or gallery, then crop, save and upload. The click handler stores the file paths and camera Uri
 * in fields, and onActivityResult and uploadNewPhoto read them back later.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.UploadAvatarAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.ImageUtils;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.CircleImageView;
import com.melsatec.roadexame.view.ConfirmDialog;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfoActivity extends BaseActivity {

	private TextView user_info_id;
	private TextView user_info_address;
	private TextView user_info_realname;
	private TextView user_info_phone;
	private TextView user_info_sex;
	private TextView user_info_age;
	private TextView user_info_school;
	private TextView user_info_signature;
	private TextView user_info_comment;
	private CircleImageView user_info_avatar;
	private TextView user_special_code;
	private TextView user_info_username;
	/**
	 * Crop and original image locations. They are set on each avatar click, before any picker
	 * starts, because the result callbacks and the upload read them afterwards.
	 */
	private Uri cropUri;
	private Uri origUri;
	private String protraitPath;
	private String oriFilePath;
	private Bitmap protraitBitmap;
	private UserInfo user;
	private Button btn_copy_special_code;
	/**
	 * Loads the avatar URL into the circle view, with the bundled default avatar bitmap passed to
	 * its constructor.
	 */
	BitmapManager bmpManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.user_center_default_avatar));
		initView();
		initAction();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The user is re-read on every resume so that edits made in EditUserInfoActivity appear
		// here. If no one is logged in, finish() is requested, but fillData still runs and returns
		// at its own null check.
		user = appContext.getLoginUser();
		if(user == null){
			this.finish();
		}
		fillData();
	}

	private void initView() {
		user_info_id = (TextView)findViewById(R.id.user_info_id);
		user_info_username = (TextView)findViewById(R.id.user_info_username);
		user_info_signature = (TextView)findViewById(R.id.user_info_signature);
		user_info_realname = (TextView)findViewById(R.id.user_info_realname);
		user_info_sex = (TextView)findViewById(R.id.user_info_sex);
		user_info_age = (TextView)findViewById(R.id.user_info_age);
		user_info_address = (TextView)findViewById(R.id.user_info_address);
		user_info_phone = (TextView)findViewById(R.id.user_info_phone);
		user_info_school = (TextView)findViewById(R.id.user_info_school);
		user_info_comment = (TextView)findViewById(R.id.user_info_comment);
		user_info_avatar = (CircleImageView)findViewById(R.id.user_info_avatar);
		user_special_code = (TextView)findViewById(R.id.user_special_code);
		btn_copy_special_code = (Button)findViewById(R.id.btn_copy_special_code);
		
		user_info_address.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, CitySelectActivity.class);
				intent.putExtra("DICT", "user");
				// The result comes back to onActivityResult under code 10001, which only sets the
				// address text.
				startActivityForResult(intent, 10001);
				
			}
			
		});
	}
	
	/**
	 * Turns the stored gender code into a label: 1 and 2 each get a label, and any other value
	 * gets the unknown label.
	 */
	private void fillData(){
		if(user == null){return;}
		int sex = user.getGender();
		String sexLabel;
		if(sex == 1){
			sexLabel = "男";
		}else if(sex == 2){
			sexLabel = "女";
		}else{
			sexLabel = "未知";
		}
		ConfigDao.get();
		// The saved city is only a fallback. A non-null province replaces it, and the city is
		// appended after " - " only when the province is present.
		String address = ConfigDao.get("_CITY", "");
		if(user.getProvince() != null){
			address = user.getProvince();
			if(user.getCity() != null){
				address += " - "+user.getCity();
			}
		}
		String age = "";
		// A birth year of 0 means unset and leaves age empty. Otherwise, if the current year is N
		// and the birth year is N-25, the label is "25" plus the age suffix.
		if(user.getByear() != 0){
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
			String date=sdf.format(new java.util.Date());
			int nowYear = Integer.valueOf(date);
			age = (nowYear - user.getByear())+"岁";
		}
		user_info_id.setText(String.valueOf(user.getId()));	
		user_info_username.setText(user.getUsername());
		user_info_signature.setText(user.getSignature());
		user_info_realname.setText(user.getRealname());
		user_info_sex.setText(sexLabel);
		user_info_age.setText(age);
		// A literal "null" string from the stored data is shown as blank.
		user_info_address.setText(address.equals("null")?"":address);
		user_info_phone.setText(user.getPhone());
		user_info_school.setText(user.getSchool());
		user_info_comment.setText(user.getComment());
		user_special_code.setText(user.getSpecial_code());
		
		String avatar = user.getAvatar();
		if(avatar != null && avatar.length() > 0){
			// A value not starting with "http" in any case is treated as a server-relative path
			// and prefixed with the fixed base address.
			avatar = avatar.toLowerCase().startsWith("http")?avatar:"http://student.example" +avatar;
			bmpManager.loadBitmap(avatar, user_info_avatar);
		}
	}
	
	private void initAction(){
		user_info_avatar.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(appContext.getLoginUser() == null){
					return;
				}
				
				// External storage must be mounted. Otherwise a toast is shown and no picker
				// dialog opens.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File savedir = new File(ImageUtils.FILE_SAVEPATH);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					// Both names share one second-resolution timestamp, so the original and its
					// crop pair up. Two picks within the same second reuse the same names.
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					String origFileName = "kemu3_"+timeStamp+".jpg";
					String cropFileName = "kemu3_crop_"+timeStamp+".jpg";
					
					protraitPath = ImageUtils.FILE_SAVEPATH+cropFileName;
					oriFilePath = ImageUtils.FILE_SAVEPATH+origFileName;
					origUri = Uri.fromFile(new File(ImageUtils.FILE_SAVEPATH,origFileName));
					
				} else {
					UIHelper.ToastMessage(UserInfoActivity.this, "SD卡未安装,无法上传头像");
					return;
				}
				
				SingleSelectDialog dialog = new SingleSelectDialog(UserInfoActivity.this);
				dialog.setTitle("选择图像...");
				dialog.setItems(new String[] { "拍照", "从图库选择" }, "", new SingleSelectDialog.onSubmitClickListener(){
					@Override
					public void onDismiss() {
					}

					@Override
					public void onClick(int position, String checkedItem) {
						// The list position is shifted by one: position 0 (first item) opens the
						// camera under request code 1, and position 1 opens the gallery under
						// request code 0.
						switch (position+1) {
						case 1: // 拍照
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image to origUri instead of returning it
							// in the intent, which is why case 1 of onActivityResult crops origUri
							// and ignores data.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
							startActivityForResult(intent, 1);
							break;
						case 2: // 从相册中选择
							Intent sdintent = new Intent(Intent.ACTION_PICK,
									null);
							sdintent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(sdintent, 0);
							break;
						}
					}

					@Override
					public void onCancel() {
					}
					
				});
				
				dialog.show();
			}
			
		});
		
		//复制专属码
		btn_copy_special_code.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				UIHelper.copyToClipboard(appContext, user_special_code.getText().toString());
			
			}
		});
		
		LinearLayout btn_header_right = (LinearLayout)findViewById(R.id.btn_header_right);
		btn_header_right.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,EditUserInfoActivity.class);
				startActivity(intent);
			}
			
		});
		
		LinearLayout btn_header_left = (LinearLayout)findViewById(R.id.btn_header_left);
		btn_header_left.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				UserInfoActivity.this.finish();
			}
			
		});
		
		LinearLayout btn_logout = (LinearLayout)findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				final ConfirmDialog dialog = new ConfirmDialog(UserInfoActivity.this);
				dialog.setInfo("您确定要退出登陆吗?");
				dialog.setTitle("退出登陆");
				dialog.setLeftButton("取消操作");
				dialog.setRightButton("注销登陆");
				dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {
					@Override
					public void onSubmit(int buttonLeftOrRight) {
						// Only the value 1 from the dialog triggers logout; any other value just
						// closes it.
						if(buttonLeftOrRight == 1){
							logout();
						}
					}
				
					@Override
					public void onDismiss() {
					}
				});
				dialog.show();
			}
			
		});
		
		user_info_username.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
	}
	
	
	/**
	 * Clears the session through the application object and closes this screen.
	 */
	private void logout(){
		appContext.logout();
		finish();
	}

	
	/**
	 * 
	 * @param requestCode 0 相册图库, 1 开启相机获取, 2 裁剪后的图片, 10001 城市选择
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The city result is handled first and returns early, so code 10001 never reaches the
		// avatar switch.
		if(requestCode == 10001 && data != null){
			user_info_address.setText(data.getStringExtra("cityName"));
			return;
		}
		switch (requestCode) {
		case 0:
			// The gallery branch checks only for missing data, not resultCode. The picked image's
			// Uri goes straight to cropping.
			if(data == null){
				return;
			}
			ImageUtils.startPhotoZoom4Avatar(UserInfoActivity.this, data.getData());
			break;
		case 1:
			if (resultCode != RESULT_OK) {
				return;
			}
			ImageUtils.startPhotoZoom4Avatar(UserInfoActivity.this, origUri);
			break;
		// Code 2, listed in the Javadoc as the cropped image, expects the bitmap under the "data"
		// extra. It is written as JPEG quality 80 to protraitPath, and the upload starts only if
		// that write succeeds.
		case 2:
			if (data == null) {
				Trace.d("没发现裁剪后的图片");
				return;
			}
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				try {
					ImageUtils.saveImageToSD(this, protraitPath,photo, 80);
					uploadNewPhoto();
				} catch (IOException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(UserInfoActivity.this, "头像保存失败");
				}
			}
			break;
		}
	}
	/**
	 * 上传新照片
	 */
	private void uploadNewPhoto() {
		// Uploads the file at protraitPath, so this must run after saveImageToSD has written it.
		UploadAvatarAsyncTask action = new UploadAvatarAsyncTask(appContext,protraitPath);
		action.setOnStatusChangeListener(new UploadAvatarAsyncTask.onStatusChangeListener(){

			@Override
			public void onProgress(String message) {
				UserInfoActivity.this.showLoadingDialog(message);
			}

			@Override
			public void onError(String errorMessage) {
				UserInfoActivity.this.dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(UserInfo userinfo) {
				UserInfoActivity.this.dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "头像上传成功!");
				// The new avatar is shown from the local crop as a 200x200 thumbnail rather than
				// downloaded. The server's avatar path is stored on the login user so the next
				// fillData loads it.
				protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
				user_info_avatar.setImageBitmap(protraitBitmap);
				appContext.getLoginUser().setAvatar(userinfo.getAvatar());
			}
			
		});
		action.submit();
	}
	
	
}
