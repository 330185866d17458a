/*
 * Snapshots the text of the views under a given root of an activity's layout, keyed by view id, so
 * two snapshots can be compared to tell whether any shown value changed. The constructor walks the
 * view tree once, and equals compares the resulting id-to-text maps.
 */
package com.melsatec.roadexame.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

// 收集布局中各控件的id与文本，用于比较
public class LayoutValues {
	/**
	 * View id mapped to the view's text at snapshot time; views without a positive id are left
	 * out.
	 */
	private HashMap<Integer, String> elements;

	public LayoutValues(Activity act, int rootview) {
		elements = new HashMap<Integer, String>();
		ViewGroup parent = (ViewGroup) act.findViewById(rootview);
		traverse(parent);
	}

	/**
	 * Depth-first walk: a child with a positive id that is a text view is recorded, and any child
	 * that is itself a group is descended into, so nested layouts are covered. A later view with
	 * the same id overwrites the earlier entry.
	 */
	private void traverse(ViewGroup pGroup) {
		TextView tempTextView;
		EditText tempEditText;
		int count = pGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = pGroup.getChildAt(i);
			if (v instanceof TextView) {
				tempTextView = (TextView) v;
				if (tempTextView.getId() > 0) {
					Trace.d("找到项目1:" + tempTextView.getId() + " --- "
							+ tempTextView.getText().toString());
					elements.put(tempTextView.getId(), tempTextView.getText()
							.toString());
				}
			} else if (v instanceof EditText) {
				tempEditText = (EditText) v;
				if (tempEditText.getId() > 0) {
					Trace.d("找到项目2:" + tempEditText.getId() + " --- "
							+ tempEditText.getText().toString());
					elements.put(tempEditText.getId(), tempEditText.getText()
							.toString());
				}
			}

			if (v instanceof ViewGroup) {
				traverse((ViewGroup) v);
			}
		}
	}

	/**
	 * True when both maps hold the same ids with the same text; HashMap.equals ignores insertion
	 * order.
	 */
	public boolean equals(LayoutValues LV) {

		if (LV == null) {
			return false;
		}

		HashMap<Integer, String> currentElements = this.getElements();

		if (currentElements.equals(LV.getElements())) {
			return true;
		} else {
			return false;
		}

	}

	public HashMap<Integer, String> getElements() {
		return elements;
	}

	public void setElements(HashMap<Integer, String> elements) {
		this.elements = elements;
	}
}
