/*
 * Builds the suggestion list shown while a tracking number is typed: cached remote matches first,
 * then frequently used and rule-derived company names, then a select-company entry. Remote lookups
 * run on background threads that fill map_temp, and later calls of getDataForDisp read it, so a
 * reply shows up only on a later call.
 */
package com.cytalia.express.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.HttpHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyRule {
	private Activity context;
	/**
	 * Inputs shorter than LESS (9) or longer than 18 get an empty list, though the remote lookup
	 * starts at 8 characters.
	 */
	private int LESS = 9;
	private int minLikeSearchLength = 8;
	private int maxDisp = 20;
	private Map<String, String> map_temp;
	private String temp_nm;
	private Handler handler;
	private SharedPreferences sp;

	public CompanyRule(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.map_temp = new ConcurrentHashMap<String, String>();
		this.temp_nm = ",";
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * An 8-character input starts a lookup but returns an empty list; a 12-character one gets up
	 * to 20 unique names from the lockexpress preference, split on "-", then from the rule table.
	 */
	public List<String> getDataForDisp(final String input) {
		List<String> list = new ArrayList<String>();

		final int len = input.length();
		if (len >= this.minLikeSearchLength) {
			getLikeData(input);
		}
		if (len < LESS || len > 18) {
			return list;
		}

		String often = sp.getString("lockexpress", "");
		if (!often.equals("")) {
			String[] aryOften = often.split("-");
			for (int i = 0; i < aryOften.length; i++) {
				if (!list.contains(aryOften[i])) {
					list.add(aryOften[i]);
					if (list.size() >= maxDisp) {
						break;
					}
				}
			}
		}
		if (list.size() < maxDisp) {
			String[] aryRule = AllInterface.getExpressNoForRule(input);
			for (int j = 0; j < aryRule.length; j++) {
				if (!list.contains(aryRule[j])) {
					list.add(aryRule[j]);
					if (list.size() >= maxDisp) {
						break;
					}
				}
			}
		}
		// A name is dropped when a cached entry reads company--input--; cached entries then go
		// first, which can push the list past 20.
		List<String> ls_tmp = matchTemp(input);
		for (int k = list.size() - 1; k > -1; k--) {
			String key = list.get(k);
			key = key + "--" + input + "--";
			for (String tmp : ls_tmp) {
				if (tmp.indexOf(key) > -1) {
					list.remove(k);
					break;
				}
			}
		}

		list.addAll(0, ls_tmp);
		list.add(this.context.getResources().getString(
				R.string.i_select_com));
		return list;
	}

	private void getLikeData(final String expressNo) {
		// temp_nm holds requested numbers as ",a,b,", so each is requested at most once per
		// instance, recorded even when offline and then never retried.
		if (this.temp_nm.indexOf("," + expressNo + ",") <= -1) {
			this.temp_nm = this.temp_nm + expressNo + ",";
			ConnectivityManager manager = (ConnectivityManager) context
					.getApplication().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager
					.getActiveNetworkInfo();
			if ((manager == null)
					|| (info == null)
					|| (!info.isAvailable()))
				return;				
				new Thread(new Runnable() {
					public void run() {
						try {
							JSONObject para = new JSONObject();
							para.put("pname",
									CompanyRule.this.context.getPackageName());
							para.put("sname", "express.ExpressSearch");

							para.put("action", "selectLikeExpressNo");
							para.put("expressNo", expressNo);
							para.put("pageSize", 10);
							HttpHelper helper = new HttpHelper(
									CompanyRule.this.context);
							String result = helper.getHttp(para);
							JSONObject obj = new JSONObject(result);
							if (obj.getString("status").equals("200")) {
								// The body is URL-encoded JSON decoded as UTF-8; an exception ends
								// that reply's processing without report.
								JSONObject objBody = new JSONObject(
										URLDecoder.decode(
												obj.getString("body"), "utf-8"));
								JSONArray wm = objBody.getJSONArray("result");
								for (int i = 0; i < wm.length(); i++) {
									JSONObject w = wm.getJSONObject(i);
									String value;
									String express_no = w
											.getString("express_no");
									value = AllInterface.getComShort(w.optString(
											"com", ""));
									value = value + "--" + express_no;
									value = value
											+ "--"
											+ w.optString("status", "在路上");
									// Filled from the worker threads while the UI thread reads it, so
									// the map is a concurrent one; the first value for a number is
									// kept. Values read company--number--status.
									if (!CompanyRule.this.map_temp
											.containsKey(express_no)) {
										CompanyRule.this.map_temp.put(
												express_no, value);
									}
								}
							}

						} catch (Exception ex) {
						}
					}
				}).start();

		}
	}

	/**
	 * Keeps cached entries whose number starts with the input; five or more narrow to exact-number
	 * entries, else to one per company in the map's unspecified order. Six prefix matches from two
	 * companies, none exact, yield two.
	 */
	private List<String> matchTemp(String express_no) {
		List<String> rtn = new ArrayList<String>();
		for (String key : this.map_temp.keySet()) {
			if (key.startsWith(express_no)) {
				rtn.add(this.map_temp.get(key));
			}
		}
		if (rtn.size() < 5) {
			return rtn;
		}
		List<String> rtn2 = new ArrayList<String>();
		for (String str : rtn) {
			if (str.indexOf("--" + express_no + "--") > 0) {
				rtn2.add(str);
			}
		}
		if (rtn2.size() > 0) {
			rtn = rtn2;
		} else {
			List<String> rtn3 = new ArrayList<String>();
			String comAll = ",";
			for (String str : rtn) {
				String com1 = str.substring(0, str.indexOf("--"));
				if (comAll.indexOf("," + com1 + ",") == -1) {
					rtn3.add(str);
					comAll = comAll + com1 + ",";
				}
			}
			rtn = rtn3;
		}
		return rtn;
	}
}
