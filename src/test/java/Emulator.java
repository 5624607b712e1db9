import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs FinanceNews in MicroEmulator's headless host inside the test JVM, with the news-site
 * stand-in of stubs/ as its HTTP proxy, and acts on its screens as a user would.
 */
final class Emulator {
  static FinanceNews app;
  /** The URLs that the MIDlet handed to the platform, as the headless host reports them. */
  static final Vector<String> platformRequests = new Vector<String>();

  /**
   * Starts the stand-in and the MIDlet, then presses a key on the splash. A null locale leaves
   * microedition.locale unset.
   */
  static FinanceNews start(String locale) throws Exception {
    int port = NewsSiteStub.start(0, new File("src/test/resources/sites")).getAddress().getPort();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", Integer.toString(port));
    if (locale != null) {
      System.setProperty("microedition.locale", locale);
    }
    Thread host = new Thread(() -> Headless.main(
        new String[] {"--rms", "memory", "--appclassloader", "system", "FinanceNews"}));
    Message.addListener((level, title, text, throwable) -> platformRequests.add(
        text.replace("MIDlet requests that the device handle the following URL: ", "")));
    host.setDaemon(true);
    host.start();
    return startedApp();
  }

  /** Waits for a new FinanceNews to show its splash, presses a key, and waits for the feeds. */
  static FinanceNews startedApp() throws Exception {
    final FinanceNews before = app;
    await(() -> MIDletBridge.getCurrentMIDlet() instanceof FinanceNews
        && MIDletBridge.getCurrentMIDlet() != before
        && ((FinanceNews) MIDletBridge.getCurrentMIDlet()).display.getCurrent()
            instanceof SplashCanvas);
    app = (FinanceNews) MIDletBridge.getCurrentMIDlet();
    ((SplashCanvas) app.display.getCurrent()).keyPressed(Canvas.KEY_NUM5);
    shows(app.feedList);
    return app;
  }

  /** The commands that screen offers. */
  static Vector<Command> commands(Displayable screen) throws Exception {
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    return (Vector<Command>) commands.invoke(screen);
  }

  static String labels(Displayable screen) throws Exception {
    String labels = "";
    for (Command command : commands(screen)) {
      labels += command.getLabel() + ";";
    }
    return labels;
  }

  /** Presses the command labelled label on screen, as its soft key would. */
  static void press(Displayable screen, String label) throws Exception {
    for (Command command : commands(screen)) {
      if (command.getLabel().equals(label)) {
        listener(screen).commandAction(command, screen);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + screen);
  }

  /** Selects item, which fires its default command. */
  static void activate(Item item) throws Exception {
    Field command = Item.class.getDeclaredField("defaultCommand");
    Field listener = Item.class.getDeclaredField("commandListener");
    command.setAccessible(true);
    listener.setAccessible(true);
    ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
  }

  /** The text of the StringItem at index of form. */
  static String text(Form form, int index) {
    return ((StringItem) form.get(index)).getText();
  }

  /** Chooses row index of an implicit list. */
  static void select(List list, int index) throws Exception {
    list.setSelectedIndex(index, true);
    listener(list).commandAction(List.SELECT_COMMAND, list);
  }

  private static CommandListener listener(Displayable screen) throws Exception {
    Field listener = Displayable.class.getDeclaredField("listener");
    listener.setAccessible(true);
    return (CommandListener) listener.get(screen);
  }

  /** Waits until screen is the current one. */
  static void shows(Displayable screen) throws Exception {
    await(() -> app.display.getCurrent() == screen);
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void await(Condition condition) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out on screen "
            + (app == null ? null : app.display.getCurrent()));
      }
    }
  }
}
