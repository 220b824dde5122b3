/*
 * Holds one send-address record: the user's name, address, phone, city and area id, plus five
 * express fields for the chosen shop. Only the implicit no-argument constructor exists, so every
 * field starts null and is filled through its setter. No getter or setter checks or changes a
 * value.
 */
package com.cytalia.express.entity;

/**
 * 发件地址类
 * 
 */
public class SendexpressaddressInfo {

	private String user_name;// user_name：用户姓名
	private String user_address;// user_address：用户地址
	private String user_tel;// user_tel：联系电话
	private String user_city;// user_city：所在城市
	/**
	 * area_id is a string, so comparing it with a numeric id needs a conversion first.
	 */
	private String area_id;// area_id：区域id
	/**
	 * The five express_ fields are set independently of each other and of the user fields, and
	 * nothing keeps express_shop_id and express_shop_name consistent.
	 */
	private String express_rand;
	private String express_address;
	private String express_shop_id;
	private String express_tel;
	private String express_shop_name;// express_shop_name：shop名称

	public String getArea_id() {
		return area_id;
	}

	public String getExpress_address() {
		return express_address;
	}

	public String getExpress_rand() {
		return express_rand;
	}

	public String getExpress_shop_id() {
		return express_shop_id;
	}

	public String getExpress_shop_name() {
		return express_shop_name;
	}

	public String getExpress_tel() {
		return express_tel;
	}

	public String getUser_address() {
		return user_address;
	}

	public String getUser_city() {
		return user_city;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public void setExpress_address(String express_address) {
		this.express_address = express_address;
	}

	public void setExpress_rand(String express_rand) {
		this.express_rand = express_rand;
	}

	public void setExpress_shop_id(String express_shop_id) {
		this.express_shop_id = express_shop_id;
	}

	public void setExpress_shop_name(String express_shop_name) {
		this.express_shop_name = express_shop_name;
	}

	public void setExpress_tel(String express_tel) {
		this.express_tel = express_tel;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public void setUser_city(String user_city) {
		this.user_city = user_city;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

}
