/*
 * Parses, formats and checks IPv4 addresses and netmasks held as four shorts, each 0 to 255, so
 * byte values above 127 stay positive. getIpArea and isIpArea throw IllegalArgumentException
 * unless given a valid address and a valid mask. The other methods report bad input as null or
 * false.
 */
package de.tellara.kup.util;

import java.util.StringTokenizer;

public class IpV4Utils {

  /**
   * Expects four dot-separated decimal parts, each 0 to 255. A wrong token count, a value out of
   * range or a non-number gives null.
   */
  public static short[] getAddressBytes(String anAddress) {
    if (anAddress == null)
      return null;
    StringTokenizer st = new StringTokenizer(anAddress, ".");
    if (st.countTokens() != 4)
      return null;
    short[] ret = new short[4];
    try {
      for (int i, idx = 0; idx < 4; idx++) {
        i = Integer.parseInt(st.nextToken());
        if (i < 0 || i > 255)
          return null;
        ret[idx] = (short) i;
      }
      return ret;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static String getAddressString(short[] anAddressBytes) {
    if (!isIpAddress(anAddressBytes))
      return null;
    StringBuilder sb = new StringBuilder(20);
    sb.append(anAddressBytes[0]).append('.');
    sb.append(anAddressBytes[1]).append('.');
    sb.append(anAddressBytes[2]).append('.');
    sb.append(anAddressBytes[3]);
    return sb.toString();
  }

  public static short[] getIpArea(short[] anAddressBytes, short[] anIpMask) {
    if (!isIpAddress(anAddressBytes) || !isIpMask(anIpMask))
      throw new IllegalArgumentException();
    short[] ret = new short[4];
    for (int idx = 0; idx < 4; idx++) {
      ret[idx] = (short) (anAddressBytes[idx] & anIpMask[idx]);
    }
    return ret;
  }

  public static boolean isIpAddress(short[] anAddressBytes) {
    if (anAddressBytes == null || anAddressBytes.length != 4)
      return false;
    for (short b : anAddressBytes) {
      if (b < 0 || b > 255)
        return false;
    }
    return true;
  }

  public static boolean isIpArea(short[] anAddressBytes, short[] anIpMask) {
    if (!isIpAddress(anAddressBytes) || !isIpMask(anIpMask))
      throw new IllegalArgumentException();
    for (int idx = 0; idx < 4; idx++) {
      short mb = (short) ((~anIpMask[idx]) & 0xFF);
      if ((anAddressBytes[idx] & mb) != 0)
        return false;
    }
    return true;
  }

  public static boolean isIpMask(short[] anAddressBytes) {
    if (!isIpAddress(anAddressBytes))
      return false;
    int idx = 0;
    short b = 0;
    while (idx < 4) {
      b = anAddressBytes[idx];
      if (b == 255) {
        idx++;
      } else
        break;
    }
    if (idx >= 4)
      return true;
    if (b > 0) {
      int bitidx = 0;
      while (bitidx < 8) {
        if ((b & (1 << bitidx)) != 0)
          break;
        bitidx++;
      }
      while (bitidx < 8) {
        if ((b & (1 << bitidx)) == 0)
          return false;
        bitidx++;
      }
    }
    // idx points at the partial or first zero byte, so the pre-increment checks only the bytes
    // after it.
    while (++idx < 4) {
      if (anAddressBytes[idx] > 0)
        return false;
    }
    return true;
  }
}
