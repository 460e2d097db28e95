/*
 * Extends the HL body with SQL data stored after the fixed 256-byte area: it keeps every fixed
 * field and getter, and only adds a describeFields entry reading a LENGTH4_AND_STRING value at
 * offset CMBUHLLN (256).
 */
package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;

final class CmbuHlBodySql extends CmbuHlBody {

    public static CmbuHlBodySql wrap(final ByteBuffer byteBuffer, final int offset, final int byteLength, final CmbuCharacterConversion charset) {
        return new CmbuHlBodySql(byteBuffer, offset, byteLength, charset);
    }

    private CmbuHlBodySql(final ByteBuffer byteBuffer, final int offset, final int length, final CmbuCharacterConversion charset) {

        super(byteBuffer, offset, length, charset);
    }

    @Override
    protected void describeFields(final StringBuilder sb) throws SQLException {

        super.describeFields(sb);

        describeField(sb, "SQL", CMBUHLLN, FieldType.LENGTH4_AND_STRING);
    }
}
