/*
 * Shows the current user's saved lights in a list and lets the user open, add, delete or restore
 * them. initData reads the user's LightBeans from LightDao into lines and rebuilds data with one
 * map per bean in the same order, so a list position indexes both lists. onResume runs initData,
 * so changes made on other screens show on return. Adding checks the typed name against lines
 * before inserting. Deleting removes the row at the context-menu position. Restoring downloads a
 * JSON array through RecoveLatestLightAsyncTask, rewrites each light's owner and id, and passes
 * the result to LightDao.recoveryLight before reloading.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.RecoveLatestLightAsyncTask;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.ui.dialog.ConfirmPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LightListActivity extends BaseActivity {

    EditText edt_name;
    LightDao lightDao;
    SimpleAdapter mSimpleAdapter;
    /**
     * Backing list handed to mSimpleAdapter by reference. initData clears and refills this same
     * instance, so assigning a new list here would leave the adapter showing its old rows.
     */
    List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    /**
     * The LightBeans behind data, in the same order. The add dialog's duplicate-name check also
     * reads this list.
     */
    private List<LightBean> lines;
    private static final int REQUEST_CODE = 1;
    private int user_id;

    private Button add;
    private boolean hasSaveFlg;
    private ListView lvCommand;
    private String[] cmdList = null;
    private String[] cmd_list_voice = null;
    private int index = 0;
    private final int MENU_DEL = Menu.FIRST;
    private final int MENU_UPD = Menu.FIRST + 1;
    private final int MENU_OFFEN = Menu.FIRST + 2;
    /**
     * 文件选择过滤Intent
     */
    private Intent fileChooserIntent;

    /**
     * 文件选择器
     */
    public static final String EXTRA_FILE_CHOOSER = "file_chooser";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.light_list);
        this.fileChooserIntent = new Intent(LightListActivity.this, FileChooserActivity.class);
        lightDao = new LightDao(this);
        Intent intent = getIntent();
        ConfigDao.get();
        // The user id comes from the launching intent's user_id extra. Without that extra, the
        // stored USER_ID config value is parsed, and that value falls back to "0".
        user_id = intent.getIntExtra("user_id", Integer.parseInt(ConfigDao.get("USER_ID", "0")));
        initView();

        // 返回按钮
        findViewById(R.id.setting_head_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightListActivity.this.finish();
            }
        });
    }


    /**
     * Reloads from the database on every resume, which also covers the first display after
     * onCreate. The notify call needs the adapter, and initView has already created it in
     * onCreate.
     */
    protected void onResume() {
        super.onResume();
        initData();
        mSimpleAdapter.notifyDataSetChanged();
    }

    /**
     * @Description 初始化控件
     */
    private void initView() {
        lvCommand = (ListView) findViewById(R.id.light_list);
        lvCommand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {
                Intent intent = new Intent();
                // Reads the row's id and owner from the map built in initData. The owner is stored
                // as an int and goes through String to be parsed back.
                String id = String.valueOf(data.get(position).get("id"));
                int user_id = Integer.parseInt(String.valueOf(data.get(position).get("user_id")));
                intent.putExtra("id", id);
                intent.putExtra("user_id", user_id);
                intent.setClass(LightListActivity.this, LightDetailActivity.class);
                startActivity(intent);
            }
        });
        lvCommand.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            public void onCreateContextMenu(ContextMenu conMenu, View view,
                                            ContextMenu.ContextMenuInfo info) {
                conMenu.setHeaderTitle("菜单项");
                // Only the delete entry is registered. onContextItemSelected handles MENU_DEL and
                // passes every other id to the superclass.
                conMenu.add(0, MENU_DEL, 1, "删除灯光");
            }
        });
        // Each row shows only the name and content keys. The id and user_id keys stay in the map
        // for the click and delete handlers.
        mSimpleAdapter = new SimpleAdapter(this, data, R.layout.light_list_item, new String[]{"name",
                "content"}, new int[]{R.id.l_name, R.id.l_content});
        lvCommand.setAdapter(mSimpleAdapter);
        // 添加灯光
        LinearLayout btn_operation = (LinearLayout) findViewById(R.id.btn_operation);
        btn_operation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        // 恢复最新数据
        LinearLayout btn_update = (LinearLayout) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRecDialog();
            }
        });
    }

    private void initData() {
        lines = lightDao.findAllLines(user_id);
        data.clear();
        if (lines != null && lines.size() > 0) {
            for (LightBean light : lines) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", light.get_id());
                map.put("name", light.getName());
                // Rows with an audio file show its path instead of the text. For example, a file
                // path of x.mp3 shows as 音频文件:x.mp3.
                map.put("content", StringUtil.isEmpty(light.getFilePath()) ? light.getContent() : "音频文件" + ":" + light
                        .getFilePath());
                map.put("user_id", light.getUid());
                data.add(map);
            }
        }
    }

    /**
     * @param item
     * @return
     * @Description 删除灯光
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info gives the long-pressed position. That position indexes data and lines
        // alike because initData builds them in step.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MENU_DEL:
                String id = String.valueOf(data.get(menuInfo.position).get("id"));
                int user_id = Integer.parseInt(String.valueOf(data.get(menuInfo.position).get("user_id")));
                // The row is dropped from data and lines before the DAO delete, so the list and
                // the duplicate-name check update without a reload.
                data.remove(menuInfo.position);
                lines.remove(menuInfo.position);
                lightDao.delLight(user_id, id);
                mSimpleAdapter.notifyDataSetChanged(); // 通知listView 更新
                showShortToast("删除成功！");
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * @Description 创建一个灯光
     */
    private void showAddDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Light_FullScreenDialogAct);
        dialog.setContentView(R.layout.input_name);
        TextView tView = (TextView) dialog.findViewById(R.id.dialog_generic_htv_title);
        tView.setText("请输入灯光名");
        dialog.show();
        dialog.findViewById(R.id.sure_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditText edt_name = (EditText) dialog.findViewById(R.id.edit_dialog_input);
                String name = edt_name.getText().toString();

                // An empty name shows a toast and leaves the dialog open.
                if (null == name || StringUtil.isEmpty(name)) {
                    Toast.makeText(LightListActivity.this, "请输入灯光名", 1000).show();
                    return;
                }

                // Names must be unique among the loaded lights. An exact, case-sensitive match
                // rejects the entry and leaves the dialog open.
                for (LightBean line : lines) {
                    if (line.getName().equals(name)) {
                        Toast.makeText(LightListActivity.this, "线路名已经存在，请换一个名字", 1000).show();
                        return;
                    }
                }

                LightBean lightBean = new LightBean();
                lightBean.setName(edt_name.getText().toString());
                // The new light's owner is taken from the USER_ID config value, not from the
                // user_id field that selects the list.
                lightBean.setUid(StringUtil.toInt(ConfigDao.get("USER_ID", "0")));
                // After a successful insert the list is reloaded so the new row appears. The
                // dialog closes whether or not the insert succeeded.
                if (lightDao.insertLight(lightBean)) {
                    Toast.makeText(LightListActivity.this, "添加成功", 1000).show();

                    initData(); //  重新加载列表内容
                    LightListActivity.this.mSimpleAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }

        });
        dialog.findViewById(R.id.cancle_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // Shifts the dialog by a y offset of -800 + 493 = -307 from its default position, with x
        // left at 0.
        lp.y = -800 + 493;
        dialog.onWindowAttributesChanged(lp);
    }

    private void showRecDialog() {
        final ConfirmPopupWindow dialog = new ConfirmPopupWindow(appContext);
        dialog.setInfo("下载全国最新灯光语音，本地的灯光语音将被覆盖，确定么？");
        dialog.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onButton2Clicked(android.widget.Button view) {

            }

            @Override
            public void onButton1Clicked(android.widget.Button view) {
                // Runs only for the confirming button. The task reports progress through the
                // loading dialog, and an error dismisses that dialog and shows the message.
                final RecoveLatestLightAsyncTask task = new RecoveLatestLightAsyncTask(appContext);
                task.setOnStatusChangeListener(new RecoveLatestLightAsyncTask.onStatusChangeListener() {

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
                    public void onSuccessful(String roadString) {
                        // On success the loading dialog stays up until recoveryLightData closes
                        // it.
                        recoveryLightData(roadString);
                    }
                });
                task.submit();
            }
        });
        dialog.show(LightListActivity.this);
    }

    private void recoveryLightData(String dataString) {
        String allDataString = null;
        try {
            // The payload arrives URL-encoded. If UTF-8 decoding throws, a toast is shown and
            // allDataString is still null at the emptiness check.
            allDataString = URLDecoder.decode(dataString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.ToastMessage(appContext, "数据结构错误,请联系客服");
        }

        if (StringUtil.isEmpty(allDataString)) {
            UIHelper.ToastMessage(appContext, "当前版本没有备份数据！");
            dismissLoadingDialog();
            return;
        }
        if (StringUtil.isEmpty(allDataString)) {
            return;
        }

        // Parses the decoded text as a JSON array of LightBean.
        List<LightBean> lightLst = JSON.parseArray(allDataString, LightBean.class);
        if (appContext.getLoginUser() != null) {
            // When a user is logged in, every restored light is given to that user and numbered
            // from 0. For example, three lights get _id 0, 1 and 2.
            int id = 0;
            for (LightBean light : lightLst) {
                light.setUid(Integer.parseInt(appContext.getLoginUser().getId()));
                light.set_id(id++);
            }
        }
        if (null != lightLst && lightLst.size() > 0) {
            // Only a non-empty list is passed on for recovery. In either case the loading dialog
            // is closed and the list is reloaded.
            LightDao.getInstance(this.appContext).recoveryLight(lightLst);
        }
        dismissLoadingDialog();
        initData();
        mSimpleAdapter.notifyDataSetChanged();
        Toast.makeText(appContext, "更新成功", 500).show();
    }
}
