/*
 * Shows a paged news list fetched from the web service, ten items per page, with pull-up to load
 * the next page. load builds an XML request, sends it on a worker thread, parses the JSON reply
 * into InformationInfo items and hands the result to the main thread through the handler. The
 * list, the current page num and maxPage are shared by the worker's posted runnable, the handler
 * and the footer listener. Tapping an item opens its URL in LoadWebInformationActivity.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.adapter.InformationAdapter;
import com.cytalia.express.entity.InformationInfo;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utility;
import com.cytalia.express.util.WebServiceHelper;
import com.cytalia.express.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯
 *
 */
public class InformationActivity extends Activity {

	private PullToRefreshView pull;
	private ListView lv;
	/**
	 * Last page loaded successfully; it advances only when a page returns items.
	 */
	private int num = 1;
	/**
	 * Last page reported by the server; compared with num to decide whether pull-up fetches more.
	 */
	private int maxPage;
	private List<InformationInfo>list;
	private InformationInfo info;
	private InformationAdapter adapter;
	private final int EXCEPTION = 2;
	private final int LOAD_MORE = 3;
	private final int NOT_DATA = 1;
	private final int SUCCESS = 0;
	private TextView title_name;
	private String result;//服务器返回的报文数据
	private ProgressDialog progressDialog;
	public void back(View v)//返回键
	{
		// When AllInterface.isbackActivity is true, MainActivity is opened before this activity
		// finishes; onKeyDown does the same for the Back key.
		if (AllInterface.isbackActivity(InformationActivity.this))
			{
			Intent intent = new Intent();
			intent.setClass(InformationActivity.this,MainActivity.class);
			startActivity(intent);
			}
		finish();
		
	}
	
	public void getCoutrol()
	{
		pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		// Both pull directions start off. Pull-up is turned on once a full page is shown.
		pull.disableScroolDown();
		pull.disableScroolUp();
		lv = (ListView) findViewById(R.id.lv_information);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("资讯中心");
	}
	
	/**
	 * Runs on the main thread after the posted runnable has added the page to list, because both
	 * are queued on this handler in that order.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
	        	switch(msg.what){
				case SUCCESS://成功解析报文
					// A new adapter is built on each SUCCESS, and an empty list shows the
					// no-content toast instead.
					if (list.size() == 0)
					{
						Utility.showToast(InformationActivity.this, "没有内容!");
					}else
					{
						adapter = new InformationAdapter(InformationActivity.this, list);
						lv.setAdapter(adapter);
						// Pull-up turns on once at least a full page of 10 is displayed; a shorter
						// first page means there is nothing more to fetch.
						if (list.size()>=10) pull.enableScroolUp();
					}
					break;
					
				case LOAD_MORE:
					if (list.size()>=10) {
						pull.enableScroolUp();
					}
					// Redraws the list after the posted runnable has appended the new page.
					adapter.notifyDataSetChanged();//刷新数据
					break;
					
				case NOT_DATA://没有数据
					progressDialog.dismiss();
					Utility.showToast(InformationActivity.this, getResources().getString(R.string.i_no_data));
					break;
					
				case EXCEPTION: //连接超时或服务器异常
					progressDialog.dismiss();
					Utility.showToast(InformationActivity.this, getResources().getString(R.string.e_system_exception));
					break;
				}
			
		};
	};
	
	/**
	 * 服务器获取报文数据
	 * @param page  页码
	 * @param tag	加载方式，如 load_more
	 */
	public void load(int page,String tag) {
		
		/*先判断是否有网络*/
		ConnectivityManager con = (ConnectivityManager)InformationActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo info = con.getActiveNetworkInfo();
		 if (con == null || info == null || !info.isAvailable()) {
			 	Utility.showToast(InformationActivity.this, getResources().getString(R.string.e_networok_exception));
			} else {
			
				SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
				String user_name = sp.getString("user_name", "");
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date());
				// Dismissed once the reply is in. Setting cancelable lets the user close it with Back.
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.i_laoding));
				progressDialog.setCancelable(true);
				// Request envelope: the header names the news.getlist service and asks for JSON,
				// and the body asks for the given page with 10 items and full details.
				StringBuffer xml = new StringBuffer();
				/*拼接访问服务器的报文*/
				xml .append("<?xml version='1.0' encoding='utf-8' ?>")
				.append("<request>")
				.append("<header>")
				.append("<service_name>news.getlist</service_name>")//功能名
				.append("<partner_name>androidc</partner_name>")//系统名
				.append("<time_stamp>"+date+"</time_stamp>")//时间戳
				.append("<version>v1</version>")//接口版本号
				.append("<format>json</format>")//返回信息的格式
				.append("<token></token>")//口令
				.append("</header>")
				.append("<body>")
				.append("<page>"+page+"</page>")//资讯分页(第几页)
				.append("<number>10</number>")//资讯分页(每页显示个数)
				.append("<detail>true</detail>")//是否返回资讯详细内容true false
				.append("<type>client</type>")//App如果返回的资讯中有URL，是否展示过去，如果是展示值为true
				.append("</body>")
				.append("</request>");
				result = "";
		        new Thread(new Runnable() {
					@Override
					public void run() {
						// Stays EXCEPTION unless parsing reaches the end, so any network or JSON
						// error shows the system-exception message.
						int what = EXCEPTION;
						final List<InformationInfo> infos = new ArrayList<InformationInfo>();
						try {
							// Blocking network call, which is why it runs off the main thread.
							result = WebServiceHelper.getInstance().getPart2(InformationActivity.this, null, null, null, null, xml);
							// Expects response.body.result to be an array; a missing key throws
							// and leaves what as EXCEPTION. Missing item fields become empty
							// strings through optString.
							JSONObject body = new JSONObject(result).getJSONObject("response").getJSONObject("body");
							JSONArray items = body.getJSONArray("result");
							for (int i = 0; i < items.length(); i++) {
								JSONObject item = items.getJSONObject(i);
								InformationInfo news = new InformationInfo();
								news.setTitle(item.optString("title"));
								news.setDescription(item.optString("description"));
								news.setTime(item.optString("time"));
								news.setUrl(item.optString("url"));
								infos.add(news);
							}
							// Without max_page, the current page counts as the last, so the next
							// pull shows the all-loaded toast.
							maxPage = body.optInt("max_page", page);
							// For example, page 2 with items and tag "load_more" gives LOAD_MORE,
							// page 1 with tag "" gives SUCCESS, and zero items gives NOT_DATA
							// whatever the tag.
							what = infos.isEmpty() ? NOT_DATA : "load_more".equals(tag) ? LOAD_MORE : SUCCESS;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 在主线程中加入本页并结束加载
						handler.post(new Runnable() {
							public void run() {
								list.addAll(infos);
								if (!infos.isEmpty()) {
									// Empty or failed pages leave num unchanged, so the next pull
									// asks for the same next page again.
									num = page;
								}
								progressDialog.dismiss();
								pull.onFooterRefreshComplete();
							}
						});
						handler.sendEmptyMessage(what);
					}
				}).start();
				
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.information);
		getCoutrol();
		setListener();
		// list must exist before load, since the posted runnable appends to it.
		list = new ArrayList<InformationInfo>();
		load(num, "");
		
	}
	/**
	 * 监听
	 */
	public void setListener()
	{
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// For example, with num 1 and maxPage 3 this loads page 2; once num equals
				// maxPage, the toast is shown and the footer is reset.
				if (num < maxPage) {
					load(num+1, "load_more");
				}else {
				
					Utility.showToast(InformationActivity.this, getResources().getString(R.string.i_all_data));
					pull.onFooterRefreshComplete();
				}
				
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.tv_information_title);
				// The URL is read from the title view's tag, not from list.
				String url = tv.getTag().toString();//从资讯内容中取得点击的url
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(InformationActivity.this, LoadWebInformationActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Only the first Back press is handled here; repeat events from a held key go to the
		// default handling.
		if ((key == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (AllInterface.isbackActivity(InformationActivity.this))
			{
			Intent intent = new Intent();
			intent.setClass(InformationActivity.this,MainActivity.class);
			startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(key, event);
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
