/*
 * Returns a blurred copy of a bitmap made with RenderScript's intrinsic blur, leaving the input
 * bitmap untouched.
 */
package com.daldatro.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class ImageBlur {
    /**
     * ScriptIntrinsicBlur accepts a radius above 0 and up to 25 and throws outside that range. The
     * U8_4 element expects four bytes per pixel, such as ARGB_8888.
     */
    public static Bitmap blur(Context context, Bitmap toBlur, int radius) {
        Bitmap res = toBlur.copy(toBlur.getConfig(), true);
        RenderScript rsScript = RenderScript.create(context);

        Allocation in = Allocation.createFromBitmap(rsScript, toBlur, Allocation.MipmapControl.MIPMAP_NONE, 1);
        Allocation out = Allocation.createTyped(rsScript, in.getType());
        ScriptIntrinsicBlur theBlurScript = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
        theBlurScript.setRadius(radius);
        theBlurScript.setInput(in);
        theBlurScript.forEach(out);

        out.copyTo(res);

        // A new RenderScript context is created and destroyed on every call, together with its
        // allocations and script.
        rsScript.destroy();
        in.destroy();
        out.destroy();
        theBlurScript.destroy();

        return res;
    }
}
