/*
 * SAX handler that picks from a key-value XML document the entry whose index equals the digest of
 * the file's key index. It writes that entry's index, value and algorithm into the IESFile. Each
 * index element refreshes file.hashedKeyIndex. Value and algorithm elements are then checked
 * against it, so an entry's index must come first.
 */
package com.dravaria.link.io;

import com.dravaria.link.IESException;
import com.dravaria.link.ErrorReporter;
import com.dravaria.link.crypto.Digester;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class KeyValueHandler extends DefaultHandler {
	private IESFile file;
	private StringBuilder buffer;

	private String indexValue = "";
	private String valueText = "";
	private String algorithmText = "";

	KeyValueHandler(IESFile file) {
		this.file = file;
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
		buffer.setLength(0);
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		final String val = buffer.toString().trim();

		if ("index".equalsIgnoreCase(qName)) {
			indexValue = val;
			// If the digest step throws, the error is reported and hashedKeyIndex keeps its
			// previous value while parsing continues.
			try {
				file.hashedKeyIndex = Digester
						.digest(file.getKeyIndex().getBytes(),
								"srv&cu14".getBytes());
			} catch (IESException e) {
				ErrorReporter.report(e);
			}
		}
		if ("value".equalsIgnoreCase(qName)) {
			valueText = val;
			// A null hashedKeyIndex never equals indexValue, so nothing is copied until a digest
			// has succeeded.
			if (indexValue.equals(file.hashedKeyIndex)) {
				// Storing the matched index records which entry supplied keyValue, and a later
				// matching entry overwrites both.
				file.matchedKeyIndex = indexValue;
				file.keyValue = valueText;
			}
		}
		if ("algorithm".equalsIgnoreCase(qName)) {
			algorithmText = val;
			if (indexValue.equals(file.hashedKeyIndex)) {
				file.keyAlgorithm = algorithmText;
			}
		}
		"generate".equalsIgnoreCase(qName);
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		buffer.append(ch, start, length);
	}
}
