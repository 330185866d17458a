/*
 * Screen for adding a student by hand or editing a stored one, chosen by whether the "TYPE" extra
 * equals "manuallyAdd". In edit mode the record is loaded from StudentDao and copied into the
 * form; in add mode a fresh StudentBean starts at the subject given by "pageIdx". Pickers for
 * subject, fee, dates, stage button and avatar write into studentBean or into the fields
 * subjectId, enter_time, stage_finish_time and pay_status, and save() copies those fields into the
 * bean. The bean is uploaded as a one-item JSON list by AddStudentInfoAsyncTask. Only after the
 * server reports success is the local table inserted or updated and the activity finished with
 * RESULT_OK.
 */
package com.melsatec.roadexame.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.AddStudentInfoAsyncTask;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.ui.dialog.DateTimeDialog;
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.ImageUtils;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;
import com.melsatec.roadexame.view.CircleImageView;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 学员上传
 * 
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StudentCompileActivity extends BaseActivity implements
		DateTimeDialog.MyOnDateSetListener {

	private LinearLayout ll_stage_finish_time;
	private Bitmap protraitBitmap;
	private CircleImageView avatar;
	private DateTimeDialog dateTimeDialog;
	/**
	 * Path for the full-size camera photo, rebuilt with a new timestamp on each avatar tap.
	 */
	private String oriFilePath;
	/**
	 * Internal-storage path where the cropped avatar is written; it becomes the bean's avatar
	 * value after a successful crop.
	 */
	private String protraitPath;
	private StudentDao studentDao;
	private String studentId;
	private StudentBean studentBean;
	private Uri cropUri;
	/**
	 * Camera output target; request code 1 reads it back because the camera writes to this URI
	 * instead of returning image data.
	 */
	private Uri origUri;
	BitmapManager bmpManager;
	private TextView tv_head;
	private TextView tv_stage;
	private TextView tv_stage_finish_time;
	private TextView tv_stu_entertime;
	private TextView tv_stu_pay;
	private TextView tv_stu_subject;
	private Button bt_stage1, bt_stage2, bt_stage3, bt_stage4, bt_stage5,
			bt_stage6;
	private Button[] btArr;
	private LinearLayout ll_stu_pay;
	private LinearLayout ll_stu_sub;
	private EditText et_stu_archive;
	
	private EditText et_stu_idcard;
	private EditText et_stu_name;
	private EditText et_stu_phone;
	private EditText et_stu_remark;
	private AlertDialog myDialog = null;
	/**
	 * Subject labels indexed by subjectId, from 0 (consultation) to 5 (graduated); an index
	 * outside 0..5 throws when looked up.
	 */
	private String[] subArr = null;
	/**
	 * Index into subArr; from 2 upward a "passed previous subject" date applies, so 2 pairs with
	 * the subject-one pass date and 5 with subject four.
	 */
	private int subjectId = 0;
	/**
	 * Decides which field onDateSet fills: false for the entry date, true for the stage finish
	 * date. It must be set before the date dialog is shown.
	 */
	private boolean isStage = false;
	private String enter_time = "";
	private String stage_finish_time = "";
	private String pay_status = "";
	private String manually_add = "";
	/**
	 * tabId and pageIdx come in only in add mode and are handed back to the caller in the result
	 * intent.
	 */
	private String tabId="0";
	private int pageIdx=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_compile);
		findViewById(R.id.setting_head_left_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		findViewById(R.id.setting_head_right_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						save();
					}
				});
		studentBean = new StudentBean();
		dateTimeDialog = new DateTimeDialog(this, null, this);
		// Mode flag read once here and checked again in init(), save() and the upload callback.
		manually_add = getIntent().getStringExtra("TYPE");
		studentDao = StudentDao.getInstance(appContext);
		if ("manuallyAdd".equals((manually_add))) {// 手动添加学生
			// In add mode the page index doubles as the starting subject; for example, page 3
			// starts the student at "科目三".
			pageIdx = getIntent().getIntExtra("pageIdx", 0);
			tabId = getIntent().getStringExtra("TabId");
			subjectId=pageIdx;
		} else {// 学员编辑
			studentId = getIntent().getStringExtra("studentId");
			ConfigDao.get();
			// Looks the student up by id together with the coach id stored under USER_ID, which
			// defaults to "0" when absent.
			studentBean = studentDao.findById(studentId, Integer
					.parseInt(ConfigDao.get("USER_ID", "0")));
		}
		
		// init() runs last because it reads studentBean and subjectId, which both depend on the
		// mode branch above.
		init();
	}

	/**
	 * Binds every view, fills the form from studentBean, and wires all pickers. A non-null mobile
	 * number is what marks the bean as loaded data rather than a new blank one.
	 */
	private void init() {
		et_stu_name = (EditText) findViewById(R.id.et_stu_name);
		et_stu_phone = (EditText) findViewById(R.id.et_stu_phone);
		tv_stu_subject = (TextView) findViewById(R.id.tv_stu_subject);
		avatar = (CircleImageView) findViewById(R.id.avatar);
		et_stu_remark = (EditText) findViewById(R.id.et_stu_remark);
		et_stu_idcard = (EditText) findViewById(R.id.et_stu_idcard);
		tv_stu_pay = (TextView) findViewById(R.id.tv_stu_pay);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_stage = (TextView) findViewById(R.id.tv_stage);
		tv_stage_finish_time = (TextView) findViewById(R.id.tv_stage_finish_time);
		tv_stu_entertime = (TextView) findViewById(R.id.tv_stu_entertime);
		ll_stu_sub = (LinearLayout) findViewById(R.id.ll_stu_sub);
		ll_stu_pay = (LinearLayout) findViewById(R.id.ll_stu_pay);
		ll_stage_finish_time = (LinearLayout) findViewById(R.id.ll_stage_finish_time);
		et_stu_archive = (EditText) findViewById(R.id.et_stu_archive);
		bt_stage1 = (Button) findViewById(R.id.bt_stage1);
		bt_stage2 = (Button) findViewById(R.id.bt_stage2);
		bt_stage3 = (Button) findViewById(R.id.bt_stage3);
		bt_stage4 = (Button) findViewById(R.id.bt_stage4);
		bt_stage5 = (Button) findViewById(R.id.bt_stage5);
		bt_stage6 = (Button) findViewById(R.id.bt_stage6);
		btArr = new Button[] { bt_stage1, bt_stage2, bt_stage3, bt_stage4,
				bt_stage5, bt_stage6 };
		subArr = new String[] { "咨询", "科目一", "科目二", "科目三", "科目四", "毕业" };

		if (studentBean != null && studentBean.getMobile() != null) {
			et_stu_name.setText(studentBean.getName());
			et_stu_phone.setText(studentBean.getMobile());

			// The stored subject indexes subArr directly, so it must lie in 0..5.
			tv_stu_subject.setText(subArr[studentBean.getSubject()]);

			// Subjects 2 to 5 relabel the row as the pass date of the previous subject; for
			// example, subject 3 shows the subject-two pass date. Subjects 0 and 1 hide the row.
			if (studentBean.getSubject() == 2) {
				tv_stage.setText("科目一通过时间");
				if (!StringUtil.isEmpty(studentBean.getStage_finish_time())) {
					tv_stage_finish_time.setText(studentBean
							.getStage_finish_time() + "");
				}
			} else if (studentBean.getSubject() == 3) {
				tv_stage.setText("科目二通过时间");
				if (!StringUtil.isEmpty(studentBean.getStage_finish_time())) {
					tv_stage_finish_time.setText(studentBean
							.getStage_finish_time() + "");
				}
			} else if (studentBean.getSubject() == 4) {
				tv_stage.setText("科目三通过时间");
				if (!StringUtil.isEmpty(studentBean.getStage_finish_time())) {
					tv_stage_finish_time.setText(studentBean
							.getStage_finish_time() + "");
				}
			} else if (studentBean.getSubject() == 5) {
				tv_stage.setText("科目四通过时间");
				if (!StringUtil.isEmpty(studentBean.getStage_finish_time())) {
					tv_stage_finish_time.setText(studentBean
							.getStage_finish_time() + "");
				}
			}

			else {
				ll_stage_finish_time.setVisibility(View.GONE);
			}

			// Carried into save(), so an edit keeps the stored subject, dates and fee unless
			// others are picked.
			subjectId = studentBean.getSubject();
			enter_time = studentBean.getEnter_time();
			stage_finish_time = studentBean.getStage_finish_time();
			pay_status = studentBean.getPay_status();
			if (studentBean.getRemark() != null) {
				et_stu_remark.setText(studentBean.getRemark());
			}
			if (studentBean.getIdcard_no() != null) {
				et_stu_idcard.setText(studentBean.getIdcard_no());
			}
			if (studentBean.getArchive_no() != null) {
				et_stu_archive.setText(studentBean.getArchive_no());
			}
			if (studentBean.getPay_status() != null) {
				tv_stu_pay.setText(studentBean.getPay_status());
			}
			if (studentBean.getEnter_time() != null) {
				tv_stu_entertime.setText(studentBean.getEnter_time());
			}
		}

		// In add mode the stage date defaults to today in yyyy-MM-dd when the starting subject is
		// 2 or more, since a pass date then applies.
		if ("manuallyAdd".equals((manually_add))) {
			tv_head.setText("手动添加");
			tv_stu_subject.setText(subArr[subjectId]);
			if (subjectId >= 2) {
				stage_finish_time = DateUtil.getFormatDate("yyyy-MM-dd");
				tv_stage_finish_time.setText(stage_finish_time);
			}

		}

		tv_stu_entertime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isStage = false;
				showAll();// 显示日期选择
			}
		});

		ll_stu_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog();
			}
		});
		ll_stage_finish_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isStage = true;
				showAll();
			}
		});

		ll_stu_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialogPay();
			}
		});

		// Each stage button whose text equals the bean's stage starts highlighted. Clicking any
		// button resets all of them to the normal style, highlights the clicked one and stores its
		// trimmed text as the stage.
		for (int i = 0; i < btArr.length; i++) {
			if (StringUtil.isEqual(
					String.valueOf((btArr[i].getText())),
					studentBean.getStage())) {
				btArr[i]
						.setBackgroundResource(R.drawable.xyzt_eid_button_sel);
				btArr[i].setTextColor(getResources().getColor(
						R.color.white));
			}
			final int position = i;
			btArr[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int j = 0; j < btArr.length; j++) {
						btArr[j]
								.setBackgroundResource(R.drawable.xyzt_eid_button_nor);
						btArr[j].setTextColor(getResources()
								.getColor(R.color.tab_pitch_on));
					}
					btArr[position]
							.setBackgroundResource(R.drawable.xyzt_eid_button_sel);
					btArr[position].setTextColor(getResources()
							.getColor(R.color.white));
					studentBean
							.setStage(btArr[position].getText().toString().trim());
				}
			});
		}

		// The default avatar drawable is handed to BitmapManager; a stored avatar value is loaded
		// only when it is non-empty.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.user_center_default_avatar));
		String avatarUrl = studentBean.getAvatar();
		if (avatar != null && avatarUrl != null && avatarUrl.length() > 0) {
			bmpManager.loadBitmap(avatarUrl, avatar);
		}
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Image selection needs mounted external storage, because the camera's full-size
				// photo is saved under ImageUtils.FILE_SAVEPATH.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {// 检测sd是否可用
					File savedir = new File(ImageUtils.FILE_SAVEPATH);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					// The shared timestamp ties the original and cropped file names together; for
					// example, a tap yields "kemu3_<ts>.jpg" and "kemu3_crop_<ts>.jpg".
					final String timeStamp = new SimpleDateFormat(
							"yyyyMMddHHmmss").format(new Date());
					String origFileName = "kemu3_" + timeStamp + ".jpg";
					String cropFileName = "kemu3_crop_" + timeStamp + ".jpg";

					protraitPath = v.getContext().getFilesDir()
							+ File.separator + cropFileName;// 裁切完毕图片保存的目录
					oriFilePath = ImageUtils.FILE_SAVEPATH + origFileName;// 初次拍照图片保存目录
					origUri = Uri.fromFile(new File(ImageUtils.FILE_SAVEPATH, origFileName));
					SingleSelectDialog dialog = new SingleSelectDialog(
							StudentCompileActivity.this);
					dialog.setTitle("选择图像...");
					dialog.setItems(new String[] { "拍照", "从图库选择" }, "",
							new SingleSelectDialog.onSubmitClickListener() {

								@Override
								public void onDismiss() {
								}

								@Override
								public void onCancel() {
								}

								@Override
								public void onClick(int position, String text) {
									// Item 0 (take photo) becomes case 1 and launches the camera
									// with request code 1. Item 1 (choose from gallery) becomes
									// case 2 and picks an image with request code 0. These codes
									// select the branch in setAvatar.
									switch (position + 1) {
									case 1:
										Intent intent = new Intent(
												"android.media.action.IMAGE_CAPTURE");// 该方法用于启动照相机
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												origUri);// 保存图片
										startActivityForResult(intent, 1);
										break;
									case 2:
										Intent sdintent = new Intent(
												Intent.ACTION_PICK, null);
										sdintent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(sdintent, 0);
										break;
									default:
										break;
									}
								}
							});
					dialog.show();
				} else {
					UIHelper.ToastMessage(appContext, "SD卡未安装,无法上传头像");
				}
			}
		});

		et_stu_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each field clears its hint while focused and restores it on blur; the same
				// pattern repeats for the fields below.
				if (!hasFocus) {
					((TextView) v).setHint("请输入姓名");
				} else {
					((TextView) v).setHint("");
				}

			}
		});
		et_stu_phone.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView) v).setHint("请输入手机号码");
				} else {
					((TextView) v).setHint("");
				}

			}
		});

		et_stu_remark.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView) v).setHint("请输入备注内容");
				} else {
					((TextView) v).setHint("");
				}

			}
		});

		et_stu_idcard.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView) v).setHint("请输入身份证号码");
				} else {
					((TextView) v).setHint("");
				}

			}
		});

		et_stu_archive.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView) v).setHint("请输入学员的档案号");
				} else {
					((TextView) v).setHint("");
				}

			}
		});

	}

	/**
	 * Subject picker. It reuses the dialog_mobile layout, hiding its mobile section and showing
	 * the six subject rows, whose order matches subArr.
	 */
	public void dialog() {

		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_mobile,
				null);
		LinearLayout dialog_fragment_moblie = (LinearLayout) view
				.findViewById(R.id.dialog_fragment_moblie);
		LinearLayout dialog_stu_compile_sub = (LinearLayout) view
				.findViewById(R.id.dialog_stu_compile_sub);

		LinearLayout dialog_stu_sub0 = (LinearLayout) view
				.findViewById(R.id.dialog_stu_sub0);
		LinearLayout dialog_stu_sub1 = (LinearLayout) view
				.findViewById(R.id.dialog_stu_sub1);
		LinearLayout dialog_stu_sub2 = (LinearLayout) view
				.findViewById(R.id.dialog_stu_sub2);
		LinearLayout dialog_stu_sub3 = (LinearLayout) view
				.findViewById(R.id.dialog_stu_sub3);
		LinearLayout dialog_stu_sub4 = (LinearLayout) view
				.findViewById(R.id.dialog_stu_sub4);
		LinearLayout dialog_stu_sub5 = (LinearLayout) view
				.findViewById(R.id.dialog_stu_sub5);

		LinearLayout[] ll_subArr = new LinearLayout[] { dialog_stu_sub0,
				dialog_stu_sub1, dialog_stu_sub2, dialog_stu_sub3,
				dialog_stu_sub4, dialog_stu_sub5 };
		dialog_fragment_moblie.setVisibility(View.GONE);
		dialog_stu_compile_sub.setVisibility(View.VISIBLE);
		// Setting the window content after show() replaces the layout that AlertDialog installs
		// when it is shown.
		myDialog.getWindow().setContentView(view);

		for (int i = 0; i < ll_subArr.length; i++) {

			final int position = i;
			ll_subArr[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					tv_stu_subject.setText(subArr[position]);
					subjectId=position;
					// Choosing subject 2 or higher shows the stage-date row, resets the date to
					// today and relabels it. This overwrites any date loaded or picked before,
					// while choosing 0 or 1 hides the row but keeps the old stage_finish_time for
					// save().
					if (subjectId>= 2) {
						ll_stage_finish_time.setVisibility(View.VISIBLE);
						stage_finish_time = DateUtil.getFormatDate("yyyy-MM-dd");
						tv_stage_finish_time.setText(stage_finish_time);
						if (subjectId == 2) {
							tv_stage.setText("科目一通过时间");
						} else if (subjectId == 3) {
							tv_stage.setText("科目二通过时间");
						} else if (subjectId == 4) {
							tv_stage.setText("科目三通过时间");
						} else if (subjectId == 5) {
							tv_stage.setText("科目四通过时间");
						}

					} else {
						ll_stage_finish_time.setVisibility(View.GONE);
					}

				}
			});
		}

	}

	/**
	 * Fee dialog, prefilled with the bean's total and paid amounts. It writes the bean only when
	 * both entries parse as floats.
	 */
	public void dialogPay() {
		myDialog = new AlertDialog.Builder(this).create();
		final EditText et = new EditText(this);
		// An EditText view lets the soft keyboard open for the fields of the custom content
		// installed below; this EditText itself is then replaced and never read.
		myDialog.setView(et);
		myDialog.show();

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_mobile,
				null);
		LinearLayout dialog_fragment_moblie = (LinearLayout) view
				.findViewById(R.id.dialog_fragment_moblie);
		LinearLayout dialog_pay = (LinearLayout) view
				.findViewById(R.id.dialog_pay);
		final EditText dialog_apply = (EditText) view
				.findViewById(R.id.dialog_apply);
		final EditText dialog_received = (EditText) view
				.findViewById(R.id.dialog_received);

		dialog_apply.setText(String.valueOf(studentBean.getTotal_amount()));
		dialog_received.setText(String.valueOf(studentBean.getPayed_amount()));
		dialog_fragment_moblie.setVisibility(View.GONE);
		dialog_pay.setVisibility(View.VISIBLE);

		myDialog.getWindow().setContentView(view);
		myDialog.getWindow().findViewById(R.id.dialog_pay_ok)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String apply = dialog_apply.getText().toString().trim();
						if (StringUtil.isEmpty(apply)) {
							ToastHelper.ToastMessage(appContext, "请输入报名费");
							return;
						}
						String received = dialog_received.getText().toString()
								.trim();
						if (StringUtil.isEmpty(received)) {
							ToastHelper.ToastMessage(appContext, "请输入已收费");
							return;
						}

						float payed;
						float total;
						try {
							payed = Float.parseFloat(received);
							total = Float.parseFloat(apply);
						} catch (NumberFormatException e) {
							ToastHelper.ToastMessage(appContext, "请输入正确的金额");
							return;
						}
						studentBean.setPayed_amount(payed);
						studentBean.setTotal_amount(total);
						// The summary keeps the text as typed rather than the parsed floats; for
						// example, apply "3000" and received "1500" give "学费3000/已收1500".
						pay_status = "学费" + apply + "/已收" + received;
						studentBean.setPay_status(pay_status);
						tv_stu_pay.setText(pay_status);
						myDialog.dismiss();
					}
				});

		myDialog.getWindow().findViewById(R.id.dialog_pay_no)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}

	// 获取图片路径
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a cancel is skipped; any other result code goes on to setAvatar.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		setAvatar(requestCode, data);
	}

	/**
	 * Runs the avatar chain: a gallery or camera result (codes 0 and 1) starts a crop, and request
	 * code 2 is treated as the cropped image, read from the "data" extra.
	 */
	public void setAvatar(int requestCode, Intent data) {
		switch (requestCode) {
		case 0: // 图库
			// Gallery results supply the picked image URI through data.getData().
			ImageUtils.startPhotoZoom4Avatar(this, data.getData());
			break;
		case 1: // 拍照
			ImageUtils.startPhotoZoom4Avatar(this, origUri);
			break;
		case 2: // 裁切
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					try {
						// The crop is saved at JPEG quality 80 and then reloaded as a 100x100
						// thumbnail. If saving throws IOException, the stack trace is printed and
						// the bean keeps its previous avatar.
						ImageUtils.saveImageToSD(this, protraitPath, photo, 80); // 保存图片
						protraitBitmap = ImageUtils.loadImgThumbnail(
								protraitPath, 100, 100);// 读取缩略图
						avatar.setImageBitmap(protraitBitmap);
						studentBean.setAvatar(protraitPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Trace.d("没发现裁剪后的图片");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Validates name and phone, copies the form and picker state into studentBean, and starts the
	 * upload. Nothing is stored locally here.
	 */
	public void save() {

		String name = et_stu_name.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			ToastHelper.ToastMessage(appContext, "请输入学生姓名");
			return;
		}
		String phone = et_stu_phone.getText().toString().trim();
		// An empty phone that isMobileNO rejects gets the prompt to enter one; a non-empty number
		// that fails the pattern falls through to the format check below.
		if (StringUtil.isEmpty(phone) && !StringUtil.isMobileNO(phone)) {
			ToastHelper.ToastMessage(appContext, "请输入学生手机");
			return;
		}

		if (!StringUtil.isMobileNO(phone)) {
			ToastHelper.ToastMessage(appContext, "手机号码格式不正确！");
			return;
		}
		String remark = et_stu_remark.getText().toString().trim();
		String idcard = et_stu_idcard.getText().toString().trim();
		String archive = et_stu_archive.getText().toString().trim();
		
		if ("manuallyAdd".equals((manually_add))) {
			// Only a new student gets a fresh UUID; an edit keeps the id loaded in onCreate so the
			// later local update matches the stored row.
			studentBean.setStudent_id(UUIDTool.getUUID());
		}
		
		studentBean.setName(name);
		studentBean.setMobile(phone);
		studentBean.setSubject(subjectId);
		studentBean.setRemark(remark);
		studentBean.setIdcard_no(idcard);
		studentBean.setArchive_no(archive);
		// These fields come from the pickers, or in edit mode from the loaded bean, so untouched
		// pickers keep the stored values.
		studentBean.setEnter_time(enter_time);
		studentBean.setStage_finish_time(stage_finish_time);
		studentBean.setPay_status(pay_status);
		// The coach id is parsed from the USER_ID config entry each time, with "0" when it is
		// absent.
		studentBean.setCoach_id(Integer.parseInt(ConfigDao.get("USER_ID", "0")));

		List<StudentBean> students = new ArrayList<StudentBean>();
		students.add(studentBean);
		addStudents(students);

	}

	/**
	 * Serializes the list to JSON for AddStudentInfoAsyncTask. The loading dialog opens on
	 * progress and closes on error or success.
	 */
	private void addStudents(final List<StudentBean> students) {
		String params = StringUtil.getJsonStringFromObj(students);
		AddStudentInfoAsyncTask task = new AddStudentInfoAsyncTask(appContext,
				params);
		task.setOnStatusChangeListener(new AddStudentInfoAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在上传,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				ToastHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int user_id) {
				dismissLoadingDialog();

				// The local database is written only after the server accepts the upload. Add mode
				// batch-inserts and returns tabId and pageIdx to the caller.
				if ("manuallyAdd".equals((manually_add))) {
					studentDao.batchInsertStudent(students);
					ToastHelper.ToastMessage(appContext, "学员信息保存成功");
					Intent intent = new Intent();
					intent.putExtra("tabId", tabId);
					intent.putExtra("pageIdx", pageIdx);
					StudentCompileActivity.this.setResult(Activity.RESULT_OK, intent);
					StudentCompileActivity.this.finish();
				} else {// 编辑
					// In edit mode the screen closes only if the local update returns true;
					// otherwise it stays open with no message.
					boolean updaeFlag = studentDao.updateAll(studentBean);
					if (updaeFlag) {
						ToastHelper.ToastMessage(appContext, "学员信息保存成功");
						Intent intent = new Intent();
						StudentCompileActivity.this.setResult(Activity.RESULT_OK, intent);
						StudentCompileActivity.this.finish();
					}
				}

			}
		});
		task.submit();
	}

	/**
	 * Toggles the shared date dialog. Callers set isStage first so onDateSet knows which field to
	 * fill.
	 */
	private void showAll() {
		dateTimeDialog.hideOrShow();

	}

	@Override
	public void onDateSet(Date date) {
		// The chosen date is formatted with its time, then only the part before the space, the
		// yyyy-MM-dd day, is kept for either field.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (!isStage) {
			enter_time = formatter.format(date).split(" ")[0];
			tv_stu_entertime.setText(enter_time);
		} else {
			stage_finish_time = formatter.format(date).split(" ")[0];

			tv_stage_finish_time.setText(stage_finish_time);
		}

	}

}
