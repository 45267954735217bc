/*
 * Chooses the scanner driver for a terminal. getVendorScanner turns a configured name into a
 * Terminals value, ignoring case. GetScanner turns that value into a BaseScanner built with the
 * context and callback. Both fall back to the Universal driver: a null or unknown name gives
 * UNIVERSAL, and a null value or a constructor that throws gives a new Universal.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.Context;

import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;

public class DMScanners {

  /**
   * Never returns null: each branch assigns a driver, and the final else and the catch both use
   * Universal. Example: Terminals.Cipher yields new Cipher(con, scanInterface) and prints
   * "Cipher".
   */
  public static BaseScanner GetScanner(Context con, ScanInterface scanInterface, Terminals termbal) {
    BaseScanner scn = null;

    try {
      if (termbal == Terminals.UNIVERSAL) {
        // Universal is built without the context and callback, unlike every other driver here.
        scn = new Universal();

      } else if (termbal == Terminals.Honeywell70e) {
        scn = new Honeywell70e(con, scanInterface);
        System.out.println("Honeywell 70e");

      } else if (termbal == Terminals.Honeywell) {
        scn = new Honeywell(con, scanInterface);
        System.out.println("Honeywell");

      } else if (termbal == Terminals.Reckon) {
        scn = new Reckon(con, scanInterface);
        System.out.println("Reckon");

      } else if (termbal == Terminals.Cruiser) {
        scn = new Cruiser(con, scanInterface);
        System.out.println("Cruiser");

      } else if (termbal == Terminals.MPTIC) {
        scn = new MPTIC(con, scanInterface);
        System.out.println("MPTIC");

      } else if (termbal == Terminals.Urovo) {
        scn = new Urovo(con, scanInterface);
        System.out.println("Urovo");

      } else if (termbal == Terminals.UrovoBroadcast) {
        scn = new UrovoBroadcast(con, scanInterface);
        System.out.println("Urovo (Broadcast)");

      } else if (termbal == Terminals.Motorola) {
        scn = new Motorola(con, scanInterface);
        System.out.println("Motorola");

      } else if (termbal == Terminals.MotorolaET1) {
        scn = new MotorolaET1(con, scanInterface);
        System.out.println("Motorola ET1");

      } else if (termbal == Terminals.PointMobile) {
        scn = new PointMobile(con, scanInterface);
        System.out.println("PointMobile");

      } else if (termbal == Terminals.Cipher) {
        scn = new Cipher(con, scanInterface);
        System.out.println("Cipher");

      } else if (termbal == Terminals.IData) {
        scn = new IData(con, scanInterface);
        System.out.println("iData");

      } else if (termbal == Terminals.SmartDroid) {
        scn = new SmartDroid(con, scanInterface);
        System.out.println("Smart.Droid");

      } else if (termbal == Terminals.DataLogic) {
        scn = new DataLogic(con, scanInterface);
        System.out.println("DataLogic");

      } else if (termbal == Terminals.SpeedData) {
        scn = new SpeedData(con, scanInterface);
        System.out.println("SpeedData");

      } else if (termbal == Terminals.MobileBase) {
        scn = new MobileBase(con, scanInterface);
        System.out.println("MobileBase");

      } else if (termbal == Terminals.SmartLite) {
        scn = new SmartLite(con, scanInterface);
        System.out.println("SmartLite");

      } else if (termbal == Terminals.SmartSlim) {
        // SmartSlim is served by the SmartLite driver; only the printed label differs.
        scn = new SmartLite(con, scanInterface);
        System.out.println("SmartSlim");

      } else if (termbal == Terminals.PaxA77) {
        scn = new PaxA77(con, scanInterface);
        System.out.println("PAX A77");

      } else if (termbal == Terminals.Mindeo) {
        scn = new Mindeo(con, scanInterface);
        System.out.println("Mindeo");

      } else if (termbal == Terminals.Chainway) {
        scn = new Chainway(con, scanInterface);
        System.out.println("Chainway");

      } else {
        // Every enum constant has a branch above, so this is reached only when termbal is null.
        scn = new Universal();
        System.out.println("WTF DEVICE???");
      }

    } catch (Exception ex) {
      // A driver constructor that throws is logged and replaced by Universal, so the caller still
      // receives a driver.
      ex.printStackTrace();
      scn = new Universal();
    }

    return scn;
  }

  /**
   * GetScanner matches these constants by == and getVendorScanner produces them. A new terminal
   * therefore needs a constant, a branch in each method and a display name.
   */
  public enum Terminals {
    UNIVERSAL,
    Honeywell70e,
    Honeywell,
    Reckon,
    Cruiser,
    MPTIC,
    Urovo,
    UrovoBroadcast,
    Motorola,
    MotorolaET1,
    PointMobile,
    Cipher,
    IData,
    SmartDroid,
    SpeedData,
    DataLogic,
    MobileBase,
    SmartLite,
    SmartSlim,
    PaxA77,
    Mindeo,
    Chainway
  }

  /**
   * Maps a stored display name to a constant. Null or any unlisted name gives UNIVERSAL. Example:
   * "urovo (broadcast)" gives UrovoBroadcast, while "Urovo Broadcast" without parentheses gives
   * UNIVERSAL.
   */
  public static Terminals getVendorScanner(String name) {
    if (name == null) return Terminals.UNIVERSAL;

    // equalsIgnoreCase does not trim, so surrounding spaces leave a name unmatched. For the named
    // terminals these strings equal the labels GetScanner prints, such as "Smart.Droid" and "PAX
    // A77".
    if (name.equalsIgnoreCase("Universal")) return Terminals.UNIVERSAL;
    else if (name.equalsIgnoreCase("Honeywell 70e")) return Terminals.Honeywell70e;
    else if (name.equalsIgnoreCase("Honeywell")) return Terminals.Honeywell;
    else if (name.equalsIgnoreCase("Reckon")) return Terminals.Reckon;
    else if (name.equalsIgnoreCase("Cruiser")) return Terminals.Cruiser;
    else if (name.equalsIgnoreCase("MPTIC")) return Terminals.MPTIC;
    else if (name.equalsIgnoreCase("Urovo")) return Terminals.Urovo;
    else if (name.equalsIgnoreCase("Urovo (Broadcast)")) return Terminals.UrovoBroadcast;
    else if (name.equalsIgnoreCase("Motorola")) return Terminals.Motorola;
    else if (name.equalsIgnoreCase("Motorola ET1")) return Terminals.MotorolaET1;
    else if (name.equalsIgnoreCase("PointMobile")) return Terminals.PointMobile;
    else if (name.equalsIgnoreCase("Cipher")) return Terminals.Cipher;
    else if (name.equalsIgnoreCase("iData")) return Terminals.IData;
    else if (name.equalsIgnoreCase("Smart.Droid")) return Terminals.SmartDroid;
    else if (name.equalsIgnoreCase("DataLogic")) return Terminals.DataLogic;
    else if (name.equalsIgnoreCase("SpeedData")) return Terminals.SpeedData;
    else if (name.equalsIgnoreCase("MobileBase")) return Terminals.MobileBase;
    else if (name.equalsIgnoreCase("PAX A77")) return Terminals.PaxA77;
    else if (name.equalsIgnoreCase("SmartLite")) return Terminals.SmartLite;
    else if (name.equalsIgnoreCase("SmartSlim")) return Terminals.SmartSlim;
    else if (name.equalsIgnoreCase("Mindeo")) return Terminals.Mindeo;
    else if (name.equalsIgnoreCase("Chainway")) return Terminals.Chainway;

    else return Terminals.UNIVERSAL;
  }

}
