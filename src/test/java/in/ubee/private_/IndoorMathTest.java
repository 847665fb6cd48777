package in.ubee.private_;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The filtering and the step thresholds the indoor tracking rests on (plain JVM). */
public class IndoorMathTest {

    @Test
    public void lowPassFilterCoversTwoThirdsOfAChangeInOneTimeConstant() {
        LowPassFilter filter = new LowPassFilter(1.0);
        Vector3 ten = Vector3.of(10, 0, 0);
        for (int i = 1; i <= 100; i++) {
            filter.add(ten, i / 100.0);
        }
        assertEquals(6.3, filter.value().x, 0.05);    // 1 − 1/e of the way, as a first-order filter
    }

    /** Steps from a flat device walking 4 s with the given vertical swing (m/s²) at two steps a second. */
    private static int steps(double swing) {
        final int[] steps = {0};
        StrokeDetector detector = new StrokeDetector(new ShotListener() {
            @Override
            public void onShot(PositionUpdate shot) {
                steps[0]++;
            }
        });
        for (int i = 0; i < 400; i++) {
            Vector3 a = Vector3.of(0, 0, 9.81 + swing * Math.sin(4 * Math.PI * i / 100.0));
            detector.onSample(1 + i / 100.0, a);
            a.recycle();
        }
        return steps[0];
    }

    @Test
    public void aStepNeedsItsSwingAboveTheThresholds() {
        assertEquals(0, steps(1.5));    // never 1.6 m/s² above gravity
        assertEquals(7, steps(1.7));    // the last swing is not over
    }
}
