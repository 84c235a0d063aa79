/*
 * Keeps the client's server addresses in one shared, changeable instance and builds request URLs
 * from them whenever a URL method is called. Three base strings can be replaced at run time
 * through setters: WS_URL for the .asmx service files, WEBAPP_URL for file upload, download and
 * icon paths, and WEBAPI_URL for the controller/method API. ip_WS_DNS has no setter but is a
 * public field. Each URL method joins one base with a fixed path at the moment it is called, so
 * nothing is cached and a changed base shows up in every later URL. The api*Controller methods
 * check a method name against that controller's list of constants and return the full WEBAPI_URL
 * address, or null when the name is not on the list.
 */
package com.cloud.ls.config;

/**
 * Singleton: the constructor is private and instances come only from getInstance(), so every
 * caller reads and writes the same base strings.
 */
public class WSUrl {

	/**
	 * Created lazily by getInstance(); stays null until that method is first called.
	 */
	private static WSUrl wsUrl;

	/**
	 * Base used only by getParaURL(). It has no trailing slash because WS_PARA_URL_DNS brings the
	 * leading one. It has no getter or setter, so a change has to be made by assigning the field
	 * directly.
	 */
	public String ip_WS_DNS = "http://203.0.113.10";

	/**
	 * Appended to ip_WS_DNS in getParaURL(); it starts with a slash because the host string does
	 * not end with one.
	 */
	public final String WS_PARA_URL_DNS = "/Service/LtoolsWS.asmx";

	/**
	 * A complete address held as a fixed constant. No setter or base field feeds into it, so
	 * changing WS_URL leaves it as it is. wsLtoolsURL() does not read it and builds its address
	 * from WS_URL instead.
	 */
	public final String WS_LTOOLS_URL = "http://u.taskhub.example/Service/LtoolsWS.asmx";

	/**
	 * Base for every ws*URL() method and for moveMapShare() and moveTrajectoryShareList(). It must
	 * end with a slash because the service file names, such as SYSTEM_LOGIN_URL, start without
	 * one. A base ending in /Service/ plus "Task.asmx" gives .../Service/Task.asmx, while a base
	 * without the last slash would run the two parts together.
	 */
	public String WS_URL = "http://203.0.113.10/Service/";
	public String SIGNALR_RUrl = "http://203.0.113.10/signalr/hubs";
	/**
	 * Base for file upload, download, avatar and icon URLs, read through avatar_URL_Prefix(). It
	 * must not end with a slash, because every path joined to it (FILE_UPLOAD_URL, WS_IC_GROUP and
	 * the others) already starts with one.
	 */
	public String WEBAPP_URL = "http://203.0.113.10";
	/**
	 * Base for baseUrl() and apiController(). It must end with a slash because controller names
	 * such as "Task/" are appended straight after it, giving base + "Task/" + "GetDayListInfo".
	 */
	public String WEBAPI_URL = "http://webapi.taskhub.example/API/";

	public String WEBHELP_URL = "http://203.0.113.20:8098/";

	/**
	 * Private, so instances come only from getInstance(); all fields take their declared starting
	 * values here.
	 */
	private WSUrl() {
	}

	public String getWS_URL() {
		return WS_URL;
	}

	/**
	 * Replaces the base for every address built from WS_URL; the new value is used from the next
	 * URL call on, because no result is stored. The value is not checked: a null makes later
	 * getURL() calls throw NullPointerException in the StringBuilder constructor.
	 */
	public void setWS_URL(String wS_URL) {
		WS_URL = wS_URL;
	}

	public String getSIGNALR_RUrl() {
		return SIGNALR_RUrl;
	}

	public void setSIGNALR_RUrl(String sIGNALR_RUrl) {
		SIGNALR_RUrl = sIGNALR_RUrl;
	}

	public String getWEBAPP_URL() {
		return WEBAPP_URL;
	}

	/**
	 * Changes the prefix for all file, avatar and icon URLs. avatar_URL_Prefix() trims it on every
	 * call, so spaces at either end do no harm, but a null makes the next trim() throw
	 * NullPointerException.
	 */
	public void setWEBAPP_URL(String wEBAPP_URL) {
		WEBAPP_URL = wEBAPP_URL;
	}

	public String getWEBAPI_URL() {
		return WEBAPI_URL;
	}

	/**
	 * Changes the base for every api*Controller() result and for apiController(). baseUrl() does
	 * not trim it, so spaces at the start or end stay inside the built URL, ahead of the
	 * controller name.
	 */
	public void setWEBAPI_URL(String wEBAPI_URL) {
		WEBAPI_URL = wEBAPI_URL;
	}

	/**
	 * Service file names that are joined after WS_URL; none of them starts with a slash, which
	 * matches a WS_URL that ends with one.
	 */
	public final String SYSTEM_LOGIN_URL = "SystemLogin.asmx";// 系统登录webservice命名空间

	public final String WS_TASK_COMMON_URL = "TaskWebService.asmx";// 任务webService命名空间

	public final String WS_TEMP_TASK_URL = "TempTask.asmx";// 临时任务webService命名空间

	public final String WS_MESSAGE_URL = "Message.asmx";// 消息webService命名空间

	public final String WS_TASK_URL = "Task.asmx";

	public final String WS_SUPERVISE_DAY_LIST_URL = "SuperviseDayList.asmx";

	public final String WS_EMPLOYEE_URL = "TaskWebService.asmx";

	public final String WS_FILES_URL = "FileUploadWebService.asmx";// 附件上传

	public final String WS_TIPS_URL = "Tips.asmx";

	public final String WS_DIALOGUE_URL = "Dialogue.asmx";

	public final String WS_CALENDAR_SHARE_URL = "CalendarShare.asmx";

	public final String WS_KEY_TARGET_URL = "KeyTarget.asmx";

	public final String WS_DISCUSSION_URL = "Discussion.asmx";

	public final String WS_MEETING_URL = "Meeting.asmx";

	public final String WS_DEPT_URL = "EntDept.asmx";

	public final String WS_PROJECT_URL = "Project.asmx";

	public final String WS_REGISTER_URL = "EnterpriseRegister.asmx";
	
	public final String WS_CUSTOMER_URL = "Customer.asmx";
	
	public final String WS_QUESTION_URL = "Question.asmx";

	public final String WS_INFORMATION_URL = "UserInfo.asmx";
	
	public final String WS_MOVE_TRAJECTORY_URL="MoveTrajectory.asmx";
	
	public final String MOVE_MAP_SHARE = "MapShare.asmx";
	
	public final String MOVE_TRAJECTORY_SHARE_LIST = "MoveTrajectory.asmx";

	/**
	 * Joined to WS_URL by wsParaURL(). It holds the same file name as the end of WS_PARA_URL_DNS
	 * but without the leading slash, because WS_URL already ends with one.
	 */
	public final String WS_PARA_URL = "LtoolsWS.asmx";// 参数webService命名空间

	/**
	 * Builds the question-files upload address from the trimmed WEBAPP_URL plus
	 * WS_QUESTION_FILES_UPLOAD_URL, the same join that getURL() does. That constant is declared
	 * further down, which works because all instance fields are set during construction, before
	 * any method can run.
	 */
	public String wsUploadQuestionFilesURL() {
		StringBuilder sb = new StringBuilder(avatar_URL_Prefix());
		sb.append(WS_QUESTION_FILES_UPLOAD_URL);
		return sb.toString().trim();
	}

	/**
	 * Joins addr and url exactly as given, then trims only the two ends of the whole result, so
	 * whitespace at the end of addr ends up in the middle: "a/ " + "b" gives "a/ b". A null addr
	 * throws NullPointerException in the StringBuilder constructor, while a null url is appended
	 * as the four letters null.
	 */
	public String getURL(String addr, String url) {
		StringBuilder sBuilder = new StringBuilder(addr);
		sBuilder.append(url);
		return sBuilder.toString().trim();
	}

	/**
	 * Creates the single instance on the first call and returns that same one on every call after
	 * it. Nothing here resets it, so base strings changed through the setters stay changed for the
	 * life of the class.
	 */
	public static WSUrl getInstance() {
		if (wsUrl == null) {
			wsUrl = new WSUrl();
		}
		return wsUrl;
	}
	/**
	 * Fixed namespace value. It is not built from any base field, so none of the setters change
	 * it.
	 */
	public final String NAME_SPACE = "http://tempuri.org/";

	/**
	 * Reads ip_WS_DNS, not WS_URL, so setWS_URL() leaves this address unchanged. Compare
	 * wsParaURL(), which joins the same service file to WS_URL.
	 */
	public String getParaURL() {
		return getURL(ip_WS_DNS, WS_PARA_URL_DNS).trim();
	}

	/**
	 * This and each of the ws*URL() methods below join WS_URL with one service file name through
	 * getURL(). The second trim() gets a string that is already trimmed and returns it unchanged.
	 */
	public String systemLoginURL() {

		return getURL(WS_URL, SYSTEM_LOGIN_URL).trim();
	}

	public String wsTaskCommonURL() {
		return getURL(WS_URL, WS_TASK_COMMON_URL).trim();
	}

	public String wsTempTaskURL() {
		return getURL(WS_URL, WS_TEMP_TASK_URL).trim();
	}

	public String wsMessageURL() {
		return getURL(WS_URL, WS_MESSAGE_URL).trim();
	}

	public String wsTaskURL() {
		return getURL(WS_URL, WS_TASK_URL).trim();
	}

	public String wsSuperviseDayListURL() {
		return getURL(WS_URL, WS_SUPERVISE_DAY_LIST_URL).trim();
	}

	/**
	 * Returns the same string as wsTaskCommonURL(), because WS_EMPLOYEE_URL and WS_TASK_COMMON_URL
	 * hold the same file name.
	 */
	public String wsEmployeeURL() {
		return getURL(WS_URL, WS_EMPLOYEE_URL).trim();
	}

	public String wsTipsURL() {
		return getURL(WS_URL, WS_TIPS_URL).trim();
	}

	public String wsDialogueURL() {
		return getURL(WS_URL, WS_DIALOGUE_URL).trim();
	}

	public String wsCalendarShareURL() {
		return getURL(WS_URL, WS_CALENDAR_SHARE_URL).trim();
	}

	public String wsKeyTargetURL() {
		return getURL(WS_URL, WS_KEY_TARGET_URL).trim();
	}

	public String wsDiscussionURL() {
		return getURL(WS_URL, WS_DISCUSSION_URL).trim();
	}

	public String wsMeetingURL() {
		return getURL(WS_URL, WS_MEETING_URL).trim();
	}

	public String wsDeptURL() {
		return getURL(WS_URL, WS_DEPT_URL).trim();
	}

	public String wsProjectURL() {
		return getURL(WS_URL, WS_PROJECT_URL).trim();
	}

	public String wsRegisterURL() {
		return getURL(WS_URL, WS_REGISTER_URL).trim();
	}

	public String wsCustomerURL() {
		return getURL(WS_URL, WS_CUSTOMER_URL).trim();
	}
	
	public String wsQustionURL() {
		return getURL(WS_URL, WS_QUESTION_URL).trim();
	}
	
	public String wsInformationURL() {
		return getURL(WS_URL, WS_INFORMATION_URL).trim();
	}

	public String wsMoveTrajectoryURL() {
		return getURL(WS_URL, WS_MOVE_TRAJECTORY_URL).trim();
	}

	public String moveMapShare() {
		return getURL(WS_URL, MOVE_MAP_SHARE).trim();
	}

	/**
	 * MOVE_TRAJECTORY_SHARE_LIST holds the same file name as WS_MOVE_TRAJECTORY_URL, so this
	 * returns the same address as wsMoveTrajectoryURL().
	 */
	public String moveTrajectoryShareList() {
		return getURL(WS_URL, MOVE_TRAJECTORY_SHARE_LIST).trim();
	}

	/**
	 * Ends with the query key token=, so callers append the token value straight onto
	 * fileDownLoadURL(). Every path in this group starts with a slash to meet a WEBAPP_URL that
	 * does not end with one.
	 */
	public final String FILE_DOWNLOAD_URL = "/usercontrol/open/DownloadFile?token=";

	public final String FILE_UPLOAD_URL = "/usercontrol/open/UploadFileA";

	public final String FILE_UPLOAD_MEDIUM_URL = "/usercontrol/open/UploadMediumFileA";

	public final String FILE_UPLOAD_OTHER_FILE_URL = "/usercontrol/open/UploadOtherFileA";

	public final String FILE_UPLOAD_CARD_URL = "/usercontrol/open/UploadCustomerContactsCard";

	public final String NEW_FILE_UPLOAD_CARD_URL = "/usercontrol/open/UploadContactsCard";

	public final String FILE_UPLOAD_QUESTION = "/usercontrol/open/QuestionFileUpload";

	public final String FILE_UPLOAD_CALL_REC_URL = "/usercontrol/open/UploadCustomerCallRec";
	
	public final String WS_PICTURE_UPLOAD_URL = "/usercontrol/open/UploadUserAvatar";

	public final String WS_QUESTION_FILES_UPLOAD_URL = "/usercontrol/open/UploadQuestionFiles";

	/**
	 * Returns WEBAPP_URL trimmed; wrapping it in a StringBuilder hands back the same trimmed text.
	 * Every file and icon URL calls this, so a change made through setWEBAPP_URL() takes effect at
	 * once.
	 */
	public String avatar_URL_Prefix() {

		return new StringBuilder(WEBAPP_URL.trim()).toString();
	}

	/**
	 * The result ends in DownloadFile?token= and is not a complete request until the caller adds
	 * the token value after it.
	 */
	public String fileDownLoadURL() {
		return getURL(avatar_URL_Prefix(), FILE_DOWNLOAD_URL).trim();
	}

	/**
	 * Each upload method below joins avatar_URL_Prefix() with one fixed path through getURL(), so
	 * its result follows whatever WEBAPP_URL holds at the time of the call.
	 */
	public String fileUpLoadURL() {
		return getURL(avatar_URL_Prefix(), FILE_UPLOAD_URL).trim();
	}
	
	public String fileUpLoadQuestion() {
		return getURL(avatar_URL_Prefix(), FILE_UPLOAD_QUESTION).trim();
	}

	public String fileUpLoadMediumURL() {
		return getURL(avatar_URL_Prefix(), FILE_UPLOAD_MEDIUM_URL).trim();
	}

	public String fileUpLoadOtherFileURL() {
		return getURL(avatar_URL_Prefix(), FILE_UPLOAD_OTHER_FILE_URL).trim();
	}

	public String fileUpLoadCardURL() {
		return getURL(avatar_URL_Prefix(), FILE_UPLOAD_CARD_URL).trim();
	}

	/**
	 * Differs from fileUpLoadCardURL() only in its path: UploadContactsCard here,
	 * UploadCustomerContactsCard there.
	 */
	public String newFileUpLoadCardURL() {
		return getURL(avatar_URL_Prefix(), NEW_FILE_UPLOAD_CARD_URL).trim();
	}

	public String fileUpLoadCallRecURL() {
		return getURL(avatar_URL_Prefix(), FILE_UPLOAD_CALL_REC_URL).trim();
	}

	public String wsPictureUploadURL() {
		return getURL(avatar_URL_Prefix(), WS_PICTURE_UPLOAD_URL).trim();
	}
	/**
	 * Image paths served from WEBAPP_URL; like the upload paths, they start with a slash.
	 */
	public final String WS_IC_TEMP_TASK = "/images/ic_temp_task.png";
	public final String WS_IC_GROUP = "/images/ic_group.png";
	public final String WS_IC_PROJECT = "/images/ic_pro.png";
	public final String WS_IC_QUESTION = "/images/ic_question.png";

	/**
	 * Icon URL builders: the prefix from avatar_URL_Prefix() plus one image path, joined through
	 * getURL().
	 */
	public String wsICTempURL() {
		return getURL(avatar_URL_Prefix(), WS_IC_TEMP_TASK).trim();
	}

	public String wsICGroupURL() {
		return getURL(avatar_URL_Prefix(), WS_IC_GROUP).trim();
	}

	public String wsICProjectURL() {
		return getURL(avatar_URL_Prefix(), WS_IC_PROJECT).trim();
	}

	public String wsICQuestionURL() {
		return getURL(avatar_URL_Prefix(), WS_IC_QUESTION).trim();
	}

	/**
	 * Delegates to wsParaURL() and so returns WS_URL followed by LtoolsWS.asmx. It returns neither
	 * WS_LTOOLS_URL nor getParaURL(), which are built from other fields.
	 */
	public String wsLtoolsURL() {
		return wsParaURL();

	}

	/**
	 * Joins WS_URL with FileUploadWebService.asmx. Unlike fileUpLoadURL(), it does not use
	 * WEBAPP_URL, so setWEBAPP_URL() leaves it unchanged.
	 */
	public String wsFilesURL() {
		return getURL(WS_URL, WS_FILES_URL).trim();
	}

	// 拼接系统参数
	public String wsParaURL() {
		// Uses the same service file as getParaURL() but joins it to WS_URL, so this address
		// follows setWS_URL() while getParaURL() does not.
		return getURL(WS_URL, WS_PARA_URL).trim();
	}

	// 新版接口
	private String baseUrl(String controller, String method) {
		// Builds WEBAPI_URL + controller + trimmed method with no separators added, so controller
		// must end with a slash. For example, controller "Task/" and method "GetDayListInfo" give
		// WEBAPI_URL followed by Task/GetDayListInfo. Only the api*Controller() methods call it,
		// and only after their switch has matched the method name.
		StringBuilder builder = new StringBuilder(WEBAPI_URL);
		builder.append(controller).append(method.trim());
		return builder.toString();
	}

	/**
	 * Unlike the api*Controller() methods, accepts any method name without checking a list and
	 * never returns null. The caller passes the whole controller/method tail, for example
	 * "Task/GetDayListInfo". A null method throws NullPointerException at trim().
	 */
	public String apiController(String method) {
		StringBuilder builder = new StringBuilder(WEBAPI_URL);
		builder.append(method.trim());
		return builder.toString();
	}

	/**
	 * Every api*Controller() method works this way. A null or empty name is returned as it came
	 * in: null stays null and "" stays "". A name equal to one of the listed case constants
	 * becomes baseUrl(controller, name), and any other name gives null. A String switch compares
	 * with equals, so a match must be exact and case-sensitive: "getpara" gives null. The null
	 * check must come first because a switch on a null String throws NullPointerException.
	 */
	public String apiLtoolsWSController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			// These two case labels are the instance fields GetPara and GetLastVersionNo. They
			// hold the same text as the static GET_PARA and GET_LAST_VERSION_NO, so a caller may
			// pass either one.
			case GetPara:
			case GetLastVersionNo:
				method = baseUrl("LtoolsWS/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Six login-related names go to the SystemLogin/ controller. LOGIN and LOGIN_BY_TEL hold the
	 * same text as the instance fields Login and LoginByTel, so those match as well.
	 */
	public String apiSystemLoginController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case UPDATE_USER_ACTIVITE_TIME:
			case LOGIN:
			case LOGIN_BY_TEL:
			case REGET_PASSWORD:
			case POPULARIZE_PERSONAL:
			case GET_EMPLOYEE_BY_TEL:
				method = baseUrl("SystemLogin/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * The two log names use their own SysLog/ controller rather than SystemLogin/.
	 */
	public String apiSysLogController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case LOGIN_LOG:
			case ERROR_LOG:
				method = baseUrl("SysLog/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * The longest list, all sent to TempTask/. It is the values, not the constant names, that must
	 * match. GET_TASK_EXECUTOR_LIST holds "GetTaskExecutorListByTaskId", so passing the instance
	 * field GetTaskExecutorList ("GetTaskExecutorList") returns null.
	 */
	public String apiTempTaskController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case SEND_BACK_TASK:
			case DELETE_WORK_RECBYID:
			case GET_TEMP_TASK_DETAIL:
			case ADD_TASK:
			case GET_TEMPTASK_DETAIL_BYID:
			case ACCEPT_TASK:
			case RECALL_TASK:
			case GET_TASK_EXECUTOR_LIST:
			case GET_TEMPTASK_EXECUTE_BYID:
			case GET_TEMPTASK_DETAIL_FORUPDATE:
			case DELETE_TEMPTASK_BYID:
			case UPDATA_TASK:
			case GET_INFORMER_LIST:
			case GET_TEMPTASK_DIVIDE_INFO:
			case SUPERVISE_TEMPTASK:
			case SENDBACK_TASK_SUPERVISION:
			case GET_WORKREC_DETAIL:
			case GET_EXECTEMP_TASK:

			// The blank line does not end the case group. These labels fall through to the same
			// baseUrl call as the ones above.
			case GET_NOT_EXECTASK:
			case GET_DISPATCH_TASK:
			case RECALL_TEMP_TASK_BY_SPONSOR:
			case RECALL_TEMP_TASK_SY_SUPERVISE:
			case RECALL_TEMPTASK:
			case GET_INFORMER_LIST_INCLUD_ISLOOK:
			case GET_QUESTION_TASKID:
			case GET_TASK_RELEVATE_PERSON_ISREAD:
			case REMOVE_TEMPTASK_EXECUTOR_BYID:
			case GET_TEMPTASK_EXECUTE_LITBYID:
				method = baseUrl("TempTask/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Sends only GET_DEPT_AND_EMPLOYEE, whose value ends in _V2, to TaskExtension/. The instance
	 * field GetDeptAndEmployee has no suffix and gives null here.
	 */
	public String apiTaskWebController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_DEPT_AND_EMPLOYEE:
				method = baseUrl("TaskExtension/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Uses the lower-case controller share/ exactly as written. ADD_CALENDAR_SHARE holds
	 * "AddEmployeeForShare", so that text is accepted, while "AddCalendarShare" from the instance
	 * field with the similar name returns null.
	 */
	public String apiShareController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_EMPLOYEE_FOR_SHARED:
			case ADD_CALENDAR_SHARE:
			case GET_SHARE_EMPLOYEE_BYRECEIVEID:
			case GET_SHARE_EMPLOYEE_BY_EEIDFORMAP:
				method = baseUrl("share/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * GET_DAYLIST_FOR_SUPERVISE holds the same text as the instance field GetDayListForSupervise,
	 * so both match here. GET_QUESTIONS_BY_DAY_LIST_ID is sent to this controller, not to
	 * Question/.
	 */
	public String apiSuperviseDayListController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_QUESTIONS_BY_DAY_LIST_ID:
			case GET_DAYLIST_FOR_SUPERVISE:
				method = baseUrl("SuperviseDayList/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	public String apiQuestionController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case SAVE_QUESTION:
			case QUERY_QUESTIONS:
			case GET_QUESTION_REC_DETAIL:
			case QUERY_QUESTION_FOR_REC:
			case GET_QUESTION_FILES:
			case DELETE_QUESTION:
			case GET_QUESTIONCLASS:
				
			// Belongs to the same case group as the labels above despite the blank line before it.
			// The older AnswerQuestion text is not on this list and gives null.
			case ANSWER_QUESTIONV2:
				method = baseUrl("Question/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * GET_DISCUSSION_MEMBER_DEPARTMENT holds "GetNewDiscussionMembers", and that is the text
	 * callers must pass to reach it. RemoveDiscussMember and UpDiscussName from the instance list
	 * are not accepted.
	 */
	public String apiDiscussionController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_DISCUSSION_MEMBERS:
			case ADD_DISCUSSION_MEMBERS:
			case GET_DISCUSSION_WITH_PAGING:
			case EXIT_DISCUSSIONS:
			case REMOVE_DISCUSSIONS:
			case ADD_DISCUSSIONS:
			case GET_DISCUSSION_MEMBER_DEPARTMENT:
				method = baseUrl("Discussion/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Message names go to Message/. Several values end in _V2, so passing the same text without
	 * the suffix gives null. GET_ANNOUNCEMENT holds "GetNoticeDetail", which is the text to pass.
	 */
	public String apiMessageController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case EXISTS_HAS_MSG_TO_JSON:
			case GET_CHAT_LIST_BY_CONDITION_A:
			case GET_SYS_MESSAGE_BY_DATE:
			case GET_SYS_MESSAGE_BY_DATE_AND_BUSTYPE:
			case SET_SYSMESSAGE_READ:
			case IGNORE_MY_ALL_SYSMSG_BY_BUSTYPE:
			case SET_VOICE_MSG_READ:
			case GET_OFFLINE_MESSAGE_V2:
			case GET_ANNOUNCEMENT:
			case GET_CATEGORY_NO_READ_COUNT_AND_LAST_ONE_MSG:
				method = baseUrl("Message/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Also uses TaskExtension/, as do apiTaskWebController() and apiTaskExtensionController(). The
	 * three accept different names, so a name valid in one of them returns null from the other
	 * two.
	 */
	public String apiAllTempTaskController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_ALL_TEMP_TASK:
			case GET_ALL_TEMPTASK_LIST:
				method = baseUrl("TaskExtension/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Accepts one name only, GET_OFFICE_URL, and sends it to FileUploadWebService/, which is a
	 * separate controller from the FileUpload/ used by apiFileUploadController().
	 */
	public String apiFileUploadWebServiceController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_OFFICE_URL:
				method = baseUrl("FileUploadWebService/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * GET_EMPLOYEEINFO_BY_EEID is accepted both here and in apiUserInfoController(), but the two
	 * give different addresses for the same name (TaskExtension/ here, UserInfo/ there). The
	 * method the caller picks decides the endpoint.
	 */
	public String apiTaskExtensionController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_ENTEMPLOYEE_INFO:
			case CHECK_EMPLOYEE_SHARE:
			case GET_EMPLOYEEINFO_BY_EEID:
				method = baseUrl("TaskExtension/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Seventeen customer names go to Customer/. Instance names that hold the same text, such as
	 * SaveCustomerFollow, also match. Others, such as GetEntCustomer, are not listed and return
	 * null.
	 */
	public String apiCustomerController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_CUSTOMER_FOLLOW:
			case SAVE_ENTERPRISE_CUSTOMER:
			case GET_ENTERPRISE_CUSTOMER:
			case GET_PERSONAL_CUSTOMER:
			case GET_CUSTOMER_CONTACTS:
			case SAVE_CUSTOMER_FOLLOW:
			case GET_ENTERPRISE_CUSTOMER_BY_ID:
			case GET_CUSTOMER_CONTACTS_BY_ID:
			case SAVE_CUSTOMER_CONTACTS:
			case GET_CUSTOMER_FOLLOW_FOR_CONTACTS:
			case GET_CUSTOMER_FOLLOWINFO_BY_FOLLOWID:
			case GET_FOLLOW_LIST_BY_EXECUTEID:
			case GET_ENTERPRISE_CUSTOMER_CONTACTS:
			case CHANG_PERSONAL_CUSTOMER_TO_ENTERPRISE_CUSTOMER:
			case GET_CUSTOMER_TIPS_BYCONDITIONS_WITHPAGING:
			case SAVE_CUSTOMER_TIPS:
			case GET_PROPERTY_VALUE:
				method = baseUrl("Customer/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Task/ controller. GET_CURING_TASK_DETAIL_V2 is listed but GET_CURING_TASK_DETAIL is not, so
	 * "GetCuringTaskDetail" without the suffix gives null.
	 */
	public String apiTaskController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case ADD_POST_TASK_SHARE:
			case GET_CURING_TASK_DETAIL_V2:
			case GET_FLOW_TASK_DETAIL_BY_EXECDATE:
			case GET_TASK_NODE_FILES_LIST:
			case GET_CURING_TASK_FILES_LIST:
			case COMMIT_PENDING_TASK:
			case GET_TASK_ALL_FILES:
			case GET_FLOW_TASK_NODE_DETAIL:
			case GET_COMPLETE_DAYLIST_INFO_WITH_PAGE:
			case COMMIT_DAYLIST_PATCH:
			case GET_CURING_TASK_EXEC_RECORD_BY_EEID:
			case GET_PENDING_TASK_LIST_BY_EXECDATE:
			case COMMIT_FIRST_NODE:
			case GET_DAYLIST_INFO:
			case COMMIT_SUPERVISE_TASK:
			case GET_DAYLIST_FOR_INFORMER:
			case GET_DAYLIST_FOR_EXECUTOR:
				method = baseUrl("Task/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Meeting/ controller. GET_MEETING_INFORM and GET_MEETING_INFORMER are two separate names and
	 * both are listed. AddMeeting and CancelMeeting from the instance list are not.
	 */
	public String apiMeetingController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_MMINUTES_TASK_ByC_FOR_PHONE:
			case GET_MEETING_INFORM:
			case GET_MEETING_OF_MEREC:
			case GET_MEETING_BY_ID:
			case GET_MEETING_MINUTES_AUDITOR:
			case GET_MEETING_MINUTES_DONE:
			case GET_MEETING_INFORMER:
			case GET_MEETING_NOTICE:
			case SAVE_MEETING_MINUTE:
			case GET_MEETING_RELEVATAE_PERSON_ISREAD:
				method = baseUrl("Meeting/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * GET_VOICE_ROC holds "GetVoiceRec", the same text as the instance field GetVoiceRec, so
	 * either constant matches. DeleteVoiceRec is not listed.
	 */
	public String apiFileUploadController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case DELETE_FILE_BY_ID:
			case DELETE_TEMP_FILE_BY_ID:
			case GET_VOICE_ROC:
			case GET_FILES_BY_RECID:
			case GET_TEMP_FILES_BY_RECID:
				method = baseUrl("FileUpload/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Project/ controller. GET_PR0JECT_BYNAMIC_LIST holds "GetProjectDynamicList", the same text
	 * as the instance field of that name. SAVE_WORK_REC is sent here, not to a task controller.
	 */
	public String apiProjectController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_PROJECT_DETAIL:
			case GET_PROJECT_PERIPHERAL:
			case SAVE_PROJECT:
			case GET_PROJECT_DETAIL_BYID:
			case GET_PROJECT_MEETING_LIST_BY_PROJECTID:
			case GET_PROJECT_TASKLIST:
			case GET_CHILD_PRIJECTLIST:
			case GET_PROJECT_INFORMERLIST:
			case GET_PROJECT_FILE_LIST:
			case DELETE_PROJECT:
			case COMPLETE_PROJECT:
			case ABORT_PROJECT:
			case SEARCH_PROJECT_LIST:
			case GET_PROJECT_LIST:
			case GET_PR0JECT_BYNAMIC_LIST:
			case SAVE_WORK_REC:
				method = baseUrl("Project/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Accepts only ADD_DIALOGUE. AddMediumDialogue and AddFileDialogue from the instance list give
	 * null.
	 */
	public String apiDialogueController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case ADD_DIALOGUE:
				method = baseUrl("Dialogue/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Tips/ controller. REMOVE_TIPS ("RemoveTips") is accepted, but the instance names DeleteTips
	 * and DeleteTips_v2 are not.
	 */
	public String apiTipsController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case SAVE_TIPS:
			case GET_TIPSHSINFO_BY_ID:
			case REMOVE_TIPS:
			case GET_TIPS:
			case SAVE_TIPS_OF_CUSTOMER:
				method = baseUrl("Tips/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * Builds MoveTrajectory/ addresses on WEBAPI_URL. These are separate from
	 * wsMoveTrajectoryURL(), which points at the MoveTrajectory.asmx file on WS_URL.
	 */
	public String apiMoveTrajectoryController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case ADD_MOVE_TRAJECTORY:
			case GET_MOVE_TRAJECTORY_BY_EE_ID_PAGING_SHARED:
			case GET_MOVE_TRAJECTORY_BY_EE_ID:
			case GET_MOVE_TRAJECTORY_BY_ID:
				method = baseUrl("MoveTrajectory/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	public String apiUserInfoController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_EMPLOYEEINFO_BY_EEID:
				method = baseUrl("UserInfo/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	/**
	 * KeyTarget/ controller with nine names, including the audit and supervision ones declared
	 * among the first static constants.
	 */
	public String apiKeyTargetController(String method) {
		if (method != null && !method.isEmpty()) {
			switch (method) {
			case GET_TOP_TARGET_LIST:
			case GET_TARGET_DETAIL:
			case GET_TARGET_DETAILINFO_BY_ID:
			case GET_TARGETLIST_BY_TYPE_AND_YEAR:
			case SAVE_KEY_TARGET:
			case AUDIT_KEYTARGET_BY_ID:
			case SUPERVISION_TARGET:
			case GET_MY_AUDIT_KEYTARGET:
			case GET_MY_SUPERVISION_KEYTARGET:
				method = baseUrl("KeyTarget/", method);
				break;
			default:
				method = null;
			}
		}
		return method;
	}

	// 旧版webService方法名
	public final String SetNullOfJpushTag = "SetNullOfJpushTag";
	/**
	 * Instance constants, each holding its own name as its value; callers reach them through
	 * getInstance(), unlike the static ones below. One that holds the same text as a listed static
	 * constant, such as Login and LOGIN, matches the same switch case. The rest are accepted by no
	 * api*Controller() method.
	 */
	public final String ExistsOpenParameter = "ExistsOpenParameter";
	public final String DeleteVoiceRec = "DeleteVoiceRec";
	public final String GetVoiceRec = "GetVoiceRec";
	public final String GetFilesByRecID = "GetFilesByRecID";
	public final String GetTempFilesByRecID = "GetTempFilesByRecID";
	public final String UploadDialogueRecOtherFiles = "UploadDialogueRecOtherFiles";
	public final String PhoneUploadMultimediaFiles = "PhoneUploadMultimediaFiles";
	public final String PhoneUpload = "PhoneUpload";
	public final String GetCuringTaskFiles = "GetCuringTaskFiles";
	public final String GetCuringTaskExecFiles = "GetCuringTaskExecFiles";
	public final String GetLastVersionNo = "GetLastVersionNo";
	public final String SendMessage = "SendMessage";
	public final String GetMapShareForMe = "GetMapShareForMe";
	public final String GetEmployeeForMapShare = "GetEmployeeForMapShare";
	public final String AddMapShare = "AddMapShare";
	public final String ChangePassword = "ChangePassword";
	public final String GetUserHDAvatar = "GetUserHDAvatar";
	public final String UpdateEmployee = "UpdateEmployee";
	public final String GetEmployeeInfoByEeID = "GetEmployeeInfoByEeID";
	public final String GetPara = "GetPara";
	public final String SaveQuestion = "SaveQuestion";
	public final String AnswerQuestion = "AnswerQuestion";
	public final String GetQuestionClass = "GetQuestionClass";
	public final String GetQuestionRec = "GetQuestionRec";
	public final String GetQuestionRecDetail = "GetQuestionRecDetail";
	public final String GetAllQuestionResponsible = "GetAllQuestionResponsible";
	public final String GetQuestionDetailByID = "GetQuestionDetailByID";
	public final String SkipQuestion = "SkipQuestion";
	public final String GetCustomerAndContacts = "GetCustomerAndContacts";
	public final String GetCustomerContactsByIDA = "GetCustomerContactsByIDA";
	public final String GetCustomerFollowByConditionsWithPaging = "GetCustomerFollowByConditionsWithPaging";
	public final String SaveCustomerFollow = "SaveCustomerFollow";
	public final String GetCustomerFollowDetail = "GetCustomerFollowDetail";
	public final String GetCustomerStatus = "GetCustomerStatus";
	public final String GetCustomerDictStatus = "GetCustomerDictStatus";
	public final String GetEntCustomer = "GetEntCustomer";
	public final String AddEntCustomer = "AddEntCustomer";
	public final String SaveEnterpriseCustomerContact = "SaveEnterpriseCustomerContact";
	public final String GetEntCustomerInfo = "GetEntCustomerInfo";
	public final String GetEnterpriseCustomerByID = "GetEnterpriseCustomerByID";
	public final String GetFollowDetailInfo = "GetFollowDetailInfo";
	public final String GetFollowListByExecuteId = "GetFollowListByExecuteId";
	public final String GetFrozenCustomerWithPaing = "GetFrozenCustomerWithPaing";
	public final String CustomerFrozen = "CustomerFrozen";
	public final String GetCustomerFollowWay = "GetCustomerFollowWay";
	public final String GetMaintenanceDetailInfo = "GetMaintenanceDetailInfo";
	public final String GetPersonCustomer = "GetPersonCustomer";
	public final String AddPersonCustomer = "AddPersonCustomer";
	public final String GetPersonCustomerInfo = "GetPersonCustomerInfo";
	public final String GetSalesStatusCustomerWithPaging = "GetSalesStatusCustomerWithPaging";
	public final String SalesStatusStatistic = "SalesStatusStatistic";
	public final String GetSalesStockCustomerWithPaging = "GetSalesStockCustomerWithPaging";
	public final String CustomerStock = "CustomerStock";
	public final String GetTeleSalesCustomerWithPaging = "GetTeleSalesCustomerWithPaging";
	public final String TeleSalesCustomerContactForTellSale = "TeleSalesCustomerContactForTellSale";
	public final String EntRegister = "EntRegister";
	public final String GetEntRootProject = "GetEntRootProject";
	public final String GetProjectPeripheral = "GetProjectPeripheral";
	public final String GetValidProjectByEntID = "GetValidProjectByEntID";
	public final String GetProjectDetail_v2 = "GetProjectDetail_v2";
	public final String GetProjectDynamicList = "GetProjectDynamicList";
	public final String GetProjectList = "GetProjectList";
	public final String GetProjectMeetingList = "GetProjectMeetingList";
	public final String SaveProject = "SaveProject";
	public final String GetProjectTask = "GetProjectTask";
	public final String SaveWorkRec = "SaveWorkRec";
	public final String GetEntDeptList = "GetEntDeptList";
	public final String GetDicMeetingKind = "GetDicMeetingKind";
	public final String GetDicMeetingPlace = "GetDicMeetingPlace";
	public final String GetMeetingInformer = "GetMeetingInformer";
	public final String AddMeeting = "AddMeeting";
	public final String CancelMeeting = "CancelMeeting";
	public final String GetMeetingById = "GetMeetingById";
	public final String GetMeetingInform = "GetMeetingInform";
	public final String GetMeetingMinutes = "GetMeetingMinutes";
	public final String SaveMeetingMinute = "SaveMeetingMinute";
	public final String GetMeetingPlugInIsFailure = "GetMeetingPlugInIsFailure";
	public final String GetMeetingMinutesTask = "GetMeetingMinutesTask";
	public final String GetMeetingMinutesAuditor = "GetMeetingMinutesAuditor";
	public final String GetMeetingMinutesDone = "GetMeetingMinutesDone";
	public final String AddDiscussions = "AddDiscussions";
	public final String ExitDiscussions = "ExitDiscussions";
	public final String GetDiscussionWithPaging = "GetDiscussionWithPaging";
	public final String RemoveDiscussMember = "RemoveDiscussMember";
	public final String AddDiscussionMembers = "AddDiscussionMembers";
	public final String UpDiscussName = "UpDiscussName";
	public final String RemoveDiscussions = "RemoveDiscussions";
	public final String GetKeyTarget = "GetKeyTarget";
	public final String AddKeyTarget = "AddKeyTarget";
	public final String GetKeyTargetDetail = "GetKeyTargetDetail";
	public final String AddKeyTargetDetail = "AddKeyTargetDetail";
	public final String GetEmployeeForKeyTargetShare = "GetEmployeeForKeyTargetShare";
	public final String AddKeyTargetShare = "AddKeyTargetShare";
	public final String GetEmployeeForCalendarShare = "GetEmployeeForCalendarShare";
	public final String AddCalendarShare = "AddCalendarShare";
	public final String AddDialogue = "AddDialogue";
	public final String AddMediumDialogue = "AddMediumDialogue";
	public final String AddFileDialogue = "AddFileDialogue";
	public final String DeleteTips_v2 = "DeleteTips_v2";
	public final String DeleteTips = "DeleteTips";
	public final String AddTips_v2 = "AddTips_v2";
	public final String GetTips = "GetTips";
	public final String SaveTips = "SaveTips";
	public final String SearchTips_v2 = "SearchTips_v2";
	public final String GetAllDeptAndEmployee_v2 = "GetAllDeptAndEmployee_v2";
	public final String GetDeptAndEmployee = "GetDeptAndEmployee";
	public final String GetEntEmployeeInfo = "GetEntEmployeeInfo";
	public final String GetDayListForSupervise = "GetDayListForSupervise";
	public final String GetSuperviseDayList = "GetSuperviseDayList";
	public final String CommitSuperviseDayList = "CommitSuperviseDayList";
	public final String GetDayListByExecuteIDs = "GetDayListByExecuteIDs";
	public final String GetTaskDetail_v2 = "GetTaskDetail_v2";
	public final String GetTaskDetailByNodeID = "GetTaskDetailByNodeID";
	public final String CommitCuringTask = "CommitCuringTask";
	public final String GetCuringTaskBasicInfo = "GetCuringTaskBasicInfo";
	public final String GetCuringTaskHs = "GetCuringTaskHs";
	public final String GetDayListOther_v2 = "GetDayListOther_v2";
	public final String CommitDayList_v2 = "CommitDayList_v2";
	public final String CommitDayList = "CommitDayList";
	public final String GetTaskByExecDateEeID = "GetTaskByExecDateEeID";
	public final String GetCuringTaskByExecDate_v2 = "GetCuringTaskByExecDate_v2";
	public final String CommitDayListPatch = "CommitDayListPatch";
	public final String GetPendingTaskByExecDate_v2 = "GetPendingTaskByExecDate_v2";
	public final String GetPendingTaskListByExecDate = "GetPendingTaskListByExecDate";
	public final String GetPostTaskByExecDate_v2 = "GetPostTaskByExecDate_v2";
	public final String GetDayListTaskByExecID = "GetDayListTaskByExecID";
	public final String GetTaskAllFilesByExecId = "GetTaskAllFilesByExecId";
	public final String GetFirstNodeByExecDate_v2 = "GetFirstNodeByExecDate_v2";
	public final String GetFirstNodeListByExecDate = "GetFirstNodeListByExecDate";
	public final String GetFirstNodeNextExecutor = "GetFirstNodeNextExecutor";
	public final String CommitFirstNode = "CommitFirstNode";
	public final String GetFlowChartWithPaging = "GetFlowChartWithPaging";
	public final String GetTaskNodesList = "GetTaskNodesList";
	public final String GetCompleteDayListInfoWithPage = "GetCompleteDayListInfoWithPage";
	public final String GetInformerDayList = "GetInformerDayList";
	public final String CommitPendingTask = "CommitPendingTask";
	public final String GetEmployeeForPostTaskShare = "GetEmployeeForPostTaskShare";
	public final String AddPostTaskShare = "AddPostTaskShare";
	public final String GetStdTaskDetail = "GetStdTaskDetail";
	public final String GetTaskList = "GetTaskList";
	public final String GetTaskDetail = "GetTaskDetail";
	public final String GetNextTaskNodeExecutors = "GetNextTaskNodeExecutors";
	public final String DeleteOfflineChatMessage = "DeleteOfflineChatMessage";
	public final String RemoveLastChatTips = "RemoveLastChatTips";
	public final String GetMessageList = "GetMessageList";
	public final String GetMessageListByDate = "GetMessageListByDate";
	public final String GetSysMessageByDate = "GetSysMessageByDate";
	public final String DeleteOfflineTaskMessage = "DeleteOfflineTaskMessage";
	public final String DeleteTempTaskById = "DeleteTempTaskById";
	public final String GetDispatchTask = "GetDispatchTask";
	public final String GetExecTempTask = "GetExecTempTask";
	public final String GetTempTaskExecuteById = "GetTempTaskExecuteById";
	public final String CommitInformTempTaskRead = "CommitInformTempTaskRead";
	public final String GetNotExecTask = "GetNotExecTask";
	public final String RecallTempTaskBySponsor = "RecallTempTaskBySponsor";
	public final String RecallTempTaskBySupervise = "RecallTempTaskBySupervise";
	public final String RemoveTempTaskExecutorById = "RemoveTempTaskExecutorById";
	public final String GetTaskDispatchInfo = "GetTaskDispatchInfo";
	public final String GetWorkRecList = "GetWorkRecList";
	public final String AcceptTask = "AcceptTask";
	public final String AddTask = "AddTask";
	public final String CommitTask = "CommitTask";
	public final String GetTempTaskDetail = "GetTempTaskDetail";
	public final String GetTempTaskDetailForUpdate = "GetTempTaskDetailForUpdate";
	public final String DispatchTempTask = "DispatchTempTask";
	public final String GetTaskExecutorList = "GetTaskExecutorList";
	public final String GetTempTaskInformers = "GetTempTaskInformers";
	public final String GetTempTaskCorrelativePersonnel = "GetTempTaskCorrelativePersonnel";
	public final String GetTempTaskNodeEvent = "GetTempTaskNodeEvent";
	public final String RecallTask = "RecallTask";
	public final String SendbackTask = "SendbackTask";
	public final String SuperviseTempTask_v2 = "SuperviseTempTask_v2";
	public final String GetTempTaskSuperviseStatus = "GetTempTaskSuperviseStatus";
	public final String GetTempTaskTarget = "GetTempTaskTarget";
	public final String SendbackTaskSupervision_v2 = "SendbackTaskSupervision_v2";
	public final String UpdateTask = "UpdateTask";
	public final String GetTempTaskWorkRec = "GetTempTaskWorkRec";
	public final String GetWorkRecDetail = "GetWorkRecDetail";
	public final String GetEnterpriseByTel = "GetEnterpriseByTel";
	public final String GetEnterpriseByTelPhone = "GetEnterpriseByTelPhone";
	public final String ReGetCaptcha = "ReGetCaptcha";
	public final String Login = "Login";
	public final String LoginByTel = "LoginByTel";
	public final String UserSignByTelephone = "UserSignByTelephone";
	public final String ValidateTelephone = "ValidateTelephone";
	public final String GetQuantifiedIndex = "GetQuantifiedIndex";
	public final String GetDayListInfo = "GetDayListInfo";
	public final String LoginOut = "LoginOut";
	public final String QuestionFileUpload = "QuestionFileUpload";

	// 附件
//获取office能打开文档的地址信息
	public static final String GET_OFFICE_URL = "GetOfficeUrl";
//	删除附件
	public static final String DELETE_FILE_BY_ID = "DeleteFileById";
//	删除临时任务附件
	public static final String DELETE_TEMP_FILE_BY_ID = "DeleteTempFileById";
//	获取附件
	public static final String GET_FILES_BY_RECID = "GetFilesByRecID";
//	获取临时任务附件
	public static final String GET_TEMP_FILES_BY_RECID = "GetTempFilesByRecID";
	/**
	 * Static constants; here the value can differ from the constant name, and it is the value a
	 * caller must pass to an api*Controller() method.
	 */
	public static final String GET_VOICE_ROC = "GetVoiceRec";
	public static final String GET_OFFLINE_MESSAGE_V2 = "GetOfflineMessage_V2";
	public static final String DELETE_PROJECT = "DeleteProject";
	public static final String COMPLETE_PROJECT = "CompleteProject";
	public static final String ABORT_PROJECT = "AbortProject";
	public static final String SEARCH_PROJECT_LIST = "SearchProjectList";

	/**
	 * GET_PROPERTY_VALUE is accepted by apiCustomerController(), and the two key-target names by
	 * apiKeyTargetController().
	 */
	public static final String GET_PROPERTY_VALUE = "GetPropertyValue";
	public static final String GET_MY_AUDIT_KEYTARGET = "GetMyAuditKeyTarget";
	public static final String GET_MY_SUPERVISION_KEYTARGET = "GetMySupervisionKeyTarget";

	// 系统登录
	//用户活跃时间
	public static final String UPDATE_USER_ACTIVITE_TIME = "UpdateUserActiveTime";
	public static final String LOGIN = "Login";
	public static final String LOGIN_BY_TEL = "LoginByTel";
	public static final String REGET_PASSWORD = "ReGetPassword";
	public static final String POPULARIZE_PERSONAL = "PopularizePersonal";
	public static final String GET_EMPLOYEE_BY_TEL = "GetEmployeeByTel";
	/**
	 * The two log names are listed only in apiSysLogController().
	 */
	public static final String LOGIN_LOG = "LoginLog";
	public static final String ERROR_LOG = "ErrorLog";
	// 任务
	public static final String ADD_TASK = "AddTask";
	/**
	 * UPDATA_TASK holds "UpdateTask", the same text as the instance field UpdateTask, so both
	 * match in apiTempTaskController().
	 */
	public static final String UPDATA_TASK = "UpdateTask";
	public static final String GET_NOT_EXECTASK = "GetNotExecTask";
	public static final String GET_WORKREC_DETAIL = "GetWorkRecDetail";
	public static final String GET_EXECTEMP_TASK = "GetExecTempTask";
	public static final String SUPERVISE_TEMPTASK = "SuperviseTempTask_v2";
	public static final String GET_TASK_EXECUTOR_LIST = "GetTaskExecutorListByTaskId";
	public static final String GET_DISPATCH_TASK = "GetDispatchTask";
	public static final String SENDBACK_TASK_SUPERVISION = "SendbackTaskSupervision_v2";
	public static final String SEND_BACK_TASK = "SendbackTask";
	public static final String RECALL_TEMPTASK = "RecallTempTask";
	public static final String RECALL_TEMP_TASK_BY_SPONSOR = "RecallTempTaskBySponsor";
	public static final String RECALL_TEMP_TASK_SY_SUPERVISE = "RecallTempTaskBySupervise";

	public static final String RECALL_TASK = "RecallTask";
	public static final String ACCEPT_TASK = "AcceptTask";
	public static final String GET_TEMPTASK_DETAIL_BYID = "GetTempTaskDetailById";
	public static final String GET_TEMP_TASK_DETAIL = "GetTempTaskDetail";
	public static final String GET_TEMPTASK_DETAIL_FORUPDATE = "GetTempTaskDetailForUpdate";
	public static final String GET_TEMPTASK_EXECUTE_BYID = "GetTempTaskExecuteById";
	/**
	 * These two are accepted only by apiAllTempTaskController(), not by apiTempTaskController(),
	 * so they build TaskExtension/ addresses.
	 */
	public static final String GET_ALL_TEMP_TASK = "GetAllTempTask";
	public static final String GET_ALL_TEMPTASK_LIST = "GetAllTempTaskList";
	public static final String DELETE_TEMPTASK_BYID = "DeleteTempTaskById";
	public static final String DELETE_WORK_RECBYID = "DeleteWorkRecById";
	public static final String GET_INFORMER_LIST = "GetInformerList";
	public static final String GET_TEMPTASK_DIVIDE_INFO = "GetTemptaskDivideInfo";
	// 消息
	public static final String EXISTS_HAS_MSG = "ExistsHasMsg";
	/**
	 * EXISTS_HAS_MSG on the line above is missing from apiMessageController()'s list and gives
	 * null there; this one is listed.
	 */
	public static final String EXISTS_HAS_MSG_TO_JSON = "ExistsHasMsgToJson";
	public static final String GET_CHAT_LIST_BY_CONDITION_A = "GetChatListByConditionA";
	public static final String GET_SYS_MESSAGE_BY_DATE = "GetSysMessageByDate";
	public static final String GET_SYS_MESSAGE_BY_DATE_AND_BUSTYPE = "GetSysMessageByDateAndBusType_V2";
	public static final String SET_SYSMESSAGE_READ = "SetSysMessageRead";
	public static final String IGNORE_MY_ALL_SYSMSG_BY_BUSTYPE = "IgnoreMyAllSysMsgByBusType";
	public static final String SET_VOICE_MSG_READ = "SetVoiceMsgRead";

	/**
	 * Both are in the second case group of apiTempTaskController().
	 */
	public static final String GET_TEMPTASK_EXECUTE_LITBYID = "GetTemptaskExecuteListById";
	public static final String REMOVE_TEMPTASK_EXECUTOR_BYID = "RemoveTempTaskExecutorById";
	public static final String GET_QUESTION_TASKID = "GetQuestionTaskId";// 获取和任务沟通异议
	public static final String GET_TASK_RELEVATE_PERSON_ISREAD = "GetTaskRelevatePersonIsRead";// 获取与任务有关的相关人员是否阅读

	public static final String SAVE_WORK_REC = "SaveWorkRec";

	// 企业
	public static final String GET_ENTEMPLOYEE_INFO = "GetEntEmployeeInfo";
	public static final String GET_DEPT_AND_EMPLOYEE = "GetDeptAndEmployee_V2";
	public static final String GET_EMPLOYEEINFO_BY_EEID = "GetEmployeeInfoByEeID";

	// 共享
	public static final String GET_EMPLOYEE_FOR_SHARED = "GetEmployeeForShared";
	/**
	 * GET_SHARE_EMPLOYEE_BYRECEIVEID holds "GetShareEmployeeByEeID". apiShareController() compares
	 * that value, not the constant name.
	 */
	public static final String GET_SHARE_EMPLOYEE_BYRECEIVEID = "GetShareEmployeeByEeID";
	public static final String GET_SHARE_EMPLOYEE_BY_EEIDFORMAP = "GetShareEmployeeByEeIDForMap";

	// 关键目标
	public static final String GET_TOP_TARGET_LIST = "GetTopTargetList";
	public static final String GET_TARGET_DETAIL = "GetTargetDetail";
	public static final String GET_TARGETLIST_BY_TYPE_AND_YEAR = "GetTargetListByTypeAndYear";
	public static final String SAVE_KEY_TARGET = "SaveKeyTarget";
	public static final String SUPERVISION_TARGET = "SupervisionTarget";
	//添加关注对象
	public static final String ADD_CALENDAR_SHARE = "AddEmployeeForShare";
	//	审核关键目标并分配关注对象
	public static final String AUDIT_KEYTARGET_BY_ID = "AuditKeyTargetById";
	//	主管获取关键目标详情
	public static final String GET_TARGET_DETAILINFO_BY_ID = "GetTargetDetailInfoByID";
	/**
	 * Sits among the key-target names but is accepted by apiTaskController().
	 */
	public static final String ADD_POST_TASK_SHARE = "AddPostTaskShare";
	//	议题
	public static final String ADD_DISCUSSIONS = "AddDiscussions";
	public static final String ADD_DISCUSSION_MEMBERS = "AddDiscussionMembers";
	public static final String GET_DISCUSSION_MEMBERS = "GetDiscussionMembers";
	public static final String GET_DISCUSSION_MEMBER_DEPARTMENT = "GetNewDiscussionMembers";
	public static final String EXIT_DISCUSSIONS = "ExitDiscussions";
	public static final String GET_DISCUSSION_WITH_PAGING = "GetDiscussionWithPaging";
	//	删除议题
	public static final String REMOVE_DISCUSSIONS = "RemoveDiscussions";
	//	会议	
	public static final String GET_MEETING_INFORMER = "GetMeetingInformer";
	public static final String GET_MEETING_INFORM = "GetMeetingInform";
	public static final String GET_MEETING_BY_ID = "GetMeetingById";
	public static final String GET_MEETING_OF_MEREC = "GetMeetingOfMeRec";
	public static final String GET_MEETING_MINUTES_AUDITOR = "GetMeetingMinutesAuditor";
	public static final String GET_MEETING_MINUTES_DONE = "GetMeetingMinutesDone";
	public static final String GET_MMINUTES_TASK_ByC_FOR_PHONE = "GetMeetingMinutesTaskByConditionForPhone";
	public static final String GET_MEETING_NOTICE = "GetMeetingNotice";
	//	上传会议纪要
	public static final String SAVE_MEETING_MINUTE = "SaveMeetingMinute";
	// 项目
	public static final String GET_PROJECT_DETAIL_BYID = "GetProjectDetailById";
	public static final String SAVE_PROJECT = "SaveProject";
	public static final String GET_PROJECT_FILE_LIST = "GetProjectFileList";
	public static final String GET_PROJECT_DETAIL = "GetProjectDetail_v2";
	public static final String GET_PROJECT_PERIPHERAL = "GetProjectPeripheral";
	public static final String GET_PROJECT_MEETING_LIST_BY_PROJECTID = "GetProjectMeetingListByProjectId";
	public static final String GET_PROJECT_TASKLIST = "GetProjectTaskList";
	public static final String GET_CHILD_PRIJECTLIST = "GetChildProjectList";
	public static final String GET_PROJECT_INFORMERLIST = "GetProjectInformerList";
	public static final String GET_PROJECT_LIST = "GetProjectList";
	public static final String GET_PR0JECT_BYNAMIC_LIST = "GetProjectDynamicList";
	/**
	 * These two sit among the project names but are listed in apiCustomerController().
	 */
	public static final String SAVE_CUSTOMER_FOLLOW = "SaveCustomerFollow";
	public static final String GET_FOLLOW_LIST_BY_EXECUTEID = "GetFollowListByExecuteId";
	/**
	 * Listed in apiTempTaskController().
	 */
	public static final String GET_INFORMER_LIST_INCLUD_ISLOOK = "GetInformerListInclubIsLook";

	/**
	 * The tips names are accepted by apiTipsController(), and ADD_DIALOGUE by
	 * apiDialogueController().
	 */
	public static final String GET_TIPS = "GetTips";
	public static final String SAVE_TIPS = "SaveTips";
	public static final String REMOVE_TIPS = "RemoveTips";
	public static final String ADD_DIALOGUE = "AddDialogue";
	
	//通知
	public static final String GET_ANNOUNCEMENT = "GetNoticeDetail";

	public static final String GET_CATEGORY_NO_READ_COUNT_AND_LAST_ONE_MSG = "GetNewCategoryNoReadCountAndLastOneMsg_V2";

	// 客户
	public static final String GET_CUSTOMER_CONTACTS_BY_ID = "GetCustomerContactsByID";
	public static final String SAVE_CUSTOMER_CONTACTS = "SaveCustomerContacts";
	public static final String GET_ENTERPRISE_CUSTOMER = "GetEnterpriseCustomer";
	public static final String GET_ENTERPRISE_CUSTOMER_BY_ID = "GetEnterpriseCustomerByID";
	public static final String GET_PERSONAL_CUSTOMER = "GetPersonalCustomer";
	public static final String GET_CUSTOMER_CONTACTS = "GetCustomerContacts";
	public static final String SAVE_ENTERPRISE_CUSTOMER = "SaveEnterpriseCustomer";
	public static final String GET_CUSTOMER_FOLLOWINFO_BY_FOLLOWID = "GetCustomerFollowInfoByFollowID"; 
	public static final String GET_CUSTOMER_FOLLOW_FOR_CONTACTS = "GetCustomerFollowForContacts";
	public static final String GET_CUSTOMER_FOLLOW = "GetCustomerFollow";
	
	/**
	 * Sent to SuperviseDayList/ by apiSuperviseDayListController().
	 */
	public static final String GET_QUESTIONS_BY_DAY_LIST_ID = "GetQuestionsByDayListID";
	public static final String GET_ENTERPRISE_CUSTOMER_CONTACTS = "GetEnterpriseCustomerContacts";
	public static final String CHANG_PERSONAL_CUSTOMER_TO_ENTERPRISE_CUSTOMER = "ChangePersonalCustomerToEnterpriseCustomer";
	public static final String GET_CUSTOMER_TIPS_BYCONDITIONS_WITHPAGING = "GetCustomerTipsByConditionsWithPaging";
	public static final String SAVE_CUSTOMER_TIPS = "SaveCustomerTips";
	public static final String GET_MEETING_RELEVATAE_PERSON_ISREAD = "GetMeetingRelevatePersonIsRead";

//	 新版日志接口
	public static final String GET_DAYLIST_FOR_EXECUTOR = "GetDayListForExecutor";
	/**
	 * GET_DAYLIST_FOR_EXECUTOR and GET_DAYLIST_FOR_INFORMER go to Task/, while
	 * GET_DAYLIST_FOR_SUPERVISE goes to SuperviseDayList/.
	 */
	public static final String GET_DAYLIST_FOR_INFORMER = "GetDayListForInformer";
	public static final String GET_DAYLIST_FOR_SUPERVISE = "GetDayListForSupervise";
	
	public static final String GET_TASK_NODE_FILES_LIST = "GetTaskNodeFilesList"; //任务执行日志附件列表
	public static final String GET_CURING_TASK_FILES_LIST = "GetCuringTaskFilesList";//获取策划库任务附件列表
	public static final String GET_CURING_TASK_DETAIL = "GetCuringTaskDetail";
	public static final String GET_CURING_TASK_DETAIL_V2 = "GetCuringTaskDetail_V2";
	public static final String GET_FLOW_TASK_NODE_DETAIL = "GetFlowTaskNodeDetail";

	/**
	 * Accepted by apiTipsController().
	 */
	public static final String GET_TIPSHSINFO_BY_ID = "GetTipsHsInfoByID";

	/**
	 * Accepted by apiTaskExtensionController().
	 */
	public static final String CHECK_EMPLOYEE_SHARE = "CheckEmployeeShare";
	
	/**
	 * Same text as the instance field GetDayListInfo; listed in apiTaskController().
	 */
	public static final String GET_DAYLIST_INFO = "GetDayListInfo";
	
	/**
	 * Listed in apiTaskController().
	 */
	public static final String COMMIT_SUPERVISE_TASK = "CommitSuperviseTask";

	// 问题
	public static final String SAVE_QUESTION = "SaveQuestion";
	/**
	 * The only answer name that apiQuestionController() accepts.
	 */
	public static final String ANSWER_QUESTIONV2 = "AnswerQuestionV2";
	public static final String GET_QUESTIONCLASS = "GetQuestionClass";
	public static final String GET_QUESTION_REC_DETAIL = "GetQuestionRecDetail";
	public static final String QUERY_QUESTIONS = "QueryQuestions";
	public static final String QUERY_QUESTION_FOR_REC = "QueryQuestionForRec";
	public static final String GET_QUESTION_FILES = "GetQuestionFiles";
	public static final String DELETE_QUESTION = "DeleteQuestion";

	//新版日志
	public static final String COMMIT_PENDING_TASK = "CommitPendingTask";//提交卡片日志
	/**
	 * Every name in this group, starting from COMMIT_PENDING_TASK above, is listed in
	 * apiTaskController(), except SAVE_TIPS_OF_CUSTOMER, which apiTipsController() accepts.
	 */
	public static final String GET_TASK_ALL_FILES = "GetTaskAllFiles";//列出所有执行日志附件,需要执行ID
	public static final String GET_PENDING_TASK_LIST_BY_EXECDATE = "GetPendingTaskListByExecDate";//根据执行日期显示卡片推送列表
	public static final String COMMIT_FIRST_NODE = "CommitFirstNode";//流程任务首节点日志提交
	public static final String GET_COMPLETE_DAYLIST_INFO_WITH_PAGE = "GetCompleteDayListInfoWithPage";//获取日志分页
	public static final String COMMIT_DAYLIST_PATCH = "CommitDayListPatch";//补交日志
	public static final String GET_CURING_TASK_EXEC_RECORD_BY_EEID = "GetCuringTaskExecRecordByEeID";//获取策划库参与记录
	public static final String GET_FLOW_TASK_DETAIL_BY_EXECDATE = "GetFlowTaskDetailByExecDate";//根据执行日期显示流程任务动态	
	public static final String SAVE_TIPS_OF_CUSTOMER = "SaveTipsOfCustomer";//提醒信息（问题库沟通库）

	//获取对应的参数
	public static final String GET_PARA = "GetPara";
	public static final String GET_LAST_VERSION_NO = "GetLastVersionNo";

	// 移动轨迹
	public static final String ADD_MOVE_TRAJECTORY = "AddMoveTrajectory";
	/**
	 * All four trajectory names are listed in apiMoveTrajectoryController().
	 */
	public static final String GET_MOVE_TRAJECTORY_BY_EE_ID = "GetMoveTrajectoryByEeID";
	public static final String GET_MOVE_TRAJECTORY_BY_EE_ID_PAGING_SHARED = "GetMoveTrajectoryByEeIDPagingShared";
	public static final String GET_MOVE_TRAJECTORY_BY_ID = "GetMoveTrajectoryById";

}
