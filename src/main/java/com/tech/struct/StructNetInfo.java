/*
 * Serializes the domain and port into a fresh stream on each call. Example: "ab" and port 80 give
 * 00 02 61 62 00 00 00 50, eight bytes. A null domain throws NullPointerException, and one whose
 * encoding exceeds 65535 bytes throws UTFDataFormatException.
 */
package com.tech.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The server's address, handed to the push library as bytes: the domain (modified UTF-8 with a
 * two-byte length, as DataOutputStream.writeUTF writes it), then the port as a 4-byte int.
 */
public class StructNetInfo {
	private String m_strDomain;
	private int m_s32Port;

	public void setDomain(String strDomain) {
		m_strDomain = strDomain;
	}

	public void setPort(int s32Port) {
		m_s32Port = s32Port;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		out.writeUTF(m_strDomain);
		out.writeInt(m_s32Port);
		out.flush();
		return baos;
	}
}
