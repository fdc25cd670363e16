// Stand-in for the RenderScript support library's Element; g(RenderScript) is U8_4, one ARGB pixel,
// the only element the stand-in's scripts work on.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    /** U8_4 */
    public static Element g(RenderScript rs) {
        return new Element();
    }
}
