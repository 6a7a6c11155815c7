/*
 * Opens a database file named iamge.db holding one MonthImageBean table, shared through a lazily
 * built singleton; onUpgrade drops and recreates the table, discarding stored rows.
 */
package com.oa.util.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.oa.util.domain.MonthImageBean;

import java.sql.SQLException;

/*****
 * 
 *  数据库工具类！
 *
 */
public class DataHelper_MonthImage extends OrmLiteSqliteOpenHelper {
	
		/**
		 * This file name is what installed copies have on disk; changing it opens a different,
		 * empty database file.
		 */
		private static final String DATABASE_NAME = "iamge.db";

		/**
		 * Raising this past 2 triggers the drop in onUpgrade.
		 */
		private static final int DATABASE_VERSION = 2;

		private static DataHelper_MonthImage dataHelper;

		public DataHelper_MonthImage(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		public static synchronized DataHelper_MonthImage getInstance(Context context) {
			if (dataHelper == null) {
				dataHelper = new DataHelper_MonthImage(context);
			}
			return dataHelper;
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

			try {
				TableUtils.createTable(connectionSource, MonthImageBean.class);

				Log.i("jj", "创建数据库成功");
			} catch (SQLException e) {
				Log.e("jj", "创建数据库失败", e);
				e.printStackTrace();
			}
		}

		// 升级时删除表，再重新创建
		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
				int oldVersion, int newVersion) {
			try {
				// true ignores a missing table; onCreate then rebuilds it and logs, instead of
				// throwing, any SQL error.
				TableUtils.dropTable(connectionSource, MonthImageBean.class, true);
				onCreate(db, connectionSource);
			} catch (SQLException e) {
				Log.e(DataHelper_MonthImage.class.getName(), "更新数据库失败", e);
				e.printStackTrace();
			}
		}

	}
