/*
 * Runs a combo demonstration on its own thread. With the boxer's callback removed and the canvas
 * paused, it shows each move of the current combo in turn, then the go signal, rings the bell and
 * hands control back to the game. It works only through fields of the PunchGame it is given, whose
 * state value drives the number and go images. Clearing demoPlayer at the end lets startDemo
 * launch the next demo.
 */
package boxing;

import boxing.core.GameProgress;
import boxing.core.GameScreens;

final class ComboPlayer extends Thread {
    
    boolean stopped;
    private final PunchGame game;
    
    ComboPlayer(PunchGame game) {
        this.game = game;
        stopped = false;
    }
    
    /**
     * Plays the combo once on the boxer with its callback detached. For example,
     * comboLength 2 takes 2000+500+600+500 ms, followed by 1500 ms of go.
     */
    public final void run() {
        
        // The game is detached as the boxer's callback for the whole demo and reattached at the
        // end.
        game.boxer.setCallback(null);
        game.callback.setPaused(true);
        int seqPos = 0;
        boolean moveOn = false;
        boolean startOn = true;
        
        game.finished = false;
        game.state = -1;
        
        while (!stopped) {
            // While the menu is open nothing advances, so the demo resumes where it stopped once
            // the menu closes.
            if (!game.callback.menuOpen) {
                if (startOn) {
                    startOn = false;
                    try {
                        Thread.sleep(2000);
                    } catch (Exception ex) {
                    }
                }
                
                int pause;
                if (!moveOn) {
                    moveOn = true;
                    pause = 500;
                    // Sequence values 1 to 3 become states 1 to 3 and boxer moves 0 to 2.
                    int seq = game.sequence[seqPos++];
                    switch (seq) {
                        case 1 :
                            game.state = 1;
                            game.boxer.startMove(0);
                            break;
                        case 2 :
                            game.state = 2;
                            game.boxer.startMove(1);
                            break;
                        case 3 :
                            game.state = 3;
                            game.boxer.startMove(2);
                            break;
                    }
                } else {
                    pause = 600;
                    game.state = -1;
                    moveOn = false;
                }
                
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException ex) {
                }
                
                // Checked after every step, so the loop ends right after the last move's 500 ms
                // and skips that move's blank step.
                stopped = (seqPos == game.getComboLength());
            }
        }
        
        game.state = 4;
        
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
        }
        
        // Play the ring sound if the game is not in the menu
        if (!game.callback.menuOpen) {
            if (GameScreens.audioAvailable && GameProgress.isSoundEnabled())
                GameScreens.playSound("bell_ring", "");
        }
        
        // ready and finished are set before the callback and timer are restored. demoPlayer is
        // cleared last, so startDemo cannot start a new demo until this one is done.
        game.ready = false;
        game.finished = true;
        
        game.boxer.setCallback(game);
        if (!game.callback.menuOpen)
            game.callback.setPaused(false);
        if (!game.callback.menuOpen)
            game.callback.startTimer();
        game.demoPlayer = null;
    }
}
