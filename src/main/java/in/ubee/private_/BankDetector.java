/*
 * Detects bank shots from motion segments that arrive through onSegment. The raw accelerometer
 * length, horizontal acceleration and magnetic magnitude go to a SensorFilter built around this
 * detector. Each segment is kept newest-first in a short history and flagged when it fits a strike
 * pattern against earlier segments. A flagged newest segment triggers emitShot, which calls
 * selectBestPair to split the history into up to two groups and reports each as a SIDE_POCKET
 * PositionUpdate to the listener. selectBestPair uses a dynamic-programming pairing score,
 * bestChainScore. referenceLevel, lastRefValue and slopeEstimate carry state from one shot to the
 * next.
 */
package in.ubee.private_;

import java.util.LinkedList;

public class BankDetector implements MotionTracker {
    
    private static final String logTag = LogTags.tagFor(BankDetector.class);

    private final SensorFilter sensorFilter = new SensorFilter(this);
    /**
     * Newest sample first; after onSegment's pruning, the oldest entry is flagged unless three or
     * fewer remain.
     */
    private final LinkedList<Sample> samples = new LinkedList<Sample>();
    /**
     * Set by emitShot from the first group's end times and read by isNearReference, which loosens
     * both flagging and pair acceptance.
     */
    private double referenceLevel;
    /**
     * Newest endTime at the last accepted pair; selectBestPair compares it with the boundary
     * sample's endTime to set hasSecondSide.
     */
    private double lastRefValue = 0;
    private final ShotListener listener;
    private boolean hasSecondSide = false;
    /**
     * Running average of strong negative peaks, starting at minus one third of the filter's
     * reference value.
     */
    private double slopeEstimate;
    /**
     * Scratch table for bestChainScore, used when both dimensions fit in 20; each cell that call
     * reads is written earlier in the same call, so leftover values never leak into a result.
     */
    private final double[][] dpCache;
    private final boolean sideAware;

    /**
     * Orientation updates are ignored by this detector.
     */
    public void onOrientation(Vector3 orientation) {

    }

    public BankDetector(ShotListener listener, boolean sideAware) {
        this.listener = listener;
        slopeEstimate = -sensorFilter.referenceValue() / 3;
        dpCache = new double[20][20];
        this.sideAware = sideAware;
    }

    private void updateSlope(Sample s) {
        // Moving average over strong negative peaks
        if(s.peak < 0 && s.magnitude() > 0.075) {
            // The new peak gets weight 0.1: an estimate of -0.5 and a peak of -1.0 give -0.55.
            slopeEstimate = 0.1 * s.peak + 0.9 * slopeEstimate;
        }
    }
    
    private void flagBankCandidates() {
        // Midpoint time of the newest sample; only older samples whose midpoints lie less than 0.4
        // before it can flag it.
        double ref = (samples.getFirst().startTime + samples.getFirst().endTime) / 2;
        // The flag is recomputed from scratch each time a sample is added.
        samples.getFirst().flagged = false;
        double dv = 1;
        // Have some leeway near the reference level.
        if(isNearReference(samples.getFirst()))
            dv = .4;
        int i = 0;
        for(Sample s: samples) {
            // We compare everything to the first one.
            if(i > 0) {
                // Stop at the previous flagged sample
                if(s.flagged)
                    break;
                // Needs an older negative peak below half the scaled slope estimate, and a newest
                // peak over 1.5 times that size: with slopeEstimate -0.4 and dv 1, s.peak -0.3
                // passes the slope test, and the newest peak must then exceed 0.45.
                if(s.isSignificant() && ref - (s.startTime + s.endTime) / 2 < .4 && s.peak < slopeEstimate * dv / 2 && samples.getFirst().peak > -1.5 * s.peak && s.magnitude() > .075 * dv) {
                    samples.getFirst().flagged = true;
                }
            }
            i++;
        }
    }

    private boolean isNearReference(Sample s) {
        // Being near the reference also lowers the acceptance threshold in selectBestPair from 0.9
        // to 0.855.
        return Math.abs(s.endTime - referenceLevel) < 0.2;
    }

    @Override
    public void onSegment(Sample s) {
        updateSlope(s);
        // Added before flagging because flagBankCandidates always tests the first element.
        samples.addFirst(s);
        flagBankCandidates();
        // Drop samples that started more than four seconds before the newest one
        while(samples.getLast().startTime < samples.getFirst().startTime - 4) {
            Sample s1 = samples.removeLast();
            s1.recycle();
        }
        // Drop unflagged samples from the end while more than three remain
        while(samples.size() > 3 && !samples.getLast().flagged) {
            Sample s1 = samples.removeLast();
            s1.recycle();
        }
        // Only a newly flagged newest sample triggers a shot.
        if(listener != null && samples.getFirst().flagged) {
            emitShot();
        }
    }
    
    public void emitShot() {
        // selectBestPair also unflags samples inside the first group and sets hasSecondSide, and
        // the grouping below depends on both.
        double pairScore = selectBestPair();
        if(pairScore < 0)
            return;
        SampleGroup firstGroup = SampleGroup.obtain();
        SampleGroup secondGroup = null;
        if(hasSecondSide)
            secondGroup = SampleGroup.obtain();
        double firstStart = Double.POSITIVE_INFINITY;
        double firstEnd = Double.NEGATIVE_INFINITY;
        double secondStart = Double.POSITIVE_INFINITY;
        double secondEnd = Double.NEGATIVE_INFINITY;
        double firstPeak = 0;
        double secondPeak = 0;
        double firstMin = 0;
        double secondMin = 0;
        double firstTotal = 0;
        double secondTotal = 0;
        int n = 0;
        int oppN = 0;
        Sample strikeSample = null;
        Sample strikeSecondRef = null;
        Averager firstStats = Averager.obtain();
        Averager secondStats = null;
        if(hasSecondSide)
            secondStats = Averager.obtain();
        int index = 0;
        // Walks from newest to oldest, counting flagged samples. Up to the next flagged sample is
        // the first group (index 1), from there to the one after is the second group (index 2),
        // and later samples are skipped.
        for(Sample s: samples) {
            if(s.flagged)
                index++;
            if(index == 1) {
                // Reassigned for each first-group sample, so it ends as the newest end plus the
                // gap to the oldest first-group end: ends 10.0 and 9.5 give 10.5.
                referenceLevel = samples.getFirst().endTime + samples.getFirst().endTime - s.endTime;
                firstStats.merge(s.stats);
                firstGroup.add(s.direction.getX(), s.direction.getY());
                firstStart = Math.min(firstStart, s.startTime);
                firstEnd = Math.max(firstEnd, s.endTime);
                firstPeak = Math.max(firstPeak, s.peak);
                firstMin = Math.min(firstMin, s.peak);
                firstTotal += s.total;
                n += s.count;
                if(strikeSample == null && s.peak < 0)
                    strikeSample = s;
            } else if(index == 2) {
                if(!hasSecondSide)
                    break;
                secondGroup.add(s.direction.getX(), s.direction.getY());
                secondStats.merge(s.stats);
                secondStart = Math.min(secondStart, s.startTime);
                secondEnd = Math.max(secondEnd, s.endTime);
                secondPeak = Math.max(secondPeak, s.peak);
                secondMin = Math.min(secondMin, s.peak);
                secondTotal += s.total;
                oppN += s.count;
                if(strikeSecondRef == null && s.peak < 0)
                    strikeSecondRef = s;
            }
        }
        if(hasSecondSide) {
            // The older side is reported before the newer one.
            emitSidePocket(secondGroup, strikeSecondRef, secondStart, secondEnd, secondPeak, secondMin, secondTotal / oppN, secondStats);
            secondGroup.recycle();
        }
        emitSidePocket(firstGroup, strikeSample, firstStart, firstEnd, firstPeak, firstMin, firstTotal / n, firstStats);
        firstGroup.recycle();
        trimSamples();
    }

    /**
     * Keeps the newest sample through the next flagged one, inclusive, and recycles the rest; with
     * no other flagged sample nothing is removed.
     */
    private void trimSamples() {
        int index = 0;
        for(Sample s: samples) {
            if(index != 0 && s.flagged)
                break;
            index++;
        }
        // Runs size-1-index times, leaving index+1 entries.
        for(int count = samples.size() - 1; count > index; count--) {
            samples.removeLast().recycle();
        }
    }

    void emitSidePocket(SampleGroup side, Sample strike, double start, double end, double peak, double min, double avgImpact, Averager stats) {
        PositionUpdate shot;
        // With sideAware the shot carries a heading taken from the group's direction center;
        // otherwise only timing and impact values are sent.
        if(sideAware) {
            Vector2 centerPoint = side.center();
            Vector2 strikeDirection = strike.direction.copy();
            Vector2 bestPoint;
            // Reverse the center point if it points along the strike direction
            if(strikeDirection.dot(centerPoint) > 0) {
                bestPoint = centerPoint.scaled(-1);
                centerPoint.recycle();
            } else {
                bestPoint = centerPoint;
            }
            strikeDirection.recycle();
            shot = new PositionUpdate(ShotInfo.ShotType.SIDE_POCKET, bestPoint.heading(), start, end - start, peak, min, avgImpact, stats.average());
            bestPoint.recycle();
        } else {
            shot = new PositionUpdate(ShotInfo.ShotType.SIDE_POCKET, start, end - start, peak, min, avgImpact, stats.average());
        }
        listener.onShot(shot);
    }

    /**
     * Pairing cost of two samples. Same-sign peaks are penalised by their squared magnitude and
     * peak differences relative to the mean magnitude: magnitudes 1 and 0.6 with peaks 0.5 and 0.3
     * give -(0.25+0.25)*0.8 = -0.4, against -25.6 for scoring them singly. A zero peak takes the
     * same-sign branch.
     */
    public double pairScore(Sample a, Sample b) {
        double v;
        // Peaks of opposite sign are scored one by one
        if(a.peak < 0 && b.peak > 0 || a.peak > 0 && b.peak < 0) {
            v = singleScore(a) + singleScore(b);

        } else {
            double maxavg = (a.magnitude() + b.magnitude()) / 2;
            if(maxavg == 0)
                v = 0;
            else {
                double fudge = 1;
                double energyRatio = (a.magnitude() - b.magnitude()) / maxavg;
                double timeRatio = 0;
                if(a.peak != 0 || b.peak != 0)
                    timeRatio = (a.peak - b.peak) / (a.peak + b.peak) * 2;
                v = -(timeRatio * timeRatio * fudge + energyRatio * energyRatio * fudge) * maxavg;
            }
        }
        return v;
    }
    
    public double singleScore(Sample s) {
        // Cost of leaving a sample unpaired: -16 times its magnitude.
        return -2 * s.magnitude() * 8;
    }

    // Return the score of the best pair, or -1 if it is too low.
    double selectBestPair() {
        // m walks over flagged samples other than the newest, and b over flagged samples older
        // than m. best keeps the m with the highest chain score, and the sample at best starts the
        // second group.
        int m = 0;
        int best = 0;
        double max = 0;
        for(Sample s: samples) {
            if(m > 0 && s.flagged) {
                int b = 0;
                for(Sample t: samples) {
                    if(b > m && t.flagged) {
                        double v = bestChainScore(m, b);
                        if(max < v) {
                            max = v;
                            best = m;
                        }
                    }
                    b++;
                }
            }
            m++;
        }
        // With no candidate pair, max stays 0 and the result is -1.
        if(max > (isNearReference(samples.getFirst()) ? .95 : 1) * .9) {
            int b = 0;
            for(Sample s: samples) {
                // Unflags everything between the newest sample and best, so emitShot treats that
                // run as one first group.
                if(b >= 1 && b < best) {
                    s.flagged = false;
                }
                b++;
            }
            // A second group is reported unless the boundary sample's endTime equals the newest
            // endTime saved at the previous accepted pair.
            hasSecondSide = lastRefValue != samples.get(best).endTime;
            lastRefValue = samples.getFirst().endTime;
        } else
            max = -1;
        return max;
    }

    // Returns 1 minus the ratio of the best paired score to the score of
    // taking every sample by itself.
    double bestChainScore(int a, int b) {
        
        // Takes the b newest samples; indices below a form the first range and a..b-1 the second.
        Sample[] samp = new Sample[b];
        int i = 0;
        for(Sample s: samples) {
            if(i >= b)
                break;
            samp[i] = s;
            i++;
        }
        // Reuse the cached table when it is large enough.
        double[][] dp;
        if(a + 1 <= 20 && b - a + 1 <= 20) {
            dp = dpCache;
        } else {
            dp = new double[a + 1][b - a + 1];
        }
        // dp[u][v-a] is the best score for samples u..a-1 and v..b-1, where each sample is scored
        // alone or paired once across the two ranges.
        dp[a][b - a] = 0;
        //for the last, take it by itself
        for(int u = b - 1; u >= a; u--) {
            dp[a][u - a] = singleScore(samp[u]) + dp[a][u - a + 1];
        }
        //for the first two, take them by themselves
        for(int u = a - 1; u >= 0; u--) {
            dp[u][b - a] = singleScore(samp[u]) + dp[u + 1][b - a];
        }
        // Score when every sample is left unpaired.
        double bestBadScore = dp[0][b - a] + dp[a][0];
        for(int u = a - 1; u >= 0; u--) {
            for(int v = b - 1; v >= a; v--) {
                dp[u][v - a] = Math.max(singleScore(samp[u]) + dp[u + 1][v - a], singleScore(samp[v]) + dp[u][v - a + 1]);
                // A pair is allowed only when the second-range sample starts between 0.6 and 1.6
                // before the first-range one.
                if(samp[v].startTime < samp[u].startTime - .6 && samp[v].startTime > samp[u].startTime - 1.6) {
                    dp[u][v - a] = Math.max(dp[u][v - a], pairScore(samp[u], samp[v]) + dp[u + 1][v - a + 1]);
                }
            }
        }
        // dp[0][0] is never below bestBadScore because the all-singles path is one of its choices.
        // bestBadScore -16 and dp[0][0] -1 give 0.9375, which clears the 0.9 threshold.
        return 1 - dp[0][0] / bestBadScore;
    }

    public void onSample(double timestamp, Vector3 sample) {
        // Only the length of the world-frame acceleration reaches the filter.
        sensorFilter.addSample(timestamp, sample.length());
    }

    public void onHorizontalAcceleration(double x, double y) {
        sensorFilter.addHorizontalAcceleration(x, y);
    }

    public void onMagneticMagnitude(double magnitude) {
        sensorFilter.addMagneticMagnitude(magnitude);
    }

}
