/*
 * Static helpers that turn the server's JSON response strings into model objects, plus one update
 * check that fetches a version document and acts on it. Most parsers share one protocol: they
 * parse the text with org.json, read the top-level "type", hand an "error" type (compared ignoring
 * case) to getErrorInfo, and otherwise build a list, a single model or a plain value. Callers
 * therefore receive an Object and must test what it is before using it. Text that cannot be parsed
 * usually yields null, though a few methods start from "", 0 or an empty list instead. The only
 * shared state is the static Gson instance; messages keyed by type are routed through
 * getChatServiceParser to a type-specific helper.
 */
package com.pelbetia.parse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.pelbetia.activity.UpdateActivity;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.ActivityInfo;
import com.pelbetia.info.AcupunctureDetail;
import com.pelbetia.info.AcupunctureProductInfo;
import com.pelbetia.info.AddressListInfo;
import com.pelbetia.info.AdvertisesUserInfo;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.AskDoctorIndicatorInfo;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.info.AskPagersInfo;
import com.pelbetia.info.AskpagerStatus;
import com.pelbetia.info.AssessInfo;
import com.pelbetia.info.BloodPressureInfo;
import com.pelbetia.info.BloodSugarInfo;
import com.pelbetia.info.BloodSugarTongjiInfo;
import com.pelbetia.info.BloodZhiInfo;
import com.pelbetia.info.BroadcastInfo;
import com.pelbetia.info.CallYuyueHistoryInfo;
import com.pelbetia.info.CallYuyueInfo;
import com.pelbetia.info.ChatInfo;
import com.pelbetia.info.CollretListInfo;
import com.pelbetia.info.ConstitutionProductInfo;
import com.pelbetia.info.ConsumeInfo;
import com.pelbetia.info.DoctorPackPriceInfo;
import com.pelbetia.info.DoctorPackageInfo;
import com.pelbetia.info.DoctorPackageInfoBody;
import com.pelbetia.info.DoctorYuYueInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.FamilyDoctorInfo;
import com.pelbetia.info.GoldenCardInfo;
import com.pelbetia.info.GroupDetailNewsInfo;
import com.pelbetia.info.GroupDoctorInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.GroupGoodInfo;
import com.pelbetia.info.GroupTeseInfo;
import com.pelbetia.info.HealthEvaluationInfo;
import com.pelbetia.info.HealthRecordInfo;
import com.pelbetia.info.HealthrecordTeaInfo;
import com.pelbetia.info.HeightAndWeightInfo;
import com.pelbetia.info.HerbalistArticleInfo;
import com.pelbetia.info.HotspotInfo;
import com.pelbetia.info.HotwordInfo;
import com.pelbetia.info.IndexDetailInfo;
import com.pelbetia.info.InstitutionInfo;
import com.pelbetia.info.JituanInfo1;
import com.pelbetia.info.JituanInfo2;
import com.pelbetia.info.LoginInfo;
import com.pelbetia.info.MealorderInfo;
import com.pelbetia.info.MedicalHistoryInfo;
import com.pelbetia.info.MixSearchInfo;
import com.pelbetia.info.NewcardsInfo;
import com.pelbetia.info.OrderListInfo;
import com.pelbetia.info.OrderMessageInfo;
import com.pelbetia.info.PhoneYuyueInfo;
import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.info.PrivateClinicInfo;
import com.pelbetia.info.ProductFamilyInfo;
import com.pelbetia.info.PushBroadcastInfo;
import com.pelbetia.info.PushInfo;
import com.pelbetia.info.PushScanClinicShop;
import com.pelbetia.info.PushScanMealOrder;
import com.pelbetia.info.QuestionReplyInfo;
import com.pelbetia.info.RegisterInfo;
import com.pelbetia.info.ReportAnalyzeInfo;
import com.pelbetia.info.ReportOFPhysicalDetailInfo;
import com.pelbetia.info.ReportOFPhysicalInfo;
import com.pelbetia.info.ScanMoxbust;
import com.pelbetia.info.ScardOrdersInfo;
import com.pelbetia.info.ScardUserInfo;
import com.pelbetia.info.ScoreActivityInfo;
import com.pelbetia.info.ScoreDetailInfo;
import com.pelbetia.info.ScoreJiluInfo;
import com.pelbetia.info.ScoreListInfo;
import com.pelbetia.info.ScoreProductInfo;
import com.pelbetia.info.Second_pushinfo;
import com.pelbetia.info.ServiceCardInfo;
import com.pelbetia.info.ServiceCardItemInfo;
import com.pelbetia.info.ServiceExpireInfo;
import com.pelbetia.info.SugarInfo;
import com.pelbetia.info.TehuiGroupInfo;
import com.pelbetia.info.TjxmInfo;
import com.pelbetia.info.UpdateVersionInfo;
import com.pelbetia.info.UseOrderMessageInfo;
import com.pelbetia.info.UserCommentInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.info.UserYuYueInfo;
import com.pelbetia.info.VipCardmealsInfo;
import com.pelbetia.info.VipGroupgoodInfo;
import com.pelbetia.info.VipLimitsInfo;
import com.pelbetia.info.VipPersonalInfo;
import com.pelbetia.info.Youhuimaisno;
import com.pelbetia.manager.SPManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析管理
 */
public class ParserManager {

	/**
	 * One Gson instance serves every parser in the class. Gson instances can be used from several
	 * threads at once, so parsers running concurrently need no lock around it.
	 */
	private static final Gson mGson = new Gson();
	/**
	 * Maps the whole response onto ErrorInfo. Any mapping failure is swallowed and gives null, so
	 * a caller that has already seen an error type can still receive null instead of an ErrorInfo.
	 */
	public static ErrorInfo getErrorInfo(String responseInfo)
	{
		ErrorInfo e = null;
		try 
		{
			 e = mGson.fromJson(responseInfo, ErrorInfo.class);
		} catch (Exception e2) {

		}

		return e;
	}
	/**
	 * Returns an ErrorInfo when "type" equals "error" in any case, and otherwise the whole
	 * response mapped onto LoginInfo. A missing "type" reads as "" and takes the success path.
	 * Only JSONException is caught here, so text that org.json accepts but Gson cannot map throws
	 * a Gson exception out to the caller. Text that is not a JSON object prints a stack trace and
	 * returns null.
	 */
	public static Object loginParse(String json) {
		Object data = null;
		String	type = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			type = jsonObject.optString("type");

			if ("error".equalsIgnoreCase(type))
				data =  getErrorInfo(json);
			else
				data = mGson.fromJson(json, LoginInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return data;
	}
	/**
	 * Yields a Boolean read from the top-level "value", or an ErrorInfo for an error type. The
	 * Boolean is false when the key is absent or cannot be read as a boolean. Any exception,
	 * including unparsable text, leaves the result null, so callers must handle three outcomes:
	 * Boolean, ErrorInfo or null.
	 */
	public static Object isTrueOrFalse(String json) {
		Object data = null;

		try {
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			// optString returns "" for a missing key, never null, so calling equalsIgnoreCase on
			// the result cannot throw here.
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = jsonObject.optBoolean("value");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Returns true only for a parsable object whose "type" equals "error" ignoring case.
	 * Unparsable text and every other type return false, so false does not prove that the response
	 * is a well-formed success.
	 */
	public static boolean checkError(String json)
	{
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if ("error".equalsIgnoreCase(type))
				return true;
		} catch (Exception e) {

		}
		return false;
	}
	/**
	 * Maps the response onto Youhuimaisno unless its type is an error. As in loginParse, only
	 * JSONException is handled, so a Gson mapping failure propagates to the caller rather than
	 * becoming null.
	 */
	public static Object youhuimaisno(String json)
	{
		Object data = null;
		String	type = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			type = jsonObject.optString("type");
			jsonObject.optString("true");
			if ("error".equalsIgnoreCase(type))
			{
				data =  getErrorInfo(json);
			}
			else
			{
				data = mGson.fromJson(json, Youhuimaisno.class);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
	public static Object getYouhuimaisnoObjec(String json)
	{
		Object data = null;
		String	type = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			type = jsonObject.optString("type");
			jsonObject.optString("true");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Same error split as loginParse, with success mapped onto RegisterInfo; unparsable text
	 * returns null and Gson failures propagate.
	 */
	public static Object registerParse(String json) {
		Object data = null;
		String	type = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			type = jsonObject.optString("type");
			if ("error".equalsIgnoreCase(type))
				data =  getErrorInfo(json);
			else
				data = mGson.fromJson(json, RegisterInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return data;
	}

	/**
	 * Returns the top-level "photo" string, "" when it is absent, or an ErrorInfo. The result is
	 * typed Object, so callers must check for String before using it.
	 */
	public static Object getUserPhotoParse(String json) {
		Object data = null;
		String	type = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			type = jsonObject.optString("type");
			if ("error".equalsIgnoreCase(type))
				data =  getErrorInfo(json);
			else
				data = jsonObject.optString("photo");
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return data;
	}

	/**
	 * Maps a non-error response onto UserInfo, with the same error handling as loginParse.
	 */
	public static Object getUserParse(String json) {
		Object data = null;
		String	type = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			type = jsonObject.optString("type");
			if ("error".equalsIgnoreCase(type))
				data =  getErrorInfo(json);
			else
				data = mGson.fromJson(json, UserInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return data;
	}

	/**
	 * Returns an ErrorInfo only for an error response. A success response and unparsable text both
	 * give null, so null on its own cannot tell those two apart.
	 */
	public static Object getError(String json) {
		Object data = null;
		String	type = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			type = jsonObject.optString("type");
			if ("error".equalsIgnoreCase(type))
				data =  getErrorInfo(json);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return data;
	}

	/**
	 * Builds one ChatInfo per element of "comments". The list becomes the result before parsing,
	 * so a success response without that array returns an empty list instead of null. Any
	 * exception during the walk, such as a non-object element, discards the partial list and
	 * returns null.
	 */
	public static Object getChatDataParser(String json)
	{
		Object data = null;
		try
		{
			ArrayList<ChatInfo> arrlist = new ArrayList<ChatInfo>();
			data = arrlist;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("comments");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);

						ChatInfo info = new ChatInfo();
						info.cid = o.optString("cid");
						info.uid = o.optString("uid");
						info.doctor = o.optString("doctor");
						info.msgid = o.optString("msgid");
						info.rating = o.optString("rating");
						info.createtime = o.optString("createtime");
						info.content = o.optString("content");
						info.floor = o.optString("floor");
						info.dvip = o.optString("dvip");
						// The entry is added before its nested items are read; it is the same
						// object, so items filled in below still appear through the list.
						arrlist.add(info);
						// Each element of the optional "YangSheng" array becomes an inner
						// YangShengInfo bound to this ChatInfo through info.new and is appended to
						// its YangShengList. A missing or empty array leaves that list as the
						// model created it.
						JSONArray array2 = o.optJSONArray("YangSheng");
						if (null != array2 && array2.length() != 0) {
							for (int k = 0; k < array2.length(); k++) {
								JSONObject o1 = array2.getJSONObject(k);
								ChatInfo.YangShengInfo infoyangsheng = info.new YangShengInfo();
								infoyangsheng.tizhi = o1.optString("tizhi");
								infoyangsheng.zangfu = o1.optString("zangfu");
								infoyangsheng.bianzhen = o1.optString("bianzhen");
								infoyangsheng.yuanzhe = o1.optString("yuanzhe");
								infoyangsheng.yinshi = o1.optString("yinshi");
								infoyangsheng.shiliao = o1.optString("shiliao");
								infoyangsheng.qiju = o1.optString("qiju");
								infoyangsheng.baojian = o1.optString("baojian");
								infoyangsheng.yaocha = o1.optString("yaocha");
								infoyangsheng.chengyao = o1.optString("chengyao");
								infoyangsheng.baojianping = o1.optString("baojianping");

								info.YangShengList.add(infoyangsheng);
							
							}	
						}
					}

				}

			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Treats the top-level object itself as one chat message and returns a single ChatInfo. Unlike
	 * the list parser above, it also reads "vip" and "gvip".
	 */
	public static Object getChatDataSingleParser(String json)
	{
		Object data = null;
		try
		{
			ChatInfo info = null;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONObject o = jsonObject;
				info = new ChatInfo();
				data = info;
				info.cid = o.optString("cid");
				info.uid = o.optString("uid");
				info.doctor = o.optString("doctor");
				info.msgid = o.optString("msgid");
				info.rating = o.optString("rating");
				info.createtime = o.optString("createtime");
				info.content = o.optString("content");
				info.floor = o.optString("floor");
				info.vip = o.optString("vip");
				info.gvip = o.optString("gvip");
				info.dvip = o.optString("dvip");

			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Returns the top-level "score" boxed as an Integer, or an ErrorInfo. optInt gives 0 when the
	 * key is absent or not numeric, so only a parse failure leaves null.
	 */
	public static Object getIntegralScore(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = jsonObject.optInt("score", 0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns an ErrorInfo for an error response and null for everything else, success included,
	 * so a caller can only learn that no error was reported.
	 */
	public static Object getChargeParser(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Groups category to classification: each category's list holds its classifications in the
	 * order they come. A missing "categories" array throws and the method returns null.
	 */
	public static Object getAskDoctorMainParser(String json)
	{
		Object data = null;
		try
		{
			// The holder is the result before the error check, so a success with an empty
			// "categories" array returns a holder with an empty map. Example: entries {category A,
			// classfication x} and {category A, classfication y} produce A mapped to [x, y].
			AskDoctorIndicatorInfo info = new AskDoctorIndicatorInfo();
			data = info;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("categories");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject jsonChildObject = array.getJSONObject(i);
					String category = jsonChildObject.optString("category");
					String classfication = jsonChildObject.optString("classfication");
					// A category seen before gets the classification added to its list.
					if (!info.getMap().containsKey(category))
					{
						List<String> life = new ArrayList<String>();
						life.add(classfication);
						info.getMap().put(category, life);
					}
					else
						info.getMap().get(category).add(classfication);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Builds AskDoctorMessageInfo entries from "groupmessages", copying each field as text and
	 * attaching any "files". A missing "groupmessages" array makes array.length() throw, which the
	 * catch turns into a null result. It reads the same fields as getAskDoctorListParser except
	 * "address".
	 */
	public static Object getGroupMessageListParser(String json)
	{
		Object data = null;
		try
		{
			ArrayList<AskDoctorMessageInfo> arrlist = new ArrayList<AskDoctorMessageInfo>();
			data = arrlist;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("groupmessages");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o1 = array.getJSONObject(i);
					AskDoctorMessageInfo info = new AskDoctorMessageInfo();
					info.type = o1.optString("type");
					info.uid = o1.optString("uid");
					info.did = o1.optString("did");
					info.msgid = o1.optString("msgid");
					info.question = o1.optString("question");
					info.pn = o1.optString("pn");
					info.ps = o1.optString("ps");
					info.pa = o1.optString("pa");
					info.category = o1.optString("category");
					info.classfication = o1.optString("classfication");
					info.createtime = o1.optString("createtime");
					info.updatetime = o1.optString("updatetime");
					info.reply = o1.optString("reply");
					info.replyid = o1.optString("replyid");
					info.replymsg = o1.optString("replymsg");
					info.replytime = o1.optString("replytime");
					info.closed = o1.optString("closed");
					info.rated = o1.optString("rated");
					info.vip = o1.optString("vip");
					info.gvip = o1.optString("gvip");
					info.dvip = o1.optString("dvip");
					info.tizhi = o1.optString("tizhi");


					// "files" is optional; when it is absent the message keeps whatever file list
					// the model starts with. Each attachment becomes an inner FileInfo bound to
					// its message through info.new.
					JSONArray array1 = o1.optJSONArray("files");
					if (null != array1) {
						for (int k = 0; k < array1.length(); k++) {
							JSONObject o2 = array1.getJSONObject(k);
							AskDoctorMessageInfo.FileInfo finfo = info.new FileInfo();
							finfo._id = o2.optString("_id");
							finfo.name = o2.optString("name");
							finfo.uid = o2.optString("uid");
							finfo.module = o2.optString("module");
							finfo.objectid = o2.optString("objectid");
							finfo.filename = o2.optString("filename");
							finfo.size = o2.optString("size");
							finfo.updatetime = o2.optString("updatetime");
							info.files.add(finfo);
						}
					}

					arrlist.add(info);
					
				

				}
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Same mapping as getGroupMessageListParser, but reads the "messages" array and also copies
	 * "address". A missing array yields null through the catch.
	 */
	public static Object getAskDoctorListParser(String json)
	{
		Object data = null;
		try
		{
			ArrayList<AskDoctorMessageInfo> arrlist = new ArrayList<AskDoctorMessageInfo>();
			data = arrlist;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("messages");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o1 = array.getJSONObject(i);
					AskDoctorMessageInfo info = new AskDoctorMessageInfo();
					info.type = o1.optString("type");
					info.uid = o1.optString("uid");
					info.did = o1.optString("did");
					info.msgid = o1.optString("msgid");
					info.question = o1.optString("question");
					info.pn = o1.optString("pn");
					info.ps = o1.optString("ps");
					info.pa = o1.optString("pa");
					info.category = o1.optString("category");
					info.classfication = o1.optString("classfication");
					info.createtime = o1.optString("createtime");
					info.updatetime = o1.optString("updatetime");
					info.reply = o1.optString("reply");
					info.replyid = o1.optString("replyid");
					info.replymsg = o1.optString("replymsg");
					info.replytime = o1.optString("replytime");
					info.closed = o1.optString("closed");
					info.rated = o1.optString("rated");
					info.vip = o1.optString("vip");
					info.gvip = o1.optString("gvip");
					info.dvip = o1.optString("dvip");
					info.tizhi = o1.optString("tizhi");
					info.address = o1.optString("address");



					JSONArray array1 = o1.optJSONArray("files");
					if (null != array1) {
						for (int k = 0; k < array1.length(); k++) {
							JSONObject o2 = array1.getJSONObject(k);
							AskDoctorMessageInfo.FileInfo finfo = info.new FileInfo();
							finfo._id = o2.optString("_id");
							finfo.name = o2.optString("name");
							finfo.uid = o2.optString("uid");
							finfo.module = o2.optString("module");
							finfo.objectid = o2.optString("objectid");
							finfo.filename = o2.optString("filename");
							finfo.size = o2.optString("size");
							finfo.updatetime = o2.optString("updatetime");
							info.files.add(finfo);
						}
					}
					
					arrlist.add(info);
				}
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps the top-level object onto one AskDoctorMessageInfo with Gson, then rebuilds the "files"
	 * attachments by hand. The message is returned inside a one-element list so callers can handle
	 * it like the results of the list parsers.
	 */
	public static Object getAskDoctorSingleParser(String json)
	{
		Object data = null;
		try
		{
			ArrayList<AskDoctorMessageInfo> arrlist = new ArrayList<AskDoctorMessageInfo>();
			data = arrlist;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONObject o1 = jsonObject;
				// A Gson mapping failure here is caught by the broad catch below and turns the
				// whole result into null.
				AskDoctorMessageInfo info = mGson.fromJson(json, AskDoctorMessageInfo.class);


				JSONArray array1 = o1.optJSONArray("files");
				if (null != array1) {
					for (int k = 0; k < array1.length(); k++) {
						JSONObject o2 = array1.getJSONObject(k);
						AskDoctorMessageInfo.FileInfo finfo = info.new FileInfo();
						finfo._id = o2.optString("_id");
						finfo.name = o2.optString("name");
						finfo.uid = o2.optString("uid");
						finfo.module = o2.optString("module");
						finfo.objectid = o2.optString("objectid");
						finfo.filename = o2.optString("filename");
						finfo.size = o2.optString("size");
						finfo.updatetime = o2.optString("updatetime");
						info.files.add(finfo);
					}
				}


				arrlist.add(info);
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * 获取群诊所信息
	 */
	public static Object getGroupExpertDetailParser(String json)
	{
		Object data = null;
		try
		{

			// Builds one GroupExpertInfo by hand from the top-level object. "subject" is required:
			// when it is missing, array_sub is null, length() throws and the method returns null.
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				GroupExpertInfo info = new GroupExpertInfo();
				data = info;
				JSONObject o1 = jsonObject;

				info.uuid = o1.optString("uuid");
				info.price = o1.optString("price");
				info.orgnization = o1.optString("orgnization");
				info.skill = o1.optString("skill");
				info.phone = o1.optString("phone");
				info.brief = o1.optString("brief");
				info.bphoto = o1.optString("bphoto");
				info.updatetime = o1.optLong("updatetime");
				info.updatesource = o1.optString("updatesource");
				JSONArray array_sub = o1.optJSONArray("subject");
				for (int j = 0; j < array_sub.length(); j++) {
					info.subject.add(array_sub.optString(j));
				}
				info.bought = o1.optString("bought");
				// An absent or empty "bought" becomes "0", so the field is never empty after
				// parsing; a response with no "bought" key ends with bought equal to "0".
				if (TextUtils.isEmpty(info.bought))
				{
					info.bought = "0";
				}
				info.rated = o1.optString("rated");
				info.rate = o1.optString("rate");
				info.rating = o1.optString("rating");
				info.hidden = o1.optString("hidden");
				info.status = o1.optString("status");
				info.area = o1.optString("area");
				info.gvip = o1.optString("gvip");
				info.family = o1.optString("family");
				info.family_weekprice = o1.optString("family_weekprice");
				info.family_monthprice = o1.optString("family_monthprice");
				info.family_yearprice = o1.optString("family_yearprice");
				info.family_start = o1.optString("family_start");
				info.family_end = o1.optString("family_end");
				info.tiyan = o1.optString("tiyan");
				info.address = o1.optString("address");
				// optBoolean returns false for a missing key, so tuijian and clinicshop default to
				// false.
				info.tuijian = o1.optBoolean("tuijian");
				info.clinicshop = o1.optBoolean("clinicshop");


			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	/**
	 * Hand-maps each element of "groupinfoes" the same way as getGroupExpertDetailParser,
	 * including the required "subject" array and the "0" default for "bought". One element missing
	 * "subject" drops the whole list to null, not just that entry. Each raw element is logged
	 * after it is added.
	 */
	public static Object getGroupExpertParser(String json)
	{
		Object data = null;
		try
		{
			ArrayList<GroupExpertInfo> arrlist = new ArrayList<GroupExpertInfo>();
			data = arrlist;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("groupinfoes");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o1 = array.getJSONObject(i);
					GroupExpertInfo info = new GroupExpertInfo();

					info.uuid = o1.optString("uuid");
					info.price = o1.optString("price");
					info.orgnization = o1.optString("orgnization");
					info.skill = o1.optString("skill");
					info.phone = o1.optString("phone");
					info.brief = o1.optString("brief");
					info.bphoto = o1.optString("bphoto");
					info.updatetime = o1.optLong("updatetime");
					info.updatesource = o1.optString("updatesource");
					JSONArray array_sub = o1.optJSONArray("subject");
					for (int j = 0; j < array_sub.length(); j++) {
						info.subject.add(array_sub.optString(j));
					}
					info.bought = o1.optString("bought");
					if (TextUtils.isEmpty(info.bought))
					{
						info.bought = "0";
					}
					info.rated = o1.optString("rated");
					info.rate = o1.optString("rate");
					info.rating = o1.optString("rating");
					info.hidden = o1.optString("hidden");
					info.status = o1.optString("status");
					info.area = o1.optString("area");
					info.gvip = o1.optString("gvip");
					info.family = o1.optString("family");
					info.family_weekprice = o1.optString("family_weekprice");
					info.family_monthprice = o1.optString("family_monthprice");
					info.family_yearprice = o1.optString("family_yearprice");
					info.family_start = o1.optString("family_start");
					info.family_end = o1.optString("family_end");
					info.clinicshop = o1.optBoolean("clinicshop");
					info.tiyan = o1.optString("tiyan");
					info.address = o1.optString("address");
					info.tuijian = o1.optBoolean("tuijian");

					arrlist.add(info);
					LogUtils.log("诊所+++" + i + "++", o1.toString());

				}
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps each element of "groupdoctors" onto GroupDoctorInfo with Gson. A missing array leaves
	 * an empty list rather than null.
	 */
	public static Object getGroupDoctorParser(String json)
	{
		Object data = null;
		try
		{
			ArrayList<GroupDoctorInfo> arrlist = new ArrayList<GroupDoctorInfo>();
			data = arrlist;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("groupdoctors");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) {
					
						String str = array.getJSONObject(i).toString();
						GroupDoctorInfo info = mGson.fromJson(str,GroupDoctorInfo.class);

						arrlist.add(info);
					}
				}
				
				
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Reads doctors from "doctorinfoes", falling back to "groupdoctors" when that key is absent,
	 * so one parser serves both response shapes. With neither key the array stays null, length()
	 * throws and the result is null.
	 */
	public static Object getAskDoctorExpertParser(String json)
	{
		Object data = null;
		try
		{
			ArrayList<AskDoctorExpertInfo> arrlist = new ArrayList<AskDoctorExpertInfo>();
			data = arrlist;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("doctorinfoes");
				if (array == null)
					array = jsonObject.optJSONArray("groupdoctors");
				for (int i = 0; i < array.length(); i++) {
					
					
					// getString returns the element as JSON text, which is logged and then handed
					// to Gson.
					String jsonstring = array.getString(i);
					// each entry must be an object
					array.getJSONObject(i);
					LogUtils.log("dddddd", jsonstring);
					AskDoctorExpertInfo info = mGson.fromJson(jsonstring, AskDoctorExpertInfo.class);
					
					// Gives "bought" the same "0" default as the group parsers. TextUtils.isEmpty
					// treats null as empty, so a value Gson left unset is covered too.
					if (TextUtils.isEmpty(info.bought))
					{
						info.bought = "0";
					}
					arrlist.add(info);
					
				}
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}


	/**
	 * Same as getAskDoctorExpertParser for the "doctors" key, with no fallback key and no logging.
	 */
	public static Object getKeywordDoctorExpertParser(String json)
	{
		Object data = null;
		try
		{
			ArrayList<AskDoctorExpertInfo> arrlist = new ArrayList<AskDoctorExpertInfo>();
			data = arrlist;
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("doctors");
				for (int i = 0; i < array.length(); i++) {
					
					
					String jsonstring = array.getString(i);
					// each entry must be an object
					array.getJSONObject(i);
					AskDoctorExpertInfo info = mGson.fromJson(jsonstring, AskDoctorExpertInfo.class);
					if (TextUtils.isEmpty(info.bought))
					{
						info.bought = "0";
					}
					arrlist.add(info);
					
				}
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps the whole response onto one AskDoctorExpertInfo and replaces an empty or null "bought"
	 * with "0".
	 */
	public static Object getAskDoctorInfoExpertParser(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				AskDoctorExpertInfo info = mGson.fromJson(json, AskDoctorExpertInfo.class);
				data = info;
				if (TextUtils.isEmpty(info.bought))
				{
					info.bought = "0";
				}
				
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Returns the top-level "value" as a String, "" when missing, or an ErrorInfo; unparsable text
	 * leaves null.
	 */
	public static Object getHealthPlanMeasurrParser(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONObject o = jsonObject;

				data = o.optString("value");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Returns "msgid" as a String or an ErrorInfo. Exceptions are caught without logging, so
	 * unparsable text silently yields null.
	 */
	public static Object getMsgIdParser(String json)
	{
		Object data =null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = jsonObject.optString("msgid");
			}
		
		} catch (Exception e) {
		
		}
		return data;
	}

	/**
	 * Collects the "category" string of each "categories" element in array order. Duplicates are
	 * kept, and an element without the key contributes "".
	 */
	public static Object getHerbalistIndicatorParser(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("categories");
				ArrayList<String> arrlist = new ArrayList<String>();
				data = arrlist;
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					arrlist.add(o.optString("category"));

				}
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps each "articles" element by hand into HerbalistArticleInfo. optJSONObject returns null
	 * for a non-object element, and the first field read then throws, so one bad element makes the
	 * whole result null.
	 */
	public static Object getHerbalistHealthListParser(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<HerbalistArticleInfo> arrlist = new ArrayList<HerbalistArticleInfo>();
				data = arrlist;
				JSONArray array = jsonObject.optJSONArray("articles");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.optJSONObject(i);

					HerbalistArticleInfo info = new HerbalistArticleInfo();
					info.aid = o.optString("aid");
					info.title = o.optString("title");
					info.body = o.optString("body");
					info.category = o.optString("category");
					info.cover = o.optString("cover");
					info.updatetime = o.optString("updatetime");
					arrlist.add(info);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Reads one article from the top-level object with the same six fields as the list parser.
	 * getChatServiceParser also uses it for "News" messages.
	 */
	public static Object getHerbalistHealthDetailParser(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{


				JSONObject o = jsonObject;

				HerbalistArticleInfo info = new HerbalistArticleInfo();
				data = info;
				info.aid = o.optString("aid");
				info.title = o.optString("title");
				info.body = o.optString("body");
				info.category = o.optString("category");
				info.cover = o.optString("cover");
				info.updatetime = o.optString("updatetime");

			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Returns the "doctors" array as a list of strings; optString renders any non-string element
	 * as its text. A missing array throws and gives null.
	 */
	public static Object getDoctorOnlineParser(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<String> arrlist = new ArrayList<String>();
				data = arrlist;

				JSONArray array = jsonObject.optJSONArray("doctors");

				for (int i = 0; i < array.length(); i++) {
					String doctor = array.optString(i);

					arrlist.add(doctor);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	/**
	 * Fetches the version document at url through Volley and decides whether to open
	 * UpdateActivity. The numeric "version" string is compared with the installed versionCode and
	 * with the last server version saved under "server_version" in preferences, which reads 0 when
	 * never saved. isShow picks the path that can report the current build as up to date with a
	 * toast; the other path never shows a toast. Network errors end silently.
	 */
	public static void updateApk(final Context context, String url, final int versionCode, final boolean isShow) {
		StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					// Without a context neither the preferences nor UpdateActivity can be reached,
					// so a null context ends the callback before any parsing.
					if (null == context)
						return;
					JSONObject jsonObject = new JSONObject(s);
					String type = jsonObject.optString("type");
					if (type.equalsIgnoreCase("Error"))
						return;
					UpdateVersionInfo info = new UpdateVersionInfo();
					info.version = jsonObject.optString("version");
					info.url = jsonObject.optString("url");
					info.updatetime = jsonObject.optString("updatetime");
					info.md5 = jsonObject.optString("md5");
					// Joins the "changelog" entries with newlines and no trailing newline, so
					// ["a", "b"] becomes "a\nb". A missing array throws here, the catch swallows
					// it, and no update screen appears.
					StringBuilder sb = new StringBuilder();
					JSONArray array = jsonObject.optJSONArray("changelog");
					for (int i = 0; i < array.length(); i++)
					{
						if (i != array.length() - 1)
							sb.append(array.optString(i) + "\n");
						else
							sb.append(array.optString(i));
					}
					info.changelog = sb.toString();
					SharedPreferences preferences = context.getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE);
					int server_version = preferences.getInt("server_version", 0);
					// A non-numeric "version" makes parseInt throw; the exception is swallowed and
					// neither a prompt nor a toast appears.
					int remote_version = Integer.parseInt(info.version);
					if (isShow)
					{
						// Example with versionCode 5: saved 6 and remote 7 opens UpdateActivity;
						// saved 0 and remote 5 shows the toast; saved 0 and remote 7 does nothing,
						// because on this path only the saved value decides whether the screen
						// opens.
						if (versionCode < server_version) {
							Intent intent = new Intent(context, UpdateActivity.class);
							intent.putExtra("info", info);
							context.startActivity(intent);
						} else if (versionCode >= remote_version) {
							ToastUtil.show(context, "当前已经是最新版本", true);
						}
					}
					else
					{
						// This path prompts once per newer server version: remote 7 over saved 6
						// stores 7 and opens UpdateActivity, so the next check with remote 7 finds
						// them equal and stays quiet. A remote version below the saved one is
						// ignored and the saved value is kept. The installed versionCode is not
						// consulted here.
						if (server_version != remote_version)
						{
							if (server_version < remote_version) 
							{
								SPManager.putInt(preferences, "server_version", remote_version);
								Intent intent = new Intent(context, UpdateActivity.class);
								intent.putExtra("info", info);
								context.startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Network and server failures arrive here and are ignored, so a failed check shows
			// nothing.
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		});
		// The request is only queued; the listener above runs later, so updateApk returns before
		// any decision is made.
		RequestManager.addRequest(sr);
	}
	/**
	 * Same shape as getHealthPlanMeasurrParser: the top-level "value" as a String, or an
	 * ErrorInfo.
	 */
	public static Object getSubmitParser(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONObject o = jsonObject;

				data = o.optString("value");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * True when "type" is "Comment" or "GroupComment", ignoring case; false for any other type and
	 * for unparsable text.
	 */
	public static boolean getCommentType(String json)
	{
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Comment") || type.equalsIgnoreCase("GroupComment"))
				return true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns "msgid" for the same two types getCommentType accepts and null otherwise; a matching
	 * message with no "msgid" gives "".
	 */
	public static String getCommentMsgId(String json)
	{
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Comment") || type.equalsIgnoreCase("GroupComment"))
				return jsonObject.optString("msgid");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Routes a message to a helper chosen by its "type", compared ignoring case; the chosen helper
	 * parses the text again from the start. The result starts as a bare Object, so an unknown type
	 * returns that placeholder rather than null, and only a parse failure gives null.
	 */
	public static Object getChatServiceParser(String json)
	{
		Object data = null;
		try
		{
			data = new Object();

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");


			if (type.equalsIgnoreCase("Comment"))
				data = getChatParser(json);
			else if (type.equalsIgnoreCase("GroupComment"))
				data = getGroupChatParser(json);
			else if (type.equalsIgnoreCase("News"))
				data = getHerbalistHealthDetailParser(json);
			else if (type.equalsIgnoreCase("Order"))
			{
				String ordertype = jsonObject.optString("ordertype");
				// An "Order" message becomes one of two fixed strings, chosen by whether
				// "ordertype" equals "yuyue_complete" ignoring case; a missing "ordertype" reads
				// as "" and selects the second string.
				data = ordertype.equalsIgnoreCase("yuyue_complete") ? "扫描二维码成功" : "您已成功购买天人中医的服务";
			}
			else if (type.equalsIgnoreCase("ServiceExpire"))
			{
				data = getServiceExpireInfo(json);
			}
			else if (type.equalsIgnoreCase("ScanMoxbust"))
			{
				data = getScanMoxbust(json);
			}else if (type.equalsIgnoreCase("ScanClinicShop"))
			{
				data = getPushScanClinicShop(json);
			}
			else if (type.equalsIgnoreCase("ScanScard"))
			{
				// "ScanScard" carries no payload here; the type name itself is returned as a
				// marker string.
				data = "ScanScard";
			}
			else if (type.equalsIgnoreCase("Suggestion"))
			{
				data = getSecondPushInfo(json);
			}
			else if (type.equalsIgnoreCase("ScanMealOrder"))
			{
				data = getScanMealOrder(json);
			}
			else if (type.equalsIgnoreCase("Broadcast"))
			{
				data = getPushBroadcastInfo(json);
			}


		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Returns a ServiceExpireInfo only when "type" is "ServiceExpire"; any other type, or
	 * unparsable text, returns null without logging. The helpers that follow apply the same
	 * pattern, each to its own type.
	 */
	public static ServiceExpireInfo getServiceExpireInfo(String json)
	{
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("ServiceExpire"))
			{
				ServiceExpireInfo info = new ServiceExpireInfo();
				info.type = type;
				info.expire = jsonObject.optString("expire");
				info.Msg = jsonObject.optString("Msg");
				return info;
			}
		}catch (Exception e) {
		}
		return null;
	}

	/**
	 * Besides the type, only "oid" is copied from a "ScanMoxbust" message.
	 */
	public static ScanMoxbust getScanMoxbust(String json)
	{
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("ScanMoxbust"))
			{
				ScanMoxbust info = new ScanMoxbust();
				info.type = type;
				info.oid = jsonObject.optString("oid");
				
				return info;
			}
		}catch (Exception e) {
		}
		return null;
	}
	/**
	 * Copies "oid" from a "ScanClinicShop" message; other types give null.
	 */
	public static PushScanClinicShop getPushScanClinicShop(String json)
	{
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("ScanClinicShop"))
			{
				PushScanClinicShop info = new PushScanClinicShop();
				info.type = type;
				info.oid = jsonObject.optString("oid");
				return info;
			}
		}catch (Exception e) {
		}
		return null;
	}
	/**
	 * Copies "servicetype" from a "Suggestion" message.
	 */
	public static Second_pushinfo getSecondPushInfo(String json)
	{
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Suggestion"))
			{				
				Second_pushinfo info = new Second_pushinfo();
				info.type = type;
				info.servicetype = jsonObject.optString("servicetype");

				return info;
						
			}
		}catch (Exception e) {
		}
		return null;
	}
	/**
	 * A "ScanMealOrder" message supplies both "mid" and "oid".
	 */
	public static PushScanMealOrder getScanMealOrder(String json)
	{
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("ScanMealOrder"))
			{				
				PushScanMealOrder info = new PushScanMealOrder();
				info.type = type;
				info.mid = jsonObject.optString("mid");
				info.oid = jsonObject.optString("oid");
				return info;
			}
		}catch (Exception e) {
		}
		return null;
	}
	/**
	 * "updatetime" is read with optLong, so a missing or non-numeric value becomes 0.
	 */
	public static PushBroadcastInfo getPushBroadcastInfo(String json)
	{
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Broadcast"))
			{
				PushBroadcastInfo info = new PushBroadcastInfo();
				info.type = type;
				info.bid = jsonObject.optString("bid");
				info.title = jsonObject.optString("title");
				info.updatetime = jsonObject.optLong("updatetime");
				return info;
						
			}
		}catch (Exception e) {
		}
		return null;
	}
	/**
	 * Unlike the helpers above, the PushInfo is created before parsing, so a parsable message of
	 * another type returns an empty PushInfo rather than null; only a parse failure gives null.
	 */
	public static PushInfo getChatParser(String json)
	{
		PushInfo info = null;
		try 
		{
			info = new PushInfo();
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Comment"))
			{
				info.type = type;
				info.uid = jsonObject.optString("uid");
				info.title = jsonObject.optString("uid");
				info.msgid = jsonObject.optString("msgid");
				info.content = jsonObject.optString("content");
			}
		}catch (Exception e) {
			info = null;
		}
		return info;
	}
	
	/**
	 * Same as getChatParser, but fills the fields only for "GroupComment".
	 */
	public static PushInfo getGroupChatParser(String json)
	{
		PushInfo info = null;
		try 
		{
			info = new PushInfo();
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("GroupComment"))
			{
				info.type = type;
				info.uid = jsonObject.optString("uid");
				info.title = jsonObject.optString("uid");
				info.msgid = jsonObject.optString("msgid");
				info.content = jsonObject.optString("content");
			}
		}catch (Exception e) {
			info = null;
		}
		return info;
	}
	/**
	 * Collects uid, score, createtime and tizhi from each "testrecords" element; a missing array
	 * yields an empty list. Each field read fetches the element again with getJSONObject, which
	 * throws for a non-object element and nulls the result.
	 */
	public static Object getPhysicalParser(String json)
	{
		Object data = null;
		try
		{


			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<PhysicalChangesInfo> arrlist = new ArrayList<PhysicalChangesInfo>();
				data = arrlist;
				JSONArray array = jsonObject.optJSONArray("testrecords");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) {
						
						PhysicalChangesInfo info = new PhysicalChangesInfo();
						info.uid = array.getJSONObject(i).optString("uid");
						info.score = array.getJSONObject(i).optString("score");
						info.createtime = array.getJSONObject(i).optString("createtime");
						info.tizhi = array.getJSONObject(i).optString("tizhi");
						arrlist.add(info);
					}
				}
				
							
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps appointment slots from "doctoryuyues", or from "groupyuyues" when that key is absent.
	 * Numeric fields use optInt, so missing values become 0; with neither array the result is
	 * null.
	 */
	public static Object getQueryDoctorYuyue(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<DoctorYuYueInfo> arrlist = new ArrayList<DoctorYuYueInfo>();
				data = arrlist;
				JSONArray array = jsonObject.optJSONArray("doctoryuyues");
				if (array == null)
					array = jsonObject.optJSONArray("groupyuyues");
				for (int i = 0; i < array.length(); i++) {
					
					DoctorYuYueInfo info = new DoctorYuYueInfo();
					info._id = array.getJSONObject(i).optString("_id");
					info.uuid = array.getJSONObject(i).optString("uuid");
					info.address = array.getJSONObject(i).optString("address");
					info.price = array.getJSONObject(i).optInt("price");
					info.date = array.getJSONObject(i).optString("date");
					info.time = array.getJSONObject(i).optString("time");
					info.number = array.getJSONObject(i).optInt("number");
					info.yuyuenumber = array.getJSONObject(i).optInt("yuyuenumber");
					info.week = array.getJSONObject(i).optString("week");
					info.week_order = array.getJSONObject(i).optInt("week_order");
					info.time_order = array.getJSONObject(i).optInt("time_order");
			
					arrlist.add(info);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Differs from getQueryDoctorYuyue only in its first key, the singular "doctoryuyue". org.json
	 * keys must match exactly, so each parser accepts only its own response shape.
	 */
	public static Object getQueryJMYuyue(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<DoctorYuYueInfo> arrlist = new ArrayList<DoctorYuYueInfo>();
				data = arrlist;
				JSONArray array = jsonObject.optJSONArray("doctoryuyue");
				if (array == null)
					array = jsonObject.optJSONArray("groupyuyues");
				for (int i = 0; i < array.length(); i++) {
					
					DoctorYuYueInfo info = new DoctorYuYueInfo();
					info._id = array.getJSONObject(i).optString("_id");
					info.uuid = array.getJSONObject(i).optString("uuid");
					info.address = array.getJSONObject(i).optString("address");
					info.price = array.getJSONObject(i).optInt("price");
					info.date = array.getJSONObject(i).optString("date");
					info.time = array.getJSONObject(i).optString("time");
					info.number = array.getJSONObject(i).optInt("number");
					info.yuyuenumber = array.getJSONObject(i).optInt("yuyuenumber");
					info.week = array.getJSONObject(i).optString("week");
					info.week_order = array.getJSONObject(i).optInt("week_order");
					info.time_order = array.getJSONObject(i).optInt("time_order");
			
					arrlist.add(info);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * On success returns a three-element String array ordered id, yuyueid, charge, each "" when
	 * absent. The result starts as "", so unparsable text returns "" rather than null, and callers
	 * must allow for String, String[] and ErrorInfo.
	 */
	public static Object getYuyueParser(String json)
	{
		Object data = "";
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = new String[] { jsonObject.optString("id"), jsonObject.optString("yuyueid"), jsonObject.optString("charge") };

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Builds UserYuYueInfo entries from "yuyue", logging each raw element. A set "did" selects the
	 * nested "doctor"; otherwise a set "gid" selects the nested "group"; the chosen value is
	 * mapped onto AskDoctorExpertInfo. An entry whose chosen value is the text "undefined" is
	 * skipped, and an entry with neither id is kept without a doctor. A missing chosen key makes
	 * getString throw and discards the whole list as null.
	 */
	public static Object getQueryUserYuyue(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<UserYuYueInfo> arrlist = new ArrayList<UserYuYueInfo>();
				data = arrlist;
				JSONArray array = jsonObject.optJSONArray("yuyue");
				for (int i = 0; i < array.length(); i++) {
					LogUtils.log("订单item"+i, array.getString(i));
					UserYuYueInfo info = new UserYuYueInfo();
					info._id = array.getJSONObject(i).optString("_id");
					info.uuid = array.getJSONObject(i).optString("uuid");
					info.address = array.getJSONObject(i).optString("address");
					info.price = array.getJSONObject(i).optInt("price");
					info.date = array.getJSONObject(i).optString("date");
					info.time = array.getJSONObject(i).optString("time");
					info.name = array.getJSONObject(i).optString("name");
					info.age = array.getJSONObject(i).optString("age");
					info.phone = array.getJSONObject(i).optString("phone");
					info.did = array.getJSONObject(i).optString("did");
					info.gid = array.getJSONObject(i).optString("gid");
					info.payid = array.getJSONObject(i).optString("payid");
					info.status = array.getJSONObject(i).optString("status");
					info.createtime = array.getJSONObject(i).optLong("createtime");
					info.israte = array.getJSONObject(i).optBoolean("israte");
					if (!TextUtils.isEmpty(info.did))
					{
						if ("undefined".equalsIgnoreCase(array.getJSONObject(i).getString("doctor")))
							continue;
						// getString yields the nested object's JSON text for Gson to map; a shape
						// Gson cannot map also turns the whole list into null.
						info.doctorInfo = mGson.fromJson(array.getJSONObject(i).getString("doctor"), AskDoctorExpertInfo.class);
					}
					else if (!TextUtils.isEmpty(info.gid))
					{
						if ("undefined".equalsIgnoreCase(array.getJSONObject(i).getString("group")))
							continue;
						info.doctorInfo = mGson.fromJson(array.getJSONObject(i).getString("group"), AskDoctorExpertInfo.class);
					}
					arrlist.add(info);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}


	/**
	 * Builds one CollretListInfo per "favorites" element and attaches its nested "doctor". An
	 * element whose "doctor" is the text "undefined" is skipped; an element with no "doctor" key
	 * throws and the whole result becomes null.
	 */
	public static Object getFavoriteData(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<CollretListInfo> arrlist = new ArrayList<CollretListInfo>();
				data = arrlist;
				JSONArray array = jsonObject.optJSONArray("favorites");
				for (int i = 0; i < array.length(); i++) {
					LogUtils.log("我的收藏++", array.getString(i));
					CollretListInfo info = new CollretListInfo();
					info.uuid = array.getJSONObject(i).optString("uuid");
					info.objectid = array.getJSONObject(i).optString("objectid");
					info.type = array.getJSONObject(i).optString("type");
					info.createtime = array.getJSONObject(i).optString("createtime");
					
					if ("undefined".equalsIgnoreCase(array.getJSONObject(i).getString("doctor")))
						continue;
					info.doctorInfo = mGson.fromJson(array.getJSONObject(i).getString("doctor"), AskDoctorExpertInfo.class);
					arrlist.add(info);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps each "orders" element onto OrderListInfo with Gson, then attaches the nested doctor or
	 * group as getQueryUserYuyue does. Here an entry is skipped when that value is "undefined" or
	 * an empty array "[]", both compared ignoring case; a "doctor" of [] drops that order from the
	 * list.
	 */
	public static Object getOrderListParser(String  json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<OrderListInfo> arrlist = new ArrayList<OrderListInfo>();
				data = arrlist;
				JSONArray array = jsonObj.optJSONArray("orders");
				for (int i = 0; i < array.length(); i++) 
				{
				
					OrderListInfo info = new OrderListInfo();
					JSONObject json_in = array.getJSONObject(i);
					// The instance created just above is replaced by Gson's result; only the
					// mapped object is used afterwards.
					info = mGson.fromJson(json_in.toString(), OrderListInfo.class);
					LogUtils.log("订单list++" + i, json_in.toString());
					if (!TextUtils.isEmpty(info.did))
					{
						String json_doctor = array.getJSONObject(i).getString("doctor");
						if ("undefined".equalsIgnoreCase(json_doctor) || "[]".equalsIgnoreCase(json_doctor))
							continue;
						info.doctorInfo = mGson.fromJson(json_doctor, AskDoctorExpertInfo.class);
					}
					else if (!TextUtils.isEmpty(info.gid))
					{
						String json_group = array.getJSONObject(i).getString("group");
						if ("undefined".equalsIgnoreCase(json_group) || "[]".equalsIgnoreCase(json_group))
							continue;
						info.doctorInfo = mGson.fromJson(json_group, AskDoctorExpertInfo.class);
					}
					arrlist.add(info);
					
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Single-order variant of getOrderListParser. An "undefined" or "[]" doctor or group does not
	 * drop the order; it only leaves doctorInfo unset. A missing doctor or group key still throws
	 * and returns null.
	 */
	public static Object getOrderParser(String  json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				OrderListInfo info = new OrderListInfo();
				JSONObject json_in = jsonObj;
				info = mGson.fromJson(json_in.toString(), OrderListInfo.class);
				data = info;
				if (!TextUtils.isEmpty(info.did))
				{
					String json_doctor = jsonObj.getString("doctor");
					if (!"undefined".equalsIgnoreCase(json_doctor) && !"[]".equalsIgnoreCase(json_doctor))
						info.doctorInfo = mGson.fromJson(json_doctor, AskDoctorExpertInfo.class);
				}
				else if (!TextUtils.isEmpty(info.gid))
				{
					String json_group = jsonObj.getString("group");
					if (!"undefined".equalsIgnoreCase(json_group) && !"[]".equalsIgnoreCase(json_group))
						info.doctorInfo = mGson.fromJson(json_group, AskDoctorExpertInfo.class);
				}
				
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Builds HealthRecordInfo entries from "vipcustom". The "content" field holds JSON as text and
	 * is mapped a second time onto HealthrecordTeaInfo; content Gson cannot map makes the whole
	 * list null.
	 */
	public static Object getHealthrecordListParser(String  json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			
			{
				ArrayList<HealthRecordInfo> arrlist = new ArrayList<HealthRecordInfo>();
				data = arrlist;
				JSONArray array = jsonObj.optJSONArray("vipcustom");
				for (int i = 0; i < array.length(); i++) 
				{
					HealthRecordInfo info = new HealthRecordInfo();
					JSONObject json_in = array.getJSONObject(i);
					info._id = json_in.optString("_id");
					info.uuid = json_in.optString("uuid");
					info.type = json_in.optString("type");
					info.createtime = json_in.optString("createtime");
					info.content = json_in.optString("content");
					info.teaInfo = mGson.fromJson(info.content, HealthrecordTeaInfo.class);
					info.status = json_in.optString("status");
					arrlist.add(info);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps the whole response onto OrderMessageInfo unless it is an error; every exception is
	 * caught and leaves null.
	 */
	public static Object getOrderMessageParser(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
				data = mGson.fromJson(json, OrderMessageInfo.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Same as getOrderMessageParser, mapping onto UseOrderMessageInfo.
	 */
	public static Object getUseOrderMessageParser(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
				data = mGson.fromJson(json, UseOrderMessageInfo.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Maps each "vips" element onto VipLimitsInfo. optJSONObject gives null for a non-object
	 * element, whose toString then throws and nulls the result.
	 */
	public static Object getVipSetmeal(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<VipLimitsInfo> lists = new ArrayList<VipLimitsInfo>();
				data = lists;
				JSONArray array_vip = jsonObject.optJSONArray("vips");
				for (int i = 0; i < array_vip.length(); i++)
				{
					lists.add(mGson.fromJson(array_vip.optJSONObject(i).toString(), VipLimitsInfo.class));
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Each "health_service" element is read twice: Gson fills the flat fields, then an org.json
	 * pass fills the "yinshi" and "familydisease" string lists and the "health_suggestion"
	 * objects. All three arrays are required; any missing one throws and the whole result becomes
	 * null. A missing "health_service" instead leaves an empty list.
	 */
	public static Object getPrivateDoctorHealthInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<VipPersonalInfo> lists = new ArrayList<VipPersonalInfo>();
				data = lists;
				JSONArray array = jsonObject.optJSONArray("health_service");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						// getString gives the element as JSON text, so the same text feeds both
						// Gson and the JSONObject built on the next line.
						VipPersonalInfo info = mGson.fromJson(array.getString(i), VipPersonalInfo.class);
						JSONObject o = new JSONObject(array.getString(i));
						JSONArray array_yinshi = o.optJSONArray("yinshi");
						for (int j = 0; j < array_yinshi.length(); j++)
						{
							info.yinshi_list.add(array_yinshi.getString(j));
						}
						JSONArray array_familydisease = o.optJSONArray("familydisease");
						for (int j = 0; j < array_familydisease.length(); j++)
						{
							info.familydisease_list.add(array_familydisease.getString(j));
						}
						JSONArray array_health_suggestion = o.optJSONArray("health_suggestion");
						for (int j = 0; j < array_health_suggestion.length(); j++)
						{
							VipPersonalInfo.Health_suggestion inf = mGson.fromJson(array_health_suggestion.getString(j), VipPersonalInfo.Health_suggestion.class);
							info.suglist.add(inf);
						}
						lists.add(info);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Single-record variant of getPrivateDoctorHealthInfo that fills only the "yinshi" and
	 * "familydisease" lists; both arrays are required and "health_suggestion" is not read.
	 */
	public static Object getHealthInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				VipPersonalInfo info = mGson.fromJson(json, VipPersonalInfo.class);
				data = info;
				JSONObject o = jsonObject;

				JSONArray array_yinshi = o.optJSONArray("yinshi");
				for (int j = 0; j < array_yinshi.length(); j++)
				{
					info.yinshi_list.add(array_yinshi.getString(j));
				}
				JSONArray array_familydisease = o.optJSONArray("familydisease");
				for (int j = 0; j < array_familydisease.length(); j++)
				{
					info.familydisease_list.add(array_familydisease.getString(j));
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps each "health_service" element with Gson and adds its optional "health_suggestion"
	 * objects to suglist. The entry joins the result before its suggestions are read; it is the
	 * same object, so later additions still show. A missing "health_service" makes the whole
	 * result null.
	 */
	public static Object getHealthEvaluationList(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<HealthEvaluationInfo> lists = new ArrayList<HealthEvaluationInfo>();
				data = lists;
				JSONArray array = jsonObject.optJSONArray("health_service");
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject json_3 = array.getJSONObject(i);
				
					
					HealthEvaluationInfo info = mGson.fromJson(json_3.toString(), HealthEvaluationInfo.class);
					lists.add(info);
					JSONObject o = new JSONObject(array.getString(i));
					JSONArray array_suglist = o.optJSONArray("health_suggestion");
					if (array_suglist != null)
					{
						for (int j = 0; j < array_suglist.length(); j++)
						{
							HealthEvaluationInfo.Health_suggInfo inf = mGson.fromJson(array_suglist.getString(j), HealthEvaluationInfo.Health_suggInfo.class);
							info.suglist.add(inf);
						}
					}
					
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Reads report entries from "custom_service", or from "vipcustom" when that is absent; with
	 * neither, the list stays empty. "content" is JSON as text whose own content and photo1 to
	 * photo3 fields are copied out; empty content leaves them unset, while non-JSON text throws
	 * and nulls the whole list. Each optional "custom_suggestion" element becomes a
	 * SuggestionInfo.
	 */
	public static Object getReportAnalyzeList(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<ReportAnalyzeInfo> lists = new ArrayList<ReportAnalyzeInfo>();
				data = lists;
				JSONArray array = jsonObject.optJSONArray("custom_service");
				if (array == null)
				{
					array = jsonObject.optJSONArray("vipcustom");
				}
				if (array != null)
				for (int i = 0; i < array.length(); i++) 
				{
					ReportAnalyzeInfo info = new ReportAnalyzeInfo();
					lists.add(info);
					JSONObject json_3 = array.getJSONObject(i);

					info._id = json_3.optString("_id");
					info.uuid = json_3.optString("uuid");
					info.type = json_3.optString("type");
					info.createtime = json_3.optString("createtime");

					info.status = json_3.optString("status");
					info.suggestion = json_3.optString("suggestion");
					String content = json_3.optString("content");
					if (!TextUtils.isEmpty(content))
					{
						JSONObject o_cc = new JSONObject(content);
						info.content = o_cc.optString("content");
						info.photo1 = o_cc.optString("photo1");
						info.photo2 = o_cc.optString("photo2");
						info.photo3 = o_cc.optString("photo3");
					}
					JSONArray array_suglist = json_3.optJSONArray("custom_suggestion");
					if (array_suglist != null)
					{
						for (int j = 0; j < array_suglist.length(); j++)
						{
							ReportAnalyzeInfo.SuggestionInfo inf = mGson.fromJson(array_suglist.getString(j), ReportAnalyzeInfo.SuggestionInfo.class);
							info.infos.add(inf);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Copies type, id, call_yuyueid and charge from a success response into a PhoneYuyueInfo, so
	 * "type" holds whatever non-error type the server sent. Exceptions are swallowed without
	 * logging and leave null.
	 */
	public static Object submitPhoneYuyue(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				PhoneYuyueInfo info = new PhoneYuyueInfo();
				data = info;
				info.type = jsonObj.optString("type");
				info.id = jsonObj.optString("id");
				info.call_yuyueid = jsonObj.optString("call_yuyueid");
				info.charge = jsonObj.optString("charge");
			}			
		}
		catch (Exception e) {
		}
		return data;
	}
	/**
	 * Starts from "", so unparsable text returns "" instead of null; a success response is mapped
	 * whole onto PhoneYuyueInfo.
	 */
	public static Object getPhoneYuyue(String json)
	{
		Object data = "";
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
				data = mGson.fromJson(json, PhoneYuyueInfo.class);
		}
		catch (Exception e) {

		}
		return data;
	}
	/**
	 * Maps each "tijians" element onto ReportOFPhysicalInfo. A missing array or a non-object
	 * element throws, and the result is null without any log.
	 */
	public static Object getReportOFPhysicalInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<ReportOFPhysicalInfo> lists = new ArrayList<ReportOFPhysicalInfo>();
				data = lists;
				JSONArray array = jsonObj.optJSONArray("tijians");
				for (int i = 0; i < array.length(); i++) 
				{
					lists.add(mGson.fromJson(array.optJSONObject(i).toString(), ReportOFPhysicalInfo.class));
				}
			}

		}
		catch (Exception e) {
			data = null;
		}
		return data;
	}

	/**
	 * Maps each "messages" element onto UserCommentInfo; a missing array throws and gives null.
	 */
	public static Object getFreeDoctorParser(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<UserCommentInfo> lists = new ArrayList<UserCommentInfo>();
				data = lists;
				JSONArray jsonArray = jsonObj.optJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject o = jsonArray.getJSONObject(i);
					UserCommentInfo info = mGson.fromJson(o.toString(), UserCommentInfo.class);
					lists.add(info);
				}
			}
		}
		catch (Exception e) {
			data = null;
		}
		return data;
	}

	/**
	 * Same as getFreeDoctorParser for the "groupmessages" array.
	 */
	public static Object getFreeGroupParser(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<UserCommentInfo> lists = new ArrayList<UserCommentInfo>();
				data = lists;
				JSONArray jsonArray = jsonObj.optJSONArray("groupmessages");
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject o = jsonArray.getJSONObject(i);
					UserCommentInfo info = mGson.fromJson(o.toString(), UserCommentInfo.class);
					lists.add(info);
				}
			}
		}
		catch (Exception e) {
			data = null;
		}
		return data;
	}
	/**
	 * Hand-maps each "packages" element onto DoctorPackageInfo. A missing array returns null
	 * explicitly while an empty array returns an empty list, and numeric fields default to 0 when
	 * absent.
	 */
	public static Object getDoctorPackage(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray infoArray = jsonObject.optJSONArray("packages");
				if (infoArray == null)
				{
					object = null;
				}
				else
				{
					ArrayList<DoctorPackageInfo> lists = new ArrayList<DoctorPackageInfo>();
					object = lists;
					for (int i = 0; i < infoArray.length(); i++) 
					{
						// optJSONObject returns null for a non-object element; the entry is
						// already in the list, but the first field read throws and the whole
						// result becomes null.
						JSONObject oo = infoArray.optJSONObject(i);
						DoctorPackageInfo info = new DoctorPackageInfo();
						lists.add(info);
						info._id = oo.optString("_id");
						info.name = oo.optString("name");
						info.alias = oo.optString("alias");
						info.type = oo.optString("type");
						info.image = oo.optString("image");
						info.price = oo.optInt("price");
						info.order = oo.optInt("order");
						info.createtime = oo.optLong("createtime");
						info.updatetime = oo.optLong("updatetime");
						info.info = oo.optString("info");
						info.status = oo.optString("status");
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * Same mapping as getDoctorPackage for the "syspacks" array.
	 */
	public static Object getSysDoctorPackage(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray infoArray = jsonObject.optJSONArray("syspacks");
				if (infoArray == null)
				{
					object = null;
				}
				else
				{
					ArrayList<DoctorPackageInfo> lists = new ArrayList<DoctorPackageInfo>();
					object = lists;
					for (int i = 0; i < infoArray.length(); i++) 
					{
						JSONObject oo = infoArray.optJSONObject(i);
						DoctorPackageInfo info = new DoctorPackageInfo();
						lists.add(info);
						info._id = oo.optString("_id");
						info.name = oo.optString("name");
						info.alias = oo.optString("alias");
						info.type = oo.optString("type");
						info.image = oo.optString("image");
						info.price = oo.optInt("price");
						info.order = oo.optInt("order");
						info.createtime = oo.optLong("createtime");
						info.updatetime = oo.optLong("updatetime");
						info.info = oo.optString("info");
						info.status = oo.optString("status");
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * Same mapping as getDoctorPackage for the "diypacks" array.
	 */
	public static Object getDiyDoctorPackage(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray infoArray = jsonObject.optJSONArray("diypacks");
				if (infoArray == null)
				{
					object = null;
				}
				else
				{
					ArrayList<DoctorPackageInfo> lists = new ArrayList<DoctorPackageInfo>();
					object = lists;
					for (int i = 0; i < infoArray.length(); i++) 
					{
						JSONObject oo = infoArray.optJSONObject(i);
						DoctorPackageInfo info = new DoctorPackageInfo();
						lists.add(info);
						info._id = oo.optString("_id");
						info.name = oo.optString("name");
						info.alias = oo.optString("alias");
						info.type = oo.optString("type");
						info.image = oo.optString("image");
						info.price = oo.optInt("price");
						info.order = oo.optInt("order");
						info.createtime = oo.optLong("createtime");
						info.updatetime = oo.optLong("updatetime");
						info.info = oo.optString("info");
						info.status = oo.optString("status");
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * Maps "packprice" elements into DoctorPackPriceInfo: price becomes 0 and enable false when
	 * absent; a missing array returns null.
	 */
	public static Object getDoctorPackagePrice(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray infoArray = jsonObject.optJSONArray("packprice");
				if (infoArray == null)
				{
					object = null;
				}
				else
				{
					ArrayList<DoctorPackPriceInfo> lists = new ArrayList<DoctorPackPriceInfo>();
					object = lists;
					for (int i = 0; i < infoArray.length(); i++) 
					{
						JSONObject oo = infoArray.optJSONObject(i);
						DoctorPackPriceInfo info = new DoctorPackPriceInfo();
						lists.add(info);
						info.pkid = oo.optString("pkid");
						info.price = oo.optInt("price");
						info.enable = oo.optBoolean("enable");
						info.unit = oo.optString("unit");
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * Reads "body" without checking the response type, so an error response, lacking "body",
	 * throws and returns null like unparsable text. Each element supplies title, content and
	 * image; the list is assigned only after every element is read.
	 */
	public static Object getDoctorPackageBody(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);


			JSONArray infochildArray = jsonObject.optJSONArray("body");


			List<DoctorPackageInfoBody> infoBody = new ArrayList<DoctorPackageInfoBody>();
			for (int j = 0; j < infochildArray.length(); j++) {
				JSONObject infochildObject2 = infochildArray.optJSONObject(j);
				DoctorPackageInfoBody infoBodyItem = new DoctorPackageInfoBody();

				infoBodyItem.title = infochildObject2.optString("title");
				infoBodyItem.content = infochildObject2.optString("content");
				infoBodyItem.image = infochildObject2.optString("image");

				infoBody.add(infoBodyItem);
			}

			object = infoBody;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * Maps each "products" element onto ProductFamilyInfo; any failure returns null without a log.
	 */
	public static Object getProductFamilyData(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				ArrayList<ProductFamilyInfo> lists = new ArrayList<ProductFamilyInfo>();
				object = lists;
				JSONArray array = jsonObj.optJSONArray("products");
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject o = array.getJSONObject(i);
					ProductFamilyInfo info = mGson.fromJson(o.toString(), ProductFamilyInfo.class);
					lists.add(info);
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	}

	/**
	 * Same pattern for "integral" elements mapped onto ScoreListInfo.
	 */
	public static Object getScoreListInfos(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				ArrayList<ScoreListInfo> lists = new ArrayList<ScoreListInfo>();
				object = lists;
				JSONArray array = jsonObj.optJSONArray("integral");
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject o = array.getJSONObject(i);
					ScoreListInfo info = mGson.fromJson(o.toString(), ScoreListInfo.class);
					lists.add(info);
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	}

	/**
	 * Returns "paystatus" as a String, "" when absent, or an ErrorInfo; exceptions are swallowed
	 * silently and leave null.
	 */
	public static Object getUsableFamilydoctor(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				object = jsonObj.optString("paystatus");
			}
		}
		catch (Exception e) {
		}
		return object;
	}
	
	/**
	 * Maps each "familydoctors" element with Gson, then adds data from nested objects. "sub_type"
	 * is required and its "syspack" string goes into sub_types. A nested "group" is preferred over
	 * "doctor", and when either exists its skill, updatetime, area and required "subject" list are
	 * copied. Any missing required part nulls the whole list.
	 */
	public static Object getFamilyDoctorData(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				ArrayList<FamilyDoctorInfo> lists = new ArrayList<FamilyDoctorInfo>();
				object = lists;
				JSONArray array = jsonObj.optJSONArray("familydoctors");
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject o = array.getJSONObject(i);
					FamilyDoctorInfo info = mGson.fromJson(o.toString(), FamilyDoctorInfo.class);
					lists.add(info);
					JSONObject o_sub_type = o.optJSONObject("sub_type");
					info.sub_types.add(o_sub_type.optString("syspack"));
					JSONObject o_doctor = o.optJSONObject("group");
					if (o_doctor == null)
					o_doctor = o.optJSONObject("doctor");
					if (o_doctor != null)
					{
						info.skill = o_doctor.optString("skill");
						info.updatetime = o_doctor.optString("updatetime");
						info.area = o_doctor.optString("area");
						JSONArray array_sub = o_doctor.optJSONArray("subject");
						for (int j = 0; j < array_sub.length(); j++)
						{
							info.subject.add(array_sub.optString(j));
						}
					}
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	}
	/**
	 * Maps "news" elements onto GroupDetailNewsInfo; a missing array gives an empty list.
	 */
	public static Object getNewsInfoData(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				ArrayList<GroupDetailNewsInfo> lists = new ArrayList<GroupDetailNewsInfo>();
				object = lists;
				JSONArray array = jsonObj.optJSONArray("news");
				if (array != null)
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject o = array.getJSONObject(i);
					GroupDetailNewsInfo info = mGson.fromJson(o.toString(), GroupDetailNewsInfo.class);
					lists.add(info);
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	
	}
	/**
	 * Builds a map from province to its city choices, headed by an all-regions entry whose list
	 * holds only its own label. Each trimmed province maps to "全部" followed by its trimmed cities,
	 * so {"province":" P ","city":["a"," b"]} adds P mapped to ["全部", "a", "b"]. A repeated
	 * province replaces the earlier list. An empty or missing "areas" array returns null.
	 */
	public static Object getDoctorAreas(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("areas");
				
				if (array == null || array.length() == 0)
					object = null;
				else
				{
					// LinkedHashMap iterates in insertion order, so the all-regions key stays
					// first, and a repeated province keeps the position of its first insertion.
					Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
					object = map;
					List<String> alllist = new ArrayList<String>();
					alllist.add("全部地区");
					map.put("全部地区", alllist);
					
					
					for(int i = 0; i < array.length(); i++){
						JSONObject o = array.optJSONObject(i);
						String p = o.optString("province").trim();
						// "city" is required; a missing array throws and the whole map is
						// discarded as null.
						JSONArray citys = o.optJSONArray("city");
						List<String> citylist = new ArrayList<String>();
						citylist.add("全部");
						for(int j = 0; j < citys.length(); j++){
							citylist.add(citys.getString(j).trim());
						}
						map.put(p, citylist);
					}
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	}
	/**
	 * Like getDoctorAreas but reads "dicts", whose entries carry a "key" (trimmed) and a
	 * comma-separated "value" (not trimmed). Example: key " K " with value "a,b" adds K mapped to
	 * ["全部", "a", "b"]; an absent value gives ["全部", ""].
	 */
	public static Object getTRShopAreas(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("dicts");
				
				if (array == null || array.length() == 0)
					object = null;
				else
				{
					Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
					object = map;
					List<String> alllist = new ArrayList<String>();
					alllist.add("全部地区");
					map.put("全部地区", alllist);
					
					
					for(int i = 0; i < array.length(); i++){
						JSONObject o = array.optJSONObject(i);
						String p = o.optString("key").trim();
						String ss = o.optString("value");
						// StringToList returns a growable ArrayList, so inserting the leading
						// entry at index 0 succeeds; a fixed-size list would reject the insertion.
						List<String> citylist = StringToList(ss);
						citylist.add(0, "全部");
						map.put(p, citylist);
					}
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	}
	/**
	 * Returns only the first "dicts" entry's "value" split on ":", so "x:y:z" gives [x, y, z].
	 * String.split drops trailing empty parts, so "x:y:" gives [x, y]. A missing or empty array
	 * gives an empty list.
	 */
	public static Object getShopListStrings(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObject.optJSONArray("dicts");
				List<String> s_list = new ArrayList<String>();
				object = s_list;
				if (array != null && array.length() != 0)
				{
					String ss = array.optJSONObject(0).optString("value");
					String[] ss1 = ss.split(":");
					for (int i = 0; i < ss1.length; i++)
					{
						s_list.add(ss1[i]);
					}
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	}
	/**
	 * Splits on commas into a new growable list. String.split drops trailing empty strings, so
	 * "a,b," gives [a, b], while "" gives a one-element list holding "". A null argument throws.
	 */
	public static ArrayList<String> StringToList(String string) {
		ArrayList<String> sarr = new ArrayList<String>();
		String[] array = string.split(",");
		for(int i = 0; i < array.length; i++){
			sarr.add(array[i]);
		}
		return sarr;
	}
	/**
	 * Maps "familydoctors" elements onto PrivateClinicInfo; a missing array returns null
	 * explicitly.
	 */
	public static Object getVipPrivateClinicData(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("familydoctors");
				if (array == null)
					object = null;
				else
				{
					ArrayList<PrivateClinicInfo> lists =new ArrayList<PrivateClinicInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						JSONObject o = array.getJSONObject(i);
						PrivateClinicInfo info = mGson.fromJson(o.toString(),PrivateClinicInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	}
	/**
	 * Same pattern for "advertises" elements mapped onto AdvertisesUserInfo.
	 */
	public static Object getadvertisesUser(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("advertises");
				if (array == null)
					object = null;
				else
				{
					ArrayList<AdvertisesUserInfo> lists =new ArrayList<AdvertisesUserInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						JSONObject o = array.getJSONObject(i);
						AdvertisesUserInfo info = mGson.fromJson(o.toString(),AdvertisesUserInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			object = null;
		}
		return object;
	}
	/**
	 * Returns "vip_title" as a String, "" when absent, or an ErrorInfo.
	 */
	public static Object getVisitStatusData(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				object = jsonObj.optString("vip_title");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * Maps each "askpagers" element onto AskPagersInfo, then splits each string of its required
	 * "options" array: the text from index 2 goes to show_options and the first character to
	 * hide_options. Example: "A.Yes" gives show "Yes" and hide "A". An option shorter than two
	 * characters throws and the whole result is null.
	 */
	public static Object getAskPackagesData(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("askpagers");
				if (array == null)
					object = null;
				else
				{
					ArrayList<AskPagersInfo> lists = new ArrayList<AskPagersInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						AskPagersInfo info = mGson.fromJson(array.getString(i), AskPagersInfo.class);
						lists.add(info);
						JSONArray array_options = array.getJSONObject(i).getJSONArray("options");
						for (int j = 0; j < array_options.length(); j++)
						{
							String options = array_options.getString(j);
							info.show_options.add(options.substring(2));
							info.hide_options.add(options.substring(0, 1));
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * Maps "xy" elements onto BloodPressureInfo; a missing array returns null. The parsers for
	 * "bloodsugars", "address", "bl", "sgtz", "thxhdb" and "xz" below share this shape.
	 */
	public static Object getBloodPressureInfos(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("xy");
				if (array == null)
					object = null;
				else
				{
					ArrayList<BloodPressureInfo> lists =new ArrayList<BloodPressureInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						BloodPressureInfo info = mGson.fromJson(array.getString(i), BloodPressureInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * "bloodsugars" elements become BloodSugarInfo; any failure nulls the list.
	 */
	public static Object getBloodSugarInfos(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("bloodsugars");
				if (array == null)
					object = null;
				else
				{
					ArrayList<BloodSugarInfo> lists =new ArrayList<BloodSugarInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						BloodSugarInfo info = mGson.fromJson(array.getString(i), BloodSugarInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * "address" elements become AddressListInfo; a missing array returns null.
	 */
	public static Object getAddressListInfos(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("address");
				if (array == null)
					object = null;
				else
				{
					ArrayList<AddressListInfo> lists =new ArrayList<AddressListInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						AddressListInfo info = mGson.fromJson(array.getString(i), AddressListInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Maps the whole response onto one AddressListInfo. The result is assigned only after Gson
	 * succeeds, so a mapping failure still leaves null.
	 */
	public static Object getAddressListInfo(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				object = mGson.fromJson(json, AddressListInfo.class);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returns an ErrorInfo for an error, a Double from "value" for a "Price" type (0.0 when absent
	 * or non-numeric), and the Double -1.1 for any other type; unparsable text gives null.
	 * Example: {"type":"Price","value":12.5} gives 12.5.
	 */
	public static Object getcoupon_check(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else if (type.equalsIgnoreCase("Price"))
			{
				data = jsonObject.optDouble("value", 0.00);
			}
			else
				data = -1.1;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * Maps the whole non-error response onto BloodSugarTongjiInfo.
	 */
	public static Object getBloodSugarTongjiInfo(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				object = mGson.fromJson(json, BloodSugarTongjiInfo.class);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * "bl" elements become MedicalHistoryInfo; a missing array returns null.
	 */
	public static Object getMedicalHistoryInfos(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("bl");
				if (array == null)
					object = null;
				else
				{
					ArrayList<MedicalHistoryInfo> lists =new ArrayList<MedicalHistoryInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						MedicalHistoryInfo info = mGson.fromJson(array.getString(i), MedicalHistoryInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * "sgtz" elements become HeightAndWeightInfo.
	 */
	public static Object getHeightAndWeightInfos(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("sgtz");
				if (array == null)
					object = null;
				else
				{
					ArrayList<HeightAndWeightInfo> lists =new ArrayList<HeightAndWeightInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						HeightAndWeightInfo info = mGson.fromJson(array.getString(i), HeightAndWeightInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * "thxhdb" elements become SugarInfo.
	 */
	public static Object getSugarInfos(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("thxhdb");
				if (array == null)
					object = null;
				else
				{
					ArrayList<SugarInfo> lists = new ArrayList<SugarInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						SugarInfo info = mGson.fromJson(array.getString(i), SugarInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * "xz" elements become BloodZhiInfo.
	 */
	public static Object getBloodZhiInfos(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("xz");
				if (array == null)
					object = null;
				else
				{
					ArrayList<BloodZhiInfo> lists =new ArrayList<BloodZhiInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						BloodZhiInfo info = mGson.fromJson(array.getString(i), BloodZhiInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * Returns a two-element list when "askpager" exists: index 0 holds the mapped questions and
	 * index 1 the replies built from "answerpager". A missing "askpager" returns null.
	 */
	public static Object getAskPackagesAnswerData(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("askpager");
				if (array == null)
					object = null;
				else
				{
					ArrayList<List<?>> big_list = new ArrayList<List<?>>();
					object = big_list;
					List<AskPagersInfo> lists = new ArrayList<AskPagersInfo>();
					
					for (int i = 0; i < array.length(); i++) 
					{
						AskPagersInfo info = mGson.fromJson(array.getString(i), AskPagersInfo.class);
						lists.add(info);
					}
					
					// The questions list is added before the replies are read, which fixes its
					// place at index 0.
					big_list.add(lists);
					
					JSONArray array1 = jsonObj.optJSONArray("answerpager");
				
					if (array1 !=  null && array1.length() > 0)
					{
						List<QuestionReplyInfo> lists1 = new ArrayList<QuestionReplyInfo>();
						for (int i = 0; i < array1.length(); i++) 
						{
							JSONObject o = array1.optJSONObject(i);
							QuestionReplyInfo info = new QuestionReplyInfo();
							info.answers = o.optString("answers");
							info.reply = o.optString("reply");
							// optLong gives 0 for a missing or non-numeric reply "updatetime".
							info.updatetime = o.optLong("updatetime");
							lists1.add(info);
						}
						big_list.add(lists1);
					}
					else
					{
						// Adding an empty list keeps the result at two elements, so index 1 is
						// present even when there are no replies.
						big_list.add(new ArrayList<QuestionReplyInfo>());
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	/**
	 * Maps "answerpagers" elements onto QuestionReplyInfo with Gson, unlike the hand-built replies
	 * above.
	 */
	public static Object getQuestionReplyInfo(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("answerpagers");
				if (array == null)
					object = null;
				else
				{
					ArrayList<QuestionReplyInfo> lists = new ArrayList<QuestionReplyInfo>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						QuestionReplyInfo info = mGson.fromJson(array.getString(i), QuestionReplyInfo.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	/**
	 * Maps "packpager" elements onto AskpagerStatus; a missing array returns null.
	 */
	public static Object getAskpagerStatus(String json)
	{
		Object object = null;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String type = jsonObj.optString("type");
			if (type.equalsIgnoreCase("Error"))
				object = getErrorInfo(json);
			else
			{
				JSONArray array = jsonObj.optJSONArray("packpager");
				if (array == null)
					object = null;
				else
				{
					ArrayList<AskpagerStatus> lists = new ArrayList<AskpagerStatus>();
					object = lists;
					for (int i = 0; i < array.length(); i++) 
					{
						AskpagerStatus info = mGson.fromJson(array.getString(i), AskpagerStatus.class);
						lists.add(info);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	/**
	 * Returns the top-level "value" as a Boolean, false when absent, or an ErrorInfo.
	 */
	public static Object getCardPwParser(String json)
	{
		Object data = null;
		try
		{

			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{


				data =  jsonObject.optBoolean("value");
				


			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Maps "group_good" elements onto VipGroupgoodInfo, logging each raw element;
	 * getVipGroupgoodInfos below does the same for the plural key "group_goods".
	 */
	public static Object getVipGroupgoodInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<VipGroupgoodInfo> lists = new ArrayList<VipGroupgoodInfo>();
				data = lists;


				JSONArray array = jsonObject.optJSONArray("group_good");
				for (int i = 0; i < array.length(); i++) 
				{
					LogUtils.log("json++",array.getString(i));
					VipGroupgoodInfo info = mGson.fromJson(array.getString(i), VipGroupgoodInfo.class);
					lists.add(info);
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	public static Object getVipGroupgoodInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<VipGroupgoodInfo> lists = new ArrayList<VipGroupgoodInfo>();
				data = lists;


				JSONArray array = jsonObject.optJSONArray("group_goods");
				for (int i = 0; i < array.length(); i++) 
				{
					LogUtils.log("json++",array.getString(i));
					VipGroupgoodInfo info = mGson.fromJson(array.getString(i), VipGroupgoodInfo.class);
					lists.add(info);
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "integoods" elements with Gson and copies "short" into short_desc by hand; short is a
	 * Java keyword, so no field named after it can exist for Gson to fill.
	 */
	public static Object getScoreProductInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<ScoreProductInfo> lists = new ArrayList<ScoreProductInfo>();
				data = lists;


				JSONArray array = jsonObject.optJSONArray("integoods");
				for (int i = 0; i < array.length(); i++) 
				{
					LogUtils.log("json++",array.getString(i));
					JSONObject jo = array.getJSONObject(i);
					ScoreProductInfo info = mGson.fromJson(array.getString(i), ScoreProductInfo.class);
					info.short_desc = jo.optString("short");
					lists.add(info);
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "intevents" elements onto ScoreActivityInfo with logging.
	 */
	public static Object getScoreActivityInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<ScoreActivityInfo> lists = new ArrayList<ScoreActivityInfo>();
				data = lists;


				JSONArray array = jsonObject.optJSONArray("intevents");
				for (int i = 0; i < array.length(); i++) 
				{
					LogUtils.log("json++",array.getString(i));
					ScoreActivityInfo info = mGson.fromJson(array.getString(i), ScoreActivityInfo.class);
					lists.add(info);
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * The key "Condition" is capitalised, and org.json key lookups are case-sensitive.
	 */
	public static Object getTehuiGroupInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<TehuiGroupInfo> lists = new ArrayList<TehuiGroupInfo>();
				data = lists;


				JSONArray array = jsonObject.optJSONArray("Condition");
				for (int i = 0; i < array.length(); i++) 
				{
					TehuiGroupInfo info = mGson.fromJson(array.getString(i), TehuiGroupInfo.class);
					lists.add(info);
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps "activity" elements onto ActivityInfo.
	 */
	public static Object getVip_activity(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<ActivityInfo> lists = new ArrayList<ActivityInfo>();
				data = lists;


				JSONArray array = jsonObject.optJSONArray("activity");
				for (int i = 0; i < array.length(); i++) 
				{
					ActivityInfo info = mGson.fromJson(array.getString(i), ActivityInfo.class);
					lists.add(info);
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Starts from 0, so unparsable text returns the Integer 0 rather than null; success returns
	 * "count", also 0 when absent.
	 */
	public static Object isfirstTiyan(String json)
	{
		Object data = 0;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
					data = getErrorInfo(json);
			else
			{
				data = jsonObject.optInt("count");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Maps "call_yuyue" elements onto CallYuyueHistoryInfo.
	 */
	public static Object getcall_yuyueHistory(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<CallYuyueHistoryInfo> lists = new ArrayList<CallYuyueHistoryInfo>();
				data = lists;


				JSONArray array = jsonObject.optJSONArray("call_yuyue");
				for (int i = 0; i < array.length(); i++) 
				{
					CallYuyueHistoryInfo info = mGson.fromJson(array.getString(i), CallYuyueHistoryInfo.class);
					lists.add(info);
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Returns the top-level "value" as a Boolean, or an ErrorInfo; unparsable text leaves null.
	 */
	public static Object dialNumber(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
				data = jsonObject.optBoolean("value");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;

	}
	/**
	 * Maps "calls" elements onto CallYuyueInfo.
	 */
	public static Object callYuyueInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<CallYuyueInfo> lists = new ArrayList<CallYuyueInfo>();
				data = lists;


				JSONArray array = jsonObject.optJSONArray("calls");
				for (int i = 0; i < array.length(); i++) 
				{
					CallYuyueInfo info = mGson.fromJson(array.getString(i), CallYuyueInfo.class);
					lists.add(info);
				}


			}
			
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;

	}
	/**
	 * getJSONArray throws for a missing or non-array "scards", and the catch turns that into null.
	 */
	public static Object getServiceCardList(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				ArrayList<ServiceCardInfo> lists = new ArrayList<ServiceCardInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("scards");
				for (int i = 0; i < array.length(); i++) 
				{
					ServiceCardInfo info = mGson.fromJson(array.getString(i), ServiceCardInfo.class);
					lists.add(info);
				}


			}


		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Reads the same "scards" key as getServiceCardList but maps elements onto
	 * ServiceCardItemInfo, so the caller selects the model by the parser it calls.
	 */
	public static Object getServiceCarditemList(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<ServiceCardItemInfo> lists = new ArrayList<ServiceCardItemInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("scards");
				for (int i = 0; i < array.length(); i++) 
				{
					ServiceCardItemInfo info = mGson.fromJson(array.getString(i), ServiceCardItemInfo.class);
					lists.add(info);
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * getJSONArray requires "scard_orders"; its elements become ScardOrdersInfo.
	 */
	public static Object getMyServiceCardOrders(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<ScardOrdersInfo> lists = new ArrayList<ScardOrdersInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("scard_orders");
				for (int i = 0; i < array.length(); i++) 
				{
					ScardOrdersInfo info = mGson.fromJson(array.getString(i), ScardOrdersInfo.class);
					lists.add(info);
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * getJSONArray requires "scard_users"; its elements become ScardUserInfo.
	 */
	public static Object getMyScard_users(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<ScardUserInfo> lists = new ArrayList<ScardUserInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("scard_users");
				for (int i = 0; i < array.length(); i++) 
				{
					ScardUserInfo info = mGson.fromJson(array.getString(i), ScardUserInfo.class);
					lists.add(info);
				}


			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "group_goods" elements onto GroupTeseInfo, logging each raw element.
	 */
	public static Object getGroupTeseList(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<GroupTeseInfo> lists = new ArrayList<GroupTeseInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("group_goods");
				for (int i = 0; i < array.length(); i++) 
				{
					LogUtils.log("efdf"+i,array.getString(i));
					GroupTeseInfo info = mGson.fromJson(array.getString(i), GroupTeseInfo.class);
					lists.add(info);
				}


			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Reads "group_good" into VipGroupgoodInfo like getVipGroupgoodInfo, but getJSONArray throws
	 * when the key is missing.
	 */
	public static Object getHotspotInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<VipGroupgoodInfo> lists = new ArrayList<VipGroupgoodInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("group_good");
				for (int i = 0; i < array.length(); i++) 
				{
					LogUtils.log("efdf"+i,array.getString(i));
					VipGroupgoodInfo info = mGson.fromJson(array.getString(i), VipGroupgoodInfo.class);
					lists.add(info);
				}


			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps "cardmeals" elements onto VipCardmealsInfo; getdiammealsInfo, getplatmealsInfo and
	 * getmaxtorsInfo map other keys onto the same model.
	 */
	public static Object getVipCardmealsInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<VipCardmealsInfo> lists = new ArrayList<VipCardmealsInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("cardmeals");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						VipCardmealsInfo info = mGson.fromJson(array.getString(i), VipCardmealsInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "reviews" elements onto AssessInfo; getProucut_review maps "product_review" onto the
	 * same model.
	 */
	public static Object getDoctorReview(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<AssessInfo> lists = new ArrayList<AssessInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("reviews");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						AssessInfo info = mGson.fromJson(array.getString(i), AssessInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Reads the same "integral" key as getScoreListInfos but maps onto ScoreDetailInfo, and a
	 * missing key throws.
	 */
	public static Object getScoreDetailInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<ScoreDetailInfo> lists = new ArrayList<ScoreDetailInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("integral");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						ScoreDetailInfo info = mGson.fromJson(array.getString(i), ScoreDetailInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Like getScoreProductInfos, copies "short" into short_desc by hand, here for "inteorders"
	 * elements.
	 */
	public static Object getScoreJiluInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<ScoreJiluInfo> lists = new ArrayList<ScoreJiluInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("inteorders");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						JSONObject jo = array.getJSONObject(i);
						ScoreJiluInfo info = mGson.fromJson(array.getString(i), ScoreJiluInfo.class);
						info.short_desc = jo.optString("short");
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "tjitems" elements onto TjxmInfo.
	 */
	public static Object getTjxmInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<TjxmInfo> lists = new ArrayList<TjxmInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("tjitems");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						TjxmInfo info = mGson.fromJson(array.getString(i), TjxmInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "caselinks" elements onto ConstitutionProductInfo.
	 */
	public static Object getConstitutionProductInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<ConstitutionProductInfo> lists = new ArrayList<ConstitutionProductInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("caselinks");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						ConstitutionProductInfo info = mGson.fromJson(array.getString(i), ConstitutionProductInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Each "idxdatas" element wraps its payload: the "info" value is mapped onto MixSearchInfo,
	 * then the wrapper's oid, ct and type are copied in, with the type stored in out_type. ct
	 * becomes 0 when absent. A missing "info" throws and nulls the whole list.
	 */
	public static Object getMixSearchInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<MixSearchInfo> lists = new ArrayList<MixSearchInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("idxdatas");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						MixSearchInfo info = mGson.fromJson(array.getJSONObject(i).getString("info"), MixSearchInfo.class);
						info.oid = array.getJSONObject(i).optString("oid");
						info.ct = array.getJSONObject(i).optLong("ct");
						info.out_type = array.getJSONObject(i).optString("type");
						lists.add(info);
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "hotwords" elements onto HotwordInfo.
	 */
	public static Object getHotSearchInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<HotwordInfo> lists = new ArrayList<HotwordInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("hotwords");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						HotwordInfo info = mGson.fromJson(array.getString(i), HotwordInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Maps "broadcasts" elements onto BroadcastInfo.
	 */
	public static Object query_broadcast(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<BroadcastInfo> lists = new ArrayList<BroadcastInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("broadcasts");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						BroadcastInfo info = mGson.fromJson(array.getString(i), BroadcastInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Reads the same "orders" key as getOrderListParser, but maps onto ConsumeInfo with no doctor
	 * or group lookup.
	 */
	public static Object getConsumeInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<ConsumeInfo> lists = new ArrayList<ConsumeInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("orders");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						ConsumeInfo info = mGson.fromJson(array.getString(i), ConsumeInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	public static Object getProucut_review(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<AssessInfo> lists = new ArrayList<AssessInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("product_review");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						AssessInfo info = mGson.fromJson(array.getString(i), AssessInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "userareas" elements onto JituanInfo1; getJituanInfo2 maps the same key onto
	 * JituanInfo2.
	 */
	public static Object getJituanInfo1(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<JituanInfo1> lists = new ArrayList<JituanInfo1>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("userareas");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						JituanInfo1 info = mGson.fromJson(array.getString(i), JituanInfo1.class);
						lists.add(info);
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	public static Object getJituanInfo2(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<JituanInfo2> lists = new ArrayList<JituanInfo2>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("userareas");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						JituanInfo2 info = mGson.fromJson(array.getString(i), JituanInfo2.class);
						lists.add(info);
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps the whole non-error response onto IndexDetailInfo; failures leave null.
	 */
	public static Object getIndexDetailInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = mGson.fromJson(json, IndexDetailInfo.class);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	
	}
	/**
	 * Maps "diammeals" elements onto VipCardmealsInfo.
	 */
	public static Object getdiammealsInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<VipCardmealsInfo> lists = new ArrayList<VipCardmealsInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("diammeals");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						VipCardmealsInfo info = mGson.fromJson(array.getString(i), VipCardmealsInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	
	}
	/**
	 * Maps "platmeals" elements onto VipCardmealsInfo.
	 */
	public static Object getplatmealsInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<VipCardmealsInfo> lists = new ArrayList<VipCardmealsInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("platmeals");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						VipCardmealsInfo info = mGson.fromJson(array.getString(i), VipCardmealsInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	
	}
	/**
	 * Maps "maxtors" elements onto VipCardmealsInfo.
	 */
	public static Object getmaxtorsInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<VipCardmealsInfo> lists = new ArrayList<VipCardmealsInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("maxtors");
				if (array != null)
				{
					for (int i = 0; i < array.length(); i++) 
					{
						VipCardmealsInfo info = mGson.fromJson(array.getString(i), VipCardmealsInfo.class);
						lists.add(info);
					}
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	
	}

	/**
	 * Maps "groups" elements onto GroupExpertInfo with Gson; unlike the hand-written group
	 * parsers, "bought" gets no "0" default. getGroupExpertInfos_v2 below does the same.
	 */
	public static Object getGroups(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<GroupExpertInfo> lists = new ArrayList<GroupExpertInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("groups");
				for (int i = 0; i < array.length(); i++) 
				{
					GroupExpertInfo info = mGson.fromJson(array.getString(i), GroupExpertInfo.class);
					lists.add(info);
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Reads the same "products" key as getProductFamilyData but maps onto AcupunctureProductInfo,
	 * and a missing key throws.
	 */
	public static Object getAcupunctureProductInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<AcupunctureProductInfo> lists = new ArrayList<AcupunctureProductInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("products");
				for (int i = 0; i < array.length(); i++) 
				{
					AcupunctureProductInfo info = mGson.fromJson(array.getString(i), AcupunctureProductInfo.class);
					lists.add(info);
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * getInt throws when "count" is missing or not numeric, and the catch leaves the result null,
	 * so callers get an Integer, an ErrorInfo or null.
	 */
	public static Object getMoxibustcount(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				data =  jsonObject.getInt("count");
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Maps "doctors" like getKeywordDoctorExpertParser, but gives "bought" no "0" default and
	 * throws on a missing key.
	 */
	public static Object getDoctors_v2(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<AskDoctorExpertInfo> arrlist = new ArrayList<AskDoctorExpertInfo>();
				data = arrlist;
				JSONArray array = jsonObject.getJSONArray("doctors");
				for (int i = 0; i < array.length(); i++) {
					
					
					String jsonstring = array.getString(i);
					
					AskDoctorExpertInfo info = mGson.fromJson(jsonstring, AskDoctorExpertInfo.class);
				
					
					
					arrlist.add(info);
					
				}
			
			}
		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps the whole non-error response onto one AskDoctorExpertInfo.
	 */
	public static Object getMixJMDoctors(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = mGson.fromJson(json, AskDoctorExpertInfo.class);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	
	}
	public static Object getGroupExpertInfos_v2(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<GroupExpertInfo> lists = new ArrayList<GroupExpertInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("groups");
				for (int i = 0; i < array.length(); i++) 
				{
					GroupExpertInfo info = mGson.fromJson(array.getString(i), GroupExpertInfo.class);
					lists.add(info);
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "medias" elements onto InstitutionInfo.
	 */
	public static Object getInstitutionInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<InstitutionInfo> lists = new ArrayList<InstitutionInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("medias");
				for (int i = 0; i < array.length(); i++) 
				{
					InstitutionInfo info = mGson.fromJson(array.getString(i), InstitutionInfo.class);
					lists.add(info);
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps the nested "media" value rather than the top-level object; a missing key throws and
	 * leaves null.
	 */
	public static Object getInstitutionInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = mGson.fromJson(jsonObject.getString("media"), InstitutionInfo.class);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	
	}
	/**
	 * Maps "mealorders" elements onto MealorderInfo.
	 */
	public static Object query_mealorders(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<MealorderInfo> lists = new ArrayList<MealorderInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("mealorders");
				for (int i = 0; i < array.length(); i++) 
				{
					MealorderInfo info = mGson.fromJson(array.getString(i), MealorderInfo.class);
					lists.add(info);
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps "paycards" elements onto GoldenCardInfo.
	 */
	public static Object getGoldenCardInfos(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<GoldenCardInfo> lists = new ArrayList<GoldenCardInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("paycards");
				for (int i = 0; i < array.length(); i++) 
				{
					GoldenCardInfo info = mGson.fromJson(array.getString(i), GoldenCardInfo.class);
					lists.add(info);
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * getJSONObject requires "mealorder" to be an object; its text is mapped onto MealorderInfo.
	 */
	public static Object query_mealorder(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				JSONObject jsonObj = jsonObject.getJSONObject("mealorder");
				data = mGson.fromJson(jsonObj.toString(), MealorderInfo.class);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Maps the nested "goodtpl" value onto AcupunctureDetail.
	 */
	public static Object getAcupunctureDetail(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = mGson.fromJson(jsonObject.getString("goodtpl"), AcupunctureDetail.class);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	
	}
	/**
	 * Here "group_good" is a single object mapped onto GroupGoodInfo, whereas the list parsers
	 * read a key of that name as an array.
	 */
	public static Object getGroup_good(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = mGson.fromJson(jsonObject.getString("group_good"), GroupGoodInfo.class);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	
	}
	/**
	 * Returns "scode" as a String, "" when absent, or an ErrorInfo.
	 */
	public static Object getuser_safecode(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = jsonObject.optString("scode");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	
	}
	/**
	 * Maps "newcards" elements onto NewcardsInfo.
	 */
	public static Object getNewcardsInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<NewcardsInfo> lists = new ArrayList<NewcardsInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("newcards");
				for (int i = 0; i < array.length(); i++) 
				{
					NewcardsInfo info = mGson.fromJson(array.getString(i), NewcardsInfo.class);
					lists.add(info);
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * Maps the nested "tijian" value onto ReportOFPhysicalDetailInfo; a missing key leaves null.
	 */
	public static Object getReportOFPhysicalDetail(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{
				data = mGson.fromJson(jsonObject.getString("tijian"), ReportOFPhysicalDetailInfo.class);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	
	}
	/**
	 * Maps "hotspot" elements onto HotspotInfo; a missing key throws and gives null.
	 */
	public static Object getHotspotInfo(String json)
	{
		Object data = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String type = jsonObject.optString("type");
			if (type.equalsIgnoreCase("Error"))
				data = getErrorInfo(json);
			else
			{

				ArrayList<HotspotInfo> lists = new ArrayList<HotspotInfo>();
				data = lists;


				JSONArray array = jsonObject.getJSONArray("hotspot");
				for (int i = 0; i < array.length(); i++) 
				{
					HotspotInfo info = mGson.fromJson(array.getString(i), HotspotInfo.class);
					lists.add(info);
				}
				

			}

		}catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}


}
