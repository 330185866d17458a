/*
 * Lists the current user's composed commands and lets the user open, create or clear them. The
 * user id comes from the launching intent and falls back to the stored USER_ID setting. initData
 * queries the commands flagged as composed for that user and rebuilds the shared data list that
 * the SimpleAdapter displays, so every reload mutates that list in place and then notifies the
 * adapter. A tap opens ComposeDetailActivity for that entry, and the add button opens it with id 0
 * and no name. A long press leads through a confirm dialog to DelTask, which clears the
 * composition off the main thread, and onResume reloads so changes made in the detail screen show
 * up on return.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ComposeCmdDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComposeCmdActivity extends BaseActivity {

    private Button add;

    private AlertDialog myDialog;

    private boolean hasSaveFlg;

    ImageView back;

    EditText edt_name;

    ComandDao cmdDao;

    int user_id;

    private ListView lvCommand;

    ComposeCmdDao dao;

    SimpleAdapter mSimpleAdapter;

    /**
     * Holds one map per command with keys cmd_no, name, cmd_id and user_id, built in the same
     * order as lstCmd so a list position indexes both; the adapter keeps this exact list, so it is
     * cleared and refilled, never reassigned.
     */
    List<HashMap<String, Object>> data = new ArrayList<>();//data用来装储键值对信息

    private List<CommandBean> lstCmd;

    private String firstCmdNo;

    private int index = 0;

    private String cmd_no;

    int detailId;

    private final int MENU_DEL = 1;

    private final int MENU_UPD = 2;

    private final int MENU_OFFEN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compse);

        dao = new ComposeCmdDao(getApplicationContext());
        cmdDao = new ComandDao(getApplicationContext());
        Intent intent = getIntent();
        // The extra wins when present; otherwise the stored USER_ID setting is parsed, with "0"
        // passed as its default.
        user_id = intent.getIntExtra("user_id",
                Integer.parseInt(ConfigDao.get().get(
                        "USER_ID", "0")));
        // initData must run after user_id is set, because its query filters on it.
        initData();
        initView();

    }

    private void initView() {

        TextView tTitle = (TextView) findViewById(R.id.main_head_title);
        tTitle.setText(getString(R.string.compose_list));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout add = (LinearLayout) findViewById(R.id.btn_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 sends the detail screen down its new-composition save path.
                toDetail(0, null,user_id);
            }
        });
        lvCommand = (ListView) findViewById(R.id.compose_list);
        lvCommand.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                SingleSelectDialog dialog = new SingleSelectDialog(ComposeCmdActivity.this);
                final String[] menu = new String[1];
                // The menu has a single entry, so its index 0 is the delete case in
                // onContextItemSelected.
                menu[0] = "清除组合";
                dialog.setTitle("菜单项");
                dialog.setItems(menu, null, new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int which, String text) {
                        // Maps the chosen text back to its menu index and passes the long-pressed
                        // row position along.
                        for (int i = 0; i < menu.length; i++) {
                            if (menu[i].equals(text)) {
                                onContextItemSelected(i, position);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                return true;
            }
        });
        lvCommand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row's stored id, name and owner so the detail screen loads that
                // existing composition.
                toDetail(Integer.parseInt(data.get(position).get("cmd_id").toString()), data.get(position).get("name").toString(),Integer.parseInt(data.get(position).get("user_id").toString()));
            }
        });
        // Refills data before the adapter is built over it; mSimpleAdapter must exist before
        // onResume, which notifies it.
        initData();
        mSimpleAdapter = new SimpleAdapter(this, data, R.layout.compose_list_item, new String[]{"cmd_no",
                "name"}, new int[]{R.id.cmd_no, R.id.l_name});
        lvCommand.setAdapter(mSimpleAdapter);
    }

    /**
     * Runs delCommand with the row position on a background thread, then reloads the list and
     * notifies the adapter on the main thread.
     */
    private class DelTask extends AsyncTask<Integer, Void, String> {

        public DelTask() {
            super();
        }

        @Override
        protected String doInBackground(Integer... params) {
            delCommand(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            initData();
            mSimpleAdapter.notifyDataSetChanged();
            Toast.makeText(ComposeCmdActivity.this, "删除成功", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Index 0, the only long-press menu entry, opens the delete confirmation for row index;
     * MENU_UPD is accepted with no action, any other value is ignored, and the result is always
     * true.
     */
    public boolean onContextItemSelected(int where, int index) {

        switch (where) {
            case 0:
                showDelDialog(index);

                break;
            case MENU_UPD:
                break;
        }
        return true;
    }


    /**
     * Queries commands whose is_compose matches Constants.IS_COMPOSE for user_id and rebuilds data
     * from them; a null or empty result leaves data empty.
     */
    private void initData() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("is_compose", Constants.IS_COMPOSE);
        param.put("user_id", user_id);
        lstCmd = cmdDao.findCmdByCondition(param);
        data.clear();
        if (lstCmd != null && lstCmd.size() > 0) {
            for (CommandBean c : lstCmd) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("cmd_no", c.getNo());
                map.put("name", c.getName());
                map.put("cmd_id", c.get_id());
                map.put("user_id", c.getUid());
                data.add(map);
            }
        }
    }

    private void showDelDialog(final int where) {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm,
                null);
        TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
        TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
        myDialog.getWindow().setContentView(view);
        title.setText("警告");
        info.setText(R.string.sure_delete_compose);

        // button1 only closes the dialog.
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        myDialog.dismiss();
                    }
                });

        // button2 closes the dialog and starts the delete for the row position captured when the
        // dialog was opened.
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        myDialog.dismiss();
                        new DelTask().execute(where);
                    }
                });
    }

    /**
     * Looks the bean up by position in lstCmd, so lstCmd must still match the rows shown when the
     * delete was confirmed.
     */
    private void delCommand(int where) {
        CommandBean cmd = lstCmd.get(where);
        ComposeCmdDao.get(appContext).cancleCompose(cmd);

    }

    /**
     * cmdId and name reach ComposeDetailActivity as the cmd_id and cmd_name extras.
     */
    private void toDetail(int cmdId, String name,int user_id) {
            Intent intent = new Intent();
        intent.setClass(this, ComposeDetailActivity.class);
            intent.putExtra("cmd_id", cmdId);
        intent.putExtra("cmd_name", name);
        intent.putExtra("user_id", user_id);
            // 启动
            startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Reloads before super so the list reflects saves or deletes made while this screen was
        // hidden.
        initData();
        mSimpleAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
