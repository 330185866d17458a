/*
 * One bar in a GPS satellite signal chart. It has a label with the satellite number, an SNR text,
 * and a bar whose height follows the SNR. The bar's colour shows whether the satellite is in use.
 * Tapping the bar shows a toast built from the last values given to setSNR and setIsinuse.
 */
package com.melsatec.roadexame.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.util.ScreenUtils;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.ViewUtils;

/**
 * gps信号强度显示Item
 *
 */
public class GpsInfoItemView extends LinearLayout {
	View snrBar;
	TextView st_prn;
	private TextView st_snr;
	private int stPrn;
	private boolean inuse;
	private LinearLayout gps_item_root;
	private float snr;

	/**
	 * The PRN must be stored before init, which writes it into the label.
	 */
	public GpsInfoItemView(Context context,int prn) {
		super(context);
		stPrn = prn;
		init(context);
	}
	
	public GpsInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML constructors never set stPrn, so the label shows "0".
		init(attrs);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public GpsInfoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		init(context);
	}

	private void init(Context context){
		inflate(context, R.layout._view_gps_status_item,this);
		snrBar=findViewById(R.id.v1);
		st_prn = (TextView) findViewById(R.id.st_prn);
		st_snr = (TextView) findViewById(R.id.st_snr);
		gps_item_root=(LinearLayout) findViewById(R.id.gps_item_root);
		
		st_prn.setText(String.valueOf(stPrn));
		gps_item_root.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toast choice: an snr of 0 or less means no signal, and in-use takes priority
				// over quality. Otherwise, above 50 is good, above 10 is fair, and the rest is
				// poor. For example, snr 30 on a satellite not in use gives fair.
				if(snr>0){
					if(inuse)
						UIHelper.ToastMessage(getContext(), stPrn+"号卫星正在使用",true);
					else {
						if(snr>50)
							UIHelper.ToastMessage(getContext(), stPrn+"号卫星信号质量较好",true);
						else if(snr>10)
							UIHelper.ToastMessage(getContext(), stPrn+"号卫星信号质量一般",true);
						else
							UIHelper.ToastMessage(getContext(), stPrn+"号卫星信号质量较差",true);
					}
				}else
					UIHelper.ToastMessage(getContext(), stPrn+"号卫星暂无信号");
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void setSNR(float snr){
		this.snr = snr;
		// The text truncates toward zero; for example, 42.7 shows "42".
		st_snr.setText(String.valueOf((int)snr));
		// The bar height is 1.6 dp per SNR unit, converted to pixels; for example, snr 50 gives an
		// 80 dp bar.
		ViewUtils.setViewHeight(snrBar, ScreenUtils.dpToPxInt(getContext(), 1.6f*snr));
	}
	
	/**
	 * In-use satellites get the fix-coloured block, and all others get the plain SNR block.
	 */
	public void setIsinuse(boolean isInuse) {
		inuse= isInuse;
		if(inuse)
			snrBar.setBackgroundResource(R.drawable.block_gps_fix);
		else
			snrBar.setBackgroundResource(R.drawable.block_gps_snr);
	}

	public void init(AttributeSet attrs){
		
	}
}
