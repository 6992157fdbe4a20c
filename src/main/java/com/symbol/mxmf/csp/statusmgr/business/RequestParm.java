/*
 * Holds one client request's fields. DBHandler saves the filter, action, package and class as a
 * row of its RegisteredClient table and rebuilds objects from those rows. It does not persist the
 * request id, request action, MIME type or notify fields.
 */
package com.symbol.mxmf.csp.statusmgr.business;

/**
 * POJO (Plain Old Java Object) to encapsulate the user requested details
 * 
 * 
 */
public class RequestParm {
	private int RequestId;
	private int RequestAction;
	/**
	 * Saved in an INTEGER column and read back with cursor.getInt.
	 */
	private int RequestFilter;
	private String actionName;
	/**
	 * Together with className this forms the table's primary key, so adding the same pair again
	 * replaces the earlier row.
	 */
	private String packageName;
	/**
	 * deleteRequestedClient passes both key fields through String.valueOf, so a null value matches
	 * the text "null", not SQL NULL.
	 */
	private String className;
	private String mimeType;
	private String NotifySourceID;
	private String NotifyBody;
	private int NotifyState;

	/**
	 * The int fields this leaves unset default to 0 and the strings to null.
	 */
	public RequestParm(int RequestFilter, String actionName, String packageName, String className) {
		this();
		this.RequestFilter = RequestFilter;
		this.actionName = actionName;
		this.packageName = packageName;
		this.className = className;
	}

	/**
	 * DBHandler.getAllRegisteredClient uses this, then fills fields from cursor columns 0 to 3.
	 */
	public RequestParm() {
		super();
	}

	public int getRequestAction() {
		return RequestAction;
	}

	public void setRequestAction(int requestAction) {
		RequestAction = requestAction;
	}

	public int getRequestFilter() {
		return RequestFilter;
	}

	public void setRequestFilter(int requestFilter) {
		RequestFilter = requestFilter;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getRequestId() {
		return RequestId;
	}

	public void setRequestId(int requestId) {
		RequestId = requestId;
	}

	public String getNotifyBody() {
		return NotifyBody;
	}

	public void setNotifyBody(String notifyBody) {
		NotifyBody = notifyBody;
	}

	public int getNotifyState() {
		return NotifyState;
	}

	public void setNotifyState(int notifyState) {
		NotifyState = notifyState;
	}

	public String getNotifySourceID() {
		return NotifySourceID;
	}

	public void setNotifySourceID(String notifySourceID) {
		NotifySourceID = notifySourceID;
	}
}
