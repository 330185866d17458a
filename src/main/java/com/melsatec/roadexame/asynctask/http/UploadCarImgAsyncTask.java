/*
 * Uploads one image file together with img_num, coach_id and second_id and delivers the parsed
 * SecondCarList reply to a listener on the thread that created the task. submit validates the
 * login and the file on a worker thread, then posts code 0 and calls doAction. It reports code 1
 * with the parsed list, or code -1 with the server's or a fixed error text. The handler forwards
 * each message that processBaseListener does not consume to onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.SecondCarList;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadCarImgAsyncTask extends BaseAsyncTask {

	/**
	 * 用来返回检测后的结果
	 */
	public interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(SecondCarList userInfo);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	private String protraitPath;
	private int img_num;
	private int coach_id;
	private String second_id;

	public UploadCarImgAsyncTask(AppContext mContext, String protraitPath,
			int img_num, int coach_id, String second_id) {
		super(mContext);
		// The handler binds to the calling thread's Looper here, so construction must happen on a
		// Looper thread such as the main thread.
		handler = getHandler();
		this.protraitPath = protraitPath;
		this.img_num = img_num;
		this.coach_id = coach_id;
		this.second_id = second_id;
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

					// Unhandled messages are cast to SecondCarList, which matches the object
					// submit sends with code 1.
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						mOnStatusChangeListener.onSuccessful((SecondCarList) msg.obj);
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
					sendMessage(-1, "图片数据不存在");
					return;
				}

				// An empty path and a missing file are rejected before AppHttp is touched, each
				// with its own message.
				File protraitFile = new File(protraitPath);

				if (!protraitFile.exists()) {
					sendMessage(-1, "图片文件不存在");
					return;
				}

				sendMessage(0, "图片上传中");

				try {
					// AppHttp.init must come before doAction, which uses AppHttp.get().
					AppHttp.init(mContext);
					SecondCarList secondCarList = doAction();
					if (isSuccessful(secondCarList)) {
						sendMessage(1, secondCarList);
					} else {
						Trace.e("发现服务器返回的错误" + secondCarList.getError_message());
						sendMessage(-1, secondCarList.getError_message());
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}

		}.start();
	}

	@Override
	protected SecondCarList doAction() {

		File portrait = new File(protraitPath);
		// Pre-built so that an exception still yields a non-null result, carrying the fallback
		// network error message.
		SecondCarList returnValue = new SecondCarList();

		Map<String, File> files = new HashMap<String, File>();
		// The image uses the same avatarPath field name as the avatar uploads.
		files.put("avatarPath", portrait);

		// Numbers are sent as decimal strings: for example, img_num 2 and coach_id 15 become "2"
		// and "15". second_id is passed as given.
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("img_num", String.valueOf(img_num));
				put("second_id", second_id);
				put("coach_id", String.valueOf(coach_id));
			}
		};

		try {

			String result = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://student.roadexam.example/index.php?g=android&m=second_car&a=upload_img",
									params, files));
			result = result.trim();// 去除首尾空白符

			// Unlike UpdateUserTypeAsyncTask, the reply is parsed with analyseList into a list
			// bean.
			returnValue = analyseList(result, SecondCarList.class);

		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

}
