/*
 * Runs the MIDlet: it picks the interface strings by the device locale, loads icons, builds the
 * feed list and the shared screens, and keeps the subscribed feeds in a Vector backed by a record
 * store. The public fields are shared state that the other screens read to switch displays and to
 * report errors through the error form. The constructor's order matters: strings and images must
 * exist before the forms that read them, and the error form must exist before the store is opened,
 * since storage failures are shown on it. Selecting a list entry loads that feed's address into
 * the news list screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class FinanceNews extends MIDlet implements CommandListener {
  // 应用程序用户接口定义
  public Display display;
  public Image titleImage = null; // 选项列表图标
  public Image logoImage = null;  // Logo图标
  public Image stopImage = null;  // Stop图标
  public Image articleImage = null;  // 文章内容图标
  public List feedList;  // 选项列表
  public NewsList detailScreen = null;

  // 默认订阅源名称与地址
  public static final String[] feedNames = new String[] {
    "Business Week-Investor",
    "CNN.com-Money Recently Published",
    "Reuters.com-Business",
    "New York Times-Business",
    "New York Times-Your Money",
    "Yahoo Finance-Top",
    "Yahoo Finance-US Market",
    "Washingtonpost-Business",
    "WSJ.com-Today's Free"};

  /**
   * Parallel to feedNames: entry i here is the address of the feed named at index i, so both
   * arrays must keep the same length and order. They seed the store only when it holds no records.
   */
  public static final String[] feedUrls = new String[] {
    "http://rss.businessweek.com/bw_rss/investor",
    "http://rss.cnn.com/rss/money_latest.rss",
    "http://www.microsite.reuters.com/rss/businessNews",
    "http://www.nytimes.com/services/xml/rss/nyt/Business.xml",
    "http://www.nytimes.com/services/xml/rss/nyt/YourMoney.xml",
    "http://finance.yahoo.com/rss/topstories",
    "http://finance.yahoo.com/rss/usmarkets",
    "http://www.washingtonpost.com/wp-dyn/rss/business/index.xml",
    "http://feeds.wsjonline.com/wsj/xml/rss/3_7077.xml"};

  // Command 定义
  private Command exitCommand;  // 退出命令
  private Command selectCommand;  // 查看预览内容命令
  private Command aboutCommand;

  // file system
  public Vector feeds;
  public RecordStore store;
  /**
   * Shared read buffer for loadFeeds; every stored record must fit in its 252 bytes, including the
   * two-byte length prefix that writeUTF adds.
   */
  public byte[] buffer = new byte[252];

  /**
   * 应用程序状态字符串集
   */

  // locale
  public String locale = null;

  // commands
  public String selectText = "Select";
  public String exitText = "Exit";
  public String backText = "Back";
  public String readDetailText = "Read Detail";
  public String aboutText = "About";
  public String downloadingText = "Downloading...";

  // messages
  public String aboutTitle = "About FinanceNews";
  public String briefingTitle = "News Briefing";
  public String errorTitle = "Error Info";
  public String recordStoreErrorText = "Record Store Error";
  public String focusTitle = "Focus news";
  public String parserErrorText = "Fail to open RSS parser!";
  public String invalidRssText = "RSS address is invalid.";
  public String wrongRssText = "RSS address is wrong.";
  public String readingText = "Reading RSS/ATOM info...";
  public String analyzingText = "Analyzing RSS/ATOM info...";
  public String analysisDoneText = "RSS analysis finished...";
  public String buildingText = "Building info list...";
  public String notFeedText = "This is not a valid RSS Feed\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdbut a HTML document!";
  public String linkErrorText = "Linking Error...";
  public String linkBrokenText = "Linking Broken...";
  public String parseLinkErrorText = "Parsing Link Error...";
  public String storageErrorText = "Local storage error";
  public String downloadChartText = "Downloading chart...";
  public String linkFailText = "Fail to link";
  public String downloadPhotoText = "Download photo";

  public ImageViewCanvas imageScreen;

  public ArticleForm detailForm;
  public WaitScreen progressScreen;
  public ErrorForm errorScreen;
  public AboutForm aboutForm;

  public FinanceNews() {
    super();

    // The microedition.locale property may be absent; the empty string then matches none of the
    // language checks below, so the English defaults stay.
    this.locale = System.getProperty("microedition.locale");
    if (this.locale == null) {
      this.locale = "";  // unset: English
    }
    // Matching is by substring and the blocks run in order, so a locale such as de-DE applies only
    // the German set, and a later block overrides an earlier one if several match. The French set
    // changes only the command labels, and the other texts stay English.
    if( this.locale.indexOf("fr") != -1 ) {    	
      this.selectText = "Choisi";
      this.exitText = "Sortie";
      this.backText = "Dos";
      this.readDetailText = "Lire";
      this.aboutText = "Concernant";
      this.downloadingText = "t\u00e9l\u00e9chargement...";
    }
    if( this.locale.indexOf("de") != -1 ) {
      this.selectText = "Ausw\u00e4hlen";
      this.exitText = "Beenden";
      this.backText = "Zur\u00fcck";
      this.readDetailText = "Lesen";
      this.aboutText = "\u00dcber";
      this.downloadingText = "Herunterladen...";
      this.aboutTitle = "\u00dcber FinanceNews";
      this.briefingTitle = "News-Briefing";
      this.errorTitle = "Fehlerinformation";
      this.recordStoreErrorText = "Fehler beim Speichern";
      this.focusTitle = "Fokus News";
      this.parserErrorText = "Fehler beim \u00d6ffnen des RSS-Parser!";
      this.invalidRssText = "RSS-Adresse ist ung\u00fcltig - Fehlercode:";
      this.wrongRssText = "RSS-Adresse ist falsch - Fehlercode:";
      this.readingText = "Lesen der RSS/ATOM Info...";
      this.analyzingText = "Analye der RSS/ATOM Info...";
      this.analysisDoneText = "RSS-Analyse beendet...";
      this.buildingText = "Aufbau der Info-Liste...";
      this.notFeedText ="Dies ist kein g\u00fcltiger RSS-Feed, aber ein HTML-Dokument!";
      this.linkErrorText = "Verlinkungsfehler...";
      this.linkBrokenText = "Fehlerhafter Link...";
      this.parseLinkErrorText = "Parser Link-Fehler...";
    }
    // The Italian set covers command labels and titles only, and the messages keep their English
    // text.
    if( this.locale.indexOf("it") != -1 ) {
      this.selectText = "Seleziona";
      this.exitText = "Esci";
      this.backText = "Indietro";
      this.readDetailText = "Leggi";
      this.aboutText = "Informazioni";
      this.downloadingText = "Sto scaricando...";
      this.aboutTitle = "Informazioni su FinanceNews";
      this.briefingTitle = "Sommario Notizie";
      this.errorTitle = "Informazione Errore";
      this.recordStoreErrorText = "Errore nel Salvataggio";
      this.focusTitle = "Notizie da vicino";
    }
    if( this.locale.indexOf("es") != -1 ) {
      this.selectText = "Selection";
      this.exitText = "Salir";
      this.backText = "Devolver";
      this.readDetailText = "Leer";
      this.aboutText = "Sobre";
      this.downloadingText = "Bajar...";
      this.aboutTitle = "Sobre FinanceNews";
      this.briefingTitle = "Noticias en breve";
      this.errorTitle = "error de Info";
      this.recordStoreErrorText = "Error de Gaurdar registro";
      this.focusTitle = "Noticias focales";
      this.parserErrorText = "Falla abriendo RSS-Parser!";
      this.invalidRssText = "Direccion de RSS esta invalida, errot clave:";
      this.wrongRssText = "Direccion de RSS esta equivocada, errot clave:";
      this.readingText = "esta leyendo info de RSS/ATOM...";
      this.analyzingText = "esta analisando info de RSS/ATOM...";
      this.analysisDoneText = "analisis de RSS terminado...";
      this.buildingText = "lista de info esta creando...";
      this.notFeedText = "No hay un RSS Feed de valor sino un documento de HTML!";
      this.linkErrorText = "Error de coneccion...";
      this.linkBrokenText = "Dano de coneccion...";
      this.parseLinkErrorText = "Error de Parsing...";
    }

    // load image
    this.display = Display.getDisplay(this);
    // All four images load in one try block, so a missing resource leaves that image and every
    // later one null, and the screens that use them get null images.
    try {
      titleImage = Image.createImage("/Title.png");
      logoImage = Image.createImage("/fnews.png");
      stopImage = Image.createImage("/stop.png");
      articleImage = Image.createImage("/Article.png");
    } catch (IOException e) {
    }

    //A fresh UI
    exitCommand = new Command( exitText, Command.EXIT, 1 );
    selectCommand = new Command( selectText, Command.SCREEN, 2 );
    aboutCommand = new Command( aboutText, Command.SCREEN, 3 );
    // IMPLICIT makes selecting an entry deliver List.SELECT_COMMAND to commandAction, the same
    // path the Select command takes.
    feedList  = new List("FinanceNews", Choice.IMPLICIT);
    feedList.addCommand(exitCommand);
    feedList.addCommand(aboutCommand);
    feedList.addCommand(selectCommand);
    feedList.setCommandListener(this);

    // new a progressScreen
    this.progressScreen = new WaitScreen(this);
    this.detailForm = new ArticleForm(this);
    this.errorScreen = new ErrorForm(this);
    this.aboutForm = new AboutForm(this);
    this.imageScreen = new ImageViewCanvas(this);

    // The Vector must exist before loadFeeds, which appends to it. refreshList then mirrors it
    // into the list, so list indexes equal Vector indexes.
    this.feeds = new Vector();
    try {
      this.store = this.openStore("FN_FeedList");
      this.loadFeeds();
      this.refreshList();
    } catch (Exception e) {
      this.errorScreen.state = 0;
      this.errorScreen.showMessage(this.recordStoreErrorText);
    }
  }

  /**
   * 初始化MIDlet
   */
  public void startApp() throws MIDletStateChangeException {
    // The splash runs on its own thread while startApp polls its exitRequested flag once a second,
    // so the feed list can appear up to a second after the splash ends.
    SplashCanvas splash = new SplashCanvas();
    display.setCurrent(splash); // 显示启动画面
    new Thread(splash).start();
    while (! splash.exitRequested) {
      try {
        Thread.sleep(1000);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // 显示选项列表
    display.setCurrent(feedList);
  }

  /**
   * MIDlet挂起
   */
  public void pauseApp() {
    ;
  }

  /**
   * MIDlet结束
   */
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    // Closing the record store is the only cleanup, and any failure is reported through the error
    // form.
    this.closeStore(this.store);
  }

  /**
   * Methods for storage
   */

  private RecordStore openStore(final String storeName) {
    // Passing true creates the store when it does not exist. On failure the error is shown and
    // null is returned, so callers then hold a null store.
    try {
      return RecordStore.openRecordStore(storeName, true);
    } catch (Exception e) {
      this.errorScreen.state = 0;
      this.errorScreen.showMessage(this.storageErrorText);
    }
    return null;
  }

  private void closeStore(RecordStore store) {
    try {
      store.closeRecordStore();
    } catch (Exception e) {
      this.errorScreen.state = 0;
      this.errorScreen.showMessage(this.storageErrorText);
    }
  }

  /**
   * Used by loadFeeds to discard an empty store so that it can be recreated with fresh record ids.
   */
  private void deleteStore(final String storeName) {
    try {
      RecordStore.deleteRecordStore(storeName);
    } catch (Exception e) {
      this.errorScreen.state = 0;
      this.errorScreen.showMessage(this.storageErrorText);
    }
  }

  public final void addFeed(String name, String url) {
    FeedEntry feedEntry = new FeedEntry(name, url);
    // Inserting at size() appends, so the feeds keep the order in which they were added.
    feeds.insertElementAt(feedEntry, feeds.size());
  }

  private void loadFeeds() {
    try {
      int count;
      // An empty store means a first run. The default feeds are added, then the store is closed,
      // deleted and reopened, so saveFeeds writes them into a new store whose record ids start at
      // 1. This matches the 1..count loop used on later runs.
      if ((count = this.store.getNumRecords()) < 1) {
        for (int i = 0, len = FinanceNews.feedNames.length; i < len; i++) {
          this.addFeed(FinanceNews.feedNames[i], FinanceNews.feedUrls[i]);
        }
        try {
          this.closeStore(this.store);
          this.deleteStore("FN_FeedList");
          this.store = this.openStore("FN_FeedList");
          this.saveFeeds();
        } catch (Exception e) {
          this.errorScreen.state = 0;
          this.errorScreen.showMessage(this.storageErrorText);
        }
        return;
      }

      // Both streams wrap the shared buffer once. getRecord overwrites the buffer for each record,
      // and reset moves the stream back to position 0, so each readUTF starts at the new record.
      ByteArrayInputStream bais = new ByteArrayInputStream(this.buffer);
      DataInputStream dis = new DataInputStream(bais);
      // Record ids are read as 1 to count, which relies on the records having been added to a
      // fresh store with no deletions.
      for(int i = 1; i <= count; i++) {
        this.store.getRecord(i, this.buffer, 0);
        final String data = dis.readUTF();
        // The text is split at the first bar: for example A|B|C gives name A and address B|C, so a
        // feed name must not contain a bar.
        int pos = data.indexOf('|');
        FeedEntry feed = new FeedEntry(data.substring(0, pos), data.substring(pos+1, data.length()));
        feeds.addElement(feed);
        bais.reset();
      }

      bais.close();
      dis.close();
    } catch (Exception ex) {
      this.errorScreen.state = 0;
      this.errorScreen.showMessage(this.storageErrorText);
    }
  }

  private void saveFeeds() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // Each feed becomes its own record holding writeUTF of name, bar and address, in list order.
      // flush before toByteArray pushes the data through, and reset empties the array stream so
      // that the next record holds only its own entry.
      for (int i = 0; i < feeds.size(); i++) {
        FeedEntry f = (FeedEntry)feeds.elementAt(i);
        dos.writeUTF(f.name + '|' + f.url);
        dos.flush();
        final byte[] record = baos.toByteArray();
        this.store.addRecord(record, 0, record.length);
        baos.reset();
      }

      baos.close();
      dos.close();
    } catch (Exception ex) {
      this.errorScreen.state = 0;
      this.errorScreen.showMessage(this.storageErrorText);
    }
  }

  private void refreshList() {
    // The list is rebuilt from the Vector in order, keeping entry i of the list equal to feed i,
    // which commandAction relies on.
    if (feedList.size() > 0) {
      feedList.deleteAll();
    }

    FeedEntry feedEntry;
    for (int i = 0; i < feeds.size(); i++) {
      feedEntry = (FeedEntry)feeds.elementAt(i);
      feedList.append(feedEntry.name, this.titleImage);
    }
  }

  /**
   * 命令监听器
   */
  public void commandAction(Command command, Displayable screen) {
    // 是否选中订阅源
    if((command == List.SELECT_COMMAND && screen == this.feedList)
        || (command == selectCommand)) {
      // The news list screen is created on the first selection and cleared for reuse after that.
      if(this.detailScreen == null) {
        this.detailScreen = new NewsList(this);
      } else {
        this.detailScreen.deleteAll();
      }
      // The selected list index picks the feed because refreshList keeps both in the same order.
      final FeedEntry feedEntry = (FeedEntry)feeds.elementAt(this.feedList.getSelectedIndex());
      this.detailScreen.loadFeed(feedEntry.url);
      this.display.setCurrent(this.detailScreen);
    } else if (command == exitCommand) {
      try {
        // The store is closed through destroyApp before notifyDestroyed tells the platform the
        // MIDlet has ended.
        destroyApp(false);
        notifyDestroyed();
      } catch (Exception e) {
        System.out.println(this.storageErrorText);
      }
    } else if (command == aboutCommand) {
      this.display.setCurrent(this.aboutForm);
    }
  }

}
