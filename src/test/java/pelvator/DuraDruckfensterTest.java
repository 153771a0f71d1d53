package pelvator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** Druckbereich und Druckseite: Seitenzahlen, Lage des Textes auf dem Blatt, prnjust-Versatz. */
class DuraDruckfensterTest {

    @Test
    void falscheSeitenzahlAbgelehntBereichGesetzt() {
        DialogWaechter w = DialogWaechter.starten();
        DuraHauptfenster h = new DuraHauptfenster();
        DuraFormat f = h.showingpanel.actualformat;
        DuraDruckfenster d = new DuraDruckfenster(h, "Druck", false, h.man, f);
        d.initControls(2);
        d.pagesradio.doClick();
        d.fromfield.setText("0");
        d.okbutton.doClick();
        assertFalse(d.ok);
        assertEquals("1", d.fromfield.getText());
        assertEquals(List.of(DuraDruckfenster.res.getString("geben_sie_eine_gueltige_zahl_an")), w.meldungen());

        d.fromfield.setText("2");
        d.okbutton.doClick();
        assertTrue(d.ok);
        assertEquals(1, f.startpage);
        assertEquals(2, f.endpage);
        w.interrupt();
        d.dispose();
    }

    @Test
    void druckseiteTraegtDenTextAnSeinemPlatzVerschobenUmPrnjust() throws Exception {
        File ini = new File("prnjust.ini");
        assertFalse(ini.exists(), "prnjust.ini im Arbeitsverzeichnis");
        Files.writeString(ini.toPath(), "[justify]\nx=10\ny=15\n[language]\nlocale=de\n");
        DuraHauptfenster h;
        try {
            h = new DuraHauptfenster();
        } finally {
            ini.delete();
        }
        h.setVisible(true);
        h.actionPerformed(new ActionEvent(h, 0, "text"));
        ((DuraTextPane)h.showingpanel.actualformat.actualpanel.element).changeText("XXXX");
        h.ersteposition.setText("5");
        h.nummerieren();
        // der Druck nimmt das Etikett in wahrer Größe, auch wenn es gezoomt angezeigt wird
        h.showingpanel.actualformat.scale(2.0);
        DuraDruckGenerator gen = new DuraDruckGenerator(h.showingpanel.actualFormatList);
        gen.generateDruckPage(1, "forprint");
        DuraFormat platz = (DuraFormat)gen.druckformats[0].getComponent(4);
        assertEquals(new java.awt.Dimension(825, 438), platz.backimagelabel.getSize());
        assertEquals(825, platz.width);
        // wie der Druck-Thread: die Seite in einem gepackten Fenster, gedruckt über das Book
        JFrame fenster = new JFrame();
        fenster.getContentPane().setLayout(null);
        fenster.getContentPane().add(gen.druckformats[0]);
        fenster.pack();
        Rectangle verschoben = dunkel(gen.format.book);
        h.man.justified_x = 20;
        h.man.justified_y = 20;
        Rectangle genau = dunkel(gen.format.book);
        fenster.dispose();
        h.dispose();
        // Platz 5 (Reihe 2, Spalte 2) beginnt bei 198, 106 Punkten, der Textrahmen (100 x 40) 10, 10 darin
        assertTrue(new Rectangle(208 * 4, 116 * 4, 100 * 4, 40 * 4).contains(genau), genau.toString());
        // x=10 und y=15 schieben um 10 mm nach rechts und 5 mm nach unten: 28 und 14 Punkte
        assertEquals(new Point(genau.x + 28 * 4, genau.y + 14 * 4), verschoben.getLocation());
    }

    /** druckt die Seite auf ein weißes A4-Bild mit 4 Pixeln je Punkt; die Fläche der dunklen Pixel */
    static Rectangle dunkel(Book book) throws Exception {
        BufferedImage bild = new BufferedImage(595 * 4, 842 * 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bild.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 595 * 4, 842 * 4);
        g.scale(4, 4);
        book.getPrintable(0).print(g, book.getPageFormat(0), 0);
        Rectangle r = null;
        for (int y = 0; y < 842 * 4; y++) {
            for (int x = 0; x < 595 * 4; x++) {
                if (new Color(bild.getRGB(x, y)).getGreen() < 100) {
                    if (r == null) r = new Rectangle(x, y, 1, 1);
                    else r.add(x, y);
                }
            }
        }
        return r;
    }
}
