/*
 * Exposes JDBC result set metadata over a fixed array of column descriptions, where column n
 * (1-based) is array entry n-1. Most getters trace entry, range-check the column through
 * getColumnMetaData, read one field of that column's DvColumnMetaData and trace the result.
 * getPrecision and getScale choose their answer by the column's JDBC type rather than always
 * reading the stored value. getColumnIndex resolves a name to a position through a map built on
 * its first call and kept in the nameToIndexMap field, which equals and hashCode also compare.
 */
package com.rs.jdbc.dv;

import com.rs.jdbc.dv.drda.Db2TypeInfo;

import java.sql.ResultSetMetaData;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implement ResultSetMetaData. To support a DvResultSet.
 * 
 */
public final class DvResultSetMetaData extends DvChildObject<DvAbstractResultSet> implements ResultSetMetaData {

  // Lazily built map from lower-case column names to column indexes
  private Map<String, Integer> nameToIndexMap;

  // Column meta information
  private final DvColumnMetaData[] dvColumnMetaData;


  /**
   * Construct a ResultSetMetaData with the given column meta information
   * @param dvResultSet
   * @param dvColumnMetaData
   */
  public DvResultSetMetaData(DvAbstractResultSet dvResultSet, DvColumnMetaData... dvColumnMetaData) {
    super(dvResultSet);
    // A null varargs array is replaced by an empty one, so getColumnCount returns 0 instead of
    // throwing NullPointerException.
    this.dvColumnMetaData = dvColumnMetaData == null ? new DvColumnMetaData[0] : dvColumnMetaData;
  }

  /**
   * Construct a ResultSetMetaData with the given column meta information
   * @param dvPreparedStatement
   * @param dvColumnMetaData
   */
  public DvResultSetMetaData(DvPreparedStatement dvPreparedStatement, DvColumnMetaData... dvColumnMetaData) {
    // The statement argument is not stored and the parent passed up is null, so metadata made here
    // is not tied to any result set.
    super(null);
    this.dvColumnMetaData = dvColumnMetaData == null ? new DvColumnMetaData[0] : dvColumnMetaData;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    DvResultSetMetaData other = (DvResultSetMetaData) obj;
    // Columns are compared element by element with their own equals. The lazily built name map is
    // compared too, so two objects over equal columns are unequal when only one of them has had
    // getColumnIndex called.
    if (!Arrays.equals(dvColumnMetaData, other.dvColumnMetaData)) {
      return false;
    }
    if (nameToIndexMap == null) {
      if (other.nameToIndexMap != null) {
        return false;
      }
    } else if (!nameToIndexMap.equals(other.nameToIndexMap)) {
      return false;
    }
    return true;
  }
  @Override
  public String getCatalogName(int column) throws SQLException {
    String method = traceEntry("getCatalogName(column=%,d)", column);
    String result = getColumnMetaData(column).getCatalogName();
    traceExit(method, result);
    return result;
  }
  @Override
  public String getColumnClassName(int column) throws SQLException {
    String method = traceEntry("getColumnClassName(column=%,d)", column);
    String result = getColumnMetaData(column).getColumnClassName();
    traceExit(method, result);
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.sql.ResultSetMetaData#getColumnCount()
   */
  @Override
  public int getColumnCount() {
    // Unlike the other getters, this one neither traces nor range-checks, and it never throws.
    return this.dvColumnMetaData.length;
  }

  @Override
  public int getColumnDisplaySize(int column) throws SQLException {
    String method = traceEntry("getColumnDisplaySize(column=%,d)", column);
    int result = getColumnMetaData(column).getColumnDisplaySize();
    traceExit(method, result);
    return result;
  }

  /**
   * @param columnLabel
   * @return the column index for the given column label
   * @throws SQLException if no column matches the label
   */
  public int getColumnIndex(String columnLabel) throws SQLException {
    // The map is built only on the first call, from column names (not labels), each lower-cased
    // with Locale.ROOT so that matching ignores case and does not depend on the default locale. If
    // two names differ only in case, the later column wins: "Id" at 1 and "ID" at 3 both become
    // "id", which maps to 3.
    if (nameToIndexMap == null) {
      int columnCount = getColumnCount();
      nameToIndexMap = new HashMap<>(columnCount);
      for (int index = 1; index <= columnCount; index++) {
        String columnName = getColumnName(index);
        nameToIndexMap.put(columnName.toLowerCase(Locale.ROOT), index);
      }
    }
    // The label is lower-cased the same way, so "ID", "id" and "Id" all find the same column; a
    // null label throws NullPointerException here.
    Integer index = nameToIndexMap.get(columnLabel.toLowerCase(Locale.ROOT));
    if (index == null) {
      throw throwingSQLException("No column labeled \"%s\" in this result set", columnLabel);
    }
    return index.intValue();
  }

  /**
   * Get the column label.
   *
   * @param column the column index
   */
  @Override
  public String getColumnLabel(int column) throws SQLException {
    String method = traceEntry("getColumnLabel(column=%,d)", column);
    String result = getColumnMetaData(column).getColumnLabel();
    traceExit(method, result);
    return result;
  }

  private DvColumnMetaData getColumnMetaData(int column) throws SQLDataException {
    // The range check runs before the array read, so an out-of-range column is reported through
    // Checker.checkColumnRange as a SQLDataException rather than by the array.
    Checker.checkColumnRange(column, this.dvColumnMetaData.length);
    return getColumnMetaDataUnsafe(column);
  }

  /**
   * NOTE: this method does NOT check the columns' range
   * @param column
   * @return the underlying {@link DvColumnMetaData} for the given column
   */
  DvColumnMetaData getColumnMetaDataUnsafe(int column) {
    // Column numbers are 1-based, so column 1 reads entry 0; without a prior check, 0 or a number
    // above the count raises ArrayIndexOutOfBoundsException.
    return this.dvColumnMetaData[column - 1];
  }

  /**
   * Get the column name.
   *
   * @param column the column index
   */
  @Override
  public String getColumnName(int column) throws SQLException {
    String method = traceEntry("getColumnName(column=%,d)", column);
    String result = getColumnMetaData(column).getColumnName();
    traceExit(method, result);
    return result;
  }

  @Override
  public int getColumnType(int column) throws SQLException {
    String method = traceEntry("getColumnType(column=%,d)", column);
    int result = getColumnMetaData(column).getColumnType();
    traceExit(method, result);
    return result;
  }

  @Override
  public String getColumnTypeName(int column) throws SQLException {
    String method = traceEntry("getColumnTypeName(column=%,d)", column);
    String result = getColumnMetaData(column).getColumnTypeName();
    traceExit(method, result);
    return result;
  }

  @Override
  public int getPrecision(int column) throws SQLException {
    String method = traceEntry("getPrecision(column=%,d)", column);
    DvColumnMetaData columnMetaData = getColumnMetaData(column);
    int sqlType = columnMetaData.getColumnType();
    int result = 0;
    // Precision depends on the JDBC type. The integer and floating types get fixed digit counts:
    // BIGINT 19 (the digit count of the largest long), INTEGER 10 and SMALLINT 5. Character and
    // text LOB types use the display size. Binary, NUMERIC/DECIMAL and timestamp types use the
    // stored precision. For example, a VARCHAR column with display size 50 reports 50, whatever
    // its stored precision.
    switch (sqlType) {
      case Types.ROWID:
        result = 40;
        break;
      case Types.BIGINT:
        result = 19;
        break;
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.BLOB:
        result = columnMetaData.getPrecision();
        break;
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.CLOB:
      case Types.SQLXML:
      case Types.NCLOB:
        result = columnMetaData.getColumnDisplaySize();
        break;
      case Types.NUMERIC:
      case Types.DECIMAL:
        result = columnMetaData.getPrecision();
        break;
      case Types.INTEGER:
        result = 10;
        break;
      case Types.SMALLINT:
        result = 5;
        break;
      case Types.FLOAT:
      case Types.DOUBLE:
        return 15;
      case Types.REAL:
        result = 7;
        break;
      case Types.BOOLEAN:
        result = 1;
        break;
      case Types.DATE:
      case Types.TIME:
        // DATE and TIME take the fixed type size that Db2TypeInfo records for the matching JDBC
        // type.
        result = Db2TypeInfo.fromJdbcType(sqlType).typeSize;
        break;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        result = columnMetaData.getPrecision();
        break;
      default:
        throwingSQLException("Unknown column type %s", sqlType);
        break;
    }
    traceExit(method, result);
    return result;
  }

  public DvAbstractResultSet getResultSet() {
    return getParent();
  }

  @Override
  public int getScale(int column) throws SQLException {
    String method = traceEntry("getScale(column=%,d)", column);
    DvColumnMetaData columnMetaData = getColumnMetaData(column);
    int sqlType = columnMetaData.getColumnType();
    int result = 0;
    // Only NUMERIC, DECIMAL and the timestamp types report their stored scale; every other type
    // reports 0, so an INTEGER column gives 0 even if its metadata holds a nonzero scale.
    switch (sqlType) {
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        result = columnMetaData.getScale();
        break;
      default:
        result = 0;
        break;
    }
    traceExit(method, result);
    return result;
  }

  @Override
  public String getSchemaName(int column) throws SQLException {
    String method = traceEntry("getSchemaName(column=%,d)", column);
    String result = getColumnMetaData(column).getSchemaName();
    traceExit(method, result);
    return result;
  }

  @Override
  public String getTableName(int column) throws SQLException {
    String method = traceEntry("getTableName(column=%,d)", column);
    String result = getColumnMetaData(column).getTableName();
    traceExit(method, result);
    return result;
  }

  @Override
  public int hashCode() {
    // Combines the same two fields that equals compares, so equal objects hash alike; building the
    // name map changes the hash.
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(dvColumnMetaData);
    result = prime * result + ((nameToIndexMap == null) ? 0 : nameToIndexMap.hashCode());
    return result;
  }

  @Override
  public boolean isAutoIncrement(int column) throws SQLException {
    String method = traceEntry("isAutoIncrement(column=%,d)", column);
    boolean result = getColumnMetaData(column).isAutoIncrement();
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isCaseSensitive(int column) throws SQLException {
    String method = traceEntry("isCaseSensitive(column=%,d)", column);
    boolean result = getColumnMetaData(column).isCaseSensitive();
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isCurrency(int column) throws SQLException {
    String method = traceEntry("isCurrency(column=%,d)", column);
    boolean result = getColumnMetaData(column).isCurrency();
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isDefinitelyWritable(int column) throws SQLException {
    String method = traceEntry("isDefinitelyWritable(column=%,d)", column);
    boolean result = getColumnMetaData(column).isDefinitelyWritable();
    traceExit(method, result);
    return result;
  }

  @Override
  public int isNullable(int column) throws SQLException {
    String method = traceEntry("isNullable(column=%,d)", column);
    int result = getColumnMetaData(column).isNullable();
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isReadOnly(int column) throws SQLException {
    String method = traceEntry("isReadOnly(column=%,d)", column);
    boolean result = getColumnMetaData(column).isReadOnly();
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isSearchable(int column) throws SQLException {
    String method = traceEntry("isSearchable(column=%,d)", column);
    boolean result = getColumnMetaData(column).isSearchable();
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isSigned(int column) throws SQLException {
    String method = traceEntry("isSigned(column=%,d)", column);
    boolean result = getColumnMetaData(column).isSigned();
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isWritable(int column) throws SQLException {
    String method = traceEntry("isWritable(column=%,d)", column);
    boolean result = getColumnMetaData(column).isWritable();
    traceExit(method, result);
    return result;
  }

  @Override
  public String toString() {
    // Lists the column count followed by each column's own toString.
    return "DvResultSetMetaData [" + dvColumnMetaData.length + " columns: dvColumnMetaData=" + Arrays.toString(dvColumnMetaData) + "]";
  }
}
