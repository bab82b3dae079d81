/*
 * Result of a webserver start or restart: whether the server came up, whether throttling was
 * applied, any console text and, optionally, how long it took. The factory methods cover the usual
 * flag combinations, and shortConsoleText and toString format the text for logs.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling;

import com.me.devicemanagement.framework.utility.string.MultiLineString;

/**
 * isStarted, isThrottlingApplied, consoleText,
 */
public class WebserverStartedStatus {
  public final boolean isStarted;
  public final boolean isThrottlingApplied;
  public final String consoleText;
  /**
   * Stays -1 for a status built without a duration, so -1 marks that no timing was recorded.
   */
  public int durationInMs = -1;
  
  public WebserverStartedStatus(boolean isStarted, boolean isThrottlingApplied, String consoleText) {
    this.isStarted = isStarted;
    this.isThrottlingApplied = isThrottlingApplied;
    this.consoleText = consoleText;
  }
  
  public WebserverStartedStatus(boolean isStarted, boolean isThrottlingApplied, String consoleText, int durationInMs) {
	this.isStarted = isStarted;
	this.isThrottlingApplied = isThrottlingApplied;
	this.consoleText = consoleText;
	this.durationInMs = durationInMs;
  }

  /**
   * Webserver did not start
   */
  public static WebserverStartedStatus notStarted() {
    return new WebserverStartedStatus(false, false, null);
  }
  
  /**
   * Webserver did not start with a console text
   */
  public static WebserverStartedStatus notStarted(String reason) {
    return new WebserverStartedStatus(false, false, reason);
  }

  /**
   * Webserver was restarted but Wintre Throttling was not applied
   */
  public static WebserverStartedStatus notThrottled() {
    return new WebserverStartedStatus(true, false, null);
  }

  /**
   * Webserver was started, with or without Wintre Throttling applied
   */
  public static WebserverStartedStatus started(boolean isThrottlingApplied, String consoleText) {
    return new WebserverStartedStatus(true, isThrottlingApplied, consoleText);
  }
  
  /**
   * Webserver was started, with or without Wintre Throttling applied
   */
  public static WebserverStartedStatus started(boolean isThrottlingApplied, String consoleText, long durationInMs) {
    // The long duration is cast to int to fit the field.
    return new WebserverStartedStatus(true, isThrottlingApplied, consoleText, (int)durationInMs);
  }

  /**
   * Returns at most length characters from the start of the text, or null when there is no text;
   * e.g. "abcdef" with 3 gives "abc" and with 10 gives all six characters. A negative length makes
   * substring throw.
   */
  public String shortConsoleText(int length) {
    if (consoleText == null) {
      return null;
    }

    return consoleText.substring(0, Math.min(consoleText.length(), length));
  }

  @Override
  public String toString() {
    // Puts the console text between two marker lines so it stands apart in multi-line log output;
    // with no text, empty entries take those three places.
    return new MultiLineString()
        .add("isStarted : " + isStarted)
        .add("isThrottlingApplied : " + isThrottlingApplied)
        .add((consoleText != null) ? "consoleText:###############" : "")
        .add((consoleText != null) ? consoleText : "")
        .add((consoleText != null) ? "###########################" : "")
        .toString();
  }
}
