/*
 * Two client regions; DataUtils stores CHN as 1 and INTL as 0.
 */
package com.zalrovex.data;

public enum Region {
    INTL,
    CHN,//China
}
