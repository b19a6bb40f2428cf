/*
 * Converts byte arrays to uppercase hex text and back, two characters per byte, high nibble first.
 */
package com.lordarix.uniplugin.udp.util

/**
 * Hex工具类
 */
object HexUtil {
    /**
     * 字节转16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    fun bytesToHex(bytes: ByteArray?): String? {
        if (bytes == null) {
            return null
        }
        val hexArray = "0123456789ABCDEF".toCharArray()
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Unsigned conversion keeps both shifted values in 0..15; byte -1 becomes 255, written
            // "FF".
            val v: Int = java.lang.Byte.toUnsignedInt(bytes[j])
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * 16进制字符串转字节
     *
     * @param hexString 16进制字符串
     * @return 字节数组
     */
    fun hexToBytes(hexString: String?): ByteArray? {
        // Null or odd-length text yields null, since each byte needs exactly two digits.
        if (hexString != null && hexString.length % 2 == 0) {
            var len = hexString.length
            var data = ByteArray(len / 2)
            var i = 0
            while (i < len) {
                // The first digit fills the high four bits and the second the low four: "A3" gives
                // 0xA3; lowercase digits parse too.
                data[i / 2] = Integer.parseInt(hexString[i].toString(), 16).shl(4).or(
                    Integer.parseInt(hexString[i + 1].toString(), 16)
                ).toByte()
                i += 2
            }
            return data
        } else {
            // 无效的输入
            return null
        }
    }
}
