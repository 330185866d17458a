/*
 * Shows the signed-in user's favorite cars in a list and lets the user open, clear or delete them.
 * onCreate reads the user id, wires the header buttons, builds the list in initListView and then
 * loads data with getFavoritesCar. Each load, clear and delete runs an async task, and its
 * callbacks update the shared lvData list and refresh the adapter. After a delete, or when the
 * detail screen returns result code 2, the list is reloaded through FavoritesGetAsyncTask rather
 * than edited locally.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SecondCarAdapter;
import com.melsatec.roadexame.asynctask.http.FavoritesDelAsyncTask;
import com.melsatec.roadexame.asynctask.http.FavoritesEmptyAsyncTask;
import com.melsatec.roadexame.asynctask.http.FavoritesGetAsyncTask;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.SecondCarList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity {
    /**
     * Backing list handed to the adapter in initListView; callbacks change it in place (clear,
     * addAll) and then call notifyDataSetChanged so the list view redraws.
     */
    private List<SecondCarBean> lvData = new ArrayList<SecondCarBean>();
    private SecondCarAdapter lvAdapter;
    private LinearLayout ll_no_data;
    private ListView lv;
    protected static final int CONTEXTMENU_DELETEITEM = 0;
    private Context mContext;
    /**
     * User id parsed from the stored USER_ID setting with "0" as the fallback; it is sent with
     * every load and clear request.
     */
    private int coach_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_car);
        // Integer.parseInt throws NumberFormatException if the stored value is not numeric.
        // coach_id must be set here because getFavoritesCar, called at the end of onCreate, sends
        // it.
        coach_id = Integer.parseInt(ConfigDao.get().get("USER_ID", "0"));
        mContext = this;
        LinearLayout headBack = (LinearLayout) findViewById(R.id.head_back);
        headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout empty = (LinearLayout) findViewById(R.id.setting_head_right_btn);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is requested only when the list already holds items, so tapping the
                // button on an empty list sends nothing.
                if ((lvData != null) && (lvData.size() != 0)) {
                    emptyFavoritesCar("0");
                }
            }
        });
        // initListView must run before getFavoritesCar because the load callbacks use lvAdapter,
        // ll_no_data and lv, which are assigned there and would otherwise still be null.
        initListView();
        getFavoritesCar();
    }

    private void initListView() {
        lvAdapter = new SecondCarAdapter(mContext, lvData,"Favorites");
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        lv = (ListView) findViewById(R.id.android_list);
        lv.setAdapter(lvAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> paramAdapterView,
                                    View paramView, int paramInt, long paramLong) {
                Trace.e("响应事件setOnItemClickListener");
                Intent i = new Intent(FavoritesActivity.this,
                        SecondCarDetailsActivity.class);
                Bundle bundle = new Bundle();
                // paramInt is the tapped row's position and indexes lvData directly, since the
                // adapter is built on that same list; the bean travels to the detail screen as a
                // serializable extra.
                bundle.putSerializable("SecondCarBean", (Serializable) lvData.get(paramInt));
                i.putExtras(bundle);
                i.putExtra("Type", "Favorites");
                // Request code 0; onActivityResult ignores the request code and reloads only when
                // the detail screen returns result code 2.
                startActivityForResult(i, 0);
            }
        });
    }

    /**
     * Loads the favorites for coach_id. On error, or when the result list is null or empty, the
     * ll_no_data placeholder is shown and the list view is hidden; otherwise lvData is replaced
     * wholesale by the returned items.
     */
    public void getFavoritesCar() {
        FavoritesGetAsyncTask action = new FavoritesGetAsyncTask(appContext, coach_id);
        action.setOnStatusChangeListener(new FavoritesGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                showLoadingDialog("正在加载,请稍后");
            }

            @Override
            public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext, errorMessage);
                dismissLoadingDialog();
                lvAdapter.notifyDataSetChanged();
                ll_no_data.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccessful(SecondCarList objList) {
                dismissLoadingDialog();
                // A null list is treated the same as an empty one, so getList() is never
                // dereferenced when it returns null.
                if ((objList.getList() == null) || (objList.getList().size() == 0)) {
                    lvData.clear();
                    lvAdapter.notifyDataSetChanged();
                    ll_no_data.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                } else {
                    lvData.clear();
                    lvData.addAll(objList.getList());
                    lvAdapter.notifyDataSetChanged();
                }

            }
        });
        action.submit();
    }

    /**
     * Asks for all favorites to be cleared, passing consul_type through unchanged (onCreate sends
     * "0"). On success the local list is emptied without a reload; on error the rows are left as
     * they were.
     */
    public void emptyFavoritesCar(String consul_type) {
        FavoritesEmptyAsyncTask action = new FavoritesEmptyAsyncTask(appContext, consul_type, coach_id);
        action.setOnStatusChangeListener(new FavoritesEmptyAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                showLoadingDialog("正在清空,请稍后");
            }

            @Override
            public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext, errorMessage);
                dismissLoadingDialog();
                lvAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccessful(int user_id) {
                lvData.clear();
                dismissLoadingDialog();
                lvAdapter.notifyDataSetChanged();
                UIHelper.ToastMessage(appContext, "清空成功！");
            }
        });
        action.submit();
    }

    public void delFavoritesCar(int position) {
        // The bean at position is read before the task starts, so position must be a valid index
        // into lvData when this is called.
        FavoritesDelAsyncTask action = new FavoritesDelAsyncTask(appContext, lvData.get(position));
        action.setOnStatusChangeListener(new FavoritesDelAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                showLoadingDialog("正在删除,请稍后");
            }

            @Override
            public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext, errorMessage);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccessful(int user_id) {
                UIHelper.ToastMessage(appContext, "删除成功！");
                // A successful delete reloads the whole list through getFavoritesCar instead of
                // removing the row locally, so lvData ends up matching what the load returns.
                getFavoritesCar();
            }
        });
        action.submit();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Clearing before the reload means the old rows are dropped even if the load then fails,
        // because its error callback also refreshes the adapter.
        if (resultCode == 2) {
            lvData.clear();
            getFavoritesCar();
        }
    }

}
