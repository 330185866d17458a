/*
 * Shows one used-car listing passed in the launching Intent as a SecondCarBean: init fills the
 * text views and collects image URLs, setViewPager turns those URLs into an auto-advancing pager
 * with dot indicators, and a detail request is then submitted to the server. The "Type" extra and
 * whether the listing's coach id matches the logged-in user decide what the two bottom buttons do:
 * edit and delist for the owner, favorite and consult for others, unfavorite and consult from
 * favorites. The delist reason picked in a spinner popup also sets sale_status, which the delete
 * task sends. Each server call runs as an async task whose callbacks toast, toggle the loading
 * dialog and may finish with a result code.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SpinnerAdapter;
import com.melsatec.roadexame.asynctask.http.ConsultAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.FavoritesAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.FavoritesDelAsyncTask;
import com.melsatec.roadexame.asynctask.http.MySecondCarDelAsyncTask;
import com.melsatec.roadexame.asynctask.http.SecondCarDetailGetAsyncTask;
import com.melsatec.roadexame.bean.ConsulBean;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;
import com.melsatec.roadexame.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

public class SecondCarDetailsActivity extends BaseActivity implements SpinnerAdapter.IOnItemSelectListener{
    private TextView car_type;
    private TextView car_price;
    private TextView tv_manufacture_date;
    private TextView tv_mileage;
    private TextView tv_fuel_type;
    private TextView tv_car_condition;
    private TextView tv_car_area;
    private TextView tv_student_count;
    private TextView tv_address ;
    private TextView tv_manage_cost;
    private TextView tv_attachment;
    private TextView btn_compile;
    private TextView btn_del;
    private TextView tv_describe;
    private ImageView car_pager_image;
    private LinearLayout ll_btn_compile;
    private Context mContext;
    private SecondCarBean secondCarBean;
    /**
     * Logged-in user's id, read once in onCreate; compared with the listing's coach id to decide
     * ownership.
     */
    private int coach_id;
    /**
     * Launch mode from the "Type" extra; "MySecondCar", "SecondCar" and "Favorites" are the values
     * tested, and null or any other value leaves the button bar as the layout sets it unless the
     * user owns the listing.
     */
    private String type;
    /**
     * Reason code sent with a delist; starts as "0" and becomes pos+1 when a reason is picked, so
     * the first option gives "1" and the second "2".
     */
    private String sale_status = "0";

    private ViewPager pager;
    private LinearLayout mCustomSpace = null;
    /**
     * Absolute image URLs, at most eight, kept in car_img1 to car_img8 order; its size is the
     * pager's page count.
     */
    private List<String> imgResIDs = new ArrayList<String>();
    /**
     * One inflated banner page per URL, at the same index as imgResIDs.
     */
    private ArrayList<View> items = new ArrayList<View>();
    /**
     * Dot indicator views, one per page, at the same index as items.
     */
    private List<View> mViewList = null;
    /**
     * Page index the auto-scroll shows next; written both by the page listener and by the
     * runnable.
     */
    private int mCurrentItem = 0;
    /**
     * True until the first auto-scroll tick, which shows page 0 instead of advancing.
     */
    private boolean isFrist = true;
    /**
     * Self-reposting auto-scroll task; removed in onDestroy.
     */
    private Runnable mPagerAction;
    /**
     * Page count set by initAllItems; stays 0 with no images, which makes the runnable skip
     * paging.
     */
    private int mItem;
    BitmapManager bmpManager;
    /**
     * Shared by the delist and contact dialogs; opening either one replaces the reference.
     */
    private AlertDialog myDialog = null;

    private SpinerPopWindow mSpinerPopWindow;
    private SpinnerAdapter mAdapter;
    private TextView mTView;
    /**
     * Delist reasons shown in the spinner; a reason's position maps to sale_status.
     */
    List<String> mListType = new ArrayList<String>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_car_details);
		ConfigDao.get();
		// The stored id is parsed as an int, so a non-numeric stored value throws
		// NumberFormatException here.
		coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		mContext = this;
		secondCarBean=new SecondCarBean();
		LinearLayout headBack = (LinearLayout) findViewById(R.id.head_back);
		headBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});
        mViewList = new ArrayList<View>();
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(),R.drawable.user_center_default_avatar));
        // The extra must be present: init and the detail request below dereference secondCarBean
        // straight away.
        secondCarBean = (SecondCarBean) getIntent().getSerializableExtra("SecondCarBean");
        type = getIntent().getStringExtra("Type");
        // init must run first: it fills imgResIDs and finds pager and mCustomSpace, all of which
        // setViewPager uses.
        init();
        setViewPager();
        // The detail task is submitted without a status listener, so no callback from it is
        // handled in this class.
        SecondCarDetailGetAsyncTask action = new SecondCarDetailGetAsyncTask(this.appContext,secondCarBean.getCoach_id(),secondCarBean.getSecond_id());
        action.submit();

	}

    @Override
    protected void onDestroy() {
        // Stops the auto-scroll loop; the runnable reposts itself every run and would otherwise
        // keep firing after the activity is gone.
        if (pager != null && mPagerAction != null) {
            pager.removeCallbacks(mPagerAction);
        }
        super.onDestroy();
    }

    private void init(){
        car_type=(TextView)findViewById(R.id.car_type);
        car_price=(TextView)findViewById(R.id.car_price);
        tv_manufacture_date=(TextView)findViewById(R.id.tv_manufacture_date);
        tv_mileage=(TextView)findViewById(R.id.tv_mileage);
        tv_fuel_type =(TextView)findViewById(R.id.tv_fuel_type);
        tv_car_condition=(TextView)findViewById(R.id.tv_car_condition);
        tv_car_area=(TextView)findViewById(R.id.tv_car_area);
        tv_student_count=(TextView)findViewById(R.id.tv_student_count);
        tv_address =(TextView)findViewById(R.id.tv_address);
        tv_manage_cost=(TextView)findViewById(R.id.tv_manage_cost);
        tv_attachment=(TextView)findViewById(R.id.tv_attachment);
        btn_compile  =(TextView)findViewById(R.id.btn_compile);
        btn_del=(TextView)findViewById(R.id.btn_del);
        tv_describe=(TextView)findViewById(R.id.tv_describe);
        car_pager_image=(ImageView)findViewById(R.id.car_pager_image);
        ll_btn_compile=(LinearLayout)findViewById(R.id.ll_btn_compile);
        pager=(ViewPager) findViewById(R.id.car_pager);
        mCustomSpace = (LinearLayout) findViewById(R.id.custom_space);
        // Numeric fields get their unit suffix appended; the int-like counts are turned into
        // strings with +"".
        car_type.setText(secondCarBean.getCar_type()+"  "+secondCarBean.getGear_box_type());
        car_price.setText(secondCarBean.getPrice()+"万元");
        tv_manufacture_date.setText(secondCarBean.getManufacture_date());
        tv_mileage.setText(secondCarBean.getMileage()+"万公里");
        tv_fuel_type.setText(secondCarBean.getFuel_type());
        tv_car_condition.setText(secondCarBean.getCar_condition());
        tv_car_area.setText(secondCarBean.getCar_area());
        tv_student_count.setText(secondCarBean.getStudent_count()+"");
        tv_address.setText(secondCarBean.getAddress());
        tv_manage_cost.setText(secondCarBean.getManage_cost()+"");
        // getAttachment must not be null since replaceAll is called on it; each semicolon becomes
        // two spaces, e.g. "a;b" shows as "a  b".
        tv_attachment.setText(secondCarBean.getAttachment().replaceAll(";","  "));
        tv_describe.setText(secondCarBean.getDescribe());

        // relative image paths are resolved against the server host
        if(!StringUtil.isEmpty(secondCarBean.getCar_img1())){
            if(secondCarBean.getCar_img1().toLowerCase().startsWith("http")){
                imgResIDs.add(secondCarBean.getCar_img1());
            }else{
                imgResIDs.add("http://student.example"+secondCarBean.getCar_img1());
            }
        }
        if(!StringUtil.isEmpty(secondCarBean.getCar_img2())){
            if(secondCarBean.getCar_img2().toLowerCase().startsWith("http")){
                imgResIDs.add(secondCarBean.getCar_img2());
            }else{
                imgResIDs.add("http://student.example"+secondCarBean.getCar_img2());
            }
        }
        if(!StringUtil.isEmpty(secondCarBean.getCar_img3())){
            if(secondCarBean.getCar_img3().toLowerCase().startsWith("http")){
                imgResIDs.add(secondCarBean.getCar_img3());
            }else{
                imgResIDs.add("http://student.example"+secondCarBean.getCar_img3());
            }
        }
        if(!StringUtil.isEmpty(secondCarBean.getCar_img4())){
            if(secondCarBean.getCar_img4().toLowerCase().startsWith("http")){
                imgResIDs.add(secondCarBean.getCar_img4());
            }else{
                imgResIDs.add("http://student.example"+secondCarBean.getCar_img4());
            }
        }
        if(!StringUtil.isEmpty(secondCarBean.getCar_img5())){
            if(secondCarBean.getCar_img5().toLowerCase().startsWith("http")){
                imgResIDs.add(secondCarBean.getCar_img5());
            }else{
                imgResIDs.add("http://student.example"+secondCarBean.getCar_img5());
            }
        }
        if(!StringUtil.isEmpty(secondCarBean.getCar_img6())){
            if(secondCarBean.getCar_img6().toLowerCase().startsWith("http")){
                imgResIDs.add(secondCarBean.getCar_img6());
            }else{
                imgResIDs.add("http://student.example"+secondCarBean.getCar_img6());
            }
        }
        if(!StringUtil.isEmpty(secondCarBean.getCar_img7())){
            if(secondCarBean.getCar_img7().toLowerCase().startsWith("http")){
                imgResIDs.add(secondCarBean.getCar_img7());
            }else{
                imgResIDs.add("http://student.example"+secondCarBean.getCar_img7());
            }
        }
        if(!StringUtil.isEmpty(secondCarBean.getCar_img8())){
            if(secondCarBean.getCar_img8().toLowerCase().startsWith("http")){
                imgResIDs.add(secondCarBean.getCar_img8());
            }else{
                imgResIDs.add("http://student.example"+secondCarBean.getCar_img8());
            }
        }
        // With no images the static placeholder shows and the pager is hidden.
        if(imgResIDs.size()==0){
            car_pager_image.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        }
        // The owner test comes first, so an owner opening the listing from the market or favorites
        // still keeps the layout's own button texts, which the click handlers below map to edit
        // and delist.
        if((type != null && "MySecondCar".equals(type)) || (secondCarBean.getCoach_id()==coach_id)){
            ll_btn_compile.setVisibility(View.VISIBLE);
        }else if(type != null && "SecondCar".equals(type)){
            ll_btn_compile.setVisibility(View.VISIBLE);
            btn_compile.setText("收藏");
            btn_del.setText("咨询");
        }else if(type != null && "Favorites".equals(type)){
            ll_btn_compile.setVisibility(View.VISIBLE);
            btn_compile.setText("取消收藏");
            btn_del.setText("咨询");
        }
        btn_compile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branch order as the label setup in init, so each button's action matches
                // the text it shows.
                if((type != null && "MySecondCar".equals(type)) || (secondCarBean.getCoach_id()==coach_id)){
                    //我的二手车
                    Intent intent = new Intent(SecondCarDetailsActivity.this, SecondCarCompileActivity.class);
                    Bundle bundle = new Bundle();
                    // The edit screen gets the current bean and is told it was opened from this
                    // details screen.
                    bundle.putSerializable("SecondCarBean", secondCarBean);
                    intent.putExtras(bundle);
                    intent.putExtra("Type", "SecondCarDetails");
                    startActivity(intent);
                }else if(type != null && "SecondCar".equals(type)){
                    setFavorites();
                }else if(type != null && "Favorites".equals(type)){
                    delFavoritesCar();
                }

            }
        });
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For non-owners the contact dialog opens and a consult record is posted at once,
                // without waiting for the user to call or text.
                if((type != null && "MySecondCar".equals(type)) || (secondCarBean.getCoach_id()==coach_id)){
                    dialogDelReason();
                }else if(type != null && ("SecondCar".equals(type)||"Favorites".equals(type))){
                    dialogMobile(secondCarBean.getMobile());
                    setConsult();
                }
            }
        });
    }
    /**
     * Removes this listing from favorites; on success finishes with result code 2 so the caller
     * can tell the entry is gone, and on error toasts the message and hides the loading dialog.
     */
    public void delFavoritesCar(){
        FavoritesDelAsyncTask task = new FavoritesDelAsyncTask(
                this.appContext,secondCarBean);
        task.setOnStatusChangeListener(new FavoritesDelAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String msg) {

            }

            @Override
            public void onError(String msg) {
                UIHelper.ToastMessage(appContext,
                        msg);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccessful(int state) {
                UIHelper.ToastMessage(appContext,
                        "删除成功！");
                Intent intent = new Intent();
                setResult(2, intent);
                finish();
            }
        });
        task.submit();
    }
    /**
     * Sends the delist with the chosen reason and the current sale_status; shows the loading
     * dialog on progress and finishes with RESULT_OK (-1) on success.
     */
    public void delMySecondCar(int position,String reason){
        MySecondCarDelAsyncTask task = new MySecondCarDelAsyncTask(
                this.appContext,secondCarBean,reason,sale_status);
        task.setOnStatusChangeListener(new MySecondCarDelAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String msg) {
                showLoadingDialog("正在删除,请稍后");
            }

            @Override
            public void onError(String msg) {
                UIHelper.ToastMessage(appContext,
                        msg);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccessful(int state) {
                UIHelper.ToastMessage(appContext,
                        "删除成功！");
                setResult(-1);
                finish();
            }
        });
        task.submit();
    }

    /**
     * Builds a ConsulBean from the user id, a fresh UUID and the listing id, and posts it as a
     * favorite; the activity stays open on success and only the loading dialog is dismissed.
     */
    private void setFavorites(){
        ConsulBean consulBean = new ConsulBean();
        consulBean.setCoach_id(coach_id);
        consulBean.setConsul_id(UUIDTool.getUUID());
        consulBean.setSecond_id(secondCarBean.getSecond_id());
        FavoritesAddAsyncTask task = new FavoritesAddAsyncTask(
                this.appContext,consulBean);
        task.setOnStatusChangeListener(new FavoritesAddAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String msg) {
                showLoadingDialog("正在上传,请稍后");
            }

            @Override
            public void onError(String msg) {
                UIHelper.ToastMessage(appContext,
                        msg);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccessful(int state) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext,
                        "收藏成功！");
            }
        });
        task.submit();
    }
    /**
     * Posts a consult record with the same bean shape as a favorite; success is silent and errors
     * only toast, so it never blocks the contact dialog.
     */
    private void setConsult(){
        ConsulBean consulBean = new ConsulBean();
        consulBean.setCoach_id(coach_id);
        consulBean.setConsul_id(UUIDTool.getUUID());
        consulBean.setSecond_id(secondCarBean.getSecond_id());
        ConsultAddAsyncTask task = new ConsultAddAsyncTask(
                this.appContext,consulBean);
        task.setOnStatusChangeListener(new ConsultAddAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String msg) {
            }

            @Override
            public void onError(String msg) {
                UIHelper.ToastMessage(appContext,
                        msg);
            }

            @Override
            public void onSuccessful(int state) {

            }
        });
        task.submit();
    }

    @Override
    public void onItemClick(int pos) {
        // A pick shows the reason text in mTView and stores pos+1 as sale_status; e.g. pos 1 gives
        // "2".
        if (pos >= 0 && pos <= mListType.size()) {
            String value = mListType.get(pos);
            mTView.setText(value.toString());
            sale_status = String.valueOf((pos+1));
        }
    }
    /**
     * Shows the delist dialog before replacing its window content, since showing an AlertDialog
     * installs its default layout, which would overwrite a view set earlier.
     */
    public void dialogDelReason() {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_car_del, null);
        mTView = (TextView) view.findViewById(R.id.tv_value);
        LinearLayout bt_dropdown = (LinearLayout)view.findViewById(R.id.bt_dropdown);
        myDialog.getWindow().setContentView(view);
        String[] names = {"已卖出", "不想卖了"};
        // Cleared first so reopening the dialog doesn't append the reasons a second time.
        mListType.clear();
        for (int i = 0; i < names.length; i++) {
            mListType.add(names[i]);
        }
        mAdapter= new SpinnerAdapter(this, mListType);
        mAdapter.refreshData(mListType, 0);
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        // Selections come back to this activity through onItemClick.
        mSpinerPopWindow.setItemListener(this);
        bt_dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinWindow();
            }
        });
        myDialog.getWindow().findViewById(R.id.btn_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is whatever text mTView shows; while it is empty no reason was
                // picked, so the user gets a toast and the dialog stays open.
                String reason = mTView.getText().toString().trim();
                if(!StringUtil.isEmpty(reason)){
                    delMySecondCar(0,reason);
                    myDialog.dismiss();
                }else{
                    UIHelper.ToastMessage(mContext,"未选择下架原因！");
                }
            }
        });
    }
    private void showSpinWindow() {
        // The popup matches the text view's width and drops down beneath it.
        mSpinerPopWindow.setWidth(mTView.getWidth());
        mSpinerPopWindow.showAsDropDown(mTView);
    }
    /**
     * Shows only the consult section of the mobile dialog; the call button dials the number and
     * the text button opens a messaging app addressed to it with an empty body.
     */
    public void dialogMobile(final String mobile) {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mobile, null);
        LinearLayout dialog_consult = (LinearLayout) view.findViewById(R.id.dialog_consult);
        LinearLayout dialog_fragment_moblie = (LinearLayout) view.findViewById(R.id.dialog_fragment_moblie);
        dialog_fragment_moblie.setVisibility(View.GONE);
        dialog_consult.setVisibility(View.VISIBLE);
        myDialog.getWindow().setContentView(view);
        myDialog.getWindow().findViewById(R.id.consult_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (StringUtil.isEmpty(mobile)) {
                    UIHelper.ToastMessage(SecondCarDetailsActivity.this, "对不起，电话不能为空");
                } else {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission; an
                    // empty number gets a toast instead. The dialog is dismissed first in both
                    // cases.
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+ mobile));
                    startActivity(intent);
                }

            }
        });
        myDialog.getWindow().findViewById(R.id.consult_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the call button, this one has no empty-number check.
                Uri smsToUri = Uri.parse("smsto:"+mobile);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
                myDialog.dismiss();
            }
        });
    }

    /**
     * Builds the pages, wires the adapter and dot listener, then starts the auto-scroll loop one
     * second later.
     */
    private void setViewPager(){
        initAllItems();
        pager.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(View container, int position) {
                // getCount is imgResIDs.size(), which equals items.size(), so the modulo maps each
                // position to itself.
                View layout = items.get(position % items.size());
                // The page view is added to the pager and returned as its own key, which
                // isViewFromObject compares by identity.
                pager.addView(layout);
                return layout;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                View layout = items.get(position % items.size());
                pager.removeView(layout);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return imgResIDs.size();
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last selected page, whose dot is reset to white when another page is selected.
            private int historyPosition = 0;

            @Override
            public void onPageSelected(int position) {
                // Syncs mCurrentItem with the page the user swiped to so auto-scroll continues
                // from there, then moves the dark dot from the previous page to the new one.
                mCurrentItem = position % items.size();
                pager.setCurrentItem(mCurrentItem);
                mViewList.get(historyPosition).setBackgroundResource(R.drawable.white_dot);
                mViewList.get(position).setBackgroundResource(R.drawable.dark_dot);
                historyPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });


        // Each run advances one page and wraps from the last to the first, e.g. with 3 images 0,
        // 1, 2, 0; the first run only sets page 0. With mItem 0 it just reposts itself.
        mPagerAction = new Runnable() {
            @Override
            public void run() {
                if (mItem != 0) {
                    if (isFrist) {
                        mCurrentItem = 0;
                        isFrist = false;
                    } else if (mCurrentItem == items.size() - 1) {
                        mCurrentItem = 0;
                    } else {
                        mCurrentItem += 1;
                    }

                    pager.setCurrentItem(mCurrentItem);

                }
                // Reposting on every run keeps the loop going until onDestroy removes it.
                pager.postDelayed(mPagerAction, 10000);
            }
        };
        // First tick comes after one second, later ones every ten.
        pager.postDelayed(mPagerAction,1000);
    }

    /**
     * Builds one page and one dot per URL and darkens dot 0; with no images it returns early and
     * mItem stays 0.
     */
    private void initAllItems() {
        if(imgResIDs.size()==0){
            return;
        }else{
            for(int i=0;i< imgResIDs.size();i++){
                View view =initPagerItem(imgResIDs.get(i));
                items.add(view);
            }
            // mViewList is filled by initPagerItem in the loop above, so it holds a dot whenever
            // images exist.
            if(mViewList!=null&&mViewList.size()!=0){
                mViewList.get(0).setBackgroundResource(R.drawable.dark_dot);
            }
            mItem = items.size();
        }
    }

    /**
     * Inflates a banner page and hands the URL to bmpManager to fill its image; also appends a
     * 14x14 pixel dot with 3-pixel side margins to mViewList and to the indicator strip, so pages
     * and dots stay index-aligned.
     */
    private View initPagerItem(String resID) {
        View layout = getLayoutInflater().inflate(R.layout.car_banner, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.car_banner_img);
        bmpManager.loadBitmap(resID, imageView);
        View view = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
        params.setMargins(3, 0, 3, 0);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.white_dot);
        mViewList.add(view);
        mCustomSpace.addView(view);
        return layout;
    }
}
