import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Opening a feed from the feed list, served by the news-site stand-in. */
public class FeedTest {
  static FinanceNews app;

  @BeforeClass
  public static void startEmulator() throws Exception {
    app = Emulator.start("en-US");
  }

  /** Chooses the feed at row and waits for the news list to hold items rows. */
  static NewsList open(int row, int items) throws Exception {
    Emulator.select(app.feedList, row);
    Emulator.await(() -> app.display.getCurrent() == app.detailScreen
        && app.detailScreen.size() == items);
    return app.detailScreen;
  }

  @Test
  public void anRssFeedListsItsItemsWithEntitiesDecoded() throws Exception {
    NewsList news = open(1, 5);
    assertEquals("Stocks & bonds rally", news.getString(0));
    assertEquals("Fed holds rates", news.getString(1));
    assertEquals("Oil slips", news.getString(2));
    // An item without description, then one whose img src is in single quotes.
    assertEquals("Dollar steady", news.getString(3));
    assertEquals("Gold gains", news.getString(4));
  }

  @Test
  public void anAtomFeedListsItsEntries() throws Exception {
    NewsList news = open(3, 3);
    assertEquals("Banks report earnings", news.getString(0));
    assertEquals("Housing starts", news.getString(1));  // a summary and no content
    assertEquals("Retail sales climb", news.getString(2));
  }

  @Test
  public void anHtmlPageShowsNotFeedText() throws Exception {
    showsErrorAndBackReturnsToTheFeeds(5, app.notFeedText);
  }

  @Test
  public void aFeedBrokenAfterItsFirstItemShowsTheParseError() throws Exception {
    showsErrorAndBackReturnsToTheFeeds(4, app.parseLinkErrorText + ":");
  }

  @Test
  public void aMissingFeedShowsNotFoundAndBackReturnsToTheFeeds() throws Exception {
    showsErrorAndBackReturnsToTheFeeds(2, "WARNING: URL NOT FOUND [404] ");
  }

  private void showsErrorAndBackReturnsToTheFeeds(int row, String message) throws Exception {
    Emulator.select(app.feedList, row);
    Emulator.await(() -> app.display.getCurrent() == app.errorScreen
        && Emulator.text(app.errorScreen, 1).startsWith(message));
    Emulator.press(app.errorScreen, "Back");
    Emulator.shows(app.feedList);
  }
}
