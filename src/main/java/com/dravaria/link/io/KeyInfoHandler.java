/*
 * SAX handler that stores the trimmed text of each KeyIndex element, compared without case, into
 * file.keyIndex. A later KeyIndex overwrites an earlier one. KeyDigestHandler digests that field
 * while matching entries, so this parse must run before it.
 */
package com.dravaria.link.io;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class KeyInfoHandler extends DefaultHandler {
	private IESFile file;
	private StringBuilder buffer;

	private String keyIndex = "";

	KeyInfoHandler(IESFile file) {
		this.file = file;
		new HashMap<String, String>();
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();

		buffer = new StringBuilder();
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The buffer is reset at every start tag, so only text after the innermost start tag
		// reaches endElement.
		buffer.setLength(0);
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		final String val = buffer.toString().trim();

		"UserName".equalsIgnoreCase(qName);
		"DomainName".equalsIgnoreCase(qName);
		"OUName".equalsIgnoreCase(qName);
		if ("KeyIndex".equalsIgnoreCase(qName)) {
			keyIndex = val;
			// The field is written straight away, so an empty KeyIndex element replaces any
			// earlier index.
			file.keyIndex = keyIndex;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		buffer.append(ch, start, length);
	}
}
