// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif; its native decoder
// can't load here): shows the first frame of the GIF, decoded with BitmapFactory, and keeps the
// play state that start()/stop() set.
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean playing = true;

    /**
     * Decodes the GIF that the descriptor points at (e.g. an uncompressed asset). The descriptor
     * stays the caller's: it is read, not closed.
     */
    public GifDrawable(AssetFileDescriptor afd) throws IOException {
        super((Resources) null, decode(read(afd)));
    }

    /** Decodes a GIF stored as a drawable or raw resource. */
    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decode(res.openRawResource(id)));
    }

    private static InputStream read(AssetFileDescriptor afd) throws IOException {
        FileInputStream in = new FileInputStream(afd.getFileDescriptor());
        FileChannel channel = in.getChannel();
        channel.position(afd.getStartOffset());
        long length = afd.getDeclaredLength();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long left = length < 0 ? Long.MAX_VALUE : length;
        while (left > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0) {
                break;
            }
            bytes.write(buffer, 0, n);
            left -= n;
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private static Bitmap decode(InputStream in) throws IOException {
        try {
            Bitmap first = BitmapFactory.decodeStream(in);
            if (first == null) {
                throw new IOException("not a decodable image");
            }
            return first;
        } finally {
            in.close();
        }
    }

    @Override
    public void start() {
        playing = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    /**
     * Called by the app right after start() with 1 (view/guide/GuideView2/3). The callers show no
     * more of its meaning; a single still frame has no state it could change.
     */
    public void a(int value) {
        invalidateSelf();
    }

    /**
     * Called by the app after start() and a(1) (view/guide/GuideView2/3); like a(int) it only
     * redraws the frame.
     */
    public void b() {
        invalidateSelf();
    }
}
