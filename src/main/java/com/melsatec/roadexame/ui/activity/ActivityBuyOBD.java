/*
 * Order screen for buying OBD devices. onCreate takes two index-aligned lists from the intent,
 * products and quantities, and keeps only the pairs with a positive quantity in buylists and num.
 * Both lists go to BuyOBDPayAdapter along with handle, which removes a row from both and
 * recomputes the total. Confirm validates the shipping fields, saves them to ConfigDao so later
 * visits are prefilled, creates an order with BuyOrderAsyncTask, then opens ActivityPay. mOrder
 * caches the created order, so later confirms go straight to payment until a successful payment
 * result clears it.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.BuyOBDPayAdapter;
import com.melsatec.roadexame.asynctask.http.BuyOrderAsyncTask;
import com.melsatec.roadexame.bean.BuyOBDNumber;
import com.melsatec.roadexame.bean.OBDListBean;
import com.melsatec.roadexame.bean.Order;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.pay.ActivityPay;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;

public class ActivityBuyOBD extends BaseActivity {
	private ListView obd_list;
	private BuyOBDPayAdapter adapter;
	private TextView obd_price;
	private EditText edt_address;
	private EditText edt_user_name;
	private EditText edt_tel;
	private EditText edt_car_type;
	private TextView btn_confirm;
	private Order mOrder;
	private String goodsName = "OBD设备";
	private String goodsDesc = "OBD接头";
	private String buyer_address="";
	private String buyer_name="";
	private String buyer_phone="";
	private String buyer_car="";
	/**
	 * lists and number arrive from the intent, where index i of one matches index i of the other.
	 */
	private ArrayList<OBDListBean> lists= new ArrayList<OBDListBean>();
	/**
	 * buylists and num are the filtered pairs and must stay index-aligned. getMoney, buy and
	 * handle all read them by a shared index.
	 */
	private ArrayList<OBDListBean> buylists= new ArrayList<OBDListBean>();	
	private ArrayList<BuyOBDNumber> number= new ArrayList<BuyOBDNumber>();
	private ArrayList<BuyOBDNumber> num= new ArrayList<BuyOBDNumber>();
	/**
	 * Recomputed from scratch by getMoney. buy is only reached while this is above zero.
	 */
	private double money = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_obd);
		((LinearLayout) findViewById(R.id.setting_head_left_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		lists =(ArrayList<OBDListBean>) intent.getSerializableExtra("lists");
		number=(ArrayList<BuyOBDNumber>) intent.getSerializableExtra("number");
		// Walks number's indices and reads lists with the same index. For example, quantities [2,
		// 0, 1] keep products 0 and 2 with quantities 2 and 1.
		for (int i = 0; i < number.size(); i++) {
			if (number.get(i).getNumber()>0) {
				buylists.add(lists.get(i));
				num.add(number.get(i));
			}
		}
		// initView builds the adapter and sets money through getMoney before initAction wires the
		// confirm button.
		initView();
		initAction();
		// Saved buyer details prefill the form, with an empty string when nothing has been saved.
		buyer_address = ConfigDao.get("buyer_address", "");
		buyer_name = ConfigDao.get("buyer_name", "");
		buyer_phone =  ConfigDao.get("buyer_phone", "");
		buyer_car = ConfigDao.get("buyer_car", "");
		edt_address.setText(buyer_address);
		edt_user_name.setText(buyer_name);
		edt_tel.setText(buyer_phone);
		edt_car_type.setText(buyer_car);
	}
	public void getMoney() {
		money = 0;
		for (int i = 0; i < buylists.size(); i++) {
			// Sums price times quantity. For example, 99.0 × 2 plus 50.0 × 1 gives 248.0, shown as
			// "248.0 元".
			money += buylists.get(i).getProduct_price() * num.get(i).getNumber();
		}
		obd_price.setText(money+" 元");
	}
	private void initView() {
		obd_list = (ListView) findViewById(R.id.obd_list);
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		obd_price = (TextView) findViewById(R.id.obd_price);
		edt_address = (EditText) findViewById(R.id.edt_address);
		edt_user_name = (EditText) findViewById(R.id.edt_user_name);
		edt_tel = (EditText) findViewById(R.id.edt_tel);
		edt_car_type = (EditText) findViewById(R.id.edt_car_type);
		initAdapter();
		getMoney();
	}

	public void initAdapter() {
		// The adapter receives handle so a row can ask the activity to remove it.
		adapter = new BuyOBDPayAdapter(this, buylists,num,handle);
		obd_list.setAdapter(adapter);
		obd_list.setCacheColorHint(0);
		// Fixes the list's height so all rows show at once and the list does not scroll on its
		// own.
		setListViewHeight(obd_list);
	}

	private void initAction() {
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The total drops to zero when no items remain, including after every row has been
				// removed.
				if (money>0) {
					buy(money);
				}else{
					Toast.makeText(appContext, "未选择商品！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void buy(double pprice){

		// Checks run in order, and the first failure shows a toast and stops. The phone number is
		// checked twice: once for emptiness, then for format with isMobileNO.
		if(StringUtil.isEmpty(edt_address.getText().toString())) {
			UIHelper.ToastMessage(appContext, "请输入收货地址!");
			return;
		}
		if(StringUtil.isEmpty(edt_user_name.getText().toString())) {
			UIHelper.ToastMessage(appContext, "请输入收件人名!");
			return;
		}
		if(StringUtil.isEmpty(edt_tel.getText().toString())) {
			UIHelper.ToastMessage(appContext, "请输入收件人手机号码!");
			return;
		}
		if(!StringUtil.isMobileNO(edt_tel.getText().toString())) {
			UIHelper.ToastMessage(appContext, "请正确填写11位的手机号码!");
			return;
		}
		if(StringUtil.isEmpty(edt_car_type.getText().toString())) {
			UIHelper.ToastMessage(appContext, "请输入车型!");
			return;
		}
		// The details are saved before the order request, so they persist even if order creation
		// fails.
		ConfigDao.get().saveConfig("buyer_address", edt_address.getText().toString());
		ConfigDao.get().saveConfig("buyer_name", edt_user_name.getText().toString());
		ConfigDao.get().saveConfig("buyer_phone", edt_tel.getText().toString());
		ConfigDao.get().saveConfig("buyer_car", edt_car_type.getText().toString());
		// Once an order exists, later confirms reuse it as it was created. Edits made afterwards
		// do not reach the server.
		if(mOrder == null) {
			String remark = edt_address.getText().toString() +" / " + edt_user_name.getText().toString() + " / " +edt_tel.getText().toString() + " / " + edt_car_type.getText().toString() ;
			// The id and quantity lists are built in the same order, so entry i of each describes
			// the same product.
			ArrayList<Integer> id = new ArrayList<Integer>();
			for (int i = 0; i < buylists.size(); i++) {
				id.add(buylists.get(i).getId());
			}
			ArrayList<Integer> obd = new ArrayList<Integer>();
			for (int i = 0; i < num.size(); i++) {
				obd.add(num.get(i).getNumber());
			}
			BuyOrderAsyncTask order = new BuyOrderAsyncTask(appContext,id,obd,remark);
			order.setOnStatusChangeListener(new BuyOrderAsyncTask.onStatusChangeListener() {
				@Override
				public void onProgress(String message) {
					showLoadingDialog(message);
				}

				@Override
				public void onError(String errorMessage) {
					dismissLoadingDialog();
					UIHelper.ToastMessage(appContext, errorMessage);
				}

				@Override
				public void onSuccessful(Order order) {
					dismissLoadingDialog();
					mOrder = order;
					// Stores the total as text under "MONEY", which pay then logs.
					ConfigDao.get().saveConfig("MONEY", ""+money);
					pay(mOrder);
				}
			});
			order.submit();
		}else{
			pay(mOrder);
		}

	}
	public void pay(Order order){
		Trace.e("订单状态:"+ConfigDao.get("MONEY", ""));
		Intent intent = new Intent(this, ActivityPay.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		intent.putExtras(bundle);
		// Request code 1 is the one onActivityResult checks.
		startActivityForResult(intent,1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Only a "successful" result, compared ignoring case, clears mOrder so the next
				// confirm creates a new order. Any other result keeps the order for another
				// payment attempt.
				String result = data.getExtras().getString("pay_result");
				if(result!=null&&result.equalsIgnoreCase("successful")){
					UIHelper.ToastMessage(appContext, "支付购买成功");
					mOrder = null;
				}

				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");

				Log.e("pay", result + " -> " + errorMsg + extraMsg);
			}
		}
	}
	/**
	 * Sets the list's height to the sum of its measured rows plus the dividers between them plus
	 * 10 px. measure(0, 0) passes UNSPECIFIED for both dimensions. For example, three 120 px rows
	 * with a 2 px divider give 360 + 4 + 10 = 374.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		params.height = params.height+10;
		listView.setLayoutParams(params);
	}

	/**
	 * Created with no Looper during activity construction, so it handles messages on the main
	 * thread. A what of 1 carries the row position as an Integer in obj.
	 */
	public Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int position=(Integer) msg.obj;
				// Removes the same index from both lists to keep them aligned, then refreshes the
				// rows and the total.
				buylists.remove(position);
				num.remove(position);
				adapter.notifyDataSetChanged();
				getMoney();
			}

		}

	};

}
