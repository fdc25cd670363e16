// Stand-in for the RenderScript support library's Allocation: a 2D buffer of ARGB pixels, under the
// names the app calls it: a(RenderScript,Type) createTyped, a() getType, a(Bitmap) copyTo,
// b() destroy.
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

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    /** createTyped */
    public static Allocation a(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    /** getType */
    public Type a() {
        return type;
    }

    /** copyTo: the bitmap must be mutable and of the allocation's size. */
    public void a(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    /** destroy */
    public void b() {
        pixels = null;
    }
}
