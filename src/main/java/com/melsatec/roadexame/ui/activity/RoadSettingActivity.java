/*
 * Menu screen that opens one of five settings screens for a user. The user id comes from the
 * "user_id" extra; when it is absent, the stored USER_ID config value (default "0") is used,
 * parsed as an int. Clicks are dispatched by view id; the command and deduction screens also
 * receive type KEMU_3, and every target receives user_id.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;

public class RoadSettingActivity extends BaseActivity implements View.OnClickListener{
    private TextView main_head_title;
    private int user_id = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_setting);
        LinearLayout head_back = (LinearLayout) findViewById(R.id.head_back);
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // The fallback is computed even when the extra is present, so a non-numeric stored value
        // throws NumberFormatException either way.
        user_id = intent.getIntExtra("user_id",Integer.parseInt(ConfigDao.get().get("USER_ID","0")));
        initView();
    }


    private void initView() {

        main_head_title = (TextView) findViewById(R.id.main_head_title);
        // The heading comes from the caller's "title" extra.
        main_head_title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        // Each known id only fills the intent; the single startActivity call below launches it.
        switch (v.getId()) {
            case R.id.cmd_setting: //指令设置
                intent.setClass(RoadSettingActivity.this,
                        Kemu3CommandSettingActivity.class);
                intent.putExtra("type", Constants.KEMU_3);
                intent.putExtra("user_id",user_id);
                break;
            case R.id.edit_score: //预设扣分
                intent.setClass(RoadSettingActivity.this,
                        ActivityDeductionList.class);
                intent.putExtra("type",Constants.KEMU_3);
                intent.putExtra("user_id",user_id);
                break;
            case R.id.light_setting: //LED灯设置
                intent.setClass(RoadSettingActivity.this,
                        LightListActivity.class);
                intent.putExtra("user_id",user_id);
                break;
            case R.id.auto_setting: //自动评判设置
                intent.setClass(RoadSettingActivity.this,
                        AutojudgeActivity.class);
                intent.putExtra("user_id",user_id);
                break;
            case R.id.compose_cmd: //自由组合设置
                intent.setClass(RoadSettingActivity.this,
                        ComposeCmdActivity.class);
                intent.putExtra("user_id",user_id);
                break;
            // Clicks on any other view start nothing.
            default:
                return;
        }
        startActivity(intent);
    }
}
