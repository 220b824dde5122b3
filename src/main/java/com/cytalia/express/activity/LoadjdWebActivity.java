/*
 * Hosts the order-tracking login page for one retailer, using the Retailer built by JDShopFactory.
 * onCreate binds the title, the login container, the status text, the WebView and the loading
 * view, creates the shop, and only then calls initWebWiew from BaseActivity. The overridden
 * getters and the beforeLogin/afterLogin hooks are how BaseActivity's declared contract reaches
 * these views and the shop. Apart from its factory and title, it matches LoadtaobaoWebActivity.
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
import com.cytalia.express.orders.JDShopFactory;
import com.cytalia.express.orders.Retailer;
import com.cytalia.express.view.RotateLoadView;

public class LoadjdWebActivity extends BaseActivity {
	private TextView tv_status;
	private Retailer shop;
	private LinearLayout ll;
	private WebView webView;
	private RotateLoadView rotate_load;
	public void back(View view) {
		this.finish();
	}
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadputorderwebview);
		TextView title_name = (TextView) this.findViewById(R.id.title_name);
		ll=(LinearLayout) findViewById(R.id.ll_loadtaobaowebview);
		tv_status=(TextView) findViewById(R.id.tv_loadtaobaowebview);
        title_name.setText("京东订单物流信息跟踪");
        webView = (WebView) this.findViewById(R.id.wv_loadtaobao);
        rotate_load=(RotateLoadView) findViewById(R.id.view_rotateload);
        // Every field the getters return is assigned before initWebWiew is called, so none of them
        // is still null when it runs.
        shop=new JDShopFactory().CreateRetailer(this);
        initWebWiew();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(LoadjdWebActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(LoadjdWebActivity.this);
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
	public void afterLogin() {
		// INVISIBLE hides the login container but keeps its space, and the status text becomes
		// visible.
		ll.setVisibility(View.INVISIBLE);
		tv_status.setVisibility(View.VISIBLE);
	}
	@Override
	public RotateLoadView getLoadingView() {
		return rotate_load;
	}
	@Override
	public Retailer getShop() {
		return shop;
	}
	@Override
	public void beforeLogin() {
		// Reverses afterLogin; GONE removes the status text from the layout entirely rather than
		// only hiding it.
		ll.setVisibility(View.VISIBLE);
		tv_status.setVisibility(View.GONE);
	}

}
