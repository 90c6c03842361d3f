/*
 * Tests the content provider and its wrapper against a local CMinkStub server that starts fresh
 * for each test. Query URIs carry the module, the encoded server URL, the user, the password and
 * the database; function URIs carry a service and its target instead. Each test starts from a
 * staff table with rows 1 and 2. The tests cover cursors that switch between statement results,
 * function calls, row counts, code|message errors, and the wrapper's blocking, message-handler and
 * direct-call modes. Handler answers are collected by pumping the main looper.
 */
package com.cysaza.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysaza.core.provider.CRMProveriderWrapper.ProviderMode;
import com.minkstub.CMinkStub;
import com.solnoza.CMinkUtils;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17 to J20: the content provider and its wrapper against the stand-in company server. */
@RunWith(RobolectricTestRunner.class)
public class CRMProviderTest {

	CMinkStub m_Stub;
	ContentResolver m_Resolver;
	Uri m_Query, m_Function;

	@Before
	public void setUp() throws Exception {
		// m_Stub is stopped in tearDown, so each test gets a new server and a new database.
		m_Stub = CMinkStub.Start(0, 0, -1, "stubs/data");
		CMinkUtils.setDeviceID("test-phone");
		m_Resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The server URL is encoded so that it fits into a single URI path segment.
		String sUrl = Uri.encode("http://127.0.0.1:" + m_Stub.getHttpPort() + "/MinkTotal/minkSvc");
		m_Query = Uri.parse(CRMProvider.CONTENT_URI + "/Query/minkModule/" + sUrl + "/alice/wonderland/db1");
		m_Function = Uri.parse(CRMProvider.CONTENT_URI + "/Function/emailService/" + sUrl + "/alice/wonderland/email.online");
		ContentValues values = new ContentValues();
		values.put("0", "create table staff(id int primary key, name varchar(20))");
		// ContentValues keys "0" and "1" hold statements that are run in order: create the table,
		// then insert two rows.
		values.put("1", "insert into staff values (1, 'ann'), (2, 'ben')");
		m_Resolver.insert(m_Query, values);
	}

	@After
	public void tearDown() {
		m_Stub.Stop();
	}

	@Test
	public void queryRunsStatementsAndTheCursorMovesAndSwitches() {
		assertEquals("vnd.android.cursor.dir/vnd.mink.rmdb", m_Resolver.getType(m_Query));
		// The projection holds the statements; the cursor opens on the first one's result.
		Cursor c = m_Resolver.query(m_Query, new String[]{ "select id, name from staff order by id", "select count(*) as n from staff" }, null, null, null);
		assertEquals(2, c.getCount());
		// The provider adds an _id column after the selected columns, here at index 2.
		assertEquals(2, c.getColumnIndex("_id"));
		assertTrue(c.moveToLast());
		assertEquals("ben", c.getString(c.getColumnIndexOrThrow("name")));
		// The last row has _id 1, so _id counts rows from 0.
		assertEquals(1, c.getInt(c.getColumnIndex("_id")));
		assertTrue(c.moveToPrevious());
		assertEquals(1, c.getInt(0));
		assertFalse(c.moveToPrevious());
		assertTrue(c.isBeforeFirst());

		Bundle ask = new Bundle();
		ask.putInt("FID", 2);
		// FID 2 switches the cursor to the second statement's result, and result 0 reports
		// success. The column name comes back in upper case as N.
		assertEquals(0, c.respond(ask).getInt("result"));
		assertTrue(c.moveToFirst());
		assertEquals("N", c.getColumnName(0));
		assertEquals(2, c.getInt(0));
		ask.putInt("FID", 3);
		// FID 3 names no statement, so the switch is refused with -1.
		assertEquals(-1, c.respond(ask).getInt("result"));
		c.close();
		assertTrue(c.isClosed());
	}

	@Test
	public void functionCallsTheServersFunctions() {
		// The projection names the server function, the selection arguments carry MakeParmData's
		// parameter data, and the sort order carries the info string.
		Cursor c = m_Resolver.query(m_Function, new String[]{ "listEmailInbox" }, null, new String[]{ CMinkUtils.MakeParmData(
				new String[]{ "userid", "updated" }, new String[]{ "alice", "0" }) }, "company=acme");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Welcome to the team", c.getString(c.getColumnIndex("subject")));
		try {
			// A function URI has no MIME type, so getType throws IllegalArgumentException.
			m_Resolver.getType(m_Function);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void changesRunAndErrorsComeBackAsCodeAndMessage() {
		ContentValues values = new ContentValues();
		values.put("0", "update staff set name = 'bo' where id = 2");
		assertEquals(1, m_Resolver.update(m_Query, values, null, null));
		values.put("0", "insert into staff values (3, 'cy')");
		// Insert answers with a URI whose last segment is the number of inserted rows.
		assertEquals("content://com.cysaza.provider.rmconnector/1", m_Resolver.insert(m_Query, values).toString());
		// Three rows are deleted: 1, 2 and the newly inserted 3.
		assertEquals(3, m_Resolver.delete(m_Query, "delete from staff", null));
		try {
			m_Resolver.query(m_Query, null, "select * from nothing", null, null);
			fail();
		} catch (SQLException e) {
			// Errors arrive as SQLException whose message is the database code, a bar, then the
			// text.
			assertTrue(e.getMessage(), e.getMessage().startsWith("42102|Table \"NOTHING\" not found"));
		}
		try {
			// Changing only the password segment gets the login refused with code 1005.
			m_Resolver.delete(Uri.parse(m_Query.toString().replace("wonderland", "guess")), "delete from staff", null);
			fail();
		} catch (SQLException e) {
			assertEquals("1005|login refused for user 'alice'", e.getMessage());
		}
	}

	@Test
	public void wrapperBlockingModeAndItsErrors() {
		CRMProveriderWrapper wrapper = new CRMProveriderWrapper(RuntimeEnvironment.getApplication(), m_Resolver, ProviderMode.Blocking, null);
		// In blocking mode each change returns its row count directly.
		assertEquals(1, wrapper.insert(m_Query, "insert into staff values (3, 'cy')"));
		assertEquals(1, wrapper.update(m_Query, "update staff set name = 'cyd' where id = 3"));
		assertEquals(1, wrapper.delete(m_Query, "delete from staff where id = 1"));
		Cursor c = wrapper.query(m_Query, "select name from staff order by id");
		assertEquals(2, c.getCount());

		c.moveToFirst();
		// Built on the cursor's current row, the pair cursor has one row per column, holding the
		// column name and its value. After the delete, that row is ben.
		CRMRecordCursor pairs = new CRMRecordCursor(c);
		assertEquals(1, pairs.getCount());
		assertTrue(pairs.moveToFirst());
		assertEquals("NAME", pairs.getString(0));
		assertEquals("ben", pairs.getString(1));
		assertFalse(pairs.moveToNext());
		// walking backwards ends before the first pair
		assertTrue(pairs.moveToLast());
		assertFalse(pairs.moveToPrevious());
		pairs.close();
		assertTrue(pairs.isClosed());
		// Closing the pair cursor also closes the cursor it wraps.
		assertTrue(c.isClosed());
		try {
			wrapper.query(m_Query, "select * from nothing");
			fail();
		} catch (SQLException e) {
		}

		// By default the wrapper throws SQLException; an OnError that returns false suppresses it.
		CRMProveriderWrapper quiet = new CRMProveriderWrapper(RuntimeEnvironment.getApplication(), m_Resolver, ProviderMode.Blocking, null) {
			protected boolean OnError(int code, String err) {
				return false;
			}
		};
		assertNull(quiet.query(m_Query, "select * from nothing"));
		// With errors suppressed, query returns null and insert returns the error code instead of
		// a count.
		assertEquals(42102, quiet.insert(m_Query, "insert into nothing values (1)"));
	}

	/** Waits for the handler's message, running the main looper. */
	static Message Await(ArrayList<Message> p_lst) {
		// Pumps the main looper for up to 30 s. If nothing arrives, remove(0) throws and the test
		// fails.
		long lEnd = System.currentTimeMillis() + 30000;
		while (p_lst.isEmpty() && System.currentTimeMillis() < lEnd) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		return p_lst.remove(0);
	}

	@Test
	public void wrapperMessageAndDirectCallModesAnswerThroughTheHandler() {
		ArrayList<Message> lst = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper(), m -> lst.add(Message.obtain(m)));
		// The final 2 scales the handler's message codes: 9091, 9092 and 9093 arrive as 18182,
		// 18184 and 18186.
		CRMProveriderWrapper wrapper = new CRMProveriderWrapper(RuntimeEnvironment.getApplication(), m_Resolver, ProviderMode.MassageHandler, handler, 2);

		wrapper.query(m_Query, "select name from staff");
		Message m = Await(lst);
		assertEquals(9091 * 2, m.what);
		assertEquals(2, ((Cursor)m.obj).getCount());

		wrapper.update(m_Query, "update staff set name = 'x'");
		m = Await(lst);
		assertEquals(9092 * 2, m.what);
		assertEquals(2, m.obj);

		// an insert answers as in blocking mode, a delete with the rows it removed
		wrapper.insert(m_Query, new String[]{ "insert into staff values (3, 'cy')", "insert into staff values (4, 'di')" });
		m = Await(lst);
		assertEquals(9092 * 2, m.what);
		// Two insert statements answer 1, as in blocking mode, rather than their sum.
		assertEquals(1, m.obj);
		wrapper.delete(m_Query, "delete from staff where id > 2");
		assertEquals(2, Await(lst).obj);

		wrapper.query(m_Query, "select * from nothing");
		m = Await(lst);
		assertEquals(9093 * 2, m.what);
		// An error carries its code|message text in the data bundle under "Error".
		assertTrue(m.getData().getString("Error").startsWith("42102|"));

		// Created without a factor, so the message codes arrive unscaled.
		CRMProveriderWrapper direct = new CRMProveriderWrapper(RuntimeEnvironment.getApplication(), m_Resolver, ProviderMode.DirectCall, handler);
		direct.query(m_Query, new String[]{ "select id from staff", "select name from staff" });
		m = Await(lst);
		assertEquals(9091, m.what);
		// With two statements the cursor opens on the first one's column, ID.
		assertEquals("ID", ((Cursor)m.obj).getColumnName(0));
		direct.query(m_Function, "listEmailInbox", CMinkUtils.MakeParmData(new String[]{ "userid", "updated" }, new String[]{ "alice", "0" }), "company=acme");
		assertEquals(2, ((Cursor)Await(lst).obj).getCount());
		direct.delete(m_Query, "delete from staff where id = 1");
		m = Await(lst);
		assertEquals(9092, m.what);
		assertEquals(1, m.obj);
	}
}
