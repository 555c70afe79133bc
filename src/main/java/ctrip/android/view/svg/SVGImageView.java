package ctrip.android.view.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/** An ImageView showing an SVG resource (drawn by AndroidSVG), optionally in one paint colour. */
public class SVGImageView extends ImageView {

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the SVG file of the resource; a resource that is no SVG is shown as a drawable. */
    public void setSvgSrc(int resId, Context context) {
        try {
            // A resource that fails to parse throws SVGParseException and falls back to a plain
            // drawable.
            SVG svg = SVG.getFromResource(context.getResources(), resId);
            setImageBitmap(render(svg, context.getResources().getDisplayMetrics().density));
        } catch (SVGParseException e) {
            setImageResource(resId);
        }
    }

    /** Paints every drawn pixel of the image in the colour. */
    public void setSvgPaintColor(int color) {
        // SRC_IN keeps the image's alpha and replaces every colour.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // SVG user units are taken as dp
    private static Bitmap render(SVG svg, float density) {
        float width = svg.getDocumentWidth();
        float height = svg.getDocumentHeight();
        RectF viewBox = svg.getDocumentViewBox();
        // A size of zero or less means the document gives none, so the viewBox size is used.
        if ((width <= 0 || height <= 0) && viewBox != null) {
            width = viewBox.width();
            height = viewBox.height();
        }
        // 24 units at density 3 give 72 px. The minimum of 1 keeps createBitmap from getting a
        // zero size.
        int w = Math.max(1, Math.round(width * density));
        int h = Math.max(1, Math.round(height * density));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Renders into the whole bitmap, scaled to fit.
        svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, w, h));
        return bitmap;
    }
}
