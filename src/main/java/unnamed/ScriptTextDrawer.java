/*
 * Draws a text run at the current pen position and then advances x by the run's measured width, so
 * consecutive calls lay text out left to right. When the context allows rendering, it first works
 * out a vertical baseline shift from the style. It then draws with the fill paint, the stroke
 * paint or both, each wrapped by preparePaint and restorePaint. The shift is computed from the
 * paint of the state on top of stateStack.
 */
package unnamed;

import android.graphics.Canvas;

public class ScriptTextDrawer extends TextProcessor {
    public final FontLoader context;
    public float x,y;

    public ScriptTextDrawer(FontLoader context, float x, float y) {
        this.context = context;
        this.x = x;
        this.y = y;
    }

    @Override
    public void processText(String text)
    {
        // Zero means no shift; it stays zero when no shift applies or a percent value fails to
        // parse.
        float scriptShift = 0f;
        Canvas canvas = context.canvas;
        if (context.shouldRender())
        {
            // A shift needs a state on stateStack because percent, sub and super are all computed
            // from that state's fill paint. An empty stack or a null baselineShift leaves the text
            // on the baseline.
            if ((context.state.hasFill || context.state.hasStroke) && context.state.style.baselineShift != null && context.stateStack.size() > 0)
            {
                android.graphics.Paint.FontMetrics pm = null;

                if (context.state.style.baselineShift.length() > 0)
                {
                    if (context.state.style.baselineShift.contains("%"))
                    {
                        try
                        {
                            // The percent length is resolved against the value returned by
                            // getFontMetrics, then negated so that a positive percent moves text
                            // up, since canvas y grows downward.
                            scriptShift = -LengthParser.parseLength(context.state.style.baselineShift, CssUnits.percent).resolve(context, ((RenderState) context.stateStack.peek()).fillPaint.getFontMetrics(pm));
                        }
                        catch (ParseException e)
                        {
                            scriptShift = 0f;
                        }
                    }
                    else
                    {
                        // "sub" moves text down by 0.33 of the same metric value and "super" moves
                        // it up by as much; any other keyword leaves 0.
                        if (context.state.style.baselineShift.equals("sub"))
                            scriptShift = .33f * ((RenderState) context.stateStack.peek()).fillPaint.getFontMetrics(pm);
                        else if (context.state.style.baselineShift.equals("super"))
                            scriptShift = -.33f * ((RenderState) context.stateStack.peek()).fillPaint.getFontMetrics(pm);
                    }
                }
            }
            if (context.state.hasFill)
            {
                context.preparePaint(context.state.fillPaint);
                canvas.drawText(text, x, y+scriptShift, context.state.fillPaint);
                context.restorePaint(context.state.fillPaint);
            }
            if (context.state.hasStroke)
            {
                context.preparePaint(context.state.strokePaint);
                canvas.drawText(text, x, y+scriptShift, context.state.strokePaint);
                context.restorePaint(context.state.strokePaint);
            }
        }
        // x advances by the fill paint's width even when nothing is drawn, so skipped runs still
        // take up their space.
        x += context.state.fillPaint.measureText(text);
    }
}
