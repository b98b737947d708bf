/*
 * Plays a combo demo on its own thread. It walks the round's sequence up to the current combo
 * length, showing each entry as a hint and starting the matching attack, then shows the go hint
 * and rings the bell. While it runs, the game is paused and the fighter has no listener. At the
 * end it reattaches the round, clears the round's player so startDemo can launch another, and
 * resumes play unless the game is paused.
 */
package app.boxing;

import game.core.SaveData;
import game.core.ScreenManager;

class ComboPlayer extends Thread {

    boolean done;
    private final ComboRound round;

    ComboPlayer(ComboRound r) {
        round = r;
        this.done = false;
    }

    public final void run() {
        ComboRound.getFighter(round).setListener(null);
        ComboRound.getGameController(round).setPaused(true);

        int index = 0;
        boolean showHit = false;
        round.finished = false;

        while (!done) {
            if (GameCanvas.pauseFlag) {
                continue;
            }

            // Each entry gets two passes: shown for 500 ms, then cleared for 600 ms. done is
            // tested after every sleep, so the last entry ends the loop without its blank pass;
            // with combo length 2 the timeline is show 500, blank 600, show 500.
            int time = 500;
            if (showHit == false) {
                showHit = true;
                // Sequence values are 1 to 3 and map to attacks 0 to 2.
                switch (ComboRound.getSequence(round)[index++]) {
                    case (1):
                        ComboRound.setHint(round, 1);
                        ComboRound.getFighter(round).startAttack(0);
                        break;
                    case (2):
                        ComboRound.setHint(round, 2);
                        ComboRound.getFighter(round).startAttack(1);
                        break;
                    case (3):
                        ComboRound.setHint(round, 3);
                        ComboRound.getFighter(round).startAttack(2);
                        break;
                }
            } else {
                showHit = false;
                time = 600;
                ComboRound.setHint(round, -1);
            }

            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
            }

            // check if we are done
            done = index == round.getComboLength();
        }
        // Hint 4 makes drawHint show the go image for the 1.5 s before the bell.
        ComboRound.setHint(round, 4);
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }

        // play bell
        if ( ScreenManager.audioAvailable && SaveData.isMusicOn())     {
            ScreenManager.playSound("bell_ring", "");
        }
        // finished true with ready false keeps isReady false until handleInput sets both back.
        round.ready = false;
        round.finished = true;
        ComboRound.getFighter(round).setListener(round);
        if (!GameCanvas.pauseFlag) {
            ComboRound.getGameController(round).setPaused(false);
            ComboRound.getGameController(round).beginHold();
        }
        ComboRound.setPlayer(round, null);
    }
}
