package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;

import java.sql.SQLDataException;

import org.apache.logging.log4j.core.util.Patterns;

/**
 * Endpoint of one server with an optional map-reduce client-number range. Start and end of 0 mean
 * unranged.
 */
class DvServerSpec {
	private static final DvLogger logger = DvLogger.createFormatterLogger(DvServerSpec.class);

	/**
	 * Parse a string like:
	 * <ul>
	 * <li>host, port</li>
	 * <li>host, port, mapReduceMaxClient</li>
	 * <li>host, port, mapReduceMaxClient, mapReduceStartClientNo, mapReduceEndClientNo</li>
	 * </ul>
	 * Each part is trimmed.
	 * 
	 * @param str
	 * @return
	 * @throws SQLDataException If parsing fails
	 */
	static DvServerSpec parse(
			String str) throws SQLDataException {
		final int min = 2;
		final int max = 5;
		// The limit of 5 keeps any extra commas inside the fifth part, which then fails parseInt
		// rather than being dropped.
		String[] parts = str.split(Patterns.COMMA_SEPARATOR, max);
		int partCount = parts.length;
		// Accepts 2, 3 or 5 parts. With 4 parts the end of the range would be missing.
		if (partCount < min || partCount  > max || partCount == 4) {
			throw logger.throwingSQLDataException( "Excpected between 2, 3, or 4 parts, found %,d in \"%s\"", partCount, str);
		}
		String host = parts[0].trim();
		int port = parseInt(parts[1]);
		// With two parts the maximum comes from the data source default, and the range stays 0..0.
		int mrMax = partCount == 2 ? DvDataSource.getDefaultMapReduceClientCount() : parseInt(parts[2]);
		int mrStart = partCount == 5 ? parseInt(parts[3]) : 0;
		int mrEnd = partCount == 5 ? parseInt(parts[4]) : 0;
		return new com.rs.jdbc.dv.DvServerSpec(host, port, mrMax, mrStart, mrEnd);
	}

	private static int parseInt(String str)
			throws SQLDataException {
		String trim = str.trim();
		try {
			return Integer.parseInt(trim);
		} catch (NumberFormatException e) {
			throw logger.throwingSQLDataException(e, "parse \"%s\": Integer.parseInt(\"%s\")", str, trim);
		}
	}

	private final String host;
	private final int mapReduceStartClientNo;
	private final int mapReduceEndClientNo;

	private final int mapReduceMaxClientNo;
	private final int port;

	/**
	 * Construct a specification for a single unranged endpoint
	 * 
	 * @param host
	 *            the accessible domain name or IP address of the server, may not be null or blank
	 * @param port
	 *            the accessible port number to connect to on the server
	 * @param mapReduceMaxClient
	 *            Maximum allowed number of concurrent clients
	 * @throws SQLDataException
	 *             If any of the semantic contraints are violated, such as negative mapReduce maximum client numbers
	 */
	DvServerSpec(
			String host,
			int port,
			int mapReduceMaxClient)
			throws SQLDataException {
		this(host, port, mapReduceMaxClient, 0, 0);
	}

	/**
	 * Construct a specification for a single endpoint
	 * 
	 * @param host
	 *            the accessible domain name or IP address of the server, may not be null or blank
	 * @param port
	 *            the accessible port number to connect to on the server
	 * @param mapReduceMaxClient
	 *            Maximum allowed number of concurrent clients
	 * @param mapReduceStartClientNo
	 *            Constrains the client number to the given starting number, may not be negative
	 * @param mapReduceEndClientNo
	 *            Constrains the client number to the given ending number, may not be negative and may not be less than mapReduceStartClientNo
	 * @throws SQLDataException
	 *             If any of the semantic contraints are violated, such as negative mapReduce maximum client numbers, start client numbers or end client
	 *             numbers.
	 */
	DvServerSpec(
			String host,
			int port,
			int mapReduceMaxClient,
			int mapReduceStartClientNo,
			int mapReduceEndClientNo)
			throws SQLDataException {
		super();

		if (Strings.isBlank(host)) {
			throw logger.throwingSQLDataException(
					"Host cannot be blank or null, you MUST specify a domain name or an IP address");
		}

		this.host = host;
		this.port = port;

		// Start and end must be both zero (unranged) or both non-zero.
		if (mapReduceStartClientNo != 0 && mapReduceEndClientNo == 0) {
			throw logger.throwingSQLDataException(
					"If you set mapReduceStartClientNo (%,d), then you MUST also set mapReduceEndClientNo (%,d)",
					mapReduceStartClientNo,
					mapReduceEndClientNo);
		}
		if (mapReduceStartClientNo == 0 && mapReduceEndClientNo != 0) {
			throw logger.throwingSQLDataException(
					"If you set mapReduceEndClientNo (%,d), then you MUST also set mapReduceStartClientNo (%,d)",
					mapReduceStartClientNo,
					mapReduceEndClientNo);
		}

		if (mapReduceStartClientNo > mapReduceEndClientNo) {
			throw logger.throwingSQLDataException(
					"mapReduceStartClientNo (%,d), cannot be greater than mapReduceEndClientNo (%,d)",
					mapReduceStartClientNo,
					mapReduceEndClientNo);
		}

		// Example: start 3 and end 6 give testCount 4, so mapReduceMaxClient must be at least 4.
		int testCount = mapReduceEndClientNo - mapReduceStartClientNo + 1;
		if (mapReduceEndClientNo != 0 && mapReduceStartClientNo != 0 && mapReduceMaxClient < testCount) {
			throw logger.throwingSQLDataException(
					"mapReduceMaxClient (%,d) MUST be less than (mapReduceEndClient (%,d) - mapReduceStartClient (%,d)) + 1 = %,d",
					mapReduceMaxClient,
					mapReduceEndClientNo,
					mapReduceStartClientNo,
					testCount);
		}

		// Sign checks run last, so a negative start paired with end 0 is reported by the earlier
		// pair check instead.
		this.mapReduceStartClientNo = Checker.checkNotNegative("mapReduceStartClientNo", mapReduceStartClientNo);
		this.mapReduceEndClientNo = Checker.checkNotNegative("mapReduceEndClientNo", mapReduceEndClientNo);
		this.mapReduceMaxClientNo = Checker.checkNotNegative("mapReduceMaxClient", mapReduceMaxClient);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @param obj
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(
			Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof DvServerSpec))
			return false;
		DvServerSpec other = (DvServerSpec) obj;
		if (host == null) {
			if (other.host != null)
				return false;
		} else if (!host.equals(other.host))
			return false;
		if (mapReduceEndClientNo != other.mapReduceEndClientNo)
			return false;
		if (mapReduceMaxClientNo != other.mapReduceMaxClientNo)
			return false;
		if (mapReduceStartClientNo != other.mapReduceStartClientNo)
			return false;
		if (port != other.port)
			return false;
		return true;
	}

	public String getHost() {
		return host;
	}

	/**
	 * @return the number of map and reduce clients: the size of the client number range when ranged, otherwise the maximum client number
	 */
	int getMapReduceClientCount() {
		// Start 3 and end 6 give 4 clients. Unranged, or start equal to end (e.g. 5..5, count 0),
		// falls back to the maximum.
		int count = mapReduceEndClientNo - mapReduceStartClientNo;
		return count > 0 ? count + 1 : mapReduceMaxClientNo;
	}

	/**
	 * @return the mapReduceEndClient
	 */
	int getMapReduceEndClientNo() {
		return mapReduceEndClientNo;
	}

	/**
	 * @return the mapReduceMaxClient
	 */
	int getMapReduceMaxClientNumber() {
		return mapReduceMaxClientNo;
	}

	/**
	 * @return the mapReduceStartClient
	 */
	int getMapReduceStartClientNo() {
		return mapReduceStartClientNo;
	}

	public int getPort() {
		return port;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + mapReduceEndClientNo;
		result = prime * result + mapReduceMaxClientNo;
		result = prime * result + mapReduceStartClientNo;
		result = prime * result + port;
		return result;
	}

	boolean isRanged() {
		// Start equal to end is not ranged, even when both are non-zero.
		return mapReduceEndClientNo > mapReduceStartClientNo;
	}

	/**
	 * Always writes all five parts, even when unranged ("h,p,m,0,0"), and parse() reads that form
	 * back to an equal spec.
	 */
	Object toPropertyValue() {
		StringBuilder sb = new StringBuilder();
		sb.append(host);
		sb.append(',');
		sb.append(port);
		sb.append(',');
		sb.append(mapReduceMaxClientNo);
		sb.append(',');
		sb.append(mapReduceStartClientNo);
		sb.append(',');
		sb.append(mapReduceEndClientNo);
		return sb.toString();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DvServerSpec [host=" + host + ", port=" + port + ", mapReduceMaxClient=" + mapReduceMaxClientNo + ", mapReduceStartClient=" + mapReduceStartClientNo
				+ ", mapReduceEndClient=" + mapReduceEndClientNo + "]";
	}

	/**
	 * Builds a new spec so the constructor checks run again. This object is never changed.
	 */
	DvServerSpec withHost(
			String value)
			throws SQLDataException {
		return new DvServerSpec(value, this.port, this.mapReduceMaxClientNo, this.mapReduceStartClientNo, this.mapReduceEndClientNo);
	}

	DvServerSpec withPort(
			int value)
			throws SQLDataException {
		return new DvServerSpec(this.host, value, this.mapReduceMaxClientNo, this.mapReduceStartClientNo, this.mapReduceEndClientNo);
	}
}
