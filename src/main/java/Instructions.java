/*
 * Shows the instructions text on a form and returns to the game canvas through the MIDlet's
 * setDisplayable when the back command is chosen. The canvas instance is passed in so the same
 * game object is shown again rather than a new one.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Instructions extends Form implements CommandListener
{
	private Command back;
	private AcornHunt parent;
	private AcornHuntCanvas animScreen;

	public Instructions(String title, AcornHunt parent, AcornHuntCanvas animScreen)
	{
		super(title);

		back = new Command(" <<< ", Command.BACK, 1);
		this.parent = parent;
		this.animScreen = animScreen;

		addCommand(back);
		setCommandListener(this);

		// The text is read from a static field that stays null until Localization.init has run, so
		// init must come before this form is built.
		StringItem line = new StringItem("", Localization.TXT_INSTRUCTIONS_TEXT);
		append(line);

	}

	public void commandAction(Command c, Displayable id)
	{
		// Only the back command is handled; any other command leaves the form showing.
		if (c == back)
		{
			parent.setDisplayable(animScreen);
		}
	}

	protected void keyPressed(int key)
	{
		parent.setDisplayable(animScreen);
	}
}
