/*
 * Shows the user's sent-express orders in a list and lets them act on one order at a time.
 * ExpressSend loads records into the shared datas list and reports back through handler, which
 * creates or refreshes the adapter. Tapping a row copies its ids into activity fields and expands
 * its action panel, and the panel buttons then read those fields. Completing an order goes through
 * a scan screen (request 1), ExpressSend.complete, the COMPLETE_OK message and CommentActivity.
 * The details screen also uses COMMENT_RESULT, and a non-OK return with that code reloads datas;
 * touch scrolling collapses every panel.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.ExpressSend;
import com.cytalia.express.entity.SendExpressInfo;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SendrecordActivity extends Activity implements OnScrollListener {

	private ListView lv_sendrecord;

	private SendrecordAdapter sendrecoredAdapter;
	private SharedPreferences shared;

	private ExpressSend expressSend;

	public void back(View v) {
		finish();
	}

	/**
	 * Receives ExpressSend results by msg.what on the main thread; the adapter that the click and
	 * scroll code refreshes is only created here, on the first LOAD_RECORD_OK.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ExpressSend.LOAD_RECORD_OK: 
				
				// The adapter reads datas directly, so it is built once on the first successful
				// load and later loads only need a refresh.
				if (sendrecoredAdapter == null) {

					sendrecoredAdapter = new SendrecordAdapter();
					lv_sendrecord.setAdapter(sendrecoredAdapter);
				} else {
					sendrecoredAdapter.notifyDataSetChanged();
				}
				
				
				break; 
			// Code 500 shows the system-exception text from resources.
			case 500:
				Utility.showToast(SendrecordActivity.this,
						getResources()
								.getString(R.string.e_system_exception));
				break;
			case ExpressSend.PRESS_OK:
				Utility.showToast(SendrecordActivity.this,
						getResources().getString(R.string.order_press_msg));
				break;
			case ExpressSend.PRESS_NG:
				Utility.showToast(SendrecordActivity.this, "我们已经催过快递哥了，请耐心等候哟");
				break;
			case ExpressSend.COMPLETE_OK:
				// Sends expressNo from the scan result together with the courier fields of the
				// last tapped row; CommentActivity is started with COMMENT_RESULT, so a non-OK
				// return from it triggers a reload.
				startActivityForResult(new Intent()
				.putExtra("expressNo", expressNo)
				.putExtra("courier_id", courier_id)
				.putExtra("send_moblie", send_moblie)
						.setClass(SendrecordActivity.this,
								CommentActivity.class),
						COMMENT_RESULT);  
				break;
				
			case ExpressSend.COMPLETE_NG: 
			// msg.obj carries a status string; two exact values get their own messages, and any
			// other value is appended to a generic toast.
			String status = (String) msg.obj;
			if("STSTUS Advance".equals(status))
			{
				Utility.showToast(SendrecordActivity.this,"非法操作 订单已经发出");
			}
			else if("STSTUS Backward".equals(status))
			{
				Utility.showToast(SendrecordActivity.this,"订单还未受理 不能完成取件");
			}
			else
			{
				Utility.showToast(SendrecordActivity.this,"叮叮 这不科学啊！！"+status);
			}
				
				break;
			}
			
		}

		;
	};

	/**
	 * Filled by ExpressSend.loading and read by the adapter by position, so both must see the same
	 * list instance.
	 */
	private List<SendExpressInfo> datas = new ArrayList<SendExpressInfo>();
/**
 * orderId, courier_id, courier_nicheng and send_moblie hold the last tapped row's values; the row
 * buttons read these fields rather than the data of their own row.
 */
private String orderId = null;
private String courier_id = null; 
private String courier_nicheng = null; 
private String send_moblie = null; 
	/**
	 * Position of the last tapped row, -1 until the first tap; it decides whether a tap expands a
	 * new row or toggles the same one.
	 */
	private int itemIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_record);

		lv_sendrecord = (ListView) this.findViewById(R.id.lv_sendrecord);

		shared = getSharedPreferences("config", Context.MODE_PRIVATE); 
		
		// The handler is passed in so ExpressSend can post its results back; loading starts only
		// after the listeners are set.
		expressSend = new ExpressSend(this,handler);
		setListener();

		expressSend.loading(datas); 
		
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		lv_sendrecord.setOnScrollListener(this);

		lv_sendrecord.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Every tap, even one that collapses a panel, overwrites the selected-order fields
				// with this row's values.
				SendExpressInfo sei = datas.get(position);
				orderId = sei.getId() +""; 
				courier_id = sei.getCourierId() +""; 
				courier_nicheng = sei.getCourierName();
				send_moblie = sei.getSendMobile();
				Integer orderStatus = Integer.valueOf(sei.getOrderStatus().intValue());
			
				int size = datas.size();
				// A tap on a new row collapses all others and expands it. Example: taps on rows 2,
				// 2, 2 give expanded, collapsed, expanded; a later tap on row 4 collapses row 2
				// and expands row 4.
				if(itemIndex != position)
				{
					itemIndex = position;
					for (int i = 0; i < size; i++) {
						if(i != position){
							datas.get(i).setShowOrHide(false);
						}
					}
					sei.setShowOrHide(true); 
					sendrecoredAdapter.notifyDataSetChanged();
					// When the tapped row is the last one, the list is moved to its last item at
					// top offset 0 so the newly shown panel is brought into view.
					if(position == size -1)
					lv_sendrecord.setSelectionFromTop(lv_sendrecord.getCount()-1, 0);
					return;
				}
				
				// Same row as the previous tap: flip its panel.
				if(sei.isShowOrHide())
				{
					sei.setShowOrHide(false);
				}else
				{
					sei.setShowOrHide(true);
				}
				sendrecoredAdapter.notifyDataSetChanged();
				
				if(position == size -1)
				lv_sendrecord.setSelectionFromTop(lv_sendrecord.getCount()-1, 0);

			}
		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Only SCROLL_STATE_TOUCH_SCROLL acts; idle and fling leave the panels as they are.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动时候，关闭催单，取件
		
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

			// Clearing orderId drops the selection, but itemIndex keeps its value, so tapping the
			// same row after a scroll takes the toggle branch and reopens it.
			orderId = null;
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				datas.get(i).setShowOrHide(false);
			}
			sendrecoredAdapter.notifyDataSetChanged();
			break; 
		case OnScrollListener.SCROLL_STATE_FLING:

			break;
		default:
			break;
		}
		
	}

	
	/**
	 * Request code shared by CommentActivity and SendexpressDetailsActivity.
	 */
	private static final Integer COMMENT_RESULT = 100; 
	
	private String  expressNo = null;
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the CaptureActivity scan; its "result" extra becomes expressNo and the
		// order is completed with orderId parsed as a long, so orderId must still hold the row's
		// id when the scan returns.
		if (resultCode ==  RESULT_OK) {
			switch (requestCode) {
			case 1: 
				Bundle bundle = data.getExtras();
				expressNo = bundle.getString("result");
				expressSend.complete(Long.parseLong(orderId), expressNo);  
				
				break;

			default:
				break;
			}
		}else if(requestCode == COMMENT_RESULT)
		{
			expressSend.loading(datas); 
		}
	}

	/**
	 * Binds datas by position; getCount follows datas.size(), so calling notifyDataSetChanged
	 * after any change to datas is enough to redraw.
	 */
	class SendrecordAdapter extends BaseAdapter {
		 
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		} 

		/**
		 * Caches the views of one inflated row so recycled rows skip findViewById.
		 */
		class Holder {
			public TextView tv_orderNo;
			public TextView tv_brand; 
			public TextView tv_createTime;
			public TextView tv_getexpress_item_getaddress;

			public TextView tv_getexpress_item_getName;
			public TextView tv_getexpress_item_sendtoaddress; 
			public TextView tv_getexpress_item_sendName;
			public TextView tv_sendrecorditem_waitgetexp; 
			public ImageView iv_sendrecorditem_urge;
			public ImageView iv_sendrecorditem_finish;
			public View waitgetexp;
			public LinearLayout ll_sendrecord_item;
			
			public Button v_send_message; 
			public Button v_complete; 
			public Button v_details; 
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// New rows are inflated and their views cached in the tag; recycled rows reuse that
			// holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(SendrecordActivity.this,
						R.layout.sendrecord_item, null);
				holder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
				holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand); 
				holder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime); 
				holder.tv_getexpress_item_getaddress = (TextView)convertView.findViewById(R.id.tv_getexpress_item_getaddress);
				holder.tv_getexpress_item_getName = (TextView)convertView.findViewById(R.id.tv_getexpress_item_getName);
				holder.tv_getexpress_item_sendtoaddress = (TextView)convertView.findViewById(R.id.tv_getexpress_item_sendtoaddress);
				holder.tv_getexpress_item_sendName = (TextView)convertView.findViewById(R.id.tv_getexpress_item_sendName);
				holder.tv_sendrecorditem_waitgetexp = (TextView)convertView.findViewById(R.id.tv_sendrecorditem_waitgetexp);
				holder.iv_sendrecorditem_urge = (ImageView)convertView.findViewById(R.id.iv_sendrecorditem_urge);
				holder.iv_sendrecorditem_finish = (ImageView)convertView.findViewById(R.id.iv_sendrecorditem_finish);
				holder.waitgetexp = convertView.findViewById(R.id.waitgetexp);
				holder.ll_sendrecord_item = (LinearLayout)convertView.findViewById(R.id.ll_sendrecord_item);
				holder.v_send_message = (Button)convertView.findViewById(R.id.v_send_message);
				holder.v_complete = (Button)convertView.findViewById(R.id.v_complete); 
				holder.v_details = (Button)convertView.findViewById(R.id.v_details); 
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final SendExpressInfo info = datas.get(position);

			// Listeners are set on every bind because rows are recycled; all three buttons act
			// only once a row has been tapped (courier_id set) and use the fields of that tapped
			// row.
			holder.v_send_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(courier_id != null)
					{
						 Intent in = new Intent();
						 in.putExtra("courier_id", courier_id);
						 in.putExtra("courier_nicheng", courier_nicheng); 
						 in.setClass(v.getContext(), ChatActivity.class); 
						 startActivity(in); 
					}
				}
			});
			holder.v_complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					 
					if(courier_id != null)
					{
						 Intent complete_in = new Intent();
						 // Request code 1 routes the scan result to the completion branch of
						 // onActivityResult.
						 complete_in.setClass(SendrecordActivity.this, CaptureActivity.class); 
						 startActivityForResult(complete_in, 1);
						 
					}
				}
			});
			holder.v_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
					if(courier_id != null)
					{
						startActivityForResult(new Intent().setClass(v.getContext(), SendexpressDetailsActivity.class)   
								.putExtra("orderId", orderId), COMMENT_RESULT);  
							
					}
				}
			});
			
			holder.tv_orderNo.setText(info.getId() +"");
			holder.tv_brand.setText(AllInterface.getExpressName(info.getBrand()));
			
			
			
			String createTime = Utility.getDTime(info.getCreateTime());
			holder.tv_createTime.setText(createTime);
			holder.tv_getexpress_item_getaddress.setText(Utility.getCity(info
					.getReceiveDistrict()));
			holder.tv_getexpress_item_getName.setText(info.getReceiveUsername());
			holder.tv_getexpress_item_sendtoaddress.setText(Utility.getCity(info
					.getSendDistrict()));
			holder.tv_getexpress_item_sendName.setText(info.getSendUsername());
			// The panel shows only for a row whose flag the click or scroll handlers left true.
			if(info.isShowOrHide()){
				holder.ll_sendrecord_item.setVisibility(View.VISIBLE);
			}else
			{
				holder.ll_sendrecord_item.setVisibility(View.GONE);
			}
			Integer orderStatus = info.getOrderStatus();
			// The three buttons are made visible before the status switch so a recycled row does
			// not keep a button hidden by its earlier status.
			holder.v_send_message.setVisibility(View.VISIBLE); 
			holder.v_complete.setVisibility(View.VISIBLE); 
			holder.v_details.setVisibility(View.VISIBLE); 
			// Statuses 1 to 4 each pick a label and icons, and any other value is shown as
			// cancelled with the cancel icon; only status 2 shows the urge icon and keeps the
			// complete button.
			switch (orderStatus) {
			case 1:
				holder.tv_sendrecorditem_waitgetexp.setText("待受理");
				holder.tv_sendrecorditem_waitgetexp.setVisibility(View.VISIBLE);
				
				holder.iv_sendrecorditem_urge.setVisibility(View.GONE);
				holder.iv_sendrecorditem_finish.setVisibility(View.GONE); 
				holder.v_complete.setVisibility(View.GONE); 
				break;
			case 2:
				holder.tv_sendrecorditem_waitgetexp.setText("等待取件");
				holder.tv_sendrecorditem_waitgetexp.setVisibility(View.VISIBLE); 
				
				holder.iv_sendrecorditem_urge.setVisibility(View.VISIBLE);
				holder.iv_sendrecorditem_finish.setVisibility(View.GONE);
				// The row's info travels in the icon's tag, so the click reads the item bound to
				// that view at that moment.
				holder.iv_sendrecorditem_urge.setTag(info);
				holder.iv_sendrecorditem_urge.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						SendExpressInfo obj = (SendExpressInfo) v.getTag();
						if(obj == null ) return ;
						Integer orderStatus = obj.getOrderStatus();
						// The status is checked again at click time; the press result comes back
						// to the handler as PRESS_OK or PRESS_NG.
						if(Integer.valueOf(orderStatus) == 2){
							expressSend.press(obj.getId());
							
						}
					}
				});
				break;
			case 3:
				holder.tv_sendrecorditem_waitgetexp.setText("已发出");
				holder.tv_sendrecorditem_waitgetexp.setVisibility(View.GONE);
				
				holder.iv_sendrecorditem_urge.setVisibility(View.GONE); 
				holder.iv_sendrecorditem_finish.setVisibility(View.VISIBLE); 
				holder.iv_sendrecorditem_finish.setImageResource(R.drawable.finish_icon);
				holder.v_complete.setVisibility(View.GONE);  
				break;
			case 4: 
				holder.tv_sendrecorditem_waitgetexp.setText("已关闭");
				holder.tv_sendrecorditem_waitgetexp.setVisibility(View.VISIBLE);
				
				holder.iv_sendrecorditem_urge.setVisibility(View.GONE); 
				holder.iv_sendrecorditem_finish.setVisibility(View.GONE); 
				holder.v_complete.setVisibility(View.GONE);  
				break;
			default: 
				holder.tv_sendrecorditem_waitgetexp.setText("已取消");
				holder.tv_sendrecorditem_waitgetexp.setVisibility(View.GONE);
				
				holder.iv_sendrecorditem_urge.setVisibility(View.GONE); 
				holder.iv_sendrecorditem_finish.setVisibility(View.VISIBLE); 
				holder.iv_sendrecorditem_finish.setImageResource(R.drawable.cancel_icon);
				holder.v_complete.setVisibility(View.GONE);  
				break;
			}
			
			return convertView;
		}

	}
	/** 表示用户点击了返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press opens MainActivity with tab 2 and closes this screen instead of only
		// returning.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(SendrecordActivity.this,
					MainActivity.class);
			intent.putExtra("tab", 2);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
