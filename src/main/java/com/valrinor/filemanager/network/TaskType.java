/*
 * Tags that tell a RequestCallback which ApiHelper request a result belongs to.
 */
package com.valrinor.filemanager.network;

public enum TaskType {
  CLEAN_REQUEST,
  MORE_REQUEST,
  FORGOT_PASS_CODE
}
