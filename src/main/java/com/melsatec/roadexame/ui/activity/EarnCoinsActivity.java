/*
 * Gathers the ways to gain coins. It shows the user's coin count and whether today's share is
 * done. Taps on five rows are routed to buying coins, the daily share request, a web page for free
 * coins, the coin history list, or a dialog with the user's special code. The history and code
 * actions read the login user from the app context and do nothing when there is none.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.ShareAsyncTask;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.UIHelper;

public class EarnCoinsActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_my_coin, tv_earn_share;
    private int coach_id;// 数据库中用户的ID
    /**
     * Held as a field so the button listeners set up in dialogCode can dismiss it; each call to
     * dialogCode replaces it with a new dialog.
     */
    private AlertDialog myDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earncoin);
        ConfigDao.get();
        coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));

        LinearLayout headBack = (LinearLayout) findViewById(R.id.head_back);
        headBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        init();
    }

    private void init() {
        tv_my_coin = (TextView) findViewById(R.id.tv_my_coin);
        tv_earn_share = (TextView) findViewById(R.id.tv_earn_share);
        if (appContext.getLoginUser() != null) {
            tv_my_coin.setText(String.valueOf(appContext.getLoginUser()
                    .getCoin()));
        } else {
            // Without a login user the coin count is blanked rather than left at the layout's
            // text.
            tv_my_coin.setText("");
        }
        ConfigDao.get();
        String share_date = ConfigDao
                .get("SHARE_DATE", "0");
        // SHARE_DATE is compared with today formatted as yyyy-MM-dd. Only an exact match marks the
        // share as done, so the default "0" or any other stored day leaves the label unchanged.
        if (share_date.equals(DateUtil.getFormatDate("yyyy-MM-dd"))) {
            tv_earn_share.setText("已完成");
        }
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case fall through with no action.
        int viewId = v.getId();

        switch (viewId) {
            case R.id.rl_earn_coins:// 购买金币
                Intent buyintent = new Intent(this, BuyCoinsActivity.class);
                startActivity(buyintent);
                break;
            case R.id.rl_earn_share:// 每日分享
                // The task is submitted with an empty parameter and no listener, so this screen
                // neither waits for nor shows its result; the done label is set only in init.
                ShareAsyncTask share = new ShareAsyncTask(appContext, "");
                share.submit();
                break;
            case R.id.rl_earn_free:// 免费获取
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://student.example/activity.html");
                intent.putExtra("title", "免费获取金币");
                startActivity(intent);
                break;
            case R.id.rl_coin_history:// 消费历史
                // History needs a login user because that user's id is passed on as the user_id
                // extra; without one the tap does nothing.
                if (((Kemu3AppContext) getApplication()).getLoginUser() == null) {
                    break;
                }
                Intent hisintent = new Intent(getApplication(), CoinHistoryListActivity.class);
                hisintent.putExtra("user_id",((Kemu3AppContext) getApplication()).getLoginUser().getId());
                startActivity(hisintent);
                break;
            case R.id.rl_special_code:// 专属序列号
                dialogCode();
                break;
        }
    }

    public void dialogCode() {
        if (appContext.getLoginUser() == null) {
            return;
        }
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite a view set earlier.
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_confirm, null);
        TextView title = (TextView) view
                .findViewById(R.id.dialog_generic_htv_title);
        TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
        Button btn = (Button) view.findViewById(R.id.dialog_generic_btn_button2);
        myDialog.getWindow().setContentView(view);
        title.setText("序列号");
        info.setText("您的专属序列号是 ："
                + appContext.getLoginUser().getSpecial_code()
                + "\n请关注微信公众号【示例学车】并回复该序列号即可绑定");
        btn.setText("复制");
        // Button1 only closes the dialog. Button2, relabelled for copying, closes it and puts the
        // special code on the clipboard.
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // The code is read from the login user again at tap time, not from the text shown
                // in the dialog.
                UIHelper.copyToClipboard(appContext,appContext.getLoginUser().getSpecial_code());
            }
        });
    }
}
