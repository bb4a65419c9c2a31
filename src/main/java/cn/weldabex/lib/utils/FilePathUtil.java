/*
 * Resolves file paths against external storage. getLocalStorageCacheDir builds a cache folder path
 * under the storage root and creates the folder if needed. getFileByPath rewrites paths that begin
 * with /sdcard or /mnt/sdcard onto the device's actual external storage directory, and an emulator
 * is treated as always having storage.
 */
package cn.weldabex.lib.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 文件相关工具类
 * 主要用来配置程序路径
 * 如果业务足够复杂的话，最好定义一个目录来管理
 */
public class FilePathUtil {

    public static String getLocalStorageCacheDir() {
        StringBuilder buffer = new StringBuilder();

        buffer.append(Environment.getExternalStorageDirectory().getPath());
        buffer.append(File.separator);
        buffer.append("SXH");
        buffer.append(File.separator);
        buffer.append("cache");
        buffer.append(File.separator);

        // Returns the path with a trailing separator when the directory exists or was just
        // created, otherwise null.
        File storeDir = getFileByPath(buffer.toString());
        //check对应目录是不是存在，如果不存在则创建，如果创建失败，则返回null
        if (storeDir != null && (storeDir.exists() || storeDir.mkdirs())) {
            return buffer.toString();
        }
        return null;
    }

    //将系统特殊路径转换成实际路径，用于获取文件时候使用
    public static File getFileByPath(String filePath) {
        // Backslashes become forward slashes first, so Windows-style separators still match the
        // prefixes.
        String path = filePath.replaceAll("\\\\", "/");
        File file = null;
        boolean isSdcard = false;
        int subIndex = 0;
        if (path.indexOf("/sdcard") == 0) {
            isSdcard = true;
            // The sub-indexes are the lengths of the /sdcard and /mnt/sdcard prefixes:
            // /sdcard/SXH/a.png keeps /SXH/a.png and resolves it under the storage directory.
            subIndex = 7;
        } else if (path.indexOf("/mnt/sdcard") == 0) {
            isSdcard = true;
            subIndex = 11;
        }
        if (isSdcard) {
            //判断是否存在外存卡
            if (isExistSdcard()) {
                //真实存在外存卡
                File sdCardDir = Environment.getExternalStorageDirectory();
                String fileName = path.substring(subIndex);
                file = new File(sdCardDir, fileName);
            } else if (isEmulator()) {
                //针对android模拟器的特殊处理
                File sdCardDir = Environment.getExternalStorageDirectory();
                String fileName = path.substring(subIndex);
                file = new File(sdCardDir, fileName);
            }
        } else {
            file = new File(path);
        }
        // Null when the path has a storage prefix but no storage is mounted and the device is not
        // an emulator.
        return file;
    }

    //判断是否存在外存
    public static boolean isExistSdcard() {
        if (isEmulator()) {
            //模拟器中不判断是否存在用户外存储
            return true;
        }
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断是否为模拟器
     */
    public static boolean isEmulator() {
        return Build.MODEL.equals("sdk");
    }
}
