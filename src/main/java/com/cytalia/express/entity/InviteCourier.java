/*
 * Record of an invitation sent to a courier. userId is a boxed Long so a missing inviter can be
 * null, while courierId and createTime are primitives that default to 0.
 */
package com.cytalia.express.entity;

/**
 * 邀请快递员
 */
public class InviteCourier {
	private long courierId;// 快递员
	private String phoneNo;// 快递员电话
	private long createTime;// 邀请时间（毫秒）
	private Long userId;// 邀请人，未登录时为null

	public long getCourierId() {
		return courierId;
	}

	public void setCourierId(long courierId) {
		this.courierId = courierId;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
