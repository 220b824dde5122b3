/*
 * Creates a YhdRetailer bound to the given activity.
 */
package com.cytalia.express.orders;

public class YhdShopFactory implements IShopFactory {

	public Retailer CreateRetailer(BaseActivity context) {
		return new YhdRetailer(context);
	}

}
