/*
 * App update flow driven by a server-supplied UpdataBean. checkUpdate stores the bean and, when
 * its update flag is "Yes", updateApp passes the download URL, version, changelog and size to the
 * UpdateAppUtils library, which shows the prompt and downloads. A second path starts at
 * showNoticeDialog, which shows a custom layout whose confirm button leads to isNetwork. isNetwork
 * saves the URL through ConfigDao and starts UpdateService right away on Wi-Fi, or after a confirm
 * dialog on other networks. Both paths read the same updateBean field, so checkUpdate must run
 * first for them to see real data.
 */
package com.melsatec.roadexame.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.Api;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.UpdataBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.service.UpdateService;
import com.melsatec.roadexame.view.ConfirmDialog;

import java.text.DecimalFormat;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class UpdateManager {
    // 上下文
    private Context mContext;
    /**
     * The constructor sets an empty bean, and checkUpdate replaces it; the dialog and download
     * methods read its fields, so calling them earlier reads an empty bean.
     */
    private UpdataBean updateBean;

    // 更新dialog
    private AlertDialog myDialog = null;

    public UpdateManager(Context context) {
        this.mContext = context;
        updateBean = new UpdataBean();
    }

    /**
     * 检查更新
     */
    public void checkUpdate(UpdataBean bean) {
        updateBean = bean;
        // equals is called on the field, so a null update value throws; the match is
        // case-sensitive, so "yes" takes the no-update branch.
        if (bean.getUpdate().equals("Yes")) {
            updateApp();
        } else {
            System.out.println("---无更新");
        }
    }

    private void showNoticeDialog() {

        // The content view is set on the window after show().
        myDialog = new AlertDialog.Builder(mContext).create();
        // This dialog cannot be cancelled, so only its buttons close it.
        myDialog.setCancelable(false);
        myDialog.show();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.update_dialog, null);

        Button update_no = (Button) view.findViewById(R.id.update_no);
        TextView version = (TextView) view
                .findViewById(R.id.update_versionCode);
        TextView name = (TextView) view.findViewById(R.id.update_name);
        TextView size = (TextView) view.findViewById(R.id.update_size);

        myDialog.getWindow().setContentView(view);

        version.setText("最新版本：" + updateBean.getNew_version());

        DecimalFormat df = new DecimalFormat("#.00");
        // The size string is read as bytes: "5242880" / 1024 / 1024 = 5.0, shown as "5.00". A
        // non-numeric value throws NumberFormatException, and 0.5 shows as ".50" because "#"
        // prints no leading zero.
        String dd = df.format(Double.valueOf(updateBean.getTarget_size())
                / 1024 / 1024);

        size.setText("文件大小：" + dd + "MB");

        // Each '#' in the changelog becomes a line break, so "a#b" shows on two lines.
        name.setText(updateBean.getUpdate_log().replaceAll("#", "\n"));

        // For a forced update the update_no button is changed, and the confirm button still closes
        // the dialog and starts the download.
        if (updateBean.getIs_force().equals("Yes")) {
            update_no.setVisibility(8);
        }

        myDialog.getWindow().findViewById(R.id.update_off)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        isNetwork();
                    }
                });
        myDialog.getWindow().findViewById(R.id.update_no)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });

    }

    public void isNetwork() {

        if (!NetWorkHelper.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "请打开无线局域网连接!", Toast.LENGTH_LONG).show();
        } else {
            // Both branches save the prefixed URL under DOWNLOAD_URL first. The Wi-Fi intent
            // carries no extras, while the confirm branch adds titleId and url.
            final String url = "http://" + updateBean.getApk_url();
            ConfigDao.get().saveConfig("DOWNLOAD_URL", url);
            if (Api.isWifi(mContext)) {
                Intent updateIntent = new Intent(mContext, UpdateService.class);
                mContext.startService(updateIntent);
            } else {

                ConfirmDialog dialog = new ConfirmDialog(mContext);
                dialog.setTitle("下载提示");
                dialog.setInfo("下载将消耗较大流量,建议在WIFI环境中下载.");
                dialog.setLeftButton("取消下载");
                dialog.setRightButton("继续下载");
                dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onSubmit(int left_or_right) {
                        // Only the value 1 starts the download; any other choice just closes the
                        // dialog.
                        if (left_or_right == 1) {
                            Intent updateIntent = new Intent(mContext,
                                    UpdateService.class);
                            updateIntent.putExtra("titleId", R.string.app_name);
                            updateIntent.putExtra("url", url);

                            mContext.startService(updateIntent);
                        }

                    }
                });
                dialog.show();
            }
        }

    }

    public void updateApp() {

        String apkUrl = "http://" + updateBean.getApk_url();
        UpdateConfig updateConfig = new UpdateConfig();
        // The library is asked to check Wi-Fi itself; this path does not call isNetwork.
        updateConfig.setCheckWifi(true);
        updateConfig.setNotifyImgRes(R.drawable.app);
        updateConfig.setApkSaveName("kemu3");
        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("SIMPLE");
        uiConfig.setUpdateLogoImgRes(R.drawable.app);
        uiConfig.setUpdateBtnText("立即更新");
        uiConfig.setUpdateBtnBgRes(R.drawable._btn_green_n);
        uiConfig.setCancelBtnText("以后再说");
        uiConfig.setDownloadingBtnText("示例应用下载中");

        DecimalFormat df = new DecimalFormat("#.00");
        String dd = df.format(Double.valueOf(updateBean.getTarget_size())
                / 1024 / 1024);

        // The content joins version, changelog ('#' turned into line breaks) and the MB size from
        // the same formula as the dialog; update() starts the library's flow.
        UpdateAppUtils.getInstance()
                .apkUrl(apkUrl)
                .updateTitle("发现新版本")
                .updateContent("最新版本：" + updateBean.getNew_version() + "\n\n更新内容\n" + updateBean.getUpdate_log().replaceAll("#", "\n") + "\n\n文件大小：" + dd + "MB")
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .update();

    }

}
