/*
 * Runs CALL statements behind the JDBC CallableStatement interface, on top of DvPreparedStatement.
 * countParameters splits the CALL text into procedureName and one ParamInfo per argument, literals
 * included, kept index-parallel with the inherited parameters list. prepare then reads the
 * procedure's result-set count and parameter types from the server catalog through nested
 * statements, or infers types from the literal text in prepareDvs. Execution sends one callable
 * buffer, split when too large, and handleResponse decodes the reply into output parameters, a
 * result set or both, steered by outputParamsCount and resultSetCount. Output getters read the row
 * that decode leaves in outputsParamsResults, so they need a prior execute.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.JdbcTypes;
import com.rs.dv.util.JdbcUtils;
import com.rs.dv.util.SQLExceptions;
import com.rs.jdbc.dv.cmbu.CmbuBufferFactory;
import com.rs.jdbc.dv.cmbu.CmbuHlBatchResponseBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlBody;
import com.rs.jdbc.dv.cmbu.CmbuHlBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlCallableStatementBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlParamsBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlResultSetBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlSqldaBuffer;
import com.rs.jdbc.dv.cmbu.SqldaBuffer;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameter positions come in two numberings here: JDBC marker indexes, which count only the
 * markers, and overall positions, which count every argument in the CALL text;
 * toParamIndexFromMarkerIndex converts the first into the second.
 */
public class DvCallableStatement extends DvPreparedStatement implements CallableStatement {

    // Procedure names starting with this prefix are treated as internal procedures.
    private static final String DVS_INTERNAL_PROC_PREFIX = "DVS_";
    /**
     * Searched for in the upper-cased text by countParameters; the trailing space means the
     * keyword is found only when a space follows it.
     */
    private static final String CALL = "CALL ";
    /**
     * Compared with the upper-cased procedureName in prepareInternalStoredProcedure and
     * isInternalProcedure, so a schema-qualified name must match exactly, dot included.
     */
    private static final String INTERNAL_SP_DVS_PKGBIND = "DVS.PKGBIND";
    private static final String INTERNAL_SP_ROCKET_DRDABIND = "ROCKET.DRDABIND";

    /**
     * Together with resultSetCount this selects how handleResponse reads the reply; zero for both
     * means it probes. It has no explicit initializer, so a count set during super(...) is kept.
     */
    protected int outputParamsCount;

    /**
     * Cursor over the output parameters of the last decoded reply, set in handleResponse and
     * already moved onto its single row. Every getter and wasNull read it directly, so it is null
     * until an execute has decoded output parameters; the index getters address it by overall
     * argument position.
     */
    private DvCbmuCallableResultSet outputsParamsResults;

    /**
     * One entry per argument of the CALL text, in order, so entry i describes parameters.get(i)
     * and overall position i + 1; countParameters rebuilds it empty each time it runs.
     */
    protected List<ParamInfo> params;
    /**
     * Text between CALL and the first '(' (or the end when there is none), trimmed; it may carry a
     * schema, as in S.P, which prepareDb2 splits at the first dot.
     */
    protected String procedureName;
    /**
     * Number of result sets the procedure returns: taken from the catalog row in
     * initStoredProcedureInfo, reset to zero by prepareDvs, probed in handleResponse, or forced to
     * zero for the internal bind procedures. A value above one makes the result-set buffer expect
     * several.
     */
    protected int resultSetCount;

    /**
     * Per-argument state: whether it is a marker, its literal text or the last value bound to it,
     * and its direction as a DatabaseMetaData procedureColumn code (1 in, 2 in/out, 4 out), which
     * executeQueryInner sends for each argument.
     */
    static class ParamInfo {
        byte inOutType = 1;
        boolean isMarker;
        Object value;

        public String toString() {
            return "ParamInfo(value = " + value + ", isMarker: " + isMarker + ", inOutType: " + inOutType + ")";
        }

        /**
         * Merges a new direction into the current one: In on an Out argument, or Out on an In
         * argument, gives InOut (2); any other mix leaves it unchanged. The default 1 plus
         * registerOutParameter's 4 becomes 2, while 4 plus 4 stays 4 and 2 stays 2.
         */
        public void updateInOutType(int inOrOut) {
            if ((inOrOut == 1 && inOutType == 4) || (inOrOut == 4 && inOutType == 1))
                inOutType = 2;
        }
    }

    /**
     * Drops the first and the last character when the string opens with a single or double quote,
     * without checking the closing one: "'abc'" becomes abc, 42 is returned unchanged, and an
     * empty string stays empty.
     */
    static String stripQuotes(String s) {
        boolean startsWithQuote = startsWithQuote(s);
        int start = startsWithQuote ? 1 : 0;
        int end = startsWithQuote ? s.length() - 1 : s.length();
        return s.substring(start, end);
    }

    static boolean startsWithQuote(String s) {
        return s.startsWith("'") ||  s.startsWith("\"");
    }

    public DvCallableStatement(DvConnection<?> dvObject, String api, String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, CharsetProxy metaDataCharset, int mrClientNumber,
            int mrClientCount) throws SQLException {
        super(dvObject, api, sql, resultSetType, resultSetConcurrency, resultSetHoldability, metaDataCharset,
                mrClientNumber, mrClientCount);
    }

    // CALL spName(params)
    private static final Pattern PARAMS_PAT = Pattern.compile("'.*?'|\".*?\"|,|[^',\"]*", Pattern.CASE_INSENSITIVE);
    /**
     * Catalog CALL whose text holds four arguments, two literals and two markers; prepare returns
     * 4 for exactly this text, and prepareDb2 fills all four slots, literals included.
     */
    final static String GET_PROCINFO_SQL = "CALL SYSIBM.SQLPROCEDURES('', ?, ?, '')";

    /**
     * Splits nativeSql by position of CALL and the parentheses. For CALL S.P(?, 'x', 5) it finds
     * procedureName S.P and the argument text "?, 'x', 5", then builds three ParamInfo entries, a
     * marker, "'x'" and "5", returning 3. A CALL with no parentheses gets an empty argument list
     * and returns 0, with the name running to the end of the text.
     */
    @Override
    protected short countParameters() throws SQLException {
        try {
            int startOfCall = nativeSql.toUpperCase().indexOf(CALL);
            // Adding 1 turns a missing '(' into 0, which the next check catches; leftParen then
            // points one past the end so the name substring still runs to the end of the text.
            int leftParen = nativeSql.indexOf('(') + 1;
            if (leftParen == 0)
                leftParen = nativeSql.length() + 1;
            procedureName = nativeSql.substring(startOfCall + CALL.length(), leftParen - 1).trim();

            // The last ')' is taken as the closing one, so parentheses inside arguments stay in
            // paramString; with no ')' at all the argument text is empty.
            int rightParen = nativeSql.lastIndexOf(')');
            String paramString = rightParen < 0 ? "" : nativeSql.substring(leftParen, rightParen).trim();

            // Created before the empty check so params is non-null even for a procedure with no
            // arguments.
            this.params = new ArrayList<ParamInfo>();

            if (paramString.length() == 0)
                return 0;

            boolean wasComma = false;

            // PARAMS_PAT yields, in turn, a whole single- or double-quoted string (matched
            // reluctantly, so a comma inside quotes does not split it), a lone comma, or a run of
            // other characters that may be empty; empty and blank runs are skipped below. For "?,
            // 'a,b'" the trimmed tokens are "?", "," and "'a,b'".
            Matcher paramsMat = PARAMS_PAT.matcher(paramString);
            while (paramsMat.find()) {
                String paramStr = paramsMat.group().trim();
                if (paramStr.isEmpty()) {
                    continue;
                } else if ((paramStr.startsWith("'") || paramStr.startsWith("\"")) && !wasComma && !params.isEmpty()) {
                    // A quoted token right after a quoted value, with no comma between, is a
                    // doubled quote inside one literal, so the two are joined with the doubled
                    // quote collapsed: for 'it''s' the tokens 'it' and 's' (each with its quotes)
                    // become 'it's', which stripQuotes later turns into it's.
                    ParamInfo prevParam = params.get(params.size() - 1);
                    String prevValue = (String) prevParam.value;
                    if ((paramStr.startsWith("'") && prevValue.endsWith("'"))
                            || (paramStr.startsWith("\"") && prevValue.endsWith("\""))) {
                        String prevValueMinusTrailingQuote = prevValue.substring(0, prevValue.length() - 1);
                        prevParam.value = prevValueMinusTrailingQuote + paramStr;
                        continue;
                    }
                }

                if (paramStr.equals(",")) {
                    wasComma = true;
                    continue;
                }
                // A value must follow a comma unless it is the first, and two values need a comma
                // between them: ", 1" and "1 'a'" both throw, and the IllegalArgumentException is
                // turned into an SQLException below.
                if ((wasComma && params.isEmpty()) || (!wasComma && !params.isEmpty()))
                    throw new IllegalArgumentException(paramString);
                ParamInfo param = new ParamInfo();
                param.isMarker = paramStr.equals(PARAM_MARKER_STRING);
                param.value = param.isMarker ? null : paramStr;
                params.add(param);
                wasComma = false;
            }
            // A trailing comma, as in "1,", leaves wasComma set and is rejected.
            if (wasComma)
                throw new IllegalArgumentException(paramString);
        } catch (IllegalArgumentException e) {
            throw throwingSQLException(e, "invalid parameters string");
        }

        // Counts every argument, literals as well as markers.
        return (short) params.size();
    }

    /**
     * Fills parameter types from SQLPROCEDURECOLS rows, one row per procedure parameter. Each row
     * replaces the TypedValue at ORDINAL_POSITION - 1, sets that argument's direction, binds the
     * literal arguments that are not Out, and adds a DvParameterMetaData for each marker in row
     * order. outputParamsCount is added to here, never reset.
     */
    protected void initParameterTypedValues(ResultSet paramsInfoResultSet) throws SQLException {
        List<DvParameterMetaData> dvParameterMetaDataList = new ArrayList<>();

        while (paramsInfoResultSet.next()) {
            int ordinal = paramsInfoResultSet.getInt("ORDINAL_POSITION");
            if (isDebugEnabled()) {
                int columnCount = paramsInfoResultSet.getMetaData().getColumnCount();
                JdbcUtils.DEFAULT.processResultSetRow(paramsInfoResultSet, columnCount, ordinal);
            }
            // Ordinals must also lie within the argument count parsed from the CALL text, since
            // they index parameters and params directly.
            if (ordinal < 1)
                throw throwingSQLException("invalid ORDINAL_POSITION: %s", ordinal);
            int inOrOut = paramsInfoResultSet.getInt("COLUMN_TYPE");
            // SQLPARAM column_type constants
            // 1: in
            // 2: in/out
            // 4: out
            if (inOrOut == DatabaseMetaData.procedureColumnOut // == 4
                    || inOrOut == DatabaseMetaData.procedureColumnInOut) // == 2
                outputParamsCount++;

            // The most problematic data types are CLOB and XML, because in
            // JDBC
            // they're not distinguishable from their matching
            // text/character types.
            // Here we inspect at the database-produced nominal type name of
            // those SQL data types.
            // And we'll treat them differently when we encounter parameters
            // of a given
            // SQL kind.

            int sqlType = paramsInfoResultSet.getInt("DATA_TYPE");
            // Trimmed so padded names still match the switch exactly; names not listed keep the
            // DATA_TYPE code, and DECFLOAT is treated as DECIMAL.
            String typeName = paramsInfoResultSet.getString("TYPE_NAME").trim();
            switch (typeName) {
            case "XML":
                sqlType = Types.SQLXML;
                break;
            case "BLOB":
                sqlType = Types.BLOB;
                break;
            case "CLOB":
                sqlType = Types.CLOB;
                break;
            case "DBCLOB":
                sqlType = Types.NCLOB;
                break;
            case "TIMESTAMP":
                sqlType = Types.TIMESTAMP;
                break;
            case "TIMESTAMP WITH TIME ZONE":
                sqlType = Types.TIMESTAMP_WITH_TIMEZONE;
                break;
            case "DECFLOAT":
                sqlType = Types.DECIMAL;
                break;
            }
            TypeInfo typeInfo = Db2TypeInfo.fromJdbcType(sqlType);
            // A JDBC code with no matching TypeInfo, or OTHER, ends the lookup with an
            // SQLException naming both the type name and the code.
            if (typeInfo == null || sqlType == Types.OTHER) {
                throw throwingSQLException("Cannot deduce parameter type from it's name or code: %s", typeName, sqlType);
            }
            int db2Type = typeInfo.type;

            int columnSize = paramsInfoResultSet.getInt("LENGTH");
            if (isLobType(db2Type))
                columnSize = -1; // length is not important for LOBs

            // Simply assign next value to next placeholder.
            // It seems that the marker positions will be in lexical order.
            // It means the n-th marker whether unique or not will be the n-th
            // element of typed parameters list.
            parameters.set(ordinal - 1, new TypedValue(db2Type, columnSize, getDvConnection().getPayloadCharset()));
            // COLUMN_TYPE is read again and stored as is, replacing the default In rather than
            // merging through updateInOutType.
            int paramType = paramsInfoResultSet.getInt("COLUMN_TYPE");
            ParamInfo paramInfo = params.get(ordinal - 1);
            paramInfo.inOutType = (byte) paramType;

            // A literal argument carries its value in the CALL text, so its quotes are stripped
            // and the text is converted to the Java class for sqlType and bound now; Out literals
            // are skipped. For a literal 5 on an INTEGER parameter, "5" is converted before
            // binding.
            if (!paramInfo.isMarker && paramInfo.inOutType != DatabaseMetaData.procedureColumnOut) {
                String value = (paramInfo.value == null) ? "" : DvCallableStatement.stripQuotes(paramInfo.value.toString());
                setParameterInternal(ordinal,
                        DvAbstractResultSet.convertObjectTo(value, JdbcTypes.classFromType(sqlType)), sqlType);
            }

            // Only markers get metadata, so the array built here lists markers alone; mode is
            // recorded as 0, nullability as unknown, and signed is true for numeric classes.
            if (paramInfo.isMarker) {
                String name = paramsInfoResultSet.getString("COLUMN_NAME");
                int precision = paramsInfoResultSet.getInt("PRECISION");
                int scale = paramsInfoResultSet.getInt("SCALE");
                int type = Db2TypeInfo.matchDb2TypeToJdbcType(db2Type, columnSize);
                String className = JdbcTypes.getColumnClassName(type);
                String db2TypeName = Db2TypeInfo.getDb2TypeName(db2Type, columnSize);
                int nullable = ParameterMetaData.parameterNullableUnknown;
                boolean signed = Number.class.isAssignableFrom(JdbcTypes.classFromType(type));
                int mode = 0;
                DvParameterMetaData dvParameterMetaData = new DvParameterMetaData(name, className, nullable, signed,
                        mode, scale, precision, type, db2TypeName);
                dvParameterMetaDataList.add(dvParameterMetaData);
            }
        }
        // Replaces any metadata left by an earlier prepare step.
        dvParametersMetaData = new DvParametersMetaData(dvParameterMetaDataList.toArray(new DvParameterMetaData[0]));
    }

    /**
     * prepareInternalStoredProcedure runs first so the internal bind procedures get their fixed
     * counts before a path is chosen. With a known result set the query path is taken and true
     * returned, throwing when none arrives; otherwise execute0 reports whether the decoded reply
     * held a result set.
     */
    @Override
    public boolean execute() throws SQLException {
        String method = traceEntry("execute()");
        checkOpen();
        prepareInternalStoredProcedure();
        if (resultSetCount > 0) {
            resultSet = executeQuery0();
            return traceExit(method, true);
        } else {
            boolean result = execute0();
            return traceExit(method, result);
        }
    }

    /**
     * A reply that cannot be decoded is reported as an SQLException.
     */
    private boolean execute0() throws SQLException {
        // Warnings are cleared before the round trip so only this call's warnings remain
        // afterward.
        clearWarnings0();
        ByteBuffer responseBuffer = executeQueryInner(this.parameters);
        try {
            // handleResponse returns null when the reply holds only output parameters or no SQLDA
            // at all, so false here can still mean output values are ready in
            // outputsParamsResults.
            resultSet = handleResponse(responseBuffer);
            return resultSet != null; // true if resultSet was produced
        } catch (IOException e) {
            throw throwingSQLException(e, "nativeSql=%s", nativeSql);
        }
    }

    /**
     * Reads the warnings and the row count. A reply that may hold output parameters is decoded as
     * execute() does, so the getters see this call's values; a result set alone is not read.
     */
    @Override
    protected int executeUpdate0() throws SQLException {
        clearWarnings0();
        ByteBuffer responseBuffer = executeQueryInner(this.parameters);
        // This wrapper supplies the row count returned below, whichever branch decodes the reply.
        CmbuHlBuffer resultBuffer = CmbuHlBuffer.wrap(responseBuffer, getCharacterConversion(), getDvConnection());
        traceDescription(DvMarkers.BUFFER_DESCRIPTION, resultBuffer, "%s CallableStatement query response: ",
                getSimpleString());
        // With a result set known and no output parameters there is nothing for the getters, so
        // only warnings are read; every other case, including probing with both counts zero, goes
        // through handleResponse, which may set the counts.
        if (outputParamsCount == 0 && resultSetCount > 0) {
            readWarnings(resultBuffer);
        } else {
            try {
                handleResponse(responseBuffer);
            } catch (IOException e) {
                throw throwingSQLException(e, "nativeSql=%s", nativeSql);
            }
        }
        return resultBuffer.getRowCount();
    }

    @Override
    public DvCmbuResultSet executeQuery() throws SQLException {
        // The internal bind procedures are set up before the superclass query path runs.
        prepareInternalStoredProcedure();
        return super.executeQuery();
    }

    @Override
    protected DvCmbuResultSet executeQuery0() throws SQLException {
        debug(DvMarkers.SQL_QUERY_USER, nativeSql);
        clearWarnings0();

        ByteBuffer responseBuffer = executeQueryInner(this.parameters);

        // The catch also receives the exception thrown for a null rs, so every failure, decode
        // errors included, is reported as "No ResultSet was returned" with the cause attached.
        try {
            DvCmbuResultSet rs = handleResponse(responseBuffer);
            if (rs == null)
                throw throwing(makeNoResultSetException());

            return rs; // resultSet was produced
        } catch (Exception e) {
            throw throwing(makeNoResultSetException(e));
        }
    }

    /**
     * Decodes a CALL reply according to outputParamsCount and resultSetCount: output parameters go
     * into outputsParamsResults, a result set is returned, and null means no result set. Warnings
     * and updateCount are read first in each case.
     */
    private DvCmbuResultSet handleResponse(ByteBuffer responseBytes) throws SQLException, IOException {
        CmbuHlBuffer resultBuffer = CmbuHlBuffer.wrap(responseBytes, getCharacterConversion(), getDvConnection());
        readWarnings(resultBuffer);
        // updateCount comes from the reply header before the layout is decided, so it is set even
        // when null is returned.
        updateCount = resultBuffer.getRowCount();

        // If the stored procedure didn't tell us about it's parameters and
        // result sets
        // Decide what to do with the reply based on it's internal structure.

        if (outputParamsCount == 0 && resultSetCount == 0) {
            // Probing reads ahead, so the position is saved and restored afterward so the real
            // decode starts at the same place. The counts set during the probe stay in the fields,
            // so later executions of this statement skip probing.
            int savePos = responseBytes.position();
            CmbuHlSqldaBuffer trial = CmbuHlSqldaBuffer.wrap(responseBytes, getCharacterConversion());
            // A reply with no SQLDA carries neither result-set columns nor output values.
            if (!trial.hasSqlda())
                return null; // No metadata and no output variables, so probably
                             // just a return code

            SqldaBuffer sqlda = trial.getSqldaBuffer();
            // The first SQLVAR's name length tells the two layouts apart: a named variable means
            // result-set columns, an unnamed one output parameters.
            boolean sqldaHasNames = sqlda.getSqlVar(0).getNameLength() > 0;
            if (sqldaHasNames) {
                // A SqldaBuffer with variable names describes a result set,
                // otherwise it describes output parameters.
                outputParamsCount = 0;
                resultSetCount = 1;
                responseBytes.position(savePos); // reset to beginning of buffer
            } else {
                // Set to 1 as a flag, not a real count; the branches below only test it against
                // zero.
                outputParamsCount = 1;
                CmbuHlParamsBuffer paramsTrial = CmbuHlParamsBuffer.wrap(responseBytes, getCharacterConversion());
                // Bytes past the end of the parameter data mean a result-set SQLDA follows, so
                // both kinds are decoded.
                int startOfResultSetSqlda = paramsTrial.endOfDataOffset();
                if (paramsTrial.getByteBuffer().limit() > startOfResultSetSqlda)
                    resultSetCount = 1;

                responseBytes.position(savePos); // reset to beginning of buffer
            }
        }

        // Output parameters only: the single row of values is made current at once so getters can
        // read it, and null is returned since there is no result set.
        if (outputParamsCount > 0 && resultSetCount == 0) {
            CmbuHlParamsBuffer responseBuffer = CmbuHlParamsBuffer.wrap(responseBytes, getCharacterConversion());
            traceDescription(DvMarkers.BUFFER_DESCRIPTION, responseBuffer, "%s CallableStatement response: ",
                    getSimpleString());

            outputsParamsResults = new DvCbmuCallableResultSet(this, responseBuffer, nativeSql);
            this.outputsParamsResults.next();
            return null;
        } else if (outputParamsCount == 0 && resultSetCount > 0) {
            // More than one result set is signalled to the buffer through resultSetCount > 1.
            CmbuHlResultSetBuffer responseBuffer = CmbuHlResultSetBuffer.wrap(responseBytes, resultSetCount > 1,
                    getCharacterConversion(), getServerCompressionType(),
                    getDvConnection().doesServerHaveCcsid1208BugFix());
            traceDescription(DvMarkers.BUFFER_DESCRIPTION, responseBuffer, "%s CallableStatement response: ",
                    getSimpleString());
            // validateResponse throws when the buffer holds no SQLDA.
            validateResponse(responseBuffer);

            return new DvCbmuCallableResultSet(this, responseBuffer, nativeSql);
        } else if (outputParamsCount > 0 && resultSetCount > 0) {
            // Both kinds: output parameters come first in the reply, and the result-set buffer is
            // wrapped with the original offset and the offset where the parameter data ends.
            int offset = responseBytes.position();
            CmbuHlParamsBuffer paramsBuffer = CmbuHlParamsBuffer.wrap(responseBytes, getCharacterConversion());
            traceDescription(DvMarkers.BUFFER_DESCRIPTION, paramsBuffer, "%s CallableStatement params response: ",
                    getSimpleString());

            outputsParamsResults = new DvCbmuCallableResultSet(this, paramsBuffer, nativeSql);
            this.outputsParamsResults.next();

            int startOfResultSetSqlda = paramsBuffer.endOfDataOffset();
            CmbuHlResultSetBuffer resultSetBuffer = CmbuHlResultSetBuffer.wrap(responseBytes, offset,
                    startOfResultSetSqlda, resultSetCount > 1, getCharacterConversion(), getServerCompressionType(),
                    getDvConnection().doesServerHaveCcsid1208BugFix());
            traceDescription(DvMarkers.BUFFER_DESCRIPTION, resultSetBuffer,
                    "%s CallableStatement resultSet response: ", getSimpleString());
            validateResponse(resultSetBuffer);

            return new DvCbmuCallableResultSet(this, resultSetBuffer, nativeSql);
        }

        return null; // No resultSet produced
    }

    /**
     * Sends one CALL with the given values and returns the raw reply. Both sqlvarCount checks must
     * pass first: the values list and the parsed argument count must each equal it, which a row
     * queued by addBatch0 satisfies. Directions always come from params, the statement's current
     * state, even for a batch row.
     */
    protected ByteBuffer executeQueryInner(List<TypedValue> typedValues) throws SQLException {
        if (this.sqlvarCount != typedValues.size())
            throw throwingSQLException("Expected %,d parameters, actual list size=%,d", this.sqlvarCount,
                    typedValues.size());
        if (this.sqlvarCount != this.parameterCount)
            throw throwingSQLException("Expected %,d parameters, actual parsed count=%,d", this.sqlvarCount,
                    this.parameterCount);

        boolean embedLobsToExec = true;
        List<TypedValue> modifiedParameters = Arrays.asList(modifyLobParams(typedValues, embedLobsToExec));
        for (TypedValue tv : modifiedParameters) {
            // The loop changes the TypedValue objects returned by modifyLobParams: a null LOB
            // value gets the lowest bit of its type code set and a length of -1.
            if (isLobType(tv.db2Type) && tv.value == null) {
                // If the value is NULL, resort to character type as such that
                // can be plainly represented
                // in parameter markers.
                // This is the value that will be transmitted to the server if
                // the value is NULL.
                // Only nullable types can be set to null value.
                tv.db2Type = tv.db2Type | 0x0001;
                tv.columnLength = -1;
            }
        }

        try {
            // The data source's truncate-call-literal setting and this statement's section number
            // go into the buffer, along with every argument, literal or marker.
            CmbuHlCallableStatementBuffer callWithParams = CmbuBufferFactory.getFactory()
                    .createCallableQueryBuffer(nativeSql, modifiedParameters, getDvDataSource().getTruncateCallLiteral(),
                            this.sectionNumber, getCharacterConversion(), 0);
            // Each argument's direction is copied by position, so params and the values list must
            // match in length and order.
            int i = 0;
            for (ParamInfo param : params)
                callWithParams.setParameterType(i++, param.inOutType);

            // Called after the directions are set and before the buffer is traced and sent.
            beforeExecute(callWithParams);

            trace(DvMarkers.BUFFER_PARAM, callWithParams.getByteBuffer(), "ParamValues");
            traceDescription(DvMarkers.BUFFER_DESCRIPTION, callWithParams, "%s ParamValues: ", getSimpleString());

            debug("Executing callable statement %,d: %s", this.sectionNumber, this.nativeSql);
            // A buffer larger than the connection maximum is split into pieces built for mxbu - 4
            // bytes each and sent as a list; the handler only traces each reply it receives.
            if (callWithParams.getByteBuffer().limit() > getDvConnection().getMaximumBufferSize()) {
                List<ByteBuffer> byteBuffers = new ArrayList<>();
                int mxbu = getDvConnection().getMaximumBufferSize();
                List<CmbuHlBuffer> buffers = CmbuBufferFactory.getFactory().createCallableStatementSplitBuffers(this,
                        callWithParams, this.nativeSql, mxbu - 4, this.sectionNumber, getCharacterConversion(), 0);
                for (CmbuHlBuffer each : buffers) {
                    byteBuffers.add(each.getByteBuffer());
                }
                return execute(byteBuffers, new ResponseHandler() {

                    @Override
                    public void received(ByteBuffer byteBuffer) throws SQLException {
                        CmbuHlBuffer replyHlBuffer = CmbuHlBuffer.wrap(byteBuffer, getCharacterConversion(),
                                getDvConnection());
                        traceDescription(DvMarkers.BUFFER_DESCRIPTION, replyHlBuffer, "%s ReplyBuffer: ",
                                getSimpleString());
                    }
                });
            }
            return execute(callWithParams.getByteBuffer());
        } catch (IOException e) {
            throw throwingSQLException(e, "typedValues=%s", typedValues);
        }
    }

    /**
     * Empty by default; a subclass may inspect or adjust the CALL buffer here, and an SQLException
     * thrown here stops the call before anything is sent.
     */
    @SuppressWarnings("unused")
    protected void beforeExecute(CmbuHlCallableStatementBuffer i_CallableStatement) throws SQLException {
    }

    /**
     * Runs each queued row as its own CALL, collecting one row count per reply body. Batches are
     * refused when the procedure has output parameters or result sets, judged by the counts
     * prepare or earlier probing left, and that exception carries the all-zero counts array. The
     * batch is cleared only on success; on an SQLException the counts gathered so far go into the
     * BatchUpdateException.
     */
    @Override
    protected int[] executeBatch0() throws SQLException {
        if (batch.isEmpty()) {
            return EMPTY_INT_ARRAY;
        }
        clearWarnings0();
        int expectedBatchSize = batch.size();
        int[] updateCounts = new int[expectedBatchSize];

        if (outputParamsCount > 0 || resultSetCount > 0) {
            throw throwingBatchUpdateException("Stored procedures that return ResultSets or Out params are not allowed",
                    updateCounts);
        }
        try {
            int updateIndex = 0;
            for (List<TypedValue> args : batch) {
                ByteBuffer replyByteBuffer = executeQueryInner(args);
                // Each reply is read as a batch response for one statement, and each body is
                // validated before its row count is stored in order.
                CmbuHlBatchResponseBuffer replyBatchBuffer = CmbuHlBatchResponseBuffer.wrap(replyByteBuffer, 1,
                        getCharacterConversion());
                traceDescription(DvMarkers.BUFFER_DESCRIPTION, replyBatchBuffer,
                        "%s CallableStatement execute batch response: ", getSimpleString());

                for (CmbuHlBody cmbuHlBody : replyBatchBuffer) {
                    cmbuHlBody.validate(replyBatchBuffer);
                    updateCounts[updateIndex++] = cmbuHlBody.getRowCount();
                }
            }
            batch.clear();
            return updateCounts;
        } catch (SQLException e) {
            throw throwingBatchUpdateException(e, updateCounts);
        }
    }

    SQLException makeNoResultSetException() {
        return SQLExceptions.wrap("No ResultSet was returned");
    }

    SQLException makeNoResultSetException(Exception e) {
        return SQLExceptions.wrap(e, "No ResultSet was returned");
    }

    /**
     * An SQLDA describes result-set columns, so a buffer without one has no result set to read.
     */
    void validateResponse(CmbuHlResultSetBuffer resultSetBuffer) throws SQLException {
        if (resultSetBuffer.getSqldaBuffer() == null) {
            throw throwing(makeNoResultSetException());
        }
    }

    /**
     * Reads only the first catalog row; returns false when there is none or when its third column,
     * the procedure name, is null or empty. With schema %, an unqualified name may match
     * procedures in several schemas, and only the first row's sixth column becomes resultSetCount.
     */
    private boolean initStoredProcedureInfo(ResultSet procInfoResultSet) throws SQLException {
        if (!procInfoResultSet.next()) {
            return false;
        }

        if (isDebugEnabled()) {
            int columnCount = procInfoResultSet.getMetaData().getColumnCount();
            JdbcUtils.DEFAULT.processResultSetRow(procInfoResultSet, columnCount, 1L);
        }
        String procName = procInfoResultSet.getString(3);
        if (procName != null && !procName.isEmpty()) {
            resultSetCount = procInfoResultSet.getInt(6);
            return true;
        } else
            return false;
    }

    /**
     * Each index getter turns the JDBC marker index into an overall argument position before
     * reading outputsParamsResults. For CALL P(1, ?, ?), getArray(2) reads position 3.
     */
    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        String method = traceEntry("getArray(parameterIndex=%,d)", parameterIndex);
        Array result = this.outputsParamsResults.getArray(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    /**
     * Name getters pass the name straight to outputsParamsResults, with no marker mapping.
     */
    @Override
    public Array getArray(String parameterName) throws SQLException {
        String method = traceEntry("getArray(parameterIndex=%,d)", parameterName);
        Array result = this.outputsParamsResults.getArray(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        String method = traceEntry("getBigDecimal(parameterIndex=%,d)", parameterIndex);
        BigDecimal result = this.outputsParamsResults.getBigDecimal(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    /**
     * The scale is passed on unchanged with the mapped position.
     */
    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        String method = traceEntry("getBigDecimal(parameterIndex=%,d, scale=%s)", parameterIndex, scale);
        BigDecimal result = this.outputsParamsResults.getBigDecimal(toParamIndexFromMarkerIndex(parameterIndex), scale);
        traceExit(method, result);
        return result;
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        String method = traceEntry("getBigDecimal(parameterIndex=%,d)", parameterName);
        BigDecimal result = this.outputsParamsResults.getBigDecimal(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        String method = traceEntry("getBlob(parameterIndex=%,d)", parameterIndex);
        Blob result = this.outputsParamsResults.getBlob(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        String method = traceEntry("getBlob(parameterIndex=%,d)", parameterName);
        Blob result = this.outputsParamsResults.getBlob(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        String method = traceEntry("getBoolean(parameterIndex=%,d)", parameterIndex);
        Boolean result = this.outputsParamsResults.getBoolean(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        String method = traceEntry("getBoolean(parameterIndex=%,d)", parameterName);
        Boolean result = this.outputsParamsResults.getBoolean(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        String method = traceEntry("getByte(parameterIndex=%,d)", parameterIndex);
        Byte result = this.outputsParamsResults.getByte(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        String method = traceEntry("getByte(parameterIndex=%,d)", parameterName);
        byte result = this.outputsParamsResults.getByte(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        String method = traceEntry("getBytes(parameterIndex=%,d)", parameterIndex);
        byte[] result = this.outputsParamsResults.getBytes(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        String method = traceEntry("getBytes(parameterIndex=%,d)", parameterName);
        byte[] result = this.outputsParamsResults.getBytes(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        String method = traceEntry("getCharacterStream(parameterIndex=%,d)", parameterIndex);
        Reader result = this.outputsParamsResults.getCharacterStream(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        String method = traceEntry("getCharacterStream(parameterIndex=%,d)", parameterName);
        Reader result = this.outputsParamsResults.getCharacterStream(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        String method = traceEntry("getClob(parameterIndex=%,d)", parameterIndex);
        Clob result = this.outputsParamsResults.getClob(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        String method = traceEntry("getClob(parameterIndex=%,d)", parameterName);
        Clob result = this.outputsParamsResults.getClob(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        String method = traceEntry("getDate(parameterIndex=%,d)", parameterIndex);
        Date result = this.outputsParamsResults.getDate(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    /**
     * The Calendar is forwarded with the mapped position; any time-zone adjustment is done by
     * outputsParamsResults.
     */
    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        String method = traceEntry("getDate(parameterIndex=%,d, cal=%s)", parameterIndex, cal);
        Date result = this.outputsParamsResults.getDate(toParamIndexFromMarkerIndex(parameterIndex), cal);
        traceExit(method, result);
        return result;
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        String method = traceEntry("getDate(parameterIndex=%,d)", parameterName);
        Date result = this.outputsParamsResults.getDate(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        String method = traceEntry("getDate(parameterIndex=%,d, cal=%s)", parameterName, cal);
        Date result = this.outputsParamsResults.getDate(parameterName, cal);
        traceExit(method, result);
        return result;
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        String method = traceEntry("getDouble(parameterIndex=%,d)", parameterIndex);
        double result = this.outputsParamsResults.getDouble(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        String method = traceEntry("getDouble(parameterIndex=%,d)", parameterName);
        double result = this.outputsParamsResults.getDouble(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        String method = traceEntry("getFloat(parameterIndex=%,d)", parameterIndex);
        float result = this.outputsParamsResults.getFloat(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        String method = traceEntry("getFloat(parameterIndex=%,d)", parameterName);
        float result = this.outputsParamsResults.getFloat(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        String method = traceEntry("getInt(parameterIndex=%,d)", parameterIndex);
        int result = this.outputsParamsResults.getInt(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        String method = traceEntry("getInt(parameterIndex=%,d)", parameterName);
        int result = this.outputsParamsResults.getInt(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        String method = traceEntry("getLong(parameterIndex=%,d)", parameterIndex);
        long result = this.outputsParamsResults.getLong(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        String method = traceEntry("getLong(parameterIndex=%,d)", parameterName);
        long result = this.outputsParamsResults.getLong(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        String method = traceEntry("getNCharacterStream(parameterIndex=%,d)", parameterIndex);
        Reader result = this.outputsParamsResults.getNCharacterStream(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        String method = traceEntry("getNCharacterStream(parameterIndex=%,d)", parameterName);
        Reader result = this.outputsParamsResults.getNCharacterStream(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        String method = traceEntry("getNClob(parameterIndex=%,d)", parameterIndex);
        NClob result = this.outputsParamsResults.getNClob(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        String method = traceEntry("getNClob(parameterIndex=%,d)", parameterName);
        NClob result = this.outputsParamsResults.getNClob(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        String method = traceEntry("getNString(parameterIndex=%,d)", parameterIndex);
        String result = this.outputsParamsResults.getNString(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        String method = traceEntry("getNString(parameterIndex=%,d)", parameterName);
        String result = this.outputsParamsResults.getNString(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        String method = traceEntry("getObject(parameterIndex=%,d)", parameterIndex);
        Object result = this.outputsParamsResults.getObject(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    /**
     * The requested class is forwarded with the mapped position; conversion is left to
     * outputsParamsResults.
     */
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        String method = traceEntry("getObject(parameterIndex=%,d, type=%s)", parameterIndex, type);
        T result = this.outputsParamsResults.getObject(toParamIndexFromMarkerIndex(parameterIndex), type);
        traceExit(method, result);
        return result;
    }

    /**
     * The type map is forwarded unchanged with the mapped position.
     */
    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        String method = traceEntry("getObject(parameterIndex=%,d, map=%s)", parameterIndex, map);
        Object result = this.outputsParamsResults.getObject(toParamIndexFromMarkerIndex(parameterIndex), map);
        traceExit(method, result);
        return result;
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        String method = traceEntry("getObject(parameterIndex=%,d)", parameterName);
        Object result = this.outputsParamsResults.getObject(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        String method = traceEntry("getObject(parameterIndex=%,d, type=%s)", parameterName, type);
        T result = this.outputsParamsResults.getObject(parameterName, type);
        traceExit(method, result);
        return result;
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        String method = traceEntry("getObject(parameterIndex=%,d, map=%s)", parameterName, map);
        Object result = this.outputsParamsResults.getObject(parameterName, map);
        traceExit(method, result);
        return result;
    }

    /**
     * Returns the live list, so changes made through it reach later executions.
     */
    List<ParamInfo> getParams() {
        return params;
    }

    /**
     * Name as parsed by countParameters, schema included when the CALL text has one.
     */
    String getProcedureName() {
        return procedureName;
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        String method = traceEntry("getRef(parameterIndex=%,d)", parameterIndex);
        Ref result = this.outputsParamsResults.getRef(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        String method = traceEntry("getRef(parameterIndex=%,d)", parameterName);
        Ref result = this.outputsParamsResults.getRef(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        String method = traceEntry("getRowId(parameterIndex=%,d)", parameterIndex);
        RowId result = this.outputsParamsResults.getRowId(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        String method = traceEntry("getRowId(parameterIndex=%,d)", parameterName);
        RowId result = this.outputsParamsResults.getRowId(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        String method = traceEntry("getShort(parameterIndex=%,d)", parameterIndex);
        short result = this.outputsParamsResults.getShort(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        String method = traceEntry("getShort(parameterIndex=%,d)", parameterName);
        short result = this.outputsParamsResults.getShort(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        String method = traceEntry("getSQLXML(parameterIndex=%,d)", parameterIndex);
        SQLXML result = this.outputsParamsResults.getSQLXML(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        String method = traceEntry("getSQLXML(parameterIndex=%,d)", parameterName);
        SQLXML result = this.outputsParamsResults.getSQLXML(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public String getString(int parameterIndex) throws SQLException {
        String method = traceEntry("getString(parameterIndex=%,d)", parameterIndex);
        String result = this.outputsParamsResults.getString(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public String getString(String parameterName) throws SQLException {
        String method = traceEntry("getString(parameterIndex=%,d)", parameterName);
        String result = this.outputsParamsResults.getString(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        String method = traceEntry("getTime(parameterIndex=%,d)", parameterIndex);
        Time result = this.outputsParamsResults.getTime(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        String method = traceEntry("getTime(parameterIndex=%,d, cal=%s)", parameterIndex, cal);
        Time result = this.outputsParamsResults.getTime(toParamIndexFromMarkerIndex(parameterIndex), cal);
        traceExit(method, result);
        return result;
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        String method = traceEntry("getTime(parameterIndex=%,d)", parameterName);
        Time result = this.outputsParamsResults.getTime(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        String method = traceEntry("getTime(parameterIndex=%,d, cal=%s)", parameterName, cal);
        Time result = this.outputsParamsResults.getTime(parameterName, cal);
        traceExit(method, result);
        return result;
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        String method = traceEntry("getTimestamp(parameterIndex=%,d)", parameterIndex);
        Timestamp result = this.outputsParamsResults.getTimestamp(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        String method = traceEntry("getTimestamp(parameterIndex=%,d, cal=%s)", parameterIndex, cal);
        Timestamp result = this.outputsParamsResults.getTimestamp(toParamIndexFromMarkerIndex(parameterIndex), cal);
        traceExit(method, result);
        return result;
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        String method = traceEntry("getTimestamp(parameterIndex=%,d)", parameterName);
        Timestamp result = this.outputsParamsResults.getTimestamp(parameterName);
        traceExit(method, result);
        return result;
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        String method = traceEntry("getTimestamp(parameterIndex=%,d, cal=%s)", parameterName, cal);
        Timestamp result = this.outputsParamsResults.getTimestamp(parameterName, cal);
        traceExit(method, result);
        return result;
    }

    /**
     * Follows the same marker-to-position mapping as the other index getters.
     */
    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        String method = traceEntry("getURL(parameterIndex=%,d)", parameterIndex);
        URL result = this.outputsParamsResults.getURL(toParamIndexFromMarkerIndex(parameterIndex));
        traceExit(method, result);
        return result;
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        String method = traceEntry("getURL(parameterIndex=%,d)", parameterName);
        URL result = this.outputsParamsResults.getURL(parameterName);
        traceExit(method, result);
        return result;
    }

    /**
     * Walks params counting down markers and returns the 1-based overall position of the
     * markerIndex-th marker. For params [literal, ?, literal, ?] and markerIndex 2 it returns 4.
     * An index of zero or below, or one beyond the marker count, never reaches zero and yields
     * params.size() + 1.
     */
    private int toParamIndexFromMarkerIndex(int markerIndex) {
        int parameterIndex = 1;
        int markerCountDown = markerIndex;
        for (ParamInfo param : this.params) {
            if (param.isMarker && --markerCountDown == 0)
                return parameterIndex;
            parameterIndex++;
        }
        return parameterIndex;
    }

    // True when connected to a DB2 server and the CALL is not for one of the
    // internal procedures (DVS.PKGBIND, ROCKET.DRDABIND or the DVS_ prefix).
    private boolean isDb2() {
        // The parent must be a DvConnection for the cast; internal procedures count as non-Db2, so
        // they take the local prepareDvs path.
        return ((DvConnection<?>) getParent()).isDb2() && !isInternalProcedure();
    }

    /**
     * Sets up parameter types after countParameters and returns the parameter count. With no
     * parent pCount comes back as parsed. The two catalog texts return their argument counts, 4
     * and 5, at once, so the nested statements built by prepareDb2 do not look themselves up.
     * Otherwise a catalog lookup is tried, with prepareDvs as the fallback when the procedure is
     * not found or the lookup fails.
     */
    @Override
    protected int prepare(short pCount, String api, CharsetProxy metaDataCharset, int mrClientNumber, int mrClientCount)
            throws SQLException {
        if (getParent() == null)
            // No connection to prepare against
            return pCount;
        if (isDb2()) {
            if (nativeSql.equals(GET_PROCINFO_SQL))
                return 4;
            if (nativeSql.equals(GET_PARAMINFO_SQL))
                return 5;

            // Fall back to local parsing when the procedure isn't found on
            // the server
            if (!prepareDb2(api)) {
                prepareDvs();
            }
        } else {
            prepareDvs();
        }
        return this.parameters.size();
    }

    /**
     * Five arguments, three literals and two markers; prepareDb2 binds all five, including the '%'
     * literal.
     */
    final String GET_PARAMINFO_SQL = "CALL SYSIBM.SQLPROCEDURECOLS('', ?, ?, '%', '')";

    /**
     * Runs two nested catalog CALLs, each closed by try-with-resources. The first reads the
     * procedure's row and resultSetCount; only if that row exists does the second read one row per
     * parameter into parameter types. Returns true on success, false when the procedure is missing
     * or either query throws.
     */
    protected boolean prepareDb2(String api) {
        boolean exists = false;
        // retrieve procedure information from server
        try (DvCallableStatement sqlProcStatement = new DvCallableStatement((DvConnection<?>) getParent(), api,
                GET_PROCINFO_SQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT, this.getMetaDataCharset(), 0, 0)) {
            // Forcing these counts sends the nested reply straight to handleResponse's result-set
            // branch with no probing.
            sqlProcStatement.outputParamsCount = 0;
            sqlProcStatement.resultSetCount = 1;

            List<TypedValue> getProcInfoParams = sqlProcStatement.parameters;
            // Every slot of the nested statement gets a fresh TypedValue before binding, literals
            // included, since countParameters counted all four arguments; setParameterInternal
            // binds by overall position.
            getProcInfoParams.set(0, new TypedValue(448, 1));
            sqlProcStatement.setParameterInternal(1, "", Types.VARCHAR);

            // Splits at the first dot: S.P gives schema S and name P, while P alone gives schema %
            // and name P.
            int indexOfDot = this.procedureName.indexOf('.');
            String schema = indexOfDot < 0 ? "%" : this.procedureName.substring(0, indexOfDot);
            getProcInfoParams.set(1, new TypedValue(448, schema.length()));
            sqlProcStatement.setParameterInternal(2, schema, Types.VARCHAR);

            String procName = indexOfDot < 0 ? this.procedureName : this.procedureName.substring(indexOfDot + 1);
            getProcInfoParams.set(2, new TypedValue(448, procName.length()));
            sqlProcStatement.setParameterInternal(3, procName, Types.VARCHAR);

            // The options string's length sizes the slot, and the same text is bound next.
            getProcInfoParams.set(3, new TypedValue(448,
                    "DATATYPE='JDBC';JDBCVER='4.1';SUPPORTEDNEWTYPES=DECFLOAT".length()));
            sqlProcStatement.setParameterInternal(4, "DATATYPE='JDBC';JDBCVER='4.1';SUPPORTEDNEWTYPES=DECFLOAT",
                    Types.VARCHAR);

            // Executing an internal query recursively

            try (ResultSet procInfoResultSet = sqlProcStatement.executeQuery()) {

                // The inner try-with-resources closes the result set before the outer one closes
                // the statement.
                exists = initStoredProcedureInfo(procInfoResultSet);
            }
        } catch (SQLException e) {
            // The value from throwing(e) is not thrown, so control falls through and exists stays
            // false.
            throwing(e);
        }
        if (!exists) {
            return false;
        }

        try (DvCallableStatement sqlProcColsStatement = new DvCallableStatement((DvConnection<?>) getParent(), api,
                GET_PARAMINFO_SQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT, this.getMetaDataCharset(), 0, 0)) {
            sqlProcColsStatement.outputParamsCount = 0;
            sqlProcColsStatement.resultSetCount = 1;

            List<TypedValue> sqlProcColsParamList = sqlProcColsStatement.parameters;
            sqlProcColsParamList.set(0, new TypedValue(448, 1));
            sqlProcColsStatement.setParameterInternal(1, "", Types.VARCHAR);

            int indexOfDot = this.procedureName.indexOf('.');
            String schema = indexOfDot < 0 ? "%" : this.procedureName.substring(0, indexOfDot);
            sqlProcColsParamList.set(1, new TypedValue(448, schema.length()));
            sqlProcColsStatement.setParameterInternal(2, schema, Types.VARCHAR);

            String procName = indexOfDot < 0 ? this.procedureName : this.procedureName.substring(indexOfDot + 1);
            sqlProcColsParamList.set(2, new TypedValue(448, procName.length()));
            sqlProcColsStatement.setParameterInternal(3, procName, Types.VARCHAR);

            // % asks for every parameter column of the procedure.
            sqlProcColsParamList.set(3, new TypedValue(448, "%".length()));
            sqlProcColsStatement.setParameterInternal(4, "%", Types.VARCHAR);

            sqlProcColsParamList.set(4, new TypedValue(448,
                    "DATATYPE='JDBC';JDBCVER='4.1';SUPPORTEDNEWTYPES=DECFLOAT".length()));
            sqlProcColsStatement.setParameterInternal(5, "DATATYPE='JDBC';JDBCVER='4.1';SUPPORTEDNEWTYPES=DECFLOAT",
                    Types.VARCHAR);

            // Executing an internal query recursively

            try (ResultSet paramsInfoResultSet = sqlProcColsStatement.executeQuery()) {
                initParameterTypedValues(paramsInfoResultSet);
            }
            return true;
        } catch (SQLException e) {
            throwing(e);
        }
        // Reached only after an SQLException in the second query.
        return false;
    }

    /**
     * Infers types from the CALL text alone when no catalog information is used. Both counts are
     * reset to zero so handleResponse probes the reply's layout. Each unquoted literal is tried as
     * an integer, then as a decimal or double; quoted literals and markers become strings, and
     * markers also get metadata.
     */
    protected void prepareDvs() throws SQLException {
        outputParamsCount = 0;
        resultSetCount = 0;

        int paramIndex = 1;

        List<DvParameterMetaData> dvParameterMetaDataList = new ArrayList<>();
        for (ParamInfo param : this.params) {
            // Markers hold a null value and are handled as strings, like quoted literals.
            boolean isString = param.value == null ? true : startsWithQuote(param.value.toString());
            if (!isString) {
                try {
                    // Integer.decode also takes a sign and hex or octal forms: 0x1F becomes 31 and
                    // 010 becomes 8. A value out of int range, such as 3000000000, throws and
                    // falls through to the decimal attempt.
                    param.value = Integer.decode(param.value.toString());
                    parameters.set(paramIndex - 1, new DvPreparedStatement.TypedValue(496, 4));
                    setParameterInternal(paramIndex, param.value, Types.INTEGER);
                    isString = false;
                } catch (NumberFormatException e) {
                    // Try BigDecimal
                    try {
                        String valueStr = param.value.toString();
                        // A value Double.parseDouble rejects too, such as an unquoted word, is
                        // bound as a string.
                        double db = Double.parseDouble(valueStr);
                        boolean alreadyConverted = false;
                        // Text with an exponent goes straight to DOUBLE, as 1e3 becomes 1000.0.
                        if (!valueStr.contains("e") && !valueStr.contains("E")) { // Exclude all scientific values
                            // The value passes through double, so BigDecimal.valueOf gives the
                            // shortest decimal form of that double: 12.50 becomes 12.5, scale 1
                            // and precision 3, bound as DECIMAL. 3000000000 becomes 3.0E9 with a
                            // negative scale, which setScale(0) turns into 3000000000 with
                            // precision 10.
                            BigDecimal b = BigDecimal.valueOf(db);
                            if (b.scale() < 0) // Remove -ve scale
                                b = b.setScale(0);
                            // Values needing more than 31 digits fall back to DOUBLE below.
                            if (b.precision() <= 31) { // Max DB2 precision
                                                       // value
                                param.value = b;
                                parameters.set(paramIndex - 1, new TypedValue(484, -1));
                                setParameterInternal(paramIndex, param.value, Types.DECIMAL);
                                alreadyConverted = true;
                            }
                        }
                        if (!alreadyConverted) {
                            // Try Double
                            param.value = db;
                            parameters.set(paramIndex - 1, new TypedValue(480, -1));
                            setParameterInternal(paramIndex, param.value, Types.DOUBLE);
                        }
                        isString = false;
                    } catch (NumberFormatException ex) {
                        // Also reached when BigDecimal.valueOf rejects NaN or Infinity, so those
                        // words stay strings.
                        isString = true;
                    }
                }
            }
            if (isString) {
                // Markers bind an empty string with length -1; quoted literals bind their unquoted
                // text, whose length becomes the column length.
                String value = (param.value == null) ? "" : DvCallableStatement.stripQuotes(param.value.toString());
                parameters.set(paramIndex - 1, new TypedValue(448,
                        (param.value == null) ? -1 : value.length(), getDvConnection().getPayloadCharset()));
                setParameterInternal(paramIndex, value, Types.VARCHAR);
            }
            // The name is param plus the overall position, so the second argument is param2 even
            // when it is the first marker, and the argument's direction is recorded as its mode.
            if (param.isMarker) {
                TypedValue typedValue = parameters.get(paramIndex - 1);
                DvParameterMetaData dvParameterMetaData = new DvParameterMetaData("param" + paramIndex,
                        typedValue.value.getClass().toString(), ParameterMetaData.parameterNullableUnknown, true,
                        param.inOutType, typedValue.scale, typedValue.getPrecision(), typedValue.type,
                        typedValue.typeName);
                dvParameterMetaDataList.add(dvParameterMetaData);
            }

            paramIndex++;
        }
        // An internal bind procedure then overrides this metadata and both counts.
        this.dvParametersMetaData = new DvParametersMetaData(
                dvParameterMetaDataList.toArray(new DvParameterMetaData[0]));
        // Internal CALL statements DVS.PKGBIND and ROCKET.DRDABIND get their
        // own parameter metadata.
        prepareInternalStoredProcedure();
    }

    /**
     * Queues the current values list itself and gives the statement fresh TypedValues built from
     * only the type code, length and payload charset, so setters after addBatch cannot alter the
     * queued row. Each row must be bound again, while params keeps the last values and directions.
     */
    @Override
    protected void addBatch0() throws SQLException {
        List<TypedValue> oldParams = this.parameters;

        batch.add(this.parameters);
        this.parameters = new ArrayList<TypedValue>();
        for (TypedValue tv : oldParams) {
            parameters.add(new TypedValue(tv.db2Type, tv.columnLength, getDvConnection().getPayloadCharset()));
        }

        debug("Added batch item #%,d", batch.size());
    }

    /**
     * Sets up the parameter metadata for the server's internal bind
     * procedures.
     */
    private void prepareInternalStoredProcedure() throws SQLException {

        // Matches the name case-insensitively; other procedures leave counts and metadata
        // untouched. For the two bind procedures every argument is set to InOut with a fixed type
        // code, 16 output parameters and no result set are assumed, and the CALL text needs at
        // least 16 arguments since set indexes params and parameters directly.
        switch (procedureName.toUpperCase(Locale.ROOT)) {
        case INTERNAL_SP_ROCKET_DRDABIND:
        case INTERNAL_SP_DVS_PKGBIND:

            this.resultSetCount = 0;
            this.outputParamsCount = 16;

            // Metadata here is indexed by argument position, one entry per slot from 0 to 15.
            DvParameterMetaData[] dvParameterMetaData = new DvParameterMetaData[outputParamsCount];
            dvParameterMetaData[0] = set(0, "BINDSPC_Version", DatabaseMetaData.procedureColumnInOut, 500);
            dvParameterMetaData[1] = set(1, "BINDSPC_Modification", DatabaseMetaData.procedureColumnInOut, 500);
            dvParameterMetaData[2] = set(2, "BINDSPC_Status", DatabaseMetaData.procedureColumnInOut, 496);
            dvParameterMetaData[3] = set(3, "BINDSPC_SQLCODE", DatabaseMetaData.procedureColumnInOut, 496);
            dvParameterMetaData[4] = set(4, "BINDSPC_doBIND", DatabaseMetaData.procedureColumnInOut, 452);
            dvParameterMetaData[5] = set(5, "BINDSPC_doGRANT", DatabaseMetaData.procedureColumnInOut, 452);
            dvParameterMetaData[6] = set(6, "BINDSPC_doReplace", DatabaseMetaData.procedureColumnInOut, 452);
            dvParameterMetaData[7] = set(7, "BINDSPC_NumSections", DatabaseMetaData.procedureColumnInOut, 500);
            dvParameterMetaData[8] = set(8, "BINDSPC_whoCalled", DatabaseMetaData.procedureColumnInOut, 448);
            dvParameterMetaData[9] = set(9, "BINDSPC_CollectionID", DatabaseMetaData.procedureColumnInOut, 448);
            dvParameterMetaData[10] = set(10, "BINDSPC_DefaultTableQualifier", DatabaseMetaData.procedureColumnInOut,
                    448);
            dvParameterMetaData[11] = set(11, "BINDSPC_OwnerUserid", DatabaseMetaData.procedureColumnInOut, 448);
            dvParameterMetaData[12] = set(12, "BINDSPC_PackageVersion", DatabaseMetaData.procedureColumnInOut, 448);
            dvParameterMetaData[13] = set(13, "BINDSPC_PackagePrefix", DatabaseMetaData.procedureColumnInOut, 448);
            dvParameterMetaData[14] = set(14, "BINDSPC_GrantUserid", DatabaseMetaData.procedureColumnInOut, 448);
            dvParameterMetaData[15] = set(15, "BINDSPC_LastParam", DatabaseMetaData.procedureColumnInOut, 448);
            dvParametersMetaData = new DvParametersMetaData(dvParameterMetaData);
            break;

        default:
            break;
        }
    }

    /**
     * Checks for internal procedure
     * 
     * @return true if internal procedure, otherwise false
     */
    private boolean isInternalProcedure() {
        // Upper-cased with Locale.ROOT so matching ignores case the same way in every default
        // locale. The DVS_ prefix test applies to the whole name, schema included: DVS_X matches
        // but S.DVS_X does not.
        String procName = procedureName.toUpperCase(Locale.ROOT);
        switch (procName) {
        case INTERNAL_SP_ROCKET_DRDABIND:
        case INTERNAL_SP_DVS_PKGBIND:
            return true;
        default:
            if (procName.startsWith(DVS_INTERNAL_PROC_PREFIX)) {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * markerIndex counts markers only; registerOutParameter0 does the mapping.
     */
    @Override
    public void registerOutParameter(int markerIndex, int sqlType) throws SQLException {
        String method = traceEntry("registerOutParameter(parameterIndex=%,d, sqlType=%s)", markerIndex, sqlType);
        registerOutParameter0(markerIndex, sqlType);
        traceExit(method);
    }

    /**
     * Marks the marker as output: its JDBC type is replaced and Out is merged into its direction,
     * so an In argument becomes InOut. The TypedValue is returned so the overloads can add a scale
     * or a type name.
     */
    private TypedValue registerOutParameter0(int markerIndex, int sqlType) throws SQLException {
        int overallParameterIndex = toParamIndexFromMarkerIndex(markerIndex);
        TypedValue param = this.parameters.get(overallParameterIndex - 1);
        param.type = sqlType;
        ParamInfo paramInfo = params.get(overallParameterIndex - 1);
        paramInfo.updateInOutType(DatabaseMetaData.procedureColumnOut);

        // For these two type codes a fixed literal value is bound through setString before the
        // call is sent, keyed by the same marker index.
        switch (param.db2Type) {
        case 2448:
        case 2449:
            setString(markerIndex, "1970-01-01 00:00:00.000000000000+00:00");
            break;
        }
        return param;
    }

    @Override
    public void registerOutParameter(int markerIndex, int sqlType, int scale) throws SQLException {
        String method = traceEntry("registerOutParameter(parameterIndex=%,d, sqlType=%s, scale=%s)", markerIndex,
                sqlType, scale);

        TypedValue param = registerOutParameter0(markerIndex, sqlType);
        param.scale = scale;

        traceExit(method);
    }

    @Override
    public void registerOutParameter(int markerIndex, int sqlType, String typeName) throws SQLException {
        String method = traceEntry("registerOutParameter(parameterIndex=%,d, sqlType=%s, typeName=%s)", markerIndex,
                sqlType, typeName);

        TypedValue param = registerOutParameter0(markerIndex, sqlType);
        param.typeName = typeName;

        traceExit(method);
    }

    /**
     * The metadata name lookup gives a marker index, mapped to an overall position and made
     * 0-based for direct list access. Unlike the index form, no placeholder value is bound for any
     * type code.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        String method = traceEntry("registerOutParameter(parameterName=%s, sqlType=%s)", parameterName, sqlType);
        int columnIndex = toParamIndexFromMarkerIndex(getColumnIndex(parameterName)) - 1;
        TypedValue param = parameters.get(columnIndex);
        param.type = sqlType;
        ParamInfo paramInfo = params.get(columnIndex);
        paramInfo.updateInOutType(DatabaseMetaData.procedureColumnOut);
        traceExit(method);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        String method = traceEntry("registerOutParameter(parameterName=%s, sqlType=%s, scale=%s)", parameterName,
                sqlType, scale);
        int columnIndex = toParamIndexFromMarkerIndex(getColumnIndex(parameterName)) - 1;
        TypedValue param = parameters.get(columnIndex);
        param.type = sqlType;
        param.scale = scale;

        ParamInfo paramInfo = params.get(columnIndex);
        paramInfo.updateInOutType(DatabaseMetaData.procedureColumnOut);

        traceExit(method);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        String method = traceEntry("registerOutParameter(parameterName=%s, sqlType=%s, typeName=%s)", parameterName,
                sqlType, typeName);
        int columnIndex = toParamIndexFromMarkerIndex(getColumnIndex(parameterName)) - 1;
        TypedValue param = parameters.get(columnIndex);
        param.type = sqlType;
        param.typeName = typeName;

        ParamInfo paramInfo = params.get(columnIndex);
        paramInfo.updateInOutType(DatabaseMetaData.procedureColumnOut);

        traceExit(method);
    }

    /**
     * Configures argument slot index for a bind procedure and builds its metadata entry: sets the
     * direction and type code, derives the JDBC type with a fixed length of 4, and reports scale
     * and precision as 0.
     */
    private DvParameterMetaData set(int index, String name, int mode, int db2SqlType) throws SQLException {
        params.get(index).inOutType = (byte) mode;
        TypedValue typedValue = parameters.get(index);
        typedValue.db2Type = db2SqlType;
        int scale = 0;
        int precision = 0;
        int type = Db2TypeInfo.matchDb2TypeToJdbcType(db2SqlType, 4 /*dummy value*/);
        typedValue.type = type;
        // For type code 452 a non-string value is replaced by its string form in both the
        // TypedValue and the ParamInfo, so 7 becomes "7".
        if (db2SqlType == 452 && typedValue.value != null && !(typedValue.value instanceof String)) {
            typedValue.value = "" + typedValue.value;
            params.get(index).value = typedValue.value;
        }
        String className = JdbcTypes.getColumnClassName(type);
        String typeName = Db2TypeInfo.getDb2TypeName(db2SqlType, 4 /*dummy value*/);
        int nullable = ParameterMetaData.parameterNullableUnknown;
        boolean signed = Number.class.isAssignableFrom(JdbcTypes.classFromType(type));

        return new DvParameterMetaData(name, className, nullable, signed, mode, scale, precision, type, typeName);
    }

    /**
     * Each name setter resolves the name to a metadata index and calls the index setter of the
     * same kind.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        String method = traceEntry("setAsciiStream(parameterName=%s, x=%s)", parameterName, x);
        setAsciiStream(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    /**
     * Depends on the metadata from the last prepare step: markers only after the catalog path,
     * markers named param plus position after prepareDvs, or all 16 slots for a bind procedure.
     */
    private int getColumnIndex(String parameterName) throws SQLException {
        return getParameterMetaData0().getColumnIndex(parameterName);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        String method = traceEntry("setAsciiStream(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setAsciiStream(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        String method = traceEntry("setAsciiStream(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setAsciiStream(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        String method = traceEntry("setBigDecimal(parameterName=%s, x=%s)", parameterName, x);
        setBigDecimal(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        String method = traceEntry("setBinaryStream(parameterName=%s, x=%s)", parameterName, x);
        setBinaryStream(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        String method = traceEntry("setBinaryStream(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setBinaryStream(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        String method = traceEntry("setBinaryStream(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setBinaryStream(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        String method = traceEntry("setBlob(parameterName=%s, x=%s)", parameterName, x);
        setBlob(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        String method = traceEntry("setBlob(parameterName=%s, x=%s)", parameterName, x);
        setBlob(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        String method = traceEntry("setBlob(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setBlob(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        String method = traceEntry("setBoolean(parameterName=%s, x=%s)", parameterName, x);
        setBoolean(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        String method = traceEntry("setByte(parameterName=%s, x=%s)", parameterName, x);
        setByte(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        String method = traceEntry("setBytes(parameterName=%s, x=%s)", parameterName, x);
        setBytes(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        String method = traceEntry("setCharacterStream(parameterName=%s, x=%s)", parameterName, x);
        setCharacterStream(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        String method = traceEntry("setCharacterStream(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setCharacterStream(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        String method = traceEntry("setCharacterStream(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setCharacterStream(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        String method = traceEntry("setClob(parameterName=%s, x=%s)", parameterName, x);
        setClob(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setClob(String parameterName, Reader x) throws SQLException {
        String method = traceEntry("setClob(parameterName=%s, x=%s)", parameterName, x);
        setClob(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        String method = traceEntry("setClob(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setClob(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        String method = traceEntry("setDate(parameterName=%s, x=%s)", parameterName, x);
        setDate(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        String method = traceEntry("setDate(parameterName=%s, x=%s, cal=%s)", parameterName, x, cal);
        setDate(getColumnIndex(parameterName), x, cal);
        traceExit(method);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        String method = traceEntry("setDouble(parameterName=%s, x=%s)", parameterName, x);
        setDouble(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        String method = traceEntry("setFloat(parameterName=%s, x=%s)", parameterName, x);
        setFloat(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        String method = traceEntry("setInt(parameterName=%s, x=%s)", parameterName, x);
        setInt(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        String method = traceEntry("setLong(parameterName=%s, x=%s)", parameterName, x);
        setLong(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        String method = traceEntry("setNCharacterStream(parameterName=%s, x=%s)", parameterName, x);
        setNCharacterStream(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        String method = traceEntry("setNCharacterStream(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setNCharacterStream(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException {
        String method = traceEntry("setNClob(parameterName=%s, x=%s)", parameterName, x);
        setNClob(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setNClob(String parameterName, Reader x) throws SQLException {
        String method = traceEntry("setNClob(parameterName=%s, x=%s)", parameterName, x);
        setNClob(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        String method = traceEntry("setNClob(parameterName=%s, x=%s, length=%s)", parameterName, x, length);
        setNClob(getColumnIndex(parameterName), x, length);
        traceExit(method);
    }

    @Override
    public void setNString(String parameterName, String x) throws SQLException {
        String method = traceEntry("setNString(parameterName=%s, x=%s)", parameterName, x);
        setNString(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        String method = traceEntry("setNull(parameterName=%s, sqlType=%s)", parameterName, sqlType);
        setNull(getColumnIndex(parameterName), sqlType);
        traceExit(method);
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        String method = traceEntry("setNull(parameterName=%s, sqlType=%s, typeName=%s)", parameterName, sqlType,
                typeName);
        setNull(getColumnIndex(parameterName), sqlType, typeName);
        traceExit(method);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        String method = traceEntry("setObject(parameterName=%s, x=%s)", parameterName, x);
        setObject(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        String method = traceEntry("setObject(parameterName=%s, x=%s, targetSqlType=%s)", parameterName, x,
                targetSqlType);
        setObject(getColumnIndex(parameterName), x, targetSqlType);
        traceExit(method);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        String method = traceEntry("setObject(parameterName=%s, x=%s, targetSqlType=%s, scale=%s)", parameterName, x,
                targetSqlType, scale);
        setObject(getColumnIndex(parameterName), x, targetSqlType, scale);
        traceExit(method);
    }

    /**
     * Receives a marker index and maps it to the overall position. Without catalog types the
     * caller's JDBC type replaces the inferred type code, except for VARCHAR: a marker prepareDvs
     * typed as a string takes the code fromJdbcType gives for Types.INTEGER when set with that
     * type.
     */
    @Override
    protected void setParameter(int markerIndex, Object x, int sqlType) throws SQLException {
        int overallParameterIndex = toParamIndexFromMarkerIndex(markerIndex);
        if (!isDb2()) {
            // the SQLPROCEDURECOLS check was not executed so translate JDBC to
            // its Db2Type
            if (sqlType != Types.VARCHAR) {
                TypedValue typedValue = parameters.get(overallParameterIndex - 1);
                typedValue.db2Type = Db2TypeInfo.fromJdbcType(sqlType).type;
            }
        }

        // The superclass then works by overall position, and the bound value and an In direction
        // are recorded in ParamInfo, turning a registered Out marker into InOut.
        super.setParameter(overallParameterIndex, x, sqlType);

        ParamInfo paramInfo = params.get(overallParameterIndex - 1);
        paramInfo.value = x;
        paramInfo.updateInOutType(DatabaseMetaData.procedureColumnIn);
    }

    /**
     * Binds by overall position, with no marker mapping and no type rewrite; used while preparing,
     * where indexes count every argument.
     */
    protected void setParameterInternal(int index, Object x, int sqlType) throws SQLException {
        super.setParameter(index, x, sqlType);

        ParamInfo paramInfo = params.get(index - 1);
        paramInfo.value = x;
        paramInfo.updateInOutType(DatabaseMetaData.procedureColumnIn);
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        String method = traceEntry("setRowId(parameterName=%s, x=%s)", parameterName, x);
        setRowId(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        String method = traceEntry("setShort(parameterName=%s, x=%s)", parameterName, x);
        setShort(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        String method = traceEntry("setSQLXML(parameterName=%s, x=%s)", parameterName, x);
        setSQLXML(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        String method = traceEntry("setString(parameterName=%s, x=%s)", parameterName, x);
        setString(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        String method = traceEntry("setTime(parameterName=%s, x=%s)", parameterName, x);
        setTime(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        String method = traceEntry("setTime(parameterName=%s, x=%s, cal=%s)", parameterName, x, cal);
        setTime(getColumnIndex(parameterName), x, cal);
        traceExit(method);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        String method = traceEntry("setTimestamp(parameterName=%s, x=%s)", parameterName, x);
        setTimestamp(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        String method = traceEntry("setTimestamp(parameterName=%s, x=%s, cal=%s)", parameterName, x, cal);
        setTimestamp(getColumnIndex(parameterName), x, cal);
        traceExit(method);
    }

    /**
     * Follows the same name-to-index lookup as the other name setters.
     */
    @Override
    public void setURL(String parameterName, URL x) throws SQLException {
        String method = traceEntry("setURL(parameterName=%s, x=%s)", parameterName, x);
        setURL(getColumnIndex(parameterName), x);
        traceExit(method);
    }

    /**
     * Reports on the last value read from outputsParamsResults, so it is meaningful only after a
     * getter call.
     */
    @Override
    public boolean wasNull() throws SQLException {
        String method = traceEntry("wasNull");
        boolean result = this.outputsParamsResults.wasNull();
        traceExit(method, result);
        return result;
    }
}
