/*
 * Answers one XML request from MX for the status manager characteristic. It checks the request's
 * version and top-level type, then either answers parm queries or reads the parms into a
 * RequestParm and registers, removes or notifies client services through DBHandler.
 * processMxRequest drives the whole flow and stores the context, parsed document, parsed
 * parameters and reply in instance fields that the helper methods read and overwrite. Errors build
 * up in one static buffer, and a non-empty buffer is what makes each stage stop and return the
 * current reply.
 */
package com.symbol.mxmf.csp.statusmgr.business;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StatusMgrCSPProcess {

	private Context mStatusMgrCSPContext = null;
	/**
	 * Reply under construction. It starts as the echoed request, and each error path overwrites it
	 * with an error document.
	 */
	private String mReturnString = null;
	private XmlDoc doc = null;
	private DBHandler handler = null;
	private RequestParm requestParm = null;
	private static final String TAG = StatusMgrCSPProcess.class.getName();
	/**
	 * Static, so it is shared by every instance. The only reset is inValidateError, which
	 * processMxRequest calls at its start and after a query error.
	 */
	private static StringBuilder mErrorString;

	/**
	 * Handles one MX request. Order matters: version check and characteristic-type check first,
	 * then the parm queries, and only if there are none, the RequestAction dispatch. Errors
	 * build up in a static buffer that is cleared at the start of each call, so this path is not
	 * safe to run concurrently.
	 */
	public String processMxRequest(String mxXmlRequest, Context StatusMgrCSPContext) {

		Log.i(TAG, "The Request from MX is " + mxXmlRequest);
		// Removes whitespace between tags so the parsers see no blank text nodes; for example
		// "<a>\n  <b/>" becomes "<a><b/>". Every later step, including the echoed reply, works on
		// this compacted form.
		mxXmlRequest = mxXmlRequest.replaceAll(">\\s+<", "><");
		mStatusMgrCSPContext = StatusMgrCSPContext;
		// With no error and no action that changes it, the reply is the request itself.
		mReturnString = mxXmlRequest;
		doc = new XmlDoc(mxXmlRequest);
		requestParm = new RequestParm();
		handler = new DBHandler(StatusMgrCSPContext);
		String[] queryResult = null;

		inValidateError();
		// get query to see what we shall process
		String[] strQuery = XmlHelper.getCharacteristicTypes(doc);

		// Check if XML Request has version and validate it against 4.4
		try {
			// If the parse fails, getDomElement returns null, and getElementsByTagName then throws
			// into the catch below, which records the failure and builds the error reply.
			Document xmlRequestDoc = getDomElement(mxXmlRequest);
			// Only the first characteristic element's version attribute is checked.
			NodeList nodes = xmlRequestDoc.getElementsByTagName("characteristic");
			if (0 < nodes.getLength()) {
				Element e = (Element) nodes.item(0);
				String versionString = e.getAttribute("version");
				// Requests newer than Constants.DSD_VERSION are rejected, but processing goes on
				// to the type check. The shared error buffer then makes the early return below
				// send this reply.
				if (!isValidVersion(versionString,Constants.DSD_VERSION)) {
					addErrorMessage(String.format(Constants.VERION_UNSUPPORTED,versionString));
					doc = XmlHelper.createCharErrorDoc(doc, Constants.STATUS_MANAGER_TLC, String.format(Constants.VERION_UNSUPPORTED,versionString));
					Log.e(TAG, "Version not supported, "+String.format(Constants.VERION_UNSUPPORTED,versionString));
					mReturnString = doc.toString();
				}
			}
		}
		catch(Exception e) {
			addErrorMessage("Exception Check version msg: " + e.getMessage());
			mReturnString = returnErrorToMx(Constants.KEYNAME_REASON, Constants.STATUS_MGR_ERROR,
					"Exception Check version msg: " + e.getMessage(), mxXmlRequest);
			e.printStackTrace();
		}

		// The first characteristic type must be the status manager one. When it is not, this error
		// reply replaces any version error reply set above.
		if (!strQuery[0].equalsIgnoreCase(Constants.STATUS_MANAGER_TLC)) {
			addErrorMessage(Constants.REASON_ERROR_NOT_FOUND);
			mReturnString = returnErrorToMx(Constants.KEYNAME_REASON, Constants.STATUS_MGR_ERROR,
					Constants.REASON_ERROR_NOT_FOUND, mxXmlRequest);
		}

		if (!getErrorMessage().isEmpty()) {
			Log.i(TAG, "1.From Process XML Send to MX is " + mReturnString);
			return mReturnString;
		}

		// Get the query param which contains param query name
		String[] paramQuery = XmlHelper.getParmQueryTypes(doc, Constants.STATUS_MANAGER_TLC);
		Log.d(TAG, "param Query length" + paramQuery.length);

		// Each query starts with the not-supported answer, so a query this code does not recognise
		// still gets an entry in the reply.
		if (paramQuery.length > 0) {
			queryResult = new String[paramQuery.length];
			for (int count = 0; count < queryResult.length; count++) { // fill
																		// the
																		// result
																		// with
																		// default
																		// answer
				queryResult[count] = Constants.QUERY_NOT_SUPPORTED;
			}
		}

		if (paramQuery != null) {
			for (int count = 0; count < paramQuery.length; count++) {
				Log.d(TAG, "param Query is " + paramQuery[count]);
				try {
					// Only the version query is answered. Its answer is this package's own
					// versionName.
					if (paramQuery[count].equalsIgnoreCase(Constants.QUERY_VERSION)) {
						queryResult[count] = getVersionXML();
					}
				} catch (Exception e) {
					Log.d(TAG, "param query Exception " + e.getMessage());
					addErrorMessage("param query Exception " + e.getMessage());
				}
			}
		}

		// Once every query is answered, the reply (or the query error) goes back to MX.
		if (queryResult != null) {
			if (getErrorMessage().isEmpty()) {
				// Create query response String
				if (queryResult != null && queryResult.length > 0) {
					mReturnString = XmlHelper.convertParmQueriesString(new XmlDoc(mxXmlRequest), paramQuery, queryResult);
				}
			} else { // There is a query error.
				String err = getErrorMessage();
				mReturnString = returnErrorToMx(Constants.KEYNAME_REASON, Constants.STATUS_MANAGER_TLC,
						err, mxXmlRequest);
				Log.d(TAG, "Error return to MX = " + mReturnString);
				// The buffer is cleared so the next request does not inherit this query error.
				inValidateError(); // Clear the error message.
			}

			return mReturnString;
		}

		// No parm query: parse the request parameters and process the action
		parseXML(mxXmlRequest);
		// A request whose parms cannot be read goes back as an error and runs no action.
		if (!getErrorMessage().isEmpty()) {
			doc = XmlHelper.createCharErrorDoc(doc, Constants.STATUS_MANAGER_TLC, getErrorMessage());
			return doc.toString();
		}
		// Actions are 1 = register, 2 = remove, 3 = notify. An action that is missing keeps
		// whatever default RequestParm holds, and any value other than these three falls to the
		// default branch.
		int requestAction = requestParm.getRequestAction();

		switch (requestAction) {
		case 1:
			registerForNotification();
			break;
		case 2:
			removeNotication();
			break;
		case 3:
			notifyStatus();
			break;
		default:
			addErrorMessage(Constants.REASON_ERROR_INVALID_ACTION);
			doc = XmlHelper.createCharErrorDoc(doc, Constants.STATUS_MANAGER_TLC, Constants.REASON_ERROR_INVALID_ACTION);
			mReturnString = doc.toString();
			break;
		}

		if (!getErrorMessage().isEmpty()) {
			Log.i(TAG, "1.From Process XML Send to MX is " + mReturnString);
			return mReturnString;
		}
		return mReturnString;
	}

	/**
	 * Stores the client only when its package is installed and declares a service whose name
	 * matches ClassName. Otherwise the reply becomes an error document and nothing is stored.
	 */
	private void registerForNotification() {
		if (isPackageInstalled(requestParm.getPackageName(), mStatusMgrCSPContext)) {
			if (isPackageContainedClass(requestParm.getPackageName(), requestParm.getClassName(), mStatusMgrCSPContext)) {
				handler.addNewClient(requestParm);
			} else {
				//return the error
				addErrorMessage("Required Application class is not available with the package");
				doc = XmlHelper.createCharErrorDoc(doc, Constants.STATUS_MANAGER_TLC, Constants.REASON_ERROR_APP_PACKAGE_CLASS_NOT_AVAILABLE);
				mReturnString = doc.toString();
			}
		}
		else {
			//return the error
			addErrorMessage("Required Application package is not installed on the device");
			doc = XmlHelper.createCharErrorDoc(doc, Constants.STATUS_MANAGER_TLC, Constants.REASON_ERROR_APP_PACKAGE_NOT_AVAILABE);
			mReturnString = doc.toString();
		}
	}

	private void removeNotication() {
		// Deletion is left entirely to DBHandler, with no installation check.
		handler.deleteRequestedClient(requestParm);
	}

	/**
	 * Delivers the notify parms to each stored client by starting the service named by its package
	 * and class. Clients registered with RequestFilter 1 get only notifications whose NotifyState
	 * is 2, while clients with any other filter get every notification.
	 */
	private void notifyStatus() {
		List<RequestParm> registeredClients = handler
				.getAllRegisteredClient();
		for (RequestParm rp : registeredClients) {
			System.out.println("The updated PackageName is "
					+ rp.getPackageName() + "  className is "
					+ rp.getClassName() + " RequestFilter is "
					+ rp.getRequestFilter() + " ActionName is "
					+ rp.getActionName());
			// For example, a client with filter 1 and a request with NotifyState 1 is skipped. A
			// client with filter 0 receives that same request.
			if (rp.getRequestFilter() == 1) {
				if (requestParm.getNotifyState() == 2) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(rp.getPackageName(),
							rp.getClassName()));
					intent.putExtra("RequestID", requestParm.getNotifySourceID());
					intent.putExtra("message", requestParm.getNotifyBody());
					intent.putExtra("state", requestParm.getNotifyState());
					mStatusMgrCSPContext.startService(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(rp.getPackageName(),
						rp.getClassName()));
				intent.putExtra("RequestID", requestParm.getNotifySourceID());
				intent.putExtra("message", requestParm.getNotifyBody());
				intent.putExtra("state", requestParm.getNotifyState());
				mStatusMgrCSPContext.startService(intent);
			}
		}

	}

	/**
	 * Relies on getPackageInfo throwing NameNotFoundException for an unknown package. Any
	 * successful lookup counts as installed.
	 */
	public boolean isPackageInstalled(String strPackage, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean isInstalled = false;
		try {
			pm.getPackageInfo(strPackage, PackageManager.GET_SERVICES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Compares the requested class with the package's declared service names, ignoring case. Any
	 * exception, including iterating a services array that is null for a package without services,
	 * yields false.
	 */
	public boolean isPackageContainedClass(String strPackage, String className,
			Context context) {
		PackageManager pm = context.getPackageManager();
		boolean isClassInstalled = false;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(strPackage,
					PackageManager.GET_SERVICES);
			ServiceInfo[] serviceInfos = packageInfo.services;

			for (ServiceInfo info : serviceInfos) {
				if (info.name.equalsIgnoreCase(className)) {
					isClassInstalled = true;
					break;
				}
			}
		} catch (Exception e) {
			isClassInstalled = false;
		}
		return isClassInstalled;
	}

	/*******************************************/
	// XML Parser
	/*******************************************/

	private void extractParams(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		System.out.println("Extract params get called");
		int eventType = parser.getEventType();
		System.out.println("The event Type is " + eventType);

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				name = parser.getName();
				System.out.println("The START_DOCUMENT type is " + name);
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				System.out.println("The START_TAG type is " + name);
				if (name.equals("parm")) {
					String parmText = parser.getAttributeValue(null, "name");
					if (parmText.equals("RequestAction")) {
						// A missing or non-numeric value makes parseInt throw
						// NumberFormatException. parseXML catches it and turns it into an error.
						int ActionType = Integer
								.parseInt(getAttributeValue(parser));
						requestParm.setRequestAction(ActionType);
					}
					if (parmText.equals("RequestFilter")) {
						int RequestFilter = Integer
								.parseInt(getAttributeValue(parser));
						requestParm.setRequestFilter(RequestFilter);
					}
					if (requestParm.getRequestAction() == 1) {
						if (parmText.equals("ActionName")) {
							String actionName = getAttributeValue(parser);
							requestParm.setActionName(actionName);
						}
						if (parmText.equals("PackageName")) {
							String PackageName = getAttributeValue(parser);
							requestParm.setPackageName(PackageName);
						}
						if (parmText.equals("ClassName")) {
							String className = getAttributeValue(parser);
							requestParm.setClassName(className);
						}
					} else if (requestParm.getRequestAction() == 2) {
						if (parmText.equals("PackageName")) {
							String PackageName = getAttributeValue(parser);
							requestParm.setPackageName(PackageName);
						}
						if (parmText.equals("ClassName")) {
							String className = getAttributeValue(parser);
							requestParm.setClassName(className);
						}
					} else if (requestParm.getRequestAction() == 3) {
						// Parm names are matched case-sensitively, so "NotifySourceID" spelled
						// differently from "NotifySourceId" is not read.
						if (parmText.equals("NotifySourceId")) {
							String NotifySourceId = getAttributeValue(parser);
							requestParm.setNotifySourceID(NotifySourceId);
						}
						if (parmText.equals("NotifyState")) {
							int State = Integer
									.parseInt(getAttributeValue(parser));
							requestParm.setNotifyState(State);
						}
						if (parmText.equals("NotifyBody")) {
							String Body = getAttributeValue(parser);
							requestParm.setNotifyBody(Body);
						}

					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Returns null when the element has no value attribute.
	 */
	private static String getAttributeValue(XmlPullParser parser) {
		return parser.getAttributeValue(null, "value");
	}

	/**
	 * Parse failures do not propagate. They are recorded in the error buffer, which
	 * processMxRequest checks before dispatching any action.
	 */
	private void parseXML(String mxXmlRequest) {
		XmlPullParserFactory parserFactory;
		try {
			parserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = parserFactory.newPullParser();
			// Namespace processing is off, so getName returns the element name exactly as written,
			// prefix included.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(mxXmlRequest));
			extractParams(parser);
		} catch (XmlPullParserException | NumberFormatException e) {
			addErrorMessage("ReqXMLParser " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			addErrorMessage("ReqXMLParserIO " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the versionName of the package this context belongs to. If the lookup fails, the
	 * result is an empty string.
	 */
	private String getVersionXML() {
		String version = "";
		try {
	        version = mStatusMgrCSPContext.getPackageManager()
	               .getPackageInfo(mStatusMgrCSPContext.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		return version;
	}

	/**
	 * Returns a string of error description found in XML file
	 * 
	 * @return String - Empty if there is no error else error description.
	 */
	private String getErrorMessage() {

		// A null buffer and an empty buffer both mean no error.
		return (mErrorString != null ? mErrorString.toString() : "");
	}
	/**
	 * Creates an error doc.
	 */
	private String returnErrorToMx(String keyName, String value, String error,
			String mxXmlRequest) {
		// genReturnXMLDoc takes parallel arrays, so the single key, value and error are wrapped in
		// one-element arrays.
		String[] returnKeyNameArray = new String[1];
		String[] returnValueArray = new String[1];
		String[] returnerror = new String[1];

		returnKeyNameArray[0] = keyName;
		returnValueArray[0] = value;
		returnerror[0] = error;

		XmlDoc return_doc = XmlHelper.genReturnXMLDoc(null, Constants.STATUS_MANAGER_TLC,
				Constants.QUERY_ERROR, returnKeyNameArray, returnValueArray,
				returnerror);
		if (return_doc != null) {
			// Also writes mReturnString as a side effect, so callers that assign the result repeat
			// the same value.
			mReturnString = return_doc.toXmlWholeDoc(false);
		} else {
			// Falls back to the plain error text when no document could be built.
			mReturnString = error;
		}
		Log.e(TAG, error);
		return mReturnString;
	}

	/**
	 * Appends new error description to previous existing errors
	 * 
	 * @param errorMessage
	 *            error description.
	 */
	public static void addErrorMessage(String errorMessage) {
		if (mErrorString == null) {
			mErrorString = new StringBuilder();
		}
		// Each entry gets the "SMC " prefix with no separator, so two errors "a" and "b" read "SMC
		// aSMC b".
		mErrorString.append("SMC ");
		mErrorString.append(errorMessage);
	}

	// **********************************************************************************
	// normalisedVersion() - Normalizes the version values for comparison

	public static String normalisedVersion(String version) {
			// Uses width 4, so parts of up to four characters compare correctly.
			return normalisedVersion(version, ".", 4);
	}

	public static String normalisedVersion(String version, String sep, int maxWidth) {
			// LITERAL makes "." split on a real dot rather than on any character.
			String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
			StringBuilder sb = new StringBuilder();
			for (String s : split) {
					// Right-aligns each part in a fixed width, so string order follows numeric
					// order. For example, "4.4" becomes "   4   4" and "4.10" becomes "   4  10".
					// The space sorts before '1', so 4.4 comes out lower.
					sb.append(String.format("%" + maxWidth + 's', s));
			}
			return sb.toString();
	}

	/**
	 * A request is accepted when its normalised version is less than or equal to the CSP one. With
	 * fewer parts it is a shorter prefix: "4" gives "   4", which sorts below "   4   4", so it is
	 * accepted.
	 */
	public boolean isValidVersion (String reqVer, String CSPVer) {
		String norm_req_ver = normalisedVersion(reqVer);
		String norm_CSP_ver = normalisedVersion(CSPVer);
		
		int cmp = norm_req_ver.compareTo(norm_CSP_ver);
		if (cmp > 0) {
			return false;
		} else {
			return true;
		}
	}

	// **********************************************************************************

	// **********************************************************************************
	// getDomElement() - Converts XML string to XML document

	/**
	 * Getting XML Dom Element
	 * 
	 * @param xml
	 *            string
	 */
	private Document getDomElement(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			// Never resolve external entities
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			// Any parser failure leaves doc null after logging. The caller's getElementsByTagName
			// then throws, which turns into a version-check error.
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
		}

		return doc;
	}

	// **********************************************************************************

	/**
	 * Resets error string.
	 */
	private void inValidateError() {
		// Resets the buffer shared by every instance, not just this one.
		mErrorString = null;
	}

}
