package com.rs.dv.util;

import com.rs.jdbc.dv.DvLogger;

/** Character Set information for a given column. */
public class ColumnCharsetInfo {

	/** Debug logger. */
	static final DvLogger logger = DvLogger.createFormatterLogger(ColumnCharsetInfo.class);

	/**
	 * Coded Character Set ID.
	 */
	private final int ccsid;

	/** The character set mapped from the ccsid. */
	private final CharsetProxy charset;

	/**
	 * Initializes this object with the given ccsid paired with the corresponding
	 * character set.
	 * 
	 * @param ccsid
	 *            coded-character-set-identifier
	 * @param connectionCharset
	 *            charset used when the ccsid is zero
	 */
	public ColumnCharsetInfo(final int ccsid, final CharsetProxy connectionCharset, final boolean serverHas1208BugFix) {
		super();
		this.ccsid = ccsid;

		// A zero ccsid falls back to the connection charset.
		this.charset = (ccsid == 0)
				? connectionCharset
				: Charsets.toCharsetFromCcsid(ccsid, serverHas1208BugFix);
	}

	/** @return the CCSID for this object */
	public int getCcsid() {
		return ccsid;
	}

	/**
	 * Returns the charset encapsulated by this object.
	 * 
	 * @return the charset encapsulated by this object
	 */
	public CharsetProxy getCharset() {
		return charset;
	}
}
