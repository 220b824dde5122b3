/*
 * Carries one nearby entry as twenty-five fields that are filled once through the single
 * constructor and changed afterward only through setters, with no validation or conversion
 * anywhere. Coordinates, distance, flags and the creation time are held as strings, while the
 * counts, score, service times and ftype are Integer and may be null. There is no no-argument
 * constructor, so any code that builds an instance must pass every value by position.
 */
package com.cytalia.express.entity;

public class NearbyInfo {
	private String index_shop_id;
	private String home_shop_id;
	private String nohome_shop_id;
	private String name;
	private String brand;
	private String address;
	private String coord_address;
	private String shop_name;
	/**
	 * is_reg, is_favorite and type are strings, so checks on them must compare text rather than
	 * numbers.
	 */
	private String is_reg;
	private String mobile;
	/**
	 * lat and lng are text, so numeric use needs parsing first, and Double.parseDouble throws on
	 * null or non-numeric text.
	 */
	private String lat;
	private String lng;
	private String weight;
	private String create_at;
	/**
	 * distance is also text, so sorting entries by it compares characters unless it is parsed
	 * first; for example "10" sorts before "9".
	 */
	private String distance;
	private String type;
	private String is_favorite;
	private String support_express;
	private String detail_id;
	private String introduce;
	private String scope;
	/**
	 * The four Integer fields are boxed, so an absent value stays null, and unboxing it into an
	 * int (for example int n = getReceiveCount()) throws NullPointerException.
	 */
	private Integer receiveCount;
	private Integer service_times;
	private Integer score;
	private Integer ftype;

	/**
	 * Assigns each of the twenty-five parameters to its field of the same name. Because many
	 * neighbouring parameters are Strings, swapping two of them, such as home_shop_id and
	 * nohome_shop_id, still compiles and silently stores values in the wrong fields. The last four
	 * Integer parameters accept null.
	 */
	public NearbyInfo(String index_shop_id, String home_shop_id,
			String nohome_shop_id, String name, String brand, String address,
			String coord_address, String shop_name, String is_reg,
			String mobile, String lat, String lng, String weight,
			String create_at, String distance, String type, String is_favorite,
			String support_express, String detail_id,
			String introduce,String scope,Integer receiveCount,
			Integer service_times,Integer score,Integer ftype) {
		this.index_shop_id = index_shop_id;
		this.home_shop_id = home_shop_id;
		this.nohome_shop_id = nohome_shop_id;
		this.name = name;
		this.brand = brand;
		this.address = address;
		this.coord_address = coord_address;
		this.shop_name = shop_name;
		this.is_reg = is_reg;
		this.mobile = mobile;
		this.lat = lat;
		this.lng = lng;
		this.weight = weight;
		this.create_at = create_at;
		this.distance = distance;
		this.type = type;
		this.is_favorite = is_favorite;
		this.support_express = support_express;
		this.detail_id = detail_id;
		this.introduce = introduce;
		this.scope = scope;
		this.receiveCount = receiveCount;
		this.service_times = service_times;
		this.score = score;
		this.ftype = ftype;
	}

	public Integer getFtype() {
		return ftype;
	}

	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getService_times() {
		return service_times;
	}

	public void setService_times(Integer service_times) {
		this.service_times = service_times;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public Integer getReceiveCount() {
		return receiveCount;
	}

	public void setReceiveCount(Integer receiveCount) {
		this.receiveCount = receiveCount;
	}

	public String getAddress() {
		return address;
	}

	public String getBrand() {
		return brand;
	}

	public String getCoord_address() {
		return coord_address;
	}

	public String getCreate_at() {
		return create_at;
	}

	public String getDistance() {
		return distance;
	}

	public String getHome_shop_id() {
		return home_shop_id;
	}

	public String getIndex_shop_id() {
		return index_shop_id;
	}

	public String getIs_favorite() {
		return is_favorite;
	}

	public String getIs_reg() {
		return is_reg;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getNohome_shop_id() {
		return nohome_shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getSupport_express() {
		return support_express;
	}

	public String getType() {
		return type;
	}

	public String getWeight() {
		return weight;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCoord_address(String coord_address) {
		this.coord_address = coord_address;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	/**
	 * Changes only distance; nothing recomputes it from lat and lng or keeps the three consistent.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setHome_shop_id(String home_shop_id) {
		this.home_shop_id = home_shop_id;
	}

	public void setIndex_shop_id(String index_shop_id) {
		this.index_shop_id = index_shop_id;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public void setIs_reg(String is_reg) {
		this.is_reg = is_reg;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNohome_shop_id(String nohome_shop_id) {
		this.nohome_shop_id = nohome_shop_id;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public void setSupport_express(String support_express) {
		this.support_express = support_express;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * detail_id is set only through the constructor or this getter and setter pair, and nothing
	 * derives it from the shop id fields.
	 */
	public String getDetail_id() {
		return detail_id;
	}

	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}

}
