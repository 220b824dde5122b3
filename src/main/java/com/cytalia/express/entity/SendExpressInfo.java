/*
 * Send-order model with sender, receiver, courier and item details, held as plain fields with
 * getters and setters. Most numeric fields are boxed (Long, Integer), so they stay null until set,
 * and unboxing a missing one throws NullPointerException. id is the only numeric primitive and
 * defaults to 0. showOrHide starts false, so every order shows collapsed until it is toggled.
 */
package com.cytalia.express.entity;

/**
 * 寄件订单
 * showOrHide只在本地使用（列表中是否展开）
 */
public class SendExpressInfo {
	private long id;// 订单号
	private Long userId;// 下单用户
	/**
	 * Boxed, so an order with no courier yet can hold null.
	 */
	private Long courierId;// 快递员
	private String courierName;// 快递员姓名
	private String courierCom;// 快递员所属公司
	/**
	 * Boxed, so an unknown count stays null rather than 0.
	 */
	private Integer courierOrders;// 快递员接单数
	private String brand;// 快递公司
	/**
	 * Compare with equals after a null check. With == two Integer objects are compared by
	 * reference, which is unreliable outside the small cached range.
	 */
	private Integer orderStatus;// 1待受理 2待取件 3已完成 4已关闭 5已取消 6快递员不接单 7系统自动取消
	private String expressNo;// 运单号
	/**
	 * Milliseconds. null until set, so check before unboxing.
	 */
	private Long createTime;// 下单时间（毫秒）
	private String postName;// 物品名称
	/**
	 * Kept as text, so it must be parsed before any arithmetic.
	 */
	private String weight;// 重量（KG）
	private String remark;// 备注
	private String sendUsername;// 寄件人
	private String sendMobile;// 寄件人电话
	private String sendDistrict;// 寄件人省-市-区
	private String sendDetailAddr;// 寄件人详细地址
	private String receiveUsername;// 收件人
	private String receiveMobile;// 收件人电话
	private String receiveDistrict;// 收件人省-市-区
	private String receiveDetailAddr;// 收件人详细地址
	/**
	 * Local display state only; defaults to false.
	 */
	private boolean showOrHide;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getCourierId() {
		return courierId;
	}

	public void setCourierId(Long courierId) {
		this.courierId = courierId;
	}

	public String getCourierName() {
		return courierName;
	}

	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}

	public String getCourierCom() {
		return courierCom;
	}

	public void setCourierCom(String courierCom) {
		this.courierCom = courierCom;
	}

	public Integer getCourierOrders() {
		return courierOrders;
	}

	public void setCourierOrders(Integer courierOrders) {
		this.courierOrders = courierOrders;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSendUsername() {
		return sendUsername;
	}

	public void setSendUsername(String sendUsername) {
		this.sendUsername = sendUsername;
	}

	public String getSendMobile() {
		return sendMobile;
	}

	public void setSendMobile(String sendMobile) {
		this.sendMobile = sendMobile;
	}

	public String getSendDistrict() {
		return sendDistrict;
	}

	public void setSendDistrict(String sendDistrict) {
		this.sendDistrict = sendDistrict;
	}

	public String getSendDetailAddr() {
		return sendDetailAddr;
	}

	public void setSendDetailAddr(String sendDetailAddr) {
		this.sendDetailAddr = sendDetailAddr;
	}

	public String getReceiveUsername() {
		return receiveUsername;
	}

	public void setReceiveUsername(String receiveUsername) {
		this.receiveUsername = receiveUsername;
	}

	public String getReceiveMobile() {
		return receiveMobile;
	}

	public void setReceiveMobile(String receiveMobile) {
		this.receiveMobile = receiveMobile;
	}

	public String getReceiveDistrict() {
		return receiveDistrict;
	}

	public void setReceiveDistrict(String receiveDistrict) {
		this.receiveDistrict = receiveDistrict;
	}

	public String getReceiveDetailAddr() {
		return receiveDetailAddr;
	}

	public void setReceiveDetailAddr(String receiveDetailAddr) {
		this.receiveDetailAddr = receiveDetailAddr;
	}

	public boolean isShowOrHide() {
		return showOrHide;
	}

	public void setShowOrHide(boolean showOrHide) {
		this.showOrHide = showOrHide;
	}
}
