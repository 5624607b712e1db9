/*
 * Shows article headlines in a selectable list backed by four Vectors that stay index-aligned with
 * the list entries. loadFeed empties both the Vectors and the list, then starts a FeedLoader
 * thread with this list, which supplies entries through addItem. Selecting an entry copies that
 * entry's values into the midlet's detail form and shows it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class NewsList extends List implements CommandListener
{
	private FinanceNews midlet;
	/**
	 * Each entry's title, description, link and image URL sit at the same index in all four
	 * Vectors, so one selected index reads every field.
	 */
	private Vector titles;

	private Vector descriptions;
	private Vector links;
	private Vector imageUrls;
	private Command backCommand;
	private Command openCommand;

	public NewsList(FinanceNews midlet)
	{
		super(midlet.focusTitle, List.IMPLICIT);
		this.midlet = midlet;
		this.setFitPolicy(Choice.TEXT_WRAP_ON);
		this.backCommand = new Command(midlet.backText, Command.BACK, 1);
		this.openCommand = new Command(midlet.selectText, Command.SCREEN, 2);
		this.addCommand(backCommand);
		this.addCommand(openCommand);
		this.setCommandListener(this);

		titles = new Vector();
		descriptions = new Vector();
		links = new Vector();
		imageUrls = new Vector();
	}

	private void clearItems()
	{
		// clear the Vector content and the List
		titles.removeAllElements();

		descriptions.removeAllElements();
		links.removeAllElements();
		imageUrls.removeAllElements();

		// Deleting index 0 until the list is empty removes every entry, for example three passes
		// for three entries.
		while ( size() > 0 )
			delete(0);
	}

	public final void loadFeed(String url)
	{
		// Clearing before the loader starts keeps old entries from mixing with the new feed's.
		clearItems();

		FeedLoader loader = new FeedLoader(midlet, url, this);
		loader.start();
	}

	public final void addItem(String title, String description, String link, String imageUrl)
	{
		titles.addElement(title);
		descriptions.addElement(description);
		links.addElement(link);

		imageUrls.addElement(imageUrl);

		this.append(title, midlet.articleImage);
	}

	public final void commandAction(Command c, Displayable d)
	{
		// Any other command, which here is only the back command, returns to the feed list.
		if( c == List.SELECT_COMMAND || c == openCommand )
		{
			String title = (String)titles.elementAt(getSelectedIndex());
			// The headline ends with a newline and the body starts with one, which separates them
			// on the form.
			midlet.detailForm.setHeadline(title + '\n');
			midlet.detailForm.ticker.setString(title);
			String description = (String)descriptions.elementAt(getSelectedIndex());
			midlet.detailForm.setBody('\n' + description);
			String link = (String)links.elementAt(getSelectedIndex());
			midlet.detailForm.link = link;
			String imageUrl = (String)imageUrls.elementAt(getSelectedIndex());
			midlet.detailForm.setImageUrl(imageUrl);
			midlet.display.setCurrent(midlet.detailForm);
		} else
			midlet.display.setCurrent(midlet.feedList);
	}
}
