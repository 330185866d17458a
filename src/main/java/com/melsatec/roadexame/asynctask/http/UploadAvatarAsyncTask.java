/*
 * Uploads a local image file as the logged-in user's avatar and hands the parsed UserInfo reply to
 * a listener on the thread that created the task. On a worker thread, submit checks for a login, a
 * non-empty path and an existing file. It then posts code 0, calls doAction for a multipart POST,
 * and sends code 1 with the UserInfo or code -1 with an error text. The handler passes unhandled
 * messages to onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传用户头像
 * 
 * 
 */
public class UploadAvatarAsyncTask extends BaseAsyncTask{

	/**
	 * 用来返回检测后的结果
	 */
	public interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(UserInfo userInfo);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	
	private String protraitPath;

	public UploadAvatarAsyncTask(AppContext mContext,String protraitPath) {
		super(mContext);
		// getHandler runs before the path is stored; the handler only needs the listener field,
		// which is read when a message arrives.
		handler = getHandler();
		this.protraitPath = protraitPath;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null)
						return;

					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// Only the code-1 message carries a UserInfo, and it reaches this cast
						// when processBaseListener does not consume it.
						mOnStatusChangeListener.onSuccessful((UserInfo) msg.obj);
					}

				}
			};
		}
		return handler;
	}

	@Override
	public void submit() {
		new Thread() {
			public void run() {
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "用户不存在");
					return;
				}
				
				if(StringUtil.isEmpty(protraitPath)){
					sendMessage(-1, "头像数据不存在");
					return;
				}

				// The file is checked here so a missing file is reported before any network work.
				// doAction builds its own File from the same path.
				File protraitFile = new File(protraitPath);

				if (!protraitFile.exists()) {
					sendMessage(-1, "头像文件不存在");
					return;
				}

				sendMessage(0, "头像上传中");

				try {
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
					if (isSuccessful(userinfo)) {
						sendMessage(1, userinfo);
					} else {
						Trace.e("发现服务器返回的错误" + userinfo.getError_message());
						sendMessage(-1, userinfo.getError_message());
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}

		}.start();
	}

	@Override
	protected UserInfo doAction() {

		File portrait = new File(protraitPath);
		// A blank UserInfo is built first, so if the request throws, the caller still gets an
		// object with an error message that submit can report.
		UserInfo returnValue = new UserInfo();

		Map<String, File> files = new HashMap<String, File>();
		// The image goes under form field avatarPath, and no text parameters are sent (params is
		// null).
		files.put("avatarPath", portrait);

		try {

			String result = StringUtil
					.inputStream2String(AppHttp.get()
							.post("http://student.roadexam.example/index.php?g=android&m=user&a=upload_avatar",
									null, files));
			result = result.trim();// 去除首尾空白符

			returnValue = analyseObject(result, UserInfo.class);

		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

}
