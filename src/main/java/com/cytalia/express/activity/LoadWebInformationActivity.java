/*
 * Shows a web page, whose address comes from the launching intent's "url" extra, in a WebView that
 * keeps all link navigation inside the app. On creation it also resets a stored "new" value under
 * "new_information" in the "config" preferences. Leaving through the back button view or the
 * hardware back key follows the same path: MainActivity is started first when
 * AllInterface.isbackActivity(this) returns true, and then this activity finishes. Pause and
 * resume are forwarded to the analytics agent.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;

//显示服务器信息的网页界面
public class LoadWebInformationActivity extends Activity{
	
    /**
     * Click handler for a layout view, taking the View parameter the layout passes in; it runs the
     * same exit sequence as the hardware back key in onKeyDown.
     */
    public void back(View view){
    	if(AllInterface.isbackActivity(this)){
			 Intent intent = new Intent();
			 intent.setClass(LoadWebInformationActivity.this, MainActivity.class);
	 		 startActivity(intent);
		}
    	finish();
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.loadwebinformation);
        TextView title_name=(TextView) this.findViewById(R.id.title_name);
        title_name.setText("资讯中心");
        SharedPreferences settings = LoadWebInformationActivity.this.getSharedPreferences("config",
        		MODE_PRIVATE);
	    // A missing key yields "", so nothing changes unless a value was stored; only the exact
	    // value "new" is cleared back to "", which marks the pushed message as seen.
	    String new_information=settings.getString("new_information","");
	    if (!new_information.equals("")) {//若没有新数据，则表明不是有消息推送
			if (new_information.equals("new")) {//表明有推送消息
				SharedPreferences.Editor editor = settings.edit();
		    	editor.putString("new_information", "");
		    	editor.commit();
			}
		}
        WebView webView=(WebView) this.findViewById(R.id.web_information);
        webView.loadUrl(this.getIntent().getStringExtra("url"));
        
        //确定写报告是指密码与表单数据，以及JavaScript是否可用
        WebSettings webSettings=webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // JavaScript is enabled for the loaded pages, while zoom and the storing of passwords and
        // form data are turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        //加载完成后继续在本网页中查看下一页
    	webView.setWebViewClient(new WebViewClient(){
	    	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps every clicked link
				// inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
    	});
    }
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // The repeat count of 0 limits this to the first key-down, so holding Back does not start
        // MainActivity again and again; returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))  
        {   
        	if(AllInterface.isbackActivity(this)){
   			 Intent intent = new Intent();
   			 intent.setClass(LoadWebInformationActivity.this, MainActivity.class);
   	 		 startActivity(intent);
   		}
            finish();      
            return true;  
        }  
  
        // All other keys get the default Activity handling.
        return super.onKeyDown(keyCode, event);  
    }
	@Override
	protected void onPause() {
		super.onPause();
		  // The analytics session is paired: paused here and resumed in onResume.
		  MobclickAgent.onPause(LoadWebInformationActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		  MobclickAgent.onResume(LoadWebInformationActivity.this);
	}
}
