/*
 * Lets the user mark numbered points on a Baidu map, give each point a voice command, and save the
 * points as the records of a route. onCreate starts a location client that reports every 5 s and
 * loads the route from the intent's id and user id. It then builds the map and replays the stored
 * records as markers. Each point is a BaiduMarkerView kept in markerMap, whose list order sets its
 * 1-based sequence. Every edit sets `changed`, saveData clears it, and the back key reads it to
 * decide whether to ask before leaving.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.ui.dialog.ConfirmPopupWindow;
import com.melsatec.roadexame.ui.dialog.GpsStatusPopupWindow;
import com.melsatec.roadexame.ui.dialog.SelectVoicecommandPopupWindow;
import com.melsatec.roadexame.util.ImageUtils;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.BaiduMarkerView;

import java.util.ArrayList;
import java.util.List;

public class RoadEditActivity extends BaseActivity{
    private LinearLayout title_right_1;
    private LinearLayout title_right_2;
    private LinearLayout title_right_3;
    private TextView title_right_1_text;
    private ImageView title_right_1_image;
    private TextView title;
    private Button ad_roadcmd;
    private GpsStatusPopupWindow gpsStatusPopupWindow;
    BaiduMap mBaiduMap;
    MapView mMapView = null;
    /**
     * Only the first location fix moves the camera; later fixes only move the location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private BDLocation currentLocation;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private long lastGpsTime;

    /**
     * Ordered list of placed points; after any insert or remove, the view at index i carries
     * sequence i+1.
     */
    ArrayList<BaiduMarkerView> markerMap = new ArrayList<>();
    /**
     * Unsaved-edit flag: set by every add, insert, delete, drag, command change or icon redraw,
     * and cleared only by saveData.
     */
    private boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());

        // Built on the application context, so the client is not tied to this screen's window;
        // onDestroy stops it explicitly.
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        //注册监听函数

        LocationClientOption option = new LocationClientOption();
        // bd09ll keeps fixes in the same coordinate system the map draws in, so currentLocation
        // can be used as a marker position without conversion.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式为高精度

        option.setCoorType("bd09ll");
        //设置返回经纬度坐标类型为百度经纬度坐标

        option.setScanSpan(5000);
        //设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);
        //设置需要地址信息

        option.setNeedDeviceDirect(true);
        //设置需要设备方向

        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();

        // Missing extras fall back to 0 for both the route id and the user id.
        int roadId = getIntent().getIntExtra("lineId",0);
        int user_id = getIntent().getIntExtra("user_id",0);
        // roadMap must be loaded before setContentView and initView, because initView reads its
        // name and records.
        roadMap = RoadMapDao.get(appContext).findLineById(roadId,user_id);
        // An unknown id gives a blank Line, so the screen opens as a new, unnamed route.
        if(roadMap==null){
            roadMap = new Line();
        }
        setContentView(R.layout.activity_road_edit);
        initView();
        initAction();
    }

    // 定位的回调函数
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            LogUtils.d("MyLocationListener");
            // Fixes that arrive before the map view exists, or with no data, are dropped.
            if (location == null || mMapView == null)
                return;

            lastGpsTime = System.currentTimeMillis();
            // The latest fix is the one the add button and the insert action place points at.
            currentLocation = location;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()).direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }


    private void initView(){
        title_right_1 = (LinearLayout)findViewById(R.id.title_right_1);
        title_right_2 = (LinearLayout)findViewById(R.id.title_right_2);
        title_right_3 = (LinearLayout)findViewById(R.id.title_right_3);
        title_right_1_text = (TextView)findViewById(R.id.title_right_1_text);
        title = (TextView)findViewById(R.id.title);

        title_right_1_image = (ImageView)findViewById(R.id.title_right_1_image);
        ad_roadcmd = (Button)findViewById(R.id.ad_roadcmd);


        //baidu map

        mMapView = (MapView)findViewById(R.id.baidu_map);
        // Starts at zoom 19 with no target; the first fix later supplies the centre.
        MapStatus mMapStatus = new MapStatus.Builder().
                target(null).zoom(19).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.
                newMapStatus(mMapStatus);
        mMapView.getMap().setMapStatus(mMapStatusUpdate);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // NORMAL mode shows the location dot without following it, with direction drawn and the
        // default icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true,null));


        if(StringUtil.isEmpty(roadMap.getLineName())){
            title.setText("未命名路线");
        }else{
            title.setText(roadMap.getLineName());
        }
        initDefaultRoadMap();
    }

    /**
     * Rebuilds markers from stored records in record order: each record's command is looked up by
     * its cmdId and uid, and its coordinates are wrapped in a BDLocation. Each point is appended
     * with position -1, so record k becomes sequence k.
     */
    private void initDefaultRoadMap() {
        if (roadMap == null || roadMap.getRecords()==null|| roadMap.getRecords().size() == 0) {
            Trace.e("路线数据为空");
            return;

        } else {
            for (int i = 0; i < roadMap.getRecords().size(); i++) {
                CommandBean c = ComandDao.getInstance(appContext).findById(roadMap.getRecords().get(i).getCmdId(),roadMap.getRecords().get(i).getUid());
                BDLocation loc = new BDLocation();
                loc.setLatitude(roadMap.getRecords().get(i).getLatitude());
                loc.setLongitude(roadMap.getRecords().get(i).getLongitude());
                addMarker(c, loc,-1);
            }
        }
    }

    /**
     * The GPS popup is created once and reused on later taps.
     */
    private void showGpsInfo() {
        if(gpsStatusPopupWindow==null){
            gpsStatusPopupWindow = new GpsStatusPopupWindow(appContext);
        }
        gpsStatusPopupWindow.show(RoadEditActivity.this);
    }


    @Override
    public void onDestroy() {
        // Location updates are stopped before teardown so no fix reaches a destroyed map; the map
        // view is destroyed last.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void initAction(){
        title_right_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Spoken help describing the three recording steps.
               XunfeiTts.get(appContext).play("录制过程分三步:第一步,请确定GPS定位成功.第二步:请在行驶的路上," +
                       "到达想要语音播报的地方的时候点击左下角的" +
                       "红色加号按钮,在路面上标记一个位置.第三步:等点全部标记好以后,请点击您刚才所标记的点," +
                       "设置想要播报的指令,这样一条自动播报路线就完成了.");
            }
        });
        title_right_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGpsInfo();
            }
        });
        // Adding a point needs a fix, then (outside Trace.DEBUG) a location type of exactly 61,
        // then at least 2 m from every existing point. The camera recentres even when a later
        // check rejects the point.
        ad_roadcmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Trace.e("点击了添加按钮");
                if(currentLocation ==null){
                    UIHelper.ToastMessage(appContext,"定位暂未成功");
                    return;
                }
                LatLng ll = new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                if(!Trace.DEBUG&&currentLocation.getLocType()!=61){
                    UIHelper.ToastMessage(appContext,"定位暂未成功,请稍候");
                    return;
                }
                // Distance is measured to each marker's current map position. For example, a fix
                // 1.5 m from point 3 shows "与点3太近" and nothing is added.
                for (BaiduMarkerView markerView : markerMap) {
                    LatLng p1 = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    double dis = DistanceUtil.getDistance(p1, markerView.getMarker().getPosition());
                    Trace.e("点的距离 是:" + dis);
                    if (dis <=2) {
                        UIHelper.ToastMessage(appContext, "与点" + markerView.getSequence() + "太近\n无法添加");
                        return;
                    }
                }
                // A new point is appended at the end of the sequence.
                addMarker(null, currentLocation,-1);
                changed = true;
            }
        });
        title_right_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });

        mMapView.getMap().setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Builds a location of type 0 from the dropped marker's position and stores it on
                // the matching view.
                BDLocation loc = new BDLocation();
                loc.setLocType(0);
                loc.setLatitude(marker.getPosition().latitude);
                loc.setLongitude(marker.getPosition().longitude);

                getViewByMarker(marker).setLocation(loc);
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                mMapView.getMap().hideInfoWindow();
                changed = true;
            }
        });

        mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // The command popup is created once, with this activity's listener, and then
                // reused.
                if(selectVoicecommandPopupWindow==null){
                    selectVoicecommandPopupWindow = new SelectVoicecommandPopupWindow(appContext);
                    selectVoicecommandPopupWindow.setOnStatusChangeListener(selectVoicecommandPopupWindowListener);
                }
                selectVoicecommandPopupWindow.show(RoadEditActivity.this,getViewByMarker(marker));
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mMapView.getMap().hideInfoWindow();
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
    }


    private SelectVoicecommandPopupWindow selectVoicecommandPopupWindow;
    /**
     * Callbacks from the command popup: assign a command to a point, delete a point, or insert a
     * new point at the current fix at a given 1-based position.
     */
    private SelectVoicecommandPopupWindow.onStatusChangeListener selectVoicecommandPopupWindowListener = new SelectVoicecommandPopupWindow.onStatusChangeListener() {
        @Override
        public void onVoiceSelected(CommandBean command, BaiduMarkerView mv) {
             mv.setCommand(command);

            changed = true;
        }

        @Override
        public void onCommandDelete(BaiduMarkerView markerView) {
            removeMarker(markerView);
            changed = true;
        }

        @Override
        public void onVoiceInsert(int position) {
            if(currentLocation ==null){
                UIHelper.ToastMessage(appContext,"定位暂未成功");
                return;
            }
            addMarker(null,currentLocation,position);
            changed = true;
        }


    };



    //在百度地图的点标记中添加一个点
    private boolean addMarker(CommandBean c, BDLocation location,int position) {
       // A position of 0 or less appends with sequence size+1. A positive position is 1-based: the
       // view goes in at index position-1 and all points are renumbered. For example, with points
       // 1–3, position 2 inserts at index 1 and the old 2 and 3 become 3 and 4. A position above
       // size+1 makes List.add throw IndexOutOfBoundsException.
       Trace.e("addMarker");
        BaiduMarkerView mv = new BaiduMarkerView(appContext);
        mv.setCommand(c);
        if(position<=0){
            mv.setSequence(markerMap.size()+1);
        }else{
            mv.setSequence(position);
        }
        mv.setLocation(location);
        mv.setOnStatusChangeListener(baiduMarkerStatusListener);


        // The marker icon is a bitmap snapshot of the view, so it shows whatever the view draws at
        // this moment; onViewChanged redraws it later. The zIndex of size+10 stacks later points
        // above earlier ones.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.
                fromBitmap(ImageUtils.getBitmapFromView(mv));
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        //构建MarkerOption，用于在地图上添加点标记
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap)
                .zIndex(markerMap.size() + 10)
                .draggable(false);
        //在地图上添加标记
        Marker marker = (Marker) (mMapView.getMap().addOverlay(option));
        // This back-reference lets getViewByMarker map a clicked or dragged marker back to its
        // view.
        mv.setMarker(marker);

        if (position <= 0) {
            markerMap.add(mv);
        } else {
            markerMap.add(position-1, mv);
            for (int i = 0; i < markerMap.size(); i++) {
                markerMap.get(i).setSequence(i + 1);
            }
        }
        Trace.e("add marker over");
        return true;
    }

    /**
     * Removes the overlay from the map and the view from the list, then renumbers. Removing point
     * 2 of 4 turns the old 3 and 4 into 2 and 3.
     */
    private void removeMarker(BaiduMarkerView view) {
        changed = true;
        view.getMarker().remove();
        markerMap.remove(view);
        for (int i = 0; i < markerMap.size(); i++) {
            markerMap.get(i).setSequence(i + 1);
        }
    }


    /**
     * When a view's content changes, its marker gets a freshly rendered icon. The old descriptor
     * is recycled only after the new one is set.
     */
    private BaiduMarkerView.onStatusChangeListener baiduMarkerStatusListener = new BaiduMarkerView.onStatusChangeListener() {

        @Override
        public void onViewChanged(BaiduMarkerView view) {
            BitmapDescriptor bitmap = view.getMarker().getIcon();
            view.getMarker().setIcon(BitmapDescriptorFactory.
                    fromBitmap(ImageUtils.getBitmapFromView(view)));
            bitmap.recycle();
            changed = true;
        }

    };

    private Line roadMap;


    /**
     * Identity search over markerMap; returns null for a marker not held in the list.
     */
    private BaiduMarkerView getViewByMarker(Marker marker) {
        for (BaiduMarkerView view : markerMap) {
            if (view.getMarker()==marker) {
                return view;
            }
        }
        return null;
    }

    /**
     * The name is taken from the title text. The route's record list is cleared in place and
     * rebuilt in markerMap order with sequences 1..n. Coordinates come from each marker's map
     * position, and direction from the view's stored location. A point with no command keeps the
     * default cmdId of a new LocRecord and is only logged.
     */
    private void saveData() {

        roadMap.setLineName(title.getText().toString());
        List<LocRecord> dataList = roadMap.getRecords();
        dataList.clear();
        for (int i = 0; i < markerMap.size(); i++) {
            BaiduMarkerView view = markerMap.get(i);
            LocRecord data = new LocRecord();
            if(view.getCommand()==null){
                Trace.e(view.getSequence()+"号点未设置指令");
            }else{
                data.setCmdId(view.getCommand().get_id());
            }

            data.setLatitude(view.getMarker().getPosition().latitude);
            data.setLongitude(view.getMarker().getPosition().longitude);
            data.setDirection(view.getLocation().getDirection());

            data.setSequence((i + 1));
            dataList.add(data);
        }
        // The route of this name is replaced by one holding these records.
        RoadMapDao.get(appContext).recoveryLine(roadMap.getLineName(), String.valueOf(roadMap.getStatus()), dataList, roadMap.getUid());

        UIHelper.ToastMessage(appContext, "保存成功");
        changed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no unsaved edits, Back closes at once. Otherwise it shows a save/discard popup and
        // returns true to consume the key, so the screen stays open until a button is chosen.
        // Cancelling keeps the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            if (!changed) {
                this.finish();
                return false;
            }
            final ConfirmPopupWindow dialog = new ConfirmPopupWindow(appContext);
            dialog.setButton1("保存并退出");
            dialog.setButton2("放弃保存并退出");
            dialog.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onButton1Clicked(Button view) {
                    saveData();
                    finish();
                }

                @Override
                public void onButton2Clicked(Button view) {
                    finish();
                }
            });
            dialog.show(RoadEditActivity.this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
