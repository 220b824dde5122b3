/*
 * Shows the comments and like/dislike counts for one parcel's courier brand or one of its two
 * shops, and lets the user vote or post a single comment. getControl reads the intent and picks
 * the shop, getVote fetches a page on a worker thread, and the handler applies it on the main
 * thread to shared fields and the list. Likes and dislikes change only local state until the user
 * leaves, when the changed ones are sent through setStatus. A text comment is sent at once, and on
 * success it is put at the top of the list without a reload.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.adapter.ExpressVoteAdapter;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.ExpressVoteDialog;
import com.cytalia.express.view.PullToRefreshView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressVoteActivity extends Activity {
	/**
	 * express_id is sent as shopId in both requests; "0" asks for the brand as a whole rather than
	 * a shop.
	 */
	private String order_number, express_id;
	private RelativeLayout rl;
	private List<String> list;
	private ExpressVoteAdapter adapter;
	private ListView lv;
	private TextView tv_expressname, tv_expressnumber, tv_total, tv_good,
			tv_bad, tv_deliver, tv_collect;
	private ImageView iv_brand, iv_collect, iv_deliver;
	private Button bt_status;
	private LinearLayout ll_selectexpress, ll_deliver, ll_collect;
	private View view_lv, view_lv2, view_expressvote;
	private SharedPreferences sp;
	/**
	 * total, good and bad hold the counts from the last load as strings; total must parse as an
	 * integer for paging and for the REFRESH increment.
	 */
	private String date, user_id, total,com_2, dialogcontent;
	private final int EXCEPTION = 3;
	private final int LOAD = 0;
	private final int REFRESH = 1;
	private ProgressDialog progressDialog;
	private ExpressVoteDialog dialog;
	private TextView name;
	/**
	 * The is_ flags hold the server's "true"/"false" strings; showvote is "collect" or "deliver"
	 * once a shop is chosen.
	 */
	private String showvote, result,is_bad="",is_good="",is_text="",good,bad,method;
	/**
	 * Number of comment pages already in the list; paging requests page num+1.
	 */
	private int num=1;
	private PullToRefreshView pull;
	private String targetNameSpace;
	private String wSDL;
	private String soapAction;
	private String vote_expressinfo;
	/**
	 * Server values of the flags at the last load, compared on leaving to decide which vote
	 * changes to send.
	 */
	private String old_bad="",old_good="";
	/**
	 * Built on the main thread with the activity, so it runs messages there; the workers in
	 * getVote and setStatus post to it. Every branch dismisses progressDialog first, so getVote
	 * must have run before any message arrives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case LOAD:// 加载数据
				// "more" means a later page came back empty; num still advances and the list is
				// left as it was.
				if (msg.obj.toString().equals("more")) {
					num = num+1;
					pull.onFooterRefreshComplete();
					adapter.notifyDataSetChanged();
				} else {
					// Otherwise obj holds the rows of page arg1: a first page replaces the list, a
					// later one is added to it and counts as loaded.
					if (msg.arg1 == 1) {
						list.clear();
					} else {
						num = msg.arg1;
						pull.onFooterRefreshComplete();
					}
					list.addAll((List<String>) msg.obj);
					tv_total.setText(total);
					tv_good.setText(good);
					tv_bad.setText(bad);
					if (list.size() > 0) {
						view_lv.setVisibility(View.VISIBLE);
						view_lv2.setVisibility(View.VISIBLE);
					}
					adapter = new ExpressVoteAdapter(
							ExpressVoteActivity.this, list);
					lv.setAdapter(adapter);

				}
				break;

			case REFRESH:// 刷新数据
				// Reached only after a successful add_text. The comment is shown first with the
				// local time, e.g. "hi-add_time-2000-01-01 10:00:00", matching the row format of
				// loaded comments.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				date = df.format(new Date());
				ArrayList<String> old_list = new ArrayList<String>();
				old_list.addAll(list);
				list.clear();
				list.add(dialogcontent + "-add_time-" + date);
				list.addAll(old_list);
				adapter.notifyDataSetChanged();
				// The total label counts the new comment, e.g. "12" becomes "13"; it throws if the
				// label isn't an integer.
				tv_total.setText((Integer.parseInt(tv_total.getText().toString()) + 1)+"");
				view_lv.setVisibility(View.VISIBLE);
				view_lv2.setVisibility(View.VISIBLE);
				break;

			case EXCEPTION:
				progressDialog.dismiss();
				pull.onFooterRefreshComplete();
				Utility.showToast(ExpressVoteActivity.this, getResources()
						.getString(R.string.e_system_exception));
				break;

			}

		}

	};
	/**
	 * Confirm action of the comment dialog; an empty message is refused with a toast and the
	 * dialog stays open.
	 */
	ExpressVoteDialog.OnCustomDialogListener customDialogListener = new ExpressVoteDialog.OnCustomDialogListener() {

		@Override
		public void click(View view) {
			dialogcontent = dialog.getMessage();
			if(dialogcontent.equals("")){
				Utility.showToast(ExpressVoteActivity.this, "对不起,请输入你想说的内容");
			}else{
				// Set before sending so editvote refuses a second comment even before the server
				// replies.
				is_text = "false";
				setStatus("add_text", dialogcontent);
				dialog.dismiss();
				
			}

		}
	};
	
	/**
	 * When rl is hidden, back restores it and consumes the key instead of leaving. Otherwise the
	 * vote requests start on their own threads and the activity finishes without waiting for them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
            if(rl.getVisibility()==View.GONE){
            	name.setText("给快递评分");
				pull.disableScroolUp();
            	rl.setVisibility(View.VISIBLE);
            	return true;
            }else{
                // A changed like and a changed dislike are each sent to the server on leaving. add
                // or cancel is chosen by comparing with the value loaded from the server.
                if (!old_good.equals(is_good)) {	
					if(old_good.equals("false")){
						setStatus("add_good" ,"");
					}else{
						setStatus("cancel_good" ,"");	

					}
				}
				if(!old_bad.equals(is_bad)){
					if(!old_bad.equals("false")){
						setStatus("cancel_bad" ,"");
					}else{
						setStatus("add_bad" ,"");
					}
				}
                finish();    	
            }
		}
		// Reached for other keys and after finish() for back.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Click handler for the title-bar back button, with the same two cases as the back key.
	 */
	public void back(View view){
		if(rl.getVisibility()==View.GONE){
			name.setText("我的存在感");
			pull.disableScroolUp();
			rl.setVisibility(View.VISIBLE);
		}else{
			   // Same as the back key: each changed vote is sent.
			   if (!old_good.equals(is_good)) {
					if(old_good.equals("false")){
						setStatus("add_good" ,"");
					}else{
						setStatus("cancel_good" ,"");
					}
				}
				if(!old_bad.equals(is_bad)){
					if(!old_bad.equals("false")){
						setStatus("cancel_bad" ,"");
					}else{
						setStatus("add_bad" ,"");
					}
				}
				finish();
		}

		
	}

	/**
	 * Toggles the dislike locally: with tv_bad "3" and is_bad "false", the label becomes "4" and
	 * is_bad "true"; any other flag value decrements. Nothing is sent until the user leaves.
	 */
	public void dislike(View view) {
		AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(
				R.anim.frame_dislike);
		ImageView iv = (ImageView) findViewById(R.id.iv_expressvote_dislike);
		iv.setImageDrawable(anim);
		anim.start();
		// Needs tv_bad to hold an integer, normally the bad count set by the last load.
		int cnt = Integer.parseInt(tv_bad.getText().toString());
		if (is_bad.equals("false")) {
			tv_bad.setText(cnt + 1 + "");
			is_bad = "true";
		} else {
			tv_bad.setText((cnt - 1) + "");
			is_bad = "false";			

		}


	}

	/**
	 * Toggles the like locally in the same way as dislike, with a fly-away animation on the icon.
	 */
	public void like(View view) {
		AlphaAnimation my_alpha = new AlphaAnimation(1f, 0f);
		RotateAnimation myRotate = new RotateAnimation(0f, -45f);
		TranslateAnimation myTrans = new TranslateAnimation(0f,
				-20 * getResources().getDisplayMetrics().density, 0f,
				-50 * getResources().getDisplayMetrics().density);
		ScaleAnimation myScale = new ScaleAnimation(1f, 1.8f, 1f, 1.8f);
		// With a shared interpolator, all four animations run together for 1200 ms. The icon fades
		// out, turns 45 degrees counter-clockwise, moves 20 dp left and 50 dp up, and grows to 1.8
		// times its size.
		AnimationSet life = new AnimationSet(true);
		life.addAnimation(my_alpha);
		life.addAnimation(myRotate);
		life.addAnimation(myTrans);
		life.addAnimation(myScale);
		life.setDuration(1200);
		ImageView iv = (ImageView) findViewById(R.id.iv_expressvote_like);
		iv.startAnimation(life);
		// e.g. tv_good "7" with is_good "false" becomes "8" and is_good "true"; tapping again
		// restores "7".
		int cnt = Integer.parseInt(tv_good.getText().toString());
		if (is_good.equals("false")) {
			tv_good.setText(cnt + 1 + "");
			is_good = "true";
					

		} else {
			tv_good.setText((cnt - 1) + "");
			is_good = "false";
				

		}


	}

	/**
	 * A comment may be written only when the server's can_text was "true" and none has been sent
	 * here. The dialog gets the current vote flags.
	 */
	public void editvote(View view) {
		
		if(is_text.equals("true")){
			
	     dialog = new ExpressVoteDialog(ExpressVoteActivity.this, vote_expressinfo, com_2, customDialogListener,is_good,is_bad);
		dialog.show();
		}else{
			Utility.showToast(this, "你今日已评论,请不要重复评论");
		}

	}

	/**
	 * Must run first in onCreate, because setListener and setData use the views, com_2 and the
	 * extras read here.
	 */
	public void getControl() {
		pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		pull.disableScroolDown();
		pull.disableScroolUp();

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// An empty user_id is sent as-is when the user has none stored.
		user_id = sp.getString("user_id", "");
		name = (TextView) findViewById(R.id.title_name);
		name.setText("我的存在感");
		order_number = getIntent().getStringExtra("order_number");
		rl = (RelativeLayout) findViewById(R.id.rl_expressvote);
		list = new ArrayList<String>();
		iv_brand = (ImageView) findViewById(R.id.iv_expressvote_brand);
		tv_expressname = (TextView) findViewById(R.id.tv_expressvote_expressname);
		tv_expressnumber = (TextView) findViewById(R.id.tv_expressvote_expressnumber);
		bt_status = (Button) findViewById(R.id.bt_expressvote_status);
		tv_total = (TextView) findViewById(R.id.tv_expressvote_total);
		tv_good = (TextView) findViewById(R.id.tv_expressvote_good);
		tv_bad = (TextView) findViewById(R.id.tv_expressvote_bad);
		lv = (ListView) findViewById(R.id.lv_expressvote);
		view_lv = findViewById(R.id.view_expressvote_lv);
		view_lv2 = findViewById(R.id.view_expressvote_lv2);
		ll_selectexpress = (LinearLayout) findViewById(R.id.ll_expressvote_selectexpress);
		view_expressvote = findViewById(R.id.view_expressvote);
		ll_collect = (LinearLayout) findViewById(R.id.ll_expressvote_collect);
		ll_deliver = (LinearLayout) findViewById(R.id.ll_expressvote_deliver);
		tv_collect = (TextView) findViewById(R.id.tv_expressvote_collect);
		tv_deliver = (TextView) findViewById(R.id.tv_expressvote_deliver);
		iv_collect = (ImageView) findViewById(R.id.iv_expressvote_collect);
		iv_deliver = (ImageView) findViewById(R.id.iv_expressvote_deliver);

		tv_collect.setText("收件网点: "
				+ getIntent().getStringExtra("collect_shop_name"));
		tv_collect.setTag(getIntent().getStringExtra("collect_shop_id"));
		tv_deliver.setText("派件网点: "
				+ getIntent().getStringExtra("deliver_shop_name"));
		tv_deliver.setTag(getIntent().getStringExtra("deliver_shop_id"));
		// Courier code sent as "code" in both requests and used for the brand name and icon.
		com_2 = getIntent().getStringExtra("express");

		// Brand vote: the shop selector is hidden and shop id "0" is loaded.
		if (getIntent().getStringExtra("voteexpress") != null) {
			ll_selectexpress.setVisibility(View.GONE);
			express_id = "0";
			getVote(express_id, "1");
			vote_expressinfo = AllInterface.getExpressName(com_2);

		} else {
			// A collect shop id of "null" or "0" means there is none, so the deliver shop is taken
			// and the selector divider is hidden. With both shops present, collect is shown first
			// and the selector stays visible.
			if (tv_collect.getTag().toString().equals("null")
					|| tv_collect.getTag().toString().equals("0")) {
				tv_deliver.setTextColor(ExpressVoteActivity.this.getResources()
						.getColor(R.color.text_blue));
				iv_deliver.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_danxuanhover));
				ll_collect.setVisibility(View.GONE);
				express_id = tv_deliver.getTag().toString();
				getVote(express_id, "1");
				vote_expressinfo = tv_deliver.getText().toString();
				showvote = "deliver";
				view_expressvote.setVisibility(View.GONE);
			} else {
				if (tv_deliver.getTag().toString().equals("null")
						|| tv_deliver.getTag().toString().equals("0")) {
					ll_deliver.setVisibility(View.GONE);
					express_id = tv_collect.getTag().toString();
					getVote(express_id, "1");
					vote_expressinfo = tv_collect.getText().toString();
					showvote = "collect";
					view_expressvote.setVisibility(View.GONE);
				} else {
					express_id = tv_collect.getTag().toString();
					getVote(express_id, "1");
					vote_expressinfo = tv_collect.getText().toString();
					showvote = "collect";
				}
			}

		}

	}


	// 获得存在数据
	public void getVote(String expressId, final String page) {
		// Cancelable by the user; the handler dismisses it on any result.
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.i_laoding));
		progressDialog.setCancelable(true);

		
		result = "";


		// 查询数据
		new Thread(new Runnable() {
			@Override
			public void run() {
	            
				 // Request for one page of comments on the current shop; page is sent as the
				 // string given.
				 JSONObject params = new JSONObject(); 
				 
					 try {  
						 
						  params.put("pname", getPackageName());
						  params.put("sname", "social.Comments"); 
						  params.put("action", "queryBrandComment");
						  params.put("code", com_2);
						  params.put("userId", user_id);
						  params.put("shopId", expressId);
						  params.put("page", page);
						 HttpHelper hh = new HttpHelper(ExpressVoteActivity.this);
						 // Blocking network call, which is why it runs on this worker thread.
						 result = hh.getHttp(params);

					      
					      JSONObject jobj = new JSONObject(result);
					      
					      String status = jobj.getString("status");
					      
					      if(status.equals("200")){
					    	  

							  // The body is URL-encoded JSON, decoded as UTF-8 before parsing.
							  JSONObject jobj1 = new JSONObject(URLDecoder
									  .decode(jobj.getString("body"), "utf-8"));
							   total = jobj1.getString("text_count");
	                           good = jobj1.getString("good_count");
	                           bad = jobj1.getString("bad_count");
	                           is_text = jobj1.getString("can_text");
	                           is_good = jobj1.getString("is_good");
	                           is_bad = jobj1.getString("is_bad");
	                           // Each successful load, later pages and shop switches included,
	                           // overwrites the flags and this baseline with server values.
	                           old_good = is_good;
	                           old_bad = is_bad;
	     				      JSONArray array = jobj1.optJSONArray("result");
							Message message = new Message();
							message.what = LOAD;
							List<String> rows = new ArrayList<String>();
							message.obj = rows;
							// Page number for the handler: 1 replaces the list, higher pages
							// append to it.
							message.arg1 = Integer.parseInt(page);
							if (array != null && array.length() > 0) {
								JSONObject jObject;
								for (int i = 0; i < array.length(); i++) {
									jObject = array.getJSONObject(i);
									String content = jObject
											.getString("content");
									String add_time = jObject.getString("createDate");
								// Each row is stored as "content-add_time-createDate"; the handler
								// puts them into the list the adapter shows.
								rows.add(content + "-add_time-" + add_time);

								}
								
							} else {
								// An empty first page still sends an empty list, so the handler
								// clears old rows, e.g. after switching shop.
								if (!page.equals("1")) {
									message.obj = "more";
								}
							}
							handler.sendMessage(message);
							

					      }else{
							// A status other than "200" is reported like a failure.
							Message message = new Message();
							message.what = EXCEPTION;
							handler.sendMessage(message);
					      }
				      
				        

					} catch (Exception e) {

						// Network, JSON and number errors all end in the same toast.
						Message message = new Message();
						message.what = EXCEPTION;
						handler.sendMessage(message);

					}		
					

			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressvote);
		getControl();
		// Listeners before data: setListener reads pull and the shop rows that getControl found.
		setListener();
		setData();

	}
	protected void onPause() {
		super.onPause();
		// Analytics session calls, paired with onResume.
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * Fills the header: brand name, order number, brand icon and a status label.
	 */
	public void setData() {
		tv_expressname.setText(AllInterface.getExpressName(com_2));
		tv_expressnumber.setText("单号: " + order_number);
		try {
			  // The icon lookup needs lower-case "fedexinter" for this code.
			  if(com_2.equals("fedexInter")){
				  com_2 = "fedexinter";
                    }
			// An unknown code throws here and is swallowed; the status label below is still set.
			int id = R.drawable.class.getDeclaredField("icon_" + com_2)
					.getInt(null);
			iv_brand.setImageResource(id);
		} catch (Exception e) {

		}
		// States not listed keep the button's layout text; "sending" and "arrived" share one
		// label.
		String istatus = getIntent().getStringExtra("state");
		if ("collected".equals(istatus)) {
			bt_status.setText("已取件");
		}
		if ("sending".equals(istatus) || "arrived".equals(istatus)) {
			bt_status.setText("运送中");
		}
		if ("delivering".equals(istatus)) {
			bt_status.setText("派送中");
		}
		if ("signed".equals(istatus)) {
			bt_status.setText("已签收");
		}

	}

	public void setListener() {

		// Choosing the other shop highlights it, resets paging and reloads page 1; tapping the
		// shop already shown does nothing.
		ll_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showvote.equals("deliver")) {
					// Page 1 is reloaded, so the page count starts again.
					num = 1;
					tv_collect.setTextColor(ExpressVoteActivity.this
							.getResources().getColor(R.color.text_blue));
					iv_collect.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_danxuanhover));
					tv_deliver.setTextColor(ExpressVoteActivity.this
							.getResources().getColor(R.color.text_hint));
					iv_deliver.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_danxuan));
					express_id = tv_collect.getTag().toString();
					getVote(express_id, "1");
					vote_expressinfo = tv_collect.getText().toString();
					showvote = "collect";
				}

			}
		});
		ll_deliver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showvote.equals("collect")) {
					num = 1;
					tv_deliver.setTextColor(ExpressVoteActivity.this
							.getResources().getColor(R.color.text_blue));
					iv_deliver.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_danxuanhover));
					tv_collect.setTextColor(ExpressVoteActivity.this
							.getResources().getColor(R.color.text_hint));
					iv_collect.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_danxuan));
					express_id = tv_deliver.getTag().toString();					
					getVote(express_id, "1");
					vote_expressinfo = tv_deliver.getText().toString();
					showvote = "deliver";
				}

			}
		});
        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
		
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// num counts pages already loaded, and more are requested only while it is below
			// the number of pages of fifty, a last partial page included: for total "120" pages
			// 2 and 3 are fetched. total must hold an integer, or parseInt throws.
			if(num<(Integer.parseInt(total)+49)/50){
				getVote(express_id, (num+1)+"");
			}else{
				Utility.showToast(ExpressVoteActivity.this, "已加载全部评论");
				pull.onFooterRefreshComplete();
			}                           	
		}
	});
		}
   
	/**
	 * Sends one action (add_text, add_good, cancel_good, add_bad or cancel_bad) for the current
	 * shop and order on a worker thread.
	 */
	public void setStatus(String dosome, String comment) {
	
		// 添加存在
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject params = new JSONObject(); 
				
				 try {  
					 
					  params.put("pname", getPackageName());
					  params.put("sname", "social.Comments"); 
					  params.put("action", "saveBrandComment");
                      params.put("code", com_2);
  					  params.put("expressNo", order_number);
					  params.put("shopId", express_id);
					  params.put("dosome", dosome);
					  params.put("content", comment);
					  params.put("userId", user_id);
					  String rs1 = new HttpHelper(ExpressVoteActivity.this).getHttp(params);
					  // Only a text comment checks the reply; vote actions send and ignore the
					  // response.
					  if (!"".equals(comment)) {
						  JSONObject jobj = new JSONObject(rs1);
						      
						      String status = jobj.getString("status");
						   
						      if(status.equals("200")){
									Message message = new Message();
									message.what = REFRESH;
									handler.sendMessage(message);
							}else{
								Message message = new Message();
								message.what = EXCEPTION;
								handler.sendMessage(message);
							}
					  }

				} catch (Exception e) {

					// Vote failures are dropped without a message; only a failed comment shows the
					// error toast.
					if (!"".equals(comment)) {
						Message message = new Message();
						message.what = EXCEPTION;
						handler.sendMessage(message);
					}

				}

			}
		}).start();

	}



}
