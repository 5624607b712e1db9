/*
 * Starts with no locale so the English texts apply, then checks the feed list and the FN_FeedList
 * record store against FinanceNews.feedNames and feedUrls. The About test follows the homepage
 * link and returns to the feeds.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class FeedListTest {
  static FinanceNews app;

  @BeforeClass
  public static void startEmulator() throws Exception {
    app = Emulator.start(null);
  }

  @Test
  public void startWithoutALocaleShowsTheDefaultFeedsInEnglishAndStoresThem() throws Exception {
    assertEquals("Exit;Select;About;", Emulator.labels(app.feedList));
    assertEquals(9, app.feedList.size());
    // Opening with createIfNecessary false throws if the store is absent, so this also checks that
    // the first start created it.
    RecordStore store = RecordStore.openRecordStore("FN_FeedList", false);
    assertEquals(9, store.getNumRecords());
    for (int i = 0; i < 9; i++) {
      assertEquals(FinanceNews.feedNames[i], app.feedList.getString(i));
      // Record ids start at 1, so row i is record i + 1, each a writeUTF string "name|url".
      String record = new DataInputStream(
          new ByteArrayInputStream(store.getRecord(i + 1))).readUTF();
      assertEquals(FinanceNews.feedNames[i] + "|" + FinanceNews.feedUrls[i], record);
    }
    store.closeRecordStore();
  }

  @Test
  public void aboutHandsTheHomepageToThePlatformAndBackReturnsToTheFeeds() throws Exception {
    Emulator.press(app.feedList, "About");
    Emulator.shows(app.aboutForm);
    // Item 3 of the about form is the homepage link; activate fires its default command.
    Emulator.activate(app.aboutForm.get(3));
    Emulator.await(() -> Emulator.platformRequests.contains("http://www.newsmaker.example"));
    Emulator.press(app.aboutForm, "Back");
    Emulator.shows(app.feedList);
  }
}
