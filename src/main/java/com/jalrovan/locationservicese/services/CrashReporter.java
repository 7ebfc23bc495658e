/*
 * Handles uncaught exceptions on the threads the service installs it on. It prints the trace,
 * appends a report to location_crash.log in external storage and then tells the service about an
 * unknown error. Each report starts with a time banner, then device and firmware fields from
 * Build, the SDK version and the full stack trace.
 */
package com.jalrovan.locationservicese.services;

import android.os.Build;
import android.os.Environment;

import com.jalrovan.locationservicese.Errors;
import com.jalrovan.locationservicese.common.Utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

final class CrashReporter implements Thread.UncaughtExceptionHandler {
    final LocationService service;

    CrashReporter(LocationService serv) {
        this.service = serv;
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable throwable) {
        throwable.printStackTrace();
        try {
            // The writer opens in append mode, so every crash adds to the same file instead of
            // replacing it.
            final PrintWriter writer = new PrintWriter(new FileWriter(Environment.getExternalStorageDirectory() + "/location_crash.log", true));
            writer.append("==========");
            writer.append(Utils.getCurTime());
            writer.append("===========\r\n");
            writer.append("------ Device ------\r\n");
            writer.append("Brand: ");
            writer.append(Build.BRAND);
            writer.append("\r\n");
            writer.append("Device: ");
            writer.append(Build.DEVICE);
            writer.append("\r\n");
            writer.append("Model: ");
            writer.append(Build.MODEL);
            writer.append("\r\n");
            writer.append("Id: ");
            writer.append(Build.ID);
            writer.append("\r\n");
            writer.append("Product: ");
            writer.append(Build.PRODUCT);
            writer.append("\r\n");
            writer.append("----- Firmware -----\r\n");
            writer.append("Release: ");
            writer.append(Build.VERSION.RELEASE);
            writer.append("\r\n");
            writer.append("Incremental: ");
            writer.append(Build.VERSION.INCREMENTAL);
            writer.append("\r\n");
            writer.append("----- LocationSDK -----\r\n");
            writer.append("Version: ").append(LocationService.VERSION);
            writer.append("\r\n\r\n");
            // The trace follows the blank line that ends the header, so each entry reads banner,
            // device fields, blank line, trace.
            throwable.printStackTrace(writer);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent whether or not the file could be written.
        this.service.reportError(Errors.ERR_UNKNOWN);
    }
}
