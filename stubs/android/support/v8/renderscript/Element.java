// Stand-in for the RenderScript support library's Element; U8_4, one ARGB pixel, is the only
// element the stand-in's scripts work on.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
