package com.symbol.mxmf.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.symbol.mxmf.csp.statusmgr.StatusMgrCSPActivity;
import com.symbol.mxmf.csp.statusmgr.StatusMgrCSPService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for MX and the device, which are not here: under Robolectric, the app's host, it
 * launches StatusMgrCSPActivity as the launcher does, runs the service the activity started, then
 * hands each request file named in the system property mx.requests (separated by spaces), in
 * order, to the service's processRequest, printing each reply and each service start it caused.
 */
@RunWith(RobolectricTestRunner.class)
public class MxHost {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(MxHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, StatusMgrCSPActivity.class);
		Robolectric.buildActivity(StatusMgrCSPActivity.class, launch).setup();
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			throw new IllegalStateException("StatusMgrCSPActivity started no service");
		}
		System.out.println("launch started " + describe(started));
		StatusMgrCSPService service = Robolectric.buildService(StatusMgrCSPService.class, started)
				.create().startCommand(0, 1).get();

		for (String file : System.getProperty("mx.requests", "").trim().split("\\s+")) {
			if (file.isEmpty()) {
				continue;
			}
			String request = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
			System.out.println("== " + file);
			System.out.println(service.processRequest(request));
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				System.out.println("started " + describe(intent));
			}
		}
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.getComponent().flattenToShortString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				text.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		return text.toString();
	}
}
