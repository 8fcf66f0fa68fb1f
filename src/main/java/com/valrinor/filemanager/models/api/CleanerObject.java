/*
 * Serializable holder for one cleaner string, empty by default; ApiHelper requests it from the
 * link server.
 */
package com.valrinor.filemanager.models.api;

import java.io.Serializable;

public class CleanerObject implements Serializable {

  public String cleaner = "";

}
