/*
 * Activity that tracks 唯品会 order logistics in a web view. onCreate binds the views and builds the
 * retailer from VipShopFactory, then calls the inherited initWebWiew2. The inherited base class
 * reaches these objects only through the overridden getters. It toggles between the login panel
 * and the status text through beforeLogin and afterLogin.
 */
package com.cytalia.express.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.orders.BaseActivityWithHttpClient;
import com.cytalia.express.orders.Retailer;
import com.cytalia.express.orders.VipShopFactory;
import com.cytalia.express.view.RotateLoadView;

public class LoadvipWebActivity extends BaseActivityWithHttpClient {
	private WebView webView;
	private Retailer shop;
	private LinearLayout ll;
	private TextView tv_status;
	private RotateLoadView rotate_load;
	/**
	 * Takes a View so it can act as a click handler; the argument is ignored and the screen
	 * closes.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every field the getters return is assigned before initWebWiew2 runs, so the base class
		// sees no null view or shop while initialising.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadputorderwebview);
		TextView tv_title = (TextView) findViewById(R.id.title_name);
		ll = (LinearLayout) findViewById(R.id.ll_loadtaobaowebview);
		tv_status = (TextView) findViewById(R.id.tv_loadtaobaowebview);
		tv_title.setText("唯品会订单物流信息跟踪");
		// 拿WebView
		webView = (WebView) findViewById(R.id.wv_loadtaobao);
		rotate_load = (RotateLoadView) findViewById(R.id.view_rotateload);
		// 创建唯品会
		shop = new VipShopFactory().CreateRetailer(this);
		//初始化WEBVIEW
		initWebWiew2();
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
	 * INVISIBLE hides the panel but keeps its space, so the status text appears without the layout
	 * shifting.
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
	 * GONE removes the status text from layout entirely while the login panel is shown.
	 */
	@Override
	public void beforeLogin() {
		ll.setVisibility(View.VISIBLE);
		tv_status.setVisibility(View.GONE);

	}
	
}
