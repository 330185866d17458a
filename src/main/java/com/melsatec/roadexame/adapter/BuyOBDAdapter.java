/*
 * Shows purchasable device products with a quantity stepper on each row. Product data comes from
 * list and quantities from the number list at the same position. Minus and plus replace the entry
 * at that position with a new BuyOBDNumber carrying the same name and the new count, update the
 * visible count, then call hander. hander posts the whole number list to the caller's Handler as
 * message what 1. The constructor stores the caller's number list itself, so the caller sees the
 * changed counts.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.BuyOBDNumber;
import com.melsatec.roadexame.bean.OBDListBean;

import java.util.ArrayList;

public class BuyOBDAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Defaults are replaced by the constructor's arguments.
	 */
	private ArrayList<OBDListBean> list = new ArrayList<OBDListBean>();
	public Handler handler = null;
	private ArrayList<BuyOBDNumber> number = new ArrayList<BuyOBDNumber>();
	private ImageLoader imageLoader;
	/**
	 * Scratch slot shared by both click listeners; it holds the last entry created.
	 */
	private BuyOBDNumber n;

	public BuyOBDAdapter(Context context, ArrayList<OBDListBean> list,ArrayList<BuyOBDNumber> number,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.number = number;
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
			holder.obd_name = (TextView) view.findViewById(R.id.obd_name);
			holder.obd_price = (TextView) view.findViewById(R.id.obd_price);
			holder.obd_introduce = (TextView) view.findViewById(R.id.obd_introduce);
			holder.obd_number = (TextView) view.findViewById(R.id.obd_number);
			holder.obd_image = (ImageView) view.findViewById(R.id.obd_image);
			holder.icon_reduce = (ImageView) view.findViewById(R.id.icon_reduce);
			holder.icon_add = (ImageView) view.findViewById(R.id.icon_add);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.obd_name.setText(list.get(position).getProduct_name());
		holder.obd_price.setText(list.get(position).getProduct_price()+"元");
		holder.obd_introduce.setText(list.get(position).getProduct_desc());
		// number must hold at least as many entries as list, aligned by position.
		holder.obd_number.setText(""+number.get(position).getNumber());
		String url = list.get(position).getProduct_img();
		// The loading image doubles as the stub, empty-URL and failure image; images are cached
		// only in memory and drawn with corners of radius 10.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading).cacheInMemory(true)
				.cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(10))
				.build();
		this.imageLoader.displayImage(url, holder.obd_image, options);
		// Listeners are set again on every bind, so a recycled row acts on its current position.
		holder.icon_reduce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int num = number.get(position).getNumber();
				// The count never goes below 0; at 0 a tap changes nothing and sends no message.
				if(num>0){
					num--;
					n = new BuyOBDNumber();
					n.setName(number.get(position).getName());
					n.setNumber(num);
					number.set(position, n);
					holder.obd_number.setText(""+num);
					hander();
				}
			}
		});
		holder.icon_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int num = number.get(position).getNumber();
				// No upper limit is applied to the count.
				num++;
				n = new BuyOBDNumber();
				n.setName(number.get(position).getName());
				n.setNumber(num);
				number.set(position, n);
				holder.obd_number.setText(""+num);
				hander();
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView obd_image,icon_reduce,icon_add;
		TextView obd_name, obd_price, obd_introduce, obd_number;
	}

	/**
	 * Sends from a new thread; the Handler then runs handleMessage on its own looper thread. obj
	 * is the live list, not a snapshot.
	 */
	public void hander() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = number;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
