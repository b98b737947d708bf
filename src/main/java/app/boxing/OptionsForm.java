/*
 * Shows an options screen with a status line from save data and one Sound checkbox preset from the
 * saved music flag. Leaving saves the checkbox, stops sound when it is off, and returns to the
 * main menu.
 */
package app.boxing;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import core.GameUtil;
import game.core.SaveData;
import game.core.ScreenManager;

public class OptionsForm extends Form implements CommandListener {

    private ChoiceGroup soundChoice = new ChoiceGroup("", Choice.MULTIPLE);
    /**
     * Index returned by append, used to read the Sound box back.
     */
    private int soundIndex;

    public OptionsForm() {
        super("Options");

        // display current status
        append("Your status: " + SaveData.describeLevel());

        // append options to form
        soundIndex = soundChoice.append("Sound", null);
        soundChoice.setSelectedFlags(new boolean[]{SaveData.isMusicOn()});

        append(soundChoice);

        addCommand(new Command("Done", Command.BACK, 2));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // turn on and off the game sound
        SaveData.setMusicOn(soundChoice.isSelected(soundIndex));
        if (!SaveData.isMusicOn()) {
            GameUtil.stopSound();
        }

        GameUtil.setScreen(ScreenManager.getMainMenu());
    }
}
