/*
 * Lists the voice commands for one exam subject and one user. The user can reorder them by
 * dragging, open one for editing, add a new one, and use a long-press menu to delete, hide or
 * unhide a command. The subject type and user id come from the launching intent. The list is
 * reloaded from ComandDao in each onResume, so edits made on the edit screen show up on return.
 * The lines list is shared by the drag callbacks, the menu actions and DelTask, which deletes off
 * the main thread and then reloads the list.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.CommandBeanListAdapter;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.view.SingleSelectDialog;
import com.melsatec.roadexame.widget.DragSortListView;

import java.util.ArrayList;

public class Kemu3CommandSettingActivity extends BaseActivity {
	
	LinearLayout btnAdd ;
	ImageView paly1 ;

	ComandDao commandDao ;
	private CommandBeanListAdapter adapter ;
	private DragSortListView lv ;

	private ArrayList<CommandBean> lines;	//所有指令列表
	private int type = Constants.KEMU_3;                   //默认为科目三指令设置
	private int user_id ;                   //当前用户id

	private AlertDialog myDialog;
	private LinearLayout btn_sort ;


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kemu3_command_setting);
		// Kemu2SettingActivity passes KEMU_2 here; without the extra the screen handles subject
		// three.
		type = getIntent().getIntExtra("type",Constants.KEMU_3);
		commandDao = new ComandDao(this);

		Intent intent = getIntent();
		ConfigDao.get();
		// An explicit user_id extra takes precedence; otherwise the stored USER_ID config is used,
		// with a default of 0.
		user_id = intent.getIntExtra("user_id", Integer.parseInt(ConfigDao.get("USER_ID", "0")));

		initView();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloading here rather than in onCreate also refreshes the list after returning from the
		// edit screen.
		lines = (ArrayList<CommandBean>) commandDao.findAllCmd(type, user_id);
		adapter.setData( lines );
	}

	/**
	 * 初始化界面信息
	 * */
	private void initView() {
		btn_sort = (LinearLayout) findViewById(R.id.btn_sort) ;
		btn_sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles drag mode, switching the list and the adapter together so the
				// drag handles match whether dragging works.
				display_sort_button = !display_sort_button ;
				lv.setDragEnabled(display_sort_button);
				adapter.setDragable(display_sort_button);
			}
		});
		
		LinearLayout setting_head_left_btn = (LinearLayout) findViewById( R.id.setting_head_left_btn ) ;
		setting_head_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish() ;
			}
		});

		btnAdd = (LinearLayout) findViewById(R.id.setting_head_right_btn) ;
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Kemu3CommandSettingActivity.this, EditManuallyVoiceCommandActivity.class);
				intent.putExtra("type",type);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});

		lv = (DragSortListView) findViewById(R.id.drag_list);
		// display_sort_button starts false, so dragging stays off until the sort button is tapped.
		lv.setDragEnabled( display_sort_button );

		lv.setDropListener( onDrop ) ;
		lv.setRemoveListener( onRemove);

		//长按指令
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int listPosition, long id) {
				final SingleSelectDialog dialog = new SingleSelectDialog(Kemu3CommandSettingActivity.this);
				final String[] menu = {"删除指令" , "隐藏指令" , "取消隐藏"};
				dialog.setTitle("菜单项");
				dialog.setItems( menu, null, new SingleSelectDialog.onSubmitClickListener() {
					@Override
					public void onDismiss() {

					}
					@Override
					public void onClick( int position, String checkedItem) {

						// Maps the chosen text back to its menu index, e.g. "隐藏指令" gives t = 1,
						// which onContextItemSelected turns into hiddenCmd.
						for(int t = 0 ;t < menu.length ;t++){
							if( menu[t].equals( checkedItem ) ){
								onContextItemSelected(t , listPosition);
								break;
							}
						}

					}
					@Override
					public void onCancel() {

					}
				});
				dialog.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		//点击了一个指令
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				//跳转页面
				Trace.e("-->点击了一个指令"+position);
				Intent intent = new Intent(Kemu3CommandSettingActivity.this,EditManuallyVoiceCommandActivity.class);
				Trace.e("-->指令颜色:"+lines.get(position).getName()+" / "+lines.get(position).getBackgroundColor());
				// The edit screen receives the command's own uid rather than this screen's
				// user_id.
				intent.putExtra("command_id",lines.get(position).get_id());
				intent.putExtra("type", type);
				intent.putExtra("user_id", lines.get(position).getUid());
				startActivity(intent);
			}
		});
		// lines is still null at this point; onResume supplies the data after onCreate.
		adapter = new CommandBeanListAdapter( appContext, lines ) ;
		lv.setAdapter( adapter );
	}

	/**
	 * Index 0 deletes after confirmation, 1 hides and 2 unhides; any other value does nothing, and
	 * the method always returns true.
	 */
	public boolean onContextItemSelected(int item , int position) {
		switch (item){
			case 0:
				showDelDialog(position);
				break;
			case 1:
				hiddenCmd( position );
				break;
			case 2:
				cancleHidden( position );
				break;
		}
		return true;
	}

	/**============================================================================================**
	 **                               拖动排序控制
	 **============================================================================================**/
	private boolean display_sort_button = false;

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Log.d("drag_sort", "drop method from index is " + from + "to index is" + to);
			// The sequence is saved first, while lines still holds both commands at their pre-drop
			// positions, and only then does the adapter move the row; e.g. dragging from 5 to 2
			// passes an offset of 3.
			updSequence( from, to );
			adapter.moveItem(from, to);
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			Log.d("drag_sort", "remove method ");
			CommandBean item = adapter.getItem(which);
			// Removes the command only from the in-memory list; the database record is not
			// changed.
			lines.remove(item);
			adapter.notifyDataSetChanged();
		}
	};

	private void updSequence( int from, int to ) {
		CommandBean cmdFrom = lines.get(from);
		CommandBean cmdTo = lines.get( to );
		commandDao.updateSeq( cmdFrom, cmdTo, from - to );
	}

	private void hiddenCmd( int position ) {
		CommandBean cmd = lines.get( position );
		// Hidden state is stored as 2 and visible as 1; the bean and the database are updated
		// together before the adapter is refreshed.
		cmd.setIsHidden(2);
		commandDao.hiddenCmd( cmd, 2 );
		Toast.makeText( Kemu3CommandSettingActivity.this,"操作成功",1000 ).show();
		adapter.setData( lines );
	}

	private void cancleHidden( int position ) {
		CommandBean cmd = lines.get( position );
		cmd.setIsHidden( 1 );
		commandDao.hiddenCmd( cmd, 1 );
		Toast.makeText( Kemu3CommandSettingActivity.this,"操作成功",1000 ).show();
		adapter.setData( lines );
	}

	//显示删除确认对话框
	private void showDelDialog(final int index) {
		myDialog = new AlertDialog.Builder(Kemu3CommandSettingActivity.this)
				.create();
		// The dialog is shown before its window content is replaced, because AlertDialog builds
		// its own content when first shown and would otherwise overwrite the custom layout.
		myDialog.show();
		View view = LayoutInflater.from( Kemu3CommandSettingActivity.this ).inflate( R.layout.dialog_confirm,
				null );
		//获取自定义dialog_confirm布局中的控件
		TextView title = (TextView) view
				.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(view);
		title.setText("警告");
		info.setText( R.string.sure_delete_command_all );
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
						DelTask delTask = new DelTask();
						// The checks and database deletion run in the background; index is the
						// list position captured at the long press.
						delTask.execute(index);
					}
				});
	}

	/**
	 * 判断指定的指令是否关联了线路（关联时不可删除）
	 * */
	private boolean hasRelationRoad( CommandBean cmd ){
		return !commandDao.canDelete(cmd);
	}

	/**
	 * 删除指定的指令
	 * */
	private void delCommand( CommandBean cmd ){
		commandDao.delRecordById( cmd.get_id() , cmd.getUid() );
	}

	private class DelTask extends AsyncTask<Integer, Void, String> {
		public DelTask() {
		}
		@Override
		protected String doInBackground(Integer... params) {
			CommandBean cmd = lines.get(params[0]);
			// Commands of type 0 are refused with the ori_cmd message, and commands linked to a
			// road are refused with road_relative; other commands are deleted and reported as "1".
			if (cmd.getType() == 0) {
				return getString(R.string.ori_cmd);
			} else if (hasRelationRoad(cmd)) {
				return getString(R.string.road_relative);
			} else {
				delCommand(cmd);
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A "1" result marks success: the list is reloaded and a new adapter is set so the
			// deleted row disappears. Any other result is shown as the reason for refusing.
			if("1".endsWith( result )){
				lines = (ArrayList<CommandBean>) commandDao.findAllCmd(type, user_id);
				adapter = new CommandBeanListAdapter( appContext, lines );
				lv.setAdapter( adapter );
				adapter.notifyDataSetChanged();
				Toast.makeText(Kemu3CommandSettingActivity.this,"删除成功,", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(Kemu3CommandSettingActivity.this,result, Toast.LENGTH_LONG).show();
			}

		}
	}


	private final int MENU_EDIT		= 0x01;
	private final int MENU_HIDDEN 	= 0x02;
	private final int MENU_DEL		= 0x03;

}
