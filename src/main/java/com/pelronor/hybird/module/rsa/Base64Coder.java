package com.pelronor.hybird.module.rsa;

/**
 * Base64 with the A-Z, a-z, 0-9, '+', '/' alphabet and '=' padding. The output never contains line
 * breaks; e.g. the bytes of "Man" encode to "TWFu".
 */
public final class Base64Coder {

  // Sizes of the encode and decode tables.
  private static final int ENCODE_TABLE_SIZE = 64;
  private static final int DECODE_TABLE_SIZE = 128;

  private static final int BITS_PER_BYTE = 8;
  private static final int BITS_PER_BLOCK = 24;
  private static final int TWO_BYTE_BITS = 16;
  private static final int CHARS_PER_BLOCK = 4;
  private static final int SIGN_MASK_BYTE = -128;

  private static final boolean CHUNKED_OUTPUT = false;
  private static final char PAD_CHAR = '=';
  private static final byte[] DECODE_TABLE = new byte[DECODE_TABLE_SIZE];
  private static final char[] ENCODE_TABLE = new char[ENCODE_TABLE_SIZE];

  static {
    // Build the decode table (char -> 6-bit value, -1 if invalid) and the
    // encode table (6-bit value -> char): A-Z, a-z, 0-9, '+', '/'.

    for (int c = 0; c < DECODE_TABLE_SIZE; c++) {
      // -1 marks every char outside the alphabet, including '='. isValidBase64Char therefore
      // rejects padding, and decode handles the pad char separately.
      DECODE_TABLE[c] = -1;

    }
    for (int c = 'Z'; c >= 'A'; c--) {
      DECODE_TABLE[c] = (byte) (c - 'A');
    }
    for (int c = 'z'; c >= 'a'; c--) {
      DECODE_TABLE[c] = (byte) (c - 'a' + 26);
    }
    for (int c = '9'; c >= '0'; c--) {
      DECODE_TABLE[c] = (byte) (c - '0' + 52);
    }
    DECODE_TABLE['+'] = (byte) 62;
    DECODE_TABLE['/'] = (byte) 63;

    for (int i = 0; i <= 25; i++) {
      ENCODE_TABLE[i] = (char) ('A' + i);
    }
    for (int i = 0, j = 26; i <= 25; i++, j++) {
      ENCODE_TABLE[j] = (char) ('a' + i);
    }
    for (int i = 0, j = 52; i <= 9; i++, j++) {
      ENCODE_TABLE[j] = (char) ('0' + i);
    }
    ENCODE_TABLE[62] = '+';
    ENCODE_TABLE[63] = '/';
  }

  /**
   * Base 64 encode the given data.
   *
   * @param data raw binary data
   * @return Base 64 lines (without the trailing CRLF).
   */
  public static String encode(byte[] data) {
    if (data == null) {
      return null;
    }

    // null input gives null, and a zero-length array gives "".
    int dataBitLength = data.length * BITS_PER_BYTE;
    if (dataBitLength == 0) {
      return "";
    }

    // remainderBits is 0, 8 or 16, standing for the 1 or 2 bytes after the last full 3-byte group;
    // they fill one more 4-char block. E.g. 5 bytes is 40 bits: 1 block, remainder 16, 8 chars.
    int remainderBits = (dataBitLength % BITS_PER_BLOCK);
    int blockCount = dataBitLength / BITS_PER_BLOCK;

    // Each 3 bytes of raw data is encoded into 4 bytes
    // (including end-padding).  Round up if any
    // remaining bits.
    int encodedBlockCount = blockCount;
    if (remainderBits != 0) {
      encodedBlockCount++;
    }

    int dataIndex = 0;
    char[] outBuffer = new char[encodedBlockCount * CHARS_PER_BLOCK];
    int charIndex = 0;

    for (int block = 0; block < blockCount; block++) {
      byte d0 = data[dataIndex++];
      byte d1 = data[dataIndex++];
      byte d2 = data[dataIndex++];

      byte b0 = (byte) (d1 & 0xF);//the low 4 bits of the second byte
      byte b1 = (byte) (d0 & 0x3);//get the final 2 bits from the first byte
      byte b2 = (byte) (d2 & 0x3F);//the low 6 bits of the third byte

      // Java bytes are signed and >> copies the sign bit, so the XOR clears the copied high bits
      // and keeps the index in 0..63. E.g. 0xFF >> 2 stays -1, and XOR 0xC0 gives 0x3F = 63.
      if ((d0 & SIGN_MASK_BYTE) == 0) {
        d0 >>= 2;
      } else {
        d0 = (byte) ((d0 >> 2) ^ 0xC0);
      }
      if ((d1 & SIGN_MASK_BYTE) == 0) {
        d1 >>= 4;
      } else {
        d1 = (byte) ((d1 >> 4) ^ 0xF0);
      }
      if ((d2 & SIGN_MASK_BYTE) == 0) {
        d2 >>= 6;
      } else {
        d2 = (byte) ((d2 >> 6) ^ 0xFC);
      }

      // E.g. "Man" = 77, 97, 110 gives indices 19, 22, 5, 46, i.e. "TWFu".
      outBuffer[charIndex++] = ENCODE_TABLE[(int) d0];
      outBuffer[charIndex++] = ENCODE_TABLE[(int) d1 | (b1 << 4)];
      outBuffer[charIndex++] = ENCODE_TABLE[(int) d2 | (b0 << 2)];
      outBuffer[charIndex++] = ENCODE_TABLE[b2];

    }

    //Pad and encode last bits if source isn't an even multiple of 3 bytes.
    if (remainderBits == BITS_PER_BYTE) {

      byte d0 = data[dataIndex++];
      byte b0 = (byte) (d0 & 0x3);

      if ((d0 & SIGN_MASK_BYTE) == 0) {
        d0 >>= 2;
      } else {
        d0 = (byte) ((d0 >> 2) ^ 0xC0);
      }

      outBuffer[charIndex++] = ENCODE_TABLE[(int) d0];
      // One leftover byte: its low 2 bits become the top of the second index, and two pad chars
      // follow.
      outBuffer[charIndex++] = ENCODE_TABLE[(int) b0 << 4];
      outBuffer[charIndex++] = PAD_CHAR;
      outBuffer[charIndex++] = PAD_CHAR;

    } else if (remainderBits == TWO_BYTE_BITS) {
      byte d0 = data[dataIndex++];
      byte d1 = data[dataIndex++];

      byte b0 = (byte) (d1 & 0xF);//the low 4 bits of the second byte
      byte b1 = (byte) (d0 & 0x3);//get the final 2 bits from the first byte

      if ((d0 & SIGN_MASK_BYTE) == 0) {
        d0 >>= 2;
      } else {
        d0 = (byte) ((d0 >> 2) ^ 0xC0);
      }
      if ((d1 & SIGN_MASK_BYTE) == 0) {
        d1 >>= 4;
      } else {
        d1 = (byte) ((d1 >> 4) ^ 0xF0);
      }

      outBuffer[charIndex++] = ENCODE_TABLE[(int) d0];
      outBuffer[charIndex++] = ENCODE_TABLE[(int) d1 | (b1 << 4)];
      // Two leftover bytes: the low 4 bits of the second byte fill the third index, and one pad
      // char follows.
      outBuffer[charIndex++] = ENCODE_TABLE[(int) b0 << 2];
      outBuffer[charIndex++] = PAD_CHAR;
    }

    return new String(outBuffer);
  }

  /**
   * Decode the Base64 line.
   *
   * @param lineBuffer the Base64 line
   * @return decoded data
   */
  public static byte[] decode(String lineBuffer) {
    if (lineBuffer == null) {
      return null;
    }

    // Works on a new char array, so removing whitespace never alters the caller's string.
    char[] base64Array = lineBuffer.toCharArray();

    int length = removeWhitespace(base64Array);
    // After whitespace is removed the length must be a multiple of 4, otherwise null is returned.
    // Empty or all-whitespace input returns an empty array.
    if (length % CHARS_PER_BLOCK != 0) {
      return null;
    }

    // Compute number of over 24-bit portions
    int blockCount = length / CHARS_PER_BLOCK;
    if (blockCount == 0) {
      return new byte[0];
    }

    // All lines will decode into at least 3 bytes of raw data.
    byte[] rawData = new byte[blockCount * BITS_PER_BLOCK / BITS_PER_BYTE];

    int d0;
    int d1;
    int d2;
    int d3;
    int b0;
    int b1;
    int b2;

    int charIndex = 0;
    int dataIndex = 0;

    // Every block except the last must hold only alphabet chars; a '=' or any other char there
    // returns null.
    for (int i = 0; i < (blockCount - 1); i++) {

      char c0 = base64Array[charIndex++];
      char c1 = base64Array[charIndex++];
      char c2 = base64Array[charIndex++];
      char c3 = base64Array[charIndex++];

      if (!isValidBase64Char(c0) || !isValidBase64Char(c1) ||
              !isValidBase64Char(c2)
              || !isValidBase64Char(c3)) {
        return null;
      }

      d0 = DECODE_TABLE[(int) c0];
      d1 = DECODE_TABLE[(int) c1];
      d2 = DECODE_TABLE[(int) c2];
      d3 = DECODE_TABLE[(int) c3];

      b0 = (d1 & 0xF);
      b1 = (d2 & 0xF);
      b2 = (d3 & 0x3F);

      // E.g. "TWFu" turns indices 19, 22, 5, 46 back into 77, 97, 110.
      rawData[dataIndex++] = (byte) (d0 << 2 | d1 >> 4);
      rawData[dataIndex++] = (byte) (b0 << 4 | (d2 >> 2) & 0xF);
      rawData[dataIndex++] = (byte) (b1 << 6 | b2);
    }

    // The following code handles the case where the final block ends
    // with only one or two encoded bytes (instead of the expected three).

    char c0 = base64Array[charIndex++];
    char c1 = base64Array[charIndex++];
    if (!isValidBase64Char(c0) || !isValidBase64Char(c1)) {
      return null;
    }
    d0 = DECODE_TABLE[(int) c0];
    d1 = DECODE_TABLE[(int) c1];
    b0 = (d1 & 0xF);

    char c2 = base64Array[charIndex++];
    char c3 = base64Array[charIndex++];

    // Padding is accepted only in the last block, as "xx==" or "xxx=". The bits the padding drops
    // must be zero, otherwise null is returned.
    if (!isValidBase64Char(c2) || !isValidBase64Char(c3)) {
      if (isPad(c2) && isPad(c3)) {

        if (b0 != 0) {
          return null;
        }

        // "xx==" carries one byte, so the result is two bytes shorter than the 3-per-block
        // allocation; e.g. "TQ==" gives the single byte 77.
        byte[] tail = new byte[rawData.length - 2];
        System.arraycopy(rawData, 0, tail, 0, rawData.length - 3);
        tail[dataIndex++] = (byte) (d0 << 2 | d1 >> 4);
        return tail;

      } else if (isValidBase64Char(c2) && isPad(c3)) {

        d2 = DECODE_TABLE[(int) c2];
        b1 = (d2 & 0x3);

        if (b1 != 0) {
          return null;
        }

        // "xxx=" carries two bytes, so the result is one byte shorter than the allocation.
        byte[] tail = new byte[rawData.length - 1];
        System.arraycopy(rawData, 0, tail, 0, rawData.length - 3);
        tail[dataIndex++] = (byte) (d0 << 2 | d1 >> 4);
        tail[dataIndex++] = (byte) ((d2 >> 2) & 0xF | (b0 << 4));
        return tail;

      } else {
        return null;
      }
    }

    d2 = DECODE_TABLE[(int) c2];
    d3 = DECODE_TABLE[(int) c3];

    b1 = (d2 & 0xF);
    b2 = (d3 & 0x3F);
    rawData[dataIndex++] = (byte) (d0 << 2 | d1 >> 4);
    rawData[dataIndex++] = (byte) (b0 << 4 | (d2 >> 2) & 0xF);
    rawData[dataIndex++] = (byte) (b1 << 6 | b2);

    return rawData;
  }

  /**
   * Moves the non-whitespace chars to the front of array in place and returns their count. Chars
   * past that count are left stale.
   */
  private static int removeWhitespace(char[] array) {
    if (array == null) {
      return 0;
    }

    int length = array.length;
    int index = 0;
    int count = 0;

    while (index < length) {
      if (!isWhitespace(array[index])) {
        array[count++] = array[index];
      }
      index++;
    }
    return count;
  }

  private static boolean isWhitespace(char c) {
    return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
  }

  private static boolean isPad(char c) {
    return (c == PAD_CHAR);
  }

  private static boolean isValidBase64Char(char c) {
    // The bounds check comes first, so chars of 128 and above never index the table.
    return ((c < DECODE_TABLE_SIZE) && DECODE_TABLE[c] != -1);
  }
}
