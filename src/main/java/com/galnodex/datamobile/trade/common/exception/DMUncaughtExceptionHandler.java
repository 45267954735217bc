/*
 * Logs any uncaught throwable through ExceptionModel, then passes it on to the default handler
 * that was installed when this handler was constructed.
 */
package com.galnodex.datamobile.trade.common.exception;

/**
 * Глобальный обработчик исключений.
 * Логирует необработанные исключения
 */
public class DMUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    Thread.UncaughtExceptionHandler oldHandler;

    public DMUncaughtExceptionHandler(){
        // This is read once, here, so later changes to the default handler are not seen; a null
        // means logging is the only action.
        this.oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        new ExceptionModel().logException(ex);
        if (oldHandler != null)
            oldHandler.uncaughtException(
                    thread,
                    ex
            );
    }

}
