/*
 * Factory that builds a JDRetailer bound to the given activity.
 */
package com.cytalia.express.orders;

public class JDShopFactory implements IShopFactory{

	@Override
	public Retailer CreateRetailer(BaseActivity context) {
		return new JDRetailer(context);
	}
	
}
