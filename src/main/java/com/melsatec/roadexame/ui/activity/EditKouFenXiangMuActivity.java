/*
 * Manages two lists for one user and exam type: a slide-out right list of classifies and a left
 * list of the items belonging to the selected classify. Each list is backed by a map list that is
 * cleared and refilled in place, so the adapters keep the same reference and only need
 * notifyDataSetChanged. Add and edit go through EditKouFenDialog into EditTask, which calls
 * saveItem on a worker thread and then reloads the matching list. Delete goes through a confirm
 * dialog into DelTask, which works the same way. Backup serializes every classify with its items
 * to JSON and uploads it, and restore downloads and URL-decodes a payload before reloading both
 * lists. The shared state is selectedIndex, the classify whose items are shown, and isUpdate,
 * which is set after any change and makes the back actions warn instead of leaving.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.DownloadKoufenAsyncTask;
import com.melsatec.roadexame.asynctask.http.UploadKoufenAsyncTask;
import com.melsatec.roadexame.bean.KouFenUpload;
import com.melsatec.roadexame.bean.KoufenClassifyBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.EditKouFenDialog;
import com.melsatec.roadexame.widget.BidirSlidingLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditKouFenXiangMuActivity extends BaseActivity {

    ImageView backButton;

    LinearLayout btnAdd;

    SimpleAdapter leftAdapter;


    SimpleAdapter rightAdapter;


    SubDao subDao;
    private ListView lvLeft;
    private ListView lvRight;
    /**
     * Backing lists for leftAdapter and rightAdapter. Each reload calls clear() and add() on the
     * same list object, because an adapter given a new list would keep showing the old one.
     */
    List<HashMap<String, Object>> dataLeft = new ArrayList<>();
    List<HashMap<String, Object>> dataRight = new ArrayList<>();

    /**
     * Raw DAO results. These fields are reassigned on every reload, unlike dataLeft and dataRight,
     * which are refilled in place.
     */
    List<KoufenItemBean> lstKoufenItemBeans = new ArrayList<>();
    List<KoufenClassifyBean> lstKoufenClassifyBeans = new ArrayList<>();

    /**
     * MENU_DEL and MENU_UPD also act as list selectors in showDelDialog and DelTask: MENU_DEL
     * means the left item list and MENU_UPD means the right classify list.
     */
    private final int MENU_DEL=1;
    private final int MENU_UPD=2;
    private final int MENU_INSERT=3;

    private final int TYPE_ITEM=1;
    private final int TYPE_CLASSIFY=2;

    /**
     * Holds a classify _id, not a list position. New items are saved under this id, and item lists
     * are reloaded with it.
     */
    private int selectedIndex=1;

    private BidirSlidingLayout rightBidir;

    /**
     * type comes from the intent, defaulting to Constants.KEMU_3. It is stamped on new beans and
     * sent with a backup. user_id also comes from the intent, defaulting to 0.
     */
    private int type=Constants.KEMU_3,user_id;

    /**
     * Type tags passed as the third EditTask parameter and compared in saveItem to choose between
     * the item and classify branches.
     */
    private String ITEM="1",CLASSIFY="2";

    /**
     * Set after a successful edit or delete, and cleared only by the back button or a finished
     * backup.
     */
    boolean isUpdate=false;
    private Button rightBtn;
    private LinearLayout rightContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_koufen);
        subDao = new SubDao(this);
        rightBidir = (BidirSlidingLayout) findViewById(R.id.right_bidir_sliding_layout);

        // The intent's user_id is used for backup, adds and reloads. initClassifyData instead
        // reads USER_ID from ConfigDao.
        type = getIntent().getIntExtra("type",Constants.KEMU_3);
        user_id = getIntent().getIntExtra("user_id",0);
        // 侧面菜单点击事件
        ImageView items_catgroy=(ImageView) findViewById(R.id.items_catgroy);
        items_catgroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightBidir.scrollRightMenu();
            }
        });
        backButton = (ImageView) findViewById(R.id.back); //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap after a change shows the reminder and clears the flag, so a second
                // tap finishes. For example, after one delete the first tap warns and the second
                // closes the screen.
                if (isUpdate){
                    UIHelper.ToastMessage(appContext, "请到我的数据中进行备份",true);
                    isUpdate=false;
                }else {
                    finish();
                }
            }
        });
        lvLeft = (ListView) findViewById(R.id.koufenxiang_list);
        btnAdd = (LinearLayout) findViewById(R.id.btn_add_command);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of "0" makes saveItem insert instead of update. A null content opens an
                // empty dialog.
                showEditItemDialog(null,"0",String.valueOf(user_id));
            }
        });
        rightContent=(LinearLayout) findViewById(R.id.right_content);
        rightContent.setClickable(true);
        rightBidir.setScrollEvent(lvLeft,false,true);
        // initClassifyData runs first because it sets selectedIndex to the first classify's _id,
        // which initKoufenxiangData then uses to choose the items to show.
        initClassifyData();
        initRight();
        initKoufenxiangData(selectedIndex,user_id);
        initLeft();
    }

    private void initLeft() {
        leftAdapter = new SimpleAdapter(this, dataLeft, R.layout.koufen_deteil_item,
                new String[] { "content" },
                new int[] { R.id.content }
        );
        lvLeft.setAdapter(leftAdapter);
        lvLeft.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
            @Override
            public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info){
                // Group id 1 here is what onContextItemSelected compares against MENU_DEL to route
                // the choice to the item branch.
                conMenu.setHeaderTitle("菜单项");
                conMenu.add(1, 1, 0, "编辑扣分项");
                conMenu.add(1, 2, 0, "删除扣分项");
                conMenu.add(1, 3, 0, "增加扣分项");
            }
        });

        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String contentString = dataLeft.get(position).get("content").toString();
                String _id = dataLeft.get(position).get("id").toString();
                // The casts require the stored values to be Integer objects, as put into each map
                // by initKoufenxiangData.
                int score = (int) dataLeft.get(position).get("score");
                int user_id = (int) dataLeft.get(position).get("user_id");
                // Unlike the context-menu edit path, this passes the row's current score. The true
                // flag and empty short name match showEditItemDialog, while showEditClassifyDialog
                // passes false and a short name.
                EditKouFenDialog dialog = EditKouFenDialog.getDialog(EditKouFenXiangMuActivity.this,_id,contentString,score,true,"",String.valueOf(user_id));
                dialog.setOnSubmitListener(new EditKouFenDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String s, String strContent, String strScore,String shortName,String user_id) {
                        // An invalid score keeps the edit from being saved, and scoreIsValid has
                        // already shown the toast.
                        if(!scoreIsValid(strScore)){
                            return;
                        }
                        new EditTask().execute(s,strContent,ITEM,strScore,shortName,user_id);
                    }
                });
                dialog.setTitle("编辑扣分项");
                dialog.show();
            }
        });
    }

    private void initRight() {
        lvRight = (ListView) findViewById(R.id.fenlei_list);
        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long rowId) {
                // Both values are read through toString and parseInt because the maps store them
                // as Object.
                int id = Integer.parseInt(dataRight.get(position).get("classify_id").toString());
                int uid = Integer.parseInt(dataRight.get(position).get("user_id").toString());
                // selectedIndex is updated before the reload, so later inserts are filed under
                // this classify.
                selectedIndex =  id;
                initKoufenxiangData(id,uid);
                leftAdapter.notifyDataSetChanged();
            }
        });
        rightAdapter =	new SimpleAdapter(
                this,
                dataRight,
                R.layout.koufen_menu_item,
                new String[] { "classify_id","name" },
                new int[] {	R.id.classify_id, R.id.name}
        );
        lvRight.setAdapter(rightAdapter);
        lvRight.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
            @Override
            public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info){
                conMenu.setHeaderTitle("菜单项");
                // Group 2 routes these choices to the else branch of onContextItemSelected. Ids 4
                // and 5 exist only in this menu.
                conMenu.add(2, 1, 0, "编辑分类");
                conMenu.add(2, 2, 0, "删除分类");
                conMenu.add(2, 3, 0, "增加分类");
                conMenu.add(2, 4, 0, "扣分项备份");
                conMenu.add(2, 5, 0, "扣分项恢复");
            }
        });
    }

    /**
     * A non-numeric score is rejected before it reaches Integer.parseInt in saveItem. Accepted
     * range is 0 to 100 inclusive.
     */
    private boolean scoreIsValid(String strScore) {
        // For example, "abc" fails isInt, "150" fails the range test and "0" passes.
        if(!StringUtil.isInt(strScore)){
            showShortToast("请输入数字");
            return false;
        }
        Integer score = Integer.parseInt(strScore);
        if(score<0||score>100){
            showShortToast("请输入1-100内的数字");
            return false;
        }
        return true;
    }

    private void showEditItemDialog(String contentString,String _id,String user_id) {
        // The score starts at 100 both for a new item and for an edit opened from the context
        // menu, since this path receives no score.
        EditKouFenDialog dialog = EditKouFenDialog.getDialog(this,_id,contentString,100,true,"",user_id);
        dialog.setOnSubmitListener(new EditKouFenDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String s, String strContent,String strScore,String shortName,String user_id) {
                if(!scoreIsValid(strScore)){
                    return;
                }
                // The literal "1" is the same tag as ITEM.
                new EditTask().execute(s,strContent,"1",strScore,shortName,user_id);
            }
        });
        dialog.setTitle("编辑扣分项");
        dialog.show();
    }

    private void showEditClassifyDialog(String contentString,String _id,String shortName,String user_id) {
        // Score 0 and the false flag set the dialog up for a classify, with the short name
        // prefilled.
        EditKouFenDialog dialog = EditKouFenDialog.getDialog(this,_id,contentString,0,false,shortName,user_id);
        dialog.setOnSubmitListener(new EditKouFenDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String s, String strContent,String strScore,String shortName,String user_id) {
                // The score is not validated here because the classify branches of saveItem never
                // read it.
                new EditTask().execute(s,strContent,CLASSIFY,strScore,shortName,user_id);
            }
        });
        dialog.setTitle("编辑分类");
        dialog.show();
    }

    private void initKoufenxiangData(int calssifyId,int user_id) {
        // A classify id of 0 is mapped to 1. For example, initKoufenxiangData(0, 5) queries
        // classify 1 for user 5.
        int classify = calssifyId==0 ?1:calssifyId;
        HashMap<String,Object> param = new HashMap<>();
        param.put("classify_id",classify);
        param.put("user_id",user_id);
        // Filters by both classify_id and user_id. A null or empty result leaves dataLeft empty
        // after the clear.
        lstKoufenItemBeans = subDao.findByCondition(param);
        dataLeft.clear();
        if (lstKoufenItemBeans!=null&&lstKoufenItemBeans.size()>0){
            for (KoufenItemBean bean:lstKoufenItemBeans
                    ) {
                HashMap<String, Object> map = new HashMap<>();
                // The keys put here, content, id, score and user_id, are the ones the click and
                // context-menu handlers read back by position.
                map.put("content",bean.getContent());
                map.put("id",bean.getId());
                map.put("score",bean.getScore());
                map.put("user_id",bean.getUid());
                dataLeft.add(map);
            }
        } 
    }

    private void initClassifyData() {
        // Classifies are looked up by this activity's type and the USER_ID stored in ConfigDao,
        // which defaults to "0" before parseInt.
        lstKoufenClassifyBeans=subDao.findAllClassify(type,Integer.parseInt(ConfigDao.get().get("USER_ID","0")));
        // With no classifies this clears dataRight, puts selectedIndex back to its initial value
        // and returns.
        if(lstKoufenClassifyBeans==null||lstKoufenClassifyBeans.size()==0){
            dataRight.clear();
            selectedIndex=1;
            return;
        }
        // Each successful load moves the selection to the first classify. This includes the
        // reloads after a classify edit or delete, and those reloads do not refresh the left list.
        selectedIndex = lstKoufenClassifyBeans.get(0).get_id();
        dataRight.clear();
        if (lstKoufenClassifyBeans!=null&&lstKoufenClassifyBeans.size()>0){

            for (KoufenClassifyBean bean:lstKoufenClassifyBeans
                    ) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("name",bean.getName());
                // classify_id is both shown in the row and read back as the classify's key by the
                // click, delete and edit handlers.
                map.put("classify_id",bean.get_id());
                map.put("shortName",bean.getShortName());
                map.put("user_id",bean.getUid());
                dataRight.add(map);
            }
        }
    }

    /**
     * The parameter type shadows the field of the same name, so the exam type is reached as
     * EditKouFenXiangMuActivity.this.type. parseInt on score or user_id throws
     * NumberFormatException for non-numeric text, and that happens on EditTask's worker thread.
     */
    private void saveItem(String strId,String content,String type,String score,String shortName,String user_id) {
        if("0".equals(strId)){
            //add
            if(ITEM.equals(type)){
                //save item
                KoufenItemBean bean = new KoufenItemBean();
                bean.setContent(content);
                bean.setType(EditKouFenXiangMuActivity.this.type);
                bean.setAuto(false);
                bean.setScore(Integer.parseInt(score));
                bean.setCount(0);
                // A new item always joins the currently selected classify, whichever row the
                // insert was started from.
                bean.setClassifyId(selectedIndex);
                bean.setUid(Integer.parseInt(user_id));
                subDao.insertItem(bean);
            }else{
                //save classify
                KoufenClassifyBean bean = new KoufenClassifyBean();
                bean.setName(content);
                bean.setType(EditKouFenXiangMuActivity.this.type);
                bean.setShortName(shortName);
                bean.setUid(Integer.parseInt(user_id));
                subDao.insertClassify(bean);
            }
        }else{
            //update
            if(ITEM.equals(type)){
                //upd item
                KoufenItemBean bean = new KoufenItemBean();
                bean.setContent(content);
                bean.setScore(Integer.parseInt(score));
                bean.setId(strId);
                bean.setUid(Integer.parseInt(user_id));
                subDao.updItem(bean);
            }else{
                //upd classify
                KoufenClassifyBean bean = new KoufenClassifyBean();
                bean.setName(content);
                bean.setShortName(shortName);
                bean.set_id(Integer.parseInt(strId));
                bean.setUid(Integer.parseInt(user_id));
                subDao.updClassify(bean);
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menus from both lists arrive here. Group 1 is what the left list registers, so
        // MENU_DEL (1) matches the item menu; any other group is treated as the right classify
        // menu. Item ids 1, 2 and 3 mean edit, delete and insert in both groups, and right-menu
        // ids 4 and 5 start a backup and a restore.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if(item.getGroupId()==MENU_DEL){
            switch (item.getItemId()) {
                case 2:
                    //delete
                    String user_id = dataLeft.get(menuInfo.position).get("user_id").toString();
                    showDelDialog(menuInfo.position,MENU_DEL,Integer.parseInt(user_id));
                    break;
                case 1:
                    //update
                    HashMap item2 = dataLeft.get(menuInfo.position);
                    String contentString = item2.get("content").toString();
                    String _id = item2.get("id").toString();
                    String user_id1 = item2.get("user_id").toString();
                    showEditItemDialog(contentString,_id,user_id1);
                    break;
                case 3:
                    //insert
                    String user_id2 = dataLeft.get(menuInfo.position).get("user_id").toString();
                    showEditItemDialog(null,"0",user_id2);
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }else{
            switch (item.getItemId()) {
                case 2:
                    //delete
                    String user_id = dataRight.get(menuInfo.position).get("user_id").toString();
                    // MENU_UPD is passed as the selector that makes showDelDialog and DelTask act
                    // on the classify list.
                    showDelDialog(menuInfo.position,MENU_UPD, Integer.parseInt(user_id));
                    break;
                case 1:
                    //update
                    HashMap item2 = dataRight.get(menuInfo.position);
                    String contentString = item2.get("name").toString();
                    String _id = item2.get("classify_id").toString();
                    String shortName = item2.get("shortName").toString();
                    String user_id1 = item2.get("user_id").toString();
                    showEditClassifyDialog(contentString,_id,shortName,user_id1);
                    break;
                case 3:
                    //insert
                    String user_id2 = dataRight.get(menuInfo.position).get("user_id").toString();
                    showEditClassifyDialog(null,"0","",user_id2);
                    break;
                case 4:
                    // A successful backup also clears isUpdate and finishes the activity.
                    uploadClassifyAndItem();
                    break;
                case 5:
                    showRecDialog();
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    private void showDelDialog(final int index,final int type,final int user_id) {
        new AlertDialog.Builder(this)
                .setTitle("警告")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.sure_delete_cmd)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DelTask task = new DelTask();
                        // The id is read on the UI thread when the delete is confirmed, so the
                        // worker thread never touches dataLeft or dataRight. For example, type
                        // MENU_DEL and index 2 give dataLeft.get(2).get("id").
                        task.id = (type==MENU_DEL ? dataLeft : dataRight).get(index).get(type==MENU_DEL ? "id" : "classify_id").toString();
                        // The parameter order is index, selector, user_id. DelTask reads positions
                        // 1 and 2.
                        task.execute(index, type,user_id);
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    /**
     * Deletes on a worker thread using the preset id, and returns the selector so onPostExecute
     * reloads the matching list on the UI thread.
     */
    private class DelTask extends AsyncTask<Integer,Void,Integer>{

        private int user_id;

        private String id;

        public DelTask() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Saved so onPostExecute can reload the item list for the same user.
            user_id =params[2];
            if(params[1]==MENU_DEL){
                subDao.delRecordById(id,params[2]);
            }else{
                subDao.delClassifyById(id,params[2]);
            }
            return params[1];
        }

        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);
            // Setting the flag makes both the back button and the back key warn before leaving.
            isUpdate=true;
            if(MENU_DEL==s){
                initKoufenxiangData(selectedIndex,user_id);
                leftAdapter.notifyDataSetChanged();
            }else{
                initClassifyData();
                rightAdapter.notifyDataSetChanged();
            }
            Toast.makeText(EditKouFenXiangMuActivity.this, "删除成功", Toast.LENGTH_LONG).show();
        }
    }

    private void delCommand(int index, int type,int user_id) {
        if(type==MENU_DEL){
            subDao.delRecordById(dataLeft.get(index).get("id").toString(),user_id);
        }else{
            subDao.delClassifyById(dataRight.get(index).get("classify_id").toString(),user_id);
        }
    }

    // 恢复
    private void showRecDialog() {
        new AlertDialog.Builder(this)
                .setTitle("警告")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("从云端恢复指令将会覆盖本地的备份项目，确定要进行么？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadKoufenAsyncTask task = new DownloadKoufenAsyncTask(appContext);
                        task.setOnStatusChangeListener(new DownloadKoufenAsyncTask.onStatusChangeListener() {
                            @Override
                            public void onProgress(String message) {
                                showLoadingDialog(message);
                            }
                            @Override
                            public void onError(String errorMessage) {
                                dismissLoadingDialog();
                                UIHelper.ToastMessage(appContext, errorMessage);
                            }
                            @Override
                            public void onSuccessful(String lightString) {
                                dismissLoadingDialog();
                                // Each ";n" sequence in the payload becomes ";" followed by a
                                // newline before decoding.
                                String s = lightString.replaceAll(";n", ";\n");
                                recovery(s);
                                showLongToast("扣分项恢复成功!");
                                initClassifyData();
                                // initRight and initLeft build new adapters and listeners that
                                // replace the previous ones, around the reloaded data lists.
                                initRight();
                                initKoufenxiangData(selectedIndex,user_id);
                                initLeft();
                            }
                        });
                        task.submit();
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    // 备份
    private void uploadClassifyAndItem() {
        KouFenUpload upload=new KouFenUpload();
        // The payload holds every classify with its items for the intent's user_id, plus the exam
        // type as a string, serialized to JSON by StringUtil.
        upload.setClassify(subDao.findAllClassifyAndItem(user_id));
        upload.setType(String.valueOf(type));
        String strClassifString = StringUtil.getJsonStringFromObj(upload);
        UploadKoufenAsyncTask task = new UploadKoufenAsyncTask(appContext, strClassifString);
        task.setOnStatusChangeListener(new UploadKoufenAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                // The progress message from the task is not shown; fixed text is used instead.
                showLoadingDialog("正在自动备份数据，请稍候~");
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful() {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, "扣分项备份成功");
                isUpdate=false;
                finish();
            }
        });
        task.submit();
    }

    private void makeClassifyAndItem() {
        for (KoufenClassifyBean bean:lstKoufenClassifyBeans
                ) {

        }

    }

    private void recovery(String allRoad) {
        String roaddata = null;
        try {
            // The payload is URL-decoded as UTF-8. If UnsupportedEncodingException is thrown,
            // roaddata stays null and only the stack trace is printed.
            roaddata = URLDecoder.decode(allRoad,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(StringUtil.isEmpty(roaddata)){
            showShortToast("当前用户没有扣分项备份！");
            return;
        }
        // fastjson parses the decoded JSON into a KouFenUpload, which is handed to the overload
        // below.
        KouFenUpload allClassify = JSONArray.parseObject(roaddata,KouFenUpload.class);
        recovery(allClassify);
    }

    private void recovery(KouFenUpload allClassify) {

    }

    /**
     * The parameter order is id, content, type tag, score, shortName and user_id. saveItem runs on
     * the worker thread, and the tag is returned so onPostExecute knows which list to reload.
     */
    private class EditTask extends AsyncTask<String,Void,String>{

        private int user_id;

        public EditTask() {
        }

        @Override
        protected String doInBackground(String[] params) {
            // Parsed here so onPostExecute can reload the items for the same user.
            user_id = Integer.parseInt(params[5]);
            saveItem(params[0],params[1],params[2],params[3],params[4],params[5]);
            return params[2];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The ITEM tag "1" reloads the item list for selectedIndex, and the CLASSIFY tag "2"
            // reloads the classifies.
            if("1".endsWith(s)){
                initKoufenxiangData(selectedIndex,user_id);
                leftAdapter.notifyDataSetChanged();
            }else{
                initClassifyData();
                rightAdapter.notifyDataSetChanged();
            }
            isUpdate=true;
            Toast.makeText(EditKouFenXiangMuActivity.this,"操作成功",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Here the flag is not cleared, so while isUpdate is set the back key only warns. Keys
        // other than back get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isUpdate) {
                UIHelper.ToastMessage(appContext, "请到我的数据中进行备份",true);
            } else {
                return super.onKeyDown(keyCode, event);
            }
            // Returning true consumes the back press, so the activity stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
