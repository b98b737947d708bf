/*
 * Runs the combo training round. It holds a random 50-entry key sequence, checks player input
 * against its current prefix, grows the required length after each full match, and draws the hint
 * tiles. startDemo hands the round to a ComboPlayer thread, which drives the fighter and hint
 * through the static accessors and clears the player field when done. ready, finished and enabled
 * together gate isReady.
 */
package app.boxing;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameUtil;
import fighter.Fighter;
import game.core.SaveData;

public class ComboRound {

    private Fighter fighter;
    /**
     * Only the first comboLength entries are in play at a time; once comboLength reaches the array
     * length the round is finished.
     */
    private int[] sequence = new int[50];
    private int index = 0;
    private int comboLength = 2;
    public boolean ready = true;
    public boolean finished = false;
    private int hint;
    private Image numbersImage = GameUtil.loadImage("numbers");
    private Image goImage = GameUtil.loadImage("go");
    private int wrongCount = 0;
    private int comboCount = 0;
    public boolean enabled = true;
    private GameCanvas gameController;
    private ComboPlayer player = null;

    public ComboRound(GameCanvas controller, Fighter combatant) {
        gameController = controller;
        fighter = combatant;

        Random random = new Random();
        for (int i = 0; i < sequence.length; i++) {
            // nextInt() % 3 lies in -2..2, so the absolute value plus one yields 1, 2 or 3, the
            // values processInput compares keys against.
            sequence[i] = Math.abs(random.nextInt() % 3) + 1;
        }
    }

    public final void handleInput(int key) {
        processInput(key);

        // if we are enabled then setup for more input
        if (enabled) {
            ready = true;
            finished = false;
        }
    }

    public final boolean isReady() {
        return ready && !finished && enabled;
    }

    /**
     * Spins until the previous player has cleared the field through setPlayer, so a new demo
     * starts only after the last one ends. Clearing ready and enabled keeps isReady false until
     * handleInput re-enables input.
     */
    public final synchronized void startDemo() {
        while (player != null) {
            Thread.yield();
        }
        player = new ComboPlayer(this);
        player.start();
        ready = false;
        enabled = false;
    }

    public final boolean isPlaying() {
        return !finished;
    }

    public final void drawHint(Graphics g, int width, int height) {
        int x = (width - 24) / 2;
        int y = (height - 24) / 2;
        int dy = 0;
        // numbersImage is read as a row of 24-pixel tiles: hint n picks the tile at (n-1)*24, so
        // hint 3 gives 48. Hint -1 shows nothing.
        int dx = (this.hint - 1) * 24;

        if (this.hint == -1) {
            return;
        }

        switch (this.hint) {
            case (1): {
                dy = 0;
                dx = 0;
                break;
            }
            case (2): {
                dy = 24;
                dx = 24;
                break;
            }
            case (3): {
                dy = 48;
                dx = 48;
                break;
            }
            case (4): {
                drawGo(g, width, height);
                break;
            }

        }
        GameUtil.drawImageClipped(g,
                                  numbersImage,
                                  x,
                                  y,
                                  24,
                                  24,
                                  dx,
                                  0);
    }

    public final void drawGo(Graphics g, int width, int height) {
        int x = (width - 24) / 2;
        int y = (height - 21) / 2;
        GameUtil.drawImageClipped(g,
                                  goImage,
                                  x,
                                  y,
                                  24,
                                  21,
                                  0,
                                  0);


    }

    public final int getComboLength() {
        return comboLength;
    }

    /**
     * Example: with comboLength 2 and a sequence starting 3, 1, keys 3 then 1 complete the combo:
     * comboCount becomes 1, the best combo is saved, comboLength becomes 3 and index resets to 0.
     * A wrong key resets index and counts a miss, and the third miss ends the round. Ten completed
     * combos flag a pending win.
     */
    public final void processInput(int key) {
        this.gameController.resetStateTimer();
        if (sequence[index] == key) {
            index++;
            if (index == comboLength) {
                comboCount++;
                // add this to high score
                try {
                    // Catching Throwable keeps a failed save from breaking input handling.
                    SaveData.updateBestCombo(comboLength);
                } catch (Throwable e) {
                    GameUtil.testStore();
                }

                if (comboCount == 10) {
                    this.gameController.setWinPending();
                }

                comboLength++;
                index = 0;
                if (comboLength == sequence.length) {
                    this.gameController.finishRound(wrongCount != 0);
                } else {
                    this.gameController.showGreatHit();
                }
                enabled = true;
            }
        } else {
            wrongCount++;
            index = 0;
            if (wrongCount == 3) {
                this.gameController.finishRound(true);
            } else {
                this.gameController.showWrongHit();
            }
            enabled = true;
        }
    }

    static final Fighter getFighter(ComboRound round) {
        return round.fighter;
    }

    static final GameCanvas getGameController(ComboRound round) {
        return round.gameController;
    }

    static final int[] getSequence(ComboRound round) {
        return round.sequence;
    }

    static final int setHint(ComboRound round, int hint) {
        round.hint = hint;
        return hint;
    }

    static final ComboPlayer setPlayer(ComboRound round, ComboPlayer player) {
        round.player = player;
        return player;
    }

}
