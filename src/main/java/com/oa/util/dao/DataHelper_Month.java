/*
 * Opens month.db with five tables: MonthPersonInfoBean, MonthTrafficCityBean,
 * MonthTrafficProvinceBean, MonthTrafficLongBean and MonthBideBean. One shared helper comes from
 * getInstance. onCreate builds the tables on first open, and onUpgrade drops all five then calls
 * onCreate, so any version change discards every stored row. SQL failures are logged, not thrown.
 */
package com.oa.util.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.oa.util.domain.MonthBideBean;
import com.oa.util.domain.MonthPersonInfoBean;
import com.oa.util.domain.MonthTrafficCityBean;
import com.oa.util.domain.MonthTrafficLongBean;
import com.oa.util.domain.MonthTrafficProvinceBean;

import java.sql.SQLException;

/*****
 * 
 *  数据库工具类！
 *
 */
public class DataHelper_Month extends OrmLiteSqliteOpenHelper {
	
		private static final String DATABASE_NAME = "month.db";

		/**
		 * Raising this above 2 runs the drop-and-recreate upgrade on installed databases.
		 */
		private static final int DATABASE_VERSION = 2;

		private static DataHelper_Month dataHelper;

		public DataHelper_Month(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		public static synchronized DataHelper_Month getInstance(Context context) {
			if (dataHelper == null) {
				dataHelper = new DataHelper_Month(context);
			}
			return dataHelper;
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

			// All creates share one try block, so a failure skips the tables after it and is only
			// logged.
			try {
				TableUtils.createTable(connectionSource, MonthPersonInfoBean.class);

				TableUtils.createTable(connectionSource, MonthTrafficCityBean.class);

				TableUtils.createTable(connectionSource, MonthTrafficProvinceBean.class);

				TableUtils.createTable(connectionSource, MonthTrafficLongBean.class);

				TableUtils.createTable(connectionSource, MonthBideBean.class);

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
				// true ignores a missing table, letting onCreate run even when an earlier create
				// had failed.
				TableUtils.dropTable(connectionSource, MonthPersonInfoBean.class, true);
				TableUtils.dropTable(connectionSource, MonthTrafficCityBean.class, true);
				TableUtils.dropTable(connectionSource, MonthTrafficProvinceBean.class, true);
				TableUtils.dropTable(connectionSource, MonthTrafficLongBean.class, true);
				TableUtils.dropTable(connectionSource, MonthBideBean.class, true);
				// onCreate catches its own SQLException, so only drop failures reach the catch
				// below.
				onCreate(db, connectionSource);
			} catch (SQLException e) {
				Log.e(DataHelper_Month.class.getName(), "更新数据库失败", e);
				e.printStackTrace();
			}
		}

	}
