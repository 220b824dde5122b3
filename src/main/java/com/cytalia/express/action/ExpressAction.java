/*
 * Keeps a local record of tracked parcels in the private "config" SharedPreferences and keeps it
 * in step with a remote express-search service reached through HttpHelper. Each store is one
 * string of entries that end in "/", and each entry is found by a key prefix built from a company
 * code and a parcel number. delete, refresh and findexpress edit those strings and report to the
 * caller's Handler with Message codes; refresh and findexpress do their network calls on a new
 * thread and write results back from that thread. getDataForDisp reads the stores back and turns
 * them into display rows.
 */
package com.cytalia.express.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.ComparatorTime;
import com.cytalia.express.util.DateUtils;
import com.cytalia.express.util.HttpHelper;

import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs an Activity for the package name and HttpHelper, and a Handler that receives every result;
 * the caller's thread and worker threads read and write the same preferences.
 */
public class ExpressAction {

	private Activity context;
	private Handler handler;
	private SharedPreferences sp;

	/**
	 * These are Message.what values posted to the handler; failures in delete and refresh post a
	 * literal 500 instead.
	 */
	public final static int REFRESH_OK = 200;
	public final static int DELETE_OK = 202;
	public final static int FIND_OK = 205;
	public final static int NOT_FIND = 206;

	public ExpressAction(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Every store this class touches lives in this one "config" file: findhistory,
		// findexpress_time, notify_findexpress, expresswuliu, expressmd5, expressfrom and
		// expressremarks.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * 删除
	 * 
	 * @param express_no
	 * @param com_cd
	 */
	public void delete(String express_no, String com_cd) {

		// 1.获取已删除的快递的缩写，拼音，编号
		String com_name = AllInterface.getExpressName(com_cd);

		// 删除快递历史信息
		String findhistory = sp.getString("findhistory", "");
		// Takes findhistory from this parcel's entry (name-code-number-) to the end, and the next
		// step keeps only up to its first "/"; e.g. "A-sf-1-在途/B-yt-2-签收/" with key "A-sf-1-"
		// yields "A-sf-1-在途/", which is removed to leave "B-yt-2-签收/".
		String history_part = findhistory.substring(findhistory
				.indexOf(com_name + "-" + com_cd + "-" + express_no + "-"));
		// String.replace removes every occurrence of that entry text, not just the first.
		String findhistory_new = findhistory.replace(
				history_part.substring(0, history_part.indexOf("/") + 1), "");

		// 删除查询时间
		String findexpress_time = sp.getString("findexpress_time", "");
		String findexpress_time_new = findexpress_time;
		// Query-time entries look like code-brand-number-order-time/ and are removed only when one
		// exists for this parcel.
		int index = findexpress_time.indexOf(com_cd + "-brand-"
				+ express_no + "-order-");
		if (index != -1) {
			String time_part = findexpress_time.substring(findexpress_time
					.indexOf(com_cd + "-brand-"
							+ express_no + "-order-"));
			findexpress_time_new = findexpress_time.replace(
					time_part.substring(0, time_part.indexOf("/") + 1), "");
		}

		// 删除查询回执信息
		String notify_findexpress = sp.getString("notify_findexpress", "");
		// Notify entries look like code-number/, so this removes the parcel's "new update" mark.
		notify_findexpress = notify_findexpress.replace(com_cd + "-"
				+ express_no + "/", "");

		// 存储最新数据
		SharedPreferences.Editor editer = sp.edit();
		editer.putString("findhistory", findhistory_new);
		editer.putString("findexpress_time", findexpress_time_new);
		editer.putString("notify_findexpress", notify_findexpress);
		editer.commit();

		// These values are read on the calling thread and held in final locals so the worker
		// Runnable below can capture them.
		final String time_stamp = DateUtils.GetAndroidNow();
		final String user_id = sp.getString("user_id", "");
		final String pushUserId = sp.getString("baiduuserId", "");
		final String channelId = sp.getString("channelId", "");
		final String appId = sp.getString("appId", "");
		sp.getString("imei", "");

		// DELETE_OK is posted as soon as the local commit is done, before the server is told, so
		// the UI does not wait on the network.
		Message message = new Message();
		message.what = DELETE_OK;
		handler.sendMessage(message);

		// 通知服务端删除
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject para = new JSONObject();
				try {

					para.put("pname", context.getPackageName());
					para.put("sname", "express.ExpressSearch");// 接口名称
					para.put("action", "cancelAttention");
					para.put("pr", "6");

					para.put("com", com_cd);
					para.put("express_no", express_no);
					para.put("user", user_id);
					para.put("channelId", channelId);
					para.put("pushUserId", pushUserId);
					para.put("appId", appId);
					para.put("deviceType", "android");

					para.put("time_stamp", time_stamp);// 时间戳
					para.put("version", "v1");// 版本号
					HttpHelper hh = new HttpHelper(context);
					hh.getHttp(para);

					// Reads the store again after the network call, so a notify entry written for
					// this parcel since the earlier commit is removed as well.
					String str = sp.getString("notify_findexpress", "");
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("notify_findexpress",
							str.replace(com_cd + "-" + express_no + "/", ""));
					editor.commit();

				} catch (Exception e) {
					// Any exception during the request, JSON building or commit is reported as
					// 500.
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
				}
			}

		}).start();

	}

	/**
	 * 刷新
	 * 
	 */
	public void refresh() {
		// Taken once on the calling thread; it is both the request time stamp and the first query
		// time recorded for parcels seen here for the first time.
		final String strNow = DateUtils.GetAndroidNow();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject para = new JSONObject();
					String strUserId = sp.getString("user_id", "");
					String pushUserId = sp.getString("baiduuserId", "");
					String channelId = sp.getString("channelId", "");
					para.put("pname", context.getPackageName());
					para.put("sname", "express.ExpressSearch");// 接口名称
					// selectByRegister asks the server for every parcel registered to this user
					// and push channel.
					para.put("action", "selectByRegister");
					para.put("time_stamp", strNow);// 时间戳
					para.put("channel_id", channelId);
					para.put("pushUserId", pushUserId);
					para.put("user_id", strUserId);
					HttpHelper hh = new HttpHelper(context);
					String result = hh.getHttp(para);
					// An empty response returns from run() without posting anything, so no
					// REFRESH_OK arrives in that case.
					if (result.equals("")) {
						return;
					}
					JSONObject rtnObj = new JSONObject(result);
					// Storage is touched only for status "200" with a non-empty result array; any
					// other reply skips straight to posting REFRESH_OK.
					if (rtnObj.getString("status").equals("200")) {
						JSONArray ary = rtnObj.getJSONObject("body")
								.getJSONArray("result");
						JSONObject obj;

						// All six stores are loaded once, changed in memory over the loop, and
						// committed together at the end, so each server row is added to the same
						// strings.
						if (ary.length() > 0) {
							// 1.获取原有数据
							String findhistory = sp.getString("findhistory",
									"");
							String findexpress_time = sp.getString(
									"findexpress_time", "");
							String expressmd5 = sp
									.getString("expressmd5", "");
							String expresswuliu = sp
									.getString("expresswuliu", "");
							String expressfrom = sp
									.getString("expressfrom", "");
							String notify_findexpress = sp.getString(
									"notify_findexpress", "");

							for (int i = 0; i < ary.length(); i++) {
								// 2.返回结果分解组装
								obj = (JSONObject) ary.get(i);
								String deliverNo = obj.getString("deliverNo");// 取得运单号
								String deliverCode = obj
										.getString("deliverCode");// 取得快递公司代码
								// The server's company code is mapped to the short code used as
								// the key prefix in every local store.
								deliverCode = AllInterface.getComShort(deliverCode);
								String status = obj.getString("status");// 取得快递状态
								String time = obj.getString("time");// 快递日期
								String note = obj.getString("note");// 取得物流信息
								String fromChannel = obj.optString("fromChannel");// 查询渠道

								// 3.生成快递物流状态
								if (note != null && !note.equals("")
										&& !note.equals("null")) {
									expresswuliu = makeWuliu(expresswuliu,
											deliverCode, deliverNo, note);
								}

								// 4.生成查询时间记录
								String key_ = deliverCode + "-brand-"
										+ deliverNo + "-order-";
								// For a parcel already timed, a server time later than the stored
								// query time marks it for notification; e.g. stored "…10:00" and
								// server "…12:00" gives a positive comparison, so code-number/ is
								// added.
								int index = findexpress_time.indexOf(key_);
								if (index != -1) {
									String express_more = findexpress_time
											.substring(findexpress_time
													.indexOf(key_));
									// The stored time runs from 7 characters past "-order-" (its
									// length) to the first "/" after the key.
									String order_time = express_more
											.substring(
													express_more
															.indexOf("-order-") + 7,
													express_more.indexOf("/"));
									if (DateUtils
											.ComparatorDateStr(time, order_time) > 0) {
										// The contains check stops the same parcel from being
										// marked twice.
										if (!notify_findexpress
												.contains(deliverCode + "-"
														+ deliverNo)) {
											notify_findexpress = notify_findexpress
													+ deliverCode
													+ "-"
													+ deliverNo + "/";
										}
									}
								} else {
									// 首次记录，以手机当前时间作为查询时间
									findexpress_time = findexpress_time + key_
											+ strNow + "/";

									if (!notify_findexpress
											.contains(deliverCode
													+ "-" + deliverNo)) {
										notify_findexpress = notify_findexpress
												+ deliverCode + "-"
												+ deliverNo + "/";
									}
								}

								// 7.获取快递渠道来源
								if (fromChannel != null
										&& !fromChannel.equals("")) {

									// Only the first channel recorded for a parcel is kept; later
									// channels for an existing key are ignored.
									String key = deliverCode + "-" + deliverNo
											+ "-";
									int count = expressfrom.indexOf(key);
									if (count == -1) {
										expressfrom = expressfrom + key
												+ fromChannel + "/";
									}
								}

								// 7.保存md5快递签收信息信息
								if (status.contains("签收")) {
									expressmd5 = makeMd5(expressmd5,
											deliverCode, deliverNo, status, time);
								}

								// 6.更新查询快递历史
								findhistory = makeHistoty(findhistory,
										deliverCode, deliverNo, status);

							}

							// 8.存储最新数据
							SharedPreferences.Editor editer = sp.edit();
							editer.putString("findhistory", findhistory);
							editer.putString("findexpress_time",
									findexpress_time);
							editer.putString("expressmd5", expressmd5);
							editer.putString("expresswuliu", expresswuliu);
							editer.putString("expressfrom", expressfrom);
							editer.putString("notify_findexpress",
									notify_findexpress);
							editer.commit();
						}
					}

				} catch (Exception e) {
					// After an exception the code falls through, so the handler receives 500 and
					// then REFRESH_OK.
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
				}

				Message message = new Message();
				message.what = REFRESH_OK;
				handler.sendMessage(message);
			}

		}).start(); // 启动线程

	}

	/**
	 * 查询
	 * 
	 * @param com1
	 * @param order_number
	 * @param list
	 */
	public void findexpress(String com1, String order_number,
			final List<String> list) {

		// 去除通知信息
		cleanNotify(com1, order_number);

		// cleanNotify, which runs just above on the caller's thread, has already removed the
		// parcel's notify mark before this query starts.
		final String strNow = DateUtils.GetAndroidNow();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject para = new JSONObject();

					String strUserId = sp.getString("user_id", "");
					String pushUserId = sp.getString("baiduuserId", "");
					String channelId = sp.getString("channelId", "");
					String appId = sp.getString("appId", "");
					// A missing setting counts as "open" and sends status 0; any other stored
					// value sends 2.
					String ispushmessage = sp.getString("ispushmessage", "open");
					int status_push = 0;
					if (!ispushmessage.equals("open")) {
						status_push = 2;
					}

					para.put("pname", context.getPackageName());
					para.put("sname", "express.ExpressSearch");// 接口名称
					para.put("pr", "6");
					// The server is sent the pinyin form of com1, while the local stores keep com1
					// unchanged as their key.
					para.put("com", AllInterface.getComPinyin(com1));
					para.put("express_no", order_number);
					para.put("time_stamp", strNow);// 时间戳
					para.put("channelId", channelId);
					para.put("pushUserId", pushUserId);
					para.put("appId", appId);
					para.put("user", strUserId);
					para.put("status", status_push);
					para.put("deviceType", "android");
					para.put("version", "v1");
					HttpHelper hh = new HttpHelper(context);
					String msg = hh.getHttp(para);

					// An empty response is reported as NOT_FIND and nothing is stored.
					if (msg.equals("")) {
						Message message = new Message();
						message.what = NOT_FIND;
						handler.sendMessage(message);
						return;
					}
					JSONObject jsonObject = new JSONObject(msg);

					if (jsonObject.getString("status").equals("200")) {

						// 1.获得结果
						JSONObject express_info = new JSONObject(
								URLDecoder.decode(jsonObject.getString("body"),
										"utf-8"));
						// The body field holds URL-encoded JSON, so it is decoded as UTF-8 and
						// then parsed.
						String elapsedTime = express_info
								.optString("lastDealDate");
						String status = express_info.optString("status");
						JSONArray ary = express_info.getJSONArray("data");
						JSONObject obj_;
						// Each tracking step goes into the caller's list as "time$$des"; the list
						// is filled on this worker thread before FIND_OK is posted, so it is
						// complete when that message is handled.
						for (int k = 0; k < ary.length(); k++) {
							obj_ = (JSONObject) ary.get(k);
							String time = obj_.optString("dealDate").toString();
							String des = obj_.optString("des").toString();
							list.add(time + "$$" + des);
						}

						// 2.更新物流状态
						String express_des = express_info.optString("des");
						// The stores are updated in this order: tracking line, sign time (signed
						// parcels only), then history and query time.
						updateWuliu(com1, order_number, express_des);

						// 3.更新MD5快递信息
						updateMd5(com1, order_number, elapsedTime, status);

						// 4.更新历史查询
						addhistory(com1, order_number, status, strNow);

						Message message = new Message();
						message.what = FIND_OK;
						// The parcel's status string travels to the handler in message.obj.
						message.obj = status;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = NOT_FIND;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					// Any failure, including a bad body or a decode error, is reported as
					// NOT_FIND.
					Message message = new Message();
					message.what = NOT_FIND;
					handler.sendMessage(message);
				}
			}

		}).start(); // 启动线程

	}

	/***
	 * 修改说明:更新历史记录 更新时间
	 * 
	 * @param com1 快递自产小写
	 * @param order_number 快递单号
	 * @param status 当前状态
	 * @param date 当前时间
	 */
	public void addhistory(String com1, String order_number, String status,
			String date) {
		// 4.更新历史查询
		updateHistrory(com1, order_number, status);

		// 4.更新查询时间(时间为软件端手机当前时间,不是快递节点时间)
		updateFindTime(com1, order_number, date);
	}

	/***
	 * 修改说明:更新快递最后查询时间
	 * 
	 * @param com1
	 * @param order_number
	 * @param order_time
	 */
	public void updateFindTime(String com1, String order_number,
			String order_time) {
		String str = "";
		String findexpress_time = sp.getString("findexpress_time", "");
		String info_key = com1 + "-brand-" + order_number + "-order-";
		// An existing entry is cut out (text before it plus text after its "/") and re-added at
		// the end; e.g. "sf-brand-1-order-T1/yt-brand-2-order-T2/" updated to T3 becomes
		// "yt-brand-2-order-T2/sf-brand-1-order-T3/".
		int index = findexpress_time.indexOf(info_key);
		if (index != -1) {
			String info_exist = "";
			String start = findexpress_time.substring(0, index);// 取开始
			String end = findexpress_time.substring(index + info_key.length());// 取末尾
			end = end.substring(end.indexOf("/") + 1);// 取结尾
			info_exist = start + end;
			str = info_exist + info_key + order_time + "/";
			findexpress_time = str;
		} else {
			str = findexpress_time + info_key + order_time + "/";
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("findexpress_time", str);
		editor.commit();
	}

	/***
	 * 修改说明:更新快递历史记录
	 * 
	 * @param com1
	 * @param order_number
	 * @param status
	 */
	public void updateHistrory(String com1, String order_number, String status) {

		String findhistory = sp.getString("findhistory", "");

		findhistory = makeHistoty(findhistory, com1, order_number, status);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("findhistory", findhistory);
		editor.commit();
	}

	/***
	 * 修改说明:修改快递历史信息
	 * 
	 * @param findhistory
	 * @param com1
	 * @param number
	 * @param status
	 * @return String
	 */
	private String makeHistoty(String findhistory, String com1, String number,
			String status) {

		String str = "";
		String comName = AllInterface.getExpressName(com1);
		// History keys are companyName-code-number-, and the status runs from the key to the next
		// "/".
		String info_key = comName + "-" + com1 + "-" + number + "-";

		// A new parcel is put in front, so the newest parcels come first in the string.
		if (findhistory.indexOf(info_key) == -1) {
			str = info_key + status + "/" + findhistory;
		} else {
			// A known parcel keeps its place and only its status changes; e.g.
			// "A-sf-1-在途/B-yt-2-x/" with status 签收 gives "A-sf-1-签收/B-yt-2-x/".
			String start = findhistory.substring(0,
					findhistory.indexOf(info_key) + info_key.length());// 取开始
			String end = findhistory.substring(findhistory.indexOf(info_key)
					+ info_key.length());// 取末尾
			end = end.substring(end.indexOf("/") + 1);// 取结尾
			str = start + status + "/" + end;
		}
		return str;
	}

	/**
	 * 2.删除查询通知快递
	 * 
	 * @param com1
	 * @param order_number
	 */
	public void cleanNotify(String com1, String order_number) {
		String notify_findexpress = sp.getString("notify_findexpress", "");
		// Commits only when a mark exists, so calls for unmarked parcels write nothing.
		if (notify_findexpress.indexOf(com1 + "-" + order_number + "/") != -1) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("notify_findexpress", notify_findexpress.replace(
					com1 + "-" + order_number + "/", ""));
			editor.commit();
		}
	}

	/**
	 * 3.获取备注和最后查询时间
	 * 
	 * @return
	 */
	public List<String> getDataForDisp() {

		String expressremarks = sp.getString("expressremarks", "");
		String findhistory = sp.getString("findhistory", "");
		String expressmd5 = sp.getString("expressmd5", "");
		String findexpress_time = sp.getString("findexpress_time", "");

		List<String> list = new ArrayList<String>();

		// An empty string would split into one empty entry that the parsing below cannot handle;
		// "/" splits into an empty array, so an empty list is returned.
		if ("".equals(findhistory)) {
			findhistory = "/";
		}
		String[] historys = findhistory.split("/");

		String str = "";
		String order_time = "";
		String last_time = "";
		String now = DateUtils.GetAndroidNow();

		for (String s : historys) {

			// 1.获取该条信息的快递公司和快递单号
			String order_com = s.substring(0, s.lastIndexOf("-"));
			String order_number = order_com.substring(s.indexOf("-") + 1,
					s.lastIndexOf("-"));
			String order_pinyin = order_number.substring(0,
					order_number.indexOf("-"));
			order_number = order_com.substring(order_com.lastIndexOf("-") + 1);

			// 2.获取更新后的快递备注
			String remarks = getremark(expressremarks, order_number);
			// Replaces the leading company name with the remark and "-remark-", e.g.
			// "易碎-remark-sf-123-在途"; quoteReplacement makes any "$" or "\" in the remark literal.
			s = s.replaceFirst(s.substring(0, s.indexOf("-") + 1), Matcher.quoteReplacement(remarks
					+ "-remark-"));

			// Reset for each entry so a value from the previous parcel is never reused.
			order_time = now;
			last_time = "";

			// 3.如果当前查询没有生成该条记录的查询时间，用手机当前查询时间顶替之
			int index = findexpress_time.indexOf(order_pinyin + "-brand-"
					+ order_number + "-order-");
			// A stored query time takes the place of the current phone time.
			if (index != -1) {
				String express_more = findexpress_time
						.substring(findexpress_time.indexOf(order_pinyin
								+ "-brand-" + order_number + "-order-"));
				order_time = express_more.substring(
						express_more.indexOf("-order-") + 7,
						express_more.indexOf("/"));
			}

			int count = expressmd5.indexOf(order_pinyin + "-no-" + order_number
					+ "-time-");
			// A recorded sign time from expressmd5 is kept for signed parcels.
			if (count != -1) {
				String wuliu_more = expressmd5.substring(expressmd5.indexOf(order_pinyin + "-no-" + order_number + "-time-"));
				last_time = wuliu_more.substring(wuliu_more.indexOf("-time-") + 6,
								wuliu_more.indexOf("/"));
			}

			// Signed parcels whose query time is at least 23 hours (82,800,000 ms) old are left
			// out; newer ones show their sign time when one is recorded.
			if (s.substring(s.lastIndexOf("-") + 1).equals("signed")
					|| s.substring(s.lastIndexOf("-") + 1).contains("签收")) {
				// 已签收且查询时间超过23小时的不再显示
				Date date;
				try {
					date = DateUtils.ParseDate(order_time);

					if (new Date().getTime() - date.getTime() >= 1000 * 60 * 60 * 23) {
						continue;
					} else {
						if (!"".equals(last_time)) {
							order_time = last_time;
						}
					}
				} catch (ParseException e) {
					str = s + "-time-" + order_time;
					list.add(str);
				}

			}

			// Each row has the form remark-remark-code-number-status-time-T.
			str = s + "-time-" + order_time;
			list.add(str);
		}
		ComparatorTime comparator = new ComparatorTime();
		// Rows are ordered by ComparatorTime before being returned.
		Collections.sort(list, comparator); // 对list按时间排序
		return list;
	}

	/**
	 * 得到快递备注
	 * 
	 * @param expressremarks
	 * @param order_number
	 * @return
	 */
	public String getremark(String expressremarks, String order_number) {
		String mark = "";
		// Remarks are stored as number-remarks-text end/; e.g. "123-remarks-易碎end/" yields "易碎" (9
		// characters past the start of "-remarks-"), and a missing remark yields "".
		int index = expressremarks.indexOf(order_number + "-remarks-");
		if (index != -1) {
			String mark_no = expressremarks.substring(expressremarks
					.indexOf(order_number + "-remarks-"));
			mark = mark_no.substring(0, mark_no.indexOf("end/")).substring(
					mark_no.indexOf("-remarks-") + 9);
		}
		return mark;
	}

	/***
	 * 修改说明:更新快递物流信息
	 * 
	 * @param com1
	 * @param order_number
	 * @param express_des
	 */
	public void updateWuliu(String com1, String order_number,
			String express_des) {

		String expresswuliu = sp.getString("expresswuliu", "");

		expresswuliu = makeWuliu(expresswuliu,com1,order_number,express_des);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("expresswuliu", expresswuliu);
		editor.commit();
	}

	/***
	 * 修改说明:组装快递最新的物流信息
	 * 
	 * @param expresswuliu
	 * @param com1
	 * @param order_number
	 * @param express_des
	 * @return String
	 */
	private String makeWuliu(String expresswuliu, String com1,
			String order_number, String express_des) {

		// Tracking entries look like code-no-number-wuliu-text/.
		String wuliu_key = com1 + "-no-" + order_number + "-wuliu-";
		String wuliu_new = wuliu_key + express_des + "/";
		
		// A new parcel is appended; a known one has its whole old entry swapped for the new one,
		// and nothing changes if the text is the same.
		if (expresswuliu.indexOf(wuliu_key) == -1) {
			expresswuliu = expresswuliu + wuliu_new;
		} else {
			String wuliu_part = expresswuliu.substring(expresswuliu
					.indexOf(wuliu_key));
			String wuliu_old = wuliu_part.substring(0, wuliu_part
					.indexOf("/") + 1);
			if (!wuliu_old.equals(wuliu_new)) {
				expresswuliu = expresswuliu.replace(wuliu_old, wuliu_new);
			}
		}
		
		return expresswuliu;
	}
	
	/***
	 * 修改说明:更新快递前处理MD5的信息
	 * 
	 * @param com1
	 * @param order_number
	 * @param elapsedTime
	 * @param status
	 */
	public void updateMd5(String com1, String order_number,String elapsedTime,String status) {
		// Only statuses equal to "signed" or containing "签收" are stored; any other status leaves
		// expressmd5 unchanged.
		if (status.equals("signed") || status.contains("签收")) {
			String expressmd5 = makeMd5(sp.getString("expressmd5", ""),com1,order_number,status,elapsedTime);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("expressmd5", expressmd5);
			editor.commit();

		}
	}

	/***
	 * 修改说明: 生成md5快递信息
	 * @param expressmd5
	 * @param com1
	 * @param order_number
	 * @param status
	 * @param elapsedTime
	 * @return String
	 */
    private String makeMd5(String expressmd5, String com1,
			String order_number, String status, String elapsedTime) {

    	// Adds an entry only if the parcel has none yet, so the first recorded sign time is kept
    	// and later calls do not change it.
    	if ((status.equals("signed") || status.contains("签收")) 
    			&& expressmd5.indexOf(com1 + "-no-" + order_number + "-time-") == -1) {
			expressmd5 += com1 + "-no-" + order_number + "-time-"
					+ elapsedTime + "/";
		}

		return expressmd5;
	}
}
