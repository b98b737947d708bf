/*
 * Repaints the boxing canvas about every 75 ms until stopped, and between frames checks for the
 * end of play. In training, play finishes after more than ten beats while the timer runs and the
 * game is not paused; in levels 1 and 2 the round ends once timeLeft is zero.
 */
package boxing;

final class RepaintThread extends Thread {
    
    boolean stopped;
    private final BoxingCanvas owner;
    
    RepaintThread(BoxingCanvas owner) {
        this.owner = owner;
        stopped = false;
    }
    
    public final void run() {
        while (!stopped) {
            owner.repaint();
            
            synchronized (BoxingCanvas.getLock(owner)) {
                try {
                    // Waiting on the canvas lock rather than sleeping lets a notify on that lock
                    // start the next frame early.
                    BoxingCanvas.getLock(owner).wait(75);
                } catch (InterruptedException ex) {
                }
            }
            
            switch (owner.level) {
                case 0 :
                    if (!BoxingCanvas.isPaused(owner) && BoxingCanvas.isTimerRunning(owner)
                    && owner.beatCount > 10) {
                        BoxingCanvas.setTimerRunning(owner, false);
                        owner.finishTrainer(true);
                    }
                    break;
                case 1 :
                case 2 :
                    if (owner.timeLeft == 0) {
                        owner.endRound();
                    }
                    break;
            }
        }
    }
}
