/*
 * Drives the game canvas. Each pass requests a repaint, waits up to 75 ms on the canvas lock (a
 * notify ends the wait early), then checks timeouts. In mode 0, a hold lasting over 4000 ms with
 * no menu open finishes the round. In modes 1 and 2, an active round past its deadline is ended if
 * not already ended. Setting stopped ends the loop after the current pass.
 */
package app.boxing;

class RenderThread extends Thread {

    boolean stopped;
    private final GameCanvas canvas;

    RenderThread(GameCanvas c) {
        canvas = c;
        stopped = false;
    }

    public final void run() {
        while (!stopped) {
            canvas.repaint();

            // wait on the lock between frames
            synchronized (GameCanvas.getLock(canvas)) {
                try {
                    GameCanvas.getLock(canvas).wait(75);
                } catch (InterruptedException e) {
                }
            }

            // see if the hold state or the round time has expired
            switch (canvas.mode) {
                case (0):
                    if (!GameCanvas.isMenuOpen(canvas)
                            && GameCanvas.isHeld(canvas)
                            && System.currentTimeMillis() - GameCanvas.getStateTime(canvas) > 4000) {
                        // held is cleared first, so one expired hold finishes the round only once.
                        GameCanvas.setHeld(canvas, false);
                        canvas.finishRound(true);
                    }
                    break;
                case (1):
                case (2):
                    if (!GameCanvas.isMenuOpen(canvas)
                            && GameCanvas.isRoundActive(canvas)) {
                        // if the time has expired...finish the round
                        if (System.currentTimeMillis() >= GameCanvas.getDeadline(canvas)
                                && !GameCanvas.isEnded(canvas)) {
                            canvas.endRound();
                        }
                    }
                    break;
            }
        }
    }
}
