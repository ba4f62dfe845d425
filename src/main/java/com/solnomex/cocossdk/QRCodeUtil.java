package com.solnomex.cocossdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps (ZXing) and the share poster: the invite art with the sharer's avatar, name, gift
 * text and the QR code drawn on it. Poster places are given in the 750x1334 design space of the art.
 */
public class QRCodeUtil {

    /**
     * character_set, error_correction_level ("L", "M", "Q", "H") and margin are ZXing hints, given
     * as text. Returns null for empty content or when encoding fails.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set, String error_correction_level, String margin, int color_black, int color_white) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, character_set);
        hints.put(EncodeHintType.ERROR_CORRECTION, error_correction_level);
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = bitMatrix.get(x, y) ? color_black : color_white;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the avatar (top left), the name and "shared_content ×count" beside it, the pintu number
     * below them, and the QR code centred near the bottom, on a copy of the poster.
     */
    public static Bitmap CompositeBitmap(Bitmap pic, Bitmap qrcode, Bitmap thumb, String username, int count, String shared_pintu, String shared_content) {
        Bitmap poster = pic.copy(Bitmap.Config.ARGB_8888, true);
        int w = poster.getWidth();
        int h = poster.getHeight();
        float sx = w / 750f;
        float sy = h / 1334f;
        Canvas canvas = new Canvas(poster);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (thumb != null) {
            canvas.drawBitmap(thumb, 40 * sx, 40 * sy, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(32 * sx);
        canvas.drawText(username, 190 * sx, 90 * sy, paint);
        paint.setTextSize(28 * sx);
        canvas.drawText(shared_content + " ×" + count, 190 * sx, 140 * sy, paint);
        canvas.drawText("No." + shared_pintu, 190 * sx, 185 * sy, paint);
        if (qrcode != null) {
            canvas.drawBitmap(qrcode, (w - qrcode.getWidth()) / 2f, h - qrcode.getHeight() - 60 * sy, paint);
        }
        return poster;
    }
}
