/*
 * Looks up areas in the t_area table of a_local.db. Each row's names column holds its full path
 * joined by commas, and level 3 rows are districts. Every method opens a readable database and
 * closes it before returning. List results are flat: each district adds three strings (province,
 * city, district), so callers read them in threes.
 */
package com.cytalia.express.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DialogAddressDB {
	SQLiteDatabase db;
	DBHelper dbHelper;
	Context context;

	public DialogAddressDB(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context, "a_local.db", null, 1);
	}

	/**
	 * 区域全称(逗号分隔)，找不到时返回""
	 */
	public String getNames(String id) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select names from t_area where id = CAST(? AS INTEGER)", new String[] { id });
		String names = "";
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			names = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return names;
	}

	/**
	 * 与该区县同一城市的区县，每个依次为省、市、区三项
	 */
	public List<String> getCityforid(String id) {
		db = dbHelper.getReadableDatabase();
		// The subquery takes the pid of the given row, so the result is every level-3 row that
		// shares that pid, the given one included.
		Cursor cursor = db.rawQuery("select names from t_area where level=3 and pid = (select pid from t_area where id = CAST(? AS INTEGER))", new String[] { id });
		List<String> rtn = readParts(cursor);
		db.close();
		return rtn;
	}

	/**
	 * 按输入的文字查找区县，每个依次为省、市、区三项
	 */
	public List<String> getNameforstr(String str) {
		db = dbHelper.getReadableDatabase();
		// Hyphens become commas so that input typed as "A-B" matches a stored "A,B". The % on each
		// side makes it a substring match.
		String key = "%" + str.trim().replaceAll("-", ",") + "%";
		Cursor cursor = db.rawQuery("select names from t_area where level=3 and names like ? order by id", new String[] { key });
		List<String> rtn = readParts(cursor);
		db.close();
		return rtn;
	}

	/**
	 * 点击的地名对应的全称(逗号分隔)。tag为所在行"省-市-区"，先按它确定，其次按上次点击的地名，
	 * 再取第一个同名的
	 */
	public String getNamesforcounty(String selected, String oldSelected, String tag) {
		String row = tag == null ? "" : tag.replaceAll("-", ",");
		db = dbHelper.getReadableDatabase();
		// Ordering by level, then id, makes first the highest-level, lowest-id row with that name.
		Cursor cursor = db.rawQuery("select names from t_area where name = ? order by level, id", new String[] { selected });
		String first = "";
		String byOld = "";
		String byRow = "";
		while (cursor.moveToNext()) {
			String names = cursor.getString(0);
			if (names == null) {
				continue;
			}
			if (first.equals("")) {
				first = names;
			}
			// A name fits the clicked row if it equals the whole path or is a leading part of it.
			// For tag "P-C-D", row is "P,C,D", and the names "P,C" match because the row starts
			// with "P,C,".
			if (byRow.equals("") && (row.equals(names) || row.startsWith(names + ","))) {
				byRow = names;
			}
			// Appending "," requires the earlier name to appear as an ancestor in the path, not
			// just as a fragment of a longer name.
			if (byOld.equals("") && oldSelected != null && !oldSelected.equals("")
					&& names.contains(oldSelected + ",")) {
				byOld = names;
			}
		}
		cursor.close();
		db.close();
		if (!byRow.equals("")) {
			return byRow;
		}
		return byOld.equals("") ? first : byOld;
	}

	/**
	 * 全称(逗号分隔)对应的id，找不到时返回""
	 */
	public String getIdfornames(String names) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id from t_area where names = ?", new String[] { names });
		String id = "";
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0) + "";
		}
		cursor.close();
		db.close();
		return id;
	}

	private List<String> readParts(Cursor cursor) {
		List<String> rtn = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String names = cursor.getString(0);
			if (names == null) {
				continue;
			}
			String[] parts = names.split(",");
			// Rows that don't split into exactly three parts are skipped, so the list always stays
			// in groups of three.
			if (parts.length == 3) {
				for (String part : parts) {
					rtn.add(part);
				}
			}
		}
		cursor.close();
		return rtn;
	}
}
