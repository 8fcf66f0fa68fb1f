/*
 * An empty class with no fields, so an instance carries only its type.
 */
package com.pririvo.app.event;

public class AdCloseCheckShortIconEvent {
}
