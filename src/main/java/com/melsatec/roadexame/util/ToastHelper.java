/*
 * Shows a message in a custom toast layout and reuses one static Toast across calls, so each new
 * message swaps in a freshly inflated view. Tapping the view cancels the toast, and an overload
 * also speaks the message through the text-to-speech helper.
 */
package com.melsatec.roadexame.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame_core.R;

public class ToastHelper {
	private static Toast toastStart;

	public static void ToastMessage(Context cont, String msg) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View toastRoot = layoutInflater.inflate(R.layout.toast, null);
			TextView message = (TextView) toastRoot.findViewById(R.id.message);
			message.setText(msg);
			toastRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastHelper.toastStart.cancel();
				}
			});
			if (ToastHelper.toastStart != null) {
				ToastHelper.toastStart.setDuration(Toast.LENGTH_LONG);
				ToastHelper.toastStart.setView(toastRoot);
				ToastHelper.toastStart.show();
			} else {
				// Gravity and the 150-pixel offset above the bottom are set only when the Toast is
				// first created; later calls keep them.
				ToastHelper.toastStart = new Toast(cont);
				ToastHelper.toastStart.setGravity(Gravity.BOTTOM, 0, 150);
				ToastHelper.toastStart.setDuration(Toast.LENGTH_LONG);
				ToastHelper.toastStart.setView(toastRoot);
				ToastHelper.toastStart.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ToastMessage(Context cont, String msg, boolean voice) {
		ToastMessage(cont, msg);
		if (voice) {
			// Speech starts after the toast is shown, and only when voice is true.
			XunfeiTts.get(cont).play(msg);
		}
	}
}
