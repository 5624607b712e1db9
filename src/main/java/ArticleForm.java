/*
 * Displays one news item as a bold underlined headline, a body text and a ticker, filled in by
 * other screens through the setters and the public link and ticker fields. Back returns to the
 * news list screen. Read Detail hands the link to the platform, and Download photo starts a
 * background ImageLoader for the item's image. Failures go to the shared error form with state 2,
 * so that its Back returns here.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

/**
 * Form screen for content.
 */
public final class ArticleForm extends Form implements CommandListener {
	private FinanceNews app;
	public String link = "";
	private String imageUrl;
	// 字体
	private Font font;
	// 图片读取对象
	private ImageLoader imageLoader;
	// 返回命令
	private Command backCommand;
	// 访问链接命令
	private Command linkCommand;
	// 下载图片命令
	private Command photoCommand;
	// Ticker
	public Ticker ticker;
	// 内容
	private StringItem bodyItem;
	// 标题
	private StringItem titleItem;

	public ArticleForm(FinanceNews app) {
		super(app.briefingTitle);
		this.app = app;

		this.backCommand = new Command(this.app.backText, Command.BACK, 1);
		this.addCommand(this.backCommand);

		this.linkCommand = new Command(this.app.readDetailText, Command.SCREEN, 2);
		this.addCommand(this.linkCommand);

		this.photoCommand = new Command(this.app.downloadPhotoText, Command.SCREEN, 3);
		this.addCommand(this.photoCommand);

		this.setCommandListener(this);

		//For detail screen
		this.font = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
				Font.SIZE_MEDIUM);
		this.bodyItem = new StringItem("", "");

		this.titleItem = new StringItem("", "", Item.HYPERLINK);
		this.titleItem.setFont(this.font);
		this.append(this.titleItem);
		this.append(this.bodyItem);

		this.ticker = new Ticker("");
		this.setTicker(this.ticker);
	}

	public final void setBody(String body) {
		this.bodyItem.setText(body);
	}

	public final void setHeadline(String title) {
		this.titleItem.setText(title);
	}

	public final void setImageUrl(String url) {
		this.imageUrl = url;
		// The photo command is offered only when the address ends in jpg, gif or png, matched
		// case-sensitively, so an address ending in .JPG removes it. The address must not be null.
		// Adding a command that is already on the form has no effect.
		if(!this.imageUrl.endsWith("jpg") && !this.imageUrl.endsWith("gif")
				&& !this.imageUrl.endsWith("png")) {
			this.removeCommand(this.photoCommand);
		} else {
			this.addCommand(this.photoCommand);
		}
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == this.backCommand) {
			this.app.display.setCurrent(this.app.detailScreen);
		} else if (command == this.linkCommand) {
			if (this.link != "") {
				try {
					this.app.platformRequest(this.link);
				} catch (ConnectionNotFoundException e) {
					this.app.errorScreen.state = 2;	
					this.app.errorScreen.showMessage(this.app.linkErrorText);
				}
			}
		} else if (command == this.photoCommand) {
			if(this.imageUrl != null) {
				// Before the download the wait screen gets mode 2, and ImageLoader changes it to
				// mode 1 once the server replies 200 OK.
				this.app.imageScreen.mode = 0;
				this.app.progressScreen.mode = 2;
				this.app.progressScreen.setStatus(this.app.downloadChartText);
				// A new loader is made for each request, and startLoading returns at once while
				// the fetch runs on its own thread.
				this.imageLoader = new ImageLoader(this.app, this.imageUrl);
				this.imageLoader.startLoading();
			}
			else {
				this.app.errorScreen.state = 2;	
				this.app.errorScreen.showMessage(this.app.linkErrorText);
			}
		} 
	}
}
