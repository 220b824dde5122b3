// Stand-in for the Umeng update SDK's answer details: the newer version's name.
package com.umeng.update;

public class UpdateResponse {

	public final String version;

	public UpdateResponse(String version) {
		this.version = version;
	}
}
