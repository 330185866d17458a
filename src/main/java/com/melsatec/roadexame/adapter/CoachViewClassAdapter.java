package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;

import com.melsatec.roadexame.bean.ClassSizeBean;

import java.util.List;

/** Read-only class types on the coach card view (callers pass a null handler). */
public class CoachViewClassAdapter extends StudentCardClassAdapter {
	public CoachViewClassAdapter(Context mContext, List<ClassSizeBean> list, Handler handler) {
		super(mContext, list, handler);
	}
}
