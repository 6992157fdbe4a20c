/*
 * Starts the Status Manager CSP service when opened, unless the shared flag in
 * StartStatusMgrCSPReceiver says it is already running, then finishes at once.
 */
package com.symbol.mxmf.csp.statusmgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class StatusMgrCSPActivity extends Activity {
	private static final String TAG = "StatusMgrCSPActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Start StatusMgrCSPActivity", Toast.LENGTH_SHORT).show();
        // The flag stays true until StatusMgrCSPService.onDestroy clears it, so repeated launches
        // only log a warning.
        if (StartStatusMgrCSPReceiver.mIsServiceStarted) {
        	Log.w(TAG, "Status Manager CSP is already started.. need not start again. If proplem persits, please restart the device.");
        } else {
        	Log.d(TAG, "Status Manager CSP is not started, Starting the service");
        	Intent startStatusMgrCSPServiceIntent = new Intent(this, StatusMgrCSPService.class);
            startService(startStatusMgrCSPServiceIntent);
            // Being static, the flag lasts only as long as the process.
            StartStatusMgrCSPReceiver.mIsServiceStarted = true;
        }
        // Finishing inside onCreate means the toast and the service start are the only effects.
        finish();
	}
}
