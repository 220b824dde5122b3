/*
 * Opens a_local.db for DialogAddressDB through SQLiteOpenHelper at version 1. The t_area table is
 * created only when the helper itself creates the database file. onUpgrade does nothing, so
 * raising the version changes no schema.
 */
package com.cytalia.express.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// a_local.db is normally copied from the assets with t_area filled; an existing table is
		// kept as it is.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_area (id INTEGER PRIMARY KEY, pid INTEGER, name TEXT, names TEXT, level INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
