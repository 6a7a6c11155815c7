/*
 * Opens device.db with a single DeviceInfo table, created on first open through a lazily built
 * shared instance; SQL failures are only logged.
 */
package com.oa.util.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.oa.util.domain.DeviceInfo;

import java.sql.SQLException;

/*****
 * 
 *  数据库工具类！
 *
 */
public class DataHelper_Device extends OrmLiteSqliteOpenHelper {
	
		private static final String DATABASE_NAME = "device.db";

		/**
		 * At version 1 onUpgrade has no body, so raising this value changes the stored version
		 * without touching the table.
		 */
		private static final int DATABASE_VERSION = 1;

		private static DataHelper_Device dataHelper;

		public DataHelper_Device(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		/**
		 * Returns the one helper built on the first call; the context passed on later calls is
		 * ignored.
		 */
		public static synchronized DataHelper_Device getInstance(Context context) {
			if (dataHelper == null) {
				dataHelper = new DataHelper_Device(context);
			}
			return dataHelper;
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

			try {
				TableUtils.createTable(connectionSource, DeviceInfo.class);// 创建表！

				Log.i("jj", "创建数据库成功");
			} catch (SQLException e) {
				Log.e("jj", "创建数据库失败", e);
				e.printStackTrace();
			}
		}

		// 升级时不做处理
		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
				int oldVersion, int newVersion) {
		}

	}
