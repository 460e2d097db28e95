package com.rs.jdbc.dv;

import com.rs.dv.DvTimestamp;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.HexDump;
import com.rs.dv.util.IOUtils;
import com.rs.dv.util.InputStreams;
import com.rs.dv.util.JdbcTypes;
import com.rs.dv.util.SQLExceptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Class DvAbstractResultSet.
 */
public abstract class DvAbstractResultSet extends DvCloseableObject<DvStatement> implements ResultSet
{

	/** Position value after the last row. */
	protected static final int AFTER_LAST = -1;

	/** Position value before the first row. */
	protected static final int BEFORE_FIRST = 0;

	/**
	 * The Enum GetApi.
	 */
	enum GetApi
	{

		/** The array. */
		ARRAY,
		/** The ascii stream. */
		ASCII_STREAM,
		/** The big decimal. */
		BIG_DECIMAL,
		/** The big decimal scale. */
		BIG_DECIMAL_SCALE,
		/** The binary input stream. */
		BINARY_INPUT_STREAM,
		/** The binary stream. */
		BINARY_STREAM,
		/** The blob. */
		BLOB,
		/** The boolean. */
		BOOLEAN,
		/** The byte. */
		BYTE,
		/** The bytes. */
		BYTES,
		/** The character stream. */
		CHARACTER_STREAM,
		/** The clob. */
		CLOB,
		/** The date. */
		DATE,
		/** The date calendar. */
		DATE_CALENDAR,
		/** The double. */
		DOUBLE,
		/** The float. */
		FLOAT,
		/** The int. */
		INT,
		/** The long. */
		LONG,
		/** The n character stream. */
		N_CHARACTER_STREAM,
		/** The n clob. */
		N_CLOB,
		/** The n string. */
		N_STRING,
		/** The object. */
		OBJECT,
		/** The object map. */
		OBJECT_MAP,
		/** The object type. */
		OBJECT_TYPE,
		/** The ref. */
		REF,
		/** The row id. */
		ROW_ID,
		/** The short. */
		SHORT,
		/** The sqlxml. */
		SQLXML,
		/** The string. */
		STRING,
		/** The time. */
		TIME,
		/** The time calendar. */
		TIME_CALENDAR,
		/** The timestamp. */
		TIMESTAMP,
		/** The timestamp calendar. */
		TIMESTAMP_CALENDAR,
		/** The unicode stream. */
		UNICODE_STREAM,
		/** The url. */
		URL
	}

	/**
	 * Convert object to.
	 *
	 * @param value
	 *            the value
	 * @param targetClass
	 *            the target class
	 * @return the object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static Object convertObjectTo(final Object value, Class<?> targetClass) throws SQLException
	{
		// The order of these checks matters. A null value, a null target, an exact class match and
		// an Object target all return the value unchanged. A String target is handled before the
		// isInstance shortcut so that BigDecimal and byte[] get their own text forms.
		Object obj = value;
		if (obj == null)
			return null;
		if (targetClass == null)
			return obj;
		if (targetClass.equals(obj.getClass()))
			return obj;
		if (targetClass.equals(Object.class))
			return obj;
		if (targetClass.equals(String.class))
		{
			return convertObjectToString(obj);
		}
		// A supertype target returns the same object, except for java.util.Date. That exception
		// lets a Timestamp be rebuilt as a plain java.util.Date by the Timestamp branch below
		// instead of being returned as the subclass.
		if (targetClass.isInstance(obj) && !targetClass.equals(java.util.Date.class))
		{
			return targetClass.cast(obj);
		}
		if (obj instanceof Boolean)
		{
			// Booleans become 1 or 0 and then follow the numeric rules, so true converts to
			// Integer 1 or Double 1.0.
			obj = (Boolean) obj ? (byte) 1 : (byte) 0;
		}
		if (obj instanceof Number)
		{
			if (targetClass.equals(Byte.class))
			{
				if (-128 <= ((Number) obj).doubleValue() && ((Number) obj).doubleValue() <= 127)
					return ((Number) obj).byteValue();
				throw logger.throwing(valueConversionException(obj.getClass().getName(), targetClass.getName()));
			} else if (targetClass.equals(Short.class))
			{
				// The range is checked on the double value and the fraction is dropped afterwards,
				// so 12.7 gives 12 and 32768 throws.
				if (-32768 <= ((Number) obj).doubleValue() && ((Number) obj).doubleValue() <= 32767)
					return ((Number) obj).shortValue();
				throw logger.throwing(valueConversionException(obj.getClass().getName(), targetClass.getName()));
			} else if (targetClass.equals(Integer.class))
			{
				// This uses the same rule as Short: -3.9 gives -3, and 2147483648 throws.
				if (-2147483648 <= ((Number) obj).doubleValue() && ((Number) obj).doubleValue() <= 2147483647)
					return ((Number) obj).intValue();
				throw logger.throwing(valueConversionException(obj.getClass().getName(), targetClass.getName()));
			} else if (targetClass.equals(Long.class))
			{
				// The bounds are -2^63 and 2^63, written as doubles.
				if (-9223372036854775808d <= ((Number) obj).doubleValue()
						&& ((Number) obj).doubleValue() <= 9223372036854775808d)
					return ((Number) obj).longValue();
				throw logger.throwing(valueConversionException(obj.getClass().getName(), targetClass.getName()));
			} else if (targetClass.equals(Float.class))
			{
				// A value is NaN exactly when it is not equal to itself. NaN therefore maps to
				// Float.NaN instead of failing the range test. The bound (1 - 2^-24) * 2^128
				// equals Float.MAX_VALUE, and doubles beyond it become signed infinity rather than
				// throwing.
				if (((Number) obj).doubleValue() != (((Number) obj).doubleValue()))
					// NaN
					return Float.NaN;
				else if (-(1 - Math.pow(2, -24)) * Math.pow(2, 128) <= ((Number) obj).doubleValue()
						&& ((Number) obj).doubleValue() <= (1 - Math.pow(2, -24)) * Math.pow(2, 128))
					return ((Number) obj).floatValue();
				else if (((Number) obj).doubleValue() > 0)
					return Float.POSITIVE_INFINITY;
				else
					return Float.NEGATIVE_INFINITY;
			} else if (targetClass.equals(Double.class))
			{
				// Any Number converts to Double. A Long above 2^53 loses its lowest digits in the
				// process.
				return ((Number) obj).doubleValue();
			} else if (targetClass.equals(BigInteger.class))
			{
				// BigInteger goes through longValue, so a fraction is dropped (12.9 gives 12), and
				// values outside ±2^63 throw.
				if (-9223372036854775808D <= ((Number) obj).doubleValue()
						&& ((Number) obj).doubleValue() <= 9223372036854775808D)
					return BigInteger.valueOf(((Number) obj).longValue());
				throw logger.throwing(valueConversionException(obj.getClass().getName(), targetClass.getName()));
			} else if (targetClass.equals(BigDecimal.class))
			{
				// BigDecimal.valueOf uses the double's shortest decimal string. A Double 0.1 stays
				// 0.1, but a Float 0.1f becomes 0.10000000149011612.
				return BigDecimal.valueOf(((Number) obj).doubleValue());
			} else if (targetClass.equals(Boolean.class))
			{
				// Any nonzero value converts to true, and NaN also counts as nonzero.
				return ((Number) obj).doubleValue() == 0 ? false : true;
			}
		}
		if (obj instanceof String)
		{
			// The text is trimmed before parsing, so " 42 " converts to 42. NumberFormatException
			// is an IllegalArgumentException, so parse failures in every branch below end up as a
			// conversion exception.
			String str = ((String) obj).trim();
			try
			{
				if (targetClass.equals(Byte.class))
				{
					return Byte.valueOf(str);
				} else if (targetClass.equals(Short.class))
				{
					return Short.valueOf(str);
				} else if (targetClass.equals(Integer.class))
				{
					return Integer.valueOf(str);
				} else if (targetClass.equals(Long.class))
				{
					return Long.valueOf(str);
				} else if (targetClass.equals(Float.class))
				{
					return Float.valueOf(str);
				} else if (targetClass.equals(Double.class))
				{
					return Double.valueOf(str);
				} else if (targetClass.equals(BigInteger.class))
				{
					return new BigInteger(str);
				} else if (targetClass.equals(BigDecimal.class))
				{
					return new BigDecimal(str);
				} else if (targetClass.equals(Boolean.class))
				{
					// Only "0" and "false" (in any case) give false. Any other text, such as "no",
					// gives true.
					return toBooleanPrimitive(str);
				} else if (targetClass.equals(java.sql.Date.class))
				{
					// This accepts either a full timestamp string, whose time part is dropped, or
					// the plain date form taken by java.sql.Date.valueOf.
					return parseDateString(str);
				} else if (targetClass.equals(Time.class))
				{
					return parseTimeString(str);
				} else if (targetClass.equals(Timestamp.class) || targetClass.equals(DvTimestamp.class))
				{
					return DvTimestamp.valueOf(str);
				} else if (targetClass.equals(Calendar.class))
				{
					final DvTimestamp ts = DvTimestamp.valueOf(str);
					return ts.toCalendar();
				} else if (targetClass.equals(java.util.Date.class))
				{
					final DvTimestamp ts = DvTimestamp.valueOf(str);
					return ts.toUtilDate();
				}
			} catch (IllegalArgumentException e)
			{
				throw logger.throwing(valueConversionException(e, obj.getClass().getName(), targetClass.getName()));
			}
		}
		// A Timestamp source can become a java.sql.Date, a Time, a Calendar or a java.util.Date.
		// Any other target falls through to the checks below.
		if (obj instanceof Timestamp)
		{
			DvTimestamp ts = DvTimestamp.valueOf((Timestamp) obj);
			if (targetClass.equals(java.sql.Date.class))
				return ts.toDate();
			else if (targetClass.equals(Time.class))
				return ts.toTime();
			else if (targetClass.equals(Calendar.class))
				return ts.toCalendar();
			else if (targetClass.equals(java.util.Date.class))
				return ts.toUtilDate();
		}
		// This point is reached only when no branch above returned. The condition means "unless
		// the target is Timestamp or DvTimestamp and the value is a java.util.Date"; those pairs
		// go on to the final return. A RowId asked for as byte[] returns its bytes, and everything
		// else throws.
		if (!targetClass.equals(Timestamp.class) && !targetClass.equals(DvTimestamp.class)
				|| !(obj instanceof java.util.Date))
			if (targetClass.equals(byte[].class) && obj instanceof RowId)
				return ((RowId) obj).getBytes();
			else
				throw logger.throwing(valueConversionException(obj.getClass().getName(), targetClass.getName()));
		return DvTimestamp.valueOf((java.util.Date) obj);
	}

	private static String convertObjectToString(Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof String)
			return (String) obj;
		else if (obj instanceof BigDecimal)
			return ((BigDecimal) obj).toPlainString();
		else if (obj instanceof byte[])
			return HexDump.bytesToHex((byte[]) obj, true);
		else
			return obj.toString();
	}

	/**
	 * Checks if is date time type.
	 *
	 * @param sqlType
	 *            the sql type
	 * @return true, if is date time type
	 */
	private static boolean isDateTimeType(int sqlType)
	{
		// TIMESTAMP_WITH_TIMEZONE counts as a date-time type here, while TIME_WITH_TIMEZONE does
		// not.
		if (sqlType != Types.DATE && sqlType != Types.TIME && sqlType != Types.TIMESTAMP
				&& sqlType != Types.TIMESTAMP_WITH_TIMEZONE)
			return false;
		return true;
	}

	/**
	 * Checks if is numeric type.
	 *
	 * @param sqlType
	 *            the sql type
	 * @return true, if is numeric type
	 */
	public static boolean isNumericType(int sqlType)
	{
		// BIT and TINYINT are not numeric by this test. Columns of those types therefore take the
		// text-parsing branch of getByte0, getShort0, getLong0 and the other numeric getters.
		if (sqlType != Types.BIGINT && sqlType != Types.DECIMAL && sqlType != Types.DOUBLE && sqlType != Types.FLOAT
				&& sqlType != Types.INTEGER && sqlType != Types.REAL && sqlType != Types.SMALLINT
				&& sqlType != Types.NUMERIC)
			return false;
		return true;
	}

	/**
	 * Parses the date string.
	 *
	 * @param input
	 *            the input
	 * @return the java.sql. date
	 */
	private static java.sql.Date parseDateString(final String input)
	{
		if (input == null)
			return null;
		// tryValueOf is tried first, so a full timestamp string also yields a date. Only when it
		// fails is the strict date form used, and that throws IllegalArgumentException on any
		// other text.
		final DvTimestamp ts = DvTimestamp.tryValueOf(input);
		if (ts != null)
			return ts.withoutTime().toDate();
		else
			return java.sql.Date.valueOf(input.trim());
	}

	/**
	 * Parses the time string.
	 *
	 * @param input
	 *            the input
	 * @return the time
	 */
	private static Time parseTimeString(final String input)
	{
		if (input == null)
			return null;
		// This mirrors parseDateString. A full timestamp keeps only its time of day; otherwise the
		// strict Time.valueOf form is required.
		final DvTimestamp ts = DvTimestamp.tryValueOf(input);
		if (ts != null)
			return ts.withoutDate().toTime();
		else
			return Time.valueOf(input.trim());
	}

	/**
	 * To boolean primitive.
	 *
	 * @param value
	 *            the value
	 * @return true, if successful
	 */
	private static boolean toBooleanPrimitive(final String value)
	{
		// A null value counts as false. The callers trim the text before calling.
		if (value == null)
			return false;
		if (value.equals("0") || value.equalsIgnoreCase("false"))
			return false;
		return true;
	}

	/** The Constant logger. */
	static final DvLogger logger = DvLogger.createFormatterLogger(DvAbstractResultSet.class);

	/**
	 * Value conversion exception.
	 *
	 * @return the SQL exception
	 */
	public static SQLException valueConversionException()
	{
		return valueConversionException("unknown", "unknown");
	}

	/**
	 * Value conversion exception.
	 *
	 * @param valueType
	 *            the value type
	 * @param expectedType
	 *            the expected type
	 * @return the SQL exception
	 */
	public static SQLException valueConversionException(String valueType, String expectedType)
	{
		return SQLExceptions.wrap("Value cannot be converted to requested type, expected type: %s, value type: %s.",
				expectedType, valueType);

	}

	/**
	 * Value conversion exception.
	 *
	 * @param throwable
	 *            the throwable
	 * @param expectedType
	 *            the expected type
	 * @param valueType
	 *            the value type
	 * @return the SQL exception
	 */
	public static SQLException valueConversionException(Throwable throwable, String expectedType, String valueType)
	{
		return SQLExceptions.wrap(throwable,
				"Value cannot be converted to requested type, expected type: %s, value type: %s.", expectedType,
				valueType);
	}

	/** The instantiated lob columns. */
	private final Set<Integer> instantiatedLobColumns = new HashSet<>();

	/** The last instantiated lob position. */
	private int lastInstantiatedLobPosition = AFTER_LAST;

	/** The last position. */
	protected int lastPosition = 0;

	/** The max rows. */
	private final int maxRows;

	/** The new values. */
	protected final Map<Integer, Object> newValues = new HashMap<Integer, Object>();

	/** The position. */
	protected int position = BEFORE_FIRST;

	/** The result set meta data. */
	protected DvResultSetMetaData resultSetMetaData;

	/** The row count. */
	protected int rowCount;

	/** The use values. */
	protected volatile boolean useValues;

	/** The values. */
	private volatile Object[][] values;

	/** The values position. */
	protected volatile int valuesPosition = -1;

	/** The values size. */
	protected volatile int valuesSize;

	/** The was null. */
	private boolean wasNull;

	/**
	 * Instantiates a new dv abstract result set.
	 *
	 * @param dvStatement
	 *            the dv statement
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected DvAbstractResultSet(final DvStatement dvStatement) throws SQLException
	{
		super(dvStatement);
		// Fetch size, max rows and fetch direction are copied once from the statement. Later
		// changes on the statement do not reach this result set.
		fetchSize = dvStatement.getFetchSize();
		maxRows = dvStatement.getMaxRows();
		fetchDirection = dvStatement.getFetchDirection();
	}

	/**
	 * Absolute.
	 *
	 * @param row
	 *            the row
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean absolute(int row) throws SQLException
	{
		String method = traceEntry("absolute(row=%,d)", row);
		checkOpen();
		checkScrollable();
		boolean result = absolute0(row);
		traceExit(method, result);
		return result;
	}

	/**
	 * Absolute 0.
	 *
	 * @param row
	 *            the row
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	boolean absolute0(int row) throws SQLException
	{
		// The base versions of the optional cursor and row operations defer to
		// checkToThrowSQLFeatureNotSupportedException. If that does not throw, they return false
		// or do nothing.
		checkToThrowSQLFeatureNotSupportedException("absolute()");
		return false;
	}

	/**
	 * After last.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void afterLast() throws SQLException
	{
		String method = traceEntry("afterLast()");
		checkOpen();
		checkScrollable();
		afterLast0();
		traceExit(method);
	}

	/**
	 * After last 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void afterLast0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("afterLast");
	}

	/**
	 * Before first.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void beforeFirst() throws SQLException
	{
		String method = traceEntry("beforeFirst()");
		checkOpen();
		checkScrollable();
		beforeFirst0();
		traceExit(method);
	}

	/**
	 * Before first 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void beforeFirst0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("beforeFirst()");
	}

	/**
	 * Cancel row updates.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void cancelRowUpdates() throws SQLException
	{
		String method = traceEntry("cancelRowUpdates()");
		checkOpen();
		checkUpdatable();
		cancelRowUpdates0();
		traceExit(method);
	}

	/**
	 * Cancel row updates 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void cancelRowUpdates0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("cancelRowUpdates()");
	}

	/**
	 * Check and mark double lob instantiation.
	 *
	 * @param columnIndex
	 *            the column index
	 * @throws SQLException
	 *             the SQL exception
	 */
	void checkAndMarkDoubleLobInstantiation(int columnIndex) throws SQLException
	{
		// The LOB guard is keyed on the current row. The set of columns is cleared whenever the
		// cursor has moved since the last LOB was created, so each column may yield one LOB per
		// row. A second getBlob, getClob, getNClob or getSQLXML on the same column of the same row
		// throws the double-instantiation exception.
		if (lastInstantiatedLobPosition != position)
		{
			lastInstantiatedLobPosition = position;
			instantiatedLobColumns.clear();
		}
		if (instantiatedLobColumns.contains(columnIndex))
		{
			throw throwing(DvLobBase.makeDoubleInstantiationException());
		}
		// The column is marked only after the check passes. Callers run this after their own null
		// test, so reading a SQL NULL LOB never marks the column and may be repeated.
		instantiatedLobColumns.add(columnIndex);
	}

	/**
	 * Check scrollable.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void checkScrollable() throws SQLException
	{
		getDvStatement().checkScrollable();
	}

	/**
	 * Check updatable.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void checkUpdatable() throws SQLException
	{
		getDvStatement().checkUpdatable();
	}

	/**
	 * Close impl.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	protected void closeImpl() throws SQLException
	{
		// At close this only logs how many rows were read, under the STATS marker; nothing else is
		// released here.
		debug(DvMarkers.STATS, "Closing result set %s, read %,d rows", getSimpleString(), rowCount);
	}

	/**
	 * Delete row.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void deleteRow() throws SQLException
	{
		String method = traceEntry("deleteRow()");
		checkOpen();
		checkUpdatable();
		deleteRow0();
		traceExit(method);
	}

	/**
	 * Delete row 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void deleteRow0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("deleteRow()");
	}

	/**
	 * Describe fields.
	 *
	 * @param sb
	 *            the sb
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	protected void describeFields(StringBuilder sb) throws SQLException
	{
		super.describeFields(sb);
		describeInstanceVariable(sb, "fetchDirection", fetchDirection);
		describeInstanceVariable(sb, "fetchSize", String.format("%,d", fetchSize));
		describeInstanceVariable(sb, "maxRows", String.format("%,d", maxRows));
		describeInstanceVariable(sb, "position", String.format("%,d", position));
		describeInstanceVariable(sb, "resultSetMetaData",
				resultSetMetaData == null ? "null" : resultSetMetaData.describe());
		describeInstanceVariable(sb, "rows", String.format("%,d", rowCount));
	}

	/**
	 * Find column.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the int
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int findColumn(String columnLabel) throws SQLException
	{
		String method = traceEntry("findColumn(columnLabel=%s)", columnLabel);
		checkOpen();
		int result = findColumn0(columnLabel);
		traceExit(method, result);
		return result;
	}

	/**
	 * Find column 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the int
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected int findColumn0(String columnLabel) throws SQLException
	{
		return getDvResultSetMetaData().getColumnIndex(columnLabel);
	}

	/**
	 * First.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean first() throws SQLException
	{
		String method = traceEntry("first()");
		checkOpen();
		checkScrollable();
		boolean result = first0();
		traceExit(method, result);
		return result;
	}

	/**
	 * First 0.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean first0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("first()");
		return false;
	}

	/**
	 * Gets the array.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the array
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Array getArray(int columnIndex) throws SQLException
	{
		String method = traceEntry("getArray(columnIndex=%,d)", columnIndex);
		checkOpen();
		// When a snapshot is installed with setValues, every getter returns the stored object as
		// it is. No type conversion runs, no get API is recorded and there is no trace exit. The
		// cast to the getter's return type is unchecked, so a stored value of another type fails
		// only at the call site.
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.ARRAY);
		return traceExit(method, getArray0(columnIndex));
	}

	/**
	 * Gets the array.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the array
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Array getArray(String columnLabel) throws SQLException
	{
		String method = traceEntry("getArray(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.ARRAY);
		return traceExit(method, getArray0(columnIndex));
	}

	/**
	 * Gets the array 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the array 0
	 * @throws SQLFeatureNotSupportedException
	 *             the SQL feature not supported exception
	 */
	protected Array getArray0(final int columnIndex) throws SQLFeatureNotSupportedException
	{
		checkToThrowSQLFeatureNotSupportedException("getArray()");
		return null;
	}

	/**
	 * Gets the ascii stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the ascii stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		String method = traceEntry("getAsciiStream(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.ASCII_STREAM);
		return traceExit(method, getAsciiStream0(columnIndex));
	}

	/**
	 * Gets the ascii stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the ascii stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		String method = traceEntry("getAsciiStream(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.ASCII_STREAM);
		return traceExit(method, getAsciiStream0(columnIndex));
	}

	/**
	 * Gets the ascii stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the ascii stream 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected InputStream getAsciiStream0(final int columnIndex) throws SQLException
	{
		// ASCII streams are offered only for character, binary, CLOB and NCLOB columns. Character
		// and binary columns are re-encoded as US-ASCII through getInputStream, and a NULL CLOB
		// gives null.
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return getInputStream(columnIndex, CharsetProxy.wrap(StandardCharsets.US_ASCII));
		case Types.CLOB:
		case Types.NCLOB:
			final Clob clob = getClob0(columnIndex);
			if (clob == null)
				return null;
			return clob.getAsciiStream();
		default:
			throw throwing(valueConversionException(getClass().getName(), JdbcTypes.classFromType(type).getName()));
		}
	}

	/**
	 * Gets the big decimal.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the big decimal
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		String method = traceEntry("getBigDecimal(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BIG_DECIMAL);
		return traceExit(method, getBigDecimal0(columnIndex));
	}

	/**
	 * Gets the big decimal.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param scale
	 *            the scale
	 * @return the big decimal
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		String method = traceEntry("getBigDecimal(columnIndex=%,d,scale=%,d)", columnIndex, scale);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BIG_DECIMAL_SCALE, scale);
		return traceExit(method, getBigDecimal0(columnIndex, scale));
	}

	/**
	 * Gets the big decimal.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the big decimal
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		String method = traceEntry("getBigDecimal(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BIG_DECIMAL);
		return traceExit(method, getBigDecimal0(columnIndex));
	}

	/**
	 * Gets the big decimal.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param scale
	 *            the scale
	 * @return the big decimal
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
	{
		String method = traceEntry("getBigDecimal(columnLabel=%s,scale=%,d)", columnLabel, scale);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BIG_DECIMAL_SCALE, scale);
		return traceExit(method, getBigDecimal0(columnIndex, scale));
	}

	/**
	 * Gets the big decimal 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the big decimal 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected BigDecimal getBigDecimal0(final int columnIndex) throws SQLException
	{
		// For Float and Double, new BigDecimal(double) keeps the exact binary value, so 0.1
		// becomes 0.1000000000000000055511151231257827021181583404541015625. Other Numbers go
		// through longValue and lose any fraction.
		int type = getMetaData0().getColumnType(columnIndex);
		if (isNumericType(type))
		{
			Object object = getObject0(columnIndex);
			if (object == null)
				return null;
			else if (object instanceof BigDecimal)
				return (BigDecimal) object;
			else if (object instanceof Float || object instanceof Double)
				return new BigDecimal(((Number) object).doubleValue());
			else if (object instanceof Number)
				return new BigDecimal(((Number) object).longValue());
			else
				throw unsupportedDataConversionException(object, columnIndex);
		} else
		{
			try
			{
				// Non-numeric columns parse their trimmed text, and SQL NULL gives null.
				final String s = getString0(columnIndex);
				if (s == null)
					return null;
				return new BigDecimal(s.trim());
			} catch (NumberFormatException e)
			{
				throw throwing(valueConversionException(e, getObject0(columnIndex).getClass().getName(),
						JdbcTypes.classFromType(type).getName()));
			}
		}
	}

	/**
	 * Gets the big decimal 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param scale
	 *            the scale
	 * @return the big decimal 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected BigDecimal getBigDecimal0(final int columnIndex, int scale) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		if (isNumericType(type))
		{
			Object object = getObject0(columnIndex);
			if (object == null)
				return null;
			else if (object instanceof BigDecimal)
				return ((BigDecimal) object).setScale(scale, RoundingMode.HALF_UP);
			else if (object instanceof Float || object instanceof Double)
				return new BigDecimal(((Number) object).doubleValue()).setScale(scale, RoundingMode.HALF_UP);
			else if (object instanceof Number)
				return new BigDecimal(((Number) object).longValue()).setScale(scale, RoundingMode.HALF_UP);
			else
				throw unsupportedDataConversionException(object, columnIndex);
		} else
		{
			try
			{
				final String s = getString0(columnIndex);
				if (s == null)
					return null;
				return new BigDecimal(s.trim()).setScale(scale, RoundingMode.HALF_UP);
			} catch (NumberFormatException e)
			{
				throw throwing(valueConversionException());
			}
		}

	}

	/**
	 * Gets the binary input stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the binary input stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected abstract InputStream getBinaryInputStream(final int columnIndex) throws SQLException;

	/**
	 * Gets the binary stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the binary stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		String method = traceEntry("getBinaryStream(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BINARY_STREAM);
		return traceExit(method, getBinaryStream0(columnIndex));
	}

	/**
	 * Gets the binary stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the binary stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException
	{
		String method = traceEntry("getBinaryStream(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BINARY_STREAM);
		return traceExit(method, getBinaryStream0(columnIndex));
	}

	/**
	 * Gets the binary stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the binary stream 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected InputStream getBinaryStream0(final int columnIndex) throws SQLException
	{
		// Binary streams are offered only for binary, BLOB and SQLXML columns. A NULL BLOB or
		// SQLXML value gives null.
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return getBinaryInputStream(columnIndex);
		case Types.BLOB:
			Blob blob = getBlob0(columnIndex);
			if (blob == null)
				return null;
			return blob.getBinaryStream();
		case Types.SQLXML:
			SQLXML sqlxml = getSQLXML0(columnIndex);
			if (sqlxml == null)
				return null;
			return sqlxml.getBinaryStream();
		default:
			throw throwing(valueConversionException(getClass().getName(), JdbcTypes.classFromType(type).getName()));
		}
	}

	/**
	 * Gets the blob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the blob
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Blob getBlob(int columnIndex) throws SQLException
	{
		String method = traceEntry("getBlob(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BLOB);
		return traceExit(method, getBlob0(columnIndex));
	}

	/**
	 * Gets the blob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the blob
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Blob getBlob(String columnLabel) throws SQLException
	{
		String method = traceEntry("getBlob(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BLOB);
		return traceExit(method, getBlob0(columnIndex));
	}

	/**
	 * Gets the blob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the blob 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected Blob getBlob0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.BLOB:
			// The null check comes before the double-instantiation mark, so a NULL BLOB may be
			// read repeatedly. A value that is neither byte[] nor Integer fails the cast.
			Object locator = getObject0(columnIndex);
			if (locator == null)
				return null;
			checkAndMarkDoubleLobInstantiation(columnIndex);
			// the value is either the data itself or a locator
			if (locator instanceof byte[])
				return new DvBlob(this, (byte[]) locator);
			else
				return new DvBlob(this, columnIndex, (Integer) locator);
		default:
			throw unsupportedDataConversionException(null, columnIndex);
		}
	}

	/**
	 * Gets the boolean.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the boolean
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		String method = traceEntry("getBoolean(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BOOLEAN);
		return traceExit(method, getBoolean0(columnIndex));
	}

	/**
	 * Gets the boolean.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the boolean
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean getBoolean(String columnLabel) throws SQLException
	{
		String method = traceEntry("getBoolean(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BOOLEAN);
		return traceExit(method, getBoolean0(columnIndex));
	}
	
	protected boolean getBoolean0(final int columnIndex) throws SQLException
	{
		// CHAR and VARCHAR columns parse their trimmed text. The listed numeric types are true
		// only when the value is finite and nonzero, so NaN, infinity and 0.0 all read as false.
		// SQL NULL reads as false and sets wasNull; other column types throw.
		boolean isNull = false;
		final boolean value;
		final int type = getMetaData0().getColumnType(columnIndex);
		if (type == Types.CHAR || type == Types.VARCHAR)
		{
			final String sval = getString0(columnIndex);
			isNull = (sval == null);
			value = (isNull) ? false : toBooleanPrimitive(sval.trim());
		} else if (type == Types.BIT || type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER
				|| type == Types.BIGINT || type == Types.REAL || type == Types.FLOAT || type == Types.DOUBLE
				|| type == Types.DECIMAL)
		{
			Object object = getObject0(columnIndex);
			if (object instanceof Number)
				value = !Double.isInfinite(((Number) object).doubleValue()) 
						&& !Double.isNaN(((Number) object).doubleValue()) 
						&& Double.compare(((Number) object).doubleValue(), 0d) != 0;
			else if (object == null)
			{
				isNull = true;
				value = false;
			} else
				value = toBooleanPrimitive(object.toString());
		} else
			throw unsupportedDataConversionException(type, columnIndex);
		setWasNull(isNull);
		return value;
	}

	/**
	 * Gets the byte.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the byte
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public byte getByte(int columnIndex) throws SQLException
	{
		String method = traceEntry("getByte(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BYTE);
		return traceExit(method, getByte0(columnIndex));
	}

	/**
	 * Gets the byte.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the byte
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public byte getByte(String columnLabel) throws SQLException
	{
		String method = traceEntry("getByte(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BYTE);
		return traceExit(method, getByte0(columnIndex));
	}

	/**
	 * Gets the byte 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the byte 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected byte getByte0(final int columnIndex) throws SQLException
	{
		final int type = getMetaData0().getColumnType(columnIndex);
		if (isNumericType(type))
		{
			Object object = getObject0(columnIndex);
			// A SQL NULL returns 0, as JDBC requires for primitive getters.
			if (object == null)
				return (byte) 0;
			else if (object instanceof Byte)
				return (Byte) object;
			else if (object instanceof Number)
			{
				// The range is checked on longValue, so a Double 3.9 gives 3.
				long value = ((Number) object).longValue();
				if (-128 <= value && value <= 127)
					return (byte) value;
				else
					throw valueOutOfRangeException(value);
			} else
				throw unsupportedDataConversionException(object, columnIndex);
		} else
		{
			double value;
			try
			{
				final String s = getString0(columnIndex);
				if (s == null)
					return (byte) 0;
				// Text is parsed as a double and cast after the range test, so "12.9" gives 12. A
				// value outside the range, such as "200", throws instead of wrapping to -56.
				value = Double.parseDouble(s.trim());
				if (value < -128 || value > 127)
					throw valueOutOfRangeException(value);
			} catch (NumberFormatException e)
			{
				throw throwing(valueConversionException(e, getObject0(columnIndex).getClass().getName(),
						JdbcTypes.classFromType(type).getName()));
			}
			return (byte) value;
		}
	}

	/**
	 * Gets the bytes.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the bytes
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		String method = traceEntry("getBytes(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BYTES);
		return traceExit(method, getBytesConv(columnIndex));
	}

	/**
	 * Gets the bytes.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the bytes
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public byte[] getBytes(String columnLabel) throws SQLException
	{
		String method = traceEntry("getBytes(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.BYTES);
		return traceExit(method, getBytesConv(columnIndex));
	}

	/**
	 * Gets the bytes 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the bytes 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected abstract byte[] getBytes0(int columnIndex) throws SQLException;

	/**
	 * Gets the bytes conv.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the bytes conv
	 * @throws SQLException
	 *             the SQL exception
	 */
	private byte[] getBytesConv(int columnIndex) throws SQLException
	{
		// Blob.getBytes takes a 1-based position and an int length. A BLOB longer than
		// Integer.MAX_VALUE therefore throws before any data is read.
		int type = getMetaData0().getColumnType(columnIndex);
		if (type == Types.BLOB)
		{
			Blob blob = getBlob0(columnIndex);
			if (blob == null)
				return null;
			if (blob.length() > Integer.MAX_VALUE)
				throw valueOutOfRangeException(blob.length());
			return blob.getBytes(1, (int) blob.length());
		} else if (type == Types.SQLXML)
		{
			SQLXML sqlxml = getSQLXML0(columnIndex);
			if (sqlxml == null)
				return null;
			try
			{
				// The SQLXML content is read fully into memory. Both streams are closed by
				// try-with-resources, even when the copy fails.
				try (InputStream bis = sqlxml.getBinaryStream())
				{
					try (ByteArrayOutputStream bos = new ByteArrayOutputStream())
					{
						IOUtils.copy(bis, bos);
						return bos.toByteArray();
					}
				}
			} catch (IOException e)
			{
				throw throwingSQLException(e, "columnIndex=%,d", columnIndex);
			}
		} else
		{
			// All other column types defer to the subclass's getBytes0.
			return getBytes0(columnIndex);
		}
	}

	/**
	 * Returns a <code>Reader</code> of the column data.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return <code>Reader</code> object that contains the column value; if the
	 *         value is SQL <code>NULL</code> the value returned is
	 *         <code>null</code> in Java
	 * @throws SQLException
	 *             the sql exception
	 */
	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		String method = traceEntry("getCharacterStream(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.CHARACTER_STREAM);
		return traceExit(method, getCharacterStream0(columnIndex));
	}

	/**
	 * Returns a <code>Reader</code> of the column data.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return <code>Reader</code> object that contains the column value; if the
	 *         value is SQL <code>NULL</code> the value returned is
	 *         <code>null</code> in Java
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException
	{
		String method = traceEntry("getCharacterStream(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.CHARACTER_STREAM);
		return traceExit(method, getCharacterStream0(columnIndex));
	}

	/**
	 * Returns a <code>Reader</code> of the column data.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the character stream 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected Reader getCharacterStream0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// Character and binary columns are read through the subclass's getReader. LOB columns
			// are read through their Clob, and a NULL LOB gives null.
			return getReader(columnIndex);
		case Types.CLOB:
		case Types.NCLOB:
		case Types.SQLXML:
			Clob clob = null;
			switch (type)
			{
			case Types.CLOB:
				clob = getClob0(columnIndex);
				break;
			case Types.SQLXML:
				// This relies on the object from getSQLXML0 also implementing Clob; otherwise the
				// cast throws ClassCastException.
				clob = (Clob) getSQLXML0(columnIndex);
				break;
			case Types.NCLOB:
				clob = getNClob0(columnIndex);
				break;
			}
			if (clob == null)
				return null;
			return clob.getCharacterStream();
		default:
			throw throwing(valueConversionException(getClass().getName(), JdbcTypes.classFromType(type).getName()));
		}
	}

	/**
	 * Gets the charset.
	 *
	 * @return the charset
	 */
	CharsetProxy getCharset()
	{
		// The charset is always taken from the owning statement.
		return getDvStatement().getCharset();
	}

	/**
	 * Gets the clob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the clob
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Clob getClob(int columnIndex) throws SQLException
	{
		String method = traceEntry("getClob(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.CLOB);
		return traceExit(method, getClob0(columnIndex));

	}

	/**
	 * Get a <code>Clob</code> from the <code>ResultSet</code> object.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return lob column value
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Clob getClob(String columnLabel) throws SQLException
	{
		String method = traceEntry("getClob(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.CLOB);
		return traceExit(method, getClob0(columnIndex));
	}

	/**
	 * Gets the clob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the clob 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected Clob getClob0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.CLOB:
		case Types.NCLOB:
			// The locator must be an Integer, and a NULL value returns null before the column is
			// marked.
			Object locator = getObject0(columnIndex);
			if (locator == null)
				return null;
			checkAndMarkDoubleLobInstantiation(columnIndex);
			return new DvClob(this, columnIndex, (Integer) locator); // DvClob is
																	// also used
																	// for
																	// NCLOB
		default:
			throw unsupportedDataConversionException(null, columnIndex);
		}
	}

	/**
	 * Gets the concurrency.
	 *
	 * @return the concurrency
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int getConcurrency() throws SQLException
	{
		String method = traceEntry("getConcurrency()");
		checkOpen();
		return traceExit(method, getConcurrency0());
	}

	/**
	 * Gets the concurrency 0.
	 *
	 * @return the concurrency 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected int getConcurrency0() throws SQLException
	{
		return getStatement().getResultSetConcurrency();
	}

	/**
	 * Gets the cursor name.
	 *
	 * @return the cursor name
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public String getCursorName() throws SQLException
	{
		String method = traceEntry("getCursorName()");
		checkOpen();
		return traceExit(method, getCursorName0());
	}

	/**
	 * Gets the cursor name 0.
	 *
	 * @return the cursor name 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected String getCursorName0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("getCursorName()");
		return null;
	}

	/**
	 * Gets the date.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the date
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public java.sql.Date getDate(int columnIndex) throws SQLException
	{
		String method = traceEntry("getDate(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.DATE);
		return traceExit(method, getDate0(columnIndex));
	}

	/**
	 * Gets the date.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param cal
	 *            the cal
	 * @return the date
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		String method = traceEntry("getDate(columnIndex=%,d,cal=%s)", columnIndex, cal);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.DATE_CALENDAR, cal);
		return traceExit(method, getDate0(columnIndex, cal));
	}

	/**
	 * Gets the date.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the date
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public java.sql.Date getDate(String columnLabel) throws SQLException
	{
		String method = traceEntry("getDate(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.DATE);
		return traceExit(method, getDate0(columnIndex));
	}

	/**
	 * Gets the date.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param cal
	 *            the cal
	 * @return the date
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException
	{
		String method = traceEntry("getDate(columnLabel=%s,cal=%s)", columnLabel, cal);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.DATE_CALENDAR, cal);
		return traceExit(method, getDate0(columnIndex, cal));
	}

	/**
	 * Gets the date 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the date 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected java.sql.Date getDate0(final int columnIndex) throws SQLException
	{
		// The value is read before the type switch, so SQL NULL returns null for every column
		// type, including types that would otherwise be refused.
		Object object = getObject0(columnIndex);
		if (object == null)
			return null;
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.SMALLINT:
		case Types.VARCHAR:
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			// SMALLINT, DATE and timestamp columns use typed values directly. A Number is taken as
			// milliseconds since the epoch, so 86400000 is one day after the epoch instant, and a
			// Time value is refused. Character columns, and objects that match no branch, fall
			// through to text parsing.
			if (isNumericType(type) || isDateTimeType(type))
			{
				if (object instanceof java.sql.Date)
					return (java.sql.Date) object;
				else if (object instanceof Time)
					throw throwing(valueConversionException(getClass().getName(),
							JdbcTypes.classFromType(type).getName()));
				else if (object instanceof Timestamp)
				{
					final Timestamp ts = (Timestamp) object;
					return new java.sql.Date(ts.getTime());
				} else if (object instanceof Number)
					return new java.sql.Date(((Number) object).longValue());
			}
			// anything else is parsed from its string form
			try
			{
				return parseDateString(getString0(columnIndex));
			} catch (IllegalArgumentException e)
			{
				throw throwing(valueConversionException(e, object.getClass().getName(),
						JdbcTypes.classFromType(type).getName()));
			}
		default:
			throw throwing(valueConversionException(getClass().getName(), JdbcTypes.classFromType(type).getName()));
		}
	}

	/**
	 * Gets the date 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param acal
	 *            the acal
	 * @return the date 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	@SuppressWarnings("deprecation")
	protected java.sql.Date getDate0(final int columnIndex, Calendar acal) throws SQLException
	{
		// The Calendar variant rebuilds the date at midnight in the calendar's zone. The calendar
		// is cloned so the caller's instance stays unchanged. It is also cleared so that no
		// leftover fields, such as milliseconds, leak into the result.
		java.sql.Date d = getDate0(columnIndex);
		if (d == null)
			return null;
		Calendar cal = (Calendar) acal.clone();
		cal.clear();
		// getYear counts from 1900, and getMonth and Calendar months are both 0-based, so only the
		// year needs adjusting.
		cal.set(d.getYear() + 1900, d.getMonth(), d.getDate(), 0, 0, 0);
		d = new java.sql.Date(cal.getTime().getTime());
		return d;
	}

	/**
	 * Gets the double.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the double
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public double getDouble(int columnIndex) throws SQLException
	{
		String method = traceEntry("getDouble(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.DOUBLE);
		return traceExit(method, getDouble0(columnIndex));
	}

	/**
	 * Gets the double.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the double
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public double getDouble(String columnLabel) throws SQLException
	{
		String method = traceEntry("getDouble(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.DOUBLE);
		return traceExit(method, getDouble0(columnIndex));
	}

	/**
	 * Gets the double 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the double 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected double getDouble0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		if (isNumericType(type))
		{
			Object object = getObject0(columnIndex);
			// A SQL NULL returns 0.
			if (object == null)
				return 0;
			if (object instanceof Double)
				return (Double) object;
			else if (object instanceof Number)
				return ((Number) object).doubleValue();
			else
				throw unsupportedDataConversionException(object, columnIndex);
		} else
		{
			try
			{
				final String s = getString0(columnIndex);
				if (s == null)
					return 0;
				return Double.parseDouble(s);
			} catch (NumberFormatException e)
			{
				throw throwing(valueConversionException(e, getObject0(columnIndex).getClass().getName(),
						JdbcTypes.classFromType(type).getName()));
			}
		}
	}

	/**
	 * Gets the dv connection.
	 *
	 * @return the dv connection
	 */
	DvConnection<?> getDvConnection()
	{
		return getDvStatement().getDvConnection();
	}

	/**
	 * Gets the dv result set meta data.
	 *
	 * @return the dv result set meta data
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected DvResultSetMetaData getDvResultSetMetaData() throws SQLException
	{
		// This returns the stored field directly; it is null until setResultSetMetaData has been
		// called.
		return resultSetMetaData;
	}

	/**
	 * Gets the dv statement.
	 *
	 * @return the dv statement
	 */
	DvStatement getDvStatement()
	{
		return getParent();
	}

	/** The fetch direction. */
	private int fetchDirection;

	/** The fetch size. */
	private int fetchSize;

	/**
	 * Gets the fetch direction.
	 *
	 * @return the fetch direction
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int getFetchDirection() throws SQLException
	{
		String method = traceEntry("getFetchDirection()");
		checkOpen();
		return traceExit(method, fetchDirection);
	}

	/**
	 * Gets the fetch size.
	 *
	 * @return the fetch size
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int getFetchSize() throws SQLException
	{
		String method = traceEntry("getFetchSize()");
		checkOpen();
		return traceExit(method, fetchSize);
	}

	/**
	 * Gets the float.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the float
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public float getFloat(int columnIndex) throws SQLException
	{
		String method = traceEntry("getFloat(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.FLOAT);
		return traceExit(method, getFloat0(columnIndex));
	}

	/**
	 * Gets the float.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the float
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public float getFloat(String columnLabel) throws SQLException
	{
		String method = traceEntry("getFloat(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.FLOAT);
		return traceExit(method, getFloat0(columnIndex));
	}

	/**
	 * Gets the float 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the float 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected float getFloat0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		if (isNumericType(type))
		{
			Object object = getObject0(columnIndex);
			if (object == null)
				return 0;
			if (object instanceof Number)
				return ((Number) object).floatValue();
			else
				throw unsupportedDataConversionException(object, columnIndex);
		} else
		{
			try
			{
				final String s = getString0(columnIndex);
				if (s == null)
					return 0;
				return Float.parseFloat(s.trim());
			} catch (NumberFormatException e)
			{
				throw throwing(valueConversionException(e, getObject0(columnIndex).getClass().getName(),
						JdbcTypes.classFromType(type).getName()));
			}
		}

	}

	/**
	 * Gets the holdability.
	 *
	 * @return the holdability
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int getHoldability() throws SQLException
	{
		String method = traceEntry("getHoldability()");
		checkOpen();
		return traceExit(method, getHoldability0());
	}

	/**
	 * Gets the holdability 0.
	 *
	 * @return the holdability 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected int getHoldability0() throws SQLException
	{
		return getStatement().getResultSetHoldability();
	}

	/**
	 * Gets the input stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param charset
	 *            the charset
	 * @return the input stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	abstract InputStream getInputStream(final int columnIndex, final CharsetProxy charset) throws SQLException;

	/**
	 * Gets the int.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the int
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int getInt(int columnIndex) throws SQLException
	{
		String method = traceEntry("getInt(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.INT);
		return traceExit(method, getInt0(columnIndex));
	}

	/**
	 * Gets the int.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the int
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int getInt(String columnLabel) throws SQLException
	{
		String method = traceEntry("getInt(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.INT);
		return traceExit(method, getInt0(columnIndex));
	}

	/**
	 * Gets the int 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the int 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected int getInt0(final int columnIndex) throws SQLException
	{
		// This checks the value's Java type rather than the column type. An Integer returns
		// directly, other Numbers are range-checked through longValue, and everything else is
		// parsed as text.
		Object object = getObject0(columnIndex);
		if (object == null)
			return 0;
		if (object instanceof Integer)
			return (Integer) object;
		else if (object instanceof Number)
		{
			long value = ((Number) object).longValue();
			if (-2147483648 <= value && value <= 2147483647)
				return (int) value;
			else
				throw valueOutOfRangeException(value);
		} else
			try
			{
				final String s = getString0(columnIndex);
				if (s == null)
					return 0;
				// For example "3.7" gives 3, and text beyond the int range throws.
				double value = Double.parseDouble(s.trim());
				if (value < -2147483648 || value > 2147483647)
					throw valueOutOfRangeException(value);
				return (int) value;
			} catch (NumberFormatException e)
			{
				throw throwing(valueConversionException(e, object.getClass().getName(), Integer.class.getName()));
			}
	}

	/**
	 * Gets the last position.
	 *
	 * @return the last position
	 */
	int getLastPosition()
	{
		return lastPosition;
	}

	/**
	 * Gets the long.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the long
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public long getLong(int columnIndex) throws SQLException
	{
		String method = traceEntry("getLong(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.LONG);
		return traceExit(method, getLong0(columnIndex));
	}

	/**
	 * Gets the long.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the long
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public long getLong(String columnLabel) throws SQLException
	{
		String method = traceEntry("getLong(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.LONG);
		return traceExit(method, getLong0(columnIndex));
	}

	/**
	 * Gets the long 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the long 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	private long getLong0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		if (isNumericType(type))
		{
			Object object = getObject0(columnIndex);
			if (object == null)
				return 0;
			else if (object instanceof Number)
			{
				// The range is compared as a double, with bounds at ±2^63.
				double value = ((Number) object).doubleValue();
				if (value < -9223372036854775808d || value > 9223372036854775808d)
					throw valueOutOfRangeException(value);
				// The long itself, not the double, which loses digits past 2^53.
				return ((Number) object).longValue();
			} else
				throw unsupportedDataConversionException(object, columnIndex);

		} else
		{
			double value;
			try
			{
				final String s = getString0(columnIndex);
				if (s == null)
					return 0;
				value = Double.parseDouble(s.trim());
				if (value < -9223372036854775808d || value > 9223372036854775808d)
					throw valueOutOfRangeException(value);
				return (long) value;
			} catch (NumberFormatException e)
			{
				throw throwing(valueConversionException(e, getObject0(columnIndex).getClass().getName(),
						JdbcTypes.classFromType(type).getName()));
			}
		}
	}

	/**
	 * Gets the max rows.
	 *
	 * @return the max rows
	 */
	int getMaxRows()
	{
		return maxRows;
	}

	/**
	 * Gets the meta data.
	 *
	 * @return the meta data
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		String method = traceEntry("getMetaData0()");
		checkOpen();
		return traceExit(method, getMetaData0());
	}

	/**
	 * Gets the meta data 0.
	 *
	 * @return the meta data 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected ResultSetMetaData getMetaData0() throws SQLException
	{
		return getDvResultSetMetaData();
	}
	
	protected boolean getMoreResults() throws SQLException
	{
		return false;
	}

	/**
	 * Gets the n character stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the n character stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		String method = traceEntry("getNCharacterStream(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.N_CHARACTER_STREAM);
		return traceExit(method, getCharacterStream0(columnIndex));
	}

	/**
	 * Gets the n character stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the n character stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		String method = traceEntry("getNCharacterStream(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.N_CHARACTER_STREAM);
		return traceExit(method, getCharacterStream0(columnIndex));
	}

	/**
	 * Gets the n clob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the n clob
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public NClob getNClob(int columnIndex) throws SQLException
	{
		String method = traceEntry("getNClob(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.N_CLOB);
		return traceExit(method, getNClob0(columnIndex));
	}

	/**
	 * Gets the n clob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the n clob
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public NClob getNClob(String columnLabel) throws SQLException
	{
		String method = traceEntry("getNClob(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.N_CLOB);
		return traceExit(method, getNClob0(columnIndex));
	}

	/**
	 * Gets the n clob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the n clob 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected NClob getNClob0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.NCLOB:
		case Types.CLOB:
			Object locator = getObject0(columnIndex);
			if (locator == null)
				return null;
			checkAndMarkDoubleLobInstantiation(columnIndex);
			return new DvNClob(this, columnIndex, (Integer) locator);
		default:
			throw unsupportedDataConversionException(null, columnIndex);
		}
	}

	/**
	 * Gets the n string.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the n string
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public String getNString(int columnIndex) throws SQLException
	{
		String method = traceEntry("getNString(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.N_STRING);
		return traceExit(method, getStringConv(columnIndex));
	}

	/**
	 * Gets the n string.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the n string
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public String getNString(String columnLabel) throws SQLException
	{
		String method = traceEntry("getNString(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.N_STRING);
		return traceExit(method, getStringConv(columnIndex));
	}

	/**
	 * Gets the object.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the object
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException
	{
		String method = traceEntry("getObject(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.OBJECT);

		return traceExit(method, getObject0(columnIndex));
	}

	/**
	 * Gets the object.
	 *
	 * @param <T>
	 *            the generic type
	 * @param columnIndex
	 *            the column index
	 * @param type
	 *            the type
	 * @return the object
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	@SuppressWarnings("hiding")
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		String method = traceEntry("getObject(columnIndex=%,d,type=%s)", columnIndex, type);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.OBJECT_TYPE, type);
		return traceExit(method, getObject0(columnIndex, type));
	}

	/**
	 * Gets the object.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param map
	 *            the map
	 * @return the object
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
	{
		String method = traceEntry("getObject(columnIndex=%,d,map=%s)", columnIndex, map);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.OBJECT_MAP, map);
		return traceExit(method, getObject0(columnIndex, map));
	}

	/**
	 * Gets the object.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the object
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Object getObject(String columnLabel) throws SQLException
	{
		String method = traceEntry("getObject(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.OBJECT);
		return traceExit(method, getObject0(columnIndex));

	}

	/**
	 * Gets the object.
	 *
	 * @param <T>
	 *            the generic type
	 * @param columnLabel
	 *            the column label
	 * @param type
	 *            the type
	 * @return the object
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	@SuppressWarnings("hiding")
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
	{
		String method = traceEntry("getObject(columnLabel=%s,type=%s)", columnLabel, type);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.OBJECT_TYPE, type);
		return traceExit(method, getObject0(columnIndex, type));
	}

	/**
	 * Gets the object.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param map
	 *            the map
	 * @return the object
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
	{
		String method = traceEntry("getObject(columnLabel=%s,map=%s)", columnLabel, map);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.OBJECT_MAP, map);
		return traceExit(method, getObject0(columnIndex, map));
	}

	/**
	 * Gets the object 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the object 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	abstract Object getObject0(int columnIndex) throws SQLException;

	/**
	 * Gets the object 0.
	 *
	 * @param <T>
	 *            the generic type
	 * @param columnIndex
	 *            the column index
	 * @param type
	 *            the type
	 * @return the object 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	@SuppressWarnings("hiding")
	protected <T> T getObject0(final int columnIndex, final Class<T> type) throws SQLException
	{
		// The cast to T is unchecked, so a conversion result of the wrong type fails at the
		// caller.
		Object obj = getObject0(columnIndex);
		return (T) convertObjectTo(obj, type);
	}

	/**
	 * Gets the object 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param map
	 *            the map
	 * @return the object 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected Object getObject0(int columnIndex, Map<String, Class<?>> map) throws SQLException
	{
		Object obj = getObject0(columnIndex);
		int sqlType = getMetaData0().getColumnType(columnIndex);
		String sqlTypeName = JdbcTypes.getColumnTypeName(sqlType);
		// The type map is keyed by the JDBC type name from JdbcTypes. A type with no entry yields
		// a null target, and convertObjectTo then returns the value unchanged.
		Class<?> targetClass = map.get(sqlTypeName);
		return convertObjectTo(obj, targetClass);
	}

	/**
	 * Returns character data of the column.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	abstract Reader getReader(final int columnIndex) throws SQLException;

	/**
	 * Gets the ref.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the ref
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Ref getRef(int columnIndex) throws SQLException
	{
		String method = traceEntry("getRef(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.REF);
		return traceExit(method, getRef0(columnIndex));

	}

	/**
	 * Gets the ref.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the ref
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Ref getRef(String columnLabel) throws SQLException
	{
		String method = traceEntry("getRef(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.REF);
		return traceExit(method, getRef0(columnIndex));
	}

	/**
	 * Gets the ref 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the ref 0
	 * @throws SQLFeatureNotSupportedException
	 *             the SQL feature not supported exception
	 */
	protected Ref getRef0(final int columnIndex) throws SQLFeatureNotSupportedException
	{
		checkToThrowSQLFeatureNotSupportedException("getRef()");
		return null;
	}

	/**
	 * Gets the row.
	 *
	 * @return the row
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int getRow() throws SQLException
	{
		String method = traceEntry("getRow()");
		checkOpen();
		return traceExit(method, getRow0());
	}

	/**
	 * Gets the row 0.
	 *
	 * @return the row 0
	 */
	protected int getRow0()
	{
		// AFTER_LAST (-1) is reported as row 0, the same as before-first, because there is no
		// current row.
		return position >= BEFORE_FIRST ? position : BEFORE_FIRST;
	}

	/**
	 * Gets the row as object array.
	 *
	 * @return the row as object array
	 * @throws SQLException
	 *             the SQL exception
	 */
	public Object[] getRowAsObjectArray() throws SQLException
	{
		// Columns are 1-based. Each value goes through the public getObject, so it is traced and
		// recorded like a caller's own read.
		int columnCount = getMetaData().getColumnCount();
		Object[] result = new Object[columnCount];
		for (int i = 1; i <= result.length; i++)
		{
			result[i - 1] = getObject(i);
		}
		return result;
	}

	/**
	 * Gets the row as string array.
	 *
	 * @return the row as string array
	 * @throws SQLException
	 *             the SQL exception
	 */
	public String[] getRowAsStringArray() throws SQLException
	{
		int columnCount = getMetaData().getColumnCount();
		String[] result = new String[columnCount];
		for (int i = 1; i <= result.length; i++)
		{
			result[i - 1] = getString(i);
		}
		return result;
	}

	/**
	 * Gets the row count.
	 *
	 * @return the row count
	 */
	int getRowCount()
	{
		return rowCount;
	}

	/**
	 * Gets the row id.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the row id
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public RowId getRowId(int columnIndex) throws SQLException
	{
		String method = traceEntry("getRowId(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.ROW_ID);
		return traceExit(method, getRowId0(columnIndex));
	}

	/**
	 * Gets the row id.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the row id
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public RowId getRowId(String columnLabel) throws SQLException
	{
		String method = traceEntry("getRowId(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.ROW_ID);
		return traceExit(method, getRowId0(columnIndex));
	}

	/**
	 * Gets the row id 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the row id 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected RowId getRowId0(final int columnIndex) throws SQLException
	{
		return new DvRowId(getBytes0(columnIndex));
	}

	/**
	 * Gets the short.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the short
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public short getShort(int columnIndex) throws SQLException
	{
		String method = traceEntry("getShort(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.SHORT);
		return traceExit(method, getShort0(columnIndex));
	}

	/**
	 * Gets the short.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the short
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public short getShort(String columnLabel) throws SQLException
	{
		String method = traceEntry("getShort(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.SHORT);
		return traceExit(method, getShort0(columnIndex));
	}

	/**
	 * Gets the short 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the short 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected short getShort0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		if (isNumericType(type))
		{
			Object object = getObject0(columnIndex);
			if (object == null)
				return 0;
			else if (object instanceof Short)
				return (Short) object;
			else if (object instanceof Number)
			{
				long value = ((Number) object).longValue();
				if (-32768 <= value && value <= 32767)
					return (short) value;
				else
					throw valueOutOfRangeException(value);
			} else
				throw unsupportedDataConversionException(object, columnIndex);
		} else
		{
			double value;
			try
			{
				final String s = getString0(columnIndex);
				if (s == null)
					return 0;
				value = Double.parseDouble(s.trim());
				if (value < -32768 || value > 32767)
					throw valueOutOfRangeException(value);
			} catch (NumberFormatException e)
			{
				throw throwing(valueConversionException(e, getObject0(columnIndex).getClass().getName(),
						JdbcTypes.classFromType(type).getName()));
			}
			return (short) value;
		}
	}

	/**
	 * Gets the sqlxml.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the sqlxml
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		String method = traceEntry("getSQLXML(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.SQLXML);
		return traceExit(method, getSQLXML0(columnIndex));
	}

	/**
	 * Gets the sqlxml.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the sqlxml
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		String method = traceEntry("getSQLXML(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.SQLXML);
		return traceExit(method, getSQLXML0(columnIndex));
	}

	/**
	 * Gets the sqlxml 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the sqlxml 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected SQLXML getSQLXML0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.SQLXML:
			Object locator = getObject0(columnIndex);
			if (locator == null)
				return null;
			checkAndMarkDoubleLobInstantiation(columnIndex);
			return new DvSQLXML(this, columnIndex, (Integer) locator);
		default:
			throw unsupportedDataConversionException(null, columnIndex);
		}
	}

	/**
	 * Gets the statement.
	 *
	 * @return the statement
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Statement getStatement() throws SQLException
	{
		String method = traceEntry("getStatement()");
		checkOpen();
		return traceExit(method, getParent());
	}

	/**
	 * Gets the string.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the string
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public String getString(int columnIndex) throws SQLException
	{
		String method = traceEntry("getString(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.STRING);
		return traceExit(method, getStringConv(columnIndex));
	}

	/**
	 * Gets the string.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the string
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public String getString(String columnLabel) throws SQLException
	{
		String method = traceEntry("getString(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.STRING);
		return traceExit(method, getStringConv(columnIndex));
	}

	/**
	 * Gets the string 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the string 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	abstract String getString0(int columnIndex) throws SQLException;

	/**
	 * Gets the string conv.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the string conv
	 * @throws SQLException
	 *             the SQL exception
	 */
	private String getStringConv(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		if (type == Types.CLOB)
		{
			Clob clob = getClob0(columnIndex);
			if (clob == null)
				return null;
			// The substring position is 1-based. A zero-length CLOB returns "" without calling
			// getSubString.
			if (clob.length() > Integer.MAX_VALUE)
				throw valueOutOfRangeException(clob.length());
			return clob.length() > 0 ? clob.getSubString(1, (int) clob.length()) : "";
		} 
		else if (type == Types.SQLXML)
		{
			SQLXML sqlxml = getSQLXML(columnIndex);
			if (sqlxml == null)
				return null;
			return sqlxml.getString();
		}
		else if (type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE)
		{
			// Timestamps are formatted with Timestamp.toString, as yyyy-mm-dd hh:mm:ss.fffffffff,
			// instead of the subclass's text.
			final Timestamp ts = getTimestamp0(columnIndex);
			if (ts == null)
				return null;
			return ts.toString();
		}
		else
		{
			return getString0(columnIndex);
		}
	}

	/**
	 * Gets the time.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the time
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Time getTime(int columnIndex) throws SQLException
	{
		String method = traceEntry("getTime(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.TIME);
		return traceExit(method, getTime0(columnIndex));
	}

	/**
	 * Gets the time.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param cal
	 *            the cal
	 * @return the time
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		String method = traceEntry("getTime(columnIndex=%,d,cal=%s)", columnIndex, cal);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.TIME_CALENDAR, cal);
		return traceExit(method, getTime0(columnIndex, cal));
	}

	/**
	 * Gets the time.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the time
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Time getTime(String columnLabel) throws SQLException
	{
		String method = traceEntry("getTime(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.TIME);
		return traceExit(method, getTime0(columnIndex));
	}

	/**
	 * Gets the time.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param cal
	 *            the cal
	 * @return the time
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException
	{
		String method = traceEntry("getTime(columnLabel=%s,cal=%s)", columnLabel, cal);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.TIME_CALENDAR, cal);
		return traceExit(method, getTime0(columnIndex, cal));
	}

	/**
	 * Gets the time 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the time 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected Time getTime0(final int columnIndex) throws SQLException
	{
		// A null value returns null before the type check. DATE columns are not in the accepted
		// list and throw.
		Object object = getObject0(columnIndex);
		if (object == null)
			return null;
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.SMALLINT:
		case Types.VARCHAR:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			// Character columns parse their text. For the other accepted types, a Number is epoch
			// milliseconds, and a Date or Timestamp keeps its full instant, not only the time of
			// day.
			if (!isNumericType(type) && !isDateTimeType(type))
			{
				try
				{
					return parseTimeString(getString0(columnIndex));
				} catch (IllegalArgumentException e)
				{
					throw throwing(valueConversionException(e, object.getClass().getName(),
							JdbcTypes.classFromType(type).getName()));
				}
			} else if (object instanceof java.sql.Time)
				return (Time) object;
			else if (object instanceof java.sql.Date)
				return new Time(((java.sql.Date) object).getTime());
			else if (object instanceof Timestamp)
				return new Time(((Timestamp) object).getTime());
			else if (object instanceof Number)
				return new Time(((Number) object).longValue());
			else
				throw unsupportedDataConversionException(object, columnIndex);
		default:
			throw throwing(valueConversionException(getClass().getName(), JdbcTypes.classFromType(type).getName()));
		}
	}

	/**
	 * Gets the time 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param acal
	 *            the acal
	 * @return the time 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	@SuppressWarnings("deprecation")
	protected Time getTime0(int columnIndex, Calendar acal) throws SQLException
	{
		Time time = getTime0(columnIndex);
		if (time == null)
			return null;
		// The date is pinned to 1970-01-01, and hours, minutes and seconds are rebuilt in the
		// calendar's zone. Milliseconds are dropped because the calendar was cleared.
		Calendar cal = (Calendar) acal.clone();
		cal.clear();
		cal.set(1970, 0, 1, time.getHours(), time.getMinutes(), time.getSeconds());
		return new Time(cal.getTime().getTime());
	}

	/**
	 * Gets the timestamp.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the timestamp
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		String method = traceEntry("getTimestamp(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.TIMESTAMP);
		return traceExit(method, getTimestamp0(columnIndex));
	}

	/**
	 * Gets the timestamp.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param cal
	 *            the cal
	 * @return the timestamp
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
	{
		String method = traceEntry("getTimestamp(columnIndex=%,d,cal=%s)", columnIndex, cal);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.TIMESTAMP_CALENDAR, cal);
		return traceExit(method, getTimestamp0(columnIndex, cal));
	}

	/**
	 * Gets the timestamp.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the timestamp
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		String method = traceEntry("getTimestamp(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.TIMESTAMP);
		return traceExit(method, getTimestamp0(columnIndex));
	}

	/**
	 * Gets the timestamp.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param cal
	 *            the cal
	 * @return the timestamp
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
	{
		String method = traceEntry("getTimestamp(columnLabel=%s,cal=%s)", columnLabel, cal);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.TIMESTAMP_CALENDAR, cal);
		return traceExit(method, getTimestamp0(columnIndex, cal));
	}

	/**
	 * Gets the timestamp 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the timestamp 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected Timestamp getTimestamp0(final int columnIndex) throws SQLException
	{
		// A null value returns null before the type check, whatever the column type.
		Object object = getObject0(columnIndex);
		if (object == null)
			return null;
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.SMALLINT:
		case Types.VARCHAR:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			// Character columns parse their text with DvTimestamp.valueOf. Otherwise a Number is
			// taken as epoch milliseconds.
			if (!isNumericType(type) && !isDateTimeType(type))
			{
				try
				{
					return DvTimestamp.valueOf(getString0(columnIndex));
				} catch (IllegalArgumentException e)
				{
					throw throwing(valueConversionException(e, object.getClass().getName(),
							JdbcTypes.classFromType(type).getName()));
				}
			} else if (object instanceof Timestamp)
				return (Timestamp) object;
			else if (object instanceof java.sql.Date)
				return new Timestamp(((java.sql.Date) object).getTime());
			else if (object instanceof Time)
				return new Timestamp(((Time) object).getTime());
			else if (object instanceof Number)
				return new Timestamp(((Number) object).longValue());
			else
				throw unsupportedDataConversionException(object, columnIndex);
		default:
			throw throwing(valueConversionException(getClass().getName(), JdbcTypes.classFromType(type).getName()));
		}
	}

	/**
	 * Gets the timestamp 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param acal
	 *            the acal
	 * @return the timestamp 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	@SuppressWarnings("deprecation")
	protected Timestamp getTimestamp0(int columnIndex, Calendar acal) throws SQLException
	{
		Timestamp ts = getTimestamp0(columnIndex);
		if (ts == null)
			return null;
		// The nanos are saved first because Timestamp(long) carries only milliseconds. Setting
		// them afterwards restores full precision, so .123456789 stays 123456789 ns.
		int nanos = ts.getNanos();
		Calendar cal = (Calendar) acal.clone();
		cal.clear();
		cal.set(ts.getYear() + 1900, ts.getMonth(), ts.getDate(), ts.getHours(), ts.getMinutes(), ts.getSeconds());
		ts = new Timestamp(cal.getTime().getTime());
		ts.setNanos(nanos);
		return ts;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public int getType() throws SQLException
	{
		String method = traceEntry("getType()");
		checkOpen();
		return traceExit(method, getStatement().getResultSetType());
	}

	/**
	 * Gets the unicode stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the unicode stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@SuppressWarnings("deprecation")
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		String method = traceEntry("getUnicodeStream(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.UNICODE_STREAM);
		return traceExit(method, getUnicodeStream0(columnIndex));
	}

	/**
	 * Gets the unicode stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the unicode stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@SuppressWarnings("deprecation")
	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		String method = traceEntry("getUnicodeStream(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.UNICODE_STREAM);
		return traceExit(method, getUnicodeStream0(columnIndex));
	}

	/**
	 * Gets the unicode stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the unicode stream 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	@SuppressWarnings("deprecation")
	protected InputStream getUnicodeStream0(final int columnIndex) throws SQLException
	{
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.CLOB:
		case Types.NCLOB:
			// Unicode streams re-encode character, binary, CLOB and NCLOB columns as UTF-8 through
			// getInputStream.
			return getInputStream(columnIndex, CharsetProxy.wrap(StandardCharsets.UTF_8));
		default:
			throw throwing(valueConversionException(getClass().getName(), JdbcTypes.classFromType(type).getName()));
		}
	}

	/**
	 * Gets the url.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the url
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public URL getURL(int columnIndex) throws SQLException
	{
		String method = traceEntry("getURL(columnIndex=%,d)", columnIndex);
		checkOpen();
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.URL);
		return traceExit(method, getURL0(columnIndex));
	}

	/**
	 * Gets the url.
	 *
	 * @param columnLabel
	 *            the column label
	 * @return the url
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public URL getURL(String columnLabel) throws SQLException
	{
		String method = traceEntry("getURL(columnLabel=%s)", columnLabel);
		checkOpen();
		int columnIndex = findColumn0(columnLabel);
		if (useValues)
		{
			return getValue(columnIndex);
		}
		setGetApi(columnIndex, GetApi.URL);
		return traceExit(method, getURL0(columnIndex));
	}

	/**
	 * Gets the url 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @return the url 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected URL getURL0(final int columnIndex) throws SQLException
	{
		URL url;
		int type = getMetaData0().getColumnType(columnIndex);
		switch (type)
		{
		case Types.CHAR:
		case Types.VARCHAR:
			String string = getString0(columnIndex);
			try
			{
				// Only CHAR and VARCHAR columns convert. NULL gives null, and malformed text
				// raises an SQLException that wraps the MalformedURLException together with the
				// column and value.
				url = string == null ? null : new URL(string);
			} catch (MalformedURLException e)
			{
				throw throwingSQLException(e, "columnIndex=%,d, string=%s", columnIndex, string);
			}
			return url;
		default:
			throw throwing(valueConversionException(getClass().getName(), JdbcTypes.classFromType(type).getName()));
		}
	}

	/**
	 * Gets the value.
	 *
	 * @param <T>
	 *            the generic type
	 * @param columnIndex
	 *            the column index
	 * @return the value
	 */
	protected <T> T getValue(final int columnIndex)
	{
		// values is row-major, values[row][column], and JDBC columns are 1-based, so column 1 is
		// element 0. setValues and noValues both leave valuesPosition at -1, so it must be
		// advanced before any getter reads through here.
		return (T) values[valuesPosition][columnIndex - 1];
	}

	/**
	 * Gets the values.
	 *
	 * @return the values
	 */
	Object[][] getValues()
	{
		return values;
	}

	/**
	 * Checks for max rows.
	 *
	 * @return true, if successful
	 */
	protected boolean hasMaxRows()
	{
		// A maxRows of 0 or less means no limit. Otherwise this becomes true once rowCount reaches
		// the limit, for example rowCount 100 with maxRows 100.
		return maxRows > 0 && rowCount >= maxRows;
	}

	/**
	 * Insert row.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void insertRow() throws SQLException
	{
		String method = traceEntry("insertRow()");
		checkOpen();
		insertRow0();
		traceExit(method);
	}

	/**
	 * Insert row 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void insertRow0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("insertRow()");
	}

	/**
	 * Checks if is after last.
	 *
	 * @return true, if is after last
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean isAfterLast() throws SQLException
	{
		String method = traceEntry("isAfterLast()");
		checkOpen();
		return traceExit(method, isAfterLast0());
	}

	/**
	 * Checks if is after last 0.
	 *
	 * @return true, if is after last 0
	 */
	protected boolean isAfterLast0()
	{
		// An empty result set is never after-last.
		return position == AFTER_LAST && !isEmpty();
	}

	/**
	 * Checks if is before first.
	 *
	 * @return true, if is before first
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean isBeforeFirst() throws SQLException
	{
		String method = traceEntry("isBeforeFirst()");
		checkOpen();
		return traceExit(method, isBeforeFirst0());
	}

	/**
	 * Checks if is before first 0.
	 *
	 * @return true, if is before first 0
	 */
	protected boolean isBeforeFirst0()
	{
		// An empty result set is never before-first.
		return position == BEFORE_FIRST && !isEmpty();
	}

	/**
	 * Checks if is empty.
	 *
	 * @return true, if is empty
	 */
	abstract boolean isEmpty();

	/**
	 * Checks if is first.
	 *
	 * @return true, if is first
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean isFirst() throws SQLException
	{
		String method = traceEntry("isFirst()");
		checkOpen();
		return traceExit(method, isFirst0());
	}

	/**
	 * Checks if is first 0.
	 *
	 * @return true, if is first 0
	 */
	protected boolean isFirst0()
	{
		// Only row 1 counts as first.
		return position == 1;
	}

	/**
	 * Checks if is last.
	 *
	 * @return true, if is last
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean isLast() throws SQLException
	{
		String method = traceEntry("isLast()");
		checkOpen();
		return traceExit(method, isLast0());
	}

	/**
	 * Checks if is last 0.
	 *
	 * @return true, if is last 0
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean isLast0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("isLast()");
		return false;
	}

	/**
	 * Last.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean last() throws SQLException
	{
		String method = traceEntry("last()");
		checkOpen();
		checkScrollable();
		return traceExit(method, last0());
	}

	/**
	 * Last 0.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean last0() throws SQLException
	{
		// An after-last cursor returns false without moving. Otherwise the cursor walks forward
		// until next0 fails, reading every remaining row, and then steps back one row with
		// previous0.
		if (isAfterLast0())
			return false;
		if (isLast0())
			return true;
		while (next0())
			;
		return previous0();
	}

	/**
	 * Move to current row.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void moveToCurrentRow() throws SQLException
	{
		String method = traceEntry("moveToCurrentRow()");
		checkOpen();
		moveToCurrentRow0();
		traceExit(method);
	}

	/**
	 * Move to current row 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void moveToCurrentRow0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("moveToCurrentRow()");
	}

	/**
	 * Move to insert row.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void moveToInsertRow() throws SQLException
	{
		String method = traceEntry("moveToInsertRow()");
		checkOpen();
		moveToInsertRow0();
		traceExit(method);
	}

	/**
	 * Move to insert row 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void moveToInsertRow0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("moveToInsertRow()");
	}

	/**
	 * Next.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean next() throws SQLException
	{
		String method = traceEntry("next()");
		checkOpen();
		return traceExit(method, next0());
	}

	/**
	 * Next.
	 *
	 * @param connection
	 *            the connection
	 * @return true, if successful
	 * @throws SQLException
	 */
	protected abstract boolean next(final DvConnection<?> connection) throws SQLException;

	/**
	 * Next 0.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean next0() throws SQLException
	{
		return next(getDvConnection());
	}

	/**
	 * No values.
	 */
	protected void noValues()
	{
		// This sends getters back to the conversion path. Only the flag, size and position are
		// reset; the array reference itself is kept.
		useValues = false;
		valuesSize = 0;
		valuesPosition = -1;
	}

	/**
	 * Previous.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean previous() throws SQLException
	{
		String method = traceEntry("previous()");
		checkOpen();
		checkScrollable();
		return traceExit(method, previous0());
	}

	/**
	 * Previous 0.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean previous0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("previous()");
		return false;
	}

	/**
	 * Refresh row.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void refreshRow() throws SQLException
	{
		String method = traceEntry("refreshRow()");
		checkOpen();
		checkScrollable();
		refreshRow0();
		traceExit(method);
	}

	/**
	 * Refresh row 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void refreshRow0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("refreshRow()");
	}

	/**
	 * Relative.
	 *
	 * @param row
	 *            the row
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean relative(int row) throws SQLException
	{
		String method = traceEntry("relative(rows=%,d)", row);
		checkOpen();
		checkScrollable();
		return traceExit(method, relative0(row));
	}

	/**
	 * Relative 0.
	 *
	 * @param rows
	 *            the rows
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean relative0(final int rows) throws SQLException
	{
		// An empty result set returns false without moving. A count of 0 reports whether the
		// cursor is on a row. Any other count moves one row at a time and stops at the first
		// failed step; for example, relative(3) on row 5 of 6 reaches row 6, fails the next step
		// and returns false.
		if (isEmpty())
			return false;
		if (rows == 0)
			return !isBeforeFirst0() && !isAfterLast0();
		else if (rows > 0)
		{
			for (int i = 0; i < rows; i++)
			{
				if (!next0())
					return false;
			}
		} else if (rows < 0)
		{
			for (int i = rows; i < 0; i++)
			{
				if (!previous0())
					return false;
			}
		}
		return true;
	}

	/**
	 * Reset position.
	 */
	void resetPosition()
	{
		// Position 0 is BEFORE_FIRST.
		position = 0;
	}

	/**
	 * Row deleted.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean rowDeleted() throws SQLException
	{
		String method = traceEntry("rowDeleted()");
		checkOpen();
		return traceExit(method, rowDeleted0());
	}

	/**
	 * Row deleted 0.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean rowDeleted0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("rowDeleted()");
		return false;
	}

	/**
	 * Row inserted.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean rowInserted() throws SQLException
	{
		String method = traceEntry("rowInserted()");
		checkOpen();
		return traceExit(method, rowInserted0());
	}

	/**
	 * Row inserted 0.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean rowInserted0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("rowInserted()");
		return false;
	}

	/**
	 * Row updated.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean rowUpdated() throws SQLException
	{
		String method = traceEntry("rowUpdated()");
		checkOpen();
		return traceExit(method, rowUpdated0());
	}

	/**
	 * Row updated 0.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected boolean rowUpdated0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("rowUpdated()");
		return false;
	}

	/**
	 * Sets the fetch direction.
	 *
	 * @param direction
	 *            the new fetch direction
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		String method = traceEntry("setFetchDirection(direction=%s)", direction);
		checkOpen();
		// The direction is validated first. A forward-only result set accepts only FETCH_FORWARD.
		Checker.checkFetchDirection(direction);
		if (getType() == TYPE_FORWARD_ONLY)
			if (direction != FETCH_FORWARD)
				throw throwingSQLException(
						"The result set type is TYPE_FORWARD_ONLY and the fetch direction is not FETCH_FORWARD: %s",
						direction);
		this.fetchDirection = direction;
		traceExit(method);
	}

	/**
	 * Sets the fetch size.
	 *
	 * @param rows
	 *            the new fetch size
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void setFetchSize(int rows) throws SQLException
	{
		String method = traceEntry("setFetchSize(rows=%,d)", rows);
		checkOpen();
		// The value stored is the one returned by Checker.checkFetchSize.
		this.fetchSize = Checker.checkFetchSize(rows);
		traceExit(method);
	}

	/**
	 * Sets the get api.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param getApi
	 *            the get api
	 */
	void setGetApi(int columnIndex, GetApi getApi)
	{
		// This records on the owning statement which getter family was used for the column.
		getParent().setGetApi(columnIndex, getApi);
	}

	/**
	 * Sets the get api.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param getApi
	 *            the get api
	 * @param apiArg
	 *            the api arg
	 */
	void setGetApi(int columnIndex, GetApi getApi, Object apiArg)
	{
		// The extra argument is the getter's additional input: the scale, the Calendar, the target
		// class or the type map.
		getParent().setGetApi(columnIndex, getApi, apiArg);
	}

	/**
	 * Sets the parameter.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param sqlType
	 *            the sql type
	 * @throws SQLException
	 */
	private void setParameter(final int columnIndex, final Object x, final int sqlType) throws SQLException
	{
		// Updates are buffered per column in newValues, and a later update to the same column
		// replaces the earlier one. updateNull stores a null entry, so that column's key is
		// present. Nothing here writes to the database.
		newValues.put(columnIndex, x);
	}

	/**
	 * Sets the result set meta data.
	 *
	 * @param dvResultSetMetaData
	 *            the new result set meta data
	 */
	void setResultSetMetaData(final DvResultSetMetaData dvResultSetMetaData)
	{
		// resultSetMetaData is null until this is called, and getters that look up column types
		// depend on it.
		this.resultSetMetaData = dvResultSetMetaData;
	}

	/**
	 * Sets the values.
	 *
	 * @param values
	 *            the values
	 * @param size
	 *            the size
	 */
	void setValues(final Object[][] values, int size)
	{
		// Installing a snapshot switches every getter to read from it. The row index restarts at
		// -1, so no row is readable until valuesPosition is advanced. The number of filled rows is
		// kept in valuesSize, separately from values.length.
		this.useValues = true;
		this.values = values;
		this.valuesSize = size;
		this.valuesPosition = -1;
	}

	/**
	 * Sets the was null.
	 *
	 * @param checkValue
	 *            the check value
	 * @return true, if successful
	 */
	protected boolean setWasNull(final boolean checkValue)
	{
		// The argument is returned so callers can write return setWasNull(...).
		this.wasNull = checkValue;
		return checkValue;
	}

	/**
	 * Sets the was null.
	 *
	 * @param <T>
	 *            the generic type
	 * @param checkValue
	 *            the check value
	 * @return the t
	 */
	protected <T> T setWasNull(final T checkValue)
	{
		// A null value is recorded as SQL NULL.
		setWasNull(checkValue == null);
		return checkValue;
	}

	/**
	 * Unsupported data conversion exception.
	 *
	 * @param value
	 *            the value
	 * @param columnIndex
	 *            the column index
	 * @return the SQL exception
	 */
	private SQLException unsupportedDataConversionException(final Object value, final int columnIndex)
	{
		final DvColumnMetaData columnMetaData = resultSetMetaData.getColumnMetaDataUnsafe(columnIndex);
		return throwingSQLException("Unsupported data conversion: %s (class=%s, columnIndex=%,d, metadata=%s)", value,
				value != null ? value.getClass() : null, columnIndex, columnMetaData);
	}

	/**
	 * Update array.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException
	{
		String method = traceEntry("updateArray(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateArray0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update array.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException
	{
		String method = traceEntry("updateArray(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateArray0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update array 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateArray0(int columnIndex, Array x) throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("updateArray()");
	}

	/**
	 * Update array 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateArray0(String columnLabel, Array x) throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("updateArray()");
	}

	/**
	 * Update ascii stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
	{
		String method = traceEntry("updateAsciiStream(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateAsciiStream0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update ascii stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
	{
		String method = traceEntry("updateAsciiStream(columnIndex=%,d, x=%s, length=%,d)", columnIndex, x, length);
		checkOpen();
		checkUpdatable();
		updateAsciiStream0(columnIndex, x, length);
		traceExit(method);
	}

	/**
	 * Update ascii stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		String method = traceEntry("updateAsciiStream(columnIndex=%,d, x=%s, length=%,d)", columnIndex, x, length);
		checkOpen();
		checkUpdatable();
		updateAsciiStream0(columnIndex, x, length);
		traceExit(method);
	}

	/**
	 * Update ascii stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
	{
		String method = traceEntry("updateAsciiStream(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateAsciiStream0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update ascii stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
	{
		String method = traceEntry("updateAsciiStream(columnLabel=%s, x=%s, length=%,d)", columnLabel, x, length);
		checkOpen();
		checkUpdatable();
		updateAsciiStream0(columnLabel, x, length);
		traceExit(method);
	}

	/**
	 * Update ascii stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		String method = traceEntry("updateAsciiStream(columnLabel=%s, x=%s, length=%,d)", columnLabel, x, length);
		checkOpen();
		checkUpdatable();
		updateAsciiStream0(columnLabel, x, length);
		traceExit(method);
	}

	/**
	 * Update ascii stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateAsciiStream0(int columnIndex, InputStream x) throws SQLException
	{
		// A new Clob from the connection receives the whole stream. The writer is closed by
		// try-with-resources before the Clob is buffered, and an IOException is wrapped with the
		// column index.
		Clob clob = getStatement().getConnection().createClob();
		try (OutputStream os = clob.setAsciiStream(1L))
		{
			IOUtils.copy(x, os);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s", columnIndex, x);
		}
		setParameter(columnIndex, clob, Types.CLOB);
	}

	/**
	 * Update ascii stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateAsciiStream0(int columnIndex, InputStream x, int length) throws SQLException
	{
		Clob clob = getStatement().getConnection().createClob();
		try (OutputStream os = clob.setAsciiStream(1L))
		{
			IOUtils.copyLarge(x, os, length);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s, length=%,d", columnIndex, x, length);
		}
		setParameter(columnIndex, clob, Types.CLOB);
	}

	/**
	 * Update ascii stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateAsciiStream0(int columnIndex, InputStream x, long length) throws SQLException
	{
		Clob clob = getStatement().getConnection().createClob();
		try (OutputStream os = clob.setAsciiStream(1L))
		{
			IOUtils.copyLarge(x, os, length);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s, length=%,d", columnIndex, x, length);
		}
		setParameter(columnIndex, clob, Types.CLOB);
	}

	/**
	 * Update ascii stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateAsciiStream0(String columnLabel, InputStream x) throws SQLException
	{
		// Label variants resolve the column through the public findColumn, so a closed result set
		// fails there too.
		updateAsciiStream0(findColumn(columnLabel), x);
	}

	/**
	 * Update ascii stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateAsciiStream0(String columnLabel, InputStream x, int length) throws SQLException
	{
		updateAsciiStream0(findColumn(columnLabel), x, length);
	}

	/**
	 * Update ascii stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateAsciiStream0(String columnLabel, InputStream x, long length) throws SQLException
	{
		updateAsciiStream0(findColumn(columnLabel), x, length);
	}

	/**
	 * Update big decimal.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
	{
		String method = traceEntry("updateBigDecimal(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateBigDecimal0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update big decimal.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
	{
		String method = traceEntry("updateBigDecimal(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateBigDecimal0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update big decimal 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBigDecimal0(int columnIndex, BigDecimal x) throws SQLException
	{
		setParameter(columnIndex, x, Types.DECIMAL);
	}

	/**
	 * Update big decimal 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBigDecimal0(String columnLabel, BigDecimal x) throws SQLException
	{
		updateBigDecimal0(findColumn(columnLabel), x);
	}

	/**
	 * Update binary stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
	{
		String method = traceEntry("updateBinaryStream(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateBinaryStream0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update binary stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
	{
		String method = traceEntry("updateBinaryStream(columnIndex=%,d, x=%s, length=%,d)", columnIndex, x, length);
		checkOpen();
		checkUpdatable();
		updateBinaryStream0(columnIndex, x, length);
		traceExit(method);
	}

	/**
	 * Update binary stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		String method = traceEntry("updateBinaryStream(columnIndex=%,d, x=%s, length=%,d)", columnIndex, x, length);
		checkOpen();
		checkUpdatable();
		updateBinaryStream0(columnIndex, x, length);
		traceExit(method);
	}

	/**
	 * Update binary stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
	{
		String method = traceEntry("updateBinaryStream(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateBinaryStream0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update binary stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
	{
		String method = traceEntry("updateBinaryStream(columnLabel=%s, x=%s, length=%,d)", columnLabel, x, length);
		checkOpen();
		checkUpdatable();
		updateBinaryStream0(columnLabel, x, length);
		traceExit(method);
	}

	/**
	 * Update binary stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		String method = traceEntry("updateBinaryStream(columnLabel=%s, x=%s, length=%,d)", columnLabel, x, length);
		checkOpen();
		checkUpdatable();
		updateBinaryStream0(columnLabel, x, length);
		traceExit(method);
	}

	/**
	 * Update binary stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBinaryStream0(int columnIndex, InputStream x) throws SQLException
	{
		// The whole stream is read into memory and buffered as a byte[].
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream())
		{
			IOUtils.copy(x, bos);
			setParameter(columnIndex, bos.toByteArray(), Types.LONGVARBINARY);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s", columnIndex, x);
		}
	}

	/**
	 * Update binary stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBinaryStream0(int columnIndex, InputStream x, int length) throws SQLException
	{
		try
		{
			final byte[] bytes = InputStreams.readExactly(x, length);
			setParameter(columnIndex, bytes, Types.LONGVARBINARY);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s, length=%,d", columnIndex, x, length);
		}
	}

	/**
	 * Update binary stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBinaryStream0(int columnIndex, InputStream x, long length) throws SQLException
	{
		// The length must be between 1 and Integer.MAX_VALUE, because the bytes are collected in a
		// single array.
		if (length < 1 || length > Integer.MAX_VALUE)
			throw throwing(DvLobBase.makeRangeCheckException());
		try
		{
			final byte[] bytes = InputStreams.readExactly(x, (int) length);
			setParameter(columnIndex, bytes, Types.LONGVARBINARY);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s, length=%,d", columnIndex, x, length);
		}
	}

	/**
	 * Update binary stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBinaryStream0(String columnLabel, InputStream x) throws SQLException
	{
		updateBinaryStream0(findColumn(columnLabel), x);
	}

	/**
	 * Update binary stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBinaryStream0(String columnLabel, InputStream x, int length) throws SQLException
	{
		updateBinaryStream0(findColumn(columnLabel), x, length);
	}

	/**
	 * Update binary stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBinaryStream0(String columnLabel, InputStream x, long length) throws SQLException
	{
		updateBinaryStream0(findColumn(columnLabel), x, length);
	}

	/**
	 * Update blob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException
	{
		String method = traceEntry("updateBlob(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateBlob0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update blob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param inputStream
	 *            the input stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
	{
		String method = traceEntry("updateBlob(columnIndex=%,d,inputStream=%s)", columnIndex, inputStream);
		checkOpen();
		checkUpdatable();
		updateBlob0(columnIndex, inputStream);
		traceExit(method);
	}

	/**
	 * Update blob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param inputStream
	 *            the input stream
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
	{
		String method = traceEntry("updateBlob(columnIndex=%,d,inputStream=%s, length=%,d)", columnIndex, inputStream,
				length);
		checkOpen();
		checkUpdatable();
		updateBlob0(columnIndex, inputStream, length);
		traceExit(method);
	}

	/**
	 * Update blob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException
	{
		String method = traceEntry("updateBlob(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateBlob0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update blob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param inputStream
	 *            the input stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
	{
		String method = traceEntry("updateBlob(columnLabel=%s,inputStream=%s)", columnLabel, inputStream);
		checkOpen();
		checkUpdatable();
		updateBlob0(columnLabel, inputStream);
		traceExit(method);
	}

	/**
	 * Update blob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param inputStream
	 *            the input stream
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
	{
		String method = traceEntry("updateBlob(columnLabel=%s,inputStream=%s, length=%,d)", columnLabel, inputStream,
				length);
		checkOpen();
		checkUpdatable();
		updateBlob0(columnLabel, inputStream, length);
		traceExit(method);
	}

	/**
	 * Update blob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBlob0(int columnIndex, Blob x) throws SQLException
	{
		setParameter(columnIndex, x, Types.BLOB);
	}

	/**
	 * Update blob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param inputStream
	 *            the input stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBlob0(int columnIndex, InputStream inputStream) throws SQLException
	{
		Blob blob = getStatement().getConnection().createBlob();
		try (OutputStream os = blob.setBinaryStream(1L))
		{
			IOUtils.copy(inputStream, os);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, inputStream=%s", columnIndex, inputStream);
		}
		setParameter(columnIndex, blob, Types.BLOB);
	}

	/**
	 * Update blob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param inputStream
	 *            the input stream
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBlob0(int columnIndex, InputStream inputStream, long length) throws SQLException
	{
		// Here a length of 0 is accepted. The stream is not copied now; it is stored inside a
		// DvBlobStreamRef together with its length.
		if (length < 0 || length > Integer.MAX_VALUE)
			throw throwing(DvLobBase.makeRangeCheckException());
		DvLobBase x = new DvBlobStreamRef(inputStream, (int) length, getCharset());
		setParameter(columnIndex, x, Types.BLOB);
	}

	/**
	 * Update blob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBlob0(String columnLabel, Blob x) throws SQLException
	{
		updateBlob0(findColumn(columnLabel), x);
	}

	/**
	 * Update blob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param inputStream
	 *            the input stream
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBlob0(String columnLabel, InputStream inputStream) throws SQLException
	{
		updateBlob0(findColumn(columnLabel), inputStream);
	}

	/**
	 * Update blob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param inputStream
	 *            the input stream
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBlob0(String columnLabel, InputStream inputStream, long length) throws SQLException
	{
		updateBlob0(findColumn(columnLabel), inputStream, length);
	}

	/**
	 * Update boolean.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException
	{
		String method = traceEntry("updateBoolean(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateBoolean0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update boolean.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException
	{
		String method = traceEntry("updateBoolean(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateBoolean0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update boolean 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBoolean0(int columnIndex, boolean x) throws SQLException
	{
		setParameter(columnIndex, x, Types.BOOLEAN);
	}

	/**
	 * Update boolean 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBoolean0(String columnLabel, boolean x) throws SQLException
	{
		updateBoolean0(findColumn(columnLabel), x);
	}

	/**
	 * Update byte.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException
	{
		String method = traceEntry("updateByte(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateByte0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update byte.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException
	{
		String method = traceEntry("updateByte(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateByte0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update byte 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateByte0(int columnIndex, byte x) throws SQLException
	{
		// Bytes are buffered as a Short, so -5 stays -5.
		setParameter(columnIndex, (short) x, Types.SMALLINT);
	}

	/**
	 * Update byte 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateByte0(String columnLabel, byte x) throws SQLException
	{
		updateByte0(findColumn(columnLabel), x);
	}

	/**
	 * Update bytes.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException
	{
		String method = traceEntry("updateBytes(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateBytes0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update bytes.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException
	{
		String method = traceEntry("updateBytes(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateBytes0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update bytes 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBytes0(int columnIndex, byte[] x) throws SQLException
	{
		setParameter(columnIndex, x, Types.VARBINARY);
	}

	/**
	 * Update bytes 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateBytes0(String columnLabel, byte[] x) throws SQLException
	{
		updateBytes0(findColumn(columnLabel), x);
	}

	/**
	 * Update character stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		String method = traceEntry("updateCharacterStream(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateCharacterStream0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update character stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
	{
		String method = traceEntry("updateCharacterStream(columnIndex=%,d, x=%s, length=%,d)", columnIndex, x, length);
		checkOpen();
		checkUpdatable();
		updateCharacterStream0(columnIndex, x, length);
		traceExit(method);
	}
	
	/**
	 * Update character stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		String method = traceEntry("updateCharacterStream(columnIndex=%,d, x=%s, length=%,d)", columnIndex, x, length);
		checkOpen();
		checkUpdatable();
		updateCharacterStream0(columnIndex, x, length);
		traceExit(method);
	}

	/**
	 * Update character stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		String method = traceEntry("updateCharacterStream(columnLabel=%s, reader=%s)", columnLabel, reader);
		checkOpen();
		checkUpdatable();
		updateCharacterStream0(columnLabel, reader);
		traceExit(method);
	}

	/**
	 * Update character stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
	{
		String method = traceEntry("updateCharacterStream(columnLabel=%s, reader=%s, length=%,d)", columnLabel, reader,
				length);
		checkOpen();
		checkUpdatable();
		updateCharacterStream0(columnLabel, reader, length);
		traceExit(method);
	}

	/**
	 * Update character stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		String method = traceEntry("updateCharacterStream(columnLabel=%s, reader=%s, length=%,d)", columnLabel, reader,
				length);
		checkOpen();
		checkUpdatable();
		updateCharacterStream0(columnLabel, reader, length);
		traceExit(method);
	}

	/**
	 * Update character stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateCharacterStream0(int columnIndex, Reader x) throws SQLException
	{
		Clob clob = getStatement().getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copy(x, writer);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s", columnIndex, x);
		}
		setParameter(columnIndex, clob, Types.CLOB);
	}

	/**
	 * Update character stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateCharacterStream0(int columnIndex, Reader x, int length) throws SQLException
	{
		Clob clob = getStatement().getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copyLarge(x, writer, length);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s, length=%,d", columnIndex, x, length);
		}
		setParameter(columnIndex, clob, Types.CLOB);
	}

	/**
	 * Update character stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateCharacterStream0(int columnIndex, Reader x, long length) throws SQLException
	{
		Clob clob = getStatement().getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copyLarge(x, writer, length);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, x=%s, length=%,d", columnIndex, x, length);
		}
		setParameter(columnIndex, clob, Types.CLOB);
	}

	/**
	 * Update character stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateCharacterStream0(String columnLabel, Reader reader) throws SQLException
	{
		updateCharacterStream0(findColumn(columnLabel), reader);
	}

	/**
	 * Update character stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateCharacterStream0(String columnLabel, Reader reader, int length) throws SQLException
	{
		updateCharacterStream0(findColumn(columnLabel), reader, length);
	}

	/**
	 * Update character stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateCharacterStream0(String columnLabel, Reader reader, long length) throws SQLException
	{
		updateCharacterStream0(findColumn(columnLabel), reader, length);
	}

	/**
	 * Update clob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException
	{
		String method = traceEntry("updateClob(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateClob0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update clob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException
	{
		String method = traceEntry("updateClob(columnIndex=%,d, reader=%s)", columnIndex, reader);
		checkOpen();
		checkUpdatable();
		updateClob0(columnIndex, reader);
		traceExit(method);
	}

	/**
	 * Update clob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		String method = traceEntry("updateClob(columnIndex=%,d, reader=%s, length=%,d)", columnIndex, reader, length);
		checkOpen();
		checkUpdatable();
		updateClob0(columnIndex, reader, length);
		traceExit(method);
	}

	/**
	 * Update clob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException
	{
		String method = traceEntry("updateClob(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateClob0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update clob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException
	{
		String method = traceEntry("updateClob(columnLabel=%s, reader=%s)", columnLabel, reader);
		checkOpen();
		checkUpdatable();
		updateClob0(columnLabel, reader);
		traceExit(method);
	}

	/**
	 * Update clob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		String method = traceEntry("updateClob(columnLabel=%s, reader=%s, length=%,d)", columnLabel, reader, length);
		checkOpen();
		checkUpdatable();
		updateClob0(columnLabel, reader, length);
		traceExit(method);
	}

	/**
	 * Update clob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateClob0(int columnIndex, Clob x) throws SQLException
	{
		setParameter(columnIndex, x, Types.CLOB);
	}

	/**
	 * Update clob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateClob0(int columnIndex, Reader reader) throws SQLException
	{
		Clob clob = getStatement().getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copy(reader, writer);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, reader=%s", columnIndex, reader);
		}
		setParameter(columnIndex, clob, Types.CLOB);
	}

	/**
	 * Update clob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateClob0(int columnIndex, Reader reader, long length) throws SQLException
	{
		Clob clob = getStatement().getConnection().createClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copyLarge(reader, writer, length);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, reader=%s, length=%,d", columnIndex, reader, length);
		}
		setParameter(columnIndex, clob, Types.CLOB);
	}

	/**
	 * Update clob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateClob0(String columnLabel, Clob x) throws SQLException
	{
		updateClob0(findColumn(columnLabel), x);
	}

	/**
	 * Update clob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateClob0(String columnLabel, Reader reader) throws SQLException
	{
		updateClob0(findColumn(columnLabel), reader);
	}

	/**
	 * Update clob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateClob0(String columnLabel, Reader reader, long length) throws SQLException
	{
		updateClob0(findColumn(columnLabel), reader, length);
	}

	/**
	 * Update date.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException
	{
		String method = traceEntry("updateDate(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateDate0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update date.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException
	{
		String method = traceEntry("updateDate(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateDate0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update date 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateDate0(int columnIndex, java.sql.Date x) throws SQLException
	{
		setParameter(columnIndex, x, Types.DATE);
	}

	/**
	 * Update date 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateDate0(String columnLabel, java.sql.Date x) throws SQLException
	{
		updateDate0(findColumn(columnLabel), x);
	}

	/**
	 * Update double.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException
	{
		String method = traceEntry("updateDouble(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateDouble0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update double.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException
	{
		String method = traceEntry("updateDouble(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateDouble0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update double 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateDouble0(int columnIndex, double x) throws SQLException
	{
		setParameter(columnIndex, x, Types.DOUBLE);
	}

	/**
	 * Update double 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateDouble0(String columnLabel, double x) throws SQLException
	{
		updateDouble0(findColumn(columnLabel), x);
	}

	/**
	 * Update float.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException
	{
		String method = traceEntry("updateFloat(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateFloat0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update float.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException
	{
		String method = traceEntry("updateFloat(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateFloat0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update float 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateFloat0(int columnIndex, float x) throws SQLException
	{
		setParameter(columnIndex, x, Types.REAL);
	}

	/**
	 * Update float 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateFloat0(String columnLabel, float x) throws SQLException
	{
		updateFloat0(findColumn(columnLabel), x);
	}

	/**
	 * Update int.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateInt(int columnIndex, int x) throws SQLException
	{
		String method = traceEntry("updateInt(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateInt0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update int.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateInt(String columnLabel, int x) throws SQLException
	{
		String method = traceEntry("updateInt(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateInt0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update int 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateInt0(int columnIndex, int x) throws SQLException
	{
		setParameter(columnIndex, x, Types.INTEGER);
	}

	/**
	 * Update int 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateInt0(String columnLabel, int x) throws SQLException
	{
		updateInt0(findColumn(columnLabel), x);
	}

	/**
	 * Update long.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateLong(int columnIndex, long x) throws SQLException
	{
		String method = traceEntry("updateLong(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateLong0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update long.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateLong(String columnLabel, long x) throws SQLException
	{
		String method = traceEntry("updateLong(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateLong0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update long 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateLong0(int columnIndex, long x) throws SQLException
	{
		setParameter(columnIndex, x, Types.BIGINT);
	}

	/**
	 * Update long 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateLong0(String columnLabel, long x) throws SQLException
	{
		updateLong0(findColumn(columnLabel), x);
	}

	/**
	 * Update n character stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		String method = traceEntry("updateNCharacterStream(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateNCharacterStream0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update n character stream.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		String method = traceEntry("updateNCharacterStream(columnIndex=%,d, x=%s, length=%,d)", columnIndex, x, length);
		checkOpen();
		checkUpdatable();
		updateNCharacterStream0(columnIndex, x, length);
		traceExit(method);
	}

	/**
	 * Update n character stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		String method = traceEntry("updateNCharacterStream(columnLabel=%s, reader=%s)", columnLabel, reader);
		checkOpen();
		checkUpdatable();
		updateNCharacterStream0(columnLabel, reader);
		traceExit(method);
	}

	/**
	 * Update n character stream.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		String method = traceEntry("updateNCharacterStream(columnLabel=%s, reader=%s, length=%,d)", columnLabel, reader,
				length);
		checkOpen();
		checkUpdatable();
		updateNCharacterStream0(columnLabel, reader, length);
		traceExit(method);
	}

	/**
	 * Update n character stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNCharacterStream0(int columnIndex, Reader reader) throws SQLException
	{
		NClob clob = getStatement().getConnection().createNClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copy(reader, writer);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, reader=%s", columnIndex, reader);
		}
		setParameter(columnIndex, clob, Types.NCLOB);
	}

	/**
	 * Update n character stream 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNCharacterStream0(int columnIndex, Reader reader, long length) throws SQLException
	{
		NClob clob = getStatement().getConnection().createNClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copyLarge(reader, writer, length);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, reader=%s, length=%,d", columnIndex, reader, length);
		}
		setParameter(columnIndex, clob, Types.NCLOB);
	}

	/**
	 * Update n character stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNCharacterStream0(String columnLabel, Reader reader) throws SQLException
	{
		updateNCharacterStream0(findColumn(columnLabel), reader);
	}

	/**
	 * Update n character stream 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNCharacterStream0(String columnLabel, Reader reader, long length) throws SQLException
	{
		updateNCharacterStream0(findColumn(columnLabel), reader, length);
	}

	/**
	 * Update n clob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param nClob
	 *            the n clob
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException
	{
		String method = traceEntry("updateNClob(columnIndex=%,d,nClob=%s)", columnIndex, nClob);
		checkOpen();
		checkUpdatable();
		updateNClob0(columnIndex, nClob);
		traceExit(method);
	}

	/**
	 * Update n clob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException
	{
		String method = traceEntry("updateNClob(columnIndex=%,d, reader=%s)", columnIndex, reader);
		checkOpen();
		checkUpdatable();
		updateNClob0(columnIndex, reader);
		traceExit(method);
	}

	/**
	 * Update n clob.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		String method = traceEntry("updateNClob(columnIndex=%,d, reader=%s, length=%,d)", columnIndex, reader, length);
		checkOpen();
		checkUpdatable();
		updateNClob0(columnIndex, reader, length);
		traceExit(method);
	}

	/**
	 * Update n clob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param nClob
	 *            the n clob
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException
	{
		String method = traceEntry("updateNClob(columnLabel=%s,nClob=%s)", columnLabel, nClob);
		checkOpen();
		checkUpdatable();
		updateNClob0(columnLabel, nClob);
		traceExit(method);
	}

	/**
	 * Update n clob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException
	{
		String method = traceEntry("updateNClob(columnLabel=%s, reader=%s)", columnLabel, reader);
		checkOpen();
		checkUpdatable();
		updateNClob0(columnLabel, reader);
		traceExit(method);
	}

	/**
	 * Update n clob.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		String method = traceEntry("updateNClob(columnLabel=%s, reader=%s, length=%,d)", columnLabel, reader, length);
		checkOpen();
		checkUpdatable();
		updateNClob0(columnLabel, reader, length);
		traceExit(method);
	}

	/**
	 * Update n clob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param nClob
	 *            the n clob
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNClob0(int columnIndex, NClob nClob) throws SQLException
	{
		setParameter(columnIndex, nClob, Types.NCLOB);
	}

	/**
	 * Update n clob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNClob0(int columnIndex, Reader reader) throws SQLException
	{
		NClob clob = getStatement().getConnection().createNClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copy(reader, writer);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, reader=%s", columnIndex, reader);
		}
		setParameter(columnIndex, clob, Types.NCLOB);
	}

	/**
	 * Update n clob 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNClob0(int columnIndex, Reader reader, long length) throws SQLException
	{
		NClob clob = getStatement().getConnection().createNClob();
		try (Writer writer = clob.setCharacterStream(1L))
		{
			IOUtils.copyLarge(reader, writer, length);
		} catch (IOException e)
		{
			throw throwingSQLException(e, "columnIndex=%,d, reader=%s, length=%,d", columnIndex, reader, length);
		}
		setParameter(columnIndex, clob, Types.NCLOB);
	}

	/**
	 * Update n clob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param nClob
	 *            the n clob
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNClob0(String columnLabel, NClob nClob) throws SQLException
	{
		updateNClob0(findColumn(columnLabel), nClob);
	}

	/**
	 * Update n clob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNClob0(String columnLabel, Reader reader) throws SQLException
	{
		updateNClob0(findColumn(columnLabel), reader);
	}

	/**
	 * Update n clob 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param reader
	 *            the reader
	 * @param length
	 *            the length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNClob0(String columnLabel, Reader reader, long length) throws SQLException
	{
		updateNClob0(findColumn(columnLabel), reader, length);
	}

	/**
	 * Update n string.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param nString
	 *            the n string
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException
	{
		String method = traceEntry("updateNString(columnIndex=%,d, nString=%s)", columnIndex, nString);
		checkOpen();
		checkUpdatable();
		updateNString0(columnIndex, nString);
		traceExit(method);
	}

	/**
	 * Update n string.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param nString
	 *            the n string
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException
	{
		String method = traceEntry("updateNString(columnLabel=%s, nString=%s)", columnLabel, nString);
		checkOpen();
		checkUpdatable();
		updateNString0(columnLabel, nString);
		traceExit(method);
	}

	/**
	 * Update n string 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param nString
	 *            the n string
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNString0(int columnIndex, String nString) throws SQLException
	{
		setParameter(columnIndex, nString, Types.NCHAR);
	}

	/**
	 * Update n string 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param nString
	 *            the n string
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNString0(String columnLabel, String nString) throws SQLException
	{
		updateNString0(findColumn(columnLabel), nString);
	}

	/**
	 * Update null.
	 *
	 * @param columnIndex
	 *            the column index
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNull(int columnIndex) throws SQLException
	{
		String method = traceEntry("updateNull(columnIndex=%,d)", columnIndex);
		checkOpen();
		checkUpdatable();
		updateNull0(columnIndex);
		traceExit(method);
	}

	/**
	 * Update null.
	 *
	 * @param columnLabel
	 *            the column label
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateNull(String columnLabel) throws SQLException
	{
		String method = traceEntry("updateNull(columnLabel=%s)", columnLabel);
		checkOpen();
		checkUpdatable();
		updateNull0(columnLabel);
		traceExit(method);
	}

	/**
	 * Update null 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNull0(int columnIndex) throws SQLException
	{
		setParameter(columnIndex, null, Types.NULL);
	}

	/**
	 * Update null 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateNull0(String columnLabel) throws SQLException
	{
		updateNull0(findColumn(columnLabel));
	}

	/**
	 * Update object.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException
	{
		String method = traceEntry("updateObject(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateObject0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update object.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param scaleOrLength
	 *            the scale or length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateObject(int columnIndex, Object x, final int scaleOrLength) throws SQLException
	{
		String method = traceEntry("updateObject(columnIndex=%,d, x=%s, scaleOrLength=%,d)", columnIndex, x,
				scaleOrLength);
		checkOpen();
		checkUpdatable();
		updateObject0(columnIndex, x, scaleOrLength);
		traceExit(method);
	}

	/**
	 * Update object.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException
	{
		String method = traceEntry("updateObject(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateObject0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update object.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param scaleOrLength
	 *            the scale or length
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
	{
		String method = traceEntry("updateObject(columnLabel=%s, x=%s, scaleOrLength=%,d)", columnLabel, x,
				scaleOrLength);
		checkOpen();
		checkUpdatable();
		updateObject0(columnLabel, x, scaleOrLength);
		traceExit(method);
	}

	/**
	 * Update object 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateObject0(int columnIndex, Object x) throws SQLException
	{
		setParameter(columnIndex, x, Types.OTHER);
	}

	/**
	 * Update object 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @param scaleOrLength
	 *            the scale or length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateObject0(int columnIndex, Object x, int scaleOrLength) throws SQLException
	{
		updateObject0(columnIndex, x);
	}

	/**
	 * Update object 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateObject0(String columnLabel, Object x) throws SQLException
	{
		updateObject0(findColumn(columnLabel), x);
	}

	/**
	 * Update object 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @param scaleOrLength
	 *            the scale or length
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateObject0(String columnLabel, Object x, int scaleOrLength) throws SQLException
	{
		updateObject0(findColumn(columnLabel), x, scaleOrLength);
	}

	/**
	 * Update ref.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException
	{
		String method = traceEntry("updateRef(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateRef0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update ref.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException
	{
		String method = traceEntry("updateRef(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateRef0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update ref 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateRef0(int columnIndex, Ref x) throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("updateRef()");
	}

	/**
	 * Update ref 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateRef0(String columnLabel, Ref x) throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("updateRef()");
	}

	/**
	 * Update row.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateRow() throws SQLException
	{
		String method = traceEntry("updateRow()");
		checkOpen();
		checkUpdatable();
		updateRow0();
		traceExit(method);
	}

	/**
	 * Update row 0.
	 *
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateRow0() throws SQLException
	{
		checkToThrowSQLFeatureNotSupportedException("updateRow()");
	}

	/**
	 * Update row id.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException
	{
		String method = traceEntry("updateRowId(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateRowId0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update row id.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException
	{
		String method = traceEntry("updateRowId(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateRowId0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update row id 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateRowId0(int columnIndex, RowId x) throws SQLException
	{
		setParameter(columnIndex, x, Types.ROWID);
	}

	/**
	 * Update row id 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateRowId0(String columnLabel, RowId x) throws SQLException
	{
		updateRowId0(findColumn(columnLabel), x);
	}

	/**
	 * Update short.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateShort(int columnIndex, short x) throws SQLException
	{
		String method = traceEntry("updateShort(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateShort0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update short.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateShort(String columnLabel, short x) throws SQLException
	{
		String method = traceEntry("updateShort(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateShort0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update short 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateShort0(int columnIndex, short x) throws SQLException
	{
		setParameter(columnIndex, x, Types.SMALLINT);
	}

	/**
	 * Update short 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateShort0(String columnLabel, short x) throws SQLException
	{
		updateShort0(findColumn(columnLabel), x);
	}

	/**
	 * Update sqlxml.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param xmlObject
	 *            the xml object
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
	{
		String method = traceEntry("updateSQLXML(columnIndex=%,d, xmlObject=%s)", columnIndex, xmlObject);
		checkOpen();
		checkUpdatable();
		updateSQLXML0(columnIndex, xmlObject);
		traceExit(method);
	}

	/**
	 * Update sqlxml.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param xmlObject
	 *            the xml object
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
	{
		String method = traceEntry("updateSQLXML(columnLabel=%s, xmlObject=%s)", columnLabel, xmlObject);
		checkOpen();
		checkUpdatable();
		updateSQLXML0(columnLabel, xmlObject);
		traceExit(method);
	}

	/**
	 * Update sqlxml 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param xmlObject
	 *            the xml object
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateSQLXML0(int columnIndex, SQLXML xmlObject) throws SQLException
	{
		setParameter(columnIndex, xmlObject, Types.SQLXML);
	}

	/**
	 * Update sqlxml 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param xmlObject
	 *            the xml object
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateSQLXML0(String columnLabel, SQLXML xmlObject) throws SQLException
	{
		updateSQLXML0(findColumn(columnLabel), xmlObject);
	}

	/**
	 * Update string.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateString(int columnIndex, String x) throws SQLException
	{
		String method = traceEntry("updateString(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateString0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update string.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateString(String columnLabel, String x) throws SQLException
	{
		String method = traceEntry("updateString(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateString0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update string 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateString0(int columnIndex, String x) throws SQLException
	{
		setParameter(columnIndex, x, Types.VARCHAR);
	}

	/**
	 * Update string 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateString0(String columnLabel, String x) throws SQLException
	{
		updateString0(findColumn(columnLabel), x);
	}

	/**
	 * Update time.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException
	{
		String method = traceEntry("updateTime(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateTime0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update time.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException
	{
		String method = traceEntry("updateTime(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateTime0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update time 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateTime0(int columnIndex, Time x) throws SQLException
	{
		setParameter(columnIndex, x, Types.TIME);
	}

	/**
	 * Update time 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateTime0(String columnLabel, Time x) throws SQLException
	{
		updateTime0(findColumn(columnLabel), x);
	}

	/**
	 * Update timestamp.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
	{
		String method = traceEntry("updateTimestamp(columnIndex=%,d, x=%s)", columnIndex, x);
		checkOpen();
		checkUpdatable();
		updateTimestamp0(columnIndex, x);
		traceExit(method);
	}

	/**
	 * Update timestamp.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
	{
		String method = traceEntry("updateTimestamp(columnLabel=%s, x=%s)", columnLabel, x);
		checkOpen();
		checkUpdatable();
		updateTimestamp0(columnLabel, x);
		traceExit(method);
	}

	/**
	 * Update timestamp 0.
	 *
	 * @param columnIndex
	 *            the column index
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateTimestamp0(int columnIndex, Timestamp x) throws SQLException
	{
		setParameter(columnIndex, x, Types.TIMESTAMP);
	}

	/**
	 * Update timestamp 0.
	 *
	 * @param columnLabel
	 *            the column label
	 * @param x
	 *            the x
	 * @throws SQLException
	 *             the SQL exception
	 */
	protected void updateTimestamp0(String columnLabel, Timestamp x) throws SQLException
	{
		updateTimestamp0(findColumn(columnLabel), x);
	}

	/**
	 * Value out of range exception.
	 *
	 * @param value
	 *            the value
	 * @return the SQL exception
	 */
	protected SQLException valueOutOfRangeException(final Object value)
	{
		return throwingSQLException("Value of out range: %s", value);
	}

	/**
	 * Was null.
	 *
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	@Override
	public boolean wasNull() throws SQLException
	{
		String method = traceEntry("wasNull()");
		checkOpen();
		return traceExit(method, wasNull);
	}

}
