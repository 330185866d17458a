/*
 * Runs a manual exam-announcement screen for subject 2 or 3: a grid of voice commands loaded from
 * ComandDao, a deduction drawer, and a running score that starts at 100. Choosing a deduction in
 * KoufenSliderInitializer calls addKouFenItem, which lowers score and may speak the item; the
 * speak-result action plays every deduction with a pass flag, then resets the list and the score.
 * Tapping a grid command speaks it through XunfeiTts, optionally followed by a delayed answer tip,
 * or, when opened with type kemu3auto, hands the command id back to the caller. initView must run
 * before initKouFenList, which uses the list view it finds.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.Kemu3ManuallyGridAdapter;
import com.melsatec.roadexame.adapter.ManuallyKoufenListAdapter;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.judgment.Examination;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.KoufenSliderInitializer;
import com.melsatec.roadexame.widget.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManuallyVioceActivity extends BaseActivity {
    /**
     * Replaced by the "kemu" intent extra; it selects the title, the command class in the grid
     * query, the settings screen and the pass mark.
     */
    private int kemu = Constants.KEMU_3;
    /**
     * When true, each deduction is spoken as soon as it is added; read from
     * kemu3_autoplay_result_immediately, default "1".
     */
    boolean is_sub_immediately = false;
    /**
     * Running score: each deduction subtracts its points, and the speak-result action resets it to
     * 100.
     */
    private int score = 100;
    private String type = "";
    /**
     * Enables the delayed answer tip after a command is spoken; read from kemu3_tips_operate,
     * default "1".
     */
    boolean isOpereateTips = true;
    List<KoufenItemBean> koufenList;
    /**
     * Light-exam entries for uid, reloaded in onResume; the light-exam grid cell picks one of them
     * at random.
     */
    List<LightBean> allLightBeans;
    private ManuallyKoufenListAdapter manuallyKoufenListAdapter;
    private ListView koufen_listview;
    private TextView exam_result;
    private Examination examResult;
    private LinearLayout koufen_detail;
    private LightDao lightDao;
    /**
     * User whose commands and lights are shown: the user_id intent extra, or the configured
     * USER_ID when the extra is absent.
     */
    private int uid;
    private LinearLayout koufen_detail2;

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.manually_voice);
        examResult = new Examination(appContext, null);
        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            this.kemu = localBundle.getInt("kemu", Constants.KEMU_3);
        }
        lightDao = new LightDao(this);
        ((TextView) findViewById(R.id.head_title))
                .setText(this.kemu == Constants.KEMU_2 ? "科目二语音播报" : "科目三语音播报");
        this.type = this.getIntent().getStringExtra("type");
        Intent localIntent = getIntent();
        ConfigDao.get();
        this.uid = localIntent.getIntExtra("user_id",
                Integer.parseInt(ConfigDao.get("USER_ID", "0")));
        // initGrid reads type and uid, so both are set before it runs.
        this.initGrid();
        this.initView();
        this.initKouFenList();
        this.is_sub_immediately = ConfigDao.get(
                "kemu3_autoplay_result_immediately", "1").equalsIgnoreCase("1");
        // Unless FLAG_KEEP_SCREEN is "NO", window flag 128 (keep screen on) is added so the
        // display stays lit during the exam.
        if (!ConfigDao.get("FLAG_KEEP_SCREEN", "YES").equals("NO")) {
            this.getWindow().addFlags(128);
        }
        ConfigDao.get(appContext);
        this.isOpereateTips = "1".equals(ConfigDao.get("kemu3_tips_operate", "1"));
    }

    protected void onResume() {
        super.onResume();
        // Reloading here makes lights added on another screen available as soon as the user comes
        // back.
        allLightBeans = lightDao.findAllLines(this.uid);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Trace.e("发现屏幕旋转" + examResult.getScore());
        // Re-inflating replaces every view, so all init steps run again. initKouFenList keeps the
        // existing deduction list, and score keeps its value.
        setContentView(R.layout.manually_voice);
        initGrid();
        initView();
        initKouFenList();
    }

    private void initKouFenList() {
        // The list is created only once, so a rotation rebuilds the adapter around the same
        // deductions instead of losing them.
        if (koufenList == null) {
            koufenList = new ArrayList<KoufenItemBean>();
        }
        manuallyKoufenListAdapter = new ManuallyKoufenListAdapter(appContext,
                this.koufenList);
        koufen_listview.setAdapter(manuallyKoufenListAdapter);
        koufen_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

            }
        });
    }

    private void addKouFenItem(KoufenItemBean kouFenItem) {
        // Example: with score 100 and an item worth 10, the score becomes 90 and the label reads
        // 目前得分90分; no lower bound is applied, so enough deductions take it below zero.
        koufenList.add(kouFenItem);
        if (this.is_sub_immediately) {
            XunfeiTts.get(appContext).play(kouFenItem.getContent());
        }
        manuallyKoufenListAdapter.notifyDataSetChanged();
        score -= kouFenItem.getScore();
        this.exam_result.setText("目前得分" + this.score + "分");
    }

    private void initView() {
        this.exam_result = (TextView) findViewById(R.id.exam_result);
        this.exam_result.setText("目前得分" + this.score + "分");
        this.koufen_listview = (ListView) findViewById(R.id.kemu3_koufen_listview);
        this.koufen_detail = (LinearLayout) findViewById(R.id.koufen_detail);
        MultiDirectionSlidingDrawer koufen_drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.koufen_drawer);
        // Copied into a local so the anonymous listeners below can capture it.
        int kemu = this.kemu;
        ConfigDao.get();
        int userId = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
        KoufenSliderInitializer kemu3KoufenSlider = new KoufenSliderInitializer(
                koufen_drawer, kemu, userId);
        LinearLayout btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);
        btn_header_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout btn_header_right = (LinearLayout) findViewById(R.id.btn_header_right);
        btn_header_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (kemu == Constants.KEMU_2) {
                    startActivity(Kemu2SettingActivity.class);
                } else {
                    startActivity(Kemu3SettingActivity.class);
                }
            }
        });
        kemu3KoufenSlider.setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {

            @Override
            public void onSelected(KoufenItemBean kouFenItem) {
                addKouFenItem(kouFenItem);
            }

            @Override
            public void onSpeekResultClick() {
                int hgfs;
                // The pass mark is km2hgfs (default 80) for subject 2 and hgfs (default 90)
                // otherwise. A score at the mark passes.
                if (kemu == Constants.KEMU_2) {
                    hgfs = Integer.parseInt(ConfigDao.get("km2hgfs", "80"));
                } else {
                    hgfs = Integer.parseInt(ConfigDao.get("hgfs", "90"));
                }
                // Example: in subject 3 with the default mark 90, a score of 85 is played with
                // false. The list and score are cleared only after play has been called with them.
                XunfeiTts.get(appContext).play(koufenList, score >= hgfs);
                koufenList.clear();
                manuallyKoufenListAdapter.notifyDataSetChanged();
                score = 100;
                exam_result.setText("目前得分" + score + "分");
            }
        });
        // 2 is Configuration.ORIENTATION_LANDSCAPE; koufen_detail2 is looked up and wired only in
        // that orientation.
        int flag = this.getResources().getConfiguration().orientation;
        // 当时横屏时
        if (flag == 2) {
            this.koufen_detail2 = (LinearLayout) findViewById(R.id.koufen_detail2);
            koufen_detail2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Restores the full landscape panel that the koufen_detail toggle swaps out.
                    findViewById(R.id.koufen_land).setVisibility(View.VISIBLE);
                    findViewById(R.id.koufen_land2).setVisibility(View.GONE);
                    koufen_listview.setVisibility(View.VISIBLE);
                    findViewById(R.id.koufen_drawer).setVisibility(
                            View.VISIBLE);
                }
            });
        }
        koufen_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the deduction list and drawer together. When hiding in landscape,
                // koufen_land is swapped for koufen_land2 and the current score text is copied to
                // exam_result2 so it stays visible.
                if (koufen_listview.getVisibility() == View.GONE) {
                    koufen_listview.setVisibility(View.VISIBLE);
                    findViewById(R.id.koufen_drawer).setVisibility(View.VISIBLE);
                } else {
                    koufen_listview.setVisibility(View.GONE);
                    findViewById(R.id.koufen_drawer).setVisibility(View.GONE);
                    //横屏时要隐藏部分。
                    int flag = getResources().getConfiguration().orientation;
                    if (flag == 2) {
                        findViewById(R.id.koufen_land).setVisibility(
                                View.GONE);
                        findViewById(R.id.koufen_land2).setVisibility(
                                View.VISIBLE);
                        TextView exam_result2 = (TextView) findViewById(R.id.exam_result2);
                        exam_result2.setText(exam_result.getText());
                    }
                }
            }
        });
    }

    private void initGrid() {
        final GridView gridview = (GridView) findViewById(R.id.kemu3_manually_gridview);
        List<CommandBean> allCmdList = new ArrayList<CommandBean>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Query filter: is_hidden 1, the subject as a_classify, and the user; kemu3auto mode
        // passes the int uid, and other modes pass the configured USER_ID string.
        map.put("is_hidden", 1);
        map.put("a_classify", kemu);
        if (this.type != null && this.type.equals("kemu3auto")) {
            map.put("user_id", this.uid);
        } else {
            ConfigDao.get();
            map.put("user_id", ConfigDao.get("USER_ID", "0"));
        }
        List<CommandBean> cmdList = ComandDao.getInstance(appContext)
                .findCmdByCondition(map);
        ConfigDao.get();
        String light_exam = ConfigDao.get("kemu3_light_halt_exam", "否");
        // 灯光考试只有三部分有。
        if (light_exam.equals("是") && this.kemu == Constants.KEMU_3) {
            CommandBean commandBean = new CommandBean();
            commandBean.setName("灯光考试");
            commandBean.setBackgroundColor("3");
            commandBean
                    .setNo(String.valueOf(R.drawable.icon_lights_white));
            allCmdList.add(commandBean);
        } else if (light_exam.equals("否")) {

        }
        allCmdList.addAll(cmdList);
        final List<CommandBean> allCmdListFinal = allCmdList;
        final Kemu3ManuallyGridAdapter adapter = new Kemu3ManuallyGridAdapter(
                ManuallyVioceActivity.this, allCmdList);
        gridview.setAdapter(adapter);
        gridview.setSelector(new ColorDrawable(0));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                // A cell without a tag shows an error toast and does nothing else.
                if (view.getTag() != null) {
                    // The light-exam cell is recognised by name, so a stored command with the same
                    // name is handled the same way.
                    if (allCmdListFinal.get(position).getName()
                            .equals("灯光考试")) {
                        if (allLightBeans == null
                                || allLightBeans.size() == 0) {
                            UIHelper.ToastMessage(appContext, "您还没有灯光考试，请先添加!");
                        } else {
                            // (int)(size * Math.random()) gives an index from 0 to size-1; with 3
                            // lights, a random value of 0.7 picks index 2.
                            XunfeiTts
                                    .get(appContext)
                                    .play(allLightBeans.get((int) (allLightBeans
                                            .size() * Math.random())));
                        }
                    }
                    else{
                        // In kemu3auto mode a tap selects instead of playing: the command id is
                        // returned with result code 1 and the screen closes.
                        if (type != null && type.equals("kemu3auto")) {
                            Intent intent = new Intent();
                            intent.putExtra("commandBean",
                                    allCmdListFinal.get(position).get_id());
                            setResult(1, intent);
                            finish();
                        } else {
                            XunfeiTts.get(appContext).play(
                                    (CommandBean) view.getTag(), "hand");
                            // 开启提示操作。
                            if (isOpereateTips
                                    && !StringUtil.isEmpty(((CommandBean) view
                                            .getTag()).getAnswer())) {
                                // The tip waits 4 s when the command has a file path; otherwise it
                                // waits for the estimated speaking time of the voice text plus 1
                                // s.
                                int t = 4;
                                if (StringUtil.isEmpty(((CommandBean) view
                                        .getTag()).getFilePath()))
                                    t = caculatePauseTime(((CommandBean) view
                                            .getTag()).getVoice()) + 1;
                                // The Runnable reads view.getTag() when it fires, so it speaks the
                                // answer of whichever command the cell holds at that moment.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        XunfeiTts.get(appContext).play(
                                                ((CommandBean) view.getTag())
                                                        .getAnswer(), "tips");
                                    }
                                }, t * 1000);
                            }
                        }
                    
                    }
                } else {
                    UIHelper.ToastMessage(appContext, "系统错误,请重启软件!");
                }
            }
        });
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press opens the editor for the cell's command and its owner; returning
                // true consumes the press, so the tap listener does not also fire.
                Intent intent = new Intent(ManuallyVioceActivity.this,
                        EditManuallyVoiceCommandActivity.class);
                intent.putExtra("command_id", ((CommandBean) v.getTag()).get_id());
                intent.putExtra("user_id", ((CommandBean) v.getTag()).getUid());
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * 计算提示等待时间
     */
    private int caculatePauseTime(String str) {
        /**
         * 停顿的时间
         */
        int pause_time = 0;
        // Estimate: one second for each 【停顿】 marker plus one second for every 4 characters of the
        // remaining text, using integer division. Example: "abcdefgh【停顿】ij" splits into 2 parts,
        // giving 1 s, and its 10 remaining characters give 2 s, for 3 s in total.
        if (str.contains("【停顿】")) {
            // The limit -1 keeps trailing empty strings, so a marker at the very end counts too:
            // "abcd【停顿】" gives 2 parts and 1 s of pause.
            String[] arr = str.split("【停顿】", -1);
            for (String s : arr) {
                // 一个新的代表1秒的停顿
                pause_time++;
            }
            // The markers split the text into one more part than there are markers, so one second
            // is taken off.
            pause_time--;
        }
        return pause_time + str.replaceAll("【停顿】", "").length() / 4;
    }
}
