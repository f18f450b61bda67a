/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AMR(2), AAC(1);

    private final int outputFormat;

    RecordType(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    public int getOutputFormat() {
        return outputFormat;
    }
}
