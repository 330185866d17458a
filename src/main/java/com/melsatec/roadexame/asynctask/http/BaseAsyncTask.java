/*
 * Base for background HTTP tasks. A subclass's submit starts a worker thread that calls doAction,
 * which posts a request and parses the JSON reply with analyseObject or analyseList. Results
 * travel through sendMessage to the Handler from getHandler. That Handler's handleMessage lets
 * processBaseListener take progress and error messages, and treats every other message as success.
 * Setting isRefresh to false lets a subclass serve cached data instead of calling the server.
 */
package com.melsatec.roadexame.asynctask.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.bean.BaseBean;
import com.melsatec.roadexame.bean.BaseList;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAsyncTask {
	
	
	
	
	/**
	 * Shared application context; subclasses use it for the login check and to initialise the HTTP
	 * and cache helpers.
	 */
	protected AppContext mContext;
	
	/**
	 * Values for Message.what; processBaseListener consumes ON_PROGRESS and ON_ERROR, and anything
	 * else, normally ON_SUCCESSFUL, is left to the subclass.
	 */
	protected final int ON_PROGRESS = 0;
	protected final int ON_ERROR = -1;
	protected final int ON_SUCCESSFUL = 1;
	
	/**
	 * Subclasses create this in their constructor, so the no-argument Handler binds to the
	 * constructing thread's Looper and callbacks run there, usually the UI thread.
	 */
	protected Handler handler;
	
	
	protected boolean isRefresh = true;//是否刷新;  如果为false，则获取缓存数据
	
	//构造函数
	public BaseAsyncTask(AppContext mContext) {
		this.mContext = mContext;
	}

	public abstract void submit();
	
	protected abstract Object doAction();
	
	protected abstract Handler getHandler();
	
	
	//发送消息
	protected void sendMessage(int what ,Object obj){
		// Fetched through getHandler on each call; subclasses return the instance cached at
		// construction.
		handler = getHandler();
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	/**
	 * Returns true when the message was a progress or error message and has been delivered, so the
	 * caller must not treat it as a success.
	 */
	protected boolean processBaseListener(BaseListener l , Message msg){
		if(msg.what == ON_PROGRESS){
			l.onProgress((String)msg.obj);
			return true;
		}else if(msg.what == ON_ERROR){
			l.onError((String)msg.obj);
			return true;
		}
		
		return false;
	}
	
	//解析单个对象
	protected <T> T analyseObject(String html , Class<T> type ) throws InstantiationException, IllegalAccessException {
		T t = type.newInstance();
		try {  
            JSONObject object = new JSONObject(html);  
            // Missing keys throw JSONException, which lands in the catch below and yields a fixed
            // error message on BaseBean types.
            String errMsg = ((JSONObject) object.get("error")).getString("error_message");  
            String content = object.getString("content");  
           if(errMsg.length() > 0){
        	   Trace.e("HTML->" + html);
        	   if(t instanceof BaseBean){
        		   ((BaseBean)t).setError_message(errMsg);
        	   }
           } else {
        	   if(t instanceof Simple){
        		   ((Simple)t).setResult(content); 
        	   }else {
        		   // Replaces the empty instance, so fields set on it earlier are lost.
        		   t = JSON.parseObject(content, type);  
        	   }
        	  
           }  
         }catch (JSONException e) { 
        	 Trace.e("HTML->" + html);
        	 if(t instanceof BaseBean){
    		   ((BaseBean)t).setError_message("无法连接到服务器.请检查网络或更换网络试试.");
    	   }
            e.printStackTrace();  
        } 
		return t;
		
	};
	
	//解析列表数据
	protected <T> T analyseList(String html , Class<T> ListType ) throws InstantiationException, IllegalAccessException {
		T t = ListType.newInstance();
		if( ! (t instanceof BaseList)){
			Trace.e("对像类型不正确!");
			return t;
		}
		
		try {  
            JSONObject object = new JSONObject(html);  
            String errMsg = ((JSONObject) object.get("error")).getString("error_message");  
            String content = object.getString("content");  
            if(errMsg.length() > 0){
        	   Trace.e("HTML->" + html);
        	   if(t instanceof BaseList){
        		   ((BaseList)t).setError_message(errMsg);
        	   }
            } else {
        	   // An empty content, or an array that parses to nothing, returns the empty list
        	   // object without setting an error message.
        	   if(StringUtil.isEmpty(content)){
        		   Trace.e("没发现需要转换的值");
        		   return t;
        	   }
        	   
        	   try {
				// Content is URL-decoded as UTF-8 before JSON parsing; if the charset is rejected,
				// the undecoded text is parsed.
				content = URLDecoder.decode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	   
        	   
        	   ArrayList<T> array = (ArrayList<T>) JSONArray.parseArray(content, ((BaseList)t).getClassIns());
             
             if(array == null || array.size() == 0){
            	 Trace.e("未发现数据！");
            	 return t;
             }
   	      ((BaseList)t).setList(array);
           }  
         }catch (JSONException e) { 
        	 Trace.e("HTML->" + html);
        	 if(t instanceof BaseBean){
    		   ((BaseBean)t).setError_message("服务器返回错误.");
    	   }
            e.printStackTrace();  
        } 
		return t;
		
	};
	
	//是否成功返回数据
	protected boolean isSuccessful(BaseBean bean){
		
		// Success means the object exists and carries no error message at all; an empty-string
		// message set on it still counts as failure.
		return bean != null && bean.getError_message() == null;
	}
	
	protected boolean isSuccessful(BaseList bean){
		return bean != null && bean.getError_message() == null;
	}
	
	public boolean isRefresh() {
		return isRefresh;
	}



	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	/**
	 * Lets the next submit read from the cache when one is readable; see BuyOBDListAsyncTask.
	 */
	public void enableCache(){
		setRefresh(false);
	}
	
	
}
