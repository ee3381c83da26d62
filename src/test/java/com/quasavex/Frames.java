package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

/**
 * 8-bit luminance frames for the decoder tests: white, with barcodes drawn side by side.
 */
public final class Frames {
  public static final int WIDTH = 640;
  public static final int HEIGHT = 480;

  public static BitMatrix code(BarcodeFormat format, String text) {
    try {
      return format == BarcodeFormat.QR_CODE ? new MultiFormatWriter().encode(text, format, 200, 200)
          : new MultiFormatWriter().encode(text, format, 280, 120);
    } catch (WriterException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static byte[] frame(BitMatrix... codes) {
    byte[] frame = new byte[WIDTH * HEIGHT];
    Arrays.fill(frame, (byte) 255);
    int left = 20;
    for (BitMatrix code : codes) {
      int top = (HEIGHT - code.getHeight()) / 2;
      for (int y = 0; y < code.getHeight(); y++) {
        for (int x = 0; x < code.getWidth(); x++) {
          if (code.get(x, y)) {
            frame[(top + y) * WIDTH + left + x] = 0;
          }
        }
      }
      left += code.getWidth() + 20;
    }
    return frame;
  }
}
