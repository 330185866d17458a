/*
 * TextView whose background cycles through seven rounded-rectangle drawables, chosen by a list
 * position.
 */
package com.melsatec.roadexame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melsatec.roadexame.R;

public class ColorfulTextView extends TextView{

	private static final int[] roundRectBackgrounds = new int[]{
			R.drawable.round_rect_1,
			R.drawable.round_rect_2,
			R.drawable.round_rect_3,
			R.drawable.round_rect_4,
			R.drawable.round_rect_5,
			R.drawable.round_rect_6,
			R.drawable.round_rect_7,
			};
	
	public ColorfulTextView(Context context) {
		super(context);
	}

	public ColorfulTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPosition(int position){
		// Position wraps modulo 7; for example, 9 selects index 2 (round_rect_3). Position must be
		// non-negative, because Java's % keeps the sign and a negative index would throw.
		int index = position%roundRectBackgrounds.length;
		this.setBackgroundResource(roundRectBackgrounds[index]);
	}

}
