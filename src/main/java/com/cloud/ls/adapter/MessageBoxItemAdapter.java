/*
 * Binds a list of BoxMessage records to list rows and opens a chat screen when a row is tapped.
 * Each row shows a title, a preview prefixed with the sender name, a time, an avatar and an
 * unread-count badge. getView reuses rows through a ViewHolder kept in the view tag, and the
 * private helpers work out each piece of text and the avatar source. A tap zeroes the count in
 * memory, refreshes the list, clears the stored count through the DB manager, then passes the
 * whole message as Gson JSON to ChatActivity. The Context must be an Activity, because it is cast
 * to start the chat and set the transition.
 */
package com.cloud.ls.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.BoxMessage;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.messagebox.BoxMessageDBManager;
import com.cloud.ls.ui.activity.ChatActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.image.SmartImageView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class MessageBoxItemAdapter extends BaseAdapter {
	/**
	 * Extra key under which the JSON form of the tapped BoxMessage is handed to ChatActivity.
	 */
	private final String MessageBox = "MessageBox";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Only the caller's list reference is stored, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	private LinkedList<BoxMessage> boxList;
	private BoxMessageDBManager mBoxMessageDBManager;
	private DateFormatHelper mDateFormatHelper;
	private Gson mGson = new Gson();
	/**
	 * The context is cast to Activity in jumpToChatActivity, so an Application context here fails
	 * when a row is tapped.
	 */
	public MessageBoxItemAdapter(final Context context,LinkedList<BoxMessage> boxList,
			BoxMessageDBManager boxMessageDBManager,
			DateFormatHelper dateFormatHelper) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.boxList = boxList;
		mBoxMessageDBManager = boxMessageDBManager;
		mDateFormatHelper = dateFormatHelper;
	}

	@Override
	public int getCount() {
		return boxList.size();
	}

	@Override
	public Object getItem(int position) {
		return boxList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with false applies the parent's layout params without attaching
			// the row, which ListView attaches itself.
			convertView = mInflater.inflate(R.layout.message_box_item, parent,
					false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);// 標題
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);// 內容
			holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_head = (SmartImageView) convertView
					.findViewById(R.id.iv_head);
			// One badge is made per inflated row and kept in the holder, so recycled rows reuse it
			// instead of stacking new badges.
			holder.badge = new BadgeView(mContext, holder.tv_badge);
			holder.badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
			holder.badge.setTextSize(11.0f);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BoxMessage boxMessage = boxList.get(position);
		String showName = getShowName(boxMessage);
		holder.tv_title.setText(showName);

		String showContent = getShowContent(boxMessage);
		holder.tv_content.setText(showContent);

		String showTime = getShowtime(boxMessage);
		holder.tv_time.setText(showTime);
		int resId = getImageResource(boxMessage);
		// Clearing first stops a recycled row from showing the previous item's avatar while the
		// new image is set or loaded.
		holder.iv_head.setImage(null);
		if(resId != 0){
			holder.iv_head.setImageResource(resId);
		}else{
			// Types with no fixed icon use the sender avatar: backslashes become forward slashes
			// and the prefix is put in front, e.g. "a\b.png" becomes prefix + "a/b.png".
			String fixUrl = boxMessage.getAVATAR().replace('\\', '/');
			fixUrl = new StringBuilder(WSUrl.getInstance().avatar_URL_Prefix()).append(fixUrl).toString();
			holder.iv_head.setImageUrl(fixUrl);
		}

		int msgCount = boxMessage.getMSG_COUNT();
		// The badge is hidden explicitly for zero or negative counts, because a recycled row may
		// still show an earlier count.
		if (msgCount > 0) {
			String countText = String.valueOf(msgCount);
			holder.badge.setText(countText);
			holder.badge.show();
		} else {
			holder.badge.hide();
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The in-memory count is zeroed and the list notified first so the badge vanishes
				// at once; the DB call keeps a reload from bringing the count back.
				boxMessage.setMSG_COUNT(0);
				MessageBoxItemAdapter.this.notifyDataSetChanged();
				mBoxMessageDBManager.clearMessageCount(boxMessage);

				Log.v("this", boxMessage.getNAME() +"      消息盒子ID     "+ boxMessage.getID());
				jumpToChatActivity(boxMessage);
			}

		});
		return convertView;
	}

	private void jumpToChatActivity(BoxMessage boxMessage) {
		Intent intent = new Intent();
		intent.setClass(mContext, ChatActivity.class);
		// The message goes as a JSON string, so ChatActivity must rebuild it with Gson from the
		// MessageBox extra.
		String jsonString = mGson.toJson(boxMessage, BoxMessage.class);
		intent.putExtra(MessageBox, jsonString);
		((Activity) mContext).startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	/**
	 * Maps five MSGTYPE values to fixed drawables and returns 0 for any other type, which getView
	 * takes as the signal to load the avatar URL.
	 */
	private int getImageResource(BoxMessage boxMessage) {
		int resId = 0;
		int msgType = boxMessage.getMSGTYPE();
		if (1 == msgType) {
			resId = R.drawable.ic_temp_task;
		} else if (14 == msgType) {
			resId = R.drawable.ic_group_2;
		} else if (20 == msgType) {
			resId = R.drawable.ic_pro;
		}else if(23 == msgType){
			resId = R.drawable.ic_question;
		}else if(18 == msgType){
			resId = R.drawable.ic_group;
		}
		return resId;
	}

	private String getShowtime(BoxMessage boxMessage) {
		String creatTime = boxMessage.getCREATE_TIME();
		// The current time goes through the same ymdhm pattern as the create time, so both strings
		// can be parsed by one pattern in isTheSameDay.
		SimpleDateFormat ymdhmFormat = mDateFormatHelper.getYmdhmFormat();
		Date currentDate = DateFormatHelper.getCurrentDate();
		String currentTime = ymdhmFormat.format(currentDate);
		String time = "";
		// On the same day only hour and minute are shown; on any other day only the date.
		if (isTheSameDay(creatTime, currentTime)) {
			time = getHmPart(creatTime);
		} else {
			time = getYmdPart(creatTime);
		}
		return time;
	}

	/**
	 * Both strings are parsed with the date-only pattern, and DateFormat.parse stops once the
	 * pattern is matched, so trailing time text is ignored and equal Dates mean the same calendar
	 * day.
	 */
	private boolean isTheSameDay(String creatTime, String currentTime) {
		Date dt1 = null;
		Date dt2 = null;
		try {
			SimpleDateFormat ymdFormat = mDateFormatHelper.getYmdFormat();
			dt1 = ymdFormat.parse(creatTime);
			dt2 = ymdFormat.parse(currentTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dt1.equals(dt2);
	}

	/**
	 * Parsing and re-formatting with the date-only pattern drops any time of day and keeps only
	 * the date part.
	 */
	private String getYmdPart(String creatTime) {
		Date data = null;
		SimpleDateFormat ymdFormat = mDateFormatHelper.getYmdFormat();
		try {
			data = ymdFormat.parse(creatTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ymdFormat.format(data);
	}

	private String getHmPart(String creatTime) {
		// A "T" separator is replaced by a space before the text is parsed with the ymdhm pattern;
		// only hour and minute are formatted from the result.
		if(creatTime.contains("T")){
			creatTime = creatTime.replace("T", " ");
		}
		
		Date data = null;
		try {
			data = mDateFormatHelper.getYmdhmFormat().parse(creatTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mDateFormatHelper.getHmFormat().format(data);
	}

	/**
	 * Kind 0 shows the text, or the file label when the text is null or empty; kinds 1 to 3 show
	 * fixed labels; any other kind returns null, which leaves the preview blank.
	 */
	private String getShowContent(BoxMessage boxMessage) {
		String realContent = null;
		int msgKind = boxMessage.getMSG_KIND();
		if (msgKind == 0) {
			String content = boxMessage.getCONTENT();
			if (content == null || content.isEmpty()) {
				String file = mContext.getString(R.string.file);
				realContent = realContent(boxMessage, file);
			} else {
				realContent = realContent(boxMessage, content);
			}
		} else if (1 == msgKind) {
			String speechSound = mContext.getString(R.string.speech_sound);
			realContent = realContent(boxMessage, speechSound);
		} else if (2 == msgKind) {
			String attachment = mContext.getString(R.string.attachment);
			realContent = realContent(boxMessage, attachment);
		} else if (3 == msgKind) {
			String graphic_message = mContext
					.getString(R.string.graphic_message);
			realContent = realContent(boxMessage, graphic_message);
		}

		return realContent;

	}

	/**
	 * Puts the sender name and a colon before the text, e.g. name "A" and content "hi" give
	 * "A:hi".
	 */
	private String realContent(BoxMessage boxMessage, String content) {
		String sendName = boxMessage.getNAME();
		StringBuilder sb = new StringBuilder(sendName);
		sb.append(":").append(content);
		return sb.toString();
	}

	/**
	 * Type 14 gets the discussion-group label appended to the task name; every other type shows
	 * the task name unchanged.
	 */
	private String getShowName(BoxMessage boxMessage) {
		String showName = "";
		int boxType = boxMessage.getMSGTYPE();
		if (14 == boxType) {
			String taskName = boxMessage.getTASKNAME();
			String discussionGroup = mContext
					.getString(R.string.discussion_group);
			StringBuilder sb = new StringBuilder(taskName);
			sb.append(discussionGroup);
			showName = sb.toString();
		} else {
			showName = boxMessage.getTASKNAME();
		}
		return showName;
	}

	/**
	 * Static, so each cached holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		TextView tv_badge;
		TextView tv_time;
		SmartImageView iv_head;
		BadgeView badge;
	}

}
