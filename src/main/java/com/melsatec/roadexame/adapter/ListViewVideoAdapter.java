/*
 * Binds a list of Article records to list rows, showing each article's title, its tags in the size
 * field, and a download status worked out from the article's intro, which is read as a URL.
 * getView reuses recycled rows through a ListItemView holder stored in the row's tag. When a row
 * is first inflated, the holder also records the status label's original text colors and
 * background. Every bind restores that style before choosing a status. The status comes from
 * taking a file name from the URL and asking DownloadManager whether that file exists, and it is
 * checked again on every bind.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Article;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.common.DownloadManager;
import com.melsatec.roadexame.util.StringUtil;

import java.util.List;

public class ListViewVideoAdapter extends BaseAdapter {
    private static final String TAG = "ListViewVideoAdapter";

    private Context context;// 上下文
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源
    private List<Article> listItems;// 数据集合
    private BitmapManager bmpManager;


    public ListViewVideoAdapter(Context context, List<Article> data, int resource) {
        Log.d(TAG, "识别器被初始化了....");
        this.context = context;
        this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
        this.itemViewResource = resource;
        this.listItems = data;
        this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_0));
    }

    /**
     * Built once per inflated row so later binds skip findViewById; the two default fields hold
     * the status label's layout style as it was before any bind changed it.
     */
    static class ListItemView { // 自定义控件集合
        public TextView vedio_title;
        public TextView vedio_status;
        public TextView vedio_size;
        public ColorStateList defaultStatusColor;
        public Drawable defaultStatusBackground;

    }

    /***
     * 得到项的总数
     *
     * @return
     */
    public int getCount() {
        // Reads the size of the caller's list on each call, so items the caller adds to that list
        // appear once the view is notified.
        return listItems.size();
    }

    /**
     * 得到项
     *
     * @param arg0
     * @return
     */
    public Object getItem(int arg0) {
        return null;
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

    /**
     * 开始加载视图了....
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // A null convertView means a fresh row: it is inflated and a holder is attached via
        // setTag; otherwise the holder saved earlier is read back from the tag.
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);

            listItemView = new ListItemView();
            listItemView.vedio_title = (TextView) convertView.findViewById(R.id.vedio_title);
            listItemView.vedio_status = (TextView) convertView.findViewById(R.id.vedio_status);
            listItemView.vedio_size = (TextView) convertView.findViewById(R.id.vedio_size);
            // Captured right after inflation, before any status is applied, so these are the
            // layout's own color and background.
            listItemView.defaultStatusColor = listItemView.vedio_status.getTextColors();
            listItemView.defaultStatusBackground = listItemView.vedio_status.getBackground();
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Article post = listItems.get(position);
        // Tagging the title view with its Article lets code that holds the view reach the bound
        // record.
        listItemView.vedio_title.setTag(post);
        listItemView.vedio_title.setText(post.getTitle());
        listItemView.vedio_size.setText(post.getTags());
        String url = post.getIntro();
        // A recycled row may still carry the downloaded style from an earlier position, so the
        // default style is restored before each status is chosen.
        listItemView.vedio_status.setTextColor(listItemView.defaultStatusColor);
        listItemView.vedio_status.setBackgroundDrawable(listItemView.defaultStatusBackground);
        // An empty intro has no file to check, so the row shows "未定义" and skips the download
        // lookup.
        if (StringUtil.isEmpty(url)) {
            listItemView.vedio_status.setText("未定义");
        }else {
            // The name taken from the URL is the key DownloadManager looks up.
            String MOVIE_NAME = StringUtil.getFileNameFromUrl(url);
            boolean isExiste = DownloadManager.checkFileExists(MOVIE_NAME);
            if (isExiste) {
                // Only this branch changes text color and background; the other two branches keep
                // the layout's default style restored above.
                listItemView.vedio_status.setTextColor(Color.parseColor("#999999"));
                listItemView.vedio_status.setBackgroundResource(R.color.white);
                listItemView.vedio_status.setText("已下载");

            }else {
                listItemView.vedio_status.setText("暂未下载");
            }
        }
        return convertView;
    }

}
