package com.rs.dv.util;

import com.beust.jcommander.IStringConverter;

import java.nio.charset.Charset;

/** JCommander converter of string to Charset objects. */
public final class CharsetConverter implements IStringConverter<Charset> {

	@Override
	public Charset convert(String value) {
		return Charset.forName(value);
	}

}
