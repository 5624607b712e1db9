/*
 * Starts the app once in en-US, opens feed row 1 and waits for its five news items, so every test
 * begins on that news list. read opens one item's article form, and each test presses Back until
 * the news list shows again, which the next test's read waits for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The article briefing of a news item, and its photo and link. */
public class ArticleTest {
  static FinanceNews app;

  @BeforeClass
  public static void openTheCnnFeed() throws Exception {
    app = Emulator.start("en-US");
    Emulator.select(app.feedList, 1);
    // Waiting on the row count as well as the screen makes the tests start only once all five
    // items are listed.
    Emulator.await(() -> app.display.getCurrent() == app.detailScreen
        && app.detailScreen.size() == 5);
  }

  static ArticleForm read(int item) throws Exception {
    Emulator.shows(app.detailScreen);
    Emulator.select(app.detailScreen, item);
    Emulator.shows(app.detailForm);
    return app.detailForm;
  }

  @Test
  public void anItemShowsItsBriefingAndBackReturnsToTheNews() throws Exception {
    ArticleForm article = read(0);
    // The title item ends in a newline and the body item starts with one, while the ticker holds
    // the bare title; "&" here is a decoded entity.
    assertEquals("Stocks & bonds rally\n", Emulator.text(article, 0));
    assertEquals("Stocks & bonds rally", article.getTicker().getString());
    assertEquals("\nMarkets rose.", Emulator.text(article, 1));
    assertTrue(Emulator.labels(article).contains(app.downloadPhotoText));
    Emulator.press(article, "Back");
    Emulator.shows(app.detailScreen);

    // Item 1 offers no photo command, unlike item 0.
    assertFalse(Emulator.labels(read(1)).contains(app.downloadPhotoText));
    Emulator.press(app.detailForm, "Back");
  }

  @Test
  public void thePhotoIsDownloadedAndShownScaledToTheScreen() throws Exception {
    Emulator.press(read(0), app.downloadPhotoText);
    // The progress screen's third item must already show the chart download text right after the
    // press, before the image screen appears.
    assertEquals(app.downloadChartText, Emulator.text(app.progressScreen, 2));
    Emulator.shows(app.imageScreen);
    // The photo is scaled to exactly the screen's width and height.
    assertEquals(app.imageScreen.getWidth(), app.imageScreen.image.getWidth());
    assertEquals(app.imageScreen.getHeight(), app.imageScreen.image.getHeight());
    Emulator.press(app.imageScreen, "Back");
    Emulator.shows(app.detailForm);
    Emulator.press(app.detailForm, "Back");
  }

  @Test
  public void aMissingPhotoShowsTheErrorAndBackReturnsToTheArticle() throws Exception {
    Emulator.press(read(2), app.downloadPhotoText);
    // Item 2's photo cannot be fetched, so the error screen's second item must begin with
    // linkFailText.
    Emulator.await(() -> app.display.getCurrent() == app.errorScreen
        && Emulator.text(app.errorScreen, 1).startsWith(app.linkFailText));
    Emulator.press(app.errorScreen, "Back");
    Emulator.shows(app.detailForm);
    Emulator.press(app.detailForm, "Back");
  }

  @Test
  public void readDetailHandsTheLinkToThePlatform() throws Exception {
    Emulator.press(read(1), app.readDetailText);
    // The headless host reports each URL handed to the platform as a message, which Emulator
    // collects in platformRequests.
    Emulator.await(() -> Emulator.platformRequests.contains("http://money.cnn.com/fed"));
    Emulator.press(app.detailForm, "Back");
  }
}
