/*
 * Serves a JDBC result set from a two-dimensional array held in memory, where each outer entry is
 * one row and each inner entry is one column value. A single position field tracks the cursor: 0
 * means before the first row, 1 to data.length is a 1-based row number, and -1 means after the
 * last row. lastPosition keeps the row count so that a move back from -1 can return to the last
 * row. Every getter reads through getString0 or getObject0, and both first call checkPosition.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.sql.SQLDataException;
import java.sql.SQLException;

/**
 * DvInMemoryResultSet
 */
final class DvInMemoryResultSet extends DvAbstractResultSet {
  /** may be used for empty results grids. */
  static final Object[][] EMPTY_DATA = {};
  /** data */
  private Object[][] data;

  /** create a new DvInMemoryResultSet as quick higher level constructor. */
  static DvInMemoryResultSet create(//
      final DvStatement dvStatement,
      final DvColumnMetaData[] dvColumnMetaData,
      final Object[][] data)
      throws SQLException {
    // create the ResultSet...
    final DvInMemoryResultSet dvLocalResultSet = new DvInMemoryResultSet(dvStatement, data);
    // then assign the meta-data to it.
    final DvResultSetMetaData dvResultSetMetaData = new DvResultSetMetaData(dvLocalResultSet, dvColumnMetaData);
    // The metadata needs the result set instance, so it can only be attached after construction.
    dvLocalResultSet.setResultSetMetaData(dvResultSetMetaData);
    return dvLocalResultSet;
  }

  /** constructor with parameters: dvStatement, data */
  protected DvInMemoryResultSet(
      final DvStatement dvStatement,
      final Object[][] data)
      throws SQLException {
    super(dvStatement);
    this.data = data;
  }

  /** absolute 0 */
  @Override
  protected boolean absolute0(final int row)
      throws SQLException {
    // With no rows, every absolute move fails and the position is left as it is.
    if (isEmpty()) {
      return false;
    }
    if (row == 0) {
      position = 0;
      return false;
    }
    // Negative rows count from the end: for row -2 this moves to the last row and then calls
    // relative0(-1).
    if (row == -1) {
      return last0();
    }
    if (row < 0) {
      last0();
      return relative0(row + 1);
    }
    // row > 0
    if (row > this.data.length) {
      this.lastPosition = this.data.length;
      position = -1;
      return false;
    }
    this.position = row;
    return true;
  }

  /** after last() */
  @Override
  protected void afterLast0()
      throws SQLException {
    // After-last is reached by stepping one past the last row, which next turns into position -1.
    last0();
    next();
  }

  /** before first () */
  @Override
  protected void beforeFirst0()
      throws SQLException {
    first();
    previous();
  }

  protected void checkPosition()
      throws SQLDataException {
    // Getters index data[position - 1], so they are allowed only on a real row between 1 and
    // data.length.
    if (this.position == 0) {
      throw throwingSQLDataException("Before first row.");
    }
    if (this.position == -1) {
      throw throwingSQLDataException("After last row.");
    }
  }

  /** close implementation */
  @Override
  protected void closeImpl()
      throws SQLException {
    // Once data is null, next and previous0 return false.
    this.data = null;
  }

  /** first */
  @Override
  protected boolean first0()
      throws SQLException {
    final boolean hasData = this.data.length > 0;
    this.position = hasData ? 1 : 0;
    return hasData;
  }

  /** getBinaryInputStream */
  @Override
  protected InputStream getBinaryInputStream(
      int columnIndex)
      throws SQLException {
    final byte[] bytes = getBytes0(columnIndex);
    if (bytes == null) {
      return null;
    }
    return new ByteArrayInputStream(bytes);
  }

  /** getBytes */
  @Override
  protected byte[] getBytes0(
      int columnIndex)
      throws SQLException {
    checkPosition();
    final String s = getString0(columnIndex);
    // Bytes are the string form of the value, encoded with the platform default charset.
    return setWasNull(s == null ? null : s.getBytes(Charset.defaultCharset()));
  }

  /** an InputStream from a string */
  @Override
  protected InputStream getInputStream(int columnIndex, CharsetProxy charset)
      throws SQLException {
    final String str = getString0(columnIndex);
    if (str == null) {
      return null;
    }
    return Strings.toInputStream(str, charset);
  }

  /** getObject */
  @Override
  protected Object getObject0(
      final int columnIndex)
      throws SQLException {
    checkPosition();
    // Passing checkPosition means at least one row exists, so data[0] can give the column count.
    // For example, column 2 on row 3 reads data[2][1].
    Checker.checkColumnRange(columnIndex, this.data[0].length);
    return setWasNull(this.data[this.position - 1][columnIndex - 1]);
  }

  /** getReader */
  @Override
  protected Reader getReader(
      final int columnIndex)
      throws SQLException {
    final String str = getString0(columnIndex);
    if (str == null) {
      return null;
    }
    return new StringReader(str);
  }

  /** getString */
  @Override
  protected String getString0(
      final int columnIndex)
      throws SQLException {
    checkPosition();
    Checker.checkColumnRange(columnIndex, this.data[0].length);
    return setWasNull(Strings.toString(this.data[this.position - 1][columnIndex - 1]));
  }

  /** is the data empty. */
  @Override
  boolean isEmpty() {
    return this.data.length == 0;
  }

  /** is this the last entry in the resultset. */
  @Override
  protected boolean isLast0()
      throws SQLException {
    // position > 0 excludes before-first (0) and after-last (-1), so an empty result is never on
    // its last row.
    return this.position > 0 && this.position == this.data.length;
  }

  /** jump to the last element in results */
  @Override
  protected boolean last0()
      throws SQLException {
    // With no rows this leaves the position at 0, which is before-first, and returns false.
    this.position = this.data.length;
    this.lastPosition = this.data.length;
    return this.data.length > 0;
  }

  @Override
  protected boolean next(
      final DvConnection<?> dvConn)
      throws SQLException {
    // Reading stops after close and once the maxRows limit has been reached.
    if (this.data == null) {
      return false;
    } else if (hasMaxRows()) {
      return false;
    }
    // With 2 rows and position 2, the increment gives 3, which is past the end, so the cursor
    // becomes -1 and lastPosition becomes 2.
    this.position++;
    final boolean hasNext = this.position > 0 && this.position <= this.data.length;
    if (hasNext) {
      this.rowCount++;
      if (hasMaxRows()) {
        ;
      }
    } else {
      // Remembers the last row so previous0() can restore it from -1.
      this.lastPosition = this.data.length;
      this.position = -1;
    }
    return hasNext;
  }

  /** position to previous record. */
  @Override
  protected boolean previous0()
      throws SQLException {
    // From after-last (-1) the cursor returns to lastPosition; from row 1 it drops to 0 and
    // returns false. Any other negative value throws an IllegalStateException.
    if (this.data == null || this.position == 0) {
      return false;
    } else if (this.position > 0) {
      this.position--;
    } else if (this.position == -1) {
      this.position = this.lastPosition;
    } else {
      throw new IllegalStateException("Unexpected position " + this.position);
    }
    return this.position > 0 && this.position != -1;
  }

  /**
   * Per-column getter tracking is not used for in-memory data.
   */
  @Override
  void setGetApi(int columnIndex, GetApi getApi) {
    // do nothing
  }

  @Override
  void setGetApi(int columnIndex, GetApi getApi, Object apiArg) {
    // do nothing
  }
}
