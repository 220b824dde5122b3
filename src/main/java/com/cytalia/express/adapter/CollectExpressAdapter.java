/*
 * Shows nearby couriers from NearbyInfo records, each with its company, address, score, order
 * count, distance and avatar, plus an action icon. Tapping the icon either calls the courier or
 * opens the sending form. The form opens only if the "config" preferences hold a non-empty
 * user_id; otherwise the login screen opens instead. Avatars are read from user_<id>.jpg under
 * wode/touxiang on external storage. When that file is missing, a download into that path is
 * requested and the default courier icon is shown unless the file is already there.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.activity.LoginActivity;
import com.cytalia.express.activity.SendExpActivity;
import com.cytalia.express.entity.NearbyInfo;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.view.CircularImage;
import com.cytalia.express.view.LevelCustomView;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我要寄快递Adapter
 * */
public class CollectExpressAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<NearbyInfo> datas;
	private SharedPreferences sp;

	public CollectExpressAdapter(Context context, List<NearbyInfo> datas) {
		// user_id in "config" is read later to decide login.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.collectcourier_item, null);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_m);
			holder.head = (CircularImage) convertView.findViewById(R.id.iv_mycourier_headpic);
			holder.mv_score = (LevelCustomView) convertView.findViewById(R.id.mv_score);
			holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand_m);
			holder.tv_serviceTimes = (TextView) convertView.findViewById(R.id.tv_service_times);
			holder.iv_mycourier_applypaper = (ImageView) convertView.findViewById(R.id.iv_mycourier_applypaper);
			holder.collect = (ImageView) convertView.findViewById(R.id.collect);
			holder.send = (ImageView) convertView.findViewById(R.id.send);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_expcourieritem_expname = (TextView)convertView.findViewById(R.id.tv_expcourieritem_expname);
			holder.tv_expcourieritem_expcompany = (TextView)convertView.findViewById(R.id.tv_expcourieritem_expcompany);
			holder.tv_brand_m = (TextView)convertView.findViewById(R.id.tv_brand_m);
			holder.send1 = (ImageView) convertView.findViewById(R.id.send1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		NearbyInfo nearby = datas.get(position);
		// The company name comes from AllInterface.getExpressName applied to the brand code; the
		// shop name and coordinate address fill the next two lines.
		holder.tv_expcourieritem_expname.setText(AllInterface.getExpressName(nearby.getBrand()));
		holder.tv_expcourieritem_expcompany.setText(nearby.getShop_name());
		holder.tv_brand_m.setText(nearby.getCoord_address());
		holder.tv_name.setText(nearby.getName());
		holder.mv_score.setLevel(nearby.getScore());
		holder.tv_serviceTimes.setText(nearby.getService_times() + " 单");
		// Distance is a metre count held as a string and must parse as an integer. Above 1000 it
		// is shown in kilometres with two decimals, so "1534" becomes "1.53km", while "1000" stays
		// "1000m".
		if (Integer.valueOf(nearby.getDistance()) > 1000) {
			String distance = String.format("%.2f", Integer.valueOf(nearby.getDistance()) / 1000.0);
			holder.tv_distance.setText(distance + "km");
		}
		else
			holder.tv_distance.setText(nearby.getDistance() + "m");

		// Any is_reg other than "0" shows the call icon, and "0" shows the send icon. The click
		// handler makes the same test.
		if (!"0".equals(nearby.getIs_reg())) {
			holder.iv_mycourier_applypaper.setImageResource(R.drawable.tell_icon);
		} else {
			holder.iv_mycourier_applypaper.setImageResource(R.drawable.send_out_icon);
		}
		// The listener reads the record from the tag rather than from position.
		holder.iv_mycourier_applypaper.setTag(nearby);
		holder.iv_mycourier_applypaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NearbyInfo info = (NearbyInfo) v.getTag();
				if (!"0".equals(info.getIs_reg())) {
					// Places a phone call to the courier's mobile number directly through
					// ACTION_CALL.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info.getMobile()));
					v.getContext().startActivity(intent);
				} else {
					// An empty user_id means no one is logged in, so LoginActivity opens with an
					// empty "service" extra.
					if (sp.getString("user_id", "").equals("")) {
						Intent intent = new Intent();
						intent.putExtra("service", "");
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						Intent sendIntent = new Intent();
						// The form receives the courier's detail id as a long, the stored user id,
						// and an empty address and district.
						sendIntent.putExtra("courierId", Long.valueOf(info.getDetail_id()));
						sendIntent.putExtra("userid", sp.getString("user_id", ""));
						sendIntent.putExtra("address", "");
						sendIntent.putExtra("district", "");
						sendIntent.setClass(context, SendExpActivity.class);
						context.startActivity(sendIntent);
					}
				}
			}
		});
		// ftype 1 shows only collect, 2 only send1, and 3 collect and send. Any other value keeps
		// whatever visibility the recycled row had.
		switch (nearby.getFtype()) {
		case 1:
			holder.collect.setVisibility(LinearLayout.VISIBLE);
			holder.send.setVisibility(LinearLayout.GONE);
			holder.send1.setVisibility(LinearLayout.GONE);
			break;
		case 2:
			holder.collect.setVisibility(LinearLayout.GONE);
			holder.send.setVisibility(LinearLayout.GONE);
			holder.send1.setVisibility(LinearLayout.VISIBLE);
			break;
		case 3:
			holder.collect.setVisibility(LinearLayout.VISIBLE);
			holder.send.setVisibility(LinearLayout.VISIBLE);
			holder.send1.setVisibility(LinearLayout.GONE);
			break;

		}
		// The avatar file is user_<detail id>.jpg in wode/touxiang on external storage, the same
		// path download_touxiang writes to.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/touxiang/", "user_" + nearby.getDetail_id() + ".jpg");
		if (file.exists()) {
			Bitmap touxiang = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/touxiang/user_" + nearby.getDetail_id() + ".jpg");
			holder.head.setImageBitmap(touxiang);
		} else {
			download_touxiang(nearby.getDetail_id() + "");
			File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/touxiang/", "user_" + nearby.getDetail_id() + ".jpg");
			// Re-checks the path after requesting the download; if the file is not present, the
			// default courier icon is set.
			if (file2.exists()) {
				Bitmap touxiang = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/touxiang/user_" + nearby.getDetail_id() + ".jpg");
				holder.head.setImageBitmap(touxiang);
			}  else {
				holder.head.setImageResource(R.drawable.icon_findexpresscall_counterman);
			}
			
		}
		
		return convertView;
	}

	/**
	 * Creates the avatar directory if needed, then asks FinalHttp to download user_<id>.jpg from
	 * the server into that directory. The callbacks only call their super methods, so nothing here
	 * reacts when the download ends.
	 */
	private void download_touxiang(String user_id) {
		File save_file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/touxiang");
		if (!save_file.exists()) {
			save_file.mkdirs();
		}
		FinalHttp fh = new FinalHttp();
		fh.download("http://203.0.113.10/upload/image/touxiang/user_" + user_id + ".jpg", Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/touxiang/user_" + user_id + ".jpg",
				new AjaxCallBack<File>() {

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
	 * Views of one collectcourier_item row, found once and kept as the row's tag.
	 */
	class Holder {
		public TextView tv_name, tv_brand, tv_distance, tv_serviceTimes, tv_expcourieritem_expname,tv_expcourieritem_expcompany,tv_brand_m;
        public ImageView collect, send,send1;
        public LevelCustomView mv_score;

        public ImageView iv_mycourier_applypaper;
        public CircularImage head;

	}

}
