/*
 * Checks CPelteToSettings.Load: values from the preferences file "prefs", the device id and phone
 * number held by CMinkUtils, and the last anchor from the mail.anchor file in app storage. It also
 * checks that SetSrcSettings copies them into a CElneTiaSource, and what Load gives when nothing
 * is set and the password cannot be decoded.
 */
package com.pelteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cysaza.utils.CUtil;
import com.elnetia.CMailUtil;
import com.pelteto.source.mail.db.CElneTiaSource;
import com.solnoza.CMinkUtils;

import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: the settings from SharedPreferences and mail.anchor. */
@RunWith(RobolectricTestRunner.class)
public class CPelteToSettingsTest {

	Context m_Context = RuntimeEnvironment.getApplication();

	CPelteToSettings Load() throws Exception {
		CPelteToSettings settings = new CPelteToSettings(m_Context);
		settings.Load("prefs");
		return settings;
	}

	@Test
	public void loadsPreferencesAndAnchor() throws Exception {
		// GetLastAnchor("mail") reads this file.
		FileOutputStream fo = m_Context.openFileOutput("mail.anchor", Context.MODE_PRIVATE);
		fo.write("20261201".getBytes());
		fo.close();
		m_Context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
				.putString("serverurl", "http://mail.test").putString("userid", "ann")
				.putString("password", CUtil.Encoding3DesAndBase64("pw:1")).putString("pushserverurl", "push.test")
				.putString("pushserverport", "99x").putBoolean("pushusable", true).putString("mail_period", "7")
				.putString("mail_size", "-1").putString("companycode", "C1").commit();
		CMinkUtils.setDeviceID("dev-1");
		CMinkUtils.setDevicePhoneNumber("555");

		CPelteToSettings settings = Load();
		// The sync path is appended to the server URL.
		assertEquals("http://mail.test/MinkTotal/sync", settings.getURL());
		assertEquals("pw:1", settings.getPassword());
		assertEquals("YW5uOnB3OjE=", settings.getAuthInfoForBase64());
		assertEquals("push.test", settings.getPushServerURL());
		// The unparsable port falls back to 4745, the same value used when no port is set.
		assertEquals(4745, settings.getPushServerPort());
		assertEquals(true, settings.isPush());
		assertEquals("dev-1", settings.getDeviceID());
		assertEquals("555", settings.getTel());
		assertEquals("C1", settings.getOther("companycode"));
		assertEquals("", settings.getOther("none"));
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -7);
		// Only the first eight characters of each string are compared, so the later parts, which
		// can differ between the two calls, are ignored.
		assertEquals(CMailUtil.UtcFromDate(cal.getTime()).substring(0, 8), settings.getAge("mail").substring(0, 8));
		// A size of -1 gives null, whereas an unset size gives "105360".
		assertNull(settings.GetSrcSettings("mail").getDataSize());
		assertEquals("20261201", settings.GetLastAnchor("mail"));

		// setLastAnchor is saved, so the fresh Load below hands the new anchor to the source.
		settings.setLastAnchor("mail", "20261215");
		CElneTiaSource src = new CElneTiaSource(m_Context, null);
		settings = Load();
		settings.SetSrcSettings(src);
		assertEquals("20261215", src.getLastAnchor());
		assertEquals("mail", src.getTargetName());
		assertEquals(settings.getAge("mail"), src.getDataAge());
	}

	@Test
	public void defaultsAndABadPassword() throws Exception {
		m_Context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("password", "not-3des").commit();
		CPelteToSettings settings = Load();
		assertEquals("http://sync.example/MinkTotal/sync", settings.getURL());
		// A stored password that cannot be decoded gives null.
		assertNull(settings.getPassword());
		assertEquals(4745, settings.getPushServerPort());
		assertEquals(false, settings.isPush());
		// With no mail_period there is no age.
		assertNull(settings.getAge("mail"));
		assertEquals("105360", settings.GetSrcSettings("mail").getDataSize());
		CElneTiaSource src = new CElneTiaSource(m_Context, null);
		settings.SetSrcSettings(src);
		assertEquals("105360", src.getDataSize());
		assertEquals("0", settings.GetLastAnchor("mail"));
	}
}
