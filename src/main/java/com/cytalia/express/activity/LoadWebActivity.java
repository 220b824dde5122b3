/*
 * Shows a web page in an in-app WebView chosen by the "type" extra. The title is derived from
 * type, and getUrl looks up the address in the loadweb string-array resource. Links clicked inside
 * the page stay in the same WebView.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;

/**
 * 按type显示网页："sina"为新浪微博，其余为快递公司代码，显示该公司官网
 */
public class LoadWebActivity extends Activity {

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadwebinformation);
		// type must be non-null, because it is compared with equals.
		String type = getIntent().getStringExtra("type");
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(type.equals("sina") ? "新浪微博" : AllInterface.getExpressName(type) + "官网");
		WebView webView = (WebView) findViewById(R.id.web_information);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面中打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getUrl(type));
	}

	/**
	 * 网址在res/values/loadweb.xml中，每项为"type|网址"
	 */
	private String getUrl(String type) {
		// Returns the text after the first "|" of the first entry whose prefix equals type; for
		// example, "sf|x" gives "x" for "sf". Every entry must contain "|". An unknown type shows
		// a blank page.
		for (String item : getResources().getStringArray(R.array.loadweb)) {
			if (item.substring(0, item.indexOf("|")).equals(type)) {
				return item.substring(item.indexOf("|") + 1);
			}
		}
		return "about:blank";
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
}
