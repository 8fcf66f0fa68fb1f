/*
 * Returns the index where a byte pattern first occurs in a byte array, or -1 if it does not occur,
 * by building a prefix table and then scanning the target once.
 */
package com.zalrovex.cloudscan;

/**
 * Knuth-Morris-Pratt search of a byte pattern inside a byte array.
 */
public class KPM {
  public static int indexOf(byte[] target, byte[] pattern) {
    // failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
    // suffix, e.g. 0,0,1,2 for the pattern ABAB.
    int[] failure = new int[pattern.length];
    
    int i = 1;
    int j = 0;
    while (i < pattern.length)
    {
      while ((j > 0) && (pattern[j] != pattern[i])) {
        j = failure[(j - 1)];
      }
      if (pattern[j] == pattern[i]) {
        j++;
      }
      failure[i] = j;
      i++;
    }
    i = 0;
    j = 0;
    while (i < target.length)
    {
      while ((j > 0) && (pattern[j] != target[i])) {
        j = failure[(j - 1)];
      }
      if (pattern[j] == target[i]) {
        j++;
      }
      if (j == pattern.length) {
        return i - pattern.length + 1;
      }
      i++;
    }
    return -1;
  }
}
