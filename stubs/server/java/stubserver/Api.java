// Stand-in for the app's backend: the one dispatcher behind both the JSON Web API and the SOAP
// services. A table maps each method name to an action (save, delete, list, get or a short custom
// rule) and a reply shape; every reply is built from what the store holds.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Api {

	interface Handler {
		Object run(Req r);
	}

	interface Match {
		boolean test(JsonObject rec, Req r);
	}

	/** One call: its parameters (Web API body or query, or SOAP elements) and helpers to read them. */
	final class Req {
		final String method;
		final JsonObject p;
		final boolean get;
		final boolean soap;
		final String base;

		Req(String method, JsonObject p, boolean get, boolean soap, String base) {
			this.method = method;
			this.p = p;
			this.get = get;
			this.soap = soap;
			this.base = base;
		}

		String s(String... keys) {
			return Store.str(p, keys);
		}

		int i(String key, int def) {
			String v = s(key);
			try {
				return v.isEmpty() ? def : (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** A parameter sent as a JSON string (or already JSON), parsed. */
		JsonElement j(String key) {
			JsonElement v = Store.field(p, key);
			if (v == null || v.isJsonNull()) {
				return JsonNull.INSTANCE;
			}
			if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
				return Store.parse(v.getAsString());
			}
			return v;
		}

		JsonObject o(String key) {
			JsonElement v = j(key);
			if (v.isJsonArray() && v.getAsJsonArray().size() > 0 && v.getAsJsonArray().get(0).isJsonObject()) {
				return v.getAsJsonArray().get(0).getAsJsonObject();
			}
			return v.isJsonObject() ? v.getAsJsonObject().deepCopy() : new JsonObject();
		}

		JsonArray a(String key) {
			JsonElement v = j(key);
			return v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
		}

		List<String> ids(String key) {
			return Store.ids(p, key);
		}

		/** The calling employee: from the session token, else from the id parameters. */
		String me() {
			String tok = s("token");
			int c = tok.lastIndexOf(',');
			String id = db.sessions.get(c >= 0 ? tok.substring(c + 1) : tok);
			return id != null ? id : s("emId", "eeId", "emID", "entEmId", "entUserId", "operatorID", "senderId", "currentUser", "myEmId");
		}

		String ent() {
			String e = s("entID", "entId");
			return e.isEmpty() ? Store.str(emp(me()), "EntID") : e;
		}
	}

	private final StubServer srv;
	private final Store db;
	private final Map<String, Handler> table = new HashMap<>();

	Api(StubServer srv) {
		this.srv = srv;
		this.db = srv.db;
		shapes();
		system();
		employees();
		tasks();
		tips();
		files();
		messages();
		meetings();
		projects();
		questions();
		keyTargets();
		discussions();
		trajectories();
		customers();
		dayLists();
		cloudDisk();
	}

	private void on(String names, Handler h) {
		for (String n : names.split(",")) {
			table.put(n.trim(), h);
		}
	}

	Object call(String method, JsonObject p, boolean get, boolean soap, String base) {
		Req r = new Req(method, p, get, soap, base);
		Handler h = table.get(method);
		if (h == null) {
			h = fallback(method, get);
		}
		return h.run(r);
	}

	/** Methods not in the table: writes are stored under their own name, reads return what was stored there. */
	private Handler fallback(final String method, boolean get) {
		if (method.matches("(Save|Add|Commit|Update|Set|Submit|Send|Delete|Remove|Cancel|Exit|Change|Mark|Recall|Ignore).*")) {
			return r -> {
				JsonObject rec = r.p.deepCopy();
				rec.remove("token");
				return ri(db.put("call:" + method, rec), r);
			};
		}
		return r -> {
			JsonArray all = new JsonArray();
			for (JsonObject o : db.list("call:" + method.replaceFirst("^(Get|Query|Search)", "Save"))) {
				all.add(o);
			}
			return r.get || (r.soap && method.contains("List")) ? all : new JsonObject();
		};
	}

	// ================= common replies and lookups =================

	/** ReturnInfo; ErrorInfo carries the calendar marks when the call names a date range. */
	JsonObject ri(String id, Req r) {
		JsonObject o = new JsonObject();
		o.addProperty("IsError", false);
		o.addProperty("Id", id == null ? "" : id);
		o.addProperty("StatusCode", 0);
		String sd = day(r.s("startDate")), ed = day(r.s("endDate"));
		o.addProperty("ErrorInfo", !sd.isEmpty() && !ed.isEmpty() && ed.compareTo(sd) >= 0 ? marks(r.me(), sd, ed) : "");
		return o;
	}

	static JsonObject err(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("IsError", true);
		o.addProperty("Id", "");
		o.addProperty("StatusCode", 1);
		o.addProperty("ErrorInfo", msg);
		return o;
	}

	JsonObject emp(String id) {
		return db.get("emp", id);
	}

	String name(String id) {
		return Store.str(emp(id), "Name");
	}

	String names(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(name(id));
		}
		return sb.toString();
	}

	static String day(String s) {
		s = s == null ? "" : s.trim().replace('/', '-').replace('T', ' ');
		return s.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*") ? norm(s.split(" ")[0]) : "";
	}

	private static String norm(String ymd) {
		String[] x = ymd.split("-");
		return x[0] + "-" + (x[1].length() == 1 ? "0" : "") + x[1] + "-" + (x[2].length() == 1 ? "0" : "") + x[2];
	}

	static String timeOf(String s) {
		s = s == null ? "" : s.trim().replace('T', ' ');
		int sp = s.indexOf(' ');
		return sp < 0 ? "" : s.substring(sp + 1);
	}

	static boolean eq(JsonObject rec, String field, String value) {
		return !value.isEmpty() && value.equalsIgnoreCase(Store.str(rec, field));
	}

	List<JsonObject> find(String kind, Req r, Match m) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : db.list(kind)) {
			if (m == null || m.test(o, r)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Records whose field equals the first non-empty of the given parameters. */
	Match by(final String field, final String... params) {
		return (o, r) -> eq(o, field, r.s(params));
	}

	static JsonArray page(Req r, List<JsonObject> l, String shape) {
		int size = r.i("pageSize", r.i("rowCount", 0));
		int from = size > 0 ? (Math.max(1, r.i("pageIndex", 1)) - 1) * size : 0;
		int to = size > 0 ? Math.min(l.size(), from + size) : l.size();
		return Store.makeAll(shape, from >= to ? new ArrayList<JsonObject>() : l.subList(from, to));
	}

	Handler list(final String kind, final String shape, final Match m) {
		return r -> page(r, find(kind, r, m), shape);
	}

	Handler get(final String kind, final String shape, final String... idParams) {
		return r -> Store.make(shape, db.get(kind, r.s(idParams)));
	}

	/** Stores the JSON-string parameter payload (or the whole call) merged with the other parameters. */
	Handler save(final String kind, final String payload) {
		return r -> ri(store(kind, r, payload), r);
	}

	String store(String kind, Req r, String payload) {
		JsonObject rec = payload == null ? new JsonObject() : r.o(payload);
		for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
			if (!e.getKey().equals(payload) && !e.getKey().equals("token") && Store.field(rec, e.getKey()) == null) {
				JsonElement v = r.j(e.getKey());
				rec.add(e.getKey(), v.isJsonNull() || v.isJsonPrimitive() ? e.getValue() : v);
			}
		}
		if (Store.str(rec, "CreateTime").isEmpty()) {
			rec.addProperty("CreateTime", Store.now());
		}
		return db.put(kind, rec);
	}

	Handler delete(final String kind, final String... idParams) {
		return r -> {
			String id = r.s(idParams);
			db.remove(kind, id);
			return ri(id, r);
		};
	}

	/** Sets fields on the record named by idParam (values: literal, or "@param" for a parameter). */
	Handler set(final String kind, final String idParam, final String... kv) {
		return r -> {
			JsonObject o = db.get(kind, r.s(idParam));
			if (o != null) {
				for (int i = 0; i + 1 < kv.length; i += 2) {
					o.addProperty(kv[i], kv[i + 1].startsWith("@") ? r.s(kv[i + 1].substring(1)) : kv[i + 1]);
				}
			}
			return ri(r.s(idParam), r);
		};
	}

	/** A system message for each receiver (not the sender). */
	void notify(List<String> to, String from, int busType, String recId, String text) {
		for (String id : new LinkedHashSet<>(to)) {
			if (id.isEmpty() || id.equals(from)) {
				continue;
			}
			JsonObject m = new JsonObject();
			m.addProperty("ID", Store.guid());
			m.addProperty("ReceiverID", id);
			m.addProperty("EE_ID", from);
			m.addProperty("From", name(from));
			m.addProperty("BusinessType", busType);
			m.addProperty("RECID", recId);
			m.addProperty("Msg", text);
			m.addProperty("CreateTime", Store.now());
			m.addProperty("IsRead", 0);
			db.put("sysmsg", m);
			srv.hub.pushSys(id, m);
		}
	}

	// ================= shapes =================

	private void shapes() {
		Store.shape("URLResult", "WebAppUrl,WebserviceUrl,SignalRUrl,WebAPIUrl");
		Store.shape("LoginResult", "Code:i,Description,Name,Version,Token,Avatar=Face,EntId=EntID,EntUserId=ID,ChatUrl,Roles:a,RolesCode:a,PopularizeEnts:a,Ents:a,DBName");
		Store.shape("Ents", "ID,SG_ID,NAME=Name,IS_NEED_VALIDATE:i=IsNeedValidate");
		Store.shape("Enterprise", "ID,Name,IsNeedValidate:b");
		Store.shape("DeptInfo", "Idx:i,Index:i=Idx,EntID,PDeptIdx,Name,Number_of_employee:i");
		Store.shape("EmpInfo", "ID,Face,IsSysFace:b,OnlineType:i,Name,Dept,DeptIdx,MobilePhone,Email,Qq,FirstLetter,PinYing,Idx:i,EntID,UserTag:i,CalendarShared:b,PostTaskShared:b,KeyTargetShared:b,IsSelecte:b");
		Store.shape("Employee", "DeptID=DeptIdx,DeptName=Dept,Name,ID,Avatar=Face,MobilePhone,Email,Qq,CalendarShared:b,KeyTargetShared:b,PostTaskShared:b,OnlineType:a,isSelected:b,firstLetter=FirstLetter,IsSysFace:b,telephone=MobilePhone");
		Store.shape("InformationInfo", "ID,FACE=Face,LOGIN_NAME=LoginName,NAME=Name,ENT_NAME=EntName,BIRTHDAY=Birthday,QQ=Qq,MOBILE_PHONE=MobilePhone,EMAIL=Email,GENDER:i=Gender");
		Store.shape("ReturnInfo", "IsError:b,Id,StatusCode:i,ErrorInfo");
		Store.shape("CalendarTask", "ID,T=Title|name|TipsContent,TaskType:i,F:i,CreateTime");
		Store.shape("Files", "ID,Filename,Extname,UploaderID,UploadTime,FilesType:i,LastWriteTime=UploadTime,ExtName=Extname");
		Store.shape("QAFiles", "ID,EntID,BusinessType:i,RecID,Filepath,Filename,Extname,ContentType,Description,UploadTime,FileSize:i,OperatorID=UploaderID");
		Store.shape("VoiceRec", "Id=ID,MediaLen:i,FileID,RecID,ID,DemandsFileID=FileID");
		Store.shape("WorkRec", "ID,TaskID,WorkRecTime,WorkDescription,RecorderID,Percentage:i,RECORDER=Recorder,RECORDERID=RecorderID,PERCENTAGE:i=Percentage,WORKRECTIME=WorkRecTime");
		Store.shape("TempTaskExecutor", "ID,NAME=Name,ST:i,EXEID=ID,EXECTORID=ExecutorID,USERFACE=Face,REASON=Reason,REMARK=Remark,FTIME=FinishTime,STIME=SubmitTime,Status:i=ST,ExectorId=ExecutorID");
		Store.shape("TempTaskExecutes", "ACTUALFINISHTIME=ActualFinishTime,SUBMITTIME=SubmitTime,REMARK=Remark,REASON=Reason,FINISHTIME=FinishTime");
		Store.shape("TipsDetail", "ID,EntID,Title:n,TipsTime,TipsDays:i,AbortTime,PeriodType:i,PeriodValue,Interval:i,BusinessType:i,RecordID,Status:i,TableName,Operator,OperatorID,TipsContent,BsSubType:i,BeginTime");
		Store.shape("Receiver", "EE_ID=ID,NAME=Name");
		Store.shape("ContactsRemindItem", "ID,TITLE=Title,BS_SUB_TYPE=BsSubType,BS_SUB_TYPE_VALUE:i=BsSubType,IS_EDITOR:i,OPERATOR=Operator,IS_UNIQUE:i,RECORD_ID=RecordID,TABLE_NAME=TableName");
		Store.shape("SendResult", "IsError:b,Id,ErrorInfo");
		Store.shape("UploadResult", "IsError:b,ErrorInfo,DetailedErrorInfo,Id,ReturnObject,StatusCode:i");
		Store.shape("ChatMessage", "ID,NICKNAME=SenderName,NAME=SenderName,AVATAR=SenderFace,CREATE_TIME=CreateTime,CONTENT=Content,FILE_ID=FileID,FILE_NAME=FileName,EXT_NAME=ExtName,MEDIA_LEN=MediaLen,TASKNAME=TaskName,EE_ID=SenderID,RECID=RecID,SENDERID=SenderID,MULTIMEDIAID=FileID,MSG_KIND:i=MsgKind,MSGTYPE:i=BusinessType,ISREAD:i=IsRead,BSINDEX:i=BusinessType,IS_COM_MSG:i=IsComMsg,LOADING:i");
		Store.shape("BoxMessage", "ID,NAME=Name,AVATAR=Face,CREATE_TIME=CreateTime,CONTENT=Content,TASKNAME=TaskName,EE_ID=SenderID,RECID=RecID,SENDERID=SenderID,MSG_KIND:i=MsgKind,ISREAD:i=IsRead,BSINDEX:i=BusinessType,FILES_COUNT:i,MSGTYPE:i=BusinessType,MSG_COUNT:i=Count");
		Store.shape("SysMessage", "id:l,BusinessType:i,Count:i,CreateTime,EE_ID,From,ID,IsSended:b=IsRead,LastID,Msg,MsgType,MsgKind:i,MsgId=ID,RECID,ReceiverID,SrcUrl,Statistics");
		Store.shape("SysMsgNewest", "SrcUrl,ID,Count:i,Content=Msg,BusType:i=BusinessType,RecId=RECID,CreateTime");
		Store.shape("Notice", "Title,Content,Remark");
		Store.shape("Attendee", "EeID,Name,Face,SigninTime,TipType:i,IsRead:i,MeetingID,ID,Attendance:i");
		Store.shape("MeetingTask", "ID,Subject,MeetingID,TaskID,TaskTitle,Responsible,SupervisionName,BegingDate,EndDate,Status,Remark");
		Store.shape("MeetingDetail", "ID,Subject,Minutes,DeptID,Dept,KindID,Kind,ProjectID,Project,Time=MeetingTime,ActualStartTime,EndTime,PlaceID,Place,ModeratorID,Moderator,Operator,RecordorID=RecID,AuditorID,MeetingNote,Recordor,Topic,InformerName,Auditor,DemandsFileID,MediaLen:i,StatusValue:i=Status,FailureReason,Attendees:[@Attendee],MinutesTasks:[@MeetingTask],TopicTasks:[@MeetingTask]");
		Store.shape("MeetingNotice", "ID,Subject,Time=MeetingTime,Face,Operator,F:i,StatusValue:i=Status");
		Store.shape("MeetingMinutes", "ID,Subject,EndTime,RecFace,Time=MeetingTime,Initiator=Operator,StatusValue:i=Status,IsAuditor:i,RecID,Face,ActualStartTime");
		Store.shape("Informers", "InformerID=ID,EEID=ID,NAME=Name,FACE=Face");
		Store.shape("Informer", "InformerID=ID,IsRead:i");
		Store.shape("DicMeetingKind", "ID,EntID,KindName,Remark");
		Store.shape("DicMeetingPlace", "ID,EntID,Place,Remark");
		Store.shape("ProjectInformer", "ID,ProjectID,InformerID,IsReaded:i");
		Store.shape("ProjectDetail", "ID,PID:n,Name,PName,Supervision,Responsible,Informers,InformerIds,Target,Progress:i,Weight:i,AllowViewMainProject,StatusValue:i,Status,OperatorID,SupervisionID,ResponsibleID,Operator,CreateTime,BeginDate,EndDate,Description,InformerList:[@ProjectInformer],MeetingList:[@MeetingMinutes]");
		Store.shape("Project", "ID,Name,Face,BeginDate,Progress:i,F:i,SubCount:i,RN=Responsible");
		Store.shape("ProjectOld", "ID,PROJECT_ID=ID,NAME=Name");
		Store.shape("EntProject", "ID,Name,EntID,PID");
		Store.shape("ChildProject", "ID,NAME=Name,CREATETIME=CreateTime,PROGRESS:i=Progress");
		Store.shape("ProjectTask", "ID,TITLE=name,BEGINTIME=startTime,PROGRESS:i=Progress");
		Store.shape("ProjectMeeting", "ID,SUBJECT=Subject,MEETINGTIME=MeetingTime");
		Store.shape("ExternalPersonnel", "ID,Name,Tel");
		Store.shape("ProjectDynamic", "Face,Type:i,Description,Date,Time,OperatorID,Operator");
		Store.shape("QuestionRecDetail", "ID,CLASS_ID=ClassID,DESCRTION=Descrtion,STATUS:i=Status,LEVEL:i=Level,CLASS=ClassName,RESULT=Result,ANSWERTIME=AnswerTime,CREATOR=Creator,NAME=ResponsibleName,TIME=CreateTime,TASKID:n=TaskID,TASKTITLE:n=TaskTitle");
		Store.shape("QuestionRecItem", "ID,CLASS_ID=ClassID,DESCRTION=Descrtion,STATUS:i=Status,CLASS=ClassName,RESULT=Result,OPEARTOR=Creator,TIME=CreateTime,TASKID=TaskID");
		Store.shape("QuestionResponsible", "ID,REPONSIBLEPERSONID=ResponsibleID,NAME=ResponsibleName,DESCRTION=Descrtion,STATUS:i=Status,TIME=CreateTime,OPEARTOR=Creator,OPERATOR_ID=EeID,CN=ClassName,SENDERID=EeID,TID:n=TaskID");
		Store.shape("QuestionList", "ID,EE_ID=EeID,DESCRTION=Descrtion,STATUS:i=Status,STATUS_VALUE:i=Status,STATUS_SHOW,LEVEL:i=Level,LEVEL_SHOW,KEYWORD,RESULT=Result,OPERATOR_ID=EeID,CREATE_TIME=CreateTime,UPDATE_TIME=CreateTime,ANSWER_TIME=AnswerTime,REPONSIBLEPERSON=ResponsibleName,CLASS_NAME=ClassName,CLASS_ID=ClassID");
		Store.shape("WorkPlanDetail", "ID,YEAR:i,TargetType:i,TargetIndex,SuperviseScore:i,Operator,SelfJudgement,EvaluatorJudgement,TargetSpeciffication,AuditStatus:i,BeginDate,EndDate,Status:i,Responseperson,Supervision,Auditor,DeptID,DeptName,SupervisionID,AuditorID,EeID");
		Store.shape("WorkPlanListItem", "KEY_TARGET_CONTENT=KeyTargetContent,TARGET_SPECIFFICATION=TargetSpeciffication,DIFFICULTY_STRATEGY=DifficultyStrategy,SELF_EVALUATION=SelfEvaluation,SUPERVISION_EVALUATION=SupervisionEvaluation,DUTY=Duty,COMPLETION_STATUS=CompletionStatus,SELF_SCORE:i=SelfScore,EVALUATOR_SCORE:i=EvaluatorScore,ID,KeyTargetID,Status:i,KeyTargetContent=KEY_TARGET_CONTENT,TargetSpeciffication=TARGET_SPECIFFICATION,DifficultyStrategy=DIFFICULTY_STRATEGY,SelfEvaluation=SELF_EVALUATION,SupervisionEvaluation=SUPERVISION_EVALUATION,Duty=DUTY,CompletionStatus=COMPLETION_STATUS,SelfScore:i=SELF_SCORE,EvaluatorScore:i=EVALUATOR_SCORE");
		Store.shape("WorkPlanItemDetail", "ID,YEAR:i,TARGET_TYPE:i=TargetType,TARGET_INDEX=TargetIndex,AUDIT_STATUS:i=AuditStatus,STATUS:i=Status,BEGIN_DATE=BeginDate,END_DATE=EndDate,EMPNAME=Responseperson,EE_ID=EeID,DEPT_ID=DeptID,DEPTNAME=DeptName");
		Store.shape("Discussion", "ID,Name,Operator,CreateTime,EntID,OperatorID");
		Store.shape("Member", "ID,PID=DeptIdx,NAME=Name,AVATAR=Face");
		Store.shape("Trajectory", "ID,Id=ID,EeID,BusinessType:i,Latitude:d,Longitude:d,RecTime,Remark,Address,Time=RecTime,IsShare:i");
		Store.shape("MoveDetail", "Address,RecTime,Remark,IsShare:i");
		Store.shape("NewCRMCustomerItem", "ID,N=CustomerName,TEL=Tel,CID=ContactID,CUSID=ID,FC:i=FollowCount,ADDRESS=Address");
		Store.shape("NewCRMContactItem", "ID,BID=CustomerID,CUSTOMER_NAME=CustomerName,CONTACTS=Contacts,TEL=Tel1,CREATE_TIME=CreateTime,FC:i=FollowCount,IS_ENTERPRISE:b=IsEnterprise,isCheck:b,firstLetter,C:b");
		Store.shape("CustomerContactsItem", "ID,CID=CustomerID,CONTACTS=Contacts,TEL1=Tel1,ADDRESS=Address,EMAIL=Email,GENDER:i=Gender,QQ=Qq,DEFAULT_CONTACTS:i,R1:i,R2:i,R3:i,R4:i,firstLetter");
		Store.shape("CustomerContacts", "ID,CustomerID,Contacts,ContactsDuty,Tel1,Tel2,Fax,Email,Qq,Weixin,Gender:i,FileID,Dept,Remark,Address");
		Store.shape("BaseCustomer", "CustomerName,Tel,Address,RegionName,KindName,ServiceName,StatusName,LevelName,EeName,HeatName,SourceName,TelSellStatusID,telSellStatusName,KindID,ServiceID,StatusID,LevelID,EeID,HeatID,SourceID,CustomerManagerID,CustomerManagerName,OperatorID,Operator,DataManagerID,DataManagerName,RegionID,ID");
		Store.shape("CrmCustomer", "ID,ShortName,Remark");
		Store.shape("CustomerFollowItem", "ID,FID=CallRecFileID,CONTACKS_ID=ContacksID,CONTACTS=ContactsName,IS_ENTERPRISE:b=IsEnterprise,IS_EDITOR:b,FOLLOW_CASE=FollowCase,BASE_CUSTOMER_ID=baseCustomerID,FOLLOW_TIME=FollowTime,FOLLOW_COUNT:i,CUSTOMER_NAME=CustomerName,FOLLOWER_NAME=Follower,REC_COUNT:i");
		Store.shape("CustomerFollow", "ID,CONTACKS_ID=ContacksID,FOLLOW_WAY=FollowWayName,FOLLOW_TIME=FollowTime,FOLLOW_WAY_VALUE:i=FollowWay,CONTACTS=ContactsName,BASE_CUSTOMER_ID=baseCustomerID,CUSTOMER_NAME=CustomerName,FollowCase,SelfEvaluation,FollowWay:i,FollowTime,ContacksID,BuildFollowor:i");
		Store.shape("NewFollowBaseCus", "ID,StatusID,StatusName,TelSellStatusID,TelSellStatusName=telSellStatusName,CustomerName");
		Store.shape("NewCustomerFollow", "ID,ContacksID,FollowWayValue:i,FollowWay=FollowWayName,FollowTime,FollowCase,NextFollowTime,SalesChanceValue:d,Follower,ContactsName,BuildFollowor:i");
		Store.shape("NewVoiceRec", "ID,FileID,MediaLen:i");
		Store.shape("IdName", "ID,Name");
		Store.shape("DictStatus", "ID,NAME=Name");
		Store.shape("FollowWay", "ID,NAME=Name,CODE:i=Code");
		Store.shape("CustomerSellStatus", "SELLID=StatusID,TELID=TelSellStatusID,SELLSTAT=StatusName,TELSTAT=telSellStatusName");
		Store.shape("CustomerItem", "ID,CID=ContactID,CONTACTS=ContactName,CUSID=ID,ADDRESS=Address,N=CustomerName,F:i,firstLetter,TEL=Tel");
		Store.shape("ContactsDetail", "CID=CustomerID,CUSTOMER=CustomerName,DEPT=Dept,DUTY=ContactsDuty,GENDER:i=Gender,NAME=Contacts,TEL=Tel1,TEL2=Tel2,EMAIL=Email,WEIXIN=Weixin,QQ=Qq,FOLLOW,FOLLOW_FACE,HAS_FOLLOW:i");
		Store.shape("StatCount", "EE_ID=Key,NAME=Name,COUNT:i=Count,percentage:d=Percent,CODE:i,SID=Key");
		Store.shape("CustomerBrief", "ID,CN=CustomerName,KIND:i,ADDR=Address,T:i,K:i,TEL=Tel");
		Store.shape("DayList", "ID,ResultScore:i,SelfScore:i,SupervisionID,ExecutorID,SupervisionName,ExecDate,Status:i,FinishEvaluation,OpenQuestion,TomorrowWork,FoundQuestion");
		Store.shape("DayListV2", "EXECDATE=ExecDate,TW=TomorrowWork,OQ=OpenQuestion,FQ=FoundQuestion,RS:i=ResultScore,SS:i=SelfScore,SUPERVISION_NAME=SupervisionName,EXECTORNAME=ExecutorName,EVAL=FinishEvaluation,RESULT_SCORE=ResultScore,EXECUTOR_ID=ExecutorID,FINISH_EVALUATION=FinishEvaluation,SUPERVISE_STATUS_VALUE:i=SuperviseStatus");
		Store.shape("DayListTask", "Type:i,F:i,ST:i=Status,EXECID=ID,Title,REMARK=Remark,TN=Title,FN,TaskId=TaskID,STDITEM,STDITEMID,FLOWNAME_ID,FT,ExecDate,MASTERID");
		Store.shape("TaskExecute", "ID,TaskID,ExecuteId=ID,MASTERID,Title,Remark,ExecDate,ActualFinishTime,FN,TN=Title,STDNAME,FLOWNAME_ID,RunRecID,F:i");
		Store.shape("QuestionClass", "ID,NAME=Name,COUNT:i,RESPONSEPERSON");
		Store.shape("SuperviseDayList", "ID,EXECUTORID=ExecutorID,EXEC_DATE=ExecDate,EXECUTOR_NAME=ExecutorName,STATUS:i=SuperviseStatus,COUNT:i=Count");
		Store.shape("InformerDayList", "ID,Name=ExecutorName,St,ExecDate,AVATAR=Face,IS_READED:b=IsRead");
		Store.shape("CompleteDaylist", "ID,EXEC_DATE=ExecDate,FINISH_TIME=CreateTime,COMMIT_STATUS=Status,SUPERVISE_STATUS=SuperviseStatus,SUPERVISE_STATUS_VALUE:i=SuperviseStatus,SUPERVISION_NAME=SupervisionName,FOUND_QUESTION=FoundQuestion,TOMORROW_WORK=TomorrowWork,FINISH_EVALUATION=FinishEvaluation,OPEN_QUESTION=OpenQuestion,RESULT_SCORE=ResultScore,SELF_SCORE=SelfScore,TaskList:[@DayListTask],DayList:o");
		Store.shape("CuringTaskV2", "TASK_ID=ID,TASK_NAME=Name,EXEC_DATE=ExecDate");
		Store.shape("PostTask", "TASK_ID=ID,TASK_NAME=Name");
		Store.shape("StdTask", "ID,TITLE=Name,SUPERVISION=SupervisionName,TASKTYPE:i=TaskType,EXECTORS=ExecutorNames");
		Store.shape("TipsHs", "TipsDays:i,AbortTime,PeriodType:i,PeriodValue,Interval");
		Store.shape("TaskDetail", "TipsHs:@TipsHs,TaskDefines,WorkContent,Remark");
		Store.shape("CuringTask", "ID=TaskID,EXECID=ID,NAME=Title,EXECDATE=ExecDate,ACTUAL_FINISH_TIME=ActualFinishTime,R=Remark,STAT:i=Status,T:i=TaskType");
		Store.shape("CuringTaskDetail", "SUPER=SupervisionName,TITLE=Name,REMARK=Remark,SPEC=TaskDefines");
		Store.shape("Exectue", "ID,EEID=ExectutorID,NAME=ExecutorName,FACE,COMMITETIME=CreateTime,EXECDATE=ExecDate,ACTUALFINISHTIME=ActualFinishTime,FINISHTIME=ActualFinishTime,EVALUATION,REMARK=Remark,Exectues:a");
		Store.shape("CommitDetail", "ExecDate,Evaluation,Remark,FinishTime,ActualFinishTime,Opeator,SuperName");
		Store.shape("TaskDetailVo", "ID,ExecuteId,taskName=Name,TaskName=Name,WorkContent,Remark,TaskDefines,TipsHs:@TipsHs,FilesCount:i,Exectues:[@Exectue],IsSupervise:i,CommitDetail:@CommitDetail");
		Store.shape("NewCuringTaskDetail", "WorkContent,Remark,PrevNodes:a,ExecuteId,runNodeExecuteId,TaskDefines,FilesCount:i,SuperName=SupervisionName");
		Store.shape("NextExecutor", "ID,NAME=Name");
		Store.shape("TaskMember", "ID,NAME=Name,USERFACE=Face");
		Store.shape("TempTaskInformer", "NAME=Name,IS_READED:i=IsRead,FACE=Face");
		Store.shape("TaskTarget", "ID,TaskID,TargetName,TargetValue,FinishDescription");
		Store.shape("TaskNodeEvent", "NodeDate,NodeDescription");
		Store.shape("PendingTask", "FlowName,TaskId,Name,FlowId,Title,TaskType:i,NodeId,RunFlowchartID,Remark,RunNodeId,ExecuteId=ID,ExecutorId,Status,IsFinalNode:i,GTaskIds,PrevOperators,PrevOperatorIds,PrevRunRecIds");
		Store.shape("FirstNode", "TaskType:i,NODE_ID=NodeId,TaskId,NodeId,RunFlowchartID,RunRecId,FlowId,FLOW_NAME=FlowName,RunNodeId,ExecutorId,Remark,Title,TASK_NAME=Name,Name,FlowName,ExecuteId=ID");
		Store.shape("FlowChart", "FACE,FLOWNAME=FlowName,STARTOR,TITLE=Title,FLOWNAME_ID=FlowId,MASTERID=ID,STATUS:i");
		Store.shape("FlowChartInfo", "TITLE=Title,NAME=FlowName,STATUS=Status,DETAILREMARK=Remark,STATUSTIME=CreateTime");
		Store.shape("RunTaskNode", "ID,LV:i,STATUS:i,NEXTID,OPTIME=CreateTime,RUNNODEID=RunNodeId,TASKEXEID=ID,TASKID=TaskId,TITLE=Title,NAME=Name,RUNNODEEXECID=RunNodeId");
	}

	// ================= login and system =================

	private void system() {
		on("GetPara", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("WebAppUrl", r.base);
			o.addProperty("WebserviceUrl", r.base + "/Service/");
			o.addProperty("SignalRUrl", r.base + "/signalr/hubs");
			o.addProperty("WebAPIUrl", r.base + "/API/");
			return o;
		});
		on("Login", r -> {
			for (JsonObject e : db.list("emp")) {
				if (Store.str(e, "LoginName").equalsIgnoreCase(r.s("name"))) {
					return login(e, r.s("password"), 4, 2);
				}
			}
			JsonObject o = Store.make("LoginResult", null);
			o.addProperty("Code", 1);
			o.addProperty("Description", "用户名不存在");
			return o;
		});
		on("LoginByTel", r -> {
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject e : db.list("emp")) {
				if (eq(e, "MobilePhone", r.s("tel")) && (r.s("entId").isEmpty() || eq(e, "EntID", r.s("entId")))) {
					hits.add(e);
				}
			}
			if (hits.size() == 1) {
				return login(hits.get(0), r.s("password"), 1, 2);
			}
			JsonObject o = Store.make("LoginResult", null);
			o.addProperty("Code", hits.isEmpty() ? 2 : 4);
			o.addProperty("Description", hits.isEmpty() ? "手机号码不存在" : "");
			JsonArray ents = new JsonArray();
			for (JsonObject e : hits) {
				ents.add(Store.make("Ents", db.get("ent", Store.str(e, "EntID"))));
			}
			o.add("Ents", ents);
			return o;
		});
		on("LoginLog", save("loginlog", null));
		on("UpdateUserActiveTime", r -> {
			JsonObject e = emp(r.s("eeId"));
			if (e != null) {
				e.addProperty("ActiveTime", Store.now());
				e.addProperty("JPushTag", r.s("tag"));
			}
			JsonObject o = new JsonObject();
			o.addProperty("IsBackgroundOnline", e != null);
			o.addProperty("SignalROnline", srv.hub.online(r.s("eeId")));
			return o;
		});
		on("LoginOut,SetNullOfJpushTag", r -> {
			JsonObject e = emp(r.s("eeId", "eeID"));
			if (e != null) {
				e.addProperty("JPushTag", "");
			}
			if (r.method.equals("LoginOut")) {
				db.sessions.values().removeAll(Collections.singleton(r.s("eeId")));
			}
			return ri(r.s("eeId", "eeID"), r);
		});
		on("ChangePassword", r -> {
			JsonObject e = emp(r.s("id", "eeID"));
			if (e == null) {
				return err("用户不存在");
			}
			if (!r.s("originalPassword").isEmpty() && !r.s("originalPassword").equals(Store.str(e, "Password"))) {
				return err("原密码错误");
			}
			e.addProperty("Password", r.s("password", "newPassword"));
			return ri(Store.str(e, "ID"), r);
		});
		on("GetEnterpriseByTelPhone", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject e : find("emp", r, by("MobilePhone", "tel"))) {
				a.add(Store.make("Enterprise", db.get("ent", Store.str(e, "EntID"))));
			}
			return a;
		});
		on("ReGetPassword,ReGetCaptcha", r -> {
			JsonObject e = byLogin(r.s("loginName"), r.s("entID"));
			if (e == null) {
				return err("用户不存在");
			}
			String code = String.valueOf(100000 + (int) (Math.random() * 900000));
			e.addProperty(r.method.equals("ReGetCaptcha") ? "Captcha" : "Password", code);
			JsonObject sms = new JsonObject();
			sms.addProperty("Tel", Store.str(e, "MobilePhone"));
			sms.addProperty("Text", code);
			db.put("sms", sms);
			JsonObject o = ri(Store.str(e, "ID"), r);
			o.addProperty("ErrorInfo", "已发送到 " + Store.str(e, "MobilePhone"));
			return o;
		});
		on("ValidateTelephone", r -> {
			JsonObject o = new JsonObject();
			JsonObject e = byLogin(r.s("acceptorNo"), r.s("entId"));
			boolean ok = e != null && r.s("captcha").equals(Store.str(e, "Captcha"));
			o.addProperty("IsError", !ok);
			o.addProperty("ErrorInfo", ok ? "" : "验证码错误");
			JsonObject acc = new JsonObject();
			acc.addProperty("EntName", Store.str(db.get("ent", Store.str(e, "EntID")), "Name"));
			acc.addProperty("Name", Store.str(e, "LoginName"));
			acc.addProperty("Password", ok ? Store.str(e, "Password") : "");
			o.add("ReturnObject", acc);
			return o;
		});
		on("GetEmployeeByTel", r -> {
			JsonObject o = new JsonObject();
			JsonObject e = byLogin(r.s("tel"), r.s("entID"));
			o.addProperty("Code", e == null ? 0 : 1);
			o.addProperty("Message", e == null ? "" : name(Store.str(e, "ID")) + " 已是企业成员");
			o.addProperty("EmployeeID", Store.str(e, "ID"));
			o.addProperty("Name", Store.str(e, "Name"));
			return o;
		});
		on("PopularizePersonal", r -> {
			// the invitation SMS names the inviting enterprise (ErrorInfo)
			JsonObject o = ri(store("popularize", r, null), r);
			o.addProperty("ErrorInfo", Store.str(db.get("ent", r.s("entId")), "Name"));
			return o;
		});
		on("EntRegister", r -> {
			JsonObject ent = r.o("enterprise");
			for (JsonObject e : db.list("ent")) {
				// a name already taken is reported once (Code 1, with the id the administrator gets); sent again with
				// that id, the registration goes ahead
				if (r.s("employeeID").isEmpty() && eq(e, "Name", Store.str(ent, "ShortName"))) {
					JsonObject o = new JsonObject();
					o.addProperty("Code", 1);
					o.addProperty("EmployeeID", Store.guid());
					o.addProperty("ErrorInfo", "企业已存在");
					return o;
				}
			}
			ent.addProperty("Name", Store.str(ent, "ShortName"));
			ent.addProperty("DBName", "Ent" + db.list("ent").size());
			String entId = db.put("ent", ent);
			JsonObject e = new JsonObject();
			e.addProperty("ID", r.s("employeeID").isEmpty() ? Store.guid() : r.s("employeeID"));
			e.addProperty("EntID", entId);
			e.addProperty("Name", Store.str(ent, "Contacts"));
			e.addProperty("LoginName", Store.str(ent, "Tel"));
			e.addProperty("MobilePhone", Store.str(ent, "Tel"));
			e.addProperty("Password", "123456");
			e.addProperty("Idx", db.list("emp").size() + 1);
			e.add("RolesCode", Store.parse("[4]"));
			JsonObject o = new JsonObject();
			o.addProperty("Code", 3);
			o.addProperty("EmployeeID", db.put("emp", e));
			o.addProperty("ErrorInfo", "");
			return o;
		});
		on("ExistsHasMsg", r -> {
			String me = r.s("eeId");
			int n = 0;
			for (JsonObject m : db.list("msg")) {
				if (Store.num(m, "IsRead") == 0 && recipients(m).contains(me) && !eq(m, "SenderID", me)) {
					n = 2;
				}
			}
			for (JsonObject m : db.list("sysmsg")) {
				if (eq(m, "ReceiverID", me) && Store.num(m, "IsRead") == 0) {
					return String.valueOf(n + 1);
				}
			}
			return String.valueOf(n);
		});
		on("GetMeetingPlugInIsFailure", r -> String.valueOf(Store.str(db.get("ent", r.ent()), "MeetingPlugInFailure").equals("true")));
		on("GetLastVersionNo", r -> {
			JsonObject app = db.get("app", "android");
			return Store.str(app, "VersionNo") + "|" + Store.str(app, "Description");
		});
		// TaskAddActivity reads the new id as a quoted string
		on("getnewid", r -> "\"" + Store.guid() + "\"");
	}

	private JsonObject byLogin(String login, String entId) {
		for (JsonObject e : db.list("emp")) {
			if ((eq(e, "LoginName", login) || eq(e, "MobilePhone", login)) && (entId.isEmpty() || eq(e, "EntID", entId))) {
				return e;
			}
		}
		return null;
	}

	private JsonObject login(JsonObject e, String password, int okCode, int badCode) {
		JsonObject o;
		if (!password.equals(Store.str(e, "Password"))) {
			o = Store.make("LoginResult", null);
			o.addProperty("Code", badCode);
			o.addProperty("Description", "密码错误");
			return o;
		}
		String token = Store.guid();
		db.sessions.put(token, Store.str(e, "ID"));
		JsonObject ent = db.get("ent", Store.str(e, "EntID"));
		o = Store.make("LoginResult", e);
		o.addProperty("Code", okCode);
		o.addProperty("Token", token);
		o.addProperty("Version", Store.str(db.get("app", "android"), "VersionNo"));
		o.addProperty("DBName", Store.str(ent, "DBName"));
		o.addProperty("Avatar", facePath(e));
		o.addProperty("ChatUrl", "");
		JsonArray roles = new JsonArray();
		for (String code : Store.ids(e, "RolesCode")) {
			roles.add(Store.str(db.get("role", code), "Name"));
		}
		o.add("Roles", roles);
		return o;
	}

	// ================= employees, departments, sharing =================

	private void employees() {
		on("GetDeptAndEmployee_V2", r -> {
			String ent = r.ent();
			String since = r.s("updateTime");
			JsonObject o = new JsonObject();
			o.addProperty("UpdateTime", Store.now());
			JsonArray depts = new JsonArray(), emps = new JsonArray();
			int n = 0;
			for (JsonObject d : find("dept", r, by("EntID", "entID", "entId"))) {
				if (since.isEmpty() || Store.str(d, "UpdateTime").compareTo(since) > 0) {
					JsonObject x = new JsonObject();
					x.addProperty("Code", since.isEmpty() ? 8 : 16);
					x.addProperty("Idx", Store.num(d, "Idx"));
					x.add("Info", Store.make("DeptInfo", d));
					depts.add(x);
				}
			}
			for (JsonObject e : db.list("emp")) {
				if (!eq(e, "EntID", ent)) {
					continue;
				}
				n++;
				if (since.isEmpty() || Store.str(e, "UpdateTime").compareTo(since) > 0) {
					JsonObject x = new JsonObject();
					x.addProperty("Code", since.isEmpty() ? 1 : 2);
					x.addProperty("Idx", Store.num(e, "Idx"));
					JsonObject info = Store.make("EmpInfo", e);
					info.addProperty("Dept", deptName(e));
					info.addProperty("OnlineType", srv.hub.online(Store.str(e, "ID")) ? 1 : 0);
					x.add("Info", info);
					emps.add(x);
				}
			}
			o.addProperty("EmployeeNum", n);
			o.add("Depts", depts);
			o.add("Employees", emps);
			o.add("OnlineTypes", new JsonArray());
			return o;
		});
		on("GetEmployeeInfoByEeID", r -> {
			JsonObject e = emp(r.s("eeID"));
			JsonObject o = Store.make("InformationInfo", e);
			o.addProperty("ENT_NAME", Store.str(db.get("ent", Store.str(e, "EntID")), "Name"));
			o.addProperty("FACE", facePath(e));
			if (Store.str(e, "Birthday").length() < 10) {
				o.add("BIRTHDAY", JsonNull.INSTANCE);
			}
			return o;
		});
		on("UpdateEmployee", r -> {
			JsonObject in = r.o("employeeInfo");
			JsonObject e = emp(Store.str(in, "ID").isEmpty() ? r.me() : Store.str(in, "ID"));
			if (e == null) {
				return err("用户不存在");
			}
			String[][] keys = { { "NAME", "Name" }, { "QQ", "Qq" }, { "MOBILE_PHONE", "MobilePhone" }, { "EMAIL", "Email" },
					{ "GENDER", "Gender" }, { "BIRTHDAY", "Birthday" } };
			for (String[] k : keys) {
				if (Store.field(in, k[0]) != null) {
					e.add(k[1], Store.field(in, k[0]));
				}
			}
			e.addProperty("UpdateTime", Store.now());
			return ri(Store.str(e, "ID"), r);
		});
		on("GetUserHDAvatar", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("Face", facePath(emp(r.s("emId"))));
			return o;
		});
		on("GetEntEmployeeInfo", r -> employee(emp(r.s("emId")), r.s("myEmId")));
		on("GetAllDeptAndEmployee_v2", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject e : db.list("emp")) {
				if (eq(e, "EntID", r.ent())) {
					a.add(employee(e, r.me()));
				}
			}
			return a;
		});
		on("AddEmployeeForShare", r -> {
			share(r.s("eeID"), r.s("shareType"), r.ids("viewerIDs"));
			return ri(r.s("eeID"), r);
		});
		on("AddCalendarShare,AddPostTaskShare,AddKeyTargetShare,AddMapShare", r -> {
			share(r.s("eeID"), shareType(r.method), r.ids("viewerIds"));
			return ri(r.s("eeID"), r);
		});
		on("GetEmployeeForShared", r -> {
			JsonObject o = new JsonObject();
			o.add("Viewers", Store.arr(viewers(r.s("eeID"), r.s("shareType"))));
			return o;
		});
		on("GetEmployeeForCalendarShare,GetEmployeeForPostTaskShare,GetEmployeeForKeyTargetShare,GetEmployeeForMapShare", r -> {
			JsonObject o = new JsonObject();
			o.add("Employees", departments(r.ent(), r.s("eeID")));
			o.add("Viewers", Store.arr(viewers(r.s("eeID"), shareType(r.method))));
			return o;
		});
		on("GetShareEmployeeByEeID,GetShareEmployeeByEeIDForMap", r -> {
			JsonArray a = new JsonArray();
			boolean map = r.method.endsWith("ForMap") || r.s("shareType").equals("4");
			for (JsonObject s : db.list("share")) {
				if (eq(s, "ShareType", map ? "4" : r.s("shareType")) && Store.ids(s, "Viewers").contains(r.s("eeID"))) {
					String owner = Store.str(s, "EeID");
					if (map) {
						JsonObject x = new JsonObject();
						x.addProperty("NUM", find("move", r, (o, q) -> eq(o, "EeID", owner)).size());
						x.addProperty("EE_ID", owner);
						a.add(x);
					} else {
						a.add(owner);
					}
				}
			}
			return a;
		});
	}

	/** The avatar as a path below the web app address (screens that show the full-size picture append it). */
	private String facePath(JsonObject e) {
		String f = Store.str(e, "Face");
		return f.matches("[0-9a-fA-F-]{36}") ? "/UserControl/Open/ImageA?fileId=" + f + "&dbName=" + Store.str(db.get("ent", Store.str(e, "EntID")), "DBName")
				: "/Images/Faces/System/" + (f.isEmpty() ? "0" : f) + ".png";
	}

	/** A copy of the employee whose Face is that path, for the screens that append it to the address themselves. */
	private JsonObject withFacePath(JsonObject e) {
		JsonObject c = e == null ? new JsonObject() : e.deepCopy();
		c.addProperty("Face", facePath(e));
		return c;
	}

	private String deptName(JsonObject e) {
		StringBuilder sb = new StringBuilder();
		for (String idx : Store.str(e, "DeptIdx").split(",")) {
			for (JsonObject d : db.list("dept")) {
				if (eq(d, "Idx", idx) && eq(d, "EntID", Store.str(e, "EntID"))) {
					sb.append(sb.length() > 0 ? "," : "").append(Store.str(d, "Name"));
				}
			}
		}
		return sb.toString();
	}

	private JsonObject employee(JsonObject e, String viewer) {
		JsonObject o = Store.make("Employee", e);
		o.addProperty("DeptName", deptName(e));
		String id = Store.str(e, "ID");
		o.addProperty("CalendarShared", viewers(id, "1").contains(viewer));
		o.addProperty("PostTaskShared", viewers(id, "2").contains(viewer));
		o.addProperty("KeyTargetShared", viewers(id, "3").contains(viewer));
		return o;
	}

	private JsonArray departments(String ent, String viewer) {
		JsonArray a = new JsonArray();
		for (JsonObject d : db.list("dept")) {
			if (!eq(d, "EntID", ent)) {
				continue;
			}
			JsonObject x = new JsonObject();
			x.addProperty("ID", Store.str(d, "Idx"));
			x.addProperty("Name", Store.str(d, "Name"));
			JsonArray emps = new JsonArray();
			for (JsonObject e : db.list("emp")) {
				if (eq(e, "EntID", ent) && Store.ids(e, "DeptIdx").contains(Store.str(d, "Idx"))) {
					emps.add(employee(e, viewer));
				}
			}
			x.add("Employees", emps);
			a.add(x);
		}
		return a;
	}

	private static String shareType(String method) {
		return method.contains("Calendar") ? "1" : method.contains("PostTask") ? "2" : method.contains("KeyTarget") ? "3" : "4";
	}

	private void share(String owner, String type, List<String> viewers) {
		JsonObject s = new JsonObject();
		s.addProperty("ID", owner + "_" + type);
		s.addProperty("EeID", owner);
		s.addProperty("ShareType", type);
		s.add("Viewers", Store.arr(viewers));
		db.put("share", s);
	}

	private List<String> viewers(String owner, String type) {
		return Store.ids(db.get("share", owner + "_" + type), "Viewers");
	}

	// ================= temporary tasks =================

	/** Executor state: 0 waiting, 1 accepted, 2 submitted, 3 finished, 4 returned by the executor, 6 sent back for rework. */
	private List<JsonObject> execs(String taskId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject x : db.list("exec")) {
			if (eq(x, "TaskID", taskId)) {
				out.add(x);
			}
		}
		return out;
	}

	private JsonObject execOf(String taskId, String eeId) {
		for (JsonObject x : execs(taskId)) {
			if (eq(x, "ExecutorID", eeId)) {
				return x;
			}
		}
		return null;
	}

	private boolean involved(JsonObject t, String me) {
		return eq(t, "sponsorId", me) || eq(t, "operatorID", me) || eq(t, "supervisorId", me) || Store.ids(t, "informers").contains(me)
				|| execOf(Store.str(t, "ID"), me) != null;
	}

	private boolean finished(String taskId) {
		List<JsonObject> xs = execs(taskId);
		for (JsonObject x : xs) {
			if (Store.num(x, "ST") != 3) {
				return false;
			}
		}
		return !xs.isEmpty();
	}

	/** The flag bits the task screens read, for one viewer. */
	private int flags(JsonObject t, String me) {
		String id = Store.str(t, "ID");
		int f = 0;
		boolean anyAccepted = false, anySubmitted = false, anyWaiting = false;
		for (JsonObject x : execs(id)) {
			int st = Store.num(x, "ST");
			anyAccepted |= st != 0;
			anySubmitted |= st == 2;
			anyWaiting |= st == 0;
		}
		boolean done = finished(id);
		// 1 nobody accepted yet, 2 accepted, 8 finished: the task's state, for every viewer
		f |= (anyAccepted ? 2 : 1) | (done ? 8 : 0);
		if (eq(t, "sponsorId", me) || eq(t, "operatorID", me)) {
			f |= 0x80;
		}
		if (eq(t, "supervisorId", me)) {
			f |= 0x200 | (anySubmitted ? 2 : 0);
		}
		JsonObject mine = execOf(id, me);
		if (mine != null) {
			int[] bits = { 0x800, 0x1000, 0x2000, 0x20000, 0x20000, 0x4000, 0x4000 };
			f |= 0x400 | bits[Math.min(6, Store.num(mine, "ST"))];
		}
		if (!Store.str(t, "projectID").isEmpty()) {
			f |= 0x80000;
		}
		return f | (done ? 0x40 : anyWaiting ? 0x10 : 0x20);
	}

	private int taskType(JsonObject t) {
		return (Store.str(t, "projectID").isEmpty() ? 0 : 1) | (Store.str(t, "meetingId").isEmpty() ? 0 : 2)
				| (Store.str(t, "questionId").isEmpty() ? 0 : 4);
	}

	private JsonObject calTask(JsonObject t, String me) {
		JsonObject o = Store.make("CalendarTask", t);
		o.addProperty("F", flags(t, me));
		o.addProperty("TaskType", taskType(t));
		return o;
	}

	private List<JsonObject> tasksOn(String me, String day) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : db.list("task")) {
			String s = day(Store.str(t, "startTime")), e = day(Store.str(t, "endTime"));
			if (e.isEmpty()) {
				e = s;
			}
			if (involved(t, me) && s.compareTo(day) <= 0 && e.compareTo(day) >= 0) {
				out.add(t);
			}
		}
		return out;
	}

	private List<JsonObject> tipsOn(String me, String day) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : db.list("tips")) {
			if ((eq(t, "OperatorID", me) || Store.ids(t, "receiverIDs").contains(me)) && day(Store.str(t, "TipsTime", "BeginTime")).equals(day)) {
				out.add(t);
			}
		}
		return out;
	}

	/** One mark per day of the range: '1' open tasks, '0' only finished tasks, '2' only reminders, '3' nothing. */
	String marks(String me, String from, String to) {
		StringBuilder sb = new StringBuilder();
		java.util.Calendar c = java.util.Calendar.getInstance();
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		try {
			c.setTime(f.parse(from));
			for (int n = 0; n < 400; n++) {
				String d = f.format(c.getTime());
				if (d.compareTo(to) > 0) {
					break;
				}
				List<JsonObject> ts = tasksOn(me, d);
				boolean open = false;
				for (JsonObject t : ts) {
					open |= !finished(Store.str(t, "ID"));
				}
				sb.append(open ? '1' : !ts.isEmpty() ? '0' : !tipsOn(me, d).isEmpty() ? '2' : '3');
				c.add(java.util.Calendar.DATE, 1);
			}
		} catch (java.text.ParseException e) {
			return "";
		}
		return sb.toString();
	}

	private JsonObject calendar(Req r) {
		String me = r.s("emID", "emId").isEmpty() ? r.me() : r.s("emID", "emId");
		String sel = day(r.s("selDate"));
		if (sel.isEmpty()) {
			sel = Store.today();
		}
		JsonObject o = new JsonObject();
		JsonArray list = new JsonArray();
		int[] n = new int[4];
		for (JsonObject t : tasksOn(me, sel)) {
			list.add(calTask(t, me));
			int tt = taskType(t);
			n[0] += (tt & 1) > 0 ? 1 : 0;
			n[1] += (tt & 2) > 0 ? 1 : 0;
			n[2] += (tt & 4) > 0 ? 1 : 0;
			n[3] += finished(Store.str(t, "ID")) ? 1 : 0;
		}
		for (JsonObject t : tipsOn(me, sel)) {
			JsonObject c = Store.make("CalendarTask", t);
			c.addProperty("F", 0x200000);
			list.add(c);
		}
		final String selDay = sel;
		if (!find("daylist", r, (d, q) -> eq(d, "SupervisionID", me) && day(Store.str(d, "ExecDate")).equals(selDay)).isEmpty()) {
			// the day lists this employee checks on that day: one row the home screen opens SuperviseDayListActivity from
			JsonObject c = new JsonObject();
			c.addProperty("ID", "00000000-0000-0000-0000-000000000000");
			c.addProperty("T", "检查日清工作");
			c.addProperty("TaskType", 0);
			c.addProperty("F", 0x20);
			c.addProperty("CreateTime", selDay);
			list.add(c);
		}
		o.addProperty("P", String.valueOf(n[0]));
		o.addProperty("Q", String.valueOf(n[2]));
		o.addProperty("SelDate", sel);
		o.addProperty("M", String.valueOf(n[1]));
		o.add("Task", list);
		o.addProperty("F", String.valueOf(n[3]));
		o.addProperty("T", String.valueOf(list.size()));
		o.addProperty("TaskType", "");
		String sd = day(r.s("startDate")), ed = day(r.s("endDate"));
		o.addProperty("Res", sd.isEmpty() || ed.isEmpty() ? "" : marks(me, sd, ed));
		return o;
	}

	private String saveTask(Req r) {
		JsonObject t = r.o("tempTask");
		String id = Store.str(t, "id", "ID");
		JsonObject from = db.get("exec", r.s("taskExecutorId"));
		if (id.isEmpty() || from != null && id.equals(Store.str(from, "TaskID"))) {
			id = Store.guid(); // a new task, or a dispatch: a new task under the dispatcher's execution
		}
		t.addProperty("ID", id);
		t.addProperty("id", id);
		t.add("executors", Store.arr(r.ids("executors")));
		t.add("informers", Store.arr(r.ids("informers")));
		t.add("peripheral", Store.arr(r.ids("peripheral")));
		for (String k : new String[] { "meetingId", "questionId", "taskExecutorId" }) {
			if (!r.s(k).isEmpty()) {
				t.addProperty(k, r.s(k));
			}
		}
		if (Store.str(t, "operatorID").isEmpty()) {
			t.addProperty("operatorID", r.me());
		}
		if (Store.str(t, "sponsorId").isEmpty()) {
			t.addProperty("sponsorId", Store.str(t, "operatorID"));
		}
		if (Store.str(t, "CreateTime").isEmpty()) {
			t.addProperty("CreateTime", Store.now());
		}
		t.addProperty("EntID", r.ent());
		JsonObject question = db.get("question", Store.str(t, "questionId"));
		if (question != null && Store.num(question, "Status") == 0) {
			question.addProperty("Status", 1); // handed on as a task
		}
		boolean isNew = db.get("task", id) == null;
		db.put("task", t);
		List<String> want = r.ids("executors");
		for (JsonObject x : execs(id)) {
			if (!want.contains(Store.str(x, "ExecutorID"))) {
				db.remove("exec", Store.str(x, "ID"));
			}
		}
		List<String> fresh = new ArrayList<>();
		for (String ee : want) {
			if (execOf(id, ee) == null) {
				JsonObject x = new JsonObject();
				x.addProperty("TaskID", id);
				x.addProperty("ExecutorID", ee);
				x.addProperty("ST", 0);
				x.addProperty("StartTime", Store.now());
				db.put("exec", x);
				fresh.add(ee);
			}
		}
		String me = r.me();
		String title = Store.str(t, "name");
		if (!Store.str(t, "taskExecutorId").isEmpty() && isNew) {
			JsonObject parent = db.get("exec", Store.str(t, "taskExecutorId"));
			if (parent != null) {
				parent.addProperty("Dispatch", id);
			}
		}
		notify(fresh, me, 1, id, name(me) + " 给您分配了任务: " + title);
		List<String> others = new ArrayList<>(r.ids("informers"));
		others.add(Store.str(t, "supervisorId"));
		notify(others, me, 1, id, name(me) + (isNew ? " 发起了任务: " : " 修改了任务: ") + title);
		return id;
	}

	/** The task screens read the caller's new status flags from a state change's StatusCode. */
	private JsonObject withFlags(JsonObject ri, JsonObject t, String me) {
		ri.addProperty("StatusCode", t == null ? 0 : flags(t, me));
		return ri;
	}

	/** Moves the caller's (or the named) execution to a new state, stamping the time and reason. */
	private Handler execStep(final int st, final String who, final String timeKey) {
		return r -> {
			JsonObject x = db.get("exec", r.s("execId", "id"));
			if (x == null) {
				x = execOf(r.s("taskId", "id"), r.s(who).isEmpty() ? r.me() : r.s(who));
			}
			if (x == null) {
				return err("任务不存在");
			}
			JsonObject t = db.get("task", Store.str(x, "TaskID"));
			int next = st;
			if (st == 2 && (t == null || Store.str(t, "supervisorId").isEmpty() || Store.num(t, "isSupervision") == 0)) {
				next = 3;
			}
			x.addProperty("ST", next);
			x.addProperty(timeKey, Store.now());
			for (String k : new String[] { "reason", "remark" }) {
				if (!r.s(k).isEmpty()) {
					x.addProperty(Character.toUpperCase(k.charAt(0)) + k.substring(1), r.s(k));
				}
			}
			if (!r.s("finishTime").isEmpty()) {
				x.addProperty("ActualFinishTime", r.s("finishTime"));
			}
			if (next == 3) {
				x.addProperty("FinishTime", Store.now());
			}
			if (t != null) {
				List<String> to = new ArrayList<>();
				to.add(Store.str(t, "sponsorId"));
				to.add(Store.str(t, "supervisorId"));
				to.add(Store.str(x, "ExecutorID"));
				notify(to, r.me(), 1, Store.str(t, "ID"), name(r.me()) + " 更新了任务状态: " + Store.str(t, "name"));
			}
			return withFlags(ri(Store.str(x, "ID"), r), t, r.me());
		};
	}

	private void tasks() {
		on("GetAllTempTaskList,GetAllTempTask", this::calendar);
		on("AddTask,UpdateTask", r -> {
			if (r.o("tempTask").entrySet().isEmpty()) {
				return err("任务内容为空");
			}
			return ri(saveTask(r), r);
		});
		on("AcceptTask", execStep(1, "emId", "AcceptTime"));
		on("CommitTempTask,SubmitTempTask,CommitTask", execStep(2, "emId", "SubmitTime"));
		on("SendbackTask,SendbackTempTask,ReturnTempTask", execStep(4, "emId", "ReturnTime"));
		on("RecallTempTaskBySponsor,RecallTempTaskBySupervise", execStep(6, "executorId", "RecallTime"));
		on("SendbackTaskSupervision_v2", execStep(6, "executorId", "SendbackTime"));
		on("SuperviseTempTask_v2", r -> {
			JsonObject te = r.o("taskExecute");
			JsonObject x = db.get("exec", Store.str(te, "ID"));
			if (x == null) {
				x = execOf(r.s("taskId"), Store.str(te, "ExecutorID"));
			}
			if (x == null) {
				return err("任务不存在");
			}
			x.addProperty("ST", 3);
			x.addProperty("FinishTime", Store.now());
			x.addProperty("FinishEvaluation", Store.str(te, "FinishEvaluation"));
			x.addProperty("ResultScore", Store.num(te, "ResultScore"));
			notify(Collections.singletonList(Store.str(x, "ExecutorID")), r.me(), 1, Store.str(x, "TaskID"), name(r.me()) + " 督导了任务");
			return withFlags(ri(Store.str(x, "ID"), r), db.get("task", Store.str(x, "TaskID")), r.me());
		});
		on("RecallTask,RecallTempTask", r -> {
			String id = r.s("id");
			for (JsonObject x : execs(id)) {
				x.addProperty("ST", 0);
				x.addProperty("Reason", r.s("reason"));
			}
			JsonObject t = db.get("task", id);
			if (t == null) {
				return err("任务不存在");
			}
			t.addProperty("Recalled", Store.now());
			return withFlags(ri(id, r), t, r.me());
		});
		on("DeleteTempTaskById", r -> {
			String id = r.s("taskId");
			for (JsonObject x : execs(id)) {
				db.remove("exec", Store.str(x, "ID"));
			}
			db.remove("task", id);
			return ri(id, r);
		});
		on("RemoveTempTaskExecutorById", r -> {
			JsonObject x = db.remove("exec", r.s("id"));
			JsonObject t = db.get("task", r.s("taskId"));
			if (x != null && t != null) {
				List<String> ex = Store.ids(t, "executors");
				ex.remove(Store.str(x, "ExecutorID"));
				t.add("executors", Store.arr(ex));
			}
			return ri(r.s("id"), r);
		});
		on("DispatchTempTask", r -> {
			JsonObject x = db.get("exec", r.s("execId"));
			if (x != null) {
				x.add("DispatchTo", Store.arr(r.ids("entEmIds")));
			}
			for (String ee : r.ids("entEmIds")) {
				if (execOf(r.s("taskId"), ee) == null) {
					JsonObject n = new JsonObject();
					n.addProperty("TaskID", r.s("taskId"));
					n.addProperty("ExecutorID", ee);
					n.addProperty("ST", 0);
					n.addProperty("Reason", r.s("reason"));
					db.put("exec", n);
				}
			}
			notify(r.ids("entEmIds"), r.me(), 1, r.s("taskId"), name(r.me()) + " 分派了任务");
			return ri(r.s("execId"), r);
		});
		on("GetTempTaskDetailById", r -> {
			JsonObject t = db.get("task", r.s("id"));
			if (t == null) {
				return new JsonObject();
			}
			String me = r.s("emId").isEmpty() ? r.me() : r.s("emId");
			markRead(t, me);
			JsonObject o = new JsonObject();
			o.addProperty("ID", Store.str(t, "ID"));
			o.addProperty("Title", Store.str(t, "name"));
			o.addProperty("Demands", Store.str(t, "demands"));
			o.addProperty("StartDate", Store.str(t, "startTime"));
			o.addProperty("EndDate", Store.str(t, "endTime"));
			o.addProperty("Sponsor", name(Store.str(t, "sponsorId")));
			o.addProperty("SponsorId", Store.str(t, "sponsorId"));
			o.addProperty("Supervision", name(Store.str(t, "supervisorId")));
			o.addProperty("SupervisionId", Store.str(t, "supervisorId"));
			o.addProperty("ProjectId", Store.str(t, "projectID"));
			o.addProperty("MeetingId", Store.str(t, "meetingId"));
			o.addProperty("QuestionId", Store.str(t, "questionId"));
			o.addProperty("ExecuteId", Store.str(execOf(Store.str(t, "ID"), me), "ID"));
			o.addProperty("F", flags(t, me));
			o.addProperty("FilesCount", filesOf(Store.str(t, "ID")).size());
			JsonArray ex = new JsonArray(), inf = new JsonArray();
			for (String id : Store.ids(t, "executors")) {
				ex.add(name(id));
			}
			for (String id : Store.ids(t, "informers")) {
				inf.add(name(id));
			}
			o.add("Executors", ex);
			o.add("Informers", inf);
			// a task without work records carries no WorkRec (an empty list would hold its commit back)
			if (!workRecs(Store.str(t, "ID")).isEmpty()) {
				o.add("WorkRec", Store.makeAll("WorkRec", workRecs(Store.str(t, "ID"))));
			}
			return o;
		});
		on("GetTempTaskDetail", r -> {
			JsonObject t = db.get("task", r.s("id"));
			String me = r.s("emId").isEmpty() ? r.me() : r.s("emId");
			JsonObject o = new JsonObject();
			String id = Store.str(t, "ID");
			o.addProperty("T", Store.str(t, "name"));
			o.addProperty("IS", Store.num(t, "isSupervision"));
			o.addProperty("SP", name(Store.str(t, "sponsorId")));
			o.addProperty("SU", name(Store.str(t, "supervisorId")));
			o.addProperty("PID", Store.str(t, "projectID"));
			o.addProperty("PN", Store.str(db.get("project", Store.str(t, "projectID")), "Name"));
			o.addProperty("MID", Store.str(t, "meetingId"));
			o.addProperty("M", Store.str(db.get("meeting", Store.str(t, "meetingId")), "Subject"));
			o.addProperty("DEMAND", Store.str(t, "demands"));
			o.add("Executors", executors(id));
			o.addProperty("FID", Store.str(t, "demandsFileID"));
			o.addProperty("State", Store.num(t, "Status"));
			o.addProperty("ST", Store.str(t, "startTime"));
			o.addProperty("ET", Store.str(t, "endTime"));
			o.addProperty("CT", Store.str(t, "CreateTime"));
			o.addProperty("F", t == null ? 0 : flags(t, me));
			o.addProperty("FLEN", Store.str(t, "mediaLen"));
			o.addProperty("FIELS", filesOf(id).size());
			o.addProperty("Dispatch", Store.str(execOf(id, me), "Dispatch"));
			o.add("WorkRec", Store.makeAll("WorkRec", workRecs(id)));
			o.addProperty("TaskTargetCount", 0);
			o.addProperty("TaskNodeEventCount", 0);
			o.add("Message", chat(id, me, ""));
			o.addProperty("Informers", names(Store.ids(t, "informers")));
			String sd = day(r.s("startDate")), ed = day(r.s("endDate"));
			o.addProperty("CalPoint", sd.isEmpty() || ed.isEmpty() ? "" : marks(me, sd, ed));
			return o;
		});
		on("GetTempTaskDetailForUpdate", r -> {
			JsonObject t = db.get("task", r.s("id"));
			if (t == null) {
				return new JsonObject();
			}
			JsonObject o = new JsonObject();
			o.addProperty("ID", Store.str(t, "ID"));
			o.addProperty("Title", Store.str(t, "name"));
			o.addProperty("Demands", Store.str(t, "demands"));
			o.addProperty("StartDate", day(Store.str(t, "startTime")));
			o.addProperty("StartTime", timeOf(Store.str(t, "startTime")));
			o.addProperty("EndDate", day(Store.str(t, "endTime")));
			o.addProperty("EndTime", timeOf(Store.str(t, "endTime")));
			o.addProperty("SponsorId", Store.str(t, "sponsorId"));
			o.addProperty("Sponsor", name(Store.str(t, "sponsorId")));
			o.addProperty("SupervisionId", Store.str(t, "supervisorId"));
			o.addProperty("Supervision", name(Store.str(t, "supervisorId")));
			o.addProperty("IsSupervision", Store.num(t, "isSupervision"));
			o.add("ExecutorIds", Store.arr(Store.ids(t, "executors")));
			o.addProperty("Executors", names(Store.ids(t, "executors")));
			o.add("InformerIds", Store.arr(Store.ids(t, "informers")));
			o.addProperty("Informers", names(Store.ids(t, "informers")));
			o.addProperty("CreateTime", Store.str(t, "CreateTime"));
			o.addProperty("ProjectId", Store.str(t, "projectID"));
			return o;
		});
		on("GetExecTempTask,GetNotExecTask,GetDispatchTask", r -> {
			String me = r.me();
			// the search screens send an unset title (and unset dates) as the text "null"
			String title = r.s("title").equals("null") ? "" : r.s("title");
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject t : db.list("task")) {
				boolean mine = r.method.equals("GetExecTempTask") ? execOf(Store.str(t, "ID"), me) != null
						: r.method.equals("GetNotExecTask") ? notExec(t, me, r.i("type", 0))
								: eq(t, "operatorID", me) && !Store.str(t, "taskExecutorId").isEmpty();
				String st = day(Store.str(t, "startTime")), en = day(Store.str(t, "endTime"));
				if (mine && Store.str(t, "name").contains(title) && inRange(st, r.s("beginStartDate"), r.s("beginEndDate"))
						&& inRange(en, r.s("overStartDate"), r.s("overEndDate"))) {
					hits.add(t);
				}
			}
			JsonArray all = new JsonArray();
			for (JsonObject t : hits) {
				all.add(calTask(t, me));
			}
			return pageArr(r, all);
		});
		on("GetTaskExecutorListByTaskId,GetTempTaskExecutors", r -> executors(r.s("id", "taskId")));
		on("GetTempTaskExecuteById,GetTemptaskExecuteListById", r -> {
			JsonObject x = db.get("exec", r.s("id"));
			List<JsonObject> l = new ArrayList<>();
			if (x != null) {
				l.add(x);
			} else {
				l.addAll(execs(r.s("id")));
			}
			return Store.makeAll("TempTaskExecutes", l);
		});
		on("GetTemptaskDivideInfo", r -> {
			JsonObject x = db.get("exec", r.s("exectorId"));
			JsonObject t = db.get("task", Store.str(x, "TaskID"));
			JsonObject o = new JsonObject(), tt = new JsonObject();
			tt.addProperty("ID", Store.str(t, "ID"));
			tt.addProperty("Title", Store.str(t, "name"));
			tt.addProperty("Demands", Store.str(t, "demands"));
			tt.addProperty("BeginTime", Store.str(t, "startTime"));
			tt.addProperty("EndTime", Store.str(t, "endTime"));
			tt.addProperty("IsDivide", Store.num(t, "IsDivide"));
			o.add("TempTask", tt);
			o.add("InformerIds", Store.arr(Store.ids(t, "informers")));
			o.addProperty("InformerName", names(Store.ids(t, "informers")));
			o.addProperty("FilesCount", filesOf(Store.str(t, "ID")).size());
			return o;
		});
		on("GetTaskRelevatePersonIsRead", r -> {
			JsonObject t = db.get("task", r.s("taskId"));
			List<String> read = Store.ids(t, "ReadBy");
			JsonObject o = new JsonObject();
			JsonArray ex = new JsonArray(), inf = new JsonArray();
			for (String id : Store.ids(t, "executors")) {
				JsonObject x = new JsonObject();
				x.addProperty("ExectorID", id);
				x.addProperty("IsRead", read.contains(id) ? 1 : 0);
				ex.add(x);
			}
			for (String id : Store.ids(t, "informers")) {
				JsonObject x = new JsonObject();
				x.addProperty("InformerID", id);
				x.addProperty("IsRead", read.contains(id) ? 1 : 0);
				inf.add(x);
			}
			JsonObject sup = new JsonObject();
			sup.addProperty("SupervisionID", Store.str(t, "supervisorId"));
			sup.addProperty("IsRead", read.contains(Store.str(t, "supervisorId")) ? 1 : 0);
			o.add("TaskExectorList", ex);
			o.add("TaskInformerList", inf);
			o.add("TaskSupervision", sup);
			return o;
		});
		on("GetTempTaskInformers", r -> {
			JsonObject t = db.get("task", r.s("id"));
			List<JsonObject> l = new ArrayList<>();
			for (String id : Store.ids(t, "informers")) {
				JsonObject e = withFacePath(emp(id));
				e.addProperty("IsRead", Store.ids(t, "ReadBy").contains(id) ? 1 : 0);
				l.add(e);
			}
			return Store.makeAll("TempTaskInformer", l);
		});
		on("GetTempTaskCorrelativePersonnel", r -> {
			JsonObject t = db.get("task", r.s("id"));
			JsonObject o = new JsonObject();
			o.add("Executor", members(Store.ids(t, "executors")));
			o.add("Informers", members(Store.ids(t, "informers")));
			o.add("Sponsor", members(Collections.singletonList(Store.str(t, "sponsorId"))));
			o.add("Supervision", members(Store.str(t, "supervisorId").isEmpty() ? new ArrayList<String>()
					: Collections.singletonList(Store.str(t, "supervisorId"))));
			return o;
		});
		on("GetTaskDispatchInfo", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("TaskId", r.s("taskId"));
			o.addProperty("ExecuteId", Store.str(execOf(r.s("taskId"), r.s("entEmId")), "ID"));
			o.add("DeptList", departments(r.ent(), r.me()));
			return o;
		});
		on("GetTempTaskTarget", list("taskTarget", "TaskTarget", by("TaskID", "id")));
		on("GetTempTaskNodeEvent", list("taskNodeEvent", "TaskNodeEvent", by("TaskID", "id")));
		// work logs
		on("SaveWorkRec", r -> {
			JsonObject w = r.o("workRec");
			if (Store.str(w, "RecorderID").isEmpty()) {
				w.addProperty("RecorderID", r.s("operatorID").isEmpty() ? r.me() : r.s("operatorID"));
			}
			w.addProperty("Recorder", name(Store.str(w, "RecorderID")));
			if (Store.str(w, "WorkRecTime").isEmpty()) {
				w.addProperty("WorkRecTime", Store.now());
			}
			return ri(db.put("workrec", w), r);
		});
		on("GetWorkRecDetail", r -> {
			JsonObject o = new JsonObject();
			JsonObject w = db.get("workrec", r.s("id"));
			o.add("WorkRec", Store.make("WorkRec", w));
			o.add("Files", Store.makeAll("Files", filesOf(r.s("id"))));
			return o;
		});
		on("DeleteWorkRecById", delete("workrec", "id"));
		on("GetTempTaskWorkRec,GetWorkRecList", r -> Store.makeAll("WorkRec", workRecs(r.s("id"))));
	}

	/** The search's type: 1 tasks I assigned, 4 tasks I supervise, 2 tasks I am informed of (0: any of them). */
	private boolean notExec(JsonObject t, String me, int type) {
		boolean assigned = eq(t, "sponsorId", me) || eq(t, "operatorID", me), supervised = eq(t, "supervisorId", me),
				informed = Store.ids(t, "informers").contains(me);
		return type == 1 ? assigned : type == 4 ? supervised : type == 2 ? informed : assigned || supervised || informed;
	}

	private static boolean inRange(String d, String from, String to) {
		return (day(from).isEmpty() || d.compareTo(day(from)) >= 0) && (day(to).isEmpty() || d.compareTo(day(to)) <= 0);
	}

	private static JsonArray pageArr(Req r, JsonArray all) {
		int size = r.i("pageSize", r.i("rowCount", 0));
		if (size <= 0) {
			return all;
		}
		JsonArray out = new JsonArray();
		int from = (Math.max(1, r.i("pageIndex", 1)) - 1) * size;
		for (int i = from; i < all.size() && i < from + size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private void markRead(JsonObject rec, String me) {
		List<String> read = Store.ids(rec, "ReadBy");
		if (!me.isEmpty() && !read.contains(me)) {
			read.add(me);
			rec.add("ReadBy", Store.arr(read));
		}
	}

	private JsonArray executors(String taskId) {
		JsonArray a = new JsonArray();
		for (JsonObject x : execs(taskId)) {
			JsonObject o = Store.make("TempTaskExecutor", x);
			// the screens read an executor's state as TaskStatus bits: 1 waiting, 4 running, 8 to supervise,
			// 0x40 finished, 0x100 returned, 0x20 not passed (sent back for rework)
			int[] bits = { 1, 4, 8, 0x40, 0x100, 0x20, 0x20 };
			o.addProperty("ST", bits[Math.min(6, Store.num(x, "ST"))]);
			o.addProperty("Status", bits[Math.min(6, Store.num(x, "ST"))]);
			o.addProperty("NAME", name(Store.str(x, "ExecutorID")));
			o.addProperty("USERFACE", Store.str(emp(Store.str(x, "ExecutorID")), "Face"));
			a.add(o);
		}
		return a;
	}

	private JsonArray members(List<String> ids) {
		JsonArray a = new JsonArray();
		for (String id : ids) {
			a.add(Store.make("TaskMember", withFacePath(emp(id))));
		}
		return a;
	}

	private List<JsonObject> workRecs(String taskId) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject w : db.list("workrec")) {
			if (eq(w, "TaskID", taskId)) {
				l.add(w);
			}
		}
		return l;
	}

	// ================= reminders (tips) =================

	private void tips() {
		on("SaveTips,SaveTipsOfCustomer,AddTips_v2", r -> {
			JsonObject t = r.o("tips");
			if (Store.str(t, "OperatorID").isEmpty()) {
				t.addProperty("OperatorID", r.me());
				t.addProperty("Operator", name(r.me()));
			}
			t.addProperty("EntID", r.ent());
			List<String> rec = r.ids("receiverIDs");
			if (rec.isEmpty()) {
				rec.add(Store.str(t, "OperatorID"));
			}
			t.add("receiverIDs", Store.arr(rec));
			String id = db.put("tips", t);
			notify(rec, r.me(), 100, id, Store.str(t, "Title"));
			return ri(id, r);
		});
		on("RemoveTips,DeleteTips,DeleteTips_v2", delete("tips", "id"));
		on("GetTipsHsInfoByID", r -> {
			JsonObject t = db.get("tips", r.s("id"));
			JsonObject o = new JsonObject();
			o.add("Tips", t == null ? JsonNull.INSTANCE : Store.make("TipsDetail", t));
			JsonArray rec = new JsonArray();
			for (String id : Store.ids(t, "receiverIDs")) {
				rec.add(Store.make("Receiver", emp(id)));
			}
			o.add("Receivers", rec);
			return o;
		});
		on("GetTips", get("tips", "TipsDetail", "id"));
		on("SearchTips_v2", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : db.list("tips")) {
				String d = day(Store.str(t, "TipsTime", "BeginTime"));
				// the keyword is looked for in the note's text (TipsContent, where the app keeps it) and its title
				boolean hit = Store.str(t, "TipsContent").contains(r.s("searchTitle")) || Store.str(t, "Title").contains(r.s("searchTitle"));
				if ((eq(t, "OperatorID", r.me()) || Store.ids(t, "receiverIDs").contains(r.me())) && hit && inRange(d, r.s("startTime"), r.s("endTime"))) {
					JsonObject c = t.deepCopy();
					c.addProperty("F", 0x200000);
					l.add(c);
				}
			}
			return page(r, l, "CalendarTask");
		});
		on("GetCustomerTipsByConditionsWithPaging", list("tips", "ContactsRemindItem", by("RecordID", "contactsID")));
	}

	// ================= files =================

	private List<JsonObject> filesOf(String recId) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject f : db.list("file")) {
			if (eq(f, "RecID", recId)) {
				l.add(f);
			}
		}
		return l;
	}

	/** Stores an uploaded file; the fields come from a multipart form or SOAP call. */
	JsonObject storeFile(JsonObject form, byte[] content, String partName) {
		JsonObject f = new JsonObject();
		String id = Store.str(form, "fileID", "fileId");
		f.addProperty("ID", id.isEmpty() ? Store.guid() : id);
		String fn = Store.str(form, "fileName", "fName");
		f.addProperty("Filename", fn.isEmpty() ? partName : fn);
		f.addProperty("Extname", Store.str(form, "ext", "extName"));
		f.addProperty("RecID", Store.str(form, "recID", "recId", "contactID", "followID"));
		f.addProperty("UploaderID", Store.str(form, "operatorID", "eeID", "senderId"));
		f.addProperty("UploadTime", Store.now());
		f.addProperty("FilesType", Store.num(form, "filesType"));
		f.addProperty("BusinessType", Store.num(form, "businessType"));
		f.addProperty("IsTemp", Store.str(form, "isTemp"));
		f.addProperty("EntID", Store.str(form, "entID", "entId"));
		f.addProperty("FileSize", content.length);
		f.addProperty("MediaLen", Store.num(form, "mediaLen") + Store.num(form, "callTimeLen"));
		String fid = db.put("file", f);
		db.blobs.put(fid, content);
		return f;
	}

	JsonElement upload(String what, JsonObject form, byte[] content, String partName) {
		if (what.equalsIgnoreCase("UploadContactsCard") && Store.str(form, "fileID").isEmpty()) {
			form.addProperty("fileID", Store.guid());
		}
		JsonObject f = storeFile(form, content, partName);
		String id = Store.str(f, "ID");
		if (what.equalsIgnoreCase("UploadUserAvatar")) {
			JsonObject e = emp(Store.str(form, "eeID"));
			if (e != null) {
				e.addProperty("Face", id);
				e.addProperty("IsSysFace", false);
				e.addProperty("UpdateTime", Store.now());
			}
		} else if (what.equalsIgnoreCase("UploadCustomerContactsCard")) {
			JsonObject c = db.get("contact", Store.str(form, "contactID"));
			if (c != null) {
				c.addProperty("FileID", id);
			}
		} else if (what.equalsIgnoreCase("UploadCustomerCallRec")) {
			JsonObject v = new JsonObject();
			v.addProperty("FileID", id);
			v.addProperty("RecID", Store.str(form, "followID"));
			v.addProperty("MediaLen", Store.num(form, "callTimeLen"));
			v.addProperty("CallRec", true);
			db.put("voice", v);
		} else if (what.equalsIgnoreCase("QuestionFileUpload")) {
			JsonObject o = new JsonObject();
			o.addProperty("error", "");
			o.add("qaFiles", Store.make("QAFiles", f));
			return o;
		}
		JsonObject o = Store.make("UploadResult", null);
		o.addProperty("Id", id);
		return o;
	}

	private void files() {
		on("GetFilesByRecID,GetTempFilesByRecID,GetTaskAllFiles,GetCuringTaskFilesList,GetTaskNodeFilesList,GetQuestionFiles,"
				+ "GetTaskAllFilesByExecId,GetCuringTaskExecFiles,GetProjectFileList", r -> {
					Set<JsonObject> l = new LinkedHashSet<>();
					for (String k : new String[] { "recId", "taskId", "executeId", "runNodeExecuteId", "id", "execId", "projectId" }) {
						if (!r.s(k).isEmpty()) {
							l.addAll(filesOf(r.s(k)));
						}
					}
					return Store.makeAll("Files", new ArrayList<>(l));
				});
		on("DeleteFileById,DeleteTempFileById", r -> {
			db.blobs.remove(r.s("id"));
			return delete("file", "id").run(r);
		});
		on("PhoneUpload,QuestionFileUpload", r -> {
			byte[] bytes = Base64.getMimeDecoder().decode(r.s("content").getBytes(StandardCharsets.US_ASCII));
			if (r.method.equals("QuestionFileUpload")) {
				return upload("QuestionFileUpload", r.p, bytes, "");
			}
			JsonObject f = storeFile(r.p, bytes, "");
			String id = Store.str(f, "ID");
			if (r.i("mediaLen", 0) > 0 || "amr".equalsIgnoreCase(r.s("extName"))) {
				JsonObject v = new JsonObject();
				v.addProperty("FileID", id);
				v.addProperty("RecID", r.s("recId"));
				v.addProperty("MediaLen", r.i("mediaLen", 0));
				v.addProperty("BusinessType", r.s("businessType"));
				id = db.put("voice", v);
			}
			return ri(id, r);
		});
		on("GetVoiceRec", list("voice", "VoiceRec", by("RecID", "recId")));
		on("DeleteVoiceRec", delete("voice", "id"));
		on("GetOfficeUrl", r -> {
			JsonArray a = new JsonArray();
			a.add("1");
			JsonObject f = db.get("file", r.s("fileId"));
			a.add(r.base + "/usercontrol/open/DownloadFile?id=" + r.s("fileId") + "&fileName=" + Store.str(f, "Filename") + "&extName="
					+ Store.str(f, "Extname"));
			return a;
		});
	}

	// ================= chat and system messages =================

	/** Who a chat message is for: the other person, or the members of the task, discussion, project, question or meeting. */
	List<String> recipients(JsonObject m) {
		Set<String> to = new LinkedHashSet<>();
		String rec = Store.str(m, "RecID"), recv = Store.str(m, "ReceiverID");
		if (Store.num(m, "BusinessType") == 13) {
			to.add(rec.equals(Store.str(m, "SenderID")) ? recv : rec);
			to.add(recv);
		}
		JsonObject t = db.get("task", rec);
		if (t != null) {
			to.add(Store.str(t, "sponsorId"));
			to.add(Store.str(t, "supervisorId"));
			to.addAll(Store.ids(t, "executors"));
			to.addAll(Store.ids(t, "informers"));
		}
		to.addAll(Store.ids(db.get("discussion", rec), "Members"));
		JsonObject p = db.get("project", rec);
		if (p != null) {
			to.add(Store.str(p, "ResponsibleID"));
			to.add(Store.str(p, "SupervisionID"));
			to.add(Store.str(p, "OperatorID"));
			to.addAll(Store.ids(p, "informers"));
		}
		JsonObject q = db.get("question", rec);
		if (q != null) {
			to.add(Store.str(q, "EeID"));
			to.add(Store.str(q, "ResponsibleID"));
		}
		to.addAll(Store.ids(db.get("meeting", rec), "attendee"));
		to.remove("");
		return new ArrayList<>(to);
	}

	/** Chat messages of one conversation as the viewer sees them (marks them read). */
	JsonArray chat(String recId, String me, String type) {
		JsonArray a = new JsonArray();
		for (JsonObject m : db.list("msg")) {
			boolean person = Store.num(m, "BusinessType") == 13;
			boolean in = person ? (eq(m, "SenderID", me) && eq(m, "RecID", recId)) || (eq(m, "SenderID", recId) && eq(m, "RecID", me))
					: eq(m, "RecID", recId);
			if (in) {
				a.add(chatView(m, me));
				if (!eq(m, "SenderID", me)) {
					m.addProperty("IsRead", 1);
				}
			}
		}
		return a;
	}

	JsonObject chatView(JsonObject m, String me) {
		JsonObject c = m.deepCopy();
		String s = Store.str(m, "SenderID");
		c.addProperty("SenderName", name(s));
		c.addProperty("SenderFace", facePath(emp(s)));
		c.addProperty("IsComMsg", s.equals(me) ? 0 : 1);
		c.addProperty("TaskName", Store.num(m, "BusinessType") == 13 ? name(s) : title(Store.str(m, "RecID")));
		return Store.make("ChatMessage", c);
	}

	/** The name a group conversation goes by: its task, discussion, project or question. */
	String title(String recId) {
		JsonObject t = db.get("task", recId);
		if (t != null) {
			return Store.str(t, "name");
		}
		JsonObject d = db.get("discussion", recId);
		if (d != null) {
			return Store.str(d, "Name");
		}
		JsonObject p = db.get("project", recId);
		return p != null ? Store.str(p, "Name") : Store.str(db.get("question", recId), "Descrtion");
	}

	private void messages() {
		on("AddDialogue,AddMediumDialogue,AddFileDialogue", r -> {
			JsonObject m = new JsonObject();
			m.addProperty("SenderID", r.s("senderId"));
			m.addProperty("ReceiverID", r.s("receiverId"));
			m.addProperty("RecID", r.s("recId"));
			m.addProperty("BusinessType", r.i("businessType", 0));
			m.addProperty("MsgKind", r.method.equals("AddMediumDialogue") ? 1 : r.method.equals("AddFileDialogue") ? 2 : r.i("msgKind", 0));
			m.addProperty("Content", r.s("message"));
			m.addProperty("CreateTime", Store.now());
			m.addProperty("IsRead", 0);
			if (!r.s("content").isEmpty()) {
				JsonObject f = storeFile(r.p, Base64.getMimeDecoder().decode(r.s("content").getBytes(StandardCharsets.US_ASCII)), "");
				m.addProperty("FileID", Store.str(f, "ID"));
				m.addProperty("FileName", r.s("fileName"));
				m.addProperty("ExtName", r.s("extName"));
				m.addProperty("MediaLen", r.s("mediaLen"));
			}
			JsonObject o = new JsonObject();
			o.addProperty("IsError", false);
			o.addProperty("Id", db.put("msg", m));
			o.addProperty("ErrorInfo", "");
			return o;
		});
		on("GetMessageListByDate", r -> {
			JsonArray all = chat(r.s("recId"), r.s("emId"), r.s("type"));
			JsonArray out = new JsonArray();
			for (JsonElement e : all) {
				// maxDate asks for what is newer, minDate for what is older, bounds included (the app moves them by a second itself)
				String t = Store.str(e.getAsJsonObject(), "CREATE_TIME").replace('T', ' ');
				if ((r.s("maxDate").isEmpty() || t.compareTo(r.s("maxDate").replace('T', ' ')) >= 0)
						&& (r.s("minDate").isEmpty() || t.compareTo(r.s("minDate").replace('T', ' ')) <= 0)) {
					out.add(e);
				}
			}
			return out;
		});
		on("GetOfflineMessage_V2", r -> {
			String me = r.s("emId");
			Map<String, JsonObject> last = new LinkedHashMap<>();
			Map<String, Integer> unread = new HashMap<>();
			for (JsonObject m : db.list("msg")) {
				if (!eq(m, "SenderID", me) && !recipients(m).contains(me)) {
					continue;
				}
				boolean person = Store.num(m, "BusinessType") == 13;
				String key = person ? (eq(m, "SenderID", me) ? Store.str(m, "RecID") : Store.str(m, "SenderID")) : Store.str(m, "RecID");
				JsonObject c = m.deepCopy();
				c.addProperty("RecID", key);
				// the row shows the conversation's title and "sender:content"
				c.addProperty("Name", name(Store.str(m, "SenderID")));
				c.addProperty("Face", facePath(emp(person ? key : Store.str(m, "SenderID"))));
				c.addProperty("TaskName", person ? name(key) : title(key));
				last.put(key, c);
				if (!eq(m, "SenderID", me) && Store.num(m, "IsRead") == 0) {
					unread.put(key, unread.containsKey(key) ? unread.get(key) + 1 : 1);
				}
			}
			List<JsonObject> l = new ArrayList<>();
			for (Map.Entry<String, JsonObject> e : last.entrySet()) {
				e.getValue().addProperty("Count", unread.containsKey(e.getKey()) ? unread.get(e.getKey()) : 0);
				e.getValue().addProperty("IsRead", unread.containsKey(e.getKey()) ? 0 : 1);
				l.add(e.getValue());
			}
			Collections.reverse(l);
			return Store.makeAll("BoxMessage", l);
		});
		on("SetVoiceMsgRead", set("msg", "msgId", "IsRead", "1"));
		on("GetNewCategoryNoReadCountAndLastOneMsg_V2", r -> {
			Map<Integer, JsonObject> last = new LinkedHashMap<>();
			Map<Integer, Integer> count = new HashMap<>();
			for (JsonObject m : db.list("sysmsg")) {
				if (!eq(m, "ReceiverID", r.s("eeId")) || Store.num(m, "Ignored") == 1) {
					continue;
				}
				int bt = Store.num(m, "BusinessType");
				last.put(bt, m);
				count.put(bt, (count.containsKey(bt) ? count.get(bt) : 0) + (Store.num(m, "IsRead") == 0 ? 1 : 0));
			}
			JsonArray a = new JsonArray();
			for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
				JsonObject o = Store.make("SysMsgNewest", e.getValue());
				o.addProperty("Count", count.get(e.getKey()));
				a.add(o);
			}
			return a;
		});
		on("GetSysMessageByDateAndBusType_V2,GetSysMessageByDate", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : db.list("sysmsg")) {
				// maxDate asks for what is newer, minDate for what is older, bounds included (the app moves them by a second itself)
				String t = Store.str(m, "CreateTime").replace('T', ' ');
				if (eq(m, "ReceiverID", r.s("entEmId", "eeId")) && (r.s("busType").isEmpty() || eq(m, "BusinessType", r.s("busType")))
						&& Store.str(m, "Msg").contains(r.s("keyword")) && (r.s("maxDate").isEmpty() || t.compareTo(r.s("maxDate").replace('T', ' ')) >= 0)
						&& (r.s("minDate").isEmpty() || t.compareTo(r.s("minDate").replace('T', ' ')) <= 0)) {
					l.add(m);
				}
			}
			Collections.reverse(l);
			return Store.makeAll("SysMessage", l);
		});
		on("SetSysMessageRead", set("sysmsg", "id", "IsRead", "1"));
		on("IgnoreMyAllSysMsgByBusType", r -> {
			for (JsonObject m : db.list("sysmsg")) {
				if (eq(m, "ReceiverID", r.s("eeId")) && eq(m, "BusinessType", r.s("busType"))) {
					m.addProperty("IsRead", 1);
				}
			}
			return ri("", r);
		});
		on("GetNoticeDetail", r -> {
			JsonObject n = db.get("notice", r.s("id"));
			if (n == null) {
				JsonObject m = db.get("sysmsg", r.s("id"));
				n = new JsonObject();
				n.addProperty("Title", Store.str(m, "From"));
				n.addProperty("Content", Store.str(m, "Msg"));
				n.addProperty("Remark", Store.str(m, "CreateTime"));
			}
			return Store.make("Notice", n);
		});
	}

	// ================= meetings =================

	private JsonObject meetingView(JsonObject m, String me) {
		JsonObject c = m == null ? new JsonObject() : m.deepCopy();
		c.addProperty("Moderator", name(Store.str(m, "ModeratorID")));
		c.addProperty("Recordor", name(Store.str(m, "RecID")));
		c.addProperty("Auditor", name(Store.str(m, "AuditorID")));
		c.addProperty("Face", Store.str(emp(Store.str(m, "OperatorID")), "Face"));
		c.addProperty("RecFace", Store.str(emp(Store.str(m, "RecID")), "Face"));
		c.addProperty("InformerName", names(Store.ids(m, "informers")));
		c.addProperty("Project", Store.str(db.get("project", Store.str(m, "ProjectID")), "Name"));
		c.addProperty("IsAuditor", eq(m, "AuditorID", me) ? 1 : 0);
		// F: 1 = I record it, 2 = I scheduled it (may edit or cancel)
		c.addProperty("F", (eq(m, "RecID", me) ? 1 : 0) | (eq(m, "OperatorID", me) ? 2 : 0));
		JsonObject kind = db.get("meetingKind", Store.str(m, "Kind"));
		c.addProperty("KindID", Store.str(m, "Kind"));
		c.addProperty("Kind", kind == null ? Store.str(m, "Kind") : Store.str(kind, "KindName"));
		JsonArray att = new JsonArray();
		for (JsonElement e : c.has("attendee") && c.get("attendee").isJsonArray() ? c.getAsJsonArray("attendee") : new JsonArray()) {
			JsonObject a = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			if (e.isJsonPrimitive()) {
				a.addProperty("EeID", e.getAsString());
			}
			String id = Store.str(a, "EeID");
			a.addProperty("Name", name(id));
			a.addProperty("Face", facePath(emp(id)));
			a.addProperty("IsRead", Store.ids(m, "ReadBy").contains(id) ? 1 : 0);
			att.add(a);
		}
		c.add("Attendees", att);
		c.add("TopicTasks", meetingTasks(c, "topicTask"));
		c.add("MinutesTasks", meetingTasks(c, "minutesTasks"));
		return c;
	}

	/** A meeting's topic or minutes task ({TaskID, ...}) with the task's title, people, dates and state. */
	private JsonObject meetingTask(JsonObject m, JsonElement e) {
		JsonObject mt = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
		JsonObject t = db.get("task", Store.str(mt, "TaskID"));
		mt.addProperty("MeetingID", Store.str(m, "ID"));
		mt.addProperty("Subject", Store.str(m, "Subject"));
		mt.addProperty("TaskTitle", Store.str(t, "name"));
		mt.addProperty("Responsible", names(Store.ids(t, "executors")));
		mt.addProperty("SupervisionName", name(Store.str(t, "supervisorId")));
		mt.addProperty("BegingDate", Store.str(t, "startTime"));
		mt.addProperty("EndDate", Store.str(t, "endTime"));
		mt.addProperty("Status", t != null && finished(Store.str(t, "ID")) ? "已完成" : "进行中");
		return mt;
	}

	private JsonArray meetingTasks(JsonObject m, String key) {
		JsonArray a = new JsonArray();
		for (JsonElement e : m.has(key) && m.get(key).isJsonArray() ? m.getAsJsonArray(key) : new JsonArray()) {
			a.add(meetingTask(m, e));
		}
		return a;
	}

	private List<String> meetingPeople(JsonObject m) {
		List<String> l = new ArrayList<>();
		for (JsonElement e : m.has("attendee") && m.get("attendee").isJsonArray() ? m.getAsJsonArray("attendee") : new JsonArray()) {
			l.add(e.isJsonObject() ? Store.str(e.getAsJsonObject(), "EeID") : e.getAsString());
		}
		l.addAll(Store.ids(m, "informers"));
		l.add(Store.str(m, "ModeratorID"));
		l.add(Store.str(m, "RecID"));
		l.add(Store.str(m, "AuditorID"));
		l.add(Store.str(m, "OperatorID"));
		return l;
	}

	private Handler meetings(final String shape, final Match m) {
		return r -> {
			JsonObject key = r.o("meeting");
			String me = r.s("emID", "eeID", "emId").isEmpty() ? r.me() : r.s("emID", "eeID", "emId");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : db.list("meeting")) {
				// search keys: subject text, status (0 = any), moderator, recorder, organiser
				if (meetingPeople(x).contains(me) && Store.str(x, "Subject").contains(Store.str(key, "Subject"))
						&& (Store.num(key, "Status") == 0 || Store.num(key, "Status") == Store.num(x, "Status"))
						&& (Store.str(key, "ModeratorID").isEmpty() || eq(x, "ModeratorID", Store.str(key, "ModeratorID")))
						&& (Store.str(key, "RecID").isEmpty() || eq(x, "RecID", Store.str(key, "RecID")))
						&& (Store.str(key, "OperatorID").isEmpty() || eq(x, "OperatorID", Store.str(key, "OperatorID")))
						&& (m == null || m.test(x, r))) {
					l.add(meetingView(x, me));
				}
			}
			Collections.reverse(l);
			return page(r, l, shape);
		};
	}

	private void meetings() {
		on("AddMeeting,SaveMeetingMinute", r -> {
			JsonObject m = r.o("meeting");
			String id = Store.str(m, "ID");
			JsonObject old = db.get("meeting", id);
			if (old == null && Store.str(m, "OperatorID").isEmpty()) {
				m.addProperty("OperatorID", r.s("emId"));
				m.addProperty("Operator", r.s("name"));
			}
			if (Store.num(m, "Status") == 0) {
				// launched (1) when scheduled; a recorder's minutes go to review (2)
				m.addProperty("Status", r.method.equals("SaveMeetingMinute") ? 2 : old == null ? 1 : Store.num(old, "Status"));
			}
			if (r.method.equals("AddMeeting") && Store.str(m, "Place").isEmpty()) {
				// a place picked from the list comes by ID, a typed one as the place text
				String listed = Store.str(db.get("meetingPlace", Store.str(m, "PlaceID")), "Place");
				m.addProperty("Place", listed.isEmpty() ? r.s("place") : listed);
			}
			for (String k : new String[] { "topicTask", "attendee", "informers", "minutesTasks" }) {
				if (!r.j(k).isJsonNull()) {
					m.add(k, r.j(k));
				}
			}
			if (r.method.equals("SaveMeetingMinute")) {
				m.addProperty("MinutesTime", Store.now());
			}
			id = db.put("meeting", m);
			notify(meetingPeople(db.get("meeting", id)), r.s("emId"), 8, id, r.s("name") + " : " + Store.str(db.get("meeting", id), "Subject"));
			return ri(id, r);
		});
		on("CancelMeeting", set("meeting", "id", "Status", "4", "FailureReason", "@reason"));
		on("GetMeetingById", r -> {
			JsonObject m = db.get("meeting", r.s("id"));
			if (m == null) {
				return Store.make("MeetingDetail", null);
			}
			markRead(m, r.s("emId"));
			return Store.make("MeetingDetail", meetingView(m, r.s("emId")));
		});
		on("GetMeetingNotice", meetings("MeetingNotice", null));
		on("GetMeetingInform", meetings("MeetingNotice", (x, r) -> Store.ids(x, "informers").contains(r.s("emID", "eeID", "emId").isEmpty() ? r.me() : r.s("emID", "eeID", "emId"))));
		on("GetMeetingMinutes,GetMeetingMinutesDone", meetings("MeetingMinutes", (x, r) -> !Store.str(x, "Minutes").isEmpty()
				|| Store.field(x, "minutesTasks") != null));
		// the meetings I record (minutes to write, under review, rejected or done), cancelled ones left out
		on("GetMeetingOfMeRec", meetings("MeetingMinutes", (x, r) -> eq(x, "RecID", r.s("eeID", "emId").isEmpty() ? r.me() : r.s("eeID", "emId")) && Store.num(x, "Status") != 4));
		// minutes waiting for my review
		on("GetMeetingMinutesAuditor", meetings("MeetingMinutes", (x, r) -> eq(x, "AuditorID", r.s("emID", "emId").isEmpty() ? r.me() : r.s("emID", "emId")) && Store.num(x, "Status") == 2));
		on("GetMeetingInformer", r -> {
			JsonArray a = new JsonArray();
			for (String id : Store.ids(db.get("meeting", r.s("meetingId")), "informers")) {
				a.add(Store.make("Informers", withFacePath(emp(id))));
			}
			return a;
		});
		on("GetInformerListInclubIsLook", r -> {
			JsonObject rec = db.get("meeting", r.s("id"));
			if (rec == null) {
				rec = db.get("task", r.s("id"));
			}
			if (rec == null) {
				rec = db.get("project", r.s("id"));
			}
			JsonArray a = new JsonArray();
			for (String id : Store.ids(rec, "informers")) {
				JsonObject x = new JsonObject();
				x.addProperty("InformerID", id);
				x.addProperty("IsRead", Store.ids(rec, "ReadBy").contains(id) ? 1 : 0);
				a.add(x);
			}
			return a;
		});
		on("GetMeetingRelevatePersonIsRead", r -> {
			JsonObject m = db.get("meeting", r.s("meetingId"));
			List<String> read = Store.ids(m, "ReadBy");
			JsonObject o = new JsonObject();
			o.add("Moderator", isRead("ID", Store.str(m, "ModeratorID"), read));
			o.add("Record", isRead("ID", Store.str(m, "RecID"), read));
			JsonArray att = new JsonArray(), inf = new JsonArray();
			for (JsonElement e : m != null && m.has("attendee") && m.get("attendee").isJsonArray() ? m.getAsJsonArray("attendee") : new JsonArray()) {
				att.add(isRead("ID", e.isJsonObject() ? Store.str(e.getAsJsonObject(), "EeID") : e.getAsString(), read));
			}
			for (String id : Store.ids(m, "informers")) {
				inf.add(isRead("InformerID", id, read));
			}
			o.add("AttendeeList", att);
			o.add("InformerList", inf);
			return o;
		});
		on("GetMeetingMinutesTaskByConditionForPhone", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : db.list("meeting")) {
				for (JsonElement e : Store.field(m, "minutesTasks") != null && Store.field(m, "minutesTasks").isJsonArray()
						? Store.field(m, "minutesTasks").getAsJsonArray() : new JsonArray()) {
					JsonObject mt = meetingTask(m, e);
					JsonObject t = db.get("task", Store.str(mt, "TaskID"));
					// the attendees' unfinished tasks from earlier minutes
					if (t == null || finished(Store.str(t, "ID"))
							|| !r.ids("attendeeIDs").isEmpty() && Collections.disjoint(Store.ids(t, "executors"), r.ids("attendeeIDs"))) {
						continue;
					}
					l.add(mt);
				}
			}
			return page(r, l, "MeetingTask");
		});
		on("GetDicMeetingKind", list("meetingKind", "DicMeetingKind", by("EntID", "entId")));
		on("GetDicMeetingPlace", list("meetingPlace", "DicMeetingPlace", by("EntID", "entId")));
	}

	private static JsonObject isRead(String key, String id, List<String> read) {
		JsonObject o = new JsonObject();
		o.addProperty(key, id);
		o.addProperty("IsRead", read.contains(id) ? 1 : 0);
		return o;
	}

	// ================= projects =================

	private JsonObject projectView(JsonObject p) {
		JsonObject c = p == null ? new JsonObject() : p.deepCopy();
		c.addProperty("Responsible", name(Store.str(p, "ResponsibleID")));
		c.addProperty("Supervision", name(Store.str(p, "SupervisionID")));
		c.addProperty("Operator", name(Store.str(p, "OperatorID")));
		c.addProperty("PName", Store.str(db.get("project", Store.str(p, "PID")), "Name"));
		c.addProperty("Face", Store.str(emp(Store.str(p, "ResponsibleID")), "Face"));
		List<String> inf = Store.ids(p, "informers");
		c.addProperty("InformerIds", String.join(",", inf));
		c.addProperty("Informers", names(inf));
		JsonArray il = new JsonArray();
		for (String id : inf) {
			JsonObject x = new JsonObject();
			x.addProperty("ProjectID", Store.str(p, "ID"));
			x.addProperty("InformerID", id);
			x.addProperty("IsReaded", Store.ids(p, "ReadBy").contains(id) ? 1 : 0);
			il.add(x);
		}
		c.add("InformerList", il);
		c.addProperty("SubCount", children(Store.str(p, "ID")).size());
		int st = Store.num(p, "Status");
		c.addProperty("Status", st == 2 ? "已完成" : st == 3 ? "已终止" : "进行中");
		c.addProperty("StatusValue", st);
		return c;
	}

	/** The app URL-encodes the name it searches for. */
	private static String decoded(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** F of a project row: 1 responsible, 2 supervisor, 4 creator, 8 informed; 16 not started, 32 under way, 64 completed, 128 aborted. */
	private int projectFlags(JsonObject p, String me) {
		int f = (eq(p, "ResponsibleID", me) ? 1 : 0) | (eq(p, "SupervisionID", me) ? 2 : 0) | (eq(p, "OperatorID", me) ? 4 : 0)
				| (Store.ids(p, "informers").contains(me) ? 8 : 0);
		int st = Store.num(p, "Status");
		return f | (st == 2 ? 64 : st == 3 ? 128 : day(Store.str(p, "BeginDate")).compareTo(Store.today()) > 0 ? 16 : 32);
	}

	private List<JsonObject> children(String id) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : db.list("project")) {
			if (eq(p, "PID", id)) {
				l.add(p);
			}
		}
		return l;
	}

	private void dynamic(String projectId, String who, int type, String text) {
		JsonObject d = new JsonObject();
		d.addProperty("ProjectID", projectId);
		d.addProperty("OperatorID", who);
		d.addProperty("Operator", name(who));
		d.addProperty("Type", type);
		d.addProperty("Description", text);
		d.addProperty("Date", Store.today());
		d.addProperty("Time", Store.now().substring(11));
		db.put("dynamic", d);
	}

	private void projects() {
		on("SaveProject", r -> {
			JsonObject p = r.o("project");
			List<String> inf = r.ids("informers");
			p.add("informers", Store.arr(inf));
			if (Store.str(p, "OperatorID").isEmpty()) {
				p.addProperty("OperatorID", r.me());
			}
			if (Store.str(p, "EntID").isEmpty()) {
				p.addProperty("EntID", r.ent());
			}
			boolean isNew = db.get("project", Store.str(p, "ID")) == null;
			String id = db.put("project", p);
			for (JsonElement e : r.a("peripheral")) {
				JsonObject x = e.getAsJsonObject().deepCopy();
				x.addProperty("ProjectID", id);
				db.put("peripheral", x);
			}
			dynamic(id, r.me(), isNew ? 1 : 2, (isNew ? "创建了项目 " : "修改了项目 ") + Store.str(p, "Name"));
			List<String> to = new ArrayList<>(inf);
			to.add(Store.str(p, "ResponsibleID"));
			to.add(Store.str(p, "SupervisionID"));
			notify(to, r.me(), 20, id, name(r.me()) + " : " + Store.str(p, "Name"));
			return ri(id, r);
		});
		on("DeleteProject", delete("project", "id"));
		on("AbortProject,CompleteProject", r -> {
			JsonObject p = db.get("project", r.s("id"));
			if (p == null) {
				return err("项目不存在");
			}
			boolean done = r.method.equals("CompleteProject");
			p.addProperty("Status", done ? 2 : 3);
			p.addProperty("Reason", r.s("reason"));
			if (done) {
				p.addProperty("Progress", 100);
				p.addProperty("ActualFinishTime", Store.now());
			}
			dynamic(r.s("id"), r.s("eeId"), done ? 3 : 4, (done ? "完成了项目 " : "终止了项目 ") + r.s("reason"));
			return ri(r.s("id"), r);
		});
		on("GetProjectList,SearchProjectList", r -> {
			String me = r.me();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject p : db.list("project")) {
				boolean mine = eq(p, "OperatorID", me) || eq(p, "ResponsibleID", me) || eq(p, "SupervisionID", me) || Store.ids(p, "informers").contains(me);
				boolean search = r.method.startsWith("Search");
				boolean under = r.s("pid").isEmpty() || eq(p, "PID", r.s("pid"));
				// status is a mask of 1 not started, 2 under way, 4 completed, 8 aborted; 0 means all
				int f = projectFlags(p, me), mask = r.i("status", 0);
				int state = (f & 16) > 0 ? 1 : (f & 64) > 0 ? 4 : (f & 128) > 0 ? 8 : 2;
				if ((search ? eq(p, "EntID", r.ent()) : mine || !r.s("pid").isEmpty()) && under && Store.str(p, "Name").contains(decoded(r.s("name")))
						&& (mask <= 0 || (mask & state) > 0)
						&& (r.s("responId").isEmpty() || eq(p, "ResponsibleID", r.s("responId")))
						&& (r.s("superId").isEmpty() || eq(p, "SupervisionID", r.s("superId")))
						&& (r.s("creatorId").isEmpty() || eq(p, "OperatorID", r.s("creatorId")))) {
					JsonObject v = projectView(p);
					v.addProperty("F", projectFlags(p, me));
					l.add(v);
				}
			}
			return page(r, l, "Project");
		});
		on("GetProjectDetailById", r -> {
			String id = r.s("id");
			JsonObject p = db.get("project", id);
			if (p != null) {
				markRead(p, r.me());
			}
			JsonObject o = new JsonObject();
			o.add("ProjectDetail", p == null ? JsonNull.INSTANCE : Store.make("ProjectDetail", projectView(p)));
			o.addProperty("ChildProjectCount", children(id).size());
			o.addProperty("FilesCount", filesOf(id).size());
			o.addProperty("MeetingCount", find("meeting", r, by("ProjectID", "id")).size());
			o.addProperty("PeripheralCount", find("peripheral", r, by("ProjectID", "id")).size());
			o.addProperty("ProjectInformerCount", Store.ids(p, "informers").size());
			o.addProperty("ProjectTaskCount", find("task", r, by("projectID", "id")).size());
			return o;
		});
		on("GetProjectDetail_v2", r -> Store.make("ProjectDetail", projectView(db.get("project", r.s("id")))));
		on("GetChildProjectList", list("project", "ChildProject", by("PID", "projectId")));
		on("GetProjectTaskList", list("task", "ProjectTask", by("projectID", "projectId")));
		on("GetProjectTask", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject t : find("task", r, by("projectID", "id"))) {
				a.add(calTask(t, r.me()));
			}
			return a;
		});
		on("GetProjectMeetingListByProjectId", list("meeting", "ProjectMeeting", by("ProjectID", "projectId")));
		on("GetProjectMeetingList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : find("meeting", r, by("ProjectID", "projectID"))) {
				l.add(meetingView(m, r.me()));
			}
			return page(r, l, "MeetingMinutes");
		});
		on("GetProjectPeripheral", list("peripheral", "ExternalPersonnel", by("ProjectID", "projectId")));
		on("GetProjectInformerList", r -> Store.arr(Store.ids(db.get("project", r.s("projectId")), "informers")));
		on("GetProjectDynamicList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : find("dynamic", r, by("ProjectID", "projectId"))) {
				JsonObject v = d.deepCopy();
				v.addProperty("Face", facePath(emp(Store.str(d, "OperatorID"))));
				l.add(v);
			}
			Collections.reverse(l);
			return page(r, l, "ProjectDynamic");
		});
		on("GetEntRootProject", list("project", "EntProject", (p, r) -> eq(p, "EntID", r.ent()) && Store.str(p, "PID").isEmpty()));
		on("GetValidProjectByEntID", list("project", "ProjectOld", (p, r) -> eq(p, "EntID", r.ent()) && Store.num(p, "Status") < 2));
	}

	// ================= questions =================

	private JsonObject questionView(JsonObject q) {
		JsonObject c = q == null ? new JsonObject() : q.deepCopy();
		JsonObject cls = db.get("questionClass", Store.str(q, "ClassID"));
		c.addProperty("ClassName", Store.str(cls, "Name"));
		String resp = Store.str(q, "ResponsibleID").isEmpty() ? Store.str(cls, "ResponsibleID") : Store.str(q, "ResponsibleID");
		c.addProperty("ResponsibleID", resp);
		c.addProperty("ResponsibleName", name(resp));
		c.addProperty("Creator", name(Store.str(q, "EeID")));
		String taskId = "";
		for (JsonObject t : db.list("task")) {
			if (eq(t, "questionId", Store.str(q, "ID"))) {
				taskId = Store.str(t, "ID");
				c.addProperty("TaskTitle", Store.str(t, "name"));
			}
		}
		c.addProperty("TaskID", taskId);
		return c;
	}

	private void questions() {
		on("SaveQuestion", r -> {
			JsonObject q = r.o("questionRec");
			if (Store.str(q, "EeID").isEmpty()) {
				q.addProperty("EeID", r.me());
			}
			if (Store.str(q, "CreateTime").isEmpty()) {
				q.addProperty("CreateTime", Store.now());
			}
			if (db.get("question", Store.str(q, "ID")) == null && Store.str(q, "Status").isEmpty()) {
				q.addProperty("Status", 0); // a new report starts unresolved
			}
			String id = db.put("question", q);
			for (JsonElement e : r.a("fileList")) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				f.addProperty("RecID", id);
				if (Store.str(f, "UploaderID").isEmpty()) {
					f.addProperty("UploaderID", Store.str(f, "OperatorID"));
				}
				db.put("file", f);
			}
			notify(Collections.singletonList(Store.str(questionView(q), "ResponsibleID")), r.me(), 23, id, Store.str(q, "Descrtion"));
			return ri(id, r);
		});
		on("DeleteQuestion", delete("question", "questionId"));
		on("AnswerQuestionV2", r -> {
			JsonObject q = db.get("question", r.s("id", "questionId"));
			if (q != null) {
				q.addProperty("Result", r.s("result", "answer"));
				q.addProperty("Status", r.i("tag", 2)); // the status the answer screen gives: 2 solved, 3 ignored
				q.addProperty("AnswerTime", Store.now());
			}
			return ri(r.s("id", "questionId"), r);
		});
		on("QueryQuestionForRec", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject q : db.list("question")) {
				if (eq(q, "EeID", r.s("emId")) && Store.str(q, "Descrtion").contains(r.s("description"))) {
					l.add(questionView(q));
				}
			}
			Collections.reverse(l);
			return page(r, l, "QuestionRecItem");
		});
		on("QueryQuestions", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject q : db.list("question")) {
				JsonObject v = questionView(q);
				String resp = r.s("responsibleID", "currentUser");
				if ((resp.isEmpty() || eq(v, "ResponsibleID", resp)) && Store.str(q, "Descrtion").contains(r.s("name"))
						&& (r.s("Status").isEmpty() || r.s("Status").equals("-1") || eq(q, "Status", r.s("Status")))) {
					l.add(v);
				}
			}
			Collections.reverse(l);
			return page(r, l, "QuestionResponsible");
		});
		on("GetQuestionRecDetail", r -> Store.make("QuestionRecDetail", questionView(db.get("question", r.s("id")))));
		on("GetQuestionsByDayListID", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject q : find("question", r, by("RecID", "id"))) {
				l.add(questionView(q));
			}
			return Store.makeAll("QuestionList", l);
		});
		on("GetQuestionTaskId", r -> {
			// the question's task, or the id the task about to be written for it will take
			String t = Store.str(questionView(db.get("question", r.s("questionId"))), "TaskID");
			return t.isEmpty() ? Store.guid() : t;
		});
		on("GetQuestionClass", r -> {
			// the classes with their responsible person and how many issues each holds, as QuestionClassActivity lists them
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject q : find("questionClass", r, (c, x) -> eq(c, "EntID", r.ent()))) {
				JsonObject v = q.deepCopy();
				v.addProperty("RESPONSEPERSON", name(Store.str(q, "ResponsibleID")));
				v.addProperty("COUNT", find("question", r, (x, y) -> eq(x, "ClassID", Store.str(q, "ID"))).size());
				l.add(v);
			}
			return Store.makeAll("QuestionClass", l);
		});
	}

	// ================= key targets (work plans) =================

	private JsonObject targetView(JsonObject t) {
		JsonObject c = t == null ? new JsonObject() : t.deepCopy();
		JsonObject e = emp(Store.str(t, "EeID"));
		c.addProperty("Responseperson", Store.str(e, "Name"));
		c.addProperty("DeptID", Store.str(e, "DeptIdx"));
		c.addProperty("DeptName", e == null ? "" : deptName(e));
		c.addProperty("Supervision", name(Store.str(t, "SupervisionID")));
		c.addProperty("Auditor", name(Store.str(t, "AuditorID")));
		return c;
	}

	private Handler targets(final Match m) {
		return r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : db.list("keytarget")) {
				if (m.test(t, r)) {
					l.add(targetView(t));
				}
			}
			return page(r, l, "WorkPlanItemDetail");
		};
	}

	private void keyTargets() {
		on("SaveKeyTarget,SupervisionTarget,AuditKeyTargetById", r -> {
			JsonObject t = r.o("keyTarget");
			String id = Store.str(t, "ID").isEmpty() ? r.s("keytargetId", "id") : Store.str(t, "ID");
			if (!id.isEmpty()) {
				t.addProperty("ID", id);
			}
			if (db.get("keytarget", id) == null && Store.str(t, "EeID").isEmpty()) {
				t.addProperty("EeID", r.s("eeId").isEmpty() ? r.me() : r.s("eeId"));
			}
			if (db.get("keytarget", id) == null && Store.num(t, "Status") == 0) {
				// a new plan waits for its audit (8) when it names someone to audit it (the screen's audit person is
				// stored as AuditorID), else it is under way (1)
				t.addProperty("Status", Store.str(t, "AuditorID").isEmpty() ? 1 : 8);
			}
			if (!r.s("result").isEmpty()) {
				// an audit passes (1: the plan is under way, status 1) or fails (2: status 16, 审核未通过)
				int result = r.i("result", 0);
				t.addProperty(r.method.equals("SupervisionTarget") ? "Status" : "AuditStatus",
						r.method.equals("SupervisionTarget") && result == 2 ? 16 : result);
			}
			id = db.put("keytarget", t);
			for (JsonElement e : r.a("detailList")) {
				JsonObject d = e.getAsJsonObject().deepCopy();
				d.addProperty("KeyTargetID", id);
				db.put("keytargetItem", d);
			}
			JsonObject saved = db.get("keytarget", id);
			notify(java.util.Arrays.asList(Store.str(saved, "SupervisionID"), Store.str(saved, "AuditorID"), Store.str(saved, "EeID")), r.me(), -99, id,
					name(r.me()) + " 更新了工作计划");
			return ri(id, r);
		});
		on("GetTopTargetList", targets((t, r) -> eq(t, "EeID", r.s("operatorID"))));
		on("GetTargetListByTypeAndYear", targets((t, r) -> eq(t, "EeID", r.s("operatorID")) && (r.s("year").isEmpty() || eq(t, "YEAR", r.s("year")))
				&& (r.s("targetType").isEmpty() || r.s("targetType").equals("-1") || eq(t, "TargetType", r.s("targetType")))
				&& (r.s("targetStatus").isEmpty() || r.s("targetStatus").equals("-1") || eq(t, "Status", r.s("targetStatus")))));
		on("GetMyAuditKeyTarget", targets((t, r) -> eq(t, "AuditorID", r.s("auditorId", "supervisionId"))));
		on("GetMySupervisionKeyTarget", targets((t, r) -> eq(t, "SupervisionID", r.s("supervisionId", "auditorId"))));
		on("GetTargetDetail", r -> {
			JsonObject o = new JsonObject();
			o.add("detail", Store.make("WorkPlanDetail", targetView(db.get("keytarget", r.s("targetID")))));
			o.add("list", Store.makeAll("WorkPlanListItem", find("keytargetItem", r, by("KeyTargetID", "targetID"))));
			return o;
		});
		on("GetTargetDetailInfoByID", get("keytargetItem", "WorkPlanListItem", "targetDetailID"));
		// the older key-target screens (KeyTarget.asmx)
		Store.shape("KeyTarget", "ID,KEY_TARGET_CONTENT=KeyTargetContent,IS_SUBMIT:i=IsSubmit,BEGIN_DATE=BeginDate,END_DATE=EndDate,TARGET_TYPE:i=Type,type:i=Type");
		Store.shape("Supervision", "EE_ID=ID,NAME=Name,FACE=Face,GENDER:i=Gender");
		Store.shape("KeyTargetDetail", "BEGINDATE=BeginDate,ENDDATE=EndDate,KEYTARGETCONTENT=KeyTargetContent,ID,COMPLETIONSTATUS=CompletionStatus,SELFEVALUATION=SelfEvaluation");
		Store.shape("KeyTargetResult", "ID,KeyTargetDetailID,KeyResult,Expectation,Result");
		on("AddKeyTarget,AddKeyTargetDetail", r -> {
			JsonObject d = r.o(r.method.equals("AddKeyTarget") ? "detail" : "keyTargetDetail");
			if (r.method.equals("AddKeyTarget")) {
				d.addProperty("OperatorID", r.s("operatorID"));
				d.addProperty("Year", r.s("year"));
				d.addProperty("Index", r.s("index"));
				d.addProperty("Type", r.s("type"));
			}
			String id = db.put("oldKeyTarget", d);
			if (r.method.equals("AddKeyTargetDetail")) {
				// the edit screen sends the detail's whole result list again (without ids): it replaces the old one
				for (JsonObject x : find("oldKeyTargetResult", r, (x, q) -> eq(x, "KeyTargetDetailID", id))) {
					db.remove("oldKeyTargetResult", Store.str(x, "ID"));
				}
			}
			for (JsonElement e : r.a(r.method.equals("AddKeyTarget") ? "result" : "keyTargetResults")) {
				JsonObject x = e.getAsJsonObject().deepCopy();
				x.addProperty("KeyTargetDetailID", id);
				db.put("oldKeyTargetResult", x);
			}
			return ri(id, r);
		});
		on("GetKeyTarget", r -> {
			String asked = r.s("supervisionID").isEmpty() ? r.s("operatorID") : r.s("supervisionID");
			String who = asked.isEmpty() ? r.me() : asked; // my own list sends no operator: the token's user
			JsonObject o = new JsonObject();
			o.add("KeyTargetList", page(r, find("oldKeyTarget", r, (t, q) -> eq(t, "OperatorID", who) && (q.s("year").isEmpty() || eq(t, "Year", q.s("year")))),
					"KeyTarget"));
			o.add("SupervisionList", Store.makeAll("Supervision", find("emp", r, (e, q) -> eq(e, "SupervisorID", q.s("operatorID")))));
			return o;
		});
		on("GetKeyTargetDetail", r -> {
			JsonObject o = new JsonObject();
			o.add("KeyDetail", Store.make("KeyTargetDetail", db.get("oldKeyTarget", r.s("id"))));
			o.add("KeyTargetResults", Store.makeAll("KeyTargetResult", find("oldKeyTargetResult", r, by("KeyTargetDetailID", "id"))));
			return o;
		});
	}

	// ================= discussions (group chats) =================

	private void discussions() {
		on("AddDiscussions", r -> {
			JsonObject d = r.o("discuss");
			List<String> members = r.ids("memberIds");
			String op = Store.str(d, "OperatorID").isEmpty() ? r.me() : Store.str(d, "OperatorID");
			d.addProperty("OperatorID", op);
			d.addProperty("Operator", name(op));
			if (Store.str(d, "CreateTime").isEmpty()) {
				d.addProperty("CreateTime", Store.now());
			}
			if (!members.contains(op)) {
				members.add(0, op);
			}
			d.add("Members", Store.arr(members));
			if (Store.str(d, "EntID").isEmpty()) {
				d.addProperty("EntID", r.ent());
			}
			String id = db.put("discussion", d);
			notify(members, op, 14, id, name(op) + " 邀请您加入讨论组 " + Store.str(d, "Name"));
			return ri(id, r);
		});
		on("AddDiscussionMembers,RemoveDiscussMember,ExitDiscussions", r -> {
			JsonObject d = db.get("discussion", r.s("discussId"));
			if (d == null) {
				return err("讨论组不存在");
			}
			List<String> m = Store.ids(d, "Members");
			if (r.method.startsWith("Add")) {
				for (String id : r.ids("emIds")) {
					if (!m.contains(id)) {
						m.add(id);
					}
				}
			} else {
				m.removeAll(r.method.startsWith("Exit") ? Collections.singletonList(r.s("entEmId")) : r.ids("memberIds"));
			}
			d.add("Members", Store.arr(m));
			return ri(r.s("discussId"), r);
		});
		on("RemoveDiscussions", delete("discussion", "discussId"));
		on("UpDiscussName", set("discussion", "discussId", "Name", "@title"));
		on("GetDiscussionWithPaging", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : db.list("discussion")) {
				if (Store.ids(d, "Members").contains(r.s("entEmId")) && Store.str(d, "Name").contains(r.s("name"))) {
					l.add(d);
				}
			}
			return page(r, l, "Discussion");
		});
		on("GetDiscussionMembers,GetNewDiscussionMembers", r -> {
			JsonObject d = db.get("discussion", r.s("discussId"));
			List<String> ids = Store.ids(d, "Members");
			if (d == null) {
				for (JsonObject e : db.list("emp")) {
					if (Store.ids(e, "DeptIdx").contains(r.s("discussId")) && eq(e, "EntID", r.ent())) {
						ids.add(Store.str(e, "ID"));
					}
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("IsCreator", eq(d, "OperatorID", r.s("entEmId")));
			if (r.method.startsWith("GetNew")) {
				o.add("Members", Store.arr(ids));
			} else {
				JsonArray a = new JsonArray();
				for (String id : ids) {
					a.add(Store.make("Member", withFacePath(emp(id))));
				}
				o.add("Members", a);
			}
			return o;
		});
	}

	// ================= trajectories =================

	private void trajectories() {
		on("AddMoveTrajectory", r -> {
			String last = "";
			for (JsonElement e : r.a("moveTrajectory")) {
				JsonObject m = e.getAsJsonObject().deepCopy();
				if (Store.str(m, "EeID").isEmpty()) {
					m.addProperty("EeID", r.me());
				}
				// the app sends RecTime in Gson's default text: timed by the server then
				if (day(Store.str(m, "RecTime")).isEmpty()) {
					m.addProperty("RecTime", Store.now());
				}
				last = db.put("move", m);
			}
			return ri(last, r);
		});
		on("GetMoveTrajectoryByEeID,GetMoveTrajectoryByEeIDPagingShared", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : find("move", r, by("EeID", "eeID"))) {
				String t = Store.str(m, "RecTime", "Time");
				if ((r.s("beginTime").isEmpty() || t.compareTo(r.s("beginTime")) >= 0) && (r.s("endTime").isEmpty() || t.compareTo(r.s("endTime") + "~") <= 0)) {
					l.add(m);
				}
			}
			Collections.reverse(l);
			l.sort((a, b) -> Store.str(b, "RecTime").compareTo(Store.str(a, "RecTime"))); // newest first, as the history screen pages
			return page(r, l, "Trajectory");
		});
		on("GetMoveTrajectoryById", r -> {
			JsonObject m = db.get("move", r.s("moveTrajectoryId"));
			JsonObject ret = new JsonObject(), o = new JsonObject();
			ret.add("moveTrajectory", Store.make("MoveDetail", m));
			ret.add("normalFile", Store.makeAll("Files", filesOf(r.s("moveTrajectoryId"))));
			ret.add("voiceFile", Store.makeAll("VoiceRec", find("voice", r, by("RecID", "moveTrajectoryId"))));
			o.add("ReturnObject", ret);
			return o;
		});
	}

	// ================= customers (CRM) =================

	private JsonObject customerView(JsonObject c) {
		JsonObject v = c == null ? new JsonObject() : c.deepCopy();
		String id = Store.str(c, "ID");
		List<JsonObject> contacts = new ArrayList<>();
		for (JsonObject x : db.list("contact")) {
			if (eq(x, "CustomerID", id)) {
				contacts.add(x);
			}
		}
		if (!contacts.isEmpty()) {
			v.addProperty("ContactID", Store.str(contacts.get(0), "ID"));
			v.addProperty("ContactName", Store.str(contacts.get(0), "Contacts"));
		}
		int follows = 0;
		for (JsonObject f : db.list("follow")) {
			follows += eq(f, "baseCustomerID", id) ? 1 : 0;
		}
		v.addProperty("FollowCount", follows);
		for (String[] k : new String[][] { { "Level", "LevelID", "LevelName" }, { "Source", "SourceID", "SourceName" }, { "Kind", "KindID", "KindName" },
				{ "Heat", "HeatID", "HeatName" }, { "status", "StatusID", "StatusName" }, { "telSellStatus", "TelSellStatusID", "telSellStatusName" } }) {
			JsonObject d = db.get("dict", Store.str(c, k[1]));
			if (d != null) {
				v.addProperty(k[2], Store.str(d, "Name"));
			}
		}
		v.addProperty("CustomerManagerName", name(Store.str(c, "CustomerManagerID")));
		v.addProperty("EeName", name(Store.str(c, "EeID")));
		return v;
	}

	private List<JsonObject> customers(Req r, boolean enterprise) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : db.list("customer")) {
			if (Store.num(c, "IsEnterprise") == (enterprise ? 1 : 0) && eq(c, "EntID", r.ent()) && Store.str(c, "CustomerName").contains(r.s("name"))
					&& (!r.s("isMyCustomer").equals("1") || eq(c, "EeID", r.me()) || eq(c, "CustomerManagerID", r.me()))) {
				l.add(customerView(c));
			}
		}
		return l;
	}

	private JsonObject contactView(JsonObject x) {
		JsonObject v = x == null ? new JsonObject() : x.deepCopy();
		JsonObject c = db.get("customer", Store.str(x, "CustomerID"));
		v.addProperty("CustomerName", Store.str(c, "CustomerName"));
		v.addProperty("IsEnterprise", Store.num(c, "IsEnterprise"));
		int n = 0;
		for (JsonObject f : db.list("follow")) {
			n += eq(f, "ContacksID", Store.str(x, "ID")) ? 1 : 0;
		}
		v.addProperty("FollowCount", n);
		return v;
	}

	private String saveCustomer(Req r, boolean enterprise) {
		JsonObject b = r.o("baseCustomer");
		if (b.entrySet().isEmpty()) {
			return "";
		}
		for (Map.Entry<String, JsonElement> e : r.o("customer").entrySet()) {
			if (!e.getKey().equals("ID")) {
				b.add(e.getKey(), e.getValue());
			}
		}
		if (db.get("customer", Store.str(b, "ID")) == null) {
			b.addProperty("IsEnterprise", enterprise ? 1 : 0);
			b.addProperty("EntID", r.ent());
			if (Store.str(b, "EeID").isEmpty()) {
				b.addProperty("EeID", r.s("eeID"));
			}
		}
		b.add("projectIDs", Store.arr(r.ids("projectIDs")));
		b.addProperty("participants", r.s("participants"));
		return db.put("customer", b);
	}

	private void customers() {
		on("SaveEnterpriseCustomer,AddEntCustomer,AddPersonCustomer", r -> {
			String id = saveCustomer(r, !r.method.equals("AddPersonCustomer"));
			JsonElement cs = r.j("customerContacts");
			for (JsonElement e : cs.isJsonArray() ? cs.getAsJsonArray() : new JsonArray()) {
				JsonObject x = e.getAsJsonObject().deepCopy();
				x.addProperty("CustomerID", id);
				db.put("contact", x);
			}
			if (cs.isJsonObject()) {
				JsonObject x = cs.getAsJsonObject().deepCopy();
				x.addProperty("CustomerID", id);
				db.put("contact", x);
			}
			return ri(id, r);
		});
		on("SaveCustomerContacts,SaveEnterpriseCustomerContact", r -> {
			JsonObject x = r.o("customerContacts");
			String cid = saveCustomer(r, r.s("isFromEnterpriseCustomer").matches("1|true"));
			if (!cid.isEmpty() && Store.str(x, "CustomerID").isEmpty()) {
				x.addProperty("CustomerID", cid);
			}
			if (!cid.isEmpty() && Store.str(x, "Tel1").isEmpty()) {
				// a personal customer is its own contact: its name and phone
				x.addProperty("Tel1", Store.str(r.o("baseCustomer"), "Tel"));
				x.addProperty("Contacts", Store.str(r.o("baseCustomer"), "CustomerName"));
			}
			return ri(db.put("contact", x), r);
		});
		on("ChangePersonalCustomerToEnterpriseCustomer", r -> {
			JsonObject c = db.get("customer", Store.str(db.get("contact", r.s("customerContactsID")), "CustomerID"));
			if (c == null) {
				return err("客户不存在");
			}
			c.addProperty("IsEnterprise", 1);
			return ri(Store.str(c, "ID"), r);
		});
		on("SaveCustomerFollow,AddCustomerFollow", r -> {
			JsonObject f = r.o("customerFollow");
			for (String k : new String[] { "baseCustomerID", "taskExecuteID", "execDate", "telSellStatusID", "statusID", "intentionProductIDs" }) {
				f.addProperty(k, r.s(k));
			}
			JsonObject x = db.get("contact", Store.str(f, "ContacksID"));
			f.addProperty("ContactsName", Store.str(x, "Contacts"));
			f.addProperty("CustomerName", Store.str(db.get("customer", r.s("baseCustomerID")), "CustomerName"));
			f.addProperty("Follower", r.s("eeName").isEmpty() ? name(r.me()) : r.s("eeName"));
			f.addProperty("FollowerID", r.s("eeID"));
			// FollowWay adds up the codes (bits) of the ways chosen; the name lists them
			StringBuilder way = new StringBuilder();
			for (JsonObject d : db.list("dict")) {
				if (eq(d, "Type", "followWay") && (Store.num(f, "FollowWay") & Store.num(d, "Code")) != 0) {
					way.append(way.length() > 0 ? "," : "").append(Store.str(d, "Name"));
				}
			}
			f.addProperty("FollowWayName", way.toString());
			JsonObject c = db.get("customer", r.s("baseCustomerID"));
			if (c != null) {
				if (!r.s("statusID").isEmpty()) {
					c.addProperty("StatusID", r.s("statusID"));
				}
				if (!r.s("telSellStatusID").isEmpty()) {
					c.addProperty("TelSellStatusID", r.s("telSellStatusID"));
				}
			}
			String id = db.put("follow", f);
			JsonObject o = ri(id, r);
			JsonObject ro = new JsonObject();
			ro.add("CustomerFollow", Store.make("CustomerFollow", f));
			o.add("ReturnObject", ro);
			return o;
		});
		on("GetEnterpriseCustomer,GetPersonalCustomer", r -> page(r, customers(r, r.method.contains("Enterprise")), "NewCRMCustomerItem"));
		on("GetEntCustomer", r -> page(r, customers(r, true), "CustomerItem"));
		on("GetCustomerContacts,GetEnterpriseCustomerContacts", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : db.list("contact")) {
				JsonObject v = contactView(x);
				JsonObject c = db.get("customer", Store.str(x, "CustomerID"));
				if ((r.s("baseCustomerID").isEmpty() || eq(x, "CustomerID", r.s("baseCustomerID"))) && (c == null || eq(c, "EntID", r.ent()))
						&& (Store.str(x, "Contacts") + Store.str(v, "CustomerName")).contains(r.s("name"))) {
					l.add(v);
				}
			}
			return page(r, l, r.method.contains("Enterprise") ? "CustomerContactsItem" : "NewCRMContactItem");
		});
		on("GetCustomerFollow,GetCustomerFollowForContacts,GetCustomerFollowByConditionsWithPaging,GetFollowListByExecuteId", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : db.list("follow")) {
				if ((r.s("baseCustomerID").isEmpty() || eq(f, "baseCustomerID", r.s("baseCustomerID")))
						&& (r.s("contactsID").isEmpty() || eq(f, "ContacksID", r.s("contactsID")))
						&& (r.s("executeId").isEmpty() || eq(f, "taskExecuteID", r.s("executeId")))
						&& (Store.str(f, "CustomerName") + Store.str(f, "ContactsName")).contains(r.s("name"))) {
					JsonObject v = f.deepCopy();
					v.addProperty("IsEnterprise", Store.num(db.get("customer", Store.str(f, "baseCustomerID")), "IsEnterprise"));
					v.addProperty("IS_EDITOR", eq(f, "FollowerID", r.me()));
					for (JsonObject rec : db.list("voice")) {
						if (eq(rec, "RecID", Store.str(f, "ID")) && Store.str(rec, "CallRec").equals("true")) {
							v.addProperty("CallRecFileID", Store.str(rec, "FileID"));
						}
					}
					l.add(v);
				}
			}
			Collections.reverse(l);
			JsonArray out = page(r, l, "CustomerFollowItem");
			for (JsonElement e : out) {
				if (Store.str(e.getAsJsonObject(), "FID").isEmpty()) {
					e.getAsJsonObject().add("FID", JsonNull.INSTANCE); // no uploaded call recording
				}
			}
			return out;
		});
		on("GetEnterpriseCustomerByID", r -> {
			JsonObject c = customerView(db.get("customer", r.s("id")));
			JsonObject o = new JsonObject();
			o.add("BaseCustomer", Store.make("BaseCustomer", c));
			o.add("Customer", Store.make("CrmCustomer", c));
			o.add("CustomerContacts", Store.makeAll("CustomerContacts", find("contact", r, by("CustomerID", "id"))));
			o.add("Projects", projectsOf(c));
			return o;
		});
		on("GetCustomerContactsByID", r -> {
			JsonObject x = db.get("contact", r.s("id"));
			// the personal-customer list asks by its customer's id: that customer's contact
			for (JsonObject y : x == null ? db.list("contact") : new ArrayList<JsonObject>()) {
				x = x == null && eq(y, "CustomerID", r.s("id")) ? y : x;
			}
			JsonObject o = Store.make("CustomerContacts", x);
			JsonObject c = customerView(db.get("customer", Store.str(x, "CustomerID")));
			o.add("BaseCustomer", Store.make("BaseCustomer", c));
			o.add("CustomerContacts", Store.make("CustomerContacts", x));
			o.add("Projects", projectsOf(c));
			return o;
		});
		on("GetCustomerContactsByIDA", r -> Store.make("ContactsDetail", contactView(db.get("contact", r.s("contactsID")))));
		on("GetCustomerFollowInfoByFollowID,GetCustomerFollowDetail", r -> {
			JsonObject f = db.get("follow", r.s("followID"));
			JsonObject o = new JsonObject();
			o.add("BaseCustomer", Store.make("NewFollowBaseCus", customerView(db.get("customer", Store.str(f, "baseCustomerID")))));
			JsonObject fv = f == null ? new JsonObject() : f.deepCopy();
			fv.addProperty("FollowWayValue", Store.num(f, "FollowWay"));
			fv.addProperty("FollowWay", Store.str(f, "FollowWayName"));
			o.add("CustomerFollow", Store.make("NewCustomerFollow", fv));
			List<JsonObject> voices = new ArrayList<>(), calls = new ArrayList<>();
			for (JsonObject v : find("voice", r, by("RecID", "followID"))) {
				(Store.str(v, "CallRec").equals("true") ? calls : voices).add(v);
			}
			o.add("VoiceRecs", Store.makeAll("NewVoiceRec", voices));
			o.add("CustomerCallRec", calls.isEmpty() ? JsonNull.INSTANCE : Store.make("NewVoiceRec", calls.get(calls.size() - 1)));
			return o;
		});
		on("GetPropertyValue", r -> {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "Level", "Source", "Kind", "Heat" }) {
				o.add(k, Store.makeAll("IdName", find("dict", r, (d, q) -> eq(d, "Type", k))));
			}
			return o;
		});
		on("GetCustomerDictStatus", list("dict", "DictStatus", by("Type", "type")));
		on("GetCustomerFollowWay", list("dict", "FollowWay", (d, r) -> eq(d, "Type", "followWay")));
		on("GetCustomerStatus", r -> Store.make("CustomerSellStatus", customerView(db.get("customer", r.s("id")))));
		on("CustomerStock,CustomerFrozen", r -> stat(r, "EeID", true));
		on("SalesStatusStatistic", r -> stat(r, "StatusID", false));
		on("TeleSalesCustomerContactForTellSale", r -> {
			Map<String, JsonObject> rows = new LinkedHashMap<>(); // one row per (employee, tele-sales status)
			for (JsonObject c : db.list("customer")) {
				if (eq(c, "EntID", r.ent())) {
					String ee = Store.str(c, "EeID"), st = Store.str(c, "TelSellStatusID");
					JsonObject x = rows.get(ee + "/" + st);
					if (x == null) {
						rows.put(ee + "/" + st, x = new JsonObject());
						x.addProperty("MANAGERID", ee);
						x.addProperty("MANAGER_NAME", name(ee));
						x.addProperty("STATUSID", st);
						x.addProperty("STATUS", Store.str(db.get("dict", st), "Name"));
						x.addProperty("COUNT", 0);
					}
					x.addProperty("COUNT", x.get("COUNT").getAsInt() + 1);
				}
			}
			JsonArray a = new JsonArray();
			rows.values().forEach(a::add);
			return a;
		});
		on("GetFrozenCustomerWithPaing,GetSalesStockCustomerWithPaging,GetSalesStatusCustomerWithPaging,GetTeleSalesCustomerWithPaging,GetMaintenanceDetailInfo",
				r -> {
					List<JsonObject> l = new ArrayList<>();
					for (JsonObject c : db.list("customer")) {
						if (eq(c, "EntID", r.ent()) && (r.ids("eeIDs").isEmpty() || r.ids("eeIDs").contains(Store.str(c, "EeID")))
								&& (r.s("status").isEmpty() || eq(c, "StatusID", r.s("status")))
								&& (r.ids("statusIDs").isEmpty() || r.ids("statusIDs").contains(Store.str(c, "TelSellStatusID")))) {
							l.add(customerView(c));
						}
					}
					return page(r, l, "CustomerBrief");
				});
	}

	private JsonArray projectsOf(JsonObject c) {
		JsonArray a = new JsonArray();
		for (String id : Store.ids(c, "projectIDs")) {
			a.add(Store.make("ProjectOld", db.get("project", id)));
		}
		return a;
	}

	/** Customer counts grouped by one field (employee or status), with their share of the total. */
	private JsonArray stat(Req r, String field, boolean byEmployee) {
		Map<String, Integer> n = new LinkedHashMap<>();
		int total = 0;
		for (JsonObject c : db.list("customer")) {
			if (eq(c, "EntID", r.ent())) {
				String k = Store.str(c, field);
				n.put(k, (n.containsKey(k) ? n.get(k) : 0) + 1);
				total++;
			}
		}
		JsonArray a = new JsonArray();
		for (Map.Entry<String, Integer> e : n.entrySet()) {
			JsonObject x = new JsonObject();
			x.addProperty("Key", e.getKey());
			x.addProperty("Name", byEmployee ? name(e.getKey()) : Store.str(db.get("dict", e.getKey()), "Name"));
			x.addProperty("Count", e.getValue());
			x.addProperty("Percent", e.getValue() * 100.0 / total);
			a.add(Store.make("StatCount", x));
		}
		return a;
	}

	// ================= day lists and routine tasks =================

	private JsonObject dayList(String ee, String date) {
		for (JsonObject d : db.list("daylist")) {
			if (eq(d, "ExecutorID", ee) && day(Store.str(d, "ExecDate")).equals(day(date))) {
				return d;
			}
		}
		return null;
	}

	private List<JsonObject> routine(String ee) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject t : db.list("routine")) {
			if (Store.ids(t, "Executors").contains(ee)) {
				l.add(t);
			}
		}
		return l;
	}

	private JsonObject dayListDetail(JsonObject d, Req r) {
		JsonObject v = d == null ? new JsonObject() : d.deepCopy();
		v.addProperty("ExecutorName", name(Store.str(d, "ExecutorID")));
		v.addProperty("SupervisionName", name(Store.str(d, "SupervisionID")));
		JsonObject o = new JsonObject();
		o.add("DayList", Store.make("DayListV2", v));
		JsonArray tasks = Store.makeAll("DayListTask", ctes(Store.str(d, "ID")));
		for (JsonElement e : tasks) {
			// a task with no standard item carries none: the detail screen opens a row by STDITEM == null
			if (Store.str(e.getAsJsonObject(), "STDITEM").isEmpty()) {
				e.getAsJsonObject().add("STDITEM", JsonNull.INSTANCE);
			}
		}
		o.add("TaskList", tasks);
		o.addProperty("FilesCount", filesOf(Store.str(d, "ID")).size());
		return o;
	}

	private List<JsonObject> ctes(String dayListId) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject x : db.list("cte")) {
			if (eq(x, "DayListID", dayListId)) {
				JsonObject c = x.deepCopy();
				JsonObject t = db.get("routine", Store.str(x, "TaskID"));
				c.addProperty("Title", Store.str(t, "Name"));
				c.addProperty("TaskType", Store.num(t, "TaskType"));
				c.addProperty("ExecutorName", name(Store.str(x, "ExectutorID")));
				// the row's kind (0x01 curing, 0x02 post, 0x04 started a workflow, 0x08 a later workflow step) and whether it was checked
				c.addProperty("F", Store.num(t, "TaskType") == 2 ? 0x02 : 0x01);
				c.addProperty("Status", Store.num(x, "SuperviseStatus"));
				JsonObject n = db.get("flownode", Store.str(x, "TaskID"));
				if (n != null) {
					JsonObject run = db.get("flowrun", Store.str(db.get("flowstep", Store.str(x, "ID")), "MasterID"));
					c.addProperty("Title", Store.str(n, "Name"));
					c.addProperty("FN", Store.str(run, "FlowName"));
					c.addProperty("MASTERID", Store.str(run, "ID"));
					c.addProperty("FLOWNAME_ID", Store.str(run, "FlowId"));
					c.addProperty("F", Store.num(n, "First") == 1 ? 0x04 : 0x08);
				}
				l.add(c);
			}
		}
		return l;
	}

	/** One executor's step of a workflow run done: the first starts the run; the next step's executors get it as pending. */
	private void flowStep(Req r, String ee, JsonObject cte) {
		JsonObject node = db.get("flownode", Store.str(cte, "NodeId"));
		JsonObject run;
		if (r.method.equals("CommitFirstNode")) {
			run = new JsonObject();
			run.addProperty("FlowId", Store.str(node, "FlowId"));
			run.addProperty("FlowName", Store.str(node, "FlowName"));
			run.addProperty("Title", r.s("title"));
			run.addProperty("Remark", r.s("detailRemark"));
			run.addProperty("StartorID", ee);
			run.addProperty("CreateTime", Store.now());
			db.put("flowrun", run);
		} else {
			JsonObject mine = null;
			for (JsonObject f : db.list("flowstep")) {
				if (eq(f, "ExecutorId", ee) && eq(f, "NodeId", Store.str(cte, "NodeId")) && Store.num(f, "State") == 1) {
					mine = f;
				}
			}
			if (mine == null) {
				return;
			}
			db.remove("flowstep", Store.str(mine, "ID"));
			run = db.get("flowrun", Store.str(mine, "MasterID"));
		}
		String master = Store.str(run, "ID");
		JsonObject done = new JsonObject();
		done.addProperty("ID", Store.str(cte, "ID"));
		done.addProperty("MasterID", master);
		done.addProperty("NodeId", Store.str(cte, "NodeId"));
		done.addProperty("ExecutorId", ee);
		done.addProperty("Remark", Store.str(cte, "Remark"));
		done.addProperty("State", 2);
		done.addProperty("DoneTime", Store.now());
		db.put("flowstep", done);
		JsonObject next = db.get("flownode", Store.str(node, "NextNodeID"));
		List<String> to = next == null ? new ArrayList<String>() : r.ids("nextNodeExecutors");
		for (String x : to) {
			JsonObject p = new JsonObject();
			p.addProperty("MasterID", master);
			p.addProperty("RunFlowchartID", master);
			p.addProperty("NodeId", Store.str(next, "ID"));
			p.addProperty("TaskId", Store.str(next, "ID"));
			p.addProperty("Name", Store.str(next, "Name"));
			p.addProperty("FlowId", Store.str(run, "FlowId"));
			p.addProperty("FlowName", Store.str(run, "FlowName"));
			p.addProperty("Title", Store.str(run, "Title"));
			p.addProperty("Remark", Store.str(run, "Remark"));
			p.addProperty("TaskType", 3);
			p.addProperty("ExecutorId", x);
			p.addProperty("Status", "pending");
			p.addProperty("IsFinalNode", Store.num(next, "Final"));
			p.addProperty("PrevOperators", name(ee));
			p.addProperty("PrevOperatorIds", ee);
			p.addProperty("PrevRunRecIds", Store.str(done, "ID"));
			p.addProperty("State", 1);
			p.addProperty("RunNodeId", db.put("flowstep", p));
		}
		boolean over = to.isEmpty();
		run.addProperty("State", over ? 2 : 1);
		run.addProperty("Status", over ? "已完成" : "进行中");
	}

	private void dayLists() {
		on("CommitDayListPatch,CommitFirstNode,CommitPendingTask,CommitCuringTask,CommitSuperviseTask,CommitSuperviseDayList", r -> {
			JsonObject d = r.o(r.s("pdl").isEmpty() ? "DayList" : "pdl");
			String ee = r.s("operatorID", "eeID");
			if (r.method.equals("CommitSuperviseTask")) {
				// the checker's remark on single executions: it touches no day list
				for (JsonElement e : r.a("ctes")) {
					JsonObject x = e.getAsJsonObject().deepCopy();
					x.addProperty("SuperviseStatus", 1);
					x.addProperty("SupervisorID", ee);
					db.put("cte", x);
				}
				return ri(ee, r);
			}
			if (r.method.contains("Supervise")) {
				JsonObject old = db.get("daylist", Store.str(d, "ID"));
				JsonObject review = new JsonObject();
				for (String k : new String[] { "ID", "FinishEvaluation", "ResultScore" }) {
					if (Store.field(d, k) != null) {
						review.add(k, Store.field(d, k));
					}
				}
				d = review;
				d.addProperty("SuperviseStatus", 1);
				d.addProperty("SupervisionID", old == null ? ee : Store.str(old, "SupervisionID"));
			} else {
				if (Store.str(d, "ExecutorID").isEmpty()) {
					d.addProperty("ExecutorID", ee);
				}
				// one day list per person and day: a list the server already holds for that day takes the executions
				JsonObject same = dayList(Store.str(d, "ExecutorID"), Store.str(d, "ExecDate"));
				if (same != null && db.get("daylist", Store.str(d, "ID")) == null) {
					d.addProperty("ID", Store.str(same, "ID"));
				}
			}
			if (r.method.equals("CommitDayListPatch")) {
				d.addProperty("Status", 1);
				d.add("informers", Store.arr(r.ids("informers")));
				if (Store.str(d, "SupervisionID").isEmpty()) {
					d.addProperty("SupervisionID", Store.str(emp(ee), "SupervisorID"));
				}
			}
			String id = d.entrySet().isEmpty() ? "" : db.put("daylist", d);
			List<String> taskIds = r.ids("taskIds");
			for (JsonElement e : r.a("ctes")) {
				JsonObject x = e.getAsJsonObject().deepCopy();
				x.addProperty("DayListID", id);
				boolean stored = db.get("cte", Store.str(x, "ID")) != null; // an execution already stored keeps its task and executor
				if (Store.str(x, "TaskID").isEmpty() && !taskIds.isEmpty()) {
					// CommitCuringTask names the routine task beside the execution, one id per execution
					x.addProperty("TaskID", taskIds.remove(0));
				}
				if (Store.str(x, "TaskID").isEmpty() && db.get("routine", Store.str(x, "ID")) != null) {
					// a routine task not yet executed that day comes with the task's own id: a new execution of it
					x.addProperty("TaskID", Store.str(x, "ID"));
					x.addProperty("ID", Store.guid());
				}
				if (Store.str(x, "TaskID").isEmpty() && !stored) {
					x.addProperty("TaskID", Store.str(x, "NodeId"));
				}
				if (Store.str(x, "ExectutorID").isEmpty() && !stored) {
					x.addProperty("ExectutorID", ee);
				}
				db.put("cte", x);
				if (r.method.equals("CommitFirstNode") || r.method.equals("CommitPendingTask")) {
					flowStep(r, ee, x);
				}
			}
			if (r.method.equals("CommitDayListPatch")) {
				List<String> to = new ArrayList<>(r.ids("informers"));
				to.add(Store.str(db.get("daylist", id), "SupervisionID"));
				notify(to, ee, 24, id, name(ee) + " 提交了日报 " + day(Store.str(d, "ExecDate")));
			}
			return ri(id, r);
		});
		on("GetDayListInfo", r -> {
			JsonObject d = dayList(r.s("eeID"), r.s("execDate"));
			JsonObject e = emp(r.s("eeID"));
			JsonObject o = new JsonObject();
			JsonObject dl = d == null ? new JsonObject() : d.deepCopy();
			if (d == null) {
				dl.addProperty("ExecutorID", r.s("eeID"));
				dl.addProperty("ExecDate", r.s("execDate"));
				dl.addProperty("SupervisionID", Store.str(e, "SupervisorID"));
			}
			dl.addProperty("SupervisionName", name(Store.str(dl, "SupervisionID")));
			o.add("DayList", Store.make("DayList", dl));
			JsonObject sup = new JsonObject();
			if (!Store.str(dl, "SupervisionID").isEmpty()) { // without a checker the screen asks for one
				sup.addProperty("SUPERVISION_ID", Store.str(dl, "SupervisionID"));
				sup.addProperty("SUPERVISION_NAME", name(Store.str(dl, "SupervisionID")));
			}
			o.add("Super", sup);
			List<JsonObject> te = new ArrayList<>();
			for (JsonObject t : routine(r.s("eeID"))) {
				JsonObject x = t.deepCopy();
				x.addProperty("TaskID", Store.str(t, "ID"));
				x.addProperty("Title", Store.str(t, "Name"));
				x.addProperty("ExecDate", day(r.s("execDate")));
				for (JsonObject c : ctes(Store.str(d, "ID"))) {
					if (eq(c, "TaskID", Store.str(t, "ID"))) {
						x.addProperty("ID", Store.str(c, "ID"));
						x.addProperty("Remark", Store.str(c, "Remark"));
						x.addProperty("ActualFinishTime", Store.str(c, "ActualFinishTime"));
					}
				}
				x.addProperty("F", Store.num(t, "TaskType") == 2 ? 0x02 : 0x01);
				te.add(x);
			}
			for (JsonObject f : db.list("flowstep")) {
				// workflow steps this employee did that day (0x04 started the run, 0x08 a later step)
				JsonObject run = db.get("flowrun", Store.str(f, "MasterID"));
				JsonObject n = db.get("flownode", Store.str(f, "NodeId"));
				if (eq(f, "ExecutorId", r.s("eeID")) && Store.num(f, "State") == 2 && day(Store.str(f, "DoneTime")).equals(day(r.s("execDate")))) {
					JsonObject x = f.deepCopy();
					x.addProperty("TaskID", Store.str(f, "NodeId"));
					x.addProperty("MASTERID", Store.str(f, "MasterID"));
					x.addProperty("Title", Store.str(run, "Title"));
					x.addProperty("FN", Store.str(run, "FlowName"));
					x.addProperty("FLOWNAME_ID", Store.str(run, "FlowId"));
					x.addProperty("ExecDate", day(r.s("execDate")));
					x.addProperty("F", Store.num(n, "First") == 1 ? 0x04 : 0x08);
					te.add(x);
				}
			}
			o.add("TaskExecute", Store.makeAll("TaskExecute", te));
			List<String> inf = Store.ids(d, "informers");
			o.add("InformerIDs", Store.arr(inf));
			JsonArray names = new JsonArray();
			for (String id : inf) {
				names.add(name(id));
			}
			o.add("InformerNames", names);
			return o;
		});
		on("GetCompleteDayListInfoWithPage", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : find("daylist", r, by("ExecutorID", "eeID"))) {
				if (inRange(day(Store.str(d, "ExecDate")), r.s("startExecDate"), r.s("endExecDate"))) {
					JsonObject v = d.deepCopy();
					v.addProperty("SupervisionName", name(Store.str(d, "SupervisionID")));
					v.add("TaskList", Store.makeAll("DayListTask", ctes(Store.str(d, "ID"))));
					l.add(v);
				}
			}
			Collections.reverse(l);
			JsonArray out = page(r, l, "CompleteDaylist");
			for (JsonElement e : out) {
				e.getAsJsonObject().add("DayList", new JsonObject());
			}
			return out;
		});
		on("GetSuperviseDayList,GetInformerDayList", r -> {
			boolean sup = r.method.contains("Supervise");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : db.list("daylist")) {
				if ((sup ? eq(d, "SupervisionID", r.s("eeID")) : Store.ids(d, "informers").contains(r.s("eeID")))
						&& inRange(day(Store.str(d, "ExecDate")), day(r.s("startExecDate")), day(r.s("endExecDate")))) {
					JsonObject v = d.deepCopy();
					v.addProperty("ExecutorName", name(Store.str(d, "ExecutorID")));
					v.addProperty("Face", facePath(emp(Store.str(d, "ExecutorID"))));
					v.addProperty("Count", ctes(Store.str(d, "ID")).size());
					v.addProperty("St", Store.num(d, "SuperviseStatus") == 1 ? "已检查" : "未检查");
					v.addProperty("IsRead", Store.ids(d, "readers").contains(r.s("eeID")));
					l.add(v);
				}
			}
			return page(r, l, sup ? "SuperviseDayList" : "InformerDayList");
		});
		on("GetDayListForExecutor,GetDayListForInformer,GetDayListForSupervise", r -> dayListDetail(db.get("daylist", r.s("id")), r));
		on("GetCuringTaskByExecDate_v2", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : routine(r.s("eeID"))) {
				if (Store.num(t, "TaskType") != 2) {
					JsonObject x = t.deepCopy();
					x.addProperty("ExecDate", day(r.s("execDate")));
					l.add(x);
				}
			}
			return Store.makeAll("CuringTaskV2", l);
		});
		on("GetPostTaskByExecDate_v2", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : routine(r.s("eeID"))) {
				if (Store.num(t, "TaskType") == 2) {
					l.add(t);
				}
			}
			return Store.makeAll("PostTask", l);
		});
		on("GetTaskList", r -> {
			JsonObject o = new JsonObject();
			JsonArray cur = new JsonArray(), post = new JsonArray();
			for (JsonObject t : routine(r.s("emId"))) {
				JsonObject x = t.deepCopy();
				x.addProperty("SupervisionName", name(Store.str(t, "SupervisionID")));
				x.addProperty("ExecutorNames", names(Store.ids(t, "Executors")));
				(Store.num(t, "TaskType") == 2 ? post : cur).add(Store.make("StdTask", x));
			}
			o.add("CuringTask", cur);
			o.add("PostTask", post);
			return o;
		});
		on("GetTaskDetail_v2,GetTaskDetailByNodeID", r -> Store.make("TaskDetail", db.get("routine", r.s("id", "nodeID"))));
		on("GetCuringTaskBasicInfo", r -> {
			JsonObject t = db.get("routine", r.s("taskID"));
			JsonObject n = db.get("flownode", r.s("taskID"));
			JsonObject v = t != null ? t.deepCopy() : n != null ? n.deepCopy() : new JsonObject();
			v.addProperty("SupervisionName", t != null ? name(Store.str(t, "SupervisionID")) : names(Store.ids(n, "Executors")));
			return Store.make("CuringTaskDetail", v);
		});
		on("GetCuringTaskDetail_V2", r -> {
			JsonObject t = db.get("routine", r.s("id"));
			JsonObject v = t == null ? new JsonObject() : t.deepCopy();
			List<JsonObject> ex = new ArrayList<>();
			for (JsonObject c : db.list("cte")) {
				if (eq(c, "TaskID", r.s("id"))) {
					JsonObject x = c.deepCopy();
					x.addProperty("ExecutorName", name(Store.str(c, "ExectutorID")));
					ex.add(x);
				}
			}
			v.add("Exectues", Store.makeAll("Exectue", ex));
			v.addProperty("ExecuteId", r.s("executeID"));
			v.addProperty("FilesCount", filesOf(r.s("id")).size() + filesOf(r.s("executeID")).size());
			v.addProperty("IsSupervise", eq(t, "SupervisionID", r.s("eeID", "eeid")) ? 1 : 0);
			JsonObject cd = db.get("cte", r.s("executeID"));
			JsonObject cdv = cd == null ? new JsonObject() : cd.deepCopy();
			cdv.addProperty("Opeator", name(Store.str(cd, "ExectutorID")));
			cdv.addProperty("SuperName", name(Store.str(t, "SupervisionID")));
			v.add("CommitDetail", cdv);
			return Store.make("TaskDetailVo", v);
		});
		on("GetCuringTaskExecRecordByEeID", r -> {
			List<JsonObject> ex = new ArrayList<>();
			for (JsonObject c : db.list("cte")) {
				if (eq(c, "TaskID", r.s("taskID")) && eq(c, "ExectutorID", r.s("eeID"))) {
					ex.add(c);
				}
			}
			JsonObject o = Store.make("Exectue", ex.isEmpty() ? null : ex.get(0));
			o.addProperty("NAME", name(r.s("eeID")));
			o.add("Exectues", Store.makeAll("Exectue", ex));
			return o;
		});
		on("GetCuringTaskHs", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : db.list("cte")) {
				JsonObject t = db.get("routine", Store.str(c, "TaskID"));
				if (t != null && eq(c, "ExectutorID", r.s("emId")) && inRange(day(Store.str(c, "ExecDate")), r.s("startDate"), r.s("endDate"))) {
					JsonObject x = c.deepCopy();
					x.addProperty("Title", Store.str(t, "Name"));
					x.addProperty("TaskType", Store.num(t, "TaskType"));
					x.addProperty("Status", 1);
					l.add(x);
				}
			}
			return page(r, l, "CuringTask");
		});
		on("GetFlowTaskDetailByExecDate,GetFlowTaskNodeDetail", r -> {
			JsonObject t = db.get("routine", r.s("taskId"));
			t = t != null ? t : db.get("flownode", r.s("nodeId", "taskId"));
			JsonObject v = t == null ? new JsonObject() : t.deepCopy();
			v.addProperty("ExecuteId", r.s("executeId"));
			v.addProperty("runNodeExecuteId", r.s("runNodeExecuteId"));
			v.addProperty("SupervisionName", name(Store.str(t, "SupervisionID")));
			v.addProperty("FilesCount", filesOf(r.s("taskId")).size());
			return Store.make("NewCuringTaskDetail", v);
		});
		on("GetNextTaskNodeExecutors", r -> {
			JsonObject t = db.get("routine", r.s("nodeID"));
			t = t != null ? t : db.get("flownode", r.s("nodeID"));
			JsonArray a = new JsonArray();
			for (String id : Store.ids(t, "NextExecutors")) {
				a.add(Store.make("NextExecutor", emp(id)));
			}
			return a;
		});
		// workflows: the steps are seeded ("flownode"); a run ("flowrun") starts with CommitFirstNode and each of its
		// steps ("flowstep", State 1 running / 2 done) is one executor's turn, moved on by CommitPendingTask
		on("GetFirstNodeListByExecDate", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject n : db.list("flownode")) {
				if (Store.num(n, "First") == 1 && Store.ids(n, "Executors").contains(r.s("eeID"))) {
					JsonObject x = n.deepCopy();
					x.addProperty("NodeId", Store.str(n, "ID"));
					x.addProperty("TaskId", Store.str(n, "ID"));
					x.addProperty("ExecutorId", r.s("eeID"));
					x.addProperty("TaskType", 3);
					x.addProperty("ID", "");
					l.add(x);
				}
			}
			return Store.makeAll("FirstNode", l);
		});
		on("GetPendingTaskListByExecDate", list("flowstep", "PendingTask", (f, r) -> eq(f, "ExecutorId", r.s("eeID")) && Store.num(f, "State") == 1));
		on("GetFlowChartWithPaging", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject run : db.list("flowrun")) {
				boolean mine = eq(run, "StartorID", r.s("emId")) || !find("flowstep", r, (f, q) -> eq(f, "MasterID", Store.str(run, "ID"))
						&& eq(f, "ExecutorId", r.s("emId"))).isEmpty();
				if (mine && Store.str(run, "Title").contains(r.s("title"))) {
					JsonObject v = run.deepCopy();
					v.addProperty("STARTOR", name(Store.str(run, "StartorID")));
					v.addProperty("FACE", facePath(emp(Store.str(run, "StartorID"))));
					v.addProperty("STATUS", Store.num(run, "State"));
					l.add(v);
				}
			}
			Collections.reverse(l);
			return page(r, l, "FlowChart");
		});
		on("GetTaskNodesList", r -> {
			JsonObject o = new JsonObject();
			o.add("FlowObj", Store.make("FlowChartInfo", db.get("flowrun", r.s("masterId"))));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : find("flowstep", r, by("MasterID", "masterId"))) {
				JsonObject n = db.get("flownode", Store.str(f, "NodeId"));
				JsonObject v = new JsonObject();
				v.addProperty("ID", Store.str(f, "NodeId"));
				v.addProperty("LV", Store.num(n, "Seq") - 1);
				v.addProperty("STATUS", Store.num(f, "State"));
				v.addProperty("CreateTime", Store.str(f, "DoneTime"));
				v.addProperty("RunNodeId", Store.str(f, "ID"));
				v.addProperty("TaskId", Store.str(f, "NodeId"));
				v.addProperty("Title", Store.str(n, "Name"));
				v.addProperty("Name", name(Store.str(f, "ExecutorId")));
				l.add(v);
			}
			o.add("TreeNode", Store.makeAll("RunTaskNode", l));
			return o;
		});
	}

	// ================= cloud disk (service/ClientWebService) =================

	private static String gbk(String b64) {
		try {
			return new String(Base64.getMimeDecoder().decode(b64), "GBK");
		} catch (Exception e) {
			return b64;
		}
	}

	private boolean cloudUser(Req r) {
		JsonObject e = byLogin(r.s("loginname"), "");
		return e != null && r.s("password").equals(Store.str(e, "Password"));
	}

	private void cloudDisk() {
		Store.shape("Disk", "diskid=ID,letter,diskname,disktype,needcheck");
		Store.shape("Folder", "folderid=ID,foldername,parentid,diskid,createdate=CreateTime");
		Store.shape("CloudFile", "filename,folderid,fileid=ID,fileext,filesize:l,createdate=CreateTime,filetype,fileurl,icon");
		on("login", r -> cloudUser(r) ? "success" : "failure");
		on("getDiskInfos", r -> cloudUser(r) ? Store.makeAll("Disk", db.list("disk")) : "failure");
		on("getFolderInfos", r -> !cloudUser(r) ? "failure"
				: Store.makeAll("Folder", find("folder", r, (f, q) -> (q.s("diskid").isEmpty() || eq(f, "diskid", q.s("diskid")))
						&& Store.str(f, "parentid").equals(q.s("parentid").isEmpty() ? "0" : q.s("parentid")))));
		on("getFileInfos", r -> !cloudUser(r) ? "failure"
				: Store.makeAll("CloudFile", find("cfile", r, (f, q) -> eq(f, "diskid", q.s("diskid")) && Store.str(f, "folderid").equals(q.s("folderid")))));
		on("getFolderInfo", r -> Store.make("Folder", db.get("folder", r.s("folderid"))));
		on("getDiskPower", r -> String.valueOf(Store.num(db.get("disk", r.s("diskid")), "power")));
		on("getFtpInfo", r -> {
			JsonObject ftp = db.get("ftp", "cloud");
			try {
				return Base64.getEncoder().encodeToString(("ftpcfg" + Store.make("Ftp", ftp)).getBytes("GBK"));
			} catch (java.io.UnsupportedEncodingException e) {
				return "";
			}
		});
		Store.shape("Ftp", "ip,port,username,password");
		on("addFolder", r -> {
			JsonObject f = new JsonObject();
			f.addProperty("diskid", r.s("diskid"));
			f.addProperty("parentid", r.s("folderid").isEmpty() ? "0" : r.s("folderid"));
			f.addProperty("foldername", gbk(r.s("foldername")));
			f.addProperty("CreateTime", Store.now());
			db.put("folder", f);
			return Store.make("Folder", f);
		});
		on("addFile", r -> {
			String name = gbk(r.s("filename"));
			for (JsonObject f : db.list("cfile")) {
				if (eq(f, "folderid", r.s("folderid")) && eq(f, "filename", name) && !"1".equals(r.s("cover"))) {
					return "exist";
				}
			}
			JsonObject f = new JsonObject();
			for (String k : new String[] { "diskid", "folderid", "filetype", "savepath", "filesize", "md5", "needcheck" }) {
				f.addProperty(k, r.s(k));
			}
			f.addProperty("filename", name);
			int dot = r.s("savepath").lastIndexOf('.');
			f.addProperty("fileext", dot < 0 ? "" : r.s("savepath").substring(dot + 1));
			f.addProperty("fileurl", "usercontrol/open/DownloadFile?id=" + (dot < 0 ? r.s("savepath") : r.s("savepath").substring(0, dot)) + "&x=");
			f.addProperty("CreateTime", Store.now());
			db.put("cfile", f);
			return "success";
		});
		on("delFile", r -> db.remove("cfile", r.s("fileid")) == null ? "failure" : "success");
		on("updateFilename", r -> {
			JsonObject f = db.get("cfile", r.s("fileid"));
			if (f == null) {
				return "failure";
			}
			f.addProperty("filename", r.s("filename")); // sent as typed (addFile and addFolder send GBK in Base64)
			return "success";
		});
	}
}
