/*
 * Builds the binary frame sent to the payment terminal: a six-byte header, then a four-byte
 * big-endian length of the JSON's UTF-8 bytes, then those bytes. Each part is first written as
 * ASCII hex digits, and generateBytesToSend packs every two hex characters into one byte.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals.azure_wrapper

interface AzureRequestGenerator {

    fun generateBytesToSend(jsonString: String): ByteArray {
        val startBytes = "00044a534f4e".toByteArray()
        val lengthBytes = getLenghtBytes(jsonString.toByteArray().size)
        val jsonBytes = getHexBytesFromJson(jsonString)

        return String(startBytes + lengthBytes + jsonBytes).run {
            val result = mutableListOf<Byte>()
            var sum = 1
            var upper = ""
            this.forEach {
                upper += it
                if (sum % 2 == 0) {
                    result.add(upper.toInt(16).toByte())
                    upper = ""
                }
                sum += 1
            }
            result.toByteArray()
        }
    }


    private fun getHexBytesFromJson(jsonString: String): ByteArray {
        var result = ""
        val bytes = jsonString.toByteArray()

        repeat(bytes.size) {
            result += "%02x".format(bytes[it].toInt() and 0xff)
        }

        return result.toByteArray()
    }

    /**
     * Left-pads the hex length with '0' (48) to eight digits, so a 300-byte body gives 0000012c,
     * which is packed into 00 00 01 2c.
     */
    private fun getLenghtBytes(lenght: Int): ByteArray {
        val receivedHex = lenght.toString(16)
        val result = byteArrayOf(48, 48, 48, 48, 48, 48, 48, 48)

        for (i in (receivedHex.length - 1) downTo 0) {
            result[8 - receivedHex.length + i] = receivedHex[i].code.toByte()
        }

        return result
    }
}
