/*
 * Runs the combo training game on a fixed random sequence of 50 punches, of which the first
 * comboLength must be entered in order. ComboPlayer demonstrates the combo by setting state, which
 * paint turns into a number or go image. pressKey checks the player's keys against the sequence
 * and reports great, wrong or the end of training to the canvas. Each completed combo adds one
 * punch to the next.
 */
package boxing;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.AppUtil;
import boxing.core.GameProgress;
import game.boxing.Boxer;

public final class PunchGame {
    
    /**
     * Values 1 to 3 are both what the demo shows and the keys the player must press.
     */
    int[] sequence = new int[50];
    private int sequenceIndex = 0;
    private int comboLength = 2;
    public boolean ready = true;
    public boolean finished = false;
    private Image numbersImage = AppUtil.loadImage("numbers");
    private Image goImage = AppUtil.loadImage("go");
    private int misses = 0;
    private int hits = 0;
    public boolean acceptingInput = true;
    int state; //1 to 3 show the punch number, 4 also shows go, -1 indicates blank
    
    BoxingCanvas callback;
    Boxer boxer;
    public ComboPlayer demoPlayer = null;
    
   public PunchGame(BoxingCanvas callback, Boxer boxer){
      this.callback = callback;
      this.boxer = boxer;
      Random r = new Random();
      for (int i = 0; i < sequence.length; i++)
        sequence[i] = Math.abs(r.nextInt()%3) + 1; //1 to 3, no 0
   }
   
    /**
     * checkKey always runs. ready and finished change only if input is accepted after the check,
     * which happens once a combo is completed or missed.
     */
    public final void pressKey(int key) {
        checkKey(key);
        if (acceptingInput) {
            ready = true;
            finished = false;
        }
    }
    
    public final boolean canPlay() {
        if (ready && !finished && acceptingInput)
            return true;
        return false;
    }
    
    /**
     * Waits for any running demo to clear demoPlayer before starting a new one. canPlay then stays
     * false until a key completes or breaks a combo.
     */
    public final synchronized void startDemo() {
        while (demoPlayer != null) {
            Thread.yield();
        }
        demoPlayer = new ComboPlayer(this);
        demoPlayer.start();
        ready = false;
        acceptingInput = false;
    }
    
    public final boolean isRunning() {
        return !finished;
    }
    
    public final void paint(Graphics g, int width, int height) {
        if (state != -1) {
            switch (state) {
                case 4 :
                    paintGo(g, width, height);
                    break;
            }
            
            // Numbers come from a strip of 24-pixel cells, with cell state-1 at x offset
            // (state-1)*24; state 4 draws go and then the cell at offset 72.
            AppUtil.drawClipped(g,
                numbersImage,
                (width - 24) / 2,
                (height - 24) / 2,
                24,
                24,
                (state - 1) * 24,
                0
            );
        }
    }
    
    private void paintGo(Graphics g, int width, int height) {
        //draw the go image
        AppUtil.drawClipped(g, goImage,
                (width - goImage.getWidth())/2, (height - goImage.getHeight())/2,
                goImage.getWidth(), goImage.getHeight(),
                0, 0);
    }
    
    public final int getComboLength() {
        return comboLength;
    }
    
    private void checkKey(int key) {
        
        callback.resetBeats();
        // Example: with a sequence starting 2, 1 and comboLength 2, keys 2 then 1 score a hit and
        // raise comboLength to 3. Any wrong key counts a miss and restarts from the first punch.
        if (sequence[sequenceIndex] == key) {
            sequenceIndex++;
            if (sequenceIndex == comboLength) {
                hits++;
                
                try {
                    GameProgress.updateScore(comboLength);
                } catch (Throwable t) {
                    AppUtil.testRecordStore();
                }
                
                // The tenth completed combo calls abandon on the canvas before the length checks
                // below run.
                if (hits == 10)
                    callback.abandon();
                
                comboLength++;
                sequenceIndex = 0;
                // comboLength stops at 50, so sequenceIndex never passes 49 and stays inside the
                // array. Reaching 50 ends training, as failed if any miss occurred.
                if (comboLength == sequence.length) {
                    callback.finishTrainer(misses != 0);
                }
                else
                    callback.showGreat();
                
                acceptingInput = true;
            }
        } else {
            misses++;
            sequenceIndex = 0;
            // The third miss ends training as failed.
            if (misses == 3)
                callback.finishTrainer(true);
            else
                callback.showWrong();
            
            acceptingInput = true;
        }
    }
}
