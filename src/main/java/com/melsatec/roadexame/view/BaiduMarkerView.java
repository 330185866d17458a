/*
 * Map marker view that shows a command's short name or icon, a sequence number, and a background
 * colour for a status value. setCommand, setSequence and setStatus each update the inflated child
 * views first and then notify the optional status-change listener with this view, so the listener
 * always sees the new state. The Baidu Marker and BDLocation are supplied by the caller and only
 * stored here. Every constructor calls init(Context), which binds the child views the setters
 * write to.
 */
package com.melsatec.roadexame.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Marker;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.util.ResourceUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

public class BaiduMarkerView extends LinearLayout{
	/**
	 * Status codes read by displayStatus: 0 gives green, 2 gives yellow, and any other value gives
	 * red.
	 */
	public static int STATUS_RIGHT=0;
	public static int STATUS_ERROR=1;
	public static int STATUS_WARNING=2;
	private RelativeLayout btn_main;
	private TextView command_seq;
	private Marker marker;
	private CommandBean cmd;
	private int seq;
	private ImageView command_icon;
	private TextView command_shortname;
	/**
	 * 状态 0=正确 1=错误  2=警告
	 */
	private int status = STATUS_ERROR;
	private onStatusChangeListener mOnStatusChangeListener;
	private BDLocation location;
	
	public BaiduMarkerView(Context context) {
		super(context);
		init(context);
	}
	public BaiduMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init(AttributeSet) runs before inflation and has an empty body, so it applies nothing
		// from XML.
		init(attrs);
		init(context);
	}
	@SuppressLint("NewApi")
	public BaiduMarkerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		init(context);
	}
	
	/**
	 * 设置数据
	 * @param command
	 */
	public void setCommand(CommandBean command){
		Trace.e("set command");
		cmd = command;
		// A non-empty short name wins over the icon. The icon is used only when getNo() resolves
		// to a drawable id other than 0. If neither applies, the previous label and icon
		// visibility stay as they were, but status still becomes STATUS_RIGHT.
		if(cmd!=null){
			if(!StringUtil.isEmpty(cmd.getShortName())){
				Trace.e("command short name is "+cmd.getShortName());
				command_shortname.setText(String.valueOf(cmd.getShortName()));
				command_icon.setVisibility(View.GONE);
				command_shortname.setVisibility(View.VISIBLE);
			}else if(command.getNo()!=null && ResourceUtil.getDrawableId(getContext(), command.getNo())!=0){
				Trace.e("command icon is "+command.getNo());
				command_icon.setImageResource(ResourceUtil.getDrawableId(getContext(), command.getNo()));
				command_icon.setVisibility(View.VISIBLE);
				command_shortname.setVisibility(View.GONE);
			}
			status = STATUS_RIGHT;
		}else{
			// With a null command the label shows "+". Status keeps its previous value, which
			// displayStatus then repaints.
			Trace.e("command short name is null1");
			command_shortname.setText("+");
			if(cmd!=null)
				Trace.e("command short name is null2");
			else
				Trace.e("command is null3");
		}
			
		// The repaint comes before the callback, so the listener observes the updated background.
		displayStatus();
		if(mOnStatusChangeListener!=null)
			mOnStatusChangeListener.onViewChanged(this);
	}
	
	public CommandBean getCommand(){
		return cmd;
	}
	
	public void setSequence(int seq) {
		this.seq = seq;
		command_seq.setText(String.valueOf(this.seq));
		if(mOnStatusChangeListener!=null)
			mOnStatusChangeListener.onViewChanged(this);
	}
	
	public void setStatus(int status){
		this.status = status;
		displayStatus();
		if(mOnStatusChangeListener!=null)
			mOnStatusChangeListener.onViewChanged(this);
	}
	
	/**
	 * Maps status to a background: STATUS_RIGHT is green, STATUS_WARNING is yellow, and anything
	 * else is red. For example, setStatus(5) shows the red drawable.
	 */
	private void displayStatus() {
		if(status==BaiduMarkerView.STATUS_RIGHT)
			btn_main.setBackgroundResource(R.drawable.icon_loc_green);
		else if(status==BaiduMarkerView.STATUS_WARNING)
			btn_main.setBackgroundResource(R.drawable.icon_loc_yellow);
		else
			btn_main.setBackgroundResource(R.drawable.icon_loc_red);
	}
	
	public int getSequence(){
		return this.seq;
	}
	
	private void init(Context context){
		// The layout must be inflated into this LinearLayout first, because the findViewById
		// lookups below search its children.
		inflate(context, R.layout._view_baidumarker, this);
		btn_main = (RelativeLayout) findViewById(R.id.btn_main);
		command_shortname = (TextView) findViewById(R.id.command_shortname);
		command_seq = (TextView) findViewById(R.id.command_seq);
		command_icon = (ImageView) findViewById(R.id.command_icon);
	}
	
	public void init(AttributeSet attrs){
		
	}
	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	
	public BDLocation getLocation() {
		return location;
	}
	public void setLocation(BDLocation location) {
		this.location = location;
	}
	/**
	 * Fired after each setCommand, setSequence or setStatus call, with the view that changed.
	 */
	public interface onStatusChangeListener{
		void onViewChanged(BaiduMarkerView bmv);
	}
	public void setOnStatusChangeListener(onStatusChangeListener l){
		this. mOnStatusChangeListener=l;
	}
}
