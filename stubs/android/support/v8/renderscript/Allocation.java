// Stand-in for the RenderScript support library's Allocation: a 2D buffer of ARGB pixels.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public enum MipmapControl {
        MIPMAP_NONE
    }

    private final Type type;
    int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.width * type.height];
    }

    /**
     * The mipmap control and usage flags are ignored here, whereas the support library sets up the
     * allocation by them.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /** The bitmap must be mutable and of the allocation's size. */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    public void destroy() {
        pixels = null;
    }
}
