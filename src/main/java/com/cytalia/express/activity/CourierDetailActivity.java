/*
 * Shows a courier's profile from values passed in the launching Intent and loads the courier's
 * comments into a list nested in a scroll view. It offers collect, send, chat, invite and call
 * actions. onCreate creates PersonAction, CourierComment and Courier with the shared
 * actionHandler, then runs getControl before setListener and setData, which both use the views
 * that getControl finds. Results come back as message codes on actionHandler, which updates the
 * comment list, the collect icon and collection_num, or shows toasts. collection_num decides
 * whether a tap on the collect icon adds or removes the collection.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.Courier;
import com.cytalia.express.action.CourierComment;
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.adapter.MyCourierCommentAdatper;
import com.cytalia.express.entity.InviteCourier;
import com.cytalia.express.entity.UserCommentToCourierInfo;
import com.cytalia.express.util.DateUtils;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.LevelCustomView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 快递员主页
 * 
 * 
 */
public class CourierDetailActivity extends Activity implements View.OnClickListener {
	private Button b_send;
	private Button b_call;
	private Button b_invite;
	private Button b_send_news;
	private ImageView iv_mycourier_collect;
	private TextView title_name;
	private TextView tv_mycourier_name;
	private TextView tv_mycourier_tel;
	private TextView tv_mycourier_site;
	private TextView tv_mycourier_scope;
	private TextView tv_mycourier_des;
	private TextView tv_user_receiveCount;
	private ImageView iv_mycourier_applypaper;
	private ImageView title_back;
	private ImageView iv_mycourier_headpic;
	private ImageView iv_mycourier_company;
	private LevelCustomView lcv_level;
	private ListView lv_mycourier_usercomment;
	private ScrollView scrollView;

	/**
	 * Courier id from the "wangDianInfoId" extra, or -1 if it is absent. It is used for the avatar
	 * file name, the collection calls, chat and invite.
	 */
	private long user_id;
	private String user_name;
	private String user_phone;
	private String user_introduce;
	private String user_scope;
	private String user_expressname;
	private boolean isPaperUser;
	private String user_brand;
	/**
	 * The same list instance is passed to CourierComment.getVote and to the adapter, so once the
	 * load is reported the adapter shows whatever that call put into it.
	 */
	private List<UserCommentToCourierInfo> comments = new ArrayList<UserCommentToCourierInfo>();
	private MyCourierCommentAdatper adapter;
	private String address;
	private String district;
	private PersonAction personAction;
	private CourierComment courierComment;
	private Courier courier;
	private Integer service_times;// 累计服务单量
	private Integer score;
	/**
	 * A value above 0 means the courier is collected. It comes from the intent, becomes 1 after
	 * LOAD_COLLECT_OK and -1 after DELETE_COLLECT_OK, and so flips what the next collect tap does.
	 */
	private Integer collection_num;
	/**
	 * Any non-zero value hides the send and chat buttons and shows the invite button instead.
	 */
	private Integer user_isreg;
	private SharedPreferences sp;

	/** 创建Handler */
	Handler actionHandler = new Handler() {

		// Both the if chain and the switch below inspect msg.what. On LOAD_COMMENT_OK the adapter
		// is created once and only notified on later loads. The list height is recomputed after
		// each load so that the scroll view shows every comment.
		public void handleMessage(Message msg) {
			if (msg.what == 500) {
				Utility.showToast(CourierDetailActivity.this, getResources()
						.getString(R.string.e_system_exception));
			} else if (PersonAction.INVITE_OK == msg.what) {
				Utility.showToast(CourierDetailActivity.this, "邀请成功，下次您就可以跟他直接沟通了。");
			} else if (CourierComment.LOAD_COMMENT_OK == msg.what) {
				if (adapter == null) {
					adapter = new MyCourierCommentAdatper(
							CourierDetailActivity.this, comments);
					lv_mycourier_usercomment.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				setListViewHeightBasedOnChildren(lv_mycourier_usercomment);
			} else if (PersonAction.INVITE_NG == msg.what) {
				Utility.showToast(CourierDetailActivity.this,
						"今天您已经邀请过他了，等明天再试试吧，或者换一个人。");
			}
			switch (msg.what) {
			case Courier.DELETE_COLLECT_OK:
				iv_mycourier_collect.setImageResource(R.drawable.love2_icon);
				Utility.showToast(CourierDetailActivity.this, "取消成功");
				collection_num = -1;
				break;
			case Courier.LOAD_COLLECT_OK:
				iv_mycourier_collect.setImageResource(R.drawable.love1_icon);
				Utility.showToast(CourierDetailActivity.this, "收藏快递员成功");
				collection_num = 1;
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		personAction = new PersonAction(this, actionHandler);
		courierComment = new CourierComment(this, actionHandler);
		courier = new Courier(this, actionHandler);
		// 获取当前屏幕density
		float density = getResources().getDisplayMetrics().density;
		setContentView(R.layout.courier_detail);

		// These are the same "config" preferences that hold user_id, where an empty user_id means
		// not logged in.
		sp = getSharedPreferences("config",
				android.content.Context.MODE_PRIVATE);

		getControl();
		setListener();
		setData();
	}

	/**
	 * 获取控件
	 * 
	 * */
	private void getControl() {
		title_name = (TextView) findViewById(R.id.title_name);
		tv_mycourier_name = (TextView) findViewById(R.id.tv_mycourier_name);
		tv_mycourier_tel = (TextView) findViewById(R.id.tv_mycourier_tel);
		tv_mycourier_des = (TextView) findViewById(R.id.tv_mycourier_des);
		tv_mycourier_site = (TextView) findViewById(R.id.tv_mycourier_site);
		tv_mycourier_scope = (TextView) findViewById(R.id.tv_mycourier_scope);
		iv_mycourier_applypaper = (ImageView) findViewById(R.id.iv_mycourier_applypaper);
		iv_mycourier_headpic = (ImageView) findViewById(R.id.iv_mycourier_headpic);
		iv_mycourier_company = (ImageView) findViewById(R.id.iv_mycourier_company);
		iv_mycourier_collect = (ImageView) findViewById(R.id.iv_mycourier_collect);
		tv_user_receiveCount = (TextView) findViewById(R.id.tv_user_receiveCount);
		lcv_level = (LevelCustomView) findViewById(R.id.lcv_level);
		scrollView = (ScrollView) findViewById(R.id.sv_courierdetail);
		title_back = (ImageView) findViewById(R.id.title_back);
		lv_mycourier_usercomment = (ListView) findViewById(R.id.lv_mycourier_usercomment);
		b_send = (Button) findViewById(R.id.b_send);
		b_invite = (Button) findViewById(R.id.b_invite);
		b_call = (Button) findViewById(R.id.b_call);
		b_send_news = (Button) findViewById(R.id.b_send_news);
	}

	/****** 使用这种方式来解决 ScrollView 中嵌套的 listView 显示不全的问题 ********/
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure, so the list keeps its layout height.
		if (listAdapter == null) {
			return;
		}
		// Sums each row's natural height. Each row is built fresh with no convert view and
		// measured with measure(0, 0), which is an UNSPECIFIED spec, so each row reports its full
		// height.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		// Divider gaps are counted only between rows. For example, 3 rows of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304. With 0 rows, Math.max keeps the total at 0.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		/**
		 * listView.getDividerHeight()获取子项间分隔符占用的高度 params.height 最后得到整个ListView
		 * 完整显示需要的高度
		 */
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(0, listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returns the scroll view to its top each time the screen resumes.
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 设置数据，展示快递员信息
	 * */
	private void setData() {
		// All profile data comes from the launching Intent; only the comments and the avatar are
		// fetched. The defaults are id -1, service count 0, score 5, not collected and
		// registration flag 0.
		user_id = this.getIntent().getLongExtra("wangDianInfoId", -1);
		user_name = this.getIntent().getStringExtra("name");
		user_phone = this.getIntent().getStringExtra("phone");
		user_brand = this.getIntent().getStringExtra("brand");
		user_expressname = this.getIntent().getStringExtra("expressname");
		user_introduce = this.getIntent().getStringExtra("introduce");
		user_scope = getIntent().getStringExtra("scope");
		service_times = getIntent().getIntExtra("service_times", 0);
		score = getIntent().getIntExtra("score", 5);
		collection_num = getIntent().getIntExtra("collection_num", 0);
		user_isreg = getIntent().getIntExtra("isreg", 0);
		address = this.getIntent().getStringExtra("address");
		district = this.getIntent().getStringExtra("district");

		lcv_level.setLevel(score);
		if (collection_num > 0) {
			iv_mycourier_collect.setImageResource(R.drawable.love1_icon);
		} else {
			iv_mycourier_collect.setImageResource(R.drawable.love2_icon);
		}
		title_name.setText("快递员主页");

		// The id is turned into text here and parsed back to a long in setTouXiang.
		setTouXiang(user_id + "");
		tv_mycourier_name.setText(user_name);
		tv_mycourier_tel.setText(user_phone);
		// Introduction and scope are skipped when they are null or the literal text "null", so the
		// layout's own text stays.
		if (null != user_introduce && !"null".equals(user_introduce)) {
			tv_mycourier_des.setText(user_introduce);
		}

		if (user_isreg != 0) {
			iv_mycourier_applypaper
					.setImageResource(R.drawable.no_authenticationed_icon);
			b_send.setVisibility(View.GONE);
			b_send_news.setVisibility(View.GONE);
			b_invite.setVisibility(View.VISIBLE);
		}
		// Looks up a drawable field named "icon_" plus the brand by reflection. If no field
		// matches, the exception is caught and the company image stays as the layout set it.
		try {
			int id = R.drawable.class
					.getDeclaredField("icon_" + user_brand).getInt(null);
			iv_mycourier_company.setImageResource(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_mycourier_site.setText(user_expressname);
		isPaperUser = false;
		tv_user_receiveCount.setText("累计接单：" + service_times + "单");
		if (null != user_scope && !"null".equals(user_scope)) {
			tv_mycourier_scope.setText(user_scope);
		}
		// Starts loading comments into the shared list; completion arrives as LOAD_COMMENT_OK on
		// actionHandler.
		courierComment.getVote(comments, user_phone, user_id);
	}

	public void back(View view) {
		finish();
	}

	private void setTouXiang(String userId) {
		iv_mycourier_headpic.setImageBitmap(getTouxiang(Long
				.parseLong(userId)));
	}

	/**
	 * Returns the bundled default avatar at once and starts downloading user_<uid>.jpg into
	 * wode/touxiang on external storage. When the download succeeds, onSuccess decodes the saved
	 * file and puts it on the head image. The caller therefore gets the default image first, and
	 * the downloaded one may replace it later.
	 */
	public Bitmap getTouxiang(long uid) {
		File file0 = new File(Environment.getExternalStorageDirectory() // 获取根目录
				.getAbsolutePath()
				+ "/wode/touxiang/");
		File file = new File(file0, "user_" + uid + ".jpg");
		String url = "http://203.0.113.10/upload/image/touxiang/user_" + uid
				+ ".jpg";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.download(url, file.getAbsolutePath(),
				new AjaxCallBack<File>() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						iv_mycourier_headpic.setImageBitmap(BitmapFactory
								.decodeFile(t.getAbsolutePath()));
					}
				});

		return BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_findexpresscall_counterman);

	}

	private void setListener() {
		tv_mycourier_name.setOnClickListener(this);
		tv_mycourier_des.setOnClickListener(this);
		tv_mycourier_site.setOnClickListener(this);
		tv_mycourier_scope.setOnClickListener(this);
		iv_mycourier_applypaper.setOnClickListener(this);
		iv_mycourier_headpic.setOnClickListener(this);
		iv_mycourier_company.setOnClickListener(this);
		b_send.setOnClickListener(this);
		b_call.setOnClickListener(this);
		b_invite.setOnClickListener(this);
		b_send_news.setOnClickListener(this);
		iv_mycourier_collect.setOnClickListener(this);
	};

	/*******************************
	 * 监听事件
	 *****************************/
	public void onClick(View view) {
		Intent callIntent = null;
		switch (view.getId()) {
		case R.id.iv_mycourier_collect:
			// Above 0 removes the collection, otherwise one is added. The icon and collection_num
			// change only when the handler receives the result.
			if (collection_num > 0) {
				courier.cancelCollection(user_id + "");
			} else {
				courier.collection(user_id + "");
			}
			break;
		case R.id.b_send:
			// When not logged in, this opens LoginActivity. Otherwise it opens SendExpActivity
			// with the courier id, the user id, and the address and district from the launching
			// Intent.
			if (sp.getString("user_id", "").equals("")) {
				Intent loginIntent = new Intent();
				loginIntent.putExtra("service", "");
				loginIntent.setClass(view.getContext(), LoginActivity.class);
				view.getContext().startActivity(loginIntent);
			} else {
				Intent sendIntent = new Intent();
				sendIntent.putExtra("courierId", user_id);
				sendIntent.putExtra("userid",
						sp.getString("user_id", ""));
				sendIntent.putExtra("address", address);
				sendIntent.putExtra("district", district);
				sendIntent.setClass(view.getContext(),
						SendExpActivity.class);
				view.getContext().startActivity(sendIntent);
			}
			break;
		case R.id.b_send_news:
			Intent chatIntent = new Intent();
			// When not logged in, the same intent goes to LoginActivity with no extras. Otherwise
			// ChatActivity gets the courier id as text and the courier's name.
			if (sp.getString("user_id", "").equals("")) {
				chatIntent.setClass(this, LoginActivity.class);
			} else {
				chatIntent.putExtra("courier_id", user_id + "");
				chatIntent.putExtra("courier_nicheng", user_name);
				chatIntent.setClass(view.getContext(),
						ChatActivity.class);
			}
			this.startActivity(chatIntent);
			break;
		case R.id.b_invite:
			inviteCourier();
			break;
		case R.id.b_call:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			callIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + user_phone));
			view.getContext().startActivity(callIntent);
			break;
		}

	}

	/*******************************
	 * 邀请快递员
	 *****************************/
	public void inviteCourier() {
		// Builds the invite from the courier's id and phone and the current time. The user id is
		// set only when someone is logged in and is otherwise left unset. The result arrives as
		// INVITE_OK or INVITE_NG on actionHandler.
		InviteCourier ic = new InviteCourier();
		ic.setCourierId(user_id);
		ic.setPhoneNo(user_phone);
		ic.setCreateTime(DateUtils.GetAndroidNowTime());
		String strUserId = sp.getString("user_id", "");
		if (!"".equals(strUserId)) {
			ic.setUserId(Long.parseLong(strUserId));
		}
		personAction.inviteCourier(ic);
	}

}
