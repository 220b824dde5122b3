// Stand-in for the Umeng feedback SDK's agent: there are no replies to sync.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}
}
