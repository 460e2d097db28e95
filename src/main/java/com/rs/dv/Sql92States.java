package com.rs.dv;

import java.util.ResourceBundle;

/**
 * Messages for SQL 92 standard sqlstate strings.
 *
 */
public class Sql92States {
	/**
	 * The bundle is loaded when the class initializes. A missing bundle fails there, not on first
	 * lookup.
	 */
	public final static Sql92States DEFAULT = new Sql92States();

	public static Sql92States getDefault() {
		return DEFAULT;
	}

	private final ResourceBundle resourceBundle;

	private Sql92States() {
		this.resourceBundle = ResourceBundle.getBundle("com/rs/dv/dv-sql92states");
	}

	public boolean containsKey(String sqlState) {
		return resourceBundle.containsKey(sqlState);
	}

	public String getMessage(String sqlState) {
		// see if this is a known, standard SQLState
		String clean = sqlState.trim();

		return resourceBundle.containsKey(clean) ? resourceBundle.getString(clean) : null;
	}
}
