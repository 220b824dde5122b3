/*
 * Factory that builds a KeedeRetailer bound to the given activity.
 */
package com.cytalia.express.orders;

public class KeedeShopFactory implements IShopFactory{

	@Override
	public Retailer CreateRetailer(BaseActivity context) {
		return new KeedeRetailer(context);
	}
	
}
