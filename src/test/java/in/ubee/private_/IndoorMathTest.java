package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The filtering and the step thresholds the indoor tracking rests on (plain JVM). */
public class IndoorMathTest {

    @Test
    public void lowPassFilterCoversTwoThirdsOfAChangeInOneTimeConstant() {
        LowPassFilter filter = new LowPassFilter(1.0);
        Vector3 ten = Vector3.of(10, 0, 0);
        for (int i = 1; i <= 100; i++) {
            // Samples come at 0.01 to 1.00 s, so they span exactly one time constant of 1.0.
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
        // 400 samples at 100 Hz are 4 s, or 8 swings at 2 Hz.
        for (int i = 0; i < 400; i++) {
            // sin(4π·i/100) completes two cycles per 100 samples, which gives two steps a second.
            Vector3 a = Vector3.of(0, 0, 9.81 + swing * Math.sin(4 * Math.PI * i / 100.0));
            // Sample times start at 1 s.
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

    @Test
    public void aMapWithNoScaleYetScalesLengthsByOne() {
        assertEquals(2, new MapState(null).scaleToMap(2), 0);    // as getMapScale before a map is loaded
    }

    /** A route finder over the given named nodes (the first is the source), with no distance estimate. */
    private static PathFinder<String> router(List<Node<String>> nodes) {
        PathFinder<String> finder = new PathFinder<String>(new Graph<String>(nodes));
        finder.start(nodes.get(0), (from, to) -> 0);
        return finder;
    }

    private static List<Node<String>> nodes(String... names) {
        List<Node<String>> nodes = new ArrayList<Node<String>>();
        for (String name : names) {
            nodes.add(new Node<String>(name));
        }
        return nodes;
    }

    private static void link(List<Node<String>> nodes, int from, int to, double weight) {
        nodes.get(from).getEdges().add(new Edge<String>(nodes.get(to), weight));
    }

    /** The route from the target back to the source, as names, or null. */
    private static String route(PathFinder<String> finder, Node<String> target) {
        // The path is listed from the target back to the source.
        List<Node<String>> path = finder.findPath(target);
        if (path == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (Node<String> node : path) {
            names.add(node.getValue());
        }
        return String.join(" ", names);
    }

    @Test
    public void aLaterRouteGoesOnPastAnEarlierTargetAndStaysTheShortest() {
        List<Node<String>> ring = nodes("S", "A", "B", "C", "D");
        link(ring, 0, 1, 1);
        link(ring, 1, 2, 1);
        link(ring, 2, 3, 1);
        link(ring, 3, 4, 1);
        link(ring, 4, 1, 1);    // D leads back to A
        PathFinder<String> finder = router(ring);
        // The second search on the same finder goes on from where the first one stopped.
        assertEquals("B A S", route(finder, ring.get(2)));
        assertEquals("D C B A S", route(finder, ring.get(4)));

        List<Node<String>> hall = nodes("S", "B", "T", "A", "X");
        link(hall, 0, 1, 1);
        link(hall, 1, 2, 10);
        link(hall, 0, 3, 5);
        link(hall, 3, 2, 1);
        // X at cost 2 is settled before T, which has cost 6 through A.
        link(hall, 0, 4, 2);
        finder = router(hall);
        assertEquals("X S", route(finder, hall.get(4)));    // T is only seen through B (11) so far
        assertEquals("T A S", route(finder, hall.get(2)));   // 6 through A
    }

    @Test
    public void aRouteKeepsEachOpenNodeAndIsNullWhereNoneLeads() {
        List<Node<String>> hall = nodes("S", "Y", "X", "A", "T");
        link(hall, 0, 1, 2);
        link(hall, 0, 2, 2);
        link(hall, 0, 3, 1);
        // Y and X are both open at cost 2; through A, X costs 1.5, while T is reached through Y at
        // cost 3.
        link(hall, 3, 2, 0.5);    // a cheaper way to X while Y is open at the same cost
        link(hall, 1, 4, 1);
        assertEquals("T Y S", route(router(hall), hall.get(4)));

        List<Node<String>> apart = nodes("S", "V", "U");
        link(apart, 0, 1, 1);
        // No edge leads to U.
        assertNull(route(router(apart), apart.get(2)));
    }
}
