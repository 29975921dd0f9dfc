/*
 * Refills a QuotaInfo's remaining uses by one per whole period elapsed since its timestamp, and
 * moves that timestamp forward by the same whole periods. updateCount must run before updateExpiry
 * with the same current time, since advancing the timestamp first leaves fewer elapsed periods to
 * credit.
 */
package app.util;

import app.net.QuotaInfo;

public class UsageUpdater {

    public static void updateCount(QuotaInfo quota, long current) {
        if (quota.isIncomplete()) {
            return;
        } else if (quota.getTimestamp() > current) {
            return;
        }

        if (quota.getLeft() < 0) {
            quota.setLeft(0);
        }

        long periodTime = quota.getPeriod();
        // Elapsed milliseconds become seconds, then whole periods: timestamp 0, current 125000,
        // period 60 gives 125 / 60 = 2, so left 1 becomes 3, capped at max.
        long span = ((current - quota.getTimestamp()) / 1000L) / periodTime;
        int left = quota.getLeft() + (int) span;

        if (left >= quota.getMax()) {
            left = quota.getMax();
        }

        quota.setLeft(left);
    }

    public static void updateExpiry(QuotaInfo quota, long current) {
        if (quota.isIncomplete()) {
            return;
        } else if (quota.getTimestamp() > current) {
            // A future timestamp is pulled back to the current time instead of being left ahead.
            quota.setTimestamp(current);
            return;
        }

        long periodTime = quota.getPeriod();
        // With the same numbers, addtime is 2 × 60 × 1000 = 120000, so the timestamp moves to
        // 120000 and the leftover 5 seconds carry into the next period.
        long span = ((current - quota.getTimestamp()) / 1000L) / periodTime;
        long addtime = span * periodTime * 1000;

        quota.setTimestamp(quota.getTimestamp() + addtime);
    }
}
