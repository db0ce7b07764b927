/*
 * Creates the game canvas once and uses the device Display to show either it or another screen
 * that is handed to setDisplayable.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class AcornHunt extends MIDlet
{
	private Display display;
	private AcornHuntCanvas animScreen;

	public AcornHunt()
	{
		display = Display.getDisplay(this);

		animScreen = new AcornHuntCanvas(this);
	}

	public void startApp()
	{
		display.setCurrent(animScreen);
	}

	public void pauseApp()
	{
		// Passing null leaves no screen chosen while paused; startApp puts the canvas back on
		// resume.
		display.setCurrent(null);
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	public void setDisplayable(Displayable d)
	{
		display.setCurrent(d);
	}
}
