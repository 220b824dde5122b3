/*
 * Tests the personal centre: changing the avatar by camera and by gallery, editing the nickname,
 * and logging out. changeAvatar walks the chain of results the centre starts. The chooser returns
 * its choice, the centre then starts the camera or gallery app, then a crop request on that app's
 * result, and the crop's bitmap is handed back. Native graphics mode is on so that bitmaps are
 * really encoded and decoded. The main test opens the centre from the more tab, checks that the
 * camera avatar file is rewritten at 300 pixels wide, then edits the nickname and logs out,
 * checking that the session is cleared.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndividualCenterTest extends AppTest {
	/**
	 * Solid square bitmap, used both as the camera picture on disk and as the crop result.
	 */
	private static Bitmap square(int size, int color) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Picks the source on ChooseCameraActivity, then hands the phone's app result and the crop to the centre. */
	private String changeAvatar(IndividualCenterActivity center, String source, Intent appResult) throws Exception {
		// Each step reads the next started-for-result intent, so the receiveResult calls must
		// follow the order in which the centre starts them.
		center.findViewById(R.id.ll_individual_touxiang).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(center).getNextStartedActivityForResult();
		Activity chooser = Robolectric.buildActivity(ChooseCameraActivity.class, choose.intent).setup().get();
		click(chooser, source);
		// Feeds the chooser's own result code and intent back to the centre, as if returning from
		// it.
		shadowOf(center).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		ShadowActivity.IntentForResult app = shadowOf(center).getNextStartedActivityForResult();
		shadowOf(center).receiveResult(app.intent, Activity.RESULT_OK, appResult);
		ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
		// The crop is asked for a 300-pixel output, the width checked after the camera path.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		shadowOf(center).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square(300, Color.RED)));
		// Returns the app intent's action so the caller can check which source was used.
		return app.intent.getAction();
	}

	@Test
	public void changesAvatarAndNicknameThenLogsOut() throws Exception {
		mediaStore();
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		login();
		MoreActivity more = tab(MoreActivity.class, "还有更多").get();
		more.findViewById(R.id.ll_more_user).performClick();
		IndividualCenterActivity center = next(more, IndividualCenterActivity.class);
		assertEquals("小明", ((TextView) center.findViewById(R.id.tv_individualcenter_name)).getText().toString());

		// A 600-pixel JPEG is written at user 10001's avatar path so the camera path has a file;
		// the same path later has to hold a 300-pixel image.
		File avatar = new File(Environment.getExternalStorageDirectory(), "wode/touxiang/user_10001.jpg");
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			square(600, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, changeAvatar(center, "拍照", new Intent()));
		waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> {
			Bitmap served = BitmapFactory.decodeFile(avatar.getPath());
			return served != null && served.getWidth() == 300;
		});

		// Clears the first change's toast so the next wait needs a fresh one.
		ShadowToast.reset();
		assertEquals(Intent.ACTION_GET_CONTENT, changeAvatar(center, "从相册选择", new Intent().setData(Uri.parse("content://media/external/images/media/7"))));
		waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));

		center.findViewById(R.id.iv_individualcenter_name).performClick();
		EditText name = (EditText) center.findViewById(R.id.et_individualcenter_name);
		name.setText("");
		// The icon is clicked once before editing and again to save; with an empty field the save
		// is refused with a toast.
		center.findViewById(R.id.iv_individualcenter_name).performClick();
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
		name.setText("小红");
		center.findViewById(R.id.iv_individualcenter_name).performClick();
		waitFor(() -> "小红".equals(sp.getString("user_nicheng", "")));
		assertEquals("小红", ((TextView) center.findViewById(R.id.tv_individualcenter_name)).getText().toString());

		click(center, "退出登录");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_customdialog_positive).performClick();
		waitFor(center::isFinishing);
		// The default x would come back if the key were absent, so "" shows the session id was
		// stored as empty.
		assertEquals("", sp.getString("session_id", "x"));
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}
}
