// Stand-in for the decoder's native library (the maker's binary is not to be had): the calls
// CortexDecoderLibrary makes, with the decoding done in Java by ZXing. It honours the symbology
// enable and minimum-length properties that Symbologies sets and answers with the symbology ids
// that Utilities.typeFromLibDef maps back. Nothing is licensed here: CRD_ActivateLicense refuses
// every key.
package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One decoder (handle 1) whose properties, frame and results are kept in static fields, shared by
 * the instance calls and the static multi-code calls. Property 0 is the 8-bit luminance frame, 1
 * its width, 2 its height, 3 its row stride, 35 the number of codes to decode, 306 to 309 the
 * region of interest. A result has its corners (400), symbology id (402), length (403), bytes
 * (404), decode time (411) and type (420: 101 for a configuration or license code).
 */
public class NativeLib {
  private static final int FRAME = 0;
  private static final int WIDTH = 1;
  private static final int HEIGHT = 2;
  private static final int STRIDE = 3;
  private static final int DECODE_LIMIT = 35;
  private static final int ROI_LEFT = 306;
  private static final int ROI_TOP = 307;
  private static final int ROI_WIDTH = 308;
  private static final int ROI_HEIGHT = 309;
  private static final int VERSION_LENGTH = 398;
  private static final int VERSION = 399;
  private static final int CORNERS = 400;
  private static final int SYMBOLOGY = 402;
  private static final int LENGTH = 403;
  private static final int DATA = 404;
  private static final int TIME = 411;
  private static final int TYPE = 420;
  private static final byte[] VERSION_BYTES = "ZXing 3.5".getBytes(StandardCharsets.US_ASCII);

  /** Each format with its enable property, its minimum-length property (0: none) and its id. */
  private static final Object[][] FORMATS = {
      {BarcodeFormat.DATA_MATRIX, 101, 0, 2},
      {BarcodeFormat.QR_CODE, 102, 0, 4},
      {BarcodeFormat.AZTEC, 103, 0, 8},
      {BarcodeFormat.MAXICODE, 104, 0, 16},
      {BarcodeFormat.PDF_417, 105, 0, 32},
      {BarcodeFormat.CODE_128, 110, 502, 8192},
      {BarcodeFormat.CODE_39, 111, 500, 1024},
      {BarcodeFormat.CODE_93, 112, 503, 16384},
      {BarcodeFormat.ITF, 113, 204, 2048},
      {BarcodeFormat.CODABAR, 114, 501, 4096},
      {BarcodeFormat.UPC_A, 115, 0, 32768},
      {BarcodeFormat.UPC_E, 116, 0, 65536},
      {BarcodeFormat.EAN_13, 117, 0, 131072},
      {BarcodeFormat.EAN_8, 118, 0, 262144},
      {BarcodeFormat.RSS_14, 119, 0, 524288},
      {BarcodeFormat.RSS_EXPANDED, 122, 0, 4194304},
  };

  private static final Map<Integer, Integer> properties = new HashMap<>();
  private static final List<Result> results = new ArrayList<>();
  private static final List<Integer> resultTimes = new ArrayList<>();
  private static byte[] frame = new byte[0];
  private static int multiLimit;
  private static int totalTime;

  public void loadNativeDecoderLibrary() {
  }

  public int CRD_Create() {
    return 1;
  }

  public int CRD_Destroy(int handle) {
    synchronized (NativeLib.class) {
      properties.clear();
      results.clear();
      resultTimes.clear();
      frame = new byte[0];
      return 0;
    }
  }

  public int CRD_InitVerifier(int handle, int width, int height, int gridInitSize, int gridWarkSize) {
    return 0;
  }

  public int CRD_FreeVerifier(int handle) {
    return 0;
  }

  public int CRD_Set(int handle, int property, int value) {
    synchronized (NativeLib.class) {
      properties.put(property, value);
      return 0;
    }
  }

  /** Property 0 takes a copy of the frame; other byte properties are accepted and not used. */
  public int CRD_SetBuffer(int handle, int property, ByteBuffer buffer) {
    synchronized (NativeLib.class) {
      if (property == FRAME) {
        ByteBuffer copy = buffer.duplicate();
        copy.rewind();
        frame = new byte[copy.remaining()];
        copy.get(frame);
      }
      return 0;
    }
  }

  /** The length of the version string, the total time of the last decode, or a set property. */
  public int CRD_Get(int handle, int property, int index) {
    synchronized (NativeLib.class) {
      if (property == VERSION_LENGTH) {
        return VERSION_BYTES.length;
      }
      if (property == TIME) {
        return totalTime;
      }
      return property(property);
    }
  }

  /** The version string's bytes; this decoder holds no other byte properties. */
  public byte[] CRD_Get2(int handle, int property, int length) {
    return Arrays.copyOf(property == VERSION ? VERSION_BYTES : new byte[0], length);
  }

  /** There is no license to be had: every key is refused (-1, no activation code of the library). */
  public int CRD_ActivateLicense(int handle, String licenseKey, String customerId) {
    return -1;
  }

  public static synchronized int CRD_InitMulti(int handle, int count) {
    multiLimit = count;
    return 0;
  }

  /**
   * Decodes the frame: up to multiSymbology codes (at most the count given to CRD_InitMulti),
   * or, when it is 0, as many as property 35 asks for. Returns the number of results.
   */
  public static synchronized int CRD_DecodeMulti(int handle, int multiSymbology) {
    long start = System.currentTimeMillis();
    results.clear();
    resultTimes.clear();
    int wanted = multiSymbology > 0 ? Math.min(multiSymbology, Math.max(multiLimit, 1)) : Math.max(property(DECODE_LIMIT), 1);
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    List<BarcodeFormat> formats = new ArrayList<>();
    for (Object[] format : FORMATS) {
      if (property((Integer) format[1]) != 0) {
        formats.add((BarcodeFormat) format[0]);
      }
    }
    hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    if (!formats.isEmpty() && frame.length >= property(STRIDE) * property(HEIGHT)) {
      MultiFormatReader reader = new MultiFormatReader();
      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(region()));
      try {
        Result[] found = wanted > 1 ? new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)
            : new Result[] {reader.decode(bitmap, hints)};
        for (Result result : found) {
          if (results.size() < wanted && result.getText().length() >= property(minimumLengthProperty(result))) {
            results.add(result);
            resultTimes.add((int) (System.currentTimeMillis() - start));
          }
        }
      } catch (NotFoundException e) {
        // no code in this frame
      }
    }
    totalTime = (int) (System.currentTimeMillis() - start);
    return results.size();
  }

  /** Length, symbology id, decode time or type of result index. */
  public static synchronized int CRD_GetMulti(int property, int index) {
    Result result = results.get(index);
    switch (property) {
      case LENGTH:
        return bytes(result).length;
      case SYMBOLOGY:
        return (Integer) format(result)[3];
      case TIME:
        return resultTimes.get(index);
      case TYPE:
        return isConfigurationCode(result.getText()) ? 101 : 0;
      default:
        return 0;
    }
  }

  /** The bytes or the corners (x and y of four points, each int least significant byte first). */
  public static synchronized byte[] CRD_GetMulti2(int property, int length, int index) {
    Result result = results.get(index);
    if (property == DATA) {
      return Arrays.copyOf(bytes(result), length);
    }
    if (property != CORNERS) {
      return new byte[length];
    }
    ByteBuffer corners = ByteBuffer.allocate(Math.max(length, 32)).order(ByteOrder.LITTLE_ENDIAN);
    for (int corner : corners(result)) {
      corners.putInt(corner);
    }
    return Arrays.copyOf(corners.array(), length);
  }

  private static int property(int property) {
    Integer value = properties.get(property);
    return value == null ? 0 : value;
  }

  /** The frame, cropped to the region of interest when one is set. */
  private static PlanarYUVLuminanceSource region() {
    int width = property(WIDTH);
    int height = property(HEIGHT);
    if (property(ROI_WIDTH) > 0 && property(ROI_HEIGHT) > 0) {
      return new PlanarYUVLuminanceSource(frame, property(STRIDE), height, property(ROI_LEFT), property(ROI_TOP),
          Math.min(property(ROI_WIDTH), width - property(ROI_LEFT)), Math.min(property(ROI_HEIGHT), height - property(ROI_TOP)), false);
    }
    return new PlanarYUVLuminanceSource(frame, property(STRIDE), height, 0, 0, width, height, false);
  }

  private static Object[] format(Result result) {
    for (Object[] format : FORMATS) {
      if (format[0] == result.getBarcodeFormat()) {
        return format;
      }
    }
    throw new IllegalStateException("format not enabled: " + result.getBarcodeFormat());
  }

  private static int minimumLengthProperty(Result result) {
    return (Integer) format(result)[2];
  }

  private static byte[] bytes(Result result) {
    return result.getText().getBytes(StandardCharsets.UTF_8);
  }

  /** A configuration code holds '#'-separated entries between its 4-character prefix and 2-character suffix. */
  private static boolean isConfigurationCode(String text) {
    return text.length() >= 6 && (text.contains("CDSDKLIC\"") || text.charAt(4) == '#' && text.charAt(text.length() - 3) == '#');
  }

  /**
   * Four corners in frame coordinates. A linear code gives the two ends of its scan line, which
   * are widened into a band; of a matrix code's points the first three are corners.
   */
  private static int[] corners(Result result) {
    ResultPoint[] points = result.getResultPoints();
    float left = property(ROI_WIDTH) > 0 ? property(ROI_LEFT) : 0;
    float top = property(ROI_HEIGHT) > 0 ? property(ROI_TOP) : 0;
    float[] xy;
    if (points.length == 2) {
      float band = Math.max(3, Math.abs(points[1].getX() - points[0].getX()) / 16);
      xy = new float[] {points[0].getX(), points[0].getY() - band, points[1].getX(), points[1].getY() - band,
          points[1].getX(), points[1].getY() + band, points[0].getX(), points[0].getY() + band};
    } else {
      xy = new float[8];
      for (int i = 0; i < 3; i++) {
        xy[2 * i] = points[i].getX();
        xy[2 * i + 1] = points[i].getY();
      }
      // A QR code's fourth point is an alignment pattern, not a corner.
      ResultPoint fourth = points.length > 3 && result.getBarcodeFormat() != BarcodeFormat.QR_CODE ? points[3]
          : new ResultPoint(points[0].getX() + points[2].getX() - points[1].getX(), points[0].getY() + points[2].getY() - points[1].getY());
      xy[6] = fourth.getX();
      xy[7] = fourth.getY();
    }
    int[] corners = new int[8];
    for (int i = 0; i < 8; i++) {
      corners[i] = Math.round(xy[i] + (i % 2 == 0 ? left : top));
    }
    return corners;
  }
}
