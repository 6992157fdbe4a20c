package com.symbol.tool.xmlparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for MX's XML helpers, which cannot be had here: reads and rewrites provisioning
 * documents (a wap-provisioningdoc root holding characteristic elements) on the platform's DOM.
 */
public final class XmlHelper {
	private static final String ROOT = "wap-provisioningdoc";
	private static final String CHARACTERISTIC = "characteristic";

	private XmlHelper() {
	}

	/**
	 * The type of each characteristic under the root.
	 */
	public static String[] getCharacteristicTypes(XmlDoc doc) {
		List<String> types = new ArrayList<String>();
		for (Element characteristic : children(doc.document.getDocumentElement(), CHARACTERISTIC)) {
			types.add(characteristic.getAttribute("type"));
		}
		return types.toArray(new String[0]);
	}

	/**
	 * The name of each parm-query in the characteristic of the given type.
	 */
	public static String[] getParmQueryTypes(XmlDoc doc, String type) {
		List<String> names = new ArrayList<String>();
		Element characteristic = characteristic(doc.document.getDocumentElement(), type);
		if (characteristic != null) {
			NodeList queries = characteristic.getElementsByTagName("parm-query");
			for (int i = 0; i < queries.getLength(); i++) {
				names.add(((Element) queries.item(i)).getAttribute("name"));
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * The document as text, with each parm-query named in names replaced by a parm holding the
	 * answer at the same index.
	 */
	public static String convertParmQueriesString(XmlDoc doc, String[] names, String[] answers) {
		NodeList queries = doc.document.getElementsByTagName("parm-query");
		for (int i = queries.getLength() - 1; i >= 0; i--) {
			Element query = (Element) queries.item(i);
			int index = Arrays.asList(names).indexOf(query.getAttribute("name"));
			if (index >= 0) {
				Element parm = doc.document.createElement("parm");
				parm.setAttribute("name", names[index]);
				parm.setAttribute("value", answers[index]);
				query.getParentNode().replaceChild(parm, query);
			}
		}
		return doc.toString();
	}

	/**
	 * The document with the characteristic of the given type turned into a characteristic-error
	 * that carries desc.
	 */
	public static XmlDoc createCharErrorDoc(XmlDoc doc, String type, String desc) {
		Element characteristic = characteristic(doc.document.getDocumentElement(), type);
		if (characteristic != null) {
			Element error = (Element) doc.document.renameNode(characteristic, null, "characteristic-error");
			error.setAttribute("desc", desc);
		}
		return doc;
	}

	/**
	 * A provisioning document (a new one when doc is null) whose characteristic of the given type
	 * holds a characteristic of subType with one parm-error per name.
	 */
	public static XmlDoc genReturnXMLDoc(XmlDoc doc, String type, String subType, String[] names,
			String[] values, String[] errors) {
		if (doc == null) {
			try {
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				document.appendChild(document.createElement(ROOT));
				doc = new XmlDoc(document);
			} catch (ParserConfigurationException e) {
				return null;
			}
		}
		Element root = doc.document.getDocumentElement();
		Element characteristic = characteristic(root, type);
		if (characteristic == null) {
			characteristic = (Element) root.appendChild(newCharacteristic(doc.document, type));
		}
		Element sub = (Element) characteristic.appendChild(newCharacteristic(doc.document, subType));
		for (int i = 0; i < names.length; i++) {
			Element parmError = doc.document.createElement("parm-error");
			parmError.setAttribute("name", names[i]);
			parmError.setAttribute("value", values[i]);
			parmError.setAttribute("desc", errors[i]);
			sub.appendChild(parmError);
		}
		return doc;
	}

	private static Element newCharacteristic(Document document, String type) {
		Element characteristic = document.createElement(CHARACTERISTIC);
		characteristic.setAttribute("type", type);
		return characteristic;
	}

	private static Element characteristic(Element root, String type) {
		for (Element characteristic : children(root, CHARACTERISTIC)) {
			if (characteristic.getAttribute("type").equals(type)) {
				return characteristic;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String tagName) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(tagName)) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
