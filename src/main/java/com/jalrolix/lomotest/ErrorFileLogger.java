/*
 * Writes the stack trace of a throwable to a fixed file on external storage; FileWriter here
 * truncates, so only the latest error is kept, and a failure while writing is only printed.
 */
package com.jalrolix.lomotest;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class ErrorFileLogger {

  private static final String logFile = "/sdcard/logs_exception.log";

  public static void LogError(Throwable error) {
    File file = new File(logFile);
    FileWriter fw;
    try {
      fw = new FileWriter(file);
      PrintWriter pw = new PrintWriter(fw);
      error.printStackTrace(pw);
      pw.flush();
      pw.close();
      fw.flush();
      fw.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
