/*
 * Records a driving route as an ordered list of command records, each stamped with the current
 * position from the location SDK. initLoc starts a location client whose listener appends every
 * fix to allTimeList, shows its coordinates, and on GPS fixes copies them into the shared location
 * object and sets hasLocation. Tapping a grid command, or inserting from a row's long-press menu,
 * runs AddTask to store a LocRecord; the same menu can delete, re-locate, or edit a row's command
 * and move distance. Every write goes through RoadMapDao, reloads the rows with initData(true),
 * notifies the list adapter and sets isChange, which makes leaving remind the user to back up.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.MyGridAdapter;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.ConfirmDialog;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 百度地图添加路线
 * 
 */
public class BaiduLineSettingActivity extends BaseActivity {

    LinearLayout back;
    private ListView lvCommand;

    // 百度定位
    public LocationClient mLocationClient;
    // 百度定位监听
    MyLocationListener mBaiduListener;

    private TextView loc_longitude;
    private TextView loc_latitude;

    private TextView loc_radius; // 描述精度
    private TextView loc_direction;

    // 标识是否存在GPS定位信号
    private boolean hasLocation;

    private double lastLongti; // 上一次经纬度
    private double lastLati;

    private LinearLayout maps;

    /**
     * Row maps for mSimpleAdapter, keyed "id" (1-based sequence) and "CMD" (command name);
     * initData clears and refills this same list so the adapter keeps seeing it.
     */
    List<HashMap<String, Object>> data = new ArrayList<>();
    SimpleAdapter mSimpleAdapter;

    /**
     * Commands loaded once in onCreate; a grid position and an arrCmdList index both index into
     * this list, and saveCommand and insertCommand look up the command id here.
     */
    private List<CommandBean> cmdList = null;
    /**
     * Command names in the same order as cmdList, shown by the insert picker in selectCmd.
     */
    private String[] arrCmdList = null;
    /**
     * Saved records of this line in DAO order; list row positions index into it the same way they
     * index into data.
     */
    private List<LocRecord> lstRecord;
    private String lineId;
    private String lineName;
    private String user_id;
    RoadMapDao roadMapDao;
    ComandDao commandDao;
    /**
     * Assigned once in initLoc and afterwards only mutated by refresh, so every reader sees the
     * latest GPS coordinates through the same object.
     */
    BDLocation location;
    /**
     * Appended by the listener under the activity lock and cleared by saveCommand or insertCommand
     * once they find an earlier fix.
     */
    ArrayList<BDLocation> allTimeList = new ArrayList<>();//存取百度定位回调的结果，最后一个为最新的数据
    /**
     * Set by selectCmd to the matching position in arrCmdList; keeps its previous value when no
     * name matches.
     */
    private int index = 0;
    /**
     * Set after any add, delete or re-locate; read by the head back button and the back key to
     * decide on the backup reminder.
     */
    boolean isChange = false;
    private boolean hasSaveFlg;
    /**
     * In the move dialog, the position picked in its command list; -1 means the command is left
     * unchanged. Reset each time move opens.
     */
    private int cmd_id = -1;

    private final int MENU_DEL = 1;
    private final int MENU_UPD = 2;
    private final int MENU_INSERT = 3;
    private final int MENU_DIS = 4;

    /**
     * Shared by move, showDelDialog and showUpdateDialog; each opening replaces it, and their
     * buttons dismiss through this field, so it always refers to the dialog most recently opened.
     */
    private AlertDialog myDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_setting);
        // user_id is later passed to Integer.parseInt, so it must be a numeric string.
        lineId = getIntent().getStringExtra("lineId");
        lineName = getIntent().getStringExtra("lineName");
        user_id = getIntent().getStringExtra("user_id");
        roadMapDao = new RoadMapDao(getApplicationContext());
        commandDao = new ComandDao(getApplicationContext());
        // Only commands matching is_hidden 1, classification KEMU_3 and this user are offered.
        HashMap<String, Object> conditionHashMap = new HashMap<>();
        conditionHashMap.put("is_hidden", 1);
        conditionHashMap.put("a_classify", Constants.KEMU_3);
        conditionHashMap.put("user_id", user_id);
        cmdList = commandDao.findCmdByCondition(conditionHashMap);
        // Builds the name array in cmdList order so a picked name's index can be used on cmdList
        // directly.
        int len = cmdList.size();
        arrCmdList = new String[len];
        for (int i = 0; i < len; i++) {
            arrCmdList[i] = cmdList.get(i).getName();
        }
        // Order matters: location is created in initLoc before any handler can read it, and
        // initGrid needs cmdList loaded above.
        initLoc();
        initView();
        initGrid();
        UIHelper.openGps(this);
        // Keeps the screen on while the route is being recorded.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 初始化定位
     */
    private void initLoc() {
        // 声明LocationClient类
        mLocationClient = new LocationClient(this);
        // Options are set before start() so the first fixes already use them.
        iniLocOption();
        // 注册监听函数
        mBaiduListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mBaiduListener);
        // Placeholder that refresh writes into; created before start() so the first GPS fix has an
        // object to fill.
        location = new BDLocation();
        mLocationClient.start();
    }

    private void initView() {
        loc_radius = (TextView) findViewById(R.id.loc_radius);
        loc_longitude = (TextView) findViewById(R.id.loc_longitude);
        loc_latitude = (TextView) findViewById(R.id.loc_latitude);
        loc_direction = (TextView) findViewById(R.id.loc_direction);
        findViewById(R.id.btn_gps_check).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               startActivity(GpsHelpActivity.class);
           }
        });

        maps = (LinearLayout) findViewById(R.id.show_maps);
        // Opens the map view for this line, passing the same line and user ids.
        maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(BaiduLineSettingActivity.this, BaiduMapDetailActivity.class);
                intent.putExtra("lineId", lineId);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.road_name)).setText(lineName);
        ((TextView) findViewById(R.id.main_head_title)).setText("路线设置");

        back = (LinearLayout) findViewById(R.id.head_back);
        // With unsaved changes, a confirm dialog asks about backup: the left button (0) only shows
        // a hint and stays here, the right button closes the screen; without changes it closes at
        // once.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 将录制数据备份到云端
                if (isChange == true) {
                    ConfirmDialog dialog = new ConfirmDialog(BaiduLineSettingActivity.this);
                    dialog.setTitle("确认");
                    dialog.setInfo("将数据备份到云端");
                    dialog.setLeftButton("立即去备份");
                    dialog.setRightButton("下次再说");
                    dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {
                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onSubmit(int buttonLeftOrRight) {
                            if (buttonLeftOrRight == 0) {
                                UIHelper.ToastMessage(appContext, "请到我的数据中进行数据备份", true);
                            } else {
                                finish();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }
            }
        });

        lvCommand = (ListView) findViewById(R.id.command_list);

        // Long press opens a four-entry menu; the entries are listed in the same order as the
        // cases in onContextItemSelected.
        lvCommand.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                SingleSelectDialog dialog = new SingleSelectDialog(BaiduLineSettingActivity.this);
                final String[] menu = {"删除指令", "重新定位", "插入指令", "设置指令名称及位置"};
                dialog.setTitle("菜单项");
                dialog.setItems(menu, null, new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int item, String checkedItem) {
                        // Maps the checked text back to its menu index, so reordering the menu
                        // array also reorders which action runs.
                        for (int t = 0; t < menu.length; t++) {
                            if (menu[t].equals(checkedItem)) {
                                onContextItemSelected(t, position);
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

        // Rows are loaded before the adapter is created so the list shows them on first draw.
        initData(false);
        // "id" fills the sequence column and "CMD" the command text of each row.
        mSimpleAdapter = new SimpleAdapter(this, data, R.layout.baidu_line_list_item,
                new String[]{"id", "CMD"}, new int[]{R.id.command_seq, R.id.command_detail});
        lvCommand.setAdapter(mSimpleAdapter);
        lvCommand.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Reloads this line's records and rebuilds the rows; callers must call notifyDataSetChanged
     * afterwards for the list to redraw.
     */
    private void initData(boolean isRefresh) {
        lstRecord = roadMapDao.findByRoadMapId(lineId, Integer.parseInt(user_id));
        data.clear();
        if (lstRecord != null && lstRecord.size() > 0) {
            for (LocRecord re : lstRecord) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("CMD", re.getCmdBean().getName());
                // Sequence is the row count before adding plus one, so the third record shows 3.
                map.put("id", data.size() + 1);
                data.add(map);
            }
        }

        // 刷新，需要重新设置一下路线的起始地址
        if (isRefresh) {
            for (int i = 0; i < lstRecord.size(); i++) {
                if (i == 0) {
                    roadMapDao.updateLineAddress(lineId, user_id, lstRecord.get(0).getAddress());
                }
            }
        }
    }

    /**
     * before is the row position to insert ahead of, or -1 to append at the end.
     */
    private void selectCmd(final int before) {
        SingleSelectDialog dialog = new SingleSelectDialog(this);
        dialog.setTitle("请选择一个指令");
        dialog.setItems(arrCmdList, null, new SingleSelectDialog.onSubmitClickListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onClick(int position, String checkedItem) {
                // The last name equal to the checked text wins when names repeat.
                for (int i = 0; i < arrCmdList.length; i++) {
                    if (arrCmdList[i].equals(checkedItem)) {
                        index = i;
                    }
                }
                if (index < 0) {
                    Toast.makeText(BaiduLineSettingActivity.this, "没有选择任何指令", 1000).show();
                } else {
                    // Appending goes ahead without a GPS check; inserting first needs a running
                    // client and a GPS fix.
                    if (before == -1) {
                        new AddTask().execute(index);
                    } else {
                        if (!mLocationClient.isStarted() || !hasLocation) {
                            XunfeiTts.get(appContext).play("正在等待GPS定位信号.");
                            UIHelper.ToastMessage(appContext, "正在等待GPS定位信号,请稍候.");
                            return;
                        }
                        // Passing two values makes AddTask insert before row before instead of
                        // appending.
                        new AddTask().execute(index, before);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();

    }

    private void move(final int position) {
        // Reloads records so position refers to the same rows the list currently shows.
        lstRecord = roadMapDao.findByRoadMapId(lineId, Integer.parseInt(user_id));
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.setCancelable(false);
        final EditText edt = new EditText(this);
        // 利用alertdialog显示一个输入框
        myDialog.setView(edt);
        // 让alertdialog显示
        myDialog.show();
        // Content is replaced only after show(), so the window already exists when setContentView
        // is called on it.
        View view = LayoutInflater.from(BaiduLineSettingActivity.this).inflate(R.layout.dialog_baiduline, null);
        final TextView name = (TextView) view.findViewById(R.id.command_name);
        final RadioButton advance_check = (RadioButton) view.findViewById(R.id.advance_check);
        final RadioButton retreat_check = (RadioButton) view.findViewById(R.id.retreat_check);
        final EditText edt_move = (EditText) view.findViewById(R.id.edt_move);
        myDialog.getWindow().setContentView(view);
        // Current command name is read from the row map at the same position.
        String nameCmd = (String) data.get(position).get("CMD");
        name.setText(nameCmd);
        HashMap<String, Object> conditionHashMap = new HashMap<>();
        conditionHashMap.put("is_hidden", 1);
        conditionHashMap.put("a_classify", Constants.KEMU_3);
        conditionHashMap.put("user_id", user_id);
        // Loaded with the same filter as cmdList; cmd_id indexes into this list and nameArr is
        // built in its order.
        final List<CommandBean> allCmdList = ComandDao.getInstance(appContext).findCmdByCondition(conditionHashMap);
        cmd_id = -1;
        final String[] nameArr = new String[allCmdList.size()];
        for (int i = 0; i < nameArr.length; i++) {
            nameArr[i] = allCmdList.get(i).getName();
        }
        // A stored distance of 0 leaves the field empty rather than showing 0.
        final int dis = lstRecord.get(position).getMove_distance(); //获取前进后退距离
        if (dis != 0) {
            edt_move.setText(dis + "");
        }
        // Move type 1 checks advance, 2 checks retreat; any other value leaves both unchecked.
        final int type = lstRecord.get(position).getMove_type(); //获取前进后退类型
        if (type == 1) { //前进
            advance_check.setChecked(true);
        } else if (type == 2) { //后退
            retreat_check.setChecked(true);
        }
        // These two listeners keep the buttons exclusive: checking one unchecks the other.
        advance_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (retreat_check.isChecked() && b) {
                    retreat_check.setChecked(false);
                    advance_check.setChecked(true);
                } else if (!retreat_check.isChecked() && b) {
                    advance_check.setChecked(true);
                }
            }
        });
        retreat_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (advance_check.isChecked() && b) {
                    advance_check.setChecked(false);
                    retreat_check.setChecked(true);
                } else if (!advance_check.isChecked() && b) {
                    retreat_check.setChecked(true);
                }
            }
        });
        name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleSelectDialog dialog = new SingleSelectDialog(BaiduLineSettingActivity.this);
                dialog.setTitle("指令选择");
                // The picker opens with the current name selected; the picked position goes into
                // cmd_id.
                dialog.setItems(nameArr, name.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checkedItem) {
                        name.setText(checkedItem);
                        cmd_id = position;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });
        myDialog.getWindow().findViewById(R.id.confirm_off).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty distance must be numeric and in 0..19: "20" is rejected, "19"
                // accepted. An empty distance with no new command does nothing and leaves the
                // dialog open.
                String value = edt_move.getText().toString().trim();
                if (value != null && !value.equals("")) {
                    if (!StringUtil.isNumeric(value)) {
                        showShortToast("请输入数字！");
                    } else if ((Integer.valueOf(value) >= 20) || (Integer.valueOf(value) < 0)) {
                        showShortToast("请输入0-20内的数字");
                    } else {
                        // The move is saved first, then the command id if one was picked; rows are
                        // reloaded only when the name changed, since the list shows names, not
                        // distances.
                        if (advance_check.isChecked()) {
                            myDialog.dismiss();
                            updCommandMove(1, position, value);
                            if (cmd_id >= 0) {//修改名称
                                updCommandName(position, allCmdList.get(cmd_id).get_id());
                                initData(true);
                                mSimpleAdapter.notifyDataSetChanged();
                            }
                        } else if (retreat_check.isChecked()) {
                            myDialog.dismiss();
                            updCommandMove(2, position, value);
                            if (cmd_id >= 0) {//修改名称
                                updCommandName(position, allCmdList.get(cmd_id).get_id());
                                initData(true);
                                mSimpleAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showShortToast("请选择移动类型！");
                        }
                    }
                } else if (cmd_id >= 0) {//编辑指令名称以及位置
                    updCommandName(position, allCmdList.get(cmd_id).get_id());
                    initData(true);
                    mSimpleAdapter.notifyDataSetChanged();
                    myDialog.dismiss();
                }
            }
        });


        myDialog.getWindow().findViewById(R.id.cancel_no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * Synchronized on the activity, the same lock the listener takes when appending to
     * allTimeList, so the list is not changed mid-scan.
     */
    private synchronized boolean saveCommand(int index) {
        LocRecord record = new LocRecord();
        if (location != null) {
            //取之前一次时间不同的定位结果作为百度经纬度
            for (int i = allTimeList.size() - 2; i >= 0; i--) {
                String time = location.getTime();
                if (!allTimeList.get(i).getTime().equals(time)) {
                    record.setBdlongitude(allTimeList.get(i).getLongitude());
                    record.setBdlatitude(allTimeList.get(i).getLatitude());
                    allTimeList.clear();
                    break;
                }
            }
            // Main coordinates, direction and place description come from the last GPS fix copied
            // by refresh.
            record.setLatitude(location.getLatitude());
            record.setLongitude(location.getLongitude());
            record.setDirection(location.getDirection());
            record.setAddress(location.getLocationDescribe());
            // index is a position in cmdList, which the grid adapter also uses, so a grid position
            // maps straight to its command.
            CommandBean cmdBean = cmdList.get(index);
            record.setCmdId(cmdBean.get_id());
            record.setRoadMapId(lineId);
            record.setUid(Integer.parseInt(user_id));
            roadMapDao.save(record);
            return true;
        } else {
            Toast.makeText(this, "获取位置失败,请确保您的GPS打开！", 1000).show();
            return false;
        }
    }

    /**
     * Builds the record exactly as saveCommand does but places it ahead of an existing record.
     */
    private synchronized boolean insertCommand(int index, int indexBefore) {
        LocRecord record = new LocRecord();
        if (location != null) {
            //取之前一次时间不同的定位结果作为百度经纬度
            for (int i = allTimeList.size() - 2; i >= 0; i--) {
                if (!allTimeList.get(i).getTime().equals(location.getTime())) {
                    record.setBdlongitude(allTimeList.get(i).getLongitude());
                    record.setBdlatitude(allTimeList.get(i).getLatitude());
                    allTimeList.clear();
                    break;
                }
            }
            record.setLatitude(location.getLatitude());
            record.setLongitude(location.getLongitude());
            record.setDirection(location.getDirection());
            record.setAddress(location.getLocationDescribe());
            CommandBean cmdBean = cmdList.get(index);
            record.setCmdId(cmdBean.get_id());
            record.setRoadMapId(lineId);
            record.setUid(Integer.parseInt(user_id));
            // indexBefore must be a valid position in lstRecord, i.e. the list as last loaded by
            // initData or move.
            roadMapDao.insertBefore(record, lstRecord.get(indexBefore));
            return true;
        } else {
            Toast.makeText(this, "获取位置失败,请确保您的GPS打开！", 1000).show();
            return false;
        }
    }

    /**
     * Deletes by record id and owner; callers reload the rows afterwards.
     */
    private void delCommand(int position) {
        LocRecord record = lstRecord.get(position);
        roadMapDao.delRecordById(record.get_id(), record.getUid());
    }

    /**
     * Re-locate: overwrites only position fields with the latest GPS fix, keeping the command and
     * move settings of the record.
     */
    private synchronized void updCommand(int position) {
        LocRecord record = lstRecord.get(position);
        if (location != null) {
            record.setLatitude(location.getLatitude());
            record.setLongitude(location.getLongitude());
            record.setDirection(location.getDirection());
            record.setAddress(location.getLocationDescribe());
        }
        roadMapDao.update(record);
    }

    /**
     * Distance must already be validated as numeric by the caller, since parseInt is applied here.
     */
    private void updCommandMove(int type, int position, String distance) {
        LocRecord record = lstRecord.get(position);
        if (location != null) {
            record.setMove_distance(Integer.parseInt(distance)); //前进后退距离
            record.setMove_type(type); //前进后退类型
        }
        roadMapDao.updateMove(record);
        showShortToast("修改成功！");
    }

    /**
     * cmd_id here is a command id, not a list position.
     */
    private void updCommandName(int position, int cmd_id) {
        LocRecord record = lstRecord.get(position);
        if (location != null) {
           record.setCmdId(cmd_id);
        }
        roadMapDao.updateName(record);
        showShortToast("修改成功！");
    }


    public String readNo(String key) {
        return "";
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        // 获取经纬度和方向
        public void onReceiveLocation(BDLocation location) {
            LogUtils.d("MyLocationListener");
            // Null fixes are ignored.
            if (location == null)
                return;
            // Same monitor as the synchronized save, insert and refresh methods.
            synchronized (BaiduLineSettingActivity.this) {
                allTimeList.add(location);
            }
            // Every fix updates the display, but only GPS fixes feed the recorded position below.
            loc_radius.setText(String.valueOf("精度:" + (int) location.getRadius() + "米"));
            loc_longitude.setText("经度:" + String.valueOf(location.getLongitude()));
            loc_latitude.setText("纬度:" + String.valueOf(location.getLatitude()));
            loc_direction.setText("方向:" + String.valueOf(location.getDirection()));
            // The success toast appears only on the change from no fix to GPS fix; a non-GPS fix
            // blocks recording until the next GPS fix arrives.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                if (!hasLocation) {
                    hasLocation = true;
                    UIHelper.ToastMessage(appContext, "GPS定位成功.", true);
                }
                refresh(location);
            } else {
                hasLocation = false;
            }
        }
    }

    /**
     * Copies fields into the shared object instead of replacing it; the time is not copied, so
     * saveCommand compares list entries against this object's own time.
     */
    private synchronized void refresh(BDLocation location) {
        if (location != null) {
            this.location.setLatitude(location.getLatitude());
            this.location.setLongitude(location.getLongitude());
            this.location.setDirection(location.getDirection());
            this.location.setAddr(location.getAddress());
            this.location.setLocationDescribe(location.getLocationDescribe());
        }
    }

    /**
     * item is the menu index from the long-press menu and position the list row.
     */
    public boolean onContextItemSelected(int item, int position) {

        switch (item) {
            case 0:
                showDelDialog(position);
                break;
            case 1:
                showUpdateDialog(position);
                break;
            case 2:
                selectCmd(position);
                break;
            case 3:
                // Last case, so no break is needed.
                move(position);
        }
        return true;
    }

    /**
     * Button 1 only closes; button 2 closes and runs the delete off the UI thread.
     */
    private void showDelDialog(final int index) {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        View view = LayoutInflater.from(BaiduLineSettingActivity.this).inflate(R.layout.dialog_confirm, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
        TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
        myDialog.getWindow().setContentView(view);
        title.setText("警告");
        info.setText(R.string.sure_delete_cmd);
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                new DelTask().execute(index);
            }
        });
    }

    /**
     * Confirming checks for a running client and a GPS fix before re-locating; without them it
     * speaks and shows a waiting message.
     */
    private void showUpdateDialog(final int index) {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        View view = LayoutInflater.from(BaiduLineSettingActivity.this).inflate(R.layout.dialog_confirm, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
        TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
        myDialog.getWindow().setContentView(view);
        title.setText("重新定位");
        info.setText(R.string.sure_update);
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (!mLocationClient.isStarted() || !hasLocation) {
                    XunfeiTts.get(appContext).play("正在等待GPS定位信号.");
                    UIHelper.ToastMessage(appContext, "正在等待GPS定位信号,请稍候.");
                    return;
                }
                new UpdTask().execute(index);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void iniLocOption() {
        LocationClientOption option = new LocationClientOption();
        // Coordinates are requested as bd09ll, at the interval in Constants.SCANSPEED.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(Constants.SCANSPEED);
        option.setIsNeedAddress(false);
        option.setNeedDeviceDirect(true);
        // The later call wins, so addresses are requested; the place description is stored as each
        // record's address.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates before dropping the client reference.
        mLocationClient.stop();
        mLocationClient = null;
    }

    private void initGrid() {
        GridView gridview = (GridView) findViewById(R.id.gridview);
        List<Object> commandList = new ArrayList<>();
        // The adapter is built on cmdList, which keeps a grid position equal to the cmdList index
        // used by saveCommand.
        MyGridAdapter adapter = new MyGridAdapter(this, cmdList);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new ItemClickListener());

    }

    /**
     * Grid tap records a new command at the end of the route after a GPS check.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!mLocationClient.isStarted() || !hasLocation) {
                XunfeiTts.get(appContext).play("正在等待GPS定位信号.");
                UIHelper.ToastMessage(appContext, "正在等待GPS定位信号,请稍候.");
                return;
            }
            // Speaks the tapped command using the bean stored as the cell's tag.
            CommandBean cmdBean = (CommandBean) view.getTag();
            XunfeiTts.get(appContext).play(cmdBean, "hand");
            // A single value means append rather than insert.
            new AddTask().execute(new Integer[]{position});
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the head back button, the back key only shows a reminder toast and closes the
        // screen even when there are changes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isChange) {
                UIHelper.ToastMessage(appContext, "请记得到我的数据中备份数据");
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes on a worker thread, then reloads rows and refreshes the list on the UI thread.
     */
    private class DelTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            delCommand(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            isChange = true;
            super.onPostExecute(s);
            initData(true);
            mSimpleAdapter.notifyDataSetChanged();
            Toast.makeText(BaiduLineSettingActivity.this, "删除成功", 1).show();
        }
    }

    private class AddTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // Marked changed before the write; a second value of 0 or more selects insert,
            // otherwise the record is appended.
            isChange = true;
            if (params.length > 1 && params[1] >= 0) {
                insertCommand(params[0], params[1]);
            } else {
                saveCommand(params[0]);
            }
            return params[0];

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer position) {
            super.onPostExecute(position);
            // Runs on the UI thread, so the row list and adapter are refreshed here rather than in
            // doInBackground.
            initData(true);
            mSimpleAdapter.notifyDataSetChanged();
            UIHelper.ToastMessage(appContext, "保存成功");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Re-locates on a worker thread, then reloads rows and refreshes the list on the UI thread.
     */
    private class UpdTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            updCommand(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isChange = true;
            initData(true);
            mSimpleAdapter.notifyDataSetChanged();
            Toast.makeText(BaiduLineSettingActivity.this, "重新定位成功!", 1).show();
        }
    }
}
