/*
 * Factory that builds a TaobaoRetailer bound to the given activity.
 */
package com.cytalia.express.orders;

public class TaobaoShopFactory implements IShopFactory{

	@Override
	public Retailer CreateRetailer(BaseActivity context) {
		return new TaobaoRetailer(context);
	}
	
}
