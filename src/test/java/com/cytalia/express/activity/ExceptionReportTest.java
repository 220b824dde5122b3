/*
 * Covers the parcel exception report screen that a user reaches from a tracking result. The first
 * test opens it from the result's process action and checks the carrier name and title. It then
 * has a ten-digit phone rejected and submits a valid one; on success the smile panel replaces the
 * submit button, and the call row dials the carrier's service line. The second test types markup
 * characters and reads back the XML request that the code logs under tag iii, checking that they
 * arrive as plain text.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class ExceptionReportTest extends JobTest {
	@Test
	public void reportIsOpenedFromTheResultCheckedThenSentAndTheCarrierCalled() throws Exception {
		SearchExpressResultActivity result = start(SearchExpressResultActivity.class,
				new Intent().putExtra("express_no", "sf").putExtra("order_number", "591234567801"));
		waitFor(() -> ((ListView) result.findViewById(R.id.lv_findexpress_result)).getAdapter() != null);
		click(result, "处理");
		SearchExpressExceptionActivity screen = next(result, SearchExpressExceptionActivity.class);
		assertEquals("顺丰", text(screen, R.id.tv_collectcourier_name));
		assertEquals("异常处理", ((TextView) screen.findViewById(R.id.title_name)).getText().toString());
		((EditText) screen.findViewById(R.id.et_collectcourier_tel)).setText("1380000000");
		((EditText) screen.findViewById(R.id.et_collectcourier_address)).setText("北京市海淀区中关村大街27号");
		((EditText) screen.findViewById(R.id.et_exception_message)).setText("请明天上午派送");
		// A ten-digit phone is refused with a toast, so the assert can read it at once without
		// waiting.
		click(screen, "提交");
		assertEquals("联系电话有误!", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.et_collectcourier_tel)).setText("13800000001");
		click(screen, "提交");
		waitFor(() -> screen.findViewById(R.id.ll_collectcourier_smile).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.bt_collectcourier_submit).getVisibility());

		((View) screen.findViewById(R.id.tv_findexpress_exception_call).getParent()).performClick();
		Intent call = next(screen);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008-111-111", call.getDataString());
	}

	@Test
	public void typedMarkupIsSentAsText() throws Exception {
		SearchExpressExceptionActivity screen = start(SearchExpressExceptionActivity.class,
				new Intent().putExtra("express", "sf").putExtra("order_number", "591234567801"));
		set(screen, R.id.et_collectcourier_tel, "13800000001");
		set(screen, R.id.et_collectcourier_address, "中关村大街27号<3号门>");
		set(screen, R.id.et_exception_message, "放门卫处 & 电话联系");
		click(screen, "提交");
		waitFor(() -> screen.findViewById(R.id.ll_collectcourier_smile).getVisibility() == View.VISIBLE);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("iii");
		Document sent = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(logs.get(logs.size() - 1).msg)));
		assertEquals("中关村大街27号<3号门>", sent.getElementsByTagName("addr_detail").item(0).getTextContent());
		assertEquals("放门卫处 & 电话联系", sent.getElementsByTagName("content").item(0).getTextContent());
	}
}
