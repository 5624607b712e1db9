/*
 * Downloads a news feed over HTTP on its own thread and follows up to five redirects. It then
 * picks RSS or Atom from the root element and passes each item or entry to the list's addItem.
 * Progress goes to the shared FinanceNews progress screen. Every failure sets errorScreen.state to
 * 0 and then shows a message. The list becomes the current display only when fetch ends normally
 * and parsing set no parseFailed flag. url, isRss and parseFailed are instance state that fetch
 * changes and never resets.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.xmlpull.v1.XmlPullParser;

/**
 * Runs fetch on a background thread so the caller is not blocked by the network and the parse.
 */
public final class FeedLoader implements Runnable
{
  /**
   * Feed address. It is overwritten by each redirect, so later requests go to the last redirect
   * target.
   */
  private String           url;
  /**
   * Location header of the most recent redirect response.
   */
  private String           redirectUrl;
  private NewsList         listener;
  private FinanceNews      news;
  /**
   * Chosen by the root element, rss or feed. It stays true when the scan stops at an item or entry
   * first.
   */
  private boolean          isRss = true;
  /**
   * Set only by the catch blocks of parseRss and parseAtom. It keeps their error screen in place
   * instead of the list.
   */
  private boolean          parseFailed = false;

  public FeedLoader (FinanceNews news, String url, NewsList list)
  {
    this.news     = news;
    this.url      = url;
    this.listener = list;
  }

  public final void run ()
  {
  	fetch ();
  }

  /**
   * If Thread.start throws, parserErrorText is shown and no fetch happens.
   */
  public final void start()
  {
      Thread th = new Thread(this);
      try{
        th.start();
      }catch (Exception err){
        news.errorScreen.state = 0;
        news.errorScreen.showMessage(news.parserErrorText);
      }
  }

  /**
   * Replaces every occurrence from left to right. After each match it scans only the rest, so
   * inserted text is never matched again: replace("a<p>b<p>", "<p>", "") gives "a", then "b", then
   * "", which is "ab". A null or empty src returns origin unchanged. An empty src would otherwise
   * loop forever, because indexOf("") is always 0.
   */
  private static String replace(String origin,String src,String tar){
     if (src == null || src.equals("")) {
        return origin;
     }
     String newstring="";
     int pos=0;
     int num = src.length();
     while((pos=origin.indexOf(src))!=-1){
           newstring += origin.substring(0,pos);
           newstring += tar;
           origin=(origin.substring(pos+num));
     }
     newstring += origin;
     return newstring;
  }

  private void fetch ()
  {
  	HttpConnection conn = null;
    InputStream    in = null;

    try {
      // redirect counts the non-OK responses handled. The loop stops after five, even if the last
      // one was another redirect.
      int status,redirect = 0;
      news.progressScreen.mode = 0;
      news.progressScreen.setStatus(news.downloadingText);
      conn = (HttpConnection)Connector.open(url,Connector.READ);
      conn.setRequestMethod(HttpConnection.GET);
      conn.setRequestProperty("Content-Length", "0");
   	  conn.setRequestProperty("Connection","close");
      status = conn.getResponseCode ();
      // Each pass handles one non-200 status. Redirects reopen the connection and loop. Every
      // other status shows an error and returns.
      while ((status!=HttpConnection.HTTP_OK)&&(redirect<5))
      {
  	     redirect++;
         switch (status) {
     		 // A 404 is not retried.
     		 case HttpConnection.HTTP_NOT_FOUND:      //WARNING: URL NOT FOUND
                 news.errorScreen.state = 0;
                 news.errorScreen.showMessage("WARNING: URL NOT FOUND [" +
  				 Integer.toString(status)+"] ");
                 return;
     		 case HttpConnection.HTTP_MOVED_PERM:
     		 case HttpConnection.HTTP_MOVED_TEMP:
     		 case HttpConnection.HTTP_SEE_OTHER:
     	     case HttpConnection.HTTP_TEMP_REDIRECT:
            	// A redirect with no Location header cannot be followed, so it is reported with
            	// invalidRssText and the status.
            	redirectUrl = conn.getHeaderField("Location");
            	if (redirectUrl == null) {
                   news.errorScreen.state = 0;
                   news.errorScreen.showMessage(news.invalidRssText +
    			   " [" + Integer.toString(status) + "] ");
                   return;
                }
                // If the new URL starts with "http:" or "https:",
                // use it. Otherwise, add the new path on to
                // the old host and port.
                if (redirectUrl.startsWith("http:") || redirectUrl.startsWith("https:")) {
          	       url = redirectUrl;
                } else {
                   StringBuffer buffer = new StringBuffer();
                   buffer.append("http://");
                   buffer.append(conn.getHost());
                   buffer.append(':');
                   buffer.append(conn.getPort());
                   buffer.append(redirectUrl);
                   url = buffer.toString();
                }
                // The old connection is closed before the new one opens. The follow-up request
                // sends only an Accept header.
                conn.close();
                conn = (HttpConnection)Connector.open(url,Connector.READ);
                conn.setRequestMethod(HttpConnection.GET);
                conn.setRequestProperty("Accept","*/*");
                status = conn.getResponseCode ();
                continue;
      		 // These server-side statuses end the fetch with a server error message.
      		 case HttpConnection.HTTP_INTERNAL_ERROR:
      		 case HttpConnection.HTTP_NOT_IMPLEMENTED:
      		 case HttpConnection.HTTP_BAD_GATEWAY:
      		 case HttpConnection.HTTP_GATEWAY_TIMEOUT:
      		 case HttpConnection.HTTP_VERSION:
                    news.errorScreen.state = 0;
                    news.errorScreen.showMessage("WARNING: Server error status [" +
    				Integer.toString(status) + "] ");
                    return;
               // Any other non-OK status, such as 401, is reported with wrongRssText followed by
               // the number.
               default:
                    news.errorScreen.state = 0;
                    news.errorScreen.showMessage((news.wrongRssText+
                    Integer.toString(status)));
                    return;
         }
       }
       // Reached when five redirects were followed and the last response was still not 200.
       if (status != HttpConnection.HTTP_OK) {
          news.errorScreen.state = 0;
          news.errorScreen.showMessage((news.wrongRssText+
          Integer.toString(status)));
          return;
       }

       news.progressScreen.mode = 0;
       news.progressScreen.setStatus(news.readingText);
       in = conn.openInputStream();
       news.progressScreen.setStatus(news.analyzingText);
       // The parser first gets a null encoding. If setInput throws ParseException, it is retried
       // with "UTF-8".
       XmlParser pullParser = new XmlParser();
       try {
          pullParser.setInput(in, null);
       }catch (ParseException fake){
          pullParser.setInput(in,"UTF-8");
       }
       news.progressScreen.setStatus(news.analysisDoneText);
       // Moves to the first start tag. require then throws unless the current event is a start
       // tag, and that lands in the outer catch.
       pullParser.nextTag();

       pullParser.require(XmlPullParser.START_TAG, null,null);
       System.out.println("require START_TAG");
       // Counts the events looked at before the root is found. It is shown as the message if the
       // document ends first.
       int count=0;
       while(!"item".equals(pullParser.name)
       &&(!"entry".equals(pullParser.name)))
       {
         count++;
         String name = pullParser.name;
         if (name != null) {
             System.out.println("#==XML Node Name:"+name);
             // An html root means a web page came back instead of a feed.
             if (name.toLowerCase().compareTo("html")==0){
               news.errorScreen.state = 0;
               news.errorScreen.showMessage(news.notFeedText);
               return;
             }else if (name.toLowerCase().compareTo("rss")==0){
               isRss = true;
               break;
             }else if (name.toLowerCase().compareTo("feed")==0){
               isRss = false;
               break;
             }
         }

         // When the document ends before any rss, feed, item or entry, nothing is parsed.
         int eventType = pullParser.next();
         if (eventType == XmlPullParser.END_DOCUMENT) {
             news.errorScreen.state = 0;
             news.errorScreen.showMessage(Integer.toString(count));
             return;
         }
      }

      news.progressScreen.setStatus(news.buildingText);
      // Parsing starts at the current event, which is the rss or feed start tag or the first item
      // or entry.
      if (isRss) parseRss(pullParser);
      else parseAtom(pullParser);
      // The list is shown only after the whole feed has been parsed. Every error path returns
      // before this line, and a parse error keeps its error screen.
      if (!parseFailed) news.display.setCurrent(this.listener);
      return;
    }catch (Exception e){
  		news.errorScreen.state = 0;
        news.errorScreen.showMessage((news.linkErrorText+
    	e.toString()));
    }finally {
      try {
         if (in != null) {
    		in.close();
    		in = null;
    	 }
    	 if (conn != null) {
    	    conn.close();
    	    conn = null;
    	 }
      }catch (IOException ioe) {
         news.errorScreen.state = 0;
         news.errorScreen.showMessage((news.linkBrokenText+
    	 ioe.toString()));
      }
    }
  }

  /**
   * Removes p and cite tags with replace, then cuts each remaining span from a '<' to the next '>'
   * after it. For "a<b>c</b>d", the first cut gives "ac</b>d" and the second gives "acd". A '<'
   * with no later '>' stops the loop and keeps the rest as it is.
   */
  private String stripTags(String str){
    String line = str;
    int start = -1;
    int end = -1;
    if (line.indexOf("<p>")!=-1){
  		line = replace(line,"<p>","");
    }
    if (line.indexOf("</p>")!=-1){
  		line = replace(line,"</p>","");
    }
    if (line.indexOf("<cite>")!=-1){
  		line = replace(line,"<cite>","");
    }
    if (line.indexOf("</cite>")!=-1){
  		line = replace(line,"</cite>","");
    }
    if (line.indexOf("<")!=-1){
    	start = line.indexOf("<");
    	// sub starts just after the first '<', so end is counted within sub. That lets
    	// sub.substring(end+1) resume after that '>'.
    	String sub = line.substring(start+1,line.length());
    	while (line.indexOf("<")!=-1){
     	 if (sub.indexOf(">")!=-1){
        start = line.indexOf("<");
        end = sub.indexOf(">");
        line = line.substring(0,start)+sub.substring(end+1,sub.length());
        if (line.indexOf("<")!=-1){
           sub = line.substring(line.indexOf("<")+1,line.length());
    		   continue;
        }else break;
       }else break;
      }
    }
    return line;
  }

  /**
   * Returns the quoted src value found after the first "<img", or "na" when there is no img tag or
   * no src=". For 'x<img alt="" src="p.jpg">' it returns "p.jpg". The +5 skips the five characters
   * of src=".
   */
  private static String extractImageUrl(String str){
    String line = str;
    int start = 0;
    int end = 0;
    String img = "na";
    if (line.indexOf("<img")!=-1){
      line = line.substring(line.indexOf("<img"));
      start = line.indexOf("src=\"");
      end = line.indexOf("\"",start+5);
      if (start != -1) img = line.substring(start+5,end);
    }
    return img;
  }

  /**
   * Order matters. The escaped bold tags go before the general "&lt;", or they would become real
   * tags. "&lt;" and "&gt;" are decoded before "&amp;", so "&amp;lt;" ends as a literal "&lt;".
   * The numeric forms come after "&amp;", so "&amp;#33;" still ends as "!". Decoded "<" and ">"
   * are later cut by stripTags.
   */
  private String decodeEntities(String line){
  	// Raw b, br and i tags are dropped before any entity is decoded, so only decoded markup is
  	// left for stripTags.
  	if (line.indexOf("<b>")!=-1){
  		line = replace(line,"<b>","");
    }

  	if (line.indexOf("</b>")!=-1){
  		line = replace(line,"</b>","");
    }

  	if (line.indexOf("<br>")!=-1){
  		line = replace(line,"<br>","");
    }

  	if (line.indexOf("<i>")!=-1){
  		line = replace(line,"<i>","");
    }

  	if (line.indexOf("</i>")!=-1){
  		line = replace(line,"</i>","");
    }

  	if (line.indexOf("&lt;b&gt;")!=-1){
  		line = replace(line,"&lt;b&gt;","");
    }

  	if (line.indexOf("&lt;/b&gt;")!=-1){
  		line = replace(line,"&lt;/b&gt;","");
    }

  	if (line.indexOf("&lt;")!=-1){
  		line = replace(line,"&lt;","<");
    }

  	if (line.indexOf("&gt;")!=-1){
  		line = replace(line,"&gt;",">");
    }

  	if (line.indexOf("&quot;")!=-1){
  		line = replace(line,"&quot;","\"");
    }

  	if (line.indexOf("&rsquo;")!=-1){
  		line = replace(line,"&rsquo;","'");
    }

  	if (line.indexOf("&nbsp;")!=-1){
  		line = replace(line,"&nbsp;"," ");
    }

  	if (line.indexOf("&amp;")!=-1){
  		line = replace(line,"&amp;","&");
    }

  	// Each numeric reference is matched as literal text. Two-digit codes are tried both with and
  	// without a leading zero, and any reference not listed passes through unchanged.
  	if (line.indexOf("&#033;")!=-1){
  		line = replace(line,"&#033;","!");
    }
  	if (line.indexOf("&#33;")!=-1){
  		line = replace(line,"&#33;","!");
    }

  	if (line.indexOf("&#034;")!=-1){
  		line = replace(line,"&#034;","\"");
    }
  	if (line.indexOf("&#34;")!=-1){
  		line = replace(line,"&#34;","\"");
    }

  	if (line.indexOf("&#035;")!=-1){
  		line = replace(line,"&#035;","#");
    }
  	if (line.indexOf("&#35;")!=-1){
  		line = replace(line,"&#35;","#");
    }

  	if (line.indexOf("&#036;")!=-1){
      line = replace(line,"&#036;","$");
    }
  	if (line.indexOf("&#36;")!=-1){
      line = replace(line,"&#36;","$");
    }

  	if (line.indexOf("&#037;")!=-1){
  		line = replace(line,"&#037;","%");
    }
  	if (line.indexOf("&#37;")!=-1){
  			line = replace(line,"&#37;","%");
    }

  	if (line.indexOf("&#038;")!=-1){
  		line = replace(line,"&#038;","&");
    }
  	if (line.indexOf("&#38;")!=-1){
  		line = replace(line,"&#38;","&");
    }

  	if (line.indexOf("&#039;")!=-1){
  		line = replace(line,"&#039;","'");
    }
  	if (line.indexOf("&#39;")!=-1){
  		line = replace(line,"&#39;","'");
    }

  	if (line.indexOf("&#40;")!=-1){
  		line = replace(line,"&#40;","(");
    }
  	if (line.indexOf("&#41;")!=-1){
  		line = replace(line,"&#41;",")");
    }

  	if (line.indexOf("&#42;")!=-1){
  		line = replace(line,"&#42;","*");
    }
  	if (line.indexOf("&#43;")!=-1){
  		line = replace(line,"&#43;","+");
    }
  	if (line.indexOf("&#44;")!=-1){
  		line = replace(line,"&#44;",",");
    }
  	if (line.indexOf("&#45;")!=-1){
  		line = replace(line,"&#45;","-");
    }
  	if (line.indexOf("&#46;")!=-1){
  		line = replace(line,"&#46;",".");
    }
  	if (line.indexOf("&#47;")!=-1){
  		line = replace(line,"&#47;","/");
    }

  	if (line.indexOf("&#48;")!=-1){
  		line = replace(line,"&#48;","0");
    }
  	if (line.indexOf("&#49;")!=-1){
  		line = replace(line,"&#49;","1");
    }
  	if (line.indexOf("&#50;")!=-1){
  		line = replace(line,"&#50;","2");
    }
  	if (line.indexOf("&#51;")!=-1){
  		line = replace(line,"&#51;","3");
    }
  	if (line.indexOf("&#52;")!=-1){
  		line = replace(line,"&#52;","4");
    }
  	if (line.indexOf("&#53;")!=-1){
  		line = replace(line,"&#53;","5");
    }
  	if (line.indexOf("&#54;")!=-1){
  		line = replace(line,"&#54;","6");
    }
  	if (line.indexOf("&#55;")!=-1){
  		line = replace(line,"&#55;","7");
    }
  	if (line.indexOf("&#56;")!=-1){
  		line = replace(line,"&#56;","8");
    }
  	if (line.indexOf("&#57;")!=-1){
  		line = replace(line,"&#57;","9");
    }
  	if (line.indexOf("&#58;")!=-1){
  		line = replace(line,"&#58;",":");
    }
  	if (line.indexOf("&#59;")!=-1){
  		line = replace(line,"&#59;",";");
    }
  	if (line.indexOf("&#60;")!=-1){
  		line = replace(line,"&#60;","<");
    }
  	if (line.indexOf("&#61;")!=-1){
  		line = replace(line,"&#61;","=");
    }
  	if (line.indexOf("&#62;")!=-1){
  		line = replace(line,"&#62;",">");
    }
  	if (line.indexOf("&#63;")!=-1){
  		line = replace(line,"&#63;","?");
    }
  	if (line.indexOf("&#64;")!=-1){
  		line = replace(line,"&#64;","@");
    }

  	if (line.indexOf("&#91;")!=-1){
  		line = replace(line,"&#91;","[");
    }
  	if (line.indexOf("&#92;")!=-1){
  		line = replace(line,"&#92;","\\");
    }
  	if (line.indexOf("&#93;")!=-1){
  		line = replace(line,"&#93;","]");
    }
  	if (line.indexOf("&#94;")!=-1){
  		line = replace(line,"&#94;","^");
    }
  	if (line.indexOf("&#95;")!=-1){
  		line = replace(line,"&#95;","_");
    }
  	if (line.indexOf("&#96;")!=-1){
  		line = replace(line,"&#96;","`");
    }

  	if (line.indexOf("&#123;")!=-1){
  		line = replace(line,"&#123;","{");
    }
  	if (line.indexOf("&#124;")!=-1){
  		line = replace(line,"&#124;","|");
    }
  	if (line.indexOf("&#125;")!=-1){
  		line = replace(line,"&#125;","}");
    }
  	if (line.indexOf("&#126;")!=-1){
  		line = replace(line,"&#126;","~");
    }

  	// Windows encodings
  	if (line.indexOf("&#145;")!=-1){
  		line = replace(line,"&#145;","'");
    }
  	if (line.indexOf("&#146;")!=-1){
  		line = replace(line,"&#146;","'");
    }
  	if (line.indexOf("&#147;")!=-1){
  		line = replace(line,"&#147;","\"");
    }
  	if (line.indexOf("&#148;")!=-1){
  		line = replace(line,"&#148;","\"");
    }
  	if (line.indexOf("&#149;")!=-1){
  		line = replace(line,"&#149;",".");
    }
  	if (line.indexOf("&#150;")!=-1){
  		line = replace(line,"&#150;","-");
    }
  	if (line.indexOf("&#151;")!=-1){
  		line = replace(line,"&#151;","-");
    }
  	if (line.indexOf("&#152;")!=-1){
  		line = replace(line,"&#152;","~");
    }

  	// Typographic punctuation becomes plain ASCII. &#8230; becomes three dots and &#8212; becomes
  	// three hyphens.
  	if (line.indexOf("&#8217;")!=-1){
  		line = replace(line,"&#8217;","'");
    }
  	if (line.indexOf("&#8220;")!=-1){
  		line = replace(line,"&#8220;","\"");
    }
  	if (line.indexOf("&#8221;")!=-1){
  		line = replace(line,"&#8221;","\"");
    }
  	if (line.indexOf("&#8230;")!=-1){
  		line = replace(line,"&#8230;","...");
    }
  	if (line.indexOf("&#8212;")!=-1){
  		line = replace(line,"&#8212;","---");
    }

  	return line;
  }

  /**
   * Walks events from the current one to END_DOCUMENT. Each entry start tag begins a read of child
   * events up to the matching entry end tag. Title and content come from the text event after
   * their start tag, and the link comes from its href attribute. When a child element repeats, the
   * last one wins. On an exception, items already added stay in the list and parseFailed is set.
   */
  private void parseAtom(XmlParser parser) {
  	String title = null;
  	String url = null;
  	String text = null;
	String imgUrl = "na";
  	try
  	{
  	  int eventType = parser.eventType;
  	  while(eventType != XmlPullParser.END_DOCUMENT)
  	  {
        if(eventType == XmlPullParser.START_TAG
           && "entry".equals(parser.name)){
      		 // type is the first event inside the entry, so the loop below looks at it before
      		 // advancing.
      		 int type = parser.next();
             do{
               String name = parser.name;
                if(type == XmlPullParser.START_TAG && "title".equals(name))
                {
                    // Moves onto the element's text. A null text becomes an empty string before
                    // decoding.
                    parser.next();
					if (parser.getText()!=null)
						title = parser.getText().trim();
						else title = "";
                    title = decodeEntities(title);
                }
                else if(type == XmlPullParser.START_TAG && "content".equals(name))
                {
                    parser.next();
					if (parser.getText()!=null)
						text = parser.getText().trim();
						else text = "";
                    text = decodeEntities(text);
                }
                else if(type == XmlPullParser.START_TAG && "link".equals(name))
                {
					// href is read with the empty namespace. A missing attribute gives an empty
					// url.
					if (parser.getAttributeValue("","href")!=null)
						url = parser.getAttributeValue("","href").trim();
						else url = "";
                }
                // The loop ends only on an end tag named entry. End tags of child elements do not
                // end it.
                type = parser.next();
             }while(type != XmlPullParser.END_TAG ||
                     !"entry".equals(parser.name));

          // strip markup, keeping the first image URL
          if ((text!=null)&&(text.indexOf("<")!=-1)&&(text.indexOf(">")!=-1)){
        		imgUrl = extractImageUrl(text);
            text = stripTags(text);
          }

            // A field the entry lacked is passed as null. imgUrl stays "na" when the content has
            // no markup.
            listener.addItem(title,text,url,imgUrl);

            // Reset so the next entry does not inherit this entry's values.
            title = null;
            text = null;
            url = null;
					  imgUrl = "na";
        }
        eventType = parser.next();
    }
  }catch (Exception e){
    // Keeps fetch from replacing this error message with the list.
    parseFailed = true;
    news.errorScreen.state = 0;
    news.errorScreen.showMessage((news.parseLinkErrorText+":"+
    e.toString()));
  }
 }

  /**
   * Same walk as parseAtom, but over item elements. The text comes from description, and link is
   * element text rather than an href attribute.
   */
  private void parseRss(XmlParser parser) {
  	String title = null;
  	String url = null;
  	String text = null;
	String imgUrl = "na";
  	try
  	{
  	  int eventType = parser.eventType;
  	  while(eventType != XmlPullParser.END_DOCUMENT)
  	  {
        if(eventType == XmlPullParser.START_TAG
           && "item".equals(parser.name)){
      		 // First event inside the item.
      		 int type = parser.next();
             do{
               String name = parser.name;
                if(type == XmlPullParser.START_TAG && "title".equals(name))
                {
                    parser.next();
					if (parser.getText()!=null)
						title = parser.getText().trim();
						else title = "";
                    title = decodeEntities(title);
                }
                else if(type == XmlPullParser.START_TAG && "description".equals(name))
                {
                    // A null description text becomes an empty string before decoding.
                    parser.next();
					if (parser.getText()!=null)
						text = parser.getText().trim();
						else text = "";
                    text = decodeEntities(text);
                }
                else if(type == XmlPullParser.START_TAG && "link".equals(name))
                {
                    // Moves onto the link element's text, which is trimmed and used as the item
                    // URL.
                    parser.next();
					if (parser.getText()!=null)
						url = parser.getText().trim();
						else url = "";
                }
                // Ends only on the item's own end tag.
                type = parser.next();
             }while(type != XmlPullParser.END_TAG ||
                         !"item".equals(parser.name));

          // strip markup, keeping the first image URL
          if ((text!=null)&&(text.indexOf("<")!=-1)&&(text.indexOf(">")!=-1)){
      		  imgUrl = extractImageUrl(text);
            text = stripTags(text);
          }

            // Fields missing from the item are passed as null, and imgUrl is "na" when no image
            // was found.
            listener.addItem(title,text,url,imgUrl);

            // Cleared so values never carry over to the next item.
            title = null;
            text = null;
            url = null;
					  imgUrl = "na";
        }
        eventType = parser.next();
    }
  }catch (Exception e){
    // Items added before the failure remain in the list, but the list is not shown.
    parseFailed = true;
    news.errorScreen.state = 0;
    news.errorScreen.showMessage((news.parseLinkErrorText+":"+
    e.toString()));
  }
 }
}
