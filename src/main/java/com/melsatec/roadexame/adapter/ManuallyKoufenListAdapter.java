/*
 * Shows KoufenItemBean entries as single-text rows from a fixed layout, each row displaying the
 * bean's content. The list can be swapped after construction through setData, which replaces the
 * reference and redraws. getCount reports zero while no list is set, so a null list renders an
 * empty view. Rows reuse a holder kept in the view's tag.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.KoufenItemBean;

import java.util.List;

/**
 * 适配器
 *
 */
public class ManuallyKoufenListAdapter extends BaseAdapter {
    private static final String TAG = "ListViewKoufenItemBeanAdapter";

    private Context context;// 上下文
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源
    private List<KoufenItemBean> listItems;// 数据集合 ;

    /**
     * Keeps the caller's list reference as given, null included, and calls notifyDataSetChanged so
     * the view asks again for count and rows.
     */
    public void setData(List<KoufenItemBean> data) {
        this.listItems = data;
        notifyDataSetChanged();
    }

    /**
     * 实例化一个适配器
     * @param context 上下文
     * @param data 数据源
     */
    public ManuallyKoufenListAdapter(Context context, List<KoufenItemBean> data) {
        Log.d(TAG, "识别器被初始化了....");
        this.context = context;
        this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
        // The row layout is fixed here instead of being passed by the caller.
        this.itemViewResource = R.layout.koufen_deteil_item_for_manually;
        this.listItems = data;

    }

    static class ListItemView { // 自定义控件集合
        public TextView koufen_content;
    }

    /***
     * 得到项的总数
     *
     * @return
     */
    public int getCount() {
        // Guarding null lets the adapter be created, or reset through setData, before any data
        // exists.
        if (listItems == null) {
            return 0;
        }else {
            return listItems.size();
        }
    }

    /**
     * 得到项
     *
     * @param position
     * @return
     */
    public KoufenItemBean getItem(int position) {
        // Returns the bean itself; the position must lie within the list, since getCount bounds
        // the positions the view asks for.
        return listItems.get(position);
    }

    /**
     * 开始加载视图了....
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.koufen_content = (TextView) convertView.findViewById(R.id.koufen_content);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        KoufenItemBean post = listItems.get(position);
        // The content view carries its bean as a tag, so code holding the view can recover the
        // bound entry.
        listItemView.koufen_content.setTag(post);
        listItemView.koufen_content.setText(post.getContent());
        return convertView;
    }

    /***
     * 得到项的ID
     *
     * @param arg0
     * @return
     */
    public long getItemId(int arg0) {
        return 0;
    }

}
