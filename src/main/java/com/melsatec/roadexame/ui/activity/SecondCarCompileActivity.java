/*
 * Drives a two-step screen that enters a used car listing and then attaches its photos. The first
 * step validates the form into secondCarBean, and setSecondCard sends it with
 * SecondCarAddAsyncTask; on success the form panel hides, the photo panel shows and the next
 * button reads "提交". Each of eight image slots opens the camera or gallery, and the returned
 * picture is saved as a PNG and uploaded under the bean's second_id, with the slot carried in
 * CUR_POSITION across the activity result. A one-shot location fix fills the plate area, and while
 * the user's bind flag is 0 an SMS-verified phone-binding dialog replaces submission.
 */
package com.melsatec.roadexame.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SpinnerAdapter;
import com.melsatec.roadexame.adapter.SpinnerAdapter.IOnItemSelectListener;
import com.melsatec.roadexame.asynctask.http.SecondCarAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.SmsAsyncTask;
import com.melsatec.roadexame.asynctask.http.UpdateBindMobileAsyncTask;
import com.melsatec.roadexame.asynctask.http.UploadCarImgAsyncTask;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.SecondCarList;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.dialog.DateTimeDialog;
import com.melsatec.roadexame.ui.dialog.DateTimeDialog.MyOnDateSetListener;
import com.melsatec.roadexame.util.FileUtils;
import com.melsatec.roadexame.util.ImageTools;
import com.melsatec.roadexame.util.ImageUtils;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;
import com.melsatec.roadexame.view.SingleSelectDialog;
import com.melsatec.roadexame.view.SpinerPopWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecondCarCompileActivity extends BaseActivity implements OnClickListener,
        IOnItemSelectListener, MyOnDateSetListener {

	/**
	 * Month picker; its confirm callback lands in this activity's onDateSet, which stores
	 * manufacture_date.
	 */
	private DateTimeDialog dateTimeDialog;

	private EditText et_car_type, et_price, et_mileage, et_student_count,
			et_address, et_manage_cost, et_describe, dialog_code, dialog_mobile, dialog_name;;
	private TextView tv_manufacture_date, tv_car_area, tv_car_condition,
			btn_next,tv_getvercode;
	
	/**
	 * Drives the 59-second countdown on the bind dialog's code button; created once in onCreate,
	 * reused by every dialogBind, and cancelled in onDestroy.
	 */
	private TimeCount time;
	private RadioGroup rg_fuel_type, rg_gear_box_type;
	private RadioButton[] fuelTypeBtns, gearBoxTypeBtns;
	private CheckBox cb_attachment_1, cb_attachment_2, cb_attachment_3,
			cb_attachment_4;

	/**
	 * Holds the four attachment boxes in order, so each listener can read its own label by index.
	 */
	private CheckBox[] attachmentBtns;
	/**
	 * Code returned by the last successful SMS request; the bind dialog compares the typed code
	 * against it, and it stays null until a request succeeds.
	 */
	String vercode_str;

	/**
	 * ll_process_1 is the form step and ll_process_2 the photo step; whether ll_process_2 is
	 * visible decides if back and head-back warn before leaving.
	 */
	private LinearLayout ll_process_1, ll_process_2;

	// 设备定位
	BDLocation location;
	/**
	 * Set to null both after the first fix and in onDestroy, so each place checks it before
	 * stopping.
	 */
	public LocationClient mLocationClient;
	MyLocationListener mBaiduListener;
	/**
	 * Set to 1 just before setBindMobile, which sends it as a string.
	 */
	int is_bind_mobile;
	
	// 相册处理
	private int CUR_POSITION = 0;
	BitmapManager bmpManager;
	private ImageView car_img1, car_img2, car_img3, car_img4, car_img5,
			car_img6, car_img7, car_img8;

	/**
	 * Starts empty for a new listing and is replaced by the passed bean in edit mode; fillBean
	 * writes into it and image uploads read its second_id, so uploads use whatever id fillBean
	 * last set.
	 */
	private SecondCarBean secondCarBean;

	private static final int SCALE = 1;// 照片缩小比例
	/**
	 * Points at the camera output file; setAvatar rebuilds the same path from tempImg rather than
	 * reading this field.
	 */
	private Uri addrUri;
	/**
	 * Fixed name on the external storage root, so every capture overwrites the previous temporary
	 * file.
	 */
	private String tempImg = "kemu3temp.jpg";
	private Context mContext;

	/**
	 * Form values kept outside the widgets. fuelType and gearBoxType start at the labels of the
	 * buttons initAction checks by default; attachment is a semicolon-joined list of checked box
	 * labels; type holds the launching Type extra.
	 */
	private String fuelType = "汽油", gearBoxType = "自动", car_condition = "",
			attachment = "", manufacture_date = "", type = "", car_area_code = "";
	/**
	 * Read from the stored USER_ID setting, default "0", and sent both as the bean's coach id and
	 * with every image upload.
	 */
	private int coach_id;

//	 / ------------------------------------------------查询列表信息 ----------------------

	private List<String> mListType = new ArrayList<String>();

	/**
	 * Both are built in setSpinner, which must run before showSpinWindow.
	 */
	private SpinnerAdapter mAdapter;
	private SpinerPopWindow mSpinerPopWindow;
	
//	设置模式对话框    
	private AlertDialog myDialog = null;
	
    /**
     * True once any slot has an image, either prefilled in edit mode or uploaded here; it decides
     * between leaving and showing the no-image dialog.
     */
    private boolean isImage = false;
    /**
     * Guards the location callback so only the first non-null fix is acted on.
     */
    private boolean isLocation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_second_car_compile);
		ConfigDao.get();
		coach_id = Integer.parseInt(ConfigDao.get("USER_ID","0"));
		mContext = this;
		secondCarBean = new SecondCarBean();

		// 页头
		LinearLayout ImageView = (LinearLayout) findViewById(R.id.head_back);
		// While the photo step is shown and no image exists yet, a warning dialog opens instead of
		// closing; otherwise the activity finishes. onKeyDown applies the same rule to the back
		// key.
		ImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ll_process_2.getVisibility() == View.VISIBLE&&!isImage){
					dialoExit();
				} else {
					finish();
				}

			}

		});
		LinearLayout shangc = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		// Submits the form directly, the same path the next button takes before its label changes.
		shangc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSecondCard();
			}

		});

		time = new TimeCount(59000, 1000);// 构造CountDownTimer对象
				
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.user_center_default_avatar));

		dateTimeDialog = new DateTimeDialog(SecondCarCompileActivity.this,
				null, this);

		type = getIntent().getStringExtra("Type");
		// Order matters: init must find the views before initAction wires them, and setInfoView
		// must follow initAction so the bean's values replace the default radio checks.
		init();
		initAction();
		// In edit mode the passed bean replaces the empty one, and fillBean later keeps its
		// second_id instead of generating a new one.
		if ("SecondCarDetails".equals(type)) {
			secondCarBean = (SecondCarBean) getIntent().getSerializableExtra(
					"SecondCarBean");
			setInfoView();
		}
		setSpinner();
		initLoc();
	}
	
	/**
	 * 详细信息回填
	 */
	private void setInfoView() {
		// Copies the bean into the form. Numbers become text with + "". Fields the listeners
		// normally set are assigned directly, because programmatic checks do not run the radio
		// click listeners and the checkbox listeners skip unpressed changes.
		et_car_type.setText(secondCarBean.getCar_type());
		et_price.setText(secondCarBean.getPrice() + "");
		et_mileage.setText(secondCarBean.getMileage() + "");
		et_student_count.setText(secondCarBean.getStudent_count() + "");
		et_address.setText(secondCarBean.getAddress());
		et_manage_cost.setText(secondCarBean.getManage_cost()+"");
		et_describe.setText(secondCarBean.getDescribe());

		tv_car_area.setText(secondCarBean.getCar_area());
		manufacture_date = secondCarBean.getManufacture_date();
		tv_manufacture_date.setText(manufacture_date);
		car_condition = secondCarBean.getCar_condition();
		tv_car_condition.setText(car_condition);

		fuelType = secondCarBean.getFuel_type();
		// Only the three known fuel labels select a button; any other value stays in fuelType
		// while the group keeps its default first button.
		if ("汽油".equals(fuelType)) {
			rg_fuel_type.check(R.id.fuel_type_1);
		} else if ("天然气".equals(fuelType)) {
			rg_fuel_type.check(R.id.fuel_type_2);
		} else if ("混合".equals(fuelType)) {
			rg_fuel_type.check(R.id.fuel_type_3);
		}

		gearBoxType = secondCarBean.getGear_box_type();
		if ("自动".equals(gearBoxType)) {
			rg_gear_box_type.check(R.id.gear_box_type_1);
		} else if ("手动".equals(gearBoxType)) {
			// The manual option is checked through the group's second child rather than by id.
			rg_gear_box_type.check(rg_gear_box_type.getChildAt(1).getId());
		}

		// Each label found anywhere in the stored string ticks its box; the string itself is kept
		// as the starting list for later toggles.
		if (!StringUtil.isEmpty(secondCarBean.getAttachment())) {
			attachment = secondCarBean.getAttachment();
			if (attachment.indexOf("导航仪") != -1) {
				cb_attachment_1.setChecked(true);
			}
			if (attachment.indexOf("路考仪") != -1) {
				cb_attachment_2.setChecked(true);
			}
			if (attachment.indexOf("GPS") != -1) {
				cb_attachment_3.setChecked(true);
			}
			if (attachment.indexOf("真皮座椅") != -1) {
				cb_attachment_4.setChecked(true);
			}
		}
		// Any non-empty stored path marks isImage, so leaving the photo step does not warn, and
		// loads the picture from the image host plus that path.
		if (!StringUtil.isEmpty(secondCarBean.getCar_img1())) {
			isImage = true;
			bmpManager.loadBitmap("http://img.example"
					+ secondCarBean.getCar_img1(), car_img1);
		}
		if (!StringUtil.isEmpty(secondCarBean.getCar_img2())) {
			isImage = true;
			bmpManager.loadBitmap("http://img.example"
					+ secondCarBean.getCar_img2(), car_img2);
		}
		if (!StringUtil.isEmpty(secondCarBean.getCar_img3())) {
			isImage = true;
			bmpManager.loadBitmap("http://img.example"
					+ secondCarBean.getCar_img3(), car_img3);
		}
		if (!StringUtil.isEmpty(secondCarBean.getCar_img4())) {
			isImage = true;
			bmpManager.loadBitmap("http://img.example"
					+ secondCarBean.getCar_img4(), car_img4);
		}
		if (!StringUtil.isEmpty(secondCarBean.getCar_img5())) {
			isImage = true;
			bmpManager.loadBitmap("http://img.example"
					+ secondCarBean.getCar_img5(), car_img5);
		}
		if (!StringUtil.isEmpty(secondCarBean.getCar_img6())) {
			isImage = true;
			bmpManager.loadBitmap("http://img.example"
					+ secondCarBean.getCar_img6(), car_img6);
		}
		if (!StringUtil.isEmpty(secondCarBean.getCar_img7())) {
			isImage = true;
			bmpManager.loadBitmap("http://img.example"
					+ secondCarBean.getCar_img7(), car_img7);
		}
		if (!StringUtil.isEmpty(secondCarBean.getCar_img8())) {
			isImage = true;
			bmpManager.loadBitmap("http://img.example"
					+ secondCarBean.getCar_img8(), car_img8);
		}

	}

	/**
	 * Binds every widget field; everything else in onCreate relies on these being set first.
	 */
	private void init() {
		et_car_type = (EditText) findViewById(R.id.et_car_type);
		et_price = (EditText) findViewById(R.id.et_price);
		et_mileage = (EditText) findViewById(R.id.et_mileage);
		et_student_count = (EditText) findViewById(R.id.et_student_count);
		et_address = (EditText) findViewById(R.id.et_address);
		et_manage_cost = (EditText) findViewById(R.id.et_manage_cost);
		et_describe = (EditText) findViewById(R.id.et_describe);
		tv_manufacture_date = (TextView) findViewById(R.id.tv_manufacture_date);
		tv_car_area = (TextView) findViewById(R.id.tv_car_area);
		tv_car_condition = (TextView) findViewById(R.id.tv_car_condition);
		btn_next = (TextView) findViewById(R.id.btn_next);
		rg_fuel_type = (RadioGroup) findViewById(R.id.rg_fuel_type);
		rg_gear_box_type = (RadioGroup) findViewById(R.id.rg_gear_box_type);
		cb_attachment_1 = (CheckBox) findViewById(R.id.cb_attachment_1);
		cb_attachment_2 = (CheckBox) findViewById(R.id.cb_attachment_2);
		cb_attachment_3 = (CheckBox) findViewById(R.id.cb_attachment_3);
		cb_attachment_4 = (CheckBox) findViewById(R.id.cb_attachment_4);

		car_img1 = (ImageView) findViewById(R.id.car_img1);
		car_img2 = (ImageView) findViewById(R.id.car_img2);
		car_img3 = (ImageView) findViewById(R.id.car_img3);
		car_img4 = (ImageView) findViewById(R.id.car_img4);
		car_img5 = (ImageView) findViewById(R.id.car_img5);
		car_img6 = (ImageView) findViewById(R.id.car_img6);
		car_img7 = (ImageView) findViewById(R.id.car_img7);
		car_img8 = (ImageView) findViewById(R.id.car_img8);

		ll_process_1 = (LinearLayout) findViewById(R.id.ll_process_1);
		ll_process_2 = (LinearLayout) findViewById(R.id.ll_process_2);

	}

	private void initAction() {
		// This default check matches the initial value of fuelType, just as the gear box default
		// matches gearBoxType.
		rg_fuel_type.check(R.id.fuel_type_1);//默认是汽油
		fuelTypeBtns = new RadioButton[3];
		// Takes the group's first three children as the buttons; each stores its index in its tag
		// so the listener can find its own label.
		for (int i = 0; i < 3; i++) {
			fuelTypeBtns[i] = (RadioButton) rg_fuel_type.getChildAt(i);
			fuelTypeBtns[i].setTag(i);
			fuelTypeBtns[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// The selected button's label becomes fuelType, so the text the button shows
					// is what fillBean sends.
					fuelType = fuelTypeBtns[pos].getText().toString().trim();
				}

			});
		}

		rg_gear_box_type.check(R.id.gear_box_type_1);
		gearBoxTypeBtns = new RadioButton[2];
		for (int i = 0; i < 2; i++) {
			gearBoxTypeBtns[i] = (RadioButton) rg_gear_box_type.getChildAt(i);
			gearBoxTypeBtns[i].setTag(i);
			gearBoxTypeBtns[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					gearBoxType = gearBoxTypeBtns[pos].getText().toString().trim();
				}

			});
		}
		
		attachmentBtns = new CheckBox[] { cb_attachment_1, cb_attachment_2,
				cb_attachment_3, cb_attachment_4 };

		for (int i = 0; i < attachmentBtns.length; i++) {
			// The index is copied into a final local so the anonymous listener can capture it.
			final int pos = i;

			attachmentBtns[i]
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Skips changes not made by touch, such as setChecked in setInfoView,
							// so prefilled labels are not appended a second time.
							if (!buttonView.isPressed())
								return;
							// Checking appends the label after a semicolon, or starts the list
							// when it is empty; for example "" then A then B gives "A;B".
							if (isChecked) {
								if (!StringUtil.isEmpty(attachment)) {
									attachment = attachment
											+ ";"
											+ attachmentBtns[pos].getText()
													.toString().trim();
								} else {
									attachment = attachmentBtns[pos].getText().toString().trim();
								}
							} else {
								// Unchecking removes the label text and then tidies separators.
								// Example: "A;B;C" minus B gives "A;;C", and collapsing ";;" gives
								// "A;C"; removing A instead gives ";B;C", and the leading
								// semicolon is cut to give "B;C"; removing the last item cuts a
								// trailing one.
								if (attachment.indexOf(attachmentBtns[pos]
										.getText().toString().trim()) != -1) {
									attachment = attachment.replace(attachmentBtns[pos]
											.getText().toString().trim(), "");
									attachment = attachment.replace(";;", ";");
									if (attachment.startsWith(";")) {
										attachment = attachment.substring(1);
									}
									if (attachment.endsWith(";")) {
										attachment = attachment.substring(0, attachment.length() - 1);
									}
								}
							}
						}
					});
		}

	}

	/**
	 * Dispatches clicks by view id. The eight image views map to slot indexes 0 to 7, which later
	 * choose both the upload slot and the image view to refresh.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.car_img1:
			setCarImg(0);
			break;
		case R.id.car_img2:
			setCarImg(1);
			break;
		case R.id.car_img3:
			setCarImg(2);
			break;
		case R.id.car_img4:
			setCarImg(3);
			break;
		case R.id.car_img5:
			setCarImg(4);
			break;
		case R.id.car_img6:
			setCarImg(5);
			break;
		case R.id.car_img7:
			setCarImg(6);
			break;
		case R.id.car_img8:
			setCarImg(7);
			break;
		case R.id.bt_dropdown:
			showSpinWindow();
			break;
		case R.id.rl_manufacture_date:
			dateTimeDialog.hideOrShow();
			break;
		case R.id.rl_car_area:
			// Request code 2 pairs with result code 2 in onActivityResult, which reads cityName
			// and cityCode from the returned intent.
			Intent intent2 = new Intent(this, CitySelectActivity.class);
			intent2.putExtra("Type", "SecondCar");
			startActivityForResult(intent2, 2);
			break;
		case R.id.ll_btn_next:
			//如果上传页面处于显示状态
			if("提交".equals(btn_next.getText().toString().trim())){
				if(isImage){
					UIHelper.ToastMessage(appContext, "上传成功！");
					Intent intent = new Intent(this, SecondCarActivity.class);
					startActivity(intent);
					finish();
				}else{
					dialoExit();
				}
			}else{
				setSecondCard();
			}
		
			break;
		default:
			break;
		}

	}

	/**
	 * 相机、相册
	 * @param position
	 */
	private void setCarImg(final int position){
		// 设置选择弹出框
		SingleSelectDialog dialog = new SingleSelectDialog(this);
		dialog.setTitle("选择图片类型");
		dialog.setItems(new String[] { "拍照", "从图库选择" }, "",
				new com.melsatec.roadexame.view.SingleSelectDialog.onSubmitClickListener() {

					@Override
					public void onDismiss() {
						
					}

					@Override
					public void onClick(int i, String checkedItem) {
						// The first item maps to case 1 and starts the camera; the second maps to
						// case 2 and opens the gallery.
						switch (i + 1) {
						case 1:
							captureImage(FileUtils.SDPATH,
									position);
							break;
						case 2:
							selectImage(position);
							break;
						}
					}

					@Override
					public void onCancel() {

					}
				});
		dialog.show();
	
		
	}
	
	/**
	 * 调用相机
	 * 
	 * @param path
	 * @param position
	 */
	public void captureImage(String path, int position) {
		// Request code 1 marks a camera result. The camera writes to the tempImg file, and
		// CUR_POSITION is stored before launching because the result callback only receives the
		// request code.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		addrUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), tempImg));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, addrUri);
		CUR_POSITION = position;
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or city selection changes nothing.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		// A city result needs both request and result code 2; any other non-cancelled result,
		// including a city request with a different result code, goes to setAvatar, which acts
		// only on request codes 0 and 1.
		if (requestCode == 2 && resultCode == 2) {
			tv_car_area.setText(data.getStringExtra("cityName"));
			car_area_code = data.getStringExtra("cityCode");
		} else {
			setAvatar(requestCode, data);
		}
	}

	/**
	 * 处理相册、相机返回的图片
	 * 
	 * @param requestCode
	 * @param data
	 */
	public void setAvatar(int requestCode, Intent data) {
		// Decodes the picture, saves and uploads it through savePhotoDj, then recycles the bitmap.
		// Compression finishes synchronously before the recycle. Decode errors are only logged.
		Bitmap photo = null;
		switch (requestCode) {
		// 从相册返回的数据
		case 0:
			try {
				// Gallery result: the picked image's Uri arrives in data.
				photo = ImageUtils.getBitmapFormUri(SecondCarCompileActivity.this, data.getData());
				savePhotoDj(photo);
				photo.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// 从相机返回的数据
		case 1:
			try {
				// Camera result: data is not read; the picture is loaded back from the same temp
				// file that captureImage gave the camera.
				File picture = new File(Environment.getExternalStorageDirectory()
						+ File.separator + tempImg);
				photo = ImageUtils.getBitmapFormUri(SecondCarCompileActivity.this, Uri.fromFile(picture));
				savePhotoDj(photo);
				photo.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		}
	}



	@Override
	public void onItemClick(int pos) {
		// Ignores positions outside the five condition labels.
		if (pos >= 0 && pos < mListType.size()) {
			String value = mListType.get(pos);
			tv_car_condition.setText(value.toString());
			car_condition = value.toString();
		}
	}

	/**
	 * Path of the last saved photo; uploadNewImg sends this field, so the save that just ran must
	 * set it first.
	 */
	private String protraitPath;
	
	/**
	 * 保存图片并上传
	 * 
	 * @param photo
	 */
	@TargetApi(12)
	private void savePhotoDj(Bitmap photo) {
		// A null bitmap is skipped without any message.
		if (photo != null) {

			// 新图片名 
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// Names use a one-second timestamp, so two photos saved within the same second get the
			// same file name.
			String cropFileName = "kemu3_car_" + timeStamp + ".png"; 
			protraitPath = ImageUtils.FILE_SAVEPATH
					+ cropFileName;
		 
			// 保存png图片
			File f = new File(ImageUtils.FILE_SAVEPATH);
			// Creates the save folder on first use.
			if (!f.exists()) {
				f.mkdirs();
			}
			File img = new File(f, cropFileName);
			
			try {
				FileOutputStream out = new FileOutputStream(img);
				// The inner finally closes the stream even if compress throws; the outer catch
				// then shows the upload failure toast.
				try {
					photo.compress(Bitmap.CompressFormat.PNG, 50, out);
				} finally {
					out.close();
				}
				// The upload starts only after the file is written and closed; the slot comes from
				// CUR_POSITION, set when the picker was launched.
				uploadNewImg(photo,protraitPath,CUR_POSITION,secondCarBean.getSecond_id());// 提交服务器
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(appContext, "上传失败");
			}
		}
	}
	
	/**
	 * 保存图片并上传
	 * 
	 * @param photo
	 */
	private void savePhoto(Bitmap photo) {
		if (photo != null) {
			// 小图片
			Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth()
					/ SCALE, photo.getHeight() / SCALE);
			// 释放原始图片占用的内存，防止out of memory异常发生
			photo.recycle();

			// 新图片名 
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String cropFileName = "kemu3_car_" + timeStamp + ".jpg";
			protraitPath = ImageUtils.FILE_SAVEPATH
					+ cropFileName;
			try {
				// 保存jpg图片
				ImageUtils.saveImageToSD(appContext, protraitPath, smallBitmap, 100);
			} catch (IOException e) {
				e.printStackTrace();
			}
			uploadNewImg(smallBitmap,protraitPath,CUR_POSITION,secondCarBean.getSecond_id());// 提交服务器

		}
	}

	/**
	 * 更新图像到服务器
	 */
	private void uploadNewImg(Bitmap bitMap, String fileName, final int position, String second_id) {

		// The server slot is 1-based. For example, car_img3 is index 2 and is sent as 3, and on
		// success case 2 loads getCar_img3 into car_img3.
		final UploadCarImgAsyncTask action = new UploadCarImgAsyncTask(
				appContext, protraitPath, position + 1,coach_id,second_id);
 

		action.setOnStatusChangeListener(new UploadCarImgAsyncTask.onStatusChangeListener() {

			@Override
			public void onSuccessful(SecondCarList secondCarList) {
				// A missing or empty list counts as failure; otherwise the first entry carries the
				// refreshed image paths.
				if (secondCarList.getList()==null||secondCarList.getList().size()==0) {
					UIHelper.ToastMessage(appContext, "上传失败");   
					return;
				}
				// Any successful upload lets the user leave the photo step without the warning.
				isImage = true;
				switch (position) {
				case 0:
					bmpManager.loadBitmap(
							"http://img.example"
									+ secondCarList.getList().get(0).getCar_img1(), car_img1);
					break;
				case 1:
					bmpManager.loadBitmap(
							"http://img.example"
									+ secondCarList.getList().get(0).getCar_img2(), car_img2);
					break;
				case 2:
					bmpManager.loadBitmap(
							"http://img.example"
									+ secondCarList.getList().get(0).getCar_img3(), car_img3);
					break;
				case 3:
					bmpManager.loadBitmap(
							"http://img.example"
									+ secondCarList.getList().get(0).getCar_img4(), car_img4);
					break;
				case 4:
					bmpManager.loadBitmap(
							"http://img.example"
									+ secondCarList.getList().get(0).getCar_img5(), car_img5);
					break;
				case 5:
					bmpManager.loadBitmap(
							"http://img.example"
									+ secondCarList.getList().get(0).getCar_img6(), car_img6);
					break;
				case 6:
					bmpManager.loadBitmap(
							"http://img.example"
									+ secondCarList.getList().get(0).getCar_img7(), car_img7);
					break;
				case 7:
					bmpManager.loadBitmap(
							"http://img.example"
									+ secondCarList.getList().get(0).getCar_img8(), car_img8);
					break;

				}
 
			}

			@Override
			public void onProgress(String message) {
 
			}

			@Override
			public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext, errorMessage);
			}
		});
		action.submit();
	}
	
	/**
	 * 填充列表信息
	 */
	private void setSpinner() {
		// Fills the five condition labels; it is called once from onCreate, so the list is not
		// duplicated.
		String[] names = new String[] { "九成新", "八成新", "七成新", "六成新", "五成新"};
		for (int i = 0; i < names.length; i++) {
			mListType.add(names[i]);
		}

		mAdapter = new SpinnerAdapter(SecondCarCompileActivity.this, mListType);
		mAdapter.refreshData(mListType, 0);

		mSpinerPopWindow = new SpinerPopWindow(SecondCarCompileActivity.this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(this);

	}
	 
	/**
	 * 弹出列表
	 */
	private void showSpinWindow() {
		// Matches the popup's width to the condition field and drops the popup below it.
		mSpinerPopWindow.setWidth(tv_car_condition.getWidth());
		mSpinerPopWindow.showAsDropDown(tv_car_condition);
	}

	/**
	 * 从图库选择照片
	 */
	public void selectImage(int position) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// Request code 0 marks a gallery result.
		CUR_POSITION = position;
		startActivityForResult(intent, 0); 
	}
	
	/**
	 * 从图库选择照片
	 */
	public void selectImageDj(int position) {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	/**
	 * 填充对象
	 */
	private boolean fillBean() {
		// Checks run in a fixed order and stop at the first problem with a toast, returning false
		// so setSecondCard sends nothing. A logged-in user whose bind flag is 0 gets the binding
		// dialog before any field is checked.
		if(appContext.getLoginUser()!=null&&appContext.getLoginUser().getIs_bind_mobile()==0){
			dialogBind();
			return false;
		}
		String car_type = et_car_type.getText().toString().trim();
		if(StringUtil.isEmpty(car_type)){
			ToastHelper.ToastMessage(mContext, "请填写品牌！");
			return false;
		}
		String price = et_price.getText().toString().trim();
		if(StringUtil.isEmpty(price)){
			ToastHelper.ToastMessage(mContext, "请填写价格！");
			return false;
		}
		// Price and mileage are required and must pass StringUtil.isNumeric.
		if (!StringUtil.isNumeric(price)) {
			showShortToast("价格只能是数字");
			return false;
		}
		if(StringUtil.isEmpty(manufacture_date)){
			ToastHelper.ToastMessage(mContext, "请选择出厂年月！");
			return false;
		}
		String mileage = et_mileage.getText().toString().trim();
		if(StringUtil.isEmpty(mileage)){
			ToastHelper.ToastMessage(mContext, "请填写行驶里程！");
			return false;
		}
		if (!StringUtil.isNumeric(mileage)) {
			showShortToast("行驶里程只能是数字");
			return false;
		}
		// The area text comes from the city picker or from the location fix.
		String car_area = tv_car_area.getText().toString().trim();
		if(StringUtil.isEmpty(car_area)){
			ToastHelper.ToastMessage(mContext, "请选择车牌地区！");
			return false;
		}
        
		String student_count = et_student_count.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String manage_cost = et_manage_cost.getText().toString().trim();
		
		// Student count and management cost are optional and are checked only when filled. Only
		// student count is parsed to an int; price, mileage and management cost are stored as
		// strings.
		if(!StringUtil.isEmpty(student_count)) {
			if (!StringUtil.isNumeric(student_count)) {
				showShortToast("学员数只能是数字");
				return false;
			}
			secondCarBean.setStudent_count(Integer.parseInt(student_count));
		}
	 
		if(!StringUtil.isEmpty(manage_cost)){
			if (!StringUtil.isNumeric(manage_cost)) {
				showShortToast("管理费用只能是数字");
				return false;
			} 
		}
		 
		String describe = et_describe.getText().toString().trim();
		describe = StringUtil.isEmpty(describe) ? "" : describe;

		// Each successful fillBean gives a new listing a fresh UUID, so saving again from step one
		// produces a new id; edit mode keeps the passed id.
		if (!"SecondCarDetails".equals(type)) {
			secondCarBean.setSecond_id(UUIDTool.getUUID());
		}

		secondCarBean.setCar_type(car_type);
		secondCarBean.setPrice(price);
		secondCarBean.setManufacture_date(manufacture_date);
		secondCarBean.setMileage(mileage);
		secondCarBean.setFuel_type(fuelType);
		secondCarBean.setGear_box_type(gearBoxType);
		secondCarBean.setCar_condition(car_condition); 
		secondCarBean.setCar_area(car_area);
		secondCarBean.setCar_area_code(car_area_code);
		secondCarBean.setAddress(address);
		secondCarBean.setManage_cost(manage_cost);
		secondCarBean.setAttachment(attachment);
		secondCarBean.setDescribe(describe);
		secondCarBean.setCoach_id(coach_id);
		// The mobile is read from the logged-in user at submit time.
		secondCarBean.setMobile(appContext.getLoginUser().getPhone());

		return true;

	}

	/**
	 * Saves the listing. Only on success does the screen switch to the photo step, whose uploads
	 * are sent with the same second_id. Progress shows the loading dialog, and both success and
	 * error dismiss it.
	 */
	private void setSecondCard() {
		if (!fillBean()) {
			return;
		}
		final SecondCarAddAsyncTask task = new SecondCarAddAsyncTask(
				appContext, secondCarBean);

		task.setOnStatusChangeListener(new SecondCarAddAsyncTask.onStatusChangeListener() {

			@Override
			public void onSuccessful(int class_id) {
				dismissLoadingDialog();
				ll_process_1.setVisibility(View.GONE);
				ll_process_2.setVisibility(View.VISIBLE);
				btn_next.setText("提交");
			}

			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在上传,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
				dismissLoadingDialog();
			}
		});
		task.submit();
	}

//	出厂年月对话框中的确定提交回调

	@Override
	public void onDateSet(Date date) {
		// Keeps only the year and month, as a four-digit year, a dash and a two-digit month, both
		// for display and for the bean.
		SimpleDateFormat dataSdf = new SimpleDateFormat("yyyy-MM");
		tv_manufacture_date.setText(dataSdf.format(date));
		manufacture_date = dataSdf.format(date);
	}


	private void initLoc() {

		// Started once from onCreate; MyLocationListener stops it after the first non-null fix,
		// whether or not that fix has a city.
		mLocationClient = new LocationClient(mContext); // 实例化LocationClient类
		iniLocOption();// 设置定位参数
		mBaiduListener = new MyLocationListener(); // 监听函数，定位到城市时回填车牌地区
		mLocationClient.registerLocationListener(mBaiduListener); // 注册监听函数
		location = new BDLocation();
		mLocationClient.start();
	}

	/**
	 * Cancels the countdown, dismisses whichever dialog myDialog last held, and stops location if
	 * the listener has not already done so, so none of them outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		time.cancel();
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * 百度定位选项
	 */
	private void iniLocOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(Constants.SCANSPEED); // 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(false); // 返回的定位结果不包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		// This later call replaces the earlier false, so results carry the address data that
		// getCity and getCityCode read.
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setIsNeedLocationDescribe(true); // 返回的定位结果包含地址描述
		mLocationClient.setLocOption(option);
	}

	/**
	 * 百度接口地图监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
            LogUtils.d("MyLocationListener");
			if (location == null)
				return;
            // Only the first non-null location is used. It fills the area name and code when a
            // city is present, then stops and drops the client, so later scan results are ignored.
            if(!isLocation){
            	isLocation = true;
            	if(!StringUtil.isEmpty(location.getCity())){
        			tv_car_area.setText(location.getCity());
        			car_area_code = location.getCityCode();
        		}
                if (mLocationClient != null) {
        			mLocationClient.stop();
        			mLocationClient = null;
        		}
            }
		}
	}
	
	/**
	 * 填写电话对话框
	 */
	public void dialogBind(){
		// myDialog is shared with dialoExit; onDestroy dismisses whichever of the two opened last.
		myDialog = new AlertDialog.Builder(this).create();

		// Giving the dialog an input view before show() keeps its window able to raise the soft
		// keyboard for the inputs set afterwards. The inflated layout replaces the content only
		// after show() has created the window.
		myDialog.setView(new EditText(this));
		myDialog.show();

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_bind_mobile, null);

		dialog_mobile = (EditText) view.findViewById(R.id.dialog_input_mobile);
		dialog_name = (EditText) view.findViewById(R.id.dialog_input_name);
		dialog_code = (EditText) view.findViewById(R.id.dialog_input_key);
		tv_getvercode = (TextView) view.findViewById(R.id.tv_getvercode);

		myDialog.getWindow().setContentView(view);
 		
		tv_getvercode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the number format first; for a valid number it disables the button,
				// starts the countdown, then requests the code.
				String mobile = dialog_mobile.getText().toString();
				
				if(StringUtil.isEmpty(mobile)||!StringUtil.isMobileNO(mobile)){
					ToastHelper.ToastMessage(appContext, "手机号格式错误，请重新输入");
					dialog_mobile.setText("");
					return;
				}
				tv_getvercode.setEnabled(false);
				time.start();
				getVercode(mobile);
			}

		});

		myDialog.getWindow().findViewById(R.id.dialog_bind_no)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Confirm checks, in order, the name, the mobile format, the typed code,
						// that a code was received, and that the two codes match; the first
						// failure shows a toast and keeps the dialog open.
						String name = dialog_name.getText().toString();
						
						if(StringUtil.isEmpty(name)){
							ToastHelper.ToastMessage(appContext, "请输入真实姓名！");
							return;
						}
						
						String mobile = dialog_mobile.getText().toString();

						if(StringUtil.isEmpty(mobile)||!StringUtil.isMobileNO(mobile)){
							ToastHelper.ToastMessage(appContext, "请输入正确的手机号码！");
							return;
						}
						String vercode = dialog_code.getText().toString();
						if(StringUtil.isEmpty(vercode)){
							ToastHelper.ToastMessage(appContext, "请输入验证码！");
							return;
						}
						if(StringUtil.isEmpty(vercode_str)){
							ToastHelper.ToastMessage(appContext, "获取验证码失败，请重新获取！");
							return;
						}
						if(!vercode_str.equals(vercode)){
							ToastHelper.ToastMessage(appContext, "验证码错误！");
							return;
						}
						
						// On a match the dialog closes and the bind request goes out with flag 1.
						myDialog.dismiss();
						
						is_bind_mobile = 1;
						setBindMobile(mobile,name);
					}

				});
		myDialog.getWindow().findViewById(R.id.dialog_bind_off)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}
	
	private void setBindMobile(String mobile,String realname){
		// Sends the mobile, the bind flag and the real name; on success the returned user info is
		// saved through appContext.
		final UpdateBindMobileAsyncTask task = new UpdateBindMobileAsyncTask(appContext, mobile,String.valueOf(is_bind_mobile),realname);

		task.setOnStatusChangeListener(new UpdateBindMobileAsyncTask.onStatusChangeListener() {

			@Override
			public void onSuccessful(UserInfo userInfo) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "手机绑定成功");
				appContext.saveUserInfo(userInfo, false);
			}

			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
			}
		});
		task.submit();
	}
	
	private void getVercode(String mobile) {
		// On success only the code is stored; the countdown keeps running until it ends by itself.
		final SmsAsyncTask task = new SmsAsyncTask(appContext,mobile, "2");

		task.setOnStatusChangeListener(new SmsAsyncTask.onStatusChangeListener() {

			@Override
			public void onSuccessful(String vercode) {
				vercode_str = vercode;
			}

			@Override
			public void onProgress(String message) {
 
			}

			@Override
			public void onError(String errorMessage) {
				// A failed request stops the countdown and restores the button so the user can
				// retry at once.
				time.cancel();
				tv_getvercode.setText("获取验证码");
				tv_getvercode.setEnabled(true);
				UIHelper.ToastMessage(appContext, errorMessage);
			}
		});
		task.submit();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back follows the same rule as head-back and is consumed; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
 
				if(ll_process_2.getVisibility() == View.VISIBLE&&!isImage){
					dialoExit();
				} else {
					finish();
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回上传
	 */
	public void dialoExit() {
		// Warning shown when leaving the photo step with no image; both buttons only close it, so
		// the user stays on this screen.
		myDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView so the window already exists and the inflated layout
		// replaces its default content.
		myDialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm,
				null);
		TextView title = (TextView) view
				.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(view);
		title.setText("未上传图片");
		info.setText("未上传图片，该信息将不能发布。");
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();

					}
				});

		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}
		
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Built in onCreate with 59000 ms in total and a 1000 ms step.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
 

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds by integer division; for example, 58999 ms left shows 58.
			tv_getvercode.setText("剩余" + millisUntilFinished / 1000 +"秒");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown runs out, the label resets and the button can be pressed again.
			tv_getvercode.setText("获取验证码");
			tv_getvercode.setEnabled(true);
		}
	}
	

}
