/*
 * Opens the app's main SQLite database oa.db through ORMLite. onCreate builds eight entity tables
 * when the file does not yet exist. onUpgrade runs when the stored version is below
 * DATABASE_VERSION: for databases older than version 7 it copies CarUserBean rows into a new
 * CarUserBean2 table, and on every upgrade it resets the icon-ordering table. getInstance hands
 * out one shared helper, and SQL failures in both callbacks are logged and not rethrown.
 */
package com.oa.util.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.oa.application.OA_Application;
import com.oa.util.domain.AccessoryBean;
import com.oa.util.domain.CarUserBean;
import com.oa.util.domain.CarUserBean2;
import com.oa.util.domain.DeleteNoticeBean;
import com.oa.util.domain.IconOrderingBean;
import com.oa.util.domain.JournalBean;
import com.oa.util.domain.UnZipFileBean;
import com.oa.util.domain.WTRDefaultBean;

import java.sql.SQLException;
import java.util.List;

public class DataHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "oa.db";

	/**
	 * Raising this number makes the open helper call onUpgrade on devices holding a lower version,
	 * and each such upgrade rebuilds the icon-ordering table.
	 */
	private static final int DATABASE_VERSION = 26;

	private static DataHelper dataHelper;

	public DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Builds the helper on the first call and returns that same object afterwards, so the context
	 * passed on later calls is not used; synchronized keeps two threads from building two
	 * instances.
	 */
	public static synchronized DataHelper getInstance(Context context) {
		if (dataHelper == null) {
			dataHelper = new DataHelper(context);
		}
		return dataHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		// All eight creates share one try block, so a SQLException on one table skips the tables
		// after it and is only logged.
		try {
			TableUtils.createTable(connectionSource, CarUserBean2.class);// 创建车辆使用申请表！ -升级版
			TableUtils.createTable(connectionSource, CarUserBean.class);// 创建车辆使用申请表！
			TableUtils.createTable(connectionSource, IconOrderingBean.class);// 主界面图标排序的表！
			TableUtils.createTable(connectionSource, WTRDefaultBean.class);// 无车人默认下一个节点！
			TableUtils.createTable(connectionSource,AccessoryBean.class);
			TableUtils.createTable(connectionSource,DeleteNoticeBean.class);
			TableUtils.createTable(connectionSource, JournalBean.class);// 创建日志表！
			TableUtils.createTable(connectionSource, UnZipFileBean.class);// 创建解压文件保存路径表！

			Log.i("jj", "创建数据库成功");
		} catch (SQLException e) {
			Log.e("jj", "创建数据库失败", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			System.out.println(oldVersion + "~~~~~" + newVersion);

			// 旧版本：将CarUserBean表中的数据备份到CarUserBean2表中！
			if (oldVersion<7) {
				Dao<CarUserBean, Integer> dao = OA_Application.getInstance()
						.getDataHelper().getDao(CarUserBean.class);
				List<CarUserBean> carlist = dao.queryForAll();
				System.out.println(carlist);

				TableUtils.createTable(connectionSource, CarUserBean2.class);// 创建车辆使用申请表！
																				// -
																				// 升级版
				Dao<CarUserBean2, Integer> dao_new = OA_Application
						.getInstance().getDataHelper()
						.getDao(CarUserBean2.class);
				for (int i = 0; i < carlist.size(); i++) {
					CarUserBean2 bean = new CarUserBean2();
					bean.setStartTime(carlist.get(i).getStartTime());
					bean.setStartLatitude(carlist.get(i).getStartLatitude());
					bean.setStartLongtitude(carlist.get(i).getStartLongtitude());
					bean.setCarNumberID(carlist.get(i).getCarNumberID());
					bean.setStartPic(carlist.get(i).getStartPic());
					bean.setStartMileage(carlist.get(i).getStartMileage());
					bean.setUpdate(carlist.get(i).getUpdate());
					bean.setColorupdate(carlist.get(i).getColorupdate());
					bean.setCarNumber(carlist.get(i).getCarNumber());
					bean.setEndLatitude(carlist.get(i).getEndLatitude());
					bean.setEndLongtitude(carlist.get(i).getEndLongtitude());
					bean.setEndMileage(carlist.get(i).getEndMileage());
					bean.setEndTime(carlist.get(i).getEndTime());
					bean.setEndPic(carlist.get(i).getEndPic());
					bean.setNowTime(carlist.get(i).getNowTime());

					dao_new.create(bean);

				}

				System.out.println(oldVersion + "该表后" + dao_new.queryForAll());

			}

			// 主界面图标排序的表！撤销表，再创建！
			TableUtils.dropTable(connectionSource, IconOrderingBean.class, true);
			TableUtils.createTable(connectionSource, IconOrderingBean.class);

			System.out.println("重置数据库");

		} catch (SQLException e) {
			Log.e("jj", "更新数据库失败" + e);
			e.printStackTrace();
		}
	}

}
