/*
 * Records one ad's interactions as mutable, unsynchronized state. Callers set the started and last
 * impression timestamps, then call accumulateTotalImpressionTime to add that span to the running
 * total. That order matters, because accumulateTotalImpressionTime reads whatever the two
 * timestamps currently hold.
 */
package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.events.enums.AdDismissReason;

/**
 * What the user did with one ad: impressions, their times and why it was dismissed.
 */
public class AdInteractionData {
    private boolean hasReportedImpression;
    private AdDismissReason dismissReason;
    private long lastImpressionStartedTimestamp;
    private long lastImpressionTimestamp;
    private int impressionCounter;
    private long accumulatedImpressionTime;

    /**
     * The flag is only set from outside; nothing in this class sets it on its own.
     */
    public boolean isHasReportedImpression() {
        return hasReportedImpression;
    }

    public void setHasReportedImpression(boolean hasReportedImpression) {
        this.hasReportedImpression = hasReportedImpression;
    }

    public void setDismissReason(AdDismissReason dismissReason) {
        this.dismissReason = dismissReason;
    }

    public void setLastImpressionStartedTimestamp(long lastImpressionStartedTimestamp) {
        this.lastImpressionStartedTimestamp = lastImpressionStartedTimestamp;
    }

    public void setLastImpressionTimestamp(long lastImpressionTimestamp) {
        this.lastImpressionTimestamp = lastImpressionTimestamp;
    }

    /**
     * Counts impressions separately from the time total; the two are not linked.
     */
    public void incrementImpressionCounter() {
        impressionCounter++;
    }

    /**
     * Adds the last visible span, last minus started, to the total.
     */
    public void accumulateTotalImpressionTime() {
        // With started at 1000 and last at 4500, this adds 3500; a second call without new
        // timestamps adds the same 3500 again.
        accumulatedImpressionTime += lastImpressionTimestamp - lastImpressionStartedTimestamp;
    }

    public long getAccumulatedImpressionTime() {
        return accumulatedImpressionTime;
    }

    @Override
    public String toString() {
        // The two raw timestamps are left out of the string.
        return "AdInteractionData{hasReportedImpression=" + hasReportedImpression
                + ", dismissReason=" + dismissReason + ", impressionCounter=" + impressionCounter
                + ", accumulatedImpressionTime=" + accumulatedImpressionTime + '}';
    }
}
