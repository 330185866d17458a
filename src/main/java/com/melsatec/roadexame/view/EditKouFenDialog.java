/*
 * Edit dialog for a deduction entry. It shows a message field plus either a score field (when
 * isItem is true) or a short-name field (when isItem is false). getDialog builds and fills it. The
 * first button passes id, the message, score and short-name texts, and user_id to
 * OnSubmitListener, then closes; the second button only closes. All three field texts are sent
 * whichever row is hidden, so the caller decides which ones apply.
 */
package com.melsatec.roadexame.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;

public class EditKouFenDialog extends Dialog implements android.view.View.OnClickListener {
	
	private Context mContext;
	
	private LinearLayout mLayoutRoot;
	private Button mBtnButton1;
	private Button mBtnButton2;
	private OnSubmitListener mOnSubmitListener;
	private EditText edit_dialog_koufen_message;
	private EditText edit_dialog_koufen_score;
	private String id;
	private String user_id;
	private EditText shortName;
	private boolean isItem;
	public String checkedItem;
	private TextView mHtvTitle;
	private LinearLayout mLayoutTop;
	private LinearLayout mLayoutTitle;
	private View mViewTitleLine;
	private LinearLayout mLayoutContent;
	private LinearLayout mLayoutBottom;
	private ListView mListView;
	public String[] allItems = new String[]{};
	
	public EditKouFenDialog(Context context, boolean isItem) {
		super(context, R.style.FullScreenDialogAct);
		mContext = context;
		// isItem is stored before setContentView and initViews, because initViews decides from it
		// which row to show.
		this.isItem = isItem;
		// A transparent window background leaves only the layout's own frame visible.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.common_dialog_edit_koufen);
		initViews();
		initEvents();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	private void initViews() {
		edit_dialog_koufen_message = (EditText) this.findViewById(R.id.edit_dialog_koufen_message);
		edit_dialog_koufen_score = (EditText) this.findViewById(R.id.edit_dialog_koufen_score);
		shortName= (EditText) this.findViewById(R.id.short_name);
		// Item mode shows the score row and hides the short-name row; category mode does the
		// reverse.
		if(isItem){
			this.findViewById(R.id.l_short).setVisibility(View.GONE);
			this.findViewById(R.id.l_score).setVisibility(View.VISIBLE);
		}else{
			this.findViewById(R.id.l_short).setVisibility(View.VISIBLE);
			this.findViewById(R.id.l_score).setVisibility(View.GONE);
		}
		mLayoutRoot = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_root);
		mLayoutTop = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_top);
		mLayoutTitle = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_title);
		mHtvTitle = (TextView) this.findViewById(R.id.dialog_generic_htv_title);
		mViewTitleLine = this.findViewById(R.id.dialog_generic_view_titleline);
		mLayoutContent = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_content);
		mLayoutBottom = (LinearLayout) this.findViewById(R.id.dialog_generic_layout_bottom);
		mBtnButton1 = (Button) this
				.findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) this
				.findViewById(R.id.dialog_generic_btn_button2);
		
		// Root, title line and content are made visible whatever the layout declares.
		mLayoutRoot.setVisibility(View.VISIBLE);
		setTitleLineVisibility(View.VISIBLE);
		mLayoutContent.setVisibility(View.VISIBLE);
		
	}
	private void initEvents() {
		mBtnButton1.setOnClickListener(this);
		mBtnButton2.setOnClickListener(this);
	}

	/**
	 * Builds a new dialog on every call. id and user_id are
	 * passed through unchanged to onSubmit.
	 */
	public static EditKouFenDialog getDialog(Context context,String id, String koufenText,int koufenScore, boolean isItem,String shortName,String user_id) {
		Log.d("kemu3", "id="+id);
		EditKouFenDialog mBaseDialog = new EditKouFenDialog(context,isItem);
		mBaseDialog.setTitle("编辑扣分项目");
		mBaseDialog.setId(id);
		mBaseDialog.setMessage(koufenText);
		// The score is written even in category mode, where its row is hidden; the field then
		// holds text such as "0".
		mBaseDialog.setScore(koufenScore);
		mBaseDialog.setShortName(shortName);
		mBaseDialog.setCancelable(true);
		mBaseDialog.setCanceledOnTouchOutside(true);
		mBaseDialog.setUser_id(user_id);
		return mBaseDialog;
	}
	private void setTitleLineVisibility(int visible) {
		mViewTitleLine.setVisibility(visible);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_generic_btn_button1:
			// 第一按钮，确定
			if (mOnSubmitListener != null) {
				// The score arrives as raw text, for example "5", or "" if the field was cleared.
				// The listener must parse and check it.
				mOnSubmitListener.onSubmit(id,edit_dialog_koufen_message.getText().toString(),edit_dialog_koufen_score.getText().toString(),shortName.getText().toString(),user_id);
			}
			dismiss();
			break;
		case R.id.dialog_generic_btn_button2:
			// 第二按钮，取消
			dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public void setTitle(CharSequence text) {
		// A null title hides only the title row; mLayoutTop keeps whatever visibility it had.
		if (text != null) {
			mLayoutTop.setVisibility(View.VISIBLE);
			mLayoutTitle.setVisibility(View.VISIBLE);
			mHtvTitle.setText(text);
		} else {
			mLayoutTitle.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the number as text, for example 3 becomes "3".
	 */
	public void setScore(int score) {
		if(edit_dialog_koufen_score!=null)
			edit_dialog_koufen_score.setText(String.valueOf(score));
	}
	public void setMessage(String message) {
		if(edit_dialog_koufen_message!=null)
		edit_dialog_koufen_message.setText(message);
	}
	
	public void setShortName(String shortName){
		if(this.shortName!=null)
			this.shortName.setText(shortName);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public interface OnSubmitListener {
		void onSubmit(String id,String text,String score,String shortName,String user_id);
	}

	public void setOnSubmitListener(OnSubmitListener l) {
		mOnSubmitListener = l;
	}
}
