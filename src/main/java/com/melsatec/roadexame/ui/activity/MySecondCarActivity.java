/*
 * Lists the signed-in user's own second-hand car posts and opens a detail screen for each one.
 * onCreate reads the user id from ConfigDao, sets up the header and the list, then fetches the
 * posts through MySecondCarGetAsyncTask. The task callbacks either fill lvData, which the adapter
 * shares, or show the no-data layout. When the detail screen returns RESULT_OK, the same fetch
 * runs again.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SecondCarAdapter;
import com.melsatec.roadexame.asynctask.http.MySecondCarGetAsyncTask;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.SecondCarList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MySecondCarActivity extends BaseActivity {


    /**
     * Backing list handed to SecondCarAdapter. The adapter reads this same instance, so it is
     * updated in place with clear and addAll and never reassigned.
     */
    private List<SecondCarBean> lvData = new ArrayList<>();
    private SecondCarAdapter lvAdapter;
    private Context mContext;
    private LinearLayout ll_no_data;
    private ListView lv;

    /**
     * Request code for the detail screen. onActivityResult does not check it, so any OK result
     * triggers a reload.
     */
    protected static final int CONTEXTMENU_DELETEITEM = 0;
    private int coach_id;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_car);
        // The user id comes from config and defaults to "0" when absent. Integer.parseInt throws
        // NumberFormatException if the stored string is not a whole number.
        coach_id = Integer.parseInt(ConfigDao.get().get("USER_ID","0"));
        mContext = this;
        LinearLayout headBack = (LinearLayout)findViewById(R.id.head_back);
        headBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("我的发布");
        LinearLayout head_right_btn = (LinearLayout)findViewById(R.id.setting_head_right_btn);
        head_right_btn.setVisibility(View.GONE);
        // The adapter and views must exist before the fetch, because the task callbacks use
        // lvAdapter, ll_no_data and lv.
        initListView();
        getMySecondCar();
    }

    private void initListView() {
        // The "MySecondCar" tag given to the adapter is the same string sent as the Type extra to
        // the detail screen.
        lvAdapter = new SecondCarAdapter(mContext,lvData,"MySecondCar");
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        lv = (ListView) findViewById(R.id.android_list);
        lv.setAdapter(lvAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Trace.e("响应事件setOnItemClickListener");
                Intent intent = new Intent(MySecondCarActivity.this, SecondCarDetailsActivity.class);

                Bundle bundle = new Bundle();
                // position indexes lvData directly, matching the list the adapter displays. The
                // bean travels as a Serializable inside the extras bundle.
                bundle.putSerializable("SecondCarBean",(Serializable) lvData.get(position));
                intent.putExtras(bundle);
                intent.putExtra("Type", "MySecondCar");
                // The screen is started for a result so that a change on the detail screen can be
                // signalled back with RESULT_OK.
                MySecondCarActivity.this.startActivityForResult(intent,CONTEXTMENU_DELETEITEM);
            }
        });
    }
    public void getMySecondCar(){
        // Each call builds a new task for the coach_id read in onCreate.
        MySecondCarGetAsyncTask task = new MySecondCarGetAsyncTask(appContext,coach_id);
        task.setOnStatusChangeListener(new MySecondCarGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                showLoadingDialog("正在加载,请稍后");
            }

            @Override
            public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext,errorMessage);
                dismissLoadingDialog();
                lvAdapter.notifyDataSetChanged();
                ll_no_data.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccessful(SecondCarList objList) {
                dismissLoadingDialog();
                // A null or empty list is handled like an error: the list view is hidden and the
                // no-data layout is shown.
                if(objList.getList()==null||objList.getList().size()==0){
                    lvAdapter.notifyDataSetChanged();
                    ll_no_data.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }else{
                    // Clearing first replaces the old posts instead of appending duplicates after
                    // a reload.
                    lvData.clear();
                    lvData.addAll(objList.getList());
                    lvAdapter.notifyDataSetChanged();
                }
            }
        });
        task.submit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Trace.e("onResume被调用 ");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads. A detail screen closed with back returns RESULT_CANCELED and
        // leaves the list as it is.
        if (resultCode == RESULT_OK) {
            getMySecondCar();
        }
    }

}
