// Stand-in for the PayMe SDK event class ru.payme.PMCore.PMEngineEvents (subclassed by the app).
package ru.payme.PMCore;

import ru.payme.PMCore.Network.Rest.Models.Responses.LoginResponse;

public abstract class PMEngineEvents {
    public void loginSuccess(LoginResponse loginResponse) {
    }

    public void errorOccured(int errcode, String msg) {
    }

    public void paymentStatusUpdated(PMEngine.PMStatus status, Object obj) {
    }
}
