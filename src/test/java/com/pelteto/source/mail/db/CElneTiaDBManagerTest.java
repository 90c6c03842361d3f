/*
 * Exercises CElneTiaDBManager on an SQLite file under Robolectric. Before each test, setUp opens
 * Mink.db and adds two server mails, one read and one unread, plus one saved send mail; tearDown
 * closes the database afterwards. The tests cover folder lists and searches by GetAllItem's
 * selector, inserts that update by guid, attachments stored as mink XML, soft and hard deletes,
 * the slow sync cleanup driven through CRequestSync, transactions, and the database version stamp.
 */
package com.pelteto.source.mail.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnetia.CAttach;
import com.pelteto.frame.CRequestSync;
import com.pelteto.frame.src.AMinkInfo;
import com.pelteto.minkml.CRMRecordSet;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11 and J12: the local mail store's lists, searches, deletes, slow sync and transactions. */
@RunWith(RobolectricTestRunner.class)
public class CElneTiaDBManagerTest {

	/**
	 * The Robolectric application context that every Open call uses for the database file.
	 */
	Context m_Context = RuntimeEnvironment.getApplication();
	CElneTiaDBManager m_Db;

	@Before
	public void setUp() {
		m_Db = new CElneTiaDBManager();
		assertTrue(m_Db.Open("Mink.db", m_Context));
		// g2 is read and g1 is not, which is why GetNotReadMailCount later reports 1.
		m_Db.NewByServer(Info("g1", "Budget", "carol", "20261201000000", false));
		m_Db.NewByServer(Info("g2", "Lunch", "bob", "20261202000000", true));
		m_Db.SaveSendMail("dave", "", "", "Draft", "text", "new");
	}

	@After
	public void tearDown() {
		m_Db.Close();
	}

	/**
	 * Builds a server mail whose created and updated fields hold the same date string.
	 */
	static CElneTiaInfo Info(String p_sGuid, String p_sSubject, String p_sSender, String p_sDate, boolean p_bRead) {
		CElneTiaInfo info = new CElneTiaInfo();
		info.guid = p_sGuid;
		info.subject = p_sSubject;
		info.sender = p_sSender;
		info.created = info.updated = p_sDate;
		info.read_yn = p_bRead;
		return info;
	}

	/**
	 * Lists the subjects GetAllItem returns for a selector and parameter, in the order it returns
	 * them.
	 */
	ArrayList<String> Subjects(int p_nGubn, Object p_Param) {
		ArrayList<String> lst = new ArrayList<String>();
		for (AMinkInfo info : m_Db.GetAllItem(p_nGubn, p_Param))
			lst.add(((CElneTiaInfo)info).subject);
		return lst;
	}

	@Test
	public void foldersSearchesAndOneMail() {
		// With selector 0, an Integer picks a folder: 1 holds the server mails newest first, 2
		// holds the saved mail, and 3 stays empty until RcvNewItem moves a mail there.
		assertEquals("[Lunch, Budget]", Subjects(0, 1).toString());
		assertEquals("[Draft]", Subjects(0, 2).toString());
		assertEquals("[]", Subjects(0, 3).toString());
		// Selectors 2 to 5 take a string: 2 matches part of the sender, 3 gives Budget for an
		// empty string and nothing for Lunch, and 4 matches part of the subject while 5 finds
		// nothing for the same text.
		assertEquals("[Lunch]", Subjects(2, "bo").toString());
		assertEquals("[Budget]", Subjects(3, "").toString());
		assertEquals("[]", Subjects(3, "Lunch").toString());
		assertEquals("[Budget]", Subjects(4, "udg").toString());
		assertEquals("[]", Subjects(5, "udg").toString());
		assertEquals(1, m_Db.GetNotReadMailCount());

		// With selector 0, a String parameter picks a mail by guid; its body comes back empty
		// rather than null.
		CElneTiaInfo info = (CElneTiaInfo)m_Db.GetAllItem(0, "g2").get(0);
		assertEquals("", info.body);
		assertEquals("bob", m_Db.GetElneTiaInfo("g2").sender);
		assertNull(m_Db.GetElneTiaInfo("none"));

		// a guid already held is updated, not doubled
		m_Db.NewByServer(Info("g2", "Lunch moved", "bob", "20261203000000", true));
		assertEquals("[Lunch moved, Budget]", Subjects(0, 1).toString());
	}

	@Test
	public void serverMailKeepsItsAttachmentsAsMinkXml() throws Exception {
		CElneTiaInfo info = Info("g3", "Files", "ann", "20261203000000", false);
		info.attachList = Attachs("ORIGINAL_MESSAGE.html", "http://x/1", "a.txt", "AAA", "b.txt", "B");
		// NewByServer2 returns the guid, and calling it twice with the same mail still leaves one
		// row.
		assertEquals("g3", m_Db.NewByServer2(info));
		assertEquals("g3", m_Db.NewByServer2(info));
		Cursor c = (Cursor)m_Db.GetAllItemCursor(0, "g3");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The content of the ORIGINAL_MESSAGE.html attachment becomes the url column and is left
		// out of the attachs XML, which leaves two rows.
		assertEquals("http://x/1", c.getString(c.getColumnIndex("url")));
		CRMRecordSet rs = CRMRecordSet.BuildRMRecordSet(c.getString(c.getColumnIndex("attachs")));
		c.close();
		assertEquals(2, rs.getCount());
		rs.MovePosition(1);
		// Each attachment row holds name, size and content, so b.txt with content B has size 1.
		assertEquals("b.txt|1|B", rs.getData(0) + "|" + rs.getData(1) + "|" + rs.getData(2));

		// one attachment, or several without ORIGINAL_MESSAGE.html, still give a whole detail row
		info = Info("g4", "One file", "ann", "20261204000000", false);
		info.attachList = Attachs("a.txt", "AAA");
		assertEquals("g4", m_Db.NewByServer2(info));
		info = Info("g5", "Two files", "ann", "20261205000000", false);
		info.attachList = Attachs("a.txt", "AAA", "b.txt", "B");
		assertEquals("g5", m_Db.NewByServer2(info));
		c = (Cursor)m_Db.GetAllItemCursor(0, "g4");
		assertTrue(c.moveToFirst());
		// With a single attachment, the attachs column is an empty string.
		assertEquals("", c.getString(c.getColumnIndex("attachs")));
		c.close();
		c = (Cursor)m_Db.GetAllItemCursor(0, "g5");
		assertTrue(c.moveToFirst());
		// Without ORIGINAL_MESSAGE.html, the url column stays null.
		assertNull(c.getString(c.getColumnIndex("url")));
		c.close();
	}

	/** Attachments from name, content pairs. */
	static ArrayList<CAttach> Attachs(String... p_aNameContent) {
		ArrayList<CAttach> lst = new ArrayList<CAttach>();
		for (int i = 0; i < p_aNameContent.length; i += 2) {
			CAttach attach = new CAttach();
			attach.setFileName(p_aNameContent[i]);
			attach.setContent(p_aNameContent[i + 1]);
			// The size is the content's character count, so "AAA" gives 3.
			attach.setSize(p_aNameContent[i + 1].length());
			lst.add(attach);
		}
		return lst;
	}

	@Test
	public void deletesAndSlowSync() throws Exception {
		// The first mail in folder 2 is the saved send mail; RcvNewItem with its luid moves it
		// into folder 3.
		String sOut = ((CElneTiaInfo)m_Db.GetAllItem(0, 2).get(0)).luid;
		m_Db.RcvNewItem(sOut, true);
		assertEquals("[Draft]", Subjects(0, 3).toString());

		// DeleteItemSoft hides g1 from the folder list and keeps a record of it, so
		// getStartDeleteItem returns its key.
		m_Db.DeleteItemSoft("g1");
		assertEquals("[Lunch]", Subjects(0, 1).toString());
		assertEquals("g1", m_Db.getStartDeleteItem().getKey());
		// DeleteItem removes the row, so a lookup by guid gives null.
		m_Db.DeleteItem("g2");
		assertNull(m_Db.GetElneTiaInfo("g2"));

		// a change to slow sync drops all but sent mail
		CElneTiaSource src = new CElneTiaSource(m_Context, null);
		src.setSyncManager(m_Db);
		CRequestSync request = new CRequestSync(src);
		// The mode is requested first, and the change event then acts on m_Db through the source,
		// which removes g1 and keeps Draft in folder 3.
		request.RequestSyncMode("201");
		request.ChangeSyncModeEvent();
		assertNull(m_Db.GetElneTiaInfo("g1"));
		assertEquals("[Draft]", Subjects(0, 3).toString());

		// DeleteAllItem with null returns true and empties folder 3 as well.
		assertTrue(m_Db.DeleteAllItem(null));
		assertEquals(0, m_Db.GetAllItem(0, 3).size());
	}

	@Test
	public void transactionsCommitOrRollBack() {
		// Only the first transaction commits, so Kept stays and Dropped is rolled back;
		// getMaxUpdated then reports Kept's updated string as the largest.
		m_Db.beginTrangaction();
		m_Db.NewByServer(Info("g4", "Kept", "ann", "20261204000000", false));
		m_Db.endTrangaction(true);
		m_Db.beginTrangaction();
		m_Db.NewByServer(Info("g5", "Dropped", "ann", "20261205000000", false));
		m_Db.endTrangaction(false);
		assertEquals("[Kept, Lunch, Budget]", Subjects(0, 1).toString());
		assertEquals("20261204000000", m_Db.getMaxUpdated());
	}

	@Test
	public void createDbStampsTheVersionAndKeepsDataOnReopen() {
		// Closing first lets the file be opened directly to read its stamped version of 1; opening
		// it again through the manager keeps the two server mails.
		m_Db.Close();
		SQLiteDatabase db = m_Context.openOrCreateDatabase("Mink.db", Context.MODE_PRIVATE, null);
		assertEquals(1, db.getVersion());
		db.close();
		m_Db = new CElneTiaDBManager();
		m_Db.Open("Mink.db", m_Context);
		assertEquals(2, m_Db.GetAllItem(0, 1).size());

		// an unstamped file is rebuilt
		db = m_Context.openOrCreateDatabase("Old.db", Context.MODE_PRIVATE, null);
		// This table is created outside the manager with only column x.
		db.execSQL("create table elnetia (x int)");
		db.close();
		CElneTiaDBManager old = new CElneTiaDBManager();
		assertTrue(old.Open("Old.db", m_Context));
		// Insert and list both work after Open, so the old table was not kept as it was.
		old.NewByServer(Info("g6", "New", "ann", "20261206000000", false));
		assertEquals(1, old.GetAllItem(0, 1).size());
		old.Close();
	}
}
