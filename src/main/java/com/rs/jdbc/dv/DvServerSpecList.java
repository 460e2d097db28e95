/*
 * Holds an unmodifiable, ordered list of DvServerSpec entries, built from a string such as
 * (host,port,max),(host,port,max) or from specs directly. Every construction path ends in the list
 * constructor. That constructor checks that either all entries or none carry a client number range
 * and that ranged entries share one maximum, then sums the per-entry client counts.
 * toPropertyValue writes the parenthesized form that parseList reads back, and withHost and
 * withPort rebuild the list through the same checks.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class DvServerSpecList implements Iterable<DvServerSpec> {
	private static final DvLogger logger = DvLogger.createFormatterLogger(DvServerSpecList.class);

	/**
	 * Test if the string is not null and starts with "("
	 * 
	 * @param trimmed
	 * @return false if the string is either "host,port,mrMax" or "host,port,mrMax,mrMin,mrMax"
	 */
	static boolean isList(String trimmed) {
		// A bare spec such as host,port,max has no leading parenthesis, which is how callers tell
		// it apart from a list; the input is expected to be trimmed already.
		return trimmed !=null && trimmed.startsWith("(");
	}
	static DvServerSpecList parseList(
			String str)
			throws SQLDataException {
		String clean = Strings.trim(str);
		// Null, empty or whitespace-only input is rejected; a string of only parentheses gets past
		// this check and yields an empty list.
		if (Strings.isEmpty(clean)) {
			throw logger.throwingSQLDataException("Server spec list is empty");
		}
		List<DvServerSpec> list = new ArrayList<DvServerSpec>();
		// Split "(spec),(spec)" on the parentheses and the commas between them
		String[] parts = clean.split("\\s*\\(\\s*|\\s*\\)\\s*,\\s*\\(\\s*|\\s*\\)\\s*");
		// Splitting "(a,1,4), (b,2,4)" gives "", "a,1,4" and "b,2,4"; the leading empty part from
		// the opening parenthesis is skipped by the blank check.
		for (String part : parts) {
			if (Strings.isNotBlank(part)) {
				// Each part must have 2, 3 or 5 comma-separated fields, otherwise
				// DvServerSpec.parse throws.
				DvServerSpec serverSpec = DvServerSpec.parse(part);
				list.add(serverSpec);
			}
		}
		return new DvServerSpecList(list);
	}

	static DvServerSpecList with(
			DvServerSpec... serverSpecs)
			throws SQLDataException {
		return new DvServerSpecList(serverSpecs);
	}

	static DvServerSpecList with(
			String host,
			int port,
			int mapReduceMaxClient)
			throws SQLDataException {
		return new DvServerSpecList(new DvServerSpec(host, port, mapReduceMaxClient));
	}

	private final List<DvServerSpec> list;
	/**
	 * Total client count, fixed at construction.
	 */
	private final int mapReduceClientCount;

	DvServerSpecList(
			DvServerSpec... serverSpecs)
			throws SQLDataException {
		this(Arrays.asList(serverSpecs));
	}

	DvServerSpecList(
			List<DvServerSpec> list)
			throws SQLDataException {
		super();
		if (list == null) {
			throw logger.throwingSQLDataException("list is null");
		}
		int rangeCount = 0;
		int mrCount = 0;
		// Distinct maximum values seen; when ranges are used there must be exactly one.
		Set<Integer> mrMax = new HashSet<Integer>(list.size());
		for (DvServerSpec dvServerSpec : list) {
			rangeCount += dvServerSpec.isRanged() ? 1 : 0;
			// Adds the range size for ranged entries and the maximum otherwise, so
			// (h1,9000,8,1,4),(h2,9000,8,5,8) gives 4 + 4 = 8 with mrMax holding only 8.
			mrCount += dvServerSpec.getMapReduceClientCount();
			mrMax.add(dvServerSpec.getMapReduceMaxClientNumber());
		}

		// Mixing ranged and unranged entries is rejected; an empty list passes because rangeCount
		// stays 0.
		if (rangeCount > 0 && rangeCount != list.size()) {
			throw logger.throwingSQLDataException(
					"All servers or none MUST specify a start and end map reduce client number, %,d out of %,d entries are ranged: %s",
					rangeCount,
					list.size(),
					list);
		}

		if (mrMax.size() != 1 && rangeCount > 0) {
			throw logger.throwingSQLDataException(
					"All servers MUST specify the same mapReduceMaxClientNo when ranges are specifed, found %s in %s",
					mrMax,
					list);
		}
		// Changes through this object are blocked, and the stored count is never recomputed.
		this.list = Collections.unmodifiableList(list);
		this.mapReduceClientCount = mrCount;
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
		if (!(obj instanceof DvServerSpecList))
			return false;
		DvServerSpecList other = (DvServerSpecList) obj;
		if (list == null) {
			if (other.list != null)
				return false;
		} else if (!list.equals(other.list))
			return false;
		if (mapReduceClientCount != other.mapReduceClientCount)
			return false;
		return true;
	}

	DvServerSpec get(
			int index) {
		return list.get(index);
	}

	DvServerSpec getFirst() {
		// Throws IndexOutOfBoundsException on an empty list.
		return get(0);
	}

	int getMapReduceClientCount() {
		return mapReduceClientCount;
	}

	int getMapReduceMaxClientNumber() {
		// The first entry speaks for all only when the list is ranged, where the constructor
		// enforces one shared maximum; unranged entries may differ.
		return list.isEmpty() ? 0 : list.get(0).getMapReduceMaxClientNumber();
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
		result = prime * result + ((list == null) ? 0 : list.hashCode());
		result = prime * result + mapReduceClientCount;
		return result;
	}
	/**
	 * @return true if the server list is empty
	 */
	boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * @return true if the server list is not empty
	 */
	boolean isNotEmpty() {
		return !list.isEmpty();
	}

	/**
	 * @return true the specs have start and ends for map-reduce clients
	 */
	boolean isRanged() {
		// Checking the first entry is enough because the constructor allows all entries ranged or
		// none.
		return list.isEmpty() ? false : list.get(0).isRanged();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @return
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<DvServerSpec> iterator() {
		return list.iterator();
	}

	public int size() {
		return list.size();
	}
	String toPropertyValue() {
		StringBuilder sb = new StringBuilder();
		// Every entry is written with all five fields, e.g. (h,9000,8,0,0),(g,9001,8,0,0), which
		// parseList accepts back because a zero start and end mean unranged.
		for (int i = 0; i < list.size(); i++) {
			sb.append('(');
			sb.append(get(i).toPropertyValue());
			sb.append(')');
			if (i+1 < list.size()) {
				sb.append(',');
			}
		}
		return sb.toString();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + " [size=" + list.size() + ", mapReduceConnectionCount="
				+ mapReduceClientCount + ", list=" + list + "]";
	}

	DvServerSpecList withHost(
			String value)
			throws SQLDataException {
		// Every entry gets the same host, and each new spec and the new list repeat their
		// validation.
		List<DvServerSpec> newList = new ArrayList<DvServerSpec>(size());
		for (DvServerSpec dvServerSpec : list) {
			newList.add(dvServerSpec.withHost(value));
		}
		return new DvServerSpecList(newList);
	}

	DvServerSpecList withPort(
			int value)
			throws SQLDataException {
		List<DvServerSpec> newList = new ArrayList<DvServerSpec>(size());
		for (DvServerSpec dvServerSpec : list) {
			newList.add(dvServerSpec.withPort(value));
		}
		return new DvServerSpecList(newList);
	}
}
