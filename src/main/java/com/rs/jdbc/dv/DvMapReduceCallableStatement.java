/*
 * Presents a list of DvCallableStatement objects, each arriving as a Future, as one
 * CallableStatement. Calls that configure the statement, meaning OUT-parameter registration and
 * binding parameters by name, are wrapped in anonymous delegates and passed to the superclass's
 * callAll. Every OUT-parameter getter and wasNull reads from the one statement returned by
 * getFirstDvPreparedStatement. Execution goes through execute0 and executeQuery0, which always
 * pass a map-reduce count of 1 to the superclass. As JDBC requires, OUT parameters are registered
 * before the statement executes, and getters are called after it.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The type argument DvCallableStatement is what lets getFirstDvPreparedStatement and the delegates
 * hand back callable statements. That is why getArray, getBoolean, registerOutParameter and the
 * name-based setters can be called on them directly, without casts. The class is concrete, so
 * every index-based PreparedStatement method it needs is inherited from
 * DvMapReducePreparedStatement.
 */
public class DvMapReduceCallableStatement extends DvMapReducePreparedStatement<DvCallableStatement>
		implements CallableStatement {

	/**
	 * The constructor is package-private, so instances are created by code in com.rs.jdbc.dv. Each
	 * argument goes unchanged, in the same order, to the superclass. psFutureList holds the
	 * pending statements. The three resultSet values are the usual JDBC type, concurrency and
	 * holdability constants.
	 */
	DvMapReduceCallableStatement(DvConnection<?> dvObject, List<Future<DvCallableStatement>> psFutureList,
			int resultSetType, int resultSetConcurrency, int resultSetHoldability, CharsetProxy charset,
			String userSql, String nativeSql) throws SQLException {
		super(dvObject, psFutureList, resultSetType, resultSetConcurrency, resultSetHoldability, charset, userSql,
				nativeSql);
	}

	/**
	 * Runs the call as a query and always returns true, which in JDBC's execute contract means the
	 * first result is a ResultSet. The superclass's no-argument executeQuery0 produces that result
	 * set, and setResultSet stores it on this statement.
	 */
	@Override
	protected boolean execute0() throws SQLException {
		// executeQuery0 is evaluated before setResultSet is called. If it throws, the SQLException
		// propagates, nothing is stored and true is not returned.
		setResultSet(executeQuery0());
		return true;
	}

	/**
	 * Ignores the requested count and always passes 1 to the superclass. A request for 4, 0 or any
	 * negative number still becomes executeQuery0(1). This matches the getters below, which read
	 * OUT values from the first statement only.
	 */
	@Override
	protected DvAbstractResultSet executeQuery0(int mrCount) throws SQLException {
		return super.executeQuery0(1);
	}

	/**
	 * Every OUT-parameter getter in this class follows this shape. It asks
	 * getFirstDvPreparedStatement for one statement and reads the value there, never from the
	 * other statements in the list. An SQLException thrown there reaches the caller unchanged. The
	 * index is JDBC's one-based parameter position, for example 1 for the first placeholder.
	 */
	@Override
	public Array getArray(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getArray(parameterIndex);
	}

	/**
	 * The by-name form hands parameterName to the same first statement. Nothing here maps names to
	 * indexes or checks that the name exists.
	 */
	@Override
	public Array getArray(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getArray(parameterName);
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getBigDecimal(parameterIndex);
	}

	/**
	 * This scale overload is deprecated in the JDBC interface. It is still forwarded as is, so any
	 * rounding to the requested number of decimal digits is done by the first statement.
	 */
	@Override
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return getFirstDvPreparedStatement().getBigDecimal(parameterIndex, scale);
	}

	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getBigDecimal(parameterName);
	}

	@Override
	public Blob getBlob(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getBlob(parameterIndex);
	}

	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getBlob(parameterName);
	}

	/**
	 * For an SQL NULL, JDBC returns false from this primitive getter, and 0 from the numeric
	 * primitive getters further down. Call wasNull afterwards to tell a real false or 0 from NULL.
	 * That works because wasNull asks the same first statement.
	 */
	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getBoolean(parameterIndex);
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getBoolean(parameterName);
	}

	@Override
	public byte getByte(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getByte(parameterIndex);
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getByte(parameterName);
	}

	/**
	 * The byte array comes straight from the first statement. Whether it is shared with or copied
	 * from that statement's own buffer is not decided here.
	 */
	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getBytes(parameterIndex);
	}

	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getBytes(parameterName);
	}

	/**
	 * The Reader is returned as the first statement produced it. No wrapping, buffering or charset
	 * conversion is added at this level.
	 */
	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getCharacterStream(parameterIndex);
	}

	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getCharacterStream(parameterName);
	}

	@Override
	public Clob getClob(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getClob(parameterIndex);
	}

	@Override
	public Clob getClob(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getClob(parameterName);
	}

	@Override
	public Date getDate(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getDate(parameterIndex);
	}

	/**
	 * The Calendar is passed through untouched. The time-zone adjustment it stands for is applied
	 * by the first statement when it builds the Date.
	 */
	@Override
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return getFirstDvPreparedStatement().getDate(parameterIndex, cal);
	}

	@Override
	public Date getDate(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getDate(parameterName);
	}

	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return getFirstDvPreparedStatement().getDate(parameterName, cal);
	}

	@Override
	public double getDouble(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getDouble(parameterIndex);
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getDouble(parameterName);
	}

	@Override
	public float getFloat(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getFloat(parameterIndex);
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getFloat(parameterName);
	}

	@Override
	public int getInt(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getInt(parameterIndex);
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getInt(parameterName);
	}

	@Override
	public long getLong(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getLong(parameterIndex);
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getLong(parameterName);
	}

	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getNCharacterStream(parameterIndex);
	}

	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getNCharacterStream(parameterName);
	}

	@Override
	public NClob getNClob(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getNClob(parameterIndex);
	}

	@Override
	public NClob getNClob(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getNClob(parameterName);
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getNString(parameterIndex);
	}

	@Override
	public String getNString(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getNString(parameterName);
	}

	/**
	 * For the untyped getObject, the Java type returned is whatever mapping the first statement
	 * applies. The Class and Map overloads below forward the caller's requested type or type map
	 * without looking at it.
	 */
	@Override
	public Object getObject(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getObject(parameterIndex);
	}

	/**
	 * T is bound only by the caller's Class argument. No cast or conversion happens here, so a
	 * mismatch is reported by the first statement as an SQLException.
	 */
	@Override
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return getFirstDvPreparedStatement().getObject(parameterIndex, type);
	}

	@Override
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
		return getFirstDvPreparedStatement().getObject(parameterIndex, map);
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getObject(parameterName);
	}

	@Override
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return getFirstDvPreparedStatement().getObject(parameterName, type);
	}

	@Override
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
		return getFirstDvPreparedStatement().getObject(parameterName, map);
	}

	@Override
	public Ref getRef(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getRef(parameterIndex);
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getRef(parameterName);
	}

	@Override
	public RowId getRowId(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getRowId(parameterIndex);
	}

	@Override
	public RowId getRowId(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getRowId(parameterName);
	}

	@Override
	public short getShort(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getShort(parameterIndex);
	}

	@Override
	public short getShort(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getShort(parameterName);
	}

	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getSQLXML(parameterIndex);
	}

	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getSQLXML(parameterName);
	}

	/**
	 * As with every getter here, the string is read from the first statement's OUT parameter only.
	 * A parameter that was bound but never registered as OUT is read there too, and that statement
	 * decides the outcome.
	 */
	@Override
	public String getString(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getString(parameterIndex);
	}

	@Override
	public String getString(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getString(parameterName);
	}

	@Override
	public Time getTime(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getTime(parameterIndex);
	}

	@Override
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return getFirstDvPreparedStatement().getTime(parameterIndex, cal);
	}

	@Override
	public Time getTime(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getTime(parameterName);
	}

	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return getFirstDvPreparedStatement().getTime(parameterName, cal);
	}

	/**
	 * The Timestamp overloads follow the same single-statement rule. The Calendar versions pass
	 * cal through unchanged for the first statement to use.
	 */
	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getTimestamp(parameterIndex);
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return getFirstDvPreparedStatement().getTimestamp(parameterIndex, cal);
	}

	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getTimestamp(parameterName);
	}

	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return getFirstDvPreparedStatement().getTimestamp(parameterName, cal);
	}

	@Override
	public URL getURL(int parameterIndex) throws SQLException {
		return getFirstDvPreparedStatement().getURL(parameterIndex);
	}

	@Override
	public URL getURL(String parameterName) throws SQLException {
		return getFirstDvPreparedStatement().getURL(parameterName);
	}

	/**
	 * Unlike the getters, registration is not limited to the first statement. It is wrapped in a
	 * delegate and given to callAll, and callAll decides which statements receive it and how their
	 * failures come back. The parameters are final because the anonymous class captures them.
	 * sqlType is a java.sql.Types constant.
	 */
	@Override
	public void registerOutParameter(final int parameterIndex, final int sqlType) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			// call receives one DvCallableStatement per invocation and returns nothing. A failed
			// registration is therefore reported only by the SQLException it throws.
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.registerOutParameter(parameterIndex, sqlType);
			}
		});
	}

	/**
	 * Per JDBC, scale is the number of digits after the decimal point, used for NUMERIC or DECIMAL
	 * OUT parameters. For example, a scale of 2 expects values such as 12.34.
	 */
	@Override
	public void registerOutParameter(final int parameterIndex, final int sqlType, final int scale) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.registerOutParameter(parameterIndex, sqlType, scale);
			}
		});
	}

	/**
	 * typeName gives the fully qualified SQL type name, as JDBC uses it for user-defined, REF and
	 * array OUT parameters. It is forwarded with parameterIndex and sqlType unchanged.
	 */
	@Override
	public void registerOutParameter(final int parameterIndex, final int sqlType, final String typeName)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.registerOutParameter(parameterIndex, sqlType, typeName);
			}
		});
	}

	/**
	 * These are the name-based registrations, mirroring the index forms above. Each goes through
	 * callAll in the same way, so every statement callAll reaches receives the same name.
	 */
	@Override
	public void registerOutParameter(final String parameterName, final int sqlType) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.registerOutParameter(parameterName, sqlType);
			}
		});
	}

	@Override
	public void registerOutParameter(final String parameterName, final int sqlType, final int scale)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.registerOutParameter(parameterName, sqlType, scale);
			}
		});
	}

	@Override
	public void registerOutParameter(final String parameterName, final int sqlType, final String typeName)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.registerOutParameter(parameterName, sqlType, typeName);
			}
		});
	}

	/**
	 * The name-based setters are declared here because PreparedStatement only binds by index, and
	 * the index forms are inherited. Each binding goes through callAll like registerOutParameter.
	 * The same InputStream object is captured once and passed to each delegate call. Nothing here
	 * copies or buffers it.
	 */
	@Override
	public void setAsciiStream(final String parameterName, final InputStream x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setAsciiStream(parameterName, x);
			}
		});
	}

	/**
	 * The int and long length overloads are kept as separate methods. Each then calls the matching
	 * overload on the underlying statement; if the int length were widened to long, it would reach
	 * a different method.
	 */
	@Override
	public void setAsciiStream(final String parameterName, final InputStream x, final int length) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setAsciiStream(parameterName, x, length);
			}
		});
	}

	@Override
	public void setAsciiStream(final String parameterName, final InputStream x, final long length) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setAsciiStream(parameterName, x, length);
			}
		});
	}

	/**
	 * The BigDecimal reference is captured as is, and its scale and precision are left for each
	 * receiving statement to apply.
	 */
	@Override
	public void setBigDecimal(final String parameterName, final BigDecimal x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBigDecimal(parameterName, x);
			}
		});
	}

	@Override
	public void setBinaryStream(final String parameterName, final InputStream x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBinaryStream(parameterName, x);
			}
		});
	}

	@Override
	public void setBinaryStream(final String parameterName, final InputStream x, final int length)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBinaryStream(parameterName, x, length);
			}
		});
	}

	@Override
	public void setBinaryStream(final String parameterName, final InputStream x, final long length)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBinaryStream(parameterName, x, length);
			}
		});
	}

	/**
	 * Three setBlob forms exist: a Blob object, a stream of unknown length, and a stream with a
	 * long length. Each maps one-to-one to the same overload on the receiving statement.
	 */
	@Override
	public void setBlob(final String parameterName, final Blob x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBlob(parameterName, x);
			}
		});
	}

	@Override
	public void setBlob(final String parameterName, final InputStream inputStream) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBlob(parameterName, inputStream);
			}
		});
	}

	@Override
	public void setBlob(final String parameterName, final InputStream inputStream, final long length)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBlob(parameterName, inputStream, length);
			}
		});
	}

	/**
	 * Primitive values such as this boolean are captured by value when the delegate is created. A
	 * later change in the caller cannot alter what callAll passes on.
	 */
	@Override
	public void setBoolean(final String parameterName, final boolean x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBoolean(parameterName, x);
			}
		});
	}

	@Override
	public void setByte(final String parameterName, final byte x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setByte(parameterName, x);
			}
		});
	}

	/**
	 * The array itself is captured, not a copy of it. Changes the caller makes to its contents
	 * before callAll invokes the delegate would be seen by the receiving statement.
	 */
	@Override
	public void setBytes(final String parameterName, final byte[] x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setBytes(parameterName, x);
			}
		});
	}

	/**
	 * Like the ascii and binary streams, this one Reader instance is shared by every delegate
	 * invocation.
	 */
	@Override
	public void setCharacterStream(final String parameterName, final Reader reader) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setCharacterStream(parameterName, reader);
			}
		});
	}

	@Override
	public void setCharacterStream(final String parameterName, final Reader reader, final int length)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setCharacterStream(parameterName, reader, length);
			}
		});
	}

	@Override
	public void setCharacterStream(final String parameterName, final Reader reader, final long length)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setCharacterStream(parameterName, reader, length);
			}
		});
	}

	@Override
	public void setClob(final String parameterName, final Clob x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setClob(parameterName, x);
			}
		});
	}

	@Override
	public void setClob(final String parameterName, final Reader reader) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setClob(parameterName, reader);
			}
		});
	}

	@Override
	public void setClob(final String parameterName, final Reader reader, final long length) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setClob(parameterName, reader, length);
			}
		});
	}

	/**
	 * Date, Time and Timestamp setters without a Calendar leave the time zone to each receiving
	 * statement's default. The Calendar forms further down pass cal through unchanged.
	 */
	@Override
	public void setDate(final String parameterName, final Date x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setDate(parameterName, x);
			}
		});
	}

	@Override
	public void setDate(final String parameterName, final Date x, final Calendar cal) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setDate(parameterName, x, cal);
			}
		});
	}

	@Override
	public void setDouble(final String parameterName, final double x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setDouble(parameterName, x);
			}
		});
	}

	@Override
	public void setFloat(final String parameterName, final float x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setFloat(parameterName, x);
			}
		});
	}

	@Override
	public void setInt(final String parameterName, final int x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setInt(parameterName, x);
			}
		});
	}

	@Override
	public void setLong(final String parameterName, final long x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setLong(parameterName, x);
			}
		});
	}

	@Override
	public void setNCharacterStream(final String parameterName, final Reader value) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setNCharacterStream(parameterName, value);
			}
		});
	}

	@Override
	public void setNCharacterStream(final String parameterName, final Reader value, final long length)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setNCharacterStream(parameterName, value, length);
			}
		});
	}

	@Override
	public void setNClob(final String parameterName, final NClob value) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setNClob(parameterName, value);
			}
		});
	}

	@Override
	public void setNClob(final String parameterName, final Reader reader) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setNClob(parameterName, reader);
			}
		});
	}

	@Override
	public void setNClob(final String parameterName, final Reader reader, final long length) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setNClob(parameterName, reader, length);
			}
		});
	}

	@Override
	public void setNString(final String parameterName, final String value) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setNString(parameterName, value);
			}
		});
	}

	/**
	 * setNull needs sqlType, a java.sql.Types constant, because a null value carries no type of
	 * its own. The typeName overload below adds the SQL type name for user-defined or REF
	 * parameters.
	 */
	@Override
	public void setNull(final String parameterName, final int sqlType) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setNull(parameterName, sqlType);
			}
		});
	}

	@Override
	public void setNull(final String parameterName, final int sqlType, final String typeName) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setNull(parameterName, sqlType, typeName);
			}
		});
	}

	/**
	 * Without a target type, each receiving statement chooses the SQL type from the Java class of
	 * x. A null x then gives it nothing to infer from.
	 */
	@Override
	public void setObject(final String parameterName, final Object x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setObject(parameterName, x);
			}
		});
	}

	@Override
	public void setObject(final String parameterName, final Object x, final int targetSqlType) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setObject(parameterName, x, targetSqlType);
			}
		});
	}

	/**
	 * Per JDBC, scale here means digits after the decimal point for DECIMAL and NUMERIC, or the
	 * length of the data for stream and Reader values. It is forwarded unchanged along with
	 * targetSqlType.
	 */
	@Override
	public void setObject(final String parameterName, final Object x, final int targetSqlType, final int scale)
			throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setObject(parameterName, x, targetSqlType, scale);
			}
		});
	}

	@Override
	public void setRowId(final String parameterName, final RowId x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setRowId(parameterName, x);
			}
		});
	}

	@Override
	public void setShort(final String parameterName, final short x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setShort(parameterName, x);
			}
		});
	}

	@Override
	public void setSQLXML(final String parameterName, final SQLXML xmlObject) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setSQLXML(parameterName, xmlObject);
			}
		});
	}

	/**
	 * Binding a String by name has the same effect as the inherited index-based setString, but it
	 * reaches the statements through this class's own delegate type.
	 */
	@Override
	public void setString(final String parameterName, final String x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setString(parameterName, x);
			}
		});
	}

	@Override
	public void setTime(final String parameterName, final Time x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setTime(parameterName, x);
			}
		});
	}

	@Override
	public void setTime(final String parameterName, final Time x, final Calendar cal) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setTime(parameterName, x, cal);
			}
		});
	}

	@Override
	public void setTimestamp(final String parameterName, final Timestamp x) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setTimestamp(parameterName, x);
			}
		});
	}

	/**
	 * cal is captured with x and passed to each delegate call. Every receiving statement therefore
	 * converts the Timestamp with the same Calendar object.
	 */
	@Override
	public void setTimestamp(final String parameterName, final Timestamp x, final Calendar cal) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setTimestamp(parameterName, x, cal);
			}
		});
	}

	/**
	 * setURL is the last name-based setter. Like all of them it returns after callAll and gives no
	 * per-statement result beyond any SQLException.
	 */
	@Override
	public void setURL(final String parameterName, final URL val) throws SQLException {
		callAll(new VoidCallableStatementApiDelegate() {
			@Override
			public void call(DvCallableStatement dvPs) throws SQLException {
				dvPs.setURL(parameterName, val);
			}
		});
	}

	/**
	 * Reports whether the last getter call read an SQL NULL. It must ask the same first statement
	 * the getters use, because that null flag belongs to the statement that did the read. Called
	 * before any getter, it gives whatever that statement reports.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return getFirstDvPreparedStatement().wasNull();
	}

	/**
	 * Fixes VoidApiDelegate's type argument to DvCallableStatement. The anonymous delegates above
	 * can then be declared without generics, and their call method receives callable statements,
	 * on which registerOutParameter and the name-based setters exist. It adds no members of its
	 * own.
	 */
	private interface VoidCallableStatementApiDelegate
			extends DvMapReducePreparedStatement.VoidApiDelegate<DvCallableStatement> {
	}
}
