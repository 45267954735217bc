// Stand-in for the PayMe SDK enum ru.payme.PMCore.Devices.Readers.Readers (reader models).
package ru.payme.PMCore.Devices.Readers;

public enum Readers {
    Vi218
}
