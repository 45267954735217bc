// Stand-in for the PayMe SDK type ru.payme.PMCore.Network.Rest.Models.AuthType (only used as a field type by the app).
package ru.payme.PMCore.Network.Rest.Models;

public enum AuthType {
}
