/*
 * Draws a dialog box across the middle of the screen. A character image sits on the left and
 * wrapped text on the right, which scrolls by whole lines. Arrows show when more text lies above
 * or below, and a blinking Press Ok prompt sits at the bottom. The image, box position and wrapped
 * lines are filled in by the first paint, so scroll relies on a paint having happened. Loss mode
 * shows a fixed line, scripted mode picks by canvas mode and opponent type, and otherwise one of
 * ten lines is chosen at random.
 */
package app.boxing;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameUtil;

public class MessageBox {

    /**
     * Static, so every box shares arrow images loaded once with the class.
     */
    private static final Image upImage = GameUtil.loadImage("up");
    private static final Image downImage = GameUtil.loadImage("down");
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int firstLine = 0;
    private long blinkTime = 0;
    private boolean blinkOn = true;
    private String[] lines;
    private GameCanvas canvas;
    private Image characterImage;
    private int boxY;
    private int characterWidth;
    private int textAreaWidth;
    private boolean scripted;
    /**
     * Set only by the one-argument constructor; load checks it before scripted.
     */
    private boolean lossMode = false;
    private String pressOkText = "Press Ok";

    public MessageBox(GameCanvas c, boolean isScripted) {
        canvas = c;
        scripted = isScripted;
    }

    public MessageBox(GameCanvas c) {
        this(c, false);
        lossMode = true;
    }

    public final void paint(Graphics g) {
        if (characterImage == null) {
            load();
        }

        // clear area box will draw in
        g.setColor(0x000000);
        // The clear and the outline both span the image height plus 2; the outline starts one
        // pixel higher.
        g.fillRect(0, boxY, canvas.getWidth() - 1, characterImage.getHeight() + 2);

        // draw box
        g.setColor(0xffffff);
        g.drawRect(0, boxY - 1, canvas.getWidth() - 1, characterImage.getHeight() + 2);

        // draw character
        g.drawImage(characterImage, 1, boxY, Graphics.TOP | Graphics.LEFT);

        // get bounds of text area to draw into
        int y = boxY;
        int h = characterImage.getHeight();
        int bottom = y + h;
        // Lines are drawn from firstLine while a whole line ends strictly above bottom, so a line
        // ending exactly at bottom is left out.
        int index = firstLine;

        // get text area to draw into
        int tx = canvas.getWidth() - characterImage.getWidth();

        // set text color and font
        g.setColor(0xffffff);
        g.setFont(font);

        // draw the text
        while (index < lines.length
                && y + font.getHeight() < bottom) {
            // Each line is centered in the area right of the image: with a 176-pixel canvas and a
            // 50-pixel image, tx is 126 and lines center at x 113.
            g.drawString(lines[index++],
                    characterImage.getWidth() + tx / 2, y,
                    Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
        }

        // draw the up arrow if we need it
        if (firstLine > 0) {
            g.drawImage(upImage, canvas.getWidth() - 3, boxY, Graphics.TOP | Graphics.RIGHT);
        }

        // draw the down arrow if we need it
        if (font.getHeight() * (lines.length - firstLine) >= bottom - boxY) {
            // The arrow shows while the remaining lines are at least as tall as the box. scroll
            // applies the same test against the image height, which equals bottom - boxY, so the
            // arrow appears just when scrolling down can move.
            g.drawImage(downImage, canvas.getWidth() - 3, bottom, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // draw ok box
        tx = font.stringWidth(pressOkText) + 10;
        // The strip is cleared on every paint so the prompt vanishes in its off phase.
        g.setColor(0x000000);
        g.fillRect((canvas.getWidth() - tx) / 2, canvas.getHeight() - font.getHeight(), tx, font.getHeight());

        // blink state change
        if (System.currentTimeMillis() - blinkTime >= 1000) {
            // Toggling happens only inside paint, so the prompt blinks only while the canvas keeps
            // repainting.
            blinkTime = System.currentTimeMillis();
            blinkOn = !blinkOn;
        }

        // draw Press Ok
        if (blinkOn) {
            g.setColor(0xffff00);
            g.drawString(pressOkText,
                    canvas.getWidth() / 2, canvas.getHeight() - font.getHeight(),
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Needs a prior paint, since characterImage and lines are set by load. Down moves only while
     * the remaining lines are at least as tall as the image; up stops at the first line.
     */
    public final void scroll(boolean down) {
        if (down) {
            // Example: with a 12-pixel font, a 40-pixel image and 5 lines, firstLine goes 0 to 1
            // (60 >= 40), then 1 to 2 (48 >= 40), then stays at 2 (36 < 40).
            firstLine
                    = font.getHeight() * (lines.length - firstLine) >= characterImage.getHeight()
                    ? firstLine + 1 : firstLine;
        } else {
            firstLine = firstLine > 0 ? firstLine - 1 : firstLine;
        }
    }

    private void load() {
        // load appropriate icon
        characterImage = GameUtil.loadImage("micky");
        // The box is centered vertically on the canvas; textAreaWidth is the width to the right of
        // the image.
        boxY = (canvas.getHeight() - characterImage.getHeight()) / 2;
        characterWidth = characterImage.getWidth();
        textAreaWidth = canvas.getWidth() - characterWidth;

        // init the text to show
        String text = null;
        if (lossMode) {
            text = "You coulda been something kid. Better train harder next time.";
        } else if (scripted) {
            // Modes 0 and 1 have fixed lines, and mode 2 picks by the opponent's type; any other
            // value leaves text null.
            switch (canvas.mode) {
                case (0): {
                    text = "I ain't got time to teach ya everything, "
                            + "just do what I tell ya and you might learn something!";
                    break;
                }
                case (1): {
                    text = "Don't think you're going to have an easy go against Melvin here. "
                            + "He's as solid as the Blarney Stone.";
                    break;
                }
                case (2): {
                    switch (canvas.fighterB.getType()) {
                        case (0): {
                            text = "Apollo ain't nothing but fancy footwork and tender touches! "
                                    + "Get in there and clobber him!";
                            break;
                        }
                        case (1): {
                            text = "Clubber Lang might look ugly and he might look mean but he's a chump! "
                                    + "Go the distance and he'll fold like a napkin!";
                            break;
                        }
                        case (2): {
                            text = "Ivan Drago is a product of the best science in Russia, "
                                    + "but the good news is red on the inside too. "
                                    + "Make him bleed!";
                            break;
                        }
                    }
                    break;
                }
            }
        } else {
            Random r = new Random();
            // nextInt() % 10 lies in -9..9, so its absolute value covers 0 to 9, one case each.
            switch (Math.abs(r.nextInt() % 10)) {
                case (0): {
                    text = "You're gonna eat lightning and crap thunder!";
                    break;
                }
                case (1): {
                    text = "He ain't some bum off the street. Ya gotta fight him!";
                    break;
                }
                case (2): {
                    text = "You gotta become a very dangerous person!";
                    break;
                }
                case (3): {
                    text = "What you doing out there? The Waltz?!";
                    break;
                }
                case (4): {
                    text = "You gotta quit leading with your face!";
                    break;
                }
                case (5): {
                    text = "He's using your face as a punching bag!";
                    break;
                }
                case (6): {
                    text = "I thought you were something other than a bum!";
                    break;
                }
                case (7): {
                    text = "I didn't realize your ma came to fight in your place!";
                    break;
                }
                case (8): {
                    text = "Fighting's more than a day at the park eating bon bons!";
                    break;
                }
                case (9): {
                    text = "My aunt Mary's got more fire in her belly than you got, kid!";
                    break;
                }
            }
        }

        // wrap the text
        String[] converted = new String[1];
        converted[0] = text;
        // The text is wrapped to 16 pixels narrower than the text area.
        lines = GameUtil.wrapText(font, converted, textAreaWidth - 16, true);
    }
}
