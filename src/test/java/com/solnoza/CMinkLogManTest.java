/*
 * Checks CMinkLogMan's static logging. Writes made before InitLog leave the log file alone and the
 * level reads 0; a registered CMinkLog writes lines by level to minklog.txt under external
 * storage; and a file past one mebibyte is restarted. tearDown registers null, so each test begins
 * unregistered.
 */
package com.solnoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.cysaza.core.comm.CMinkLog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CMinkLogManTest {

	/**
	 * The log file path the assertions expect CMinkLog to write to.
	 */
	File m_LogFile = new File(Environment.getExternalStorageDirectory() + "/mink/log", "minklog.txt");

	@Before
	public void setUp() {
		// External storage must read as mounted for the log file to be written in these tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		CMinkLogMan.InitLog(null);
	}

	String readLog() throws Exception {
		// A missing file reads as empty; ISO-8859-1 maps every byte to a character, so any content
		// decodes.
		return m_LogFile.isFile() ? new String(Files.readAllBytes(m_LogFile.toPath()), "ISO-8859-1") : "";
	}

	@Test
	public void writesByLevelToTheRegisteredLog() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CMinkLogMan.WriteE(-1, "before registration");
		assertEquals(0, CMinkLogMan.getLogLevel());
		assertFalse(readLog().contains("before registration"));

		// At level 1, error and info lines are written but trace lines are not; each line carries
		// its tag, errors add Code=, and lines end with CR LF.
		CMinkLogMan.InitLog(new CMinkLog(context, 1));
		CMinkLogMan.WriteE(-7, "error line");
		CMinkLogMan.WriteI("info line");
		CMinkLogMan.WriteT("trace line");
		String sLog = readLog();
		assertTrue(sLog.contains("[MinkError]Code=-7 error line\r\n"));
		assertTrue(sLog.contains("[MinkInfo]info line\r\n"));
		assertFalse(sLog.contains("trace line"));
		assertEquals(1, CMinkLogMan.getLogLevel());
	}

	@Test
	public void restartsPastOneMebibyteAndDeletes() throws Exception {
		CMinkLog log = new CMinkLog(RuntimeEnvironment.getApplication(), 2);
		CMinkLogMan.InitLog(log);
		CMinkLogMan.WriteT("old");
		// Appending 1024 * 1024 + 1 zero bytes pushes the file past the limit, so the next write
		// replaces everything with that single new line.
		Files.write(m_LogFile.toPath(), new byte[1024 * 1024 + 1], java.nio.file.StandardOpenOption.APPEND);
		CMinkLogMan.WriteT("new");
		assertEquals("[MinkTrace]new\r\n", readLog());

		log.DeleteLogFile("minklog.txt");
		assertFalse(m_LogFile.exists());
	}
}
