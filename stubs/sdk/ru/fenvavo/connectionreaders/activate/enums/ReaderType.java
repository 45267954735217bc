// Stand-in for the card-reader library enum ru.fenvavo.connectionreaders.activate.enums.ReaderType.
package ru.fenvavo.connectionreaders.activate.enums;

public enum ReaderType {
    D200, ICMP_UPOS
}
