// Stand-in for the RenderScript support library's RenderScript context
// (android.support.v8.renderscript); h() is destroy. The work is done in Java on the CPU, so the
// context holds nothing.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** destroy: no native context to release. */
    public void h() {
    }
}
