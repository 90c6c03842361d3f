/*
 * Checks CMinkVerMan's saved version state across three re-initialisations. With nothing saved
 * there is no new version and UpdateVersion does nothing; after saving a current and a last
 * version id, a fresh init reports a newer version and UpdateVersion opens the download as a view
 * intent. After that update, the next init shows the last id as the current one.
 */
package com.pelteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelteto.comm.CMinkVerMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: version.anchor, the new-version check and the update's download. */
@RunWith(RobolectricTestRunner.class)
public class CMinkVerTest {

	@Test
	public void savesReadsAndOpensTheDownload() {
		Application app = RuntimeEnvironment.getApplication();
		CMinkVerMan.InitVer(new CMinkVer(app, "http://srv", "com.pelteto"));
		assertFalse(CMinkVerMan.isNewVersion());
		// Nothing newer is known, so no activity is started.
		assertFalse(CMinkVerMan.UpdateVersion());
		CMinkVerMan.setSwid("mail");
		CMinkVerMan.setVersionid("1.0");
		CMinkVerMan.setLastversionid("1.1");
		CMinkVerMan.save();

		// A new CMinkVer has to read back what save stored.
		CMinkVerMan.InitVer(new CMinkVer(app, "http://srv", "com.pelteto"));
		assertEquals("1.0", CMinkVerMan.getVersionid());
		assertTrue(CMinkVerMan.isNewVersion());
		assertTrue(CMinkVerMan.UpdateVersion());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The download URL is built from the server base, the swid and the last version id.
		assertEquals("http://srv/MinkTotal/minkSvc?command=androidfiledown&swid=mail&versionid=1.1", intent.getDataString());
		// The activity is started from the application context, so the new-task flag is needed.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		CMinkVerMan.InitVer(new CMinkVer(app, "http://srv", "com.pelteto"));
		assertEquals("1.1", CMinkVerMan.getVersionid());
		assertFalse(CMinkVerMan.isNewVersion());
	}
}
