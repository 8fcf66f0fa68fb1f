/*
 * Receives the result of an ApiHelper request, tagged with the TaskType that produced it.
 */
package com.valrinor.filemanager.network;

public interface RequestCallback {
  void onSuccess(TaskType taskType, String response);

  void onFailure(TaskType taskType, String message);
}
