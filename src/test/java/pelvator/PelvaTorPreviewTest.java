package pelvator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

/** Vorschau eines Bogens: 30 Etiketten auf 24er-Format ab Position 5 geben zwei Seiten. */
class PelvaTorPreviewTest {

    @Test
    void dreissigEtikettenAbPositionFuenfAufZweiSeiten() {
        DuraHauptfenster h = new DuraHauptfenster();
        h.showingpanel.actualformat.addInnerFrame("text");
        h.copyAll.setSelected(false);
        h.anzahlZuKopieren.setText("29");
        h.kopierenbutton.doClick();
        // die Startposition gilt für die Vorschau, auch ohne Enter im Feld
        h.ersteposition.setText("5");
        h.actionPerformed(new ActionEvent(h, 0, "vorschau"));
        PelvaTorPreview p = h.man.preview;
        DuraFormat first = (DuraFormat)h.showingpanel.actualFormatList.getFirst();
        assertEquals(30, first.anzahlzudrucken);
        assertArrayEquals(new int[] {20, 10}, first.seitenarray);
        assertEquals("Seite 1 / 2", p.seitenlabel.getText());
        assertFalse(p.zurueckbutton.isEnabled());
        DuraDruckFormat seite = (DuraDruckFormat)p.seitenpanel.getComponent(0);
        assertEquals(24, seite.getComponentCount());
        // Plätze 1 bis 4 bleiben leer, Platz 5 (Reihe 2, Spalte 2) trägt das erste Etikett
        assertNull(((DuraFormat)seite.getComponent(3)).actualpanel);
        DuraFormat fuenf = (DuraFormat)seite.getComponent(4);
        assertNotNull(fuenf.actualpanel);
        assertEquals(new java.awt.Rectangle(198, 106, 198, 105), fuenf.getBounds());

        p.vorbutton.doClick();
        assertEquals(2, p.currentPage);
        assertEquals("Seite 2 / 2", p.seitenlabel.getText());
        assertFalse(p.vorbutton.isEnabled());
        seite = (DuraDruckFormat)p.seitenpanel.getComponent(0);
        // Seite 2: die letzten 10 Etiketten ab Platz 1, danach leere Plätze
        assertNotNull(((DuraFormat)seite.getComponent(9)).actualpanel);
        assertNull(((DuraFormat)seite.getComponent(10)).actualpanel);
        p.nextPage(3);
        assertEquals(2, p.currentPage);
        p.zurueckbutton.doClick();
        assertEquals(1, p.currentPage);
        p.dispose();
    }
}
