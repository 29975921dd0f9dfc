/*
 * Holds four nullable quota values (timestamp, amount left, period and maximum). They can be set
 * together through the constructor or one at a time through setters. isIncomplete is true while
 * any of them is still null. toString prints all four with quota-prefixed labels and shows null
 * for unset ones.
 */
package app.net;

public class QuotaInfo {
    private Long timestamp;
    private Integer left;
    private Integer period;
    private Integer max;

    public QuotaInfo(Long timestamp, Integer left, Integer period, Integer max) {
        this.timestamp = timestamp;
        this.left = left;
        this.period = period;
        this.max = max;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("QuotaInfo{");
        stringBuilder.append("quotaTimestamp=").append(timestamp);
        stringBuilder.append(", quotaLeft=").append(left);
        stringBuilder.append(", quotaPeriod=").append(period);
        stringBuilder.append(", quotaMax=").append(max);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLeft(Integer left) {
        this.left = left;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getLeft() {
        return left;
    }

    public Integer getPeriod() {
        return period;
    }

    public Integer getMax() {
        return max;
    }

    /**
     * A single null field is enough to make the record incomplete.
     */
    public boolean isIncomplete() {
        return (timestamp == null || left == null || period == null || max == null);
    }
}
