/*
 * Wraps one SQLite database file, which holds two kinds of table. Six cache tables are created by
 * this class: cached doctors, users, solar terms, push and broadcast read flags, and HTTP
 * responses. The content and questionnaire tables are never created by onCreateTable and are read
 * from whatever file init copies from the app assets. Every instance method goes through the
 * static database field that getInstance fills, so getInstance must run before any query.
 * Questionnaire answers live in the status columns of tizhitiku and threeminutes: setScore and
 * setScore2 write them, restorData and restorData2 zero them, and the getScore and getResult
 * methods sum them. Most lookups return "", 0, -1 or null when no row matches instead of throwing.
 */
package com.pelbetia.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.HealthPlanQuestionInfo;
import com.pelbetia.info.HerbalistChineseInfo;
import com.pelbetia.info.PushBroadcastInfo;
import com.pelbetia.info.PushInfo;
import com.pelbetia.info.SolarTermsInfo;
import com.pelbetia.info.TiZhiZiCeInfo;
import com.pelbetia.info.TizhiYangShengInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.utils.PinyinUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SqliteManager extends SQLiteOpenHelper {

	/**
	 * Single shared helper, created once by getInstance and only dropped again by clear.
	 */
	private static SqliteManager sqliteManager;
	/**
	 * Writable handle used by every method. getInstance reassigns it on each call, clear nulls it,
	 * and closeDatabase closes it without nulling it.
	 */
	private static SQLiteDatabase database;

	/**
	 * The same name is used for the app database path and for the asset that init copies over that
	 * path.
	 */
	private static String dataName = "zhongyi.db";
	private static String doctor_info = "doctor_info";
	private static String user_info = "user_info";
	private static String solar_terms = "solar_terms";
	private static String messagePush_info = "messagepush_info";
	private static String myMessageBroadcast = "mymessagebroadcast";
	private static String http_cache = "http_cache";

	/**
	 * Read back from the opened file on every getInstance call. getWritableDatabase has already
	 * run onCreate or onUpgrade by then, so this normally reads 15.
	 */
	public static int version = 0;
	/**
	 * Passed to the helper, so a file stored at a lower version goes through onUpgrade, which
	 * drops and rebuilds the cache tables.
	 */
	private static final int version_code = 15; // 数据库版本

	/**
	 * Builds the helper with the context of the first call; later calls reuse it and ignore their
	 * context. Each call fetches the writable database again, which is when SQLiteOpenHelper opens
	 * the file and runs onCreate or onUpgrade, and then refreshes the static handle and version.
	 */
	public static SqliteManager getInstance(Context context) {
		if (sqliteManager == null) {
			sqliteManager = new SqliteManager(context, dataName, null, version_code);
		}
		database = sqliteManager.getWritableDatabase();
		version = database.getVersion();
		return sqliteManager;
	}

	/**
	 * Drops both static references without closing the database, so the next getInstance builds a
	 * new helper and opens the file again. Call closeDatabase first if the handle must be
	 * released.
	 */
	public static void clear() {
		sqliteManager = null;
		database = null;
	}

	/**
	 * getInstance always passes dataName and version_code; the arguments go straight to
	 * SQLiteOpenHelper.
	 */
	public SqliteManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// 将参数转为绑定值，null 与字符串拼接时一样记为 "null"
	private static String[] args(Object... values) {
		// For example, args(3, "a") yields {"3", "a"}, ready for the selection arguments of
		// rawQuery or the bind arguments of execSQL.
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates only the six cache tables, so a freshly created file has none of the content
		// tables that the other queries read.
		onCreateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The helper only calls onUpgrade when the stored version is below 15, so this branch runs
		// on every upgrade and discards all cached rows rather than migrating them.
		if (oldVersion < 15) {
			String sql = "drop table if exists " + doctor_info;
			db.execSQL(sql);

			sql = "drop table if exists " + user_info;
			db.execSQL(sql);

			sql = "drop table if exists " + solar_terms;
			db.execSQL(sql);

			sql = "drop table if exists " + messagePush_info;
			db.execSQL(sql);

			sql = "drop table if exists " + myMessageBroadcast;
			db.execSQL(sql);

			sql = "drop table if exists " + http_cache;
			db.execSQL(sql);
		}
		// Runs even when nothing was dropped; "create table if not exists" leaves existing tables
		// untouched.
		onCreate(db);
	}

	/**
	 * 缓存数据表
	 * 
	 * @param db
	 */
	public void onCreateTable(SQLiteDatabase db) {

		// id is an integer primary key, so SQLite assigns it when the insert methods leave it out.
		// uuid has no unique constraint, so uniqueness rests on the lookup each insert method does
		// first.
		String sql = "create table if not exists " + doctor_info
				+ " (id integer primary key,uuid text,name text,sex text,photo text,price text,title text, orgnization text,skill text,updatetime text)";
		db.execSQL(sql);

		sql = "create table if not exists " + user_info
				+ " (id integer primary key,uuid text,name text,sex text,age text,photo text,updatetime text)";
		db.execSQL(sql);

		// No primary key here: insertSolarTerms assigns ids as 1-based positions in its list.
		sql = "create table if not exists " + solar_terms
				+ " (id integer,year int, month int, jieqi text,startTime long,endTime long, ifPush int)";
		db.execSQL(sql);

		// One read flag per message and user pair; isclick 0 means unread and 1 means read.
		sql = "create table if not exists " + messagePush_info + " (id integer primary key, msgid text,isclick integer,uid text)";
		db.execSQL(sql);

		sql = "create table if not exists " + myMessageBroadcast + " (id integer primary key, msgid text,isclick integer)";
		db.execSQL(sql);

		// updatetime holds System.currentTimeMillis at the last write, which is what
		// isHttpCacheExpired compares against.
		sql = "create table if not exists " + http_cache + " (id integer primary key,http_url text,json text,updatetime long)";
		db.execSQL(sql);
	}

	/**
	 * Replaces the table only when it has no row for the given year. A year already stored is
	 * never refreshed, and loading a new year wipes the old one. Each row's id is its 1-based list
	 * position, which getJieqiById(int) later looks up. Any exception, including one from a null
	 * list, is swallowed.
	 */
	public void insertSolarTerms(List<SolarTermsInfo> list, int year) {

		try {
			boolean bool = false;
			String sql = "select * from " + solar_terms + " where year = " + year;
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				bool = true;
			}
			cursor.close();

			if (!bool) {
				// Deletes rows from every year, not just rows for a matching year.
				String sql1 = "delete from " + solar_terms;
				database.execSQL(sql1);

				for (int i = 0; i < list.size(); i++) {
					SolarTermsInfo info = list.get(i);

					ContentValues values = new ContentValues();
					values.put("id", i + 1);
					values.put("year", info.year);
					values.put("month", info.month);
					values.put("jieqi", info.jieqi);
					values.put("startTime", info.startTime);
					values.put("endTime", info.endTime);
					values.put("ifPush", info.ifPush);
					database.insert(solar_terms, null, values);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns {startTime, endTime} pairs for every stored term, in whatever order SQLite returns
	 * them since no order is requested. The list is empty when the table is empty.
	 */
	public List<long[]> getSolarTermsCursor() {

		List<long[]> list = new ArrayList<long[]>();

		String sql = "select * from " + solar_terms;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {

			long[] l = {cursor.getLong(cursor.getColumnIndex("startTime")),
					cursor.getLong(cursor.getColumnIndex("endTime"))};

			list.add(l);

		}
		cursor.close();
		return list;
	}

	/**
	 * Looks up the term name by the 1-based id that insertSolarTerms gave it; returns "" when no
	 * row has that id.
	 */
	public String getJieqiById(int id) {
		String jieqi = "";
		String sql = "select jieqi from " + solar_terms + " where id = " + id;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			jieqi = cursor.getString(cursor.getColumnIndex("jieqi"));
		}
		cursor.close();
		return jieqi;
	}

	/**
	 * Despite the name, returns the ifPush flag of the named term. It is 0 when no row matches,
	 * the same as "not yet pushed"; updateJieQi sets it to 1.
	 */
	public int getJieqiById(String jieqi) {
		int ifPush = 0;
		String sql = "select ifPush from " + solar_terms + " where jieqi = ?";
		Cursor cursor = database.rawQuery(sql, args(jieqi));
		if (cursor.moveToNext()) {
			ifPush = cursor.getInt(cursor.getColumnIndex("ifPush"));
		}
		cursor.close();
		return ifPush;
	}

	/**
	 * Copies the text columns of the first tizhiyangsheng row for this constitution and term pair;
	 * returns null when there is none.
	 */
	public TizhiYangShengInfo getTizhiYangShengInfo(String tizhi, String jieqi) {
		TizhiYangShengInfo info = null;
		String sql = "select * from " + "tizhiyangsheng" + " where tizhi = ? and jieqi = ?";
		Cursor cursor = database.rawQuery(sql, args(tizhi, jieqi));
		if (cursor.moveToNext()) {

			info = new TizhiYangShengInfo();
			info.tizhi = cursor.getString(cursor.getColumnIndex("tizhi"));
			info.jieqi = cursor.getString(cursor.getColumnIndex("jieqi"));
			info.yangshengyuanze = cursor.getString(cursor.getColumnIndex("yangshengyuanze"));
			info.yundong = cursor.getString(cursor.getColumnIndex("yundong"));
			info.qiju = cursor.getString(cursor.getColumnIndex("qiju"));
			info.qingxu = cursor.getString(cursor.getColumnIndex("qingxu"));
			info.yinshiyangsheng = cursor.getString(cursor.getColumnIndex("yinshiyangsheng"));
			info.chayinyangsheng = cursor.getString(cursor.getColumnIndex("chayinyangsheng"));
			info.baojianyangsheng = cursor.getString(cursor.getColumnIndex("baojianyangsheng"));
			info.aijiuyangsheng = cursor.getString(cursor.getColumnIndex("aijiuyangsheng"));
		}
		cursor.close();
		return info;
	}

	/**
	 * Marks every row with this term name as pushed; a term name missing from the table updates
	 * nothing.
	 */
	public void updateJieQi(String jieqi) {
		String sql = "update " + solar_terms + " set ifPush = 1 where jieqi = ?";
		database.execSQL(sql, args(jieqi));
	}

	/**
	 * Returns "" when the uuid is not cached, but null when a cached row has a null photo.
	 */
	public String get_doctor_photo(String uuid) {
		String photo = "";
		String sql = "select photo from " + doctor_info + " where uuid = ?";
		Cursor cursor = database.rawQuery(sql, args(uuid));
		if (cursor.moveToNext()) {
			photo = cursor.getString(cursor.getColumnIndex("photo"));
		}
		cursor.close();
		return photo;
	}

	public String get_user_photo(String uuid) {
		String photo = "";
		String sql = "select photo from " + user_info + " where uuid = ?";
		Cursor cursor = database.rawQuery(sql, args(uuid));
		if (cursor.moveToNext()) {
			photo = cursor.getString(cursor.getColumnIndex("photo"));
		}
		cursor.close();
		return photo;
	}

	/**
	 * Inserts only when no row has this uuid, so an existing row is left as is and later profile
	 * changes are not written. Only uuid, name, sex, photo and updatetime are stored; price,
	 * title, organization and skill stay null.
	 */
	public void insert_doctor(AskDoctorExpertInfo info) {
		boolean bool = false;

		String sql = "select uuid from " + doctor_info + " where uuid = ?";
		Cursor cursor = database.rawQuery(sql, args(info.uuid));
		if (cursor.moveToNext()) {
			bool = true;
		}

		cursor.close();

		if (!bool) {
			ContentValues values = new ContentValues();
			values.put("uuid", info.uuid);
			values.put("name", info.name);
			values.put("sex", info.sex);
			values.put("photo", info.photo);
			values.put("updatetime", info.updatetime);
			database.insert(doctor_info, null, values);
		}
	}

	/**
	 * 添加群组到医生信息
	 * 
	 * @param info
	 */
	public void insert_group(AskDoctorExpertInfo info) {
		// Same insert-if-absent as insert_doctor, except that the organization is written into the
		// name column under the given uuid.
		boolean bool = false;

		String sql = "select uuid from " + doctor_info + " where uuid = ?";
		Cursor cursor = database.rawQuery(sql, args(info.uuid));
		if (cursor.moveToNext()) {
			bool = true;
		}

		cursor.close();
		if (!bool) {
			ContentValues values = new ContentValues();
			values.put("uuid", info.uuid);
			values.put("name", info.orgnization);
			values.put("sex", info.sex);
			values.put("photo", info.photo);
			values.put("updatetime", info.updatetime);
			database.insert(doctor_info, null, values);
		}
	}

	/**
	 * Removes every row whose uuid column matches; this is not the id key.
	 */
	public void delete_doctor(String did) {
		String sql = "delete from " + doctor_info + " where uuid = ?";
		database.execSQL(sql, args(did));
	}

	/**
	 * Insert-if-absent like insert_doctor. Age is not stored, so getUserInfo returns a null age
	 * for rows made here. insertUserInfo stores age but skips the existence check.
	 */
	public void insert_user(UserInfo info) {
		boolean bool = false;

		String sql = "select uuid from " + user_info + " where uuid = ?";
		Cursor cursor = database.rawQuery(sql, args(info.uuid));
		if (cursor.moveToNext()) {
			bool = true;
		}
		cursor.close();

		if (!bool) {
			ContentValues values = new ContentValues();
			values.put("uuid", info.uuid);
			values.put("name", info.name);
			values.put("sex", info.sex);
			values.put("photo", info.photo);
			values.put("updatetime", info.updatetime);
			database.insert(user_info, null, values);
		}
	}

	/**
	 * Clears all cache tables except messagepush_info, whose per-user read flags survive. The
	 * solar terms are cleared too, so the next insertSolarTerms reloads them.
	 */
	public void delete_user_info() {
		String sql = "delete from " + user_info;
		database.execSQL(sql);

		sql = "delete from " + doctor_info;
		database.execSQL(sql);

		sql = "delete from " + myMessageBroadcast;
		database.execSQL(sql);

		sql = "delete from " + solar_terms;
		database.execSQL(sql);

		sql = "delete from " + http_cache;
		database.execSQL(sql);
	}

	/**
	 * Uses the same path that init writes to. When the file is missing nothing happens, and the
	 * result of delete is ignored.
	 */
	public void deleteDatabase(Context context) {
		// Only the file itself is removed, and an open static database is not closed first.
		String path = context.getDatabasePath(dataName).getPath();
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	@SuppressWarnings("resource")
	public static void init(Context context) {
		// Overwrites the database file with the bundled asset of the same name, 1024 bytes at a
		// time, so any cached rows already in it are lost. The copy_database flag is written only
		// after both streams close without an exception; a failure is swallowed and leaves the
		// flag unchanged. When getInstance later opens the copied file, SQLiteOpenHelper compares
		// its stored version with 15 and may run onCreate or onUpgrade on it.
		try {
			String path = context.getDatabasePath(dataName).getPath();
			InputStream inputStream = context.getAssets().open(dataName);
			OutputStream outputStream = new FileOutputStream(path);

			byte[] buffer = new byte[1024];
			int length;

			// read returns -1 at the end of the stream, which ends the loop.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
				outputStream.flush();
			}
			inputStream.close();
			outputStream.close();

			SharedPreferences sharedPreferences = context.getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE);
			SPManager.putBoolean(sharedPreferences, "copy_database", true);

		} catch (Exception e) {

		}
	}

	/**
	 * Closes the shared handle but keeps the reference, so methods called before the next
	 * getInstance use a closed handle.
	 */
	public static void closeDatabase() {
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Runs the same query as getTizhiYangShengInfo but returns the cursor already moved to its
	 * first row. The caller reads it directly and must close it. Returns null when there is no
	 * match.
	 */
	public Cursor getHealthPlanData(String tizhi, String jieqi) {
		String sql = "select * from " + "tizhiyangsheng" + " where tizhi = ? and jieqi = ?";
		Cursor cursor = database.rawQuery(sql, args(tizhi, jieqi));
		if (!cursor.moveToNext()) {
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Names from every tizhi row, in query order; the list is empty when the table has no rows.
	 */
	public List<String> getTizhiValue() {

		List<String> list = new ArrayList<String>();
		String sql = "select * from " + "tizhi ";
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String str = cursor.getString(cursor.getColumnIndex("name"));
			list.add(str);
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns "" when no row has this id. getTizhiValueById2 runs the identical query.
	 */
	public String getTizhiValueById(int id) {
		String str = "";
		String sql = "select * from " + "tizhi" + " where id = " + id;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			str = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return str;
	}

	public String getTizhiValueById2(int id) {
		String str = "";
		String sql = "select * from " + "tizhi" + " where id = " + id;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			str = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return str;
	}

	/**
	 * Reverse of getTizhiValueById: returns the id for a name, or 0 when the name is not found.
	 */
	public int getIdByTizhi(String tizhi) {
		int id = 0;
		String sql = "select * from " + "tizhi" + " where name = ?";
		Cursor cursor = database.rawQuery(sql, args(tizhi));
		if (cursor.moveToNext()) {
			id = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		return id;
	}

	/**
	 * Sets every tizhitiku answer back to 0, the unanswered state that getScoreByTizhi filters
	 * out.
	 */
	public void restorData() {
		String sql = "update tizhitiku set status = 0";
		database.execSQL(sql);
	}

	/**
	 * Zeroes every threeminutes answer, after which getScorethree2 returns 0 for any group.
	 */
	public void restorData2() {
		String sql = "update threeminutes set status = 0";
		database.execSQL(sql);
	}

	public int[] getScoreByTizhi(int tizhi) {
		// Example: three answered rows with statuses 2, 3 and 5 give {3, 10}; no answered rows
		// give {0, 0}.
		int[] arr = new int[2];
		int finish = 0;
		int value = 0;
		// Only answered questions (status 1..5) count, so the question for the other sex, which
		// the questionnaire leaves out, does not lower the score.
		String sql = "select status from tizhitiku where status > 0 and tizhi = " + tizhi;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			value = cursor.getInt(cursor.getColumnIndex("status"));
			finish = finish + value;
		}

		// The result holds the number of answered questions for the tizhi in [0] and the sum of
		// their statuses in [1]. getCount still returns the total row count after the cursor has
		// been read to the end.
		arr[0] = cursor.getCount();
		arr[1] = finish;
		cursor.close();
		return arr;
	}

	/**
	 * Sums every threeminutes status for the group, unanswered zeros included. It picks the first
	 * label when the total exceeds 5 and the second otherwise. Example: statuses 1, 2 and 3 sum to
	 * 6 and give the first label; statuses 1, 2 and 2 sum to 5 and give the second.
	 */
	public String getResultByTizhi2(int tizhi) {
		int finish = 0;
		int value = 0;
		String sql = "select status from threeminutes where tizhi = " + tizhi;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			value = cursor.getInt(cursor.getColumnIndex("status"));
			finish = finish + value;
		}
		cursor.close();

		return finish > 5 ? "符合热性体质" : "符合寒性体质";
	}

	/**
	 * Same sum as getResultByTizhi2, returned as a number; it is 0 when no rows match.
	 */
	public int getScorethree2(int tizhi) {
		int finish = 0;
		int value = 0;
		String sql = "select status from threeminutes where tizhi = " + tizhi;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			value = cursor.getInt(cursor.getColumnIndex("status"));
			finish = finish + value;
		}
		cursor.close();
		return finish;
	}

	/**
	 * Joins the statuses in query order, each preceded by ":", and strips the leading ":" at the
	 * end. Example: statuses 1, 0 and 2 build ":1:0:2" and return "1:0:2".
	 */
	public String getScore2(int tizhi) {
		String finish = "";
		int value = 0;
		String sql = "select status from threeminutes where tizhi = " + tizhi;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			value = cursor.getInt(cursor.getColumnIndex("status"));
			finish = finish + ":" + value;
		}
		cursor.close();
		// With no matching rows, finish is still "", and substring(1, 0) throws
		// StringIndexOutOfBoundsException.
		return finish.substring(1, finish.length());
	}

	/**
	 * Stores one tizhitiku answer and, for five ids, mirrors it onto a paired question.
	 * getTizhiQuestionAll with id 0 never shows those paired questions: ids 20, 60, 61, 63 and 66.
	 */
	public void setScore(int id, int score) {
		String sql = "update tizhitiku set status = " + score + " where id = " + id;
		database.execSQL(sql);

		// Question 5 is copied unchanged. Questions 16, 22, 4 and 44 are stored reversed as 6 -
		// score; for example, score 2 on question 16 writes 4 to question 60. Any other id touches
		// only its own row.
		if (id == 5) {
			sql = "update tizhitiku set status = " + score + " where id = 20";
			database.execSQL(sql);
		} else if (id == 16) {
			sql = "update tizhitiku set status = " + (6 - score) + " where id = 60";
			database.execSQL(sql);
		} else if (id == 22) {
			sql = "update tizhitiku set status = " + (6 - score) + " where id = 61";
			database.execSQL(sql);
		} else if (id == 4) {
			sql = "update tizhitiku set status = " + (6 - score) + " where id = 63";
			database.execSQL(sql);
		} else if (id == 44) {
			sql = "update tizhitiku set status = " + (6 - score) + " where id = 66";
			database.execSQL(sql);
		}
	}

	/**
	 * Unlike setScore, no paired row is updated.
	 */
	public void setScore2(int id, int score) {
		String sql = "update threeminutes set status = " + score + " where id = " + id;
		database.execSQL(sql);
	}

	/**
	 * Builds the question list for one questionnaire. id 0 selects all tizhitiku questions except
	 * the five mirrored ones. 98 selects the whole threeminutes table and ignores sex. Any other
	 * id selects that constitution's tizhitiku questions, mirrored rows included. The sex filter
	 * drops questions whose text contains the marker for the other sex; any value other than
	 * "male", null included, is treated as female.
	 */
	public List<HealthPlanQuestionInfo> getTizhiQuestionAll(int id, String sex) {
		List<HealthPlanQuestionInfo> list = new ArrayList<HealthPlanQuestionInfo>();
		String sql = "";
		if (id == 0) {
			if ("male".equals(sex)) {
				sql = "select * from " + "tizhitiku " + "where question not like '%限女性回答%' and id != 20 and id != 60 and id != 61 and id != 63 and id != 66";
			} else {
				sql = "select * from " + "tizhitiku " + "where question not like '%限男性回答%' and id != 20 and id != 60 and id != 61 and id != 63 and id != 66";
			}
		} else if (id == 98) {
			sql = "select * from " + "threeminutes";
		} else {
			if ("male".equals(sex)) {
				sql = "select * from " + "tizhitiku" + " where tizhi = " + id + " and question not like '%限女性回答%'";
			} else {
				sql = "select * from " + "tizhitiku" + " where tizhi = " + id + " and question not like '%限男性回答%'";
			}
		}
		Cursor cursor = database.rawQuery(sql, null);
		// Each row becomes an info holding the text in value, the constitution group in flag and
		// the row id in id.
		while (cursor.moveToNext()) {
			HealthPlanQuestionInfo info = new HealthPlanQuestionInfo();
			String value = cursor.getString(cursor.getColumnIndex("question"));
			int key = cursor.getInt(cursor.getColumnIndex("tizhi"));
			int quesId = cursor.getInt(cursor.getColumnIndex("id"));
			info.value = value;
			info.flag = key;
			info.id = quesId;
			list.add(info);
		}
		cursor.close();
		return list;

	}

	/**
	 * Groups the questions by flag and gives each one an index equal to its position within its
	 * group, in list order, writing that index into the info objects themselves. The returned map
	 * holds one zero-filled int array per flag, sized to that group. Example: flags 1, 2, 1 get
	 * indexes 0, 0, 1, and the map holds 1 -> int[2] and 2 -> int[1].
	 */
	public Map<Integer, int[]> getTizhiQuestionMap(List<HealthPlanQuestionInfo> list) {

		Map<Integer, int[]> map = new HashMap<Integer, int[]>();

		Map<Integer, List<HealthPlanQuestionInfo>> temp = new HashMap<Integer, List<HealthPlanQuestionInfo>>();

		for (int i = 0; i < list.size(); i++) {

			int key = list.get(i).flag;
			// The first question with a new flag starts that flag's list; later ones append to it.
			if (temp.get(key) == null) {
				List<HealthPlanQuestionInfo> listTemp = new ArrayList<HealthPlanQuestionInfo>();
				listTemp.add(list.get(i));
				temp.put(key, listTemp);
			} else {
				temp.get(key).add(list.get(i));
			}
		}

		for (Integer key : temp.keySet()) {
			map.put(key, new int[temp.get(key).size()]);

			for (int i = 0; i < temp.get(key).size(); i++) {
				temp.get(key).get(i).index = i;
			}

		}

		return map;
	}

	/**
	 * 查询表的建表语句，结果未使用
	 * 
	 * @param table
	 */
	public void getTableColumnName(String table) {
		String sql = "select name,sql from sqlite_master where type = 'table' and name = ?";
		Cursor cursor = database.rawQuery(sql, args(table));
		if (cursor.moveToNext()) {
		}
		cursor.close();

	}

	/**
	 * Lists every row of the named table, in query order. Each item carries the id, the name and
	 * the uppercase first letter of the name's pinyin from PinyinUtils. The table name is put into
	 * the SQL as given.
	 */
	public List<HerbalistChineseInfo> getChaYinInfos(String table) {

		List<HerbalistChineseInfo> list = new ArrayList<HerbalistChineseInfo>();
		String sql = "select * from " + table;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));

			String pinyin = PinyinUtils.getPingYin(name).substring(0, 1);

			HerbalistChineseInfo info = new HerbalistChineseInfo();
			info.name = name;
			info.id = id;
			info.pinyin = pinyin.toUpperCase();
			info.table = table;

			list.add(info);
		}

		cursor.close();

		return list;
	}

	/**
	 * Same as the one-argument version, but limited to names containing value. Returns null, not
	 * an empty list, when value is null or empty, and an empty list when nothing matches.
	 */
	public List<HerbalistChineseInfo> getChaYinInfos(String table, String value) {
		List<HerbalistChineseInfo> list = null;

		if (TextUtils.isEmpty(value)) {

		} else {
			list = new ArrayList<HerbalistChineseInfo>();
			String sql = "select * from " + table + " where name like ?";
			// The % wildcards are added around value before binding, so matching is a substring
			// search.
			Cursor cursor = database.rawQuery(sql, args("%" + value + "%"));
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));

				String pinyin = PinyinUtils.getPingYin(name).substring(0, 1);

				HerbalistChineseInfo info = new HerbalistChineseInfo();
				info.name = name;
				info.id = id;
				info.pinyin = pinyin.toUpperCase();
				info.table = table;

				list.add(info);
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * Loops over every match, so if several rows share the id the last one wins; returns null when
	 * there is none.
	 */
	public TiZhiZiCeInfo getTizhiZiCeInfo(int id) {
		String sql = "select * from " + "tizhi" + " where id = " + id;

		TiZhiZiCeInfo info = null;

		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String xingtitezheng = cursor.getString(cursor.getColumnIndex("xingtitezheng"));
			String xinlitezheng = cursor.getString(cursor.getColumnIndex("xinlitezheng"));
			String changjianbiaoxian = cursor.getString(cursor.getColumnIndex("changjianbiaoxian"));
			String shiyingnengli = cursor.getString(cursor.getColumnIndex("shiyingnengli"));
			String fabingqingxiang = cursor.getString(cursor.getColumnIndex("fabingqingxiang"));

			info = new TiZhiZiCeInfo();
			info.name = name;
			info.xingtitezheng = xingtitezheng;
			info.xinlitezheng = xinlitezheng;
			info.changjianbiaoxian = changjianbiaoxian;
			info.shiyingnengli = shiyingnengli;
			info.fabingqingxiang = fabingqingxiang;
		}
		cursor.close();
		return info;
	}

	/**
	 * Fills info.name and info.map from the row that info.table and info.id identify. pianfang
	 * rows add numbered entries for columns pf1 to pf67. zhenjiu rows add four fields for each
	 * group from 1 to 3. jibing rows add four fixed fields plus five for each group from 1 to 8.
	 * Empty or null values are skipped, except for the four fixed jibing fields. Any other table
	 * sets only name, and nothing in info.map is cleared first.
	 */
	public void getHerbalistChineseDetailById2(HerbalistChineseInfo info) {
		String sql = "select * from " + info.table + " where id = " + info.id;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			info.name = cursor.getString(cursor.getColumnIndex("name"));
			if ("pianfang".equalsIgnoreCase(info.table.trim())) {
				// The bound is exclusive, so i runs from 1 to 67.
				for (int i = 1; i < 68; i++) {
					String pianfang = cursor.getString(cursor.getColumnIndex("pf" + i));
					if (!TextUtils.isEmpty(pianfang)) {
						info.map.put("偏方" + i, pianfang);
					}
				}
			} else if ("zhenjiu".equalsIgnoreCase(info.table.trim())) {
				for (int i = 1; i < 4; i++) {

					String zhengxing = cursor.getString(cursor.getColumnIndex("zhengxing" + i));

					String zhengzhuang = cursor.getString(cursor.getColumnIndex("zhengzhuang" + i));

					String zhifa = cursor.getString(cursor.getColumnIndex("zhifa" + i));

					String chufang = cursor.getString(cursor.getColumnIndex("chufang" + i));

					if (!TextUtils.isEmpty(zhengxing)) {
						info.map.put("症型" + i, zhengxing);
					}
					if (!TextUtils.isEmpty(zhengzhuang)) {
						info.map.put("症状" + i, zhengzhuang);
					}
					if (!TextUtils.isEmpty(zhifa)) {
						info.map.put("治法" + i, zhifa);
					}
					if (!TextUtils.isEmpty(chufang)) {
						info.map.put("处方" + i, chufang);
					}
				}
			} else if ("jibing".equalsIgnoreCase(info.table.trim())) {

				info.map.put("西医病名", cursor.getString(cursor.getColumnIndex("xiyibingming")));
				info.map.put("主要症状", cursor.getString(cursor.getColumnIndex("zhuyaozhengzhuang")));
				info.map.put("辅助检查", cursor.getString(cursor.getColumnIndex("fuzhujiancha")));
				info.map.put("症候诊断", cursor.getString(cursor.getColumnIndex("zhenghouzhenduan")));

				for (int i = 1; i < 9; i++) {

					String zhengxing = cursor.getString(cursor.getColumnIndex("zhengxing" + i));

					String zhengzhuang = cursor.getString(cursor.getColumnIndex("zhuyaozhengzhuang" + i));

					String zhifa = cursor.getString(cursor.getColumnIndex("zhifa" + i));

					String tuijianfangyao = cursor.getString(cursor.getColumnIndex("tuijianfangyao" + i));

					String tuijianzhongchengyao = cursor.getString(cursor.getColumnIndex("tuijianzhongchengyao" + i));

					if (!TextUtils.isEmpty(zhengxing)) {
						info.map.put("症型" + i, zhengxing);
					}
					if (!TextUtils.isEmpty(zhengzhuang)) {
						info.map.put("主要症状" + i, zhengzhuang);
					}
					if (!TextUtils.isEmpty(zhifa)) {
						info.map.put("治法" + i, zhifa);
					}
					if (!TextUtils.isEmpty(tuijianfangyao)) {
						info.map.put("推荐方药" + i, tuijianfangyao);
					}
					if (!TextUtils.isEmpty(tuijianzhongchengyao)) {
						info.map.put("推荐中成药" + i, tuijianzhongchengyao);
					}
				}
			}
		}
		cursor.close();
	}

	/**
	 * Shorter detail view: for each known table, a fixed list of columns is copied into info.map
	 * under fixed labels, null values included. An unknown table sets only name, and entries
	 * already in the map are kept.
	 */
	public void getHerbalistChineseDetailById(HerbalistChineseInfo info) {
		String sql = "select * from " + info.table + " where id = " + info.id;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			info.name = cursor.getString(cursor.getColumnIndex("name"));
			if ("pianfang".equalsIgnoreCase(info.table.trim())) {

				info.map.put("治疗原则", cursor.getString(cursor.getColumnIndex("zhiliaoyuanze")));
				info.map.put("手法", cursor.getString(cursor.getColumnIndex("shoufa")));
				info.map.put("取穴", cursor.getString(cursor.getColumnIndex("quxue")));
				info.map.put("操作", cursor.getString(cursor.getColumnIndex("caozuo")));

			} else if ("zhenjiu".equalsIgnoreCase(info.table.trim())) {

				info.map.put("症型", cursor.getString(cursor.getColumnIndex("zhengxing")));
				info.map.put("症状", cursor.getString(cursor.getColumnIndex("zhengzhuang")));
				info.map.put("治法", cursor.getString(cursor.getColumnIndex("zhifa")));
				info.map.put("处方", cursor.getString(cursor.getColumnIndex("chufang")));

			} else if ("jibing".equalsIgnoreCase(info.table.trim())) {

				info.map.put("西医病名", cursor.getString(cursor.getColumnIndex("xiyibingming")));
				info.map.put("主要症状", cursor.getString(cursor.getColumnIndex("zhuyaozhengzhuang")));
				info.map.put("辅助检查", cursor.getString(cursor.getColumnIndex("fuzhujiancha")));
				info.map.put("症候诊断", cursor.getString(cursor.getColumnIndex("zhenghouzhenduan")));

			} else if ("jingluoxuewei".equalsIgnoreCase(info.table.trim())) {

				info.map.put("位置", cursor.getString(cursor.getColumnIndex("location")));
				info.map.put("分析", cursor.getString(cursor.getColumnIndex("analysis")));
				info.map.put("治疗", cursor.getString(cursor.getColumnIndex("cure")));
				info.map.put("辅助检查", cursor.getString(cursor.getColumnIndex("accessories")));
				info.map.put("用法", cursor.getString(cursor.getColumnIndex("usage")));
				info.map.put("注解", cursor.getString(cursor.getColumnIndex("comment")));

			} else if ("guasha".equalsIgnoreCase(info.table.trim())) {

				info.map.put("刮痧治疗", cursor.getString(cursor.getColumnIndex("guashazhiliao")));

			} else if ("shipinliaoxiao".equalsIgnoreCase(info.table.trim())) {

				info.map.put("西医病名", cursor.getString(cursor.getColumnIndex("xingweiguijin")));
				info.map.put("功效", cursor.getString(cursor.getColumnIndex("gongxiao")));
				info.map.put("应用", cursor.getString(cursor.getColumnIndex("yingyong")));
				info.map.put("使用注意", cursor.getString(cursor.getColumnIndex("shiyongzhuyi")));
				info.map.put("现代研究", cursor.getString(cursor.getColumnIndex("xiandaiyanjiu")));

			} else if ("meirong".equalsIgnoreCase(info.table.trim())) {

				info.map.put("简介", cursor.getString(cursor.getColumnIndex("jianjie")));
				info.map.put("主要症状", cursor.getString(cursor.getColumnIndex("zhuyaozhengzhuang")));
				info.map.put("治法", cursor.getString(cursor.getColumnIndex("zhifa")));
				info.map.put("中药调理", cursor.getString(cursor.getColumnIndex("zhongyaotiaoli")));
				info.map.put("药粥调理", cursor.getString(cursor.getColumnIndex("yaozhoutiaoli")));
				info.map.put("药茶调理", cursor.getString(cursor.getColumnIndex("yaochatiaoli")));
				info.map.put("水果花卉茶", cursor.getString(cursor.getColumnIndex("shuiguohuahuicha")));
				info.map.put("家用面膜", cursor.getString(cursor.getColumnIndex("jiayongmianmo")));
				info.map.put("自我理疗", cursor.getString(cursor.getColumnIndex("ziwoliliao")));
			} else if ("chayin".equalsIgnoreCase(info.table.trim())) {

				info.map.put("原料", cursor.getString(cursor.getColumnIndex("yuanliao")));
				info.map.put("用法", cursor.getString(cursor.getColumnIndex("yongfa")));
				info.map.put("功能", cursor.getString(cursor.getColumnIndex("gongneng")));
				info.map.put("用途", cursor.getString(cursor.getColumnIndex("yongtu")));
				info.map.put("来源", cursor.getString(cursor.getColumnIndex("laiyuan")));
			} else if ("zhongchengyao".equalsIgnoreCase(info.table.trim())) {

				info.map.put("形状", cursor.getString(cursor.getColumnIndex("xingzhuang")));
				info.map.put("主要成分", cursor.getString(cursor.getColumnIndex("zhuyaochengfen")));
				info.map.put("功能注意", cursor.getString(cursor.getColumnIndex("gongnengzhuzhi")));
				info.map.put("用法用量", cursor.getString(cursor.getColumnIndex("yongfayongliang")));
				info.map.put("注意事项", cursor.getString(cursor.getColumnIndex("zhuyishixiang")));
				info.map.put("生产企业", cursor.getString(cursor.getColumnIndex("shengchanqiye")));
			} else if ("fangji".equalsIgnoreCase(info.table.trim())) {

				info.map.put("来源", cursor.getString(cursor.getColumnIndex("laiyuan")));
				info.map.put("组成", cursor.getString(cursor.getColumnIndex("zucheng")));
				info.map.put("用法", cursor.getString(cursor.getColumnIndex("yongfa")));
				info.map.put("功用", cursor.getString(cursor.getColumnIndex("gongyong")));
				info.map.put("主治", cursor.getString(cursor.getColumnIndex("zhuzhi")));
				info.map.put("现代运用", cursor.getString(cursor.getColumnIndex("xiandaiyunyong")));
				info.map.put("使用注意", cursor.getString(cursor.getColumnIndex("shiyongzhuyi")));
			} else if ("zhongyao".equalsIgnoreCase(info.table.trim())) {

				info.map.put("别名", cursor.getString(cursor.getColumnIndex("bieming")));
				info.map.put("性味归经", cursor.getString(cursor.getColumnIndex("xingweiguijing")));
				info.map.put("功效", cursor.getString(cursor.getColumnIndex("gongxiao")));
				info.map.put("临床作用", cursor.getString(cursor.getColumnIndex("linchuangzuoyong")));
				info.map.put("用量与用法", cursor.getString(cursor.getColumnIndex("yongliangyuyongfa")));
				info.map.put("配伍应用", cursor.getString(cursor.getColumnIndex("peiwuyingyong")));
				info.map.put("附录", cursor.getString(cursor.getColumnIndex("fulu")));
			}
		}
		cursor.close();
	}

	/**
	 * group by returns each distinct fenlei value once, in the order SQLite produces.
	 */
	public List<String> getHerbalistFenlei(String table) {

		List<String> list = new ArrayList<String>();

		String sql = "select fenlei from " + table + " group by fenlei";
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String fenlei = cursor.getString(cursor.getColumnIndex("fenlei"));
			list.add(fenlei);
		}
		cursor.close();

		return list;
	}

	/**
	 * Builds the same item shape as getChaYinInfos, limited to one category by exact match.
	 */
	public List<HerbalistChineseInfo> getHerbalistInfosByFenlei(String table, String fenlei) {
		List<HerbalistChineseInfo> list = new ArrayList<HerbalistChineseInfo>();
		String sql = "select * from " + table + " where fenlei = ?";
		Cursor cursor = database.rawQuery(sql, args(fenlei));
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String pinyin = PinyinUtils.getPingYin(name).substring(0, 1);

			HerbalistChineseInfo info = new HerbalistChineseInfo();
			info.name = name;
			info.id = id;
			info.pinyin = pinyin.toUpperCase();
			info.table = table;
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * 缓存推荐的医生数据
	 * 
	 * @param info
	 */
	public void insertDoctor(AskDoctorExpertInfo info) {
		// Full version of insert_doctor that also stores price, title, skill and organization. It
		// still inserts only when the uuid is new, so an existing row is never refreshed.
		boolean bool = false;

		String sql = "select uuid from " + doctor_info + " where uuid = ?";
		Cursor cursor = database.rawQuery(sql, args(info.uuid));
		if (cursor.moveToNext()) {
			bool = true;
		}

		cursor.close();

		if (!bool) {
			ContentValues values = new ContentValues();
			values.put("uuid", info.uuid);
			values.put("name", info.name);
			values.put("sex", info.sex);
			values.put("photo", info.photo);
			values.put("price", info.price);
			values.put("title", info.title);
			values.put("skill", info.skill);
			values.put("orgnization", info.orgnization);
			values.put("updatetime", info.updatetime);
			database.insert(doctor_info, null, values);
		}
	}

	/**
	 * Returns the first row with this uuid, or null when there is none. updatetime is read as a
	 * long although the column is declared text.
	 */
	public AskDoctorExpertInfo getDoctorInfoByUid(String did) {
		AskDoctorExpertInfo info = null;

		String sql = "select * from " + doctor_info + " where uuid = ?";
		Cursor cursor = database.rawQuery(sql, args(did));

		if (cursor.moveToNext()) {

			info = new AskDoctorExpertInfo();

			String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String sex = cursor.getString(cursor.getColumnIndex("sex"));
			String photo = cursor.getString(cursor.getColumnIndex("photo"));
			String price = cursor.getString(cursor.getColumnIndex("price"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String skill = cursor.getString(cursor.getColumnIndex("skill"));
			String orgnization = cursor.getString(cursor.getColumnIndex("orgnization"));
			long updatetime = cursor.getLong(cursor.getColumnIndex("updatetime"));

			info.uuid = uuid;
			info.name = name;
			info.sex = sex;
			info.photo = photo;
			info.price = price;
			info.title = title;
			info.skill = skill;
			info.orgnization = orgnization;
			info.updatetime = updatetime;
		}
		cursor.close();
		return info;
	}

	/**
	 * Returns the first row for the uuid, or null when there is none. Every column, updatetime
	 * included, is read as a string.
	 */
	public UserInfo getUserInfo(String uid) {
		UserInfo info = null;
		String sql = "select * from " + user_info + " where uuid = ?";
		Cursor cursor = database.rawQuery(sql, args(uid));
		if (cursor.moveToNext()) {
			info = new UserInfo();
			String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String sex = cursor.getString(cursor.getColumnIndex("sex"));
			String age = cursor.getString(cursor.getColumnIndex("age"));
			String photo = cursor.getString(cursor.getColumnIndex("photo"));
			String updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));

			info.uuid = uuid;
			info.name = name;
			info.sex = sex;
			info.age = age;
			info.photo = photo;
			info.updatetime = updatetime;
		}
		cursor.close();
		return info;
	}

	/**
	 * Inserts unconditionally, so calling it twice for one uuid leaves two rows, and getUserInfo
	 * then reads whichever one SQLite returns first.
	 */
	public void insertUserInfo(UserInfo info) {
		ContentValues values = new ContentValues();
		values.put("uuid", info.uuid);
		values.put("name", info.name);
		values.put("sex", info.sex);
		values.put("age", info.age);
		values.put("photo", info.photo);
		values.put("updatetime", info.updatetime);
		database.insert(user_info, null, values);
	}

	/**
	 * Updates every row with this uuid; updatetime is left unchanged.
	 */
	public void updateUserInfo(String name, String age, String sex, String photo, String uuid) {
		String sql = "update " + user_info + " set name = ?,age = ?, sex = ?, photo = ? where uuid = ?";
		database.execSQL(sql, args(name, age, sex, photo, uuid));
	}

	public void deleteUserInfo(String uuid) {
		String sql = "delete from " + user_info + " where uuid = ?";
		database.execSQL(sql, args(uuid));
	}

	/**
	 * Number of unread push rows for the user, or 0 when there are none.
	 */
	public int getReplyCount(String uid) {
		int count = 0;
		String sql = "select id from " + messagePush_info + " where isclick = 0 and uid = ?";
		Cursor cursor = database.rawQuery(sql, args(uid));
		// getCount gives the total number of matching rows; the moveToNext check only decides
		// between that count and the default 0.
		if (cursor.moveToNext()) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Same unread count for broadcasts, which have no user column.
	 */
	public int getBroadcastReplyCount() {
		int count = 0;
		String sql = "select id from " + myMessageBroadcast + " where isclick = 0";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns the message's isclick for the user: 0 unread, 1 read, or -1 when no row exists.
	 */
	public int getReplyState(String msgid, String uid) {
		int isclick = -1;
		String sql = "select isclick from " + messagePush_info + " where msgid = ? and uid = ?";
		Cursor cursor = database.rawQuery(sql, args(msgid, uid));
		if (cursor.moveToNext()) {
			isclick = cursor.getInt(cursor.getColumnIndex("isclick"));
		}
		cursor.close();
		return isclick;
	}

	public int getBroadcastReplyState(String msgid) {
		int isclick = -1;
		String sql = "select isclick from " + myMessageBroadcast + " where msgid = ? ";
		Cursor cursor = database.rawQuery(sql, args(msgid));
		if (cursor.moveToNext()) {
			isclick = cursor.getInt(cursor.getColumnIndex("isclick"));
		}
		cursor.close();
		return isclick;
	}

	/**
	 * Registers a push as unread for the user. A new msgid and uid pair gets a row with isclick 0,
	 * and an existing pair is reset to 0, so a repeated push shows as unread again.
	 */
	public void insertMsgPush(PushInfo pushInfo, String uid) {
		boolean bool = false;

		String sql = "select * from " + messagePush_info + " where msgid = ? and uid = ?";
		Cursor cursor = database.rawQuery(sql, args(pushInfo.msgid, uid));
		if (cursor.moveToNext()) {
			bool = true;
		}
		cursor.close();

		if (!bool) {
			ContentValues values = new ContentValues();
			values.put("msgid", pushInfo.msgid);
			values.put("isclick", 0);
			values.put("uid", uid);

			database.insert(messagePush_info, null, values);
		} else {
			sql = "update " + messagePush_info + " set isclick = 0 where msgid = ? and uid = ?";
			database.execSQL(sql, args(pushInfo.msgid, uid));
		}
	}

	/**
	 * Same unread upsert for broadcasts, keyed by the broadcast's bid, which is stored in the
	 * msgid column.
	 */
	public void insertBroadcast(PushBroadcastInfo pushInfo) {
		boolean bool = false;

		String sql = "select * from " + myMessageBroadcast + " where msgid = ?";
		Cursor cursor = database.rawQuery(sql, args(pushInfo.bid));
		if (cursor.moveToNext()) {
			bool = true;
		}
		cursor.close();

		if (!bool) {
			ContentValues values = new ContentValues();
			values.put("msgid", pushInfo.bid);
			values.put("isclick", 0);

			database.insert(myMessageBroadcast, null, values);
		} else {
			sql = "update " + myMessageBroadcast + " set isclick = 0 where msgid = ?";
			database.execSQL(sql, args(pushInfo.bid));
		}
	}

	/**
	 * Marks the message read. It does nothing when the pair has no row, so it never creates one.
	 */
	public void updateClickStatus(String msgid, String uid) {
		String sql = "update " + messagePush_info + " set isclick = 1 where msgid = ? and uid = ?";
		database.execSQL(sql, args(msgid, uid));
	}

	public void updateBroadcastClickStatus(String msgid) {
		String sql = "update " + myMessageBroadcast + " set isclick = 1 where msgid = ?";
		database.execSQL(sql, args(msgid));
	}

	/**
	 * Stores or replaces the JSON for a URL and stamps it with the current time in milliseconds.
	 * The stamp restarts the expiry window that isHttpCacheExpired checks.
	 */
	public void insertHttpCache(String http_url, String json) {
		boolean bool = false;

		String sql = "select * from " + http_cache + " where http_url = ?";
		Cursor cursor = database.rawQuery(sql, args(http_url));
		if (cursor.moveToNext()) {
			bool = true;
		}
		cursor.close();

		if (!bool) {
			ContentValues values = new ContentValues();
			values.put("http_url", http_url);
			values.put("json", json);
			values.put("updatetime", System.currentTimeMillis());

			database.insert(http_cache, null, values);
		} else {
			sql = "update " + http_cache + " set json = ?,updatetime = '" + System.currentTimeMillis() + "' where http_url = ?";
			database.execSQL(sql, args(json, http_url));
		}
	}

	/**
	 * Returns "" when the URL has never been cached. No expiry check is done here;
	 * isHttpCacheExpired does that separately.
	 */
	public String getHttpCache(String http_url) {
		String json = "";

		String sql = "select json from " + http_cache + " where http_url = ? ";
		Cursor cursor = database.rawQuery(sql, args(http_url));
		if (cursor.moveToNext()) {
			json = cursor.getString(cursor.getColumnIndex("json"));
		}
		cursor.close();

		return json;
	}

	/**
	 * 判断缓存是否过期
	 * 
	 * @param http_url
	 * @param CacheTime
	 *            缓存有效时长（毫秒）
	 * @return
	 */
	public boolean isHttpCacheExpired(String http_url, long CacheTime) {
		// The cache is not expired only when a row for the URL has an updatetime later than now
		// minus CacheTime. Example: CacheTime 60000 at now 1,000,000 puts the cut-off at 940,000.
		// A row stamped 950,000 is fresh, while a row stamped 930,000, or a missing row, counts as
		// expired.
		boolean isExpired = true;

		String sql = "select updatetime from " + http_cache + " where http_url = ? and updatetime > '" + (System.currentTimeMillis() - CacheTime) + "' ";
		Cursor cursor = database.rawQuery(sql, args(http_url));
		if (cursor.moveToNext()) {
			isExpired = false;
		}
		cursor.close();

		return isExpired;
	}

	/**
	 * Maps each row's title to its content, keeping the order in which rows come back. When titles
	 * repeat, the later content replaces the earlier one but the key keeps its first position.
	 */
	public LinkedHashMap<String, String> getLastTableValue(String table) {

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		String sql = "select * from " + table;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {

			String title = cursor.getString(cursor.getColumnIndex("title"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			map.put(title, content);
		}
		cursor.close();
		return map;

	}

}
