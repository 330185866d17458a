/*
 * Shows Line objects as single text rows for picking a route, one row per element of the list
 * given at construction or through setData. getCount treats a null list as empty, and setData
 * swaps the list and redraws.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.util.Trace;

import java.util.List;

/**线路选择列表适配器**/
public class RoadmapSelectListAdapter extends BaseAdapter {
    private Context context;						//运行上下文
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<Line> listItems;			//数据集合
    private LayoutInflater listContainer;		//视图容器
    private int itemViewResource;				//自定义项视图源


    public RoadmapSelectListAdapter(Context context, List<Line> data) {
        Trace.d("识别器被初始化了....");
        this.context = context;
        listContainer = LayoutInflater.from(context);
        itemViewResource = R.layout._list_item_roadmap_select;
        listItems = data;
    }

    public void setData(List<Line> data){
        listItems = data;

        this.notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        if(null == listItems){
            return 0;
        }
        return listItems.size();
    }

    /**
     * Returns null rather than the Line; the row's Line is kept as the tag of its name view
     * instead.
     */
    @Override
    public Object getItem(int index) {
        return null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
			/* 为了提高性能, 检查一下视图能不能重使用 , 每个界面都实例化了新的视图，那么占用太多的资源了。
			*/
            convertView = listContainer.inflate(itemViewResource, null);
            listItemView = new ListItemView();

            listItemView.line_name = (TextView)convertView.findViewById(R.id.line_name);

            convertView.setTag(listItemView);


        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        Line item = listItems.get(position);
        // Tagging the name view with its Line lets code that holds that view get the item back,
        // since getItem gives nothing.
        listItemView.line_name.setTag(item);
        listItemView.line_name.setText(item.getLineName());

        return convertView;
    }
    static class ListItemView { // 自定义控件集合
        public TextView line_name;
    }
}
