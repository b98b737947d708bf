/*
 * Options form holding the player's status text and one Sound checkbox, initialised from the
 * stored setting. Both commands return to the menu canvas; OK first stores the checkbox state and
 * stops any playing sound if sound is now off.
 */
package boxing;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.AppUtil;
import boxing.core.GameProgress;
import boxing.core.GameScreens;

public final class OptionsForm extends Form implements CommandListener {
    
    private ChoiceGroup soundChoice;
    private int soundIndex;
    
    /** Creates a new instance of OptionsForm */
    public OptionsForm() {
        super("Option");
        soundChoice = new ChoiceGroup("", Choice.MULTIPLE);
        append(new StringBuffer().append("Your status:")
        .append(GameProgress.getLevelName()).toString());
        // append returns the item's index, which commandAction uses to read the checkbox.
        soundIndex = soundChoice.append("Sound", null);
        // The flag array has a single entry because the group holds only the Sound item.
        soundChoice.setSelectedFlags(new boolean[] {
            GameProgress.isSoundEnabled()
        });
        append(soundChoice);
        addCommand(new Command("Save ", Command.OK, 1));
        addCommand(new Command("Back", Command.BACK, 2));
        setCommandListener(this);
    }
    
    public final void commandAction(Command command, Displayable screen) {
        switch (command.getCommandType()) {
            case Command.OK:
                try {
                    // A failure while saving is caught and handed to AppUtil.testRecordStore, and
                    // the form still returns to the menu.
                    GameProgress.setSoundEnabled(
                        soundChoice.isSelected(soundIndex)
                    );
                } catch (Throwable t) {
                    AppUtil.testRecordStore();
                }
                if (!GameProgress.isSoundEnabled())
                    AppUtil.stopSound();
                
            // OK falls through here, so saving also returns to the menu canvas.
            case Command.BACK:
                AppUtil.showScreen(GameScreens.getMenuCanvas());
                break;
        }
    }
}
