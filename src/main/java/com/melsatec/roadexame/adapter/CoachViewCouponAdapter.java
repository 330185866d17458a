package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;

import com.melsatec.roadexame.bean.CouponBean;

import java.util.List;

/** Read-only coupons on the coach card view (callers pass a null handler). */
public class CoachViewCouponAdapter extends CouponInfoAdapter {
	public CoachViewCouponAdapter(Context mContext, List<CouponBean> list, Handler handler) {
		super(mContext, list, handler);
	}
}
