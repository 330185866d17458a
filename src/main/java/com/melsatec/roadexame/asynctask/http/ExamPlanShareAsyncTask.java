/*
 * Opens a share dialog that sends a coach's exam-arrangement message for one ExamPlanBean.
 * submit() runs on the caller's thread: it reads the logged-in user's real name and builds the
 * text from the plan's subject, exam date and exam address. It hides the WechatFavorite platform
 * and shows the dialog. Share results go to shareListener, which logs errors, cancels and
 * completions. On completion it also posts a message with what set to 1 to shareHandler.
 */
package com.melsatec.roadexame.asynctask.http;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.bean.ExamPlanBean;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class ExamPlanShareAsyncTask {

    private ExamPlanBean planBean;
    /**
     * Indexed by planBean.getSubject(), so subject values 0 to 5 map to consultation, subjects one
     * to four, and graduation; any other value throws ArrayIndexOutOfBoundsException.
     */
    private String[] subArr = {"咨询", "科目一", "科目二", "科目三", "科目四", "毕业"};
    private AppContext appContext;


    public ExamPlanShareAsyncTask(AppContext mContext,ExamPlanBean examPlanBean) {
        appContext = mContext;
        planBean = examPlanBean;
    }

    @Override
    protected void finalize() {


    }

    public void submit() {

        OnekeyShare oks = new OnekeyShare();

        oks.setTitle("考试安排");
        // 分享文本
        String name = appContext.getLoginUser().getRealname();
        // A logged-in user must exist, because its real name is read without a null check. The
        // text joins the coach name, the subject label, the exam date and the exam address in that
        // order.
        oks.setText("你好，我是教练" + name +
                "，你的考试安排如下。考试科目：" +
                subArr[planBean.getSubject()] +
                "；考试时间：" + planBean.getExam_date() +
                "；考试场地：" + planBean.getExam_addr() +
                "。请携带相关证件，准时参加！");
        oks.setComment("如有其他疑问，请及时联系我！");
        oks.setSite("示例应用");

        oks.setSilent(false);
        oks.setDialogMode();

        // 设置平台分享后的回调
        oks.setCallback(shareListener);
        // The WechatFavorite platform is left out of the choices in the dialog.
        oks.addHiddenPlatform(WechatFavorite.NAME);
        // 启动分享界面
        oks.show(appContext);
    }

    /**
     * Only onComplete posts a message; errors and cancels are only logged.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    Trace.e("分享到平台" + arg0 + "错误...");
                }
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

                    Trace.e("分享到平台" + arg0 + "成功...");
                    Message msg = new Message();
                    msg.what = 1;
                    // The message carries the platform's string form, not the Platform object.
                    msg.obj = arg0.toString();
                    shareHandler.sendMessage(msg);

                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    Trace.e("分享到平台" + arg0 + "退出...");
                }

            };

    private Handler shareHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {};

    };
}
