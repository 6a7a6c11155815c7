/*
 * Opens fapiao.db holding five tables, for Bean_Bus, Bean_Car, Bean_Hotel, Bean_Taxi and
 * Bean_Train. onCreate builds them on first open. onUpgrade drops all five and calls onCreate, so
 * every version change empties them. getInstance shares one lazily built helper.
 */
package com.oa.util.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.oa.module.fapiao.Bean_Bus;
import com.oa.module.fapiao.Bean_Car;
import com.oa.module.fapiao.Bean_Hotel;
import com.oa.module.fapiao.Bean_Taxi;
import com.oa.module.fapiao.Bean_Train;

import java.sql.SQLException;

public class DataHelper_FaPiao extends OrmLiteSqliteOpenHelper {
	
		private static final String DATABASE_NAME = "fapiao.db";

		/**
		 * Moving past 3 triggers the drop-and-recreate in onUpgrade, so all stored rows are lost.
		 */
		private static final int DATABASE_VERSION = 3;

		private static DataHelper_FaPiao dataHelper;

		public DataHelper_FaPiao(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		public static synchronized DataHelper_FaPiao getInstance(Context context) {
			if (dataHelper == null) {
				dataHelper = new DataHelper_FaPiao(context);
			}
			return dataHelper;
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

			// One try block covers all five creates, so a failure on one leaves the later tables
			// uncreated and is only logged.
			try {
				TableUtils.createTable(connectionSource, Bean_Bus.class);

				TableUtils.createTable(connectionSource, Bean_Car.class);

				TableUtils.createTable(connectionSource, Bean_Hotel.class);

				TableUtils.createTable(connectionSource, Bean_Taxi.class);

				TableUtils.createTable(connectionSource, Bean_Train.class);

				Log.i("jj", "创建数据库成功");
			} catch (SQLException e) {
				Log.e("jj", "创建数据库失败", e);
				e.printStackTrace();
			}
		}

		// 升级时删除所有表，再重新创建
		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
				int oldVersion, int newVersion) {
			try {
				// Passing true ignores errors from tables that do not exist, so an upgrade over a
				// partly created database still reaches onCreate.
				TableUtils.dropTable(connectionSource, Bean_Bus.class, true);
				TableUtils.dropTable(connectionSource, Bean_Car.class, true);
				TableUtils.dropTable(connectionSource, Bean_Hotel.class, true);
				TableUtils.dropTable(connectionSource, Bean_Taxi.class, true);
				TableUtils.dropTable(connectionSource, Bean_Train.class, true);
				onCreate(db, connectionSource);
			} catch (SQLException e) {
				Log.e(DataHelper_Month.class.getName(), "更新数据库失败", e);
				e.printStackTrace();
			}
		}

	}
