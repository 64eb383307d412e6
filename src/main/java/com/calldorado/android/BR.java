package com.calldorado.android;

/**
 * Ids of the data-binding variables of the project's layouts (what the data-binding compiler
 * generates as BR). They match DataBinderMapperImpl's InnerBrLookup: 0 is "_all", every property.
 */
public class BR {
  public static final int _all = 0;

  public static final int includingz = 1;

  public static final int includus = 2;

  public static final int onClickClass = 3;
}
