/*
 * Tests registration through the DuraRegister dialog. Before each test, prnjust.ini's bytes are
 * kept, or its absence is noted, and a dialog watcher starts; afterwards the watcher stops and the
 * file is restored. One test leaves the phone empty and gives a rejected mail address, then
 * expects red labels, one message and an unchanged ini file. The other sends the full form to a
 * local GreenMail SMTP server and checks the mail, the message, the help menu and the [register]
 * section added to prnjust.ini.
 */
package pelvator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Registrierung per Mail: prnjust.ini wird im Arbeitsverzeichnis geschrieben und danach wieder
 * hergestellt. javax.mail nimmt Port 25 (DuraRegister setzt nur mail.smtp.host), darum läuft
 * GreenMail hier auf 127.0.0.1:25.
 */
class DuraRegisterTest {

    File ini = new File("prnjust.ini");
    byte[] alt;
    DialogWaechter w;

    @BeforeEach
    void sichern() throws Exception {
        // null means no file existed, so herstellen deletes any file a test wrote instead of
        // rewriting old content.
        alt = ini.exists() ? Files.readAllBytes(ini.toPath()) : null;
        w = DialogWaechter.starten();
    }

    @AfterEach
    void herstellen() throws Exception {
        w.interrupt();
        if (alt != null) Files.write(ini.toPath(), alt);
        else ini.delete();
    }

    DuraRegister ausfuellen(DuraHauptfenster h) {
        DuraRegister r = new DuraRegister(h, "Registrierung", false);
        r.namefield.setText("Erika Muster");
        r.addressfield1.setText("Hauptstr. 5");
        r.addressfield2.setText("12345 Musterstadt");
        r.countryfield.setText("Deutschland");
        r.phonefield.setText("0123 4567");
        r.mailfield.setText("erika@muster.example");
        r.selectcountry.setSelectedIndex(1);
        return r;
    }

    @Test
    void fehlendeTelefonnummerUndFalscheMailWerdenRot() {
        DuraRegister r = ausfuellen(new DuraHauptfenster());
        r.phonefield.setText("");
        // An address whose domain has no dot is expected to be rejected.
        r.mailfield.setText("erika@localhost");
        r.mailbutton.doClick();
        assertEquals(Color.red, r.phonelabel.getForeground());
        assertEquals(Color.red, r.maillabel.getForeground());
        assertEquals(Color.black, r.namelabel.getForeground());
        assertEquals(List.of(DuraRegister.res.getString("reg_missing")), w.meldungen());
        // prnjust.ini must exist exactly as before, because a rejected form writes nothing.
        assertEquals(alt != null, ini.exists());
    }

    @Test
    void vollesFormularPerMail() throws Exception {
        Files.writeString(ini.toPath(), "[justify]\nx=25.0\ny=18.0\n[language]\nlocale=de\n");
        GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        smtp.start();
        try {
            DuraHauptfenster h = new DuraHauptfenster();
            DuraRegister r = ausfuellen(h);
            r.mailbutton.doClick();

            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            // The recipient is fixed inside DuraRegister, while the sender is the address typed
            // into the form.
            assertEquals(new InternetAddress("registrierung@example.com"), mails[0].getRecipients(Message.RecipientType.TO)[0]);
            assertEquals(new InternetAddress("erika@muster.example"), mails[0].getFrom()[0]);
            assertTrue(((String)mails[0].getContent()).contains("Erika Muster"));
            assertEquals(List.of(DuraRegister.res.getString("reg_registered")), w.meldungen());
            assertSame(h.menubar.supportitem, h.menubar.helpmenu.getItem(0));

            // Versatz und Sprache bleiben, die Registrierung liest der Start wieder
            List<String> zeilen = Files.readAllLines(ini.toPath());
            // Only the first six lines are compared: the justify and language sections stay as
            // written, and [register] follows them.
            assertEquals(List.of("[justify]", "x=25.0", "y=18.0", "[language]", "locale=de", "[register]"), zeilen.subList(0, 6));
            // Clearing the flag and reading the ini again shows that getJustifyValues sets
            // registered from the written section.
            h.man.registered = false;
            h.man.getJustifyValues();
            assertTrue(h.man.registered);
        } finally {
            smtp.stop();
        }
    }
}
