/*
 * Holds one record as twenty-eight fields that are filled only through setters, since only the
 * implicit no-argument constructor exists. It mixes primitive and boxed types: id and districtId
 * are long and showOrHide is boolean, so they start at 0 and false, while every Integer and Double
 * field starts null. Unlike NearbyInfo, the coordinates, distance, flags and shop ids are numeric
 * here rather than strings, so moving data between the two classes needs a conversion for each
 * value.
 */
package com.cytalia.express.entity;

public class Wangdian_info {

	private Double score;
	/**
	 * showOrHide starts false and changes only through setShowOrHide, and it is read through
	 * isShowOrHide rather than a get-prefixed getter.
	 */
	private boolean showOrHide;
	/**
	 * distance is an Integer, so fractional values cannot be stored; a value like 12.7 must be
	 * rounded or truncated before it is set.
	 */
	private Integer distance;// 距离
	private Integer confidence;
	/**
	 * id and districtId are primitive long, so an unset value reads as 0, and callers cannot tell
	 * "unset" apart from a real 0.
	 */
	private long id;
	private String address;
	private String coord_address;
	private String type;
	private Integer service_times;
	/**
	 * lng and lat are boxed Double values that start null, so arithmetic on getLat() or getLng()
	 * needs a null check first or unboxing throws NullPointerException.
	 */
	private Double lng;
	private Double lat;
	/**
	 * These four fields are Integer, so null means unset, and unboxing one into an int throws
	 * NullPointerException.
	 */
	private Integer is_reg;
	private Integer is_favorite;
	private Integer is_recommend;
	private Integer support_express;
	private String name;
	private String mobile;
	private String brand;
	private Integer home_shop_id;
	private Integer nohome_shop_id;
	private String shop_name;
	private Integer index_shop_id;
	private long districtId;
	private Integer collection_num;// 收藏次数
	private Integer use_num; // 使用次数
	private String introduce;
	private String scope;
	private Integer courier_num;

	public Integer getCourier_num() {
		return courier_num;
	}

	public void setCourier_num(Integer courier_num) {
		this.courier_num = courier_num;
	}

	public boolean isShowOrHide() {
		return showOrHide;
	}

	public void setShowOrHide(boolean showOrHide) {
		this.showOrHide = showOrHide;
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

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public Integer getCollection_num() {
		return collection_num;
	}

	public void setCollection_num(Integer collection_num) {
		this.collection_num = collection_num;
	}

	public Integer getUse_num() {
		return use_num;
	}

	public void setUse_num(Integer use_num) {
		this.use_num = use_num;
	}

	public long getId() {
		return id;
	}

	/**
	 * Takes a primitive long, so passing a null Long unboxes and throws NullPointerException
	 * before the field changes.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public Integer getIndex_shop_id() {
		return index_shop_id;
	}

	public void setIndex_shop_id(Integer index_shop_id) {
		this.index_shop_id = index_shop_id;
	}

	public Integer getHome_shop_id() {
		return home_shop_id;
	}

	public void setHome_shop_id(Integer home_shop_id) {
		this.home_shop_id = home_shop_id;
	}

	public Integer getNohome_shop_id() {
		return nohome_shop_id;
	}

	public void setNohome_shop_id(Integer nohome_shop_id) {
		this.nohome_shop_id = nohome_shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Integer getConfidence() {
		return confidence;
	}

	public void setConfidence(Integer confidence) {
		this.confidence = confidence;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCoord_address() {
		return coord_address;
	}

	public void setCoord_address(String coord_address) {
		this.coord_address = coord_address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getService_times() {
		return service_times;
	}

	public void setService_times(Integer service_times) {
		this.service_times = service_times;
	}

	public Integer getIs_reg() {
		return is_reg;
	}

	public void setIs_reg(Integer is_reg) {
		this.is_reg = is_reg;
	}

	public Integer getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(Integer is_favorite) {
		this.is_favorite = is_favorite;
	}

	public Integer getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(Integer is_recommend) {
		this.is_recommend = is_recommend;
	}

	public Integer getSupport_express() {
		return support_express;
	}

	public void setSupport_express(Integer support_express) {
		this.support_express = support_express;
	}

	public long getDistrictId() {
		return districtId;
	}

	public void setDistrictId(long districtId) {
		this.districtId = districtId;
	}

}
