/*
 * Base class for job tests that starts a stub mail and push server in-process before each test,
 * writes app settings pointing at it and runs the real service under Robolectric. Tests call Start
 * to create the service and reach its frame, then Sync or AwaitSync, which wait on EndSync lines
 * in the info log. Results are read from the local database through Folder and Mail, or from the
 * server by calling it as another device through Call and SendAs. Tear-down destroys the service
 * if one was started, stops the stub and resets logging.
 */
package com.pelteto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cysaza.core.provider.CRMProvider;
import com.cysaza.utils.CUtil;
import com.minkhttp.CHttpRequest;
import com.minkstub.CMinkStub;
import com.pelteto.frame.src.AMinkInfo;
import com.pelteto.minkml.CRMConnect;
import com.pelteto.minkml.CRMRecordSet;
import com.pelteto.source.mail.db.CElneTiaDBManager;
import com.pelteto.source.mail.db.CElneTiaInfo;
import com.solnoza.CMinkLogMan;
import com.solnoza.CMinkUtils;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Job tests through the app's service, with the stand-ins of stubs/ started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AStubJobTest {

	protected CMinkStub m_Stub;
	protected Application m_App;
	/**
	 * Null until Start runs, which is why stopStub checks it before destroying.
	 */
	protected ServiceController<CPelteToService> m_Service;

	/** the jump port the push stand-in gets; below 0 for none */
	protected int JumpPort() {
		// CPushJumpTest overrides this to return 0.
		return -1;
	}

	@Before
	public void startStub() throws Exception {
		// The stub has to run before Settings, which reads its HTTP and push ports back from it.
		m_Stub = CMinkStub.Start(0, 0, JumpPort(), "stubs/data");
		m_App = RuntimeEnvironment.getApplication();
		// Default account for every test; tests that need another user or push call Settings again
		// before Start.
		Settings("alice", "wonderland", false);
		shadowOf(m_App).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Gives the app a device id; CPelteToServiceTest expects CMinkUtils.getDeviceID to return
		// this value after Start.
		shadowOf((TelephonyManager)m_App.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("test-phone");
	}

	@After
	public void stopStub() {
		if (m_Service != null)
			m_Service.destroy();
		m_Stub.Stop();
		CMinkLogMan.InitLog(null);
	}

	protected String Url() {
		return "http://127.0.0.1:" + m_Stub.getHttpPort();
	}

	protected void Settings(String p_sUser, String p_sPassword, boolean p_bPush) {
		// The password is stored encoded with the same CUtil routine whose decoder the settings
		// use, and commit writes synchronously, so a service created afterwards reads these
		// values.
		m_App.getSharedPreferences(CPelteToService.CONFIG, Context.MODE_PRIVATE).edit()
				.putString("serverurl", Url())
				.putString("pushserverurl", "127.0.0.1")
				.putString("pushserverport", Integer.toString(m_Stub.getPushPort()))
				.putString("userid", p_sUser)
				.putString("password", CUtil.Encoding3DesAndBase64(p_sPassword))
				.putBoolean("pushusable", p_bPush)
				.commit();
	}

	protected CPelteToFrame Start() {
		// Only onCreate runs here; start commands are sent separately by Sync.
		m_Service = Robolectric.buildService(CPelteToService.class).create();
		return m_Service.get().m_Frame;
	}

	/** Runs one start command of the service and waits for its EndSync; returns that line. */
	protected String Sync(String p_sInclusive) {
		// Counts the EndSync lines already logged and waits for one more; after two syncs, n is 2,
		// the start id is 3 and the third line is returned.
		int n = Log("2005 EndSync").size();
		m_Service.withIntent(new Intent().putExtra(CPelteToService.EXTRA_INCLUSIVE, p_sInclusive)).startCommand(0, n + 1);
		return AwaitSync(n + 1);
	}

	protected String AwaitSync(int p_nCount) {
		Await(() -> Log("2005 EndSync").size() >= p_nCount, "sync " + p_nCount);
		// Lines are kept in log order, so count 3 is index 2.
		return Log("2005 EndSync").get(p_nCount - 1);
	}

	/** The app's info log lines that start with the prefix. */
	protected ArrayList<String> Log(String p_sPrefix) {
		ArrayList<String> lst = new ArrayList<String>();
		// Only the MinkInfo tag is searched; error lines under MinkError must be read from
		// ShadowLog directly.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MinkInfo")) {
			if (item.msg.startsWith(p_sPrefix))
				lst.add(item.msg);
		}
		return lst;
	}

	protected static void Await(BooleanSupplier p_Done, String p_sWhat) {
		// Polls every 50 ms for up to 30 seconds; fail throws, which ends the loop on timeout or
		// interruption.
		long lEnd = System.currentTimeMillis() + 30000;
		while (!p_Done.getAsBoolean()) {
			if (System.currentTimeMillis() > lEnd)
				fail("timed out waiting for " + p_sWhat);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				fail();
			}
		}
	}

	protected CElneTiaDBManager Db() {
		CElneTiaDBManager db = new CElneTiaDBManager();
		// Every caller must Close the manager it gets; Folder does.
		db.Open("Mink.db", m_App);
		return db;
	}

	/** A folder (1 inbox, 2 outbox, 3 sent) as the UI reads it. */
	protected ArrayList<CElneTiaInfo> Folder(int p_nFolder) {
		CElneTiaDBManager db = Db();
		ArrayList<CElneTiaInfo> lst = new ArrayList<CElneTiaInfo>();
		for (AMinkInfo info : db.GetAllItem(0, Integer.valueOf(p_nFolder)))
			lst.add((CElneTiaInfo)info);
		db.Close();
		return lst;
	}

	protected CElneTiaInfo Mail(String p_sSubject) {
		// Searches the inbox only and returns the first mail with an equal subject, or null.
		for (CElneTiaInfo info : Folder(1)) {
			if (info.subject.equals(p_sSubject))
				return info;
		}
		return null;
	}

	/** Calls an emailService function on the stand-in as another client would; name, value pairs. */
	protected CRMRecordSet Call(String p_sUser, String p_sDevice, String p_sFunction, String... p_aNameValue) throws Exception {
		// Integer division drops an unpaired last argument: five arguments give two name, value
		// pairs.
		String[] aName = new String[p_aNameValue.length / 2], aValue = new String[aName.length];
		for (int i = 0; i < aName.length; i++) {
			aName[i] = p_aNameValue[2 * i];
			aValue[i] = p_aNameValue[2 * i + 1];
		}
		// Logs in with the password the stub holds for that user, so calls work whatever the app's
		// settings are.
		CRMConnect conn = new CRMConnect(p_sUser, m_Stub.getPassword(p_sUser), p_sDevice, "", "emailService", "email.online",
				new CHttpRequest(Url() + "/MinkTotal/minkSvc", CRMProvider.getExternalStorageMinkHome(), true, null));
		// One function per call, with all its parameters packed into a single string by
		// MakeParmData.
		return conn.Function(new String[]{ p_sFunction }, new String[]{ CMinkUtils.MakeParmData(aName, aValue) }, "");
	}

	protected void SendAs(String p_sFrom, String p_sTo, String p_sSubject) throws Exception {
		// Sent from a device other than the app's own test-phone, with empty guid, Cc and Bcc.
		Call(p_sFrom, "other-phone", "sendEmail", "guid", "", "userid", p_sFrom, "From", "", "To", p_sTo, "Cc", "", "Bcc", "",
				"Subject", p_sSubject, "bodyText", "text of " + p_sSubject, "mode", "new");
	}

	/** The rows of column 0 of a record set. */
	protected static ArrayList<String> Column(CRMRecordSet p_Rs, String p_sName) throws Exception {
		ArrayList<String> lst = new ArrayList<String>();
		// Walks from the first row to EOF and collects the named column of every row in order.
		for (p_Rs.MoveFirst(); !p_Rs.isEOF(); p_Rs.MoveNext())
			lst.add(p_Rs.getData(p_sName));
		return lst;
	}
}
