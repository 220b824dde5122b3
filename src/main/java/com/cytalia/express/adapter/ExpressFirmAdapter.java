/*
 * Shows a list of courier companies in which entries found in listTag are drawn as disabled header
 * rows. Every other entry has the form "name-code" and shows the name, an icon found by
 * reflection, and either a phone number or a lock toggle, chosen by is_lock. Locked codes are
 * stored in the "config" preferences under "lockexpress", with each code followed by "-". Each
 * normal row reloads that string into lock_express, and a lock click edits the string, saves it
 * and asks the list to redraw.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;

import java.lang.reflect.Field;
import java.util.List;

//快递公司列表adapter
public class ExpressFirmAdapter extends ArrayAdapter<String>{
	/**
	 * Items that act as group headers; they get the tag layout and isEnabled returns false for
	 * them.
	 */
	private List<String> listTag = null;
	/**
	 * Row mode: "call" shows phone numbers in place of lock toggles, and "no" hides the lock icon.
	 */
	private String is_lock;
	/**
	 * Working copy of the saved lock list, shared by getView and every click listener; each
	 * non-header getView overwrites it from preferences.
	 */
	private String lock_express;
	private SharedPreferences sp;
	public ExpressFirmAdapter(Context context, List<String> objects,List<String> listTag,String is_lock) {
		super(context, 0, objects);
		this.listTag = listTag;
		this.is_lock = is_lock;
		sp = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public boolean isEnabled(int position){
		return listTag.contains(getItem(position))?false:super.isEnabled(position);
	}
	private String call;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		TextView tv;
		if(listTag.contains(getItem(position))){
			view = LayoutInflater.from(getContext()).inflate(R.layout.expressfirm_item_tag, null);
			tv = (TextView)view.findViewById(R.id.group_list_item_text);
			tv.setText(getItem(position));
		}else{
			lock_express = sp.getString("lockexpress", "");
			view = LayoutInflater.from(getContext()).inflate(R.layout.expressfirm_item, null);
			tv = (TextView)view.findViewById(R.id.group_list_item_text);
			TextView tv_call = (TextView) view.findViewById(R.id.tv_expressfirm_item_call);
			ImageView iv = (ImageView)view.findViewById(R.id.iv_selectexpressfirm);
			final ImageView ivlock = (ImageView)view.findViewById(R.id.iv_lock);
			final String item = getItem(position);
			// Every non-header item must contain "-"; "SF-sf" shows "SF" and leaves s as "sf".
			tv.setText(item.substring(0,item.indexOf("-"))); 
			String s = item.substring(item.indexOf("-")+1);
			if(listTag.size() == 0 || is_lock.equals("no")){
				ivlock.setVisibility(View.GONE);
			}
			// The tag keeps the code as given, before the lowercase remap used only for the icon
			// name, so the phone lookup and lock matching see the original code.
			tv.setTag(s);
			try{
				if(s.equals("fedexInter")){
					s = "fedexinter";
				}
				// The drawable id is read from the R.drawable field named "icon_" plus the code; a
				// missing field is logged and the row keeps its layout image.
				Field f = R.drawable.class.getDeclaredField("icon_"+s);
				int ico = f.getInt(null);
				iv.setImageResource(ico);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(is_lock.equals("call")){
				tv_call.setVisibility(View.VISIBLE);
				call = AllInterface.getExpressCall((String) tv.getTag());
				tv_call.setText(call);
				ivlock.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_sendexpress_call));
			}else{
				//判断该快递公司是否被锁定
				// By the row's own code (s is lowercased for the icon); each saved code ends in "-".
				if (("-" + lock_express).indexOf("-" + tv.getTag() + "-") == -1) {//未锁
					ivlock.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_lock_on));
				}else{//被锁
					ivlock.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_lock_off));
				}
			}
			if(!is_lock.equals("call")){
				ivlock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String exp = item.substring(item.indexOf("-")+1);
						if(("-" + lock_express).indexOf("-" + exp + "-") == -1){//表示文件中不存在，为开锁状态
							//改变图片
							if(lock_express.split("-").length == 3){
								lock_express = lock_express.substring(0,lock_express.lastIndexOf("-"));
								lock_express = lock_express.substring(0,lock_express.lastIndexOf("-")+1);
							}
							lock_express = exp+"-"+lock_express;
							ivlock.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_lock_off));
						}else{//表示被锁，为锁状态
							//改变图片
							lock_express = ("-" + lock_express).replace("-" + exp + "-", "-").substring(1);
							ivlock.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_lock_on));
						}
						SharedPreferences.Editor editor = sp.edit();
						ExpressFirmAdapter.this.notifyDataSetChanged();
						// The edited string is written back under the same key that getView reads,
						// so redrawn rows show the new lock state.
						editor.putString("lockexpress", lock_express);
						editor.commit();
					}
				});
			}
		}
		return view;
	}
}
