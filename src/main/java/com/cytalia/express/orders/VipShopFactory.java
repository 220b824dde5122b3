/*
 * Creates a VipRetailer; the activity must be a BaseActivityWithHttpClient.
 */
package com.cytalia.express.orders;

public class VipShopFactory implements IShopFactory {

	public Retailer CreateRetailer(BaseActivity context) {
		return new VipRetailer((BaseActivityWithHttpClient)context);
	}
}
