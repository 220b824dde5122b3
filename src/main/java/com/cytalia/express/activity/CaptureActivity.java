/*
 * Takes a photo with the system camera into a fixed file, decodes a barcode from it with ZXing and
 * returns the text to the caller as the "result" extra, or RESULT_CANCELED. onCreate starts the
 * camera once, and onActivityResult runs decode on the saved file and always finishes, so the
 * activity lives only as long as one capture.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.util.Utility;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描运单条码：用系统相机拍照，识别照片中的条码，识别结果放在"result"中返回
 */
public class CaptureActivity extends Activity {

	private File picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every capture uses this same file, so each photo overwrites the last one. The field is
		// set again on recreation so that onActivityResult can still find the photo.
		picture = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/capture.jpg");
		// 重建时相机已打开，不再启动
		if (savedInstanceState == null) {
			picture.getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked because request 1 is the only one ever started. A cancelled
		// camera skips decoding and gives null.
		String result = resultCode == RESULT_OK ? decode() : null;
		if (result != null) {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			setResult(RESULT_OK, intent);
		} else {
			// The toast appears only when a photo was taken but no code was found, not when the
			// user cancelled the camera.
			if (resultCode == RESULT_OK) {
				Utility.showToast(this, "没有识别出条码，请对准条码重新扫描");
			}
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 识别照片中的条码，识别不出返回null
	 */
	private String decode() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size. For a 4000x3000 photo the sample size below is
		// 4000/1600 = 2, giving about 2000x1500. A long side up to 3199 gives 1, so the photo is
		// decoded at full size. If the file is missing, outWidth stays -1, the sample size becomes
		// 1 and the real decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
		// 大照片缩小后再识别
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The ARGB pixels are copied out so the bitmap can be recycled before the slower decode.
		// TRY_HARDER makes the reader spend more time searching the image.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (ReaderException e) {
			// Any ReaderException, such as no code being found, becomes null, and onActivityResult
			// reports that as a failed scan.
			return null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
