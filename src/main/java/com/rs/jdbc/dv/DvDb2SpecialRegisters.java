package com.rs.jdbc.dv;

import java.sql.SQLException;

/**
 * Represents IBM DB2 special registers.
 *
 * <p>
 * Each value is read by querying the given {@link DvConnection} with a {@code SELECT ... FROM SYSIBM.SYSDUMMY1} statement.
 * </p>
 */
final class DvDb2SpecialRegisters extends DvAbstractConnectionChildObject {

    /**
     * Creates a {@code DvDb2SpecialRegisters} that will query the given {@code DvConnection} for registers.
     * 
     * @param parent
     *        The {@code DvConnection} this object will look up special registers on.
     */
    public DvDb2SpecialRegisters(DvConnection<?> parent) {
        // Holds no resources of its own. Every getter below runs a fresh query on the parent
        // connection, and no value is cached.
        super(parent);
    }
    
    /*
     * There are no resources to close.
     */
    @Override
    protected void closeImpl() throws SQLException {
        // NOOP
    }

    /**
     * Returns the value of the {@code CLIENT_ACCTNG} special register.
     * 
     * @return The value of {@code CLIENT_ACCTNG}.
     */
    String getCurrentClientAccounting() throws SQLException {
	// Like every getter here, the register name is a fixed constant that is concatenated into the
	// statement, e.g. "SELECT CURRENT CLIENT_ACCTNG FROM SYSIBM.SYSDUMMY1".
	return selectCurrentRegister("CLIENT_ACCTNG");
    }

    /**
     * Returns the value of the {@code CLIENT_APPLNAME} special register.
     * 
     * @return The value of {@code CLIENT_APPLNAME}.
     */
    String getCurrentClientApplicationName() throws SQLException {
	return selectCurrentRegister("CLIENT_APPLNAME");
    }

    /**
     * Returns the value of the {@code CLIENT_USERID} special register.
     * 
     * @return The value of {@code CLIENT_USERID}.
     */
    String getCurrentClientUserId() throws SQLException {
	return selectCurrentRegister("CLIENT_USERID");
    }

    /**
     * Returns the value of the {@code CLIENT_WRKSTNNAME} special register.
     * 
     * @return The value of {@code CLIENT_WRKSTNNAME}.
     */
    String getCurrentClientWorkstationName() throws SQLException {
	return selectCurrentRegister("CLIENT_WRKSTNNAME");
    }

    /**
     * Returns the value of the {@code DATE} special register.
     * 
     * @return The value of {@code DATE}.
     */
    String getCurrentDateString() throws SQLException {
	// Returned as the string the query yields; it is not converted to a date type.
	return selectCurrentRegister("DATE");
    }

    /**
     * Returns the value of the {@code DECFLOAT ROUNDING MODE} special register.
     * 
     * @return The value of {@code DECFLOAT ROUNDING MODE}.
     */
    String getCurrentDecFloatRoundingMode() throws SQLException {
	return selectCurrentRegister("DECFLOAT ROUNDING MODE");
    }

    /**
     * Returns the value of the {@code DEFAULT TRANSFORM GROUP} special register.
     * 
     * @return The value of {@code DEFAULT TRANSFORM GROUP}.
     */
    String getCurrentDefaultTransformGroup() throws SQLException {
	return selectCurrentRegister("DEFAULT TRANSFORM GROUP");
    }

    /**
     * Returns the value of the {@code DEGREE} special register.
     * 
     * @return The value of {@code DEGREE}.
     */
    String getCurrentDegree() throws SQLException {
	return selectCurrentRegister("DEGREE");
    }

    /**
     * Returns the value of the {@code EXPLAIN MODE} special register.
     * 
     * @return The value of {@code EXPLAIN MODE}.
     */
    String getCurrentExplainMode() throws SQLException {
	return selectCurrentRegister("EXPLAIN MODE");
    }

    /**
     * Returns the value of the {@code EXPLAIN SNAPSHOT} special register.
     * 
     * @return The value of {@code EXPLAIN SNAPSHOT}.
     */
    String getCurrentExplainSnapshot() throws SQLException {
	return selectCurrentRegister("EXPLAIN SNAPSHOT");
    }

    /**
     * Returns the value of the {@code FEDERATED ASYNCHRONY} special register.
     * 
     * @return The value of {@code FEDERATED ASYNCHRONY}.
     */
    String getCurrentFederatedAsynchrony() throws SQLException {
	return selectCurrentRegister("FEDERATED ASYNCHRONY");
    }

    /**
     * Returns the value of the {@code IMPLICIT XMLPARSE OPTION} special register.
     * 
     * @return The value of {@code IMPLICIT XMLPARSE OPTION}
     */
    String getCurrentImplicitXmlParseOption() throws SQLException {
	return selectCurrentRegister("IMPLICIT XMLPARSE OPTION");
    }

    /**
     * Returns the value of the {@code LOCALE LC_MESSAGES} special register.
     * 
     * @return The value of {@code LOCALE LC_MESSAGES}.
     */
    String getCurrentLocaleLcMessage() throws SQLException {
	return selectCurrentRegister("LOCALE LC_MESSAGES");
    }

    /**
     * Returns the value of the {@code LOCALE LC_TIME} special register.
     * 
     * @return The value of {@code LOCALE LC_TIME}.
     */
    String getCurrentLocaleLcTime() throws SQLException {
	return selectCurrentRegister("LOCALE LC_TIME");
    }

    /**
     * Returns the value of the {@code LOCK TIMEOUT} special register.
     * 
     * @return The value of {@code LOCK TIMEOUT}.
     */
    String getCurrentLockTimeout() throws SQLException {
	// Returned as a string; callers that need a number must parse it.
	return selectCurrentRegister("LOCK TIMEOUT");
    }

    /**
     * Returns the value of the {@code MAINTAINED TABLE TYPES FOR OPTIMIZATION} special register.
     * 
     * @return The value of {@code MAINTAINED TABLE TYPES FOR OPTIMIZATION}.
     */
    String getCurrentMaintainedTableTypesForOptimization() throws SQLException {
	return selectCurrentRegister("MAINTAINED TABLE TYPES FOR OPTIMIZATION");
    }

    /**
     * Returns the value of the {@code MDC ROLLOUT MODE} special register.
     * 
     * @return The value of {@code MDC ROLLOUT MODE}.
     */
    String getCurrentMdcRolloutMode() throws SQLException {
	return selectCurrentRegister("MDC ROLLOUT MODE");
    }

    /**
     * Returns the value of the {@code OPTIMIZATION PROFILE} special register.
     * 
     * @return The value of {@code OPTIMIZATION PROFILE}.
     */
    String getCurrentOptimizationProfile() throws SQLException {
	return selectCurrentRegister("OPTIMIZATION PROFILE");
    }

    /**
     * Returns the value of the {@code PACKAGE PATH} special register.
     * 
     * @return The value of {@code PACKAGE PATH}.
     */
    String getCurrentPackagePath() throws SQLException {
	return selectCurrentRegister("PACKAGE PATH");
    }

    /**
     * Returns the value of the {@code PATH} special register.
     * <p>
     * Similar to {@link #getCurrentSchema()}.
     * </p>
     * 
     * @return The value of {@code Path}.
     */
    String getCurrentPath() throws SQLException {
	return selectCurrentRegister("PATH");
    }

    /**
     * Returns the value of the {@code QUERY OPTIMIZATION} special register.
     * 
     * @return The value of {@code QUERY OPTIMIZATION}.
     */
    String getCurrentQueryOptimization() throws SQLException {
	return selectCurrentRegister("QUERY OPTIMIZATION");
    }

    /**
     * Returns the value of the {@code SCHEMA} special register.
     * 
     * @return The value of {@code Schema}.
     */
    String getCurrentSchema() throws SQLException {
	return selectCurrentRegister("SCHEMA");
    }

    /**
     * Returns the value of the {@code SERVER} special register.
     * 
     * @return The value of {@code Server}.
     */
    String getCurrentServer() throws SQLException {
	return selectCurrentRegister("SERVER");
    }

    /**
     * Returns the value of the {@code SQL_CCFLAGS} special register.
     * 
     * @return The value of {@code SQL_CCFLAGS}.
     */
    String getCurrentSqlCcFlags() throws SQLException {
	return selectCurrentRegister("SQL_CCFLAGS");
    }

    /**
     * Returns the value of the {@code TIME} special register.
     * 
     * @return The value of {@code TIME}.
     */
    String getCurrentTimeString() throws SQLException {
	// Returned as the string the query yields; it is not converted to a time type.
	return selectCurrentRegister("TIME");
    }

    /**
     * Returns the value of the {@code TIMEZONE} special register.
     * 
     * @return The value of {@code TIMEZONE}.
     */
    String getCurrentTimezoneString() throws SQLException {
	return selectCurrentRegister("TIMEZONE");
    }

    /**
     * Returns the value of the {@code ISOLATION} special register.
     * 
     * @return The value of {@code ISOLATION}.
     */
    String getCurrentTransactionIsolation() throws SQLException {
	// Yields codes such as "CS" or "UR"; DvDb2TransactionIsolation.get maps them to enum
	// constants.
	return selectCurrentRegister("ISOLATION");
    }

    /**
     * Returns the value of the {@code USER} special register.
     * 
     * @return The value of {@code USER}.
     */
    String getCurrentUser() throws SQLException {
	return selectCurrentRegister("USER");
    }

    /**
     * Returns the {@link DvDb2TransactionIsolation} value of the {@code ISOLATION} special register.
     * 
     * @return The value of {@code ISOLATION}.
     */
    DvDb2TransactionIsolation getDvDb2TransactionIsolation() throws SQLException {
	// Throws IllegalArgumentException when the register holds a value other than "", RR, RS, CS,
	// UR or NC.
	return DvDb2TransactionIsolation.get(getCurrentTransactionIsolation());
    }

    /**
     * Two steps in one call: a query, then the DB2-to-JDBC mapping. For example, "RS" gives
     * REPEATABLE_READ.
     */
    DvTransactionIsolation getDvTransactionIsolation() throws SQLException {
	return getDvDb2TransactionIsolation().getDvTransactionIsolation();
    }

    /**
     * Returns the value of the {@code SESSION_USER} special register.
     * 
     * @return The value of {@code SESSION_USER}.
     */
    String getSessionUser() throws SQLException {
	// SESSION_USER and SYSTEM_USER are selected without the CURRENT keyword, unlike the other
	// registers.
	return selectRegister("SESSION_USER");
    }

    /**
     * Returns the value of the {@code SYSTEM_USER} special register.
     * 
     * @return The value of {@code SYSTEM_USER}.
     */
    String getSystemUser() throws SQLException {
	return selectRegister("SYSTEM_USER");
    }

    /**
     * Returns the value of the {@code TIMESTAMP} special register.
     * 
     * @return The value of {@code TIMESTAMP}.
     */
    String getTimestampString() throws SQLException {
	return selectCurrentRegister("TIMESTAMP");
    }

    /**
     * Returns the JDBC int level. A blank register or "NC" gives the value of
     * DvTransactionIsolation.NONE.
     */
    int getTransactionIsolation() throws SQLException {
	return getDvDb2TransactionIsolation().getTransactionIsolation();
    }

    /*
     * Queries for {@code CURRENT x} execute a query of the following form:
     * 
     * <pre>
     * SELECT CURRENT x FROM SYSIBM.SYSDUMMY1
     * </pre>
     * 
     * @throws SQLException
     * 
     * @param name The special register we are selecting.
     */
    private String selectCurrentRegister(String name) throws SQLException {
	// Expects exactly one string value from the statement. Names containing spaces, such as "LOCK
	// TIMEOUT", go in unchanged after "CURRENT ".
	return executeMetaDataQueryGetSingleString("SELECT CURRENT " + name + " FROM SYSIBM.SYSDUMMY1");
    }

    /*
     * Queries for non- {@code CURRENT x} registers execute a query of the following form:
     * 
     * <pre>
     * SELECT x FROM SYSIBM.SYSDUMMY1
     * </pre>
     * 
     * @throws SQLException
     * 
     * @param name The special register we are selecting.
     */
    private String selectRegister(String name) throws SQLException {
	return executeMetaDataQueryGetSingleString("SELECT " + name + " FROM SYSIBM.SYSDUMMY1");
    }

}
