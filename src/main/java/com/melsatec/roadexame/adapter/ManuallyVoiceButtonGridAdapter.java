/*
 * Fills a grid with one VoiceButton per CommandBean, each set up through initCommand with its
 * command. getView builds a new VoiceButton on every call and ignores convertView, so no view is
 * reused while scrolling. getItem and getItemId both report the position itself.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.view.VoiceButton;

import java.util.ArrayList;
import java.util.List;

public class ManuallyVoiceButtonGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private int type = 0;
    private List<CommandBean> menu_list = new ArrayList<CommandBean>();

    public ManuallyVoiceButtonGridAdapter(Context c, List<CommandBean> items) {
        Trace.e("-->语音项目数量:" + items);
        this.mContext = c;
        this.inflater = LayoutInflater.from(mContext);
        // Replaces the empty default list with the caller's list reference.
        menu_list = items;
    }

    public int getCount() {
        return menu_list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new button per call, so each cell is set up from scratch from its CommandBean.
        VoiceButton v = new VoiceButton(mContext);
        v.initCommand(menu_list.get(position));
        return v;
    }
}
