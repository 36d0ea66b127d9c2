package game;

public class CountdownThread extends Thread {

    public int stopped = 0;

    public void run() {
        // Counts the time down once per second; busy-waits while timerPaused is set
        while (FishGame.timeLeft > 0) {
            if (!FishGame.timerPaused) {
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
                FishGame.timeLeft--;
            }
        }
    }
}
