/*
 * Gives JDBC access to rows that a server cursor returns in SQLDA-described buffers. The
 * constructor takes the first row data from the buffer and fails on a nonzero register 15 or on
 * missing row data; an SQL code of 100 marks the set as empty. next walks the row data, fetches
 * the next buffer through the statement when the current one reports -1, and clears the row data
 * and sets position to -1 at the end. Updatable operations build insert, update and delete text
 * from the table name parsed out of the query and run it through prepared statements on the same
 * connection; update and delete find the current row through makeWhereClause. closeImpl sends a
 * close-cursor request only while no buffer has reported that the server closed the cursor.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.ReaderInputStream;
import com.rs.dv.util.SQLExceptions;
import com.rs.jdbc.dv.cmbu.CmbuHlResultSetBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlSqldaBuffer;
import com.rs.jdbc.dv.cmbu.CmbuRowData;
import com.rs.jdbc.dv.cmbu.SqldaBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DvCmbuResultSet extends DvAbstractResultSet {

  /**
   * Holds what makeWhereClause produces: the table name as written in the query, the 1-based
   * column indexes used in the where clause, and the clause text, which starts with " where ".
   */
  private class MakeWhereClauseResult {
    String tableName;
    Set<Integer> whereSet;
    StringBuilder sbWhere;
  }

  /**
   * Parses the text after the first "from": group 1 is the whole name, group 3 is the part before
   * a dot and group 4 is the part after it. For "select a from lib.tab where x=1" the groups are
   * "lib.tab", "lib" and "tab"; for "select * from tab" group 3 is null.
   */
  private static final Pattern tableNamePattern = Pattern.compile("select.+?from\\s+(((.*?)\\.)?(.*?))(\\s+.*)*$", Pattern.CASE_INSENSITIVE);
  /**
   * Starts at 1 for the buffer passed to the constructor and grows by one on each fetch from the
   * server; it appears only in log and error text.
   */
  private int bufferReadCount = 1;
  private final AtomicBoolean cursorClosedByServer = new AtomicBoolean();
  final Set<String> debugAffectedWhereColumns = new HashSet<>();
  private CmbuHlSqldaBuffer hlSqldaBuffer;
  private final int mapReduceClientCount;
  private final int mapReduceClientNumber;
  private boolean onInsertRow = false;
  /**
   * Sized to the connection's maximum buffer size and offered to the buffer as reusable storage
   * when the row data cache is on; getRowData replaces it with the bytes the new row data holds.
   */
  protected byte[] resultRowsBytes;
  protected CmbuRowData rowData;
  private final String sql;
  /**
   * Set from rowData.next(): 100 means no more rows and -1 means the current buffer is used up. It
   * is set to -1 when in-memory values run out and to 0 by resetPosition.
   */
  private volatile int sqlCode;
  private SqldaBuffer sqldaBuffer;
  /**
   * Fixed at construction from the first buffer's SQL code, so later fetches do not change it.
   */
  private final boolean isEmpty;

  public DvCmbuResultSet(DvStatement dvStatement, CmbuHlSqldaBuffer hlSqldaBuffer, String sql, int mapReduceClientNumber, int mapReduceClientCount, boolean useRowDataCache) throws SQLException, IOException {
    super(dvStatement);
    this.mapReduceClientNumber = mapReduceClientNumber;
    this.mapReduceClientCount = mapReduceClientCount;
    // Allocated before getRowData is called, because getRowData passes this array as the cache.
    this.resultRowsBytes = new byte[dvStatement.getDvConnection().getMaximumBufferSize()];
    this.sql = sql;
    this.hlSqldaBuffer = hlSqldaBuffer;
    this.cursorClosedByServer(getClass().getSimpleName()+"()", hlSqldaBuffer.isInternalCloseCursorExecuted());
    traceDescription(DvMarkers.BUFFER_DESCRIPTION, hlSqldaBuffer, "%s Building result set: ", getSimpleString());

    // A nonzero register 15 is treated as a server failure, and the registers and the first
    // message go into the exception text.
    if(hlSqldaBuffer.getRegister15() != 0)   throw throwingSQLException("register0: %s, register15: %s, msg: %s", hlSqldaBuffer.getRegister0(), hlSqldaBuffer.getRegister15(), hlSqldaBuffer.getFirstMessage());

    sqldaBuffer = hlSqldaBuffer.getSqldaBuffer();
    if (sqldaBuffer != null) {
      this.rowData = this.getRowData(hlSqldaBuffer, dvStatement.getDvConnection(), useRowDataCache);
    }
    // Thrown both when the buffer has no SQLDA and when it has one but yields no row data.
    if(null == rowData)   throw throwingSQLException("No ResultSet was returned");
    this.sqlCode = rowData.getSqlCode();
    this.isEmpty = 100 == sqlCode;
  }

  @Override
  protected void cancelRowUpdates0() throws SQLException {
    // Drops pending column values only; nothing is sent to the server.
    newValues.clear();
  }

  @Override
  protected void closeImpl() throws SQLException {
    super.closeImpl();
    // Sending a close for a cursor the server has already closed is skipped.
    if(!isCursorClosedByServer()) {
      getDvStatement().sendCloseCursor(this);
    }
  }

  private void cursorClosedByServer(String logPrefix, boolean resultSetValue) {
    // compareAndSet(false, value) lets the flag go from false to true but never back, so a later
    // buffer reporting false leaves an earlier true in place.
    this.cursorClosedByServer.compareAndSet(false, resultSetValue);
    debug("%s → %s.cursorClosedByServer(%s), bufferReadCount=%,d, rows=%,d → %s", logPrefix, getSimpleString(), resultSetValue, bufferReadCount, rowCount, cursorClosedByServer);
  }

  @Override
  protected void deleteRow0() throws SQLException {
    // With no current row there is nothing to delete: position 0 is before the first row, -1 is
    // after the end (set by next), and a null rowData also means the end.
    if(rowData == null || position == 0 || position == -1) {
      return;
    }
    if(onInsertRow) {
      throw throwing(makeOnInsertRowException());
    }
    MakeWhereClauseResult whereResult = makeWhereClause();
    StringBuilder sbDelete = new StringBuilder();
    sbDelete.append("delete from ");
    sbDelete.append(whereResult.tableName);
    sbDelete.append(" ");
    sbDelete.append(whereResult.sbWhere);
    debug("deleteSql: %s", sbDelete);
    // Only non-null values are bound, because makeWhereClause wrote "is null" without a
    // placeholder for null columns. Binding relies on iterating the same unmodified HashSet in the
    // same order as when the clause text was built.
    try(PreparedStatement stmt = getStatement().getConnection().prepareStatement(sbDelete.toString())) {
      int i = 1;
      for (Integer j : whereResult.whereSet) {
        Object val = getObject(j);
        if(val != null) {
          stmt.setObject(i++, val);
        }
      }
      int updateCount = stmt.executeUpdate();
      // Zero affected rows is reported with the statement text and its values spliced in for
      // reading.
      if(updateCount == 0) {
        List<String> paramsList = new ArrayList<>();
        for (Integer j : whereResult.whereSet) {
          Object val = getObject(j);
          if (val != null) {
            paramsList.add(stringifyObject(val));
          }
        }
        String dbgSql = makeDebugSqlString(sbDelete.toString(), paramsList);
        throw throwingSQLException("Failed to delete current row using the following query : \"%s\"", dbgSql);
      }
    }
  }

  @Override
  protected void describeFields(StringBuilder sb) throws SQLException {
    super.describeFields(sb);
    describeInstanceVariable(sb, "mapReduceClientCount", mapReduceClientCount);
    describeInstanceVariable(sb, "mapReduceClientNumber", mapReduceClientNumber);
    describeInstanceVariable(sb, "sql", sql);
    describeInstanceVariable(sb, "hl", hlSqldaBuffer.getSimpleString());
    hlSqldaBuffer.describe(sb);
    if (rowData != null) {
      describeInstanceVariable(sb, "rowData", rowData.getSimpleString());
      rowData.describe(sb);
    }
    describeInstanceVariable(sb, "sqldaBuffer", sqldaBuffer.getSimpleString());
    sqldaBuffer.describe(sb);
  }

  @Override
  protected InputStream getBinaryInputStream(int columnIndex) throws SQLException {
    try {
      // The column is read through rowData with the statement's maximum field size passed as a
      // cap; a short buffer surfaces as an SQLException that describes this result set.
      final InputStream value = rowData.getBinaryInputStreamMax(jdbcToArrayIndex(columnIndex), getDvStatement().getMaxFieldSize0());
      return setWasNull(value);
    } catch (final BufferUnderflowException e) {
      throw throwingSQLException(e, "BufferUnderflowException getting string at column %,d for %s", columnIndex, describe());
    }
  }

  int getBufferReadCount() {
    return bufferReadCount;
  }
  
  @Override
  protected byte[] getBytes0(int columnIndex) throws SQLException {
    try {
      byte[] value = rowData.getBytesMax(jdbcToArrayIndex(columnIndex), getDvStatement().getMaxFieldSize0());
      return setWasNull(value);
    } catch (final BufferUnderflowException e) {
      throw throwingSQLException(e, "BufferUnderflowException getting string at column %,d for %s", columnIndex, describe());
    }
  }
  
  @Override
  protected synchronized DvResultSetMetaData getDvResultSetMetaData() throws SQLException {
    // Built once from the SQLDA column descriptions and then reused; getMoreResults sets it back
    // to null so that the next call rebuilds it for the new columns.
    if (resultSetMetaData == null) {
      if (sqldaBuffer == null)   throw throwingSQLException("Cannot get Metadata from SQLDA buffer");
      resultSetMetaData = new DvResultSetMetaData(this, sqldaBuffer.toColumnMetaDataArray());
    }
    return resultSetMetaData;
  }

  CmbuHlSqldaBuffer getHlSqldaBuffer() {
    return hlSqldaBuffer;
  }

  @Override
  InputStream getInputStream(int columnIndex, CharsetProxy charset) throws SQLException {
    try {
      final Reader readerMax = getReader(columnIndex);
      // A null reader gives a null stream; otherwise the characters are re-encoded with the
      // caller's charset as the stream is read.
      final InputStream value = readerMax == null ? null : new ReaderInputStream(readerMax, charset.getCharset());
      return setWasNull(value);
    } catch (final BufferUnderflowException e) {
      throw throwingSQLException(e, "BufferUnderflowException getting string at column %,d for %s", columnIndex, describe());
    }
  }

  int getMapReduceClientCount() {
    return mapReduceClientCount;
  }

  int getMapReduceClientNumber() {
    return mapReduceClientNumber;
  }

  @Override
  protected boolean getMoreResults() throws SQLException {
    // Switches this object in place to the next result set held by the buffer chain, with the row
    // cache on, and drops the cached metadata so it matches the new SQLDA.
    if(!this.hlSqldaBuffer.hasMoreResultSets())  return false;
    try {
      this.hlSqldaBuffer = this.hlSqldaBuffer.getNextResultSet();
      this.sqldaBuffer = this.hlSqldaBuffer.getSqldaBuffer();
      if(null == sqldaBuffer)   throw throwingSQLException("No ResultSet was returned");
      this.rowData = this.getRowData(this.hlSqldaBuffer, getDvConnection(), true);
      this.resultSetMetaData = null;
      return true;
    } catch (IOException e) {
      throw throwingSQLException("No ResultSet was returned", e);
    }
  }

  @Override
  Object getObject0(int columnIndex) throws SQLException {
      // Reading after next has reached the end fails here, because next sets rowData to null.
      if(rowData == null)   throw throwingSQLDataException("No data");
      final Object value = rowData.getObjectMax(jdbcToArrayIndex(columnIndex), getDvStatement().getMaxFieldSize0());
      return setWasNull(value);
  }

  @Override
  Reader getReader(int columnIndex) throws SQLException {
    try {
      Reader value = rowData.getReaderMax(jdbcToArrayIndex(columnIndex), getDvStatement().getMaxFieldSize0());
      return setWasNull(value);
    } catch (BufferUnderflowException e) {
      throw throwingSQLException(e, "BufferUnderflowException getting string at column %,d for %s", columnIndex, describe());
    }
  }

  CmbuRowData getRowData() {
    return rowData;
  }

  private CmbuRowData getRowData(CmbuHlSqldaBuffer hlSqldaBufferArg, DvConnection<?> dvConn, boolean useRowDataCache) throws IOException, SQLException {
    // Passing null turns off reuse of resultRowsBytes. When no row data comes back, null is
    // returned and the cached array is kept.
    CmbuRowData newRowData = hlSqldaBufferArg.getRowData(useRowDataCache ? resultRowsBytes : null);
    if(newRowData == null)   return null;
    resultRowsBytes = newRowData.getBytes();
    return newRowData;
  }

  String getSql() {
    return sql;
  }

  int getSqlCode() {
    return sqlCode;
  }

  SqldaBuffer getSqldaBuffer() {
    return sqldaBuffer;
  }

  @Override
  String getString0(int columnIndex) throws SQLException {
    try {
      final String value = rowData.getStringMax(jdbcToArrayIndex(columnIndex), getDvStatement().getMaxFieldSize0());
      return setWasNull(value);
    } catch (final BufferUnderflowException e) {
      throw throwingSQLException(e, "BufferUnderflowException getting string at column %,d for %s", columnIndex, describe());
    }
  }

  @Override
  protected void insertRow0() throws SQLException {
    // With no pending values an insert does nothing. Otherwise the finally block clears newValues
    // whether the insert succeeds or throws.
    if(newValues.isEmpty()) {
      return;
    }
    try {
      if(!onInsertRow) {
        throw throwing(makeOnInsertRowException());
      }
      // Group 1 keeps any schema prefix, so the insert targets the same qualified name the query
      // used.
      Matcher m = tableNamePattern.matcher(sql);
      if(!m.find()) {
        throw throwing(makeNameOfTableException());
      }
      DvResultSetMetaData metadata = getDvResultSetMetaData();
      String tableName = m.group(1);
      StringBuilder sbInsert = new StringBuilder();
      sbInsert.append("insert into ");
      sbInsert.append(tableName);
      sbInsert.append(" (");
      int i = 0;
      // The column list and the later binding both iterate newValues.entrySet(), so the nth column
      // gets the nth value. For pending values on NAME and QTY this builds "insert into lib.tab
      // (NAME, QTY ) values (?, ? )".
      for(Map.Entry<Integer, Object> e : newValues.entrySet()) {
        String colName = metadata.getColumnName(e.getKey());
        if(i > 0) {
          sbInsert.append(", ");
        }
        sbInsert.append(colName);
        ++i;
      }
      sbInsert.append(" )");
      sbInsert.append(" values (");
      for(i = 0; i < newValues.size(); ++i) {
        if(i > 0) {
          sbInsert.append(", ");
        }
        sbInsert.append("?");
      }
      sbInsert.append(" )");
      debug("insertSql: %s", sbInsert);
      try(PreparedStatement stmt = getStatement().getConnection().prepareStatement(sbInsert.toString())) {
        i = 1;
        for(Map.Entry<Integer, Object> e : newValues.entrySet()) {
          stmt.setObject(i++, e.getValue());
        }
        int updateCount = stmt.executeUpdate();
        if(updateCount == 0) {
          List<String> paramsList = new ArrayList<>();
          for(Map.Entry<Integer, Object> e : newValues.entrySet()) {
            paramsList.add(stringifyObject(e.getValue()));
          }
          String dbgSql = makeDebugSqlString(sbInsert.toString(), paramsList);
          throw throwingSQLException("Failed to insert a new row using the following query : \"%s\"", dbgSql);
        }
      }
    } finally {
      newValues.clear();
    }
  }

  protected boolean isCursorClosedByServer() {
    return cursorClosedByServer.get();
  }

  @Override
  boolean isEmpty() {
    return isEmpty;
  }

  private String makeDebugSqlString(String sqlStr, List<String> paramsList) {
    // Each "?" becomes '%s' and is filled in order: "a = ? and b = ?" with ["1","x"] gives "a =
    // '1' and b = 'x'". The result is for messages only and is never executed.
    String dbgSqlFmt = sqlStr.replace("?", "'%s'");
    return String.format(dbgSqlFmt, paramsList.toArray());
  }

  SQLException makeNameOfTableException() {
    return SQLExceptions.wrap("Cannot determine name of a table from the query of the resultset");
  }

  SQLException makeOnInsertRowException() {
    // The onInsertRow flag chooses between the two wordings, so the same factory serves the insert
    // path and the update and delete paths.
    return SQLExceptions.wrap("Current cursor position is %s on the insert row", (onInsertRow ? "" : "not"));
  }

  private MakeWhereClauseResult makeWhereClause() throws SQLException {
    MakeWhereClauseResult result = new MakeWhereClauseResult();
    assert(rowData != null && position != 0 && position != -1);
    Matcher m = tableNamePattern.matcher(sql);
    if(!m.find()) {
      throw throwing(makeNameOfTableException());
    }
    DvResultSetMetaData metadata = getDvResultSetMetaData();
    String tableName = result.tableName = m.group(1);
    String schemaName = m.group(3);
    String tableNameNoSchema = m.group(4);
    Set<String> idColumns = new HashSet<>();
    StringBuilder sbWhere = result.sbWhere = new StringBuilder();
    sbWhere.append(" where ");
    if (idColumns.isEmpty()) {
      // The best row identifier is looked up with a null catalog, the schema from group 3 (null
      // when the name is unqualified), scope 0 and no nullable columns; its COLUMN_NAME values are
      // collected.
      try (ResultSet rs = getStatement().getConnection().getMetaData().getBestRowIdentifier(null, schemaName, tableNameNoSchema, 0, false)) {
        while (rs.next()) {
          idColumns.add(rs.getString("COLUMN_NAME"));
        }
      }
    }
    boolean hasIdColumn = false;
    Set<Integer> whereSet = result.whereSet = new HashSet<>();
    // At the first result column that belongs to the identifier, the loop checks whether every
    // identifier column is present. If so, whereSet becomes exactly those columns and the loop
    // stops; if not, that column goes through the type rules like any other. For columns ID, NAME
    // and PRICE (DOUBLE) with identifier {ID}, the result is {1}. With no identifier, ID and NAME
    // are added, and PRICE is added only when its value is null.
    for(int i = 1; i <= metadata.getColumnCount(); ++i) {
      if(idColumns.contains(metadata.getColumnName(i))) {
        // Use the best row identifier if all of its columns are in the resultset metadata
        boolean containsAllIds = true;
        for (String idCol : idColumns) {
          boolean found = false;
          for(int j = 1; j <= metadata.getColumnCount(); ++j) {
            if(idCol.equals(metadata.getColumnName(j))) {
              found = true;
              break;
            }
          }
          if(!found) {
            containsAllIds = false; // the best row identifier doesn't match a column in the resultset
            break;
          }
        }
        if (containsAllIds) {
          whereSet.clear();
          for (String idCol : idColumns) {
            int id = metadata.getColumnIndex(idCol);
            whereSet.add(id);
          }
          hasIdColumn = true;
          break;
        }
      }
      // Null values of the listed types fall through to default and are added, so they still take
      // part as "is null".
      switch(metadata.getColumnType(i)) {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.BLOB:
        case Types.CLOB:
        case Types.SQLXML:
        case Types.NCLOB:
          // non-null binary, LOB, XML and floating-point values are left out of the where clause
          Object val = getObject(i);
          if(val != null) {
            continue;
          }
        default:
          whereSet.add(i);
      }
    }
    // A non-null column gets "= ?" and a null one gets "is null", so there is one placeholder for
    // each non-null column. With whereSet {1,2} and a null NAME the text is " where ID = ? and
    // NAME is null".
    debugAffectedWhereColumns.clear();
    int i = 0;
    for(Integer j : whereSet) {
      String colName = metadata.getColumnName(j);
      debugAffectedWhereColumns.add(colName);
      if(i > 0) {
        sbWhere.append(" and ");
      }
      sbWhere.append(colName);
      Object val = getObject(j);
      if(val != null) {
        sbWhere.append(" = ?");
      } else {
        sbWhere.append(" is null");
      }
      ++i;
    }
    // Without an identifier, a count(*) with the same clause confirms that exactly one row
    // matches. Zero or several matches throw, so an update or delete never runs against an
    // ambiguous row.
    if(!hasIdColumn) {
      String selectSql = "select count(*) from " + tableName + sbWhere;
      debug("selectSql: %s", selectSql);
      int count = -1;
      try(PreparedStatement stmt = getStatement().getConnection().prepareStatement(selectSql)) {
        i = 1;
        for(Integer j : whereSet) {
          Object val = getObject(j);
          if(val != null) {
            stmt.setObject(i++, val);
          }
        }
        try(ResultSet rs = stmt.executeQuery()) {
          rs.next();
          count = rs.getInt(1);
        }
      }
      if(count <= 0 || count > 1) {
        List<String> paramsList = new ArrayList<>();
        for(Integer j : whereSet) {
          Object val = getObject(j);
          if(val != null) {
            paramsList.add(stringifyObject(val));
          }
        }
        String dbgSql = makeDebugSqlString(selectSql, paramsList);
        if(count == 0) {
          throw throwingSQLException("Test select query returned no any rows : \"%s\"", dbgSql);
        } else if(count > 1) {
          throw throwingSQLException("Test select query returned more than 1 row : \"%s\"", dbgSql);
        }
      }
    }
    return result;
  }

  @Override
  protected void moveToCurrentRow0() throws SQLException {
    // onInsertRow is only read by the insert, update and delete paths; it does not move position.
    onInsertRow = false;
  }

  @Override
  protected void moveToInsertRow0() throws SQLException {
    onInsertRow = true;
  }

  @Override
  protected boolean next(DvConnection<?> dvConn) throws SQLException {
    try {
        // After the end, or once the max-rows limit is reached, next keeps returning false without
        // touching the server.
        if(hasMaxRows() || rowData == null)   return false;
        // In-memory values are walked by valuesPosition instead of the buffer, and running out
        // sets sqlCode to -1.
        if(useValues) {
            ++rowCount;
            ++valuesPosition;
            final boolean more = valuesPosition < valuesSize;
            if(!more)   sqlCode = -1;
            return more;
        }
        ++position;
        // A -1 from rowData means this buffer is used up. More rows are fetched unless no
        // connection is given, and a null rowData after the fetch is treated as code 100.
        sqlCode = rowData.next();
        if(sqlCode == -1) {
            if(dvConn == null)   return false;
            try {
                requestMoreRows(dvConn);
                sqlCode = (rowData == null) ? 100 : rowData.next();
            } catch (IOException e) {
                throw throwingSQLException(e, "requestMoreRows");
            }
        }
        final boolean hasNext = (sqlCode != 100);
        if(hasNext) {
            ++rowCount;
            if(hasMaxRows()) {
            }
        } else {
          // Clearing rowData and setting position to -1 makes later calls to next, getObject0,
          // updateRow0 and deleteRow0 see that there is no current row.
          rowData = null;
          position = -1;
        }
        return hasNext;
    } catch(Exception e) {
        // Any failure, including one from the server fetch, is rethrown with the position and
        // buffer number.
        throw throwingSQLException(e, "%s getting next row %,d in buffer #%,d for %s", e.getClass().getName(), position, bufferReadCount, "next()");
    }
  }

  void requestMoreRows(DvConnection<?> dvConn) throws SQLException, IOException {
    final String method = traceEntry("requestMoreRows(dvConn=%s)", dvConn);
    // The current SQLDA is passed into wrap with the response, so the new buffer is read with the
    // existing column descriptions.
    final SqldaBuffer sqldaSave = hlSqldaBuffer.getSqldaBuffer();
    final ByteBuffer responseByteBuffer = getDvStatement().requestMoreRows(dvConn);
    ++bufferReadCount;
    hlSqldaBuffer = CmbuHlResultSetBuffer.wrap(responseByteBuffer, sqldaSave, hlSqldaBuffer.getCharacterConversion(), dvConn.getServerCompressionType(), getDvConnection().doesServerHaveCcsid1208BugFix());
    traceDescription(DvMarkers.BUFFER_DESCRIPTION, hlSqldaBuffer, "%s ResultSet %,d for more rows: ", getSimpleString(), bufferReadCount);
    this.cursorClosedByServer("requestMoreRows()", hlSqldaBuffer.isInternalCloseCursorExecuted());
    // Replaces rowData, possibly with null, which next treats as the end.
    rowData = getRowData(hlSqldaBuffer, dvConn, true);
    traceExit(method);
  }

  /**
   * Performs the same fetch as requestMoreRows but returns a new result set on the same statement
   * and SQL. Only this object's bufferReadCount and cursor-closed flag change.
   */
  DvCmbuResultSet requestNextResultSet(DvConnection<?> dvConn) throws SQLException, IOException {
    final String method = traceEntry("nextResultSet(dvConn=%s)", dvConn);
    final SqldaBuffer sqldaSave = hlSqldaBuffer.getSqldaBuffer();
    DvStatement dvStatement = getDvStatement();
    final ByteBuffer responseByteBuffer = dvStatement.requestMoreRows(dvConn);
    ++bufferReadCount;
    CmbuHlResultSetBuffer nextHlSqldaBuffer = CmbuHlResultSetBuffer.wrap(responseByteBuffer, sqldaSave, hlSqldaBuffer.getCharacterConversion(), dvConn.getServerCompressionType(), getDvConnection().doesServerHaveCcsid1208BugFix());
    traceDescription(DvMarkers.BUFFER_DESCRIPTION, nextHlSqldaBuffer, "%s ResultSet %,d for more rows: ", getSimpleString(), bufferReadCount);
    this.cursorClosedByServer("requestNextResultSet()", nextHlSqldaBuffer.isInternalCloseCursorExecuted());
    DvCmbuResultSet dvCmbuResultSet = new DvCmbuResultSet(dvStatement, nextHlSqldaBuffer, getSql(), getMapReduceClientNumber(), getMapReduceClientCount(), true);
    return traceExit(method, dvCmbuResultSet);
  }

  @Override
  void resetPosition() {
    super.resetPosition();
    // Clears the leftover end or exhausted code along with the inherited position state.
    sqlCode = 0;
  }

  String stringifyObject(Object obj) {
    // Values longer than 50 characters are cut to 50 and get "...", so a 60-character value
    // becomes 53 characters; null becomes "null".
    String ret = String.valueOf(obj);
    if(ret.length() > 50) {
      ret = ret.substring(0, 50) + "...";
    }
    return ret;
  }

  @Override
  protected void updateRow0() throws SQLException {
    if(newValues.isEmpty()) {
      return;
    }
    try {
      // With no current row nothing is sent, and the finally block still discards the pending
      // values.
      if(rowData == null || position == 0 || position == -1) {
        return;
      }
      if(onInsertRow) {
        throw throwing(makeOnInsertRowException());
      }
      MakeWhereClauseResult whereResult = makeWhereClause();
      DvResultSetMetaData metadata = getDvResultSetMetaData();
      StringBuilder sbUpdate = new StringBuilder();
      sbUpdate.append("update ");
      sbUpdate.append(whereResult.tableName);
      sbUpdate.append(" set ");
      int i = 0;
      for(Map.Entry<Integer, Object> e : newValues.entrySet()) {
        String colName = metadata.getColumnName(e.getKey());
        if(i > 0) {
          sbUpdate.append(", ");
        }
        sbUpdate.append(colName);
        sbUpdate.append(" = ?");
        ++i;
      }
      sbUpdate.append(whereResult.sbWhere);
      debug("updateSql: %s", sbUpdate);
      // SET values are bound first and the non-null where values after them, matching the
      // placeholder order. With a pending NAME and identifier ID the text is "update lib.tab set
      // NAME = ? where ID = ?".
      try(PreparedStatement stmt = getStatement().getConnection().prepareStatement(sbUpdate.toString())) {
        i = 1;
        for(Map.Entry<Integer, Object> e : newValues.entrySet()) {
          stmt.setObject(i++, e.getValue());
        }
        for(Integer j : whereResult.whereSet) {
          Object val = getObject(j);
          if(val != null) {
            stmt.setObject(i++, val);
          }
        }
        int updateCount = stmt.executeUpdate();
        if(updateCount == 0) {
          List<String> paramsList = new ArrayList<>();
          for(Map.Entry<Integer, Object> e : newValues.entrySet()) {
            paramsList.add(stringifyObject(e.getValue()));
          }
          for(Integer j : whereResult.whereSet) {
            Object val = getObject(j);
            if(val != null) {
              paramsList.add(stringifyObject(val));
            }
          }
          String dbgSql = makeDebugSqlString(sbUpdate.toString(), paramsList);
          throw throwingSQLException("Failed to update current row using the following query : \"%s\"", dbgSql);
        }
      }
    } finally {
      newValues.clear();
    }
  }
}
