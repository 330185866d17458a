/*
 * Turns commands, light-test texts and exam results into one speech string each, and sends it out
 * as a broadcast with action PLAY_VOICE that carries a type extra and a message extra. A single
 * instance, made lazily by get, reads the cue-sound settings from ConfigDao when it is built and
 * again in reload. Those fields decide whether a cue file is added to a string. In the strings,
 * "[n]" is a pause of n between phrases and "{path}" is a file path to play. stop and reload send
 * marker messages with an empty type.
 */
package com.melsatec.roadexame.tts;

import android.content.Context;
import android.content.Intent;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.ComposeCmdDetail;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.judgment.Examination;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;

import java.util.List;

public class XunfeiTts {
	
	/**
	 * Extra keys that the receiver reads: the request type and the text or marker message.
	 */
	public static String TTS_TYPE = "type";
	public static String TTS_KEY = "message";
	
	/**
	 * Marker messages that are sent in the message extra in place of speech text.
	 */
	public static String TTS_TYPE_STOP="[---stop---]";
	public static String TTS_TYPE_PAUSE="[---pause---]";
	public static String TTS_TYPE_CONFIG="[---loadConfig---]";
	
	private final String TAG = "PlayVoiceService";
	/**
	 * Single instance that get makes on first use and returns after that.
	 */
	private static  XunfeiTts mTtsManager;
	private AppContext appContext;
	
	/**
	 * Cue file path; it stays null until a ding command is found for the current user.
	 */
	private String dingPath=null;
	private boolean dingSwitch=false;
	private boolean lightDingSwitch=false;
	/**
	 * Pause value that goes before the cue after a subject-three command.
	 */
	private int dingDelay=0;
	
	private XunfeiTts(AppContext context) {
		appContext = context;
		initDingProfile();
	}
	
	/**
	 * Each switch is true only when its config value is exactly "1". If no ding command is found,
	 * dingPath keeps its earlier value, so a reload does not clear it.
	 */
	private void initDingProfile(){
		
		dingSwitch=ConfigDao.get("haveding","0").equals("1")?true:false;
		lightDingSwitch=ConfigDao.get("light_haveding","0").equals("1")?true:false;
		 
		dingDelay=StringUtil.toInt(ConfigDao.get("dingdelay","0"));
		Trace.e("叮dingDelay:"+dingDelay);
		ConfigDao.get();
		// Integer.parseInt throws if USER_ID is not numeric; in the constructor, get catches that.
		CommandBean cmdBean=ComandDao.getDingCommand(Integer.parseInt(ConfigDao.get("USER_ID","0")));
		if(cmdBean!=null){
			dingPath=cmdBean.getFilePath();
			Trace.e("叮dingPath:"+dingPath);
		}else{
			Trace.e("叮~~~没找到...");
		}
	}
	
	/**
	 * The context must be an AppContext. If the cast or the construction throws, the trace is
	 * printed and null is returned; mTtsManager stays null, so the next call tries again.
	 */
	public static XunfeiTts get(Context context){
		try{
			if(mTtsManager==null)
				mTtsManager =  new XunfeiTts((AppContext)context);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mTtsManager;
	}

    private void _sendRequest(String type,String obj){
    	Intent intent = new Intent("com.melsatec.roadexame.PLAY_VOICE");
    	intent.putExtra(TTS_TYPE, type);
    	intent.putExtra(TTS_KEY, obj);
    	appContext.sendBroadcast(intent);
    }	
	
    public void play(String str){
    	_sendRequest("text",str);
    }
    
    public void play(String str,String type){
    	_sendRequest(type,str);
    }
    
    /**
     * A ding command plays only the cue file, with no text. Otherwise each "【停顿】" marker turns
     * into a pause. Composed commands and subject-three cues then change the string, and the type
     * is sent as playType+"command".
     */
    public void play(CommandBean cmd,String playType){
    	if(cmd==null) return;
    	if(cmd.isDing()){
    		if(dingPath==null){
        		ToastHelper.ToastMessage(appContext, "请到'练车设置->科目三设置->播报相关设置->科目三语音提示音'中先设置此声音.");
        		return;
    		}else{
    			String v="{"+dingPath+"}";
    			_sendRequest(playType+"command", v);
    			return;
    		}
    	}
    	String s=cmd.composeVoiceString();
    	String result ="";
    	String cnt="";
    	int halt_time=1;

    	int pos= s.indexOf("【停顿】");
    	if(pos!=-1){

	    	// split drops trailing empty pieces, so markers at the end add nothing.
	    	String[] arrContent=s.split("【停顿】"); //分割成语录
	    	

	    	for(int i=0;i<arrContent.length;i++){
	    		cnt =arrContent[i];
	    		if(cnt==null){
	    			halt_time++;
	    			continue;
	    		}
	    		else {
		    		cnt=cnt.trim();
		    		// Each empty piece adds one to the next pause. For example, "A【停顿】【停顿】B" gives
		    		// "A", "" and "B", which becomes "A[2]B". A leading empty piece adds no pause,
		    		// because result is still empty.
		    		if(StringUtil.isEmpty(cnt)){
		    			halt_time++;
	    				continue;
		    		}
		    		if(!StringUtil.isEmpty(result)){
		    			result=result+"["+halt_time+"]";
		    		}
		    		result+= cnt;
		    		halt_time=1;
	    		}
	    	}
    	}else{
    		result=s;
    	}
    	
    	// A compose of type 0 adds each sub-command after a pause of its own time and returns
    	// here, so no cue is added.
    	if(cmd.getIsCompose()==Constants.IS_COMPOSE && cmd.getComposeList()!=null && cmd.getComposeList().size()>0 && cmd.getComposeList().get(0).getCompose_type()==0){//播报组合语录
    		List<ComposeCmdDetail> cmdList = cmd.getComposeList();
    	
    		if(cmdList!=null && cmdList.size()>0){
		    	for(int i=0;i<cmdList.size();i++){
			    	ComposeCmdDetail d=cmdList.get(i);
		    		CommandBean c=d.getBean();
		    		int t=d.getTime();
		    		result+="["+t+"]"+c.composeVoiceString();
		    	}
	    	}
	    	_sendRequest(playType+"command",result);
	    	return;
    	}
    	else if(cmd.getClassify()==Constants.KEMU_3 && cmd.getIsDing()==0 && dingSwitch && !StringUtil.isEmpty(dingPath)){
    			result+="["+dingDelay+"]";//播报完毕命令后，等待若干时间再发送一道语音指令
    			result+="{"+dingPath+"}";
    		
    	}else{
    		// No cue in this case; the deciding values are only logged.
    		Trace.d("classfy="+cmd.getClassify());
    		Trace.d("isding="+cmd.isDing());
    		Trace.d("dingSwitch="+dingSwitch);
    		Trace.d("dingPath="+dingPath);
    	}
    	_sendRequest(playType+"command",result);
    	return;
    }
    
    /**
     * A light with a file path plays that file only. Otherwise its content is cut into phrases at
     * ";", "；", "." or "。", and the phrases are joined with the configured pause, which is 5 by
     * default.
     */
    public void play(LightBean light){
    	if(light==null)
    		return;
    	if(!StringUtil.isEmpty(light.getFilePath())){
    		_sendRequest("light","{"+light.getFilePath()+"}");
    		return;
    	}
    	if(StringUtil.isEmpty(light.getContent())) return;
    	
    	String s=light.getContent();
    	s=s.replace("；", ";");
    	s=s.replace(".", ";");
    	s=s.replace("。", ";");
    	
    	String result =""; //要合成的语录
    	String cnt="";
    	String[] arrContent=s.split(";"); //分割成语录
    	int halt_time=StringUtil.toInt(ConfigDao.get("kemu3_light_halt_time","5")); //默认5秒停顿
    	
    	for(int i=0;i<arrContent.length;i++){
    		cnt =arrContent[i];
    		if(cnt==null) continue;
    		else {
	    		cnt=cnt.trim();
	    		if(StringUtil.isEmpty(cnt)) continue;
	    		// i counts all pieces, empty ones too, so the cue can only come before the third
	    		// piece or a later one. For example, "A;B;C" with cue p gives "A[5]B[0]{p}[5]C".
	    		if(lightDingSwitch && !StringUtil.isEmpty(dingPath) && i>1){ //增加叮的提示音
	    			result+="[0]";
		    		result+="{"+dingPath+"}";
		    		result+="["+halt_time+"]"; //停顿
	    		}else if(!StringUtil.isEmpty(result)){
	    			result+="["+halt_time+"]"; //停顿
	    		}
	    		result+= cnt;
    		}
    	}
    	
    	_sendRequest("light",result);
    }
    
    /**
     * With detail on (the default "1"), the prefix goes first, so every item, the first one too,
     * gets "[0]" before it. For example: "您的扣分项是 [0]X;[0]Y;[0]". The pass or fail text then comes
     * from value1 or value2 of the QUALIFIED_SPEED config.
     */
    public void play(Examination examResult,int passingScore){
        Trace.d("播报结果");

        if (examResult==null) return;
        String result ="";   //要合成的语录
        boolean detail=ConfigDao.get("kemu3_autoplay_result_detail","1").equalsIgnoreCase("1");
        if(detail){
	        List<KoufenItemBean> kf= examResult.getResultList();
	                    
	        if(kf.size()>0){
	        	result="您的扣分项是 ";
	        	for(KoufenItemBean koufenItemBean:kf){
	        		if(result.length()>0)
	        			result+="[0]";
	         	   result+=koufenItemBean.getContent()+";";	               	   
	            }
	        }
        }
             
        if(result.length()>0){
        	result+="[0]";
        }
        
        Config config=ConfigDao.getConfig("QUALIFIED_SPEED");
		// When the score passes but value1 is empty, nothing is added; value2 is used only for a
		// failing score.
		if(examResult.getScore() >= passingScore){
			if(config!=null && !config.getValue1().equals(""))
				result+=config.getValue1();
		}else if(config!=null && !config.getValue2().equals("")){
			result+=config.getValue2();
		}
        
		_sendRequest("examresult",result);             
        
    }
	
    /**
     * Works like the Examination version, but with no prefix. For example, items X and Y that pass
     * give "X;[0]Y;[0]成绩合格;".
     */
    public void play(List<KoufenItemBean> resultList,boolean isQualified){
        Trace.d("播报结果");

        if (resultList==null)return;
        String result ="";   //要合成的语录
        boolean detail=ConfigDao.get("kemu3_autoplay_result_detail","1").equalsIgnoreCase("1");
        if(detail){
	        List<KoufenItemBean> kf= resultList;
	                    
	        if(kf.size()>0){
	        	for(KoufenItemBean koufenItemBean:kf){
	        		if(result.length()>0)
	        			result+="[0]";
	         	   result+=koufenItemBean.getContent()+";";	               	   
	            }
	        }
        }
             
        if(result.length()>0){
        	result+="[0]";
        }
        
		if(isQualified){
			result+="成绩合格;";
		}else{
			result+="成绩不合格;";
		}
		_sendRequest("examresult",result);             
        
    }
    
    /**
     * Plays the cue on its own, always with type "autocommand".
     */
    public void playDing(){
		if(dingPath==null){
    		ToastHelper.ToastMessage(appContext, "请到'练车设置->科三设置->播报相关设置'中先设置此声音.");
    		return;
		}else{
			String v="{"+dingPath+"}";
			_sendRequest("autocommand", v);
			return;
		}
    }
    
    public void stop(){
    	_sendRequest("", TTS_TYPE_STOP);
    }
    
    /**
     * Reads the local cue settings again before it tells the receiver to reload its own config.
     */
    public void reload(){
    	initDingProfile();
    	_sendRequest("", TTS_TYPE_CONFIG);
    }
    
}
