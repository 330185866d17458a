/*
 * Sends an add-student request for a student id on a background thread and reports back to a
 * listener. submit checks login and the id, posts progress code 0, then calls doAction, which
 * posts the id and parses the trimmed reply into a Simple. Results go out through sendMessage as
 * code 1 with the Simple's string form, or as -1 with an error text. The handler passes each
 * message to processBaseListener; when that does not take it, msg.obj is parsed as an int for
 * onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class AddStudentAsyncTask extends BaseAsyncTask
{	
	public interface onStatusChangeListener extends BaseListener
	{
		public void onSuccessful(int coach_id);
	}
	
	private onStatusChangeListener mOnStatusChangeListener;
	private int student_id;
	
	public void setOnStatusChangeListener(onStatusChangeListener l)	{
		mOnStatusChangeListener = l;
	}
	
	public AddStudentAsyncTask(AppContext mContext,int student_id) {
		super(mContext);
		// Building the handler here ties it to the constructing thread's Looper, so listener calls
		// run there even though submit works on a new thread.
		this.handler = getHandler();
        this.student_id=student_id;
	}

    @SuppressLint("HandlerLeak") 
	protected Handler getHandler() {
		if(handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					// Messages that arrive while no listener is set are dropped.
					if(mOnStatusChangeListener == null)
						return;
					if(!processBaseListener(mOnStatusChangeListener, msg))
						mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String)msg.obj));
				}
			};
		}
		return handler;
	}
	
	public void submit(){
		new Thread(){
			public void run() {
				if(mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				// Zero and negative ids stop here with -1 before any network call; for example, 0
				// is rejected.
				if(student_id<=0) {
					sendMessage(-1, "请正确的填写教练的ID");
					return;
				}
				sendMessage(0, "操作进行中");
				try	{
					AppHttp.init(mContext);
					Simple val = doAction();
					if(isSuccessful(val))
						sendMessage(1, val.toString());
					else{
						// A null result (empty reply or a failed request in doAction), or a Simple
						// with no error text, falls through to the network-failure message.
						if (val!=null&&!StringUtil.isEmpty(val.getError_message())){
						    Trace.e("发现服务器返回的错误"+val.getError_message());
						    sendMessage(-1, val.getError_message());
						}else{
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
							}
						}
				} 
				catch (Exception e)
				{					
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}				
			}
		}.start();
	}
	
	protected Simple doAction()	{
		Simple returnValue=null;
		// 设置参数
		HashMap<String, String> params = new HashMap<String, String>(){
			{
				// Sent as decimal text, so 42 becomes "42". The double-brace map is an anonymous
				// HashMap subclass whose initializer reads student_id from this task.
				put("student_id",String.valueOf(student_id));
			}
		};
		
		try {
		   String result = StringUtil.inputStream2String(AppHttp.get().post("http://app.example/index.php?g=android&m=user_relactionship&a=add_student", params));
		   result = result.trim();
		   // An empty reply leaves returnValue null, which submit reports as a network failure.
		   if(!StringUtil.isEmpty(result)){
			  returnValue = analyseObject(result, Simple.class);
		   }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
