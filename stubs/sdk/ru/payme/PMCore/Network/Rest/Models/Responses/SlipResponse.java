// Stand-in for the PayMe SDK class ru.payme.PMCore.Network.Rest.Models.Responses.SlipResponse (a slip from the server).
package ru.payme.PMCore.Network.Rest.Models.Responses;

public class SlipResponse {
    public int code;
    /** The slip fields, copied by name into the app's own slip class. */
    public Object cheque;
}
