/*
 * Renders a conversation between two users as chat bubbles. Records whose sender id equals the
 * left user's id use the left layout, all others the right layout, each with that side's nickname
 * and avatar. A time header appears when more than five minutes separate a message from the
 * previous one, and unread records are reported through the ChatRecordAction. Tapping a bubble
 * marks it read and, for voice records, plays the action's file through one shared MyMediaPlayer,
 * which animates the tapped bubble's icon until playback stops or finishes.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.ChatRecordAction;
import com.cytalia.express.entity.ChatRecord;
import com.cytalia.express.util.DateUtils;

import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private static final String TAG = ChatAdapter.class.getSimpleName();
	//选择从哪些方进入
	public interface IMsgViewType{
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }
	private Context context;
	private List<ChatRecord> data;
	
	private LayoutInflater mInflater;
	/**
	 * A single player shared by every row, so starting one voice message stops any other that is
	 * playing.
	 */
	private MyMediaPlayer mMediaPlayer = new MyMediaPlayer();
	
	private long user_id_l;
	private String user_nic_l;
	private Bitmap touxiang_l;
	private long user_id_r;
	private String user_nic_r;
	private Bitmap touxiang_r;
	
	private ChatRecordAction action;
	
	/**
	 * 
	 * @param context
	 * @param data 聊天的内容数据
	 * @param user_id_l 左侧聊天者的id
	 * @param user_nic_l 左侧聊天者的昵称
	 * @param touxiang_l 左侧聊天者的头像
	 * @param user_id_r 右侧聊天者的id
	 * @param user_nic_r
	 * @param touxiang_r
	 */
	public ChatAdapter(Context context,List<ChatRecord> data,
			long user_id_l,String user_nic_l,Bitmap touxiang_l,
			long user_id_r,String user_nic_r,Bitmap touxiang_r,
			ChatRecordAction action){
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		
		this.user_id_l=user_id_l;
		this.user_nic_l=user_nic_l;
		this.touxiang_l=touxiang_l;
		
		this.user_id_r=user_id_r;
		this.user_nic_r=user_nic_r;
		this.touxiang_r=touxiang_r;
		
		this.action=action;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		ChatRecord entity = data.get(position);
        return entity.getFromUserId()==user_id_l ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatRecord entity = data.get(position);
		
		boolean isComMsg = ((user_id_l==entity.getFromUserId())?true:false);
		ViewHolder viewHolder;
		if (convertView == null) {
			if(isComMsg){
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			}else{
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.iv_notify = (ImageView) convertView.findViewById(R.id.iv_notify_item);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(position==0){
			viewHolder.tvSendTime.setText(DateUtils.FormatDate(new Date(entity.getCreateTime())));
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);
		}else{
			// Times are compared in milliseconds, and 5*60*1000 is 300000. A record at 1000000
			// following one at 600000 gets a header (700000 > 600000), while one at 850000 does
			// not (550000 is not greater).
			if((entity.getCreateTime() - 5*60*1000)>data.get(position-1).getCreateTime()){
				viewHolder.tvSendTime.setText(DateUtils.FormatDate(new Date(entity.getCreateTime())));
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tvSendTime.setVisibility(View.GONE);
			}
		}
		//msg_type 普通文本 发送内容，语音 时长
		if("t".equals(entity.getMsgType())){
			// Text records clear any voice icon and duration left over from a recycled row.
			viewHolder.tvContent.setText(entity.getMsgContent());
			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			viewHolder.tvTime.setText("");
		}else if("v".equals(entity.getMsgType())){
			viewHolder.tvContent.setText("");
			// Voice records show no text. The static voice icon sits on the left for incoming
			// bubbles and on the right for outgoing ones, and tvTime shows the record's content.
			if(isComMsg){
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing, 0, 0, 0);
			}else{
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
			}
			viewHolder.tvTime.setText(entity.getMsgContent());
		}
		
		final boolean isComMsgCopy=isComMsg;
		// The unread dot is stored as the content view's tag so the listener can hide it using
		// only the clicked view.
		viewHolder.tvContent.setTag(viewHolder.iv_notify);
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果点击的是未读的信息就执行下列相关操作
				if("0".equals(entity.getNotified())){
					action.toNotified(entity.getId());
					entity.setNotified("1");
					((ImageView) v.getTag()).setVisibility(View.GONE);
				}
				
				if("v".equals(entity.getMsgType())){
					playMusic(action.getVoiceFile(entity),(TextView)v,isComMsgCopy);
				}
			}
		});
		
		if(isComMsg){
			viewHolder.tvUserName.setText(user_nic_l);
			viewHolder.iv_userhead.setImageBitmap(touxiang_l);
		}else{
			viewHolder.tvUserName.setText(user_nic_r);
			viewHolder.iv_userhead.setImageBitmap(touxiang_r);
		}
		
		// Unread records show the dot and are reported read to the action as soon as they are
		// bound. The record's own flag stays "0" until the bubble is tapped.
		if("0".equals(entity.getNotified())){
			viewHolder.iv_notify.setVisibility(View.VISIBLE);
			action.toNotified(entity.getId());
		}else{
			viewHolder.iv_notify.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public TextView tvTime;
		public ImageView iv_userhead;
		public ImageView iv_notify;
		public boolean isComMsg = true;
	}
	
	/**
	 * MediaPlayer that also remembers the tapped bubble, its side and its frame animation, so
	 * start, stop and completion can swap the bubble's icon between the animated and static forms.
	 */
	class MyMediaPlayer extends MediaPlayer{
		private TextView tv;//点击的tv
		private AnimationDrawable animationDrawable;
		private boolean isCom;
		
		/**
		 * Loads the side's frame animation, puts it where the static icon was, loops it, then
		 * starts playback. The player must already be prepared.
		 */
		public void toStart(TextView tv,boolean isCom){
			this.tv=tv;
			this.isCom=isCom;
			if(isCom){
				animationDrawable = (AnimationDrawable)context.getResources().getDrawable(R.anim.frame_chatfrom_voice_playing);
				tv.setCompoundDrawablesWithIntrinsicBounds(animationDrawable, null,null , null);
			}else{
				animationDrawable = (AnimationDrawable)context.getResources().getDrawable(R.anim.frame_chatto_voice_playing);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null,animationDrawable , null);
			}
			
	        animationDrawable.setOneShot(false); 
	        animationDrawable.start();  
	        this.start();
		}
		
		public void toStop(){
			resetView();
			this.stop();
		}
		
		/**
		 * Uses the fields set by the last toStart, so it only works after toStart has run at least
		 * once.
		 */
		public void resetView(){
			animationDrawable.stop(); 
			
			if(isCom){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing, 0, 0, 0);
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
			}
		}
	}
	
	/**
	 * Stops the previous playback and restores the previously tapped bubble before toStart
	 * overwrites the stored view. It then resets the player, loads the file, prepares it
	 * synchronously and starts it. Any exception, such as a missing file, is printed and not
	 * rethrown.
	 */
	private void playMusic(String name,TextView tv,boolean isCom) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.toStop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare(); 
			
			
			mMediaPlayer.toStart(tv,isCom);
			// On completion the shared player restores the icon of the bubble it was playing.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					((MyMediaPlayer)mp).resetView();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
