/*
 * Plays spoken light commands for a night-driving light exercise. initView loads the current
 * user's LightBeans into allLightBeans and shows them in a grid, one cell per bean in the same
 * order, and tapping a cell plays that bean through XunfeiTts. initAllLight then collects the
 * distinct inner phrases of every bean's content. playRandom places up to five of those phrases
 * between a fixed intro and closing and plays them as one LightBean. initAllLight needs
 * allLightBeans to be filled first, and onCreate's call order ensures this.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.tts.XunfeiTts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class LightVoiceActivity extends BaseActivity {
    Activity activity;
    List<LightBean> allLightBeans;
    List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter mSimpleAdapter;
    private String command;
    private GridView lightvoice_grid;
    private LinearLayout img_start1, img_start2, img_start3, img_start4,
            img_start5, img_start6, img_start7, img_start8, img_start9,
            img_start10, img_start11, img_start12, img_finish, img_random;
    private int halt_time = Constants.HALT_TIME;
    private LightDao lightDao;
    private int LIGHT_STATUS = Constants.LIGHT_STATUS_STOP;

    ConfigDao dao;
    private List<String> allLight = new ArrayList<String>();
    RelativeLayout rAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light);
        activity = this;
        dao = new ConfigDao(activity);
        lightDao = new LightDao(this);

        LinearLayout btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);
        btn_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightVoiceActivity.this.finish();
            }
        });
        LinearLayout btn_header_right = (LinearLayout) findViewById(R.id.btn_header_right);
        btn_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LightCommandSettingActivity.class);
            }
        });

        initView();

        // 初始化所有模拟灯光数据
        initAllLight();

        // The screen stays on unless the FLAG_KEEP_SCREEN setting is exactly "NO". A missing
        // setting counts as "YES".
        if (!ConfigDao.get("FLAG_KEEP_SCREEN", "YES").equals("NO")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * @Description 初始化控件
     */
    private void initView() {
        lightvoice_grid = (GridView) findViewById(R.id.lightvoice_grid);
        initData();
        // Each grid cell shows only the name key. A grid position indexes allLightBeans directly
        // because initData adds one map per bean in order.
        mSimpleAdapter = new SimpleAdapter(this, data, R.layout.light_voice_item, new String[]{"name"}, new int[]{R.id.l_name});
        // A transparent selector hides the default highlight on tapped cells.
        lightvoice_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lightvoice_grid.setAdapter(mSimpleAdapter);
        lightvoice_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                XunfeiTts.get(appContext).play(allLightBeans.get(position));
            }
        });
        // 停止播放
        img_finish = (LinearLayout) findViewById(R.id.img_finish);
        img_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XunfeiTts.get(appContext).stop();
            }
        });
        // 随机播放一个灯光口令
        img_random = (LinearLayout) findViewById(R.id.img_random);
        img_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playRandom();
            }
        });
    }

    private void initAllLight() {
        for (LightBean bean : allLightBeans) {
            String[] lightArr = new String[]{};
            if (bean.getContent() != null) {
                lightArr = bean.getContent().split(";");
            }
            // Content is split on ';' and the first and last segments are skipped. For example,
            // "a;b;c;d" adds b and c, and content with fewer than three segments adds nothing.
            // Each phrase is kept once across all beans.
            for (int i = 1; i < lightArr.length - 1; i++) {
                // 判断是否存在，则添加
                if (!allLight.contains(lightArr[i])) {
                    allLight.add(lightArr[i]);
                }
            }
        }
    }

    private void playRandom() {
        StringBuffer randLight = new StringBuffer("下面将进行模拟夜间行驶灯光的考试,请在5秒内作出相应的灯光操作;请开启前照灯;\n");
        // Offsets already drawn are kept here. A repeated draw is skipped, not redrawn, so five
        // draws give five or fewer distinct phrases in draw order.
        List<Integer> cnt = new ArrayList<Integer>();
        // 随机生成5个
        if (null != allLight && allLight.size() > 0) {
            for (int i = 0; i < 5; i++) {
                // nextInt(bound) returns 0 to size-1. With 4 phrases, offsets 0 to 3 are drawn.
                // With only one phrase, bound is 1 and that phrase is played.
                int bound = allLight.size();
                if (bound <= 0) {
                    return;
                }
                int offset = new Random().nextInt(bound);
                if (!cnt.contains(offset)) {
                    cnt.add(offset);
                    String light = allLight.get(offset);
                    randLight.append(light);
                    randLight.append(";");
                }
            }
        }

        // The closing phrase is appended even when allLight is empty, so the intro and closing
        // still play.
        randLight.append("模拟夜间考试完成，请关闭所有灯光," + "请起步"
                + "," + "继续完成考试");

        // The random sequence is wrapped in a new LightBean so it plays through the same
        // XunfeiTts.play call as a grid tap.
        LightBean randomBean = new LightBean();
        randomBean.setContent(randLight.toString());
        XunfeiTts.get(appContext).play(randomBean);
    }

    private void initData() {
        ConfigDao.get();
        allLightBeans = lightDao.findAllLines(Integer.parseInt(ConfigDao.get("USER_ID", "0")));
        data.clear();
        if (allLightBeans != null && allLightBeans.size() > 0) {
            for (LightBean light : allLightBeans) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Display names replace 灯光指令 with 灯光. Only the name and owner go into the map.
                String name = light.getName().replace("灯光指令", "灯光");
                map.put("name", name);
                map.put("user_id", light.getUid());
                data.add(map);
            }
        }
    }
}
