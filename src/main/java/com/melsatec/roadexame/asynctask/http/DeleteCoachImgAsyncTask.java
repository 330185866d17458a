/*
 * Deletes one image from the coach's card by its number, and returns the updated card info list to
 * a listener on the creating thread. submit checks the login and sends a progress message, then on
 * a background thread calls doAction. doAction posts the image number and parses the reply as a
 * CoachCardInfoList. The success payload is the parsed list itself, not a string. When the request
 * throws, doAction returns a placeholder list that carries an error message instead of null.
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

import java.util.HashMap;

/**
 * 删除教练名片上的图片
 * 
 */
public class DeleteCoachImgAsyncTask extends
        BaseAsyncTask {

    public DeleteCoachImgAsyncTask(AppContext mContext, int img_num) {
        super(mContext);
        // The Handler is created on the constructing thread and delivers listener callbacks
        // through that thread's Looper.
        handler = getHandler();
        this.img_num = img_num;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @SuppressWarnings("unchecked")
				@Override
                public void handleMessage(Message msg) {
                    if (mOnStatusChangeListener == null) {
                        return;
                    }
                    if (!processBaseListener(mOnStatusChangeListener, msg)) {
                        // The cast matches the CoachCardInfoList object that submit sends with
                        // code 1.
                        mOnStatusChangeListener.onSuccessful((CoachCardInfoList)msg.obj);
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
                // 需要登录
                if (mContext.getLoginUser() == null) {
                    // A missing login user gets a different message text than in the sibling
                    // tasks, but still the same code -1.
                    sendMessage(-1, "用户不存在");
                    return;
                }
                sendMessage(0, "删除图片中");
                CoachCardInfoList returnValue = null;
                try {
                    AppHttp.init(mContext);
                    returnValue = doAction();
                    // Any result that isSuccessful does not accept goes to the else branch, which
                    // forwards getError_message, such as the fixed text set in doAction's catch
                    // block.
                    if (isSuccessful(returnValue)) {
                        sendMessage(1, returnValue);
                    } else {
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

    @Override
    protected CoachCardInfoList doAction() {
        // Starting with a new, empty list gives the catch block an object to hold the error
        // message if the request throws before analyseList returns.
        CoachCardInfoList returnValue = new CoachCardInfoList();
        HashMap<String,String> map = new HashMap<String,String>(){
            {
                put("img_num",String.valueOf(img_num));
            }
        };
        try {
            String result = StringUtil.inputStream2String(AppHttp.get()
                    .post("http://api.roadexam.example/index.php?g=android&m=card&a=del_img", map, null));
            result = result.trim();
            returnValue = analyseList(result, CoachCardInfoList.class);
        } catch (Exception e) {
            returnValue.setError_message("网络访问失败,请稍候再试.");
            e.printStackTrace();
        }
        return returnValue;
    }

    public void setOnStatusChangeListener(
            onStatusChangeListener mOnStatusChangeListener) {
        this.mOnStatusChangeListener = mOnStatusChangeListener;
    }

    public static interface onStatusChangeListener extends BaseListener{
        public void onSuccessful(
                CoachCardInfoList coachCardInfoList);
    }

    private onStatusChangeListener mOnStatusChangeListener;
    private int img_num;
}
