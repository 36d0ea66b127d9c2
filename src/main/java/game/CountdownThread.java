package game;

public class CountdownThread extends Thread {

    public int stopped = 0;

    public void run() {
        // Counts the time down once per second; busy-waits while exitRequested is set
        while (GamePlay.timeLeft > 0) {
            if (!GamePlay.exitRequested) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    System.out.println("can't stop thread");
                }
                // A nonzero stopped ends the thread after the current sleep, before timeLeft is
                // decremented again.
                if (stopped != 0) {
                    return;
                }
                GamePlay.timeLeft--;
            }
        }
    }
}
