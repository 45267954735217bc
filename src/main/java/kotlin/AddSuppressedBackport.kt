package kotlin

object AddSuppressedBackport {
    /**
     * Adds [exception] to the suppressed exceptions of [throwable], if the current VM supports the `addSuppressed`
     * method. Otherwise, does nothing.
     */
    @JvmStatic
    fun addSuppressed(throwable: Throwable, exception: Throwable) {
        try {
            // Reflection lets this run where addSuppressed is absent; a missing method or failed
            // call is swallowed.
            Throwable::class.java.getDeclaredMethod("addSuppressed", Throwable::class.java).invoke(throwable, exception)
        } catch (ignored: Exception) {
            // do nothing
        }
    }
}
