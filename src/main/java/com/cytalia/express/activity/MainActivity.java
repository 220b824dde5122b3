/*
 * Main tab screen with three pages: express search, sending, and more. onCreate reads the starting
 * tab from the intent and registers a receiver for "show_menotify". It resets both stored
 * notification counts to "0" and builds the tabs in setAll. It then registers push on a background
 * thread and checks for updates. Tab icons are swapped by hand: the selected page gets its _2
 * drawable and the others get _1, first from the intent's tab value and then on each tab change.
 * The receiver forwards broadcasts to the handler as LOAD messages, and onDestroy unregisters it.
 */
package com.cytalia.express.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.cytalia.express.R;
import com.cytalia.express.action.PersonAction;

/**
 * 整个软件的总入口 主要包含我的快递、发快递、还有更多三个分页
 */
public class MainActivity extends TabActivity {
	private TabHost myTabHost;
	private TabWidget tabWidget;
	private ImageView image_more_notify;
	private ImageView image_findbranch_notify;
	/**
	 * Message code the broadcast receiver sends to the handler.
	 */
	private final int LOAD = 0;
	private String ly_count, ts_count;
	private String user_id;
	private SharedPreferences sp;
	private int tab;
	private String result;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_main);
		// 拿到外界传递过来的tab值
		this.tab = getIntent().getIntExtra("tab", 0);
		// 广播注册
		registerBoradcastReceiver();
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// 设置快递员提醒消息为0
		SharedPreferences.Editor editor = sp.edit();
		// Both counts are stored as strings, and show_notify treats "0" as nothing pending.
		editor.putString("ptliuyan_notify", "0");
		editor.putString("tousu_notify", "0");
		editor.commit();
		// setup控件
		setAll();
		// 注册极光接口
		new Thread(new Runnable() {
			public void run() {
				// Push registration runs on its own thread with the application context, keeping
				// it off the main thread during onCreate.
				PersonAction action = new PersonAction(getApplicationContext(),
						handler);
				action.regJgpush();
			}
		}).start();
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBoradcastReceiver in onCreate; without it the receiver would stay
		// registered after the activity is destroyed.
		unregisterReceiver(mBroadcastReceiver);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// LOAD comes from mBroadcastReceiver; for LOAD and 500 the switch only breaks.
			switch (msg.what) {
			case LOAD:

				break;
			case 500:
				break;
			}
		}
	};

	public void registerBoradcastReceiver() {
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// Only this action is delivered to mBroadcastReceiver.
		myIntentFilter.addAction("show_menotify");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 监听广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("show_menotify")) {
				Message m = new Message();
				m.what = LOAD;
				handler.sendMessage(m);
			}
		}
	};

	// 加入TabHost分页
	public void setAll() {
		// 得到tabWidget
		myTabHost = this.getTabHost();
		// Three indicators are inflated from the same layout, each with its own tab_image. The
		// numbering is reversed: indicator2 and tab_image_3 belong to the first tab, indicator3
		// and tab_image_1 to the third.
		tabWidget = myTabHost.getTabWidget();
		// 第一个分页
		LayoutInflater mInflater = LayoutInflater.from(this);
		View indicator2 = mInflater.inflate(R.layout.tabhost_widget, null);
		RelativeLayout thumbnail2 = (RelativeLayout) indicator2
				.findViewById(R.id.tab);
		final ImageView tab_image_3 = (ImageView) indicator2
				.findViewById(R.id.tab_image);
		tab_image_3.setImageDrawable(getResources().getDrawable(
				R.drawable.searchexpress_tab_2));
		// 第二个分页
		View indicator1 = mInflater.inflate(R.layout.tabhost_widget, null);
		RelativeLayout thumbnail1 = (RelativeLayout) indicator1
				.findViewById(R.id.tab);
		final ImageView tab_image_2 = (ImageView) indicator1
				.findViewById(R.id.tab_image);
		tab_image_2.setImageDrawable(getResources().getDrawable(
				R.drawable.sendexpress_tab_1));
		// 第三个分页
		View indicator3 = mInflater.inflate(R.layout.tabhost_widget, null);
		RelativeLayout thumbnail3 = (RelativeLayout) indicator3
				.findViewById(R.id.tab);
		final ImageView tab_image_1 = (ImageView) indicator3
				.findViewById(R.id.tab_image);
		// The notification badge is taken from the third indicator only.
		image_more_notify = (ImageView) indicator3.findViewById(R.id.tab_notify);
		tab_image_1.setImageDrawable(getResources().getDrawable(
				R.drawable.wode_tab_1));
		// 改变主页标签图片
		switch (tab) {
		// Cases follow the addTab order: 0 search, 1 send, 2 more. For tab 2, the search and send
		// icons get their _1 drawables and the more icon gets wode_tab_2.
		case 0:
			tab_image_3.setImageDrawable(getResources().getDrawable(
					R.drawable.searchexpress_tab_2));
			tab_image_2.setImageDrawable(getResources().getDrawable(
					R.drawable.sendexpress_tab_1));
			tab_image_1.setImageDrawable(getResources().getDrawable(
					R.drawable.wode_tab_1));
			break;
		case 1:
			tab_image_3.setImageDrawable(getResources().getDrawable(
					R.drawable.searchexpress_tab_1));
			tab_image_2.setImageDrawable(getResources().getDrawable(
					R.drawable.sendexpress_tab_2));
			tab_image_1.setImageDrawable(getResources().getDrawable(
					R.drawable.wode_tab_1));
			break;
		case 2:
			tab_image_3.setImageDrawable(getResources().getDrawable(
					R.drawable.searchexpress_tab_1));
			tab_image_2.setImageDrawable(getResources().getDrawable(
					R.drawable.sendexpress_tab_1));
			tab_image_1.setImageDrawable(getResources().getDrawable(
					R.drawable.wode_tab_2));
			break;
		}
		// 添加分页
		myTabHost.setup();
		// The expressno extra received by this activity is passed on to the search tab, and may be
		// null.
		myTabHost
				.addTab(myTabHost
						.newTabSpec("我的快递")
						.setIndicator(indicator2)
						.setContent(
								new Intent(this, SearchExpressActivity.class)
										.putExtra(
												"expressno",
												getIntent().getStringExtra(
														"expressno"))));
		myTabHost.addTab(myTabHost.newTabSpec("发快递")
				.setIndicator(indicator1)
				.setContent(new Intent(this, SendExpFragmentActivity.class)));
		myTabHost.addTab(myTabHost.newTabSpec("还有更多")
				.setIndicator(indicator3)
				.setContent(new Intent(this, MoreActivity.class)));
		// Selects the tab from the intent. TabHost ignores an index outside 0 to 2, leaving the
		// first tab shown with its default icons.
		myTabHost.setCurrentTab(tab);
		// The tags compared here must match the newTabSpec strings exactly, or a change leaves the
		// icons unchanged. Because the listener is attached after setCurrentTab, the initial icons
		// come from the switch above.
		myTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabId.equals("发快递")) {
					tab_image_3.setImageDrawable(getResources().getDrawable(
							R.drawable.searchexpress_tab_1));
					tab_image_2.setImageDrawable(getResources().getDrawable(
							R.drawable.sendexpress_tab_2));
					tab_image_1.setImageDrawable(getResources().getDrawable(
							R.drawable.wode_tab_1));
				} else if (tabId.equals("我的快递")) {
					tab_image_3.setImageDrawable(getResources().getDrawable(
							R.drawable.searchexpress_tab_2));
					tab_image_2.setImageDrawable(getResources().getDrawable(
							R.drawable.sendexpress_tab_1));
					tab_image_1.setImageDrawable(getResources().getDrawable(
							R.drawable.wode_tab_1));
				} else if (tabId.equals("还有更多")) {
					tab_image_3.setImageDrawable(getResources().getDrawable(
							R.drawable.searchexpress_tab_1));
					tab_image_2.setImageDrawable(getResources().getDrawable(
							R.drawable.sendexpress_tab_1));
					tab_image_1.setImageDrawable(getResources().getDrawable(
							R.drawable.wode_tab_2));
				}
			}
		});
	}

	/**
	 * Both counts default to "0" when missing. The badge is hidden only when both are "0"; for
	 * example "0" and "2" shows it.
	 */
	public void show_notify() {
		ly_count = sp.getString("ptliuyan_notify", "0");
		ts_count = sp.getString("tousu_notify", "0");
		// 显示
		if (ly_count.equals("0") && ts_count.equals("0")) {
			image_findbranch_notify.setVisibility(View.GONE);
		} else {
			// 显示
			image_findbranch_notify.setVisibility(View.VISIBLE);
		}
	}

}
