/*
 * Runs the send-express screen, which has a list mode and a map mode. In list mode, four tab icons
 * swap fragments into one container; the title-bar icon switches between the two modes. Baidu's
 * LocationClient supplies the user's position, and the first network fix is saved to the "config"
 * preferences. After a new fix or a picked address, the screen either recreates the current tab's
 * fragment or asks Courier.nearby to fill the shared list. Courier then reports back through
 * handler, which calls dispMap to draw one marker per list entry. A marker's z-index is its list
 * position, so marker clicks and the call button can find the matching entry.
 */
package com.cytalia.express.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.cytalia.express.R;
import com.cytalia.express.action.Courier;
import com.cytalia.express.entity.NearbyInfo;
import com.cytalia.express.fragment.SendExpCollectionFragment;
import com.cytalia.express.fragment.SendExpCompanyFragment;
import com.cytalia.express.fragment.SendExpCourierFragment;
import com.cytalia.express.fragment.SendExpSiteFragment;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendExpFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	
	/**
	 * User position from the last accepted fix; both are 0.0 before any fix, and both are set to
	 * -1 when an address is picked without a fix.
	 */
	public double latitude;
	public double longitude;
	/**
	 * Written by dataDisplay and by the address picker; district is stored as "city-district".
	 */
	public String address,district;//"反向搜索地址"
	/**
	 * Strings taken from the nearby reply; dispMap reads them only when latitude or longitude is
	 * -1.
	 */
	public String lat,lng;//"目的地，经度,纬度"
	
	/**
	 * The marker for the user's own position, replaced each time initMap or dispMap redraws.
	 */
	Marker mMarker = null;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;// 百度地图-定位对象
	private MyLocationListener mMyLocationListener;
	
	private ImageView title2_back;
	private TextView title2_name;
	private ImageView title2_more;
	private RelativeLayout rl1;
	private TextView tv_address;
	private ImageView iv_tab_sendexp_courier;
	private ImageView iv_tab_sendexp_collection;
	private ImageView iv_tab_sendexp_company;
	private ImageView iv_tab_sendexp_site;
	private LinearLayout scrollView;
	private RelativeLayout ll_fix;
	private RelativeLayout rl_sendexp_map;
	private LinearLayout ll_marker;
	private TextView tv_marker_brand;
	private TextView tv_marker_name;
	private View view_marker;
	private ImageView iv_marker;
	
	/**
	 * Created on first use and filled by Courier.nearby; entry i is drawn as the marker with
	 * z-index i, which lets a clicked marker be mapped back to its entry.
	 */
	private List<NearbyInfo> list;
	/**
	 * Last tab chosen ("courier", "collection", "company" or "site"); an empty string means no tab
	 * was chosen, and dataDisplay then treats it as "courier".
	 */
	private String anyFragLocation = "";
	/**
	 * List position of the last marker whose info window was shown; the call button and
	 * request-code-2 results use it.
	 */
	protected int click_index;
	private SendExpCourierFragment courierFragment;
	private SendExpCollectionFragment collectionFragment;
	private SendExpCompanyFragment companyFragment;
	private SendExpSiteFragment siteFragment;
	private Courier courier;
	
	/**
	 * Time of the last back press that only showed the exit toast; compared against the 2000 ms
	 * window in onKeyDown.
	 */
	private long mExitTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_sendexp);
		
		// sp must be set before setDate reads the saved address. handler is a field initializer,
		// so it already exists when Courier receives it.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		courier=new Courier(this,handler);
		
		// Views must be bound before setDate and setListener use them. The map must exist before
		// InitLocation, because a fix can lead to getOO drawing on it.
		getCoutrol();
		setDate();
		setListener();
		InitLocation();
	}

	
	/**
	 * Binds every view and creates the four tab fragments. Each fragment instance is reused by the
	 * tab clicks until dataDisplay replaces it.
	 */
	private void getCoutrol() {
		iv_tab_sendexp_courier = (ImageView) findViewById(R.id.iv_tab_sendexp_courier);
		iv_tab_sendexp_collection = (ImageView) findViewById(R.id.iv_tab_sendexp_collection);
		iv_tab_sendexp_company = (ImageView) findViewById(R.id.iv_tab_sendexp_company);
		iv_tab_sendexp_site = (ImageView) findViewById(R.id.iv_tab_sendexp_site);
		
		title2_back = (ImageView) findViewById(R.id.title2_back);
		title2_name = (TextView) findViewById(R.id.title2_name);
		title2_more = (ImageView) findViewById(R.id.title2_right);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		tv_address = (TextView) findViewById(R.id.tv_tab_sendexp_expaddr);
		scrollView = (LinearLayout) findViewById(R.id.sv_tab_sendexp);
		ll_fix = (RelativeLayout) findViewById(R.id.ll_fix);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		rl_sendexp_map = (RelativeLayout) findViewById(R.id.rl_sendexp_map);
		ll_marker = (LinearLayout) findViewById(R.id.ll_marker);
		tv_marker_brand = (TextView) findViewById(R.id.tv_marker_brand);
		tv_marker_name = (TextView) findViewById(R.id.tv_marker_name);
		view_marker = findViewById(R.id.view_marker);
		iv_marker = (ImageView) findViewById(R.id.iv_marker);
		
		mBaiduMap = mMapView.getMap();
		// 初始化Fragment
		if (courierFragment == null || collectionFragment == null || companyFragment == null || siteFragment == null) {
			courierFragment = new SendExpCourierFragment();
			collectionFragment = new SendExpCollectionFragment();
			companyFragment = new SendExpCompanyFragment();
			siteFragment = new SendExpSiteFragment();
		}
		// Detaches the marker popup layout from the map container so initMap can pass it to
		// InfoWindow as a standalone view.
		rl_sendexp_map.removeView(ll_marker);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	private void setDate() {
		// Hides the back arrow instead of removing it, so the title bar keeps its layout.
		title2_back.setVisibility(View.INVISIBLE);
		title2_name.setText("发快递");
		title2_more.setImageResource(R.drawable.map_icon);
		address = sp.getString("location_address", "");
		// An empty saved address leaves the layout's default text in place.
		if (!address.equals("")) {
			tv_address.setText(address);
		}
	}

	private void setListener() {
		iv_tab_sendexp_courier.setOnClickListener(this);
		iv_tab_sendexp_collection.setOnClickListener(this);
		iv_tab_sendexp_company.setOnClickListener(this);
		iv_tab_sendexp_site.setOnClickListener(this);
		
		title2_more.setOnClickListener(this);
		ll_fix.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		
		// Tapping empty map closes any open info window.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){
			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning false leaves POI taps unhandled.
				return false;
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeFinish(
					final MapStatus status) {
			}

			@Override
			public void onMapStatusChange(final MapStatus status) {
			}

			// The info window's position came from a screen offset computed at click time, so it
			// is closed as soon as the map starts to move.
			@Override
			public void onMapStatusChangeStart(final MapStatus status) {
				mBaiduMap.hideInfoWindow();
			}
		});
		
		// Call button inside the info window: it dials the mobile of the entry at click_index,
		// which is the last marker clicked, and then closes the window.
		iv_marker.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//跳转到电话
				NearbyInfo info=list.get(click_index);
				String mobile = info.getMobile(); 
		        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+AllInterface .formatCall(mobile)));
		        startActivity(intent);
		        mBaiduMap.hideInfoWindow();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title2_right:// 显示地图
			// Showing the map hides the list, swaps the title icon to the list icon and, after 500
			// ms, loads nearby points for the current address. Hiding the map reverses this
			// without touching map state.
			if (rl_sendexp_map.getVisibility() == View.GONE) {
				rl_sendexp_map.setVisibility(View.VISIBLE);
				ll_marker.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				title2_more.setImageResource(R.drawable.list_icon);
				
				//延时加载标点
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getOO(address,district);
					}
				}, 500);
				
			} else {
				rl_sendexp_map.setVisibility(View.GONE);
				ll_marker.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				title2_more.setImageResource(R.drawable.map_icon);
			}
			break;
		case R.id.iv_tab_sendexp_courier:// 通过我的快递员
			iv_tab_sendexp_courier.setImageResource(R.drawable.my_courier2_icon);
			iv_tab_sendexp_collection.setImageResource(R.drawable.my_sit_icon);
			iv_tab_sendexp_company.setImageResource(R.drawable.my_company_icon);
			iv_tab_sendexp_site.setImageResource(R.drawable.my_dot_icon);
			// Records the tab so that a later location update recreates this same fragment.
			anyFragLocation = "courier";
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// replace leaves only the chosen fragment in the shared container. The other three
			// cases below follow the same pattern.
			fragmentTransaction
					.replace(R.id.rl_tab_sendexp, courierFragment);
			fragmentTransaction.commit();
			break;
		case R.id.iv_tab_sendexp_collection:// 通过我的驿站
			iv_tab_sendexp_courier.setImageResource(R.drawable.my_courier_icon);
			iv_tab_sendexp_collection.setImageResource(R.drawable.my_sit2_icon);
			iv_tab_sendexp_company.setImageResource(R.drawable.my_company_icon);
			iv_tab_sendexp_site.setImageResource(R.drawable.my_dot_icon);
			anyFragLocation = "collection";
			FragmentManager fragmentManager1 = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction1 = fragmentManager1
					.beginTransaction();
			fragmentTransaction1
					.replace(R.id.rl_tab_sendexp, collectionFragment);
			fragmentTransaction1.commit();
			break;
		case R.id.iv_tab_sendexp_company:// 通过我的快递公司
			iv_tab_sendexp_courier.setImageResource(R.drawable.my_courier_icon);
			iv_tab_sendexp_collection.setImageResource(R.drawable.my_sit_icon);
			iv_tab_sendexp_company.setImageResource(R.drawable.my_company2_icon);
			iv_tab_sendexp_site.setImageResource(R.drawable.my_dot_icon);
			anyFragLocation = "company";
			FragmentManager fragmentManager3 = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction3 = fragmentManager3
					.beginTransaction();
			fragmentTransaction3
					.replace(R.id.rl_tab_sendexp, companyFragment);
			fragmentTransaction3.commit();
			break;
		case R.id.iv_tab_sendexp_site:// 通过我的服务站
			iv_tab_sendexp_courier.setImageResource(R.drawable.my_courier_icon);
			iv_tab_sendexp_collection.setImageResource(R.drawable.my_sit_icon);
			iv_tab_sendexp_company.setImageResource(R.drawable.my_company_icon);
			iv_tab_sendexp_site.setImageResource(R.drawable.my_dot2_icon);
			anyFragLocation = "site";
			FragmentManager fragmentManager2 = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction2 = fragmentManager2
					.beginTransaction();
			fragmentTransaction2
					.replace(R.id.rl_tab_sendexp, siteFragment);
			fragmentTransaction2.commit();
			break;
		case R.id.tv_tab_sendexp_expaddr://修改地址
			// Opens the address picker; its result comes back through onActivityResult with
			// request code 1.
			setaddress(null);
			break;
		case R.id.ll_fix://定位
			// Starts a new location request; InitLocation does nothing extra if the client is
			// already running.
			InitLocation();
			break;
		}
	}

	/**
	 * 设置定位栏的可见性
	 * @param visibility View.VISIBLE
	 */
	public void setLocatDisp(int visibility){
		// Shows or hides the location bar; takes a View visibility constant.
		rl1.setVisibility(visibility);
	}
	
	/**
	 * Receives Courier's results on the main thread. What 500 means is not named here; it only
	 * shows a generic system-error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {// nearby
			case 500:
				Utility.showToast(
						SendExpFragmentActivity.this,
						getResources().getString(
								R.string.e_system_exception));
				break;
			case Courier.LOAD_NEARBY_OK:
				// An empty result shows a toast and returns before dispMap, so the map keeps only
				// the location marker that initMap placed.
				if (list.size() == 0) {
					Utility.showToast(SendExpFragmentActivity.this,
							getResources().getString(R.string.e_send_nodata));
					return;
				}
				// Without a fix the reply's location gives the point that dispMap centres on.
				if (latitude == -1 || longitude == -1) {
					try {
						lat = ((JSONObject) msg.obj).getString("lat");
						lng = ((JSONObject) msg.obj).getString("lng");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Redraws with the filled list; dispMap ignores both arguments.
				dispMap(address,district);
				break;
			case Courier.LOAD_NEARBY_NG:
				Utility.showToast(SendExpFragmentActivity.this, getResources()
						.getString(R.string.e_send_nodata));
				break;
			}
		}
	};

	/**
	 * Clears the map to a single location marker, makes sure list exists, then asks Courier to
	 * fill it for the current position and address. Note that longitude is passed before latitude.
	 * The result arrives later in handler.
	 */
	public void getOO(String address,String district) {
		initMap();
		if(list==null){
			list = new ArrayList<NearbyInfo>();
		}
		courier.nearby(list,longitude,latitude,address);
	}
	
	private SharedPreferences sp;
	/**
	 * Rebuilds the whole overlay set: one marker per usable list entry, then the user's marker. It
	 * then animates the camera to the bounds covering all of them.
	 */
	public void dispMap(String loc,String district) {
		mBaiduMap.clear();
		BitmapDescriptor bitmapShop = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker_shop);
		BitmapDescriptor bitmapCm = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker_cm);
		BitmapDescriptor bitmapLocation = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker_location);
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();

		NearbyInfo info;
		if(list!=null){
			for (int i = 0; i < list.size(); i++) {
				info = list.get(i);
				// Entries with latitude "0" are skipped, but the loop index still advances. That
				// keeps each drawn marker's z-index equal to its list position.
				if(info.getLat().equals("0")) continue;// 过滤经纬度是0，0
				LatLng point = new LatLng(Double.parseDouble(info.getLat()),
						Double.parseDouble(info.getLng()));
				BitmapDescriptor bd;
				// Type "cm" gets the cm icon; any other type gets the shop icon.
				if(info.getType().equals("cm")){
					bd=bitmapCm;
				}else{
					bd=bitmapShop;	
				}
				MarkerOptions oo = new MarkerOptions().icon(bd).position(point);
				Marker marker = (Marker) mBaiduMap.addOverlay(oo);
				marker.setZIndex(i);//跟随Fragment列表顺延 
				bounds.include(point);
			}
		}

		LatLng point;
		// Uses the device fix when one exists; otherwise uses the lat/lng strings that handler
		// copied from the reply.
		if (latitude != -1 && longitude != -1) {
			point = new LatLng(latitude, longitude);
		} else {
			point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		}
		MarkerOptions oo = new MarkerOptions().icon(bitmapLocation).position(
				point);
		mMarker = (Marker) mBaiduMap.addOverlay(oo);
		// The user's marker gets z-index list.size(), outside the list range. With 3 entries, the
		// markers are 0, 1 and 2 and the user's marker is 3, which fails the i<list.size() check
		// in onMarkerClick.
		mMarker.setZIndex(list.size());
		bounds.include(point);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds.build());
		mBaiduMap.animateMapStatus(u);
	}
	
	//初始化第一次放个位置标点
	public void initMap(){
		mBaiduMap.clear();
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		BitmapDescriptor bitmapLocation = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker_location);
		LatLng point = new LatLng(latitude,longitude);
		MarkerOptions ooA = new MarkerOptions().icon(bitmapLocation).position(point);
		mMarker = (Marker) mBaiduMap.addOverlay(ooA);
		bounds.include(point);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds.build());
		mBaiduMap.animateMapStatus(u);
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			// 覆盖物点击事件监听
			// Marker被点击时回调的方法
			//若响应点击事件，返回true，否则返回false
			//默认返回false
			@Override
			public boolean onMarkerClick(Marker marker) {
				int i=marker.getZIndex();
				mBaiduMap.hideInfoWindow();
				// Filters out the user's own marker, whose z-index equals list.size().
				if(i<list.size()){
					NearbyInfo info=list.get(i);
					tv_marker_brand.setText(AllInterface.getExpressName(info.getBrand()));
					tv_marker_name.setText(info.getName());
					tv_marker_brand.setVisibility(View.VISIBLE);
					view_marker.setVisibility(View.VISIBLE);
					LatLng ll = marker.getPosition();
					Point p = mBaiduMap.getProjection()
							.toScreenLocation(ll);
					//式点在屏幕中以使信息窗口不覆盖标记有50个dp偏移。
					p.y = (int) (p.y -50 * getResources().getDisplayMetrics().density); 
					Projection projection = mBaiduMap.getProjection();
					LatLng llInfo = projection.fromScreenLocation(p);
					InfoWindow mInfoWindow = new InfoWindow(ll_marker, llInfo, 40);
					mBaiduMap.showInfoWindow(mInfoWindow);
					// Stored only after the window is shown, so the call button always refers to
					// the entry on display.
					click_index=i;
				}
				// Returning false leaves the click unconsumed.
				return false;
			}});
	}
	
	/**
	 * Has the same effect as tapping ll_fix: restarts location.
	 */
	public void location(View v){
		InitLocation();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supRet = false;
		// Only the key-down of Back is consumed; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			// Double-press exit: a first press at time t shows the toast. A second press at t+1500
			// exits, while a press at t+2500 shows the toast again and restarts the window.
			if((System.currentTimeMillis()-mExitTime) > 2000){                   
                /*如果两次按键时间间隔大于2000毫秒，则不退出*/
                Utility.showToast(this, "想要关我，得再按一下！");
                /*将mExitTime的值更新为当前的时间*/
                mExitTime = System.currentTimeMillis();               
            }else {                    
                /*否则退出程序*/            
                finish();
                // Ends the whole process after finishing this activity.
                System.exit(0);
            }
			supRet = true;
		}else{
			supRet = super.onKeyDown(keyCode, event);
		}
		return supRet;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Location is stopped here and not restarted in onResume; it only resumes through
		// InitLocation.
		if (mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.stop();
		}
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The listener exists only if InitLocation ever ran, which onCreate always does.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
		}
	}
	
	/*-----------------------百度地图开始-----------------------*/
	private void InitLocation() {
		Utility.showToast(SendExpFragmentActivity.this,
				"正在定位...");
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
			// 定义百度定位监听
			mMyLocationListener = new MyLocationListener(); 
			// 定位监听注册
			mLocationClient.registerLocationListener(mMyLocationListener); 
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setIsNeedAddress(true);//打开地址信息
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.setScanSpan(1000);// 设置发起定位请求的间隔时间
			mLocationClient.setLocOption(option);
		}
		// Starting only when stopped means repeated taps don't restart a request already in
		// progress.
		if(!mLocationClient.isStarted()){
			mLocationClient.start();
		}
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
			// Only network-type fixes are accepted. Other result types are ignored, and the client
			// keeps polling every second until a network fix arrives.
			if (location != null&&location.getLocType()==BDLocation.TypeNetWorkLocation) {
				dataDisplay(location, "", "");
				mLocationClient.stop();//定位成功一次后停止定位
			}
		}
	}
	/**
	 * Has two modes. A non-null location stores the fix, the street address and "city-district" in
	 * fields and preferences. A null location applies a picked address and sets the -1 sentinel.
	 * Either way, it then refreshes whichever view is showing.
	 */
	private void dataDisplay(BDLocation location,String address,String district){
		if(location !=null){
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// The street plus street number becomes the displayed address.
			this.address = location.getStreet() + location.getStreetNumber();
			this.district = location.getCity() + "-" + location.getDistrict();
			tv_address.setText(this.address);
			
			SharedPreferences.Editor editor = sp.edit();
			// Coordinates are saved as strings.
			editor.putString("location_latitude", latitude+"");
			editor.putString("location_longitude", longitude+"");
			editor.putString("location_district", this.district+"");
			editor.putString("location_address", this.address);
			editor.commit();
		}else{
			// A non-empty picked address is used as given; an empty one falls back to the last
			// saved address and district.
			if(!address.equals("")){
				this.address=address;
				this.district=district;
			}else{
				this.address=sp.getString("location_address", "");
				this.district=sp.getString("location_district", "");
			}
			// Marks that no device position applies, so dispMap and handler switch to the reply's
			// lat/lng.
			latitude=-1;
			longitude=-1;
		}
		// In list mode, the current tab's fragment is removed and replaced with a fresh instance
		// so it reloads its data. In map mode, nearby points are requested again instead.
		if(scrollView.getVisibility()==View.VISIBLE){
			//重新创建当前显示的Fragment以刷新数据
			try{
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// An empty selection falls into the courier branch.
				if(anyFragLocation.equals("")||anyFragLocation.equals("courier")){
					fragmentTransaction.remove(courierFragment);
					courierFragment = null;
					courierFragment = new SendExpCourierFragment();
					fragmentTransaction.add(R.id.rl_tab_sendexp,
							courierFragment);
					fragmentTransaction.commit();
				}else if(anyFragLocation.equals("collection")){
					fragmentTransaction.remove(collectionFragment);
					collectionFragment = null;
					collectionFragment = new SendExpCollectionFragment();
					fragmentTransaction.add(R.id.rl_tab_sendexp,
							collectionFragment);
					fragmentTransaction.commit();
				}else if(anyFragLocation.equals("company")){
					fragmentTransaction.remove(companyFragment);
					companyFragment = null;
					companyFragment = new SendExpCompanyFragment();
					fragmentTransaction.add(R.id.rl_tab_sendexp,
							companyFragment);
					fragmentTransaction.commit();
				}else if(anyFragLocation.equals("site")){
					fragmentTransaction.remove(siteFragment);
					siteFragment = null;
					siteFragment = new SendExpSiteFragment();
					fragmentTransaction.add(R.id.rl_tab_sendexp,
							siteFragment);
					fragmentTransaction.commit();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			getOO(this.address, this.district);
		}
	}
	
	/**
	 * Opens the address picker with the current address under the "address" extra, using request
	 * code 1.
	 */
	public void setaddress(View v) {
		Intent intent = new Intent();
		intent.putExtra("address", address);
		intent.setClass(this, SendExpressAddressActivity.class);
		startActivityForResult(intent,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing, for both request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			// A result with no "address" extra is ignored. Otherwise the address is shown and
			// passed with its district to dataDisplay, which refreshes the list or the map.
			if (data.getStringExtra("address") != null) {
				address = data.getStringExtra("address");
				tv_address.setText(address);
				dataDisplay(null, address, data.getStringExtra("district"));
			}
		} else if (requestCode == 2) {// 收藏
			// Writes the returned collect_id into the entry at click_index, the last marker
			// clicked, so that entry's favorite state follows the result.
			NearbyInfo info = list.get(click_index);
			info.setIs_favorite(data.getStringExtra("collect_id"));
			list.set(click_index, info);
		}
	}
	
	/*-----------------------百度地图结束-----------------------*/
}
