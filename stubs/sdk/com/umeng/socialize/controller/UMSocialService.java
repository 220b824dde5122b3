// Stand-in for the Umeng social share service: keeps the content and records each share panel opened.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final List<String> shared = new ArrayList<String>();
	private String shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public synchronized void setShareContent(String content) {
		shareContent = content;
	}

	// Stands for the share panel: the content it would offer is recorded.
	public synchronized void openShare(Activity activity, boolean forceLogin) {
		shared.add(shareContent);
	}

	public synchronized String getShareContent() {
		return shareContent;
	}

	public synchronized int getOpenCount() {
		return shared.size();
	}
}
