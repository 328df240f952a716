/*
 * Writes and reads tape lines that record subscription adds and removals. formatAdd emits add,
 * record, symbol, since time and subscription time joined by the separator; formatRemove emits
 * rem, record, symbol and subscription time. parse reverses either form into a TapeData using the
 * same thread-local date pattern, removeLogPrefix keeps the text after the first " - ", and
 * isMatch tests for the add or rem prefix.
 */
package com.fenvetro.toschart.common;

import com.fenvetro.util.DateFormatter;

import java.text.MessageFormat;
import java.text.ParseException;

public class TapeFormatter {
  /**
   * One DateFormatter per thread, created lazily on the first get, so threads never share an
   * instance.
   */
  private static final ThreadLocal<DateFormatter> DATE_FORMATTER = ThreadLocal.withInitial(
      () -> new DateFormatter("yyyyMMdd-HHmmss.SSS"));
  /**
   * Read once at class load from the system property, defaulting to ';'; parse hands it to
   * String.split, which treats it as a regular expression.
   */
  private static final String TAPE_SEPARATOR = System.getProperty("autoclient.tape.separator", ";");
  private static final MessageFormat MESSAGE_ADD_FORMAT = new MessageFormat(
      String.join(TAPE_SEPARATOR, "{0}", "{1}", "{2}", "{3}", "{4}"));
  private static final MessageFormat MESSAGE_REMOVE_FORMAT = new MessageFormat(
      String.join(TAPE_SEPARATOR, "{0}", "{1}", "{2}", "{3}"));
  private static final String LOG_FROM_DATA_SEPARATOR = " - ";

  private TapeFormatter() {
  }

  public static DateFormatter getTapeDateFormatter() {
    return DATE_FORMATTER.get();
  }

  public static String formatAdd(String record, String symbol, long sinceTime, long subscrTime) {
    final DateFormatter dateFormatter = getTapeDateFormatter();
    final String sinceTimeStr = dateFormatter.format(sinceTime);
    final String subscrTimeStr = dateFormatter.format(subscrTime);
    return MESSAGE_ADD_FORMAT.format(new Object[] {"add", record, symbol, sinceTimeStr, subscrTimeStr});
  }

  public static String formatRemove(String record, String symbol, long subscrTime) {
    final String subscrTimeStr = getTapeDateFormatter().format(subscrTime);
    return MESSAGE_REMOVE_FORMAT.format(new Object[] {"rem", record, symbol, subscrTimeStr});
  }

  /**
   * Only the prefix is checked, so any line starting with add or rem matches, even one without
   * separators.
   */
  public static boolean isMatch(String line) {
    return line.startsWith("add") || line.startsWith("rem");
  }

  public static String removeLogPrefix(String line) {
    final int dataBeginIndex = line.indexOf(LOG_FROM_DATA_SEPARATOR) + LOG_FROM_DATA_SEPARATOR.length();
    return line.substring(dataBeginIndex);
  }

  public static TapeData parse(String tapeLine) throws TapeParseException {
    String[] args = tapeLine.split(TAPE_SEPARATOR);
    // A rem line needs at least four fields and an add line five; any extra fields are ignored.
    if (args.length < 4 || ("add".equals(args[0]) && args.length < 5)) {
      throw new TapeParseException("Tape line contains wrong number of elements: " + args.length + " : " + tapeLine);
    }
    boolean add;
    if ("add".equals(args[0])) {
      add = true;
    } else {
      if ("rem".equals(args[0])) {
        add = false;
      } else {
        throw new TapeParseException("Invalid description: " + args[0]);
      }
    }
    int index = 1;
    final String recordName = args[index++];
    final String symbol = args[index++];
    // Stays 0 for rem lines, which carry no since time.
    long sinceTime = 0;
    if (add) {
      try {
        // index advances only after a successful parse, so the subscription time is read from the
        // fifth field for add and from the fourth for rem.
        sinceTime = getTapeDateFormatter().parse(args[index]);
        index++;
      } catch (ParseException e) {
        throw new TapeParseException("Can't parse time: " + args[index], e);
      }
    }
    long time;
    try {
      time = getTapeDateFormatter().parse(args[index]);
    } catch (ParseException e) {
      throw new TapeParseException("Can't parse time: " + args[index], e);
    }
    return new TapeData(recordName, symbol, sinceTime, time, add);
  }

  public static class TapeData {
    public final String record;
    public final String symbol;
    public final long sinceTime;
    public final long subscrTime;
    public final boolean add;

    public TapeData(String record, String symbol, long sinceTime, long subscrTime, boolean add) {
      this.record = record;
      this.symbol = symbol;
      this.sinceTime = sinceTime;
      this.subscrTime = subscrTime;
      this.add = add;
    }

  }

  public static class TapeParseException extends Exception {
    private static final long serialVersionUID = 5543765825051321542L;

    public TapeParseException(final String message, final Throwable cause) {
      super(message, cause);
    }

    public TapeParseException(String message) {
      super(message);
    }

  }

}
