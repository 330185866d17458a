/*
 * Serves two campaign kinds with one adapter: the constructor used sets type to "free" for
 * free-trial beans or to "limit" for limited-time offer beans. getCount, getItem and getView all
 * branch on type and read only the matching list; the other list stays null. Both kinds share one
 * row layout, and getView shows either the free-trial block or the limited-offer block. Status "N"
 * shows a marker image, and the date range is built from the first ten characters of the create
 * and end times.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.FreeLearnBean;
import com.melsatec.roadexame.bean.LimitTimeBean;
import com.melsatec.roadexame.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class RecruitStuListAdapter extends BaseAdapter {

	private Context mContext;
	private List<FreeLearnBean> freeList = null;
	private List<LimitTimeBean> limitList = null;
	public Handler handler=null;
	private String type="";
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RecruitStuListAdapter(Context mContext, List<FreeLearnBean> list) {
		this.mContext = mContext;
		this.freeList = list;
		this.handler=handler;
		this.type="free";
	}
	/**
	 * The int argument is not read. List<FreeLearnBean> and List<LimitTimeBean> erase to the same
	 * type, so without it this constructor would clash with the first.
	 */
	public RecruitStuListAdapter(Context mContext, List<LimitTimeBean> list,int i) {
		this.mContext = mContext;
		this.limitList = list;
		this.handler=handler;
		this.type="limit";
	}

	@Override
	public int getCount() {
		// type starts as "" and each constructor sets it, so equals here never runs on null.
		if(type.equals("free")){
			return this.freeList.size();
		}else{
			return this.limitList.size();
		}
		
	}

	@Override
	public Object getItem(int position) {
		if(type.equals("free")){
			return this.freeList.get(position);
		}else{
			return this.limitList.get(position);
		}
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
			view = LayoutInflater.from(mContext).inflate(R.layout.recruit_stu_item,
					null);
			viewHolder.tv_name = (TextView) view
					.findViewById(R.id.tv_name);
			viewHolder.tv_num = (TextView) view
					.findViewById(R.id.tv_num);
			viewHolder.tv_time = (TextView) view
					.findViewById(R.id.tv_time);
			viewHolder.tv_yhj = (TextView) view
					.findViewById(R.id.tv_yhj);
			viewHolder.tv_yj = (TextView) view
					.findViewById(R.id.tv_yj);
			viewHolder.tv_cy = (TextView) view
					.findViewById(R.id.tv_cy);
			viewHolder.iv_status = (ImageView) view
					.findViewById(R.id.iv_status);
			viewHolder.ll_limit_time = (LinearLayout) view
					.findViewById(R.id.ll_limit_time);
			viewHolder.lv_num= (LinearLayout) view
					.findViewById(R.id.lv_num);
			viewHolder.ll_freelearn = (LinearLayout) view
					.findViewById(R.id.ll_freelearn);
			viewHolder.tv_me= (TextView) view
					.findViewById(R.id.tv_me);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Each branch sets the visibility of the two campaign blocks so a recycled row shows the
		// right one.
		if(type.equals("free")){
			viewHolder.tv_name.setText("免费试学");
			viewHolder.ll_limit_time.setVisibility(View.GONE);
			viewHolder.ll_freelearn.setVisibility(View.VISIBLE);
			viewHolder.lv_num.setVisibility(View.GONE);
			// 格式化时间
			if (!StringUtil.isEmpty(freeList.get(position).getCreate_time())&&!StringUtil.isEmpty(freeList.get(position).getEnd_time())) {
				String str = freeList.get(position).getCreate_time()
						.substring(0, 10);
				viewHolder.tv_time.setText(str + "到"
						+ freeList.get(position).getEnd_time().substring(0, 10));
			}else{
				viewHolder.tv_time.setText("");
			}
			// The trial quota is wrapped in text, e.g. 5 becomes "限5个名额".
			viewHolder.tv_me.setText("限"+freeList.get(position).getTry_learn_num()+"个名额");
			viewHolder.tv_cy.setText("已有"+freeList.get(position).getGet_count()+"人参与");
			// equals is called on the bean's status, so it must be non-null; "N" shows the marker.
			if(freeList.get(position).getStatus().equals("N")){
				viewHolder.iv_status.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_status.setVisibility(View.GONE);
			}
			
		}else{
			// Limited-offer rows fill the discount price, original price and participant count
			// instead of the quota line.
			viewHolder.tv_name.setText("限时优惠");
			viewHolder.ll_limit_time.setVisibility(View.VISIBLE);
			viewHolder.ll_freelearn.setVisibility(View.GONE);
			// Prefixing "" turns the numeric price into text for setText.
			viewHolder.tv_yhj.setText(""+limitList.get(position).getCoupon_price());
			viewHolder.tv_yj.setText(""+limitList.get(position).getOriginal_price());
			viewHolder.tv_num.setText(""+limitList.get(position).getGet_count());
			if(limitList.get(position).getStatus().equals("N")){
				viewHolder.iv_status.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_status.setVisibility(View.GONE);
			}
			// 格式化时间
			if (!StringUtil.isEmpty(limitList.get(position).getCreate_time())&&!StringUtil.isEmpty(limitList.get(position).getEnd_time())) {
				String str = limitList.get(position).getCreate_time()
						.substring(0, 10);
				viewHolder.tv_time.setText(str + "到"
						+ limitList.get(position).getEnd_time().substring(0, 10));
			}else{
				viewHolder.tv_time.setText("");
			}
		}
		
		
		return view;
	}

	static final class ViewHolder {
		TextView tv_name; // 活动名称
		TextView tv_num; // 参与人数
		TextView tv_time; // 活动时间
		TextView tv_yhj; // 优惠价
		TextView tv_yj; // 原价
		TextView tv_cy; // 参与人数
		TextView tv_me;
		ImageView iv_status; // 状态
		LinearLayout ll_limit_time; // 限时优惠布局
		LinearLayout lv_num; // 名额布局
		LinearLayout ll_freelearn; // 免费布局
	}

}
