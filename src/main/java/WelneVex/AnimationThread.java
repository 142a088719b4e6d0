/*
 * Drives the shared animation clock. A separate thread wakes every 100 ms, increments
 * WelneVex_2.frame and repaints the 176 by 208 canvas, and it loops until stopThread sets the
 * volatile flag.
 */
package WelneVex;

class AnimationThread extends Thread implements Runnable {
    private volatile boolean stopThread = false;

    public AnimationThread() {
        (new Thread(this)).start();
    }

    public void run() {
        while(!stopThread) {
            try {
                sleep(100L);
            } catch(InterruptedException e) {
            }

            ++WelneVex_2.frame;
            WelneVex_2.myCanvas.repaint(0, 0, 176, 208);
        }

    }

    void stopThread() {
        stopThread = true;
    }
}
