/*
 * SQLException thrown by DvCloseableObject.checkOpen on closed objects; format passes its
 * String.format result through DvMessages.wrap.
 */
package com.rs.jdbc.dv;

import java.sql.SQLException;

public final class DvClosedResourceException extends SQLException {

	public static DvClosedResourceException format(String format,
			Object... params) {
		return new DvClosedResourceException(DvMessages.wrap(String.format(
				format, params)));
	}

	private static final long serialVersionUID = 1L;

	public DvClosedResourceException(String reason) {
		super(reason);
	}

}
