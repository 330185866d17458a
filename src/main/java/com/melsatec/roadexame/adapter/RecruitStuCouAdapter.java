/*
 * Binds coupon campaign beans to rows showing amount, coupon count, participant count, a status
 * marker and a date range. The marker image is shown only when the status is "N". The date range
 * uses the first ten characters of the create and end times and is shown only when both are
 * non-empty.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.util.StringUtil;

import java.util.List;

public class RecruitStuCouAdapter extends BaseAdapter {

	private Context mContext;
	private List<CouponBean> list = null;
	public Handler handler=null;
	private String type="";

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RecruitStuCouAdapter(Context mContext, List<CouponBean> list) {
		this.mContext = mContext;
		this.list = list;
		this.handler=handler;
	}


	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.recruit_coupon_item,
					null);
			viewHolder.tv_je = (TextView) view
					.findViewById(R.id.tv_je);
			viewHolder.tv_sl = (TextView) view
					.findViewById(R.id.tv_sl);
			viewHolder.tv_time = (TextView) view
					.findViewById(R.id.tv_time);
			viewHolder.tv_count = (TextView) view
					.findViewById(R.id.tv_count);
			viewHolder.iv_status = (ImageView) view
					.findViewById(R.id.iv_status);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Amount gets the unit appended, e.g. 20 becomes "20元".
		viewHolder.tv_je.setText(list.get(position).getAmount()+"元");
		viewHolder.tv_sl.setText("共"+list.get(position).getCoupon_count()+"张优惠券");
		viewHolder.tv_count.setText("已有"+list.get(position).getGet_count()+"人参与");
		// equals is called on the bean's status, so every bean needs a non-null status.
		if(list.get(position).getStatus().equals("N")){
			viewHolder.iv_status.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_status.setVisibility(View.GONE);
		}
		// Both strings must be at least ten characters or substring throws; for a "yyyy-MM-dd
		// HH:mm:ss" value this keeps the "yyyy-MM-dd" part.
		if (!StringUtil.isEmpty(list.get(position).getCreate_time())&&!StringUtil.isEmpty(list.get(position).getEnd_time())) {
			String str = list.get(position).getCreate_time()
					.substring(0, 10);
			viewHolder.tv_time.setText(str + "到"
					+ list.get(position).getEnd_time().substring(0, 10));
		} else {
			// Clears any range left in a recycled row.
			viewHolder.tv_time.setText("");
		}
		return view;
	}

	static final class ViewHolder {
		TextView tv_je; 
		TextView tv_sl; 
		TextView tv_time;  
		TextView tv_count;  
		ImageView iv_status;  
	}

}
