/*
 * First autoplay-guide screen: it speaks a prompt, flashes the start button and decides where the
 * user goes next. The start button opens ActivityAutoplayGuard2 directly when the VERSION_TYPE
 * config is "N". Otherwise it does so only once appContext has a logged-in user, and opens
 * ActivityLogin for request 10010 when there is none. The header's right button and the confirmed
 * skip dialog both jump to one of eight Kemu3 auto screens chosen by the SELECT_UI config, and
 * skipping also stores a per-version skip flag. onActivityResult announces whether that login
 * attempt left a user in place.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.NetWorkHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.ViewUtils;
import com.melsatec.roadexame.view.ConfirmDialog;

public class ActivityAutoplayGuard1 extends BaseActivity {
    private Button btn_start;
    private TextView skip_guard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoplay_guard_1);
        LinearLayout back = (LinearLayout) findViewById(R.id.setting_head_left_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right header button skips the guide without storing the permanent skip flag, unlike
        // the confirm-dialog path below.
        LinearLayout start_location = (LinearLayout) findViewById(R.id.setting_head_right_btn);
        start_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SELECT_UI defaults to "1" when unset, so an unconfigured app opens
                // Kemu3AutoActivity; a value outside "1".."8" starts nothing, yet finish() below
                // still closes this screen.
                String selsct = ConfigDao.get("SELECT_UI", "1");
                if (selsct.equals("1")) {
                    UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoActivity.class);
                } else if (selsct.equals("2")) {
                    UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoDuolunActivity.class);
                } else if (selsct.equals("3")) {
                    UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoSanLianActivity.class);
                } else if (selsct.equals("4")) {
                    UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3autoJingyingActivity.class);
                } else if (selsct.equals("5")) {
                    UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoAnHuiActivity.class);
                } else if (selsct.equals("6")) {
                    UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3autoJiaCiJieActivity.class);
                } else if (selsct.equals("7")) {
                    UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3autoBoAiActivity.class);
                } else if (selsct.equals("8")) {
                    UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoBeiZhouActivity.class);
                }

                // Finishing drops this guide from the back stack, so Back from the chosen auto
                // screen does not return here.
                finish();
            }
        });

        initView();
        initAction();
        // The prompt asks the user to press the start button, which startFlick then highlights;
        // initView must have bound btn_start before this line.
        XunfeiTts.get(appContext).play("现在开始自动播报环境准备,请点击开始按钮.");
        ViewUtils.startFlick(btn_start);
    }


    private void initView() {
        btn_start = (Button) findViewById(R.id.btn_start);
        skip_guard = (TextView) findViewById(R.id.skip_guard);
    }

    private void initAction() {

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VERSION_TYPE defaults to "Y", so only an explicit "N" bypasses the login and
                // network checks.
                if (ConfigDao.get("VERSION_TYPE", "Y").equals("N")) {
                    Intent intent = new Intent(appContext, ActivityAutoplayGuard2.class);
                    startActivity(intent);
                    finish();
                } else {
                    //联网版判断网络是否联通
                    if (appContext.getLoginUser() == null && !NetWorkHelper.isNetworkConnected(appContext)) {
                        // Reached only with no logged-in user and no network; the user stays on
                        // this screen and can press start again.
                        UIHelper.ToastMessage(appContext, "未发现可用的网络,请先打开网络," +
                                "软件仅消耗极少的数据流量.", true);
                    } else if (appContext.getLoginUser() == null) {
                        // Login is opened for a result so onActivityResult can re-check the user
                        // on return; this screen is deliberately not finished here.
                        Intent intent = new Intent(appContext, ActivityLogin.class);
                        startActivityForResult(intent, 10010);
                        XunfeiTts.get(appContext).play("您还未登陆,请先登陆.没有帐号请注册");
                    } else {
                        // Already logged in, so the guide moves on and this screen leaves the back
                        // stack.
                        Intent intent = new Intent(appContext, ActivityAutoplayGuard2.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        skip_guard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(ActivityAutoplayGuard1.this);
                confirmDialog.setInfo("您确定真的熟悉了播报流程?熟悉了就可以跳过.");
                confirmDialog.setTitle("真的跳过?");
                confirmDialog.setLeftButton("取消");
                confirmDialog.setRightButton("确定");
                confirmDialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {
                    @Override
                    public void onSubmit(int buttonLeftOrRight) {
                        // Only button value 1 performs the skip; any other value, and onDismiss,
                        // leave this screen as it is.
                        if (buttonLeftOrRight == 1) {
                            // The key has appContext.getVersion() appended, so the flag is stored
                            // per app version: if getVersion() gave 12 the key would be
                            // kemu3_skip_guard_permanent12, and another version would read a
                            // different key.
                            ConfigDao.get(appContext).saveConfig("kemu3_skip_guard_permanent"
                                    +appContext.getVersion(), "1");
                            // Same SELECT_UI routing as the right header button; both chains must
                            // list the same screens when one is added.
                            String selsct = ConfigDao.get("SELECT_UI", "1");
                            if (selsct.equals("1")) {
                                UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoActivity.class);
                            } else if (selsct.equals("2")) {
                                UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoDuolunActivity.class);
                            } else if (selsct.equals("3")) {
                                UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoSanLianActivity.class);
                            } else if (selsct.equals("4")) {
                                UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3autoJingyingActivity.class);
                            } else if (selsct.equals("5")) {
                                UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoAnHuiActivity.class);
                            } else if (selsct.equals("6")) {
                                UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3autoJiaCiJieActivity.class);
                            } else if (selsct.equals("7")) {
                                UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3autoBoAiActivity.class);
                            } else if (selsct.equals("8")) {
                                UIHelper.startActivity(ActivityAutoplayGuard1.this, Kemu3AutoBeiZhouActivity.class);
                            }
                            finish();
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                confirmDialog.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Trace.e("LoginFragment onResume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10010 matches the request code used for ActivityLogin; resultCode is not checked, and
        // login state is read from appContext, so a cancelled login and a failed one produce the
        // same message.
        if (requestCode == 10010) {
            if (appContext.getLoginUser() == null) {
                XunfeiTts.get(appContext).play("未成功登陆,自动播报功能将无法继续,请点击开始按钮再次登陆.");
            } else {
                XunfeiTts.get(appContext).play("恭喜您,登陆成功,请点击开始按钮继续操作.");
            }
        }
    }


}
