/*
 * Checked exception with no added state; callers must catch or declare it.
 */
package com.zalrovex.cloudscan;

public class ForbiddenException extends Exception {
}
