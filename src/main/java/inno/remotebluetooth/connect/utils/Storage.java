/*
 * Creates the app's storage folders named in Const when they do not exist: the home folder, its
 * Images subfolder and its Videos subfolder. mkdirs also creates missing parent folders, so the
 * three methods do not depend on each other or on call order.
 */
package inno.remotebluetooth.connect.utils;

import inno.remotebluetooth.connect.cons.Const;

import java.io.File;
import java.io.IOException;

public class Storage {

    public static void verifyDataPath() throws IOException {

        File mPrmFolder = new File(Const.APP_HOME);
        if (!mPrmFolder.exists()) {
            mPrmFolder.mkdirs();
        }
    }

    public static void VerifyImagesPath() throws IOException {
        File mPrmFolder = new File(Const.DIR_DATA_IMAGES);
        if (!mPrmFolder.exists()) {
            mPrmFolder.mkdirs();
        }
    }

    public static void verifyVideoPath() throws IOException {
        File mPrmFolder = new File(Const.DIR_DATA_VEDIOS);
        if (!mPrmFolder.exists()) {
            mPrmFolder.mkdirs();
        }
    }

}
