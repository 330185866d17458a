/*
 * Uploads a coach card image file with its image number as a multipart POST, then reports the
 * parsed CoachCardInfoList to a listener on the handler's thread. submit runs its checks and the
 * request on a worker thread. Each outcome goes out through sendMessage: -1 for errors, 0 for
 * progress and 1 for the result. The handler built in the constructor calls onSuccessful for any
 * message that processBaseListener does not consume.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 线程处理-教练卡图片上传
 */
public class UploadCoachImgAsyncTask extends BaseAsyncTask {
	private String protraitPath;
	private int img_num;
	
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	
	private onStatusChangeListener mOnStatusChangeListener;

	/**
	 * 上传教练卡图片
	 */
	public UploadCoachImgAsyncTask(AppContext mContext, String protraitPath,int img_num) {
		super(mContext);
		// The handler is built here, on the constructing thread, because the no-argument Handler
		// binds to that thread's Looper. The worker thread in submit only posts to it, so the task
		// must be created on a thread that has a Looper.
		handler = this.getHandler();
		this.protraitPath = protraitPath;
		this.img_num = img_num;
	}

	/**
	 * 获取处理器
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// With no listener set, every message is dropped, including errors.
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// The cast expects the CoachCardInfoList that submit sends with code 1.
						mOnStatusChangeListener.onSuccessful((CoachCardInfoList)msg.obj);
					}
				}
			};
		}
		return handler;
	}

	/**
	 * 提交线程方法
	 */
	@Override
	public void submit() {
		new Thread() {
			@Override
			public void run() {
				// validate
				if (mContext.getLoginUser() == null) {
					// The checks run in order: login first, then an empty path, then a missing
					// file. Each failure sends one -1 message and stops before any network call.
					sendMessage(-1, "用户不存在");
					return;
				} else if (StringUtil.isEmpty(protraitPath)) {
					sendMessage(-1, "图片数据不存在");
					return;
				} else {
					File protraitFile = new File(protraitPath);
					if (!protraitFile.exists()) {
						sendMessage(-1, "图片文件不存在");
						return;
					}
				}
				// here we go...
				sendMessage(0, "图片上传中");
				try {
					// AppHttp is initialised before doAction calls AppHttp.get().
					AppHttp.init(mContext);
					CoachCardInfoList returnValue = doAction();
					if (isSuccessful(returnValue)) { // 说明修改是成功的
						sendMessage(1, returnValue);
					} else { // 发现服务器错误
						Trace.e("发现服务器返回的错误" + returnValue.getError_message());
						sendMessage(-1, returnValue.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	/**
	 * 进行上传操作
	 */
	@Override
	protected CoachCardInfoList doAction() {
		
		File portrait = new File(protraitPath);
		// Starts as an empty list, so a failed request or parse still returns an object whose
		// error message submit reports as -1.
		CoachCardInfoList returnValue = new CoachCardInfoList();
		
		Map<String, File> files = new HashMap<String, File>();
        // The image goes under the form field avatarPath, next to the img_num text field.
        files.put("avatarPath", portrait);
		
		
		HashMap<String,String> params = new HashMap<String, String>(){{
          put("img_num", String.valueOf(img_num));
        }};
        
		try {
			String result = StringUtil.inputStream2String(AppHttp.get().post("http://student.example/index.php?g=android&m=card&a=upload_img", params,files));
			result = result.trim();
			// 解析返回值,然后返回
			returnValue = analyseList(result, CoachCardInfoList.class);
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 上传状态回调
	 */
	public static interface onStatusChangeListener extends BaseListener {
		
		public void onSuccessful(CoachCardInfoList value);
	}
}
