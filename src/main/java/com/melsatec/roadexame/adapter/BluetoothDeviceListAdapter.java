/*
 * Lists nearby Bluetooth devices, showing name, address and a pairing or binding label for each,
 * and marks the one device bound to this user. The bound address comes from the ConfigDao key
 * "obd_address" when config VERSION_TYPE is "N", and otherwise from the logged-in user's bluetooth
 * field. Both the constructor and setDevice re-read it. getView colours each row by its device
 * class code and bond state.
 */
package com.melsatec.roadexame.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.Trace;

import java.util.List;

/**
 * 蓝牙Adapter
 */
public class BluetoothDeviceListAdapter extends BaseAdapter {
	private AppContext context; // 运行上下文
	private List<BluetoothDevice> listItems; // 蓝牙列表
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	/**
	 * Address compared case-insensitively with each bonded device to choose "已绑定"; when null, no
	 * row matches.
	 */
	private String bindedObd = null;
	private String versionType = null;

	static class ListItemView { // 自定义控件集合
		public TextView bt_name;
		public TextView bt_address;
		public TextView bt_status;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 */
	public BluetoothDeviceListAdapter(AppContext context,
			List<BluetoothDevice> data) {
		Trace.d("识别器被初始化了....");
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout._bluetooth_device_item;
		this.listItems = data;
		// VERSION_TYPE is read only here, defaulting to "Y"; setDevice reuses this cached value.
		versionType = ConfigDao.get("VERSION_TYPE", "Y");
		if (versionType.equals("N")) {
			ConfigDao.get();
			bindedObd = ConfigDao.get("obd_address");
		} else {
			// In this mode a logged-in user must exist, since getLoginUser() is dereferenced
			// directly.
			bindedObd = context.getLoginUser().getBluetooth();
		}
	}

	public int getCount() {
		// The device list must be non-null; no null check is made here.
		return this.listItems.size();
	}

	/**
	 * No item object or id is exposed; the device is carried instead as the tag of the name view.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * 刷新蓝牙列表
	 * 
	 * @param data
	 */
	public void setDevice(List<BluetoothDevice> data) {
		// Re-reads the bound address as well as the list, so a binding made since construction
		// shows on the next redraw.
		listItems = data;
		if (versionType.equals("N")) {
			ConfigDao.get();
			bindedObd = ConfigDao.get("obd_address");
		} else {
			bindedObd = context.getLoginUser().getBluetooth();
		}

		Trace.e("蓝牙列表变动-->");
		notifyDataSetChanged();
	}

	/**
	 * ListView Item设置
	 */

	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.bt_name = (TextView) convertView
					.findViewById(R.id.bt_name);
			listItemView.bt_address = (TextView) convertView
					.findViewById(R.id.bt_address);
			listItemView.bt_status = (TextView) convertView
					.findViewById(R.id.bt_status);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 设置文字和图片
		BluetoothDevice post = listItems.get(position);

		// Stores the device on the name view so code holding only the row view can reach it.
		listItemView.bt_name.setTag(post);
		listItemView.bt_name.setText(post.getName());
		listItemView.bt_address.setText(String.valueOf(post.getAddress()));

		// 识别器特殊颜色标记
		if (post.getBluetoothClass().getDeviceClass() == 7936) {
			ColorStateList csl = context
					.getResources().getColorStateList(R.color.red);
			listItemView.bt_name.setTextColor(csl);
			listItemView.bt_address.setTextColor(csl);
		} else {
			ColorStateList csl = context
					.getResources().getColorStateList(R.color.black_text);
			listItemView.bt_name.setTextColor(csl);
			listItemView.bt_address.setTextColor(csl);
		}
		// 识别器状态：正在配对
		if (post.getBondState() == 11) {
			ColorStateList csl = context
					.getResources().getColorStateList(R.color.green);
			listItemView.bt_status.setTextColor(csl);
			listItemView.bt_status.setText("正在配对...");
		} else if (post.getBondState() == 12) {// 识别器状态：配对完成
			// For example, a bound value "aa:bb:cc:dd:ee:ff" matches a device reporting
			// "AA:BB:CC:DD:EE:FF".
			if (bindedObd != null
					&& bindedObd.equalsIgnoreCase(post.getAddress())) {
				listItemView.bt_status.setText("已绑定");
			} else {
				listItemView.bt_status.setText("未绑定");
			}

			ColorStateList csl = context
					.getResources().getColorStateList(R.color.red);
			listItemView.bt_status.setTextColor(csl);
		} else { // 未配对
			ColorStateList csl = context
					.getResources().getColorStateList(R.color.black_text);
			listItemView.bt_status.setTextColor(csl);
			listItemView.bt_status.setText("未配对");
		}
		return convertView;
	}
}
