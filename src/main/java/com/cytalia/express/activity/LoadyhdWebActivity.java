/*
 * Activity that tracks 一号店 order logistics in a web view, mirroring the 唯品会 screen but built on
 * BaseActivity and YhdShopFactory. onCreate binds the title, login panel, status text and loading
 * view and reads user_id from the "config" preferences. It then creates the retailer and last
 * calls the inherited initWebWiew. The base class reaches these objects only through the
 * overridden getters and swaps the login panel and status text through beforeLogin and afterLogin.
 */
package com.cytalia.express.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.entity.OrderInfo;
import com.cytalia.express.orders.BaseActivity;
import com.cytalia.express.orders.Retailer;
import com.cytalia.express.orders.YhdShopFactory;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.view.RotateLoadView;

import java.util.List;

/**
 * 一号店的Activity
 */
public class LoadyhdWebActivity extends BaseActivity {
	private WebView webView;
	private Retailer shop;
	private HttpHelper httpHelper;
	private LinearLayout ll;
	private TextView tv_status;
	private RotateLoadView rotate_load;
	private int express_number = 0;
	private int visitexpress_number = 0;
	private final int CHANGE_STATUS = 1;
	private final int LOGIN_OK = 2;
	private String user_id;
	private boolean connecting = true;
	private List<OrderInfo> list;
	private final int OK = 3;

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, preferences and shop are all set up before initWebWiew is called, so
		// anything it reads through the getters is already assigned.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadputorderwebview);
		TextView tv_title = (TextView) findViewById(R.id.title_name);
		ll = (LinearLayout) findViewById(R.id.ll_loadtaobaowebview);
		tv_status = (TextView) findViewById(R.id.tv_loadtaobaowebview);
		tv_title.setText("一号店订单物流信息跟踪");
		// user_id falls back to an empty string when no user has been stored yet.
		SharedPreferences prfs = getSharedPreferences("config", MODE_PRIVATE);
		user_id = prfs.getString("user_id", "");
		// 拿WebView
		webView = (WebView) findViewById(R.id.wv_loadtaobao);
		rotate_load = (RotateLoadView) findViewById(R.id.view_rotateload);
		// 创建一号店
		shop = new YhdShopFactory().CreateRetailer(this);
		// 初始化WebWiew
		initWebWiew();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The getters return the fields assigned in onCreate and are null if called before it.
	 */
	@Override
	public TextView getTvStatus() {
		return tv_status;
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public RotateLoadView getLoadingView() {
		return rotate_load;
	}

	/**
	 * The panel is made INVISIBLE rather than GONE, so it keeps its space while the status text is
	 * shown.
	 */
	@Override
	public void afterLogin() {
		ll.setVisibility(View.INVISIBLE);
		tv_status.setVisibility(View.VISIBLE);
	}

	@Override
	public Retailer getShop() {
		return shop;
	}

	/**
	 * Shows the login panel again and removes the status text from layout with GONE.
	 */
	@Override
	public void beforeLogin() {
		ll.setVisibility(View.VISIBLE);
		tv_status.setVisibility(View.GONE);
	}
}
