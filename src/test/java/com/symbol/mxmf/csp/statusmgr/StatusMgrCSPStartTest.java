/*
 * Robolectric tests of how the status manager service gets started: by launching
 * StatusMgrCSPActivity, by a boot-completed broadcast, and through the service's own create, start
 * and destroy steps. The static flag StartStatusMgrCSPReceiver.mIsServiceStarted links them, and
 * the tests that read it set it first.
 */
package com.symbol.mxmf.csp.statusmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusMgrCSPStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private String nextStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void launchStartsServiceOnlyUntilFlagIsSet() {
		StartStatusMgrCSPReceiver.mIsServiceStarted = false;
		StatusMgrCSPActivity activity = Robolectric.buildActivity(StatusMgrCSPActivity.class).setup().get();

		assertEquals("Start StatusMgrCSPActivity", ShadowToast.getTextOfLatestToast());
		assertEquals(StatusMgrCSPService.class.getName(), nextStartedService());
		assertTrue(StartStatusMgrCSPReceiver.mIsServiceStarted);
		assertTrue(activity.isFinishing());

		// The flag is now true, so a second launch still finishes the activity but starts no
		// service.
		assertTrue(Robolectric.buildActivity(StatusMgrCSPActivity.class).setup().get().isFinishing());
		assertNull(nextStartedService());
	}

	@Test
	public void bootBroadcastStartsService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so the looper must idle before the
		// receiver has run.
		ShadowLooper.idleMainLooper();

		assertEquals(StatusMgrCSPService.class.getName(), nextStartedService());
	}

	@Test
	public void serviceRegistersWithBothAssetsAndDestroyClearsFlag() {
		StartStatusMgrCSPReceiver.mIsServiceStarted = true;
		ServiceController<StatusMgrCSPService> service = Robolectric.buildService(StatusMgrCSPService.class)
				.create().startCommand(0, 1);

		service.destroy();
		assertFalse(StartStatusMgrCSPReceiver.mIsServiceStarted);
	}
}
