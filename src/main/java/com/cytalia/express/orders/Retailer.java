/*
 * Contract that lets the import run one flow for every shop. It covers per-step URLs and page
 * recognition, login checks from cookies and HTML, mapping of order JSON to OrderInfo, and the
 * format of express-history strings.
 */
package com.cytalia.express.orders;

import com.cytalia.express.entity.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public interface Retailer{
	public String getServiceName();// 调用的服务名
	
	/**
	 * Implementations pick the URL by the activity's current step; order_id matters only on
	 * express steps.
	 */
	public String getUrl(String order_id);// 访问订单列表（当order_id为null）或者物流列表（当order_id不为null）

	public boolean containsUrl(String url);// 是否是本电商的相关页面

	public String makeFrom(String expressfrom,String deliverNo,String deliverCode);//整理fromaddress

	public String clearWrong(String findhistory, String deliverNo);// 清除错误的快递记录
	
	public boolean checkLogin(String html);// 检测是否已登录
	
	public boolean checkOrders(String html);// 检测是否有订单
	
	public boolean checkForSkip(String html);// 检测是否跳过该页面
	
	public String getWarning();// 获得warning
	
	public boolean checkOrderStop(String html);// 停止读取订单列表
	
	public boolean checkCookie(String cookie);// 检测cookie

	public String getSid(String cookie);// 取得sid

	/**
	 * Builds an OrderInfo from one order-list entry; updateOrderInfo later sets the express number
	 * and carrier.
	 */
	public OrderInfo makeOrderInfo(JSONObject json) throws JSONException;
	
	public void updateOrderInfo(OrderInfo oi, JSONObject json) throws JSONException;

	public OrderInfo makeOrderInfo(String order_id) throws JSONException;
	
	public void updateOrderInfoDetail(OrderInfo oi, JSONObject json) throws JSONException;

	public String getOrderDetailUrl(String order_id) ;
	
	public boolean isLastUrl(String url,String deal_url);
	
	/**
	 * Code used in the logged-in shop list and as the tag on makeFrom entries.
	 */
	public String getShopCd();
	
	public boolean needDetail();
}
