package com.calldorado.sdk.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports one bitrate to the listener once a stable run is found. After that, new samples are
 * stored but never estimated again.
 */
class BitrateEstimator implements TrafficMonitor.SpeedListener {

    private SampleListener listener = null;
    private boolean stable = false;
    private List<Double> samples = new ArrayList<>();
    private TrafficMonitor.SpeedListener selfListener = this;

    interface SampleListener {
        void onStableBitrate(double bitrate);
    }

    /**
     * Slides a window of movingStep values over the list and compares each window average (n)
     * with the first average of the current run (m)
     *
     * if n is outside the range of 15% of m
     * or the run has not settled after 10 averages
     * we drop the run and start a new one with the next window
     *
     * If ten averages in a row stay within that range and their summed relative change is within 5%,
     * we return the average of those averages
     *
     * @param sample30List Is the list that we will want to differentiate between the stable and non-stable data,
     *                     here the sample list is supposed to be the last 30 values
     * @param movingStep The number of values that we will take per average
     * @return bitrate, or 0 if no stable run was found
     */
    private double estimateBitrate(List<Double> sample30List, int movingStep) {

        double avgTotal = 0;
        double stableThreshold = 0.15;
        double bitrate = 0;
        int validLength = 0;
        double previousDipOrSpike = 0;
        double previousAvg = 0;

        // Windows start at 0 up to size - movingStep - 1, so 30 samples with a step of 10 give 20
        // windows.
        int i = 0;
        while (i + movingStep < sample30List.size())
        {
            double currentAvg = averageWindow(sample30List, i, movingStep);

            // A bitrate of 0 marks that no run is open, so this window opens one. A window
            // averaging 0 cannot anchor a run, because the next window starts over.
            if (bitrate == 0)
            {
                validLength = 1;
                bitrate = currentAvg;
                avgTotal = currentAvg;
                previousDipOrSpike = 0;
                previousAvg = currentAvg;
            }
            else
            {
                boolean restart = true;

                if (previousAvg != 0)
                {
                    // Sums the relative steps between consecutive averages. For example, 100 to
                    // 104 to 101 adds 0.04, then about -0.029.
                    previousDipOrSpike = (currentAvg - previousAvg) / previousAvg + previousDipOrSpike;
                }

                // This is the deviation from the first average of the run, which is nonzero here.
                // For example, 100 to 112 gives 0.12, inside 0.15.
                double pct = (currentAvg - bitrate) / bitrate;
                if (Math.abs(pct) <= stableThreshold)
                {
                    avgTotal += currentAvg;
                    validLength++;

                    if (validLength >= 10)
                    {
                        // The summed drift over the run must stay within 0.05.
                        if (Math.abs(previousDipOrSpike) <= (stableThreshold / 3))
                        {

                            return avgTotal / validLength;
                        }
                        else
                        {
                            restart = true;
                        }
                    }
                    else
                    {
                        restart = false;
                    }
                }

                // After a restart, the next window opens the new run. The current window is not
                // reused as its start.
                if (restart)
                {
                    bitrate = 0;
                    avgTotal = 0;
                    previousDipOrSpike = 0;
                    validLength = 0;
                }

                previousAvg = currentAvg;
            }
            i++;
        }


        return 0;
    }

    private static double averageWindow(List<Double> sampleShortList, int i, int movingStep) {
        double sum = 0;

        for (int j = i; j < i + movingStep; j++) {
            sum += sampleShortList.get(j);
        }
        // movingStep must be positive, and the window must lie inside the list.
        return sum / movingStep;
    }

    final void monitorCompletion(SampleListener tpListener) {
        this.listener = tpListener;
    }

    final TrafficMonitor.SpeedListener getSelfListener() {
        return selfListener;
    }

    @Override
    public void onSpeedSample(double sampleBitrate) {
        samples.add(sampleBitrate);
        // Without a listener the stable flag stays false, so estimation is retried on every later
        // sample.
        if (!stable && samples.size() >= 30) {
            List<Double> sample30List = new ArrayList<>();

            // Copies the last 30 samples newest first, so windows begin at the latest sample.
            for (int i = samples.size() - 1; i >= samples.size() - 30; i--) {
                sample30List.add(samples.get(i));
            }


            int i = 0;
            // The number of times we come across a dip or a spike.
            int dipsOrSpikes = 0;
            // The longest distance between two consecutive dips or spikes
            int minDistanceDipsOrSpikes = 0;
            // The latest index of a dip or spike
            int lastDipOrSpike = -1;

            while (++i < (sample30List.size() - 1)) {
                double previousDistance;
                double currentSample = sample30List.get(i);

                // The previous value
                double previousSample = sample30List.get(i - 1);
                // The next value
                double nextSample = sample30List.get(i + 1);

                double previousGap = (currentSample - previousSample);
                double nextGap = (currentSample - nextSample);

                // Only points strictly above both neighbours are considered. Flat or falling
                // points are skipped.
                if (previousGap <= 0 || nextGap <= 0) {
                    continue;
                }

                // A peak counts once it stands 5% or more of its own value above either neighbour.
                // For example, 100 between 94 and 99 counts (6/100).
                double previousPct = previousGap/currentSample;
                double nextPct = nextGap/currentSample;

                //if there exists a 5 percent fluctuation from the current point to the previous or the next point
                if (!(previousPct < 0.05 && nextPct < 0.05)) {
                    //then we have found a spike

                    dipsOrSpikes++;

                    // The first gap is measured from index 0 to the first peak. After that, only
                    // the largest gap between consecutive peaks is kept.
                    if (lastDipOrSpike == -1) {
                        //if this is the first time a spike occurred

                        //we set the latest point of a spike to the current location
                        lastDipOrSpike = i;
                        //we set the longest distance between two spikes to this distance
                        minDistanceDipsOrSpikes = i;
                    } else if ((previousDistance = (i - lastDipOrSpike)) > minDistanceDipsOrSpikes) {
                        //if the distance since the last spike is larger than minDistanceDipsOrSpikes
                        minDistanceDipsOrSpikes = (int)(i - lastDipOrSpike);
                        lastDipOrSpike = i;
                    } else {
                        lastDipOrSpike = i;
                    }
                }

            }


            int movingStep = 0;
            if (dipsOrSpikes != 0) {
                //if we have at least one dip or spike
                movingStep = (int) Math.ceil(30.0 / (double)dipsOrSpikes);

                // ceil(30 / peaks) drops below 4 only from 10 peaks on (30/10 = 3). Estimation
                // then needs peaks at least 10 apart, otherwise this sample is skipped. For
                // example, 5 peaks give a step of 6, and 1 or 2 peaks give 30 or 15, capped to 10.
                if (movingStep < 4.0) {
                    if (minDistanceDipsOrSpikes < 10){
                        return;
                    }
                    movingStep = 10;
                } else {
                    //If you have a mainstep that is higher than 10 then we cap it to 10 samples per moving step
                    if (movingStep > 10)
                        movingStep = 10;
                    //If you have less than 4 samples per moving step then we cap it to 4 samples per moving step
                    if (movingStep < 4)
                        movingStep = 4;
                }
            }
            else{
                // With no peaks the widest window is used.
                movingStep = 10;
            }
            // A result of 0 means no run settled, which leaves stable false.
            double bitrate = estimateBitrate(sample30List, movingStep);
            if (bitrate > 0 && listener != null) {
                stable = true;
                listener.onStableBitrate(bitrate);
            }
        }

    }
}
