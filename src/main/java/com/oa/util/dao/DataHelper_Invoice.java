/*
 * Opens invoice.db with one InvoiceBean table, created on first open, through a lazily built
 * shared helper; creation errors are printed and logged through JLog instead of thrown.
 */
package com.oa.util.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jj.tool.io.JLog;
import com.oa.util.domain.InvoiceBean;

import java.sql.SQLException;

public class DataHelper_Invoice extends OrmLiteSqliteOpenHelper {
	 private static final String DATABASE_NAME ="invoice.db"; 
	 /**
	  * onUpgrade has no body, so raising this value leaves the existing table and its rows as they
	  * are.
	  */
	 private static final int DATABASE_VERSION=1;
	 private static DataHelper_Invoice dataHelper;
	 public DataHelper_Invoice(Context context) {
		 super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  
	 }

	 /**
	  * Returns the first helper built; the context passed to later calls is not used.
	  */
	 public static synchronized DataHelper_Invoice getInstance(Context context) {
		 if (dataHelper == null) {
			 dataHelper=new DataHelper_Invoice(context);
		}
		 return dataHelper;
	 }

	 @Override
	 public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		 try {
			 TableUtils.createTable(connectionSource, InvoiceBean.class);
			 JLog.i("数据库创建成功--abc");
		} catch (SQLException e) {
			e.printStackTrace();
			JLog.i("数据库创建失败--abc");
		}
	 }

	// 升级时不做处理
@Override
	public void onUpgrade(SQLiteDatabase db,ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

}
