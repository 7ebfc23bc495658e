/*
 * Refreshes the bundled data off the main thread: it removes any existing data folder, recreates
 * it, copies the zip asset into it and then unpacks that zip in place.
 */
package com.jalrovan.locationservicese.common;

import android.content.Context;
import android.os.AsyncTask;

final class CopyDataTask extends AsyncTask<Void, Void, Void>
{
  final Context context;

  CopyDataTask(Context context)
  {
    this.context = context;
  }

  // Replaces the data folder with a fresh copy unpacked from the assets.
  @Override
  protected final Void doInBackground(Void[] params)
  {
    if (Utils.isDataExist(this.context))
      Utils.deleteDir(Utils.getDataFile(this.context));
    // Must exist before copyAssets runs, because it opens a FileOutputStream inside this folder.
    Utils.getDataFile(this.context).mkdirs();
    Utils.printLog("Utils", "Start copy...");
    // Order matters: unpackData reads the zip file that copyAssets has just written.
    Utils.copyAssets(this.context);
    Utils.unpackData(this.context);
    return null;
  }
}
