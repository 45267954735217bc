// Stand-in for the PayMe SDK class ru.payme.PMCore.Network.Rest.Models.Responses.PurchaseResult.
package ru.payme.PMCore.Network.Rest.Models.Responses;

public class PurchaseResult {
    public String trans_id;
    public int response_code;
    public String message;
}
