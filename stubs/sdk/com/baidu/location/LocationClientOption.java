// Stand-in for the Baidu location SDK's request settings; positions come in one coordinate system, so mode and type change nothing.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * Addresses are always filled in this stub. The Baidu SDK leaves them out unless this is set
	 * to true.
	 */
	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
