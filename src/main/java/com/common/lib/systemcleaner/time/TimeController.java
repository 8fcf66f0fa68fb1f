package com.common.lib.systemcleaner.time;

public abstract class TimeController {

    public static class MoreTimeController extends TimeController {

        public long mMaxTime;

        public long mMinTime;

        /**
         * The first argument is stored as the multiplier mCoefficient, not as a rate.
         */
        public MoreTimeController(int freeRate, long minTime, long maxTime) {
            mCoefficient = freeRate;
            mMinTime = minTime;
            mMaxTime = maxTime;
        }

        public int mCoefficient;// 1：系数；2：maxTime最大时间，Minimum最小时间。

        @Override
        public long getWantUseTime(int freeRate, int releaseRate, long costTime) {
            // Example: costTime 200, freeRate 3, releaseRate 2, coefficient 2 gives 200 * 1.5 * 2
            // = 600, then clamped to [mMinTime, mMaxTime]. A zero releaseRate with a positive
            // freeRate makes the product infinite, which casts and clamps to mMaxTime.
            long wantUseTime = (long) (costTime * ((freeRate * 1.0 / releaseRate) * mCoefficient));
            if (wantUseTime > mMaxTime) {
                wantUseTime = mMaxTime;
            } else if (wantUseTime < mMinTime) {
                wantUseTime = mMinTime;
            }
            return wantUseTime;
        }

    }

    /**
     * Sleeps only for the part of wantUseTime not already spent in costTime. An interrupt is
     * caught and logged, ending the wait early, and the thread's interrupt status is set again.
     */
    public final void sleep(int freeRate, int releaseRate, long costTime) {
        long wantUseTime = getWantUseTime(freeRate, releaseRate, costTime);
        long realSleep = wantUseTime - costTime;
        if (realSleep > 0) {
            try {
                Thread.sleep(realSleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    // 获取希望处理的时间
    public abstract long getWantUseTime(int freeRate, int releaseRate, long costTime);

}
