/*
 * Runs mail sync jobs end to end: the service syncs with the stub server, and each test checks the
 * local folders, the log lines the frame writes and, through calls made as another device, what
 * the server holds. Alice's server inbox starts with two mails, "Welcome to the team" and "Project
 * plan". The tests cover incremental inbox sync, deletions from either side, read and forward
 * flags, outgoing mail, detail sync, a refused login, config changes and stopping in the middle of
 * a sync.
 */
package com.pelteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.pelteto.comm.CMinkVerMan;
import com.pelteto.comm.CStringMan;
import com.pelteto.frame.src.AMinkSrc.SyncID;
import com.pelteto.minkml.CRMRecordSet;
import com.pelteto.source.mail.db.CElneTiaDBManager;
import com.pelteto.source.mail.db.CElneTiaInfo;
import com.solnoza.CMinkLogMan;
import com.solnoza.CMinkUtils;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** J1 to J8 and J10 through the service and the stand-in company server. */
public class CPelteToServiceTest extends AStubJobTest {

	ArrayList<String> ServerInbox(String p_sUser) throws Exception {
		// Lists the user's server inbox as another device and returns the subjects.
		return Column(Call(p_sUser, "other-phone", "listEmailInbox", "userid", p_sUser, "deviceId", "other-phone", "updated", "0"), "subject");
	}

	@Test
	public void startRegistersPartsAndSyncsTheInboxIncrementally() throws Exception {
		Start();
		// Start alone must already have set the device id, the log level, the install name and a
		// working string helper.
		assertEquals("test-phone", CMinkUtils.getDeviceID());
		assertEquals(1, CMinkLogMan.getLogLevel());
		assertEquals("com.pelteto", CMinkVerMan.getInstallName());
		assertEquals("x", CStringMan.getString(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream("<a>x</a>".getBytes())).getDocumentElement()));

		// A sync without a guid; a clean run logs code 0 followed by an empty message.
		assertEquals("2005 EndSync 0 ", Sync(null));
		assertEquals(2, Folder(1).size());
		CElneTiaInfo plan = Mail("Project plan");
		assertEquals("carol", plan.sender);
		assertTrue(plan.attach_yn);
		// One NewByServer line is logged per mail stored.
		assertEquals(2, Log("3006 NewByServer").size());

		// the next sync asks only for mail updated after the newest one held
		SendAs("bob", "alice", "Minutes");
		Sync(null);
		// The count rises by exactly one, so only the new mail was fetched.
		assertEquals(3, Log("3006 NewByServer").size());
		assertEquals(3, Folder(1).size());

		// a mail read on another device comes again and is updated, not doubled
		Call("alice", "other-phone", "readEmail", "guid", plan.guid, "userid", "alice", "deviceId", "other-phone");
		Sync(null);
		assertEquals(3, Folder(1).size());
		assertTrue(Mail("Project plan").read_yn);
	}

	@Test
	public void aPasswordWithXmlCharactersSyncs() throws Exception {
		// The password holds XML special characters, which must not break the login request.
		Settings("erin", "Salz&Pfeffer<3", false);
		Start();
		SendAs("bob", "erin", "Salt and pepper");
		assertEquals("2005 EndSync 0 ", Sync(null));
		assertNotNull(Mail("Salt and pepper"));
	}

	@Test
	public void theSyncsTransferReachesTheFrame() {
		Start();
		Sync(null);
		// Each transfer event of one sync reaches the frame's log exactly once.
		assertEquals(1, Log("2001 ConnectHttp").size());
		assertEquals(1, Log("2008 SendTotalSize").size());
		assertEquals(1, Log("2007 RcvTotalSize").size());
		assertEquals(1, Log("2006 RcvData").size());
		assertEquals(1, Log("2003 DisconnectHttp").size());
	}

	@Test
	public void serverDeletionsAreRemovedLocally() throws Exception {
		Start();
		Sync(null);
		String sGuid = Mail("Welcome to the team").guid;
		Call("alice", "other-phone", "removeEmailMulti", "guid", sGuid, "userid", "alice", "deviceId", "other-phone");
		Sync(null);
		assertNull(Mail("Welcome to the team"));
		// Only the other seeded mail remains.
		assertEquals(1, Folder(1).size());
	}

	@Test
	public void sentMailTurnsIntoSentAndReachesTheRecipient() throws Exception {
		Start();
		CElneTiaDBManager db = Db();
		// SaveSendMail puts the mail in the outbox, folder 2, under a luid starting with "O/".
		String sLuid = db.SaveSendMail("bob", "", "", "Status report", "All green.", "new");
		db.Close();
		assertTrue(sLuid.startsWith("O/"));
		assertEquals(1, Folder(2).size());

		assertEquals("2005 EndSync 0 ", Sync(null));
		assertEquals(0, Folder(2).size());
		CElneTiaInfo sent = Folder(3).get(0);
		// The sent copy keeps the luid with its first character changed from O to S, so "O/7"
		// would become "S/7".
		assertEquals("S" + sLuid.substring(1), sent.luid);
		assertEquals("S", sent.status);
		// The app logs RcvNewItem with the outbox luid and false.
		assertEquals(1, Log("3009 RcvNewItem " + sLuid + " false").size());
		assertTrue(ServerInbox("bob").contains("Status report"));
	}

	@Test
	public void localDeleteAndReadReachTheServer() throws Exception {
		Start();
		Sync(null);
		CElneTiaDBManager db = Db();
		String sWelcome = Mail("Welcome to the team").luid, sPlan = Mail("Project plan").luid;
		// A soft delete keeps the row until the next sync sends the deletion.
		db.DeleteItemSoft(sWelcome);
		db.UpdateMail(sPlan, true, null, null, null, null);
		// Marking the mail read sets datatype U until a sync sends the change; afterwards it is N.
		assertEquals("U", db.GetElneTiaInfo(sPlan).datatype);
		db.UpdateMail(sPlan, null, null, true, null, null);
		assertTrue(db.GetElneTiaInfo(sPlan).forward_yn);
		db.Close();

		Sync(null);
		db = Db();
		assertNull(db.GetElneTiaInfo(sWelcome));
		assertEquals("N", db.GetElneTiaInfo(sPlan).datatype);
		db.Close();
		assertEquals("[Project plan]", ServerInbox("alice").toString());
		CRMRecordSet rs = Call("alice", "other-phone", "listEmailInbox", "userid", "alice", "deviceId", "other-phone", "updated", "0");
		rs.MoveFirst();
		// The read flag set locally is now on the server.
		assertEquals("Y", rs.getData("read_yn"));
	}

	@Test
	public void detailSyncStoresBodyRecipientsAndAttachments() throws Exception {
		Start();
		Sync(null);
		String sGuid = Mail("Project plan").guid;
		// Passing a guid asks for that mail's details rather than a list.
		assertEquals("2005 EndSync 0 ", Sync(sGuid));
		assertEquals(1, Log("2010 UpdateDetailByServer " + sGuid).size());

		CElneTiaDBManager db = Db();
		Cursor c = (Cursor)db.GetAllItemCursor(0, sGuid);
		assertTrue(c.moveToFirst());
		assertEquals("Alice, the plan and the budget are attached. Carol", c.getString(c.getColumnIndex("body")));
		assertEquals("alice", c.getString(c.getColumnIndex("receiver")));
		assertEquals("bob", c.getString(c.getColumnIndex("receivercc")));
		assertEquals("http://intranet.example/plan", c.getString(c.getColumnIndex("url")));
		// The attachs column holds a serialized record set, rebuilt here; the first attachment's
		// url column holds its text.
		CRMRecordSet attachs = CRMRecordSet.BuildRMRecordSet(c.getString(c.getColumnIndex("attachs")));
		c.close();
		db.Close();
		assertEquals("[plan.txt, budget.csv]", Column(attachs, "filename").toString());
		attachs.MoveFirst();
		assertEquals("Week 1: design. Week 2: build.", attachs.getData("url"));
	}

	@Test
	public void refusedLoginEndsWithMinus1200AndTheServersMessage() {
		Settings("alice", "wrong", false);
		Start();
		// The EndSync line carries -1200 and the server's refusal message.
		assertEquals("2005 EndSync -1200 login refused for user 'alice'", Sync(null));
		assertEquals(0, Folder(1).size());
	}

	@Test
	public void changedConfigReloadsSettingsAndPushFollows() throws Exception {
		CPelteToFrame frame = Start();
		m_App.getSharedPreferences(CPelteToService.CONFIG, Context.MODE_PRIVATE).edit()
				.putString("serverurl", "http://127.0.0.1:1").putBoolean("pushusable", true).commit();
		frame.ChangedConfig("serverurl", "http://127.0.0.1:1");
		assertTrue(Sync(null).startsWith("2005 EndSync -1200 "));
		// Push starts even though the sync failed, since the push server settings still point at
		// the stub.
		Await(() -> m_Stub.getPush().ConnectedTo("alice") != null, "push to start");

		m_App.getSharedPreferences(CPelteToService.CONFIG, Context.MODE_PRIVATE).edit()
				.putString("serverurl", Url()).putBoolean("pushusable", false).commit();
		// Restoring the URL and turning push off must both take effect on the next ChangedConfig.
		frame.ChangedConfig("serverurl", Url());
		assertEquals("2005 EndSync 0 ", Sync(null));
		Await(() -> m_Stub.getPush().ConnectedTo("alice") == null, "push to stop");
		assertFalse(Folder(1).isEmpty());
		assertNotNull(frame.GetNonce());
	}

	@Test
	public void stopEndsTheSyncBeforeTheNextItemAndSource() {
		// The subclass asks to stop as soon as the first new mail is stored.
		CPelteToFrame frame = new CPelteToFrame() {
			@Override
			public void NewByServer(SyncID id, String detail) {
				super.NewByServer(id, detail);
				StopSyncronize();
			}
		};
		// Built without the service; two mail sources are added so the stop must also skip the
		// second one.
		frame.Init(CPelteToService.CONFIG, null, null, m_App);
		frame.AddSource("mail", null);
		frame.AddSource("mail", null);
		// The asserts follow without waiting, so this call returns only after the sync ends.
		frame.Syncronize(true);
		assertTrue(frame.isRequestedEnd());
		// One mail is stored, only the first source begins, and the stopped sync still ends with
		// code 0.
		assertEquals(1, Folder(1).size());
		assertEquals(1, Log("3000 BeginSource").size());
		assertEquals("2005 EndSync 0 ", Log("2005 EndSync").get(0));

		frame.Syncronize(true);
		// A second run stores one more mail, so a stop applies to one run and not to later ones.
		assertEquals(2, Folder(1).size());
	}
}
