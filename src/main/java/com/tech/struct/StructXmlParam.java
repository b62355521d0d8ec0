/*
 * Holds one row's data for AdapterXmlParam, which renders type 4 as a separator, 12 as a switch,
 * and every other type as a text row.
 */
package com.tech.struct;

/**
 * One row of a parameter list: 1 a text row (the default), 4 a separator, 12 a switch row.
 */
public class StructXmlParam {
	/**
	 * Raw "TYPE,params|value" text; text rows show the part after '|'.
	 */
	private String m_strXmlVal;
	private String m_strXmlOptionName;
	private String m_strXmlLabel;
	/**
	 * Raw value read by switch rows; the row is on when the part after '|' is "1".
	 */
	private String m_strSwitchStatusXmlVal;
	private int m_s32Type = 1;

	public String getXmlVal() {
		return m_strXmlVal;
	}

	public void setXmlVal(String strXmlVal) {
		m_strXmlVal = strXmlVal;
	}

	public String getXmlOptionName() {
		return m_strXmlOptionName;
	}

	public void setXmlOptionName(String strXmlOptionName) {
		m_strXmlOptionName = strXmlOptionName;
	}

	public String getXmlLabel() {
		return m_strXmlLabel;
	}

	public void setXmlLabel(String strXmlLabel) {
		m_strXmlLabel = strXmlLabel;
	}

	public String getSwitchStatusXmlVal() {
		return m_strSwitchStatusXmlVal;
	}

	public void setSwitchStatusXmlVal(String strSwitchStatusXmlVal) {
		m_strSwitchStatusXmlVal = strSwitchStatusXmlVal;
	}

	public int getType() {
		return m_s32Type;
	}

	public void setType(int s32Type) {
		m_s32Type = s32Type;
	}
}
