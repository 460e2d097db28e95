/*
 * Renders bytes as hex text: flat hex strings, optionally with a separator between bytes, and
 * multi-line dumps with an offset column, hex bytes grouped into words, and a printable-ASCII
 * character column. Every dump overload funnels into the array-based hexDump, which reads the
 * shared static line and word widths once per call. The setters change those widths for every
 * later dump in the process. toStringBuilder writes a title and size line through
 * createStringBuilder, then appends the dump to the same builder.
 */
package com.rs.dv.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class HexDump {
    public static final int DEFAULT_BYTES_PER_LINE = 16;
    public static final int DEFAULT_BYTES_PER_WORD = 4;

    /**
     * Shared, mutable layout settings for all callers; they must stay positive because hexDump
     * divides by the line width and takes remainders by the word width.
     */
    private static int BytesPerLine = DEFAULT_BYTES_PER_LINE;
    private static int BytesPerWord = DEFAULT_BYTES_PER_WORD;
    private final static char[] DIGITS_LOWER = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    private final static char[] DIGITS_UPPER = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };


    static StringBuilder appendHex(final byte b, final StringBuilder sb,
                                   final char[] digits) {
        // The byte is sign-extended to int, but masking with 0xf0 keeps only the high nibble; e.g.
        // (byte)0xAB yields 'a' then 'b' with lower-case digits.
        sb.append(digits[(b & 0xf0) >>> 4]);
        sb.append(digits[b & 0x0f]);
        return sb;
    }

    static StringBuilder appendHex(final byte b, final StringBuilder sb,
                                   final LetterCase letterCase) {
        return appendHex(b, sb, toDigits(letterCase));
    }

    public static String bytesToHex(byte[] bytes, final boolean upperCase) {
        return bytesToHex(bytes, upperCase ? DIGITS_UPPER : DIGITS_LOWER);
    }

    /**
     * Converts a bytes array into a hexadecimal string using the given digits.
     */
    private static String bytesToHex(byte[] bytes, final char[] digits) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps negative bytes to 0..255, so v >>> 4 stays inside the
            // 16-entry digit table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2    ] = digits[v >>> 4];
            hexChars[j * 2 + 1] = digits[v & 0x0f];
        }
        return new String(hexChars);
    }

    /**
     * Converts bytes array into a specified case hexadecimal string.
     */
    public static String bytesToHex(byte[] bytes, final LetterCase letterCase) {
        return bytesToHex(bytes, toDigits(letterCase));
    }

    /**
     * Convert bytes into a specified case hexadecimal string,
     * with characters between 2 hex digits
     */
    public static String bytesToHex(byte[] bytes,
                                    final LetterCase letterCase, final char byteSeparator) {
        final String hex = bytesToHex(bytes, toDigits(letterCase));
        // Capacity covers the hex plus one separator per byte; e.g. 3 bytes give 6 hex chars and 2
        // separators: "0a:1b:2c".
        final StringBuilder sb = new StringBuilder(hex.length() + hex.length()/2);
        for ( int i = 0; i < hex.length(); i++ ) {
            sb.append(hex.charAt(i));
            final int sepPos = i + 1;
            // A separator follows each even position except the end, so none trails the last byte.
            if (sepPos % 2 == 0 && sepPos < hex.length()) {
                sb.append(byteSeparator);
            }
        }
        return sb.toString();
    }

    private static StringBuilder createStringBuilder(int length,
                                               String title, Object... args) {
        StringBuilder buffer = new StringBuilder();
        // A null args array uses the title verbatim; calling with no args passes an empty array,
        // which still goes through String.format, so '%' in the title is read as a format
        // specifier.
        String formattedTitle = args == null ? title : String.format(title, args);
        buffer.append(formattedTitle);
        // Example: length 300 appends ", size: 300 (0x12c)" and a platform line separator.
        buffer.append(String.format(", size: %,d (0x%x)%n", length, length));
        return buffer;
    }

    public static int getBytesPerLine() {
        return BytesPerLine;
    }

    public static int getBytesPerWord() {
        return BytesPerWord;
    }

    public static String hexDump(final byte[] data, final Charset charset) {
        return hexDump(data, data.length, "", true, charset, LetterCase.LOWER, new StringBuilder())
                .toString();
    }

    /**
     * Dumps the data using the charset held by the given proxy.
     */
    public static StringBuilder hexDump(
            final byte[] userData, final int length, final String margin,
            final boolean showOffset,
            final CharsetProxy charset, final LetterCase letterCase,
            final StringBuilder stringBuilder) {
        return hexDump(userData, length, margin, showOffset, charset.getCharset(), letterCase,
                stringBuilder);
    }

    /**
     * If the charset is null, the characters column is not displayed, just the hexadecimals.
     */
    public static StringBuilder hexDump(
            final byte[] userData, final int length, final String margin,
            final boolean showOffset,
            final Charset charset, final LetterCase letterCase,
            final StringBuilder stringBuilder) {

        // set dummy data if userData is null
        final byte[] data = userData == null ? Bytes.EMPTY_BYTE_ARRAY : userData;

        final int bytesPerLine = HexDump.BytesPerLine;
        final int bytesPerWord = HexDump.BytesPerWord;
        final int bytesPerWordRem = bytesPerWord - 1;
        // Ceiling division: length 20 with 16 per line gives 19 / 16 + 1 = 2 lines; length 0 gives
        // -1 / 16 + 1 = 1 because integer division truncates toward zero, so an empty input still
        // prints one padded line.
        final int totalLines = (length - 1) / bytesPerLine + 1;
        int use = bytesPerLine;
        int remain = 0;

        final char[] digits = toDigits(letterCase);

        // body
        char[] displayCharArray;

        try {
            final String strBuf;

            // With a null charset, name() throws and the catch below fills the characters with
            // '?', which are then not displayed.
            strBuf = new String(data, 0, length, charset.name());
            displayCharArray = strBuf.toCharArray();

            // check that we have all the characters
            if (displayCharArray.length < length) {
                // Multi-byte decoding can yield fewer chars than bytes; padding to length keeps
                // the per-line slices in range, and the padded NUL chars become '.' in the next
                // loop.
                displayCharArray = Arrays.copyOf(displayCharArray, length);
            }

            for (int i = 0; i < displayCharArray.length; i++) {
                char ch = displayCharArray[i];
                if (!isAsciiPrintable(ch)) {
                    displayCharArray[i] = '.';
                }
            }
        } catch (Exception e){
            // do not rethrow it, replace with a ? because the dump is more important than the character
            char[] chars = new char[length];
            // Any decoding failure, such as an unsupported charset name, still yields a dump with
            // one '?' per byte.
            Arrays.fill(chars, '?');
            displayCharArray = new String(chars).toCharArray();
        }

        // get the hex address max char width
        final int offsetCharWidth = 6;

        final int lastLineIndex = totalLines - 1;

        for (int line = 0; line < totalLines; line++) {
            final int offset = line * bytesPerLine;

            // print prefix
            stringBuilder.append(margin);

            if (showOffset) {
                // Six zero-padded digits; e.g. offset 32 prints "000020".
                stringBuilder.append(toHexString(offset, offsetCharWidth, letterCase));
                stringBuilder.append(" | ");
            }

            // check how many bytes to print, also adjust the "separator characters" so the chars line
            // match
            if (line == lastLineIndex) {
                // For length 20: offset 16, use 4, and remain 12 padding spaces in the character
                // column.
                use = length - offset;
                remain = bytesPerLine - use;
            }

            for (int count = 0; count < use; count++) {
                final byte val = data[offset + count];

                appendHex(val, stringBuilder, digits);

                // A space after each completed word; with 4-byte words that is after bytes 3, 7,
                // 11 and 15.
                if (count % bytesPerWord == bytesPerWordRem) {
                    stringBuilder.append(' ');
                }
            }

            // all characters printed, finish the line
            for (int count = use; count < bytesPerLine; count++) {
                // Two spaces stand in for each missing byte, plus the word gap, so the closing
                // column lines up with full lines.
                stringBuilder.append("  ");
                if (count % bytesPerWord == bytesPerWordRem) {
                    stringBuilder.append(' ');
                }
            }

            if (charset != null) {
                stringBuilder.append("| ");

                // Char i of the decoded text fills the slot of byte i.
                stringBuilder.append(displayCharArray, offset, use);

                // dump separator with the spaces in the characters column
                for (int count = 0; count < remain; count++) {
                    stringBuilder.append(' ');
                }
            }
            stringBuilder.append(" |");

            if (line != lastLineIndex) {
                // No separator after the last line, so the result does not end with a line break.
                stringBuilder.append(Strings.EOL);
            }
        }

        return stringBuilder;
    }

    public static String hexDump(final ByteBuffer buffer, final CharsetProxy charset) {
        return hexDump(buffer, charset.getCharset());
    }

    public static String hexDump(final ByteBuffer buffer, final Charset charset) {
        // Dumps the backing array from index 0 up to the limit, regardless of the buffer's
        // position.
        return hexDump(buffer.array(), buffer.limit(), "", true, charset, LetterCase.LOWER,
                new StringBuilder()).toString();
    }

    static boolean isAsciiPrintable(char ch) {
        // Space (32) through '~' (126); anything else, including chars beyond ASCII, is shown as
        // '.'.
        return ch >= 32 && ch < 127;
    }

    public static void setBytesPerLine(final int value) {
        BytesPerLine = value;
    }

    public static void setBytesPerWord(final int value) {
        BytesPerWord = value;
    }

    /**
     * Returns char array of letterCase.
     */
    private static char[] toDigits(final LetterCase letterCase) {
        // Any value other than LOWER, including null, selects upper-case digits.
        return letterCase == LetterCase.LOWER ? DIGITS_LOWER : DIGITS_UPPER;
    }

    /**
     * Return the lower case hex string
     *
     * @param b the byte to convert to hex string
     */
    public static String toHexString(final byte b) {
        return appendHex(b, new StringBuilder(), LetterCase.LOWER).toString();
    }

    static String toHexString(int value, int size, LetterCase letterCase) {
        // Builds e.g. "%06x", zero-padding to size digits; longer values are printed in full.
        return String.format(
                "%0" + size + (letterCase == LetterCase.LOWER ? "x" : "X"),
                value);
    }
    /**
     * Returns a builder holding a title line followed by the hex dump.
     */
    public static StringBuilder toStringBuilder(
            final byte[] bytes, final int length, final Charset charset,
            final String title, final LetterCase letterCase, final Object... args) {
        final StringBuilder buffer = createStringBuilder(length, title, args);
        hexDump(bytes, length, "", true, charset, letterCase, buffer);
        return buffer;
    }

    public static StringBuilder toStringBuilder(
            final ByteBuffer bytes, final int length, final Charset charset,
            final String title, final LetterCase letterCase, final Object... args) {
        final StringBuilder buffer = createStringBuilder(length, title, args);
        // Reads the backing array from index 0 for length bytes, ignoring position and limit.
        hexDump(bytes.array(), length, "", true, charset, letterCase, buffer);
        return buffer;
    }
}
