/*
 * Loads, edits and saves a coach's profile card, with an avatar, four training-site photos,
 * feature tags, class types and coupons, all synced with the server through async tasks. onCreate
 * binds views and starts the class and coupon fetches in init, registers listeners in initAction,
 * then fetches the card; if the server reports no data, a new card is created and uploaded.
 * Picking an image is a chain of activity results: gallery (request 0) or camera (request 1) leads
 * to a crop step, and request 2 carries the cropped result. The imageType and CUR_POSITION fields,
 * set before that chain starts, decide whether the result becomes the avatar or fills a photo
 * slot. The list adapters send edit and delete requests back through the shared handler.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.AlbumViewAdapter;
import com.melsatec.roadexame.adapter.CouponInfoAdapter;
import com.melsatec.roadexame.adapter.StudentCardClassAdapter;
import com.melsatec.roadexame.asynctask.http.ClassSizeDelAsyncTask;
import com.melsatec.roadexame.asynctask.http.ClassSizeGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.CoachCardAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.CoachCardGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.CouponDelAsyncTask;
import com.melsatec.roadexame.asynctask.http.CouponGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.DeleteCoachImgAsyncTask;
import com.melsatec.roadexame.asynctask.http.UploadCoachAvatarAsyncTask;
import com.melsatec.roadexame.asynctask.http.UploadCoachImgAsyncTask;
import com.melsatec.roadexame.bean.City;
import com.melsatec.roadexame.bean.ClassSizeBean;
import com.melsatec.roadexame.bean.ClassSizeList;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.bean.CouponInfoList;
import com.melsatec.roadexame.bean.SchoolBean;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.FileUtils;
import com.melsatec.roadexame.util.ImageTools;
import com.melsatec.roadexame.util.ImageUtils;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;
import com.melsatec.roadexame.view.CircleImageView;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人信息页面
 */
public class CoachCardCompileActivity extends BaseActivity {
	private static final int SCALE = 2;
	/**
	 * Loads remote images into views, with the default avatar drawable as the placeholder.
	 */
	BitmapManager bmpManager;// 图片缓存
	private Context mContext;
	/**
	 * Set only by the school picker result; fillBean copies its id and name into the card.
	 */
	private SchoolBean schoolBean;
	private Bitmap protraitBitmap;
	/**
	 * Card being edited; stays null until the fetch succeeds or a new card is built, and the save
	 * button checks for null before saving.
	 */
	private CoachCardBean coachCardBean;

	private RelativeLayout rl_school;
	private Button btn_jl_save;
	private CircleImageView jl_avatar;
	private EditText et_coach_name;
	private EditText et_coach_phone;
	private TextView tv_coach_school;
	private EditText et_tech_age;
	private EditText et_coach_intro;
	private EditText et_take_day;
	private EditText et_students_range;
	private EditText et_practise_addr;

	private Button btn_feature1;
	private Button btn_feature2;
	private Button btn_feature3;
	private Button btn_feature4;
	private Button btn_feature5;
	private Button btn_feature6;
	private Button btn_feature7;
	private Button btn_feature8;
	private Button btn_feature9;
	private Button btn_feature10;
	private Button btn_feature11;
	private Button btn_feature12;
	/**
	 * Built from fields that are still unassigned at construction time; init replaces it with the
	 * buttons found in the layout.
	 */
	private Button[] fetureBtns = { btn_feature1, btn_feature2, btn_feature3,
			btn_feature4, btn_feature5, btn_feature6, btn_feature7, btn_feature8, btn_feature9, btn_feature10, btn_feature11,
			btn_feature12 };
	/**
	 * Tag texts, index-aligned with fetureBtns and fetureCheckArr: index i is button i and its
	 * checked flag. A tag counts as selected on load when the card's feature string contains its
	 * text.
	 */
	private String[] fetureArr = { "脾气好", "夜间训练", "一人一车", "分期付款", "不吸烟", "资深教练", "费用全包", "包接送", "离市区近",
			"一对一教学", "免补考费", "吃饭AA" };
	/**
	 * Per-tag checked state, toggled by the buttons and joined into the feature string by
	 * getCheckStr.
	 */
	private Boolean[] fetureCheckArr = { false, false, false, false, false,
			false, false, false, false, false, false, false };

	private ListView lv_class_type;
	private StudentCardClassAdapter classAdapter;
	/**
	 * Backing list handed to the class adapter when it is created.
	 */
	private List<ClassSizeBean> classSizeList = new ArrayList<ClassSizeBean>();
	private ListView lv_coupon;
	private CouponInfoAdapter couponInfoAdapter;
	private List<CouponBean> couponList = new ArrayList<CouponBean>();
	private TextView tv_coupon_add;
	private TextView tv_class_add;

	private EditText et_student_count;
	private EditText et_through_rate_sub2;
	private EditText et_through_rate_sub3;

	private GridView gv;
	private AlbumViewAdapter gvAdapter;
	/**
	 * File URI the camera writes the avatar photo to; the crop step reads it back after request
	 * code 1.
	 */
	private Uri origUri;
	private Uri addrUri;
	/**
	 * Either "avatar" or "addr"; set before an image pick starts and read in setAvatar to decide
	 * which crop runs and what happens to the result.
	 */
	private String imageType = "avatar";

	/**
	 * Holds exactly four entries after initAlbum, index i standing for server image slot i+1;
	 * PHOTO_DEFAULT marks an empty slot.
	 */
	private List<String> photoPathList = new ArrayList<String>();
	private String PHOTO_PATH_1 = "photo_path_1";
	private String PHOTO_PATH_2 = "photo_path_2";
	private String PHOTO_PATH_3 = "photo_path_3";
	private String PHOTO_PATH_4 = "photo_path_4";
	private String PHOTO_DEFAULT = "default";
	/**
	 * Grid slot (0 to 3) being filled by the current camera or gallery pick; read again when the
	 * upload finishes.
	 */
	private int CUR_POSITION = 0;

	/**
	 * Logged-in user id read from config under USER_ID, parsed as an int; defaults to 0 when the
	 * key is missing.
	 */
	private int coachID;

	/**
	 * Compared with resultCode in onActivityResult; 0 is the value Android uses for a cancelled
	 * result. The other three are request codes for the sub-screens and are kept apart from the
	 * image request codes 0, 1 and 2.
	 */
	public static final int ACTION_CANCEL = 0;
	public static final int ACTION_SCHOOL_SELECT = 5;
	public static final int ACTION_CLASSIC_SELECT = 7;
	public static final int ACTION_COUPON_SELECT = 8;

	private ConfigDao configDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		setContentView(R.layout.activity_coachcardcompile);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.user_center_default_avatar));

		// 控制返回按钮
		View geren_grzx_return_btn = findViewById(R.id.setting_head_left_btn);
		geren_grzx_return_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CoachCardCompileActivity.this.finish();
			}
		});
		configDao = new ConfigDao(this.getApplicationContext());
		// Order matters: init reads coachID and binds the views, initAction needs those views to
		// attach listeners, and initCoachInfoView uses coachID for the card request.
		init();
		initAction();
		initCoachInfoView();
	}

	/**
	 * Receives messages from the class and coupon adapters: what 1 edits a class, 2 deletes a
	 * class, 3 edits a coupon, 4 deletes a coupon. The payload is cast according to that code.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ClassSizeBean classSizeBean = null;
			CouponBean couponBean = null;
			// Codes 1 and 2 carry a ClassSizeBean; every other code, including unknown ones, is
			// cast to CouponBean before the switch ignores it.
			if (msg.what == 1 || msg.what == 2) { // 修改和删除的时候需要基础信息
				classSizeBean = (ClassSizeBean) msg.obj;
			} else {
				couponBean = (CouponBean) msg.obj;
			}
			switch (msg.what) {
			// right子项编辑
			case 1:
				Bundle cBunde = new Bundle();
				cBunde.putSerializable("classSizeBean", classSizeBean);
				Intent cIntent = new Intent(mContext, ClassSizeActivity.class);
				cIntent.putExtras(cBunde);
				startActivityForResult(cIntent, ACTION_CLASSIC_SELECT);
				break;
			case 2:
				delClassSizeBean(classSizeBean);
				break;
			case 3:
				Bundle cpbunde = new Bundle();
				cpbunde.putSerializable("couponBean", couponBean);
				Intent cpintent = new Intent(mContext,
						StuDriverCouponActivity.class);
				cpintent.putExtras(cpbunde);
				startActivityForResult(cpintent, ACTION_COUPON_SELECT);
				break;
			case 4:
				delCouponBean(couponBean);
				break;

			default:
				break;
			}
		}
	};

	private AlertDialog myDialog = null;

	/**
	 * Deletes one class type on the server, showing a loading dialog while the task reports
	 * progress. On success the class list is fetched again for the user id returned by the task.
	 */
	private void delClassSizeBean(final ClassSizeBean classSizeBean) {
		final ClassSizeDelAsyncTask task = new ClassSizeDelAsyncTask(appContext,
				classSizeBean);
		task.setOnStatusChangeListener(new ClassSizeDelAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				System.out.println("errorMessage" + errorMessage);
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int user_id) {
				dismissLoadingDialog();
				getClassSizeData(user_id);
			}
		});
		task.submit();
	}

	/**
	 * Deletes a coupon on the server. On success it requests the coupon list again, empties the
	 * visible list right away and shows the add link; the refetch callback later fills the list
	 * and hides the link again if an active coupon is still there.
	 */
	private void delCouponBean(final CouponBean couponBean) {
		final CouponDelAsyncTask task = new CouponDelAsyncTask(appContext,
				couponBean);
		task.setOnStatusChangeListener(new CouponDelAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				System.out.println("errorMessage" + errorMessage);
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int user_id) {
				dismissLoadingDialog();
				getCouponInfoData(String.valueOf(user_id));
				List<CouponBean> couponList = new ArrayList<CouponBean>();
				couponInfoAdapter.updateListView(couponList);
				setListViewHeightBasedOnChildren(lv_coupon);
				tv_coupon_add.setVisibility(View.VISIBLE);
			}
		});
		task.submit();
	}

	/**
	 * Fetches the coach's card. On success the first card in the result fills the form, the
	 * feature buttons and the photo grid. The error text "暂无数据" is treated as "no card yet" and
	 * starts creation of a fresh card; any other error is shown as a toast and leaves
	 * coachCardBean null.
	 */
	private void initCoachInfoView() {
		final CoachCardGetAsyncTask task = new CoachCardGetAsyncTask(appContext, coachID);
		task.setOnStatusChangeListener(new CoachCardGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				System.out.println("errorMessage" + errorMessage);
				if (errorMessage.equals("暂无数据")) {
					coachCardBean = new CoachCardBean();
					// The new card gets a fresh UUID as its id and the stored user id as its coach
					// id. The login phone is copied only when the user has a bound mobile number.
					coachCardBean.setCard_id(UUIDTool.getUUID());
					ConfigDao configDao = ConfigDao.get();
					coachCardBean.setCoach_id(Integer.parseInt(configDao.get("USER_ID", "0")));
					if ((appContext.getLoginUser() != null)
							&& (appContext.getLoginUser().getIs_bind_mobile() != 0)
							&& (appContext.getLoginUser().getPhone() != null))
						coachCardBean.setMobile(appContext.getLoginUser().getPhone());

					uploadNewCoachCard();
				} else {
					UIHelper.ToastMessage(appContext, errorMessage);
				}
			}

			@Override
			public void onSuccessful(CoachCardInfoList coachCardInfoList) {
				dismissLoadingDialog();
				// An empty or missing list leaves coachCardBean null, so saving later shows the
				// network-failure toast.
				if (coachCardInfoList.getList() == null
						|| coachCardInfoList.getList().size() == 0) {
					return;
				}
				coachCardBean = coachCardInfoList.getList().get(0);

				showAvatar();

				// The name and, in showAvatar, the avatar are cached in config under COACH_NAME
				// and COACH_AVATAR for use elsewhere.
				ConfigDao.get(appContext).saveConfig("COACH_NAME",coachCardBean.getName());
				et_coach_name.setText(coachCardBean.getName());
				et_coach_phone.setText(coachCardBean.getMobile());
				tv_coach_school.setText(coachCardBean.getShool());
				et_tech_age.setText(String.valueOf(coachCardBean.getTech_age()));
				et_coach_intro.setText(coachCardBean.getIntro());
				et_take_day.setText(String.valueOf(coachCardBean.getTake_day()));
				et_student_count.setText(String.valueOf(coachCardBean.getStudent_count()));
				et_through_rate_sub2.setText(String.valueOf(coachCardBean.getSub2_through_rate()));
				et_through_rate_sub3.setText(String.valueOf(coachCardBean.getSub3_through_rate()));
				et_students_range.setText(coachCardBean.getStudents_range());
				et_practise_addr.setText(coachCardBean.getPractise_addr());
				// Matches tags by substring in the stored comma-joined feature string; e.g.
				// "脾气好,包接送" selects the buttons at indices 0 and 7.
				for (int i = 0; i < fetureArr.length; i++) {
					if (!StringUtil.isEmpty(coachCardBean.getFeature())
							&& coachCardBean.getFeature().contains(fetureArr[i])) {
						fetureBtns[i].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
						fetureBtns[i].setTextColor(getResources().getColor(R.color.white));
						fetureCheckArr[i] = true;
					}
				}

				initAlbum();
			}

		});
		task.submit();
	}

	/**
	 * Caches the avatar path and loads it into the round avatar view. A value that starts with
	 * "http" in any letter case is loaded as is; any other non-empty value is treated as a
	 * server-relative path and prefixed with the image host. A null or empty avatar leaves the
	 * current image.
	 */
	private void showAvatar() {
		String avatar = coachCardBean.getAvatar();
		ConfigDao.get(appContext).saveConfig("COACH_AVATAR",coachCardBean.getAvatar());
		if (avatar != null && avatar.length() > 0) {
			if (avatar.toLowerCase().startsWith("http")) {
				bmpManager.loadBitmap(avatar, jl_avatar);
			} else {
				// 相对路径拼接服务器地址
				bmpManager.loadBitmap("http://images.example" + avatar, jl_avatar);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// Sets coachID before anything else, because the card fetch and the result handlers depend
		// on it.
		ConfigDao configDao = ConfigDao.get();
		coachID = Integer.parseInt(configDao.get("USER_ID", "0"));

		jl_avatar = (CircleImageView) findViewById(R.id.jl_avatar);

		tv_class_add = (TextView) findViewById(R.id.tv_class_add);
		lv_class_type = (ListView) findViewById(R.id.lv_class_type);
		lv_coupon = (ListView) findViewById(R.id.lv_coupon);
		rl_school = (RelativeLayout) findViewById(R.id.rl_school);
		tv_coupon_add = (TextView) findViewById(R.id.tv_coupon_add);

		btn_feature1 = (Button) findViewById(R.id.btn_feature1);
		btn_feature2 = (Button) findViewById(R.id.btn_feature2);
		btn_feature3 = (Button) findViewById(R.id.btn_feature3);
		btn_feature4 = (Button) findViewById(R.id.btn_feature4);
		btn_feature5 = (Button) findViewById(R.id.btn_feature5);
		btn_feature6 = (Button) findViewById(R.id.btn_feature6); 
		btn_feature7 = (Button) findViewById(R.id.btn_feature7);
		btn_feature8 = (Button) findViewById(R.id.btn_feature8);
		btn_feature9 = (Button) findViewById(R.id.btn_feature9);
		btn_feature10 = (Button) findViewById(R.id.btn_feature10); 
		btn_feature11 = (Button) findViewById(R.id.btn_feature11);
		btn_feature12 = (Button) findViewById(R.id.btn_feature12);
		// Rebuilds the array now that the buttons exist, so the indices line up with fetureArr.
		fetureBtns = new Button[] { btn_feature1, btn_feature2, btn_feature3,
				btn_feature4, btn_feature5, btn_feature6, btn_feature7,btn_feature8, btn_feature9, btn_feature10, btn_feature11,
				btn_feature12 };

		et_coach_name = (EditText) findViewById(R.id.et_coach_name);
		et_coach_phone = (EditText) findViewById(R.id.et_coach_phone);
		tv_coach_school = (TextView) findViewById(R.id.tv_coach_school);
		et_tech_age = (EditText) findViewById(R.id.et_tech_age);
		et_coach_intro = (EditText) findViewById(R.id.et_coach_intro);
		et_take_day = (EditText) findViewById(R.id.et_take_day);
		et_student_count = (EditText) findViewById(R.id.et_student_count);
		et_through_rate_sub2 = (EditText) findViewById(R.id.et_through_rate_sub2);
		et_through_rate_sub3 = (EditText) findViewById(R.id.et_through_rate_sub3);
		et_students_range = (EditText) findViewById(R.id.et_students_range);
		et_practise_addr = (EditText) findViewById(R.id.et_practise_addr);

		btn_jl_save = (Button) findViewById(R.id.btn_jl_save);

		// 设置值
		if ((appContext.getLoginUser() != null)
				&& (appContext.getLoginUser().getIs_bind_mobile() != 0)
				&& (appContext.getLoginUser().getPhone() != null))
			et_coach_phone.setText(appContext.getLoginUser().getPhone());

		// Both calls attach adapters to the list views and start their own fetches before the card
		// itself is requested.
		getClassSize();
		getCouponInfo();
	}

	/**
	 * 初始化照片墙
	 */
	private void initAlbum() {
		// Appends one entry per server image slot, in order img1 to img4, turning empty values
		// into PHOTO_DEFAULT so the grid shows an add cell there.
		photoPathList.add(StringUtil.isEmpty(coachCardBean.getPractise_addr_img1()) ? PHOTO_DEFAULT : coachCardBean.getPractise_addr_img1()); 
		photoPathList.add(StringUtil.isEmpty(coachCardBean.getPractise_addr_img2()) ? PHOTO_DEFAULT : coachCardBean.getPractise_addr_img2()); 
		photoPathList.add(StringUtil.isEmpty(coachCardBean.getPractise_addr_img3()) ? PHOTO_DEFAULT : coachCardBean.getPractise_addr_img3()); 
		photoPathList.add(StringUtil.isEmpty(coachCardBean.getPractise_addr_img4()) ? PHOTO_DEFAULT : coachCardBean.getPractise_addr_img4()); 
		
		// 训练场地照片墙
		gv = (GridView) findViewById(R.id.training);
		gvAdapter = new AlbumViewAdapter(this, photoPathList, bmpManager);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				imageType = "addr";
				// An empty slot opens the camera-or-gallery chooser for that position; a filled
				// slot asks whether to delete its image.
				if (PHOTO_DEFAULT.equals(photoPathList.get(position))) {
					SingleSelectDialog dg = new SingleSelectDialog(
							CoachCardCompileActivity.this);
					dg.setTitle("选择图片类型");
					dg.setItems(new String[] { "拍照", "从图库选择" }, "",
							new SingleSelectDialog.onSubmitClickListener() {
								@Override
								public void onDismiss() {
								}

								@Override
								public void onClick(int i, String checkedItem) {
									// The chooser index is 0-based, so adding 1 gives 1 for camera
									// and 2 for gallery.
									switch (i + 1) {
									case 1:
										captureImage(FileUtils.SDPATH, position);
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
					dg.show();
				} else {
					dialogDelImage(position);
				}
			}
		});
		gv.setAdapter(gvAdapter);
		gvAdapter.setList(photoPathList);
	}

	// 删除图片
	public void dialogDelImage(final int position) {
		// Confirmation dialog with a custom layout: button1 only closes it, and button2 empties
		// the slot locally, asks the server to delete image number position+1 and refreshes the
		// grid.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		View myview = LayoutInflater.from(this).inflate(R.layout.dialog_confirm,null);
		TextView title = (TextView) myview.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) myview.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(myview);
		title.setText("提示");
		info.setText("是否删除此图片？");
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
						photoPathList.set(position, PHOTO_DEFAULT);
						deleteCoachImg(position + 1);
						gvAdapter.setList(photoPathList);
					}
				});
	}

	// 删除远程服务器图片
	private void deleteCoachImg(int img_num) {
		// Tells the server to delete photo slot img_num, which is 1-based. The local list has
		// already been reset by the caller, so a failure only shows a toast and does not restore
		// the slot.
		final DeleteCoachImgAsyncTask task = new DeleteCoachImgAsyncTask(
				appContext, img_num);
		task.setOnStatusChangeListener(new DeleteCoachImgAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {}
			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
			}
			@Override
			public void onSuccessful(CoachCardInfoList coachCardInfoList) {}
		});

		task.submit();
	}

	/**
	 * Returns 0 when the list is null and its size otherwise.
	 */
	private int getDataSize() {
		return photoPathList == null ? 0 : photoPathList.size();
	}

	// 图库选取图片
	public void selectImage(int position) {
		// Gallery pick with request code 0; CUR_POSITION remembers which grid slot the result is
		// for.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_PICK这个Action */
		intent.setAction(Intent.ACTION_PICK);
		CUR_POSITION = position;
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 0);
	}

	// 拍照获取图片
	public void captureImage(String path, int position) {
		/* 调用拍照功能 */
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Camera output goes to a fixed file, so each capture overwrites the last one. The crop
		// step for request code 1 reads it back through addrUri.
		addrUri = Uri.fromFile(new File(ImageUtils.FILE_SAVEPATH, "training.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, addrUri);
		CUR_POSITION = position;
		startActivityForResult(intent, 1);
	}

	/**
	 * 控件行为
	 */
	private void initAction() {
		tv_coupon_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,StuDriverCouponActivity.class);
				startActivityForResult(intent, ACTION_COUPON_SELECT);
			}
		});

		rl_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The school picker opens only when there is a logged-in user whose city code, as
				// text, is non-empty; that city is passed to the picker.
				if (appContext.getLoginUser() != null
						&& !StringUtil
								.isEmpty(String.valueOf(appContext
										.getLoginUser().getCitycode()))) {
					City _city = new City();
					_city.setCitycode(String.valueOf(appContext.getLoginUser()
							.getCitycode()));
					_city.setName(appContext.getLoginUser().getCity());
					Intent intent = new Intent(CoachCardCompileActivity.this,
							SchoolSelectActivity.class);
					Bundle _bundle = new Bundle();
					_bundle.putSerializable("City", _city);
					intent.putExtras(_bundle);
					startActivityForResult(intent, ACTION_SCHOOL_SELECT);
				}
			}
		});

		tv_class_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ClassSizeActivity.class);
				startActivityForResult(intent, ACTION_CLASSIC_SELECT);
			}
		});

		jl_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar files are written under external storage, so the flow stops with a
				// toast when it is not mounted and creates the save folder if it is missing.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					UIHelper.ToastMessage(appContext, "SD卡未安装,无法上传头像");
					return;
				}

				File savedir = new File(ImageUtils.FILE_SAVEPATH);

				if (!savedir.exists()) {
					savedir.mkdirs();
				}
				// Fixed file names: the camera writes card_avatar.jpg (origUri) and the cropped
				// result is saved to protraitPath, which uploadNewPhoto later reads.
				imageType = "avatar";
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				String cropFileName = "card_avatar" + "_crop" + ".jpg";
				protraitPath = ImageUtils.FILE_SAVEPATH + cropFileName;
				oriFilePath = ImageUtils.FILE_SAVEPATH + "card_avatar" + ".jpg";
				origUri = Uri.fromFile(new File(ImageUtils.FILE_SAVEPATH, "card_avatar" + ".jpg"));
				SingleSelectDialog dg = new SingleSelectDialog(mContext);
				dg.setTitle("选择图像...");
				dg.setItems(new String[] { "拍照", "从图库选择" }, "",
						new SingleSelectDialog.onSubmitClickListener() {
							@Override
							public void onDismiss() {
							}

							@Override
							public void onClick(int position, String checkedItem) {
								switch (position + 1) {
								case 1:
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									getImageByCamera.putExtra(
											MediaStore.EXTRA_OUTPUT, origUri);
									startActivityForResult(getImageByCamera, 1);
									break;
								case 2:
									Intent getImage = new Intent(
											"android.intent.action.PICK", null);
									getImage.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(getImage, 0);
									break;
								}
							}
							@Override
							public void onCancel() {
							}
						});
				dg.show();
			}
		});

		// Each button flips its own flag and swaps between the selected and normal background and
		// text colour; position is captured per button for use in the listener.
		for (int i = 0; i < fetureBtns.length; i++) {
			final int position = i;
			fetureBtns[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (fetureCheckArr[position]) {
						fetureBtns[position]
								.setBackgroundResource(R.drawable.xyzt_eid_button_nor);
						fetureBtns[position].setTextColor(getResources().getColor(R.color.setting_2));
						fetureCheckArr[position] = false;
					} else {
						fetureBtns[position]
								.setBackgroundResource(R.drawable.xyzt_eid_button_sel);
						fetureBtns[position].setTextColor(getResources().getColor(R.color.white));
						fetureCheckArr[position] = true;
					}
				}
			});
		}

		// 保存设置
		btn_jl_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null card means the fetch failed or is still running, so saving is refused.
				if(coachCardBean != null) {
					uploadCoachCard();
				}else {
					ToastHelper.ToastMessage(mContext, "网络连接失败！");
				}
			}
		});
		
		// Each text field below clears its hint while focused and puts the hint back when focus
		// leaves.
		et_coach_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView)v).setHint("输入真实姓名");
				}else{
					((TextView)v).setHint("");
				}
			}
		});
		
		et_coach_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView)v).setHint("输入手机号码");
				}else{
					((TextView)v).setHint("");
				}
			}
		});
		
		et_tech_age.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView)v).setHint("输入数字");
				}else{
					((TextView)v).setHint("");
				}
			}
		});
		
		et_coach_intro.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView)v).setHint("一句话简介");
				}else{
					((TextView)v).setHint("");
				}
			}
		});
		
		et_students_range.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView)v).setHint("招生地区、招生年龄招生说明");
				}else{
					((TextView)v).setHint("");
				}
			}
		});
		
		et_practise_addr.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((TextView)v).setHint("练车场地");
				}else{
					((TextView)v).setHint("");
				}
			}
		});
	}

	/**
	 * Called with the decoded crop of a site photo. It halves both sides (e.g. 800x600 becomes
	 * 400x300), saves that as a timestamped JPEG at quality 80 to protraitPath, uploads it for
	 * CUR_POSITION and recycles the full-size bitmap. A null bitmap does nothing.
	 */
	private void savePhoto(Bitmap photo) {
		// 保存图片到SD卡中
		if (photo != null) {
			Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
					photo.getWidth() / 2, photo.getHeight() / 2);
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String cropFileName = "kemu3_crop_" + timeStamp + ".jpg";
			protraitPath = ImageUtils.FILE_SAVEPATH + cropFileName;
			try {
				ImageUtils.saveImageToSD(appContext, protraitPath, smallBitmap,
						80);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The upload still starts when the save threw an IOException.
			uploadNewImg(smallBitmap, protraitPath, CUR_POSITION);
			photo.recycle();
		}
	}

	/**
	 * Uploads the file at protraitPath as server slot position+1. On success the slot picked by
	 * CUR_POSITION at callback time takes the matching image field of the first returned card, and
	 * the grid is refreshed.
	 */
	private void uploadNewImg(final Bitmap bitMap, String fileName,final int position) {
		final UploadCoachImgAsyncTask action = new UploadCoachImgAsyncTask(
				appContext, protraitPath, position + 1);
		action.setOnStatusChangeListener(new UploadCoachImgAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {}
			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
			}
			@Override
			public void onSuccessful(CoachCardInfoList coachCardInfoList) {
				switch (CUR_POSITION) {
				case 0:
					photoPathList.set(0, coachCardInfoList.getList().get(0).getPractise_addr_img1()); 
					break;
				case 1:
					photoPathList.set(1, coachCardInfoList.getList().get(0).getPractise_addr_img2());
					break;
				case 2:
					photoPathList.set(2, coachCardInfoList.getList().get(0).getPractise_addr_img3());
					break;
				case 3:
					photoPathList.set(3, coachCardInfoList.getList().get(0).getPractise_addr_img4());
					break;
				}
				gvAdapter.setList(photoPathList);
			}
		});
		action.submit();
	}

	/**
	 * 得到结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code of 0 returns early, which also ends the image chain when the camera,
		// gallery or crop is cancelled.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == ACTION_CANCEL) {
			return;
		}
		// Request codes 5, 7 and 8 come from the sub-screens; every other code, in practice 0, 1
		// and 2 from the image flows, goes to setAvatar.
		switch (requestCode) {
		case ACTION_CLASSIC_SELECT: // 培训班添加
			getClassSizeData(coachID);
			break;
		case ACTION_COUPON_SELECT:// 优惠券添加
			getCouponInfoData(String.valueOf(coachID));
			break;
		case ACTION_SCHOOL_SELECT:
			// 获取schoolBean
			schoolBean = (SchoolBean) data.getExtras().getSerializable("SchoolBean");
			if (schoolBean != null && schoolBean.getName().length() != 0) {
				tv_coach_school.setText(schoolBean.getName());
			}
			break;
		default:
			setAvatar(requestCode, data);
		}

	}

	/**
	 * One step of the image chain per request code. 0 is a gallery pick and crops the returned
	 * URI; 1 is a camera shot and crops the file the camera was told to write. 2 is read as the
	 * crop result. imageType picks the avatar crop or the site-photo crop at each step.
	 */
	public void setAvatar(int requestCode, Intent data) {
		switch (requestCode) {
		case 0:
			if ("addr".equals(imageType)&&data != null) {
				ImageUtils.startPhotoZoom(this, data.getData());
			}else if("avatar".equals(imageType)&&data != null){
				ImageUtils.startPhotoZoom4Avatar(this, data.getData());
			}
			break;
		// data is not checked here because the image comes from the stored URI, not from the
		// returned intent.
		case 1:
			if ("addr".equals(imageType)) {
				ImageUtils.startPhotoZoom(this, addrUri);
			}else if("avatar".equals(imageType)){
				ImageUtils.startPhotoZoom4Avatar(this, origUri);
			}
			break;
		// For the avatar the cropped bitmap comes from the "data" extra and is saved at quality
		// 100 before upload. For a site photo it is decoded from the crop temp file instead.
		case 2:
			if (data != null) {
				if("avatar".equals(imageType)){
					if (data != null) {
						try {
							Bitmap photo = (Bitmap) data.getExtras().getParcelable("data");
							ImageUtils.saveImageToSD(this, protraitPath, photo, 100);
							uploadNewPhoto();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else if("addr".equals(imageType)){
					if(data != null){
						Uri tempfile = Uri.parse(ImageUtils.CROP_TEMP_FILE);
						Bitmap bitmap = null;
						InputStream in = null;
						try {
							in = getContentResolver().openInputStream(tempfile);
							bitmap = BitmapFactory.decodeStream(in);
							savePhoto(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
						
				}
			}
			break;
		}
	}
	/**
	 * Uploads the cropped avatar at protraitPath. On success it shows a 200x200 thumbnail read
	 * back from that same file.
	 */
	private void uploadNewPhoto() {
		final UploadCoachAvatarAsyncTask action = new UploadCoachAvatarAsyncTask(appContext, protraitPath);
		action.setOnStatusChangeListener(new UploadCoachAvatarAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(CoachCardInfoList coachCardInfoList) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "头像上传成功!");
				protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200,200);
				jl_avatar.setImageBitmap(protraitBitmap);
			}
		});
		action.submit();
	}
	/**
	 * Full-size camera file for the avatar; protraitPath is the file that gets uploaded, for the
	 * avatar crop and the site photos alike.
	 */
	private String oriFilePath;
	private String protraitPath;

	/**
	 * 获取优惠券信息 adapter
	 */
	private void getCouponInfoData(String coachID) {
		// Fetches the coupons and shows at most one: the first with status "Y". An error empties
		// the list; on success the add link shows unless an active coupon was found.
		final CouponGetAsyncTask task = new CouponGetAsyncTask(appContext,coachID);
		task.setOnStatusChangeListener(new CouponGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				System.out.println("errorMessage" + errorMessage);
				List<CouponBean> couponList = new ArrayList<CouponBean>();
				couponInfoAdapter.updateListView(couponList);
				setListViewHeightBasedOnChildren(lv_coupon);
			}

			@Override
			public void onSuccessful(CouponInfoList couponInfoList) {
				// Clears first so a refetch replaces the shown coupon instead of adding a second
				// one.
				couponList.clear();
				couponInfoAdapter.updateListView(couponList);
				setListViewHeightBasedOnChildren(lv_coupon);
				tv_coupon_add.setVisibility(View.VISIBLE);
				for (int i = 0; i < couponInfoList.getList().size(); i++) {
					if (couponInfoList.getList().get(i).getStatus().equals("Y")) {
						couponList.add(couponInfoList.getList().get(i));
						couponInfoAdapter.updateListView(couponList);
						setListViewHeightBasedOnChildren(lv_coupon);
						tv_coupon_add.setVisibility(View.GONE);
						break;
					}
				}
			}
		});
		task.submit();
	}

	private void getCouponInfo() {
		// The adapter gets the shared handler so its rows can send codes 3 and 4 back. The coach
		// id is passed on as the raw config string.
		couponInfoAdapter = new CouponInfoAdapter(appContext, couponList,handler);
		lv_coupon.setAdapter(couponInfoAdapter);
		setListViewHeightBasedOnChildren(lv_coupon);
		ConfigDao configDao = ConfigDao.get();
		String coachID = configDao.get("USER_ID", "0");
		getCouponInfoData(coachID);
	}

	/**
	 * 获取培训班级列表信息
	 */
	private void getClassSize() {
		// The adapter shares classSizeList and the handler, whose codes 1 and 2 come from its
		// rows.
		classAdapter = new StudentCardClassAdapter(appContext, classSizeList,handler);
		lv_class_type.setAdapter(classAdapter);
	    setListViewHeightBasedOnChildren(lv_class_type);

		ConfigDao configDao = ConfigDao.get();
		int coachID = Integer.parseInt(configDao.get("USER_ID", "0"));
		getClassSizeData(coachID);
	}

	/**
	 * Fetches class types for the coach. An error shows an empty list. On success the adapter is
	 * given the fetched list and the ListView height is recalculated, because it sits inside a
	 * scrolling layout.
	 */
	private void getClassSizeData(int coachID) {
		final ClassSizeGetAsyncTask task = new ClassSizeGetAsyncTask(appContext,coachID);
		task.setOnStatusChangeListener(new ClassSizeGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				System.out.println("errorMessage" + errorMessage);
				List<ClassSizeBean> classSizeList = new ArrayList<ClassSizeBean>();
				classAdapter.updateListView(classSizeList);
				setListViewHeightBasedOnChildren(lv_class_type);
			}
			@Override
			public void onSuccessful(ClassSizeList objList) {
				// Adds the results to the shared field while the adapter receives the fetched list
				// itself.
				classSizeList.addAll(objList.getList());
				classAdapter.updateListView(objList.getList());
				setListViewHeightBasedOnChildren(lv_class_type);
			}
		});
		task.submit();
	}

	/**
	 * Reads and checks the form, then copies it into coachCardBean; false means a toast was shown
	 * and nothing was changed. Empty numeric fields get defaults before parsing: take_day 30,
	 * student_count 0, both pass rates 90.
	 */
	private boolean fillBean() {
		String name = et_coach_name.getText().toString();
		String mobile = et_coach_phone.getText().toString().trim();
		String shool = tv_coach_school.getText().toString();
		String tech_age = et_tech_age.getText().toString();
		String intro = et_coach_intro.getText().toString();

		String take_day = et_take_day.getText().toString();
		take_day = StringUtil.isEmpty(take_day) ? "30" : take_day;

		String student_count = et_student_count.getText().toString();
		student_count = StringUtil.isEmpty(student_count) ? "0" : student_count;

		String sub2_through_rate = et_through_rate_sub2.getText().toString();
		sub2_through_rate = StringUtil.isEmpty(sub2_through_rate) ? "90" : sub2_through_rate;

		String sub3_through_rate = et_through_rate_sub3.getText().toString();
		sub3_through_rate = StringUtil.isEmpty(sub3_through_rate) ? "90" : sub3_through_rate;

		String students_range = et_students_range.getText().toString();

		String practise_addr = et_practise_addr.getText().toString();

		if (StringUtil.isEmpty(name)) {
			ToastHelper.ToastMessage(mContext, "请填写姓名！");
			return false;
		}
		if (StringUtil.isEmpty(mobile)) {
			ToastHelper.ToastMessage(mContext, "请填写手机号码！");
			return false;
		}
		if (!StringUtil.isMobileNO(mobile)) {
			ToastHelper.ToastMessage(mContext, "手机号码格式不正确！");
			return false;
		}
		if (StringUtil.isEmpty(shool)) {
			ToastHelper.ToastMessage(mContext, "请填写驾校名称！");
			return false;
		}
		if (StringUtil.isEmpty(tech_age)) {
			ToastHelper.ToastMessage(mContext, "请填写教龄！");
			return false;
		}
		
		// Only the upper bound is checked; e.g. "120" is refused and "100" passes.
		if (Integer.valueOf(sub2_through_rate) > 100) {
			ToastHelper.ToastMessage(mContext, "通过率不能超过100%");
			return false;
		}
		
		if (Integer.valueOf(sub3_through_rate) > 100) {
			ToastHelper.ToastMessage(mContext, "通过率不能超过100%");
			return false;
		}

		// 获取schoolBean
		if (schoolBean != null && schoolBean.getName().length() != 0) {
			// The school id comes only from a picker result; the name set here is then overwritten
			// by the text view, which holds the same name after a pick.
			coachCardBean.setSchool_id(schoolBean.getSchool_id());
			coachCardBean.setShool(schoolBean.getName());
		}
		ConfigDao.get(appContext).saveConfig("COACH_NAME", name);
		coachCardBean.setName(name);
		coachCardBean.setMobile(mobile);
		coachCardBean.setShool(shool);
		coachCardBean.setTech_age(Integer.parseInt(tech_age));
		coachCardBean.setIntro(intro);
		coachCardBean.setTake_day(Integer.parseInt(take_day));
		coachCardBean.setStudent_count(Integer.parseInt(student_count));
		coachCardBean.setSub2_through_rate(Integer.parseInt(sub2_through_rate));
		coachCardBean.setSub3_through_rate(Integer.parseInt(sub3_through_rate));
		coachCardBean.setStudents_range(students_range);
		coachCardBean.setPractise_addr(practise_addr);
		coachCardBean.setFeature(getCheckStr());
		ConfigDao configDao = ConfigDao.get();
		coachCardBean.setCoach_id(Integer.parseInt(configDao.get("USER_ID","0")));
		return true;
	}

	/**
	 * 自动添加数据到云服务器上
	 */
	private void uploadNewCoachCard() {
		// Uploads the newly built card without form data. On success it builds the photo grid,
		// which shows four empty slots because a new card has no images.
		final CoachCardAddAsyncTask task = new CoachCardAddAsyncTask(appContext,coachCardBean);
		task.setOnStatusChangeListener(new CoachCardAddAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				System.out.println("errorMessage" + errorMessage);
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int class_id) {
				dismissLoadingDialog();
				initAlbum();
			}
		});
		task.submit();
	}

	/**
	 * Saves the edited card when validation passes. On success it opens the card view screen and
	 * closes this one.
	 */
	private void uploadCoachCard() {
		if(!fillBean())
			return;
		final CoachCardAddAsyncTask task = new CoachCardAddAsyncTask(appContext,coachCardBean);
		task.setOnStatusChangeListener(new CoachCardAddAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在获取数据，请稍后...");
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				System.out.println("errorMessage" + errorMessage);
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int class_id) {
				dismissLoadingDialog();
				ToastHelper.ToastMessage(appContext, "保存成功");
        		UIHelper.startActivity(CoachCardCompileActivity.this, CoachCardViewActivity.class);
				finish();
			}
		});
		task.submit();
	}

	/**
	 * Joins the checked tag texts with commas in index order, e.g. indices 0 and 2 give
	 * "脾气好,一人一车". Returns null when nothing is checked.
	 */
	private String getCheckStr() {
		String remark = null;
		for (int i = 0; i < fetureCheckArr.length; i++) {
			if (fetureCheckArr[i]) {
				if (remark != null) {
					remark += ("," + fetureArr[i]);
				} else {
					remark = fetureArr[i];
				}
			}
		}
		return remark;
	}
	
	/**
	 * Sets a ListView's height to fit all its rows so it can sit inside another scrolling
	 * container. Each row is built and measured with unspecified size, and the heights are added
	 * up.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; e.g. 3 rows of 40 px with 2 px dividers give
		// 120 + 2*2 = 124 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
