package q.rorbin.fastimagesize;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for FastImageSize (q.rorbin.fastimagesize.FastImageSize 1.0.x): reads an image's width
 * and height from the start of the file over HTTP, without downloading the rest. Knows PNG, GIF
 * and JPEG.
 */
public class FastImageSize {

    private final String url;

    private FastImageSize(String url) {
        this.url = url;
    }

    public static FastImageSize with(String url) {
        return new FastImageSize(url);
    }

    /**
     * Blocks while reading. Returns {width, height}, or {0, 0} when the size cannot be read.
     */
    public int[] get() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            int start = in.readUnsignedShort();
            if (start == 0x8950) {
                // PNG: the rest of the 8-byte signature and the IHDR chunk's length and type come
                // before the width and height.
                in.skipBytes(14);
                return new int[]{in.readInt(), in.readInt()};
            }
            if (start == 0x4749) {
                // "GIF87a" or "GIF89a", then width and height as little-endian 16-bit values.
                in.skipBytes(4);
                int width = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                int height = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                return new int[]{width, height};
            }
            if (start == 0xFFD8) {
                // JPEG: segments are skipped up to a start-of-frame (SOFn, all of FFC0-FFCF but the
                // DHT, JPG and DAC markers), which holds the precision, height and width.
                while (true) {
                    int marker = in.readUnsignedShort();
                    int length = in.readUnsignedShort();
                    if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC) {
                        in.skipBytes(1);
                        int height = in.readUnsignedShort();
                        return new int[]{in.readUnsignedShort(), height};
                    }
                    in.skipBytes(length - 2);
                }
            }
        } catch (IOException e) {
            // Falls through to the zero size.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new int[]{0, 0};
    }
}
