/*
 * Round-trips a sheet through the layout file. One frame of each of the five element types is
 * added to the first label and its settings are changed directly. Two copies are made, the third
 * label gets its own text, and the list is saved with DuraLayoutXMLParser. A new main window then
 * opens the file, and each restored setting, as well as the third label's text, is compared with
 * what was saved.
 */
package pelvator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

/** Einen Bogen mit allen fünf Elementarten speichern und wieder öffnen. */
class DuraLayoutTest {

    static DuraInnerFrame rahmen(DuraFormat f, int i) {
        return (DuraInnerFrame)f.sortedFrameList.get(i);
    }

    @Test
    void speichernUndOeffnen() throws Exception {
        DuraHauptfenster h = new DuraHauptfenster();
        DuraFormat f = h.showingpanel.actualformat;
        for (String typ : new String[] {"text", "picture", "gradient", "barcode", "geom"}) {
            h.actionPerformed(new ActionEvent(h, 0, typ));
        }
        DuraTextPane text = (DuraTextPane)rahmen(f, 0).element;
        // The name and text contain &, quotes, < and > plus a newline, so escaping and line breaks
        // in the saved file are exercised.
        rahmen(f, 0).name = "Name & \"Feld\"";
        text.changeText("A & B <c> \"d\"\nZeile 2");
        text.bold = true;
        text.fontsize = 14;
        text.paragraphalignment = StyleConstants.ALIGN_CENTER;
        StyleConstants.setForeground(text.style, Color.red);
        text.setStyles();
        rahmen(f, 0).setOriginalLocation(20, 30);
        ((DuraPicLabel)rahmen(f, 1).element).loadImage("gifs/prevs/farbe_rot.gif");
        ((DuraFarbverlauf)rahmen(f, 2).element).firstcolor = Color.green;
        DuraBarcode bc = (DuraBarcode)rahmen(f, 3).element;
        bc.bartype = 2;
        bc.makeBarcode("4006381333931", false);
        DuraGeom geom = (DuraGeom)rahmen(f, 4).element;
        geom.shapename = "ellipse";
        geom.linesize = 2.5;
        geom.color = Color.blue;
        h.copyAll.setSelected(false);
        h.anzahlZuKopieren.setText("2");
        // Two copies give three labels, and changing the third one's text checks that each label
        // is stored separately.
        h.kopierenbutton.doClick();
        ((DuraTextPane)rahmen((DuraFormat)h.showingpanel.actualFormatList.get(2), 0).element).changeText("drei");

        File datei = File.createTempFile("layout", ".xml");
        DuraLayoutXMLParser.save(h.showingpanel.actualFormatList, datei.getPath());

        DuraHauptfenster neu = new DuraHauptfenster();
        // The temporary file can be deleted straight after opening, because its content is already
        // loaded into the new window.
        neu.oeffnen(datei.getPath());
        datei.delete();
        assertEquals(3, neu.showingpanel.actualFormatList.size());
        assertEquals("/3", neu.naviInfo.getText());
        DuraFormat g = neu.showingpanel.actualformat;
        assertEquals(4701, g.artno);
        assertEquals(f.beschreibung, g.beschreibung);
        // All five frames come back in their saved order, which the index-based casts below rely
        // on.
        assertEquals(5, g.sortedFrameList.size());
        DuraTextPane t = (DuraTextPane)rahmen(g, 0).element;
        assertEquals("Name & \"Feld\"", rahmen(g, 0).name);
        assertEquals("A & B <c> \"d\"\nZeile 2", t.jtextpane.getText());
        assertTrue(t.bold);
        assertEquals(14, t.fontsize);
        assertEquals(StyleConstants.ALIGN_CENTER, t.paragraphalignment);
        // The text colour set through the style must survive saving and opening.
        assertEquals(Color.red, t.sc.getForeground(t.style));
        assertEquals(20, rahmen(g, 0).originalxpos);
        assertEquals(30, rahmen(g, 0).originalypos);
        assertEquals("gifs/prevs/farbe_rot.gif", ((DuraPicLabel)rahmen(g, 1).element).imagepfad);
        assertEquals(Color.green, ((DuraFarbverlauf)rahmen(g, 2).element).firstcolor);
        assertEquals("4006381333931", ((DuraBarcode)rahmen(g, 3).element).bc.code);
        assertEquals(2, ((DuraBarcode)rahmen(g, 3).element).bartype);
        DuraGeom gg = (DuraGeom)rahmen(g, 4).element;
        assertEquals("ellipse", gg.shapename);
        assertEquals(2.5, gg.linesize);
        assertEquals(Color.blue, gg.color);
        DuraFormat dritte = (DuraFormat)neu.showingpanel.actualFormatList.get(2);
        assertEquals("drei", ((DuraTextPane)rahmen(dritte, 0).element).jtextpane.getText());
    }
}
