/*
 * Lays out one step of a ChordPro-style song, chosen by the step number, onto a paged surface with
 * columns. run reads and changes state held on the shared ChordProLayoutEngine: the cursor
 * position, page flags, recorded chorus lines, pending bitmap lines and the chord-diagram map.
 * Several steps push new directive lines back into the source with addPendingLine, so that a
 * chorus can be laid out again or a grid split across columns. Some steps work in pairs through
 * shared fields: step 12 saves paint state and step 13 restores it, step 0 sets settingsFlag and
 * step 12 reads it, and steps 3, 18 and the default branch store requests that steps 4, 19 and 1
 * use.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import com.caverock.androidsvg.SVG;

/**
 * Runs one layout step against the shared renderer state and is selected by step. Each branch
 * reads the renderer and writes back to it. A branch that needs more input sets status 1 with
 * nextLine taken as the song's next line. A branch that has to stop sets status 2, with nextLine holding
 * the line to resume from, or null.
 */
public final class RenderStepTask implements Runnable {

    /**
     * Chooses the branch of run; it is fixed when the task is built.
     */
    public final int step;

    /**
     * Shared layout engine. Every branch reads its inputs from this engine and reports back by
     * setting its nextLine and status fields.
     */
    public final ChordProLayoutEngine renderer;

    public RenderStepTask(ChordProLayoutEngine renderer, int step) {
        this.step = step;
        this.renderer = renderer;
    }

    // Runs the layout step selected by step.
    @Override
    public final void run() {
        // These three values are read once before the switch, so a branch works with the directive
        // and line that were current when run began.
        GraphRenderer graphic = renderer.settings;
        Directive directive = renderer.currentDirective;
        TextLine line = renderer.currentLine2;
        switch (step) {
            // Queues a whole chorus again as pending source lines: an opening {soc} line, each
            // recorded chorus line passed through formatChordLine in recorded order, then {eoc}.
            case 0:
                // Step 12 checks this flag: when it is set, step 12 clears it and keeps songLabel
                // as it is, instead of overwriting it with the label of the chorus queued here.
                renderer.page.settingsFlag = true;
                // A non-empty value takes its label from the directive's label argument. With an
                // empty value, the last stored song label is used. If there is no stored label
                // either, a bare {soc} is queued.
                if (renderer.currentDirective.value.length() > 0) {
                    TextLine titleLabel = renderer.currentDirective.label("label");
                    if (titleLabel != null) {
                        // The label is copied before text is prepended and appended, so the
                        // directive's own label line is not edited in place.
                        TextLine titleCopy = new TextLine(titleLabel);
                        titleCopy.prependText("{soc: label=\"");
                        titleCopy.appendText("\"}");
                        titleCopy.finish();
                        renderer.source.addPendingLine(titleCopy, true);
                    }
                } else if (renderer.page.songLabel.length() > 0) {
                    renderer.source.addPendingLine(new TextLine("{soc: label=\"" + renderer.page.songLabel + "\"}", renderer.settings.strokeWidth), true);
                } else {
                    renderer.source.addPendingLine(new TextLine("{soc}", renderer.settings.strokeWidth), true);
                }
                for (Object chordLine : renderer.page.recordedLines) {
                    renderer.source.addPendingLine(renderer.formatChordLine((TextLine) chordLine, true), true);
                }
                renderer.source.addPendingLine(new TextLine("{eoc}", renderer.settings.strokeWidth), true);
                // Hands the caller the next source line with status 1 so layout goes on.
                renderer.nextLine = renderer.nextLine(renderer.document);
                renderer.status = 1;
                break;
            // Renders the SVG text collected in pendingBitmapLines to a bitmap and places it using
            // the image request stored by the default branch.
            case 1:
                renderer.page.bitmapPending = false;
                // With nothing pending, neither nextLine nor status is touched.
                if (renderer.page.pendingBitmapLines.size() > 0) {
                    try {
                        Context context = (Context) renderer.host.contextRef.get();
                        // The pending lines are joined with newlines into one SVG document and
                        // parsed from its bytes.
                        String svgText = AppUtils.joinStrings("\n", renderer.page.pendingBitmapLines);
                        SVG svg = SVG.getFromInputStream(new ByteArrayInputStream(svgText.getBytes()));
                        renderer.page.pendingBitmapLines.clear();
                        if (svg != null) {
                            // A document size of -1 counts as unspecified. A set size is
                            // multiplied by strokeWidth and rounded up, and an unset size falls
                            // back to 816 by 1056 before scaling. For example, a width of 200 with
                            // strokeWidth 2.5 gives 500, and an unset width gives ceil(2040) =
                            // 2040.
                            int svgWidth = svg.getDocumentWidth() != -1 ? (int)Math.ceil(svg.getDocumentWidth() * graphic.strokeWidth) : (int)Math.ceil(graphic.strokeWidth * 816);
                            int svgHeight = svg.getDocumentHeight() != -1 ? (int)Math.ceil(svg.getDocumentHeight() * graphic.strokeWidth) : (int)Math.ceil(graphic.strokeWidth * 1056);
                            svg.setDocumentWidth(svgWidth);
                            svg.setDocumentHeight(svgHeight);
                            // The bitmap is filled white before rendering, so transparent parts of
                            // the SVG come out white.
                            Bitmap image = Bitmap.createBitmap(svgWidth, svgHeight, Bitmap.Config.ARGB_8888);
                            Canvas imageCanvas = new Canvas(image);
                            imageCanvas.drawRGB(255, 255, 255);
                            svg.renderToCanvas(imageCanvas);
                            image.prepareToDraw();
                            // If the image does not fit, layout moves to the next column once and
                            // tries again. If there is no further column, or the retry also fails,
                            // layout stops with a null resume line. Each break here leaves the
                            // whole switch and skips the status 1 below.
                            if (!renderer.placeImage(image, renderer.page.imageRequest, renderer.page.imageOptions)) {
                                if (!renderer.nextColumn()) {
                                    renderer.nextLine = null;
                                    renderer.status = 2;
                                    break;
                                }
                                if (!renderer.placeImage(image, renderer.page.imageRequest, renderer.page.imageOptions)) {
                                    renderer.nextLine = null;
                                    renderer.status = 2;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Reached after a successful placement, after a null parse result, and after
                    // any caught exception. In each of these cases layout goes on.
                    renderer.nextLine = renderer.nextLine(renderer.document);
                    renderer.status = 1;
                }
                break;
            // Lays out the directive's value as a line with chords, but only while chords are
            // visible and the value is not empty. Otherwise the current line is just passed on as
            // nextLine.
            case 2:
                if (renderer.page.model.chordsStyle.visible && renderer.currentDirective.value.length() > 0) {
                    float bodyHeight = line.lineHeight(renderer.page.paintC, renderer.page.marginTop, renderer.page.paintD);
                    // nextColumn is called only when the line would pass pageBottom, and it moves
                    // layout to a new column. Layout stops only when no column is left.
                    if (renderer.cursorY + bodyHeight > renderer.pageBottom && !renderer.nextColumn()) {
                        // In a chorus, the first linePrefix.length() characters are cut from the
                        // resumed line, but only if the line is longer than that.
                        renderer.nextLine = renderer.page.usePrefix && renderer.page.linePrefix.length() < line.length() ? line.subLine(renderer.page.linePrefix.length(), -1) : line;
                        renderer.status = 2;
                        break;
                    }
                    // Lines are recorded only inside a chorus, while not replaying and while
                    // splitting is allowed. Step 0 later replays these recorded lines.
                    if (renderer.page.usePrefix && !renderer.page.replaying && renderer.allowSplit) {
                        renderer.page.recordedLines.add(new TextLine(line));
                    }
                    // Looks for a '[' followed later by a ']'. For "G [Am] x", the start is 2 and
                    // the end is 5, so bracketedChord is true. For "]a[", the start is 2 and
                    // indexOf(']', 3) is -1, so it is false.
                    int optionBracketStart = renderer.currentDirective.value.text().indexOf('[');
                    int optionBracketEnd = renderer.currentDirective.value.text().indexOf(']', optionBracketStart + 1);
                    boolean bracketedChord = optionBracketStart >= 0 && optionBracketEnd > optionBracketStart;
                    float heightA = line.lineHeight(renderer.page.paintC, renderer.settings.marginTop, renderer.page.paintD);
                    // When a bracketed chord is present, the line is measured again with the
                    // second set of metrics, and the taller of the two heights is used.
                    float heightB = bracketedChord ? line.lineHeight(renderer.settings.marginLeft, renderer.settings.marginRight, renderer.settings.shadowPaint) : 0f;
                    float maxHeight = bracketedChord ? Math.max(heightA, heightB) : heightA;
                    TextLine pendingLines = renderer.currentDirective.value;
                    // A copy of the directive's value is laid out, so the value line itself stays
                    // as it was.
                    TextLine bodyCopy = new TextLine(pendingLines);
                    if (!renderer.addTextWithChords(bodyCopy, renderer.page.paintD, maxHeight, false, renderer.page.altPaint)) {
                        // The text did not fit, so layout resumes from the engine's carryLine.
                        renderer.nextLine = renderer.carryLine;
                        renderer.status = 2;
                        break;
                    }
                }
                // status is not set on this path, so it keeps whatever value the caller left in
                // it.
                renderer.nextLine = line;
                break;
            // Builds a block text style from the directive's arguments. flush and vflush start at
            // 0, which is the left and top setting below.
            case 3:
                TextStyle style = new TextStyle();
                style.flush = 0;
                style.vflush = 0;
                // Each argument is handled on its own. Unknown keys and null values are skipped,
                // and a ParseFailureException drops only the key being parsed.
                for (String key : (Set<String>) directive.args.keySet()) {
                    try {
                        TextLine valueLine = (TextLine) directive.args.get(key);
                        String textValue = valueLine != null ? valueLine.text() : null;
                        if (textValue != null) {
                            switch (key) {
                                case "width":
                                    // Lengths without a unit are read as points.
                                    style.width = LengthParser.parse(textValue, DimensionUnit.pt);
                                    break;
                                case "background":
                                    style.background = LengthParser.parseColor(textValue);
                                    break;
                                case "height":
                                    style.height = LengthParser.parse(textValue, DimensionUnit.pt);
                                    break;
                                case "padding":
                                    style.padding = LengthParser.parse(textValue, DimensionUnit.pt);
                                    break;
                                case "omit":
                                    // Only "true" (in any case) or "1" turns omit on. Any other
                                    // value sets it to false.
                                    style.omit = textValue.equalsIgnoreCase("true") || textValue.equals("1");
                                    break;
                                case "flush":
                                    // Matching is case-sensitive: left is 0, center is 1 and right
                                    // is 2. Any other word keeps the previous setting.
                                    if (textValue.equals("left")) {
                                        style.flush = 0;
                                    } else if (textValue.equals("right")) {
                                        style.flush = 2;
                                    } else if (textValue.equals("center")) {
                                        style.flush = 1;
                                    }
                                    break;
                                case "textcolor":
                                    style.textColor = LengthParser.parseColor(textValue);
                                    break;
                                case "textstyle":
                                    style.textStyle = textValue;
                                    break;
                                case "textsize":
                                    style.textSize = LengthParser.parse(textValue, DimensionUnit.pt);
                                    break;
                                case "vflush":
                                    // top is 0, middle is 1 and bottom is 2. Unknown words keep
                                    // the previous setting.
                                    if (textValue.equals("top")) {
                                        style.vflush = 0;
                                    } else if (textValue.equals("middle")) {
                                        style.vflush = 1;
                                    } else if (textValue.equals("bottom")) {
                                        style.vflush = 2;
                                    }
                                    break;
                            }
                        }
                    } catch (ParseFailureException ignored) {}
                }
                // Step 4 passes blockStyle and imageStyle to renderTextBlock when it draws the
                // collected lines.
                renderer.page.blockStyle = style;
                renderer.page.imageStyle = ChordProLayoutEngine.parseBoxAttributes(renderer.currentDirective, 1);
                if (renderer.page.model.labelsStyle.visible) {
                    TextLine labelPartA = renderer.currentDirective.label("label");
                    if (labelPartA != null && labelPartA.length() > 0) {
                        TextLine labelCopy = new TextLine(labelPartA);
                        labelCopy.normalize();
                        float labelHeight = labelCopy.lineHeight(renderer.page.paintA, renderer.settings.marginTop, renderer.page.paintB);
                        // When there is no room and no further column, layout resumes from the
                        // directive line itself, so the whole step runs again later.
                        if (renderer.cursorY + labelHeight > renderer.pageBottom && !renderer.nextColumn()) {
                            renderer.nextLine = renderer.currentLine2;
                            renderer.status = 2;
                            break;
                        }
                        // Layout stops only when a non-empty label fails to be added. An empty
                        // label after normalize is skipped without stopping.
                        if (!(labelCopy.length() <= 0 || renderer.addTextLine(labelCopy, renderer.page.paintB, labelHeight, true))) {
                            renderer.nextLine = renderer.carryLine;
                            renderer.status = 2;
                            break;
                        }
                    }
                }
                // Set only once any label has been placed. The early breaks above leave
                // bitmapPending unchanged.
                renderer.page.bitmapPending = true;
                break;
            // Draws the collected text lines into one bitmap, limited to the available width and
            // the height left on the page (pageBottom - cursorY), and then places it.
            case 4:
                renderer.page.bitmapPending = false;
                try {
                    Paint paint = renderer.page.renderPaint;
                    Bitmap bitmap = renderer.renderTextBlock(renderer.page.pendingBitmapLines, paint, renderer.page.blockStyle, renderer.page.imageStyle, renderer.availableWidth, renderer.pageBottom - renderer.cursorY);
                    renderer.page.pendingBitmapLines.clear();
                    // A null bitmap means nothing is placed and status does not change. A bitmap
                    // that does not fit gets one retry in the next column. If that also fails,
                    // layout stops with a null resume line.
                    if (bitmap != null && !renderer.placeImage(bitmap, renderer.page.imageStyle, renderer.page.imageOptions)) {
                        if (renderer.nextColumn() && renderer.placeImage(bitmap, renderer.page.imageStyle, renderer.page.imageOptions)) {
                            break;
                        }
                        renderer.nextLine = null;
                        renderer.status = 2;
                    }
                } catch (Exception ignored) {
                    // If renderTextBlock throws, the clear above is skipped, so the pending lines
                    // are cleared here instead.
                    renderer.page.pendingBitmapLines.clear();
                }
                break;
            // Places only a label. If the add fails, layout stops only when no further column is
            // left. After a column change that succeeds, the label is not added again.
            case 5:
                if (renderer.page.model.labelsStyle.visible) {
                    TextLine labelLine = renderer.currentDirective.label("label");
                    if (labelLine != null && labelLine.length() > 0) {
                        TextLine labelCopy = new TextLine(labelLine);
                        labelCopy.normalize();
                        float labelHeight = labelCopy.lineHeight(renderer.page.paintA, renderer.settings.marginTop, renderer.page.paintB);
                        if (renderer.cursorY + labelHeight > renderer.pageBottom && !renderer.nextColumn()) {
                            renderer.nextLine = renderer.currentLine2;
                            renderer.status = 2;
                        } else if (labelCopy.length() > 0 && !renderer.addTextLine(labelCopy, renderer.page.paintB, labelHeight, true) && !renderer.nextColumn()) {
                            renderer.nextLine = renderer.carryLine;
                            renderer.status = 2;
                        }
                    }
                }
                break;
            case 6:
                // Any pending image run is flushed first, so it appears before the effect of this
                // directive.
                renderer.flushImageRun(renderer.currentDirectiveCode);
                // Stores a chord definition by name without drawing it. A null parse result stores
                // nothing.
                ChordDiagram defChord = renderer.parseChordDiagram(renderer.currentDirective);
                if (defChord != null) {
                    ChordDiagram existingDef = (ChordDiagram) renderer.page.chordDiagrams.get(defChord.name);
                    // A repeated name copies the new shape into the existing object instead of
                    // replacing the map entry. Holders of the earlier object therefore see the new
                    // definition.
                    if (existingDef != null) {
                        existingDef.copyFrom(defChord, true);
                        existingDef.defined = true;
                    } else {
                        renderer.page.chordDiagrams.put(defChord.name, defChord);
                        defChord.defined = true;
                    }
                }
                break;
            // Parses a chord diagram and places it at once, without storing it in chordDiagrams.
            case 7:
                renderer.flushImageRun(renderer.currentDirectiveCode);
                ChordDiagram chordDef = renderer.parseChordDiagram(renderer.currentDirective);
                if (chordDef != null) {
                    renderer.placeChordDiagram(chordDef);
                }
                break;
            // Style directives take effect only while styleDirectivesEnabled is set. Each
            // repeatSlot is paired with one paint and has three codes: one that measures with a
            // typeface, one that measures with a text size, and one that applies a color. Codes
            // not listed here do nothing.
            case 8:
                if (AppFileTypes.styleDirectivesEnabled) {
                    if (renderer.currentDirectiveCode == 20) {
                        // The measured height is kept in textHeight, which step 12 adds to the
                        // height of a repeat and saves or restores.
                        renderer.page.textHeight = renderer.measureWithTextSize(renderer.page.repeatSlotA, renderer.page.textPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 21) {
                        renderer.page.textHeight = renderer.measureWithTypeface(renderer.page.repeatSlotA, renderer.page.textPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 57) {
                        ChordProLayoutEngine.applyColor(renderer.page.repeatSlotA, renderer.page.textPaint, renderer.currentDirective.value.text());
                    } else if (renderer.currentDirectiveCode == 23) {
                        renderer.page.altOffset = renderer.measureWithTypeface(renderer.page.repeatSlotB, renderer.page.altPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                        // After the alternate font changes, marginLeft loses marginTop and gains
                        // marginRight. For example, marginLeft 10 with marginTop 4 and marginRight
                        // 6 gives 12.
                        renderer.page.marginLeft -= renderer.page.marginTop;
                        renderer.page.marginLeft += renderer.page.marginRight;
                    } else if (renderer.currentDirectiveCode == 22) {
                        renderer.page.altOffset = renderer.measureWithTextSize(renderer.page.repeatSlotB, renderer.page.altPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                        renderer.page.marginLeft -= renderer.page.marginTop;
                        renderer.page.marginLeft += renderer.page.marginRight;
                    } else if (renderer.currentDirectiveCode == 46) {
                        ChordProLayoutEngine.applyColor(renderer.page.repeatSlotB, renderer.page.altPaint, renderer.currentDirective.value.text());
                    } else if (renderer.currentDirectiveCode == 47) {
                        renderer.page.repeatScale = renderer.measureWithTypeface(renderer.page.repeatSlotC, renderer.page.repeatPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 28) {
                        renderer.page.repeatScale = renderer.measureWithTextSize(renderer.page.repeatSlotC, renderer.page.repeatPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 48) {
                        ChordProLayoutEngine.applyColor(renderer.page.repeatSlotC, renderer.page.repeatPaint, renderer.currentDirective.value.text());
                    } else if (renderer.currentDirectiveCode == 49) {
                        // The measured value is thrown away here. Only the slot and paint changes
                        // made by the call remain.
                        renderer.measureWithTypeface(renderer.page.repeatSlotD, renderer.page.spacingA, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 50) {
                        renderer.measureWithTextSize(renderer.page.repeatSlotD, renderer.page.spacingA, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 51) {
                        ChordProLayoutEngine.applyColor(renderer.page.repeatSlotD, renderer.page.spacingA, renderer.currentDirective.value.text());
                    } else if (renderer.currentDirectiveCode == 52) {
                        renderer.page.spacingB = renderer.measureWithTypeface(renderer.page.repeatSlotE, renderer.page.spacingC, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 27) {
                        renderer.page.spacingB = renderer.measureWithTextSize(renderer.page.repeatSlotE, renderer.page.spacingC, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 53) {
                        ChordProLayoutEngine.applyColor(renderer.page.repeatSlotE, renderer.page.spacingC, renderer.currentDirective.value.text());
                    } else if (renderer.currentDirectiveCode == 54) {
                        // paintA is the first argument of every label height measure in steps 3,
                        // 5, 12, 14 and 18, so this changes how labels are sized.
                        renderer.page.paintA = renderer.measureWithTypeface(renderer.page.repeatSlotF, renderer.page.paintB, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 55) {
                        renderer.page.paintA = renderer.measureWithTextSize(renderer.page.repeatSlotF, renderer.page.paintB, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 56) {
                        ChordProLayoutEngine.applyColor(renderer.page.repeatSlotF, renderer.page.paintB, renderer.currentDirective.value.text());
                    } else if (renderer.currentDirectiveCode == 58) {
                        renderer.page.offsetX = renderer.measureWithTypeface(renderer.page.repeatSlotG, renderer.page.offsetPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 59) {
                        renderer.page.offsetX = renderer.measureWithTextSize(renderer.page.repeatSlotG, renderer.page.offsetPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 60) {
                        ChordProLayoutEngine.applyColor(renderer.page.repeatSlotG, renderer.page.offsetPaint, renderer.currentDirective.value.text());
                    } else if (renderer.currentDirectiveCode == 70) {
                        renderer.measureWithTypeface(renderer.page.repeatSlotH, renderer.page.textPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 71) {
                        renderer.measureWithTextSize(renderer.page.repeatSlotH, renderer.page.textPaint, renderer.currentDirective.value.text(), line, renderer.allowSplit);
                    } else if (renderer.currentDirectiveCode == 72) {
                        ChordProLayoutEngine.applyColor(renderer.page.repeatSlotH, renderer.page.textPaint, renderer.currentDirective.value.text());
                    }
                }
                break;
            case 9:
                renderer.layoutGridLine();
                break;
            // A non-empty value is laid out as a grid line. An empty value forces a column break,
            // first recording the line if inside a chorus.
            case 10:
                if (renderer.currentDirective.value.length() > 0) {
                    renderer.layoutGridLine();
                } else {
                    if (renderer.page.usePrefix && !renderer.page.replaying && renderer.allowSplit) {
                        renderer.page.recordedLines.add(new TextLine(line));
                    }
                    if (!renderer.nextColumn()) {
                        // With no column left, layout stops and resumes from a new line built only
                        // from strokeWidth.
                        renderer.nextLine = new TextLine(renderer.settings.strokeWidth);
                        renderer.status = 2;
                    }
                }
                break;
            // Undoes the labelOverride that step 15 set, and marks a flush as pending for the
            // engine.
            case 11:
                renderer.page.labelOverride = false;
                renderer.pendingFlush = true;
                break;
            case 12:
                // The fit check uses the label height plus textHeight, measured before the repeat
                // paint and scale are swapped in.
                float repeatHeight = line.lineHeight(renderer.page.paintA, renderer.settings.marginTop, renderer.page.paintB) + renderer.page.textHeight;
                if (renderer.cursorY + repeatHeight > renderer.pageBottom && !renderer.nextColumn()) {
                    renderer.nextLine = line;
                    renderer.status = 2;
                } else {
                    // Starting a repeat saves textPaint and textHeight into highlightPaint and
                    // savedTextHeight, then switches to the repeat paint and scale. Step 13 restores
                    // them, so the two steps must stay paired.
                    renderer.page.usePrefix = true;
                    // A new chorus starts recording, not replaying. When splitting is allowed, the
                    // previous recording is dropped so that step 0 replays only this chorus.
                    renderer.page.replaying = false;
                    if (renderer.allowSplit) {
                        renderer.page.recordedLines.clear();
                    }
                    renderer.page.highlightPaint = renderer.page.textPaint;
                    renderer.page.savedTextHeight = renderer.page.textHeight;
                    renderer.page.textPaint = renderer.page.repeatPaint;
                    renderer.page.textHeight = renderer.page.repeatScale;
                    TextLine repeatLabel = renderer.currentDirective.label("label");
                    TextLine repeatLabelCopy = new TextLine(repeatLabel);
                    repeatLabelCopy.normalize();
                    // An empty label takes its text from pendingText, adding a first segment when
                    // the line has none, or setting the first segment's text when it does.
                    if (repeatLabelCopy.length() == 0) {
                        ArrayList segments = repeatLabelCopy.segments;
                        if (segments.size() == 0) {
                            segments.add(new TextSegment(renderer.page.pendingText, renderer.settings.strokeWidth));
                        } else {
                            ((TextSegment) segments.get(0)).setText(renderer.page.pendingText);
                        }
                        repeatLabelCopy.finish();
                    }
                    // A chorus queued by step 0 keeps the stored songLabel. Any other chorus makes
                    // its label the new songLabel, which step 0 uses when a recall has no value.
                    if (renderer.page.settingsFlag) {
                        renderer.page.settingsFlag = false;
                    } else {
                        renderer.page.songLabel = repeatLabelCopy.text();
                    }
                    // The label is drawn only when labels are visible and chorus labels are turned
                    // on. A failed add stops layout at carryLine.
                    if (renderer.page.model.labelsStyle.visible && renderer.page.model.showChorusLabel) {
                        float repeatLabelHeight = repeatLabelCopy.lineHeight(renderer.page.paintA, renderer.settings.marginTop, renderer.page.paintB);
                        if (!renderer.addTextLine(repeatLabelCopy, renderer.page.paintB, repeatLabelHeight, true)) {
                            renderer.nextLine = renderer.carryLine;
                            renderer.status = 2;
                        }
                    }
                }
                break;
            case 13:
                // Ends the chorus: recording stops, and the paint and text height saved by step 12
                // are put back.
                renderer.page.replaying = true;
                renderer.page.usePrefix = false;
                renderer.page.textPaint = renderer.page.highlightPaint;
                renderer.page.textHeight = renderer.page.savedTextHeight;
                break;
            // Places a section label. When there is no room and no column is left, layout resumes
            // from the directive line. When the add fails, it resumes from carryLine.
            case 14:
                if (renderer.page.model.labelsStyle.visible) {
                    TextLine sectionLabel = renderer.currentDirective.label("label");
                    TextLine sectionLabelCopy = new TextLine(sectionLabel);
                    sectionLabelCopy.normalize();
                    float sectionHeight = sectionLabelCopy.lineHeight(renderer.page.paintA, renderer.settings.marginTop, renderer.page.paintB);
                    if (renderer.cursorY + sectionHeight > renderer.pageBottom && !renderer.nextColumn()) {
                        renderer.nextLine = renderer.currentLine2;
                        renderer.status = 2;
                    } else if (sectionLabelCopy.length() > 0 && !renderer.addTextLine(sectionLabelCopy, renderer.page.paintB, sectionHeight, true)) {
                        renderer.nextLine = renderer.carryLine;
                        renderer.status = 2;
                    }
                }
                break;
            case 15:
                // Stores the block label, or null when labels are hidden. It also resets the
                // pending width and lines and sets labelOverride, which step 11 clears.
                if (renderer.page.model.labelsStyle.visible) {
                    renderer.page.blockLabel = renderer.currentDirective.label("label");
                } else {
                    renderer.page.blockLabel = null;
                }
                renderer.pendingWidth = 0f;
                renderer.pendingLines.clear();
                renderer.page.labelOverride = true;
                break;
            // Starts a grid block. gridLabel keeps the shape argument so that layoutLine can queue
            // the same shape again when it splits the grid.
            case 16:
                renderer.page.gridActive = true;
                renderer.page.gridShapeChanged = true;
                if (renderer.currentDirective != null) {
                    TextLine gridShape = renderer.currentDirective.label("shape");
                    renderer.page.gridLabel = gridShape != null ? gridShape.text() : "";
                    if (renderer.page.model.labelsStyle.visible
                            && renderer.page.model.gridStyle.visible) {
                        // Uses the label argument when present, and otherwise the second segment
                        // of the value when the value has more than one segment. When labels or
                        // the grid are hidden, no label is used.
                        renderer.page.labelLine = (TextLine) renderer.currentDirective.args.get("label");
                        if (renderer.page.labelLine == null) {
                            TextLine shapeLine = renderer.currentDirective.value;
                            if (shapeLine != null && shapeLine.segments.size() > 1) {
                                renderer.page.labelLine = new TextLine((TextSegment) renderer.currentDirective.value.segments.get(1));
                            }
                        }
                    } else {
                        renderer.page.labelLine = null;
                    }
                } else {
                    renderer.page.labelLine = null;
                }
                // Recorded whenever in a chorus, without the replaying and allowSplit checks used
                // elsewhere.
                if (renderer.page.usePrefix) {
                    renderer.page.recordedLines.add(new TextLine(line));
                }
                renderer.nextLine = renderer.nextLine(renderer.document);
                renderer.status = 1;
                break;
            case 17:
                layoutLine();
                break;
            case 18:
                // Stores the image request for this block and draws any label. bitmapPending and
                // bitmapFlag are set only once the label step passes. renderBitmaps clears both
                // flags.
                renderer.page.blockImageRequest = ChordProLayoutEngine.parseBoxAttributes(renderer.currentDirective, 0);
                if (renderer.page.model.labelsStyle.visible) {
                    TextLine imageLabel = renderer.currentDirective.label("label");
                    if (imageLabel != null && imageLabel.length() > 0) {
                        TextLine imageLabelCopy = new TextLine(imageLabel);
                        imageLabelCopy.normalize();
                        float imageLabelHeight = imageLabelCopy.lineHeight(renderer.page.paintA, renderer.settings.marginTop, renderer.page.paintB);
                        if (renderer.cursorY + imageLabelHeight > renderer.pageBottom && !renderer.nextColumn()) {
                            renderer.nextLine = renderer.currentLine2;
                            renderer.status = 2;
                            break;
                        }
                        if (imageLabelCopy.length() > 0 && !renderer.addTextLine(imageLabelCopy, renderer.page.paintB, imageLabelHeight, true)) {
                            renderer.nextLine = renderer.carryLine;
                            renderer.status = 2;
                            break;
                        }
                    }
                }
                renderer.page.bitmapPending = true;
                renderer.page.bitmapFlag = true;
                break;
            case 19:
                renderBitmaps();
                break;
            case 20:
                finishBlock();
                break;
            case 21:
                applyIndent();
                break;
            case 22:
                loadImage();
                break;
            default:
                // Stores the image request that step 1 passes to placeImage, then draws any label
                // the same way step 18 does.
                renderer.page.imageRequest = ChordProLayoutEngine.parseBoxAttributes(renderer.currentDirective, 1);
                if (renderer.page.model.labelsStyle.visible) {
                    TextLine outEx = renderer.currentDirective.label("label");
                    if (outEx != null && outEx.length() > 0) {
                        TextLine labelCopy = new TextLine(outEx);
                        labelCopy.normalize();
                        float labelHeight = labelCopy.lineHeight(renderer.page.paintA, renderer.settings.marginTop, renderer.page.paintB);
                        if (renderer.cursorY + labelHeight > renderer.pageBottom && !renderer.nextColumn()) {
                            renderer.nextLine = renderer.currentLine2;
                            renderer.status = 2;
                            break;
                        }
                        if (labelCopy.length() > 0 && !renderer.addTextLine(labelCopy, renderer.page.paintB, labelHeight, true)) {
                            renderer.nextLine = renderer.carryLine;
                            renderer.status = 2;
                            // Nothing follows the switch, so this return has the same effect as
                            // the breaks above.
                            return;
                        }
                    }
                }
                renderer.page.bitmapPending = true;
                break;
        }
    }

    /**
     * Ends a grid block. It measures the row height, places an optional label, pushes rows that do
     * not fit back to the source as a new grid block, and then adds one ScoreRow for the rows that
     * remain.
     */
    private void layoutLine() {
        GraphRenderer graphic = renderer.settings;
        SongRenderer document = renderer.source;
        TextLine line = renderer.currentLine2;
        float gridStart;
        float labelHeight;
        if (renderer.page.usePrefix) {
            renderer.page.recordedLines.add(new TextLine(line));
        }
        // The default cell count is reset, and the shape is marked as changed for the next grid.
        renderer.page.defaultGridCells = 0;
        renderer.page.gridShapeChanged = true;
        float shapeHeight;
        TextLine peek;
        if (renderer.page.model.gridStyle.visible) {
            // The text size is raised by 5% only to read the line spacing, which
            // getFontMetrics(null) returns, and is then restored, so textPaint is left unchanged.
            gridStart = renderer.page.textPaint.getTextSize();
            renderer.page.textPaint.setTextSize(gridStart * 1.05f);
            float lineHeight = renderer.page.textPaint.getFontMetrics(null);
            renderer.page.textPaint.setTextSize(gridStart);
            // Each row is the enlarged line spacing plus three stroke widths. gridStart is then
            // reused to hold rows times shapeHeight plus page.marginTop. For example, spacing 20
            // with strokeWidth 2 gives 26, and 4 rows with marginTop 6 give 110.
            shapeHeight = lineHeight + (graphic.strokeWidth * 3f);
            gridStart = shapeHeight * renderer.page.gridRows.size() + renderer.page.marginTop;
            // Adds half the normal line spacing below the rows. With a spacing of 19, 110 becomes
            // 119.5.
            float gridEnd = gridStart + renderer.page.textPaint.getFontMetrics(null) * 0.5f;
            if (renderer.page.labelLine != null) {
                renderer.page.labelLine = new TextLine(renderer.page.labelLine);
                renderer.page.labelLine.normalize();
                labelHeight = renderer.page.labelLine.lineHeight(renderer.page.paintA, graphic.marginTop, renderer.page.paintB);
            } else {
                labelHeight = 0f;
            }
            // This check covers only one row plus the label and marginTop, so it asks whether the
            // first row fits, moving to the next column if it can.
            if (renderer.cursorY + shapeHeight + labelHeight + renderer.page.marginTop > renderer.pageBottom && !renderer.nextColumn()) {
                renderer.nextLine = line;
                renderer.status = 2;
                return;
            }
            // If the label cannot be added, labelLine is cleared and layout stops at carryLine.
            if (labelHeight > 0f && renderer.page.labelLine.length() > 0 && !renderer.addTextLine(renderer.page.labelLine, renderer.page.paintB, labelHeight, true)) {
                renderer.page.labelLine = null;
                renderer.nextLine = renderer.carryLine;
                renderer.status = 2;
                return;
            }
            renderer.page.gridBreak = false;
            boolean truncate = false;
            // Rows that do not fit on this page are pushed back as a new grid block.
            while (renderer.cursorY + gridEnd > renderer.pageBottom) {
                if (!truncate) {
                    document.addPendingLine(new TextLine("{end_of_grid}", graphic.strokeWidth), false);
                    truncate = true;
                }
                document.addPendingLine((TextLine) renderer.page.gridRows.remove(renderer.page.gridRows.size() - 1), false);
                gridEnd -= shapeHeight;
                renderer.page.gridBreak = true;
            }
            // The start marker carries the stored shape label so the split part keeps the same
            // shape.
            if (truncate) {
                if (renderer.page.gridLabel.length() > 0) {
                    document.addPendingLine(new TextLine("{start_of_grid " + renderer.page.gridLabel + "}", graphic.strokeWidth), false);
                } else {
                    document.addPendingLine(new TextLine("{start_of_grid}", graphic.strokeWidth), false);
                }
            }
            // The grid flag is cleared before the row is parsed from the current page state at
            // lineStartX and cursorY.
            renderer.page.gridActive = false;
            ScoreRow gridRow = ScoreRow.parseRow(renderer.lineStartX, renderer.cursorY, renderer.page, renderer);
            gridRow.startY = gridEnd;
            // The width reported as used leaves out the row's left and right padding.
            renderer.updateUsedWidth(gridRow.settings.width - gridRow.settings.leftPadding - gridRow.settings.rightPadding);
            renderer.lines.add(gridRow);
            peek = renderer.nextLine(renderer.document);
            // A negative height falls back to page.marginTop, so the cursor never moves upward.
            float gridHeight = gridEnd < 0f ? renderer.page.marginTop : gridEnd;
            renderer.cursorY += gridHeight;
        } else {
            renderer.page.gridActive = false;
            peek = renderer.nextLine(renderer.document);
        }
        // Grid state is reset on both paths, so the next grid starts empty.
        renderer.page.gridLabel = "";
        renderer.page.gridRows.clear();
        renderer.nextLine = peek;
        renderer.status = 1;
    }

    /**
     * Converts the collected text lines into images through a temporary file, queues each page as
     * a bitmap and places them. With nothing pending, it clears the flags and returns without
     * changing status.
     */
    private void renderBitmaps() {
        SongRenderer document = renderer.source;
        renderer.page.bitmapPending = false;
        renderer.page.bitmapFlag = false;
        if (renderer.page.pendingBitmapLines.size() <= 0) {
            return;
        }
        GraphRenderer base = renderer.page;
        // The key is moved by the page's letter and semitone shifts. The original key is also
        // passed through unchanged.
        KeyInfo mappedKey = base.model.originalKey.transpose(base.letterShift, base.semitoneShift, 0, 0);
        // The offset is lineSpacing plus lineCount (set by step 21), plus or minus offsetStep. For
        // example, lineSpacing 3, lineCount 2 and offsetStep 1 give 4 when subtracting and 6 when
        // adding.
        int renderOffset = (int) renderer.page.model.lineSpacing;
        int staffLineCount = document.lineCount;
        if (staffLineCount != 0 || (renderer.settings.model.hasOffset && renderer.settings.model.offsetStep != 0)) {
            if (renderer.settings.model.hasOffset && renderer.settings.model.offsetStep != 0) {
                if (AppFileTypes.subtractOffset) {
                    staffLineCount -= renderer.settings.model.offsetStep;
                } else {
                    staffLineCount += renderer.settings.model.offsetStep;
                }
            }
            renderOffset += staffLineCount;
        }
        Context context = (Context) renderer.host.contextRef.get();
        int maxWidth = (int)renderer.availableWidth;
        // The height limit is pageBottom itself, not the space left below the cursor.
        int maxHeight = (int)renderer.pageBottom;
        float strokeWidth = renderer.settings.strokeWidth;
        KeyInfo contentOffset = renderer.page.model.originalKey;
        ArrayList<Bitmap> list = new ArrayList<>();
        // The pending lines are written to a temporary .abc file, converted and each resulting page drawn to a bitmap.
        convert:
        try {
            // A random UUID name keeps this call's file apart from other files in the cache
            // directory.
            String fileName = UUID.randomUUID().toString() + ".abc";
            String workDir = FileHelper.getCacheDirectory(context, false).getAbsolutePath();
            String filePath = workDir + "/" + fileName;
            // Lines are written in UTF-8, joined by newlines, with no trailing newline.
            try (FileOutputStream stream = new FileOutputStream(filePath);
                 OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF8")) {
                boolean firstLine = true;
                for (Object pendingLine : renderer.page.pendingBitmapLines) {
                    if (firstLine) {
                        writer.write((String) pendingLine);
                        firstLine = false;
                    } else {
                        writer.write("\n" + (String) pendingLine);
                    }
                }
                writer.flush();
            }
            File file = new File(filePath);
            // The same margin of five stroke widths is used on all four sides and later as crop
            // padding.
            float margin = 5.0F * strokeWidth;
            RenderResult result = ImageRenderFactory.getInstance()
                    .render(context, workDir, file.getAbsolutePath(), file.getName(), maxWidth, maxHeight,
                            margin, margin, margin, margin, strokeWidth, false, contentOffset, mappedKey, renderOffset);
            if (result != null) {
                // Each result file is parsed as one SVG page. A page that fails to parse ends the
                // loop, but the bitmaps made before it are still queued below.
                for (int pageIndex = 0; pageIndex < result.files.length; pageIndex++) {
                    FileInputStream input = new FileInputStream(result.files[pageIndex]);
                    SVG image = SVG.getFromInputStream(input);
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                    if (image == null) {
                        break convert;
                    }
                    float width = image.getDocumentWidth();
                    float height = image.getDocumentHeight();
                    // The size falls back from the document size to the viewBox, and then to 816
                    // by 1056 times strokeWidth.
                    if (width <= 0.0F && image.getDocumentViewBox() != null) {
                        width = image.getDocumentViewBox().width();
                    }
                    if (width <= 0.0F) {
                        width = 816.0F * strokeWidth;
                    }
                    if (height <= 0.0F && image.getDocumentViewBox() != null) {
                        height = image.getDocumentViewBox().height();
                    }
                    if (height <= 0.0F) {
                        height = 1056.0F * strokeWidth;
                    }
                    int bitmapWidth = (int) Math.ceil(width);
                    int bitmapHeight = (int) Math.ceil(height);
                    // A page more than 5 pixels wider than maxWidth is shrunk with its aspect
                    // ratio kept. For example, 1200 by 1800 with maxWidth 1000 becomes 1000 by
                    // 1500.
                    if (bitmapWidth > maxWidth + 5) {
                        bitmapHeight = (int) (bitmapHeight * ((float) maxWidth / bitmapWidth));
                        bitmapWidth = maxWidth;
                    }
                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawRGB(255, 255, 255);
                    image.renderToCanvas(canvas);
                    // RenderOptions.enabled is turned off only while content bounds are found, and
                    // the finally block restores it even if that throws.
                    boolean previousEnabled = RenderOptions.enabled;
                    RenderOptions.enabled = false;
                    try {
                        Rect bounds = BitmapUtils.findContentBounds(bitmap, 0, false);
                        if (!bounds.isEmpty()) {
                            // The content box grows by the margin above and below, clamped to the
                            // bitmap. A bottom of 0 is left unpadded.
                            int padding = (int) margin;
                            bounds.top -= padding;
                            if (bounds.top < 0) {
                                bounds.top = 0;
                            }
                            int bottom = bounds.bottom;
                            if (bottom != 0) {
                                bottom += padding;
                                bounds.bottom = bottom;
                            }
                            if (bottom >= bitmap.getHeight()) {
                                bounds.bottom = bitmap.getHeight();
                            }
                        }
                        if ((bounds.width() + 1 != bitmap.getWidth() || bounds.height() + 1 != bitmap.getHeight())
                                && bounds.bottom != 0 && !bounds.isEmpty()) {
                            try {
                                // Crops to the content box and recycles the full bitmap. If
                                // createBitmap rejects the box, the uncropped bitmap is kept.
                                Bitmap cropped = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(),
                                        bounds.height());
                                bitmap.recycle();
                                bitmap = cropped;
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                        list.add(bitmap);
                    } finally {
                        RenderOptions.enabled = previousEnabled;
                    }
                }
            }
            new File(filePath).delete();
        } catch (Exception ignored) {
        }
        renderer.page.pendingImages.addAll(list);
        renderer.page.pendingBitmapLines.clear();
        // The argument is true only when nothing has been laid out yet, neither lines nor columns.
        // If placement fails, layout stops with a null resume line.
        if (!renderer.placeImages(renderer.lines.size() == 0 && renderer.columns.size() == 0)) {
            renderer.nextLine = null;
            renderer.status = 2;
        } else {
            renderer.nextLine = renderer.nextLine(renderer.document);
            renderer.status = 1;
        }
    }

    /**
     * Finishes the layout, records the line if inside a chorus, and then always stops with
     * carryLine as the resume line.
     */
    private void finishBlock() {
        renderer.finishLayout(true);
        TextLine line = renderer.currentLine2;
        if (renderer.page.usePrefix && !renderer.page.replaying && renderer.allowSplit) {
            renderer.page.recordedLines.add(new TextLine(line));
        }
        renderer.nextLine = renderer.carryLine;
        renderer.status = 2;
    }

    private void applyIndent() {
        SongRenderer document = renderer.source;
        TextLine line = renderer.currentLine2;
        if (renderer.page.usePrefix && !renderer.page.replaying && renderer.allowSplit) {
            renderer.page.recordedLines.add(new TextLine(line));
        }
        if (renderer.currentDirective.value.length() > 0) {
            // The value is read as an integer with a fallback of 0. lineCount later feeds the
            // render offset in renderBitmaps. status is not changed here.
            document.lineCount = AppUtils.parseIntOr(0, renderer.currentDirective.value.text());
        } else {
            document.lineCount = 0;
        }
        renderer.finishLayout(false);
    }

    /**
     * Places one image chosen by the directive's attributes: a stored chord diagram, a bitmap from
     * settings.valueMap by id, or a file from src scaled to fit.
     */
    private void loadImage() {
        GraphRenderer graphic = renderer.settings;
        ImageRequest spec = ChordProLayoutEngine.parseBoxAttributes(renderer.currentDirective, 1);
        Bitmap bitmapResource = null;
        // A chordName that is present in chordDiagrams places that chord diagram instead of
        // loading any image.
        if (spec.chord != null && spec.chord.length() > 0) {
            ChordDiagram cachedChord = (ChordDiagram) renderer.page.chordDiagrams.get(spec.chord);
            if (cachedChord != null) {
                renderer.placeChordDiagram(cachedChord);
                return;
            }
        }
        float maxWidth = renderer.availableWidth;
        float maxHeight = renderer.pageBottom - renderer.cursorY;
        Paint validateStroke = renderer.page.strokePaint;
        if (spec.src == null || spec.src.length() == 0) {
            if (spec.id != null && spec.id.length() > 0) {
                // A bitmap looked up by id is placed as it is, without scaling.
                bitmapResource = (Bitmap) graphic.valueMap.get(spec.id);
            }
        } else {
            // The file is searched for under "images" relative to the song's path. If it is
            // missing, the method returns without changing status.
            File sourceImage = ChordLayoutEngine.findFile(spec.src, "images", renderer.source.song != null ? renderer.source.song.path : null);
            if (sourceImage == null || !sourceImage.exists()) {
                return;
            }
            BitmapFactory.Options metadata = new BitmapFactory.Options();
            // The first decode reads only the dimensions. BitmapFactory sets outWidth and
            // outHeight to -1 when it cannot read them.
            metadata.inJustDecodeBounds = true;
            bitmapResource = AppUtils.decodeBitmapOriented(sourceImage.getAbsolutePath(), metadata);
            if (metadata.outHeight != -1 && metadata.outWidth != -1) {
                Matrix matrix = new Matrix();
                float sourceWidth = metadata.outWidth;
                float sourceHeight = metadata.outHeight;
                float maxWidthLimit = sourceWidth;
                float maxHeightLimit = sourceHeight;
                // The target size defaults to the source size in pixels. A width or height in the
                // spec is converted against the available width or the remaining height, and both
                // are then multiplied by the spec's scale.
                if (spec.width != null) {
                    maxWidthLimit = spec.width.toPixels(maxWidth, graphic.strokeWidth, validateStroke);
                }
                if (spec.height != null) {
                    maxHeightLimit = spec.height.toPixels(maxHeight, graphic.strokeWidth, validateStroke);
                }
                maxWidthLimit *= spec.scaleX;
                maxHeightLimit *= spec.scaleY;
                int subsample = 1;
                // Doubles the power-of-two subsample while both halved sides still exceed the
                // target. For example, 4000 by 3000 with a target of 900 by 600 stops at 4 (1000
                // by 750), and then scales by 0.9 and 0.8.
                while (sourceWidth / 2.0f > (int)maxWidthLimit && sourceHeight / 2.0f > (int)maxHeightLimit) {
                    subsample *= 2;
                    sourceWidth /= 2.0f;
                    sourceHeight /= 2.0f;
                }
                float scaleX = maxWidthLimit / sourceWidth;
                float scaleY = maxHeightLimit / sourceHeight;
                metadata.inJustDecodeBounds = false;
                metadata.inDither = false;
                metadata.inSampleSize = subsample;
                metadata.inScaled = false;
                metadata.inPreferredConfig = Bitmap.Config.ARGB_8888;
                metadata.inPreferQualityOverSpeed = true;
                // The second decode uses the chosen inSampleSize in ARGB_8888 without density
                // scaling, and the matrix then scales the result to the exact target size.
                bitmapResource = AppUtils.decodeBitmapOriented(sourceImage.getAbsolutePath(), metadata);
                if (bitmapResource != null) {
                    try {
                        matrix.postScale(scaleX, scaleY);
                        bitmapResource = Bitmap.createBitmap(bitmapResource, 0, 0, bitmapResource.getWidth(), bitmapResource.getHeight(), matrix, true);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        bitmapResource = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmapResource = null;
                    }
                }
            }
        }
        // An image that does not fit gets one retry in the next column. If that fails, layout
        // stops with a null resume line.
        if (bitmapResource != null && !renderer.placeImage(bitmapResource, spec, renderer.page.imageOptions)) {
            if (renderer.nextColumn() && renderer.placeImage(bitmapResource, spec, renderer.page.imageOptions)) {
                return;
            } else {
                renderer.nextLine = null;
                renderer.status = 2;
            }
        }
    }

}
