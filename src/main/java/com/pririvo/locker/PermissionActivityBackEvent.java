/*
 * Empty event type; its class alone is the signal GuideDialogActivity subscribes to.
 */
package com.pririvo.locker;

public class PermissionActivityBackEvent {
}
