/**
 * One feed of the feed list: a default feed or a stored "name|url" record.
 */
public final class FeedEntry {
  public String name;
  public String url;

  public FeedEntry(String name, String url) {
    this.name = name;
    this.url = url;
  }
}
