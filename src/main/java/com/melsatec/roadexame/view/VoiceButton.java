/*
 * Builds a voice command button from a CommandBean by inflating a fixed layout and picking one of
 * two looks. If the bean has a short name, a coloured circle with the name and short name is
 * shown; otherwise, if its number resolves to a drawable, an icon on a coloured background is
 * shown. Only the bean constructor applies a command; the other constructors leave the button
 * blank until initCommand is called.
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

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.util.ResourceUtil;
import com.melsatec.roadexame.util.StringUtil;

/**
 * @ClassName: VoiceButton
 * @Description:  语音落地按钮
 */
public class VoiceButton extends LinearLayout {

	/** 图标布局 **/
	private LinearLayout l_icon;

	/** 背景布局 1 **/
	private RelativeLayout rl_circle_1;

	/** 背景布局 2 **/
	private RelativeLayout rl_circle_2;

	/** 文本指令 **/
	private TextView item_cmd;

	/** 图标 **/
	private ImageView item_icon;

	/** 圆形背景布局（如无图标） **/
	private LinearLayout l_circle;

	/** 名称文本 **/
	private TextView item_text1;

	/** 父布局 **/
	private RelativeLayout voice_main_layout;

	/** 简称文本 **/
	private TextView item_short;

	/**
	 * 构造方法
	 * @param context
	 * @param bean
	 */
	public VoiceButton(Context context,CommandBean bean) {
		super(context);
		this.initView();
		this.initCommand(bean);
	}
	
	/**
	 * 构造方法
	 * @param context
	 */
	public VoiceButton(Context context) {
		super(context);
		this.initView();
	}

	/**
	 * 构造方法
	 * @param context
	 * @param attrs
	 */
	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	/**
	 * 构造方法
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	@SuppressLint("NewApi")
	public VoiceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}

	/**
	 * 加载界面
	 */
	private void initView() {
		// Inflates into this layout itself, so every field lookup in initElement searches the
		// inflated children.
		VoiceButton.inflate(getContext(), R.layout._voice_button, this);
		this.initElement();
	}

	/**
	 * 获取界面控件
	 */
	private void initElement() {
		l_icon = (LinearLayout) findViewById(R.id.l_icon);
		item_cmd = (TextView) findViewById(R.id.item_cmd);
		item_icon = (ImageView) findViewById(R.id.item_icon);
		l_circle = (LinearLayout) findViewById(R.id.l_circle);
		item_short = (TextView) findViewById(R.id.item_short);
		item_text1 = (TextView) findViewById(R.id.item_text1);
		voice_main_layout = (RelativeLayout) findViewById(R.id.voice_main_layout);
		rl_circle_1 = (RelativeLayout) findViewById(R.id.rl_circle_1);
		rl_circle_2 = (RelativeLayout) findViewById(R.id.rl_circle_2);
	}

	/**
	 * 初始化Item
	 * @param command  {CommandBean}
	 * 
	 *  1、如果存在简称：显示名称和简称（圆形背景）		A
	 *  2、否则如果存在合法图标：显示图标				B
	 */
	public void initCommand(CommandBean command) {
		// The bean is stored as the view's tag so code holding the button can read the command
		// back.
		setTag(command);

		// 存在简称
		if ( ! StringUtil.isEmpty( command.getShortName() ) ) {
			item_text1.setText(command.getName());						//A
			item_short.setText(command.getShortName());
			l_icon.setVisibility(View.GONE);
			l_circle.setVisibility(View.VISIBLE);
			setBackGround(command, rl_circle_1);
		}

		// 无简称，存在图标 && 图标数据合法
		else if (
				( command.getNo() !=null )&&
				( ResourceUtil.getDrawableId(getContext(),command.getNo())!=0 )
				) {
			l_icon.setVisibility(View.VISIBLE);							//B
			l_circle.setVisibility(View.GONE);
			int icon_id = ResourceUtil.getDrawableId(getContext(), command.getNo());
			item_icon.setBackgroundResource(icon_id);
			setBackGround(command, rl_circle_2);
		}

		// Set in every case, including when neither branch matched.
		item_cmd.setText(command.getName());
	}

	/**
	 * 设置背景颜色
	 * @param command
	 * @param view
	 */
	public void setBackGround(CommandBean command, View view) {
		// Codes "2" to "5" select a coloured drawable; null or any other string, e.g. "1", falls
		// back to the purple one.
		if (command.getBackgroundColor() != null) {											
			if (command.getBackgroundColor().equals("2")) {
				view.setBackgroundResource( R.drawable.voice_project_chry);
			} 
			else if (command.getBackgroundColor().equals("3")) {							
				view.setBackgroundResource( R.drawable.voice_project_orange);
			} 
			else if (command.getBackgroundColor().equals("4")) {						
				view.setBackgroundResource( R.drawable.voice_project_biue);
			}
			else if (command.getBackgroundColor().equals("5")) {						
				view.setBackgroundResource( R.drawable.voice_project_ch);
			}			
			else {
				view.setBackgroundResource( R.drawable.voice_project_purple);
			}
		} else {
			view.setBackgroundResource( R.drawable.voice_project_purple);
		}
		
	}

}
