/*
 * Logs in, then sets http.proxyPort to 9 so that later requests cannot reach the backend. It then
 * starts AddressListActivity and checks that the user gets the network failure toast and an empty
 * address list.
 */
package com.cytalia.express.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;
import com.cytalia.express.activity.AddressListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransportTest extends AppTest {
	@Test
	public void aBackendThatCannotBeReachedEndsInTheCallersFailure() throws Exception {
		login();
		// This is set only after login() returns, so only the requests made from here on meet the
		// dead port.
		System.setProperty("http.proxyPort", "9");
		AddressListActivity list = start(AddressListActivity.class, new Intent());
		// The toast arrives asynchronously after start(), so the test polls for it instead of
		// reading it at once.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接不上,要不您等会再试试！", ShadowToast.getTextOfLatestToast());
		assertTrue(((ListView) list.findViewById(R.id.lv_address)).getAdapter().isEmpty());
	}
}
