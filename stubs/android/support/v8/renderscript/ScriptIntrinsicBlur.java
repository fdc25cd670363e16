// Stand-in for the RenderScript support library's ScriptIntrinsicBlur: a Gaussian blur done in
// Java. The kernel reaches radius pixels each way with sigma 0.4 * radius + 0.6, edges are clamped,
// and colours are blurred premultiplied by alpha so transparent pixels do not darken their
// neighbours.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored here, whereas the support library throws unless it is U8 or U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** As in RenderScript, the radius must be above 0 and at most 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            // The library throws its own RSIllegalArgumentException here; this stub throws a plain
            // IllegalArgumentException.
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation in) {
        input = in;
    }

    /** Blurs the input into out, which has the input's size. */
    public void forEach(Allocation out) {
        int width = out.getType().width, height = out.getType().height, n = width * height;
        int reach = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * reach + 1];
        float sum = 0;
        for (int i = -reach; i <= reach; i++) {
            kernel[i + reach] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + reach];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        float[][] channels = new float[4][n];
        for (int i = 0; i < n; i++) {
            int p = input.pixels[i];
            float alpha = p >>> 24;
            channels[0][i] = alpha;
            channels[1][i] = ((p >> 16) & 0xff) * alpha / 255f;
            channels[2][i] = ((p >> 8) & 0xff) * alpha / 255f;
            channels[3][i] = (p & 0xff) * alpha / 255f;
        }
        for (int c = 0; c < 4; c++) {
            channels[c] = pass(pass(channels[c], width, height, kernel, reach, 1, width), height, width, kernel, reach, width, 1);
        }
        for (int i = 0; i < n; i++) {
            float alpha = channels[0][i];
            int a = Math.round(alpha);
            if (a <= 0) {
                out.pixels[i] = 0;
                continue;
            }
            out.pixels[i] = Math.min(a, 255) << 24 | channel(channels[1][i], alpha) << 16
                    | channel(channels[2][i], alpha) << 8 | channel(channels[3][i], alpha);
        }
    }

    public void destroy() {
        input = null;
    }

    /**
     * One 1D pass over lines of `length` pixels each `step` apart; `lines` lines start `lineStep`
     * apart (a row pass: step 1, lineStep width; a column pass: step width, lineStep 1).
     */
    private static float[] pass(float[] in, int length, int lines, float[] kernel, int reach, int step, int lineStep) {
        float[] result = new float[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int x = 0; x < length; x++) {
                float value = 0;
                for (int k = -reach; k <= reach; k++) {
                    int at = Math.min(length - 1, Math.max(0, x + k));
                    value += kernel[k + reach] * in[base + at * step];
                }
                result[base + x * step] = value;
            }
        }
        return result;
    }

    private static int channel(float premultiplied, float alpha) {
        return Math.min(255, Math.max(0, Math.round(premultiplied * 255f / alpha)));
    }
}
