/*
 * Holds the app's process-wide state and shared constants in one class of static members: the
 * signed-in session (login flag, enterprise and user ids, name, avatar, tokens, role list, encoded
 * database name), storage directory paths, and fixed keys, action codes, request codes, message
 * types and table names. Session values start null or false and are filled by the setters and read
 * anywhere through the getters. getTokenWithDb joins what setDBName and setToken stored, so both
 * should be set before it is read. setRolesCode both keeps its raw text and parses it into the
 * list that getRoles returns. The directory paths and the bitmap cache manager are built once,
 * when the class is first initialized.
 */
package com.cloud.ls.config;

import android.os.Environment;

import com.cloud.ls.bean.Employee;
import com.cloud.ls.ui.LtoolsApplication;
import com.cloud.ls.util.CommonLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsavio.util.MBitmapCacheManager;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

/**
 * 公共属性
 */
public class GlobalVar {

    /**
     * One logger shared by every caller, so all output from it carries the same "Ltools" tag.
     */
    public static CommonLog logger = new CommonLog("Ltools");
    public static final String LOCAL_CONFIG_NAME = "Application";

    /**
     * Computed once at class initialization from the external storage root and always ends with a
     * separator, so a name can be appended directly; for example a root of "/storage/emulated/0"
     * gives "/storage/emulated/0/Ltools/".
     */
    public static String LTOOLS_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "Ltools" + File.separator;
    /**
     * Each subdirectory path builds on LTOOLS_DIR and also ends with a separator; these are only
     * path strings, and nothing here creates the directories.
     */
    public static String LTOOLS_THUMBNAIL_DIR = LTOOLS_DIR + "Thumbnail" + File.separator;
    public static String LTOOLS_SENDED_DIR = LTOOLS_DIR + "Sender" + File.separator;
    public static String LTOOLS_RECEIVED_DIR = LTOOLS_DIR + "Receiced" + File.separator;
    public static String LTOOLS_CACHE_DIR = LTOOLS_DIR + "Cache" + File.separator;

    // 网络相关
    public static int TRY_CONNECT_COUNT = 3;
    /**
     * These tuning values are not final, so any code can change them at runtime and every later
     * reader sees the new value.
     */
    public static int TIME_OUT = 30;
    public static int TRY_UPLOAD_TIMES = 5;

    /**
     * 上一次更新联系人的时间
     */
    public static final String UPDATE_EMP_TIME = "update_emp_time";

    /**
     * Stays false until setLogin(true) runs; nothing in this class sets it on its own.
     */
    private static boolean isLogin = false;

    public static void setLogin(boolean isLogin) {
        GlobalVar.isLogin = isLogin;
    }

    public static boolean isLogin() {
        return GlobalVar.isLogin;
    }

    /**
     * Like the other session fields below, this is null until its setter runs, so callers reading
     * it before sign-in get null.
     */
    private static String mEntUserId;

    public static String getEntUserId() {
        return mEntUserId;
    }

    public static void setEntUserId(String entUserId) {
        GlobalVar.mEntUserId = entUserId;
    }

    private static String mEntId;

    public static String getEntId() {
        return mEntId;
    }

    public static void setEntId(String entId) {
        GlobalVar.mEntId = entId;
    }

    private static String mAvatar;

    public static String getAvatar() {
        return mAvatar;
    }

    public static void setAvatar(String avatar) {
        GlobalVar.mAvatar = avatar;
    }

    private static String mName;

    public static String getName() {
        return mName;
    }

    public static void setName(String name) {
        GlobalVar.mName = name;
    }

    private static String mToken;

    public static String getToken() {
        return mToken;
    }

    public static void setToken(String token) {
        GlobalVar.mToken = token;
    }

    private static String mDBName;

    public static String getDBName() {
        return mDBName;
    }

    /**
     * Does not store the given name: it appends a fixed salt and keeps the Base64 text of the
     * result, so getDBName returns the encoded form, never the input. For example, name "ab" is
     * stored as Base64("ab" + salt). A null name does not throw, because string concatenation
     * turns it into "null" + salt.
     */
    public static void setDBName(String DBname) {
        String salt = "salt.example";
        String code = DBname + salt;
        // getBytes() uses the platform default charset, so a name with non-ASCII characters may
        // encode to different text on devices with different defaults.
        mDBName = new String(Base64.encodeBase64(code.getBytes()));
    }

    public static final String mTerminal = "1";
    private static String mTokenWithDb;

    /**
     * Rebuilds the value on every call rather than caching it, and overwrites whatever
     * setTokenWithDb stored. With db "X" and token "T" it yields "X,T"; with only the db set it
     * yields "X,"; with only the token set it yields "T"; with neither set it yields an empty
     * string.
     */
    public static String getTokenWithDb() {
        StringBuilder builder = new StringBuilder();
        if (mDBName != null) {
            builder.append(mDBName).append(",");
        }
        if (mToken != null) {
            builder.append(mToken);
        }
        mTokenWithDb = builder.toString();
        return mTokenWithDb;
    }

    public static void setTokenWithDb(String tokenWithDb) {
        GlobalVar.mTokenWithDb = tokenWithDb;
    }

    private static String mRolesCode;

    public static String getRolesCode() {
        return mRolesCode;
    }

    private static ArrayList<Integer> mRoles;

    /**
     * The raw text is stored before parsing, so if Gson throws on malformed JSON, getRolesCode
     * already returns the new text while getRoles still returns the previous list. A JSON array
     * such as "[1,3,5]" becomes the list [1, 3, 5]. A null input yields a null list.
     */
    public static void setRolesCode(String rolesCode) {
        mRolesCode = rolesCode;
        Gson gson = new Gson();
        mRoles = gson.fromJson(rolesCode, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the shared role list for
     * everyone; null until setRolesCode runs.
     */
    public static ArrayList<Integer> getRoles() {
        return mRoles;
    }

    private static String mLoginToken;

    /**
     * Computed lazily on the first call and reused afterwards. Its inputs are fixed strings plus
     * the same salt used by setDBName, so every call returns the same value, whatever the login
     * state.
     */
    public static String getLoginToken() {
        if (mLoginToken == null) {
            String salt = "salt.example";
            String code = "log" + "db" + salt;
            mLoginToken = new String(Base64.encodeBase64(code.getBytes()));
        }
        return mLoginToken;
    }

    private static String mOfficeToken;

    public static String getOfficeToken() {
        return mOfficeToken;
    }

    /**
     * The parameter has the same name as the field, so the class-name prefix is required; without
     * it the assignment would only change the parameter, and the field would stay null.
     */
    public static void setOfficeToken(String mOfficeToken) {
        GlobalVar.mOfficeToken = mOfficeToken;
    }

    /**
     * 登录界面
     */
    public static final String AUTO_LOGIN = "AUTO_LOGIN";

    /**
     * 不自动登录
     */
    public static final int AUTO_NO = 0;

    /**
     * 用手机号码登陆
     */
    public static final int AUTO_TELL = 1;

    /**
     * 用名称登陆
     */
    public static final int AUTO_NAME = 2;

    /**
     * 默认密码
     */
    public static final String DEFAULT_PASSWORD = "123456";

    /**
     * 动作
     */
    public static final String ACTION = "ACTION";

    /**
     * Integer action codes sent under the ACTION key; a new code must differ from every other
     * ACTION_ value here (1, 16, 444, 4444, 450, 748, 874, 999) to be told apart.
     */
    public static final int ACTION_GET_USER_PARAMETER = 1;

    public static final int ACTION_JUMP_TO_ACTIVITY = 16;
    /**
     * 退出
     */
    public static final int ACTION_LOGOUT = 444;
    /**
     * 退出
     */
    public static final int ACTION_DEAD_NULL = 4444;

    /**
     * 同步通讯录
     */
    public static final int SYNC_CONTACTS = 460;

    /**
     * 进行离线接收联系人列表更新界面的刷新UI推送
     */
    public static final String UPDATE_VISIBILITY = "UPDATE_VISIBILITY";

    /**
     * 需要刷新聊天列表
     */
    public static final String CHAT_ACTIVIY_REFRSH_LIST = "CHAT_ACTIVIY_REFRSH_LIST";

    /**
     * 回已读消息
     */
    public static final String MARK_READED_MSG = "MarkReadedMsg";

    /**
     * 回退到上个聊天页面
     */
    public static final String CHAT_ACTIVIY_BACK_TO_LAST = "CHAT_ACTIVIY_BACK_TO_LAST";

    /**
     * 登陆界面
     */
    public static final int LOGIN_ACTIVITY = 19;
    /**
     * 系统消息绑定的界面
     */
    public static final int SYSMESSGE_ACTIVITY = 18;

    /**
     * 聊天中大图预览的Activity
     */
    public static final int MESSAGEBOX_ACTIVITY = 17;

    /**
     * 离线的对话框
     */
    public static final int OFFLINE_DIALOG_ACTIVITY = 20;

    /**
     * 日程界面
     */
    public static final int CALENDAR_ACTIVITY = 21;

    /**
     * 系统消息列表界面
     */
    public static final int SYSMESSGE_LISTACTIVITY = 22;

    /**
     * 会议详情
     */
    public static final int MEETING_DETAIL_ACTIVITY = 23;

    /**
     * 项目详情
     */
    public static final int PROJECT_DETAIL_ACTIVITY = 24;

    /**
     * 聊天
     */
    public static final int CHAT_ACTIVITY = 25;

    /**
     * 联系人
     */
    public static final String CONTACTS_FRAGMENT_PAGER = "CONTACTS_FRAGMENT_PAGER";
    /**
     * 客户
     */
    public static final String ENT_CUSTOMER_FRAGMENT_PAGER = "ENT_CUSTOMER_FRAGMENT_PAGER";
    /**
     * 客户
     */
    public static final String PERSON_CUSTOMER_FRAGMENT_PAGER = "PERSON_CUSTOMER_FRAGMENT_PAGER";
    /**
     * 会议通知
     */
    public static final String MEETING_INFORM_FRAGMENT_PAGER = "MEETING_INFORM_FRAGMENT_PAGER";
    /**
     * 开会
     */
    public static final String MINUTESDONE_FRAGMENT_PAGER = "MINUTESDONE_FRAGMENT_PAGER";
    /**
     * 开会
     */
    public static final String MINUTES_AUDITOR_FRAGMENT_PAGER = "MINUTES_AUDITOR_FRAGMENT_PAGER";

    /**
     * 聊天里面传图片片打开图库
     */
    public static final int REQUEST_CODE_CHOOSE_PICTURE = 101;

    /**
     * 聊天里面打开相机
     */
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 100;
    /**
     * 选择文件
     */
    public static final int REQUEST_CODE_CHOOSE_FILE = 102;
    /**
     * 关闭聊天页面
     */
    public static final String CLOSE_CHAT = "CloseChat";

    // *******系统消息类型********/
    /**
     * 系统消息**临时任务 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_TEMPTASK = 1;

    /**
     * 系统消息**岗位任务 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_ROLETASK = 2;

    /**
     * 系统消息**护理任务 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_CURINGTASK = 3;

    /**
     * 系统消息**客户执行 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_CLIENT = 7;

    /**
     * 系统消息**会议 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_MEETING = 8;
    /**
     * 系统消息**公告 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_ANNOUNCEMENT = 26;

    /**
     * 项目消息
     */
    public static final int SYSTEM_MESSAGE_TYPE_PROJECT = 20;

    /**
     * 系统消息**问题 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_PROBLEM = 23;

    /**
     * 系统消息**日程 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_DATE = 24;

    /**
     * 系统消息**定时 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_TIMING = 100;

    /**
     * 系统消息**其他 **
     **/
    public static final int SYSTEM_MESSAGE_TYPE_OTHER = -99;

    /**
     * 聊天界面无排版
     **/
    public static final int MESSAGE_KIND_CHARACTERS = 0;

    /**
     * 聊天界面语音
     **/
    public static final int MESSAGE_KIND_VOICE = 1;

    /**
     * 聊天界面附件
     **/
    public static final int MESSAGE_KIND_ATTACHMENT = 2;

    /**
     * 聊天界面混合排版
     **/
    public static final int MESSAGE_KIND_MIX = 3;

    /**
     * 是否有新的系统消息
     */
    public static final String IS_NEW_SYS_MSG = "IS_NEW_SYS_MSG";
    /**
     * 是否有新的消息盒子消息
     */
    public static final String IS_NEW_BOX_MSG = "IS_NEW_BOX_MSG";

    /**
     * 新消息数目刷新UI推送
     */
    public static final String UPDATE_COUNT = "update_count";

    /**
     * 传递图片
     */
    public static final String TRANSFER_PHOTOS = "TRANSFER_PHOTOS";

    /**
     * 收到推送信息
     */
    public static final String MESSAGE_RECEIVE = "ltools.message.receive";

    /**
     * 系统消息
     **/
    public static final String SYSMSG_RECEIVE = "SYSMSG_RECEIVE";

    /**
     * 刷新适配器
     **/
    public static final String UPDATE_ADAPTER = "update_adapter";

    /**
     * 发送消息给播放器
     **/
    public static final String SEND_MESSGE_TO_MEDIAPALY = "SEND_MESSGE_TO_MEDIAPALY";

    /**
     * 程序退出
     */
    public static final String STOP_CALENDAR_ACTIVITY = "ltools.app.quit";

    /**
     * 保存至数据中的是否自动登录（用户按退出钮时修改）
     */
    public static final String USER_CONNECT = "userConnect";

    /**
     * 判断是否重新启动信推
     */
    public static final String RECONNECT_SIGNALR = "RECONNECT_SIGNALR";

    /**
     * 录音结束（Activity）
     */
    public static final String VOICE_RECORD_OVER_ACTIVITY = "ltools.intent.record.end.activity";

    /**
     * 发送聊天消息
     */
    public static final String SEND_CHAT_MSG_V2 = "SendChatMsg_v2";

    /**
     * 发送系统消息
     */
    public static final String SEND_SYS_MSG_V2 = "SendSysMsg_v2";

    /**
     * 设置打开的窗口
     */
    public static final String SET_OPEN_WIN = "SetOpenWin";

    /**
     * 判断是否有语音记录
     */
    public static final String IS_RECORD_VOICE = "IS_RECORD_VOICE";
    /**
     * 刚进入聊天页面时
     */
    public static final String START_RECORD_VOICE = "START_RECORD_VOICE";

    /**
     * 是否为语音消息
     */
    public static final String IS_VOICE_FLAG = "android.intent.action.voice";

    /**
     * 录音结束（Fragment）
     */
    public static final String VOICE_RECORD_OVER_FRAGMENT = "ltools.intent.record.end.fragment";

    public static final String KEY = "YOUR_KEY_HERE";

    /**
     * 离线时存储 聊天消息表
     **/
    public static final String TABLE_CHAT_MSG = "TABLE_CHAT_MSG";

    /**
     * 离线时存储 消息盒子消息表
     **/
    public static final String TABLE_BOX_MSG = "TABLE_BOX_MSG";

    /**
     * 离线时存储 系统消息表
     **/
    public static final String TABLE_SYSMSG = "TABLE_SYSMSG";
    /**
     * 离线时存本地文件对应表
     **/
    public static final String LOCAL_FILE_PATH_CORRESPONDING = "Local_file_path_corresponding";

    // 部门/员工跟随配置文件走；不跟随用户走

    /**
     * 公司员工列表缓存本地的表
     **/
    public static final String TAB_EMPLOYEE = "Tab_EmployeeList";

    /**
     * 科室列表缓存本地的表
     **/
    public static final String TAB_DEPT = "Tab_DeptList";

    /**
     * 本地用户信息数据库
     */
    public static final String LTOOLS_USER_DEFAULT_DB = "UserDefaultValue";

    /**
     * 轨迹坐标记录数据库
     */
    public static final String LTOOLS_MOVE_REC_DB = "MoveRecDB";

    /**
     * 系统消息列表
     */
    public static final String SYS_MESSAGE_LIST = "SYS_MESSAGE_LIST";

    /**
     * 轨迹
     */
    public static final String TABLE_TRAJECTORY = "TABLE_TRAJECTORY";

    /**
     * A shared, mutable employee list that nothing in this class fills, so it stays null until
     * other code assigns it.
     */
    public static ArrayList<Employee> ENT_EMPLOYEE_LIST;

    /**
     * 一系列数据库的名称
     */
    public static final String LTOOLS_DB = "Ltools_1_1";

    /**
     * 一系列数据库的名称
     */
    public static final String LTOOLS_CALL_REC_DB = "CallRecDB";

    /**
     * 共享的几种方式
     */
    public static final int THE_KEY_TARGET_TO_SHARE = 3;
    /**
     * Together with THE_KEY_TARGET_TO_SHARE these four share values take 1 through 4 with no
     * repeats, so a new share type needs a number outside that range.
     */
    public static final int MAP_PATH_TO_SHARE = 4;
    public static final int JOB_TASKS_TO_SHARE = 2;
    public static final int WORKING_CALENDAR_SHARING = 1;

    /**
     * Several of these business type codes equal the SYSTEM_MESSAGE_TYPE codes for the same kind
     * (1, 2, 3, 8, 20, 23, 24), so a value of either set can be compared against the other;
     * changing one side alone breaks that match.
     */
    public static final int BUSINESSTYPE_TEMPORARY_TASK = 1;
    public static final int BUSINESSTYPE_POST_TASK = 2;
    public static final int BUSINESSTYPE_CURING_TASK = 3;
    public static final int BUSINESSTYPE_MEETINGT = 8;
    public static final int BUSINESSTYPE_EMPLOYEE = 13;
    public static final int BUSINESSTYPE_DISSCUSSION = 14;
    public static final int BUSINESSTYPE_PROCESS = 10;

    public static final int BUSINESSTYPE_GRUOP = 18;

    public static final int BUSINESSTYPE_PROJECT = 20;
    public static final int BUSINESSTYPE_QUESTION = 23;
    public static final int BUSINESSTYPE_DAYLIST = 24;

    public static final int BUSINESSTYPE_TRAJECTORY = 27;


    public static final String DISCUSSION_LIST_ACTIVITY = "DISCUSSION_LIST_ACTIVITY";
    public static final String PROJECT_LIST_ACTIVITY = "PROJECT_LIST_ACTIVITY";
    public static final String QUESTION_RESPONSEBLE_LIST_ACTIVITY = "QUESTION_RESPONSEBLE_LIST_ACTIVITY";
    public static final String SEARCH_HISTORY_MY_QUESTION_ACTIVITY = "SEARCH_HISTORY_MY_QUESTION_ACTIVITY";
    /**
     * Two distinct selection mode values; any mode added later must use a value other than 1 or 2.
     */
    public static final int IS_RADIO = 1;
    public static final int IS_MULTISELECT = 2;
    public static final String FROM_DISCUSSION_MEMBERS = "DiscussionMembersActivity";

    /**
     * 系统发布消息
     */
    public static final int MESSAGE_ANNOUNCEMENT = 31;
    /**
     * 消息发送成功
     */
    public static final int MESSAGE_SEND_SUCCED = 2;
    /**
     * 消息正在发送
     */
    public static final int MESSAGE_IS_SENDING = 1;
    /**
     * 消息发送失败
     */
    public static final int MESSAGE_SEND_FAILED = 0;

    /**
     * A paired request and result string, both under the "ltools." prefix shared with the other
     * dotted keys in this class, so code that sends one and listens for the other must use these
     * exact constants.
     */
    public static final String MESSAGE_SEND_REQUEST = "ltools.message.send.request";
    public static final String MESSAGE_SEND_RESULT = "ltools.message.send.result";


    public static final String CHAT_HELP = "ltools.action.chat.help";


    /** 讨论组更名 **/
    public static final String DISCUSSION_UPDATE_NAME = "DISCUSSION_UPDATE_NAME";

    /** 讨论组变更 **/
    public static final String DISCUSSION_ALTER = "ltools.intent.action.DiscussionAlter";

    /**
     * Built during static initialization, so the first access to any non-constant member of this
     * class (even logger) calls LtoolsApplication.getContext(); if that happens before the
     * application context exists, the manager gets whatever getContext returns at that moment.
     * Compile-time constants are inlined by the compiler and do not trigger this.
     */
    public static MBitmapCacheManager cacheManager = MBitmapCacheManager
            .getIntant(LtoolsApplication.getContext());

    /**
     * These action codes share the value range of the ACTION_ codes declared earlier in the class,
     * so each one must stay unique across both groups.
     */
    public static final int ACTION_NOTIFY_CHAT_ACTIVITY = 450;
    /** 初始化ChatHub **/
    public static final int ACTION_INIT_CHATHUB = 999;
    public static final int ACTION_STOP_CALENDAR_ACTIVITY = 748;
    public static final int ACTION_STOP_LTOOLS_SERVICE = 874;

    public static final String SAVE_SEARCH_RECORDS = "SAVE_SEARCH_RECORDS";
}
