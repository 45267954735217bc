// Stand-in for the ICMP library class m4bank.ru.icmplibrary.operation.emv.tlv.HexUtil (bytes to hex text).
package m4bank.ru.icmplibrary.operation.emv.tlv;

public class HexUtil {
    public static String toHexString(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
