/*
 * Serializable holder for one moreapp string, empty by default; ApiHelper requests it from the
 * link server.
 */
package com.valrinor.filemanager.models.api;

import java.io.Serializable;

public class MoreObject implements Serializable {

  public String moreapp = "";
}
