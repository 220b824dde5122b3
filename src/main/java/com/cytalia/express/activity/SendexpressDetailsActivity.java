/*
 * Shows one sent-parcel order and lets the sender act on it according to the order's status.
 * onCreate reads the order id, builds ExpressSend and CourierComment around one shared handler and
 * requests the details. Each reply comes back as a Message on that handler, which fills the page,
 * shows a toast or opens another screen. loading stores the courier id, nickname and sender mobile
 * in fields that later clicks and the COMPLETE_OK branch read, so those actions depend on the
 * details having arrived first. Completing an order goes through a scan screen, and
 * onActivityResult sends the scanned number back to the server.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.CourierComment;
import com.cytalia.express.action.ExpressSend;
import com.cytalia.express.entity.SendExpressInfo;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.LevelCustomView;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SendexpressDetailsActivity extends Activity implements View.OnClickListener{
	private ExpressSend expressSend;
	private CourierComment courierComment;
	private long orderId;
	private TextView tv_orderNO,tv_createTime,tv_sendUsername,tv_sendMobile,tv_sendDetailAddr,tv_receiveUsername,tv_receiveMobile,tv_receiveDetailAddr,tv_postName,tv_weight,tv_remark,tv_courierName,tv_courierCom,tv_courierOrders,tv_sendexpress_orderNum,tv_sendexpress_orderstatus;
	private LevelCustomView lcv_sendexp;
	private Button b_urge;
	private Button b_complete;
	private Button b_send_message;
	private Button b_cancel;
	private ImageView iv_head;
	private String courier_id,expressNo,courier_nicheng,send_moblie;
	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper. Replies
	 * from both ExpressSend and CourierComment are dispatched here by msg.what, which lets each
	 * case touch views directly.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				// 取消成功
				case ExpressSend.CANCEL_OK:
					Utility.showToast(SendexpressDetailsActivity.this, "成功取消该订单了");
					finish();
					break;
				// 今天取消次数已达上限,取消失败
				case ExpressSend.CANCEL_NG:
					Utility.showToast(SendexpressDetailsActivity.this, "今天已经取消两次了 不能再取消了哦");
					break;
				// 系统异常
				case 500:
					Utility.showToast(SendexpressDetailsActivity.this,getResources().getString(R.string.e_system_exception));
					break;
				case ExpressSend.GET_DETAIL_OK:
					loading((SendExpressInfo) msg.obj);
					break;
				case ExpressSend.COMPLETE_OK:
					// expressNo is set in onActivityResult before the completion request is sent,
					// and courier_id and send_moblie are set earlier by loading. finish() closes
					// this screen so that going back does not return to an order that is already
					// complete.
					SendexpressDetailsActivity.this
					.startActivity(new Intent()
							.putExtra("expressNo", expressNo)
							.putExtra("courier_id", courier_id)
							.putExtra("send_moblie", send_moblie)
							.setClass(
									SendexpressDetailsActivity.this,
									CommentActivity.class));
					finish();
					break;
				case ExpressSend.COMPLETE_NG:
					// msg.obj is read as a String. Only the two exact status strings get specific
					// toasts. Any other value, including null, falls through to the generic toast,
					// because equals on a literal never throws.
					String str = (String)msg.obj;
					if("STSTUS Advance".equals(str))
						Utility.showToast(SendexpressDetailsActivity.this,"非法操作 订单已经发出");
					else if("STSTUS Backward".equals(str))
						Utility.showToast(SendexpressDetailsActivity.this,"订单还未受理 不能完成取件");
					else
						Utility.showToast(SendexpressDetailsActivity.this, "叮叮 这不科学啊！！");
					break;

				case ExpressSend.PRESS_OK:
					Utility.showToast(SendexpressDetailsActivity.this,getResources().getString(R.string.order_press_msg));
					break;
				case CourierComment.GET_STAR_OK:
					// The star level comes as a numeric string; for example "4" becomes
					// setLevel(4).
					lcv_sendexp.setLevel(Integer.parseInt((String) msg.obj));
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendexpress_details);
		tv_orderNO=(TextView)findViewById(R.id.tv_orderNO);
		tv_createTime=(TextView)findViewById(R.id.tv_createTime);
		tv_sendUsername=(TextView)findViewById(R.id.tv_sendUsername);
		tv_sendMobile=(TextView)findViewById(R.id.tv_sendMobile);
		tv_sendDetailAddr=(TextView)findViewById(R.id.tv_sendDetailAddr);
		tv_receiveUsername=(TextView) findViewById(R.id.tv_receiveUsername);
		tv_receiveMobile=(TextView) findViewById(R.id.tv_receiveMobile);
		tv_receiveDetailAddr=(TextView) findViewById(R.id.tv_receiveDetailAddr);
		tv_postName=(TextView) findViewById(R.id.tv_postName);
		tv_weight=(TextView) findViewById(R.id.tv_weight);
		tv_remark=(TextView) findViewById(R.id.tv_remark);
		tv_courierName=(TextView) findViewById(R.id.tv_courierName);
		tv_courierCom=(TextView) findViewById(R.id.tv_courierCom);
		tv_courierOrders=(TextView) findViewById(R.id.tv_courierOrders);
		tv_sendexpress_orderNum=(TextView) findViewById(R.id.tv_sendexpress_orderNum);
		tv_sendexpress_orderstatus=(TextView) findViewById(R.id.tv_sendexpress_orderstatus);
		b_urge=(Button)findViewById(R.id.b_urge);
		b_send_message=(Button)findViewById(R.id.b_send_message);
		b_complete=(Button)findViewById(R.id.b_complete);
		b_cancel=(Button)findViewById(R.id.b_cancel);
		iv_head=(ImageView)findViewById(R.id.iv_head);
		lcv_sendexp=(LevelCustomView) findViewById(R.id.lcv_sendexp);
		// The caller must pass the id as a String extra. It is converted to a long here and reused
		// by every later request.
		orderId=Long.valueOf(getIntent().getStringExtra("orderId"));
		expressSend=new ExpressSend(this,handler);
		courierComment = new CourierComment(SendexpressDetailsActivity.this,
				handler);
		setListener();
		// The request is asynchronous, and the page is filled only when GET_DETAIL_OK arrives.
		// Until then courier_id, courier_nicheng and send_moblie are null.
		expressSend.getDetails(orderId);
	}
	
	/**
	 * 填充页面
	 * @param sendexpressDetails
	 */
	public void loading(SendExpressInfo sendexpressDetails){
		// The id is kept as a string by concatenation, for example 42 becomes "42". It is parsed
		// back to a long for getStar below and passed as a string extra to other screens.
		courier_id=sendexpressDetails.getCourierId()+"";
		courier_nicheng=sendexpressDetails.getCourierName();
		send_moblie=sendexpressDetails.getSendMobile();
		Integer orderStatus = sendexpressDetails.getOrderStatus();
		// All four buttons are hidden first so that only the ones the switch enables are shown.
		// Status 1 shows urge, message and cancel. Status 2 shows urge, complete and cancel.
		// Statuses 3 to 7 show only message, and any other value shows no button. Status 4 sets no
		// status text, so the label keeps whatever it had.
		b_urge.setVisibility(View.GONE);
		b_send_message.setVisibility(View.GONE);
		b_cancel.setVisibility(View.GONE);
		b_complete.setVisibility(View.GONE);
		switch (orderStatus) {
		case 1:
			b_urge.setVisibility(View.VISIBLE);
			b_send_message.setVisibility(View.VISIBLE);
			b_cancel.setVisibility(View.VISIBLE);
			tv_sendexpress_orderstatus.setText("订单状态：待受理");
			break;
		case 2:
			b_urge.setVisibility(View.VISIBLE);
			b_complete.setVisibility(View.VISIBLE);
			b_cancel.setVisibility(View.VISIBLE);
			tv_sendexpress_orderstatus.setText("订单状态：待取件");
			break;
		case 3:
			b_send_message.setVisibility(View.VISIBLE);
			tv_sendexpress_orderstatus.setText("订单状态：已完成");
			break;
		case 4:
			b_send_message.setVisibility(View.VISIBLE);
			break;
		case 5:
			b_send_message.setVisibility(View.VISIBLE);
			tv_sendexpress_orderstatus.setText("订单状态：已取消");
			break;
		case 6:
			b_send_message.setVisibility(View.VISIBLE);
			tv_sendexpress_orderstatus.setText("订单状态：已取消 (快递员不接单)");
			break;
		case 7:
			b_send_message.setVisibility(View.VISIBLE);
			tv_sendexpress_orderstatus.setText("订单状态：已取消 (系统自动取消)");
			break;
		default:
			break;
		}
		// The tracking number is shown only for status 3. For every other status the field is
		// cleared.
		if (orderStatus == 3) {
			tv_sendexpress_orderNum.setText("运单号：" + sendexpressDetails.getExpressNo());
		} else {
			tv_sendexpress_orderNum.setText("");
		}
		tv_createTime.setText("下单时间："+Utility.getDTime(sendexpressDetails.getCreateTime()));
		tv_orderNO.setText("订单号："+sendexpressDetails.getId());
		tv_sendUsername.setText(sendexpressDetails.getSendUsername());
		tv_sendMobile.setText(sendexpressDetails.getSendMobile());
		// District and detail address are joined with no separator.
		tv_sendDetailAddr.setText(sendexpressDetails.getSendDistrict()+sendexpressDetails.getSendDetailAddr());
		tv_receiveUsername.setText(sendexpressDetails.getReceiveUsername());
		tv_receiveMobile.setText(sendexpressDetails.getReceiveMobile());
		tv_receiveDetailAddr.setText(sendexpressDetails.getReceiveDistrict()+sendexpressDetails.getReceiveDetailAddr());
		tv_postName.setText(sendexpressDetails.getPostName());
		tv_weight.setText(sendexpressDetails.getWeight()+"KG");
		tv_remark.setText(sendexpressDetails.getRemark());
		tv_courierName.setText(sendexpressDetails.getCourierName());
		tv_courierCom.setText(sendexpressDetails.getCourierCom());
		tv_courierOrders.setText(sendexpressDetails.getCourierOrders()+"单");
		setTouXiang(sendexpressDetails.getCourierId());
		// The star rating arrives later on the handler as GET_STAR_OK.
		courierComment.getStar(Long.parseLong(courier_id));
	}
	
	/**
	 * @Description 设置头像的方法
	 */
	private void setTouXiang(long user_id) {
		iv_head.setImageBitmap(getTouxiang(user_id));
	}
	
	/**
	 * 获取该用户的头像
	 */
	public Bitmap getTouxiang(long user_id) {
		Bitmap bitmap;
		// Avatars are cached on external storage as user_<id>.jpg, for example user_42.jpg. The
		// same file path is both the cache lookup and the download target.
		String touxiangDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wode/touxiang/";
		String user = "user_" + user_id + ".jpg";
		File f = new File(touxiangDir, user);
		// A cached file is decoded at once. Otherwise a download to the cache path starts, and the
		// default courier icon is returned right away. onSuccess then swaps in the real image, and
		// later visits find the file.
		if (f.exists()) {
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		} else {
			FinalHttp finalHttp = new FinalHttp();
			String imgurl = "http://203.0.113.10/upload/image/touxiang/" + user;
			finalHttp.download(imgurl, f.getAbsolutePath(),
					new AjaxCallBack<File>() {

						@Override
						public void onLoading(long count, long current) {
							// Only delegates to the base class; no progress is shown.
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(File f) {
							super.onSuccess(f);
							iv_head.setImageBitmap(BitmapFactory.decodeFile(f
									.getAbsolutePath()));
						}
					});
			bitmap = BitmapFactory
					.decodeResource(getResources(),
							R.drawable.icon_findexpresscall_counterman);
		}
		return bitmap;
	}
	/**
	 * 注册监听
	 */
	private void setListener() {
		b_urge.setOnClickListener(this);
		b_send_message.setOnClickListener(this);
		b_complete.setOnClickListener(this);
		b_cancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Urge and cancel only send requests, and their outcomes come back through the handler as
		// PRESS_OK, CANCEL_OK or CANCEL_NG.
		switch (v.getId()) {
		// 催单
		case R.id.b_urge:
			expressSend.press(orderId);
			break;
		// 扫描运单号完成订单
		case R.id.b_complete:
			Intent intent = new Intent();
			intent.setClass(SendexpressDetailsActivity.this,
					CaptureActivity.class);
			// Request code 1 is the value onActivityResult checks for before completing the order.
			startActivityForResult(intent, 1);
			break;
		// 联系快递员
		case R.id.b_send_message:
			Intent chatIntent = new Intent();
			// Both extras are null if the details have not loaded yet.
			chatIntent.putExtra("courier_id", courier_id);
			chatIntent.putExtra("courier_nicheng", courier_nicheng);
			chatIntent.setClass(v.getContext(), ChatActivity.class);
			startActivity(chatIntent);
			break;
		// 取消订单
		case R.id.b_cancel:
			expressSend.cancel(orderId);
			break;
		default:
			break;
		}
	}
	/**
	 * Closes the screen. The View parameter gives it the signature Android requires for a click
	 * handler named in a layout.
	 */
	public void back(View v){
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 1 is used, so a cancelled scan leaves the order
		// unchanged. The "result" extra is stored in expressNo, which the COMPLETE_OK branch
		// forwards to CommentActivity.
		if (resultCode == RESULT_OK && requestCode == 1) {
			expressNo = data.getExtras().getString("result");
			expressSend.complete(orderId,expressNo);
		}
	}
}
