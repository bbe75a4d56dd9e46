/*
 * Writes each caught throwable to the error log, with the tag ErrorLogger and its stack trace.
 */
package com.wellaren.common;

import android.util.Log;

/**
 * Logs errors that the app catches and goes on from.
 */
public final class ErrorLogger {
	public static void log(Throwable throwable) {
		Log.e("ErrorLogger", String.valueOf(throwable), throwable);
	}
}
