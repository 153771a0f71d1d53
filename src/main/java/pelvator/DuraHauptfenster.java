/*
 * Main window that starts the designer: it creates the display panel and the DuraManager, chooses
 * the resource bundle from the manager's locale, reads the format file and opens a sheet with one
 * label of its first format. The sheet is the DuraFormat list of showingpanel, addressed by
 * 1-based position. Most navigation, copying, opening and menu commands change that list or the
 * current format and then call zeigeEtikett, which renumbers the list through nummerieren, shows
 * the label and refreshes the controls. The database window is linked back through connect,
 * disconnect and proceedconnections, which tie frame names to database field names.
 */
package pelvator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import britelor.DuraDBModel;
import britelor.DuraDBWindow;
import britelor.DuraDruckVorlage;

/**
 * Das Hauptfenster des Designers und der Start des Programms.
 */
public class DuraHauptfenster extends JFrame implements DuraDruckVorlage, ActionListener {

    static ResourceBundle res = DuraResourceBundle.getBundle();
    /** die Formatdatei im Arbeitsverzeichnis */
    static String formatdatei = "formate.xml";

    DuraManager man;
    DuraAnzeigepanel showingpanel;
    JPanel workingpanel = new JPanel();
    JPanel naviPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JTextField naviToInput = new JTextField("1", 3);
    JLabel naviInfo = new JLabel("/1");
    JButton zurueckbutton = new JButton("<");
    JButton vorbutton = new JButton(">");
    JButton kopierenbutton = new JButton();
    JCheckBox copyAll = new JCheckBox();
    JTextField anzahlZuKopieren = new JTextField(3);
    JTextField ersteposition = new JTextField("1", 3);
    int copyType = 0;
    JLabel zoominfo = new JLabel();
    JLabel coordinfo = new JLabel(" ");
    int coord_x, coord_y;
    public DuraDBWindow dbwindow;
    DuraMenuBar menubar;
    DuraInodeXMLParser inodeparser;

    public DuraHauptfenster() {
        showingpanel = new DuraAnzeigepanel(this);
        man = new DuraManager(showingpanel, workingpanel, this);

        // Sprache aus prnjust.ini, wie im Datenbankfenster
        String resbundle = "pelvator.Res";
        // Locales other than en, fr and es keep the default bundle pelvator.Res.
        if (man.loc.equals("en")) {
            resbundle = "pelvator.Res_eng";
        }
        if (man.loc.equals("fr")) {
            resbundle = "pelvator.Res_fr";
        }
        if (man.loc.equals("es")) {
            resbundle = "pelvator.Res_es";
        }
        DuraResourceBundle.addResourceBundle(ResourceBundle.getBundle(resbundle));

        // formatdatei is a relative name, so it is resolved against the working directory.
        inodeparser = new DuraInodeXMLParser(formatdatei);
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Without a readable format file no sheet is built; neu checks file_ok and refuses in that
        // case too.
        if (inodeparser.file_ok) {
            neuesFormat((DuraInode)inodeparser.getInodeList().getFirst());
        }
        else {
            JOptionPane.showMessageDialog(this, res.getString("formatdatei_fehler"));
        }
    }

    public static void main(String[] args) {
        DuraHauptfenster frame = new DuraHauptfenster();
        frame.setVisible(true);
    }

    private void jbInit() throws Exception {
        setTitle(res.getString("titel"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(new Dimension(1000, 750));
        setLocationRelativeTo(null);

        // man.registered decides whether the help menu offers registration or support.
        menubar = new DuraMenuBar(this, man.registered);
        setJMenuBar(menubar);

        kopierenbutton.setText(res.getString("navi_kopieren"));
        copyAll.setText(res.getString("navi_bogen_fuellen"));
        copyAll.setSelected(true);
        naviPanel.add(zurueckbutton);
        naviPanel.add(naviToInput);
        naviPanel.add(naviInfo);
        naviPanel.add(vorbutton);
        naviPanel.add(kopierenbutton);
        naviPanel.add(copyAll);
        naviPanel.add(new JLabel(res.getString("navi_anzahl")));
        naviPanel.add(anzahlZuKopieren);
        naviPanel.add(new JLabel(res.getString("navi_start")));
        naviPanel.add(ersteposition);
        // One listener serves all navigation widgets, and navi_actionPerformed tells them apart by
        // event source; the text fields fire it when Enter is pressed.
        ActionListener navilistener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                navi_actionPerformed(e);
            }
        };
        zurueckbutton.addActionListener(navilistener);
        vorbutton.addActionListener(navilistener);
        naviToInput.addActionListener(navilistener);
        kopierenbutton.addActionListener(navilistener);
        ersteposition.addActionListener(navilistener);

        // naviPanel oben, die Controls des aktiven Elements darunter
        workingpanel.setLayout(new BoxLayout(workingpanel, BoxLayout.Y_AXIS));
        workingpanel.add(naviPanel);
        JPanel statuspanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 2));
        statuspanel.add(zoominfo);
        statuspanel.add(coordinfo);
        JPanel southpanel = new JPanel(new BorderLayout());
        southpanel.add(workingpanel, BorderLayout.CENTER);
        southpanel.add(statuspanel, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(man.showingscrollpane, BorderLayout.CENTER);
        getContentPane().add(southpanel, BorderLayout.SOUTH);
    }

    /** Ein neuer Bogen mit einem Etikett dieses Formats. */
    void neuesFormat(DuraInode inode) {
        // Replaces the whole sheet, so all labels of the old sheet are dropped, and the start
        // position goes back to 1.
        showingpanel.actualFormatList.clear();
        showingpanel.actualFormatList.add(new DuraFormat(inode, man));
        ersteposition.setText("1");
        zeigeEtikett(1);
    }

    /** Zeigt das Etikett idx (ab 1) des Bogens mit seinem Zoom und seiner Position. */
    void zeigeEtikett(int idx) {
        // Renumbering comes first so actualIdx and firsttoprint are current before the format at
        // idx is shown.
        nummerieren();
        showingpanel.zeigeFormat(idx);
        DuraFormat format = showingpanel.actualformat;
        // Untergruppe 41: das Farbbild der Position auf dem Bogen
        if (format.inode.untergruppe == 41) {
            format.berechnePicIdxView();
            // berechnePicIdxView sets actPicIdx, and picIdxView holds the index of the image
            // already loaded, so the image is reloaded only when the position needs a different
            // one; an actPicIdx of -1 selects the single image piceinzel instead of a list entry.
            if (format.actPicIdx != format.picIdxView) {
                format.picIdxView = format.actPicIdx;
                format.setImage(format.picurl + (format.actPicIdx > -1 ? format.picturelist[format.actPicIdx] : format.inode.piceinzel));
                format.backimagelabel.setIcon(format.GetImage());
                // Re-applies the current angle and zoom so the new image is shown the same way as
                // the old one.
                format.transform(format.winkel, format.zoom);
            }
        }
        man.resetDisplay();
        naviToInput.setText("" + idx);
        // The total after the slash is the number of labels in the sheet list.
        naviInfo.setText("/" + showingpanel.actualFormatList.size());
        // Reactivating the active frame shows its element's controls in workingpanel again for
        // this label.
        if (format.actualpanel != null) {
            format.actualpanel.setActive();
        }
        // Both panels change content here, so layout is recomputed before the repaint.
        workingpanel.revalidate();
        showingpanel.revalidate();
        repaint();
    }

    /** Position, erste Druckposition und Anzahl der Etiketten folgen der Liste. */
    void nummerieren() {
        int erste = 1;
        DuraFormat first = (DuraFormat)showingpanel.actualFormatList.getFirst();
        try {
            // Text that is not a number leaves erste at 1 without a message.
            erste = Integer.parseInt(ersteposition.getText().trim());
        }
        catch (NumberFormatException e) {
        }
        // Valid start positions run from 1 to columns times rows of the first format; with 3
        // columns and 8 rows, 30 is reset to 1 and the field shows 1 again.
        if (erste < 1 || erste > first.inode.spaltenanzahl * first.inode.reihenanzahl) {
            erste = 1;
            ersteposition.setText("1");
        }
        // Every label gets its 1-based position and the same start position.
        for (int i = 0; i < showingpanel.actualFormatList.size(); i++) {
            DuraFormat format = (DuraFormat)showingpanel.actualFormatList.get(i);
            format.actualIdx = i + 1;
            format.firsttoprint = erste;
        }
        // The count to print is stored only on the first format of the list.
        first.anzahlzudrucken = showingpanel.actualFormatList.size();
    }

    void navi_actionPerformed(ActionEvent e) {
        // There is nothing to navigate before a label is shown.
        if (showingpanel.actualformat == null) return;
        int idx = showingpanel.actualformat.actualIdx;
        int anzahl = showingpanel.actualFormatList.size();
        // At either end of the list the buttons do nothing.
        if (e.getSource() == zurueckbutton && idx > 1) {
            zeigeEtikett(idx - 1);
        }
        else if (e.getSource() == vorbutton && idx < anzahl) {
            zeigeEtikett(idx + 1);
        }
        else if (e.getSource() == naviToInput) {
            try {
                int neu = Integer.parseInt(naviToInput.getText().trim());
                // Out-of-range or non-numeric input falls through to the message below, and the
                // field is reset to the current position.
                if (neu >= 1 && neu <= anzahl) {
                    zeigeEtikett(neu);
                    return;
                }
            }
            catch (NumberFormatException ex) {
            }
            JOptionPane.showMessageDialog(this, res.getString("geben_sie_eine_gueltige_zahl_an"));
            naviToInput.setText("" + idx);
        }
        else if (e.getSource() == kopierenbutton) {
            kopieren();
        }
        else if (e.getSource() == ersteposition) {
            // Enter in the start field only re-shows the current label; zeigeEtikett runs
            // nummerieren, which checks the start and passes it to all labels.
            zeigeEtikett(idx);
        }
    }

    /**
     * Kopiert das aktuelle Etikett: copyAll füllt den Rest des Bogens, sonst so viele Kopien wie
     * in anzahlZuKopieren stehen.
     */
    void kopieren() {
        DuraFormat format = showingpanel.actualformat;
        int anzahl = 0;
        if (copyAll.isSelected()) {
            copyType = 0;
            // Labels per sheet, columns times rows.
            int probogen = format.inode.spaltenanzahl * format.inode.reihenanzahl;
            // Positions already used on the last sheet. With 24 per sheet, start 5 and 3 labels,
            // (4 + 3) % 24 = 7, so 17 copies fill the sheet; when the sheet is exactly full,
            // belegt is 0 and nothing is copied.
            int belegt = (format.firsttoprint - 1 + showingpanel.actualFormatList.size()) % probogen;
            if (belegt > 0) {
                anzahl = probogen - belegt;
            }
        }
        else {
            copyType = 1;
            try {
                anzahl = Integer.parseInt(anzahlZuKopieren.getText().trim());
            }
            catch (NumberFormatException e) {
            }
            // Zero, negative or non-numeric counts are refused before anything is added.
            if (anzahl < 1) {
                JOptionPane.showMessageDialog(this, res.getString("geben_sie_eine_gueltige_zahl_an"));
                return;
            }
        }
        for (int i = 0; i < anzahl; i++) {
            // Copies go to the end of the list, not after the current label, and each is a copy of
            // the same current format.
            showingpanel.actualFormatList.add(format.copyForShowing(true, true));
        }
        // Stays on the label that was copied; the counter now shows the larger total.
        zeigeEtikett(format.actualIdx);
    }

    public void actionPerformed(ActionEvent e) {
        String c = e.getActionCommand();
        DuraFormat format = showingpanel.actualformat;
        // Commands up to datenbank work without a shown label; the ones after the null check need
        // actualformat.
        if (c.equals("neu")) {
            neu();
        }
        else if (c.equals("oeffnen")) {
            oeffnen();
        }
        else if (c.equals("beenden")) {
            System.exit(0);
        }
        else if (c.equals("register")) {
            new DuraRegister(this, res.getString("reg_title"), true).show();
        }
        else if (c.equals("support")) {
            JOptionPane.showMessageDialog(this, res.getString("support_text"));
        }
        else if (c.equals("datenbank")) {
            datenbank();
        }
        else if (format == null) {
            return;
        }
        else if (c.equals("speichern")) {
            speichern();
        }
        else if (c.equals("vorschau")) {
            // Renumber first so preview and print use the current positions, start and count.
            nummerieren();
            man.preview();
        }
        else if (c.equals("drucken")) {
            nummerieren();
            try {
                man.druck(e);
            }
            catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }
        else if (c.equals("loeschen")) {
            if (format.actualpanel != null) {
                format.removeInnerFrame(format.actualpanel);
                format.removeControls();
                // actualpanel is read again after removal; only if it then refers to a frame is
                // that frame activated.
                if (format.actualpanel != null) {
                    format.actualpanel.setActive();
                }
            }
        }
        else {
            // This branch ends in zeigeEtikett, so rotation, zoom and new frames are shown at
            // once.
            if (c.equals("drehen")) {
                format.rotate();
            }
            else if (c.equals("zoomplus")) {
                format.scale(format.zoom + 0.25);
            }
            else if (c.equals("zoomminus")) {
                // Zoom moves in steps of 0.25 and never drops below 0.25: 0.5 gives 0.25, and 0.25
                // stays 0.25.
                format.scale(Math.max(0.25, format.zoom - 0.25));
            }
            else {
                // Any other command, such as the insert menu's text, picture, gradient, barcode or
                // geom, is passed on as the type of a new frame.
                format.addInnerFrame(c);
            }
            zeigeEtikett(format.actualIdx);
        }
    }

    /** Fragt nach der Artikelnummer, sonst der zweiten Artikelnummer des Formats. */
    void neu() {
        if (!inodeparser.file_ok) {
            JOptionPane.showMessageDialog(this, res.getString("formatdatei_fehler"));
            return;
        }
        String eingabe = JOptionPane.showInputDialog(this, res.getString("neu_artno"));
        // null means the dialog was cancelled.
        if (eingabe == null) return;
        DuraInode inode = null;
        try {
            int nummer = Integer.parseInt(eingabe.trim());
            // The number is looked up as article number first, then as second article number;
            // non-numeric input leaves inode null and leads to the unknown-number message.
            inode = inodeparser.getInode(nummer);
            if (inode == null) {
                inode = inodeparser.getSecondInode(nummer);
            }
        }
        catch (NumberFormatException e) {
        }
        if (inode == null) {
            JOptionPane.showMessageDialog(this, res.getString("unbekannte_artno"));
        }
        else {
            neuesFormat(inode);
        }
    }

    void speichern() {
        // The dialog starts in the working directory, and the whole sheet list is saved to the
        // chosen path.
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                DuraLayoutXMLParser.save(showingpanel.actualFormatList, chooser.getSelectedFile().getPath());
            }
            catch (IOException e) {
                // An I/O error is shown with its text, and the sheet stays unchanged.
                JOptionPane.showMessageDialog(this, res.getString("speichern_fehler") + "\n" + e);
            }
        }
    }

    void oeffnen() {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            oeffnen(chooser.getSelectedFile().getPath());
        }
    }

    void oeffnen(String datei) {
        DuraLayoutXMLParser parser = new DuraLayoutXMLParser(datei, man);
        // A file without formats leaves the current sheet as it is.
        if (parser.formats.size() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("layout_fehler"));
            return;
        }
        // The loaded formats replace the sheet, and the first one is shown.
        showingpanel.actualFormatList.clear();
        showingpanel.actualFormatList.addAll(parser.formats);
        zeigeEtikett(1);
    }

    void datenbank() {
        // The window is created once and reused until removeDBWindow clears the reference;
        // standalone false and this frame as its DuraDruckVorlage tie it to the designer.
        if (dbwindow == null) {
            dbwindow = new DuraDBWindow();
            dbwindow.standalone = false;
            dbwindow.setDruckVorlage(this);
        }
        dbwindow.setVisible(true);
    }

    /** Benennt den aktiven Rahmen nach dem Feld: Textfelder für Text, Bildfelder für Bilder. */
    public void connect(String field, int type) {
        DuraInnerFrame dif = showingpanel.actualformat == null ? null : showingpanel.actualformat.actualpanel;
        // The active frame must match the field type: image fields go only to picture frames, and
        // all other fields only to text frames. Frames of any other content type are refused, and
        // on success the frame's name becomes the field name.
        if (dif != null && dif.getContentType().equals(type == DuraDBModel.IMAGE ? "picture" : "text")) {
            dif.name = field;
            dif.element.dbconnected = true;
        }
        else {
            JOptionPane.showMessageDialog(dbwindow, res.getString("verknuepfen_fehler"));
        }
    }

    public void disconnect(String field, int type) {
        // Clears every frame of every label that carries this field name; type is not used.
        for (Iterator i = alleRahmen().iterator(); i.hasNext(); ) {
            DuraInnerFrame dif = (DuraInnerFrame)i.next();
            if (field.equals(dif.name)) {
                dif.name = "";
                dif.element.dbconnected = false;
            }
        }
    }

    /** Ein Rahmen ist verbunden, solange er nach einem Feld der offenen Datenbank heißt. */
    public void proceedconnections(boolean on) {
        for (Iterator i = alleRahmen().iterator(); i.hasNext(); ) {
            DuraInnerFrame dif = (DuraInnerFrame)i.next();
            // Each frame starts disconnected; with on false the loop below does not run, so all
            // frames end disconnected and dbwindow is not read.
            dif.element.dbconnected = false;
            for (int f = 0; on && f < dbwindow.model.getFieldsCount(); f++) {
                if (dbwindow.model.getFieldName(f).equals(dif.name)) {
                    dif.element.dbconnected = true;
                }
            }
        }
    }

    public void removeDBWindow() {
        dbwindow = null;
    }

    private LinkedList alleRahmen() {
        LinkedList rahmen = new LinkedList();
        for (Iterator i = showingpanel.actualFormatList.iterator(); i.hasNext(); ) {
            // Frames are collected from every label on the sheet, in the order of each
            // sortedFrameList.
            rahmen.addAll(((DuraFormat)i.next()).sortedFrameList);
        }
        return rahmen;
    }
}

/**
 * Die Menüleiste; helpmenu ist das Hilfemenü mit registeritem, nach der Registrierung supportitem.
 */
class DuraMenuBar extends JMenuBar {
    static ResourceBundle res = DuraResourceBundle.getBundle();
    JMenu helpmenu;
    JMenuItem registeritem;
    JMenuItem supportitem;

    DuraMenuBar(ActionListener l, boolean registered) {
        menu("menu_datei", l, new String[] {"neu", "oeffnen", "speichern", "vorschau", "drucken", "datenbank", "beenden"});
        menu("menu_einfuegen", l, new String[] {"text", "picture", "gradient", "barcode", "geom", "loeschen"});
        menu("menu_ansicht", l, new String[] {"drehen", "zoomplus", "zoomminus"});
        // The help menu starts empty and gets exactly one item below.
        helpmenu = menu("menu_hilfe", l, new String[0]);
        registeritem = item("register", l);
        supportitem = item("support", l);
        // Both items are built, but only one is added: support once registered, otherwise
        // register.
        helpmenu.add(registered ? supportitem : registeritem);
    }

    JMenu menu(String key, ActionListener l, String[] commands) {
        JMenu menu = new JMenu(res.getString(key));
        for (int i = 0; i < commands.length; i++) {
            menu.add(item(commands[i], l));
        }
        add(menu);
        return menu;
    }

    JMenuItem item(String command, ActionListener l) {
        // The label key is menu_ plus the command, and the command string is what the listener
        // receives; in DuraHauptfenster.actionPerformed these strings select the action.
        JMenuItem item = new JMenuItem(res.getString("menu_" + command));
        item.setActionCommand(command);
        item.addActionListener(l);
        return item;
    }
}
