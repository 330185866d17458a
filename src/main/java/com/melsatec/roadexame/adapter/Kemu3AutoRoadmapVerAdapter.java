/*
 * Shows a vertical list of route commands, one row per LocRecord, and styles each row by comparing
 * its index with the current position given to setCurrentPosition. Rows before that index are
 * drawn as passed, and those whose index is a key of the destination map get a yellow marker. The
 * current row gets a red marker, and only the row right after it shows the remaining distance in
 * metres. Deductions from setKoufen are keyed by row index and listed under their row; tapping
 * them opens a dialog with their content. Every setter except setDistance triggers a redraw.
 */
package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.judgment.Examination;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.ViewUtils;
import com.melsatec.roadexame.view.SingleSelecterDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Kemu3AutoRoadmapVerAdapter extends BaseAdapter {

	/**
	 * Row indexes that count as waypoints. It is null until setCurrentPosition runs, and getView
	 * reads it only for passed rows, which exist only once currentPosition is above 0.
	 */
	private LinkedHashMap<Integer, Long> destination;
	private static final String TAG = "ListViewArticleAdapter";
	private Activity act;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<LocRecord> listItems;

	/**
	 * -1 means no row is current, so every row is drawn as upcoming and row 0 counts as the next
	 * row for the distance label.
	 */
	private int currentPosition = -1;
	/**
	 * Distance in metres to the next row; the label is shown only when it is above 0.
	 */
	private int positionDistance;
	/**
	 * Deductions keyed by row index, not by command id; getView tolerates a null map.
	 */
	private HashMap<Integer, List<KoufenItemBean>> koufenList = new HashMap<Integer, List<KoufenItemBean>>();

	static class ListItemView {
		public TextView command_name;
		public ImageView command_position_img;
		public LinearLayout command_koufen;
		public View command_roadline;
		public TextView distance;
	}

	public Kemu3AutoRoadmapVerAdapter(Activity act, List<LocRecord> data) {
		Log.d(TAG, "识别器被初始化了....");
		this.act = act;
		this.listContainer = LayoutInflater.from(act);
		this.itemViewResource = R.layout.kemu3auto_roaditem_vertical;
		this.listItems = data;
	}

	/**
	 * A null list gives an empty view instead of failing.
	 */
	public int getCount() {
		if (this.listItems == null) {
			return 0;
		} else {
			return this.listItems.size();
		}

	}

	/**
	 * Always null; getView reads rows from listItems directly.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setData(List<LocRecord> data) {
		this.listItems = data;
		notifyDataSetChanged();
	}

	/**
	 * 设置当前循环到的位置
	 * 
	 * @param position 当前循环到的位置
	 * @param nextDistance 下一个项目距离
	 * @param destination 项目管理-->目的地
	 * */
	public void setCurrentPosition(int position, int nextDistance,
			LinkedHashMap<Integer, Long> destination) {
		this.currentPosition = position;
		this.positionDistance = nextDistance;
		this.destination = destination;
		notifyDataSetChanged();
	}

	/**
	 * 设置考试结果
	 * 
	 * @param examResult 考试结果
	 * */
	public void setKoufen(Examination examResult) {
		// A null result keeps the deductions already shown.
		if (examResult == null)
			return;
		this.koufenList = examResult.getResult();
		notifyDataSetChanged();
	}

	/**
	 * 设置路段距离
	 * 
	 * @param distance 路段距离
	 * */
	public void setDistance(int distance) {
		// No redraw is requested, so the new distance appears only when the list next redraws, for
		// example after setCurrentPosition.
		this.positionDistance = distance;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Views are looked up once per inflated row and cached in its tag for recycled rows.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.command_name = (TextView) convertView
					.findViewById(R.id.command_name);
			listItemView.command_position_img = (ImageView) convertView
					.findViewById(R.id.command_position_img);
			listItemView.command_koufen = (LinearLayout) convertView
					.findViewById(R.id.command_koufen);
			listItemView.command_roadline = convertView
					.findViewById(R.id.command_roadline);
			listItemView.distance = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		LocRecord post = listItems.get(position);
		listItemView.command_name.setTag(post);
		listItemView.command_name.setText(post.getCmdBean().getName());
		// Both branches set the connector height, the last row to 10 and every other row to -1, so
		// a recycled row never keeps the height from its previous position.
		if (position == this.listItems.size() - 1) {

			ViewUtils.setViewHeight(listItemView.command_roadline, 10);

		} else {

			ViewUtils.setViewHeight(listItemView.command_roadline, -1);
		}

		// Example: with currentPosition 3 and a distance of 120, rows 0 to 2 are passed, row 3 is
		// current, row 4 shows "120米", and rows 5 and later hide the distance.
		if (position < currentPosition) {// 已经行驶完成的
			// destination must already be set here, which is why setCurrentPosition has to be
			// called before any row can count as passed.
			if (destination.containsKey(position)) {
				// 途经地点
				listItemView.command_roadline.setBackgroundColor(Color
						.parseColor("#ff9a43"));
				listItemView.command_name.setTextColor(Color
						.parseColor("#4990cf"));
				listItemView.command_position_img
						.setImageResource(R.drawable.icon_circle_yellow);
				listItemView.distance.setVisibility(View.GONE);
			} else {
				listItemView.command_roadline.setBackgroundColor(Color
						.parseColor("#50adff"));
				listItemView.command_name.setTextColor(Color
						.parseColor("#ff0000"));
				listItemView.command_position_img
						.setImageResource(R.drawable.icon_circle_blue);
				listItemView.distance.setVisibility(View.GONE);
			}

		} else if (position == currentPosition) {// 当前行驶位置
			listItemView.command_roadline.setBackgroundColor(Color
					.parseColor("#50adff"));
			listItemView.command_name.setTextColor(Color.parseColor("#ff0000"));
			listItemView.command_position_img
					.setImageResource(R.drawable.icon_circle_red);
			listItemView.distance.setVisibility(View.GONE);
		} else {// 即将到达的位置
			listItemView.command_roadline.setBackgroundColor(Color
					.parseColor("#50adff"));
			listItemView.command_name.setTextColor(Color.parseColor("#4990cf"));
			listItemView.command_position_img
					.setImageResource(R.drawable.icon_circle_blue);
			if (position == currentPosition + 1) {
				if (positionDistance > 0) {
					listItemView.distance.setVisibility(View.VISIBLE);
					listItemView.distance.setText(positionDistance + "米");
				} else {
					listItemView.distance.setVisibility(View.GONE);
				}
			} else {
				listItemView.distance.setVisibility(View.GONE);
			}

		}

		// A recycled row may still hold another row's deduction views, so they are cleared first.
		// Its old click listener stays attached, but the null tag makes that listener return
		// early.
		listItemView.command_koufen.removeAllViews();
		listItemView.command_koufen.setTag(null);
		if (koufenList != null && koufenList.containsKey(position)) {
			List<KoufenItemBean> kf = koufenList.get(position);
			for (KoufenItemBean koufenItemBean : kf) {
				listItemView.command_koufen
						.addView(this.createKoufenView(koufenItemBean));
			}
			// The tag carries the row's deduction list to koufenLayoutClickListener, which reads
			// it back on tap.
			listItemView.command_koufen.setTag(koufenList.get(position));
			listItemView.command_koufen
					.setOnClickListener(koufenLayoutClickListener);
		}

		return convertView;
	}

	/**
	 * Copies each deduction's content into an array, in list order, and shows them in a single
	 * dialog. Rows without deductions have a null tag and do nothing.
	 */
	private View.OnClickListener koufenLayoutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			List<KoufenItemBean> items = (List<KoufenItemBean>) v.getTag();
			if (null == items)
				return;
			int i = 0;
			String[] kfItems = new String[items.size()];
			for (KoufenItemBean koufenItemBean : items) {
				kfItems[i] = koufenItemBean.getContent();
				i++;
			}
			SingleSelecterDialog dialog = new SingleSelecterDialog(act);
			dialog.setTitle("扣分明细");
			dialog.setItems(kfItems, null, null);
			dialog.show();
		}

	};
	private View.OnClickListener koufenItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			KoufenItemBean koufen = (KoufenItemBean) v.getTag();
			UIHelper.ToastMessage(act, koufen.getContent());
		}

	};

	/**
	 * 生成扣分显示控件
	 * 
	 * @param koufen 扣分内容
	 * @return TextView 扣分控件
	 */
	private TextView createKoufenView(KoufenItemBean koufen) {
		LayoutInflater inflater = LayoutInflater.from(act);
		TextView text = (TextView) inflater.inflate(
				R.layout.kemu3auto_roaditem_vertical_koufen, null).findViewById(
				R.id.koufen_text);
		// A null reason becomes empty, so the text is "· " plus the content, followed directly by
		// the reason with no separator.
		String reason = (null != koufen.getReason()) ? koufen.getReason() : "";
		text.setText("· " + koufen.getContent()+reason);

		return text;
	}
}
