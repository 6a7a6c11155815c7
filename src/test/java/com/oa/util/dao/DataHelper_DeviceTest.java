package com.oa.util.dao;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.oa.util.domain.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHelper_DeviceTest {

	/** device.db keeps one DeviceInfo row per check, as the Launcher writes it for the blocked-device mail. */
	@Test
	public void storesTheDeviceCheckRow() throws Exception {
		Dao<DeviceInfo, Integer> dao = DataHelper_Device.getInstance(RuntimeEnvironment.getApplication()).getDao(DeviceInfo.class);
		DeviceInfo info = new DeviceInfo();
		info.setUserCode("zhangsan");
		info.setDeviceIDFromFile("12345678901234");
		info.setDeviceIDtoLogin("12345678901234");
		dao.create(info);

		List<DeviceInfo> rows = dao.queryForAll();
		assertEquals(1, rows.size());
		assertEquals("zhangsan", rows.get(0).getUserCode());
		assertEquals("12345678901234", rows.get(0).getDeviceIDtoLogin());
		assertEquals("无", rows.get(0).getDeviceIDWriteToFile());
	}
}
