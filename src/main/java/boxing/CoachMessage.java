/*
 * Draws a coach dialog box centred vertically on a boxing canvas. It shows a portrait on the left
 * and a wrapped message beside it that scrolls one line at a time, with up and down arrows when
 * more text lies above or below and a blinking prompt at the bottom of the screen. The portrait
 * and the wrapped lines are built lazily by the first paintMessage call, so scroll relies on at
 * least one paint having happened. The message is fixed for a lost fight, chosen by level and
 * opponent in round mode, and otherwise picked at random from ten lines.
 */
package boxing;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.AppUtil;
import boxing.core.MenuText;

/**
 * Has a static upImage and downImage
 */
public final class CoachMessage {
    
    /**
     * Drawn at the right edge of the box to show that scrolling can reveal more text; the up arrow
     * shows only while scrollOffset is above 0.
     */
    private static final Image upImage = AppUtil.loadImage("up");
    private static final Image downImage = AppUtil.loadImage("down");
    
    private Font font = Font.getFont(
        Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL
    );
    /**
     * Index of the first wrapped line drawn; scroll keeps it at 0 or above.
     */
    private int scrollOffset = 0;
    /**
     * Time in milliseconds of the last prompt toggle. Starting at 0 makes the first paint toggle
     * at once, so the prompt starts hidden for its first second.
     */
    private long blinkTime = 0;
    private boolean cursorVisible = true;
    
    /**
     * Set only by the one-argument constructor; when true, the defeat message wins over roundMode.
     */
    private boolean lost = false;
    /**
     * Wrapped message lines, null until loadMessage runs from the first paint.
     */
    private String[] lines;
    private BoxingCanvas canvas;
    private Image portrait;
    private int portraitY;
    private int portraitWidth;
    private boolean roundMode;
    
    private String prompt = MenuText.pressOkLabel;
    
    /**
     * Builds the defeat dialog; lost is set after delegating, and loadMessage ignores roundMode
     * when lost is true.
     */
    public CoachMessage(BoxingCanvas canvas) {
        this(canvas, false);
        lost = true;
    }
    
    public CoachMessage(BoxingCanvas canvas, boolean roundMode) {
        this.canvas = canvas;
        this.roundMode = roundMode;
    }
    
    public final void paintMessage(Graphics g) {
        
        // Load the message and sprites if necessary
        if (portrait == null)
            loadMessage();
        
        //draw rectangle
        g.setColor(0x00000000);
        // The outline starts one pixel above the fill, so its top edge sits just above the
        // portrait.
        g.fillRect(0, portraitY, canvas.getWidth() - 1, portrait.getHeight() + 2);
        g.setColor(0x00ffffff);
        g.drawRect(0, portraitY - 1, canvas.getWidth() - 1, portrait.getHeight() + 2);
        
        //draw coach portrait
        g.drawImage(portrait, 1, portraitY, Graphics.TOP | Graphics.LEFT);
        
        // Draw the text beside the portrait
        int lineY = portraitY;
        // Text may only use the portrait's height, and a line is drawn only if its bottom stays
        // strictly above lineBottom. With a 48-pixel portrait and a 12-pixel font, lines start at
        // 0, 12 and 24, so three show; a fourth would end exactly at 48 and is skipped.
        int lineBottom = portraitY + portrait.getHeight();
        int idx = scrollOffset;
        int textLeft = portrait.getWidth();
        // Lines are centred in the whole space right of the portrait, which is wider than the wrap
        // width loadMessage uses.
        int textWidth = canvas.getWidth() - portrait.getWidth();
        g.setColor(0xffffff);
        g.setFont(font);
        while (idx < lines.length
        && (lineY + font.getHeight()) < lineBottom) {
            g.drawString(
                lines[idx++],
                textLeft + textWidth/2,
                lineY,
                Graphics.HCENTER | Graphics.TOP
            );
            lineY += font.getHeight();
        }
        
        // Draw the scroll arrows if necessary
        if (scrollOffset > 0)
            g.drawImage(upImage, canvas.getWidth() - 3, portraitY, Graphics.RIGHT | Graphics.TOP);
        // Uses the same test as scroll: the down arrow shows while the lines from scrollOffset
        // onward are at least as tall as the portrait, so the arrow and the scroll limit agree.
        if (font.getHeight() * (lines.length - scrollOffset)
        >= lineBottom - portraitY)
            g.drawImage(
                downImage,
                canvas.getWidth() - 3,
                lineBottom,
                Graphics.RIGHT | Graphics.BOTTOM
            );
        
        //draw black rectangle behind the prompt
        g.setColor(0x00000000);
        // Blanks a strip five pixels wider than the prompt on each side along the bottom, even on
        // frames where the prompt is hidden.
        g.fillRect((canvas.getWidth() - font.stringWidth(prompt) - 10) / 2,
            canvas.getHeight() - font.getHeight(),
            font.stringWidth(prompt) + 10,
            font.getHeight()
        );
        
        // Draw a blinking prompt
        if (System.currentTimeMillis() - blinkTime >= 1000) {
            // Blinking depends on paint calls: the prompt flips at most once per paint, and only
            // after a full second since the last flip.
            blinkTime = System.currentTimeMillis();
            cursorVisible = !cursorVisible;
        }
        if (cursorVisible) {
            g.setColor(0x00ffff00);
            g.drawString(
                prompt,
                canvas.getWidth() / 2,
                canvas.getHeight() - font.getHeight(),
                Graphics.HCENTER | Graphics.TOP
            );
        }
    }
    
    /**
     * Reads lines and portrait, which exist only after the first paintMessage, so it must not be
     * called before the dialog has been drawn.
     */
    public final void scroll(boolean down) {
        // Advances only while the remaining lines are at least as tall as the portrait. Moving up
        // stops at 0.
        if (down)
            scrollOffset = (font.getHeight() * (lines.length - scrollOffset)
            >= portrait.getHeight())
            ? scrollOffset + 1
            : scrollOffset;
        else
            scrollOffset = (scrollOffset > 0)
            ? scrollOffset - 1
            : scrollOffset;
    }
    
    private void loadMessage() {
        portrait = AppUtil.loadImage("micky");
        // Centres the portrait vertically; the box, the text and the arrows are all placed
        // relative to portraitY.
        portraitY = (canvas.getHeight() - portrait.getHeight()) / 2;
        portraitWidth = portrait.getWidth();
        
        // Split the appropriate lines according to text wrapping
        String text  = null;
        
        // Message choice order is defeat first, then round mode by canvas.level (and at level 2 by
        // the opponent's fighter id), then a random line.
        if (lost) {
            text = "You could a been something kid. Better train harder next time.";
        } else if (roundMode) {
            switch (canvas.level) {
                case 0 : // Trainer
                    text = "I ain't got time to teach ya everything, just do what I tell ya and you might learn something!";
                    break;
                case 1 : // Melvin
                    text = "Don't think you're going to have an easy go against Melvin here. He's as solid as the Blarney Stone.";
                    break;
                case 2 : // Bout
                    switch (canvas.opponent.getFighterId()) {
                        case 0 : // Apollo
                            text = "Apollo ain't nothing but fancy footwork and tender touches! Get in there and clobber him!";
                            break;
                        case 1 : // Clubber
                            text = "Clubber Lang might look ugly and he might look mean but he's a chump! Go the distance and he'll fold like a napkin!";
                            break;
                        case 2 : // Ivan
                            text = "Ivan Drago is a product of the best science in Russia, but the good news is red on the inside too. Make him bleed!";
                            break;
                    }
                    break;
            }
        } else {
            // nextInt()%10 lies in -9..9, so the absolute value gives an index from 0 to 9.
            switch (Math.abs(new Random().nextInt()%10)) {
                case 0 :
                    text = "You're gonna eat lightning and crap thunder!";
                    break;
                case 1 :
                    text = "He ain't some bum off the street. Ya gotta fight him!";
                    break;
                case 2 :
                    text = "You gotta become a very dangerous person!";
                    break;
                case 3 :
                    text = "What you doing out there? The Waltz?!";
                    break;
                case 4 :
                    text = "You gotta quit leading with your face!";
                    break;
                case 5 :
                    text = "He's using your face as a punching bag!";
                    break;
                case 6 :
                    text = "I thought you were something other than a bum!";
                    break;
                case 7 :
                    text = "I didn't realize your ma came to fight in your place!";
                    break;
                case 8 :
                    text = "Fighting's more than a day at the park eating bon bons!";
                    break;
                case 9 :
                    text = "My aunt Mary's got more fire in her belly than you got, kid!";
                    break;
            }
        }
        // Wraps the single message to the width right of the portrait less 16 pixels, narrower
        // than the area paintMessage centres the lines in.
        lines = AppUtil.wrapText(
            font,
            new String[] {text},
            canvas.getWidth()
            - (portrait.getWidth() + 16),
            true
        );
    }
}
