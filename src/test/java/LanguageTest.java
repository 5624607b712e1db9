/*
 * Starting in de-DE must put German texts on the feed list, about form and error screen, given as
 * literals with Unicode escapes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
  @Test
  public void aGermanLocaleShowsGermanCommandsAndTitles() throws Exception {
    FinanceNews app = Emulator.start("de-DE");
    assertEquals("Beenden;Ausw\u00e4hlen;\u00dcber;", Emulator.labels(app.feedList));
    assertEquals("\u00dcber FinanceNews", app.aboutForm.getTitle());
    assertEquals("Fehlerinformation", app.errorScreen.getTitle());
    assertEquals("Zur\u00fcck;", Emulator.labels(app.errorScreen));
  }
}
