/*
 * Carries a parsed server reply from CtrlManage's worker to a Handler. The label is the element
 * name under Root's second element and may be null.
 */
package com.tech.struct;

import org.w3c.dom.Document;

/**
 * A document received from the server, with the label of its command.
 */
public class StructDocument {
	private String m_strLabel;
	private Document m_document;

	public String getLabel() {
		return m_strLabel;
	}

	public void setLabel(String strLabel) {
		m_strLabel = strLabel;
	}

	public Document getDocument() {
		return m_document;
	}

	public void setDocument(Document document) {
		m_document = document;
	}
}
