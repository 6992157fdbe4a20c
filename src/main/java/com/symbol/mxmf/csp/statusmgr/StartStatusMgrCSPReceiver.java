/*
 * Responds to any broadcast it receives by logging the intent and starting StatusMgrCSPService
 * with an explicit intent. It neither reads nor changes mIsServiceStarted; StatusMgrCSPActivity
 * sets that flag and the service clears it in onDestroy.
 */
package com.symbol.mxmf.csp.statusmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives a broadcast and starts the Status Manager CSP service in response.
 */
public class StartStatusMgrCSPReceiver extends BroadcastReceiver {
    private static final String TAG = "StartStatusMgrCSPService";
    private Context ctx;
    /**
     * Shared static start flag. StatusMgrCSPActivity sets it after starting the service, and
     * StatusMgrCSPService resets it in onDestroy.
     */
    public static  boolean mIsServiceStarted = false;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent startStatusMgrCSPIntent) {
        this.ctx = context;
        Log.d(TAG, "Start StatusMgrCSPService based on receiving this intent:" + startStatusMgrCSPIntent);
        Log.d(TAG, "Status Manager CSP is not started, Starting the service");
        // The explicit class target sends this to StatusMgrCSPService.onStartCommand whatever
        // action the received intent had.
        Intent startStatusMgrCSPServiceIntent = new Intent(this.ctx, StatusMgrCSPService.class);
        this.ctx.startService(startStatusMgrCSPServiceIntent);
        
    }
}
