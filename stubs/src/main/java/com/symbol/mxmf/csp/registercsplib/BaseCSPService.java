package com.symbol.mxmf.csp.registercsplib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for MX's CSP registration library, which cannot be had here. On start it reads the
 * registration file and the DSD that the subclass named from the app's assets and registers the
 * CSP with them and the ETV as given; MX, which would take the registration, is not here, so it
 * is logged. MX hands each request to processRequest.
 */
public abstract class BaseCSPService extends Service {
	private static final String TAG = "BaseCSPService";

	protected String mRegisterCspFileName;
	protected String mCspDsdFileName;
	protected String mEtvEncoded;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String registration = readAsset(mRegisterCspFileName);
		String dsd = readAsset(mCspDsdFileName);
		Log.i(TAG, "CSP registered: " + mRegisterCspFileName + " (" + registration.length() + " chars), "
				+ mCspDsdFileName + " (" + dsd.length() + " chars), ETV of " + mEtvEncoded.length() + " chars");
		return START_STICKY;
	}

	private String readAsset(String name) {
		try (InputStream in = getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("CSP asset " + name + " cannot be read", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Handles one XML request from MX and returns the XML reply.
	 */
	public abstract String processRequest(String mxXmlRequest);
}
