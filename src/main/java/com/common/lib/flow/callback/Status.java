/*
 * Lists the stage codes as int constants of a source-only annotation; 0 through 11 run from push
 * start to action, and completion uses -1, outside that range.
 */
package com.common.lib.flow.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Status {

    int PUSH_START = 0;
    int REQUEST_START = 1;
    int REQUEST_SUCCESS = 2;
    int REQUEST_FAILED = 3;

    int PARSE_SUCCESS = 4;
    int PARSE_FAILED = 5;
    int PREPARE_SHOW_SUCCESS = 6;
    int PREPARE_SHOW_FAILED = 7;

    int SHOW_SUCCESS = 8;
    int SHOW_FAILED = 9;
    int PUSH_CANCEL = 10;
    int PUSH_ACTION = 11;
    int PUSH_COMPLETE = -1;


}
