/*
 * Loads an image at a requested size, caches it by that size, and returns the cached copy while it
 * is still drawable. The image comes from resourcePath, which is either a plain file path or a
 * "raw:" name that is first copied out of the app's bundled raw resources into its files
 * directory. Loading takes two decodes: a bounds-only probe that reads the pixel size, then a real
 * decode with a power-of-two sample size, finished by an exact matrix scale. Both fields must be
 * set before loadBitmap runs. A failure returns null and stores nothing, so a later call tries
 * again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.util.SparseArray;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;

/**
 * One loader serves one image source at many sizes. The requested size, not the path, decides
 * whether the cache has a hit.
 */
public final class ScaledBitmapLoader {
    /**
     * Either a filesystem path, decoded at density 1, or "raw:" followed by one of the file names
     * listed below, decoded at density 2. When it is null, loadBitmap returns null and caches
     * nothing.
     */
    public String resourcePath;
    /**
     * Maps each units value passed to loadBitmap to the Bitmap built for it. Entries are added
     * only for non-null results and are never removed here; a recycled entry is rebuilt and
     * overwritten under the same key.
     */
    public SparseArray bitmapCache;

    /**
     * units is the requested size in thousandths: for a plain file, 1000 asks for the image's
     * natural width and 500 for half of it. Returns null when the path is null, the image cannot
     * be read, or scaling fails.
     */
    public final Bitmap loadBitmap(final Context context, final int units) {
        // The cast is needed because the cache is declared without a type argument; a missing key
        // yields null.
        Bitmap bitmap = (Bitmap) this.bitmapCache.get(units);
        // A recycled bitmap can no longer be drawn, so it counts as a miss and a fresh one
        // replaces it.
        if(bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        } else {
            // Clears the recycled reference so that a failed load returns null instead of the
            // unusable bitmap.
            bitmap = null;
            // Worked value: units 750 gives scale 0.75, which is later divided by the source
            // density.
            float scale = (float)units / 1000.0F;
            // Copied into a local because the raw branch swaps it for the copied file's path
            // without changing the field.
            String path = this.resourcePath;
            // Defaults to 1 and is raised to 2 only for raw images. It feeds both the scale
            // division and the extra matrix term below.
            float sourceDensity = 1.0F;
            // One options object serves both decodes; its outWidth and outHeight carry the probe's
            // result into the sampling step.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The probe only reads width and height into options, so the pixel size is known
            // before any pixel memory is spent.
            options.inJustDecodeBounds = true;
            // With no path, every step below is skipped, bitmap stays null, and the method returns
            // null without touching the cache.
            if(path != null) {
                // The prefix check is exact and case-sensitive. Any other string, an absolute path
                // included, is decoded directly as a file.
                if(path.startsWith("raw:")) {
                    // The text after the prefix becomes the file name in the app's private files
                    // directory, so "raw:ann_coda.png" becomes ann_coda.png inside getFilesDir().
                    String filePath = context.getFilesDir().getAbsolutePath() + "/" + path.substring("raw:".length());
                    // Bundled images are copied out of the raw resources the first time they are needed
                    if(!new File(filePath).exists()) {
                        // The lookup runs in two steps: name to index, then index to an R.raw id.
                        // The index only pairs the two switches, so adding an image needs one case
                        // in each with the same index.
                        int resourceIndex;
                        // Matching compares the whole path string, prefix and .png suffix
                        // included, so a name that differs only in case or extension falls to the
                        // default.
                        switch(path) {
                            // Worked example: this name gets index 0, and case 0 of the next
                            // switch picks R.raw.ann_simple_double_sharp, the resource with the
                            // same stem.
                            case "raw:ann_simple_double_sharp.png":
                                resourceIndex = 0;
                                break;
                            case "raw:ann_ff.png":
                                resourceIndex = 1;
                                break;
                            case "raw:ann_fz.png":
                                resourceIndex = 2;
                                break;
                            case "raw:ann_simple_natural.png":
                                resourceIndex = 3;
                                break;
                            case "raw:ann_ottavaalta.png":
                                resourceIndex = 4;
                                break;
                            case "raw:ann_trill.png":
                                resourceIndex = 5;
                                break;
                            case "raw:ann_four.png":
                                resourceIndex = 6;
                                break;
                            case "raw:ann_one.png":
                                resourceIndex = 7;
                                break;
                            case "raw:ann_mf.png":
                                resourceIndex = 8;
                                break;
                            case "raw:ann_mp.png":
                                resourceIndex = 9;
                                break;
                            case "raw:ann_sixteenth_note.png":
                                resourceIndex = 10;
                                break;
                            case "raw:ann_zero.png":
                                resourceIndex = 11;
                                break;
                            case "raw:ann_half_note_lower.png":
                                resourceIndex = 12;
                                break;
                            case "raw:ann_pp.png":
                                resourceIndex = 13;
                                break;
                            case "raw:ann_half_dotted.png":
                                resourceIndex = 14;
                                break;
                            case "raw:ann_sf.png":
                                resourceIndex = 15;
                                break;
                            case "raw:ann_simple_crescendo_small.png":
                                resourceIndex = 16;
                                break;
                            case "raw:ann_thirty_second_note.png":
                                resourceIndex = 17;
                                break;
                            case "raw:ann_repeat_start.png":
                                resourceIndex = 18;
                                break;
                            case "raw:ann_simple_dal_segno.png":
                                resourceIndex = 19;
                                break;
                            case "raw:ann_cut_time.png":
                                resourceIndex = 20;
                                break;
                            case "raw:ann_simple_flat.png":
                                resourceIndex = 21;
                                break;
                            case "raw:ann_fourth_note_lower.png":
                                resourceIndex = 22;
                                break;
                            case "raw:ann_fff.png":
                                resourceIndex = 23;
                                break;
                            case "raw:ann_two.png":
                                resourceIndex = 24;
                                break;
                            case "raw:ann_quarter_rest.png":
                                resourceIndex = 25;
                                break;
                            case "raw:ann_mordent.png":
                                resourceIndex = 26;
                                break;
                            case "raw:ann_common_time.png":
                                resourceIndex = 27;
                                break;
                            case "raw:ann_whole_rest.png":
                                resourceIndex = 28;
                                break;
                            case "raw:ann_tenuto.png":
                                resourceIndex = 29;
                                break;
                            case "raw:ann_eight.png":
                                resourceIndex = 30;
                                break;
                            case "raw:ann_two_two.png":
                                resourceIndex = 31;
                                break;
                            case "raw:ann_arpeggio.png":
                                resourceIndex = 32;
                                break;
                            case "raw:ann_downbow.png":
                                resourceIndex = 33;
                                break;
                            case "raw:ann_ppp.png":
                                resourceIndex = 34;
                                break;
                            case "raw:ann_simple_half_note.png":
                                resourceIndex = 35;
                                break;
                            case "raw:ann_full_staff_end.png":
                                resourceIndex = 36;
                                break;
                            case "raw:ann_simple_da_capo.png":
                                resourceIndex = 37;
                                break;
                            case "raw:ann_treble_clef.png":
                                resourceIndex = 38;
                                break;
                            case "raw:ann_upbow.png":
                                resourceIndex = 39;
                                break;
                            case "raw:ann_f.png":
                                resourceIndex = 40;
                                break;
                            case "raw:ann_p.png":
                                resourceIndex = 41;
                                break;
                            // ann_quarter_rest_2 is its own image with its own index, separate
                            // from ann_quarter_rest at index 25.
                            case "raw:ann_quarter_rest_2.png":
                                resourceIndex = 42;
                                break;
                            case "raw:ann_whole_dotted.png":
                                resourceIndex = 43;
                                break;
                            case "raw:ann_eighth_rest.png":
                                resourceIndex = 44;
                                break;
                            case "raw:ann_simple_decrescendo.png":
                                resourceIndex = 45;
                                break;
                            case "raw:ann_eighth_dotted_lower.png":
                                resourceIndex = 46;
                                break;
                            case "raw:ann_grand_staff_mid.png":
                                resourceIndex = 47;
                                break;
                            case "raw:ann_half_dotted_lower.png":
                                resourceIndex = 48;
                                break;
                            // Names ending in _lower are separate images. This one is index 49,
                            // while the plain sixty-fourth note is index 55.
                            case "raw:ann_sixty_fourth_note_lower.png":
                                resourceIndex = 49;
                                break;
                            case "raw:ann_complex_four_four.png":
                                resourceIndex = 50;
                                break;
                            case "raw:ann_repeat_end.png":
                                resourceIndex = 51;
                                break;
                            case "raw:ann_eighth_dotted.png":
                                resourceIndex = 52;
                                break;
                            case "raw:ann_sixteenth_rest.png":
                                resourceIndex = 53;
                                break;
                            case "raw:ann_sixteenth_dotted.png":
                                resourceIndex = 54;
                                break;
                            case "raw:ann_sixty_fourth_note.png":
                                resourceIndex = 55;
                                break;
                            case "raw:ann_sixteenth_note_lower.png":
                                resourceIndex = 56;
                                break;
                            case "raw:ann_simple_fourth_note.png":
                                resourceIndex = 57;
                                break;
                            case "raw:ann_simple_eighth_note.png":
                                resourceIndex = 58;
                                break;
                            case "raw:ann_thirty_second_rest.png":
                                resourceIndex = 59;
                                break;
                            case "raw:ann_whole_note.png":
                                resourceIndex = 60;
                                break;
                            case "raw:ann_fourth_dotted_lower.png":
                                resourceIndex = 61;
                                break;
                            case "raw:ann_coda.png":
                                resourceIndex = 62;
                                break;
                            case "raw:ann_staccato.png":
                                resourceIndex = 63;
                                break;
                            case "raw:ann_fermatta.png":
                                resourceIndex = 64;
                                break;
                            case "raw:ann_eighth_note_lower.png":
                                resourceIndex = 65;
                                break;
                            case "raw:ann_simple_pedal_down.png":
                                resourceIndex = 66;
                                break;
                            case "raw:ann_simple_segno.png":
                                resourceIndex = 67;
                                break;
                            case "raw:ann_simple_sharp.png":
                                resourceIndex = 68;
                                break;
                            case "raw:ann_thirty_second_note_lower.png":
                                resourceIndex = 69;
                                break;
                            case "raw:ann_complex_full_staff.png":
                                resourceIndex = 70;
                                break;
                            case "raw:ann_sixteenth_dotted_lower.png":
                                resourceIndex = 71;
                                break;
                            case "raw:ann_three.png":
                                resourceIndex = 72;
                                break;
                            case "raw:ann_six_eight.png":
                                resourceIndex = 73;
                                break;
                            case "raw:ann_three_four.png":
                                resourceIndex = 74;
                                break;
                            case "raw:ann_five.png":
                                resourceIndex = 75;
                                break;
                            case "raw:ann_seven.png":
                                resourceIndex = 76;
                                break;
                            case "raw:ann_simple_crescendo.png":
                                resourceIndex = 77;
                                break;
                            case "raw:ann_half_rest.png":
                                resourceIndex = 78;
                                break;
                            case "raw:ann_grand_staff_start.png":
                                resourceIndex = 79;
                                break;
                            case "raw:ann_six.png":
                                resourceIndex = 80;
                                break;
                            case "raw:ann_complex_grand_staff.png":
                                resourceIndex = 81;
                                break;
                            case "raw:ann_grand_staff_end.png":
                                resourceIndex = 82;
                                break;
                            case "raw:ann_simple_decrescendo_small.png":
                                resourceIndex = 83;
                                break;
                            case "raw:ann_full_staff_mid.png":
                                resourceIndex = 84;
                                break;
                            case "raw:ann_fourth_dotted.png":
                                resourceIndex = 85;
                                break;
                            case "raw:ann_simple_double_flat.png":
                                resourceIndex = 86;
                                break;
                            case "raw:ann_full_staff_begin.png":
                                resourceIndex = 87;
                                break;
                            case "raw:ann_bass_clef.png":
                                resourceIndex = 88;
                                break;
                            case "raw:ann_nine.png":
                                resourceIndex = 89;
                                break;
                            // A name missing from the list gets index -1, which matches no
                            // numbered case of the second switch.
                            default:
                                resourceIndex = -1;
                                break;
                        }

                        int resourceId;
                        // Indices 0 to 89 cover all 90 names above, and each index maps to the raw
                        // resource whose name matches the file stem, for example 62 to
                        // R.raw.ann_coda.
                        switch(resourceIndex) {
                            case 0:
                                resourceId = R.raw.ann_simple_double_sharp;
                                break;
                            case 1:
                                resourceId = R.raw.ann_ff;
                                break;
                            case 2:
                                resourceId = R.raw.ann_fz;
                                break;
                            case 3:
                                resourceId = R.raw.ann_simple_natural;
                                break;
                            case 4:
                                resourceId = R.raw.ann_ottavaalta;
                                break;
                            case 5:
                                resourceId = R.raw.ann_trill;
                                break;
                            case 6:
                                resourceId = R.raw.ann_four;
                                break;
                            case 7:
                                resourceId = R.raw.ann_one;
                                break;
                            case 8:
                                resourceId = R.raw.ann_mf;
                                break;
                            case 9:
                                resourceId = R.raw.ann_mp;
                                break;
                            case 10:
                                resourceId = R.raw.ann_sixteenth_note;
                                break;
                            case 11:
                                resourceId = R.raw.ann_zero;
                                break;
                            case 12:
                                resourceId = R.raw.ann_half_note_lower;
                                break;
                            case 13:
                                resourceId = R.raw.ann_pp;
                                break;
                            case 14:
                                resourceId = R.raw.ann_half_dotted;
                                break;
                            case 15:
                                resourceId = R.raw.ann_sf;
                                break;
                            case 16:
                                resourceId = R.raw.ann_simple_crescendo_small;
                                break;
                            case 17:
                                resourceId = R.raw.ann_thirty_second_note;
                                break;
                            case 18:
                                resourceId = R.raw.ann_repeat_start;
                                break;
                            case 19:
                                resourceId = R.raw.ann_simple_dal_segno;
                                break;
                            case 20:
                                resourceId = R.raw.ann_cut_time;
                                break;
                            case 21:
                                resourceId = R.raw.ann_simple_flat;
                                break;
                            case 22:
                                resourceId = R.raw.ann_fourth_note_lower;
                                break;
                            case 23:
                                resourceId = R.raw.ann_fff;
                                break;
                            case 24:
                                resourceId = R.raw.ann_two;
                                break;
                            case 25:
                                resourceId = R.raw.ann_quarter_rest;
                                break;
                            case 26:
                                resourceId = R.raw.ann_mordent;
                                break;
                            case 27:
                                resourceId = R.raw.ann_common_time;
                                break;
                            case 28:
                                resourceId = R.raw.ann_whole_rest;
                                break;
                            case 29:
                                resourceId = R.raw.ann_tenuto;
                                break;
                            case 30:
                                resourceId = R.raw.ann_eight;
                                break;
                            case 31:
                                resourceId = R.raw.ann_two_two;
                                break;
                            case 32:
                                resourceId = R.raw.ann_arpeggio;
                                break;
                            case 33:
                                resourceId = R.raw.ann_downbow;
                                break;
                            case 34:
                                resourceId = R.raw.ann_ppp;
                                break;
                            case 35:
                                resourceId = R.raw.ann_simple_half_note;
                                break;
                            case 36:
                                resourceId = R.raw.ann_full_staff_end;
                                break;
                            case 37:
                                resourceId = R.raw.ann_simple_da_capo;
                                break;
                            case 38:
                                resourceId = R.raw.ann_treble_clef;
                                break;
                            case 39:
                                resourceId = R.raw.ann_upbow;
                                break;
                            case 40:
                                resourceId = R.raw.ann_f;
                                break;
                            case 41:
                                resourceId = R.raw.ann_p;
                                break;
                            case 42:
                                resourceId = R.raw.ann_quarter_rest_2;
                                break;
                            case 43:
                                resourceId = R.raw.ann_whole_dotted;
                                break;
                            case 44:
                                resourceId = R.raw.ann_eighth_rest;
                                break;
                            case 45:
                                resourceId = R.raw.ann_simple_decrescendo;
                                break;
                            case 46:
                                resourceId = R.raw.ann_eighth_dotted_lower;
                                break;
                            case 47:
                                resourceId = R.raw.ann_grand_staff_mid;
                                break;
                            case 48:
                                resourceId = R.raw.ann_half_dotted_lower;
                                break;
                            case 49:
                                resourceId = R.raw.ann_sixty_fourth_note_lower;
                                break;
                            case 50:
                                resourceId = R.raw.ann_complex_four_four;
                                break;
                            case 51:
                                resourceId = R.raw.ann_repeat_end;
                                break;
                            case 52:
                                resourceId = R.raw.ann_eighth_dotted;
                                break;
                            case 53:
                                resourceId = R.raw.ann_sixteenth_rest;
                                break;
                            case 54:
                                resourceId = R.raw.ann_sixteenth_dotted;
                                break;
                            case 55:
                                resourceId = R.raw.ann_sixty_fourth_note;
                                break;
                            case 56:
                                resourceId = R.raw.ann_sixteenth_note_lower;
                                break;
                            case 57:
                                resourceId = R.raw.ann_simple_fourth_note;
                                break;
                            case 58:
                                resourceId = R.raw.ann_simple_eighth_note;
                                break;
                            case 59:
                                resourceId = R.raw.ann_thirty_second_rest;
                                break;
                            case 60:
                                resourceId = R.raw.ann_whole_note;
                                break;
                            case 61:
                                resourceId = R.raw.ann_fourth_dotted_lower;
                                break;
                            case 62:
                                resourceId = R.raw.ann_coda;
                                break;
                            case 63:
                                resourceId = R.raw.ann_staccato;
                                break;
                            case 64:
                                resourceId = R.raw.ann_fermatta;
                                break;
                            case 65:
                                resourceId = R.raw.ann_eighth_note_lower;
                                break;
                            case 66:
                                resourceId = R.raw.ann_simple_pedal_down;
                                break;
                            case 67:
                                resourceId = R.raw.ann_simple_segno;
                                break;
                            case 68:
                                resourceId = R.raw.ann_simple_sharp;
                                break;
                            case 69:
                                resourceId = R.raw.ann_thirty_second_note_lower;
                                break;
                            case 70:
                                resourceId = R.raw.ann_complex_full_staff;
                                break;
                            case 71:
                                resourceId = R.raw.ann_sixteenth_dotted_lower;
                                break;
                            case 72:
                                resourceId = R.raw.ann_three;
                                break;
                            case 73:
                                resourceId = R.raw.ann_six_eight;
                                break;
                            case 74:
                                resourceId = R.raw.ann_three_four;
                                break;
                            case 75:
                                resourceId = R.raw.ann_five;
                                break;
                            case 76:
                                resourceId = R.raw.ann_seven;
                                break;
                            case 77:
                                resourceId = R.raw.ann_simple_crescendo;
                                break;
                            case 78:
                                resourceId = R.raw.ann_half_rest;
                                break;
                            case 79:
                                resourceId = R.raw.ann_grand_staff_start;
                                break;
                            case 80:
                                resourceId = R.raw.ann_six;
                                break;
                            case 81:
                                resourceId = R.raw.ann_complex_grand_staff;
                                break;
                            case 82:
                                resourceId = R.raw.ann_grand_staff_end;
                                break;
                            case 83:
                                resourceId = R.raw.ann_simple_decrescendo_small;
                                break;
                            case 84:
                                resourceId = R.raw.ann_full_staff_mid;
                                break;
                            case 85:
                                resourceId = R.raw.ann_fourth_dotted;
                                break;
                            case 86:
                                resourceId = R.raw.ann_simple_double_flat;
                                break;
                            case 87:
                                resourceId = R.raw.ann_full_staff_begin;
                                break;
                            case 88:
                                resourceId = R.raw.ann_bass_clef;
                                break;
                            case 89:
                                resourceId = R.raw.ann_nine;
                                break;
                            default:
                                // Index -1 ends up here, so resource id 0 is what gets passed to
                                // the copy call below.
                                resourceId = 0;
                                break;
                        }

                        // This runs only when the target file is absent, so a file already present
                        // from an earlier call is reused as it is and the resource is not read
                        // again.
                        AppUtils.copyRawResourceToFile(context, filePath, resourceId);
                    }
                    // Bundled images are treated as double density: scale is halved below, and the
                    // halved scale is added back onto the matrix factor.
                    sourceDensity = 2.0F;
                    // From here on path names the copied file, so both decodes read from disk
                    // rather than from the resource.
                    path = filePath;
                } else {
                    // Plain file paths keep density 1, so scale stays at units / 1000.
                    sourceDensity = 1.0F;
                }

                // This probe runs with inJustDecodeBounds set. Whenever the size check below
                // passes, the value it assigns to bitmap is replaced by the second decode.
                bitmap = AppUtils.decodeBitmapOriented(path, options);
                // Worked value: a raw image at units 1000 gets scale 0.5 here, while a plain file
                // at units 1000 keeps 1.0.
                scale /= sourceDensity;
                // A width or height of -1 marks a probe that could not read the image, and then no
                // full decode is attempted.
                if(options.outHeight != -1 && options.outWidth != -1) {
                    Matrix matrix = new Matrix();
                    // The sample size starts at 1 and only doubles, so the decoder is always asked
                    // for a power-of-two reduction.
                    int sampleSize = 1;
                    // sampledWidth tracks the width the decoder will produce at the current sample
                    // size, starting from the full width.
                    int sampledWidth = options.outWidth;
                    // Only width is targeted; the matrix scale is uniform, so the height follows
                    // in proportion.
                    float targetWidth = (float)sampledWidth * scale;

                    // Double the sample size while half the width still exceeds the target width
                    for(; sampledWidth / 2 > (int)targetWidth; sampleSize *= 2) {
                        // Worked example, a plain file 1000 wide at units 200 (scale 0.2, target
                        // 200): 500 > 200 gives width 500 and sample size 2, then 250 > 200 gives
                        // 250 and 4, then 125 > 200 stops the loop. A halving happens only while
                        // the result stays above the target, so downsampling alone never shrinks
                        // the image below it.
                        sampledWidth /= 2;
                    }

                    // Continuing the example, 200 / 250 gives 0.8, so the 250-pixel decode is
                    // scaled down to 200. When scale is above 1 the loop never runs, and this
                    // factor enlarges the full-size decode.
                    float matrixScale = targetWidth / (float)sampledWidth;
                    if(sourceDensity == 2.0F) {
                        // Worked raw example: width 800 at units 500 gives scale 0.25 and target
                        // 200. One halving gives 400 with sample size 2, the factor is 200 / 400 =
                        // 0.5, and adding 0.25 makes 0.75, so the output is 300 pixels wide.
                        matrixScale += scale;
                    }

                    // The second decode reuses the probe's options object, so bounds-only mode
                    // must be switched off or no pixels would come back.
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    // inSampleSize shrinks the decode by that factor in each dimension, and the
                    // matrix handles the rest of the scaling.
                    options.inSampleSize = sampleSize;
                    // With inScaled off, BitmapFactory applies no density scaling of its own, so
                    // the sample size and matrixScale are the only resizing.
                    options.inScaled = false;
                    // Full 8-bit ARGB keeps the image's transparency.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inPreferQualityOverSpeed = true;
                    bitmap = AppUtils.decodeBitmapOriented(path, options);
                    // A null second decode is only logged; bitmap stays null and nothing is
                    // cached.
                    if(bitmap != null) {
                        try {
                            // postScale on a fresh identity matrix makes matrixScale the only
                            // transform applied.
                            matrix.postScale(matrixScale, matrixScale);
                            // The filter flag turns on bilinear filtering while scaling, and the
                            // sampled decode is replaced by the scaled copy.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } catch (OutOfMemoryError e) {
                            // Running out of memory while building the scaled copy returns null
                            // without a log, so a later call with the same units tries again.
                            bitmap = null;
                        } catch (Exception e) {
                            // Any other exception from scaling is printed and also yields null.
                            e.printStackTrace();
                            bitmap = null;
                        }
                    } else {
                        Log.d("mbs_pro", "Unable to load post image");
                    }
                } else {
                    // When the probe fails, no sampling or scaling is done and the probe's result
                    // stands as the return value.
                    Log.d("mbs_pro", "Unable to load image");
                }
            }

            if(bitmap != null) {
                // Only non-null results are stored, keyed by units alone, so a later call with the
                // same units but a different resourcePath gets this entry.
                this.bitmapCache.put(units, bitmap);
            }

            // Null here means the path was null or a step failed, so callers must handle it.
            return bitmap;
        }
    }
}
