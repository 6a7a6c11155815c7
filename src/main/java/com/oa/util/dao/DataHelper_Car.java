/*
 * Keeps vehicle-use records in a separate database, oa_car.db, and fills it on creation from the
 * main database's CarUserBean2 rows. Each row becomes a CarUserBean3 whose base64 start and end
 * photos are decoded by base64toBitmap, written with ImageUtils.saveImageToSDCard, and replaced by
 * the returned path. onUpgrade drops the table and reruns onCreate, so each version change repeats
 * the full copy.
 */
package com.oa.util.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jj.http.Base64;
import com.oa.application.OA_Application;
import com.oa.util.domain.CarUserBean2;
import com.oa.util.domain.CarUserBean3;
import com.oa.utils.ImageUtils;

import java.sql.SQLException;
import java.util.List;

public class DataHelper_Car extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "oa_car.db";

	/**
	 * Any increase rebuilds CarUserBean3 through onUpgrade, replacing the rows held here with a
	 * fresh copy of CarUserBean2.
	 */
	private static final int DATABASE_VERSION = 8;

	private static DataHelper_Car dataHelper;

	public DataHelper_Car(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	public static synchronized DataHelper_Car getInstance(Context context) {
		if (dataHelper == null) {
			dataHelper = new DataHelper_Car(context);
		}
		return dataHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		try {
			TableUtils.createTable(connectionSource, CarUserBean3.class);// 创建车辆使用申请表！
																			// -
																			// 升级版
			
			Dao<CarUserBean2, Integer> dao = OA_Application.getInstance()
					.getDataHelper().getDao(CarUserBean2.class);
			List<CarUserBean2> carlist = dao.queryForAll();
			Dao<CarUserBean3, Integer> dao_new = OA_Application.getInstance().getDataHelper_Car().getDao(CarUserBean3.class);
			
			
			for (int i = 0; i < carlist.size(); i++) {

				String startPic_String =null;
				String endPic_String   =null;

				// base64图片保存到SD卡，只保留文件路径
				if (carlist.get(i).getStartPic()!=null&&!carlist.get(i).getStartPic().equals("")&&carlist.get(i).getStartPic().length()>100) {
					Bitmap startPic = base64toBitmap(carlist.get(i).getStartPic());
					startPic_String = ImageUtils.saveImageToSDCard(startPic);					
				}

				if (carlist.get(i).getEndPic()!=null&&!carlist.get(i).getEndPic().equals("")&&carlist.get(i).getEndPic().length()>100) {
					Bitmap endPic = base64toBitmap(carlist.get(i).getEndPic());
					endPic_String = ImageUtils.saveImageToSDCard(endPic);					
				}
				
				CarUserBean3 bean = new CarUserBean3();
				bean.setStartTime(carlist.get(i).getStartTime());
				bean.setStartLatitude(carlist.get(i).getStartLatitude());
				bean.setStartLongtitude(carlist.get(i).getStartLongtitude());
				bean.setCarNumberID(carlist.get(i).getCarNumberID());
				bean.setCarRenWu(carlist.get(i).getCarRenWu());
				bean.setStartPic(startPic_String);
				bean.setStartMileage(carlist.get(i).getStartMileage());
				bean.setUpdate(carlist.get(i).getUpdate());
				bean.setColorupdate(carlist.get(i).getColorupdate());
				bean.setCarNumber(carlist.get(i).getCarNumber());
				bean.setEndLatitude(carlist.get(i).getEndLatitude());
				bean.setEndLongtitude(carlist.get(i).getEndLongtitude());
				bean.setEndMileage(carlist.get(i).getEndMileage());
				bean.setEndTime(carlist.get(i).getEndTime());
				bean.setEndPic(endPic_String);
				bean.setNowTime(carlist.get(i).getNowTime());
				// Fields new to CarUserBean3 get fixed values: temp is false and both plate-photo
				// fields are empty strings.
				bean.setTemp(false);
				bean.setCarNumberPic1("");
				bean.setCarNumberPic2("");

				dao_new.create(bean);
				
				System.out.println("bean.getStartPic():"+bean.getStartPic());

			}

			Log.i("jj", "创建数据库成功");
		} catch (SQLException e) {
			Log.e("jj", "创建数据库失败", e);
			e.printStackTrace();
		}
	}

	// 这次数据库改变，修改的字段为：startPic,endPic,这是要处理的数据；
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// true lets the drop pass when the table is absent; the onCreate that follows
			// recreates the table and repeats the copy and image saving for every source row.
			TableUtils.dropTable(connectionSource, CarUserBean3.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DataHelper_Car.class.getName(), "更新数据库失败", e);
			e.printStackTrace();
		}
	}
	
	
	//将base64字符解码转换成Bitmap对象
			public static Bitmap base64toBitmap(String string) {
				Bitmap bitmap = null;
				try {
					// 解码
					byte[] bitmapArray;
					bitmapArray = Base64.decode(string, 0);
					// 转换为Bitmap对象
					bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exception");
				} 
				return bitmap;
			}

}
