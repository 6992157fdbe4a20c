package com.symbol.tool.xmlparser;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Stand-in for MX's XML document helper, which cannot be had here: an XML document on the
 * platform's DOM.
 */
public class XmlDoc {
	final Document document;

	public XmlDoc(String xml) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Not an XML document: " + e.getMessage(), e);
		}
	}

	XmlDoc(Document document) {
		this.document = document;
	}

	/**
	 * The whole document as XML text, with or without the XML declaration.
	 */
	public String toXmlWholeDoc(boolean withDeclaration) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, withDeclaration ? "no" : "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write the XML document", e);
		}
	}

	@Override
	public String toString() {
		return toXmlWholeDoc(false);
	}
}
