/*
 * Hibernate dialect for DB2 for z/OS that turns sequence support on. Sequences are found by
 * querying sysibm.syssequences for names alone. A single shared extractor then reads only the
 * "name" column and returns null for catalog, schema, start, min, max and increment, since the
 * query yields no such columns.
 */
package com.rs.dv.hibernate;

import org.hibernate.dialect.DB2390Dialect;
import org.hibernate.tool.schema.extract.internal.SequenceInformationExtractorLegacyImpl;
import org.hibernate.tool.schema.extract.spi.SequenceInformationExtractor;

/**
 * DB2 for z/OS dialect with sequence support.
 */
public class DvDb2ZDialect extends DB2390Dialect {

	/**
	 * Reads the sequences from {@link #getQuerySequencesString()}, which returns their names alone.
	 */
	private static final SequenceInformationExtractor SEQUENCE_NAMES = new SequenceInformationExtractorLegacyImpl() {
		@Override
		protected String sequenceNameColumn() {
			// Must match the only column selected by getQuerySequencesString.
			return "name";
		}

		@Override
		protected String sequenceCatalogColumn() {
			return null;
		}

		@Override
		protected String sequenceSchemaColumn() {
			return null;
		}

		@Override
		protected String sequenceStartValueColumn() {
			return null;
		}

		@Override
		protected String sequenceMinValueColumn() {
			return null;
		}

		@Override
		protected String sequenceMaxValueColumn() {
			return null;
		}

		@Override
		protected String sequenceIncrementColumn() {
			return null;
		}
	};

	@Override
	public String getQuerySequencesString() {
		// Selects the sequence name alone; adding columns here has no effect unless the extractor
		// names them.
		return "select name from sysibm.syssequences";
	}

	@Override
	public SequenceInformationExtractor getSequenceInformationExtractor() {
		return SEQUENCE_NAMES;
	}

	@Override
	public boolean supportsSequences() {
		return true;
	}
}
