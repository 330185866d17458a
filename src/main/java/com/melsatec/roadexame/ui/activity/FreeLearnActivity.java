/*
 * Shows an entry screen whose title, button text and image depend on the integer Limit extra, and
 * whose button opens the matching creation screen. A Limit of 2 switches to the limited-offer
 * labels and opens LimitTimeActivity. Any other value, including a missing extra read as 0, keeps
 * the layout defaults and opens FreeLearnAddAddActivity.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.util.UIHelper;

/**
 * 自由时间 FreeLearnActivity
 */
@SuppressWarnings({"static-access", "rawtypes", "unused"})
public class FreeLearnActivity extends BaseActivity {
    private TextView calendar_top_title;
    private TextView tv_free_zy;
    private TextView iv_free_image;
    private Button btn_mfsx_add;

    private int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; calling it afterwards makes
        // the framework throw an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_free_learn);

        // Read before init runs, because init uses limit to choose both the labels and the click
        // target.
        limit = getIntent().getIntExtra("Limit", 0);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init() {
        btn_mfsx_add = (Button) findViewById(R.id.btn_mfsx_add);
        iv_free_image = (TextView) findViewById(R.id.iv_free_image);
        tv_free_zy = (TextView) findViewById(R.id.tv_free_zy);
        calendar_top_title = (TextView) findViewById(R.id.calendar_top_title);
        // Only the value 2 changes the views, and nothing is reset here, so other values rely on
        // what the layout declares.
        if (limit == 2) {
            calendar_top_title.setText("限时优惠");
            btn_mfsx_add.setText("创建限时优惠");
            tv_free_zy.setVisibility(View.VISIBLE);
            iv_free_image.setBackgroundResource(R.drawable.top_xs_image_def);
        }

        btn_mfsx_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // 增加免费时刻
                if (limit == 2) {
                    UIHelper.startActivity(FreeLearnActivity.this, LimitTimeActivity.class);
                } else {
                    UIHelper.startActivity(FreeLearnActivity.this, FreeLearnAddAddActivity.class);
                }
            }
        });

    }
}
