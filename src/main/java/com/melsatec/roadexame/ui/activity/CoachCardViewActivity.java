/*
 * Displays the coach's card read-only, with rows to consult, edit and share. onCreate binds the
 * views and then submits three independent requests keyed by the stored USER_ID: the card, the
 * class sizes and the coupons. The card callback stores the first card in coachCardBean, caches
 * the name and avatar in ConfigDao, and fills the text, features, avatar and up to four practice
 * photos. After each update, the class and coupon ListViews are resized to the summed height of
 * their rows. Consult and share both read coachCardBean, which stays null until the card request
 * succeeds.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.CoachViewClassAdapter;
import com.melsatec.roadexame.adapter.CoachViewCouponAdapter;
import com.melsatec.roadexame.adapter.CoachViewFeatureAdapter;
import com.melsatec.roadexame.asynctask.http.CardShareAsyncTask;
import com.melsatec.roadexame.asynctask.http.ClassSizeGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.CoachCardGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.CouponGetAsyncTask;
import com.melsatec.roadexame.bean.ClassSizeBean;
import com.melsatec.roadexame.bean.ClassSizeList;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.bean.CouponInfoList;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CoachCardViewActivity extends BaseActivity {
	private Context mContext;

	private TextView tv_coachname;
	private TextView tv_school;
	private TextView tv_price;
	private TextView tv_price_desc;
	private LinearLayout btnBack;
	private ListView lv_class_type;
	private ListView lv_coupon;
	private GridView gv_feature;
	private TextView tv_student_range;
	private TextView tv_practise_addr;

	private CircleImageView jl_avatar;

	/**
	 * Null until initCoachInfoView's request returns a non-empty list. The consult row passes it
	 * on even while null, but the share row does nothing in that state.
	 */
	private CoachCardBean coachCardBean;

	/**
	 * These field lists are handed to the adapters at creation. The class list is appended to on
	 * success, and the coupon list receives at most one coupon.
	 */
	private List<ClassSizeBean> classSizeList = new ArrayList<ClassSizeBean>();
	private List<CouponBean> couponList = new ArrayList<CouponBean>();
	/**
	 * Starts empty so the feature grid has an adapter before the card arrives. It is later
	 * replaced by the comma-split feature string.
	 */
	private String[] featureList = new String[] {};
	private CoachViewClassAdapter coachViewClassAdapter;
	private CoachViewCouponAdapter coachViewCouponAdapter;
	private CoachViewFeatureAdapter coachViewFeatureAdapter;
	private LinearLayout ll_coachview_list;
	private LinearLayout ll_coachview_edit;

	BitmapManager bmpManager;
	private LinearLayout ll_coachview_share;
	private ImageView coach_photo_1;
	private ImageView coach_photo_2;
	private ImageView coach_photo_3;
	private ImageView coach_photo_4;
	private List<String> photoPathList = new ArrayList<String>();
	private String PHOTO_DEFAULT = "default";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_coachcardview);

		// Built from the default avatar drawable, and created before any request is submitted,
		// because the card callback uses it for the avatar and the photos.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.user_center_default_avatar));
		init();
		initCoachInfoView();
		getClassSize();
		getCouponInfo();
	}

	private void init() {
		tv_coachname = (TextView) this.findViewById(R.id.tv_coachname);
		tv_school = (TextView) this.findViewById(R.id.tv_school);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
		tv_price_desc = (TextView) this.findViewById(R.id.tv_price_desc);
		btnBack = (LinearLayout) this.findViewById(R.id.btnBack);
		lv_class_type = (ListView) this.findViewById(R.id.lv_class_type);
		lv_coupon = (ListView) this.findViewById(R.id.lv_coupon);
		gv_feature = (GridView) this.findViewById(R.id.gv_feature);
		tv_student_range = (TextView) this.findViewById(R.id.tv_student_range);
		tv_practise_addr = (TextView) this.findViewById(R.id.tv_practise_addr);
		jl_avatar = (CircleImageView) this.findViewById(R.id.jl_avatar);
		ll_coachview_list = (LinearLayout) this
				.findViewById(R.id.ll_coachview_list);
		ll_coachview_edit = (LinearLayout) this
				.findViewById(R.id.ll_coachview_edit);
		ll_coachview_share = (LinearLayout) this
				.findViewById(R.id.ll_coachview_share);
		coach_photo_1 = (ImageView) this.findViewById(R.id.coach_photo_1);
		coach_photo_2 = (ImageView) this.findViewById(R.id.coach_photo_2);
		coach_photo_3 = (ImageView) this.findViewById(R.id.coach_photo_3);
		coach_photo_4 = (ImageView) this.findViewById(R.id.coach_photo_4);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CoachCardViewActivity.this.finish();
			}
		});
		ll_coachview_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The card goes into the Intent as a Serializable under COACHCARD, with TYPE set
				// to coachCard. If the card has not loaded yet, that extra is null.
				Intent intent = new Intent(mContext, ConsultationActivity.class);
				intent.putExtra("TYPE", "coachCard");
				Bundle bundle = new Bundle();
				bundle.putSerializable("COACHCARD", coachCardBean);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		ll_coachview_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.startActivity(CoachCardViewActivity.this,
						CoachCardCompileActivity.class);
			}
		});
		ll_coachview_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (coachCardBean == null) {
					return;
				}
				// Only the card id is passed to the share request. No listener is set, so its
				// outcome is not handled on this screen.
				CardShareAsyncTask cardShareAsyncTask = new CardShareAsyncTask(
						appContext, coachCardBean.getCard_id());
				cardShareAsyncTask.submit();
			}
		});
	}

	private void showAvatar() {
		// Callers must set coachCardBean first, since it is dereferenced without a check. The
		// avatar value is saved to config even when it is null or empty.
		String avatar_url = coachCardBean.getAvatar();

		ConfigDao.get(appContext).saveConfig("COACH_AVATAR",
				coachCardBean.getAvatar());

		//显示头像
		if (avatar_url != null && avatar_url.length() > 0) {
			// Values starting with http in any case, which includes https, load directly. Any
			// other non-empty value is treated as a server-relative path and prefixed with a fixed
			// base address, so /img/a.jpg becomes base plus /img/a.jpg. A null or empty avatar
			// loads nothing.
			if (avatar_url.toLowerCase().startsWith("http")) {
				bmpManager.loadBitmap(avatar_url, jl_avatar);
			} else {
				bmpManager.loadBitmap(
						"http://student.example" + avatar_url, jl_avatar);
			}
		} 
	}

	private void initCoachInfoView() {
		// The grid gets an adapter over the empty feature array before the request, so it renders
		// empty until updateListView swaps in the card's features.
		coachViewFeatureAdapter = new CoachViewFeatureAdapter(appContext,
				featureList, null);
		gv_feature.setAdapter(coachViewFeatureAdapter);

		CoachCardGetAsyncTask coachCardGetAsyncTask = new CoachCardGetAsyncTask(
				appContext, Integer.parseInt(ConfigDao.get("USER_ID", "0")));
		coachCardGetAsyncTask
				.setOnStatusChangeListener(new CoachCardGetAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String message) {
						showLoadingDialog(message);
						System.out.println("message" + message);
					}

					@Override
					public void onError(String errorMessage) {
						dismissLoadingDialog();
						System.out.println("errorMessage" + errorMessage);
					}

					@Override
					public void onSuccessful(CoachCardInfoList objList) {
						dismissLoadingDialog();
						// A null or empty list leaves every view at its layout default and
						// coachCardBean unchanged. Only the first card is ever used.
						if (objList.getList() == null
								|| objList.getList().size() == 0) {
						} else {
							CoachCardBean tmpCoachCardBean = objList
									.getList().get(0);
							coachCardBean = tmpCoachCardBean;
							// COACH_NAME is cached here, and COACH_AVATAR is cached inside
							// showAvatar, every time a card loads.
							ConfigDao.get(appContext).saveConfig("COACH_NAME",
									coachCardBean.getName());

							//显示头像
							showAvatar();

							tv_coachname.setText(coachCardBean.getName());
							tv_school.setText(coachCardBean.getShool());

							// Features arrive as one comma-separated string. "a,b,c" gives three
							// grid cells, "a,,b" gives an empty middle cell, and "a,b," gives two
							// because String.split drops trailing empty strings. A string
							// StringUtil.isEmpty reports as empty resets the grid to no cells.
							if (!StringUtil.isEmpty(coachCardBean.getFeature())) {
								featureList = coachCardBean.getFeature().split(
										",");
								coachViewFeatureAdapter
										.updateListView(featureList);
							} else {
								featureList = new String[] {};
								coachViewFeatureAdapter
										.updateListView(featureList);
							}
							tv_student_range.setText(coachCardBean
									.getStudents_range());
							tv_practise_addr.setText(coachCardBean
									.getPractise_addr());
							// initAlbum runs last because it reads coachCardBean, which has to be
							// assigned first.
							initAlbum();
						}
					}
				});
		coachCardGetAsyncTask.submit();
	}

	private void getClassSize() {
		coachViewClassAdapter = new CoachViewClassAdapter(appContext,
				classSizeList, null);
		lv_class_type.setAdapter(coachViewClassAdapter);
		// Sizing straight after setAdapter uses the still-empty list. Each callback repeats it
		// once data has arrived.
		setListViewHeightBasedOnChildren(lv_class_type);

		ConfigDao.get();
		int coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		getClassSizeData(coach_id);
	}

	/**
	 * Makes a ListView tall enough for all its rows. It builds each row fresh via getView,
	 * measures it, and adds one divider height between neighbours. measure(0,0) passes UNSPECIFIED
	 * specs, so each row reports its natural height. For example, three 40 px rows with a 2 px
	 * divider give 120 + 2*2 = 124 px. With no rows the result is minus one divider height. It
	 * returns early if no adapter is set.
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
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	private void getClassSizeData(int coach_id) {
		ClassSizeGetAsyncTask classSizeGetAsyncTask = new ClassSizeGetAsyncTask(
				appContext, coach_id);
		classSizeGetAsyncTask
				.setOnStatusChangeListener(new ClassSizeGetAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String message) {
						System.out.println("message" + message);
					}

					@Override
					public void onError(String errorMessage) {
						System.out.println("errorMessage" + errorMessage);
						// A local empty list shadows the field. Handing it to the adapter leaves
						// the list with no rows while the field keeps its contents, and the height
						// is then recomputed for zero rows.
						List<ClassSizeBean> classSizeList = new ArrayList<ClassSizeBean>();
						coachViewClassAdapter.updateListView(classSizeList);
						setListViewHeightBasedOnChildren(lv_class_type);
					}

					@Override
					public void onSuccessful(ClassSizeList objList) {
						// The fetched rows are appended to the field list, but the adapter
						// receives the response list itself. The height is recomputed for the new
						// row count.
						classSizeList.addAll(objList.getList());
						coachViewClassAdapter.updateListView(objList.getList());
						setListViewHeightBasedOnChildren(lv_class_type);
					}
				});
		classSizeGetAsyncTask.submit();
	}

	private void getCouponInfo() {
		coachViewCouponAdapter = new CoachViewCouponAdapter(appContext,
				couponList, null);
		lv_coupon.setAdapter(coachViewCouponAdapter);
		setListViewHeightBasedOnChildren(lv_coupon);

		ConfigDao.get();
		// Unlike the class-size request, the coupon request takes USER_ID as the raw string, so no
		// parseInt happens here.
		String coach_id = ConfigDao.get("USER_ID", "0");
		getCouponInfoData(coach_id);
	}

	private void getCouponInfoData(String coach_id) {
		CouponGetAsyncTask couponGetAsyncTask = new CouponGetAsyncTask(
				appContext, coach_id);
		couponGetAsyncTask
				.setOnStatusChangeListener(new CouponGetAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String message) {
						System.out.println("message" + message);
					}

					@Override
					public void onError(String errorMessage) {
						System.out.println("errorMessage" + errorMessage);
						// As with the class list, an empty local list clears the displayed coupons
						// and leaves the field list as it was.
						List<CouponBean> couponList = new ArrayList<CouponBean>();
						coachViewCouponAdapter.updateListView(couponList);
						setListViewHeightBasedOnChildren(lv_coupon);
					}

					@Override
					public void onSuccessful(CouponInfoList objList) {
						// Only the first coupon whose status equals "Y" is shown. It is added, the
						// adapter is refreshed, the height is recomputed and the loop stops. If no
						// coupon matches, the list keeps what the adapter already held.
						for (int i = 0; i < objList.getList().size(); i++) {
							if (objList.getList().get(i).getStatus()
									.equals("Y")) {
								couponList.add(objList.getList().get(i));
								coachViewCouponAdapter
										.updateListView(couponList);
								setListViewHeightBasedOnChildren(lv_coupon);
								break;
							}
						}
					}
				});
		couponGetAsyncTask.submit();
	}

	// 显示相册
	private void initAlbum() {
		// Each of the four photo slots loads its path as given, without the base-address prefix
		// that showAvatar adds. A slot with an empty path is set to GONE so it takes no layout
		// space. Nothing in this class makes a hidden slot visible again.
		if (!StringUtil.isEmpty(coachCardBean.getPractise_addr_img1())) {
			bmpManager.loadBitmap(coachCardBean.getPractise_addr_img1(),
					coach_photo_1);
		} else {
			coach_photo_1.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(coachCardBean.getPractise_addr_img2())) {
			bmpManager.loadBitmap(coachCardBean.getPractise_addr_img2(),
					coach_photo_2);
		} else {
			coach_photo_2.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(coachCardBean.getPractise_addr_img3())) {
			bmpManager.loadBitmap(coachCardBean.getPractise_addr_img3(),
					coach_photo_3);
		} else {
			coach_photo_3.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(coachCardBean.getPractise_addr_img4())) {
			bmpManager.loadBitmap(coachCardBean.getPractise_addr_img4(),
					coach_photo_4);
		} else {
			coach_photo_4.setVisibility(View.GONE);
		}
	}
}
