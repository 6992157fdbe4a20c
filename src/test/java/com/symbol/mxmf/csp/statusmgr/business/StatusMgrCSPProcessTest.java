/*
 * Robolectric tests that feed provisioning XML to StatusMgrCSPService.processRequest and check the
 * XML replies, the stored client rows and the service intents sent to clients. Helpers build each
 * request from name/value pairs: RequestAction 1 registers, 2 removes and 3 notifies. A client
 * must first be installed in the shadow package manager, because registration checks its package
 * and class. Notifications are read back, in order, as started-service intents taken from the
 * shadow application.
 */
package com.symbol.mxmf.csp.statusmgr.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import com.symbol.mxmf.csp.statusmgr.StatusMgrCSPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusMgrCSPProcessTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each test method, so every test gets a freshly created
	 * service. It is never started, so processRequest runs without reading the registration
	 * assets.
	 */
	private final StatusMgrCSPService service = Robolectric.buildService(StatusMgrCSPService.class).create().get();

	/**
	 * parms alternates name and value, so it needs an even count. For example, ("RequestAction",
	 * "3") becomes one parm named RequestAction with value 3 inside a characteristic of the given
	 * type and version.
	 */
	private String send(String type, String version, String... parms) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < parms.length; i += 2) {
			body.append("<parm name=\"").append(parms[i]).append("\" value=\"").append(parms[i + 1]).append("\"/>");
		}
		return service.processRequest("<wap-provisioningdoc>\n  <characteristic type=\"" + type + "\" version=\""
				+ version + "\">\n    " + body + "\n  </characteristic>\n</wap-provisioningdoc>");
	}

	private void installClient(String packageName, String serviceName) {
		ServiceInfo serviceInfo = new ServiceInfo();
		serviceInfo.packageName = packageName;
		serviceInfo.name = serviceName;
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.services = new ServiceInfo[] { serviceInfo };
		shadowOf(app.getPackageManager()).installPackage(packageInfo);
	}

	private String register(String filter, String packageName, String className) {
		return send("StatusMgr", "4.4", "RequestAction", "1", "RequestFilter", filter, "ActionName", "STATUS",
				"PackageName", packageName, "ClassName", className);
	}

	/**
	 * The source id and body are derived from the state, so assertNotified can check all three.
	 * State "2" gives RequestID "src2", message "body2" and the int extra state 2.
	 */
	private String notifyClients(String state) {
		return send("StatusMgr", "4.4", "RequestAction", "3", "NotifySourceId", "src" + state, "NotifyState", state,
				"NotifyBody", "body" + state);
	}

	private void assertNotified(String className, String state) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(className, intent.getComponent().getClassName());
		assertEquals("src" + state, intent.getStringExtra("RequestID"));
		assertEquals("body" + state, intent.getStringExtra("message"));
		assertEquals(Integer.parseInt(state), intent.getIntExtra("state", -1));
	}

	@Test
	public void versionQueryIsAnsweredBesideOtherQueries() {
		// Queries are answered in place. The unsupported Battery query gets "Query Not Supported",
		// and Version gets 4.4.
		String reply = service.processRequest("<wap-provisioningdoc><characteristic type=\"StatusMgr\">"
				+ "<parm-query name=\"Battery\"/><parm-query name=\"Version\"/></characteristic></wap-provisioningdoc>");

		assertTrue(reply, reply.contains("<parm name=\"Battery\" value=\"Query Not Supported\"/>"
				+ "<parm name=\"Version\" value=\"4.4\"/>"));
	}

	@Test
	public void badRequestsAreRefused() {
		StatusMgrCSPProcess process = new StatusMgrCSPProcess();
		// A minor version at or below 4.4 is accepted. 4.10 is refused as newer, and a three-part
		// version is refused.
		assertTrue(process.isValidVersion("4.4", "4.4"));
		assertTrue(process.isValidVersion("4.3", "4.4"));
		assertFalse(process.isValidVersion("4.10", "4.4"));
		assertFalse(process.isValidVersion("4.4.1", "4.4"));

		assertTrue(send("StatusMgr", "4.5", "RequestAction", "3").contains("<characteristic-error desc=\""
				+ "Version 4.5 of Characteristic is not supported with this CSP version, Upgrade CSP.\""));

		installClient("com.example.client", "com.example.client.StatusService");
		register("0", "com.example.client", "com.example.client.StatusService");
		String reply = send("Other", "4.4", "RequestAction", "3", "NotifyState", "1");
		assertTrue(reply, reply.contains("<characteristic type=\"Query Error\"><parm-error"
				+ " desc=\"Characteristic Type is not Status Manager\" name=\"Reason\""));
		assertNull(shadowOf(app).getNextStartedService());

		assertTrue(send("StatusMgr", "4.4", "RequestAction", "9")
				.contains("desc=\"Status Manager is not implemented for selected action\""));
	}

	@Test
	public void registerStoresInstalledClientsOnly() {
		installClient("com.example.client", "com.example.client.StatusService");

		assertFalse(register("1", "com.example.client", "com.example.client.StatusService").contains("error"));
		// The filter string "1" is stored as the int 1.
		RequestParm stored = new DBHandler(app).getAllRegisteredClient().get(0);
		assertEquals("com.example.client.StatusService", stored.getClassName());
		assertEquals("STATUS", stored.getActionName());
		assertEquals(1, stored.getRequestFilter());

		assertTrue(register("0", "com.example.missing", "com.example.missing.StatusService")
				.contains("desc=\"Specified Package Name could not be found\""));
		assertTrue(register("0", "com.example.client", "com.example.client.Other")
				.contains("desc=\"Specified Class Name could not be found\""));
		// Failed registrations add no row.
		assertEquals(1, new DBHandler(app).getAllRegisteredClient().size());
	}

	@Test
	public void removedClientIsNotNotified() {
		installClient("com.example.client", "com.example.client.StatusService");
		register("0", "com.example.client", "com.example.client.StatusService");

		send("StatusMgr", "4.4", "RequestAction", "2", "PackageName", "com.example.client", "ClassName",
				"com.example.client.StatusService");
		notifyClients("2");
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void notifyReachesClientsByFilter() {
		installClient("com.example.all", "com.example.all.StatusService");
		installClient("com.example.two", "com.example.two.StatusService");
		register("0", "com.example.all", "com.example.all.StatusService");
		register("1", "com.example.two", "com.example.two.StatusService");

		// The filter-0 client gets both state 1 and state 2. The filter-1 client gets only state
		// 2. Intents follow registration order.
		notifyClients("1");
		assertNotified("com.example.all.StatusService", "1");
		assertNull(shadowOf(app).getNextStartedService());

		notifyClients("2");
		assertNotified("com.example.all.StatusService", "2");
		assertNotified("com.example.two.StatusService", "2");
		assertNull(shadowOf(app).getNextStartedService());
	}
}
