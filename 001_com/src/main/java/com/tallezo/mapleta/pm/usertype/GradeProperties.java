package com.tallezo.mapleta.pm.usertype;

import java.io.Serializable;

/**
 * The grade properties of a test record, kept as the bytes stored in its gradeproperties column.
 */
public class GradeProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] bytes;

	public GradeProperties(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
