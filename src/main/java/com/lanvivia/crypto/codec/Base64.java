/*
 * Converts byte arrays to and from standard Base64, using A–Z, a–z, 0–9, '+', '/' and '=' padding.
 * Static tables built once map the 64 six-bit values to characters and back, with -1 marking every
 * other ASCII character. encode writes each three-byte group as four characters and pads a
 * trailing one or two bytes. decode first compacts whitespace out of the input, requires a
 * multiple of four characters, and decodes every quad except the last directly. A last quad that
 * is not four alphabet characters goes to handlePaddedDecoding, and any broken rule makes decode
 * return null.
 */
package com.lanvivia.crypto.codec;

/**
 * Base64编码/解码工具类
 * 
 * 注意：
 * 1. 严格遵循编码规则，不处理损坏数据
 * 2. 去除空白字符后的长度必须是4的倍数
 * 3. 专注于字节数组，不考虑字符串
 * 
 */
public final class Base64 {

    // ==================== 常量定义 ====================
    private static final int BITS_PER_GROUP = 24;
    private static final int BYTE_BITS = 8;
    private static final int NIBBLE_BITS = 4;
    private static final int HALF_BYTE_SHIFT = 16;
    private static final int ALPHABET_SIZE = 64;
    private static final int ASCII_SIZE = 128;
    /**
     * -128 is 0x80 as a byte; it tests the high bit before a shift, because Java shifts bytes with
     * sign extension.
     */
    private static final int SIGN_BIT_MASK = -128;
    
    // ==================== 编码表 ====================
    private static char PAD_CHAR = '=';
    /**
     * Indexed by character code below 128; alphabet characters map to 0–63 and all others to -1.
     */
    private static byte[] DECODE_TABLE = new byte[ASCII_SIZE];
    private static char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

    // ==================== 静态初始化块 ====================
    static {
        // 初始化解码表（全部设为无效）
        for (int i = 0; i < ASCII_SIZE; i++) {
            // The -1 default makes isBase64Char reject every character not set below, '='
            // included.
            DECODE_TABLE[i] = -1;
        }
        // 大写字母 A-Z
        for (int i = 'Z'; i >= 'A'; i--) {
            // For example, 'C' maps to 2, 'c' to 28 and '5' to 57.
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        // 小写字母 a-z
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        // 数字 0-9
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        // 特殊字符
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // 初始化编码表
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    // ==================== 字符判断方法 ====================
    
    /**
     * 判断是否为空白字符
     */
    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    /**
     * 判断是否为填充字符
     */
    private static boolean isPadding(char c) {
        return c == PAD_CHAR;
    }

    /**
     * 判断是否为Base64编码字符
     */
    private static boolean isBase64Char(char c) {
        // The c < ASCII_SIZE test keeps non-ASCII characters from indexing past the end of the
        // table.
        return c < ASCII_SIZE && DECODE_TABLE[c] != -1;
    }

    // ==================== 预处理方法 ====================
    
    /**
     * 去除字符数组中的空白字符
     * 
     * 注意：直接修改原数组并返回有效长度
     * 
     * @param chars 待处理的字符数组
     * @return 去除空白字符后的有效长度
     */
    private static int stripWhitespace(char[] chars) {
        if (chars == null) {
            return 0;
        }
        // Compacts in place, so slots at or beyond the returned count hold stale characters and
        // callers may read only the first count; for example, "QQ==\n" gives 4.
        int count = 0;
        for (char c : chars) {
            if (!isWhitespace(c)) {
                chars[count++] = c;
            }
        }
        return count;
    }

    // ==================== 编码方法 ====================
    
    /**
     * 将字节数组编码为Base64字符串
     * 
     * @param data 待编码的字节数组
     * @return Base64编码后的字符串
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }

        int bitsLength = data.length * BYTE_BITS;
        if (bitsLength == 0) {
            return "";
        }

        int remainder = bitsLength % BITS_PER_GROUP;
        int fullGroups = bitsLength / BITS_PER_GROUP;
        // Each started three-byte group yields four characters; for example, 4 bytes are 32 bits,
        // one full group with remainder 8, giving 8 characters.
        int outputLength = (remainder != 0) ? (fullGroups + 1) * 4 : fullGroups * 4;

        char[] result = new char[outputLength];
        int inputIndex = 0;
        int outputIndex = 0;

        // 处理完整的24位组
        for (int i = 0; i < fullGroups; i++) {
            byte b0 = data[inputIndex++];
            byte b1 = data[inputIndex++];
            byte b2 = data[inputIndex++];

            byte l0 = (byte) (b0 & 0x03);
            // For a negative byte, the sign-extended shift fills in ones, and the XOR clears them.
            // For example, 0xFF gives -1 >> 2 ^ 0xc0, which casts to 63, the top six bits.
            byte c0 = (byte) ((b0 & SIGN_BIT_MASK) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xc0);
            byte c1 = (byte) ((b1 & SIGN_BIT_MASK) == 0 ? b1 >> 4 : b1 >> 4 ^ 0xf0);
            byte l1 = (byte) (b1 & 0x0f);
            byte l2 = (byte) ((b2 & SIGN_BIT_MASK) == 0 ? b2 >> 6 : b2 >> 6 ^ 0xfc);

            result[outputIndex++] = ENCODE_TABLE[c0];
            // The low two bits of b0 become the top of the second six-bit value. For example,
            // "Man" (77, 97, 110) gives 19, 22, 5 and 46, which encode as "TWFu".
            result[outputIndex++] = ENCODE_TABLE[c1 | (l0 << 4)];
            result[outputIndex++] = ENCODE_TABLE[l2 | (l1 << 2)];
            result[outputIndex++] = ENCODE_TABLE[b2 & 0x3f];
        }

        // 处理剩余的字节（0, 8 或 16 位）
        if (remainder == 8) {
            byte b0 = data[inputIndex++];
            byte l0 = (byte) (b0 & 0x03);
            byte c0 = (byte) ((b0 & SIGN_BIT_MASK) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xc0);
            result[outputIndex++] = ENCODE_TABLE[c0];
            result[outputIndex++] = ENCODE_TABLE[l0 << 4];
            result[outputIndex++] = PAD_CHAR;
            result[outputIndex] = PAD_CHAR;
        } else if (remainder == 16) {
            byte b0 = data[inputIndex++];
            byte b1 = data[inputIndex++];
            byte l1 = (byte) (b1 & 0x0f);
            byte l0 = (byte) (b0 & 0x03);
            byte c0 = (byte) ((b0 & SIGN_BIT_MASK) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xc0);
            byte c1 = (byte) ((b1 & SIGN_BIT_MASK) == 0 ? b1 >> 4 : b1 >> 4 ^ 0xf0);

            result[outputIndex++] = ENCODE_TABLE[c0];
            result[outputIndex++] = ENCODE_TABLE[c1 | (l0 << 4)];
            result[outputIndex++] = ENCODE_TABLE[l1 << 2];
            result[outputIndex] = PAD_CHAR;
        }

        return new String(result);
    }

    // ==================== 解码方法 ====================
    
    /**
     * 将Base64字符串解码为字节数组
     * 
     * @param base64Str Base64编码的字符串
     * @return 解码后的字节数组，解码失败返回null
     */
    public static byte[] decode(String base64Str) {
        if (base64Str == null) {
            return null;
        }

        char[] base64Chars = base64Str.toCharArray();
        // toCharArray gives a fresh array, so stripping changes only the copy; "TW Fu" counts as 4
        // characters.
        int base64Length = stripWhitespace(base64Chars);

        if (base64Length % 4 != 0) {
            return null;
        }

        int numberQuadruple = base64Length / 4;
        // Whitespace-only input decodes to an empty array rather than null.
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        // Sized for three bytes per quad; a padded last quad gets a shorter copy in
        // handlePaddedDecoding.
        byte[] result = new byte[numberQuadruple * 3];
        char d1, d2, d3, d4;
        int inputIndex = 0;
        int outputIndex = 0;

        // 处理除最后一组外的所有四字符组
        for (int i = 0; i < numberQuadruple - 1; i++) {
            d1 = base64Chars[inputIndex++];
            d2 = base64Chars[inputIndex++];
            d3 = base64Chars[inputIndex++];
            d4 = base64Chars[inputIndex++];

            // '=' fails isBase64Char, so padding in any quad but the last gives null.
            if (!isBase64Char(d1) || !isBase64Char(d2) ||
                !isBase64Char(d3) || !isBase64Char(d4)) {
                return null;
            }

            byte l1 = DECODE_TABLE[d1];
            byte l2 = DECODE_TABLE[d2];
            byte l3 = DECODE_TABLE[d3];
            byte l4 = DECODE_TABLE[d4];

            // Reverses encode: "TWFu" gives 19 << 2 | 22 >> 4 = 77, (22 & 15) << 4 | 5 >> 2 = 97,
            // and 5 << 6 | 46 = 366, which casts to 110.
            result[outputIndex++] = (byte) (l1 << 2 | l2 >> 4);
            result[outputIndex++] = (byte) ((l2 & 0xf) << 4 | (l3 >> 2 & 0xf));
            result[outputIndex++] = (byte) (l3 << 6 | l4);
        }

        // 处理最后一组
        d1 = base64Chars[inputIndex++];
        d2 = base64Chars[inputIndex++];

        // Padding is never allowed in the first two characters of the last quad.
        if (!isBase64Char(d1) || !isBase64Char(d2)) {
            return null;
        }

        byte l1 = DECODE_TABLE[d1];
        byte l2 = DECODE_TABLE[d2];
        d3 = base64Chars[inputIndex++];
        d4 = base64Chars[inputIndex];

        // A last quad whose third or fourth character is not an alphabet character takes the
        // padded path, which accepts only "xx==" and "xxx=".
        if (!isBase64Char(d3) || !isBase64Char(d4)) {
            return handlePaddedDecoding(result, d3, d4, outputIndex, numberQuadruple, l1, l2);
        }

        // 四字符组，无填充
        byte l3 = DECODE_TABLE[d3];
        byte l4 = DECODE_TABLE[d4];
        result[outputIndex++] = (byte) (l1 << 2 | l2 >> 4);
        result[outputIndex++] = (byte) ((l2 & 0xf) << 4 | (l3 >> 2 & 0xf));
        result[outputIndex++] = (byte) (l3 << 6 | l4);

        return result;
    }

    /**
     * 处理带填充的解码情况
     */
    private static byte[] handlePaddedDecoding(byte[] result, char d3, char d4, int outputIndex, 
                                                int numberQuadruple, byte l1, byte l2) {
        // 最后一组之前已解码的字节数
        int decodedLength = (numberQuadruple - 1) * 3;
        // "==" means one byte, and the encoder leaves the low four bits of l2 zero. "TQ==" (16 &
        // 15 = 0) gives 77, while "TR==" (17 & 15 = 1) gives null.
        if (isPadding(d3) && isPadding(d4)) {
            // 两个填充字符，验证末尾4位为0
            if ((l2 & 0xf) != 0) {
                return null;
            }
            byte[] tmp = new byte[decodedLength + 1];
            System.arraycopy(result, 0, tmp, 0, decodedLength);
            // outputIndex equals decodedLength here, because each earlier quad wrote three bytes,
            // so this write lands right after the copied bytes.
            tmp[outputIndex++] = (byte) (l1 << 2 | l2 >> 4);
            return tmp;
        } else if (!isPadding(d3) && isPadding(d4)) {
            // 一个填充字符，验证末尾2位为0
            byte l3 = DECODE_TABLE[d3];
            // An ASCII non-alphabet d3 maps to -1, whose low bits are set, so it also gives null.
            if ((l3 & 0x3) != 0) {
                return null;
            }
            byte[] tmp = new byte[decodedLength + 2];
            System.arraycopy(result, 0, tmp, 0, decodedLength);
            tmp[outputIndex++] = (byte) (l1 << 2 | l2 >> 4);
            // "TWE=" gives 77 and (22 & 15) << 4 | 4 >> 2 = 97.
            tmp[outputIndex] = (byte) (((l2 & 0xf) << 4) | (l3 >> 2 & 0xf));
            return tmp;
        }
        // Any other pattern, such as "=x", gives null.
        return null;
    }
}
