/*
 * Starts once and registers FinanceNews with the launcher so that, after Exit, it can be chosen
 * again from the launcher's list. Each test edits app.store, exits, restarts through
 * exitAndStartAgain and checks how the new instance reads the stored feeds.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.launcher.Launcher;

/** Exit, and a later start that reads the feed list back from FN_FeedList. */
public class StoredFeedsTest {
  static FinanceNews app;

  @BeforeClass
  public static void startEmulator() throws Exception {
    app = Emulator.start("en-US");
    // This entry is the launcher row that exitAndStartAgain selects.
    Launcher.addMIDletEntry(new MIDletEntry("FinanceNews", FinanceNews.class));
  }

  /**
   * writeUTF writes a two-byte length and then the characters, the format FeedListTest reads back
   * with readUTF.
   */
  static byte[] utf(String record) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new DataOutputStream(bytes).writeUTF(record);
    return bytes.toByteArray();
  }

  /** Exits, checks that the store is closed, and starts FinanceNews again from the launcher. */
  static void exitAndStartAgain() throws Exception {
    FinanceNews before = app;
    Emulator.press(app.feedList, app.exitText);
    try {
      // Any call on a closed RecordStore throws RecordStoreNotOpenException; reaching the next
      // line means Exit left the store open.
      before.store.getNumRecords();
      throw new AssertionError("the store is still open after Exit");
    } catch (RecordStoreNotOpenException expected) {
    }
    Emulator.await(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher
        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof List);
    List launcher = (List) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    // The launcher starts the MIDlet on the pressing thread, and startApp waits for the splash.
    new Thread(() -> {
      try {
        Emulator.select(launcher, 0);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }).start();
    // startedApp waits for a FinanceNews other than the one held before, so the exited instance
    // cannot satisfy it.
    app = Emulator.startedApp();
  }

  @Test
  public void exitClosesTheStoreAndALaterStartReadsTheFeedsBack() throws Exception {
    int rows = app.store.getNumRecords();
    byte[] record = utf("Local Feed|http://local.example/feed.xml");
    app.store.addRecord(record, 0, record.length);
    exitAndStartAgain();
    // With nine stored records, for example, the list gets ten rows and the added feed sits at
    // index 9, after all the others.
    assertEquals(rows + 1, app.feedList.size());
    assertEquals("Local Feed", app.feedList.getString(rows));
  }

  @Test
  public void aStoredRecordWithoutBarShowsTheStorageError() throws Exception {
    int last = app.store.getNumRecords();
    byte[] kept = app.store.getRecord(last);
    byte[] broken = utf("no separator");
    app.store.setRecord(last, broken, 0, broken.length);
    exitAndStartAgain();
    assertEquals(app.storageErrorText, Emulator.text(app.errorScreen, 1));
    // The record without a bar is skipped, so last records yield last - 1 rows, and the storage
    // error is shown.
    assertEquals(last - 1, app.feedList.size());
    // Writes the saved bytes back into the new instance's store so a later restart reads a valid
    // list.
    app.store.setRecord(last, kept, 0, kept.length);
  }
}
