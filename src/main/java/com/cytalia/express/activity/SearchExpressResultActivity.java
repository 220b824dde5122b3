/*
 * Shows the tracking result for one parcel and the actions around it. onCreate creates an
 * ExpressAction wired to the shared handler. getControl then reads the intent extras and the
 * "config" preferences and binds the views, and findexpress starts the lookup. ExpressAction
 * answers with FIND_OK or NOT_FIND, which swap the loading panels for the result list or the
 * not-found panel. Worker threads for the short share link and the shop-info web service post
 * their own codes to the same handler, so all UI changes happen on the main thread. onNewIntent
 * repeats the setup for a newly delivered order.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.cytalia.express.R;
import com.cytalia.express.action.ExpressAction;
import com.cytalia.express.adapter.SearchExpressResultAdapter;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;
import com.cytalia.express.util.WebServiceHelper;
import com.cytalia.express.view.CourierInfoDialog;
import com.cytalia.express.view.ExpressInfoDialog;
import com.cytalia.express.view.RotateLoadView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchExpressResultActivity extends Activity {
	
	private LinearLayout ll_announcement, ll_scroller, ll_status, ll_load, ll_load_two, ll_service, ll_more;
	private TextView tv_status, tv_brand, tv_order, tv_announcement_name, tv_announcement_content;
	private ImageView iv, iv_status, iv_order;
	private ListView lv;
	private RotateLoadView rotate_load, rotate_load_two;
	private String[] express_infos;
	private ScrollView sv_notfind;
	private List<String> list;
	
	private SearchExpressResultAdapter adapter;
	private ExpressAction action;
	private ExpressInfoDialog.Builder builder;
	private CourierInfoDialog.Builder builder_courier;
	private String user_id, express, order_number, expressfrom, allexpressremarks;
	private String expressfirmname, status, reason, customer_service_phone, home_shop_id, name, object, current_area = "null", start_area;
	private String date, dialogremarks, elapsed_time, exception_id, record;
	/**
	 * Shop ids default to "0", and vote treats "0" or "null" in both ids as meaning no shop is
	 * known.
	 */
	private String deliver_home_shop_id = "0", deliver_shop_id = "0", deliver_shop_name = "", collect_home_shop_id = "0", collect_shop_id = "0", collect_shop_name = "";
	/**
	 * Message codes for the handler. Their values must stay distinct from each other and from the
	 * codes 205 and 206 of ExpressAction and 500 used in handleMessage.
	 */
	private final int BUILDER_COURIER_SHOW = 9, BUILDER_SHOW = 7, EXCEPTION_DATA = 3, LOAD = 6, NOT_INFO = 5, NOT_PHONE= 4, SHARE = 11, SHOW = 8;
	private String message;
	private String announcement_name, announcement_content, announcement_tiem;
	private String[] array_calls;
	/**
	 * shorturl is written by the getshorturl worker when the server answers "200", and read when
	 * building share text in SHARE, share() and onActivityResult.
	 */
	private String shorturl, url_result,type;
	private boolean flag;
	private String score = "";
	private ImageView bt;
	
	/**
	 * Cleared to false when init resets the screen, and set to true once a query ends through
	 * FIND_OK, NOT_FIND or code 500.
	 */
	private boolean flag_touch=false;
	/**
	 * x holds the X position of the latest touch-down on the result or not-found panels.
	 */
	private float ux, x;
	
	private String method;
	private String partner_name;
	private String wSDL;
	private String soapAction;
	private String targetNameSpace;
	private String result;
	/**
	 * Preferences file "config", opened in getControl; vote reads user_id from it again at tap
	 * time, so a login made after the screen opened is still seen.
	 */
	private SharedPreferences sp;
	
	
	/**
	 * Mirrors the back key: when AllInterface.isbackActivity is true it opens MainActivity without
	 * finishing; otherwise it returns RESULT_OK with "clear"="ok" to the caller and finishes.
	 */
	public void back(View v) {
		if(AllInterface.isbackActivity(this)) {
			Intent intent = new Intent();
			intent.setClass(this,MainActivity.class);
			startActivity(intent);
		} else {
			// 向上一个activity传递数据
			Intent data = new Intent();
			Bundle b = new Bundle();
			b.putString("clear", "ok");
			data.putExtras(b);
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	/*
	 * 查询快递
	 */
	public void findexpress() {
		// A fresh list is created on every query so that ExpressAction fills only this query's
		// rows; the same list object is later handed to the adapter in FIND_OK.
		rotate_load.show();
		rotate_load_two.show();
		list = new ArrayList<String>();
		action.findexpress(express, order_number, list);
	}
	
	/**
	 * 初始化控件
	 */
	public void getControl() {
		// arrayList and index_find come from the launching intent and may be absent; setListener
		// and init depend on them.
		arrayList = getIntent().getStringArrayListExtra("list");
		index_find = getIntent().getIntExtra("index_find", 0);
		// Must be opened before the preference reads below.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		
		((TextView)findViewById(R.id.title_name)).setText("查询结果");
		user_id = sp.getString("user_id", "");
		expressfrom = sp.getString("expressfrom", "");
		allexpressremarks = sp.getString("expressremarks", "");
		order_number = getIntent().getStringExtra("order_number");
		express = getIntent().getStringExtra("express_no");
		iv = (ImageView) findViewById(R.id.iv_findexpress_result_brand);
		ll_scroller = (LinearLayout) findViewById(R.id.ll_scroller);
		tv_order = (TextView)findViewById(R.id.tv_findexpress_result_order);
		iv_order = (ImageView) findViewById(R.id.iv_findexpress_result_order);
		lv = (ListView) findViewById(R.id.lv_findexpress_result);
		ll_more = (LinearLayout) findViewById(R.id.ll_findexpress_result_more);
		ll_load = (LinearLayout) findViewById(R.id.ll_findexpress_load);
		ll_load_two = (LinearLayout) findViewById(R.id.ll_findexpress_load_two);
		ll_status = (LinearLayout) findViewById(R.id.ll_findexpress_result_status);
		ll_service = (LinearLayout) findViewById(R.id.ll_findexpress_result_service);
		iv_status = (ImageView) findViewById(R.id.iv_findexpress_result_status);
		tv_status = (TextView) findViewById(R.id.tv_findexpress_result_status);
		sv_notfind = (ScrollView) findViewById(R.id.sv_findexpress_notfind);
		tv_brand = (TextView) findViewById(R.id.tv_findexpress_result_notfind_brand);
		rotate_load = (RotateLoadView) findViewById(R.id.view_rotateload);
		rotate_load_two = (RotateLoadView) findViewById(R.id.view_rotateload_two);
		ll_announcement = (LinearLayout) findViewById(R.id.ll_findexpress_result_announcement);
		tv_announcement_name = (TextView) findViewById(R.id.tv_result_announcement_name);
		tv_announcement_content = (TextView) findViewById(R.id.tv_result_announcement_content);
		status = "0";
		// initExpressBrand needs express, order_number, expressfrom, allexpressremarks and the
		// views iv, tv_order and iv_order, which is why it runs after all of them are set.
		initExpressBrand();
		configPlatforms();
	}

	
	/**
	 * Registers the SMS and email handlers with the social SDK, then limits the share panel to
	 * Sina, Tencent, SMS and email. It runs from getControl, so it runs again on every
	 * onNewIntent.
	 */
	private void configPlatforms() {
		// 增加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		mController.getConfig().setPlatforms( SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
	}
	
	public void getScore() {
		
	}
	
	/*
	 * 获取短地址
	 */
	private boolean getshorturl = true;
	private boolean shareing = false;
	
	
	/**
	 * Builds a relative query path and asks the server, through HttpHelper, to convert it with
	 * saveUrlConversion. SHARE is posted whether or not the status was "200", so sharing goes
	 * ahead with whatever shorturl currently holds. Any exception posts code 500 instead.
	 */
	public void getshorturl() {
		url_result = "";
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					String orderno=order_number;
					String com=AllInterface.getComPinyin(express);
  
					
					// For example, order_number "123" and a pinyin code "abc" give
					// "/express/query.do?expressNo=123&com=abc".
					String shareURL = "/express/query.do?"+"expressNo="+orderno+"&com="+com;
					
					JSONObject para = new JSONObject();
					para.put("pname", getPackageName());
					para.put("sname", "social.UrlConversions");
					para.put("action", "saveUrlConversion");
					para.put("longUrl", shareURL);
					
					String result = new HttpHelper(SearchExpressResultActivity.this).getHttp(para);
					JSONObject rop = new JSONObject(result);
					String status = rop.getString("status");
					if(status.equals("200")){
						shorturl = rop.getString("body");
						getshorturl = false;
					}
				
					Message msg = new Message();
					msg.what = SHARE;
					handler.sendMessage(msg);
				} catch(Exception ex) {
					Message msg = new Message();
					msg.what = 500;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Opens the exception screen with the company code, order, firm name, the support number from
	 * AllInterface.getExpressCall and deliver_home_shop_id, which is "0" unless changed.
	 */
	public void handle(View v) {
		Intent intent = new Intent();
		intent.putExtra("express", express);
		intent.putExtra("order_number", order_number);
		intent.putExtra("name", expressfirmname);
		intent.putExtra("customer_service_phone", AllInterface.getExpressCall(express));
		intent.putExtra("home_shop_id", deliver_home_shop_id);
		intent.setClass(this, SearchExpressExceptionActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Puts the screen back into its loading state. When the selected entry contains "-time-", it
	 * takes the company code from it. The text between "-remark-" (8 characters) and "-time-" is
	 * cut at its first "-". For example, "…-remark-abc-x-time-…" gives remark "abc-x" and express
	 * "abc". Preconditions: arrayList is non-null, index_find is in range, and such entries
	 * contain "-remark-" before "-time-" plus a "-" inside the remark; otherwise substring throws.
	 */
	public void init(float touchX, float touchY) {
		array_calls = null;
		flag_touch = false;
		ll_load.setVisibility(View.VISIBLE);
		ll_load_two.setVisibility(View.VISIBLE);
		ll_status.setVisibility(View.GONE);
		tv_status.setText("");
		tv_status.setVisibility(View.VISIBLE);
		iv_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_xiao));
		lv.setVisibility(View.GONE);
		ll_more.setVisibility(View.GONE);
		sv_notfind.setVisibility(View.GONE);
		String info = arrayList.get(index_find);
		if (info.indexOf("-time-") != -1) {
			String remark = info.substring(info.indexOf("-remark-") + 8, info.indexOf("-time-"));
			express = remark.substring(0, remark.indexOf("-"));
		}
	}
	
	/*
	 * 根据不同的快递公司显示icon与名称
	 */
	public void initExpressBrand() {
		// Picks the brand icon by reflection: a static field named "icon_<code>" on R.drawable is
		// looked up and read with getInt(null). The lookups run in order and each successful one
		// overrides the last.
		status = null;
		expressfirmname = AllInterface.getExpressName(express);
		String com = express;
		try {
			// expressfrom holds records "<order>-<com>-<brand>/". For example, with order 123 and
			// com abc, "123-abc-def/" gives header "123-abc-" and brand "def", so
			// R.drawable.icon_def is used. A missing field here jumps to the outer catch and skips
			// the order title as well.
			String header = order_number+"-"+com+"-";
			if(expressfrom.indexOf(header) != -1) {
				Class<R.drawable> cls = R.drawable.class;
				String brand = expressfrom.substring(expressfrom.indexOf(header)+header.length(),expressfrom.indexOf("/",expressfrom.indexOf(header)));
				Field field = cls.getDeclaredField("icon_" + brand);
				int resId = field.getInt(null);
				iv.setImageResource(resId);
			}
			// Own try block, so a missing icon_<com> does not skip the remark handling below.
			try {
				Class<R.drawable> cls = R.drawable.class;
				Field field = cls.getDeclaredField("icon_" + com);
				int resId = field.getInt(null);
				iv.setImageResource(resId);
			} catch (Exception ex) {
			}
			
			// allexpressremarks holds records "<order>-remarks-<text>end/". For "123-remarks-My
			// boxend/" the steps give "123-remarks-My box", then "My box" after skipping the
			// 9-character marker. The cut happens at the first "end/" after the match.
			if(allexpressremarks.indexOf(order_number+"-remarks-")!=-1){
				String expressremarks=allexpressremarks.substring(allexpressremarks.indexOf(order_number+"-remarks-"));
				expressremarks=expressremarks.substring(0, expressremarks.indexOf("end/"));
				expressremarks=expressremarks.substring(expressremarks.indexOf("-remarks-")+9);
			tv_order.setText(expressremarks );
			iv_order.setVisibility(View.VISIBLE);
			// Only this lookup maps "fedexInter" to the lowercase resource name.
			if (com.equals("fedexInter")){
				com="fedexinter";}
			Class<R.drawable> cls = R.drawable.class;
			Field field = cls.getDeclaredField("icon_" + com);
			int resId = field.getInt(null);
			iv.setImageResource(resId);
		
			} else {
				// Without a saved remark, the title is the firm name followed directly by the
				// order number.
				tv_order.setText(expressfirmname + order_number);
				iv_order.setVisibility(View.GONE);
		}
		} catch(Exception ex) {
		}
	}
	
	private ArrayList<String> arrayList;
	private int index_find;
	/**
	 * Parcel state from the FIND_OK message, passed on to the vote screen.
	 */
	private String state;
	
	/**
	 *  集中处理结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// msg.obj is the shop id. A shop.info XML request is built here, and a worker thread
			// sends it through WebServiceHelper and reads response.body.result. It then fills an
			// ExpressInfoDialog builder and posts SHOW so the dialog is shown on the main thread.
			case BUILDER_SHOW:
				ProgressDialog progressDialog = ProgressDialog.show(SearchExpressResultActivity.this, "", getResources().getString(R.string.i_laoding));
				progressDialog.setCancelable(true);
				// Timestamp in the form yyyy-MM-dd HH:mm:ss from sDateFormat.
				String timeStamp = sDateFormat.format(new Date()); 
				StringBuffer request = new StringBuffer();
				request.append("<?xml version='1.0' encoding='utf-8' ?>")
					.append("<request>")
					.append("<header>")
					.append("<service_name>shop.info</service_name>")
					.append("<partner_name>androidc</partner_name>")
					.append("<time_stamp>"+ timeStamp + "</time_stamp>")
					.append("<version>v1</version>")
					.append("<format>json</format>")
					.append("<token></token>")
					.append("</header>")
					.append("<body>")
					.append("<shop>"+msg.obj+"</shop>")
					.append("<infor_type>comm</infor_type>")
					.append("</body>")
					.append("</request>");
				
				result = "";
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							result = WebServiceHelper.getInstance().getPart2(SearchExpressResultActivity.this, targetNameSpace, method, wSDL, soapAction, request);
							progressDialog.dismiss();
							// 空返回
							if(result.equals(""))
								return;
							try {
								JSONObject jsonobject = new JSONObject(result);
								JSONObject response = jsonobject.getJSONObject("response");
								JSONObject body = response.getJSONObject("body");
								// This local result shadows the field of the same name inside this
								// block.
								JSONObject result = body.getJSONObject("result");
								String name = result.get("index_shop_name").toString();
								customer_service_phone = result.get("customer_service_phone").toString(); 
								if(customer_service_phone == null)
									customer_service_phone = "";
								String address_detail = result.get("address_detail").toString();
								if(address_detail == null)
									address_detail = "";

								builder = new ExpressInfoDialog.Builder(SearchExpressResultActivity.this);
								builder.setName(name);
								// A literal "null" from the JSON becomes empty, so the call button
								// falls through to the NOT_PHONE toast.
								if(customer_service_phone.equals("null"))
									customer_service_phone="";
								builder.setTel(customer_service_phone);
								builder.setAddress(address_detail);
								builder.setPositiveButton(new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Dials with ACTION_CALL using the number as formatted by
										// AllInterface.formatCall; an empty number posts NOT_PHONE
										// instead.
										if(!customer_service_phone.equals("")) {
											StringBuffer sb = new StringBuffer(AllInterface.formatCall(customer_service_phone));
											Intent local_intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+ sb.toString()));
											startActivity(local_intent);
										} else {
											dialog.dismiss();
											Message	msg = new Message();
											msg.what = NOT_PHONE;
											handler.sendMessage(msg);
										}
									}
								});
								builder.setBackButton(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
									
								});
								// The builder already received the full string through setTel, so
								// the dialog text keeps every number. The call button reads the
								// field only when tapped and so uses the trimmed value set below.
								Message show_msg = new Message();
								show_msg.what = SHOW;
								handler.sendMessage(show_msg);
								if(customer_service_phone.indexOf(",") > -1)
									customer_service_phone = customer_service_phone.substring(0, customer_service_phone.indexOf(","));
							} catch (JSONException e) {
								e.printStackTrace();
								Message info_msg = new Message();
								info_msg.what = NOT_INFO;
								handler.sendMessage(info_msg);
								return;
							}
						} catch (Exception ex) {
							Message error_msg = new Message();
							error_msg.what = EXCEPTION_DATA;
							handler.sendMessage(error_msg);
							return;
						}
						// 只保留第一个电话号码
						if(customer_service_phone.indexOf("、") != -1) {
							customer_service_phone = customer_service_phone.substring(0, customer_service_phone.indexOf("、"));
							
						} else if(customer_service_phone.indexOf(",") != -1) {
							customer_service_phone = customer_service_phone.substring(0, customer_service_phone.indexOf(","));
						}
					}
				}).start();
				break;
		// msg.obj reads "<name>-courier_firm-<firm>-courier_call-<phone>", and both markers are 14
		// characters long. For example, "n-courier_firm-f-courier_call-p" gives title "n:p", firm
		// "f" and call "p".
		case BUILDER_COURIER_SHOW: 
			String courier = msg.obj.toString();
			builder_courier = new CourierInfoDialog.Builder(SearchExpressResultActivity.this);
			builder_courier.setTitle(courier.substring(0, courier.indexOf("-courier_firm-")) + ":" + courier.substring(courier.indexOf("-courier_call-") + 14));
			builder_courier.setBrand(express);
			builder_courier.setFirm(courier.substring(courier.indexOf("-courier_firm-") + 14, courier.indexOf("-courier_call-")));
			builder_courier.setCall(courier.substring(courier.indexOf("-courier_call-") + 14));
			builder_courier.create().show();
			break;
		// The builder is created by the BUILDER_SHOW worker; showing it here keeps the window work
		// on the main thread.
		case SHOW: 
			builder.create().show();
			break;
		
		case SHARE: 
			mController.setShareContent(expressfirmname + " " + order_number +"快递单号实时跟踪记录："+shorturl+"。下载'我的快递'APP，您的快递我看着。");
			mController.openShare(SearchExpressResultActivity.this, false);
			break;
		case NOT_PHONE:
			Utility.showToast(SearchExpressResultActivity.this, "对不起,未找到该网点电话!");
			break;
		case NOT_INFO:
			Utility.showToast(SearchExpressResultActivity.this, "未找到该网点详情!");
			break;
		case EXCEPTION_DATA:
			Utility.showToast(SearchExpressResultActivity.this, getResources().getString(R.string.e_system_exception));
			break;
		// Hides both loading panels and shows the list built from the rows ExpressAction put into
		// list.
		case ExpressAction.FIND_OK:
			ll_load.setVisibility(View.GONE);
			ll_load_two.setVisibility(View.GONE);
			ll_status.setVisibility(View.VISIBLE);
			adapter = new SearchExpressResultAdapter(SearchExpressResultActivity.this, list, flag, express_infos, handler, null);
			lv.setVisibility(View.VISIBLE);
			ll_more.setVisibility(View.VISIBLE);
			lv.setAdapter(adapter);
			rotate_load.clearAnimation();
			rotate_load_two.clearAnimation();
			flag_touch = true;
			state = msg.obj.toString();
			// "signed", or any state containing "签收", switches to the green icon and the signed
			// text.
			if(msg.obj.equals("signed") || msg.obj.toString().contains("签收")) {
				iv_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_xiao_green));
				tv_status.setText("已签收");
			}
			break;
		// Shows the not-found panel. The official-site link is hidden for the listed company codes
		// and for codes with no known name; all others keep it through the empty branch.
		case ExpressAction.NOT_FIND:
			ll_load.setVisibility(View.GONE);
			ll_load_two.setVisibility(View.GONE);
			ll_status.setVisibility(View.VISIBLE);
			ll_more.setVisibility(View.VISIBLE);
			iv_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_ku));
			tv_status.setText("查询失败");
			sv_notfind.setVisibility(View.VISIBLE);
			if(!(express.equals("fedexInter") 
					|| express.equals("fedex") 
					|| express.equals("hq")
					|| express.equals("zy")
					|| express.equals("dy")
					|| express.equals("wx")
					|| express.equals("sad")
					|| express.equals("yc")
					|| express.equals("kr")
					|| express.equals("city100")
					|| express.equals("yj")
					|| express.equals("htwl")
					|| AllInterface.getExpressName(express).equals(""))) {
			} else {
				((LinearLayout)findViewById(R.id.ll_findexpress_result_web_express)).setVisibility(View.GONE);
			}
			rotate_load.clearAnimation();
			rotate_load_two.clearAnimation();
			flag_touch = true;
			tv_brand.setText(expressfirmname + "官网");
			break;
		// Posted by getshorturl on an exception; shows the same failure status as NOT_FIND but
		// without the not-found panel or the link check.
		case 500:
			ll_load.setVisibility(View.GONE);
			ll_load_two.setVisibility(View.GONE);
			ll_status.setVisibility(View.VISIBLE);
			ll_more.setVisibility(View.VISIBLE);
			iv_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_ku));
			tv_status.setText("查询失败");
			rotate_load.clearAnimation();
			rotate_load_two.clearAnimation();
			flag_touch = true;
			tv_brand.setText(expressfirmname + "官网");
			break;
		default:
			break;	
			}
			}
		};
	
	/**
	 * Umeng social service, created when the activity is constructed, so it is ready before
	 * getControl calls configPlatforms.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加下面的代码**/
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		//获取intent
		if(resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			if(b != null)
				if(b.getString("type") != null)
					if(b.getString("type").equals("share")) {
						mController.setShareContent(copy_str +"---"+ expressfirmname + " " + order_number +"快递单号实时跟踪记录："+shorturl+"。下载'微快递'APP，智能查快递，更新有推送：http://link.example/1");
						mController.openShare(this, false);
					}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchexpress_result);
		action = new ExpressAction(this, handler);
		getControl();
		setListener();
		findexpress();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(AllInterface.isbackActivity(this)) {
				Intent intent = new Intent();
				intent.setClass(this,MainActivity.class);
				startActivity(intent);
				Intent data = new Intent();
				Bundle b = new Bundle();
				b.putString("clear", "ok");
				data.putExtras(b);
				setResult(RESULT_OK, data);
				finish();
			} else {
			Intent data = new Intent();
			Bundle b = new Bundle();
			b.putString("clear", "ok");
			data.putExtras(b);
			setResult(RESULT_OK, data);
			finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getshorturl = true;
		shareing = false;
		setContentView(R.layout.searchexpress_result);
		getControl();
		findexpress();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume to time each visit for analytics.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);      // 统计时长
	}
	
	/**
	 * 联系客服
	 * @param v
	 */
	public void service(View v) {
		Intent local_intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+ AllInterface.getExpressCall(express)));
		startActivity(local_intent);
	}

	public void setExpressremark(final String express_no, final String remark, final String time) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
	
	/**
	 * Touch tracking is set up only when the launching intent supplied a list.
	 */
	public void setListener() {
		if(arrayList != null) {
			ll_scroller.setOnTouchListener(mTouchListener);
			sv_notfind.setOnTouchListener(mTouchListener);
		}
	}
	
	/**
	 * Records the X position on ACTION_DOWN and returns false, so the views still handle the touch
	 * themselves, such as for scrolling.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				break;
			default:
				break;
			}
			return false;
		}
		
	};
	
	// 分享时复制的内容
	private String copy_str;
	
	public void share(View v) {
		// The first tap for an order only starts the short-link request, and sharing then happens
		// when SHARE arrives. Later taps share at once using the stored shorturl.
		if(getshorturl && !shareing) {
			shareing = true;
		getshorturl();
		}
		else {
			//设置分享内容
			mController.setShareContent(expressfirmname + " " + order_number +"快递单号实时跟踪记录："+shorturl+"。下载'我的快递'APP，您的快递我看着。");
			mController.openShare(SearchExpressResultActivity.this, false);
		
		}
		
	}
	
	/**
	 * Logged-out users (empty user_id) go to LoginActivity with a "service" extra instead. The
	 * voteexpress extra is added when neither shop id is known; with the default "0" values it is
	 * always added.
	 */
	public void vote(View v) {
		Intent intent = new Intent();
		String user_id = sp.getString("user_id", "");
		if(!user_id.equals("")) {
			intent.putExtra("express", express);
			intent.putExtra("order_number", order_number);
			intent.putExtra("state", state);
			intent.putExtra("collect_shop_id", collect_shop_id);
			intent.putExtra("deliver_shop_id", deliver_shop_id);
			intent.putExtra("collect_shop_name", collect_shop_name);
			intent.putExtra("deliver_shop_name", deliver_shop_name);
			if((collect_shop_id.equals("null") || collect_shop_id.equals("0")) && (deliver_shop_id.equals("null") || deliver_shop_id.equals("0")))
				intent.putExtra("voteexpress", "");
			intent.setClass(this, ExpressVoteActivity.class);
			startActivity(intent);
		} else {
			intent.putExtra("service", "");
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	// 点击快递官网
	public void web_express(View v) {
		// Opens LoadWebActivity with the company code as "type" only when there is an available
		// active network; otherwise it shows a toast.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if(!(cwjManager != null && info != null && info.isAvailable())) {
			Utility.showToast(this, "网络连接不上,要不您等会再试试!");
		} else {
			Intent intent = new Intent();
			intent.putExtra("type", express);
			intent.setClass(this, LoadWebActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Used only from the handler on the main thread, to build the request time_stamp.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private PopupWindow popupwindow;
}
