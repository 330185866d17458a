/*
 * Builds a flat list for a PinnedSectionListView that mixes deduction categories, shown as section
 * headers, with their deduction items, both read from SubDao for one subject and user. The
 * constructor leaves the list empty; notifyDataSetChanged(kemu, user_id) fills it. Both row kinds
 * share one layout, and getView switches which parts are visible. Headers stay pinned because
 * isItemViewTypePinned matches SECTION. A header's add button opens ActivityDeductionEdit for its
 * category.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.KoufenClassifyBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.ui.activity.ActivityDeductionEdit;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.view.ColorfulTextView;
import com.melsatec.roadexame.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器
 */
public class MultiChannelDeductionListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private Context context;// 上下文
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private List<Item> listItems;// 数据集合 ;

	/**
	 * Clears and rebuilds the whole list. Example: category A with two items and B with one give
	 * [A(seq 0), item(1), item(2), B(seq 0), item(3)].
	 */
	public void notifyDataSetChanged(int kemu,int user_id) {// 更新列表
		listItems.clear();
		// seq is not reset per category, so item numbers run across all sections starting at 1;
		// headers always get 0.
		int seq=1;
		List<KoufenClassifyBean> group0 = SubDao.get(context).findAllClassify(kemu, user_id);
		if (group0.size() > 0) {
			for (int i = 0; i < group0.size(); i++) {
				this.listItems.add(new Item(Item.SECTION, group0.get(i),0));
				// Each category's items are fetched by that category's id and uid.
				List<KoufenItemBean> items = SubDao.get(context).getAllKoufenItemBean(group0.get(i).get_id(),group0.get(i).getUid());
				for (KoufenItemBean deductionItem : items) {
					this.listItems.add(new Item(Item.ITEM, deductionItem,seq++));
				}
			}
		}else {
			Trace.e("-->分类数据为空");
		}
		// This overload does not replace the no-argument one, so super.notifyDataSetChanged must
		// be called to tell the view the list changed.
		super.notifyDataSetChanged();
	}

	public MultiChannelDeductionListAdapter(Context context) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.itemViewResource = R.layout._item_expandable_deduction_listview_item;
		this.listItems = new ArrayList<Item>();
	}

	static class ListItemView { // 自定义控件集合
		public TextView selectionTitle;
		public RelativeLayout mainInfo;
		public RelativeLayout selectionInfo;
		public TextView de_code;// 扣分代码
		public TextView textTitle;// 扣分标题
		public ColorfulTextView textIndex;
		public ImageView right_arrow;
		public TextView text_right_content;// 右边显示扣分的信息
		public LinearLayout btn_add_deduction;// 添加扣分按钮
	}

	/**
	 * Two types, matching Item.ITEM (0) and Item.SECTION (1), which keeps getItemViewType within
	 * the range 0 to count-1 that ListView expects.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		return ((Item) getItem(position)).type;
	}

	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}

	/***
	 * 得到项的总数
	 */
	public int getCount() {
		return listItems.size();
	}

	/**
	 * 得到项
	 */
	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	/***
	 * 得到项的ID
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * 开始加载视图了....
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.selectionTitle = (TextView) convertView.findViewById(R.id.selectionTitle);
			listItemView.mainInfo = (RelativeLayout) convertView.findViewById(R.id.mainInfo);
			listItemView.selectionInfo = (RelativeLayout) convertView.findViewById(R.id.selectionInfo);
			listItemView.textIndex = (ColorfulTextView) convertView.findViewById(R.id.textIndex);
			listItemView.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
			listItemView.de_code = (TextView) convertView.findViewById(R.id.de_code);
			listItemView.right_arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
			listItemView.text_right_content = (TextView) convertView.findViewById(R.id.text_right_content);
			listItemView.btn_add_deduction = (LinearLayout) convertView.findViewById(R.id.btn_add_deduction);
			// The arrow is made visible once at inflation and no bind changes it.
			listItemView.right_arrow.setVisibility(View.VISIBLE);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final Item post = listItems.get(position);
		// Each branch sets all four visibilities so the shared layout shows only the header part
		// or only the item part.
		if (post.type == Item.SECTION) {
			listItemView.selectionTitle.setVisibility(View.VISIBLE);
			listItemView.mainInfo.setVisibility(View.GONE);
			listItemView.selectionInfo.setVisibility(View.VISIBLE);
			listItemView.btn_add_deduction.setVisibility(View.VISIBLE);
			listItemView.selectionTitle.setText(((KoufenClassifyBean) post.deductionItem).getName());
			listItemView.textTitle.setText(((KoufenClassifyBean) post.deductionItem).getName());
			listItemView.btn_add_deduction.setTag(post.deductionItem);
			// Only header rows get the click listener, so the listener's cast of the tag to
			// KoufenClassifyBean only meets category objects.
			listItemView.btn_add_deduction.setOnClickListener(addKoufenItemBean);
		} else {
			listItemView.selectionTitle.setVisibility(View.GONE);
			listItemView.mainInfo.setVisibility(View.VISIBLE);
			listItemView.selectionInfo.setVisibility(View.GONE);
			listItemView.btn_add_deduction.setVisibility(View.GONE);
			KoufenItemBean de = (KoufenItemBean) post.deductionItem;
			if (!StringUtil.isEmpty(de.getContent())) {
				listItemView.textTitle.setText(de.getContent());
				// The index badge shows the content's first character; empty content shows "0"
				// instead.
				listItemView.textIndex.setText(de.getContent().substring(0, 1));
			}else {
				listItemView.textTitle.setText("");
				listItemView.textIndex.setText("0");
			}
			// Renders the score in red inside the text, so a score of 5 reads "扣5分" with only the
			// 5 in red.
			listItemView.text_right_content.setText(Html.fromHtml("扣<font color=red>"+de.getScore()+"</font>分"));
			// The running seq from the list build is passed to the badge.
			listItemView.textIndex.setPosition(post.seq);
			listItemView.btn_add_deduction.setTag(post.deductionItem);
		}

		return convertView;
	}

	private View.OnClickListener addKoufenItemBean = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the KoufenClassifyBean set on the button when its header was bound.
			KoufenClassifyBean cate =(KoufenClassifyBean) v.getTag();
			Intent intent = new Intent(context, ActivityDeductionEdit.class);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context;
			// EXCLUDE_FROM_RECENTS keeps the editor out of the recent tasks list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// The category id is sent as a String, while user_id keeps the type returned by
			// getUid.
			intent.putExtra("classify_id", String.valueOf(cate.get_id()));
			intent.putExtra("user_id", cate.getUid());
			context.startActivity(intent);
		}
	};

	/**
	 * One list entry: type picks the row kind, and deductionItem holds a KoufenClassifyBean for
	 * SECTION or a KoufenItemBean for ITEM.
	 */
	public class Item {
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public final int type;
		public final Object deductionItem;// 扣分对象
		public final int seq;// 序号
		public int sectionPosition;
		public int listPosition;

		public Item(int type, Object deductionItem,int seq) {
			this.type = type;
			this.deductionItem = deductionItem;
			this.seq = seq;
		}
	}

}
