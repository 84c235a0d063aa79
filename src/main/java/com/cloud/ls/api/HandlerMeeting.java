/*
 * Routes a meeting request to one of three screens by a source keyword. The meeting detail is
 * requested from LtoolsService with an action code, while the minutes editor and the minutes
 * detail are started directly as activities. Each target needs a non-blank meeting id, otherwise
 * nothing is started.
 */
package com.cloud.ls.api;

import android.content.Context;
import android.content.Intent;

import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.activity.MeetingMinutesActivity;
import com.cloud.ls.ui.activity.MinutesDetailActivity;

public class HandlerMeeting {

    /**
     * Passed as the "Action" extra to MeetingMinutesActivity: editMinutes sends EDIT (1) and
     * globalEditMinutes sends CHECK (2).
     */
    private final int EDIT = 1;
    private final int CHECK = 2;

    public HandlerMeeting() {
    }

    public void jumpToActivity(Context context, String srcUrl, String meetingId) {
        // Keywords compare case-insensitively. A null srcUrl or lookMeetingInfo goes to the
        // meeting detail, and any other unrecognised keyword starts nothing.
        if (srcUrl != null && !srcUrl.equalsIgnoreCase("lookMeetingInfo")) {
            //会议纪要
            if (srcUrl.equalsIgnoreCase("lookMinutesInfo")) {
                //查看会议纪要
                jumpToMinutesDetail(context, meetingId);
            } else if (srcUrl.equalsIgnoreCase("globalEditMinutes")) {
                jumpToMeetingMinutes(context, meetingId, CHECK);
            } else if (srcUrl.equalsIgnoreCase("editMinutes")) {
                jumpToMeetingMinutes(context, meetingId, EDIT);
            }

        } else {
            //查看会议
            jumpToMeetingDetail(context, meetingId);
        }
    }


    private void jumpToMeetingDetail(Context context, String meetingId) {
        if (meetingId != null && !meetingId.trim().isEmpty()) {

            // The detail screen is requested from the service by action code and meeting id rather
            // than started here as an activity.
            Intent service = new Intent(context, LtoolsService.class);
            service.putExtra("ACTION", GlobalVar.MEETING_DETAIL_ACTIVITY);
            service.putExtra("MEETING_ID", meetingId);
            context.startService(service);
        }
    }


    private void jumpToMeetingMinutes(Context context, String meetingId, int action) {
        if (meetingId != null && !meetingId.trim().isEmpty()) {
            Intent meetingMinutesIntent = new Intent(context, MeetingMinutesActivity.class);
            meetingMinutesIntent.putExtra("MEETING_ID", meetingId);
            // The key is "Action" here, not the "ACTION" key used on the service intent, so the
            // two must not be swapped.
            meetingMinutesIntent.putExtra("Action", action);
            context.startActivity(meetingMinutesIntent);
        }
    }

    private void jumpToMinutesDetail(Context context, String meetingId) {
        if (meetingId != null && !meetingId.trim().isEmpty()) {
            //纪要详情
            Intent minutesDetailIntent = new Intent(context, MinutesDetailActivity.class);
            minutesDetailIntent.putExtra("MEETING_ID", meetingId);
            context.startActivity(minutesDetailIntent);
        }
    }
}
