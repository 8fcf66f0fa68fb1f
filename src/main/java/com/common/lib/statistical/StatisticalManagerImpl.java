/*
 * Keeps registered targets in a map keyed by the simple name of their class, and fans each send
 * out to every target whose isNeedSend accepts the given mask. Registration takes the instance
 * monitor and the write lock. Sends hold only the read lock for the whole iteration, so sends can
 * overlap each other while registration waits for them. The Map-parameter and no-value sendEvent
 * overloads first pass the event to an optional Logger. The sendAll* and sendDefault* methods
 * forward with EVENT_ALL or with mDefaultType, which the add/remove/clear methods edit as a bit
 * mask.
 */
package com.common.lib.statistical;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StatisticalManagerImpl extends StatisticalManager {

  /**
   * Keyed by getClass().getSimpleName(), so only one target per simple class name is held. A
   * second instance of the same class is refused, and so is a class in another package with the
   * same simple name.
   */
  public Map<String, AbsEventAble> mEvents = new HashMap<>();

  /**
   * Optional. While it is null, sends go to the targets with no logging.
   */
  public Logger mLogger;
  // types used by the sendDefault* methods
  public int mDefaultType = 0;
  /**
   * Readers are the send loops over mEvents and writers are add and remove. A thread still holding
   * the read lock cannot take the write lock, so a target must not register or unregister targets
   * from inside its send callbacks.
   */
  public ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

  @Override
  public synchronized boolean addEventAble(AbsEventAble controller) {
    boolean isSuccess = false;
    mReadWriteLock.writeLock().lock();
    if (!mEvents.containsKey(controller.getClass().getSimpleName())) {
      mEvents.put(controller.getClass().getSimpleName(), controller);
      isSuccess = true;
    }
    mReadWriteLock.writeLock().unlock();
    return isSuccess;
  }

  @Override
  public synchronized boolean removeEventAble(Context context, AbsEventAble controller) {
    boolean isSuccess = false;
    mReadWriteLock.writeLock().lock();
    if (mEvents.containsKey(controller.getClass().getSimpleName())) {
      mEvents.remove(controller.getClass().getSimpleName());
      isSuccess = true;
    }
    mReadWriteLock.writeLock().unlock();
    return isSuccess;
  }

  @Override
  public void sendEvent(Context context, int types, String event, String value) {
    // A null or empty event name is dropped before the lock is taken, so nothing is sent.
    if (!TextUtils.isEmpty(event)) {
      mReadWriteLock.readLock().lock();
      Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
      for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
          .hasNext(); ) {
        Map.Entry<String, AbsEventAble> next = iterator.next();
        AbsEventAble eventAble = next.getValue();
        // Null map values are skipped. Each target's isNeedSend decides whether it receives the
        // event for this mask.
        if (eventAble != null && eventAble.isNeedSend(types)) {
          eventAble.sendEvent(context, event, value);
        }
      }
      mReadWriteLock.readLock().unlock();
    }
  }

  @Override
  public void sendEvent(Context context, int types, boolean onlyReal, String event, String value) {
    // Same dispatch as the overload above, with onlyReal handed to each target.
    if (!TextUtils.isEmpty(event)) {
      mReadWriteLock.readLock().lock();
      Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
      for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
          .hasNext(); ) {
        Map.Entry<String, AbsEventAble> next = iterator.next();
        AbsEventAble eventAble = next.getValue();
        if (eventAble != null && eventAble.isNeedSend(types)) {
          eventAble.sendEvent(context, onlyReal, event, value);
        }
      }
      mReadWriteLock.readLock().unlock();
    }
  }

  @Override
  public void sendEvent(Context context, int types, String event, Map<String, String> params) {
    if (!TextUtils.isEmpty(event)) {
      // The logger sees the raw mask and params before any target is checked, so an event is
      // logged even when no target accepts it.
      if (mLogger != null) {
        mLogger.onLog(types, event, params);
      }
      mReadWriteLock.readLock().lock();
      Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
      for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
          .hasNext(); ) {
        Map.Entry<String, AbsEventAble> next = iterator.next();
        AbsEventAble eventAble = next.getValue();
        if (eventAble != null && eventAble.isNeedSend(types)) {
          eventAble.sendEvent(context, event, params);
        }
      }
      mReadWriteLock.readLock().unlock();
    }
  }

  @Override
  public void sendEvent(Context context, int types, boolean onlyReal, String event,
      Map<String, String> params) {
    if (!TextUtils.isEmpty(event)) {
      // Logging happens before the read lock is taken, so the logger never runs under the lock.
      if (mLogger != null) {
        mLogger.onLog(types, event, params);
      }
      mReadWriteLock.readLock().lock();
      Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
      for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
          .hasNext(); ) {
        Map.Entry<String, AbsEventAble> next = iterator.next();
        AbsEventAble eventAble = next.getValue();
        if (eventAble != null && eventAble.isNeedSend(types)) {
          eventAble.sendEvent(context, onlyReal, event, params);
        }
      }
      mReadWriteLock.readLock().unlock();
    }
  }

  @Override
  public void sendLtvEvent(Context context, int types, BigDecimal value, Currency currency) {
    // There is no name check and no logging here. Every accepting target gets the value and
    // currency exactly as passed.
    mReadWriteLock.readLock().lock();
    Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
    for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
        .hasNext(); ) {
      Map.Entry<String, AbsEventAble> next = iterator.next();
      AbsEventAble eventAble = next.getValue();
      if (eventAble != null && eventAble.isNeedSend(types)) {
        eventAble.logPurchase(context, value, currency);
      }
    }
    mReadWriteLock.readLock().unlock();
  }

  @Override
  public void sendEventCustom(Context context, EventCustom eventCustom, Bundle bundle) {
    // A null eventCustom is ignored. Otherwise its getTypes() is the mask, and the eventCustom
    // itself does the sending for each accepting target through onSendEvent.
    if (eventCustom != null) {
      mReadWriteLock.readLock().lock();
      Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
      for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
          .hasNext(); ) {
        Map.Entry<String, AbsEventAble> next = iterator.next();
        AbsEventAble eventAble = next.getValue();
        if (eventAble != null && eventAble.isNeedSend(eventCustom.getTypes())) {
          eventCustom.onSendEvent(context, eventAble, bundle);
        }
      }
      mReadWriteLock.readLock().unlock();
    }
  }

  @Override
  public void sendEvent(Context context, int types, String event) {
    if (!TextUtils.isEmpty(event)) {
      if (mLogger != null) {
        // No params exist for this overload, so the logger receives null for them.
        mLogger.onLog(types, event, null);
      }
      mReadWriteLock.readLock().lock();
      Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
      for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
          .hasNext(); ) {
        Map.Entry<String, AbsEventAble> next = iterator.next();
        AbsEventAble eventAble = next.getValue();
        if (eventAble != null && eventAble.isNeedSend(types)) {
          eventAble.sendEvent(context, event);
        }
      }
      mReadWriteLock.readLock().unlock();
    }
  }

  @Override
  public void sendEvent(Context context, int types, boolean onlyReal, String event) {
    if (!TextUtils.isEmpty(event)) {
      if (mLogger != null) {
        mLogger.onLog(types, event, null);
      }
      mReadWriteLock.readLock().lock();
      Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
      for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
          .hasNext(); ) {
        Map.Entry<String, AbsEventAble> next = iterator.next();
        AbsEventAble eventAble = next.getValue();
        if (eventAble != null && eventAble.isNeedSend(types)) {
          eventAble.sendEvent(context, onlyReal, event);
        }
      }
      mReadWriteLock.readLock().unlock();
    }
  }

  @Override
  public void sendLtvEvent(Context context, int types, boolean onlyReal, BigDecimal value,
      Currency currency) {
    // Same as the other sendLtvEvent, with onlyReal handed to each target's logPurchase.
    mReadWriteLock.readLock().lock();
    Set<Map.Entry<String, AbsEventAble>> entries = mEvents.entrySet();
    for (Iterator<Map.Entry<String, AbsEventAble>> iterator = entries.iterator(); iterator
        .hasNext(); ) {
      Map.Entry<String, AbsEventAble> next = iterator.next();
      AbsEventAble eventAble = next.getValue();
      if (eventAble != null && eventAble.isNeedSend(types)) {
        eventAble.logPurchase(context, onlyReal, value, currency);
      }
    }
    mReadWriteLock.readLock().unlock();
  }

  @Override
  public Logger getLogger() {
    return mLogger;
  }

  @Override
  public void setLogger(Logger logger) {
    mLogger = logger;
  }

  @Override
  public void sendAllEvent(Context context, String event) {
    // EVENT_ALL lets every target whose isNeedSend accepts the full mask receive the event.
    sendEvent(context, EVENT_ALL, event);
  }

  @Override
  public void sendDefaultEvent(Context context, String event) {
    // mDefaultType is read at call time, so edits to the default mask apply to later sends. It is
    // 0 until addDefaultType is called.
    sendEvent(context, mDefaultType, event);
  }

  @Override
  public void sendAllLtvEvent(Context context, BigDecimal value, Currency currency) {
    sendLtvEvent(context, EVENT_ALL, value, currency);
  }

  @Override
  public StatisticalManager addDefaultType(int type) {
    // ORs bits into the mask. For example, starting from 0, adding TYPE_FIREBASE gives 4 and then
    // adding TYPE_FACEBOOK gives 20. Adding 4 again leaves 20.
    mDefaultType |= type;
    return this;
  }

  @Override
  public StatisticalManager removeDefaultType(int type) {
    // Clears only the given bits. For example, 20 & ~4 is 16. Removing a bit that is not set
    // leaves the mask unchanged.
    mDefaultType &= ~type;
    return this;
  }

  @Override
  public StatisticalManager clearDefaultType() {
    // Back to the initial empty mask.
    mDefaultType = 0;
    return this;
  }

  @Override
  public int getDefaultType() {
    return mDefaultType;
  }

  @Override
  public void sendAllEvent(Context context, boolean onlyReal, String event) {
    // The onlyReal and value variants below follow the same pattern: EVENT_ALL or mDefaultType,
    // forwarded to the matching sendEvent overload.
    sendEvent(context, EVENT_ALL, onlyReal, event);
  }

  @Override
  public void sendDefaultEvent(Context context, boolean onlyReal, String event) {
    sendEvent(context, mDefaultType, onlyReal, event);
  }

  @Override
  public void sendAllEvent(Context context, String event, String value) {
    sendEvent(context, EVENT_ALL, event, value);
  }

  @Override
  public void sendDefaultEvent(Context context, String event, String value) {
    sendEvent(context, mDefaultType, event, value);
  }

  @Override
  public void sendAllEvent(Context context, boolean onlyReal, String event, String value) {
    sendEvent(context, EVENT_ALL, onlyReal, event, value);
  }

  @Override
  public void sendDefaultEvent(Context context, String event, Map<String, String> value) {
    sendEvent(context, mDefaultType, event, value);
  }

  @Override
  public void sendAllEvent(Context context, String event, Map<String, String> value) {
    sendEvent(context, EVENT_ALL, event, value);
  }

  @Override
  public void sendDefaultEvent(Context context, boolean onlyReal, String event, String value) {
    sendEvent(context, mDefaultType, onlyReal, event, value);
  }

  @Override
  public void sendAllEvent(Context context, boolean onlyReal, String event,
      Map<String, String> value) {
    sendEvent(context, EVENT_ALL, onlyReal, event, value);
  }

  @Override
  public void sendDefaultEvent(Context context, boolean onlyReal, String event,
      Map<String, String> value) {
    sendEvent(context, mDefaultType, onlyReal, event, value);
  }

  @Override
  public void sendAllLtvEvent(Context context, boolean onlyReal, BigDecimal value,
      Currency currency) {
    sendLtvEvent(context, EVENT_ALL, onlyReal, value, currency);
  }

}
