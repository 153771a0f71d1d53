/*
 * Dialog for choosing the print range, either all pages or a from and to range, and for showing
 * print progress. initControls sets the range 1 to to and must run before the dialog is used. OK
 * writes the chosen range into format.startpage and format.endpage and sets ok; Cancel sets
 * cancel. Both flags are volatile so a thread other than the event thread sees them change;
 * neither button closes the dialog here.
 */
package pelvator;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DuraDruckfenster extends JDialog  {
  static ResourceBundle res = DuraResourceBundle.getBundle();
  public JProgressBar progress;
  JLabel imagelabel = new JLabel(new ImageIcon("gifs/internal/drucken.gif"));
  JButton okbutton = new JButton(res.getString("okButton"));
  JButton cancelbutton = new JButton(res.getString("cancel"));
  /**
   * Written on the event thread and marked volatile so other threads see the change.
   */
  public volatile boolean cancel = false;
  public volatile boolean ok = false;

  JPanel panel = new JPanel();
  JPanel rangepanel = new JPanel();
  TitledBorder rangeborder;
  JRadioButton allradio = new JRadioButton();
  JRadioButton pagesradio = new JRadioButton();
  JLabel fromlabel = new JLabel();
  JLabel tolabel = new JLabel();
  JTextField fromfield = new JTextField();
  JTextField tofield = new JTextField();
  ButtonGroup radiogroup = new ButtonGroup();
  DuraManager manager;
  /**
   * The allowed range; from is set to 1 by initControls.
   */
  public int from;
  public int to;
  DuraFormat format;

  public DuraDruckfenster(Frame frame, String title, boolean modal, DuraManager manager, DuraFormat format) {
    super(frame, title, modal);
    this.manager = manager;
    this.format = format;
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    rangeborder = new TitledBorder(res.getString("druckbereich"));
    setSize(305,220);
    getContentPane().setLayout(null);
    setResizable(false);
    // The close box does nothing; only the OK and Cancel flags report the user's choice.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // Centres over the main window using the size set above, e.g. x 100 and width 800 give 100 +
    // (800 - 305) / 2 = 347.
    setLocation(manager.myDuraHauptfenster.getX()+
                ((manager.myDuraHauptfenster.getWidth()-this.getWidth())/2),
                manager.myDuraHauptfenster.getY()+
                ((manager.myDuraHauptfenster.getHeight()-this.getHeight())/2));
    getContentPane().setLayout(null);
    imagelabel.setBounds(new Rectangle(245, 13, 26, 26));
    panel.setBounds(new Rectangle(0, 0, 300, 200));
    panel.setLayout(null);
    okbutton.setBounds(new Rectangle(40, 157, 100, 25));
    rangepanel.setBorder(rangeborder);
    rangepanel.setBounds(new Rectangle(9, 13, 283, 97));
    rangepanel.setLayout(null);
    allradio.setText(res.getString("alle_print"));
    allradio.setBounds(new Rectangle(18, 25, 52, 25));
    pagesradio.setBounds(new Rectangle(18, 49, 80, 25));
    pagesradio.setText(res.getString("seiten"));
    fromlabel.setText(res.getString("von")+":");
    fromlabel.setBounds(new Rectangle(104, 54, 40, 17));
    tolabel.setBounds(new Rectangle(205, 54, 30, 17));
    tolabel.setText(res.getString("bis")+":");
    okbutton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        if (pagesradio.isSelected()) {
          if (getPageNumbers()) {
            // startpage is stored 0-based and endpage as entered: pages 2 to 4 give 1 and 4. ok
            // stays false when validation fails, and is set only after the range.
            format.startpage = Integer.parseInt(fromfield.getText()) -1;
            format.endpage = Integer.parseInt(tofield.getText());
            ok = true;
          }
        }else{
          // All pages: from 1 and to 7 store 0 and 7.
          format.startpage = from - 1;
          format.endpage = to;
          ok = true;
        }
      }
    });
    cancelbutton.setBounds(new Rectangle(160, 157, 100, 25));
    cancelbutton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Only raises the flag; the dialog stays open.
        cancel = true;
      }
    });
    // Progress is measured from 0 to 100.
    progress = new JProgressBar(0, 100);
    progress.setValue(0);
    progress.setStringPainted(true);
    progress.setBounds(new Rectangle(10, 120, 280, 25));
    progress.setVisible(true);
    fromfield.setBounds(new Rectangle(146, 53, 45, 21));
    tofield.setBounds(new Rectangle(230, 53, 45, 21));
    panel.add(rangepanel, null);
    rangepanel.add(pagesradio, null);
    rangepanel.add(allradio, null);
    panel.add(okbutton);
    panel.add(cancelbutton);
    panel.add(progress);
    getContentPane().add(panel, null);
    rangepanel.add(imagelabel, null);
    rangepanel.add(fromlabel, null);
    rangepanel.add(tofield, null);
    rangepanel.add(fromfield, null);
    rangepanel.add(tolabel, null);
    radiogroup.add(allradio);
    radiogroup.add(pagesradio);
    ActionListener radiolistener = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        JComponent c = (JComponent)e.getSource();
        // Choosing all pages disables the fields and fills them with the full range.
        if (c == allradio) {
          fromfield.setEnabled(false);
          tofield.setEnabled(false);
          fromfield.setText(String.valueOf(from));
          tofield.setText(String.valueOf(to));
        }else if (c == pagesradio){
          fromfield.setEnabled(true);
          tofield.setEnabled(true);
        }
      }
    };
    allradio.addActionListener(radiolistener);
    pagesradio.addActionListener(radiolistener);

    // Pressing Enter in either field validates at once; the result is not used here.
    ActionListener textlistener = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        getPageNumbers();
      }
    };

    fromfield.addActionListener(textlistener);
    tofield.addActionListener(textlistener);
  }

  /**
   * Both fields are always checked. A non-numeric or out-of-range from value shows a message. An
   * out-of-range value, or a to value below the from value, is reset to the range limit; a
   * non-numeric value keeps its text.
   */
  public boolean getPageNumbers() {
    boolean result = true;
    // Starts at from, so when the from text is not a number the to value is still checked against
    // from.
    int fromvalue = from;
    try {
      fromvalue = Integer.parseInt(fromfield.getText());
      if (fromvalue < from || fromvalue > to) {
        fromfield.setText(String.valueOf(from));
        result = false;
        makeWrongNumberMessage(fromfield);
      }
    }catch (NumberFormatException ex){
      result = false;
      makeWrongNumberMessage(fromfield);
    }

    int tovalue;
    try {
      tovalue = Integer.parseInt(tofield.getText());
      // E.g. range 1 to 7 with fields 3 and 2: the to field is reset to 7 and false is returned.
      if (tovalue < fromvalue || tovalue > to) {
        tofield.setText(String.valueOf(to));
        result = false;
      }
    }catch (NumberFormatException ex){
      result = false;
      makeWrongNumberMessage(tofield);
    }
    return result;
  }

  private void makeWrongNumberMessage(JComponent c){
    String amessage = res.getString("geben_sie_eine_gueltige_zahl_an");
    // Modal message over this dialog; it blocks until dismissed.
    JOptionPane.showMessageDialog(this, amessage);
  }

  /**
   * Resets the dialog to all pages from 1 to the given last page, e.g. initControls(7) shows 1 and
   * 7 in disabled fields.
   */
  public void initControls(int to) {
    from = 1;
    this.to = to;
    allradio.setSelected(true);
    fromfield.setText(String.valueOf(from));
    tofield.setText(String.valueOf(to));
    fromfield.setEnabled(false);
    tofield.setEnabled(false);
  }
}
