/*
 * Shows the signed-in user's profile (nickname, phone and avatar) from the "config" preferences,
 * and lets the user edit the nickname, replace the avatar and log out. Network work goes through
 * FileUpload and PersonAction, which report back by sending messages to the shared handler.
 * Replacing the avatar is a chain of activity results: the chooser (request 0) leads to the camera
 * (3) or the gallery (1), both lead to the crop screen (2), and the cropped bitmap is then
 * uploaded. The avatar is cached under external storage as wode/touxiang/user_<id>.jpg, the path
 * used by the camera output, by the post-upload download and by setData.
 */
package com.cytalia.express.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.action.FileUpload;
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.CircularImage;
import com.cytalia.express.view.CustomDialog;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class IndividualCenterActivity extends Activity {

	private LinearLayout ll_touxiang;
	private CircularImage iv_touxiang;
	private SharedPreferences sp;
	private TextView tv_name;
	private TextView tv_tel;
	private ImageView iv_name;
	/**
	 * True while the nickname EditText is shown; updatename uses it to choose between entering
	 * edit mode and submitting.
	 */
	boolean flag = false;
	private EditText et_name;
	private PersonAction personAction;
	private TextView title_name;
	/**
	 * Receives results from FileUpload and PersonAction; it is created on the main thread, so its
	 * cases may touch views directly.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case PersonAction.UPDATE_NAME_SUCCESS:
				// The new nickname is read back from the EditText, so the field must still hold
				// the submitted text when this success message arrives; the view then leaves edit
				// mode.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("user_nicheng", et_name.getText().toString());
				edit.commit();
				et_name.setVisibility(View.GONE);
				tv_name.setVisibility(View.VISIBLE);
				iv_name.setImageResource(R.drawable.icon_jiant);
				flag = false;
				tv_name.setText(et_name.getText().toString());
				break;
			case PersonAction.LOGOUT_OK:
				// This local sp hides the field but opens the same "config" file. The login
				// keys are blanked, not removed.
				SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit1 = sp.edit();
				edit1.putString("user_name", "");
				edit1.putString("session_id", "");
				edit1.putString("user_id", "");
				edit1.commit();
				Intent	intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case PersonAction.LOGOUT_FAIL:
				String exception = (String)msg.obj;
				Utility.showToast(IndividualCenterActivity.this, exception);
				break;
			case 500: // 系统异常
				Utility.showToast(IndividualCenterActivity.this, getResources().getString(R.string.e_system_exception));
				break;
			case FileUpload.UPLOAD_OK: // 上传成功
				// bitmap is the cropped image that setPicToView stored before the upload started.
				iv_touxiang.setImageBitmap(bitmap);
				Utility.showToast(IndividualCenterActivity.this, "修改头像成功");
				// Downloads the server copy into the local avatar path, so setData finds it the
				// next time the screen opens; the callbacks only call their defaults.
				FinalHttp fh1 = new FinalHttp();
				fh1.download("http://203.0.113.10/upload/image/touxiang/user_"+user_id+".jpg", (Environment.getExternalStorageDirectory().getAbsolutePath())+"/wode/touxiang/user_"+user_id+".jpg",new AjaxCallBack<File>() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}
					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
					}
				});
				break;
			}
		};
	};
	/**
	 * Last cropped avatar, kept so the UPLOAD_OK case can display it.
	 */
	private Bitmap bitmap;
	private FileUpload action;
	private String user_id;
	private String user_name;
	/**
	 * Receives the crop result: because return-data is set, the cropped image comes back as a
	 * Parcelable Bitmap under "data", which is stored and handed to the upload. With no extras,
	 * nothing is uploaded.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitmap = extras.getParcelable("data");
		action.upload_jpg(bitmap);
		}
	}
	/**
	 * Opens the system crop activity on the given image, fixed to a size-by-size square; for
	 * example, 300 gives a 300x300 bitmap. The result arrives as request code 2.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	public void back(View v)//返回键
	{
		finish();
	};
	
	/**
	 * Must run after setContentView, since every lookup needs the inflated individualcenter
	 * layout.
	 */
	public void getControl()
	{
		et_name = (EditText) findViewById(R.id.et_individualcenter_name);
		iv_name = (ImageView) findViewById(R.id.iv_individualcenter_name);
		ll_touxiang = (LinearLayout) findViewById(R.id.ll_individual_touxiang);
		tv_name = (TextView) findViewById(R.id.tv_individualcenter_name);
		tv_tel = (TextView) findViewById(R.id.tv_individualcenter_tel);
		iv_touxiang = (CircularImage) findViewById(R.id.iv_individualcenter_touxiang);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("完全不同的我");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				// Cancelled or failed steps are ignored, which ends the avatar chain without a
				// message.
				if (resultCode == RESULT_OK) {
					
					// Result of ChooseCameraActivity: its "type" extra, "camera" or "photo", picks
					// the image source.
					if (requestCode == 0) 
					{
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							if (bundle.getString("type") != null) {
								if (bundle.getString("type").equals("camera")) {
								// 调用照相机
	             		    		Intent intentcamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	             		    		// The camera writes straight to the avatar file, so request 3
	             		    		// re-reads that file instead of taking an image from the
	             		    		// result intent.
	             		    		intentcamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File((Environment.getExternalStorageDirectory().getAbsolutePath())+"/wode/touxiang/"+"user_"+user_id+".jpg")));
	             		    		startActivityForResult(intentcamera, 3);
								} else if (bundle.getString("type").equals("photo")) {
							    	 Intent intent_photo = new Intent("android.media.action.IMAGE_CAPTURE");
								// 调用系统相册
										intent_photo.setType("image/*");
										// Setting the action replaces the capture action given to
										// the constructor, so the gallery picker is what starts.
										intent_photo.setAction(Intent.ACTION_GET_CONTENT);
								        startActivityForResult(intent_photo, 1);
								}
							}
							
						}
						
					} else if (requestCode == 1) {
							try {
								if (data.getData() != null) {
									// A picked image is cropped only when the picker returned a
									// Uri.
									startPhotoZoom(data.getData(), 300);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						
					} else if (requestCode == 3) {
						// Crops the camera photo from the file named in EXTRA_OUTPUT.
						startPhotoZoom(Uri.fromFile(new File((Environment.getExternalStorageDirectory().getAbsolutePath())+"/wode/touxiang/"+"user_"+user_id+".jpg")), 300);
					} else if (requestCode == 2) {
						setPicToView(data);
					}
				}
}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers get the handler, so their replies come back through handleMessage; they
		// must exist before any button can trigger them.
		action = new FileUpload(IndividualCenterActivity.this, handler);
		personAction = new PersonAction(IndividualCenterActivity.this, handler);
		setContentView(R.layout.individualcenter);
		// Views are looked up first because setListener and setData use them.
		getControl();
		setListener();
		setData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void setData() {

		// Creates the avatar folder so the camera and the download have somewhere to write.
		File file_dir = new File((Environment.getExternalStorageDirectory().getAbsolutePath())+"/wode/touxiang");
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}
		 sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		 user_id = sp.getString("user_id", "");
		 user_name = sp.getString("user_name", "");
		 String nickname = sp.getString("user_nicheng", "");
		 // An empty nickname falls back to the login name, so with no saved nickname both text
		 // views show user_name.
		 if (nickname.equals(""))
		 {
			 nickname = user_name;
		 }
				 
		tv_name.setText(nickname);
		tv_tel.setText(user_name);
		File fileid = new File((Environment.getExternalStorageDirectory().getAbsolutePath())+"/wode/touxiang/","user_"+user_id+".jpg");
		// Without a cached avatar file, the default drawable is shown.
		if (fileid.exists())
		{
			Bitmap bitmap = BitmapFactory
					.decodeFile((Environment.getExternalStorageDirectory().getAbsolutePath())+"/wode/touxiang/"+"user_"+user_id+".jpg");
			
			iv_touxiang.setImageBitmap(bitmap);
		}else
		{
			iv_touxiang.setImageResource(R.drawable.icon_findexpresscall_counterman);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void setListener()
	{
		
		// Swaps the row background on press and release for visual feedback; returning false
		// leaves the event to the view's own handling, so clicks still fire.
		ll_touxiang.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					ll_touxiang.setBackgroundResource(R.drawable.morebg_top_hover);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_touxiang.setBackgroundResource(R.drawable.morebg_top);
				}
				return false;
			}
		});
	}
	public void esc(View v)
	{
		// Asks for confirmation; only the positive button calls logout, whose outcome returns to
		// the handler as LOGOUT_OK or LOGOUT_FAIL.
		CustomDialog.Builder builder = new CustomDialog.Builder(
				IndividualCenterActivity.this);
		builder.setTitle("神马");
		builder.setMessage("退出?这对您没有任何好处。\n留下吧，亲！！！\n真的要走吗？");
		builder.setPositiveButton("是的",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						PersonAction pa = new PersonAction(IndividualCenterActivity.this, handler);
						pa.logout();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("好吧...",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	public void touxiang(View v)//修改头像
	{
		// Starts the avatar chain with request code 0.
		Intent intent = new Intent();
		intent.setClass(IndividualCenterActivity.this, ChooseCameraActivity.class);
		startActivityForResult(intent, 0);
	}
	public void updatename(View v)//修改昵称
	{
		// The first tap opens edit mode; the second submits a non-empty nickname, and the view
		// switches back only when UPDATE_NAME_SUCCESS arrives.
		if (flag == true)
		{
			if (et_name.getText().toString().equals(""))
			{
				Utility.showToast(this, "昵称不能为空！");
			}else if (!et_name.getText().toString().equals(""))
			{
				personAction.updatename(et_name.getText().toString());
			}
		}else
		{
			et_name.setHint("请编辑你的昵称");
			et_name.setVisibility(View.VISIBLE);
			et_name.setFocusable(true);
			et_name.requestFocus();
			tv_name.setVisibility(View.GONE);
			
			iv_name.setImageResource(R.drawable.icon_danxuanhover);

			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			flag = true;
		}
	}
}
