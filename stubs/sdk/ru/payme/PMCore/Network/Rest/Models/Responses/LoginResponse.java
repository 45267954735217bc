// Stand-in for the PayMe SDK class ru.payme.PMCore.Network.Rest.Models.Responses.LoginResponse.
package ru.payme.PMCore.Network.Rest.Models.Responses;

public class LoginResponse {
    public String access_token;
}
