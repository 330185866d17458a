/*
 * Fills a list with one row per Line, each showing a name and a button that opens
 * RoadSettingActivity for that Line. Two lists travel together: list sets the row count and the
 * button's extras, while data supplies the shown name, so entry i of each must describe the same
 * row. updateListView swaps both lists and triggers a redraw.
 */
package com.melsatec.roadexame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.ui.activity.RoadSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoadListAdapter extends BaseAdapter {
    private Context context;					//运行上下文
    private List<Line> list=new ArrayList<Line>();		//信息集合

    /**
     * Parallel to list: data must be at least as long as list, and entry i must hold a non-null
     * "name" value, because getView calls toString on it for row i.
     */
    List<HashMap<String,Object>> data=new ArrayList<>();
    public RoadListAdapter(Context context,List<Line> list,List<HashMap<String,Object>> data) {
        this.list =new ArrayList<Line>();
        this.context = context;
        this.list = list;
        this.data=data;
    }


    /**
     * Keeps the caller's two list references rather than copies, so the caller must pass both
     * already aligned.
     */
    public void updateListView(List<Line> list,List<HashMap<String,Object>> data) {
        this.data=data;
        this.list=list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            /**得到各个控件的对象*/

            convertView = LayoutInflater.from(context).inflate(R.layout.line_list_item, arg2, false);

            holder.line_name = (TextView) convertView.findViewById(R.id.line_name);
            holder.btn_data=(Button)convertView.findViewById(R.id.btn_data);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /**设置资源  */
        holder.line_name.setText(data.get(position).get("name").toString());

        // A new listener is set on every bind, so a recycled button always uses the position of
        // the row it now shows.
        holder.btn_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extras are the Line's uid under "user_id" and a title made of the line name
                // plus 数据修改; for example, a line named "A" gives "A数据修改".
                Intent intent=new Intent(context, RoadSettingActivity.class);
                intent.putExtra("user_id", list.get(position).getUid());
                intent.putExtra("title",list.get(position).getLineName()+"数据修改");
                context.startActivity(intent);
            }
        });

        return convertView;
    }


    /**存放控件*/
    class ViewHolder {
        public TextView line_name;
        public Button btn_data;
    }
}
