/*
 * Builds 640×480 8-bit luminance frames, one byte per pixel in row order, for the decoder tests. A
 * frame starts white (255) and gets black (0) pixels either from ZXing barcode matrices placed
 * left to right, each centred vertically, or from an image file scaled down onto the white. The
 * barcode matrices come from code(), so the usual path is code() into frame().
 */
package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * 8-bit luminance frames for the decoder tests: white, with barcodes drawn side by side.
 */
public final class Frames {
  public static final int WIDTH = 640;
  public static final int HEIGHT = 480;

  /**
   * QR codes are asked for at 200×200 and every other format at 280×120. A text the format cannot
   * encode raises IllegalArgumentException, so a test fails at once instead of handling a checked
   * exception.
   */
  public static BitMatrix code(BarcodeFormat format, String text) {
    try {
      return format == BarcodeFormat.QR_CODE ? new MultiFormatWriter().encode(text, format, 200, 200)
          : new MultiFormatWriter().encode(text, format, 280, 120);
    } catch (WriterException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** The image in the file, scaled to fit a frame and centred on white. */
  public static byte[] fromImage(String path) throws IOException {
    BufferedImage image = ImageIO.read(new File(path));
    // The scale is capped at 1, so images are only ever shrunk. A 1280×960 image gets scale 0.5
    // and fills the frame at (0,0); a 320×240 image keeps scale 1 and is drawn at (160,120).
    double scale = Math.min(1.0, Math.min((double) WIDTH / image.getWidth(), (double) HEIGHT / image.getHeight()));
    int width = (int) (image.getWidth() * scale);
    int height = (int) (image.getHeight() * scale);
    BufferedImage gray = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
    Graphics2D graphics = gray.createGraphics();
    graphics.setColor(Color.WHITE);
    graphics.fillRect(0, 0, WIDTH, HEIGHT);
    graphics.drawImage(image, (WIDTH - width) / 2, (HEIGHT - height) / 2, width, height, null);
    graphics.dispose();
    // This returns the gray image's own pixel array, WIDTH×HEIGHT bytes in row order, the same
    // layout that frame() builds.
    return ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
  }

  /**
   * With no codes it returns a blank white frame. The codes must fit across WIDTH: two 280-wide
   * codes end at x 600, but a code running past the right edge would spill into the next row.
   */
  public static byte[] frame(BitMatrix... codes) {
    byte[] frame = new byte[WIDTH * HEIGHT];
    Arrays.fill(frame, (byte) 255);
    int left = 20;
    for (BitMatrix code : codes) {
      // Vertical centring: a 120-high code starts at row (480−120)/2 = 180.
      int top = (HEIGHT - code.getHeight()) / 2;
      for (int y = 0; y < code.getHeight(); y++) {
        for (int x = 0; x < code.getWidth(); x++) {
          if (code.get(x, y)) {
            frame[(top + y) * WIDTH + left + x] = 0;
          }
        }
      }
      // Each next code starts 20 pixels after the previous one, so two 280-wide codes sit at x 20
      // and x 320.
      left += code.getWidth() + 20;
    }
    return frame;
  }
}
