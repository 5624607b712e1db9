/*
 * Shows a loading form with a centered wait image and a status line that setStatus updates,
 * bringing the form to the front. Its back command returns to the feed list or the detail form,
 * depending on the public mode field, which callers must set before showing the form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class WaitScreen extends Form implements CommandListener
{
    private FinanceNews midlet;
    private Command backCommand;
	/**
	 * Stays null if the resource fails to load, and the ImageItem then shows no picture.
	 */
	private Image waitImage = null;
	public  int mode = 0; // 0 (feeds) or 1 (detail): screen to return to on back
	private StringItem statusItem;

    public WaitScreen(FinanceNews midlet)
	{
        super("FinanceNews");
        this.midlet = midlet;
        this.backCommand = new Command(midlet.backText, Command.BACK, 1);

		// A blank string ahead of the image leaves an empty line above it.
		this.append(" ");
		try {
			waitImage = Image.createImage("/wait.png");
		} catch(Exception e){
			System.out.println("Create Image Error...");
		}
		ImageItem imageItem = new ImageItem(null, waitImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, null);
		this.append(imageItem);
		statusItem = new StringItem(null, "");
		this.append(statusItem);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }
    public final void commandAction(Command command, Displayable displayable) {
        if(command == backCommand) {
			// Any mode value other than 0 or 1 leaves the current screen unchanged.
			if(mode == 0)
				midlet.display.setCurrent(midlet.feedList);
			else if(mode == 1) 
				midlet.display.setCurrent(midlet.detailForm);
        }
    }
	public final void setStatus(String status)
	{
		// Every call also makes this form current, so a status update brings the wait screen back
		// into view even if another screen was showing.
		statusItem.setText(status);
		midlet.display.setCurrent(this);
	}
}
