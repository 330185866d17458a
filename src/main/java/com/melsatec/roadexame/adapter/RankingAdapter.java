/*
 * Shows a ranked list of coach cards with name, school, score, a medal image for the first three
 * rows, a rank number for the rest, and an avatar. The two constructors differ only in type: when
 * it equals "RankingActivity", rows hide the first name and school block and fill the second.
 * Avatars load through a BitmapManager seeded with the default avatar; paths starting with "http"
 * load as given, other non-empty paths get a fixed base address prepended, and an empty path shows
 * the app icon. updateListView swaps the list and redraws.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.view.CircleImageView;

import java.util.List;

public class RankingAdapter extends BaseAdapter {

	private Context mContext;
	private List<CoachCardBean> list = null;
	BitmapManager bmpManager;
	/**
	 * Chooses the row layout variant; it stays null with the two-argument constructor, which
	 * selects the first block.
	 */
	private String type;

	public RankingAdapter(Context mContext, List<CoachCardBean> list) {
		this.mContext = mContext;
		this.list = list;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				mContext.getResources(),
				R.drawable.user_center_default_avatar));
	}

	public RankingAdapter(Context mContext, List<CoachCardBean> list,
			String type) {
		this.mContext = mContext;
		this.list = list;
		this.type = type;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				mContext.getResources(),
				R.drawable.user_center_default_avatar));
	}

	public void updateListView(List<CoachCardBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
			view = LayoutInflater.from(mContext)
					.inflate(R.layout.ranking_list, null);
			viewHolder.ranking_name = (TextView) view
					.findViewById(R.id.ranking_name);
			viewHolder.ranking_school = (TextView) view
					.findViewById(R.id.ranking_school);
			viewHolder.ranking_name2 = (TextView) view
					.findViewById(R.id.ranking_name2);
			viewHolder.ranking_school2 = (TextView) view
					.findViewById(R.id.ranking_school2);
			viewHolder.ranking_score = (TextView) view
					.findViewById(R.id.ranking_score);
			viewHolder.ranking_line = (TextView) view
					.findViewById(R.id.ranking_line);
			viewHolder.ranking_img = (ImageView) view
					.findViewById(R.id.ranking_img);
			viewHolder.ranking_avatar = (CircleImageView) view
					.findViewById(R.id.ranking_avatar);
			viewHolder.ranking_1 = (LinearLayout) view
					.findViewById(R.id.ranking_1);
			viewHolder.ranking_2 = (LinearLayout) view
					.findViewById(R.id.ranking_2);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The type is fixed for the adapter's life, so every row takes the same branch.
		if (type != null && "RankingActivity".equals(type)) {
			viewHolder.ranking_1.setVisibility(View.GONE);
			viewHolder.ranking_2.setVisibility(View.VISIBLE);
			viewHolder.ranking_name2.setText(list.get(position).getName());
			viewHolder.ranking_school2
					.setText(list.get(position).getShool());
		} else {
			viewHolder.ranking_name.setText(list.get(position).getName());
			viewHolder.ranking_school.setText(list.get(position).getShool());
		}
		// Concatenating with "" turns the score into text for setText.
		viewHolder.ranking_score
				.setText(list.get(position).getScore() + "");

		// Rank comes from the list position alone, so the order of the list passed in decides who
		// gets the medals. Each branch sets both the medal and the number visibility, so recycled
		// rows switch cleanly.
		if (position == 0) {
			viewHolder.ranking_img.setVisibility(View.VISIBLE);
			viewHolder.ranking_line.setVisibility(View.GONE);
			viewHolder.ranking_img.setImageResource(R.drawable.ranking_one);
		} else if (position == 1) {
			viewHolder.ranking_img.setVisibility(View.VISIBLE);
			viewHolder.ranking_line.setVisibility(View.GONE);
			viewHolder.ranking_img.setImageResource(R.drawable.ranking_two);
		} else if (position == 2) {
			viewHolder.ranking_img.setVisibility(View.VISIBLE);
			viewHolder.ranking_line.setVisibility(View.GONE);
			viewHolder.ranking_img.setImageResource(R.drawable.ranking_three);
		} else {
			viewHolder.ranking_img.setVisibility(View.GONE);
			viewHolder.ranking_line.setVisibility(View.VISIBLE);
			// The position is zero-based, so position 3 shows "4".
			viewHolder.ranking_line.setText(String.valueOf(position + 1));
		}

		// The avatar is loaded on every bind, so a recycled row gets the current coach's picture.
		if (!StringUtil.isEmpty(list.get(position).getAvatar())) {
			// 远程加载
			if (list.get(position).getAvatar().toLowerCase()
					.startsWith("http")) {
				bmpManager.loadBitmap(list.get(position).getAvatar(),
						viewHolder.ranking_avatar);
			} else {
				bmpManager.loadBitmap("http://student.example"
						+ list.get(position).getAvatar(),
						viewHolder.ranking_avatar);
			}

		} else {
			// An empty avatar path falls back to the app icon, which also replaces a picture left
			// in a recycled row.
			viewHolder.ranking_avatar.setImageResource(R.drawable.app);
		}

		return view;
	}

	static final class ViewHolder {
		TextView ranking_name;
		TextView ranking_school;
		TextView ranking_name2;
		TextView ranking_school2;
		TextView ranking_score;
		TextView ranking_line;
		ImageView ranking_img;
		CircleImageView ranking_avatar;
		LinearLayout ranking_1;
		LinearLayout ranking_2;

	}

}
