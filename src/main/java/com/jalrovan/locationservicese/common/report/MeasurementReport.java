/*
 * Holds one scan's access-point readings with the device id and a sequence number; the scan thread
 * builds it and hands it to the positioning engine. toString renders a header followed by one
 * tab-indented line per entry.
 */
package com.jalrovan.locationservicese.common.report;

import com.jalrovan.locationservicese.model.AccessPoint;

public final class MeasurementReport {
    private AccessPoint[] entries;
    private String mtid;
    private int sequenceId;
    private long timestamp;
    private byte apNumber;

    public final int getSequenceId() {
        return sequenceId;
    }

    public final void setApNumber(byte apNumber) {
        this.apNumber = apNumber;
    }

    public final void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setMtid(String mtid) {
        this.mtid = mtid;
    }

    public final void setEntries(AccessPoint[] entries) {
        this.entries = entries;
    }

    public final AccessPoint[] getEntries() {
        return entries;
    }
    public final String getMtid() {
        return mtid;
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("MeasurementReport(mtid=").append(this.mtid).append(",sequence_id=").append(this.sequenceId).append(",apnumber=").append(this.apNumber).append("{\n");
        // entries must be set before toString is called. A newline separates entries but none
        // follows the last, so entries A and B give "{\n\tA\n\tB})".
        for (int i = 0; i < this.entries.length; i++) {
            AccessPoint accessPoint = this.entries[i];
            builder.append("\t");
            builder.append(accessPoint.toString());
            if (i != this.entries.length - 1)
                builder.append("\n");
        }
        builder.append("})");
        return builder.toString();
    }
}
