/*
 * Holds a reader's version, serial number and ksn for the getters. In this class each create
 * method sets its field to null and returns null. The fields are protected, so subclasses can
 * assign them.
 */
package ru.fenvavo.cardreaderlib.parser.readerinfo;

public class ReaderInfo {

	protected String readerVersion = null;
	protected String serialNumber = null;
	protected String ksn = null;

	/*
	* Версия ридера
	* */
	public String createReaderVersion(Object message) {
		readerVersion = null;
		return null;
	}
	/*
	* Серийный номер
	* */
	public String createSerialNumber(Object message) {
		serialNumber = null;
		return null;
	}
	/*
	* Получение ksn
	* */
	public String createKsn(Object message) {
		ksn = null;
		return null;
	}


	public String getReaderVersion() {
		return readerVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getKsn() {
		return ksn;
	}
}
