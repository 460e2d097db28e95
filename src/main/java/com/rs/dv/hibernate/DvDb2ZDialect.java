package com.rs.dv.hibernate;

import org.hibernate.dialect.DB2390Dialect;

/**
 * DB2 for z/OS dialect with sequence support.
 */
public class DvDb2ZDialect extends DB2390Dialect {

	@Override
	public String getQuerySequencesString() {
		return "select name from sysibm.syssequences";
	}

	@Override
	public boolean supportsSequences() {
		return true;
	}
}
