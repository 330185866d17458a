/*
 * Edits one light-command entry, loaded by the id and user_id extras. The user types spoken text
 * or picks an audio file through FileChooserActivity, then either saves it through LightDao or
 * saves and plays it via XunfeiTts. onCreate loads the bean before initView so the fields can be
 * filled from it. The shared light object is what clear, onActivityResult, updLight and playback
 * change or read. After a save, the first back press shows a backup reminder, and only a second
 * press leaves.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

/**
 * 点灯设置
 * 
 */
public class LightDetailActivity extends BaseActivity {
	private static final int REQUEST_CODE = 1;
	private EditText content;
	private TextView filePath;
	private ImageView select_file;
	private ImageView delete_file;
	private String id;//点灯页面传进来的id 
	private int user_id;
	private LinearLayout voice_try;
	private LinearLayout ll_save;
	/** 
	 * File Chooser Extra 基础值 FILE_CHOOSER uri 
	 * */
	public static final String EXTRA_FILE_CHOOSER =  "file_chooser";
	private Intent fileChooserIntent;
	/**
	 * The entry being edited. It stays null when no id extra is given. The save, clear,
	 * file-result and try actions all use it.
	 */
	LightBean light;
	private TextView inteval_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_detail);
		((LinearLayout) findViewById(R.id.btn_header_left)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a save, the first back press only shows the backup toast and clears the
				// flag; the next press finishes.
				if(isUpdate){
					UIHelper.ToastMessage(appContext, "请到我的数据中进行备份", true);
					isUpdate = false;
				}else{
					finish();
				}
			}
		});
		lightDao = new LightDao(appContext);
		id = this.getIntent().getStringExtra("id");//light

		user_id = this.getIntent().getIntExtra("user_id",0);
		fileChooserIntent = new Intent(this, FileChooserActivity.class);
		if(!StringUtil.isEmpty(id)){
			 light = lightDao.findById(id, user_id);
		}
		initView();
		initAction();
		
		String inteval_time_long = ConfigDao.get("kemu3_light_halt_time", "5");
		// The gap time comes from the same key that LightCommandSettingActivity edits, and is
		// shown as the bare number.
		inteval_time.setText(""+inteval_time_long);
	}

	private void initView() {
		ll_save = (LinearLayout) this.findViewById(R.id.ll_save);
		voice_try = (LinearLayout) this.findViewById(R.id.voice_try);
		select_file = (ImageView) this.findViewById(R.id.selectfile);//选择文件
		delete_file = (ImageView) this.findViewById(R.id.deletefile);//删除文件
		content = (EditText) this.findViewById(R.id.edt_content);//编辑歌词
		filePath = (TextView) this.findViewById(R.id.tv_filepath);//文件路径
		inteval_time = (TextView) this.findViewById(R.id.inteval_time);//时间间隔
		// A stored file path shows the delete button; otherwise the select button is shown.
		if(light != null && light.getFilePath() != null){
			filePath.setText(light.getFilePath());
			 setButton(light.getFilePath());
		}else{
			setButton("");//把按钮规范
		}
		
		if(light != null){
			content.setText(light.getContent());//把歌词显示出来
		}
	}

	private void initAction() {	
		
		ll_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updLight();
			}
		});
		
		select_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooser();
			}
		});
		
		delete_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
		
		voice_try.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving first makes the played bean match the edited text. If the save is refused
				// for empty input, the bean is still played as it stands.
				updLight();//update
				XunfeiTts.get(appContext).play(light);//try
			}
		});
		
		
		
	}

	/**
	 * Exactly one of the two buttons is visible: an empty path shows select, and any other path
	 * shows delete.
	 */
	private void setButton(String filePath) {
		if( StringUtil.isEmpty(filePath) ){
			select_file.setVisibility(View.VISIBLE);
			delete_file.setVisibility(View.GONE);
		}else{
			select_file.setVisibility(View.GONE);
			delete_file.setVisibility(View.VISIBLE);
		}
	}
	
	private void clear(){
		filePath.setText("");
		// Only the bean and the screen are cleared. LightDao is not called, so the stored path
		// stays until updLight saves.
		light.setFilePath("");
		setButton("");
			
	}
	
	private void showChooser() {
		// 外部存储已挂载时才打开文件选择
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			startActivityForResult(fileChooserIntent, REQUEST_CODE);
		}


	}

	/**
	 * This method is invoked when the sub activity has ended and control is returned to this activity.
	 * 
	 * This app uses this method to see if the file picker (FileChooserActivity.class) has returned with a selected file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//检测File Chooser返回的结果---------------------------------------------------------------------------------------
		if( resultCode == Activity.RESULT_CANCELED ){
			// A cancel shows the no-file toast, whatever the request code.
			showShortToast(getText(R.string.open_file_none).toString());
		}
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			// The chooser returns the path in the EXTRA_FILE_CHOOSER extra. The path goes into the
			// bean but is not saved until updLight runs.
			String pptPath = intent.getStringExtra(EXTRA_FILE_CHOOSER);
			if (pptPath != null) {
				filePath.setText(pptPath);
				light.setFilePath(pptPath);
				setButton(pptPath);
				Toast.makeText(this,"设置语音: "+pptPath,500).show();
			} else {
				showShortToast(getText(R.string.open_file_failed).toString());
			}

		}
	}




	boolean isUpdate = false;
	LightDao lightDao;
	private void updLight(){
		// Text or an audio file is required. With both empty, nothing is saved.
		if(StringUtil.isEmpty(content.getText().toString()) && StringUtil.isEmpty(light.getFilePath())){
			UIHelper.ToastMessage(appContext, "请输入内容或者选择录音文件");
			return;
		}
		if(!StringUtil.isEmpty(content.getText().toString())){//把歌词的分号换为英文
			// Full-width semicolons become ASCII ones, so 左转；直行 is saved as 左转;直行.
			light.setContent(content.getText().toString().replaceAll("；", ";").replaceAll("；\n", ";\n"));//这里的;就是英文的;
		}else{
			// Empty text is stored as an empty string, which is allowed here because a file path
			// is set.
			light.setContent("");
		}
		
		lightDao.update(light);
		// Arms the back-button reminder.
		isUpdate = true;
		UIHelper.ToastMessage(appContext, "保存成功");
	}
	
}
