package com.rs.dv.net;

/** The Domain Type indicates if a domain is defined by ICANN or is private. */
public enum DomainType {
	UNKNOWN,
	ICANN,
	PRIVATE;
}
