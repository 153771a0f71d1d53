package pelvator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Druckbereich: eine falsche Seitenzahl wird mit Meldung abgelehnt, ein Bereich gesetzt. */
class DuraDruckfensterTest {

    @Test
    void falscheSeitenzahlAbgelehntBereichGesetzt() {
        DialogWaechter w = DialogWaechter.starten();
        DuraHauptfenster h = new DuraHauptfenster();
        DuraFormat f = h.showingpanel.actualformat;
        DuraDruckfenster d = new DuraDruckfenster(h, "Druck", false, h.man, f);
        d.initControls(2);
        d.siteradio.doClick();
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
}
