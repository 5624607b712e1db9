/*
 * Wraps a kXML 2 pull parser so that each move through the input refreshes the public name and
 * eventType fields, and any XmlPullParserException reaches the caller as a ParseException carrying
 * this parser. setInput must come first; next and nextTag then advance, and require checks the
 * current event.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for FeedLoader. The parsing is handed on to kXML 2; the current tag name and event
 * type (one of XmlPullParser's event types) are kept in public fields.
 */
public final class XmlParser {
  /**
   * Only setInput, next and nextTag refresh name and eventType, through update; require and the
   * getters leave them as they are.
   */
  public String name;
  public int eventType;
  private final KXmlParser parser = new KXmlParser();

  public final void setInput(InputStream in, String encoding) throws ParseException {
    try {
      parser.setInput(in, encoding);
      update();
    } catch (XmlPullParserException e) {
      throw fail(e);
    }
  }

  public final int next() throws IOException, ParseException {
    try {
      parser.next();
      return update();
    } catch (XmlPullParserException e) {
      throw fail(e);
    }
  }

  public final int nextTag() throws IOException, ParseException {
    try {
      parser.nextTag();
      return update();
    } catch (XmlPullParserException e) {
      throw fail(e);
    }
  }

  public final void require(int type, String namespace, String name)
      throws IOException, ParseException {
    try {
      parser.require(type, namespace, name);
    } catch (XmlPullParserException e) {
      throw fail(e);
    }
  }

  public final String getText() {
    return parser.getText();
  }

  public final String getAttributeValue(String namespace, String name) {
    return parser.getAttributeValue(namespace, name);
  }

  public final String getPosition() {
    return parser.getPositionDescription();
  }

  /**
   * Returns rather than throws, so that each catch block can end in its own throw statement.
   */
  private ParseException fail(XmlPullParserException e) {
    return new ParseException(e.getMessage(), this, e);
  }

  /**
   * Copies the wrapped parser's current event type and tag name into the public fields; getName
   * gives null for events without a tag, such as text.
   */
  private int update() throws XmlPullParserException {
    this.eventType = parser.getEventType();
    this.name = parser.getName();
    return this.eventType;
  }
}
