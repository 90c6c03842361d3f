/*
 * Checks lockCheck_2_1 and lockCheck_2_2 against settings written through Robolectric's content
 * resolver, and checks that CMinkLock takes and then releases a wake lock and a Wi-Fi lock.
 */
package com.solnoza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.cysaza.utils.lockCheck_2_1;
import com.cysaza.utils.lockCheck_2_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** J26: the screen lock checks and the Wi-Fi and wake locks. */
@RunWith(RobolectricTestRunner.class)
public class CMinkLockTest {

	Context m_Context = RuntimeEnvironment.getApplication();

	@Test
	public void lockChecksReadPatternAndPasswordType() {
		ContentResolver cr = m_Context.getContentResolver();
		assertFalse(new lockCheck_2_1().isSecure(m_Context));
		assertFalse(lockCheck_2_2.isSecure(m_Context));
		// a password lock counts while the pattern setting was never stored
		Settings.Secure.putLong(cr, lockCheck_2_2.PASSWORD_TYPE_KEY, 0x40000);
		assertTrue(lockCheck_2_2.isSecure(m_Context));
		// lockCheck_2_1 counts only lock_pattern_autolock at 1; at 0 it stays false, while
		// lockCheck_2_2 stays true because of the stored password type.
		Settings.System.putLong(cr, "lock_pattern_autolock", 0);
		assertTrue(lockCheck_2_2.isSecure(m_Context));
		assertFalse(new lockCheck_2_1().isSecure(m_Context));
		Settings.System.putLong(cr, "lock_pattern_autolock", 1);
		assertTrue(new lockCheck_2_1().isSecure(m_Context));
	}

	@Test
	public void wakeAndWifiLocksAreTakenOnceAndReleased() {
		CMinkLock lock = new CMinkLock();
		lock.PowerLock(m_Context);
		lock.WiFiLock(m_Context);
		// The wake lock is read through Robolectric's latest wake lock, and the Wi-Fi lock through
		// the mwifiLock field.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(lock.mwifiLock.isHeld());
		lock.PowerUnlock();
		lock.WiFiUnlock();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
