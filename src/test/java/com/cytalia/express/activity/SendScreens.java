package com.cytalia.express.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;
import com.cytalia.express.action.PersonAction;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Steps the send and courier screens share: log in, start the send tab, find rows and buttons. */
abstract class SendScreens extends AppTest {
	/** The phone's media scanner, which the camera intent's file output goes through. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	void login() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] what = { 0 };
		new PersonAction(a, new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				what[0] = msg.what;
			}
		}).login("13800000001", "123456");
		waitFor(() -> what[0] != 0);
	}

	/** One order to courier 张三 through the item screen, as the receiver screen hands it on; returns the toast or "". */
	String order(String receiver) throws Exception {
		Intent intent = new Intent().putExtra("courierId", 1001L).putExtra("userid", "10001").putExtra("sendname", "小明")
				.putExtra("sendMoblie", "13800000001").putExtra("sendDistrict", "北京市-海淀区").putExtra("sendDetailAddr", "中关村大街27号")
				.putExtra("receivename", receiver).putExtra("receiveMoblie", "13900000002")
				.putExtra("receiveDistrict", "上海市-浦东新区").putExtra("receiveDetailAddr", "世纪大道100号");
		SendExpPostActivity post = start(SendExpPostActivity.class, intent);
		((TextView) post.findViewById(R.id.postname)).setText("书");
		ShadowToast.reset();
		click(post, "提交");
		waitFor(() -> post.isFinishing() || toast() != null);
		return post.isFinishing() ? "" : toast();
	}

	/** Takes the scan screen its caller started through the camera's picture of a barcode, and hands its result back. */
	static void scan(Activity from, String code) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		Intent scanIntent = shadowOf(from).getNextStartedActivityForResult().intent;
		CaptureActivity capture = start(CaptureActivity.class, scanIntent);
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 120);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		ImageIO.write(img, "png", new File(Environment.getExternalStorageDirectory(), "wode/capture.jpg"));
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(from).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** The send tab as MainActivity specs it, after the location fix has reloaded its first list. */
	SendExpFragmentActivity sendTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag("发快递")).getContentAsIntent();
		return Robolectric.buildActivity(SendExpFragmentActivity.class, intent).setup().get();
	}

	/** Courier row i of the send tab: its panel's details, with the comments loaded. */
	CourierDetailActivity profile(SendExpFragmentActivity tab, int i) throws Exception {
		ListView lv = (ListView) tab.findViewById(R.id.lv);
		lv.performItemClick(row(lv, i), i, 0);
		row(lv, i).findViewById(R.id.ll_expcourieritem_details).performClick();
		CourierDetailActivity p = next(tab, CourierDetailActivity.class);
		waitFor(() -> ((ListView) p.findViewById(R.id.lv_mycourier_usercomment)).getAdapter() != null);
		return p;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent);
		}
		return start(type, intent);
	}

	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	static int count(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	static Button button(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static void click(Activity a, String text) {
		button(a.getWindow().getDecorView(), text).performClick();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
