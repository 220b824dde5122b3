// Stand-in for the Umeng social SDK's service settings: the platforms offered.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	ShareConfig() {
	}

	public synchronized void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		platforms.addAll(Arrays.asList(media));
	}

	synchronized List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(platforms);
	}

	// No platform here signs in through another app, so no request code has a handler.
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
