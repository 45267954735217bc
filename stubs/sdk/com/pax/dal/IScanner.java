// Stand-in for the PAX DAL interface com.pax.dal.IScanner (implemented by the app's PaxA77 scanner).
package com.pax.dal;

import com.pax.dal.entity.EUartPort;

public interface IScanner {

    /** Receives the reads of start(); the app only passes it through. */
    interface IScanListener {
    }

    boolean open();

    void start(IScanListener listener);

    void setPort(EUartPort port);

    boolean setContinuousTimes(int times);

    void close();

    void setTimeOut(int timeout);

    void setContinuousInterval(int interval);
}
