/*
 * Base for screens that log in to a retailer's web pages in a WebView and pull order and shipment
 * data out of them. Subclasses supply the views, the Retailer and the login hooks. initWebWiew
 * loads the retailer page and exposes a BaseJavaScript bridge as local_obj; after each matching
 * page finishes with a valid cookie, it injects script that passes the page HTML to checkLogin,
 * showSourceOrder or showSourceExpress, depending on step. setDeal sends a compressed shipment
 * array to the server on a background thread, merges the reply into slash-delimited
 * SharedPreferences strings and reports through BaseHandler with what 3 or 4. A comma-delimited
 * "shops" preference records logged-in shop codes.
 */
package com.cytalia.express.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cytalia.express.entity.OrderInfo;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.DateUtils;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.ZipUtil;
import com.cytalia.express.view.RotateLoadView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity{
	
	public abstract RotateLoadView getLoadingView();
	
	public abstract TextView getTvStatus();
	
	public abstract Retailer getShop();
	
	public abstract void beforeLogin();
	
	public abstract void afterLogin();
	
	public abstract WebView getWebView();
	
	/**
	 * Values for step: each of the first three chooses which bridge call follows a page finish,
	 * and RE_LOGIN also clears expired cookies before the cookie is read.
	 */
	public static final int STEP_LOGIN = 0;
	public static final int STEP_LOAD_ORDER = 1;
	public static final int STEP_LOAD_EXPRESS = 2;
	public static final int RE_LOGIN = -1;
	
	/**
	 * Read in onPageFinished to choose the extraction script; this class only sets its starting
	 * value.
	 */
	public int step=STEP_LOGIN;
	public String sid;
	/**
	 * Last retailer URL that was handled; it is passed with each new URL to isLastUrl, and a true
	 * result skips that page.
	 */
	public String deal_url;
	public String lastHtml;
	public String orders;
	
	public List<OrderInfo> list;
	public Map<String,OrderInfo> map;

	protected SharedPreferences sp;
	
	protected BaseHandler handler = new BaseHandler(this);
	
	protected BaseHandler getHandler(){
		return handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "config" file holds the shop list, user and push ids, and all the tracking strings
		// merged in setDeal.
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		deal_url = "";
		lastHtml = "";
	}
	
	public void setTvStatusText(String text){
		TextView tv = getTvStatus();
		if(tv != null){
			tv.setText(text);
		}
	}
	
	public void showLoading(){
		RotateLoadView v = getLoadingView();
		if(v != null){
			v.show();
		}
	}
	
	/**
	 * The stored string starts with a comma and ends each code with one, such as ",a,b,";
	 * splitting gives "", "a", "b", so the loop starts at index 1. The default "," splits to an
	 * empty array, which gives an empty list.
	 */
	public List<String> getLoginedShops(){
		String shops = sp.getString("shops", ",");
		List<String> lst = new ArrayList<String>();
		String[] ary = shops.split(",");
		for(int i=1;i<ary.length;i++){
			lst.add(ary[i]);
		}
		return lst;
	}
	
	public void addShop(String shop_cd){
		String shops = sp.getString("shops", ",");
		// Matching with a comma on both sides stops "ab" from matching inside ",cab,"; appending
		// "b," to ",a," gives ",a,b,".
		if(!shops.contains(","+shop_cd+",")){
			shops += shop_cd+",";
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("shops", shops);
			editor.commit();
		}
	}
	
	public void removeShop(String shop_cd){
		String shops = sp.getString("shops", ",");
		if(shops.contains(","+shop_cd+",")){
			// Replacing ",b," with a single comma keeps the separators intact, so ",a,b,c,"
			// becomes ",a,c,".
			shops = shops.replace(","+shop_cd+",", ",");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("shops", shops);
			editor.commit();
		}
	}
	
	@SuppressLint("JavascriptInterface")
	protected void initWebWiew(){
		getWebView().loadUrl(getShop().getUrl(null));
		WebSettings webSettings = getWebView().getSettings();
		webSettings.setSavePassword(false);  
		webSettings.setSaveFormData(false);  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setSupportZoom(false);
		// The bridge is registered under "local_obj", the name the injected scripts call.
		getWebView().addJavascriptInterface(new BaseJavaScript(getHandler(),this), "local_obj");
		getWebView().setWebViewClient(new WebViewClient(){   
			@Override
			public void onPageFinished(WebView view, final String url) {
				if(getShop().containsUrl(url)){
					if(getShop().isLastUrl(url,deal_url)){
						return;
					}
					deal_url = url;
					if(step == RE_LOGIN){
						CookieManager.getInstance().removeExpiredCookie();
					}
					String cookie = CookieManager.getInstance().getCookie(url);
					// Script runs only once checkCookie accepts the cookie; in STEP_LOGIN the sid
					// is read from that cookie first. The HTML is read 500, 2500 or 1500 ms after
					// the page finishes, so content added by page scripts in that time is
					// included.
					if(getShop().checkCookie(cookie)){
						if(step == STEP_LOGIN){
							sid = getShop().getSid(cookie);
							Handler h = new Handler();
							h.postDelayed(new Runnable(){
								@Override
								public void run() {
									// The inner HTML of the html element is wrapped in head tags
									// and passed as a JavaScript string to the bridge method.
									getWebView().loadUrl("javascript:window.local_obj.checkLogin('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
								}
							}, 500);
						}else if(step == STEP_LOAD_ORDER){
							Handler h = new Handler();
							h.postDelayed(new Runnable(){
								@Override
								public void run() {
									getWebView().loadUrl("javascript:window.local_obj.showSourceOrder('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
								}
								
							}, 2500);
						}else if(step == STEP_LOAD_EXPRESS){
							Handler h = new Handler();
							h.postDelayed(new Runnable(){
								@Override
								public void run() {
									getWebView().loadUrl("javascript:window.local_obj.showSourceExpress('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
								}
							}, 1500);
						}
					}
				}
				super.onPageFinished(view, url);
			}
			
			@Override   
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// local_obj只给本电商的页面，其他网站的页面拿不到
				if(getShop().containsUrl(url)){
					view.addJavascriptInterface(new BaseJavaScript(getHandler(),BaseActivity.this), "local_obj");
				}else{
					view.removeJavascriptInterface("local_obj");
				}
	            // Every navigation is loaded by this WebView itself (returning true), after the
	            // bridge has been attached or removed for the target URL.
	            view.loadUrl(url);   
	            return true;   
	        } 
		});  
	}
	
	public void setDeal(final String str_ary) {
		// The request is built on the calling thread; a JSON error at this point sends 4 without
		// starting the thread.
		final JSONObject para = new JSONObject();
		try {
			String user_id = sp.getString("user_id", "");
			String channelId = sp.getString("channelId", "");
			if (channelId.equals("null"))
				channelId = "";
			String pushUserId = sp.getString("baiduuserId", "");
			String appId = sp.getString("appId", "");
			String ispushmessage = sp.getString("ispushmessage", "open");
			int status = -1;
			if (ispushmessage.equals("open"))
				status = 0;//已接收
			else
				status = 2;//关闭
			para.put("pname", this.getPackageName());
			para.put("sname", getShop().getServiceName());
			para.put("action", "expressAry2Reg");
			para.put("user", user_id);
			para.put("channelId", channelId);
			para.put("pushUserId", pushUserId);
			para.put("appId", appId);
			para.put("status", status);
			para.put("zary", ZipUtil.compress(str_ary));
			para.put("deviceType", "");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String rtn = "";
					HttpHelper httpHelper = null;
					try {
						httpHelper = new HttpHelper(BaseActivity.this);
						rtn = httpHelper.getHttp(para);
						JSONObject json = new JSONObject(rtn);
						String statusCode = json.getString("status");//返回代码
						// Only status "200" is merged; any other code, or any exception from the
						// network, parsing or a missing key, sends 4.
						if (statusCode.equals("200")) {
							JSONArray ary = json.getJSONArray("body");

							String findhistory = sp.getString("findhistory", "");
							String findexpress_time = sp.getString("findexpress_time", "");
							String expressremarks = sp.getString("expressremarks", "");
							String expressfrom = sp.getString("expressfrom", "");
							String expresswuliu = sp.getString("expresswuliu", "");
							String expressmd5 = sp.getString("expressmd5", "");
							String deliverNo = "";//订单号
							String deliverCode = "";//快递
							String deliverName = "";//快递名称
							String status = "";//当前状态
							String time = "";//时间
							String note = "";//物流动态
							String title = "";//物流中转
							String key_ = "";
							String now = DateUtils.GetAndroidNow();
							JSONObject obj = null;
							int cnt = 0;
							for (int i = 0; i < ary.length(); i++) {
								obj = ary.getJSONObject(i);
								deliverNo = obj.getString("deliverNo");//订单号
								deliverCode = obj.getString("deliverCode");//快递
								deliverCode = AllInterface.getComShort(deliverCode);
								deliverName = AllInterface.getExpressName(deliverCode);
								status = obj.getString("status");//当前状态
								time = obj.getString("time");//时间
								note = obj.getString("note");//物流动态
								title = obj.optString("title");//物流中转
								// A record missing its code or number is skipped. For name N, code
								// c, number 123 and status S, a new entry "N-c-123-S/" is put in
								// front of findhistory, after clearWrong has had a chance to drop
								// older entries for that number; cnt counts only entries that were
								// not already present.
								key_ = deliverName
									+ "-" + deliverCode
									+ "-" + deliverNo
									+ "-";
								
								if(deliverCode.equals("") || deliverNo.equals("")){
									continue;
								}
								
								if (findhistory.indexOf(key_) == -1) {
									cnt++;
									findhistory = getShop().clearWrong(findhistory, deliverNo);
									findhistory = key_ + status + "/" + findhistory;
								}

								// Tracking notes are stored once per code and number as
								// "c-no-123-wuliu-note/"; an empty note or the text "null" is
								// ignored.
								if (note!=null && !note.equals("") && !note.equals("null")) {
									if (!expresswuliu.contains(deliverCode+"-no-"+deliverNo+"-wuliu-")) {
										expresswuliu = expresswuliu 
											+ deliverCode + "-no-" 
											+ deliverNo + "-wuliu-" 
											+ note + "/";
									}
								}

								// Both this call and the later check skip a number that already
								// has a "-remarks-" entry, so the first write for a number is the
								// one that stays.
								expressremarks = makeRemarks(expressremarks,deliverNo,title);
								
								expressfrom = getShop().makeFrom(expressfrom,deliverNo,deliverCode);

								// 提交时间///
								findexpress_time = makeFindTime(findexpress_time, now, deliverNo, deliverCode);

								if (expressremarks.indexOf(deliverNo + "-remarks-") == -1) {
									expressremarks = deliverNo + "-remarks-" + note + "end/" + expressremarks;
								}
								
								// 签收时间
								if(status.contains("签收")){
									key_ = deliverCode + "-no-" + deliverNo;
									if (expressmd5.indexOf(key_) == -1) {
										expressmd5 = expressmd5 + key_
												+ "-time-" + time + "/";
									}
								}
							}
							// All six strings are written in one commit after the loop, so an
							// exception during the loop saves none of them.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("findhistory", findhistory);
							editor.putString("findexpress_time",findexpress_time);
							editor.putString("expressremarks", expressremarks);
							editor.putString("expressfrom", expressfrom);
							editor.putString("expresswuliu", expresswuliu);
							editor.putString("expressmd5", expressmd5);
							editor.commit();
							// what 3 carries the report text with the count of newly found orders.
							Message message = new Message();
							message.what = 3;
							if(cnt == 0){
								message.obj = "报告，没有需要跟踪的订单";
							}else{
								message.obj = "报告，发现目标订单"+cnt+"个！";
							}
							getHandler().sendMessage(message);
						} else {
							getHandler().doSendMessage(4);
						}
					} catch (Exception e) {
						getHandler().doSendMessage(4);
					}
				}
			}).start();
		} catch (Exception e) {
			getHandler().doSendMessage(4);
		}

	}
	
	protected String makeRemarks(String expressremarks,String deliverNo,String note){
		// Puts "123-remarks-<note>end/" in front once per number; an existing entry is kept as it
		// is.
		if(expressremarks.indexOf(deliverNo+"-remarks-")==-1){
			expressremarks = deliverNo + "-remarks-" + note + "end/" + expressremarks;
		}
		return expressremarks;
	}
	
	protected String makeFindTime(String findexpress_time, String now, String deliverNo, String deliverCode){
		// Appends "c-brand-123-order-<now>/" only when the number has no entry yet, so the first
		// submission time is kept.
		String key_ = deliverCode + "-brand-" + deliverNo + "-order-";
		if (findexpress_time.indexOf(key_) == -1) {
			findexpress_time = findexpress_time + deliverCode + "-brand-"
					+ deliverNo + "-order-" + now + "/";
		}
		return findexpress_time;
	}
}
