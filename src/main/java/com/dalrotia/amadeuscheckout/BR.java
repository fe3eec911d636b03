package com.dalrotia.amadeuscheckout;

/**
 * Ids of the variables that the layouts' bindings declare (what the data binding compiler would
 * generate).
 */
public class BR {
  public static final int _all = 0;

  public static final int viewmodel = 1;
}
