/*
 * Looks up region rows in the t_area table of the local SQLite file a_local.db. Each method opens
 * a readable database through DBHelper, runs one parameterized query, copies the rows into a new
 * list, and closes both the cursor and the database before returning, so calls share no open
 * handle. The names column stores commas, which the results return as dashes.
 */
package com.cytalia.express.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AddressMstDB {
	/**
	 * Reassigned by every lookup and closed before that lookup returns.
	 */
	SQLiteDatabase db;
	DBHelper dbHelper;
	Context context;

	public AddressMstDB(Context context) {
		super();
		this.context = context;
		dbHelper = new DBHelper(context, "a_local.db", null, 1);
	}
	/**
	 * 查找区域
	 * @param district
	 * @return
	 */
	public List<String> findDistrict(String district) {
		db = dbHelper.getReadableDatabase();
		// Only rows at level 3 whose name equals the argument are read, and each one's names value
		// is returned with dashes, e.g. a stored a,b,c becomes a-b-c.
		Cursor cursor = db.rawQuery( "select names from t_area where level=3 and name = ?",new String[]{district});
        List<String> rtn = new ArrayList<String>();
        int c_index = cursor.getColumnIndex("names");
        while (cursor.moveToNext()) {
        	String dd=cursor.getString(c_index).replaceAll(",", "-");
            rtn.add(dd);
        }
        cursor.close();
        db.close();
        return rtn;
	}

	/**
	 * 查找城市
	 * @param 省份
	 * @return 城市
	 */
	public List<String[]> findCitys(String province) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery( "select id, name from t_area where pid = (select id from t_area where name = ?)",new String[]{province});		
        List<String[]> rtn = new ArrayList<String[]>();
        int c_index = cursor.getColumnIndex("id");
        int c_index_name = cursor.getColumnIndex("name");
        while (cursor.moveToNext()) {
        	String[] ary = { cursor.getInt(c_index) + "", cursor.getString(c_index_name) };
            rtn.add(ary);
        }
        cursor.close();
        db.close();
        return rtn;
	}

	/**
	 * 查找区域
	 * @param pid , citys
	 * @return 区域
	 */
	public List<String[]> findDistricts(String pid, String city) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor;
		if(pid!=null){
			cursor = db.rawQuery( "select name,names from t_area where pid = CAST(? AS INTEGER)" ,new String[]{pid});
		}else{
			// With no pid, the parent is found by its names value, so a dash-joined city as
			// returned above is turned back into the stored comma form first; city must then be
			// non-null.
			cursor = db.rawQuery( "select name,names from t_area where pid = (select id from t_area where names = ?)",new String[]{city.replaceAll("-", ",")});
		}
        List<String[]> rtn = new ArrayList<String[]>();
        int c_index = cursor.getColumnIndex("names");
        int c_index_name = cursor.getColumnIndex("name");
        while (cursor.moveToNext()) {
        	String[] ary = { cursor.getString(c_index).replace(",", "-"), cursor.getString(c_index_name) };
            rtn.add(ary);
        }
        cursor.close();
        db.close();
        return rtn;
	}
}
