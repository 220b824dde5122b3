/*
 * Runs a whole chat with a courier. The test logs in, opens ChatActivity from
 * CourierDetailActivity's send button, sends a text, records and sends a voice message, then
 * receives a text and a voice message as JPush broadcasts and plays the downloaded voice. Every
 * message passes through the Backend, so each list change is awaited with waitFor. Recordings and
 * downloaded audio live in Utils.getLocalVoiceDir(), named by media id with ".amr".
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;
import com.cytalia.express.entity.ChatRecord;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {
	private static void touch(View v, int action) {
		// A single event at (1,1) with equal down and event times is enough to drive the voice
		// button's touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void chatsWithACourierByTextAndVoice() throws Exception {
		// Only supplies a Context for the HttpHelper upload later.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		login();

		Intent detail = new Intent().putExtra("wangDianInfoId", 1001L).putExtra("name", "张三").putExtra("brand", "sf");
		CourierDetailActivity courier = Robolectric.buildActivity(CourierDetailActivity.class, detail).setup().get();
		courier.findViewById(R.id.b_send_news).performClick();
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, shadowOf(courier).getNextStartedActivity()).setup();
		ChatActivity chat = screen.get();
		assertEquals("张三", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		EditText et = (EditText) chat.findViewById(R.id.et_chat_content);

		// an empty text is refused before anything is sent
		et.setText("  ");
		// The send button has no id and is reached as the input's sibling at index 1.
		View send = ((ViewGroup) et.getParent()).getChildAt(1);
		send.performClick();
		assertEquals("消息内容不能为空哦", ShadowToast.getTextOfLatestToast());
		et.setText("你好，今天能来取件吗？");
		send.performClick();
		// The text only appears once the Backend answers, and the input is cleared by then.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("", et.getText().toString());

		// hold to talk: the phone's microphone writes the recording while the button is held
		touch(chat.findViewById(R.id.b_chat_voice), MotionEvent.ACTION_DOWN);
		// An AMR header plus 1,200 payload bytes, written while the button is held, as a recording
		// would be.
		byte[] mine = ("#!AMR\n" + "mine".repeat(300)).getBytes("UTF-8");
		Files.write(new File(Utils.getLocalVoiceDir(), "record.amr").toPath(), mine);
		// Advancing the main-looper clock by three seconds makes the recording last 3 s, which is
		// sent as the msgContent "3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(chat.findViewById(R.id.b_chat_voice), MotionEvent.ACTION_UP);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		ChatRecord sent = (ChatRecord) lv.getAdapter().getItem(1);
		assertEquals("v", sent.getMsgType());
		assertEquals("3", sent.getMsgContent());
		// The sent recording is kept under its media id, byte for byte.
		assertArrayEquals(mine, Files.readAllBytes(new File(Utils.getLocalVoiceDir(), sent.getMediaId() + ".amr").toPath()));

		// the courier answers with a text and a voice message; the open chat shows both
		byte[] his = "#!AMR\nhis".getBytes("UTF-8");
		// Uploads the courier's audio straight to the upload service; the file id comes back in
		// "body". NO_WRAP keeps line breaks out of the Base64 string.
		String fileId = new JSONObject(new HttpHelper(any).getHttp(new JSONObject().put("sname", "upload.FileUpload")
				.put("action", "uploadFile").put("userId", "1001").put("fileType", ".amr")
				.put("compressFile", Base64.encodeToString(his, Base64.NO_WRAP)))).getString("body");
		Thread.sleep(1000); // ChatRecordAction looks for new messages at most once a second
		// Ids 1 and 2 are new to the chat, so both are appended after the two messages already
		// listed.
		push(1, "t", "下午三点到", "");
		push(2, "v", "2", fileId);
		File voice = new File(Utils.getLocalVoiceDir(), fileId + ".amr");
		// Waits both for the four rows and for the voice file to reach full length, so the
		// download is complete before it is played.
		waitFor(() -> lv.getAdapter().getCount() == 4 && voice.length() == his.length);
		assertEquals("下午三点到", ((ChatRecord) lv.getAdapter().getItem(2)).getMsgContent());

		// tapping the courier's voice message plays the downloaded file
		List<DataSource> played = new ArrayList<DataSource>();
		// Records every data source played and reports a 2000 ms length with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		// Row 3 is the courier's voice message, built fresh from the adapter.
		TextView row = (TextView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.tv_chatcontent);
		row.performClick();
		assertEquals(DataSource.toDataSource(voice.getAbsolutePath()), played.get(0));
		assertArrayEquals(his, Files.readAllBytes(voice.toPath()));
		// While playing, the row's left drawable is an AnimationDrawable.
		assertTrue(row.getCompoundDrawables()[0] instanceof android.graphics.drawable.AnimationDrawable);
		screen.pause();
		// Pausing the chat screen leaves Utils.chattingId at -1.
		assertEquals(-1, Utils.chattingId);
	}

	private void push(long id, String type, String content, String mediaId) throws Exception {
		// fromUserId 1001 matches the open chat's wangDianInfoId, and createTime is now.
		JSONObject data = new JSONObject().put("id", id).put("fromUserId", 1001).put("toUserId", 10001)
				.put("msgType", type).put("msgContent", content).put("mediaId", mediaId).put("createTime", System.currentTimeMillis());
		String message = new JSONObject().put("function", "chat_record").put("nickname", "张三").put("data", data).toString();
		// Sent as a JPush message broadcast; the "chat_record" function field and the data object
		// carry the message.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
	}
}
