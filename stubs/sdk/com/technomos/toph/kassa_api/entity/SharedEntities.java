// Stand-in for the Tap-on-Phone (Toph) SDK class com.technomos.toph.kassa_api.entity.SharedEntities.
package com.technomos.toph.kassa_api.entity;

public class SharedEntities {

    public enum TransactionStatus { NEW, APPROVED, DECLINED, CANCELED, FAILED }

    public enum ResultCode { SUCCESS, POS_PROCESS_OK, ACTIVATION_REQUIRED, APPLICATION_NOT_FOUND, CANCELED }

    public static class Transaction {
        private final String uuid;
        private final String maskedPan;
        private final TransactionStatus status;
        private final String message;
        private final String responseCode;

        public Transaction(String uuid, String maskedPan, TransactionStatus status, String message, String responseCode) {
            this.uuid = uuid;
            this.maskedPan = maskedPan;
            this.status = status;
            this.message = message;
            this.responseCode = responseCode;
        }

        public String getUuid() { return uuid; }
        public String getMaskedPan() { return maskedPan; }
        public TransactionStatus getStatus() { return status; }
        public String getMessage() { return message; }
        public String getResponseCode() { return responseCode; }
    }
}
