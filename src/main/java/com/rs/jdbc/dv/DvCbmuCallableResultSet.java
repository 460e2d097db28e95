package com.rs.jdbc.dv;

import com.rs.jdbc.dv.cmbu.CmbuHlSqldaBuffer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A CMBU callable result set
 */
public class DvCbmuCallableResultSet extends DvCmbuResultSet {

	/**
	 * 
	 * @param stmt
	 *            the owning statement
	 * @param responseSqlda
	 *            the response buffer
	 * @param name
	 *            the SQL text
	 */
	public DvCbmuCallableResultSet(DvStatement stmt, CmbuHlSqldaBuffer responseSqlda, String name)
			throws SQLException, IOException {
		// Both setGetApi overloads below ignore requests, so column get APIs stay as the
		// superclass left them.
		super(stmt, responseSqlda, name, 0, 0, false);
	}

	/**
	 * set a particular getApi for a given column
	 */
	@Override
	void setGetApi(final int column, final GetApi api, final Object apiArg) {
		/** in this case do not set the get Api. */
	}

	/**
	 * set a particular getApi for a given column
	 */
	@Override
	void setGetApi(final int column, final GetApi get) {
		/** in this case do not set the get Api. */
	}

}
