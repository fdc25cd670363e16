package com.daldatro.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class ImageBlur {
    public static Bitmap blur(Context context, Bitmap toBlur, int radius) {
        // This mutable copy receives the output; toBlur is left unchanged and the caller owns the
        // returned bitmap.
        Bitmap res = toBlur.copy(toBlur.getConfig(), true);
        RenderScript rsScript = RenderScript.create(context);

        Allocation in = Allocation.createFromBitmap(rsScript, toBlur, Allocation.MipmapControl.MIPMAP_NONE, 1);
        Allocation out = Allocation.a(rsScript, in.a());
        ScriptIntrinsicBlur theBlurScript = ScriptIntrinsicBlur.create(rsScript, Element.g(rsScript));
        // ScriptIntrinsicBlur accepts radii above 0 up to 25; other values throw.
        theBlurScript.setRadius(radius);
        theBlurScript.b(in);
        theBlurScript.c(out);

        out.a(res);

        rsScript.h();
        in.b();
        out.b();
        theBlurScript.b();

        return res;
    }
}
