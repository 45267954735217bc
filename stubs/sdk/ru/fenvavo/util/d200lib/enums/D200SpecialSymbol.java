// Stand-in for the D200 library enum ru.fenvavo.util.d200lib.enums.D200SpecialSymbol (link control bytes).
// STX, ETX, ACK, BEL and NAK are the ASCII control codes; NEW_PROTOCOL_MARK is this stand-in's own choice.
package ru.fenvavo.util.d200lib.enums;

public enum D200SpecialSymbol {
    STX((byte) 0x02), ETX((byte) 0x03), ACK((byte) 0x06), BEL((byte) 0x07), NAK((byte) 0x15), NEW_PROTOCOL_MARK((byte) 0x1F);

    private final byte code;

    D200SpecialSymbol(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static D200SpecialSymbol getByCode(byte code) {
        for (D200SpecialSymbol symbol : values()) {
            if (symbol.code == code) return symbol;
        }
        throw new IllegalArgumentException("Not a control symbol: " + code);
    }
}
