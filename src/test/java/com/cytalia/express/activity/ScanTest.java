/*
 * Checks that a scanned waybill fills the search field. The search tab starts CaptureActivity,
 * which starts the camera; an image of 268012345678 is written to wode/capture.jpg, and the
 * results are returned to capture first and then to search. Native graphics mode lets real bitmaps
 * be drawn and read.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.cytalia.express.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends JobTest {
	@Test
	public void scannedWaybillLandsInTheSearchField() throws Exception {
		mediaStore();
		SearchExpressActivity search = tab(SearchExpressActivity.class, "我的快递").get();
		search.findViewById(R.id.ll_findexpress_qrcode).performClick();
		Intent scan = next(search);
		CaptureActivity capture = start(CaptureActivity.class, scan);
		Intent camera = next(capture);
		photograph("268012345678", new File(Environment.getExternalStorageDirectory(), "wode/capture.jpg"));
		// Order matters: capture must receive the camera result first to set the result intent
		// that search is then given.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(search).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("268012345678", ((TextView) search.findViewById(R.id.tv_order_number)).getText().toString());
	}
}
