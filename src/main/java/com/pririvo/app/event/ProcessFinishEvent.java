/*
 * Bundles a process type, a start timestamp and a finish-page string. The constructor always
 * overwrites the field's -1 default, so -1 remains only when a caller passes it.
 */
package com.pririvo.app.event;

public class ProcessFinishEvent {

    public int processType = -1;
    public long processStartTime;
    public String finishPage;

    public ProcessFinishEvent(int processType, long processStartTime, String finishPage) {
        this.processType = processType;
        this.processStartTime = processStartTime;
        this.finishPage = finishPage;
    }
}
