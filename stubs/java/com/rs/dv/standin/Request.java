// Stand-in for the remote database server: one decompressed request buffer from the driver and the
// fields the stand-in reads from it.
package com.rs.dv.standin;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Stand-in for the remote database server: a decompressed request. Every request starts with the
 * 628-byte base segment; HL requests add the 256-byte HL body and, from offset 884, an optional
 * 4-byte length and SQL text followed by an optional SQLDA with parameter data.
 */
final class Request {

    static final int BASE_SIZE = 628;

    static final int HL_SIZE = 884;

    static final int FUNCTION_CLOSE = 1;

    static final int FUNCTION_HL = 2;

    static final int FUNCTION_CHAINED = 8;

    static final int FUNCTION_TRACE = 16;

    private static final int FUNCTION_CODE_OFFSET = 44;

    private static final int STATEMENT_TYPE_OFFSET = 648;

    private static final int SECTION_OFFSET = 650;

    private static final int SQLDA_HEADER_SIZE = 16;

    private static final int SQLVAR_SIZE = 44;

    private final byte[] bytes;

    private final ByteBuffer buffer;

    Request(final byte[] bytes) {
        this.bytes = bytes;
        this.buffer = ByteBuffer.wrap(bytes);
    }

    byte[] bytes() {
        return bytes;
    }

    int functionCode() {
        return bytes[FUNCTION_CODE_OFFSET] & 0xFF;
    }

    /**
     * @return the HL statement type, unsigned, so -23 reads as 65513
     */
    int statementType() {
        return buffer.getShort(STATEMENT_TYPE_OFFSET) & 0xFFFF;
    }

    short section() {
        return buffer.getShort(SECTION_OFFSET);
    }

    /**
     * @param literalCharset the client charset, used inside quotes
     * @return the SQL text at 884
     */
    String sql(final Charset literalCharset) {
        return SqlText.decode(bytes, HL_SIZE + 4, buffer.getInt(HL_SIZE), literalCharset);
    }

    /**
     * Reads a VARCHAR parameter of a CALL: the SQLDA follows the SQL text, and each SQLVAR holds the
     * offset of its value (a 2-byte length and the bytes) from the start of the SQLDA.
     *
     * @param index zero-based parameter index
     * @param charset the statement charset
     * @return the value, or null when it is missing, NULL or not a VARCHAR
     */
    String varcharParameter(final int index, final Charset charset) {
        final int sqlda = HL_SIZE + 4 + buffer.getInt(HL_SIZE);
        if (sqlda + SQLDA_HEADER_SIZE > bytes.length || index >= buffer.getShort(sqlda + 14)) {
            return null;
        }
        final int sqlvar = sqlda + SQLDA_HEADER_SIZE + index * SQLVAR_SIZE;
        final int type = buffer.getShort(sqlvar);
        final int indicator = buffer.getInt(sqlvar + 8);
        if ((type | 1) != 449 || indicator > 0 && buffer.getShort(sqlda + indicator) == -1) {
            return null;
        }
        final int data = sqlda + buffer.getInt(sqlvar + 4);
        return new String(bytes, data + 2, buffer.getShort(data), charset);
    }
}
