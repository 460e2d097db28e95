/*
 * Two letter-case choices: lower and upper.
 */
package com.rs.dv.util;

public enum LetterCase {
	LOWER, UPPER
}
