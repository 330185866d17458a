/*
 * Deletes one coupon on the server on a background thread and tells a listener the outcome on the
 * thread that built the task. submit checks the login, posts a progress message and runs doAction.
 * doAction sends the coupon and coach IDs from couponBean and parses the reply into a Simple. On
 * success the Simple's text is sent with code 1, and the Handler turns it into an int with
 * StringUtil.toInt for onSuccessful. Server error text or a generic failure message is sent with
 * code -1.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;
import java.util.Map;

public class CouponDelAsyncTask extends BaseAsyncTask{
    
	/**
	 * Only its coupon_id and coach_id are read, at the moment doAction runs.
	 */
	private CouponBean couponBean;
    //回调接口
    public interface onStatusChangeListener extends BaseListener{
        void onSuccessful(int result);
    }
    
    //声明回调接口
    private onStatusChangeListener mOnStatusChangeListener;
    public void setOnStatusChangeListener(onStatusChangeListener l){
        mOnStatusChangeListener = l;
    }
    
    //构造
	public CouponDelAsyncTask(AppContext mContext, CouponBean couponBean) {
        super(mContext);
        // Creating the Handler here binds it to the constructing thread's Looper, so the
        // constructor must run on a thread that has one.
        handler = getHandler();
        this.couponBean = couponBean;
    }
    
    //处理结果
    @SuppressLint("HandlerLeak")
    @Override
    protected Handler getHandler() {
        if(handler==null){
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(mOnStatusChangeListener==null) return;
                    // Messages not consumed by processBaseListener are success messages whose obj
                    // is the String sent by submit.
                    if(!processBaseListener(mOnStatusChangeListener, msg))
                        mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String)msg.obj));
                };
            };
        }
        return handler;
    }
    
    //提交
    public void submit(){
        new Thread() {
            public void run() {
                //判断登陆用户
                if(mContext.getLoginUser() == null){
                    sendMessage(-1, "请先登陆");
                    return;
                }
                sendMessage(0, "操作进行中");
                try {
                    AppHttp.init(mContext);
                    //开始执行
                    Simple val = doAction();
                    //通知执行结果
                    if(isSuccessful(val)){
                        // Text form is sent because the handler casts obj to String before parsing
                        // it.
                        sendMessage(1, val.toString());
                    }else{
                    	// A null val means the reply was empty or doAction caught an exception, so
                    	// only the generic failure text can be shown.
                    	if(val!=null && !StringUtil.isEmpty(val.getError_message())){
                            Trace.e("发现服务器返回的错误"+val.getError_message());
                            sendMessage(-1, val.getError_message());
                        }else{
                            Trace.e("网络连接失败！");
                            sendMessage(-1, "网络连接失败！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }
    
    //执行异步
    @Override
    protected Simple doAction() {
        Simple returnValue = null;
        Map<String, Object> con = new HashMap<String, Object>();
        try {
            HashMap<String,String> params=new HashMap<String,String>(){{
            	// A null couponBean throws here, and the catch below turns that into a null
            	// result.
            	put("coupon_id", couponBean.getCoupon_id());
            	// String.valueOf is needed because the form map holds only strings.
            	put("coach_id", String.valueOf(couponBean.getCoach_id()));
            }};
            //执行网络请求
            String result = StringUtil.inputStream2String(
           		AppHttp.get().post("http://app.drivecoach.example/index.php?g=android&m=coupon&a=del",params));
            result=result.trim();
            //判断返回值不为空
            if(!StringUtil.isEmpty(result))
            	//解析json获取返回值
                returnValue = analyseObject(result, Simple.class);
        } catch (Exception e) {
            // Swallowed errors leave returnValue null, which submit reports as a network failure.
            e.printStackTrace();
        }
        return returnValue;
    }
    
}
