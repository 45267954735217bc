// Stand-in for the PayMe SDK class ru.payme.PMCore.PMStartPurchaseModel (what to charge and on which reader).
package ru.payme.PMCore;

import ru.payme.PMCore.Devices.Readers.Readers;

public class PMStartPurchaseModel {
    public double amount;
    public String describe;
    public String device;
    public Readers readerModel;
}
