// Stand-in for the ICMP library class m4bank.ru.icmplibrary.operation.ParserMessageByte (hex text to bytes).
package m4bank.ru.icmplibrary.operation;

public class ParserMessageByte {
    public byte[] convertHexStringToByteArray(String hex) {
        int length = hex.length() / 2;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
