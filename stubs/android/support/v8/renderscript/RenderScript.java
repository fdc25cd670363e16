// Stand-in for the RenderScript support library's RenderScript context
// (android.support.v8.renderscript). The work is done in Java on the CPU, so the context holds
// nothing.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** No native context to release. */
    public void destroy() {
    }
}
