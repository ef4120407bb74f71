/*
 * Measures wall-clock time across pauses and reports it in whole seconds. Finished running spans
 * build up in cumulativeMilliseconds, and startTime marks the current span. Reading the time stops
 * a running watch.
 */
package in.gartatix.play;

public class StopWatch {
    enum StopWatchState {
        RUNNING,PAUSED,STOPPED
    }
    private long startTime = 0 ;
    private long endTime = 0;
    private long cumulativeMilliseconds=0;
    private StopWatchState currentState = StopWatchState.STOPPED;
    void start ()
    {
        if (StopWatchState.RUNNING != currentState) {
            // Starting from paused or stopped discards all earlier time.
            cumulativeMilliseconds= 0;
            startTime = System.currentTimeMillis();
            currentState = StopWatchState.RUNNING;
        }
    }

    void stop ()
    {
        if (StopWatchState.RUNNING == currentState)
            endTime = System.currentTimeMillis();
        currentState = StopWatchState.STOPPED;
    }

    void pause ()
    {
        if (StopWatchState.RUNNING == currentState)
        {
            cumulativeMilliseconds += System.currentTimeMillis()- startTime;
            // Zeroing both ends leaves a later stop-then-read with only the accumulated total.
            endTime = startTime = 0;
            currentState = StopWatchState.PAUSED;
        }
    }

    void resume()
    {
        if (StopWatchState.PAUSED == currentState)
            startTime = System.currentTimeMillis();
        currentState = StopWatchState.RUNNING;
    }

    long getElapsedTimeSecs()
    {
        if (StopWatchState.RUNNING == currentState)
            stop();
        // For example, start at 0, pause at 5000 (cumulative 5000), resume at 8000 and read at
        // 10500: (10500 - 8000 + 5000) / 1000 = 7, and the 500 ms remainder is dropped.
        return (endTime-startTime+ cumulativeMilliseconds)/1000; // in seconds
    }

}
