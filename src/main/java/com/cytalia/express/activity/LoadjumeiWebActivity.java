/*
 * Lets the user sign in to a retailer site in a WebView and then imports their order deliveries.
 * After each page load the cookie for that page is checked for both "uid=" and "nickname="; once
 * both appear, the login panel is swapped for status text and visitOrderUrl fetches the order-list
 * page on a background thread with that cookie. getOrderUrl compresses the page, sends it with the
 * stored user id through HttpHelper, and merges the returned deliveries into four slash-separated
 * strings in the "config" preferences. Worker threads touch no views themselves: they post codes
 * to handler, which updates the status text and, on success, closes the screen after two seconds.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.DateUtils;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;
import com.cytalia.express.util.ZipUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadjumeiWebActivity extends Activity {
	private LinearLayout ll;
	private TextView tv_status;
	/**
	 * Message codes for handler: CHANGE_STATUS shows retry or error text and allows another fetch,
	 * LOGIN_OK swaps the login panel for the status text, and OK shows the result and then closes
	 * the activity.
	 */
	private final int CHANGE_STATUS=1;
	private final int LOGIN_OK=2;
	private final int OK=3;
	private String user_id;
	/**
	 * Gate for visitOrderUrl: true lets a fetch start. Starting a fetch clears it, a CHANGE_STATUS
	 * message sets it again, and OK clears it, so no further import starts after a result is
	 * shown.
	 */
	private boolean connecting=true;
	private HttpHelper httpHelper;
	public void back(View view) {
		this.finish();
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadputorderwebview);
		TextView title_name = (TextView) this.findViewById(R.id.title_name);
		ll=(LinearLayout) findViewById(R.id.ll_loadtaobaowebview);
		tv_status=(TextView) findViewById(R.id.tv_loadtaobaowebview);
        title_name.setText("聚美订单导入");
        SharedPreferences settings = getSharedPreferences("config",
				MODE_PRIVATE);
        // Empty when no user id was stored; the value is sent as "u" in the upload request.
        user_id=settings.getString("user_id", "");
        final WebView webView = (WebView) this.findViewById(R.id.wv_loadtaobao);
        webView.loadUrl("http://passport.jumei.com/i/account/login");
        //确定写报告是指密码与表单数据，以及JavaScript是否可用
        WebSettings webSettings=webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        //加载完成后继续在本网页中查看下一页
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		view.loadUrl(url);
        		return true;
        	}
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// The cookie is looked up for the page that just finished, and both markers are
        		// required, so pages loaded before sign-in do not trigger the import.
        		String cookie=CookieManager.getInstance().getCookie(url);//注意此处是url
        		if(cookie!=null){
        			if(cookie.indexOf("uid=")!=-1&&cookie.indexOf("nickname=")!=-1){
        				//开启新线程处理
        				Message msg=new Message();
        				msg.what=LOGIN_OK;
        				handler.sendMessage(msg);
        				// onPageFinished fires for every page loaded after sign-in, so this line
        				// can run many times; the connecting flag drops every call after the first
        				// until a CHANGE_STATUS message resets it.
        				visitOrderUrl("http://www.jumei.com/i/order/list/2",cookie );
        			}
        		}
        		super.onPageFinished(view, url);
        	}
        });
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(LoadjumeiWebActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(LoadjumeiWebActivity.this);
	}
	public void visitOrderUrl(final String url,final String cookie) {
	    if(connecting){
	    	connecting=false;
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(url);
					String response;
					try {
			            //指定cookie信息
						httpget.setHeader("cookie",cookie);
			            // Execute HTTP Get Request  
			            HttpResponse httpresponse = httpclient.execute(httpget);  
			            // Only a 200 body is passed on; any other status or any exception posts
			            // the retry text, which resets connecting so the next finished page can
			            // try again.
			            if(httpresponse.getStatusLine().getStatusCode() == 200){ //判断是否请求成功
			            	response=EntityUtils.toString(httpresponse.getEntity(),"UTF-8");
				            getOrderUrl(cookie,response);
				            
			            }else{
			            	 Message message=new Message();
		        	    	 message.what=CHANGE_STATUS;
		        	    	 message.obj = "请点击下方聚美页面中的任意链接，或退出本页重新进入；你也可重新登录聚美";
		        	    	 handler.sendMessage(message);
			            }
					} catch (Exception e) {
						Message message=new Message();
	        	    	message.what=CHANGE_STATUS;
	        	    	message.obj = "请点击下方聚美页面中的任意链接，或退出本页重新进入；你也可重新登录聚美";
	        	    	 handler.sendMessage(message);
					}finally{
						// The connection manager shuts down on every path. getOrderUrl starts its
						// own thread, so the shutdown can happen while the upload is still
						// running.
						httpclient.getConnectionManager().shutdown();  
					}		
				}
			}).start();
	    }

	}	

	
	public void getOrderUrl(String cookie,String responseinfo){
		JSONObject json=new JSONObject();
		try {
			json.put("pname", "androidc");
			json.put("sname", "jumei_express");
			json.put("u", user_id);
			// The fetched HTML is compressed with ZipUtil before it is sent; JSON or compression
			// errors raised at this stage are only logged.
			json.put("zr",ZipUtil.compress(responseinfo));
			new Thread(new Runnable() {
				
				@Override
				public void run() {	
			    	try {
			    	    // The reply must be JSON with a string "code". Code "0" means success, and
			    	    // "403" or "404" ask the user to retry. A parse or network failure posts a
			    	    // server-busy message.
			    	    httpHelper=new HttpHelper(LoadjumeiWebActivity.this);
			    		String rtn=httpHelper.getHttp(json);
			    		JSONObject rtnobj=new JSONObject(rtn);
			    		String code=rtnobj.getString("code");
			    		if (code.equals("0")) {
			    			int insertcount=0;
							JSONArray dataarray=rtnobj.getJSONArray("data");
					        if (dataarray.length()>0) {
					        	// The four stored strings are read once, extended in memory for
					        	// every delivery, and written back together in a single commit.
					        	SharedPreferences mySharePreferences = getSharedPreferences("config",
										MODE_PRIVATE);
								String findhistory = mySharePreferences.getString("findhistory", "");
								String express_time = mySharePreferences.getString("findexpress_time", "");
								String expressremarks = mySharePreferences.getString("expressremarks", "");
								String expressfrom = mySharePreferences.getString("expressfrom", "");
					        	for (int i = 0; i < dataarray.length(); i++) {
									JSONObject orderobj=dataarray.getJSONObject(i);
									String deliverNo=orderobj.getString("deliverNo");
									String deliverCode=orderobj.getString("deliverCode");
									String brand=AllInterface.getExpressName(deliverCode);
									String status=orderobj.getString("status");
					        	    String note=orderobj.getString("note");
					        	    // Example: brand "B", code "C" and number "9" give the key
					        	    // "B-C-9-". A new delivery adds "B-C-9-<status>/" to the front
					        	    // of findhistory and "C-brand-9-order-<now>/" to the end of
					        	    // findexpress_time.
					        	    String express=brand+"-"+deliverCode+"-"+deliverNo+"-";
					        	    // Deliveries with an empty code or number are skipped
					        	    // completely.
					        	    if (!deliverCode.equals("")&&!deliverNo.equals("")) {
					        	    	// Deduplication is a substring search: a delivery already
					        	    	// in the history is neither counted again nor given a new
					        	    	// time, whatever its current status.
					        	    	if (findhistory.indexOf(express)==-1) {
											insertcount++;
											findhistory=express+status+"/"+findhistory;
											// Each new history entry records its query time in
											// findexpress_time.
											express_time=express_time+deliverCode+"-brand-"+deliverNo+"-order-"+DateUtils.GetAndroidNow()+"/";
										}
					        	    	// Remarks are keyed on the number alone, as
					        	    	// "9-remarks-<note>end/" added at the front; once stored,
					        	    	// later notes for that number are not written.
					        	    	if (expressremarks.indexOf(deliverNo+"-remarks-")==-1) {
											expressremarks=deliverNo+"-remarks-"+note+"end/"+expressremarks;
										}
					        	    	// Adds a source tag entry of the form "9-C-<retailer
					        	    	// tag>/" to the end of expressfrom, but only once for each
					        	    	// number and code pair.
					        	    	if (expressfrom.indexOf(deliverNo+"-"+deliverCode)==-1) {
					        	    		expressfrom=expressfrom+deliverNo+"-"+deliverCode+"-jumei/";
					        			}
									}
								}	
					        	SharedPreferences.Editor editor=mySharePreferences.edit();
					        	editor.putString("findhistory",findhistory);
					        	editor.putString("findexpress_time",express_time);
								editor.putString("expressremarks",expressremarks);
								editor.putString("expressfrom", expressfrom);
								editor.commit();
					        	Message msg=new Message();
					        	msg.what=OK;
					        	// insertcount counts only new history entries, so the "no orders
					        	// to import" text appears when all deliveries are already known,
					        	// even if remarks or sources changed.
					        	if (insertcount==0) {
									msg.obj="没有需要导入的订单";
								} else {
									msg.obj="恭喜，共导入"+insertcount+"个聚美订单！";
								}
					        	handler.sendMessage(msg);
					        }else {
					        	Message msg=new Message();
					        	msg.what=OK;
					        	msg.obj="没有需要导入的订单";
					        	handler.sendMessage(msg);
							}
						}else if (code.equals("403")||code.equals("404")) {
							Message msg=new Message();
							msg.what=CHANGE_STATUS;
		        	    	msg.obj = "请点击下方聚美页面中的任意链接，或退出本页重新进入；你也可重新登录聚美";
		        	    	handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
						msg.what=CHANGE_STATUS;
	        	    	msg.obj = "服务器繁忙,请稍后再试";
	        	    	handler.sendMessage(msg);
					}
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//用于更新加载订单的状态
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_STATUS:
				connecting=true;
				tv_status.setText(msg.obj.toString());
				break;
			case LOGIN_OK:
				ll.setVisibility(View.INVISIBLE);
				tv_status.setVisibility(View.VISIBLE);
				break;
			case OK:
				connecting=false;
				String info=msg.obj.toString();
				tv_status.setText(info);
				//显示toast
                Utility.showToast(LoadjumeiWebActivity.this, info);
                // The 2000 ms delay leaves the toast and the status text readable before the
                // activity closes itself.
                postDelayed(new Runnable() {
					
					@Override
					public void run() {
						LoadjumeiWebActivity.this.finish();
					}
				}, 2000);
				break;
			default:
				break;
			}
		}
	};
}
