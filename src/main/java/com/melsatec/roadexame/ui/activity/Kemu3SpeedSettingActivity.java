/*
 * Lets the user view and change the spoken-prompt settings of the kemu3 practice mode, all stored
 * through ConfigDao. initView reads each stored value, with a fallback, and turns it into a label.
 * initAction then gives each row a dialog that writes the chosen value back and refreshes the
 * label, so initView must run first or the listeners would be attached to null views. Simple
 * toggles are stored as one string per key, while the mileage reminder and the lights-off reminder
 * each save a whole Config record in value1 to value3. The commandStr field carries the command
 * picked in the mileage dialog's selector to that dialog's confirm button.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.InputDialog;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.util.HashMap;
import java.util.List;

/**
 * appContext, showShortToast and startActivity(Class) used below are inherited, since this class
 * declares none of them.
 */
public class Kemu3SpeedSettingActivity extends BaseActivity {

    private TextView app_start_tips_value;                          //启动时语音内容
    private LinearLayout speak_result_detail_voice;                //结果明细语音提示
    private TextView speak_result_detail_voice_value;
    private LinearLayout speak_result_exam_voice;                //考试成绩语音提示
    private TextView speak_result_exam_voice_value;
    private LinearLayout speak_result_immediately;              //后立即语音提示
    private TextView speak_result_immediately_value;
    private LinearLayout play_light_before_start;                    //自动播报前播报灯光考试
    private TextView play_light_before_start_value;


    private LinearLayout btn_app_start_tips;                        //启动时语音页面
    private LinearLayout ll_light_off;                               //车辆开始运动之后灯光关闭
    private LinearLayout ding_setting;                              // 叮声设置
    private LinearLayout ll_car_info_time;                          //成绩播报时间
    private LinearLayout ll_speed_results;                              //不合格是否马上播报
    private LinearLayout ll_tips_operate;                              //操作提示
    private LinearLayout ll_start_exam_speed;                              //开始考试提示
    private LinearLayout ll_speed_3km;                              //3公里语音提醒
    private TextView tv_tips_operate;
    private TextView text_car_time;
    private TextView text_results;
    private TextView text_3km;
    private TextView text_screen;
    private TextView setting_head_title;
    /**
     * Holds the mileage reminder's command as "id;name", or empty for none. The command selector
     * and the stored record write it, and the confirm button reads it. Being a field, it keeps its
     * value between openings of the dialog and is replaced on opening only when a SPEAK_THREE_KM
     * record exists.
     */
    private String commandStr = "";

    /**
     * Sets the layout, makes the header's left button close the screen, then fills the labels and
     * attaches the row handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_kemu3);

        // Closing needs no extra save step, because every row saves as soon as its dialog is
        // confirmed.
        LinearLayout setting_head_left_btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
        setting_head_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initAction uses the views looked up in initView, so this order has to stay.
        initView();
        initAction();
    }

    /**
     * Looks up the row and label views and shows each stored setting. The label texts double as
     * state: every selection dialog later preselects the item equal to the current label, so the
     * labels must use the same words as the dialog items (播报/不播 or 是/否).
     */
    private void initView() {
        ll_light_off = (LinearLayout) findViewById(R.id.ll_light_off);
        ding_setting = (LinearLayout) findViewById(R.id.ding_setting);
        ll_speed_results = (LinearLayout) findViewById(R.id.ll_speed_results);
        ll_tips_operate = (LinearLayout) findViewById(R.id.ll_tips_operate);
        tv_tips_operate = (TextView) findViewById(R.id.tv_tips_operate);
        text_results = (TextView) findViewById(R.id.text_results);
        setting_head_title = (TextView) findViewById(R.id.setting_head_title);
        text_screen = (TextView) findViewById(R.id.text_screen);
        ll_start_exam_speed = (LinearLayout) findViewById(R.id.ll_start_exam_speed);


        play_light_before_start = (LinearLayout) findViewById(R.id.play_light_before_start);
        play_light_before_start_value = (TextView) findViewById(R.id.play_light_before_start_value);

        btn_app_start_tips = (LinearLayout) findViewById(R.id.btn_app_start_tips);
        app_start_tips_value = (TextView) findViewById(R.id.app_start_tips_value);
        speak_result_detail_voice = (LinearLayout) findViewById(R.id.speak_result_detail_voice);
        speak_result_detail_voice_value = (TextView) findViewById(R.id.speak_result_detail_voice_value);

        ll_car_info_time = (LinearLayout) findViewById(R.id.ll_car_info_time);
        text_car_time = (TextView) findViewById(R.id.text_car_time);

        ll_speed_3km = (LinearLayout) findViewById(R.id.ll_speed_3km);
        text_3km = (TextView) findViewById(R.id.text_3km);

        speak_result_exam_voice = (LinearLayout) findViewById(R.id.speak_result_exam_voice);
        speak_result_exam_voice_value = (TextView) findViewById(R.id.speak_result_exam_voice_value);
        speak_result_immediately = (LinearLayout) findViewById(R.id.speak_result_immediately);
        speak_result_immediately_value = (TextView) findViewById(R.id.speak_result_immediately_value);

        setting_head_title.setText("播报相关设置");


        // Only the exact string "1" shows 播报, and any other stored value shows 不播. "1" is passed
        // as the fallback, so the setting reads as on until changed.
        String speakDetail = ConfigDao.get("kemu3_autoplay_result_detail", "1");
        speak_result_detail_voice_value.setText(speakDetail.equals("1") ? "播报" : "不播");


        String speakImmediately = ConfigDao.get("kemu3_autoplay_result_immediately", "1");
        speak_result_immediately_value.setText(speakImmediately.equals("1") ? "播报" : "不播");


        //灯光是否播报
        String speakLight = ConfigDao.get("kemu3_autoplay_play_light_before_start", "1");
        play_light_before_start_value.setText(speakLight.equals("1") ? "播报" : "不播");



        // Uses the same "1"/"0" convention as the other toggles; this key is the one the
        // exam-result dialog below writes.
        String speakExam = ConfigDao.get("speak_koufen_exam", "1");
        speak_result_exam_voice_value.setText(speakExam.equals("1") ? "播报" : "不播");


        // Shown as 是/否 rather than 播报/不播, to match the items of the operation-tip dialog.
        String tips_operate = ConfigDao.get("kemu3_tips_operate", "1");
        tv_tips_operate.setText(tips_operate.equals("1") ? "是" : "否");


        // Unlike the other toggles, this one falls back to "0", so it shows 不播 until set.
        String results = ConfigDao.get("SPEAK_EXIT_VOICE", "0");
        text_results.setText(results.equals("1") ? "播报" : "不播");


        // The SPEAK_THREE_KM record keeps the distance in value2. Without a record or a value2,
        // the label shows 3, the same number the mileage dialog fills in by default.
        Config c3km = ConfigDao.getConfig("SPEAK_THREE_KM");
        if (c3km == null || c3km.getValue2() == null) {
            text_3km.setText("3公里");
        } else {
            text_3km.setText(c3km.getValue2() + "公里");
        }

        // Stored as "YES"/"NO" rather than "1"/"0"; anything other than "YES" shows 否.
        if (ConfigDao.get("FLAG_KEEP_SCREEN", "YES").equals("YES")) {
            text_screen.setText("是");
        } else {
            text_screen.setText("否");
        }

        // The label holds the welcome text itself, and the edit dialog compares the new text
        // against it.
        String welcomeVoice = ConfigDao.get("app_start_welcome_voice", "欢迎使用星航学车科目三语音助手");
        app_start_tips_value.setText(welcomeVoice);

        // The stored value is the bare number of seconds, e.g. "20". The unit is appended only for
        // display and is stripped again when the edit dialog opens.
        text_car_time.setText(ConfigDao.get("PLAY_RESULT_TIME", "20") + "秒");
    }

    /**
     * Attaches one click handler per row. The selection rows share a pattern: open a
     * SingleSelectDialog preselected with the label's text, then on a pick set the label, save "1"
     * or "0" under the row's key, and toast only when saveConfig returns a positive count. The
     * label changes even if the save returns zero. The two reminder rows build their own
     * AlertDialog instead.
     */
    private void initAction() {

        // Opens a separate screen for this setting.
        ding_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SettingDingvoiceActivity.class);
            }
        });

        //考试成绩播报
        speak_result_exam_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SingleSelectDialog ssd = new SingleSelectDialog(Kemu3SpeedSettingActivity.this);
                ssd.setTitle("练习完成后播报考试成绩");
                ssd.setItems(new String[]{"播报", "不播"}, speak_result_exam_voice_value.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checked) {
                        speak_result_exam_voice_value.setText(checked);
                        // Picking 播报 saves "1" and 不播 saves "0", the values initView turns back
                        // into these words.
                        int save = ConfigDao.get(appContext).saveConfig("speak_koufen_exam", checked.equals("播报") ? "1" : "0");
                        if (save > 0) {
                            showShortToast("设置成功");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }


                });
                ssd.show();
            }
        });


        ll_tips_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "1" for 是 and "0" for 否 under kemu3_tips_operate.
                SingleSelectDialog dialog = new SingleSelectDialog(Kemu3SpeedSettingActivity.this);
                dialog.setTitle("操作语音提示是否播报");
                dialog.setItems(new String[]{"是", "否"}, tv_tips_operate.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checked) {
                        tv_tips_operate.setText(checked);
                        int save = ConfigDao.get(appContext).saveConfig("kemu3_tips_operate", checked.equals("是") ? "1" : "0");
                        if (save > 0) {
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


        // 设置训练里程语音提醒
        ll_speed_3km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the mileage reminder dialog. Each click creates a fresh dialog and fresh
                // views, so nothing from an earlier opening survives except commandStr.
                final AlertDialog myDialog = new AlertDialog.Builder(
                        Kemu3SpeedSettingActivity.this).create();
                // Back presses and outside touches do not close it; only the cancel button or a
                // valid confirm does.
                myDialog.setCancelable(false);
                // Setting an EditText as the view before show() makes AlertDialog treat the window
                // as taking text input. This lets the soft keyboard open for the fields of the
                // layout that later replaces this content.
                EditText editText = new EditText(Kemu3SpeedSettingActivity.this);
                myDialog.setView(editText);
                myDialog.show();
                View view1 = LayoutInflater.from(Kemu3SpeedSettingActivity.this)
                        .inflate(R.layout.dialog_mileage, null);
                TextView title = (TextView) view1.findViewById(R.id.title);
                final EditText command_name = (EditText) view1.findViewById(R.id.command_name);
                ImageView iv_command = (ImageView) view1.findViewById(R.id.iv_command);
                final RadioButton check_no = (RadioButton) view1
                        .findViewById(R.id.check_no);
                final RadioButton check_off = (RadioButton) view1
                        .findViewById(R.id.check_off);
                final EditText input_value = (EditText) view1
                        .findViewById(R.id.edt_move);
                // This is done after show(), because showing the AlertDialog installs its own
                // layout into the window; set any earlier, the custom layout would be overwritten.
                // The confirm and cancel buttons below are then found in this layout through the
                // window.
                myDialog.getWindow().setContentView(view1);
                title.setText("训练里程语音提醒");

                // Builds the filter for the commands offered in the selector: this mode's class
                // and the current user's id, read from config with "0" as fallback.
                HashMap<String, Object> map = new HashMap<>();
                map.put("is_hidden", 1);
                map.put("a_classify", Constants.KEMU_3);
                ConfigDao.get();
                map.put("user_id", ConfigDao.get("USER_ID", "0"));
                // name is a parallel array of the commands' names, so a position chosen in the
                // selector indexes the same CommandBean in allCmdList. With no matching commands,
                // the selector has no items.
                final List<CommandBean> allCmdList = ComandDao.getInstance(appContext).findCmdByCondition(map);
                final String[] name = new String[allCmdList.size()];
                for (int i = 0; i < name.length; i++) {
                    name[i] = allCmdList.get(i).getName();
                }

                //已有配置就显示，否则用默认值

                if (ConfigDao.getConfig("SPEAK_THREE_KM") == null) {
                    input_value.setText("3");
                    check_off.setChecked(false);
                    check_no.setChecked(true);
                    //点击确定的时候，没有数据自动生成

                } else {
                    Config config = ConfigDao.getConfig("SPEAK_THREE_KM");
                    // check_no stands for value1 "Y" and check_off for any other value, matching
                    // how confirm maps them back.
                    if (config.getValue1().equals("Y")) {
                        check_no.setChecked(true);
                        check_off.setChecked(false);
                    } else {
                        check_off.setChecked(true);
                        check_no.setChecked(false);
                    }

                    //填入已保存的值

                    input_value.setText(config.getValue2());

                    // value3 is kept as "id;name", and the segment after the ';' is the name
                    // shown. For example, "12;Turn left" shows "Turn left".
                    commandStr = config.getValue3();
                    if (!StringUtil.isEmpty(commandStr)) {
                        command_name.setText(commandStr.split(";")[1]);
                    }
                }

                // These two listeners keep exactly one button of the pair checked. Suppose
                // check_no is checked and the user taps check_off. check_off's listener sees
                // check_no checked and unchecks it, which fires check_no's listener with false,
                // and that event is ignored. It then re-asserts check_off, which is already
                // checked, so nothing fires.
                check_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (check_off.isChecked() == true && isChecked == true) {
                            check_off.setChecked(false);
                            check_no.setChecked(true);

                        } else if (check_off.isChecked() == false && isChecked == true) {
                            check_no.setChecked(true);
                        }
                    }
                });

                check_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (check_no.isChecked() == true && isChecked == true) {
                            check_no.setChecked(false);
                            check_off.setChecked(true);

                        } else if (check_no.isChecked() == false && isChecked == true) {
                            check_off.setChecked(true);
                        }
                    }
                });

                // Opens a list of the loaded command names, preselecting the one whose name equals
                // the field's text.
                iv_command.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        SingleSelectDialog ssd = new SingleSelectDialog(Kemu3SpeedSettingActivity.this);
                        ssd.setTitle("指令选择");
                        ssd.setItems(name, command_name.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onClick(int position, String checked) {

                                command_name.setText(checked);
                                // Stores the picked command's id with its name: id 12 and name
                                // "Turn left" give "12;Turn left". The position is valid for
                                // allCmdList because name was built from it in the same order.
                                commandStr = allCmdList.get(position).get_id() + ";" + checked;//指令的id;指令的内容
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        ssd.show();
                    }
                });
                myDialog.getWindow().findViewById(R.id.confirm_off)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // check_no checked saves "Y"; otherwise "N".
                                String status = check_no.isChecked() ? "Y" : "N";
                                String value = input_value.getText().toString()
                                        .trim();
                                // If nothing was picked from the list, or the field no longer shows
                                // the picked name, the typed name is kept with id -1, e.g. typing
                                // "abc" gives "-1;abc". If the name is empty, commandStr is empty.
                                String typedName = command_name.getText().toString().trim();
                                // Example of the kept case: commandStr "12;Turn left" with the
                                // field still reading "Turn left" stays unchanged. If commandStr
                                // has no ';', indexOf gives -1, so the whole string is compared.
                                if (StringUtil.isEmpty(commandStr)
                                        || !commandStr.substring(commandStr.indexOf(";") + 1).equals(typedName)) {
                                    //创建一个新的指令
                                    commandStr = typedName;
                                    if (!StringUtil.isEmpty(commandStr)) {
                                        commandStr = "-1;" + commandStr;
                                    }
                                }
                                // The checks run in order: empty, contains '.', not numeric, then
                                // range. The range test accepts 0 to 19, so 19 is saved and 20 is
                                // rejected. Any failure only shows a toast and leaves the dialog
                                // open for another try.
                                if ((value != null) && !value.equals("")) {
                                    //判断是不是小数
                                    if ((value.indexOf(".") != -1)) {
                                        showShortToast("请输入整数！");
                                    } else if (!StringUtil.isNumeric(value)) {
                                        showShortToast("请输入数字！");
                                    } else if (Integer.valueOf(value) >= 20 || Integer.valueOf(value) < 0) {
                                        showShortToast("请输入0-20内的数字");
                                    } else {
                                        // Writes the whole reminder as one record: value1 is the
                                        // on/off flag, value2 the distance, and value3 the command
                                        // string, which may be empty. The save result is not
                                        // checked here.
                                        Config config = new Config();
                                        config.setKey("SPEAK_THREE_KM");
                                        config.setValue1(status);
                                        config.setValue2(value);
                                        config.setValue3(commandStr);
                                        ConfigDao.get(appContext).saveConfig(config);
                                        myDialog.dismiss();
                                        // The main screen's label is updated only on this path,
                                        // after the dialog closes.
                                        text_3km.setText(value + "公里");
                                    }
                                } else {
                                    showShortToast("请输入数字！");
                                }
                            }
                        });

                // Closes without saving; a command picked during this opening still stays in
                // commandStr.
                myDialog.getWindow().findViewById(R.id.cancel_no)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

            }
        });


        // 扣分后立即播报扣分内容
        speak_result_immediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves "1" or "0" under kemu3_autoplay_result_immediately, which initView reads
                // back.
                SingleSelectDialog ssd = new SingleSelectDialog(Kemu3SpeedSettingActivity.this);
                ssd.setTitle("扣分后立即播报扣分内容");
                ssd.setItems(new String[]{"播报", "不播"}, speak_result_immediately_value.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onClick(int position, String checked) {
                        speak_result_immediately_value.setText(checked);
                        int save = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_result_immediately", checked.equals("播报") ? "1" : "0");
                        if (save > 0) {
                            showShortToast("设置成功");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                ssd.show();
            }
        });


        // 考试结束后结果明细语音播报
        speak_result_detail_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same toggle pattern, for kemu3_autoplay_result_detail.
                SingleSelectDialog ssd = new SingleSelectDialog(Kemu3SpeedSettingActivity.this);
                ssd.setTitle("练习完成后播报扣分明细");
                ssd.setItems(new String[]{"播报", "不播"}, speak_result_detail_voice_value.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checked) {

                        speak_result_detail_voice_value.setText(checked);
                        int save = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_result_detail", checked.equals("播报") ? "1" : "0");
                        if (save > 0) {
                            showShortToast("设置成功");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                ssd.show();
            }
        });


        // 设置自动播报前是否播报灯光考试语音提示
        play_light_before_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same toggle pattern, for kemu3_autoplay_play_light_before_start.
                SingleSelectDialog ssd = new SingleSelectDialog(Kemu3SpeedSettingActivity.this);
                ssd.setTitle("自动播报前播报灯光考试");
                ssd.setItems(new String[]{"播报", "不播"}, play_light_before_start_value.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checked) {
                        play_light_before_start_value.setText(checked);
                        int save = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_play_light_before_start", checked.equals("播报") ? "1" : "0");
                        if (save > 0) {
                            showShortToast("设置成功");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }


                });
                ssd.show();
            }
        });


        // 设置车辆开始运动语音提醒语
        ll_light_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the lights-off reminder dialog the same way as the mileage one, with the
                // same EditText and after-show content steps, but from the dialog_baiduline
                // layout.
                final AlertDialog myDialog = new AlertDialog.Builder(
                        Kemu3SpeedSettingActivity.this).create();
                myDialog.setCancelable(false);
                EditText editText = new EditText(Kemu3SpeedSettingActivity.this);
                myDialog.setView(editText);
                myDialog.show();
                View view1 = LayoutInflater.from(Kemu3SpeedSettingActivity.this)
                        .inflate(R.layout.dialog_baiduline, null);
                TextView title = (TextView) view1.findViewById(R.id.title);
                TextView text_unit = (TextView) view1.findViewById(R.id.dialog_input_help);
                final RadioButton advance_check = (RadioButton) view1
                        .findViewById(R.id.advance_check);
                final RadioButton retreat_check = (RadioButton) view1
                        .findViewById(R.id.retreat_check);
                final EditText input_value = (EditText) view1
                        .findViewById(R.id.dialog_input_value);
                final EditText input_content = (EditText) view1
                        .findViewById(R.id.dialog_input_content);

                RelativeLayout dialog_generic_layout_title = (RelativeLayout) view1.findViewById(R.id.dialog_generic_layout_title);

                LinearLayout move = (LinearLayout) view1.findViewById(R.id.move);
                LinearLayout input = (LinearLayout) view1.findViewById(R.id.input);

                myDialog.getWindow().setContentView(view1);
                // Hides the layout's title bar and its move section and shows the input section.
                // It then relabels the shared layout for this setting: advance_check becomes 开启
                // and retreat_check becomes 关闭.
                dialog_generic_layout_title.setVisibility(View.GONE);
                move.setVisibility(View.GONE);
                input.setVisibility(View.VISIBLE);
                title.setText("车辆开始运动之后");
                text_unit.setText("秒钟内发出");
                advance_check.setText("开启");
                retreat_check.setText("关闭");


                //已有配置就显示，否则用默认值

                if (ConfigDao.getConfig("LIGHTS_START_SWITCH") == null) {
                    input_value.setText("5");
                    input_content.setText("请关闭所有灯光");
                    retreat_check.setChecked(true);
                    advance_check.setChecked(false);
                    //点击确定的时候，没有数据自动生成

                } else {
                    Config config = ConfigDao.getConfig("LIGHTS_START_SWITCH");
                    // value1 "Y" checks advance_check, and any other value checks retreat_check.
                    // value2 holds the seconds and value3 the spoken text.
                    if (config.getValue1().equals("Y")) {
                        advance_check.setChecked(true);
                        retreat_check.setChecked(false);
                    } else {
                        retreat_check.setChecked(true);
                        advance_check.setChecked(false);
                    }

                    //填入已保存的值
                    input_value.setText(config.getValue2());
                    input_content.setText(config.getValue3());
                }

                // Same mutual exclusion as the mileage pair: a button turning checked unchecks the
                // other, and events with isChecked false are ignored.
                advance_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (retreat_check.isChecked() == true && isChecked == true) {
                            retreat_check.setChecked(false);
                            advance_check.setChecked(true);

                        } else if (retreat_check.isChecked() == false && isChecked == true) {
                            advance_check.setChecked(true);
                        }
                    }
                });

                retreat_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (advance_check.isChecked() == true && isChecked == true) {
                            advance_check.setChecked(false);
                            retreat_check.setChecked(true);

                        } else if (advance_check.isChecked() == false && isChecked == true) {
                            retreat_check.setChecked(true);
                        }
                    }
                });
                myDialog.getWindow().findViewById(R.id.confirm_off)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String status = advance_check.isChecked() ? "Y" : "N";
                                String value = input_value.getText().toString().trim();
                                String content = input_content.getText().toString().trim();
                                // By Java precedence, this reads: value == null, or (value empty
                                // and content null), or content empty. Since trim() never returns
                                // null, only an empty content triggers this toast. An empty value
                                // with some content goes on to the isNumeric check.
                                if (value == null || (value.equals("") && content == null) || content.equals("")) {
                                    showShortToast("请输入时间或者播报内容！");
                                } else if (!StringUtil.isNumeric(value)) {
                                    showShortToast("请输入数字！");
                                } else if (Integer.valueOf(value) >= 20 || Integer.valueOf(value) < 0) {
                                    showShortToast("请输入0-20内的数字");
                                } else {

                                    // Saved as one record. This row has no label on the main
                                    // screen, so nothing else is refreshed.
                                    Config config = new Config();
                                    config.setKey("LIGHTS_START_SWITCH");
                                    config.setValue1(status);
                                    config.setValue2(value);
                                    config.setValue3(content);
                                    ConfigDao.get(appContext).saveConfig(config);
                                    myDialog.dismiss();
                                }
                            }
                        });

                myDialog.getWindow().findViewById(R.id.cancel_no)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

            }


        });

        // 不合格是否马上播报成绩
        ll_speed_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern, for SPEAK_EXIT_VOICE, whose fallback in initView is "0".
                SingleSelectDialog dialog = new SingleSelectDialog(Kemu3SpeedSettingActivity.this);
                dialog.setTitle("不合格是否马上播报成绩");
                dialog.setItems(new String[]{"播报", "不播"}, text_results.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checked) {
                        text_results.setText(checked);
                        int save = ConfigDao.get(appContext).saveConfig("SPEAK_EXIT_VOICE", checked.equals("播报") ? "1" : "0");
                        if (save > 0) {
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

        //播报后屏幕是否常亮
        LinearLayout btn_screen = (LinearLayout) findViewById(R.id.btn_screen);
        btn_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleSelectDialog ssd = new SingleSelectDialog(Kemu3SpeedSettingActivity.this);
                ssd.setTitle("播报后屏幕是否常亮");
                ssd.setItems(new String[]{"是", "否"}, text_screen.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onClick(int position, String checked) {

                        // Saves "YES" or "NO", the strings initView compares against. The label
                        // changes without any check of the save result.
                        if (checked.equals("是")) {
                            ConfigDao.get().saveConfig("FLAG_KEEP_SCREEN", "YES");
                        } else if (checked.equals("否")) {
                            ConfigDao.get().saveConfig("FLAG_KEEP_SCREEN", "NO");
                        }
                        text_screen.setText(checked);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                ssd.show();
            }
        });

        //启动软件时，播报的内容
        btn_app_start_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits the text spoken at start-up, starting from the label's current text.
                InputDialog inputDialog = new InputDialog(Kemu3SpeedSettingActivity.this);
                inputDialog.setTitle("请输入您想播报的内容");
                inputDialog.setDefaultValue(app_start_tips_value.getText().toString());
                inputDialog.setOnSubmitListener(new InputDialog.onSubmitListener() {
                    @Override
                    public void onSubmit(String content) {
                        // Saves and toasts only when the text changed, so submitting the same text
                        // does nothing. An empty text is accepted and saved.
                        if (!app_start_tips_value.getText().toString().equals(content)) {
                            app_start_tips_value.setText(content);
                            ConfigDao.get(appContext).saveConfig("app_start_welcome_voice", content);
                            UIHelper.ToastMessage(appContext, "设置成功");
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

                inputDialog.show();
            }
        });


        //开始考试语音
        ll_start_exam_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row has no label, so the dialog's starting text is read from config each
                // time it opens, with the default sentence as fallback.
                final InputDialog inputDialog = new InputDialog(Kemu3SpeedSettingActivity.this);
                inputDialog.setTitle("开始考试语音配置");
                inputDialog.setHelpInfo("请输入开始考试语音");
                String start = ConfigDao.get("START_EXAM_SPEED", "请起步，继续完成考试");
                inputDialog.setDefaultValue(start);
                inputDialog.setOnSubmitListener(new InputDialog.onSubmitListener() {
                    @Override
                    public void onSubmit(String content) {
                        // The submitted text is saved unchanged, with no check for empty input.
                        int save = ConfigDao.get(appContext).saveConfig("START_EXAM_SPEED", content);
                        if (save > 0) {
                            showShortToast("设置成功");
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                inputDialog.show();
            }
        });

        //考试完成，提示播报时间
        ll_car_info_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits how many seconds the result announcement takes.
                final InputDialog inputDialog = new InputDialog(Kemu3SpeedSettingActivity.this);
                inputDialog.setTitle("设置成绩播报时间");
                inputDialog.setHelpInfo("请输入播报考试成绩所需的时间,以秒为单位");
                // Strips the 秒 that initView appended, so the field starts with the bare number.
                inputDialog.setDefaultValue(text_car_time.getText().toString().replace("秒", ""));
                inputDialog.setOnSubmitListener(new InputDialog.onSubmitListener() {
                    @Override
                    public void onSubmit(String s) {

                        if (text_car_time.getText() == null || StringUtil.isEmpty(text_car_time.getText().toString())) {
                            return;
                        }

                        String time = String.valueOf(s);
                        // Accepts only integer text of up to 3 characters, and the range check
                        // below then allows 0 to 99. For example, "20" is saved and shown as
                        // "20秒", "150" passes this test but fails the range, and "1000" fails
                        // here.
                        if (!StringUtil.isInt(time) || time.length() > 3) {
                            showShortToast("请输入两位数字");
                            return;
                        }

                        Integer i = Integer.parseInt(time);
                        if (i < 0 || i > 99) {
                            showShortToast("请输入1-100内的数字");
                            return;
                        }

                        int save = ConfigDao.get(appContext).saveConfig("PLAY_RESULT_TIME", s);
                        if (save > 0) {
                            showShortToast("设置成功");
                        }
                        // The label is set even when saveConfig returns zero.
                        text_car_time.setText(s + "秒");
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onCancel() {

                    }


                });

                inputDialog.show();
            }
        });


    }
}
