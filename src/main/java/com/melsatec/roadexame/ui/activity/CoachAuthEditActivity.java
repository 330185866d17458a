/*
 * Lets a coach upload three certificate photos, the coach card, ID card and driving card, into one
 * auth record. onCreate reads the coach id and fetches the existing record; a "no data" error
 * instead creates a record with a new auth_id. Tapping an image picks camera or gallery and stores
 * the slot in CUR_POSITION. The result flows through onActivityResult into setAvatar, then through
 * crop, savePhoto and uploadNewImg. The server reply then refreshes that slot's image and replaces
 * coachAuthBean. The next button moves to the status screen once all three card paths are present.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SpinnerAdapter;
import com.melsatec.roadexame.asynctask.http.CoachAuthAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.CoachAuthGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.UploadCoachAuthImgAsyncTask;
import com.melsatec.roadexame.bean.CoachAuthBean;
import com.melsatec.roadexame.bean.CoachAuthList;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.FileUtils;
import com.melsatec.roadexame.util.ImageTools;
import com.melsatec.roadexame.util.ImageUtils;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;
import com.melsatec.roadexame.view.SingleSelectDialog;
import com.melsatec.roadexame.view.SpinerPopWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoachAuthEditActivity extends BaseActivity implements OnClickListener {
	/**
	 * Built with the default avatar bitmap, which it is given before any server image is loaded.
	 */
	BitmapManager bmpManager;

	private ImageView card_img1, card_img2, card_img3;

	/**
	 * With SCALE 1 the bitmap is resized to its own size, e.g. 800x600 stays 800x600.
	 */
	private static final int SCALE = 1;
	/**
	 * Camera output location, set in captureImage and read back in setAvatar case 1 to start the
	 * crop.
	 */
	private Uri addrUri;
	/**
	 * Path of the last JPEG written by savePhoto; uploadNewImg sends the file at this path.
	 */
	private String protraitPath;

	/**
	 * Slot 0, 1 or 2 of the photo being replaced. It is set before the picker starts and read in
	 * savePhoto when the result arrives.
	 */
	private int CUR_POSITION = 0;

	private Context mContext;
	private SpinnerAdapter mAdapter;

	private List<String> mListType = new ArrayList<>();
	private SpinerPopWindow mSpinerPopWindow;

	private int coach_id;
	/**
	 * Null until the fetch succeeds or addCoachAuth runs. Upload replies replace it, and the next
	 * button reads its three card paths.
	 */
	private CoachAuthBean coachAuthBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_auth_edit);

		ConfigDao.get();
		// Coach id from the stored USER_ID, "0" when absent.
		coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));

		mContext = this;

		LinearLayout headBack = (LinearLayout) findViewById(R.id.head_back);
		headBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.user_center_default_avatar));

		card_img1 = (ImageView) findViewById(R.id.card_img1);
		card_img2 = (ImageView) findViewById(R.id.card_img2);
		card_img3 = (ImageView) findViewById(R.id.card_img3);

		getCoachAuthInfo();
	}

	private void getCoachAuthInfo() {
		CoachAuthGetAsyncTask action = new CoachAuthGetAsyncTask(appContext, coach_id);
		action.setOnStatusChangeListener(new CoachAuthGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {

			}

			@Override
			public void onError(String errorMessage) {
				// This exact error text means the coach has no record yet, so one is created
				// instead of showing the error.
				if ("暂无数据".equals(errorMessage)) {
					addCoachAuth();
				} else {
					UIHelper.ToastMessage(appContext, errorMessage);
				}
			}

			@Override
			public void onSuccessful(CoachAuthList coachAuthList) {
				// Only the first element of the returned list is used.
				coachAuthBean = coachAuthList.getList().get(0);
				coachAuthBean.getStatus();
			}
		});
		action.submit();
	}

	/**
	 * The new record gets a fresh auth_id. If the add fails, the error is shown; coachAuthBean
	 * keeps this local bean, since an image upload creates the record when it is missing.
	 */
	private void addCoachAuth() {
		coachAuthBean = new CoachAuthBean();
		coachAuthBean.setAuth_id(UUIDTool.getUUID());
		coachAuthBean.setCoach_id(coach_id);

		CoachAuthAddAsyncTask action = new CoachAuthAddAsyncTask(appContext, coachAuthBean);
		action.setOnStatusChangeListener(new CoachAuthAddAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
			}

			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int class_id) {

			}
		});
		action.submit();
	}

	private void setCarImg(final int position) {
		final SingleSelectDialog dialog = new SingleSelectDialog(this);

		dialog.setTitle("选择图片类型");
		dialog.setItems(new String[] { "拍照", "从图库选择" }, "", new SingleSelectDialog.onSubmitClickListener() {
			@Override
			public void onDismiss() {

			}

			@Override
			public void onClick(int i, String checkedItem) {
				// Item 0 (camera) maps to case 1 and item 1 (gallery) to case 2.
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
				;
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera request checks resultCode. Gallery and crop results are filtered later
		// by the null check on data.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			return;
		}
		setAvatar(requestCode, data);
	}

	/**
	 * Codes 0 and 1 both hand the image to ImageUtils.startPhotoZoom. Code 2 reads the crop output
	 * from ImageUtils.CROP_TEMP_FILE, using data only to check that a result came back.
	 */
	public void setAvatar(int requestCode, Intent data) {
		// 0: picked from gallery, 1: taken by camera, 2: cropped
		switch (requestCode) {

		case 0:
			if (data != null) {
				Uri uri = data.getData();
				ImageUtils.startPhotoZoom(this, uri);
			}
			break;

		case 1:
			// resultCode is not consulted here. onActivityResult drops a cancelled capture, so
			// code 1 starts the crop on addrUri.
			ImageUtils.startPhotoZoom(this, addrUri);
			break;

		case 2:
			if (data != null) {
				try {
					Uri tempfile = Uri.parse(ImageUtils.CROP_TEMP_FILE);
					InputStream in = getContentResolver().openInputStream(tempfile);
					Bitmap bitmap;
					// The finally block closes the stream even when decoding throws.
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// decodeStream can yield null; savePhoto then does nothing.
					savePhoto(bitmap);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(appContext, "没发现裁剪后的图片");
				}
			} else {
				Trace.d("没发现裁剪后的图片");
			}
			break;
		default:
			break;
		}
	}

	private void savePhoto(Bitmap photo) {
		if (photo != null) {
			Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / SCALE, photo.getHeight() / SCALE);
			// A per-second stamp gives names like kemu3_car_ followed by 14 digits and .jpg.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String cropFileName = "kemu3_car_" + timeStamp + ".jpg";

			protraitPath = ImageUtils.FILE_SAVEPATH + cropFileName;
			try {
				ImageUtils.saveImageToSD(appContext, protraitPath, smallBitmap, 100);
			} catch (IOException e) {
				e.printStackTrace();
				UIHelper.ToastMessage(appContext, "上传失败");
				// Recycled on the failure path too, since the early return skips the recycle
				// below.
				photo.recycle();
				return;
			}
			// The upload is attempted only when the save above succeeded.
			if (coachAuthBean != null) {
				// The slot is taken from CUR_POSITION at save time, i.e. the one set by the picker
				// that produced this image.
				uploadNewImg(smallBitmap, protraitPath, CUR_POSITION, coachAuthBean.getAuth_id());
			} else {
				UIHelper.ToastMessage(appContext, "上传失败");
			}

			// 避免bitmap占用系统内存资源
			photo.recycle();
		}
	}

	private void uploadNewImg(final Bitmap bitMap, final String fileName, final int position, String auth_id) {

		// Slots are sent one-based, so positions 0..2 become 1..3.
		UploadCoachAuthImgAsyncTask action = new UploadCoachAuthImgAsyncTask(appContext, protraitPath, position + 1, coach_id, auth_id);

		action.setOnStatusChangeListener(new UploadCoachAuthImgAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {

			}

			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(CoachAuthList coachAuthList) {
				// A null or empty list counts as failure and leaves coachAuthBean unchanged.
				if (coachAuthList.getList() != null && coachAuthList.getList().size() != 0) {
					// This uses the position uploaded, so a new pick before the response
					// does not change which view is updated.
					switch (position) {
					case 0:
						bmpManager.loadBitmap("http://host.example" + coachAuthList.getList().get(0).getCoach_card(), card_img1);
						break;
					case 1:
						bmpManager.loadBitmap("http://host.example" + coachAuthList.getList().get(0).getId_card(), card_img2);
						break;
					case 2:
						bmpManager.loadBitmap("http://host.example" + coachAuthList.getList().get(0).getDriving_card(), card_img3);
						break;
					default:
						break;
					}
					// Adopting the server record lets the next-button check see the card paths the
					// server now holds.
					coachAuthBean = coachAuthList.getList().get(0);
				} else {
					UIHelper.ToastMessage(appContext, "上传失败");
				}

			}
		});
		action.submit();
	}

	public void selectImage(int position) {
		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		CUR_POSITION = position;

		startActivityForResult(intent, 0);
	}

	public void captureImage(String path, int position) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Every capture writes to the same image.jpg in the external storage root, replacing the
		// previous one.
		addrUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, addrUri);
		CUR_POSITION = position;
		startActivityForResult(intent, 1);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.card_img1:
			setCarImg(0);
			break;
		case R.id.card_img2:
			setCarImg(1);
			break;
		case R.id.card_img3:
			setCarImg(2);
			break;
		case R.id.ll_btn_next:
			// All three card paths must be non-null on the current bean before the user may
			// continue.
			if (coachAuthBean == null || coachAuthBean.getCoach_card() == null || coachAuthBean.getDriving_card() == null || coachAuthBean.getId_card() == null) {
				ToastHelper.ToastMessage(appContext, "请先上传相关证件照片");
			} else {
				Intent intent = new Intent(appContext, CoachAuthStatusActivity.class);
				// Status "N" makes the status screen show the pending state.
				intent.putExtra("status", "N");
				startActivity(intent);
				// Finishing removes this screen, so back from the status screen does not return
				// here.
				finish();
			}
			break;
		}
	}

}
