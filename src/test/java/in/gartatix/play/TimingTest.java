/*
 * Checks two timing helpers of the player: a stop watch that leaves paused time out of its elapsed
 * seconds, and a ticking timer whose named listeners fire on ticks divisible by the divider. The
 * timer's java.util.Timer is swapped by reflection so that the test runs each tick by hand.
 */
package in.gartatix.play;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;

public class TimingTest {
    @Test
    public void theStopWatchCountsOnlyRunningTime() throws Exception {
        StopWatch watch = new StopWatch();
        watch.start();
        Thread.sleep(1200);
        watch.pause();
        Thread.sleep(1200);
        watch.resume();
        Thread.sleep(1200);
        watch.stop();
        // Running time is 1.2 s plus 1.2 s, about 2.4 s, which gives 2 whole seconds; counting the
        // pause would make 3.6 s, which gives 3.
        assertEquals(2, watch.getElapsedTimeSecs());
    }

    @Test
    public void theTimerCallsItsListenersOnEachNthTick() {
        CCustomTimer timer = new CCustomTimer();
        List<TimerTask> scheduled = new ArrayList<>();
        // Replaces the private field mTimer so that scheduleAtFixedRate only records the task; no
        // thread runs it, and the loops below call run() directly.
        ReflectionHelpers.setField(timer, "mTimer", new Timer() {
            @Override
            public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
                scheduled.add(task);
            }
        });
        int[] calls = {0, 0};
        timer.setTickListener(() -> calls[0]++, "first");
        timer.setTickListener(() -> calls[1]++, "second");
        timer.set_divideByCounter(3);
        timer.start();
        // The ticks count on from 20: 21, 24 and 27 of the nine are divisible by 3.
        for (int tick = 0; tick < 9; tick++)
            scheduled.get(0).run();
        // Ticks 28, 29 and 30 follow. Only 30 is divisible by 3, so first reaches 4 while the
        // removed second stays at 3.
        timer.removeTickListener("second");
        for (int tick = 0; tick < 3; tick++)
            scheduled.get(0).run();
        timer.stop();
        assertEquals(4, calls[0]);
        assertEquals(3, calls[1]);
    }
}
