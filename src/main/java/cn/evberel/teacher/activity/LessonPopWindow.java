/*
 * A popup menu half the screen wide, opened over LessonActivity, that launches the send or upload
 * screen for the current tab, opens group settings, and toggles four lesson status flags: preview,
 * in-class, after-class and closed. init reads the flags from the activity's parent parameter
 * JSON. onClick flips them, writes them back into that same JSONObject, and then, after any click,
 * queues a StatusDataJob carrying the lessonId and the four flags. Turning the in-class flag on or
 * off also sends a text message to the lesson's chat group.
 */
package cn.evberel.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.job.StatusDataJob;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonPopWindow extends PopupWindow implements View.OnClickListener
{

	/**
	 * Inflated root of the menu, used as the popup's content view and as the source of every child
	 * view.
	 */
	private View mMenuView;
	private View submitques;
	private View groupset;
	private ImageView barImage1;
	private ImageView barImage2;
	private ImageView barImage3;
	private ImageView barImage4;
	
	
	/**
	 * These four fields are treated as "0" for off and any other value for on. onClick only ever
	 * sets them to "0" or "1".
	 */
	private String previewon;
	private String startingon;
	private String afterworkon;
	private String closed;
	
	/**
	 * Rebuilt at the end of every click and serialized into the status job.
	 */
	private JSONObject info;

	private LessonActivity activity;
	
	public LessonPopWindow(Context context)
	{
		super(context);
		// The constructor casts its Context, so it must be given a LessonActivity.
		this.activity = (LessonActivity) context;
		mMenuView = LayoutInflater.from(context).inflate(R.layout.lessonpopwindow, null);
		
		submitques = mMenuView.findViewById(R.id.submitques);
		groupset = mMenuView.findViewById(R.id.groupset);
		TextView senditems = (TextView) mMenuView.findViewById(R.id.senditems);
		// Tab indexes 0 to 3 relabel the action entry. Tab 3 also hides group settings. Any other
		// index keeps the label from the layout.
		if (activity.getCurrentTabIndex() == 0)
			senditems.setText("发送预习作业");
		else if (activity.getCurrentTabIndex() == 1)
			senditems.setText("发送课堂练习");
		else if (activity.getCurrentTabIndex() == 2)
			senditems.setText("发送课后作业");
		else if (activity.getCurrentTabIndex() == 3) {
			senditems.setText("上传课件");
			groupset.setVisibility(View.GONE);
		}
			
		
	
		

		View statusbar1 = mMenuView.findViewById(R.id.statusbar1);
		View statusbar2 = mMenuView.findViewById(R.id.statusbar2);
		View statusbar3 = mMenuView.findViewById(R.id.statusbar3);
		View statusbar4 = mMenuView.findViewById(R.id.statusbar4);
		barImage1 = (ImageView) mMenuView.findViewById(R.id.previewstatus);
		barImage2 = (ImageView) mMenuView.findViewById(R.id.lessonstatus);
		barImage3 = (ImageView) mMenuView.findViewById(R.id.afterstatus);
		barImage4 = (ImageView) mMenuView.findViewById(R.id.closed);

		activity.getWindowManager().getDefaultDisplay().getHeight();
		// The popup is given half the screen width: on a 1080-pixel-wide display, setWidth(540).
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		
		 //设置弹出窗体的View    
        this.setContentView(mMenuView);    
        //设置弹出窗体的宽    
        this.setWidth(w/2);
        //设置弹出窗体的高    
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);     
        //设置弹出窗体可点击    
        this.setFocusable(true);        
        //实例化一个透明的ColorDrawable    
        ColorDrawable dw = new ColorDrawable(0x0);        
        //设置弹出窗体的背景    
        this.setBackgroundDrawable(dw);        
	 
		
		statusbar1.setOnClickListener(this);
		statusbar2.setOnClickListener(this);
		statusbar3.setOnClickListener(this);
		statusbar4.setOnClickListener(this);
		
		submitques.setOnClickListener(this);
		groupset.setOnClickListener(this);
		
		init();
	}
	
	/**
	 * Each flag is read with getString, which throws JSONException if the key is missing. Because
	 * all four reads share one try, a missing key leaves that flag and the ones after it unset.
	 */
	private void init() {
		
		JSONObject j = activity.getmParentParam();
		
		try {
			previewon = j.getString("previewon");
			if (previewon.equals("0")) {
				barImage1.setImageResource(R.drawable.checkbox_off);
				barImage1.setTag("off");
			} else {
				barImage1.setImageResource(R.drawable.checkbox_on);
				barImage1.setTag("on");
			}
			
			startingon = j.getString("startingon");
			if (startingon.equals("0")) {
				barImage2.setImageResource(R.drawable.checkbox_off);
				barImage2.setTag("off");
			} else {
				barImage2.setImageResource(R.drawable.checkbox_on);
				barImage2.setTag("on");
			}
			
			
			afterworkon = j.getString("afterworkon");
			if (afterworkon.equals("0")) {
				barImage3.setImageResource(R.drawable.checkbox_off);
				barImage3.setTag("off");
			} else {
				barImage3.setImageResource(R.drawable.checkbox_on);
				barImage3.setTag("on");
			}
			
			closed = j.getString("closed");
			if (closed.equals("0")) {
				barImage4.setImageResource(R.drawable.checkbox_off);
				barImage4.setTag("off");
			} else {
				barImage4.setImageResource(R.drawable.checkbox_on);
				barImage4.setTag("on");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onClick(View v)
	{
		// All toggles below write into the JSONObject returned by getmParentParam, so later reads
		// from it, including the job payload, see the new values.
		JSONObject j = activity.getmParentParam();
		
		int index = activity.getCurrentTabIndex();
		switch(v.getId()) {
		case R.id.submitques:
			// Tab 1 opens the lesson item sender without waiting for a result. Tab 3 opens the
			// activity's local file picker. Every other tab opens SendItemsActivity with request
			// code 0.
			if (activity.getCurrentTabIndex() == 1) {
				Intent intent2 = new Intent(activity,SendLessonItemsActivity.class);
			
				// If a key is missing, the extras after it are skipped, but the screen is still
				// started.
				try {
					intent2.putExtra("chatroomId", j.getString("chatroomId"));
					intent2.putExtra("catalogId", j.getString("catalogId"));
					intent2.putExtra("lessonId", j.getString("lessonId"));
					intent2.putExtra("index", index);
					intent2.putExtra("claszId", j.getString("claszId"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				activity.startActivity(intent2);
			} else if(activity.getCurrentTabIndex() == 3) {
				activity.selecFileFromLocal();	
			} else {
				Intent intent = new Intent(activity,SendItemsActivity.class);
			
				try {
					intent.putExtra("chatroomId", j.getString("chatroomId"));
					intent.putExtra("catalogId", j.getString("catalogId"));
					intent.putExtra("lessonId", j.getString("lessonId"));
					intent.putExtra("index", index);
					intent.putExtra("claszId", j.getString("claszId"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				activity.startActivityForResult(intent, 0);
			}
			dismiss();
			break;
		case R.id.groupset:
			Intent intent = new Intent(activity,GroupSettingActivity.class);
			
			try {
				intent.putExtra("catalogId", j.getString("catalogId"));
				intent.putExtra("lessonId", j.getString("lessonId"));
				// The current tab index is passed as the group type.
				intent.putExtra("grouptypeId", index);
				intent.putExtra("claszId", j.getString("claszId"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			activity.startActivityForResult(intent, 0);
			dismiss();
			break;
		
			
			
		// Each toggle flips between "0" and "1" and swaps the checkbox image to match.
		case R.id.statusbar1:
			if (previewon.equals("0")) {
				barImage1.setImageResource(R.drawable.checkbox_on);
				previewon = "1";
			} else {
				barImage1.setImageResource(R.drawable.checkbox_off);
				previewon = "0";
			}
			try {
				j.put("previewon", previewon);
			} catch (JSONException e) {}
			break;
		case R.id.statusbar2:
			// Switching the class on also sends the class-start notice to the group chat, and
			// switching it off sends the class-end notice.
			if (startingon.equals("0")) {
				barImage2.setImageResource(R.drawable.checkbox_on);
				startingon = "1";
				sendStartingOn();
			} else {
				barImage2.setImageResource(R.drawable.checkbox_off);
				startingon = "0";
				sendStartingOff();
			}
			try {
				j.put("startingon", startingon);
			} catch (JSONException e) {}
			
			break;
		case R.id.statusbar3:
			if (afterworkon.equals("0")) {
				barImage3.setImageResource(R.drawable.checkbox_on);
				afterworkon = "1";
			} else {
				barImage3.setImageResource(R.drawable.checkbox_off);
				afterworkon = "0";
			}
			try {
				j.put("afterworkon", afterworkon);
			} catch (JSONException e) {}
			break;
		// Closing switches the other three flags and images off, for example preview "1" becomes
		// "0". Reopening only clears closed and leaves the others off. This path calls neither
		// chat-message method, even when it switches the in-class flag off.
		case R.id.statusbar4:
			if (closed.equals("0")){
				barImage1.setImageResource(R.drawable.checkbox_off);
				barImage2.setImageResource(R.drawable.checkbox_off);
				barImage3.setImageResource(R.drawable.checkbox_off);
				barImage4.setImageResource(R.drawable.checkbox_on);
				
				startingon = "0";
				previewon = "0";
				afterworkon = "0";
				closed = "1";
				
			} else {
				barImage4.setImageResource(R.drawable.checkbox_off);
				
				closed = "0";
				
			}
			// All four flags are written back, because closing can change each of them.
			try {
				j.put("startingon", startingon);
			} catch (JSONException e) {}
			try {
				j.put("previewon", previewon);
			} catch (JSONException e) {}
			try {
				j.put("afterworkon", afterworkon);
			} catch (JSONException e) {}
			try {
				j.put("closed", closed);
			} catch (JSONException e) {}
			
			break;
		default:
			break;
		}
		
		
		// 提交
		info = new JSONObject();
		// optString yields an empty string for a missing key, so the payload always holds these
		// five fields.
		try {
			info.put("lessonId", j.optString("lessonId"));
			info.put("startingon", j.optString("startingon"));
			info.put("previewon", j.optString("previewon"));
			info.put("afterworkon", j.optString("afterworkon"));
			info.put("closed", j.optString("closed"));
		} catch (JSONException e) {}
		// This runs after every click, including the send and group-setting entries that change no
		// flag.
		MyApplication.getInstance().getJobManager().addJob(new StatusDataJob(info.toString()));
	}
	
	/**
	 * 发送开启上课状态变化消息 
	 */
	public void sendStartingOn()
	{
		// Builds a group-chat text message addressed to the chatroomId from the parent parameters.
		// The text joins the course, class and lesson names (an absent name adds nothing) and a
		// class-start phrase.
		EMMessage itemmsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 如果是群聊，设置chattype,默认是单聊
		itemmsg.setChatType(EMMessage.ChatType.GroupChat);

		// 传参里面就有群课堂ID
		JSONObject j = activity.getmParentParam();
		// 设置消息body
		String msg = j.optString("coursename") + j.optString("claszname") + j.optString("lessonname") + "课堂上课了啦！";
		
		TextMessageBody txtBody = new TextMessageBody(msg);
		itemmsg.setReceipt(j.optString("chatroomId"));
		// The action value "kt00" here and "kt01" in sendStartingOff are the only difference in
		// attributes between the two messages.
		itemmsg.setAttribute("action", "kt00");
		itemmsg.setAttribute("data", "");
		
		itemmsg.addBody(txtBody);
		// Sending is asynchronous, and the callbacks only log. A failed send is not retried, and
		// the toggle stays changed.
		EMChatManager.getInstance().sendMessage(itemmsg, new EMCallBack()
		{
			public void onSuccess()
			{
				Log.d("sendStartingOn", "onSuccess");
			}

			public void onError(int code, String error)
			{
				Log.d("sendGroupChat", "onError");
			}

			public void onProgress(int progress, String status)
			{}
		});
	}
	/**
	 * 发送关闭上课状态变化消息 
	 */
	public void sendStartingOff()
	{
		// Same as sendStartingOn, except for the class-end phrase and action "kt01". Its log tags
		// are the same strings sendStartingOn uses.
		EMMessage itemmsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 如果是群聊，设置chattype,默认是单聊
		itemmsg.setChatType(EMMessage.ChatType.GroupChat);

		// 传参里面就有群课堂ID
		JSONObject j = activity.getmParentParam();
		// 设置消息body
		String msg = j.optString("coursename") + j.optString("claszname") + j.optString("lessonname") + "课堂下课了啦！";
		
		TextMessageBody txtBody = new TextMessageBody(msg);
		itemmsg.setReceipt(j.optString("chatroomId"));
		itemmsg.setAttribute("action", "kt01");
		itemmsg.setAttribute("data", "");
		
		itemmsg.addBody(txtBody);
		EMChatManager.getInstance().sendMessage(itemmsg, new EMCallBack()
		{
			public void onSuccess()
			{
				Log.d("sendStartingOn", "onSuccess");
			}

			public void onError(int code, String error)
			{
				Log.d("sendGroupChat", "onError");
			}

			public void onProgress(int progress, String status)
			{}
		});
	}

}
