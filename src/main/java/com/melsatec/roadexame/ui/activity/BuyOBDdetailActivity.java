/*
 * Shows one product from a list passed in the intent, lets the user change its quantity, and keeps
 * an order total up to date. The total is the fixed sum for every other product, computed once by
 * getCode, plus this product's price times its current quantity. Leaving by the header button or
 * the back key returns the new quantity and the item's index with result code 1. The order button
 * builds a new quantity list, with this item's new quantity and the others unchanged, and starts
 * ActivityBuyOBD with it and the product list.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.BuyOBDNumber;
import com.melsatec.roadexame.bean.OBDListBean;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;

public class BuyOBDdetailActivity extends BaseActivity {

	private ImageView buyobd_detail_image, buyobd_detail,
			icon_reduce, icon_add;
	private TextView setting_head_title, buyobd_nice, buyobd_number,
			buyobd_price, obd_price, buyobd_standard, obd_code;

	/**
	 * Parallel to num: product i here has its quantity at index i of num. Both lists are replaced
	 * by the intent extras in onCreate.
	 */
	private ArrayList<OBDListBean> lists = new ArrayList<OBDListBean>();
	private ArrayList<BuyOBDNumber> num = new ArrayList<BuyOBDNumber>();
	/**
	 * Index of the shown product, used for both lists and sent back to the caller.
	 */
	private int position = 0;
	private int number = 0;
	private double price = 0;
	/**
	 * Total for all other products. It is set once in onCreate and stays fixed while number
	 * changes, so each recalculation only adds this item's share.
	 */
	private double code = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buy_obd_detail);

		LinearLayout setting_head_left_btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		setting_head_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same result as the back key in onKeyDown, so the caller gets the quantity
				// whichever way the screen is left.
				Intent data = new Intent();
				data.putExtra("number", number);
				data.putExtra("position", position);
				setResult(1, data);
				finish();
			}
		});

		Intent intent = getIntent();
		lists = (ArrayList<OBDListBean>) intent
				.getSerializableExtra("lists");
		num = (ArrayList<BuyOBDNumber>) intent
				.getSerializableExtra("number");
		position = intent.getIntExtra("position", 0);

		// number, num and position must be set before getCode and init, because both read them.
		number = num.get(position).getNumber();
		code = getCode();

		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		buyobd_detail_image = (ImageView) findViewById(R.id.buyobd_detail_image);
		buyobd_detail = (ImageView) findViewById(R.id.buyobd_detail);

		icon_reduce = (ImageView) findViewById(R.id.icon_reduce);
		icon_add = (ImageView) findViewById(R.id.icon_add);

		setting_head_title = (TextView) findViewById(R.id.setting_head_title);
		buyobd_nice = (TextView) findViewById(R.id.buyobd_nice);
		buyobd_number = (TextView) findViewById(R.id.buyobd_number);
		buyobd_price = (TextView) findViewById(R.id.buyobd_price);
		obd_price = (TextView) findViewById(R.id.obd_price);
		buyobd_standard = (TextView) findViewById(R.id.buyobd_standard);
		obd_code = (TextView) findViewById(R.id.obd_code);

		buyobd_nice.setText(lists.get(position).getProduct_name());
		setting_head_title.setText(lists.get(position).getProduct_name());
		buyobd_price.setText(lists.get(position).getProduct_price() + " 元");
		// For example, code 300 with price 100 and number 2 gives 500.
		price = code + lists.get(position).getProduct_price() * number;
		buyobd_number.setText(number + "");
		obd_price.setText(price + "元");
		// Each '#' in the spec text becomes a line break.
		buyobd_standard.setText(lists.get(position).getProduct_spec()
				.replace("#", "\n"));

		// 控件图片适配
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int imageWidth = wm.getDefaultDisplay().getWidth();
		// Keeps a 567:500 width-to-height ratio with integer division, e.g. width 1080 gives
		// 540000 / 567 = 952.
		int imageHeight = imageWidth * 500 / 567;
		ViewGroup.LayoutParams lp_head = buyobd_detail_image
				.getLayoutParams();
		lp_head.height = imageHeight;
		buyobd_detail_image.setLayoutParams(lp_head);

		// Ratio 600:500 here, so width 1080 gives 900.
		imageHeight = imageWidth * 500 / 600;
		lp_head = buyobd_detail.getLayoutParams();
		lp_head.height = imageHeight;
		buyobd_detail.setLayoutParams(lp_head);

		String url = lists.get(position).getProduct_img();
		String url_detail = lists.get(position).getProduct_content_img();
		// The loading drawable is shown while loading, for an empty URL and on failure. Images are
		// cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		ImageLoader.getInstance().displayImage(url,
				buyobd_detail_image, options);
		ImageLoader.getInstance().displayImage(url_detail,
				buyobd_detail, options);

		icon_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Quantity stops at zero and never goes negative.
				if (number > 0) {
					number--;
					buyobd_number.setText(number + "");
					price = code + lists.get(position).getProduct_price()
							* number;
					obd_price.setText(price + " 元");
				}
			}
		});

		icon_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				number++;
				buyobd_number.setText(number + "");
				price = code + lists.get(position).getProduct_price()
						* number;
				obd_price.setText(price + " 元");
			}
		});

		obd_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only this item's quantity must be above zero. Other items' quantities are not
				// checked.
				if (number > 0) {
					ArrayList<BuyOBDNumber> list = new ArrayList<BuyOBDNumber>();
					// Runs over lists.size(), so num needs at least as many entries for the
					// indices other than position.
					for (int i = 0; i < lists.size(); i++) {
						BuyOBDNumber b = new BuyOBDNumber();
						if (i == position) {
							b.setNumber(number);
						} else {
							b.setNumber(num.get(i).getNumber());
						}

						b.setName(lists.get(i).getProduct_name());
						list.add(b);
					}
					Intent intent = new Intent(BuyOBDdetailActivity.this,
							ActivityBuyOBD.class);
					intent.putExtra("lists", lists);
					intent.putExtra("number", list);
					startActivity(intent);
				} else {
					Toast.makeText(appContext, "未选择商品！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Trace.e("->用户在主界面点击返回键...");
		// A repeat count of 0 means only the first press of a held back key is handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("number", number);
			data.putExtra("position", position);
			setResult(1, data);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adds price times quantity for every index except position. Example: prices 100 and 50 with
	 * quantities 2 and 3 and position 0 give 150. The running total is an int, so += converts each
	 * sum back to int.
	 */
	public int getCode()
	{
		int code = 0;
		for (int i = 0; i < num.size(); i++) {
			if (i != position) {
				code += lists.get(i).getProduct_price() * num.get(i).getNumber();
			}
		}
		
		return code;
	}
}
