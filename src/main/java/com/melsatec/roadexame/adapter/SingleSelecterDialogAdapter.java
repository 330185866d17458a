/*
 * Lists the strings of a SingleSelecterDialog's allItems as rows of a single-choice list and marks
 * the one equal to checkedItem. Both fields are read from the dialog on every call instead of
 * being held as a copy. getCount treats a missing array as empty, and getItem returns null for an
 * index at or past the end. getView gives the chosen row a check mark and a highlight, and gives
 * the other rows a transparent background with no mark.
 */
package com.melsatec.roadexame.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.view.SingleSelecterDialog;

/**单选对话框适配器**/
public class SingleSelecterDialogAdapter extends BaseAdapter {
	/**
	 * The live source of allItems and checkedItem, and of the Context used for inflating.
	 */
	private SingleSelecterDialog context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;				//自定义项视图源
	
	public SingleSelecterDialogAdapter(SingleSelecterDialog context, int itemViewResource) {
		Trace.d("识别器被初始化了...");
		this.context = context;
		this.listContainer = LayoutInflater.from(context.getContext());
		this.itemViewResource = itemViewResource;
	}
	
	@Override
	public int getCount() {
		if (null == context.allItems) {
			return 0;
		}
		return context.allItems.length;
	}

	/**
	 * @param index 点击的位置
	 * @return 该位置的项，越界时为 null
	 */
	@Override
	public String getItem(int index) {
		// Only the upper bound is checked: index 3 of a 3-item array gives null. A negative index
		// still throws, as does a null array.
		if (index>=context.allItems.length){
			return null;
		}
		
		return context.allItems[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView = null;
        if (convertView == null) {
			/* 为了提高性能, 检查一下视图能不能重使用 , 每个界面都实例化了新的视图，那么占用太多的资源了。
			*/
            convertView = listContainer.inflate(itemViewResource, null);
            listItemView = new ViewHolder();
            //得到组件的引用
            listItemView.item = (LinearLayout) convertView.findViewById(R.id.single_select_item);
            listItemView.itemTitle = (TextView) convertView.findViewById(R.id.single_select_item_text);
            listItemView.CheckedImage = (ImageView) convertView.findViewById(R.id.single_select_item_checked);
            //将带组件的容器放进convertView中
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        // position stays within the array because getCount reports its length.
        String post = context.allItems[position];
        listItemView.itemTitle.setText(post);

		//当前是否选择了其中一项
        if (null != context.checkedItem){
        	//只要当前这项被选中的项相等，则为显示出来对号
        	if (context.checkedItem.equals(post.trim())){
				// Reached when checkedItem equals the trimmed row text. A row " A " is marked for
				// a checkedItem of "A", but a row "A" is not marked for " A ".
				listItemView.CheckedImage.setVisibility(View.VISIBLE);
				//设置选中项显示的背景颜色
				listItemView.item.setBackgroundColor(Color.parseColor("#ADDEFF"));
        	}else {
				// A null checkedItem skips both branches, so rows then keep the mark and
				// background from any earlier bind.
				listItemView.item.setBackgroundColor(Color.parseColor("#00000000"));
				listItemView.CheckedImage.setVisibility(View.GONE);
        	}
        }
		
		return convertView;
	}
    static class ViewHolder {
        public LinearLayout item;
    	public TextView itemTitle;
        public ImageView CheckedImage;
    }
}
