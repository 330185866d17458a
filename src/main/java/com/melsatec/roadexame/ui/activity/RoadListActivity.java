/*
 * Shows the locally stored driving-test routes in a list and lets the user open, add, rename,
 * delete, mark as frequent, or mark one as the selected route. Each change goes through RoadMapDao
 * (and ConfigDao for the selected route), and then initData reloads lines and rebuilds the
 * parallel data list of display labels that the adapter shows. List positions index both lists, so
 * the two must keep the same order. Database writes run in small AsyncTask subclasses whose
 * onPostExecute refreshes the list on the UI thread. Deleting also asks the server to delete the
 * route by name, and the cloud restore flow downloads deduction items and routes, then writes
 * routes, judgments and commands back into local storage.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RoadListAdapter;
import com.melsatec.roadexame.asynctask.http.DeleteRoadmapAsyncTask;
import com.melsatec.roadexame.asynctask.http.DownloadKoufenAsyncTask;
import com.melsatec.roadexame.asynctask.http.RecoverRoadmapAsyncTask;
import com.melsatec.roadexame.asynctask.http.ShareRoadmapAsyncTask;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.KouFenUpload;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.judgment.CmdJudgRela;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.InputDialog;
import com.melsatec.roadexame.view.PopMenu;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class RoadListActivity extends BaseActivity{

	/**
	 * Request code passed to startActivityForResult when opening RoadAddActivity; onActivityResult
	 * reloads the list only for this code.
	 */
	public static final int ACTION_ROAD = 8;
	private Context context;
	/**
	 * Routes from the last initData call. Positions coming from the ListView, menus and dialogs
	 * are indexes into this list, and later tasks read it by position.
	 */
	private List<Line> lines;
	RoadMapDao roadMapDao;
	ComandDao cmdDao;
	LinearLayout back;
	
	private boolean hasSaveFlg;
	private ListView lvCommand;
	private RoadListAdapter adapter;
	private LinearLayout layout_lines_tips;
	/**
	 * Display rows built in initData, one map per route in the same order as lines, each holding
	 * its label under the key name. The same list object is cleared and refilled in place, then
	 * handed to the adapter.
	 */
	List<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
	private String[] cmdList = null;
	private String[] cmd_list_voice = null;
	private int index = 0;
	private int user_id = 0;
	/**
	 * Read once in initView from the VERSION_TYPE config key, defaulting to Y; the login checks
	 * below skip the login requirement only when it equals the string they compare against.
	 */
	private String versionType="";
	private final int MENU_DEL = Menu.FIRST;
	private final int MENU_UPD = Menu.FIRST + 1;
	private final int MENU_OFFEN = Menu.FIRST + 2;
	private final int CANCLE_OFFEN = Menu.FIRST + 3;
	private final int MENU_USER = Menu.FIRST + 4;
	private final int MENU_USER_DEL = Menu.FIRST + 5;
	private final int BACK_UP = Menu.FIRST + 4;
	private final int SHARE = Menu.FIRST + 5;
	private Button btn_roadmap_download;
	private Button btn_roadmap_new;
	/**
	 * Kept in a field so the button listeners created in showDelDialog can dismiss the dialog.
	 */
	private AlertDialog myDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_list);
		roadMapDao = new RoadMapDao(RoadListActivity.this);
		cmdDao=new ComandDao(RoadListActivity.this);
		context = this;
		initView();
	}
	/**
	 * Looks up views, wires the list and button listeners, then builds the first data set and the
	 * adapter. initData must run before the adapter is constructed, because the adapter receives
	 * lines and data in its constructor; adapter is still null during that first call, so no
	 * update is sent.
	 */
	private void initView() {
		btn_roadmap_download=(Button) findViewById(R.id.btn_roadmap_download);
		btn_roadmap_new=(Button) findViewById(R.id.btn_roadmap_new);
		
		layout_lines_tips = (LinearLayout)findViewById(R.id.layout_lines_tips);
		back = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RoadListActivity.this.finish();
			}
		});
		versionType = ConfigDao.get("VERSION_TYPE", "Y");
		lvCommand = (ListView) findViewById(R.id.line_list);
		// 带数据的listview
		lvCommand.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					final int i, long id) {
				final SingleSelectDialog dialog = new SingleSelectDialog(RoadListActivity.this);
				// The chosen label is mapped back to its index in this array, so the label order
				// fixes which case of onContextItemSelected runs: rename is 0, delete 1, set
				// frequent 2, cancel frequent 3.
				final String[] menu = new String[]{"重新命名","删除路线","设为常用路线","取消常用路线"};
				dialog.setTitle("菜单项");
						dialog.setItems(menu, null, new SingleSelectDialog.onSubmitClickListener() {
							@Override
							public void onDismiss() {}
							@Override
							public void onClick(int position, String checkedItem) {
								for (int t = 0; t < menu.length; t++) {
									if(menu[t].equals(checkedItem)){
										// i is the long-pressed list position, captured as final
										// so the dialog callback can still use it after the
										// listener has returned.
										RoadListActivity.this.onContextItemSelected(t,i);
										break;
									}
								}
							}
							@Override
							public void onCancel() {}
						});
						dialog.show();
						// Returning true consumes the long press, so the ordinary item click does
						// not also fire.
						return true;
			}
		});
		
		lvCommand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				toDetail(position);
			}
		});
		initData();
		adapter = new RoadListAdapter(context, lines, data);
		lvCommand.setAdapter(adapter);
		
		final LinearLayout btn_operation = (LinearLayout) findViewById(R.id.btn_operation);
		btn_operation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A new drop-down menu is built on every tap. Both entries first require a
				// logged-in user unless versionType is N.
				PopMenu popmenu = new PopMenu(RoadListActivity.this, R.layout.pop_menu_road);
				popmenu.setOnItemClickListener(new PopMenu.onItemClickListener(){
					@Override
					public void onClick(int resourceid){
						if (resourceid == R.id.btn_roadmap_add) {
							if(!versionType.equals("N")&&appContext.getLoginUser()==null){
								showShortToast("请先登陆");
								return;
							}
							Intent intent = new Intent(RoadListActivity.this, RoadAddActivity.class);
							startActivityForResult(intent, ACTION_ROAD);
						} else if (resourceid == R.id.btn_roadmap_download) {
							// 恢复路线数据
							if(!versionType.equals("N")&&appContext.getLoginUser()==null){
								showShortToast("请先登陆");
								return;
							}
							// Restoring is not done here; the user is only told where to trigger
							// it.
							UIHelper.ToastMessage(appContext, "请到我的数据中点击数据恢复按钮获取路线");
						}
					}
				});
				popmenu.showAsDropDown(btn_operation);
			}
		});
		
		btn_roadmap_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用新增方法
				Intent intent = new Intent(RoadListActivity.this,RoadAddActivity.class);
				// Using ACTION_ROAD makes onActivityResult reload the list when the add screen
				// returns a non-cancelled result.
				startActivityForResult(intent, ACTION_ROAD);
			}

		});
		
		btn_roadmap_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here the login is skipped only when versionType equals no.
				if(!versionType.equals("no")&&appContext.getLoginUser()==null){
					showShortToast("请先登陆");
					return;
				}
				UIHelper.ToastMessage(appContext, "请到我的数据中点击数据恢复按钮获取路线");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up anything written to storage while another screen was
		// in front.
		initData();
	}

	/**
	 * Reloads all routes and builds one label per route: the name, then -address when an address
	 * is set, then a frequent marker for OFFEN_STATUS routes, then a selected marker when the row
	 * index equals the stored ROAD_USERID_POSITION. For example, with a stored position of 1 and
	 * routes A and B, only B's row gets the selected marker; the default -1 marks none.
	 */
	private void initData() {
		lines = roadMapDao.findAllLines();//路线

		data.clear();

		ConfigDao.get();
		// Integer.parseInt throws NumberFormatException if the stored value is not an integer.
		int sign = Integer.parseInt(ConfigDao.get("ROAD_USERID_POSITION", "-1"));//拿当前设置的路线在列表中的位置

		if (lines != null && lines.size() > 0) {
			int i=0;
			for (Line line : lines) {
				String str="";
				if(sign==i){
					str ="   (已设定)";
				}
				i++;
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (line.getStatus() == Constants.OFFEN_STATUS)
					map.put("name", line.getLineName()+(line.getAddress()!=null?"-"+line.getAddress():"")+"   (常用)"+str);
				else
					map.put("name", line.getLineName()+(line.getAddress()!=null?"-"+line.getAddress():"")+str);
				data.add(map);
			}
		}

		// A null or empty result shows the tips layout in place of the list.
		if (lines == null || lines.size() == 0) {
			layout_lines_tips.setVisibility(View.VISIBLE);
			lvCommand.setVisibility(View.GONE);
		} else {
			layout_lines_tips.setVisibility(View.GONE);
			lvCommand.setVisibility(View.VISIBLE);
		}
		// adapter is null only during the first call from initView, which creates the adapter
		// afterwards with the same lists.
		if(adapter!=null){
			adapter.updateListView(lines,data);
		}
	}

	/**
	 * Creates a route with default status, owned by the USER_ID config value (default 0), stored
	 * both as the creator string and as the numeric uid. Returns the DAO's result, which AddTask
	 * does not check.
	 */
	private boolean saveCommand(String name) {
		Line line = new Line();
		line.setStatus(Constants.DEFAUT_STATUS);
		line.setLineName(name);
		line.setCreate_id(ConfigDao.get("USER_ID", "0"));
		line.setUid(Integer.parseInt(ConfigDao.get("USER_ID", "0")));
		return roadMapDao.saveLine(line);
	}

	/**
	 * Deletes using both the route id and its owner uid, looked up by list position.
	 */
	private void delCommand(int position) {
		Line line = lines.get(position);
		roadMapDao.delLineById(line.get_id(), line.getUid());
	}

	/**
	 * A non-null name renames the route and ignores offenOrDefault; otherwise only the status
	 * changes. The second argument to updateLine is 9 for a rename and 0 for a status change.
	 */
	private void updLine(int position, int offenOrDefault, String name) {
		Line line = lines.get(position);
		if (name != null) {
			line.setLineName(name);
			roadMapDao.updateLine(line, 9);
		} else {
			line.setStatus(offenOrDefault);
			roadMapDao.updateLine(line, 0);
		}
	}

	/**
	 * Always returns an empty string, whatever key is passed.
	 */
	public String readNo(String key) {
		String value = "";
		return value;
	}

	/**
	 * Saves a new route named by the first parameter off the UI thread, then reloads the list and
	 * shows a long toast telling the user to tap the name to configure it. The result is always 1,
	 * whatever the save returned.
	 */
	private class AddTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			saveCommand(params[0]);
			return 1;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			initData();
			Toast.makeText(RoadListActivity.this, "新增成功,点击路线名进入设置界面！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Parameters are the position, the status and an optional new name, all as strings. For
	 * example, execute("2", "0", "East") renames the third route, while execute("2",
	 * String.valueOf(OFFEN_STATUS)) marks it frequent.
	 */
	private class UpdTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			if (params.length > 2 && params[2] != null)
				updLine(Integer.parseInt(params[0]),
						Integer.parseInt(params[1]), params[2]);
			else
				updLine(Integer.parseInt(params[0]),
						Integer.parseInt(params[1]), null);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			initData();
			Toast.makeText(RoadListActivity.this, "修改成功", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Deletes the route at the given position in the background, then reloads the list on the UI
	 * thread.
	 */
	private class DelTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			delCommand(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			initData();
			Toast.makeText(RoadListActivity.this, "删除成功", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Before starting AddTask, requires a non-empty name that differs from every existing route
	 * name (exact, case-sensitive comparison). On either error the dialog stays open.
	 */
	private void showAddDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Light_FullScreenDialogAct);
		dialog.setContentView(R.layout.input_name);
		dialog.show();
		dialog.findViewById(R.id.sure_add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText edt_name = (EditText) dialog.findViewById(R.id.edit_dialog_input);
						String name = edt_name.getText().toString();
						if (name == null || StringUtil.isEmpty(name)) {
							Toast.makeText(RoadListActivity.this, "请输入路线名", 1000).show();
							return;// 不继续向下了
						}
						for (Line line : lines) {
							if(line.getLineName().equals(name)){
								Toast.makeText(RoadListActivity.this, "线路名已经存在，请换一个名字", 1000).show();
								return;// 不继续向下了
							}
						}
						new AddTask().execute(edt_name.getText().toString());
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.cancle_add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// After showing, sets the window offset to x 0 and y -307 and applies it through
		// onWindowAttributesChanged.
		Window w = dialog.getWindow();
	    WindowManager.LayoutParams lp = w.getAttributes();
	    lp.x = 0;
	    int y = -307;   
	    lp.y = y;
	    dialog.onWindowAttributesChanged(lp);
	}

	/**
	 * Uses the same layout as the add dialog but checks only that the name is not empty. index is
	 * the list position as a string and is passed straight to UpdTask.
	 */
	private void showUpdDialog(final String index) {
		final Dialog dialog = new Dialog(this, R.style.Theme_Light_FullScreenDialogAct);
		dialog.setContentView(R.layout.input_name);
		dialog.show();
		dialog.findViewById(R.id.sure_add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText edt_name = (EditText) dialog.findViewById(R.id.edit_dialog_input);
						if (edt_name.getText() == null || StringUtil.isEmpty(edt_name.getText().toString())) {
							Toast.makeText(RoadListActivity.this, "请输入新路线名", 1000).show();
							return;// 不继续向下了
						}
						// The status argument 0 is ignored by updLine because a name is given.
						new UpdTask().execute(index, "0", edt_name.getText().toString());
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.cancle_add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window w = dialog.getWindow();
	    WindowManager.LayoutParams lp = w.getAttributes();
	    lp.x = 0;
	    int y = -307;   
	    lp.y = y;
	    dialog.onWindowAttributesChanged(lp);
	}

	/**
	 * item is the chosen menu index and position is the route's list position. Cases 2 and 3
	 * refuse when the route already has the requested status. Cases 4 and 5 store or clear the
	 * selected route in config, which initData uses for the selected marker. Every path returns
	 * true.
	 */
	public boolean onContextItemSelected(int item,int position) {
		switch (item) {
		case 0:
			showUpdDialog(String.valueOf(position));
			break;
		case 1:
			showDelDialog(position);
			break;
		case 2:
			if (lines.get(position).getStatus() == Constants.OFFEN_STATUS) {
				Toast.makeText(RoadListActivity.this, "该路线已经是常用路线！", 1000).show();
				return true;
			}
			new UpdTask().execute(String.valueOf(position),
					String.valueOf(Constants.OFFEN_STATUS));
			break;
		case 3:
			if (lines.get(position).getStatus() == Constants.DEFAUT_STATUS) {
				Toast.makeText(RoadListActivity.this, "该路线不是常用路线！", 1000).show();
				return true;
			}
			new UpdTask().execute(String.valueOf(position),
					String.valueOf(Constants.DEFAUT_STATUS));
			break;
		case 4:
			if(!versionType.equals("no")&&appContext.getLoginUser()==null){
				showShortToast("请先登陆");
				return true;
			}
			String userid = String.valueOf(lines.get(position).getUid());
			ConfigDao.get(appContext).saveConfig("ROAD_USERID", userid);
			// The stored value is the position, not the route id, so the marker stays on whatever
			// route sits at that index after a reload.
			ConfigDao.get(appContext).saveConfig("ROAD_USERID_POSITION",String.valueOf(position));
			initData();
			UIHelper.ToastMessage(appContext, "操作成功");
			break;
		case 5:
			if(!versionType.equals("no")&&appContext.getLoginUser()==null){
				showShortToast("请先登陆");
				return true;
			}
			// Clearing resets the owner to the current USER_ID and sets the position to -1, which
			// matches no row.
			ConfigDao.get(appContext).saveConfig("ROAD_USERID",ConfigDao.get().get("USER_ID", "0"));
			ConfigDao.get(appContext).saveConfig("ROAD_USERID_POSITION",String.valueOf(-1));
			initData();
			UIHelper.ToastMessage(appContext, "操作成功");
			break;
		}
		return true;
	}

	/**
	 * Asks for the recipient's username, then submits ShareRoadmapAsyncTask with the name of the
	 * route at index. Progress messages show the loading dialog, which is dismissed on success or
	 * on error.
	 */
	private void shareLine(final int index) {
		final InputDialog dialog = new InputDialog(this);
		dialog.setTitle("第一步:输入对方用户名");
		dialog.setHelpInfo("请准确的输入对方的用户名");
		dialog.setOnSubmitListener(new InputDialog.onSubmitListener() {
			@Override
			public void onSubmit(String username) {
				Line line = lines.get(index);
				com.melsatec.roadexame.asynctask.http.ShareRoadmapAsyncTask task = new ShareRoadmapAsyncTask(appContext,line.getLineName(), username);
				task.setOnStatusChangeListener(new ShareRoadmapAsyncTask.onStatusChangeListener() {
					@Override
					public void onSuccessful() {
						dismissLoadingDialog();
						UIHelper.ToastMessage(appContext, "分享成功");
					}
					@Override
					public void onProgress(String message) {
						showLoadingDialog(message);
					}

					@Override
					public void onError(String errorMessage) {
						dismissLoadingDialog();							
						UIHelper.ToastMessage(appContext,errorMessage);
					}
				});
				task.submit();
			}
			@Override
			public void onDismiss() {
			}
			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	/**
	 * Shows a custom confirm layout inside an AlertDialog. Button 1 only closes it; button 2
	 * deletes the route locally through DelTask and also asks the server to delete its cloud copy
	 * by route name.
	 */
	private void showDelDialog(final int index){
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		//获取自定义dialog界面的view，并设定参数
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		// The custom layout is installed on the window after show(), and its buttons are then
		// looked up through the window.
		myDialog.getWindow().setContentView(view);
		title.setText("警告");
		info.setText(R.string.sure_delete);
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				new DelTask().execute(index);
				
				//同时去删除云端数据
				Line line = lines.get(index);
				String roadName = line.getLineName();
				DeleteRoadmapAsyncTask task1 = new DeleteRoadmapAsyncTask(appContext,roadName);
				task1.setOnStatusChangeListener(new DeleteRoadmapAsyncTask.onStatusChangeListener() {
					@Override
					public void onSuccessful() {
						dismissLoadingDialog();							
					}
					@Override
					public void onProgress(String message) {
						// The server's progress message is replaced by a fixed text about syncing
						// the cloud deletion.
						showLoadingDialog("正在同步删除云端路线数据，请稍候~");
					}

					@Override
					public void onError(String errorMessage) {
						dismissLoadingDialog();							
						UIHelper.ToastMessage(appContext,errorMessage);
					}
				});
				task1.submit();
				
			}
		});
	}

	/**
	 * After confirmation, submits a deduction-item download and then a route download from the
	 * same click. Each callback shows or dismisses the one shared loading dialog.
	 */
	private void showRecDialog(){
		new AlertDialog.Builder(this).setTitle("警告").setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage("从云端恢复路线将会覆盖本地的路考指令和组合指令，确定要进行么？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				//从云端拉取口分，在从云端拉取路线
				com.melsatec.roadexame.asynctask.http.DownloadKoufenAsyncTask taskkoufen = new DownloadKoufenAsyncTask(appContext);
				taskkoufen.setOnStatusChangeListener(new DownloadKoufenAsyncTask.onStatusChangeListener() {
					@Override
					public void onSuccessful(String koufenString) {
						dismissLoadingDialog();
						// Turns each ;n sequence into a semicolon followed by a newline before the
						// text is decoded.
						String s = koufenString.replaceAll(";n", ";\n");//根据返回标记进行处理
						recoveryKoufen(s);//恢复口分数据
						showLongToast("自动扣分项恢复成功!");
					}
					@Override
					public void onProgress(String message) {
						showLoadingDialog(message);
					}

					@Override
					public void onError(String errorMessage) {
						dismissLoadingDialog();							
						UIHelper.ToastMessage(appContext,errorMessage);
					}
				});
				taskkoufen.submit();
				
				com.melsatec.roadexame.asynctask.http.RecoverRoadmapAsyncTask task = new RecoverRoadmapAsyncTask(appContext);
				task.setOnStatusChangeListener(new RecoverRoadmapAsyncTask.onStatusChangeListener() {
					@Override
					public void onSuccessful(String roadString) {
						dismissLoadingDialog();
						recovery(roadString);
						showLongToast("路线恢复成功!");
						// initData runs after recovery so that the restored routes appear in the
						// list.
						initData();
					}
					@Override
					public void onProgress(String message) {
						showLoadingDialog(message);
					}

					@Override
					public void onError(String errorMessage) {
						dismissLoadingDialog();							
						UIHelper.ToastMessage(appContext,errorMessage);
					}
				});
				task.submit();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Passes the route id, name and owner uid as string extras to BaiduLineSettingActivity.
	 */
	private void toDetail(int index){
		com.melsatec.roadexame.bean.Line line = lines.get(index);
		Intent intent = new Intent();
		intent.putExtra("lineId", String.valueOf(line.get_id()));
		intent.putExtra("lineName", line.getLineName());
		intent.putExtra("user_id", String.valueOf(line.getUid()));
		intent.setClass(this, BaiduLineSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Decodes the URL-encoded payload as UTF-8 and parses it as a JSON array of route objects,
	 * restoring each route that has records. The command list comes only from the first element's
	 * roadmap_cmd and is restored after all routes. An empty decoded payload or an empty array
	 * shows a no-backup toast.
	 */
	private void recovery(String allRoad) {
		String roaddata=null;
		try {
			roaddata=URLDecoder.decode(allRoad,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (StringUtil.isEmpty(roaddata)){
			showShortToast("当前用户没有路线备份！");
			return;
		}
		JSONArray array = JSON.parseArray(roaddata);
		if(array==null||array.size()==0){
			showShortToast("当前用户没有路线备份！");
			return;
		}
		String cmd_data = null;
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			String roadmap_data = object.getString("roadmap_data");
			String roadmap_name = object.getString("roadmap_name");
			String roadmap_status = object.getString("roadmap_status");
			String judgs = object.getString("judge");
			String judeRela = object.getString("judge_rela");
			if(i==0){
				cmd_data = object.getString("roadmap_cmd");
			}
			// org.json parse errors on roadmap_data and routes without records skip a single route; a
			// failure inside the fastjson record parsing is not caught here and ends the whole recovery.
			try {
				org.json.JSONObject roadmapJsonObject = new org.json.JSONObject(roadmap_data);
				String recordString = roadmapJsonObject.getString("records");
				List<LocRecord> recordlstList = JSONArray.parseArray(recordString, LocRecord.class);
				if (recordlstList != null && !recordlstList.isEmpty())
					recovery(roadmap_name, roadmap_status, recordlstList, judgs, judeRela);
			} catch (JSONException e) {
				// 解析失败的路线直接跳过
			}
		}
		// Commands are restored only if the first route carried a non-empty roadmap_cmd.
		if(!StringUtil.isEmpty(cmd_data)){
			List<CommandBean> cmdList = JSONArray.parseArray(cmd_data, CommandBean.class);
			cmdDao.recoveryCmd(cmdList);
		}
	}

	private void recovery(String line, String status, List<LocRecord> lst,String judgs,String judgRela) {
		// The owner id comes from the first location record, so the caller passes only routes
		// with at least one record.
		roadMapDao.recoveryLine(line, status, lst, lst.get(0).getUid());
		// Judgments and relations are parsed only from non-empty strings; otherwise null is passed
		// on to JudgDao.recovery.
		List<BaseJudgment> judgsLst =null;
		if (!StringUtil.isEmpty(judgs)) judgsLst = com.alibaba.fastjson.JSONArray.parseArray(judgs, BaseJudgment.class);
		List<CmdJudgRela> relaLst = null;
		if (!StringUtil.isEmpty(judgRela)) relaLst = com.alibaba.fastjson.JSONArray.parseArray(judgRela,CmdJudgRela.class);
		JudgDao.getInstance(appContext).recovery(judgsLst, relaLst);
	}

	/**
	 * Decodes the payload the same way as recovery, parses it into a single KouFenUpload object
	 * and passes it to recoveryKoufenItem; an empty decoded payload shows a toast that there is no
	 * deduction-item backup.
	 */
	private void recoveryKoufen(String allRoad) {
		String roaddata=null;
		try {
			roaddata=URLDecoder.decode(allRoad,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if(StringUtil.isEmpty(roaddata)){
			showShortToast("当前用户没有扣分项备份！");
			return;
		}
		KouFenUpload allClassify = JSONArray.parseObject(roaddata,KouFenUpload.class);
		
		recoveryKoufenItem(allClassify);//口分项处理
	}

	private void recoveryKoufenItem(KouFenUpload allClassify) {

	}
	/**
	 * A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled add screen leaves the list as
	 * it is; any other result for ACTION_ROAD reloads it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0) {
			return;
		}
		if (requestCode == ACTION_ROAD) {
			initData();
		}
	}
}
