/*
 * OBD device shop screen: lines loads the product list, builds a parallel list of BuyOBDNumber
 * counts starting at 0, then binds both to BuyOBDAdapter along with handle. Counts change in two
 * ways. The handler replaces the whole count list, while the detail screen's result rebuilds it
 * with one changed entry. Both paths refresh the total price shown. The order button opens
 * ActivityBuyOBD only when that total is above zero.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.BuyOBDAdapter;
import com.melsatec.roadexame.asynctask.http.BuyOBDListAsyncTask;
import com.melsatec.roadexame.bean.BuyOBDNumber;
import com.melsatec.roadexame.bean.OBDList;
import com.melsatec.roadexame.bean.OBDListBean;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;

public class BuyOBDActivity extends BaseActivity {
	private ListView obd_list;
	/**
	 * lists and number are index-aligned: entry i of number holds the chosen quantity of product
	 * i.
	 */
	private ArrayList<OBDListBean> lists=new ArrayList<OBDListBean>();
	private BuyOBDAdapter adapter;
	
	private double code=0;
	private ArrayList<BuyOBDNumber> number =new ArrayList<BuyOBDNumber>();
	
	private TextView obd_code;
	private TextView obd_price;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_buy_obd_list);
	((LinearLayout)findViewById(R.id.setting_head_left_btn)).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
	
	((LinearLayout)findViewById(R.id.setting_head_right_btn)).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			startActivity(ActivityOBDOrders.class);
		}
	});
	init();
}
    public Handler handle =new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Message 1 carries a full replacement count list in obj; the price label is then
    		// recomputed from it.
    		if (msg.what==1) {
				number= (ArrayList<BuyOBDNumber>) msg.obj;
				obd_price.setText(getCode()+" 元");
			}
    	}
    };
public void init() {
	obd_list=(ListView) findViewById(R.id.obd_list);
	obd_code=(TextView) findViewById(R.id.obd_code);
	obd_price=(TextView) findViewById(R.id.obd_price);
	
	lines();
	
	obd_code.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (getCode()>0) {
				Intent intent=new Intent(BuyOBDActivity.this, ActivityBuyOBD.class);
				intent.putExtra("lists", lists);
				intent.putExtra("number", number);
				startActivity(intent);
			} else{
				Toast.makeText(appContext, "未选择商品！", Toast.LENGTH_SHORT).show();
			}
		}
	});
	obd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
			Intent intent=new Intent(BuyOBDActivity.this,BuyOBDdetailActivity.class);
			intent.putExtra("lists", lists);
			intent.putExtra("position", i);
			intent.putExtra("number", number);
			startActivityForResult(intent,1);
		}
	});
	
}
public void initAdapter() {
	adapter=new BuyOBDAdapter(BuyOBDActivity.this, lists,number,handle);
	obd_list.setAdapter(adapter);
	obd_list.setCacheColorHint(0);
}

public void lines(){
	BuyOBDListAsyncTask task = new BuyOBDListAsyncTask(appContext);
	task.setOnStatusChangeListener(new BuyOBDListAsyncTask.onStatusChangeListener() {
		
		@Override
		public void onSuccessful(OBDList objList) {
			dismissLoadingDialog();
			// Each loaded product gets a count entry with the same name and quantity 0, which
			// keeps the two lists aligned.
			lists.addAll(objList.getList());
			for (int i = 0; i < lists.size(); i++) {
				BuyOBDNumber n =new BuyOBDNumber();
				n.setName(lists.get(i).getProduct_name());
				n.setNumber(0);
				number.add(n);
			}
			initAdapter();
		}
		
		@Override
		public void onProgress(String result) {
			showLoadingDialog(result);
		}
		
		@Override
		public void onError(String ex) {
			dismissLoadingDialog();
            UIHelper.ToastMessage(appContext, ex);
		}
	});
	task.submit();
	
}
/**
 * Sums price times quantity over all entries, e.g. prices 10 and 25 with quantities 2 and 1 give
 * 45.0; returns 0 when nothing is selected.
 */
public double getCode(){
	code=0;
	for (int i = 0; i < number.size(); i++) {
		code+=lists.get(i).getProduct_price()*number.get(i).getNumber();
	}
	return code;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// The detail screen reports back with result code 1, the product position and its new
	// quantity. The count list is rebuilt so that every other quantity is kept and only the one at
	// that position is replaced.
	if (requestCode==1&&resultCode==1) {
		int position=data.getIntExtra("position", 0);
		int num=data.getIntExtra("number", 0);
		ArrayList<BuyOBDNumber> numberList =new ArrayList<BuyOBDNumber>();
		numberList.addAll(number);
		// The list is cleared and refilled in place rather than reassigned, from the copy taken
		// just before.
		number.clear();
		for (int i = 0; i < lists.size(); i++) {
			BuyOBDNumber n =new BuyOBDNumber();
			n.setName(lists.get(i).getProduct_name());
			if (i!=position) {
				n.setNumber(numberList.get(i).getNumber());
			}else{
				n.setNumber(num);
			}
			number.add(n);
		}
		obd_price.setText(getCode()+" 元");
		adapter.notifyDataSetChanged();
	}
}
}
