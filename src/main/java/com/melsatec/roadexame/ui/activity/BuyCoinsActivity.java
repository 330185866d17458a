/*
 * Coin purchase screen: loadProductItems fetches the product list into the adapter, and tapping an
 * item calls buy. buy creates an order on the server, stores its price under the MONEY config key
 * and hands the order to ActivityPay through pay. The pay screen's result comes back to
 * onActivityResult under request code 1, where a "successful" pay_result shows a toast and closes
 * this screen. Other buttons open coin history, offline authorization and the recharge help
 * articles.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.BuyCoinsItemListAdapter;
import com.melsatec.roadexame.asynctask.http.CreateOrderAsyncTask;
import com.melsatec.roadexame.asynctask.http.GetProductListAsyncTask;
import com.melsatec.roadexame.bean.Order;
import com.melsatec.roadexame.bean.Product;
import com.melsatec.roadexame.bean.ProductList;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.pay.ActivityPay;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

public class BuyCoinsActivity extends BaseActivity {
	
	LinearLayout my_coin_history;
	TextView myMoney; 
	private ListView recharger_list_view;
	private BuyCoinsItemListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_coins);
		if(appContext.getLoginUser()==null){
			finish();
		}
		
		this.initView();
		
		loadProductItems();
		
		LinearLayout btn_header_left=(LinearLayout)this.findViewById(R.id.btn_header_left);
		btn_header_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BuyCoinsActivity.this.finish();
			}});
		
		LinearLayout my_coin_offline=(LinearLayout)this.findViewById(R.id.my_coin_offline);
		my_coin_offline.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyCoinsActivity.this,OfflineAuthorizeActivity.class);
				startActivity(intent);
			}});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Trace.e("支付已经退出了吧...");
	}


	private void initView() {
		my_coin_history = (LinearLayout) findViewById(R.id.my_coin_history);
		recharger_list_view = (ListView) findViewById(R.id.recharger_list_view);
		
		// The adapter starts with no data; loadProductItems fills it once the request succeeds.
		mAdapter=new BuyCoinsItemListAdapter(appContext, null);
		recharger_list_view.setAdapter(mAdapter);
		recharger_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The clicked Product is read from the tag on the row's product_name view, so the
				// adapter must set that tag for each row.
				TextView product_name=(TextView) arg1.findViewById(R.id.product_name);
				Product p=(Product) product_name.getTag();
				buy(p);
			}
		});	
		
		my_coin_history.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplication(),CoinHistoryListActivity.class);
				intent.putExtra("user_id", ((Kemu3AppContext)getApplication()).getLoginUser().getId());
				startActivity(intent);
			}});
		
		
		LinearLayout btn_recharge_help=(LinearLayout)this.findViewById(R.id.btn_recharge_help);
		btn_recharge_help.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Help articles are opened with the recharge help category id and a fixed title.
				Intent intent = new Intent(BuyCoinsActivity.this,ArticleListActivity.class);
				intent.putExtra("title", "充值帮助");
				intent.putExtra("cate_id", Constants.HELP_RECHARGE);
				startActivity(intent);
			}
			
		});
	}
	
	private void loadProductItems() {
		GetProductListAsyncTask task=new GetProductListAsyncTask(appContext, 1,1,1);
		// Progress messages open the loading dialog and both outcomes close it; on success the
		// list height is recomputed from its rows.
		task.setOnStatusChangeListener(new GetProductListAsyncTask.onStatusChangeListener(){
			@Override
			public void onProgress(String result) {
				showLoadingDialog(result);
			}
			@Override
			public void onError(String ex) {
            	dismissLoadingDialog();
            	UIHelper.ToastMessage(appContext, ex);
			}
			@Override
			public void onSuccessful(ProductList objList) {
            	dismissLoadingDialog();
				mAdapter.setData(objList.getList());
				UIHelper.setListViewHeightBasedOnChildren(recharger_list_view);
			}});
		task.submit();
	}
    
	
	private void buy(Product p) {
		// The order is created for the product id, passed as a string, and the logged-in user's
		// id.
		CreateOrderAsyncTask task=new CreateOrderAsyncTask(appContext,""+p.getId(),appContext.getLoginUser().getId());
		task.setOnStatusChangeListener(new CreateOrderAsyncTask.onStatusChangeListener(){
			@Override
			public void onProgress(String result) {
				showLoadingDialog(result);
			}
			@Override
			public void onError(String ex) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, ex);
			}
			@Override
			public void onSuccessful(Order order) {
				dismissLoadingDialog();
				// The price is saved under the MONEY key before the pay screen is opened.
				ConfigDao.get().saveConfig("MONEY", ""+order.getGood_price());
				pay(order);
			}});
		task.submit();
	}
	
	/**
	 * Passes the order as a serializable extra and waits for the result under request code 1,
	 * which onActivityResult matches.
	 */
	public void pay(Order order){
		Trace.e("订单状态:"+order.getGood_price());
		Intent intent=new Intent(this,ActivityPay.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1 is inspected; any other pay_result value, or a cancelled
		// payment, leaves the screen open.
		if(requestCode==1&&resultCode==android.app.Activity.RESULT_OK){
			String result=data.getStringExtra("pay_result");
			if(result.equalsIgnoreCase("successful")){
				UIHelper.ToastMessage(appContext, "支付成功");
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
