package com.symbol.mxmf.csp.statusmgr;

import android.content.Intent;
import android.util.Log;

import com.symbol.mxmf.csp.registercsplib.BaseCSPService;
import com.symbol.mxmf.csp.statusmgr.business.Constants;
import com.symbol.mxmf.csp.statusmgr.business.StatusMgrCSPProcess;

/**
 * This class extends BaseCSPService, It implements the processRequest method
 * specific to StatusMgr.
 */
public class StatusMgrCSPService extends BaseCSPService {

	/*
	 * static constant variable TAG.
	 */
	private static final String TAG = StatusMgrCSPService.class.getName();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called when the CSP service is started; sets the registration file, the
	 * DSD file and the ETV before handing over to the base service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		 // These three fields must be set before super.onStartCommand, which runs the base
		 // service's start handling with them.
		 mRegisterCspFileName = Constants.REGISTER_CSP;
		 mCspDsdFileName = Constants.CSP_DSD;
		 mEtvEncoded = Constants.ETV_ENCODED;

		// The intent may be null when the system restarts a sticky service, so it is only logged
		// here, never dereferenced.
		Log.d(TAG, "onStartCommand: flags=" + flags + " startId=" + startId + " intent=" + intent);
		
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy so the activity will start the service again on its next
		// launch.
		StartStatusMgrCSPReceiver.mIsServiceStarted = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.symbol.mxmf.csp.registercsplib.BaseCSPService#processRequest(java.
	 * lang.String)
	 */
	@Override
	public String processRequest(String mxXmlRequest) {

		// A new processor is created per request, so no request state carries over between calls.
		StatusMgrCSPProcess statusMgrProc = new StatusMgrCSPProcess();
		return statusMgrProc.processMxRequest(mxXmlRequest, this);

	}

}
