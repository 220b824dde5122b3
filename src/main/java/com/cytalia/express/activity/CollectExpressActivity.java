/*
 * Shows the signed-in user's favourite couriers as a list that is reloaded around the device's
 * current position. Each onResume calls InitLocation, which shows a progress dialog and starts a
 * Baidu LocationClient. The first network-based fix goes to loading, which sends a queryFavoriteV2
 * request with the coordinates and user id. The reply then refills datas and refreshes the list.
 * Tapping a row opens CourierDetailActivity, and long-pressing offers a delete through Courier,
 * whose DELETE_COLLECT_OK message reaches the handler and starts the location-then-reload cycle
 * again.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cytalia.express.R;
import com.cytalia.express.action.Courier;
import com.cytalia.express.adapter.CollectExpressAdapter;
import com.cytalia.express.entity.NearbyInfo;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏快递员
 */
public class CollectExpressActivity extends Activity {
    private ListView mListView;
    /**
     * This one list instance is shared with the adapter, the click listeners and Courier.delete,
     * and loading clears and refills it in place so the adapter keeps showing the same object.
     */
    private List<NearbyInfo> datas = new ArrayList<NearbyInfo>();
    private CollectExpressAdapter mQueryAdapter;
    private SharedPreferences sp;
    private Courier courier = null;
    private AlertDialog alertDialog;
    /**
     * Holds the last long-pressed position; the delete button reads its position from its tag
     * instead.
     */
    private Integer index;
    /**
     * A new client and progress dialog are created on each InitLocation call, so onPause stops and
     * dismisses whichever pair was created last.
     */
    private LocationClient mLocationClient;
	private ProgressDialog loading;

    /**
     * 刷新列表
     */
    public void refresh() {
        // The first call binds a new adapter to datas; later calls only notify it, because datas
        // is always the same list object.
        if (mQueryAdapter == null) {
            mQueryAdapter = new CollectExpressAdapter(this, datas);
            mListView.setAdapter(mQueryAdapter);
        } else {
            mQueryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectcourier);
        // The "config" preferences supply user_id for both the delete and the favourites query; ""
        // is used when no user is stored.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // Courier gets this screen's handler so it can report a finished delete as
        // DELETE_COLLECT_OK.
        courier = new Courier(this, handler);
        mListView = (ListView) findViewById(R.id.lv_collectcourier);
        findViewById(R.id.title2_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title2_name)).setText("我的快递员");
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locating on every resume means the list is fetched again each time the screen returns,
        // for example from the detail screen.
        InitLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume locates again with a new client and dialog.
        mLocationClient.stop();
        loading.dismiss();
    }

    /**
     * 监听事件
     */
    public void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes datas directly, which matches the rows because the adapter
                // was built on the same list.
                NearbyInfo bean = datas.get(position);
                Intent intent = new Intent();
                intent.putExtra("collected", bean.getIs_favorite());
                intent.putExtra("wangDianInfoId", Long.valueOf(bean.getDetail_id()));
                // The address and district are sent empty and detail as the string "true", because
                // the detail screen is opened from a favourite rather than from a map entry.
                intent.putExtra("address", "");
                intent.putExtra("district","");
                intent.putExtra("detail", "true");
                intent.putExtra("phone", bean.getMobile());
                intent.putExtra("name", bean.getName());
                intent.putExtra("brand", bean.getBrand());
                intent.putExtra("expressname", bean.getShop_name());
                intent.putExtra("introduce", bean.getIntroduce());
                intent.putExtra("scope", bean.getScope());
                intent.putExtra("receiveCount", bean.getReceiveCount());
                intent.putExtra("isreg", Integer.valueOf(bean.getIs_reg()));
                intent.putExtra("service_times", bean.getService_times());
                Integer ftype = bean.getFtype();
                // ftype 1 or 3 becomes collection_num 1 and any other value becomes 0; for
                // example, ftype 2 gives 0. Parsed rows default ftype to 1.
                intent.putExtra("collection_num", (ftype==1||ftype==3) ? 1 : 0);
                intent.setClass(view.getContext(), CourierDetailActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showAddressDialog(position);
                index = position;
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the detail screen.
                return true;
            }
        });
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // This handler is handed to Courier in onCreate; DELETE_COLLECT_OK restarts location,
                // and the list reloads once a fix comes in.
                case Courier.DELETE_COLLECT_OK: {
                    // 重新定位并加载列表
                    InitLocation();
                }
                break;
            }
        }

        ;
    };

    /**
     * 显示收藏项目对话框
     *
     * @param i
     */
    public void showAddressDialog(final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tabhost_collect_dialog, null);
        alertDialog = builder.create();
        // The inflated layout is set with zero spacing on every side, so it fills the dialog edge
        // to edge.
        alertDialog.setView(layout, 0, 0, 0, 0);
        Button btn_delete_address = (Button) layout.findViewById(R.id.btn_del_courier);
        Button btn_cen_address = (Button) layout.findViewById(R.id.btn_cen_courier);
        // The row position travels on the button's tag and is read back in onClick.
        btn_delete_address.setTag(i);
        btn_delete_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer tag = (Integer) v.getTag();
                String userid = sp.getString("user_id", "");
                // Courier receives the whole list and the position, and its outcome arrives later
                // through the handler, not as a return value.
                courier.delete(datas, tag, userid);
                // The dialog closes at once, without waiting for the delete to finish.
                alertDialog.dismiss();
            }
        });
        btn_cen_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    private void InitLocation(){
    	loading = ProgressDialog.show(this, "", getResources().getString(R.string.i_laoding));
		// Cancelable lets the user dismiss the spinner with back while no network fix has arrived.
		loading.setCancelable(true);
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        MyLocationListener mMyLocationListener =new MyLocationListener();
        mLocationClient.registerLocationListener( mMyLocationListener );    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setIsNeedAddress(true);
        // bd09ll gives Baidu latitude and longitude, and those values are what loading sends to
        // the server.
        option.setCoorType("bd09ll");
        // With a 1000 ms span the client reports about once a second until the listener or onPause
        // stops it.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null){
	                // Only network-based fixes are used. Any other result type is ignored, and the
	                // client keeps reporting until a network fix arrives or the screen pauses.
	                if (location.getLocType() == BDLocation.TypeNetWorkLocation){
					
						// The spinner is closed before the query starts; the request itself shows
						// no dialog in this class.
						loading.dismiss();
		                Double lantitudes = location.getLatitude();
	                    Double longtitudes = location.getLongitude();
	                    loading(lantitudes, longtitudes);
	                    // Stopping after the first accepted fix gives one query per InitLocation
	                    // call.
	                    mLocationClient.stop();
                }
            }
        }
    }
    /**
     * 加载数据
     * @param lantitudes
     * @param longtitudes
     */
    public void loading(Double lantitudes,Double longtitudes){
        HttpHelper httpHelper = new HttpHelper(CollectExpressActivity.this,
                new HttpHelper.OnResultListener() {

                    public void onSuccess(String resultStr, String extra) {
                        try {
                            JSONObject rj = new JSONObject(resultStr);
                            // A missing or non-array "body" throws here, is caught below, shows
                            // the error toast and leaves the old list untouched.
                            JSONArray ary = rj.getJSONArray("body");
                            // Clearing happens only after "body" parsed, so every successful reply
                            // fully replaces the previous rows.
                            datas.clear();
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject obj = ary.getJSONObject(i);

                                // Missing string fields become "". The exceptions are distance,
                                // which defaults to "0", and introduce, which defaults to a
                                // placeholder text. Missing integer fields default to receiveCount
                                // 0, serviceTimes 0, score 5 and ftype 1.
                                NearbyInfo info = new NearbyInfo(obj.optString("index_shop_id"),
                                        obj.optString("home_shop_id"),
                                        obj.optString("nohome_shop_id"),
                                        obj.optString("name"),
                                        obj.optString("brand"),
                                        obj.optString("address"),
                                        obj.optString("coordAddress"),
                                        obj.optString("shopName"),
                                        obj.optString("isReg"),
                                        obj.optString("mobile"),
                                        obj.optString("lat"),
                                        obj.optString("lng"),
                                        obj.optString("weight"),
                                        obj.optString("create_at"),
                                        obj.optString("distance", "0"),
                                        obj.optString("type"),
                                        obj.optString("favorite_id"),
                                        obj.optString("supportExpress"),
                                        obj.optString("id"),obj.optString("introduce", "这家伙很懒，什么都没留下"),obj.optString("scope"),obj.optInt("receiveCount",0), obj.optInt("serviceTimes",0), obj.optInt("score",5),obj.optInt("ftype",1));
                                datas.add(info);
                            }

                            // Same bind-or-notify logic as refresh.
                            if (mQueryAdapter == null) {
                                mQueryAdapter = new CollectExpressAdapter(
                                        CollectExpressActivity.this, datas);
                                mListView.setAdapter(mQueryAdapter);
                            } else {
                                mQueryAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utility.showToast(CollectExpressActivity.this, "请求发生错误");
                        }
                    }


                    // Reached when the request itself fails; the list keeps its previous rows.
                    public void onFail() {
                        Utility.showToast(
                                CollectExpressActivity.this,
                                "请求发生错误");
                    }
                });
        JSONObject para = new JSONObject();
        try {
            // The server dispatches on sname social.Favorites and action queryFavoriteV2, with lat
            // and lng locating the user and userId naming whose favourites to return.
            para.put("pname", getPackageName());
            para.put("sname", "social.Favorites");
            para.put("action", "queryFavoriteV2");
            para.put("lat", lantitudes);
            para.put("lng", longtitudes);
            para.put("userId", sp.getString("user_id", ""));

            // The reply comes back through onSuccess or onFail above.
            httpHelper
                    .getPart(para);
        } catch (JSONException e) {
            // JSONObject.put throws for a non-finite double such as NaN, and in that case no
            // request is sent.
            e.printStackTrace();
        }
    }
    /**
     * 返回
     * @param view
     */
    public void back(View view) {
        finish();
    }
}
