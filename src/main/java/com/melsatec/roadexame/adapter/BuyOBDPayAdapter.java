/*
 * Shows a summary of ordered products for payment. It reuses the buy_obd_item layout, hiding the
 * obd section and showing the pay section. Each row shows name, description and "price元/个 *
 * count", with the count taken from the obdNumber list at the same position. Tapping pay_no sends
 * that row's position to the caller's Handler as message what 1.
 */
package com.melsatec.roadexame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.BuyOBDNumber;
import com.melsatec.roadexame.bean.OBDListBean;

import java.util.ArrayList;

public class BuyOBDPayAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OBDListBean> list = new ArrayList<OBDListBean>();
	/**
	 * Parallel to list: the entry at each position gives the ordered count for that product.
	 */
	private ArrayList<BuyOBDNumber> obdNumber = new ArrayList<BuyOBDNumber>();
	public Handler handler = null;
	private ImageLoader imageLoader;

	public BuyOBDPayAdapter(Context context, ArrayList<OBDListBean> list,ArrayList<BuyOBDNumber> obd,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.obdNumber = obd;
		this.imageLoader = ImageLoader.getInstance();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.buy_obd_item,parent, false);
			holder.obd = (LinearLayout) view.findViewById(R.id.obd);
			holder.pay = (LinearLayout) view.findViewById(R.id.pay);
			holder.pay_name = (TextView) view.findViewById(R.id.pay_name);
			holder.obd_pay = (TextView) view.findViewById(R.id.obd_pay);
			holder.pay_introduce = (TextView) view.findViewById(R.id.pay_introduce);
			holder.pay_no = (TextView) view.findViewById(R.id.pay_no);
			holder.pay_image = (ImageView) view.findViewById(R.id.pay_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Both visibilities are set on every bind, so the row never shows the stepper section.
		holder.obd.setVisibility(View.GONE);
		holder.pay.setVisibility(View.VISIBLE);
		holder.pay_name.setText(list.get(position).getProduct_name());
		holder.pay_introduce.setText(list.get(position).getProduct_desc());
		// With price 199 and count 2 this reads "199元/个 * 2".
		holder.obd_pay.setText(list.get(position).getProduct_price()+"元/个 * "+obdNumber.get(position).getNumber());
		String url = list.get(position).getProduct_img();
		// The app icon serves as stub, empty-URL and failure image; images are cached in memory
		// only, with rounded corners of radius 10.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.app)
				.showImageForEmptyUri(R.drawable.app)
				.showImageOnFail(R.drawable.app).cacheInMemory(true)
				.cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(10))
				.build();
		this.imageLoader.displayImage(url, holder.pay_image, options);
		// Reassigned on each bind so a recycled row reports its current position.
		holder.pay_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hander(position);
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView pay_image;
		TextView pay_name, obd_pay, pay_introduce,pay_no;
		LinearLayout obd, pay;
	}
	
	/**
	 * The position is boxed into obj as an Integer and posted from a new thread; the Handler
	 * delivers it on its own looper.
	 */
	public void hander(final int position) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
