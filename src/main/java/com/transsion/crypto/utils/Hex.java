/*
 * Converts between bytes and hexadecimal text. Byte arrays, array slices, whole input streams and
 * files are encoded as two characters per byte, high nibble first, in lower case unless upper case
 * is requested. Even-length hex strings are decoded back to bytes. Each overload without the case
 * flag delegates with upperCase false, and the file form opens a stream, encodes it and then
 * closes it. Null arrays and strings give null, while bad input throws IllegalArgumentException.
 */
package com.transsion.crypto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hex工具类
 */
public class Hex {
  /**
   * Both tables are indexed by a nibble value from 0 to 15.
   */
  private static final char[] LOWER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
  private static final char[] UPPER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  /**
   * hex转为int
   */
  public static int fromHex(char c) {
    // a~f or A~F
    if ((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
      // Letters map to 10 to 15 in either case; 'c' and 'C' both give 12.
      return c >= 'a' ? (c - 'a' + 10) : (c - 'A' + 10);
    }
    //0~9
    if (c >= '0' && c <= '9') {
      return c - '0';
    }
    // Any other character, including whitespace or a sign, throws.
    throw new IllegalArgumentException("hex covert char to int exception");
  }

  /**
   * 字节数组转换为hex字符串
   */
  public static String hex(byte[] bytes, boolean upperCase) {
    if (bytes == null) {
      return null;
    }

    final char[] hexDigits = upperCase ? UPPER_HEX_DIGITS : LOWER_HEX_DIGITS;
    final StringBuilder sb = new StringBuilder(bytes.length * 2);

    for (byte b : bytes) {
      // The shift keeps the sign of negative bytes, so the mask is needed. (byte) 0xAB is -85, -85
      // >> 4 is -6, and -6 & 0x0f is 10, giving 'a'; the low nibble gives 'b', so the result is
      // "ab".
      sb.append(hexDigits[b >> 4 & 0x0f]);
      sb.append(hexDigits[b & 0x0f]);
    }
    return sb.toString();
  }

  public static String hex(byte[] bytes) {
    return hex(bytes, false);
  }

  /**
   * 16进制字符串转换为字节数组
   *
   * @param hexSource 16进制字符串
   * @return 返回byte[]
   */
  public static byte[] fromHex(String hexSource) {
    //是否为null
    if (hexSource == null) {
      return null;
    }
    //是否是偶数位
    if (hexSource.length() % 2 != 0) {
      // An odd length such as "abc" throws before any decoding.
      throw new IllegalArgumentException("hex source must be length in even");
    }
    //转换数据
    byte[] dst = new byte[hexSource.length() / 2];
    for (int i = 0; i < dst.length; i++) {
      // Two characters form one byte, high nibble first; "7f" gives 7 << 4 | 15 = 127, and "ff"
      // gives 255, which the cast turns into -1.
      dst[i] = (byte) (fromHex(hexSource.charAt(2 * i)) << 4
          | fromHex(hexSource.charAt(2 * i + 1)));
    }

    return dst;
  }

  /**
   * 字节数组转换为hex字符串
   */
  public static String hex(byte[] bytes, int offset, int length, boolean upperCase) {
    if (bytes == null) {
      return null;
    }
    // Rejects ranges past the end; offset 2 with length 3 on a 4-byte array throws because 5 > 4.
    // A length of 0 gives an empty string.
    if (offset < 0 || length < 0 || offset + length > bytes.length) {
      throw new IllegalArgumentException();
    }

    final char[] hexDigits = upperCase ? UPPER_HEX_DIGITS : LOWER_HEX_DIGITS;
    final StringBuilder sb = new StringBuilder(length * 2);
    final int endCount = offset + length;

    for (int i = offset; i < endCount; i++) {
      byte b = bytes[i];
      sb.append(hexDigits[b >> 4 & 0x0f]);
      sb.append(hexDigits[b & 0x0f]);
    }
    return sb.toString();
  }

  public static String hex(byte[] bytes, int offset, int length) {
    return hex(bytes, offset, length, false);
  }

  /**
   * 字节输入流转换为hex字符串
   */
  public static String hex(InputStream inputStream, boolean upperCase) throws IOException {
    final char[] hexDigits = upperCase ? UPPER_HEX_DIGITS : LOWER_HEX_DIGITS;
    final StringBuilder sb = new StringBuilder(1024);
    final byte[] buffer = new byte[1024];
    int count;

    // Reads 1024 bytes at a time until the end of the stream. The stream is not closed here, so
    // the caller stays responsible for it.
    while ((count = inputStream.read(buffer)) > 0) {
      for (int index = 0; index < count; index++) {
        byte b = buffer[index];
        sb.append(hexDigits[b >> 4 & 0x0f]);
        sb.append(hexDigits[b & 0x0f]);
      }
    }
    return sb.toString();
  }

  public static String hex(InputStream inputStream) throws IOException {
    return hex(inputStream, false);
  }

  /**
   * 文件转换为hex字符串
   */
  public static String hex(File file, boolean upperCase) throws IOException {
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(file);
      return hex(inputStream, upperCase);
    } finally {
      // Errors from close are ignored, so the caller sees either the hex string or the IOException
      // from opening or reading.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {
        }
      }
    }
  }

  public static String hex(File file) throws IOException {
    return hex(file, false);
  }
}
