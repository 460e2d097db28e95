package com.rs.dv.hibernate;

import org.hibernate.dialect.DB2390Dialect;

/**
 * DB2 for z/OS based dialect without sequence support.
 */
public class DvDvsDialect extends DB2390Dialect {

	@Override
	public String getQuerySequencesString() {
		return null;
	}

	@Override
	public boolean supportsSequences() {
		return false;
	}
}
