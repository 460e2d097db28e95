/*
 * Enumerates catalog prefixes; isDb2 holds only for SYSIBM and SYSPROC.
 */
package com.rs.jdbc.dv;

public enum DvCatalogPrefix 
{
	SYSIBM,SYSPROC,SDBMAP, SQLENG;

	public boolean isDb2() 
	{
		return this == SYSIBM || this == SYSPROC;
	}
}
