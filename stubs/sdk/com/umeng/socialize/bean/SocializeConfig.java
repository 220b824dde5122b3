// Stand-in for the Umeng social SDK's service settings: the stand-in's share panel offers no platform choice.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public SocializeConfig() {
	}

	public void setPlatforms(SHARE_MEDIA... media) {
	}

	// No platform here signs in through another app, so no request code has a handler.
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
