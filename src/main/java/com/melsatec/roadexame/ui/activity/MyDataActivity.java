/*
 * Screen for backing up local data to the cloud, restoring it from there, and opening the route
 * list or route sharing screens. Clicks are dispatched by view id, and backup and restore each ask
 * for confirmation through a ConfirmPopupWindow before starting an async task. Backup gathers
 * local records into one BackupBean, serialises it to JSON and uploads it. Restore downloads a
 * URL-encoded JSON string, decodes it into a BackupBean and hands each non-empty section to its
 * DAO, then records the current user id as ROAD_USERID.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.BackupAllDataAsyncTask;
import com.melsatec.roadexame.asynctask.http.RecoverAllDataAsyncTask;
import com.melsatec.roadexame.bean.BackupBean;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ComposeCmdDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.dao.MsgDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.ui.dialog.ConfirmPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MyDataActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydata);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
            case R.id.ll_data_backup:
                ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
                dia.setInfo("您是否确定将此数据备份到云端?");
                dia.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onButton2Clicked(Button view) {

                    }

                    // Only the first button starts the backup; cancel and the second button leave
                    // everything unchanged.
                    @Override
                    public void onButton1Clicked(Button view) {
                        backupAllData();
                    }
                });
                dia.show(this);
                break;

            case R.id.ll_data_rec:
                showRecDialog();
                break;

            case R.id.ll_data_road:

                startActivity(RoadListActivity.class);
                break;
            case R.id.ll_data_down:

                // With no stored _CITYCODE (default ""), the user must pick a city first, started
                // with request code 9; otherwise the share screen opens directly.
                if (ConfigDao.get().get("_CITYCODE", "").equals("")) {
                    Intent intent = new Intent(this, CitySelectActivity.class);
                    startActivityForResult(intent, 9);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(MyDataActivity.this, RoadShareActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
	}

	private void showRecDialog() {
		ConfirmPopupWindow dialog = new ConfirmPopupWindow(appContext);
		dialog.setInfo("从云端恢复所有数据，确定要进行么？");
		dialog.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onButton2Clicked(Button view) {
			}

			@Override
			public void onButton1Clicked(Button view) {
				// The loading dialog is shown on each progress report and closed on error, or by
				// recoveryAllData once the restore ends.
				RecoverAllDataAsyncTask task = new RecoverAllDataAsyncTask(appContext);
				task.setOnStatusChangeListener(new RecoverAllDataAsyncTask.onStatusChangeListener() {
					@Override
					public void onProgress(String message) {
						MyDataActivity.this.showLoadingDialog(message);
					}

					@Override
					public void onError(String errorMessage) {
						MyDataActivity.this.dismissLoadingDialog();
						UIHelper.ToastMessage(appContext, errorMessage);
					}

					@Override
					public void onSuccessful(String roadString) {
						recoveryAllData(roadString);
					}
				});
				task.submit();
			}
		});
		dialog.show(this);
	}

	private void recoveryAllData(String dataString) {
		String allDataString = null;
		try {
			// The server string is URL-encoded; if decoding throws, a toast is shown and
			// allDataString stays null for the check below.
			allDataString = URLDecoder.decode(dataString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UIHelper.ToastMessage(appContext, "数据结构错误,请联系客服");
		}
		// An empty decoded string means there is no backup, so the loading dialog is closed before
		// returning.
		if (StringUtil.isEmpty(allDataString)) {
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, "当前版本没有备份数据！");
			return;
		}
		if (StringUtil.isEmpty(allDataString)) {
			return;
		}
		// Each section below is restored only when it is present and non-empty; for a missing
		// section, its DAO is not called.
		BackupBean bean = JSON.parseObject(allDataString, BackupBean.class);
		if (bean.getLights() != null && bean.getLights().size() > 0) {
			// 灯实体类
			LightDao.getInstance(appContext).recoveryLight(bean.getLights());

			if (bean.getLights().size() == 9) {
				LightDao.getInstance(appContext).addLight(bean.getLights().get(0).getUid());
			}

		}
		if (bean.getLines() != null && bean.getLines().size() > 0) {
			// 路线实体类
			RoadMapDao.get(appContext).recoveryLine(bean.getLines(), true);
		}
		// 基础指令实体类
		if (bean.getAllcmdBeans() != null && bean.getAllcmdBeans().size() > 0) {
			ComandDao.getInstance(appContext).recoveryCmd(bean.getAllcmdBeans());
		}
		// 组合指令实体类
		if (bean.getComposeCmdDetails() != null && bean.getComposeCmdDetails().size() > 0) {
			ComposeCmdDao.get(appContext).recoveryCompose(bean.getComposeCmdDetails());
		}
		// 扣分指令分类实体类
		if (bean.getKoufenClassifyBeans() != null && bean.getKoufenClassifyBeans().size() > 0) {
			SubDao.get(appContext).recovery(bean.getKoufenClassifyBeans());
		}

		// 灯间规则实体类及其关系实体类
		if (bean.getAllJudges() != null && bean.getAllJudges().size() > 0) {
			// Rules and their relations are restored in one call; only the rule list is checked
			// for content.
			JudgDao.getInstance(appContext).recovery(bean.getAllJudges(), bean.getAllRelas());
		}

		// 配置信息实体类
		if (bean.getConfigs() != null && bean.getConfigs().size() > 0) {
			ConfigDao.get().recoveryConfig(bean.getConfigs());
		}

		// 消息实体类
		if (bean.getMsgs() != null && bean.getMsgs().size() > 0) {
			MsgDao.getInstance(appContext).recoveryMsg(bean.getMsgs());
		}

		// 全局实体类
		if (bean.getGlobals() != null && bean.getGlobals().size() > 0) {
			// USER_ID is read after the config section has been restored, so it reflects the
			// config store as it is now. With globals present, they are restored and then
			// initDataBack runs for the user; otherwise initData is called for the user instead.
			GlobalDao.getInstance(appContext).recoveryGlobal(bean.getGlobals());
			GlobalDao.getInstance(appContext).initDataBack(Integer.parseInt(ConfigDao.get().get("USER_ID", "0")), bean.getGlobals());
		} else {
			GlobalDao.getInstance(appContext).initData(Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));
		}
		// 新版本指令
		if (bean.getAllcmd2Beans() != null && bean.getAllcmd2Beans().size() > 0) {
			ComandDao.getInstance(appContext).recoveryCmd2(bean.getAllcmd2Beans());
		}

		// After each restore that gets this far, the current USER_ID is stored as ROAD_USERID.
		String userid = ConfigDao.get().get("USER_ID", "0");
		ConfigDao.get(appContext).saveConfig("ROAD_USERID", userid);

		dismissLoadingDialog();
		Toast.makeText(appContext, "恢复成功", 500).show();
	}

	private void backupAllData() {
		// Composed once and final, so the confirm callback uploads exactly this snapshot.
		final BackupBean bean = BackupBean.composeBean(appContext);
		// With no local routes, the prompt warns that continuing clears all cloud routes, and the
		// same bean is uploaded only after the first button is pressed.
		if (bean.getLines() == null || bean.getLines().size() == 0) {
			ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
			dia.setInfo("检测到本地没有任何路线数据，继续会清除云端所有路线，确定要进行么?");
			dia.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onButton2Clicked(Button view) {
				}

				@Override
				public void onButton1Clicked(Button view) {
					doBackupData(bean);
				}
			});
			dia.show(this);
		} else {
			doBackupData(bean);
		}
	}

	private void doBackupData(BackupBean bean) {
		// 将对象转换为字符串
		String backString = StringUtil.getJsonStringFromObj(bean);
		backString = backString.replaceAll("\n", "\\n");
		BackupAllDataAsyncTask task = new BackupAllDataAsyncTask(appContext, backString);
		task.setOnStatusChangeListener(new BackupAllDataAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				// The task's own progress message is ignored in favour of a fixed text.
				MyDataActivity.this.showLoadingDialog("正在备份数据，请稍候~");
			}

			@Override
			public void onError(String errorMessage) {
				MyDataActivity.this.dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int user_coins) {
				// On success the loading dialog is closed and a confirmation toast shown; the
				// returned coin count is not displayed.
				MyDataActivity.this.dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "数据备份成功");
			}
		});
		task.submit();
	}
}
