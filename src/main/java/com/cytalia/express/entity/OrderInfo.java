/*
 * Holds one order record as strings: identifiers, product text, price, seller contact and a
 * shipping number. An instance is built either empty and filled by setters, or through the
 * seven-argument constructor, which leaves seller, seller_tel, detail_url and iid null until they
 * are set. Only the detail URL getter transforms its value; every other getter returns the stored
 * value unchanged.
 */
package com.cytalia.express.entity;

/**
 * 订单类
 * 
 */
public class OrderInfo {
	private String order_id;// 订单号
	private String title;// 商品名称
	private String price;// 订单金额
	private String brand;// 商品品牌
	private String img_url;// 商品图片地址
	private String seller;// 卖家公司名称
	private String detail_url;// detail_url:商品详情
	private String seller_tel;// seller_tel：卖家电话
	private String iid;// iid：商品唯一标识
	private String express_number;// express_number:物流单号
	private String buy_at;// 下单时间

	/**
	 * Leaves every field null so the setters can fill them one at a time.
	 */
	public OrderInfo() {

	}

	/**
	 * The parameter order differs from the field order: express_number comes after img_url and
	 * before buy_at. Because price stays a string, no numeric formatting is applied.
	 */
	public OrderInfo(String order_id, String title, String price,
			String brand, String img_url, String express_number,
			String buy_at) {
		this.order_id = order_id;
		this.title = title;
		this.price = price;
		this.brand = brand;
		this.img_url = img_url;
		this.express_number = express_number;
		this.buy_at = buy_at;
	}

	public String getBrand() {
		return brand;
	}

	public String getBuy_at() {
		return buy_at;
	}

	public String getDetail_url() {
		// Turns each "&amp;" back into "&" on every read, while the stored value keeps the escaped
		// form. For example, "a?x=1&amp;y=2" reads as "a?x=1&y=2". A null URL stays null.
		return detail_url == null ? null : detail_url.replace("&amp;", "&");
	}

	public String getExpress_number() {
		return express_number;
	}

	public String getIid() {
		return iid;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getPrice() {
		return price;
	}

	public String getSeller() {
		return seller;
	}

	public String getSeller_tel() {
		return seller_tel;
	}

	public String getTitle() {
		return title;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setBuy_at(String buy_at) {
		this.buy_at = buy_at;
	}

	/**
	 * Stores the URL exactly as given and turns "&amp;" into "&" only when it is read, so a value
	 * that is set and read back can differ from what was passed.
	 */
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public void setExpress_number(String express_number) {
		this.express_number = express_number;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public void setSeller_tel(String seller_tel) {
		this.seller_tel = seller_tel;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
