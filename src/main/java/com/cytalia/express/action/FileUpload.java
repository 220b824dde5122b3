/*
 * Uploads a JPEG image or a file to the server as Base64 text inside a JSON request and reports
 * the result to the caller's Handler: UPLOAD_OK on status "200", and 500 on any other status or
 * error. Both upload methods show a spinner dialog and build the parameters, including the
 * encoding, on the calling thread. They then send through HttpHelper on a new thread and dismiss
 * the dialog in finally. Unlike ExpressSend there is no connectivity check. An empty or unparsable
 * reply ends in 500 because new JSONObject throws.
 */
package com.cytalia.express.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.cytalia.express.util.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUpload {
	public static final int UPLOAD_OK = 900;

	private Activity context;
	private Handler handler;
	private SharedPreferences sp;

	public FileUpload(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;

		sp = this.context.getSharedPreferences("config", Activity.MODE_PRIVATE);
	}

	// 上传图片
	public void upload_jpg(Bitmap bitmap) {
		// The bitmap is fully encoded before the request thread starts, so the compression and
		// Base64 work happen on the calling thread.
		final ProgressDialog pdWaitingMessage = new ProgressDialog(context);
		pdWaitingMessage.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdWaitingMessage.show();

		final JSONObject para = new JSONObject();

		String channelId = sp.getString("channelId", "");
		String user_id = sp.getString("user_id", "");

		if (channelId.equals("null")) {

		}

		try {
			para.put("mac", "");
			para.put("sname", "upload.FileUpload");
			para.put("action", "uploadImage");
			para.put("userId", user_id);
			para.put("type", 1);
			para.put("imageType", "jpg");
			para.put("image", bitmapToString(bitmap));
			para.put("token", "");
		} catch (JSONException e) {
			pdWaitingMessage.dismiss();

			Message message = new Message();
			message.what = 500;
			handler.sendMessage(message);
			return;
		}

		new Thread(new Runnable() {
			// 任务调度线程
			public void run() {

				try {
					HttpHelper httpHelper = new HttpHelper(context);

					String rtn = httpHelper.getHttp(para);

					JSONObject rj = new JSONObject(rtn);

					if (rj.getString("status").equals("200") ) {

						Message message = new Message();
						message.what = UPLOAD_OK;
						handler.sendMessage(message);

					} else {

						Message message = new Message();
						message.what = 500;
						handler.sendMessage(message);
					}
				} catch (Exception e) {

					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);

				} finally {
					if (pdWaitingMessage != null) {
						pdWaitingMessage.dismiss();
					}
				}
			}
		}).start();
	}

	/**
	 * Uploads the file's bytes tagged with fileType. On success the reply body is taken as a file
	 * id, the local file is renamed to that id plus fileType in the same folder, and the id is
	 * passed as obj of UPLOAD_OK.
	 */
	public void uploadFile(final File file,final String fileType) {
		final ProgressDialog pdWaitingMessage = new ProgressDialog(context);
		pdWaitingMessage.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdWaitingMessage.show();

		final JSONObject para = new JSONObject();

		String channelId = sp.getString("channelId", "");
		String user_id = sp.getString("user_id", "");

		if (channelId.equals("null")) {

		}

		try {
			para.put("mac", "");
			para.put("sname", "upload.FileUpload");
			para.put("action", "uploadFile");
			para.put("userId", user_id);
			para.put("type", 1);
			para.put("fileType", fileType);
			// Reading the file can throw IOException, which is why this catch takes any Exception
			// and reports 500.
			para.put("compressFile", compressFile( file) );
			para.put("token", "");

		} catch (Exception e) {
			pdWaitingMessage.dismiss();

			Message message = new Message();
			message.what = 500;
			handler.sendMessage(message);
			return;
		}

		new Thread(new Runnable() {
			// 任务调度线程
			public void run() {
				try {
					HttpHelper httpHelper = new HttpHelper(context);

					String rtn = httpHelper.getHttp(para);

					JSONObject rj = new JSONObject(rtn);

					if ( rj.getString("status").equals("200") ) {

						String fileId = rj.getString("body");
						// fileType is appended with no separator added: id "42" with fileType
						// ".jpg" gives "42.jpg" beside the original file.
						File target = new File(file.getParent()+File.separator+fileId+fileType);
						// The rename happens only when the resolved target stays in the original
						// file's folder, so an id with parts like "../" does not move the file
						// elsewhere; the UPLOAD_OK message is sent either way.
						if (isInsideFolder(file.getAbsoluteFile().getParentFile(), target)) {
							file.renameTo(target);
						}
						
						Message message = new Message();
						message.what = UPLOAD_OK;
						message.obj = fileId;
						handler.sendMessage(message);

					} else {

						Message message = new Message();
						message.what = 500;
						handler.sendMessage(message);
					}
				} catch (Exception e) {

					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);

				} finally {
					if (pdWaitingMessage != null) {
						pdWaitingMessage.dismiss();
					}
				}
			}
		}).start();
	}

	/**
	 * Compares canonical paths, adding a trailing separator to the base so that a sibling such as
	 * /data/abc does not count as inside /data/ab. A null dir returns false, and canonicalization
	 * errors propagate to the caller's catch.
	 */
	private static boolean isInsideFolder(File dir, File target) throws IOException {
		if (dir == null) {
			return false;
		}
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Quality 100 is the highest JPEG setting; NO_WRAP keeps the Base64 text on one line for
		// the JSON value.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		byte[] bytes = stream.toByteArray();

		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * Reads the file in 1024-byte chunks and encodes the whole content as one Base64 text, so
	 * padding comes only at its end. The content is only encoded, not compressed.
	 */
	private String compressFile( File file) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[1024];

		// Only len bytes are written per read, since the last chunk may fill the buffer only
		// partly; -1 marks the end of the file.
		for( int len = in.read(buffer); len != -1; len = in.read(buffer) ) { 
			bos.write(buffer, 0, len);
		}

		in.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP) ;
	}
}
