/*
 * Loads, merges, sends and receives chat records, backed by a local ChatRecordDB and an HTTP
 * server. findLast pages through stored records ten at a time and stamps the time that
 * findNewMessage later uses to fetch only newer rows. findMore and findNewMessage both drop
 * records the caller already shows. Sending runs on a worker thread and reports through the
 * supplied Handler. Voice files and avatars download asynchronously, so callers may get a path or
 * placeholder before the file exists.
 */
package com.cytalia.express.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cytalia.express.R;
import com.cytalia.express.entity.ChatRecord;
import com.cytalia.express.util.ChatRecordDB;
import com.cytalia.express.util.DateUtils;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;
import com.cytalia.express.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class ChatRecordAction {
	/**
	 * Handler codes for an accepted send; SEND_NG means the server answered with id -1, and any
	 * other failure arrives as 500.
	 */
	public static final int SEND_OK = 400;
	public static final int SEND_NG = 401;
	private Context context;
	private SharedPreferences sp;

	private Handler handler;
	/**
	 * Paging state shared by findLast calls; a different user id resets the offset, so one
	 * instance tracks one conversation at a time.
	 */
	private long last_userid;
	private int limit = 10;
	private int start_idx;
	private long last_search_time;
	private ChatRecordDB db;

	public ChatRecordAction(Context context, Handler handler) {
		this.last_userid = 0;
		this.context = context;
		this.handler = handler;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Starts one page below zero so the first findLast reads offset 0.
		this.start_idx = 0 - this.limit;
		this.db = new ChatRecordDB(context);
	}

	/**
	 * Each call advances one page: for user 5 the first call reads offset 0 and the next reads
	 * offset 10, while a call for another user restarts at 0. Results are sorted oldest first.
	 */
	public List<ChatRecord> findLast(long userid) {
		if (this.last_userid != userid) {
			this.start_idx = 0 - this.limit;
		}
		this.start_idx += this.limit;
		this.last_search_time = DateUtils.GetAndroidNowTime();
		this.last_userid = userid;
		List<ChatRecord> list = db.findLast(userid, start_idx, limit);
		Collections.sort(list, new ComparatorTime());
		return list;
	}

	/**
	 * Fetches the next page and strips records whose id is already in list_old; list_old itself is
	 * left unchanged and the caller merges the rest.
	 */
	public List<ChatRecord> findMore(long userid, List<ChatRecord> list_old) {
		List<ChatRecord> list = this.findLast(userid);
		Collections.sort(list, new ComparatorTime());
		this.margeList(list_old, list);
		return list;
	}

	/**
	 * Returns null within 1000 ms of the last search; otherwise reads records newer than that
	 * search, moves its time to now and drops ones already shown.
	 */
	public List<ChatRecord> findNewMessage(long userid,
			List<ChatRecord> list_old) {
		long ms = DateUtils.GetAndroidNowTime();
		List<ChatRecord> list = null;
		if (ms - this.last_search_time < 1000l) {
		} else {
			list = db.findNewMessage(userid, this.last_search_time);
			this.last_search_time = ms;
			Collections.sort(list, new ComparatorTime());
			this.margeList(list_old, list);
		}

		return list;
	}

	public void receiveMessage(ChatRecord entity) {
		try {
			ChatRecordDB db = new ChatRecordDB(context);
			db.saveChatRecord(entity);
			if ("v".equals(entity.getMsgType())) {
				downloadVoiceFile(entity);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the path at once; if the file is absent a download is only started, so the file may
	 * not exist yet.
	 */
	public String getVoiceFile(ChatRecord entity) {
		String path = Utils.getLocalVoiceDir() + entity.getMediaId() + ".amr";
		File file = new File(path);
		if (file.exists() == false) {
			downloadVoiceFile(entity);
		}
		return path;
	}

	public void downloadVoiceFile(ChatRecord entity) {
		String path = Utils.getLocalVoiceDir() + entity.getMediaId() + ".amr";
		File file = new File(path);
		// A media id resolving outside the voice directory, such as one containing "../",
		// downloads nothing.
		if (!isInsideVoiceDir(file)) {
			return;
		}
		String url = "http://203.0.113.10/upload/files/" + entity.getMediaId() + ".amr";
		FinalHttp fh = new FinalHttp();
		fh.download(url, file.getAbsolutePath(), new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
			}
		});
	}

	/**
	 * Canonical paths resolve ".." and links first; the appended separator stops a sibling like
	 * /a/b2 matching base /a/b. An IOException counts as outside.
	 */
	private boolean isInsideVoiceDir(File file) {
		try {
			String base = new File(Utils.getLocalVoiceDir()).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Walks backwards so removals never shift unvisited elements; a record already in list_old is
	 * removed, first being marked notified if its flag is "0".
	 */
	private void margeList(List<ChatRecord> list_old, List<ChatRecord> list_new) {
		for (int i = list_new.size() - 1; i >= 0; i--) {
			boolean flg = false;
			for (ChatRecord old_entity : list_old) {
				if (old_entity.getId() == list_new.get(i).getId()) {
					flg = true;
					break;
				}
			}
			if (flg) {
				if ("0".equals(list_new.get(i).getNotified())) {
					this.toNotified(list_new.get(i).getId());
				}
				list_new.remove(i);
			}
		}
	}

	public void toNotified(long id) {
		this.db.toNotified(id);
	}

	/**
	 * Offline, only a toast appears and the Handler gets nothing; otherwise the request runs on a
	 * new thread and finally always dismisses the dialog.
	 */
	public void sendMessage(final ChatRecord entity) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context,
					"\u7f51\u7edc\u8fde\u63a5\u4e0d\u4e0a,\u8981\u4e0d\u60a8\u7b49\u4f1a\u518d\u8bd5\u8bd5!");
		} else {
			final ProgressDialog loading = ProgressDialog.show(context, "",
					context.getResources().getString(R.string.i_laoding));
			loading.setCancelable(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject para = new JSONObject();
						String strUserId = sp.getString("user_id", "");
						String pushUserId = sp.getString("baiduuserId", "");
						String channelId = sp.getString("channelId", "");
						String appId = sp.getString("appId", "");

						para.put("pname",
								ChatRecordAction.this.context.getPackageName());
						para.put("sname", "person.PersonChatRecord");
						para.put("pr", "6");
						para.put("action", "send");
						para.put("time_stamp", DateUtils.GetAndroidNowTime());
						para.put("user", strUserId);
						para.put("channelId", channelId);
						para.put("data", entity.toJson());
						para.put("pushUserId", pushUserId);
						para.put("appId", appId);
						para.put("deviceType", "android");
						para.put("version", "v1");

						HttpHelper helper = new HttpHelper(
								ChatRecordAction.this.context);
						String result = helper.getHttp(para);
						// An empty response sends no Handler message.
						if (result.equals("")) {
						} else {
							JSONObject obj = new JSONObject(result);
							if (obj.getString("status").equals("200")) {
								// On status 200 the body is the new id; -1 is not saved and
								// reports SEND_NG, otherwise the saved entity goes in msg.obj with
								// SEND_OK.
								entity.setId(Long.parseLong(obj
										.getString("body")));
								if (entity.getId() != -1) {
									ChatRecordAction.this.db
											.saveChatRecord(entity);
								}
								Message msg = new Message();
								msg.what = entity.getId() == -1 ? SEND_NG
										: SEND_OK;
								msg.obj = entity;
								handler.sendMessage(msg);
							} else {
								// Non-200 status, and any exception such as an unparsable body,
								// give what 500 with no entity.
								Message msg = new Message();
								msg.what = 500;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception ex) {
						Message msg = new Message();
						msg.what = 500;
						handler.sendMessage(msg);
					} finally {
						if (loading != null) {
							loading.dismiss();
						}
					}

				}
			}).start();
		}
	}

	class ComparatorTime implements Comparator<ChatRecord> {
		@Override
		public int compare(ChatRecord cr1, ChatRecord cr2) {
			return cr1.getCreateTime() > cr2.getCreateTime() ? 1
					: (cr1.getCreateTime() < cr2.getCreateTime() ? -1 : 0);
		}
	}

	/**
	 * Returns the avatar cached under wode/touxiang; otherwise starts downloading it there and
	 * returns the placeholder, so a later call finds the image.
	 */
	public Bitmap getTouxiang(long user_id) {
		String touxiang = "http://203.0.113.10/upload/image/touxiang/user_"
				+ user_id + ".jpg";
		File sd_dir = Environment.getExternalStorageDirectory();
		String sd_path = sd_dir.getAbsolutePath();
		String path = sd_path + "/wode/touxiang/";
		File dir = new File(path);
		File file = new File(dir, "user_" + user_id + ".jpg");

		Bitmap loadedBitmap;
		if (file.exists() == true) {
			loadedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			FinalHttp fh = new FinalHttp();
			fh.download(touxiang, file.getAbsolutePath(), new AjaxCallBack<File>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);
				}
			});
			loadedBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.icon_findexpresscall_counterman);
		}
		return loadedBitmap;

	}
}
