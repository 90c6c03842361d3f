/*
 * STAND-IN: the host's part of the start, not part of the app. Robolectric is the host: this
 * launcher starts the stand-ins, enters the settings a user would, gives the device an id, starts
 * the app's real service and prints what the app then holds.
 *
 * Run: mvn -q test -Dtest=CMinkLauncher
 */
package com.minkstub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysaza.core.provider.CRMProvider;
import com.cysaza.utils.CUtil;
import com.minkhttp.CHttpRequest;
import com.pelteto.CPelteToService;
import com.pelteto.minkml.CRMConnect;
import com.pelteto.source.mail.db.CElneTiaDBManager;
import com.pelteto.source.mail.db.CElneTiaInfo;
import com.pelteto.frame.src.AMinkInfo;
import com.solnoza.CMinkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CMinkLauncher {

	@Test
	public void run() throws Exception {
		CMinkStub stub = CMinkStub.Start(0, 0, -1, "stubs/data");
		Application app = RuntimeEnvironment.getApplication();
		try {
			// what the user enters in the settings
			app.getSharedPreferences(CPelteToService.CONFIG, Context.MODE_PRIVATE).edit()
					.putString("serverurl", "http://127.0.0.1:" + stub.getHttpPort())
					.putString("pushserverurl", "127.0.0.1")
					.putString("pushserverport", Integer.toString(stub.getPushPort()))
					.putString("userid", "alice")
					.putString("password", CUtil.Encoding3DesAndBase64("wonderland"))
					.putBoolean("pushusable", true)
					.commit();
			// the device
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("launcher-phone");

			ServiceController<CPelteToService> service = Robolectric.buildService(CPelteToService.class).create();
			System.out.println("Service started; user alice, device " + CMinkUtils.getDeviceID());

			service.startCommand(0, 1);
			AwaitSyncs(1);
			Print("Inbox after the first sync", 1);

			CElneTiaDBManager db = Open();
			db.SaveSendMail("bob", "", "", "Lunch on Friday?", "Bob, lunch on Friday at noon? Alice", "new");
			db.Close();
			service.startCommand(0, 2);
			AwaitSyncs(2);
			Print("Sent after the second sync", 3);

			while (stub.getPush().ConnectedTo("alice") == null)
				Thread.sleep(100);
			CRMConnect bob = new CRMConnect("bob", "builder", "bob-phone", "", "emailService", "email.online",
					new CHttpRequest("http://127.0.0.1:" + stub.getHttpPort() + "/MinkTotal/minkSvc", CRMProvider.getExternalStorageMinkHome(), true, null));
			bob.Function(new String[]{ "sendEmail" }, new String[]{ CMinkUtils.MakeParmData(
					new String[]{ "guid", "userid", "From", "To", "Cc", "Bcc", "Subject", "bodyText", "mode" },
					new String[]{ "", "bob", "", "alice", "", "", "Re: Lunch on Friday?", "Friday at noon is fine. Bob", "new" }) }, "");
			System.out.println("\nbob answered; the push server told the app, which synced again");
			AwaitSyncs(3);
			Print("Inbox after the push", 1);

			service.destroy();
		} finally {
			stub.Stop();
		}
	}

	static CElneTiaDBManager Open() {
		CElneTiaDBManager db = new CElneTiaDBManager();
		db.Open("Mink.db", RuntimeEnvironment.getApplication());
		return db;
	}

	static void Print(String p_sTitle, int p_nFolder) {
		CElneTiaDBManager db = Open();
		System.out.println("\n" + p_sTitle + ":");
		for (AMinkInfo i : db.GetAllItem(0, Integer.valueOf(p_nFolder))) {
			CElneTiaInfo info = (CElneTiaInfo)i;
			System.out.println(String.format("  %-18s %-6s %-24s %s", info.luid, info.sender.length() == 0 ? "(me)" : info.sender,
					info.subject, info.read_yn ? "read" : "unread"));
		}
		db.Close();
	}

	/** Waits until the app's log shows the given number of finished syncs, and prints their result. */
	static void AwaitSyncs(int p_nCount) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < lEnd) {
			int n = 0;
			String sLast = null;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MinkInfo")) {
				if (item.msg.startsWith("2005 EndSync")) {
					n++;
					sLast = item.msg;
				}
			}
			if (n >= p_nCount) {
				System.out.println("\nsync " + p_nCount + " ended: " + sLast.substring(5));
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no end of sync " + p_nCount);
	}
}
