/*
 * One row of table a; packageName holds a folder path hash.
 */
package com.soldedor.ad;

public final class AdvRule {

    public String title;

    public String packageName;

    public int nameKeyId;

    public int priority;
}
