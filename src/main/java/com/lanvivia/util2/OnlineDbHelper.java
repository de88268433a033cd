/*
 * Opens the SQLite database that stores online-time records. On first creation it makes two tables
 * with the same columns: an autoincrement id, a ts integer, an account text and an online integer.
 * The second table's name marks records for accounts without real-name status. Outside code can
 * only use the public four-argument constructor. Upgrades only log, so the schema is never
 * migrated.
 */
package com.lanvivia.util2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 在线时长数据库
 */
public final class OnlineDbHelper extends SQLiteOpenHelper {
	/**
	 * Default version used only by the two-argument constructor.
	 */
	private static Integer dbVersion = 1;

	private OnlineDbHelper(Context context, String tablename) {
		this(context, tablename, dbVersion);
	}

	private OnlineDbHelper(Context context, String tablename, int version) {
		super(context, tablename, null, version);
	}

	/**
	 * The byte argument is never read. It only gives this public constructor its own signature;
	 * name and version pass through unchanged.
	 */
	public OnlineDbHelper(Context context, String tablename, int version, byte ignored) {
		this(context, tablename, version);
	}

	/**
	 * 创建数据库
	 */
	@Override
	public final void onCreate(SQLiteDatabase sql) {
		Log.i("SYSDK", "database onCreate");
		// "if not exists" lets the statement run again without failing when the table is already
		// there.
		sql.execSQL("create table if not exists sy_online(id integer primary key autoincrement,ts int(11) ,account text(50),online int(11))");
		sql.execSQL("create table if not exists sy_online_notrealname(id integer primary key autoincrement,ts int(11) ,account text(50),online int(11))");
	}

	/**
	 * 数据库升级，仅打印日志
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase sql, int oldVersion, int newVersion) {
		// Raising the version calls this, but existing tables and data are left exactly as they
		// were.
		Log.i("SYSDK", "database update:" + newVersion);
	}
}
