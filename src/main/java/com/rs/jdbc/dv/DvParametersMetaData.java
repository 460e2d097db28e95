/*
 * Holds a prepared statement's parameter metadata as a fixed array and answers the JDBC
 * ParameterMetaData queries from it. The constructor builds a name-to-position map once, so
 * getColumnIndex can resolve a parameter by its name, or by its position written as text when it
 * has no name. Each per-parameter getter traces its entry, maps the 1-based JDBC position through
 * jdbcToArrayIndex to read the matching entry, and traces the result before returning it.
 */
package com.rs.jdbc.dv;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Manages the parameters' metadata of a DvPreparedStatement
 */
public final class DvParametersMetaData extends DvChildObject<DvPreparedStatement> implements ParameterMetaData {
  /**
   * Shared instance with no parameters: its count is 0 and its name map is empty, so
   * getColumnIndex throws for any name.
   */
  static DvParametersMetaData EMPTY = new DvParametersMetaData(new DvParameterMetaData[0]);

  private final DvParameterMetaData[] dvParameterMetaDataArray;

  // Map from parameter names (or the 1-based position for unnamed parameters) to parameter indexes
  private final Map<String, Integer> nameToIndexMap;
  /**
   * Construct a ParametersMetaData with the given parameter meta information
   * @param dvParameterMetaDataArray
   */
  public DvParametersMetaData(DvParameterMetaData[] dvParameterMetaDataArray) {
    // Passes a null parent to DvChildObject; the metadata is built from the array alone.
    super(null);
    nameToIndexMap = new HashMap<>(dvParameterMetaDataArray.length);
    this.dvParameterMetaDataArray = dvParameterMetaDataArray;
    // Positions run from 1 to match JDBC numbering, so entry i-1 is stored under index i. A null
    // or empty name (Strings.isEmpty covers both) falls back to the position as text: for
    // parameters named "a" and "" the keys are "a"→1 and "2"→2. A repeated key keeps the later
    // index.
    for (int i = 1; i <= dvParameterMetaDataArray.length; i++) {
      String name = dvParameterMetaDataArray[i - 1].getName();
      nameToIndexMap.put(Strings.isEmpty(name) ? Integer.toString(i) : name, i);
    }
  }

  /**
   * @param name
   * @return the column index
   * @throws SQLException if the name does not exist
   */
  int getColumnIndex(String name) throws SQLException {
    // Lookup is an exact, case-sensitive match against the keys built in the constructor; an
    // unnamed parameter is found by its position string, such as "3".
    Integer answer = nameToIndexMap.get(name);
    if (answer == null) {
      throw throwingSQLException("no column named " + name);
    }
    return answer.intValue();
  }

  @Override
  public String getParameterClassName(int param) throws SQLException {
    String method = traceEntry("getParameterClassName(param=%,d)", param);
    String result = dvParameterMetaDataArray[jdbcToArrayIndex(param)].getClassName();
    traceExit(method, result);
    return result;
  }

  @Override
  public int getParameterCount() throws SQLException {
    String method = traceEntry("getParameterCount()");
    // The count comes straight from the array length, so it is 0 for EMPTY.
    int result = dvParameterMetaDataArray.length;
    traceExit(method, result);
    return result;
  }

  @Override
  public int getParameterMode(int param) throws SQLException {
    String method = traceEntry("getParameterMode(param=%,d)", param);
    int result = dvParameterMetaDataArray[jdbcToArrayIndex(param)].getMode();
    traceExit(method, result);
    return result;
  }

  @Override
  public int getParameterType(int param) throws SQLException {
    String method = traceEntry("getParameterType(param=%,d)", param);
    int result = dvParameterMetaDataArray[jdbcToArrayIndex(param)].getType();
    traceExit(method, result);
    return result;
  }

  @Override
  public String getParameterTypeName(int param) throws SQLException {
    String method = traceEntry("getParameterTypeName(param=%,d)", param);
    String result = dvParameterMetaDataArray[jdbcToArrayIndex(param)].getTypeName();
    traceExit(method, result);
    return result;
  }

  @Override
  public int getPrecision(int param) throws SQLException {
    String method = traceEntry("getPrecision(param=%,d)", param);
    int result = dvParameterMetaDataArray[jdbcToArrayIndex(param)].getPrecision();
    traceExit(method, result);
    return result;
  }

  @Override
  public int getScale(int param) throws SQLException {
    String method = traceEntry("getScale(param=%,d)", param);
    int result = dvParameterMetaDataArray[jdbcToArrayIndex(param)].getScale();
    traceExit(method, result);
    return result;
  }

  @Override
  public int isNullable(int param) throws SQLException {
    String method = traceEntry("isNullable(param=%,d)", param);
    int result = dvParameterMetaDataArray[jdbcToArrayIndex(param)].getNullable();
    traceExit(method, result);
    return result;
  }

  @Override
  public boolean isSigned(int param) throws SQLException {
    String method = traceEntry("isSigned(param=%,d)", param);
    boolean result = dvParameterMetaDataArray[jdbcToArrayIndex(param)].isSigned();
    traceExit(method, result);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DvParametersMetaData [dvParameterMetaDataArray=");
    builder.append(Arrays.toString(dvParameterMetaDataArray));
    builder.append("]");
    return builder.toString();
  }

}
