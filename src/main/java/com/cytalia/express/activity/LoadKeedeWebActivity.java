/*
 * Tracks orders for one retailer inside a web view by filling in the hooks of BaseActivity.
 * onCreate binds the views and builds the Retailer from KeedeShopFactory before calling
 * initWebWiew, so the getters no longer return null when it runs. beforeLogin shows the login
 * container and hides the status label, and afterLogin does the reverse.
 */
package com.cytalia.express.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.orders.BaseActivity;
import com.cytalia.express.orders.KeedeShopFactory;
import com.cytalia.express.orders.Retailer;
import com.cytalia.express.view.RotateLoadView;

public class LoadKeedeWebActivity extends BaseActivity{

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loadputorderwebview);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		ll = (LinearLayout) findViewById(R.id.ll_loadtaobaowebview);
		tv_status = (TextView) findViewById(R.id.tv_loadtaobaowebview);
		title_name.setText("可得订单物流信息跟踪");
		webView = (WebView) findViewById(R.id.wv_loadtaobao);
		rotate_load = (RotateLoadView) findViewById(R.id.view_rotateload);
		// Assigned before initWebWiew, so getShop returns it from then on.
		shop = new KeedeShopFactory().CreateRetailer(this);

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
	
	

	public void back(View v)//返回键
	{
		finish();
	}
	
	/**
	 * Container shown before login and hidden after it.
	 */
	private LinearLayout ll;
	
	private WebView webView;
	
	private RotateLoadView rotate_load;
	
	private TextView tv_status;

	
	private Retailer shop;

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

	@Override
	public void afterLogin() {
		// INVISIBLE keeps the container's space in the layout, unlike the GONE used for the label
		// in beforeLogin.
		ll.setVisibility(View.INVISIBLE);
		tv_status.setVisibility(View.VISIBLE);
	}

	@Override
	public Retailer getShop() {
		return shop;
	}

	@Override
	public void beforeLogin() {
		ll.setVisibility(View.VISIBLE);
		tv_status.setVisibility(View.GONE);
	}

}
