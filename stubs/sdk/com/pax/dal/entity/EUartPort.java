// Stand-in for the PAX DAL enum com.pax.dal.entity.EUartPort (serial ports of the terminal).
package com.pax.dal.entity;

public enum EUartPort {
}
