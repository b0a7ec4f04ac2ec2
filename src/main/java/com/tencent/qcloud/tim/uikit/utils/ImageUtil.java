/*
 * Turns bitmaps into stored data, as PNG bytes in memory or as a JPEG written to a given file,
 * both at quality 100.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * 位图转 PNG 字节，needRecycle 为 true 时转换后回收位图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on this output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling only after compress matters because compress still reads the pixels; the
        // bitmap cannot be drawn afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 位图以 JPEG 写入 outFile，返回该文件；写入失败时文件可能为空或不存在
     */
    public static File storeBitmap(File outFile, Bitmap bmp) {
        // try-with-resources closes the stream even when compress or flush throws, and the file is
        // returned either way.
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            TUIKitLog.e(TAG, "storeBitmap failed: " + e.getMessage());
        }
        return outFile;
    }
}
