/*
 * Shows the stored messages in a list and lets the user delete one through a long-press context
 * menu. Messages are read from MsgDao into lines and copied into maps keyed name, content and
 * time, which a SimpleAdapter binds to the row views. A delete runs in an AsyncTask, then reloads
 * the same data list and notifies the adapter.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.MsgBean;
import com.melsatec.roadexame.dao.MsgDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageListActivity extends BaseActivity {
    LinearLayout back;
    private ListView lvCommand;
    MsgDao dao;

    EditText edt_name;
    private LinearLayout ll_no_data;
    /**
     * Adapter backing list; initData refills it in place, so the SimpleAdapter, which holds this
     * instance, sees each reload.
     */
    List<HashMap<String, Object>> data = new ArrayList<>();
    /**
     * Beans kept in the same order as data, so a list position indexes both.
     */
    private List<MsgBean> lines;
    SimpleAdapter mSimpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_list);
        dao = new MsgDao(this);
        initView();
    }

    private void initView() {

        ((TextView) findViewById(R.id.setting_head_title)).setText(getString(R.string.my_msg));
        ((LinearLayout) findViewById(R.id.btn_operation)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.btn_update)).setVisibility(View.GONE);
        back = (LinearLayout) findViewById(R.id.setting_head_left_btn);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        lvCommand = (ListView) findViewById(R.id.light_list);

        lvCommand.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu conMenu, View view,
                                            ContextMenu.ContextMenuInfo info) {
                conMenu.setHeaderTitle("菜单项");
                // Only the delete item is added; its id MENU_DEL is what onContextItemSelected
                // matches on.
                conMenu.add(0, MENU_DEL, 0, "删除消息");

            }
        });
        initData();
        mSimpleAdapter = new SimpleAdapter(this, data, R.layout.msg_list_item,
                new String[]{"name", "content", "time"}, new int[]{R.id.l_name, R.id.l_content,
                R.id.l_time});
        lvCommand.setAdapter(mSimpleAdapter);
        // The empty-state view is decided once here, after the first load.
        if (data.size() == 0) {
            ll_no_data.setVisibility(View.VISIBLE);
            lvCommand.setVisibility(View.GONE);
        }
    }

    private void initData() {
        lines = dao.findAllMsgs();
        // Cleared rather than replaced so the adapter's reference stays valid; a null or empty
        // result from the dao leaves the list empty.
        data.clear();
        if (lines != null && lines.size() > 0) {
            for (MsgBean line : lines) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", line.getName());
                map.put("content", line.getContent());
                map.put("time", line.getTime());
                data.add(map);
            }
        }
    }

    /**
     * A final int field with a constant initializer is a constant variable, so it can serve as a
     * switch case label below.
     */
    private final int MENU_DEL = 1;
    private final int MENU_UPD = 2;
    private final int MENU_OFFEN = 3;

    private void delMsg(int id) {
        dao.deleteMsg(id);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MENU_DEL:
                // The clicked row position goes to the task, which maps it back to a bean id.
                new DelTask().execute(menuInfo.position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private class DelTask extends AsyncTask<Integer, Void, String> {

        public DelTask() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Runs off the UI thread; the position indexes lines as loaded before this delete.
            delMsg(lines.get(params[0]).get_id());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Back on the UI thread: reload from the dao, then redraw the rows.
            initData();
            mSimpleAdapter.notifyDataSetChanged();
            Toast.makeText(MessageListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
