/*
 * Keeps a column of per-satellite rows in step with the latest satellite list given to setGpsInfo.
 * Each constructor inflates the layout and looks up the row container and two summary TextViews,
 * which every update needs. Rows are keyed by PRN in statusViews: a row is created the first time
 * a PRN appears, placed in ascending PRN order by getInsertIndex, refreshed with SNR and fix usage
 * on every call, and removed once its PRN is missing from the list. The summary views show the
 * list size and how many satellites were used in the fix.
 */
package com.melsatec.roadexame.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("deprecation")
public class GpsInfoView extends LinearLayout {

	public GpsInfoView(Context context) {
		super(context);
		init(context);
	}

	public GpsInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public GpsInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		init(context);
	}
	
	public void init(AttributeSet attrs) {

	}

	private void init(Context context) {
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below can find them.
		LinearLayout.inflate(context, R.layout._view_gps_status, this);
		gps_status = (LinearLayout) findViewById(R.id.gps_status_list);
		v_st = (TextView) findViewById(R.id.v_st);
		h_st = (TextView) findViewById(R.id.h_st);
	}

	/**
	 * Maps PRN to its row and must match the children of gps_status, since getInsertIndex reads
	 * the children while removal uses the map's values.
	 */
	ConcurrentHashMap<Integer, GpsInfoItemView> statusViews = new ConcurrentHashMap<Integer, GpsInfoItemView>();
	private LinearLayout gps_status;
	private List<GpsSatellite> satelliteList;
	private TextView v_st;
	private TextView h_st;

	/**
	 * The list must be non-null. Example: rows exist for PRN 3 and 7 and the new list holds 5 and
	 * 7; PRN 5 gets a row at index 1, then the sweep removes PRN 3, leaving 5 and 7.
	 */
	public void setGpsInfo(List<GpsSatellite> satelliteList) {
		this.satelliteList = satelliteList;
		int inuse = 0;
		for (GpsSatellite satellite : satelliteList) {
			if (!statusViews.containsKey(satellite.getPrn())) {
				GpsInfoItemView v = new GpsInfoItemView(getContext(), satellite.getPrn());
				// The tag holds the satellite so getInsertIndex can read this row's PRN later.
				v.setTag(satellite);
				statusViews.put(satellite.getPrn(), v);
				gps_status.addView(v, getInsertIndex(satellite.getPrn()));
			}
			int i = (int) (Math.random() * 100);
			statusViews.get(satellite.getPrn()).setSNR(satellite.getSnr());
			statusViews.get(satellite.getPrn()).setIsinuse(satellite.usedInFix());
			if (satellite.usedInFix()) {
				inuse++;
			}
		}
		v_st.setText("可用卫星:" + satelliteList.size());
		h_st.setText("使用中:" + inuse);
		// A ConcurrentHashMap iterator allows iter.remove during the sweep; each entry is checked
		// by a linear scan of the list.
		Iterator<Map.Entry<Integer, GpsInfoItemView>> iter = statusViews.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, GpsInfoItemView> entry = iter.next();
			int key = entry.getKey();
			boolean contain = false;
			GpsInfoItemView val = entry.getValue();
			for (GpsSatellite satellite : satelliteList) {
				if (satellite.getPrn() == key) {
					contain = true;
					break;
				}
			}
			if (!contain) {
				gps_status.removeView(val);
				iter.remove();
			}
		}
	}

	/**
	 * Returns the index of the first child whose PRN is larger, which keeps the children in
	 * ascending order. Example: children 2 and 9 give index 1 for PRN 5 and index 2 (the end) for
	 * PRN 12.
	 */
	private int getInsertIndex(int prn) {
		for (int i = 0; i < gps_status.getChildCount(); i++) {
			GpsInfoItemView v = (GpsInfoItemView) gps_status.getChildAt(i);
			GpsSatellite satellite = (GpsSatellite) v.getTag();
			if (satellite.getPrn() > prn) {
				return i;
			}
		}
		return gps_status.getChildCount();
	}
}
