/*
 * Checks that the annotation editor's stored settings survive a save and a reload. The first test
 * writes pen settings into the app's shared preferences under the "pen" key prefix, then loads
 * them into a fresh PenSettings whose paint must reflect them. The second test points the static
 * StoragePaths.storageDir at the app's files directory and saves two presets to the favorites
 * file. It then parses that file's XML back and checks the order, the fields and the static
 * ToolPreset.nextId counter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * The annotation editor's stored settings: tool settings written under their prefix are read back,
 * favorites saved to the favorites file are parsed back in order and move nextId past them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsEditorSettingsTest {

    @Test
    public void toolSettingsRoundTripUnderPrefix() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(Settings.PREFS_NAME, 0);
        PenSettings pen = new PenSettings();
        pen.color = 0xFF112233;
        pen.size = 7;
        pen.opacity = 50;
        SharedPreferences.Editor editor = prefs.edit();
        // Editor changes reach the preferences only when they are committed, so load must come
        // after the commit.
        pen.save(editor, "pen");
        editor.commit();

        PenSettings loaded = new PenSettings();
        loaded.load(prefs, "pen");
        // Only the low 24 RGB bits are compared, because the paint's alpha is set separately from
        // the opacity and is asserted on its own.
        assertEquals(0xFF112233 & 0xFFFFFF, loaded.paint.getColor() & 0xFFFFFF);
        assertEquals(7, loaded.size);
        // 50 percent opacity is alpha 127.
        assertEquals(127, loaded.paint.getAlpha());
        assertEquals(7.0f, loaded.paint.getStrokeWidth(), 0.0f);
    }

    @Test
    public void favoritesSaveAndParseBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StoragePaths.storageDir = context.getFilesDir().getAbsolutePath();
        ArrayList<ToolPreset> presets = new ArrayList<>();
        // The first constructor argument becomes the id (asserted as 4 below) and the second the
        // toolType (the text preset's 0 is asserted below).
        ToolPreset pen = new ToolPreset(4, 1);
        pen.color = -65536;
        pen.size = 3;
        pen.dashed = true;
        ToolPreset text = new ToolPreset(9, 0);
        text.bold = true;
        text.borderColor = -16776961;
        presets.add(pen);
        presets.add(text);
        ToolPreset.save(context, presets);

        // nextId is reset to 1 before parsing, so the final assertion can only pass if parsing
        // raises it: the highest parsed id is 9, and 9 + 1 = 10.
        ToolPreset.nextId = 1;
        File file = new File(StoragePaths.storageDir, ToolPreset.FILE_NAME);
        Document dom;
        try (FileInputStream in = new FileInputStream(file)) {
            dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        ArrayList<ToolPreset> read = new ArrayList<>();
        ToolPreset.parseFavorites(dom, XPathFactory.newInstance().newXPath(), read);

        assertEquals(2, read.size());
        assertEquals(4, read.get(0).id);
        assertEquals(-65536, read.get(0).color);
        assertTrue(read.get(0).dashed);
        assertEquals(0, read.get(1).toolType);
        assertTrue(read.get(1).bold);
        // italic was never set on the text preset, so its default false must come back unchanged.
        assertFalse(read.get(1).italic);
        assertEquals(-16776961, read.get(1).borderColor);
        assertEquals(10, ToolPreset.nextId);
    }
}
