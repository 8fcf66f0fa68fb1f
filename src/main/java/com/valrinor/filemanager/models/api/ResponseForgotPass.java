/*
 * Holds the reply to the password-reset request: Gson maps the response_message and response_code
 * JSON keys onto two string fields, each with a getter and setter.
 */
package com.valrinor.filemanager.models.api;

import com.google.gson.annotations.SerializedName;

public class ResponseForgotPass {
  @SerializedName("response_message")
  public String reponseMessage;

  @SerializedName("response_code")
  public String responseCode;

  public String getReponseMessage() {
    return reponseMessage;
  }

  public String getResponseCode() {
    return responseCode;
  }

  public void setReponseMessage(String reponseMessage) {
    this.reponseMessage = reponseMessage;
  }

  public void setResponseCode(String responseCode) {
    this.responseCode = responseCode;
  }
}
