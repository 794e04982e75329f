/*
 * Static helpers that share no state: fetching a Bitmap over HTTP, re-encoding a Bitmap as JPEG
 * until it fits a size limit, building a Handler for a Looper, and producing a SHA-1 signature and
 * a nonce string. Each method works only from its arguments, the clock or a random source, so they
 * can be called in any order.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public abstract class AppUtils {
    /**
     * Returns null instead of throwing when the request fails, the response code is anything other
     * than 200, or any Exception occurs. A body that BitmapFactory cannot decode also gives null.
     * The connection is disconnected on every exit path, including an Error thrown through the
     * outer catch.
     */
    public static final Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap;
        HttpURLConnection connection = null;
        try {
            try {
                URLConnection connection2 = new URL(imageUrl).openConnection();
                connection2.getClass();
                connection = (HttpURLConnection) connection2;
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setInstanceFollowRedirects(true);
                connection.connect();
                if (connection.getResponseCode() != 200) {
                    connection.disconnect();
                    return null;
                }
                InputStream inputStream = connection.getInputStream();
                try {
                    // The stream goes to mve.b on both paths; when decoding throws, the failure is
                    // passed along with it.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th0) {
                        mve.b(inputStream, th);
                        throw th0;
                    }
                }
                mve.b(inputStream, null);
            } catch (Exception e) {
                e.printStackTrace();
                if (connection != null) {
                    connection.disconnect();
                }
                return null;
            }
        } catch (Throwable th1) {
            if (connection != null) {
                connection.disconnect();
            }
            throw th1;
        }
        connection.disconnect();
        return bitmap;
    }

    /**
     * maxBytes is compared with the output size in whole kilobytes, using integer division, so a
     * limit of 100 accepts up to 103,423 bytes. Quality drops by 8 from 100 (100, 92, ..., 12, 4),
     * which makes thirteen encodes. After quality 4 fails, the bitmap is scaled to 70% on each
     * side and the search restarts at 100 on the smaller image, for example 1000x800 becomes
     * 700x560.
     */
    public static byte[] compressBitmap(int maxBytes, Bitmap bitmap) {
        bitmap.getClass();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Bitmap.CompressFormat jpeg = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        bitmap.compress(jpeg, 100, output);
        while (true) {
            int i = output.toByteArray().length / 1024;
            if (i <= maxBytes) {
                byte[] bytes = output.toByteArray();
                bytes.getClass();
                return bytes;
            }
            output.reset();
            if (quality > 10) {
                quality -= 8;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.7f), (int) (bitmap.getHeight() * 0.7f), true);
                return compressBitmap(maxBytes, bitmap);
            }
        }
    }

    /**
     * On API 28 and above the result comes from xs.b. Below that, the hidden three-argument
     * constructor is called by reflection with a null callback and true for the boolean argument.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return xs.b(looper);
        }
        try {
            Class<Handler> clazz = Handler.class;
            return clazz.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(new Object[]{looper, null, true});
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            CursorUtils.k(cause);
            return null;
        }
    }

    /**
     * Hashes "appid=…&noncestr=…&sdk_ticket=…&timestamp=…" with SHA-1 into 40 lowercase hex
     * digits. Changing the key names or their order changes the signature.
     */
    public static String sha1Signature(String appId, String nonceStr, String sdkTicket, String timestamp) throws IOException, NoSuchAlgorithmException {
        appId.getClass();
        timestamp.getClass();
        StringBuilder signatureBase = new StringBuilder("appid=");
        signatureBase.append(appId);
        signatureBase.append("&noncestr=");
        StringBuilderHelper.s(signatureBase, nonceStr, "&sdk_ticket=", sdkTicket, "&timestamp=");
        String string = signatureBase.append(timestamp).toString();
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] bytes = string.getBytes(zk1.a);
        bytes.getClass();
        byte[] hashBytes = digest.digest(bytes);
        hashBytes.getClass();
        StringBuilder result = new StringBuilder();
        result.append((CharSequence) "");
        int i = 0;
        for (byte b : hashBytes) {
            i++;
            if (i > 1) {
                result.append((CharSequence) "");
            }
            // %02x prints each byte as two lowercase digits and treats the sign bit as unsigned:
            // 10 becomes 0a and -1 becomes ff.
            result.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        result.append((CharSequence) "");
        String rad = result.toString();
        return rad;
    }

    // Hex of the current epoch seconds followed by 16 random hex digits.
    public static String createNonce() {
        // The seconds are narrowed to int and written in hex with no padding, for example 255
        // seconds gives ff, so the total nonce length can vary.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        fue.a(16);
        String timestampHex = Integer.toString(timestamp, 16);
        timestampHex.getClass();
        StringBuilder hex = new StringBuilder();
        // Each of the 16 rounds draws a value from 0 to 15 and appends its single hex digit, so
        // this part is always 16 characters long.
        for (int i = 0; i < 16; i++) {
            un5 range = new un5(0, 15, 1);
            q89 random = r89.a;
            int val = 0;
            try {
                q89 defaultRandom = r89.a;
                if (!range.isEmpty()) {
                    if (range.b < Integer.MAX_VALUE) {
                        val = r89.b.c(range.a, range.b + 1);
                    } else if (range.a > Integer.MIN_VALUE) {
                        val = r89.b.c(range.a - 1, range.b) + 1;
                    } else {
                        val = r89.b.b();
                    }
                } else {
                    CursorUtils.i(range, "Cannot get random in empty range: ");
                }
            } catch (IllegalArgumentException e) {
                gj9.t(e.getMessage());
                return null;
            }
            fue.a(16);
            String digit = Integer.toString(val, 16);
            digit.getClass();
            hex.append(digit);
        }
        return timestampHex.concat(hex.toString());
    }
}
