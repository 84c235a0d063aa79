/*
 * Asks the message service in the background whether unread messages exist, then updates a badge
 * and the calendar menu's indicators. queryUnread starts an AsyncTask: doInBackground retries the
 * ExistsHasMsg request, and onPostExecute, on the UI thread, maps the numeric answer to badge and
 * menu states.
 */
package com.cloud.ls.api;

import android.os.AsyncTask;

import com.cloud.ls.api.v2.WebServiceRequest;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CalendarMenu;

import java.util.HashMap;

/**
 * 查询是否有未读新消息
 */
public class MsgUnread {

	private BadgeView bv_menu;
	private CalendarMenu mCalendarMenu;

	public MsgUnread(BadgeView badgeView, CalendarMenu calendarMenu) {
		this.bv_menu = badgeView;
		this.mCalendarMenu = calendarMenu;
	}

	public void queryUnread() {
		new AsyncTask<Object, Void, String>() {

			// Starts at 0, so the request runs at most TRY_CONNECT_COUNT times and stops at the
			// first non-null result.
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				WSUrl wsUrl = WSUrl.getInstance();
				String url = wsUrl.wsMessageURL();
				String methodName = "ExistsHasMsg";

				WebServiceRequest UnreadMsg = new WebServiceRequest(url,
						methodName);
				String entUserId = GlobalVar.getEntUserId();
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("token", GlobalVar.getTokenWithDb());
				param.put("eeId", entUserId);
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = UnreadMsg.request(param);
					if (result != null)
						break;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				GlobalVar.logger.i("isMsgUnread result=" + result);
				try {
					// A null or non-numeric result throws NumberFormatException. It is caught
					// here, so the badge and menu keep their previous state.
					int hasMsg = Integer.parseInt(result);

					// Code 1 sets only the system flag, 2 only the chat flag, and 3 both; 0 hides
					// the badge. For example, 3 shows the badge and turns on both indicators.
					boolean isNewBoxMsg = hasMsg > 1 ? true : false;
					boolean isNewSysMsg = (1 == hasMsg || 3 == hasMsg) ? true
							: false;

					if (hasMsg > 0)
						bv_menu.show();
					else
						bv_menu.hide();

					mCalendarMenu.showChatMessageNumber(isNewBoxMsg);
					mCalendarMenu.showSysMessageNumber(isNewSysMsg);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
