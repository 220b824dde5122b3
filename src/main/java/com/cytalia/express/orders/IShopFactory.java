/*
 * Builds the Retailer that holds one shop's page rules for a given import screen.
 */
package com.cytalia.express.orders;

public interface IShopFactory {
	public Retailer CreateRetailer(BaseActivity context);// 创建电商
}
