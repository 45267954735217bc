/*
 * Models typed failure results as a sealed hierarchy, each optionally carrying the Throwable
 * behind it. Nested sealed classes group failures by area, and objects stand for failures with no
 * exception. FailureHandler turns these types into user-facing text.
 */
package com.galnodex.datamobile.trade.common.exception

sealed class Failure(val exception: Throwable? = null) {
    class LocalStorage(ex: Throwable?) : Failure(ex)
    class RenameDbTableFailure(ex: Throwable?) : Failure(ex)

    sealed class DeviceSettings(ex: Throwable?) : Failure(ex) {
        class SendToServer(ex: Throwable? = null) : DeviceSettings(ex)
        class GetFromServer(ex: Throwable? = null) : DeviceSettings(ex)
        class ApplyFromServer(ex: Throwable? = null) : DeviceSettings(ex)
        object AtolOnlineProfileIsNotFilled : DeviceSettings(null)
    }

    /**
     * Unlike the other groups, WebService failures require a non-null exception.
     */
    sealed class WebService(ex: Throwable) : Failure(ex) {
        class RebuildError(ex: Throwable) : WebService(ex)
    }

    sealed class Barcode(ex: Throwable? = null) : Failure(ex) {
        /**
         * Keeps the barcode text that failed to parse alongside the optional cause.
         */
        class Gs1ParsingError(val barcode: String, ex: Throwable? = null) : Barcode(ex)
    }
    sealed class Deliveries : Failure(){
        sealed class LoadFromServer : Deliveries(){
            /**
             * These objects extend Deliveries, not LoadFromServer, so is LoadFromServer never
             * matches them; the nesting only scopes their names. With no exception attached,
             * FailureHandler turns them into an empty string.
             */
            object License: Deliveries()
            object Error : Deliveries()
            object Unknown : Deliveries()
        }
    }
    sealed class Delivery : Failure(){
        sealed class UpdateFromServer : Failure(){
            /**
             * These extend Failure directly, so neither is Delivery nor is UpdateFromServer
             * matches them.
             */
            object NotLoadedFromServer : Failure()
            object NotFoundInLocal : Failure()
        }
    }
}
