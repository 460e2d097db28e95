/*
 * Runs a statement batch on a legacy-type connection by rewriting each CALL into one argument of a
 * single wrapper call. Every batched SQL is unwrapped and its doubled quotes collapsed, then bound
 * to the wrapper's one marker and sent as one JDBC batch.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;

import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.SQLException;

public class DvLegacyStatement extends DvStatement {

	DvLegacyStatement(DvConnection<?> dvConnection,
                      int resultSetType,
                      int resultSetConcurrency,
                      int resultSetHoldability,
                      CharsetProxy charset,
                      boolean proxy)
		throws SQLException 
	{
		super(dvConnection, resultSetType, resultSetConcurrency, resultSetHoldability, charset, proxy);
		assert getDatabaseType().isLegacy();
	}

	@Override
	protected int[] executeBatch0()
	throws BatchUpdateException {
		if (batch.isEmpty()) {
			return EMPTY_INT_ARRAY;
		}
		// Allocated before the call, so a failure passes a batch-sized array of zeros to
		// throwingBatchUpdateException unless executeBatch has already returned.
		int[] updateCounts = new int[batch.size()];
		//Every SQL statement in the batch is expected to be a CALL statement.
		String callWithMarker = "CALL " + getDatabaseType().getWrapperName() + "(?)";
		try (
				CallableStatement cstmt = getConnection().prepareCall(callWithMarker);
		)
		{
			for (String sql: batch) {
				assert isCall(sql);
				if (!DvLegacyUtils.isLegacyCall(sql)) {
					throwingSQLException("Batch operation for CALL statements is incompatible with Legacy Connection: %s", sql);
				}
				// The inner SQL is passed as a bound value, so quotes doubled for the literal form
				// become single again; 'O''Brien' becomes 'O'Brien'.
				sql = DvLegacyUtils.extractInnerSql(sql).replace("''", "'");
				cstmt.setString(1, sql);
				cstmt.addBatch();
			}
			updateCounts = cstmt.executeBatch();
		}
		catch (SQLException e) {
			throw throwingBatchUpdateException(e, updateCounts);
		}
		return updateCounts;
	}
}
