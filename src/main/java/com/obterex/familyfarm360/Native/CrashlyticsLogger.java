/*
 * Forwards plain log lines, tagged log lines with a priority, and string key-value pairs to
 * Crashlytics so they appear in crash reports.
 */
package com.obterex.familyfarm360.Native;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsLogger {

	public static void  logDebugMsgWithTag(int priority,String tag,String data){
		Crashlytics.log(priority,tag,data);
	}

	public static void  logDebugMsg(String data){
		Crashlytics.log(data);

	}

	public static void  recordKey(String key,String value){
		Crashlytics.setString(key, value);

	}
}
