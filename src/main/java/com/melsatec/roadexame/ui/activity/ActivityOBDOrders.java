/*
 * Loads the user's OBD orders once, when the screen is created, and shows either the list or an
 * empty placeholder. initView creates the adapter with no data and starts GetObdOrderListAsyncTask
 * with arguments 1 and Integer.MAX_VALUE. The task's listener shows a loading dialog while it runs
 * and dismisses it on error or success. On success it hands the returned list to the adapter and
 * switches which of the two views is visible.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.ObdOrdersListAdapter;
import com.melsatec.roadexame.asynctask.http.GetObdOrderListAsyncTask;
import com.melsatec.roadexame.bean.OrderList;
import com.melsatec.roadexame.util.UIHelper;

public class ActivityOBDOrders extends BaseActivity {
    private ObdOrdersListAdapter mAdapter;
    private LinearLayout no_orders;
    private ListView obd_orders_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_orders);

        ((LinearLayout) findViewById(R.id.setting_head_left_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        initView();

        initAction();
    }

    private void initView() {
        no_orders = (LinearLayout) findViewById(R.id.no_orders);
        obd_orders_list = (ListView) findViewById(R.id.obd_orders_list);
        // Starts without data; the list appears only after onSuccessful calls setData.
        mAdapter = new ObdOrdersListAdapter(appContext, null,
                R.layout.item_obd_orders);
        obd_orders_list.setAdapter(mAdapter);
        GetObdOrderListAsyncTask orders = new GetObdOrderListAsyncTask(
                appContext, 1, Integer.MAX_VALUE);
        orders.setOnStatusChangeListener(new GetObdOrderListAsyncTask.onStatusChangeListener() {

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
            public void onSuccessful(OrderList objList) {
                dismissLoadingDialog();
                if (objList != null) {
                    mAdapter.setData(objList.getList());
                }
                // A null result or an empty list shows the placeholder; after an error neither
                // view's visibility is changed, so the layout defaults remain.
                if (objList == null || objList.getList().size() == 0) {
                    no_orders.setVisibility(View.VISIBLE);
                    obd_orders_list.setVisibility(View.GONE);
                } else {
                    no_orders.setVisibility(View.GONE);
                    obd_orders_list.setVisibility(View.VISIBLE);
                }

            }
        });
        // Submitted only after the listener is attached so that no status callback is missed.
        orders.submit();
    }

    private void initAction() {

    }

}
