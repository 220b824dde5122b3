/*
 * Shows the user's parcel-lookup history. It is kept in the shared preferences file "config" under
 * "findhistory" as records that each end in "/", with fields joined by "-" and a delivery status
 * last. onCreate binds the views, attaches the listeners and parses that string into list, which
 * feeds a SearchExpressHistoryAdapter. A tap opens SearchExpressResultActivity when a network is
 * available, and the title menu filters list by signed or in-transit status. A long press stores
 * the row's company code and number in fields that the delete dialog's listener reads later, and
 * deleting rewrites the stored strings and then sends a cancelAttention request on a worker
 * thread, whose failures come back through handler.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.adapter.SearchExpressHistoryAdapter;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.DeleteDialog;
import com.cytalia.express.view.Item3PopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SearchExpressHistoryActivity extends Activity{
	private String result;
	private LinearLayout nofind;
	/**
	 * Rows on screen; every parse and filter refills this same object in place rather than
	 * assigning a new list.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> del_list;
	private List<String> index_list;
	private List<String> del_index_list;
	private SearchExpressHistoryAdapter adapter;
	private ListView lv;
	/**
	 * Message code the worker thread in delete posts to handler when building or sending the
	 * request throws.
	 */
	private final int EXCEPTION = 0;
	private View title1,title2,line;
	private Button del,sure;
	private TextView selectnumber,all;
	private PopupWindow mPop; 
	private PopupWindow popupwindow;
	private  TextView name;
	private ImageView right;
	private SharedPreferences sp;
	/**
	 * Company code and tracking number of the last long-pressed row, set by longClickListener and
	 * read by dialogListener.
	 */
	private String delete_com,delete_express_no;
	private int delete_index;
	private DeleteDialog dialog;
	private ProgressDialog progressDialog;
	/**
	 * Converts dp to pixels; adding 0.5 before the int cast rounds to nearest, e.g. 100 dp at
	 * density 1.5 gives 150.5, cast to 150, and at density 2 gives 200.5, cast to 200.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	//返回
	public void back(View v){
		this.finish();
	}
	
	//初始化控件
	public void getControl(){
		title1 = findViewById(R.id.sendhistory_title1);
		title2 = findViewById(R.id.sendhistory_title2);
		sure = (Button) findViewById(R.id.bt_send_sure);
		selectnumber = (TextView) findViewById(R.id.tv_sendhistory_select);
		del = (Button) findViewById(R.id.bt_sendhistory_del);
        nofind = (LinearLayout) findViewById(R.id.ll_findhis_nofind);
        line = findViewById(R.id.v_sendhistory_line);
		lv = (ListView) findViewById(R.id.lv_findexpress_history);
		right = (ImageView) findViewById(R.id.title2_right);
		name = (TextView) findViewById(R.id.title2_name);
		name.setText("查件记录");
	}
	
	public void getmPop(View v){
		// The popup is built once and reused; later calls only reset its flags and show it again
		// below the anchor view.
		if(mPop == null) {  
			LayoutInflater mLayoutInflater = getLayoutInflater();  
			View popupWindow_view = mLayoutInflater.inflate(R.layout.sendhistory_popu,  null );  
			all = (TextView) popupWindow_view.findViewById(R.id.tv_history_all);
			all.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
			// Width is fixed at 100 dp converted for the screen density; height follows the
			// content.
			int w = dip2px(getApplicationContext(), 100);
			mPop = new PopupWindow(popupWindow_view,w ,LayoutParams.WRAP_CONTENT);  
		}
		mPop.setFocusable( true);  
		mPop.setOutsideTouchable( true);  
		// A background drawable is set so that, with outside touch enabled, a touch outside the
		// popup dismisses it.
		mPop.setBackgroundDrawable( new BitmapDrawable());  
		int[] l = new int[2] ;  
		v.getLocationOnScreen(l);  
		mPop.showAsDropDown(v);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findexpress_history);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// getControl has to come first, because setListener and setData dereference the views it
		// looks up.
		getControl();
		setListener();
		setData();
	}
	
	//设置数据
	public void setData(){
		//取出所有的数据
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String history = sp.getString("findhistory", "");
		// An empty history becomes "/", and "/".split("/") has length 0 because split drops
		// trailing empty strings, so the loop adds nothing and the empty view is shown.
		if(history.equals(""))history="/";
		String entry;
        // The piece count sets how many records are peeled off the front; each pass takes the text
        // before the first "/" and drops it with its slash, e.g. "a-x-1-signed/b-y-2-on/" yields
        // two records.
        int len = history.split("/").length;
        
    	for(int j = 0;j<len;j++){
    		entry= history.substring(0, history.indexOf("/"));
			list.add(entry);
    		history = history.substring(history.indexOf("/")+1);
    	}
    	// With no records no adapter is created here, so adapter stays null until another path
    	// builds one.
    	if(list.size()==0){
			nofind.setVisibility(View.VISIBLE);
		}else{
			adapter = new SearchExpressHistoryAdapter(this,
					list,false,-1);
			lv.setAdapter(adapter);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean bl=true;
		// A visible title2 marks the alternate title mode; any key then restores the normal title,
		// rebuilds the adapter over list, reattaches both item listeners and returns true, so the
		// key is consumed instead of, for Back, closing the activity.
		if(title2.getVisibility() == View.VISIBLE){
			bl=true;
    		title2.setVisibility(View.GONE);
    		title1.setVisibility(View.VISIBLE);
    		line.setVisibility(View.GONE);
    		adapter = new SearchExpressHistoryAdapter(this,
					list,false,-1);
    		lv.setAdapter(adapter);
    		lv.setOnItemClickListener(clickListener);
    		lv.setOnItemLongClickListener(longClickListener);
		}
		else
				bl=super.onKeyDown(keyCode, event);
		return bl;
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//重新读取所有记录
		String history = getSharedPreferences("config", Context.MODE_PRIVATE).getString("findhistory", "");
		if(history.equals(""))history="/";
		String entry;
		int len = history.split("/").length;
		list.clear();
		for(int j = 0;j<len;j++){
			entry= history.substring(0, history.indexOf("/"));
			list.add(entry);
			history = history.substring(history.indexOf("/")+1);
		}
		// adapter is null when the history was empty at creation.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  //统计时长
	}
	
    private DeleteDialog.OnCustomDialogListener dialogListener = new DeleteDialog.OnCustomDialogListener() {   
        public void click(View v) {   
			// The dialog reports the clicked view; only the button whose text is the delete label
			// acts.
			String s = ((TextView) v).getText().toString();
			if(s.equals("删除")){
				String com_cd = delete_com;
				String com_name = AllInterface.getExpressName(com_cd);
				String express_no = delete_express_no;
				SharedPreferences l_sp = getSharedPreferences("config", Context.MODE_PRIVATE);
				String findhistory = l_sp.getString("findhistory", "");
				
				// Locates the record by its name-code-number- prefix and cuts up to the next "/",
				// so entry is the whole stored record including its status; replace then removes
				// every occurrence of that record with its slash.
				s = findhistory.substring(findhistory.indexOf(com_name+"-"+com_cd+"-"+express_no+"-"));
				String entry = s.substring(0, s.indexOf("/"));
				findhistory = findhistory.replace(s.substring(0, s.indexOf("/")+1), "");
				
				String findexpress_time = l_sp.getString("findexpress_time", "");
				// Any saved time record for the same parcel, keyed as code-brand-number-order-, is
				// removed the same way, but only when present.
				if(findexpress_time.indexOf(com_cd+"-brand-"+express_no+"-order-")!=-1){
					s = findexpress_time.substring(findexpress_time.indexOf(com_cd+"-brand-"+express_no+"-order-"));
					findexpress_time = findexpress_time.replace(s.substring(0, s.indexOf("/")+1), "");
				}
				Editor editor = l_sp.edit();
				editor.putString("findhistory", findhistory);
				editor.putString("findexpress_time", findexpress_time);
				// Both keys are committed before delete is called, so the local removal does not
				// wait for the server request.
				editor.commit();
				delete(express_no,com_cd);
				// The record's own entry is removed, not the long-pressed row's index: onPause may
				// have refilled the list since.
				list.remove(entry);
				adapter.notifyDataSetChanged();
				
				// Shows the empty view once the last record is gone; nofind is not hidden again on
				// this path.
				if(list.size()==0){
					nofind.setVisibility(View.VISIBLE);
				}
				dialog.dismiss();
			}
        }   
    };  
    
    //删除订单
    public void delete(final String express_no,final String com_cd){
    	// Settings are read and the timestamp formatted on the calling thread; the worker thread
    	// uses these final copies.
    	SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String time_stamp = sDateFormat.format(new Date());
		final String user_id = sp.getString("user_id", "");  
		final String pushUserId=sp.getString("baiduuserId", "");
		final String channelId=sp.getString("channelId", "");  
	    final String appId=sp.getString("appId", ""); 
	    final String deviceId=sp.getString("imei", "");
		// The request runs off the UI thread, and the activity never waits for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("pname", getPackageName());
					json.put("sname", "express.ExpressSearch");
					json.put("action", "cancelAttention");
					json.put("pr", "6");
					json.put("com", com_cd);
					json.put("express_no", express_no);
					json.put("user", user_id);
					json.put("channelId", channelId);
					json.put("pushUserId", pushUserId);
					json.put("appId", appId);
					json.put("deviceType", "android");
					json.put("time_stamp", time_stamp);
					json.put("version", "v1");
					
					HttpHelper hh = new HttpHelper(SearchExpressHistoryActivity.this);
					// If getHttp throws, the catch skips the notify_findexpress update below, so
					// that key keeps the parcel's code-number/ record.
					hh.getHttp(json);
					SharedPreferences sp = getSharedPreferences("config",Context.MODE_PRIVATE);
					String notify = sp.getString("notify_findexpress","");
					Editor editor = sp.edit();
					editor.putString("notify_findexpress",notify.replace(com_cd+"-"+express_no+"/", ""));
					editor.commit();
				} catch (Exception e) {
					// Any failure posts EXCEPTION to handler, which reports it on the UI thread.
					Message msg = new Message();  
			        msg.what = EXCEPTION;
			        handler.sendMessage(msg);
			        e.printStackTrace();
				}	
			}
		}).start();	
    }
    
    //处理组件
    Handler handler = new Handler() {  
        // Runs on the thread that created the activity; for EXCEPTION it closes a progress dialog
        // if one exists and shows a toast, then for every message it rebuilds the adapter over the
        // current list.
        public void handleMessage(Message msg) {  
            switch (msg.what) {
			case EXCEPTION:
				if (progressDialog != null)
					progressDialog.dismiss();
				Utility.showToast(SearchExpressHistoryActivity.this, getResources().getString(R.string.e_system_exception));
				break;
			}
            adapter = new SearchExpressHistoryAdapter(SearchExpressHistoryActivity.this,
    				list,false,-1);
    		lv.setAdapter(adapter);
        }  
    };
    
	//监听事件
	public void setListener() {
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The filter menu is built on first use and kept; its three choices all route to
				// mListener.
				if (popupwindow == null) {
					popupwindow = new Item3PopupWindow(
							SearchExpressHistoryActivity.this, mListener,
							"已签收", "在路上", "所有的");
				}

				popupwindow.showAsDropDown(v);
			}
		});
		// A long press opens the delete dialog, and a plain tap opens the result screen.
		lv.setOnItemLongClickListener(longClickListener);
		lv.setOnItemClickListener(clickListener);
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {   
		//实现onClick方法
        public void onClick(View v) {   
        	// Each choice dismisses the menu and rebuilds list from the stored string with the
        	// same parsing as setData, keeping records by the status after their last "-".
        	popupwindow.dismiss();
        	list.clear();
    		String entry;
    		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
    		String history = sp.getString("findhistory", "");
    		if(history.equals(""))history="/";
    		
            int len = history.split("/").length;
            
        	switch (v.getId()) 
        	{   
        		//按已签收查询
	            case R.id.tv_1: 
	            	for(int j = 0;j<len;j++){
	            		entry= history.substring(0, history.indexOf("/"));
	            		// The delivery status is the text after the last "-" of an entry. These
	            		// four values count as signed, as the rows show them, and all others as
	            		// on the way.
	            		if(entry.substring(entry.lastIndexOf("-")+1).equals("signed")
	            			||entry.substring(entry.lastIndexOf("-")+1).equals("签收")
	            			||entry.substring(entry.lastIndexOf("-")+1).equals("已签收")
	            			||entry.substring(entry.lastIndexOf("-")+1).equals("图片签收"))			
	                		list.add(entry);
	            		history = history.substring(history.indexOf("/")+1);
	            	}	              
	            	break; 
	            //按在路上查询
	            case R.id.tv_2: 
	            	for(int j = 0;j<len;j++){
	            		entry= history.substring(0, history.indexOf("/"));
	            		// The in-transit choice is the exact complement of the signed test above,
	            		// so the two filters together cover every record.
	            		if(!entry.substring(entry.lastIndexOf("-")+1).equals("signed")
	            			&&!entry.substring(entry.lastIndexOf("-")+1).equals("签收")
	            			&&!entry.substring(entry.lastIndexOf("-")+1).equals("已签收")
	            			&&!entry.substring(entry.lastIndexOf("-")+1).equals("图片签收"))
	                		list.add(entry);
	            		history = history.substring(history.indexOf("/")+1);
	            	}	               
	            	break; 
	           //按所有的查询
	            case R.id.tv_3: 
	            	for(int j = 0;j<len;j++){
	            		entry= history.substring(0, history.indexOf("/"));
	            		list.add(entry);
	            		history = history.substring(history.indexOf("/")+1);
	            	}
	            	break; 
        	}   
			// If no adapter exists because the history was empty at creation, the refilled list is
			// not shown and only the empty view changes.
			if (adapter != null)
				adapter.notifyDataSetChanged();
			if (list.size() == 0) {
				nofind.setVisibility(View.VISIBLE);
			} else {
				nofind.setVisibility(View.GONE);
			}
        }   
    }; 
	
	AdapterView.OnItemClickListener clickListener=new AdapterView.OnItemClickListener() 
	{
		//实现onItemClick方法
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	ConnectivityManager connectivityManager;//网络管理
			NetworkInfo info;
        	connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE); 
			info = connectivityManager.getActiveNetworkInfo();
			// With no active or available network, a toast is shown and the adapter is rebuilt
			// instead of opening the result screen.
			if ((connectivityManager == null) || (info == null) || (!info.isAvailable())) {
				Utility.showToast(SearchExpressHistoryActivity.this, "网络连接不上,要不您等会再试试!");
				adapter = new SearchExpressHistoryAdapter(SearchExpressHistoryActivity.this,
						list,false,-1);
	    		lv.setAdapter(adapter);
			}
			else{
				TextView firm_name = (TextView) view.findViewById(R.id.tv_findexpresshistory_item_firmname);
				TextView order = (TextView) view.findViewById(R.id.tv_findexpresshistory_item_order);	
				String firmname = firm_name.getText().toString();
				// The company code comes from the firm name view's tag, not its text.
				String com_cd = firm_name.getTag().toString();
				String express_no = order.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("expressfirmName", firmname);
				// The extra named express_no carries the company code, and order_number carries
				// the tracking number.
				intent.putExtra("express_no", com_cd);
				intent.putExtra("order_number", express_no);
				// position indexes the current, possibly filtered, list, which is passed along
				// whole; the cast holds because list is created as an ArrayList.
				intent.putExtra("index_find", position);
				intent.putStringArrayListExtra("list", (ArrayList<String>)list);
				intent.setClass(getApplicationContext(), SearchExpressResultActivity.class);
				startActivity(intent);
			}
        }
    };
    
	//删除事件
	AdapterView.OnItemClickListener delListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView firm_name = (TextView) view
					.findViewById(R.id.tv_findexpresshistory_item_firmname);
			TextView order = (TextView) view
					.findViewById(R.id.tv_findexpresshistory_item_order);
			ImageView iv = (ImageView) view
					.findViewById(R.id.iv_findbranch_item);
			String com = firm_name.getTag().toString();
			String express_no = order.getText().toString();
			String key = com+"-"+express_no;
		}
	};
	
//长按监听
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			TextView firm_name = (TextView) view
					.findViewById(R.id.tv_findexpresshistory_item_firmname);
			TextView order = (TextView) view
					.findViewById(R.id.tv_findexpresshistory_item_order);
			String com = firm_name.getTag().toString();
			String express_no = order.getText().toString();
			// The position is saved too, but deletion finds the record by company code and number
			// instead.
			delete_index=position;
			delete_com=com;
			delete_express_no=express_no;
			// The dialog title joins the company's display name and the number; its buttons report
			// to dialogListener, which reads the fields just set.
			dialog= new DeleteDialog(SearchExpressHistoryActivity.this, AllInterface.getExpressName(com)+"  "+express_no, "删除该记录",dialogListener);
			dialog.show();
			// Returning true consumes the long press, so the tap listener does not also open the
			// result screen.
			return true;
		}
	};
	
}
