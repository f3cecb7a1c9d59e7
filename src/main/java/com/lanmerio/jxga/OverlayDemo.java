/*
 * Lets the user pick a point on a Baidu map and hands it back as longitude, latitude and address.
 * With an empty lon extra it follows live location and marks the first fix; otherwise it
 * reverse-geocodes the given point to centre on it. Taps, long presses, double taps and map moves
 * place a single marker at currentPt and store its coordinates as text. Saving reverse-geocodes
 * that point with isGeo false, so the result handler writes point and address into
 * WebBrowserActivity's static fields and finishes, and finish also returns X and Y as the activity
 * result.
 */
package com.lanmerio.jxga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class OverlayDemo extends Activity implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationData locData;
	private float mCurrentAccracy;

	private Button rotateButton, overlookButton;
	private Button saveScreenButton;
	private Button zoomButton;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	// UI相关
	private int mCurrentDirection = 0;

	private double mCurrentLat = 0.0;
	private double mCurrentLon = 0.0;

	// 初始化全局 bitmap 信息，不用时及时 recycle
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);

	private InfoWindow mInfoWindow;

	/**
	 * Set to false on the first location fix, so the map is centred and marked only once.
	 */
	boolean isFirstLoc = true;

	private LatLng currentPt;
	private String touchType;

	/**
	 * Coordinates are held as text formatted with %f to six decimals; saving needs mlongitude to
	 * be non-empty.
	 */
	private String mlongitude, mlatitude, QYName;
	private String mAddr = "";
	GeoCoder mSearch = null;	// 搜索模块，也可去掉地图模块独立使用
	/**
	 * While true, a geocode result only moves the map; the save button sets it to false so the
	 * next result also returns the address and closes the screen.
	 */
	boolean isGeo = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mapcontrol);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 定义地图状态
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.5f);
		// The starting zoom is 17.5; the first live fix later moves the map to 18.
		mBaiduMap.setMapStatus(msu);
		initListener();

		Intent vIntent = getIntent();
    	mlongitude = vIntent.getStringExtra("lon");
    	mlatitude = vIntent.getStringExtra("lat");
    	QYName = vIntent.getStringExtra("QYName");
    	
    	// The caller must pass the lon extra; an empty value selects live location instead of a
    	// supplied point.
    	if (mlongitude.isEmpty()){
			iniLocation();
    	}else{
    		mSearch = GeoCoder.newInstance();
    		mSearch.setOnGetGeoCodeResultListener(this);
    		
    		// Latitude comes first in LatLng, and both strings are parsed as float before the
    		// lookup.
    		LatLng ptCenter = new LatLng(Float.parseFloat(mlatitude), Float.parseFloat(mlongitude));
    		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
    		                   .location(ptCenter));
    	}
	}

	private void iniLocation() {

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		// 声明LocationClient类
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms in bd09ll coordinates; each fix goes to myListener.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Records the point as the current choice and shows it as the only marker; the title becomes
	 * mAddr, the address that is returned later.
	 */
	private void mark(double latitude, double longitude, String title) {
		LatLng point = new LatLng(latitude, longitude);

		// For example, longitude 116.4 becomes "116.400000".
		mlongitude = String.format("%f", point.longitude);
		mlatitude = String.format("%f", point.latitude);

		mAddr = title;

		// 构建Marker图标
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions ooA = new MarkerOptions().position(point).icon(bdA);
		// 在地图上添加Marker，并显示
		mBaiduMap.clear();
		// Added after clear(), so this is the only overlay on the map.
		mBaiduMap.addOverlay(ooA);
	}

	private void initListener() {

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
			}
		});

		// Each kind of touch stores the touched point in currentPt and redraws through
		// updateMapState; a POI tap uses the POI's position and returns false.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				touchType = "单击地图";
				currentPt = point;
				updateMapState();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				touchType = "单击POI点";
				currentPt = poi.getPosition();
				updateMapState();
				return false;
			}
		});

		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				touchType = "长按";
				currentPt = point;
				updateMapState();
			}
		});

		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
			@Override
			public void onMapDoubleClick(LatLng point) {
				touchType = "双击";
				currentPt = point;
				updateMapState();
			}
		});

        // Map moves redraw the marker at currentPt; before any touch currentPt is null, so the
        // marker placed by the first fix stays.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				updateMapState();
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				updateMapState();
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
				updateMapState();
			}
		});
	}

	/**
	 * Does nothing until the user has touched the map; after that, the touched point replaces
	 * mlongitude and mlatitude and becomes the only marker.
	 */
	private void updateMapState() {

		if (currentPt != null) {

			mlongitude = String.format("%f", currentPt.longitude);
			mlatitude = String.format("%f", currentPt.latitude);

			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions ooA = new MarkerOptions().position(currentPt)
					.icon(bdA);

			// 在地图上添加Marker，并显示
			mBaiduMap.clear();
			mBaiduMap.addOverlay(ooA);
		}
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {

		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		mMapView.onDestroy();
		// 停止定位并释放搜索模块，不再持有已关闭的界面
		if (mLocClient != null) {
			// Stops the updates started by iniLocation; mLocClient is null when a point was
			// supplied.
			mLocClient.stop();
		}
		if (mSearch != null) {
			// mSearch exists only when a point was supplied or save was pressed.
			mSearch.destroy();
		}
		super.onDestroy();
		// 回收 bitmap 资源
		bdA.recycle();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed lookup shows a toast and leaves the map as it is.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_marka)).title(QYName));

        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(result.getLocation()));
        
        if (!isGeo){
        	mAddr = result.getAddress();
        	
    		WebBrowserActivity.glongitude = mlongitude;
    		WebBrowserActivity.glatitude = mlatitude;
    		WebBrowserActivity.gAddress = mAddr;    
    		
    		this.finish();
        }
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup shows a toast and returns, so after a save the screen stays open and
		// nothing is written back.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		mBaiduMap.clear();
        // The marker is built from a new bitmap with QYName as its title, and it replaces any
        // tapped marker.
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_marka)).title(QYName));

        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(result.getLocation()));
        
        // Only a lookup started by save reaches here with isGeo false: it writes the address and
        // coordinates to WebBrowserActivity's static fields, and finish then sets the activity
        // result too.
        if (!isGeo){
        	mAddr = result.getAddress();
        	
    		WebBrowserActivity.glongitude = mlongitude;
    		WebBrowserActivity.glatitude = mlatitude;
    		WebBrowserActivity.gAddress = mAddr;    
    		
    		this.finish();
        }
	}

	@Override
	public void onClick(View pView) {
		switch (pView.getId()) {
		case R.id.lay_map_back: {
			// The back control returns the current point and address without a lookup, so mAddr is
			// whatever the first fix set, or empty.
			WebBrowserActivity.glongitude = mlongitude;
			WebBrowserActivity.glatitude = mlatitude;
			WebBrowserActivity.gAddress = mAddr;

			this.finish();
		}
			break;
		case R.id.lay_map_save: {
			// 实时定位尚未取得位置时没有可保存的点
			if (mlongitude.isEmpty()) {
				// There is nothing to save until a fix, a supplied point or a tap has set
				// mlongitude.
				Toast.makeText(this, "正在定位，请稍后再保存", Toast.LENGTH_SHORT).show();
				break;
			}
			// Created on demand when the screen started from live location.
			if (mSearch == null) {
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(this);
			}
			isGeo = false;
			
    		// Reverse-geocodes the current point; onGetReverseGeoCodeResult finishes the screen
    		// when the lookup succeeds.
    		LatLng ptCenter = new LatLng(Float.parseFloat(mlatitude), Float.parseFloat(mlongitude));
    		
    		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}
			break;
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		public void onReceivePoi(BDLocation poiLocation) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// 纬度

			mCurrentLat = location.getLatitude();

			// 经度

			mCurrentLon = location.getLongitude();
			mCurrentAccracy = location.getRadius();
			locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(mCurrentDirection)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Every fix updates the location layer enabled in iniLocation; direction stays 0
			// because nothing in this class changes mCurrentDirection.
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {

				isFirstLoc = false;

				// 中心点坐标

				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				MapStatus.Builder builder = new MapStatus.Builder();

				// 设置中心点坐标为当前位置点坐标，缩放级别为18

				builder.target(ll).zoom(18.0f);

				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

				// Marks the first fix and stores its address string as mAddr for a later back
				// press or save.
				mark(ll.latitude, ll.longitude, location.getAddrStr());
			}
		}
	}
	
    /**
     * Also answers a caller that asked for a result (WebBrowserActivityEx) with the point as X
     * (longitude) and Y (latitude).
     */
    @Override
    public void finish() {
    	// Each path in this class that closes the screen calls finish, so a caller waiting for a
    	// result gets X and Y even when they are empty.
    	setResult(WebBrowserActivityEx.BUIDU_DT_RESULTCODE, new Intent().putExtra("X", mlongitude).putExtra("Y", mlatitude));
    	super.finish();
    }

    @Override
    public void onBackPressed() {
    	// Back returns only the coordinates and leaves WebBrowserActivity.gAddress as it was.
    	WebBrowserActivity.glongitude = mlongitude;
    	WebBrowserActivity.glatitude = mlatitude;
    	
    	this.finish();
    }
	
}
