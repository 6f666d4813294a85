/* Stand-in for the EaseMob chat SDK 2.x's PathUtil: the folder the chat keeps its pictures in. */
package com.easemob.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getImagePath() {
        File path = new File(Environment.getExternalStorageDirectory(), "easemob/image");
        path.mkdirs();
        return path;
    }
}
