/*
 * Encodes text as a QR code bitmap with ZXing and writes it to a file as a PNG, returning false on
 * bad input or failure.
 */
package com.aldemex.general.QR;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public final class QRCodeUtil {

    private QRCodeUtil() {
    }

    /**
     * 生成 width x height 的二维码并以 PNG 保存到 filePath
     *
     * @return 是否保存成功
     */
    public static boolean createQRCodeSaveFile(String content, int width, int height, String filePath) {
        // Null or empty content and non-positive sizes are rejected up front, before any file is
        // opened.
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return false;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text such as Chinese encode correctly. A margin of 1 keeps the
        // quiet zone around the code narrow.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // try-with-resources closes the stream on every path, including when encoding throws.
        try (OutputStream out = new FileOutputStream(filePath)) {
            Bitmap bitmap = new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, width, height, hints);
            // PNG is lossless, so Android ignores the quality of 100. The result is compress's own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
