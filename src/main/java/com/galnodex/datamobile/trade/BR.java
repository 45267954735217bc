package com.galnodex.datamobile.trade;

/**
 * Ids of the bindable variables and properties of the binding layouts (alphabetical; 0 = every
 * property). The bindings' setVariable and notifyPropertyChanged use these numbers.
 */
public class BR {
    public static final int _all = 0;
    public static final int artChar = 1;
    public static final int binder = 2;
    public static final int bitmap = 3;
    public static final int isPriceSale = 4;
    public static final int listener = 5;
    public static final int viewModel = 6;
}
