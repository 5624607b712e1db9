/**
 * Joins an optional detail, the given parser's position and the cause into one message, leaving
 * out any part that is null. printStackTrace prints that message and then the cause's trace while
 * holding the lock on System.err.
 */
public final class ParseException extends Exception {
  public Throwable cause;

  public ParseException(String detailMessage, XmlParser xp, Throwable cause) {
    super(
      (detailMessage == null ? "" : detailMessage + " ")+
      (xp == null ? "" : "(position:" + xp.getPosition() + ") ")+
      (cause == null ? "" : "caused by: " + cause)
    );
    this.cause = cause;
  }

  public final void printStackTrace() {
    if (this.cause == null) {
      super.printStackTrace();
    } else {
      synchronized(System.err) {
        System.err.println(super.getMessage() + "; nested exception is:");
        this.cause.printStackTrace();
      }
    }
  }

}
