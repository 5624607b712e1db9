/*
 * Shows an error message under a stop icon, and its Back command returns to whichever screen the
 * caller chose through the public state field.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

/**
 * Error form
 */
public final class ErrorForm extends Form implements CommandListener {
	private Command backCommand;
	private StringItem messageItem;
	private FinanceNews app;

	/**
	 * Chooses Back's target: 0 the feed list, 1 the news list screen, 2 the article form, 3 the
	 * about form; any other value leaves Back doing nothing. Callers set it before showMessage.
	 */
	public int state = 0;

	public ErrorForm(FinanceNews app) {
		super(app.errorTitle);
		this.app = app;
		this.backCommand = new Command(this.app.backText, Command.BACK, 1);
		this.append(new ImageItem(
				null,
				this.app.stopImage,
				ImageItem.LAYOUT_CENTER|ImageItem.LAYOUT_NEWLINE_BEFORE|ImageItem.LAYOUT_NEWLINE_AFTER,
				null));
		this.messageItem = new StringItem(null, "");
		this.append(this.messageItem);
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable screen) {
		if(command == this.backCommand) {
			// 返回
			if(this.state == 0) {
				this.app.display.setCurrent(this.app.feedList);
			} else if( this.state == 1) {
				this.app.display.setCurrent(this.app.detailScreen);
			} else if(this.state == 2) {
				this.app.display.setCurrent(this.app.detailForm);
			} else if(this.state == 3) {
				this.app.display.setCurrent(this.app.aboutForm);
			}
		}
	}

	public final void showMessage(String text) {
		this.messageItem.setText(text);
		// Replaces the previous message and brings this form to the front straight away.
		this.app.display.setCurrent(this);
	}
}
