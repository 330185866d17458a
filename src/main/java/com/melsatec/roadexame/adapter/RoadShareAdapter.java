/*
 * Renders shared route maps with uploader, use counts and introduction, and tabId decides which
 * per-row controls appear. Tab "0" adds a distance label, tab "1" adds a sharing switch on the
 * current user's own rows, and any other tab shows a selection checkbox when multi-choice is on.
 * Checkbox ticks are stored per position in ischeck. Both ticks and switch toggles are reported to
 * the supplied Handler as a Message whose obj is an int array. Both updateListView overloads
 * replace the list and clear every tick.
 */
package com.melsatec.roadexame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Roadmap;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RoadShareAdapter extends BaseAdapter{
	private Context context;					//运行上下文
	private ArrayList<Roadmap> list= new ArrayList<Roadmap>();		//信息集合
	private boolean isMulChoice;				//是否多选
	private String tabId;
	public Handler handler = null;
	private String userId;
	/**
	 * Holds the tick state per position, 1 for ticked and 0 for not. Its length must match list,
	 * which is why every list change rebuilds it.
	 */
	private int[] ischeck;
	public RoadShareAdapter(Context context, ArrayList<Roadmap> list,boolean isMulChoice,String tabId,String userId,Handler handler ) {
		this.context = context;
		this.list= list;
		this.isMulChoice = isMulChoice;
		this.tabId = tabId;
		this.userId = userId;
		this.handler = handler;
		ischeck = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ischeck[i] = 0;
		}
	}

	public void updateListView(ArrayList<Roadmap> list,String tabId ) {
		this.list = list ;
		this.tabId = tabId;
		ischeck = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ischeck[i] = 0;
		}
		notifyDataSetChanged();
	}

	public void updateListView(ArrayList<Roadmap> list,boolean isMulChoice) {
		this.list = list ;
		this.isMulChoice = isMulChoice;
		ischeck = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ischeck[i] = 0;
		}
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
			convertView = LayoutInflater.from(context).inflate(R.layout.roadshare_listview_item, arg2, false);
			holder.name = (TextView) convertView.findViewById(R.id.roadshare_name);
			holder.roadshare_num = (TextView)convertView.findViewById(R.id.roadshare_num);
			holder.introduction = (TextView) convertView.findViewById(R.id.roadshare_introduction);
			holder.people = (TextView) convertView.findViewById(R.id.roadshare_people);
			holder.peoplenum = (TextView) convertView.findViewById(R.id.roadshare_peoplenum);
			holder.distance = (TextView) convertView.findViewById(R.id.roadshare_distance);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.roadshare_checkbox);
			holder.isOpen = (Switch) convertView.findViewById(R.id.roadshare_isOpen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**设置资源  */
		holder.name.setText(list.get(position).getLine_name());

		// A null use count shows a dash in place of the number, giving "-次使用".
		if (list.get(position).getUse_count() != null) {
			holder.roadshare_num.setText(list.get(position).getUse_count()+"次使用");
		} else {
			holder.roadshare_num.setText("-次使用");
		}
		// A non-empty nickname wins. A null or empty nickname falls back to the user name, which
		// is masked when it looks like a mobile number.
		if(list.get(position).getNick()!=null){
			if(!list.get(position).getNick().equals("")){
				holder.people.setText(list.get(position).getNick());
			}else{
				if (isMobileNO(list.get(position).getUname())) {
					// Keeps the first 3 and last 4 characters, so 13900001111 becomes 139****1111.
					// The 11-character match from isMobileNO keeps both substring bounds in range.
					holder.people.setText((list.get(position).getUname().substring(0, 3)) + "****" + (list.get(position).getUname().substring(7,list.get(position).getUname().length())));
				}else{
					holder.people.setText(list.get(position).getUname());
				}
			}
		}else{
			if (isMobileNO(list.get(position).getUname())) {
				holder.people.setText(list.get(position).getUname().substring(0, 3)+ "****"+ list.get(position).getUname().substring(7, list.get(position).getUname().length()));
			}else{
				holder.people.setText(list.get(position).getUname());
			}
		}
		if(list.get(position).getRoadmap_introduction()!=null){
			holder.introduction.setText("路线简介:"+list.get(position).getRoadmap_introduction());
		}else{
			holder.introduction.setText("路线简介:"+"暂无简介");
		}
		holder.peoplenum.setText(list.get(position).getUse_people()+"人使用");
		DecimalFormat df = new DecimalFormat("#.0");//格式化小数，保留一位
		if(tabId.equals("0")){
			// The distance must be an integer string here, or parseInt throws. Values under 1000
			// show the fixed 1千米以内 label. Larger values are divided by 1000 and shown with one
			// decimal, so "1500" gives 距离1.5千米.
			if(Integer.parseInt(list.get(position).getDistance())<1000){
				holder.distance.setText("1千米以内");
			}else{
				holder.distance.setText("距离"+df.format(Double.parseDouble(list.get(position).getDistance()) / 1000)+"千米");
			}
		}else{
			holder.distance.setText("");
		}

		if (!tabId.equals("1")) {
			holder.isOpen.setVisibility(View.GONE);
			if (isMulChoice) {
				holder.checkbox.setVisibility(View.VISIBLE);
			} else {
				holder.checkbox.setVisibility(View.GONE);
			}
		}else{
			holder.checkbox.setVisibility(View.GONE);
			// The switch appears only on rows whose uid, compared as a string, equals userId and
			// whose position_count is non-zero. A share_status of 0 or 1 then sets its state.
			if( list.get(position).getPosition_count() != 0 && String.valueOf(list.get(position).getUid()).equals(userId) ){
				holder.isOpen.setVisibility(View.VISIBLE);
				if(list.get(position).getShare_status() == 0){
					holder.isOpen.setChecked(false);
				}else if(list.get(position).getShare_status() == 1){
					holder.isOpen.setChecked(true);
				}
			}else{
				holder.isOpen.setVisibility(View.GONE);
			}
		}

		// The tick is restored from ischeck because a recycled row still carries the previous
		// row's checkbox state.
		if (ischeck[position] == 1) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// isPressed tells a user tap apart from setChecked calls made while binding. Those
				// calls would otherwise reach the listener left over from the row's previous
				// position.
				if (arg0.isPressed()) {
					final int[] msgint;
					if (arg1) {
						ischeck[position] = 1;
						// A Message with what 2 carries {ticked, position}, where ticked is 1 for
						// set and 0 for cleared.
						msgint = new int[]{1,position};
					} else {
						ischeck[position] = 0;
						msgint = new int[]{0,position};
					}
					// The message is sent from a short worker thread, so handler must be non-null
					// by the time a tap happens.
					new Thread(){
						@Override
						public void run() {
							super.run();

							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = msgint;
							handler.sendMessage(msg);
						}

					}.start();
				}
			}
		});

		holder.isOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg0.isPressed()) {
					final  int[] msgint;
					if (arg1) {
						// A Message with what 1 carries {on, roadmap id, position}. The switch
						// state is not stored in the adapter; the row shows it again only through
						// share_status on a later bind.
						msgint = new int[]{1,list.get(position).getId(),position};
					} else {
						msgint = new int[]{0,list.get(position).getId(),position};
					}
					new Thread(){
						@Override
						public void run() {
							super.run();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = msgint;
							handler.sendMessage(msg);
						}

					}.start();
				}
			}
		});
		return convertView;
	}
	/**存放控件*/
	class ViewHolder {
		public TextView name;
		public TextView roadshare_num;
		public TextView introduction;
		public TextView people;//上传人
		public TextView peoplenum;//使用人数
		public TextView distance;
		public CheckBox checkbox;
		public Switch isOpen;
		public ImageView pic;
		public ImageView uploading;

	}
	// 手机号正则
	public static boolean isMobileNO(String mobiles) {
		// Null or empty input returns false before matching. matches must cover the whole string,
		// so only exactly 11 characters can pass.
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles)){
			return false;
		}else{
			return mobiles.matches(telRegex);
		}
	}

}
