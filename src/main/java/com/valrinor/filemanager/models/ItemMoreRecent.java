/*
 * Pairs a group index with a title; both fields start unset.
 */
package com.valrinor.filemanager.models;

public class ItemMoreRecent {
    public int groupIndex;
    public String title;
}
