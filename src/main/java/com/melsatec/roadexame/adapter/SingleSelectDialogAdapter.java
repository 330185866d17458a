/*
 * Backs a single-choice dialog's list, reading its items and current choice straight from the
 * SingleSelectDialog fields allItems and checkedItem rather than keeping a copy. Each row shows
 * one string. The row whose trimmed text equals checkedItem gets a check mark and the #ADDEFF
 * background. Because every call reads the dialog's fields, changing them and redrawing the list
 * is enough to update it.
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
import com.melsatec.roadexame.view.SingleSelectDialog;

public class SingleSelectDialogAdapter extends BaseAdapter {
	/**
	 * The owning dialog, used for its Context when inflating and as the live source of items and
	 * choice.
	 */
	private SingleSelectDialog context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;
	
	public SingleSelectDialogAdapter(SingleSelectDialog context, int itemViewResource) {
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

	@Override
	public String getItem(int index) {
		// A null item array gives null. An index outside a non-null array throws from the array
		// access.
		if (null == context.allItems){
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

            listItemView.item = (LinearLayout) convertView.findViewById(R.id.single_select_item);
            listItemView.itemTitle = (TextView) convertView.findViewById(R.id.single_select_item_text);
            listItemView.CheckedImage = (ImageView) convertView.findViewById(R.id.single_select_item_checked);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        String post = context.allItems[position];
        listItemView.itemTitle.setText(post);
        
        // With no choice set, each row keeps the check mark and background it had, recycled rows
        // included.
        if (null != context.checkedItem){
        	// Only the row text is trimmed, so text " A " matches a checkedItem of "A", but "A"
        	// does not match a checkedItem of " A ".
        	if (context.checkedItem.equals(post.trim())){
        		listItemView.CheckedImage.setVisibility(View.VISIBLE);
        		listItemView.item.setBackgroundColor(Color.parseColor("#ADDEFF"));
        	}else{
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
