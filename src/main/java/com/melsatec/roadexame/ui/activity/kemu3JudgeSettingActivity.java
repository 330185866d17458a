/*
 * Shows a settings screen that reads stored configuration values into on-screen labels and lets
 * the user change them through dialogs. onCreate loads the layout, wires the back button, obtains
 * the ConfigDao, then calls initView to fill every label from its stored key and initAction to
 * attach a tap handler to each row. Each handler opens a selection or input dialog, validates the
 * choice, saves it under the same key initView reads, and rewrites the label. The labels also act
 * as the current state: selection dialogs pre-check the option whose text equals the label, and
 * input dialogs strip the unit suffix from the label to get their starting value.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.view.InputDialog;
import com.melsatec.roadexame.view.SingleSelectDialog;

//科目三评判相关设置界面
public class kemu3JudgeSettingActivity extends BaseActivity {
    /**
     * The first container holds the rows this screen edits; initView shows it and hides the
     * second, so only one section of the shared layout is visible.
     */
    private LinearLayout setting_judge, setting_speed;//评判项目设置和考试项目设置部分
    private TextView setting_head_title;//设置标题

    /*
     * 评判项目设置部分
     * */
    private LinearLayout standard_score, ll_car_direction, ll_koufen_results, ll_sub_range, ll_car_info_collector, btn_screen;//合格分数,方向判断,是否显示扣分代码,减速幅度,加减挡评判延迟,屏幕常亮
    /**
     * These labels are both display and state: selection dialogs compare their text to option
     * strings, so they must hold exactly those strings (for example "高", "是").
     */
    private TextView standard_score_text, text_direction, text_koufen, text_screen, tx_sub_range, car_info_text;//各设置项当前值显示
    /**
     * Built anew on each tap of the spoken-message row and kept in a field so that row's button
     * listeners can dismiss it.
     */
    private AlertDialog myDialog = null;
    private long lastClickTime = 0;
    private int clickCount = 7;

    /*
     * 考试项目设置部分
     * */
    private LinearLayout ll_exam_speed_end;//考试后播报语音设置部分
    /**
     * Instance obtained in onCreate; only the spoken-message handler uses it, to load the current
     * pair of messages.
     */
    ConfigDao configDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.setting_kemu3);
        /*
         * 页面关闭按钮
         * */
        LinearLayout bt_back=(LinearLayout)findViewById(R.id.setting_head_left_btn);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        // Must run before initAction, whose spoken-message handler dereferences this field.
        configDao = ConfigDao.get(this);
        // initView must run before initAction because the listeners capture the views it assigns.
        initView();
        initAction();
    }

   //获取组件
    private void initView() {
        /*
         * 考试设置部分
         * */

        setting_head_title = (TextView) findViewById(R.id.setting_head_title);
        // The layout's title view is overwritten here rather than set in XML.
        setting_head_title.setText("评判相关设置");

        /*
         * 评判项目设置部分
         * */
        setting_judge = (LinearLayout) findViewById(R.id.setting_judge);
        setting_speed = (LinearLayout) findViewById(R.id.setting_speed);
        // Shows the section this screen edits and removes the other from layout entirely (GONE
        // takes no space, unlike INVISIBLE).
        setting_judge.setVisibility(View.VISIBLE);
        setting_speed.setVisibility(View.GONE);

        //合格分数和方向判断设置部分
        standard_score = (LinearLayout) findViewById(R.id.standard_score);
        ll_car_direction = (LinearLayout) findViewById(R.id.ll_car_direction);
        text_direction = (TextView) findViewById(R.id.text_direction);

        //是否显示扣分代码部分
        ll_koufen_results = (LinearLayout) findViewById(R.id.ll_koufen_results);
        text_koufen = (TextView) findViewById(R.id.text_koufen);

        //合格分数显示
        standard_score_text = (TextView) findViewById(R.id.standard_score_text);
        //播报后屏幕是否常亮
        text_screen = (TextView) findViewById(R.id.text_screen);
        btn_screen = (LinearLayout) findViewById(R.id.btn_screen);
        //减速幅度设置
        ll_sub_range = (LinearLayout) findViewById(R.id.ll_sub_range);
        //减速值显示
        tx_sub_range = (TextView) findViewById(R.id.tx_sub_range);
        //加减挡评判延迟
        car_info_text = (TextView) findViewById(R.id.car_info_text);
        ll_car_info_collector = (LinearLayout) findViewById(R.id.ll_car_info_collector);

        /*
         * 考试项目设置部分
         * */
        //考试后播报语音设置部分
        ll_exam_speed_end = (LinearLayout) findViewById(R.id.ll_exam_speed_end);

        // Each label is built from a stored value plus a unit; the handlers later strip that unit
        // back off, so the suffix here must match the one they remove ("分" and "秒").
        standard_score_text.setText(ConfigDao.get("hgfs","90")+"分");
        car_info_text.setText(ConfigDao.get("DELAY_TIMR","3")+"秒");
        // Unlike the score and delay labels, the stored value here is wrapped in a sentence, so
        // its handler pre-fills the input from storage instead of parsing the label.
        tx_sub_range.setText("速度每秒减少"+ConfigDao.get("sub_range","2.0")+"km/h");
        // Direction sensitivity is stored as a code: "0" shows "高", "1" shows "中", "2" shows "低";
        // any other stored value leaves the label with whatever text the layout gave it.
        String direction=ConfigDao.get("DELICACY_DIRECTION","1");
        if (direction.equals("0")) {
            text_direction.setText("高");
        } else if (direction.equals("1")) {
            text_direction.setText("中");
        } else if (direction.equals("2")) {
            text_direction.setText("低");
        }
        // Anything other than exactly "YES" displays as "否", so a stored "yes" or "NO" both show
        // "否".
        String sp = ConfigDao.get("FLAG_KEEP_SCREEN", "YES");
        if (sp.equals("YES")) {
            text_screen.setText("是");
        } else {
            text_screen.setText("否");
        }
        String koufen_code=ConfigDao.get("IS_KOUFEN_CODE","0");

        // Stored as "1" for 是 and "0" for 否; any other value displays as "否".
        text_koufen.setText(koufen_code.equals("1")?"是":"否");
    }

    private void initAction() {

        ll_koufen_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleSelectDialog dialog = new SingleSelectDialog(kemu3JudgeSettingActivity.this);
                dialog.setTitle("扣分项前是否显示扣分代码");
                // The label text is passed as the pre-checked item, so it must equal one of the
                // option strings for a selection to appear checked.
                dialog.setItems(new String[]{"否", "是"}, text_koufen.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checkedItem) {
                        String type_code;
                        text_koufen.setText(checkedItem);

                        ConfigDao dao = ConfigDao.get(appContext);
                        // Maps the chosen text back to the stored code; e.g. choosing "是" saves
                        // "1", which initView later shows as "是".
                        type_code=checkedItem.equals("是")?"1":"0";
                        // The success toast appears only when saveConfig reports a positive count;
                        // the label is already updated above either way.
                        int row = dao.saveConfig("IS_KOUFEN_CODE", type_code);
                        if (row > 0) {
                            showShortToast("设置成功");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });

        ll_car_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleSelectDialog dialog = new SingleSelectDialog(kemu3JudgeSettingActivity.this);
                dialog.setTitle("请选择方向判断的灵敏等级");
                // The option order 高, 中, 低 matches the stored codes 0, 1, 2, but the handler maps
                // by text, not by position.
                dialog.setItems(new String[]{"高", "中", "低"}, text_direction.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checkedItem) {
                        // The label is updated before saving, and the toast below is shown
                        // whatever the save returns.
                        text_direction.setText(checkedItem);
                        if (checkedItem.equals("高")) {
                            ConfigDao.get(appContext).saveConfig("DELICACY_DIRECTION", "0");
                        } else if (checkedItem.equals("中")) {
                            ConfigDao.get(appContext).saveConfig("DELICACY_DIRECTION", "1");
                        } else if (checkedItem.equals("低")) {
                            ConfigDao.get(appContext).saveConfig("DELICACY_DIRECTION", "2");
                        }
                        showShortToast("设置成功");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });

        ll_sub_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog dialog = new InputDialog(kemu3JudgeSettingActivity.this);
                dialog.setTitle("设置减速动作的幅度,km/h/s");
                dialog.setHelpInfo("此处设置速度每秒减低多少视为有减速动作，一般情况下保持默认");
                // Pre-fills from storage with the same "2.0" fallback initView uses, because the
                // label holds a sentence rather than a bare number.
                dialog.setDefaultValue(ConfigDao.get("sub_range", "2.0"));
                dialog.setOnSubmitListener(new InputDialog.onSubmitListener() {
                    @Override
                    public void onSubmit(String val) {
                        // Returns without feedback when the displayed label is null or empty.
                        if (tx_sub_range.getText() == null || StringUtil.isEmpty(tx_sub_range.getText().toString())) {
                            return;
                        }
                        String jgfsString = String.valueOf(val);
                        // isNumeric gates the parse so parseFloat is only reached for accepted
                        // text; a rejected entry such as "abc" shows the number prompt and saves
                        // nothing.
                        if (!StringUtil.isNumeric(jgfsString)) {
                            showShortToast("请输入数字");
                            return;
                        }
                        Float range = Float.parseFloat(jgfsString);
                        // Accepts 0 through 10 inclusive; e.g. "3.5" parses to 3.5, passes, is
                        // saved as "3.5", and the label becomes "速度每秒减少3.5km/h".
                        if (range < 0 || range > 10) {
                            showShortToast("请输入1-10内的数字");
                            return;
                        }
                        ConfigDao dao = ConfigDao.get(appContext);
                        // The raw input string is saved, not the parsed float, so "3.50" is stored
                        // and shown as typed.
                        int row = dao.saveConfig("sub_range", val);
                        if (row > 0) {
                            showShortToast("设置成功");
                        }
                        tx_sub_range.setText("速度每秒减少" + val + "km/h");
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });

        standard_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog dialog = new InputDialog(kemu3JudgeSettingActivity.this);
                dialog.setTitle("设置合格分数");
                dialog.setHelpInfo("请输入您考试所在地科目三的合格分数线.");
                // Derives the starting value by removing "分" from the label; a label of "85分"
                // pre-fills "85".
                dialog.setDefaultValue(standard_score_text.getText().toString().replace("分", ""));
                dialog.setOnSubmitListener(new InputDialog.onSubmitListener() {
                    @Override
                    public void onSubmit(String val) {
                        if (standard_score_text.getText() == null || StringUtil.isEmpty(standard_score_text.getText().toString())) {
                            return;
                        }
                        String jgfsString = String.valueOf(val);
                        // isInt rejects decimals here, unlike the deceleration row, so "85.5" gets
                        // the number prompt.
                        if (!StringUtil.isInt(jgfsString)) {
                            showShortToast("请输入数字");
                            return;
                        }
                        Integer jgfs = Integer.parseInt(jgfsString);
                        // Accepted scores run from 1 to 100 inclusive.
                        if (jgfs < (1) || jgfs > (100)) {
                            showShortToast("请输入1-100内的数字");
                            return;
                        }
                        ConfigDao dao = ConfigDao.get(appContext);
                        // On success "85" is stored under "hgfs" and the label becomes "85分",
                        // which the next open strips back to "85".
                        int row = dao.saveConfig("hgfs", val);
                        if (row > 0) {
                            showShortToast("设置成功");
                        }
                        standard_score_text.setText(val + "分");
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });

        ll_car_info_collector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog dialog = new InputDialog(kemu3JudgeSettingActivity.this);
                dialog.setTitle("加减挡评判延迟时间");
                dialog.setHelpInfo("请输入您考试加减挡评判延迟时间.");
                // Same suffix-stripping as the score row: a label of "3秒" pre-fills "3".
                dialog.setDefaultValue(car_info_text.getText().toString().replace("秒", ""));
                dialog.setOnSubmitListener(new InputDialog.onSubmitListener() {
                    @Override
                    public void onSubmit(String val) {
                        if (car_info_text.getText() == null || StringUtil.isEmpty(car_info_text.getText().toString())) {
                            return;
                        }
                        String jgfsString = String.valueOf(val);
                        if (!StringUtil.isInt(jgfsString)) {
                            showShortToast("请输入数字");
                            return;
                        }
                        Integer carInfoDelay = Integer.parseInt(jgfsString);

                        // Accepts whole seconds from 0 through 99; e.g. "100" is rejected with a
                        // prompt and nothing is saved, while "0" is stored as "0".
                        if (carInfoDelay < (0) || carInfoDelay > (99)) {
                            showShortToast("请输入1-100内的数字");
                            return;
                        }
                        ConfigDao dao = ConfigDao.get(appContext);
                        // Stored under the same key initView reads with its "3" fallback, then the
                        // label is rebuilt with the "秒" suffix.
                        int row = dao.saveConfig("DELAY_TIMR", val);
                        if (row > 0) {
                            showShortToast("设置成功");
                        }
                        car_info_text.setText(val + "秒");
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });

        //考试后播报语音设置
        ll_exam_speed_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on every tap, replacing the one held in myDialog.
                myDialog = new AlertDialog.Builder(kemu3JudgeSettingActivity.this).create();
                EditText bd = new EditText(kemu3JudgeSettingActivity.this);
                // AlertDialog decides at show time whether its window takes text input by looking
                // for an editable view in its content; this EditText makes it one, so the keyboard
                // can open for the fields swapped in below.
                myDialog.setView(bd);
                // show must come first: the window's content is replaced below, and setting it
                // earlier would be overwritten when the dialog builds its own content on show.
                myDialog.show();
                LayoutInflater inflater = LayoutInflater.from(kemu3JudgeSettingActivity.this);
                View loginView = inflater.inflate(R.layout.dialog_input, null);

                // The inflated layout has a single-field content area and a two-field exam area;
                // this handler hides the first and shows the second.
                final LinearLayout content = (LinearLayout) loginView.findViewById(R.id.dialog_generic_layout_content);
                final LinearLayout exam = (LinearLayout) loginView.findViewById(R.id.dialog_generic_layout_exam);
                TextView help = (TextView) loginView.findViewById(R.id.dialog_input_help2);
                TextView name = (TextView) loginView.findViewById(R.id.dialog_generic_htv_title);
                final EditText qualified = (EditText) loginView.findViewById(R.id.dialog_input_qualified);
                final EditText disqualification = (EditText) loginView.findViewById(R.id.dialog_input_disqualification);

                // Both messages live in one record under "QUALIFIED_SPEED": value1 is the pass
                // message, value2 the fail message.
                Config config = configDao.getConfigByKey("QUALIFIED_SPEED");
                // Each field is filled only when its stored value is non-null, so an unset message
                // leaves the field blank.
                if (config.getValue1() != null) {
                    qualified.setText(config.getValue1());
                }
                if (config.getValue2() != null) {
                    disqualification.setText(config.getValue2());
                }

                content.setVisibility(View.GONE);
                exam.setVisibility(View.VISIBLE);
                name.setText("考试后播报语音");
                help.setText("请输入考试后播报合格/不合格语音");
                //为确认按钮添加事件,保存播报语音
                myDialog.getWindow().setContentView(loginView);
                myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog closes before validation, so an empty entry dismisses it and
                        // only a toast remains.
                        myDialog.dismiss();
                        String qualifiedStr = qualified.getText().toString().trim();
                        String disqualificationStr = disqualification.getText().toString().trim();
                        // Input is rejected only when both trimmed fields are empty; if one is
                        // filled, the other is saved as an empty string.
                        if (qualifiedStr.isEmpty() && disqualificationStr.isEmpty()) {
                            showShortToast("未输入语音播报数据！");
                            return;
                        }
                        //保存到数据库
                        Config config = new Config();
                        config.setKey("QUALIFIED_SPEED");
                        config.setValue1(qualifiedStr);
                        config.setValue2(disqualificationStr);

                        ConfigDao.get(appContext).saveConfig(config);
                        showShortToast("设置成功");
                    }
                });

                //取消按钮事件监听
                myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
            }
        });

        btn_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleSelectDialog dialog = new SingleSelectDialog(kemu3JudgeSettingActivity.this);
                dialog.setTitle("播报后屏幕是否常亮");
                // Option order here is 是 then 否, the reverse of the deduction-code row; matching
                // is by text, so the order does not affect what is saved.
                dialog.setItems(new String[]{"是", "否"}, text_screen.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checkedItem) {
                        // Saves "YES" or "NO", the values initView compares against; this handler
                        // shows no success toast, unlike the other rows.
                        if (checkedItem.equals("是")) {
                            ConfigDao.get().saveConfig("FLAG_KEEP_SCREEN", "YES");
                        } else if (checkedItem.equals("否")) {
                            ConfigDao.get().saveConfig("FLAG_KEEP_SCREEN", "NO");
                        }
                        // The label is set after saving here, whereas the deduction-code and
                        // direction rows set it first.
                        text_screen.setText(checkedItem);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });
    }
}
