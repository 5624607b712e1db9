/*
 * Shows the about screen: a centred logo, the version and credit lines, and a hyperlink item for
 * the homepage. Back returns to the feed list. Go, fired from the screen or as the link's default
 * command, hands the homepage address to the platform. A failed request opens the shared error
 * form, set up so that its Back returns here.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * About Form
 */
public final class AboutForm extends Form implements CommandListener, ItemCommandListener {
	private FinanceNews app;
	private Command backCommand;
	private Command goCommand;
	private StringItem homepageItem;

	public AboutForm(FinanceNews app) {
		super(app.aboutTitle);
		this.app = app;
		this.backCommand = new Command(this.app.backText, Command.BACK, 1);
		goCommand = new Command("Go", Command.ITEM, 2);
		this.append(new ImageItem(
				null,
				this.app.logoImage,
				ImageItem.LAYOUT_CENTER|ImageItem.LAYOUT_NEWLINE_BEFORE|ImageItem.LAYOUT_NEWLINE_AFTER,
				null));
		this.append("FinanceNews! V1.3");
		this.append("Proudly produced by NEWSMAKER-Expedite your mobile life!");		
		homepageItem = new StringItem("Homepage:", "http://www.newsmaker.example", Item.HYPERLINK);
		homepageItem.setItemCommandListener(this);
		// As the item's default command, Go is what selecting the hyperlink fires, and it arrives
		// at the Item-based commandAction below.
		homepageItem.setDefaultCommand(goCommand);
		this.append(homepageItem);
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable screen) {
		if(command == this.backCommand) {
			this.app.display.setCurrent(this.app.feedList);
		} else if (command == goCommand) {
			try {
				this.app.platformRequest("http://www.newsmaker.example");
			} catch (ConnectionNotFoundException e) {
				// State 3 makes the error form's Back return to this form, and it is set before
				// showMessage because showMessage switches the display at once.
				this.app.errorScreen.state = 3;	
				this.app.errorScreen.showMessage(this.app.linkErrorText);
			}
		}
	}

	public final void commandAction(Command command, Item item) {
		// Either test alone is enough, since this listener is registered only on the homepage
		// item.
		if (command == goCommand || item == homepageItem) {
			try {
				this.app.platformRequest("http://www.newsmaker.example");
			} catch (ConnectionNotFoundException e) {
				this.app.errorScreen.state = 3;	
				this.app.errorScreen.showMessage(this.app.linkErrorText);
			}
		}
	}
}
