/*
 * SAX handler that reads a key-digest XML document into an IESFile. It copies the value and
 * algorithm of the entry whose index equals the digest of file.keyIndex. Text from characters
 * builds up in one buffer, and each end tag reads it trimmed. file.keyIndex has to be set before
 * parsing, because the digest reads it at every value and algorithm element.
 */
package com.dravaria.link.io;

import com.dravaria.link.crypto.Digester;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class KeyDigestHandler extends DefaultHandler {
	private IESFile file;
	private StringBuilder buffer;

	private String indexValue = "";
	private String valueText = "";
	private String algorithmText = "";

	KeyDigestHandler(IESFile file) {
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
		// Clearing at every start tag means an end tag sees only the text after the last start tag
		// inside it.
		buffer.setLength(0);
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		final String val = buffer.toString().trim();

		if ("index".equalsIgnoreCase(qName)) {
			// indexValue persists until the next index element, so each entry's index has to
			// appear before its value and algorithm to be matched.
			indexValue = val;
		}
		if ("value".equalsIgnoreCase(qName)) {
			valueText = val;
			// The digest is recomputed for each value element and compared with the most recent
			// index text.
			String index = Digester
					.digest(file.keyIndex.getBytes(),
							"srv&cu14".getBytes());
			if (indexValue.equals(index)) {
				file.digestValue = valueText;
			}
		}
		if ("algorithm".equalsIgnoreCase(qName)) {
			algorithmText = val;
			String index = Digester
					.digest(file.keyIndex.getBytes(),
							"srv&cu14".getBytes());
			if (indexValue.equals(index)) {
				file.digestAlgorithm = algorithmText;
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
