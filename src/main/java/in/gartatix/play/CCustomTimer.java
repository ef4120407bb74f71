package in.gartatix.play;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CCustomTimer {


    interface TickListener {
         void onTick();
    }

    //Tick happens every  10 sec
    private long tickCounter = 20 ;

    private Timer mTimer = new Timer();
    private ConcurrentHashMap<String, TickListener> mAllListeners = new ConcurrentHashMap<>();
    /**
     * With a value of n, listeners run on every nth ten-second tick.
     */
    private int _divideByCounter = 1;

    void set_divideByCounter(int divideby){_divideByCounter =  divideby;}

    public void start (  )
    {
        // Ticks run on the Timer's own thread, so listeners must not touch views directly; the map
        // is a concurrent one, so listeners may come and go while a tick reads it.
        mTimer.scheduleAtFixedRate(new TimerTask() {
                                       @Override
                                       public void run() {
                                           // The counter starts at 20, so with a divisor of 3 the
                                           // first tick is skipped (20 % 3 = 2) and the second,
                                           // at 21, fires; any divisor that divides 20 fires on
                                           // the first tick.
                                           if (0 == ((tickCounter++) % _divideByCounter)) {
                                               for (TickListener listener : mAllListeners.values()) {
                                                   listener.onTick();
                                               }
                                           }
                                       }
                                   },
                1000, 10 * 1000); // delay and Interval in milliseconds

    }

    public void stop (  )
    {
        // A cancelled Timer cannot be scheduled again, so start after stop would throw.
        mTimer.cancel();
    }

    /**
     * Listeners are keyed by name; registering the same name replaces the earlier listener.
     */
    void setTickListener(TickListener listener, String name) {
        mAllListeners.put(name, listener);
    }

    void removeTickListener(String name) {
        mAllListeners.remove(name);
    }
}
