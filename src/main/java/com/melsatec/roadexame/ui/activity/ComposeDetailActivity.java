/*
 * Edits one command composition: a fixed first command followed by lines that each pick another
 * command and an interval, read as time or distance depending on compose_type. onCreate reads
 * cmd_id, cmd_name and user_id from the intent. initData loads the selectable commands and, for an
 * existing composition, its saved details; initView wires the buttons and type radios; initDetail
 * rebuilds one line per saved detail under the first row of parentLayout. Picker dialogs write the
 * chosen command's id into a line's cmd_name tag. commit validates every line into
 * resultCmdDetails, then either inserts them and flags the first command as composed, or replaces
 * the stored details, and closes the screen.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.ComposeCmdDetail;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ComposeCmdDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class ComposeDetailActivity extends BaseActivity {

    TextView edt_first;

    LinearLayout ll_save;

    LinearLayout back;

    ComandDao commandDao;

    EditText composeName;

    LinearLayout ll_delete;

    LinearLayout addLine;

    private Button add;
    private RadioButton[] compseTypeBtns;
    private RadioGroup rg_compse_type;

    ComposeCmdDao dao;

    /**
     * Saved lines of the composition being edited; loaded only when cmd_id is non-zero and null
     * otherwise.
     */
    private List<ComposeCmdDetail> details;

    private LinearLayout parentLayout;

    private int user_id;

    private boolean hasSaveFlg;

    /**
     * Position in cmdList of the latest pick in selectCmd, shared by the first-command picker and
     * the line pickers.
     */
    private int index = 0;

    private int cmdIndex = 0;

    /**
     * Names of cmdList in the same order, shown by the picker, so a picked position indexes both.
     */
    private String[] arrCmdList = null;

    private List<CommandBean> cmdList = null;

    private List<CommandBean> selectCmdList = null;

    private boolean isAdd;

    private List<ComposeCmdDetail> resultCmdDetails; //存储详细的指令

    /**
     * The composition's first command, seeded from the intent for an existing composition or
     * replaced by a pick; its id becomes each detail's firstId and its number feeds the duplicate
     * check.
     */
    private CommandBean firstBeanCmd;

    /**
     * Set when the intent's cmd_id counts as empty; only then is the duplicate check run on save.
     */
    private boolean isNew;

    //0:时间间隔   1:距离间隔
    private int compose_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compse_detail);

        dao = new ComposeCmdDao(this);
        commandDao = new ComandDao(this);
        cmd_id = getIntent().getIntExtra("cmd_id", 0);
        cmd_name = getIntent().getStringExtra("cmd_name");
        user_id = getIntent().getIntExtra("user_id", 0);
        resultCmdDetails = new ArrayList<ComposeCmdDetail>();
        firstBeanCmd = new CommandBean();
        // Unless StringUtil.isEmpty reports the id empty, the first command is rebuilt from the
        // extras with only name, id and owner set.
        if (!StringUtil.isEmpty(Integer.valueOf(cmd_id))) {
            firstBeanCmd.setName(cmd_name);
            firstBeanCmd.set_id(cmd_id);
            firstBeanCmd.setUid(user_id);
        } else {
            isNew = true;
        }
        // Order matters: initDetail needs details from initData, and parentLayout and the type
        // radios from initView.
        initData();
        initView();
        initDetail();
    }

    private void initView() {
        //类型
        rg_compse_type = (RadioGroup) findViewById(R.id.rg_compse_type);
        // Time interval is the default type; initFirst overrides it for a saved composition.
        rg_compse_type.check(R.id.compse_type_1);
        compseTypeBtns = new RadioButton[2];
        for (int i = 0; i < 2; i++) {
            compseTypeBtns[i] = (RadioButton) rg_compse_type.getChildAt(i);
            // The tag is the child's position, 0 or 1, which becomes compose_type on click;
            // switching type does not rewrite intervals already entered.
            compseTypeBtns[i].setTag(i);
            compseTypeBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    compose_type = pos;
                }
            });

        }
        back = (LinearLayout) findViewById(R.id.btn_header_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        parentLayout = (LinearLayout) findViewById(R.id.l_root);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存
                commit();
            }
        });
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the most recently added child. Does nothing when only the fixed first child remains.
                int cnt = parentLayout.getChildCount();
                if (cnt <= 1) {
                    return;
                }
                parentLayout.removeViewAt(cnt - 1);
            }
        });
        addLine = (LinearLayout) findViewById(R.id.img_add);
        addLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCmd();
            }
        });
        //选择第一条指令
        edt_first = (TextView) findViewById(R.id.cmd_first_name);
        View selectCmd = findViewById(R.id.img_select);
        selectCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFirst true routes the pick into firstBeanCmd and edt_first instead of a line.
                selectCmd(null, true);
            }
        });
        // initData runs a second time here, reloading the command list after onCreate's call.
        initData();
    }

    private void initData() {
        // Both collections are rebuilt together so picker positions stay aligned with cmdList.
        cmdList = commandDao.findNotComposeCmd(Constants.KEMU_3, user_id);
        selectCmdList = new ArrayList<>();
        int len = cmdList.size();
        arrCmdList = new String[len];
        for (int i = 0; i < len; i++) {
            arrCmdList[i] = cmdList.get(i).getName();
        }
        // details is left unchanged when cmd_id is 0.
        if (cmd_id != 0) {
            details = dao.findComposeByNo(cmd_id, user_id);
        }

    }

    private void commit() {


        // The first-command label is filled by the picker or by initFirst, so empty text means no
        // first command yet.
        if (StringUtil.isEmpty(edt_first.getText().toString())) {
            Toast.makeText(this, "请选择开始指令", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked only for a new composition, using the picked first command's number.
        if (isNew
                && dao.isDuplicate(firstBeanCmd.getNo(), user_id)) {
            Toast.makeText(this, "同一个指令不能组合两次", Toast.LENGTH_SHORT).show();
            return;
        }
        // Child 0 is the first-command row, so at least one added line is required; one added line
        // gives a count of 2 and passes.
        if (parentLayout.getChildCount() < 2) {
            Toast.makeText(this, "组合指令需要至少两个指令", Toast.LENGTH_SHORT).show();
            return;
        }
        int len = parentLayout.getChildCount();
        View child;
        // 丢弃上次未通过校验时留下的记录
        resultCmdDetails.clear();
        // Starts at 1 to skip the first-command row; a failing line aborts with nothing saved. For
        // example, the first row plus three lines gives i = 1..3 and three details.
        for (int i = 1; i < len; i++) {
            child = parentLayout.getChildAt(i);
            ComposeCmdDetail detail = new ComposeCmdDetail();

            int cmdId = child.getId();
            EditText edt = (EditText) child.findViewById(R.id.cmd_name);


            //校验
            if (StringUtil.isEmpty(edt.getText().toString())) {
                Toast.makeText(this, "请选择指令", Toast.LENGTH_SHORT).show();
                return;
            }

            EditText edtTime = (EditText) child.findViewById(R.id.halt_time);
            String sTimeString = edtTime.getText().toString();
            if (StringUtil.isEmpty(sTimeString)) {
                Toast.makeText(this, "请输入间隔", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only distance intervals have a minimum: 19 is rejected, while 20 and the default 25
            // pass.
            if(compose_type==1&&Integer.parseInt(sTimeString)<20){
                Toast.makeText(this, "距离间隔必须大于20米", Toast.LENGTH_SHORT).show();
                return;
            }

            detail.setTime(Integer.parseInt(sTimeString));
            detail.setFirstId(firstBeanCmd.get_id());
            // The line's command id comes from the tag set by selectCmd or initDetail, not from
            // the displayed name.
            detail.setCmdId(Integer.parseInt(edt.getTag().toString()));
            detail.setUid(user_id);
            detail.setCompose_type(compose_type);
            resultCmdDetails.add(detail);
        }
        // cmd_id from the intent, not isNew, picks the save path.
        if (cmd_id == 0) {
            saveNew();
        } else {
            saveUpdate();
        }
        Log.d("compose", "here");
    }

    private void updLine(int detailId, String content) {

    }


    private class UpdTask extends AsyncTask<String, Void, String> {

        public UpdTask() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            updLine(Integer.parseInt(params[0]), params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            initData();
            Toast.makeText(ComposeDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 初始化详细的指令
     */
    private void initDetail() {
        // Each saved detail becomes one line after the first-command row, in stored order, with
        // its interval as text, its command name shown and its command id in the tag, the same
        // shape commit reads back.
        if (details != null && details.size() > 0) {

            // initFirst runs only when saved details exist, because it reads the type from
            // details.get(0).
            initFirst();
            int len = details.size();
            for (int i = 0; i < len; i++) {
                ComposeCmdDetail d = details.get(i);
                LinearLayout l = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.compose_edt_delete, null);
                EditText edt_time = (EditText) l.findViewById(R.id.halt_time);
                edt_time.setText(String.valueOf(d.getTime()));
                EditText edt_cmd = (EditText) l.findViewById(R.id.cmd_name);
                edt_cmd.setText(d.getBean().getName());
                edt_cmd.setTag(d.getBean().get_id());
                parentLayout.addView(l);
                initClickItem(l);
            }
        }
    }


    private int cmd_id;
    private String cmd_name;

    /**
     * 初始化开头
     */
    private void initFirst() {

        // An existing composition hides the first-command picker and takes its type from the first
        // saved line; a type other than 0 or 1 leaves the radio and compose_type as they were.
        if (cmd_id != 0) {
            ImageView img = (ImageView) findViewById(R.id.img_select);
            img.setVisibility(View.GONE);
            if (details.get(0).getCompose_type() == 0) {
                rg_compse_type.check(R.id.compse_type_1);
                compose_type = 0;
            } else if (details.get(0).getCompose_type() == 1) {
                rg_compse_type.check(R.id.compse_type_2);
                compose_type = 1;
            }

        }
        TextView txt = (TextView) findViewById(R.id.cmd_first_name);
        txt.setText(cmd_name);
    }

    private void addCmd() {
        addLine();

    }


    /**
     * 添加一行输入框
     */
    private void addLine() {
        LinearLayout l = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.compose_edt_delete, null);
        parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        parentLayout.addView(l);
        EditText halt_time = (EditText) l.findViewById(R.id.halt_time);
        // Default interval is 3 for time and 25 for distance, the latter above the minimum of 20
        // that commit enforces.
        if (compose_type == 0) {
            halt_time.setText("3");
        } else {
            halt_time.setText("25");
        }
        initClickItem(l);
    }


    /**
     * 初始化点击按钮
     */
    private void initClickItem(final LinearLayout l) {

        //选择指令
        l.findViewById(R.id.cmd_name);

        // Binds this line's picker so a pick is written into this line's cmd_name.
        View img = l.findViewById(R.id.select_cmd);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCmd(l, false);
            }
        });

    }

    /**
     * 选择指令
     *
     * @param isFirst 当前选择的是否是开头指令
     */
    private void selectCmd(final LinearLayout v, final boolean isFirst) {

        SingleSelectDialog dialog = new SingleSelectDialog(this);
        dialog.setTitle("请选择一个指令");
        dialog.setItems(arrCmdList, null, new SingleSelectDialog.onSubmitClickListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onClick(int which, String text) {
                // Scans for the picked text; with duplicate names the last match wins.
                for (int i = 0; i < arrCmdList.length; i++) {
                    if (arrCmdList[i].equals(text)) {
                        index = i;
                    }
                }
                if (index < 0) {
                    Toast.makeText(ComposeDetailActivity.this, "没有选择任何指令", 1000).show();
                } else {
                    // For a line, the id goes into the tag and the name into the text, which
                    // commit reads separately.
                    if (isFirst) {
                        firstBeanCmd = cmdList.get(index);
                        edt_first.setText(cmdList.get(index).getName());
                    } else {
                        ((EditText) v.findViewById(R.id.cmd_name)).setTag(cmdList.get(index).get_id());
                        ((EditText) v.findViewById(R.id.cmd_name)).setText(cmdList.get(index).getName());

                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }


    /**
     * 保存修改
     */
    private void saveUpdate() {
        // Replaces rather than merges: every stored detail for this composition and user is
        // deleted, then the validated lines are inserted.
        dao.delRecordByCmdNo(cmd_id, user_id);
        dao.insetComposeDetail(resultCmdDetails);
        Toast.makeText(ComposeDetailActivity.this, "保存成功", 1000).show();
        finish();
    }

    /**
     * 保存新建的组合动作
     */
    private void saveNew() {

        // After the details are inserted, the first command is flagged with the same
        // Constants.IS_COMPOSE value that the composed-command list queries on.
        dao.insetComposeDetail(resultCmdDetails);
        commandDao.updateCompose(firstBeanCmd, Constants.IS_COMPOSE);

        Toast.makeText(ComposeDetailActivity.this, "保存成功", 1000).show();
        finish();
    }

}
