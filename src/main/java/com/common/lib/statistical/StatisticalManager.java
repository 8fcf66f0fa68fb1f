/*
 * Declares the entry point for sending analytics events to registered AbsEventAble targets, each
 * chosen by a bit mask of the TYPE_ constants. A call can name its targets with an explicit mask,
 * with EVENT_ALL, or with a default mask that the instance keeps and edits. The sendAll* and
 * sendDefault* methods mirror the sendEvent and sendLtvEvent overloads without taking a mask. The
 * concrete instance comes from ImplUtil.
 */
package com.common.lib.statistical;

import android.content.Context;
import android.os.Bundle;

import com.common.lib.protocol.impl.ImplUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public abstract class StatisticalManager {
  /**
   * The TYPE_ values are distinct single bits (1, 4, 8, 16, 32, 64), so they combine with |. For
   * example, TYPE_UMENG | TYPE_FIREBASE is 5.
   */
  public static final int TYPE_AMAZON = 8;
  public static final int TYPE_AMBER = 32;
  public static final int TYPE_ECS = 64;
  public static final int TYPE_FACEBOOK = 16;
  public static final int TYPE_FIREBASE = 4;
  public static final int TYPE_UMENG = 1;
  public static final String EVENT_LOG_TAG = "lib_statistical_tag";
  /**
   * Integer.MAX_VALUE is 0x7FFFFFFF, which has every bit set except the sign bit, so it contains
   * each TYPE_ flag at once.
   */
  public static final int EVENT_ALL = Integer.MAX_VALUE;

  /**
   * Registers a target. The boolean result tells whether it was actually added.
   */
  public abstract boolean addEventAble(AbsEventAble able);

  public abstract boolean removeEventAble(Context context, AbsEventAble able);

  public abstract void sendEvent(Context context, int types, String event, String value);

  public abstract void sendEvent(Context context, int types, String event,
      Map<String, String> params);

  /**
   * onlyReal is passed through unchanged to each matching target.
   */
  public abstract void sendEvent(Context context, int types, boolean onlyReal, String event,
      String value);

  public abstract void sendEvent(Context context, int types, boolean onlyReal, String event,
      Map<String, String> params);

  /**
   * Lifetime-value overloads report a purchase amount in the given currency rather than a named
   * event.
   */
  public abstract void sendLtvEvent(Context context, int types, BigDecimal value,
      Currency currency);

  public abstract void sendEvent(Context context, int types, String event);

  public abstract void sendEvent(Context context, int types, boolean onlyReal, String event);

  @Deprecated
  public abstract void sendEventCustom(Context context, EventCustom eventCustom, Bundle bundle);

  public abstract void sendLtvEvent(Context context, int types, boolean onlyReal, BigDecimal value,
      Currency currency);

  /**
   * Resolves the implementation through ImplUtil by this abstract class, so callers depend only on
   * this type.
   */
  public static StatisticalManager getInstance() {
    return ImplUtil.getInstance(StatisticalManager.class);
  }

  public abstract Logger getLogger();

  public abstract void setLogger(Logger logger);

  public abstract void sendAllEvent(Context context, String event);

  public abstract void sendDefaultEvent(Context context, String event);

  public abstract void sendAllLtvEvent(Context context, BigDecimal value, Currency currency);

  /**
   * addDefaultType, removeDefaultType and clearDefaultType return the manager so that edits to the
   * default mask can be chained.
   */
  public abstract StatisticalManager addDefaultType(int type);

  public abstract StatisticalManager removeDefaultType(int type);

  public abstract StatisticalManager clearDefaultType();

  public abstract int getDefaultType();

  public abstract void sendAllEvent(Context context, boolean onlyReal, String event);

  public abstract void sendDefaultEvent(Context context, boolean onlyReal, String event);

  public abstract void sendAllEvent(Context context, String event, String value);

  public abstract void sendDefaultEvent(Context context, String event, String value);

  public abstract void sendAllEvent(Context context, boolean onlyReal, String event, String value);

  public abstract void sendDefaultEvent(Context context, String event, Map<String, String> value);

  public abstract void sendAllEvent(Context context, String event, Map<String, String> value);

  public abstract void sendDefaultEvent(Context context, boolean onlyReal, String event, String value);

  public abstract void sendAllEvent(Context context, boolean onlyReal, String event,
      Map<String, String> value);

  public abstract void sendDefaultEvent(Context context, boolean onlyReal, String event,
      Map<String, String> value);

  public abstract void sendAllLtvEvent(Context context, boolean onlyReal, BigDecimal value,
      Currency currency);
}
