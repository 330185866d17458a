/*
 * Lists the stored KEMU_3 commands for the configured user and lets each command's voice text be
 * edited. initData reads the commands from ComandDao into lines and mirrors each one as a
 * name/content map in data, which the SimpleAdapter shows. Tapping a row, or the single context
 * menu entry, opens a dialog prefilled with that row's voice text. Confirming runs UpdTask, which
 * saves through the DAO off the UI thread and then reloads the list. List positions index lines
 * directly, since data is built from lines in the same order.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandListActivity extends BaseActivity {

	EditText edt_name;
	ImageView back;
	private ListView lvCommand;
	/**
	 * The SimpleAdapter keeps this list object, so reloads clear and refill it instead of
	 * replacing it.
	 */
	List<HashMap<String,Object>>data = new ArrayList<HashMap<String,Object>>();
	SimpleAdapter mSimpleAdapter;
	private boolean hasSaveFlg;
	private List<CommandBean> lines;

	ComandDao commandDao;
	private String[] cmdList = null;
	private String[] cmd_list_voice = null;
	private int index = 0;
	/**
	 * MENU_DEL is the only id added to the context menu, and it opens the edit dialog.
	 */
	private final int MENU_DEL = Menu.FIRST;
	private final int MENU_UPD = Menu.FIRST + 1;
	private final int MENU_OFFEN = Menu.FIRST + 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_list);

		commandDao = new ComandDao(this);

		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.main_head_title)).setText(getString(R.string.command_list));
		back = (ImageView) findViewById(R.id.head_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvCommand = (ListView) this.findViewById(R.id.light_list);
		lvCommand.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu conMenu, View view,
					ContextMenu.ContextMenuInfo info) {
				conMenu.setHeaderTitle("菜单项");
				conMenu.add(0, MENU_DEL, 0, "编辑指令");
			}

		});

		lvCommand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The position travels as text because UpdTask takes String parameters and parses
				// it back.
				showUpdDialog(String.valueOf(position));
			}
		});
		// Data is loaded before the adapter is built, so the first display already shows it.
		initData();
		mSimpleAdapter = new SimpleAdapter(this,data,R.layout.all_command_list_item,new String[]{"name","content"},new int[]{R.id.l_name,R.id.l_content});
		lvCommand.setAdapter(mSimpleAdapter);
	}

	private void initData()
	{
		// The user id comes from the stored USER_ID setting with "0" as the default; a non-numeric
		// stored value makes parseInt throw.
		lines = commandDao.findAllCmd(Constants.KEMU_3, Integer.parseInt(ConfigDao.get().get("USER_ID","0")));
		
		// The list is cleared even when the DAO returns null or nothing, which leaves it empty.
		data.clear();
		if(lines != null && lines.size()>0)
		{
			for (CommandBean cmd : lines) {
				HashMap<String,Object> item = new HashMap<String,Object>();
				item.put("name", cmd.getName());
				item.put("content", cmd.getVoice());
				data.add(item);
			}
		}
	}

	/**
	 *
	 * 更新
	 * */
	private void updLine(int position, String voice) {
		// Runs on the UpdTask background thread; it changes the bean held in lines before saving
		// it, so the in-memory copy matches until initData reloads.
		CommandBean cmd = lines.get(position);
		cmd.setVoice(voice);
		commandDao.update(cmd);
	}

	/*
	 * 显示pop窗进行修改指令提示音，然后保存
	 */
	private void showUpdDialog(final String index) {
		final Dialog dialog = new Dialog(this,
				R.style.Theme_Light_FullScreenDialogAct);
		dialog.setContentView(R.layout.input_content);
		dialog.show();
		edt_name = (EditText) dialog.findViewById(R.id.edit_dialog_input);
		// 设置文本
		edt_name.setText(lines.get(Integer.valueOf(index)).getVoice());
		edt_name.setMaxLines(3);
		((TextView) dialog.findViewById(R.id.dialog_generic_htv_title))
				.setText("输入路考指令发音");
		dialog.findViewById(R.id.sure_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input keeps the dialog open with a prompt; otherwise the save runs in the
				// background and the dialog closes at once.
				if (edt_name.getText() == null || StringUtil.isEmpty(edt_name.getText().toString())) {
					Toast.makeText(CommandListActivity.this, "请输入路考指令", 1000).show();
				} else {
					new UpdTask().execute(index,edt_name.getText().toString());
					dialog.dismiss();
				}
			}
		});
		dialog.findViewById(R.id.cancle_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//取消添加
				dialog.dismiss();
			}
		});
		// Places the shown dialog at a fixed offset by rewriting its window attributes.
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		int  y=-307;
		lp.y = y;
		dialog.onWindowAttributesChanged(lp);
	}

	/*
	 *
	 * ContextMenu类菜单项被点击后的处理
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info's position is the long-pressed row, the same index that item clicks use.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_DEL:
			showUpdDialog(String.valueOf(menuInfo.position));
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private class UpdTask extends AsyncTask<String,Void,String>
	{

		@Override
		protected String doInBackground(String... params) {
			// The DAO write happens here, off the UI thread; nothing is passed on, so it returns
			// null.
			updLine(Integer.parseInt(params[0]),params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Back on the UI thread, this reloads from the DAO and notifies the adapter so that
			// the row shows the saved voice.
			initData();
			mSimpleAdapter.notifyDataSetChanged();
			Toast.makeText(CommandListActivity.this,"修改成功",Toast.LENGTH_LONG).show();
		}
	}
}
