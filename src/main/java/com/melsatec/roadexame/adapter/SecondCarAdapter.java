/*
 * Lists used-car entries with model and gearbox, date and mileage, price, area and one picture. A
 * mode string fixed at construction decides the remaining fields. "Second" shows view and favorite
 * counts, and "Favorites" and "MySecondCar" show a sold-out or deleted badge from sale_status. Any
 * other mode leaves those views as the layout or a recycled row left them. Pictures go through a
 * BitmapManager built with the default avatar image, and updateListView swaps the list and
 * redraws.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.util.StringUtil;

import java.util.List;

public class SecondCarAdapter extends BaseAdapter {

    private Context mContext;

    private List<SecondCarBean> list = null;

    /**
     * The display mode, compared against "Second", "Favorites" and "MySecondCar". It stays fixed
     * for the adapter's life, since no method changes it.
     */
    private String type = null;

    /**
     * Created once per adapter from the decoded default avatar drawable. Each row hands it a
     * picture address together with the target ImageView.
     */
    BitmapManager bmpManager;

    public SecondCarAdapter(Context context, List<SecondCarBean> list, String type) {

        this.mContext = context;
        this.list = list;
        this.type = type;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.user_center_default_avatar));
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws all rows.
     */
    public void updateListView(List<SecondCarBean> list) {
        this.list = list;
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

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.secondcar_item, null);
            viewHolder.car_type = (TextView) view.findViewById(R.id.car_type);
            viewHolder.car_addr = (TextView) view.findViewById(R.id.car_addr);
            viewHolder.car_date_mileage = (TextView) view.findViewById(R.id.car_date_mileage);
            viewHolder.car_price = (TextView) view.findViewById(R.id.car_price);
            viewHolder.consul_count = (TextView) view.findViewById(R.id.consul_count);
            viewHolder.view_count = (TextView) view.findViewById(R.id.view_count);
            viewHolder.car_status = (TextView) view.findViewById(R.id.car_status);
            viewHolder.car_fav_status = (TextView) view.findViewById(R.id.car_fav_status);
            viewHolder.car_img = (ImageView) view.findViewById(R.id.car_img);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Model and gearbox are joined by two spaces, date and mileage by a slash with 万公里 after,
        // and price gets 万元. For example, date "2015" and mileage "3" give 2015/3万公里.
        viewHolder.car_type.setText(list.get(position).getCar_type() + "  " + list.get(position).getGear_box_type());
        viewHolder.car_date_mileage.setText(list.get(position).getManufacture_date() + "/" + list.get(position).getMileage() + "万公里");
        viewHolder.car_price.setText(list.get(position).getPrice() + "万元");
        viewHolder.car_addr.setText(list.get(position).getCar_area());

        //图片指向
        if (!StringUtil.isEmpty(list.get(position).getCar_img1())) {
            // Uses the first non-empty of the eight picture paths, checked from img1 to img8,
            // appended to a fixed host prefix. With img1 empty and img2 set, img2 is loaded and
            // the later paths are ignored.
            bmpManager.loadBitmap("http://student.example" + list.get(position).getCar_img1(), viewHolder.car_img);
        } else if (!StringUtil.isEmpty(list.get(position).getCar_img2())) {
            bmpManager.loadBitmap("http://student.example" + list.get(position).getCar_img2(), viewHolder.car_img);
        } else if (!StringUtil.isEmpty(list.get(position).getCar_img3())) {
            bmpManager.loadBitmap("http://student.example" + list.get(position).getCar_img3(), viewHolder.car_img);
        } else if (!StringUtil.isEmpty(list.get(position).getCar_img4())) {
            bmpManager.loadBitmap("http://student.example" + list.get(position).getCar_img4(), viewHolder.car_img);
        } else if (!StringUtil.isEmpty(list.get(position).getCar_img5())) {
            bmpManager.loadBitmap("http://student.example" + list.get(position).getCar_img5(), viewHolder.car_img);
        } else if (!StringUtil.isEmpty(list.get(position).getCar_img6())) {
            bmpManager.loadBitmap("http://student.example" + list.get(position).getCar_img6(), viewHolder.car_img);
        } else if (!StringUtil.isEmpty(list.get(position).getCar_img7())) {
            bmpManager.loadBitmap("http://student.example" + list.get(position).getCar_img7(), viewHolder.car_img);
        } else if (!StringUtil.isEmpty(list.get(position).getCar_img8())) {
            bmpManager.loadBitmap("http://student.example" + list.get(position).getCar_img8(), viewHolder.car_img);
        } else {
            // With no picture path at all, the fixed car placeholder image is set on the row.
            viewHolder.car_img.setImageResource(R.drawable.car_pager_image);
        }

        // In "Second" mode both counters are made visible with their values, and car_status is not
        // touched.
        if ("Second".equals(type)) {
            viewHolder.view_count.setVisibility(View.VISIBLE);
            viewHolder.consul_count.setVisibility(View.VISIBLE);
            viewHolder.view_count.setText("浏览" + "  " + list.get(position).getView_count());
            viewHolder.consul_count.setText("收藏" + "  " + list.get(position).getConsul_count());
        } else if ("Favorites".equals(type)) {
            // A sale_status of "1" shows the sold-out badge and "2" the deleted badge. Anything
            // else hides the badge. equals is called on the literal, so a null status falls to the
            // hide branch without an exception.
            if ("1".equals(list.get(position).getSale_status())) {
                viewHolder.car_status.setVisibility(View.VISIBLE);
                viewHolder.car_status.setBackgroundResource(R.drawable.car_sold_out);
            } else if ("2".equals(list.get(position).getSale_status())) {
                viewHolder.car_status.setVisibility(View.VISIBLE);
                viewHolder.car_status.setBackgroundResource(R.drawable.car_del);
            } else {
                viewHolder.car_status.setVisibility(View.GONE);
            }
        } else if ("MySecondCar".equals(type)) {
            // Uses the same badge rules as the favorites mode.
            if ("1".equals(list.get(position).getSale_status())) {
                viewHolder.car_status.setVisibility(View.VISIBLE);
                viewHolder.car_status.setBackgroundResource(R.drawable.car_sold_out);
            } else if ("2".equals(list.get(position).getSale_status())) {
                viewHolder.car_status.setVisibility(View.VISIBLE);
                viewHolder.car_status.setBackgroundResource(R.drawable.car_del);
            } else {
                viewHolder.car_status.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Holds the row's views, found once on inflation and stored as the view tag, so recycled rows
     * skip the lookups.
     */
    static final class ViewHolder {
        TextView car_type;
        TextView car_addr;
        TextView car_date_mileage;
        TextView car_price;
        TextView view_count;
        TextView consul_count;
        TextView car_status;
        TextView car_fav_status;
        ImageView car_img;

    }

}
