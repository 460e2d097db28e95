/*
 * Immutable description of how one JDBC type is encoded: its DRDA type code, the value size, the
 * length field size and the null indicator size. A caller can run check() to reject an entry whose
 * type code is UNSUPPORTED before using its sizes.
 */
package com.rs.jdbc.dv.drda;

import com.rs.jdbc.dv.DvLogger;

import java.sql.SQLException;

public class TypeInfo {
    static final DvLogger logger = DvLogger.createFormatterLogger(TypeInfo.class);

    /**
     * COMPUTE and UNSUPPORTED are both -1; COMPUTE applies to typeSize and UNSUPPORTED to type, so
     * always compare against the field the constant is meant for.
     */
    public static final int COMPUTE = -1;
    static final int UNSUPPORTED = -1;

    /** java.sql.Types.XXX */
    public final int jdbcType;
    /** DRDA type code, or UNSUPPORTED */
    public final int type;
    /** Size of this type, or {@link #COMPUTE} if it must be computed */
    public final int typeSize;
    /** Size of length field in bytes */
    public final int lengthFieldSize;
    /** Null indicator size in bytes, or 0 */
    public final int nullSize;

    TypeInfo(int jdbcType, int type, int typeSize, int lengthFieldSize, int nullSize) {
        this.jdbcType = jdbcType;
        this.type = type;
        this.typeSize = typeSize;
        this.lengthFieldSize = lengthFieldSize;
        this.nullSize = nullSize;
    }

    /**
     * Returns this on success so a lookup can chain, as in info.check().typeSize.
     */
    public TypeInfo check() throws SQLException {
        if (this.type == UNSUPPORTED) {
            throw logger.throwingSQLException("Unsupported JDBC type %d", jdbcType);
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TypeInfo [jdbcType=");
        builder.append(jdbcType);
        builder.append(", type=");
        builder.append(type);
        builder.append(", typeSize=");
        builder.append(typeSize);
        builder.append(", lengthFieldSize=");
        builder.append(lengthFieldSize);
        builder.append(", nullSize=");
        builder.append(nullSize);
        builder.append("]");
        return builder.toString();
    }
}
