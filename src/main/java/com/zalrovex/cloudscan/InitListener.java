/*
 * Abstract callback that reports an initialization outcome, either an integer error id or success.
 */
package com.zalrovex.cloudscan;

public abstract class InitListener {
  public abstract void onError(int errorId);
  
  public abstract void onSuccess();
}
