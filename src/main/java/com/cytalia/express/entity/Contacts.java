/*
 * Address-book entry as a plain value holder. The full constructor sets every field. The no-arg
 * constructor leaves defaults (id 0, strings null) for the setters to fill.
 */
package com.cytalia.express.entity;

/**
 * 常用地址（地址簿中的联系人）
 * id为-1表示尚未保存到服务器
 */
public class Contacts {
	private long id;// 编号
	private String name;// 姓名
	private String district;// 省-市-区
	private String detailaddress;// 详细地址
	private String phone;// 电话
	private long loginid;// 所属用户

	public Contacts() {

	}

	/**
	 * Arguments are stored as given, with no checks.
	 */
	public Contacts(long id, String name, String district,
			String detailaddress, String phone, long loginid) {
		this.id = id;
		this.name = name;
		this.district = district;
		this.detailaddress = detailaddress;
		this.phone = phone;
		this.loginid = loginid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDetailaddress() {
		return detailaddress;
	}

	public void setDetailaddress(String detailaddress) {
		this.detailaddress = detailaddress;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getLoginid() {
		return loginid;
	}

	public void setLoginid(long loginid) {
		this.loginid = loginid;
	}
}
