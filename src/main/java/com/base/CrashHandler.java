/*
 * Writes each uncaught exception to a timestamped file under /sdcard/bridege/crashlog/, with the
 * device model and Android release on the first line and the stack trace below. It then passes the
 * exception on to the handler that was the default when init ran. The single instance comes from
 * getInstance, and init must be called before any crash for that hand-off to happen.
 */
package com.base;

import android.content.Context;
import android.os.Build;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理：把异常写入 /sdcard/bridege/crashlog/ 下的日志文件，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Stores whatever handler is the default at this moment; if init is never called this
        // stays null and uncaughtException only writes the file.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The timestamp has one-second resolution, so two crashes in the same second produce the
        // same file name and the second one overwrites the first.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        try {
            PrintWriter writer = new PrintWriter(new FileWriter("/sdcard/bridege/crashlog/crash-" + time + ".log"));
            writer.println(Build.MODEL + " " + Build.VERSION.RELEASE);
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            // A failed write is only printed, so the exception still reaches the default handler
            // below.
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
