/*
 * A Swing dialog that collects a user's registration details and the region whose contact address,
 * read from register.xml, receives them. It then either mails the data over SMTP or prints a
 * filled-in form. The constructor calls jbInit, which lays out the fields and wires the three
 * buttons. checkInput guards both sending paths, formatData builds the mail body, and the nested
 * PrintRegistration panel draws the printed page. actualaddress is the shared state: the combo-box
 * listener sets it, and the mail and print paths read it. Each path that completes calls
 * saveIniFile, swaps the parent's help-menu item and closes the dialog.
 */
package pelvator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;

/**
 * Registrations-Dialog für Pelvator
 */
public class DuraRegister extends JDialog
{
	/** Sprach resource */
	static ResourceBundle res = DuraResourceBundle.getBundle();

	/** Panel */
	JPanel contentPane;

	/** eigener Frame */
	JDialog self;

	/** erklärungstext als TextArea */
	JTextArea explanationArea = new JTextArea();
	/** Titel des Dialogs */
	JTextArea titleArea = new JTextArea();
	/** Eingabefelder */
	JPanel inputpanel = new JPanel();

	/** Name des Registrierenden */
	JLabel namelabel = new JLabel(res.getString("reg_name") + " *");
	/** Eingabefeld */
	JTextField namefield = new JTextField();

	/** Firmenname */
	JLabel companylabel = new JLabel(res.getString("reg_company"));
	/** Eingabefeld */
	JTextField companyfield = new JTextField();

	/** Adresse */
	JLabel addresslabel = new JLabel(res.getString("reg_address") + " *");
	/** Eingabefeld */
	JTextField addressfield1 = new JTextField();
	/** Eingabefeld für die Adresse */
	JTextField addressfield2 = new JTextField();

	/** Land */
	JLabel countrylabel = new JLabel(res.getString("reg_country") + " *");
	/** Eingabefeld */
	JTextField countryfield = new JTextField();

	/** Telefon */
	JLabel phonelabel = new JLabel(res.getString("reg_phone") + " *");
	/** Eingabefeld für die Telefonnummer */
	JTextField phonefield = new JTextField();

	/** Faxnummer */
	JLabel faxlabel = new JLabel(res.getString("reg_fax"));
	/** Eingabefeld für die Faxnummer */
	JTextField faxfield = new JTextField();

	/** Eingegebene Maildressen*/
	JLabel maillabel = new JLabel(res.getString("reg_mail"));
	/** Eingabefeld für die Maildresse */
	JTextField mailfield = new JTextField();

	/** Kaufdatum von pelvator*/
	JLabel buydatelabel = new JLabel(res.getString("reg_buy_date"));
	/** Eingabefeld für das Kaufdatum */
	JTextField buydatefield = new JTextField();

	/** von welcher Firma pelvator gekauft wurde */
	JLabel sellerlabel = new JLabel(res.getString("reg_seller"));
	/** Eingabefeld für den Verkäufer */
	JTextField sellerfield = new JTextField();

	/** Verkäuferort */
	JLabel citylabel = new JLabel(res.getString("reg_city"));
	/** Eighabefeld für den Verkäuferort */
	JTextField cityfield = new JTextField();

	/** Hinweis für Pflichtfelder */
	JLabel hintlabel = new JLabel(res.getString("reg_must"));

	/** Kontrollkästchen für den Haken */
	JCheckBox yesbox = new JCheckBox(res.getString("reg_yes"));

	/** Kontrolltext 1*/
	JLabel checktext1 = new JLabel(res.getString("reg_checktext1"));
	/** Kontrolltext 2 */
	JLabel checktext2 = new JLabel(res.getString("reg_checktext2"));

	/** Auswahltext für Landauswahl */
	JLabel selectlabel = new JLabel(res.getString("reg_selcountry") + " *");

	/** Ländereintrag */
	JComboBox selectcountry;

	/** Registrieren und Maildokument verschicken */
	JButton mailbutton = new JButton(res.getString("reg_button_mail"));
	/** Später registrieren */
	JButton laterbutton = new JButton(res.getString("reg_button_later"));
	/** Registrieren und Maildokument ausdrucken */
	JButton printbutton = new JButton(res.getString("reg_button_print"));

	/** Registriert */
	JLabel reglabel = new JLabel(res.getString("reg_register"));

	/** Schriftart für Label */
	Font labelFont;
	/** Schriftart des Titels */
	Font titleFont;

	/** aktuelle Adresse */
	DuraRegisterAddress actualaddress;

	/** Elternfenster */
	DuraHauptfenster parent;

	/**
	 * Konstruktor des Registrierungs-Dialogs
	 * @param frame übergebenes Elternfenster
	 * @param title Fenstertitel
	 * @param modal modal oder nicht
	 */
	public DuraRegister(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		// The owner frame must be a DuraHauptfenster, or this cast throws ClassCastException;
		// parent is needed later for the menu bar and for the settings written by saveIniFile.
		parent = (DuraHauptfenster)frame;
		// Without this mask, processWindowEvent would not receive the window events it uses to
		// dispose the dialog on close.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setSize(new Dimension(680, 580));
		// Centres the dialog over the parent, which relies on setSize having run first. Example: a
		// parent at x=100 with width 1000 gives 100 + (1000 - 680) / 2 = 260.
		setLocation(frame.getX() + (frame.getWidth() - this.getWidth()) / 2, frame.getY() + (frame.getHeight() - this.getHeight()) / 2);
		// The anonymous listeners below refer to the dialog through self, because this inside them
		// is the listener object.
		self = this;
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			// A failure in jbInit is only printed, so the dialog may be shown with part of its
			// layout built.
			e.printStackTrace();
		}
	}

	/**
	 * Liest die Adressen aus der Datei mit XML-Tags ein und erzeugt das Layout
	 * des Dialogs.
	 */
	private void jbInit() throws Exception
	{

		/** je nachdem ob Linux oder Windows verwendet wird unterschiedliche Schriftarten! */
		if (LinuxOS())
			labelFont = new Font(res.getString("Helvetica"), Font.PLAIN, 12);
		else
			labelFont = new Font(res.getString("Arial"), Font.PLAIN, 14);

		contentPane = (JPanel)this.getContentPane();

		/** je nachdem ob Linux oder Windows verwendet wird unterschiedliche Schriftarten! */
		if (LinuxOS())
			titleFont = new Font(res.getString("Helvetica"), Font.BOLD, 14);
		else
			titleFont = new Font(res.getString("Arial"), Font.BOLD, 16);


		// Der Dialog-Titel als Textbereich!
		titleArea.setFont(titleFont);
		titleArea.setToolTipText("");
		titleArea.setMinimumSize(new Dimension(680, 60));
		titleArea.setMaximumSize(new Dimension(680, 60));
		titleArea.setPreferredSize(new Dimension(680, 60));
		titleArea.setEditable(false);
		// The leading spaces and blank lines place the localized title roughly in the middle of
		// the fixed 60-pixel-high area.
		titleArea.setText(" \n                           " + res.getString("reg_title") + "                  \n" + " \n ");


		// Erklärungstext
		explanationArea.setFont(labelFont);
		explanationArea.setToolTipText("");
		explanationArea.setEditable(false);
		explanationArea.setMinimumSize(new Dimension(680, 220));
		explanationArea.setMaximumSize(new Dimension(680, 220));
		explanationArea.setPreferredSize(new Dimension(680, 220));
		explanationArea.setText(" " + res.getString("reg_line1") + " \n " + res.getString("reg_line2") + " \n " + " \n " + "     " + res.getString("reg_line3") + " \n " + "     " + res.getString("reg_line4") + " \n " + " \n " + res.getString("reg_line5") + " \n " + res.getString("reg_line6") + " \n " + " \n " + res.getString("reg_line7") + " \n " + res.getString("reg_line8") + " \n " + res.getString("reg_line9") + " \n" + " \n");
		// Word wrapping keeps long translated lines inside the fixed 680-pixel width.
		explanationArea.setLineWrap(true);
		explanationArea.setWrapStyleWord(true);


		// Registrierungsseite
		inputpanel.setLayout(null);

		// inputpanel has no layout manager, so every component needs explicit bounds. Left labels
		// sit at x=10 with fields at x=120, right labels at x=330 with fields at x=460, and rows
		// are 30 pixels apart from y=10.
		namelabel.setBounds(10, 10, 110, 25);
		namelabel.setForeground(Color.black);
		namefield.setBounds(120, 10, 200, 25);
		companylabel.setBounds(10, 40, 110, 25);
		companylabel.setForeground(Color.black);
		companyfield.setBounds(120, 40, 200, 25);
		addresslabel.setBounds(10, 70, 110, 25);
		addresslabel.setForeground(Color.black);
		addressfield1.setBounds(120, 70, 200, 25);
		addressfield2.setBounds(120, 100, 200, 25);
		countrylabel.setForeground(Color.black);
		countrylabel.setBounds(10, 130, 110, 25);
		countryfield.setBounds(120, 130, 200, 25);
		maillabel.setBounds(10, 160, 110, 25);
		maillabel.setForeground(Color.black);
		mailfield.setBounds(120, 160, 200, 25);
		phonelabel.setBounds(330, 10, 120, 25);
		phonelabel.setForeground(Color.black);
		phonefield.setBounds(460, 10, 200, 25);
		faxlabel.setBounds(330, 40, 110, 25);
		faxlabel.setForeground(Color.black);
		faxfield.setBounds(460, 40, 200, 25);
		buydatelabel.setBounds(330, 100, 120, 25);
		buydatelabel.setForeground(Color.black);
		buydatefield.setBounds(460, 100, 200, 25);
		sellerlabel.setBounds(330, 130, 120, 25);
		sellerlabel.setForeground(Color.black);
		sellerfield.setBounds(460, 130, 200, 25);
		citylabel.setBounds(330, 160, 120, 25);
		citylabel.setForeground(Color.black);
		cityfield.setBounds(460, 160, 200, 25);
		hintlabel.setForeground(Color.black);
		hintlabel.setBounds(460, 190, 370, 25);

		// Both arrays are one longer than the address list, so index 0 can hold a blank "nothing
		// chosen" entry. countries holds the localized names shown in the list, and countries_reg
		// holds the raw region keys at the same indices. Example: three addresses give length-4
		// arrays, and index 2 maps to the second address's region.
		final String[] countries_reg;
		final DuraRegisterXMLParser xmlparser = new DuraRegisterXMLParser("register.xml");
		Iterator iterator = xmlparser.addresses.iterator();
		String[] countries = new String[xmlparser.addresses.size() + 1];
		countries_reg = new String[xmlparser.addresses.size() + 1];
		int i = 1;

		countries[0] = "";
		countries_reg[0] = "";

		while (iterator.hasNext())
		{
			DuraRegisterAddress el = (DuraRegisterAddress)(iterator.next());
			// The region string is also a resource key; a region missing from the bundle makes
			// getString throw MissingResourceException and stops jbInit here.
			countries[i] = res.getString(el.region);
			countries_reg[i] = el.region;
			i++;
		}

		selectcountry = new JComboBox(countries);
		selectcountry.setToolTipText(res.getString("reg_cbToolTip"));
		selectcountry.setBounds(120, 190, 240, 25);
		selectcountry.setBackground(Color.white);
		// Every change of selection replaces actualaddress, which the mail and print paths read.
		// The label colour is reset here because checkInput may have turned it red.
		selectcountry.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (selectcountry.getSelectedIndex() == 0)
				{
					// Index 0 is the blank entry, so the parser is asked for the empty region.
					actualaddress = xmlparser.getAddress("");
				}
				else
				{
					actualaddress = xmlparser.getAddress(countries_reg[selectcountry.getSelectedIndex()]);
				}
				selectlabel.setForeground(Color.black);
			}
		});
		selectlabel.setBounds(10, 190, 200, 25);
		selectlabel.setForeground(Color.black);

		yesbox.setBounds(10, 220, 50, 25);
		yesbox.setBackground(Color.white);
		yesbox.setFont(new Font(labelFont.toString(), Font.BOLD, (labelFont.getSize() + 2)));
		// Preselected, so formatData reports "yes" and the printout shows the "ja" text unless the
		// user unticks it.
		yesbox.setSelected(true);
		checktext1.setBounds(60, 220, 650, 25);
		checktext1.setFont(labelFont);
		checktext1.setForeground(Color.black);
		checktext2.setBounds(60, 240, 650, 25);
		checktext2.setFont(labelFont);
		checktext2.setForeground(Color.black);

		reglabel.setBounds(10, 270, 180, 25);
		reglabel.setForeground(Color.black);


		// If you mail the data it marks the software as registered!!!!!!
		mailbutton.setBounds(380, 270, 120, 25);
		mailbutton.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				boolean ok = true;

				// Passing true also makes the mail address mandatory; on failure the offending
				// labels are already red and the dialog stays open.
				if (! checkInput(true))
					JOptionPane.showMessageDialog(self, res.getString("reg_missing"), res.getString("reg_message"), JOptionPane.ERROR_MESSAGE);
				else
				{
					Properties props = new Properties();
					// checkInput has rejected index 0, so the combo listener has run and set
					// actualaddress; the region's server is used as the SMTP host.
					props.setProperty("mail.smtp.host", actualaddress.server.trim());

					Session mailsession = Session.getInstance(props);

					try
					{
						Message msg = new MimeMessage(mailsession);
						// The user's own entered address becomes the sender of the message.
						InternetAddress fromaddress = new InternetAddress(mailfield.getText().trim());
						msg.setFrom(fromaddress);
						msg.setRecipient(Message.RecipientType.TO, new InternetAddress(actualaddress.mail.trim()));
						msg.setSubject("PELVATOR Online-Registration");
						// The body is the plain-text block from formatData, declared as
						// ISO-8859-1.
						msg.setContent(formatData(), "text/plain; charset=iso-8859-1");
						msg.setSentDate(new java.util.Date(System.currentTimeMillis()));
						// Transport.send connects to the host and delivers synchronously, so the
						// event thread waits until sending succeeds or fails.
						Transport.send(msg);
					}
					catch (AddressException e)
					{
						System.out.println("AddressException: " + e);
						JOptionPane.showMessageDialog(self, res.getString("reg_mailproblem") + "\n" + e, res.getString("reg_message"), JOptionPane.ERROR_MESSAGE);
						// Clearing ok keeps the registration unrecorded and the dialog open, so
						// the user can retry or choose printing.
						ok = false;
					}
					catch (MessagingException mex)
					{
						System.out.println("MessagingException: " + mex);
						JOptionPane.showMessageDialog(self, res.getString("reg_mailproblem") + "\n" + mex, res.getString("reg_message"), JOptionPane.ERROR_MESSAGE);
						ok = false;
					}
					// Reached with ok still true only when the message was sent without an
					// exception.
					if (ok)
					{
						saveIniFile();
						// Replaces the "register" entry in the parent's help menu with the support
						// entry; validate and repaint make the change show at once.
						parent.menubar.helpmenu.remove(parent.menubar.registeritem);
						parent.menubar.helpmenu.add(parent.menubar.supportitem);
						parent.menubar.validate();
						parent.menubar.repaint();

						JOptionPane.showMessageDialog(self, res.getString("reg_registered"), res.getString("reg_info"), JOptionPane.INFORMATION_MESSAGE);
						// saveIniFile has already hidden and disposed the dialog; these calls
						// repeat that after the confirmation message.
						self.setVisible(false);
						self.dispose();
					}
				}
			}
		});
		laterbutton.setBounds(120, 270, 120, 25);
		laterbutton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closes without validating or recording anything, so the register menu entry
				// stays in place.
				self.setVisible(false);
				self.dispose();
			}
		});
		printbutton.setBounds(250, 270, 120, 25);
		printbutton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The print path lives in its own method because the anonymous listener only
				// forwards the event.
				printreg_actionPerformed(e);
			}
		});

		// Reihenfolge des Tastaturfokus
		namefield.setNextFocusableComponent(companyfield);
		// Fixes the Tab order across the two columns: left fields top to bottom, then the right
		// fields, then the region list.
		companyfield.setNextFocusableComponent(addressfield1);
		addressfield1.setNextFocusableComponent(addressfield2);
		addressfield2.setNextFocusableComponent(countryfield);
		countryfield.setNextFocusableComponent(mailfield);
		mailfield.setNextFocusableComponent(phonefield);
		phonefield.setNextFocusableComponent(faxfield);
		faxfield.setNextFocusableComponent(buydatefield);
		buydatefield.setNextFocusableComponent(sellerfield);
		sellerfield.setNextFocusableComponent(cityfield);
		cityfield.setNextFocusableComponent(selectcountry);
		mailbutton.setNextFocusableComponent(namefield);

		// The fixed 300-pixel height fits the absolutely placed rows, the lowest of which is the
		// button row at y=270.
		inputpanel.setMinimumSize(new Dimension(680, 300));
		inputpanel.setMaximumSize(new Dimension(680, 300));
		inputpanel.setPreferredSize(new Dimension(680, 300));
		inputpanel.setBackground(Color.white);
		inputpanel.add(namelabel);
		inputpanel.add(namefield);
		inputpanel.add(companylabel);
		inputpanel.add(companyfield);
		inputpanel.add(addresslabel);
		inputpanel.add(addressfield1);
		inputpanel.add(addressfield2);
		inputpanel.add(countrylabel);
		inputpanel.add(countryfield);
		inputpanel.add(phonelabel);
		inputpanel.add(phonefield);
		inputpanel.add(faxlabel);
		inputpanel.add(faxfield);
		inputpanel.add(maillabel);
		inputpanel.add(mailfield);
		inputpanel.add(buydatelabel);
		inputpanel.add(buydatefield);
		inputpanel.add(sellerlabel);
		inputpanel.add(sellerfield);
		inputpanel.add(citylabel);
		inputpanel.add(cityfield);
		inputpanel.add(hintlabel);
		inputpanel.add(selectlabel);
		inputpanel.add(selectcountry);
		inputpanel.add(yesbox);
		inputpanel.add(checktext1);
		inputpanel.add(checktext2);
		inputpanel.add(reglabel);
		inputpanel.add(mailbutton);
		inputpanel.add(laterbutton);
		inputpanel.add(printbutton);

		// In the end the Dialog gets filled with the parts
		setResizable(false);
		// The three areas stack to 60 + 220 + 300 = 580 pixels, the height passed to setSize; with
		// resizing disabled that split stays fixed.
		this.setTitle(res.getString("reg_title"));
		contentPane.setBackground(SystemColor.menu);
		contentPane.setMaximumSize(new Dimension(680, 580));
		contentPane.setMinimumSize(new Dimension(680, 580));
		contentPane.setLayout(new BorderLayout());
		contentPane.add(titleArea, BorderLayout.NORTH);
		contentPane.add(explanationArea, BorderLayout.CENTER);
		contentPane.add(inputpanel, BorderLayout.SOUTH);
	}

	/**
	 * Wir sind unter Linux, wenn der 'Betriebssystem'-Name mit Linux 
	 * anfängt
	 */
	public static boolean LinuxOS()
	{
		// os.name may be absent, hence the null check before startsWith.
		String os = System.getProperty("os.name");
		if ((os != null) && os.startsWith("Linux"))
			return true;
		else
			return false;
	}

	/**
	 * Beobachte, ob der 'DuraRegister'-Dialog auf 'zu' gedrückt wird.
	 * In diesem Fall wird der Dialog geschlossen.
	 */
	protected void processWindowEvent(WindowEvent e)
	{
		// The superclass runs first so registered window listeners still see the event; dispose
		// then releases the dialog's native resources.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			dispose();
		}
	}

	/**
	 * Prüft, ob alles korrekt eingegeben wurde
	 */
	protected boolean checkInput(boolean formail)
	{
		// Every required field is checked, not just the first that fails, so all missing entries
		// turn red in one pass. Text consisting only of spaces counts as filled in.
		boolean ret = true;

		if (namefield.getText().equals(""))
		{
			namelabel.setForeground(Color.red);
			ret = false;
		}
		else
			namelabel.setForeground(Color.black);
		
		// Both address lines are required, although the form shows only one label for them.
		if (addressfield1.getText().equals("") || addressfield2.getText().equals(""))
		{
			addresslabel.setForeground(Color.red);
			ret = false;
		}
		else
			addresslabel.setForeground(Color.black);
		
		if (countryfield.getText().equals(""))
		{
			countrylabel.setForeground(Color.red);
			ret = false;
		}
		else
			countrylabel.setForeground(Color.black);

		// Es darf auch keine Mailadresse verlangt werden, nur wenn Mail verschickt wird
		if (formail)
		{
			int at_idx; // '@'
			int dot_idx; // '.'

			if (mailfield.getText().equals(""))
			{
				maillabel.setForeground(Color.red);
				ret = false;
			}
			else
			{
				at_idx = mailfield.getText().indexOf("@");
				if (at_idx == -1)
					ret = false;
				else
				{
					dot_idx = -1;
					// When the text ends with '@', dot_idx stays -1; the at_idx < 1 || dot_idx < 0
					// test then short-circuits before substring runs.
					if (mailfield.getText().length() > (at_idx+1))
						dot_idx = mailfield.getText().substring(at_idx+2).indexOf(".");
					if (at_idx < 1 || (dot_idx < 0) || dot_idx == mailfield.getText().substring(at_idx+2).length())
						ret = false;
				}
				if (ret == false)
					maillabel.setForeground(Color.red);
				else
					maillabel.setForeground(Color.black);
			}
		}

		if (phonefield.getText().equals(""))
		{
			phonelabel.setForeground(Color.red);
			ret = false;
		}
		else
			phonelabel.setForeground(Color.black);
		
		// Index 0 is the blank entry added in jbInit, so it means no region is chosen.
		if (selectcountry.getSelectedIndex() == 0)
		{
			selectlabel.setForeground(Color.red);
			ret = false;
		}
		else
			selectlabel.setForeground(Color.black);

		return (ret);
	}

	/**
	 * Fügt die Information zu einem String zusammen,
	 * entweder für mail oder Ausdruck
	 */
	protected String formatData()
	{
		// The field labels are English whatever the locale and are padded so every value starts in
		// column 18; the mail recipient reads this block as plain text.
		String content = "PELVATOR Registration\n\n" + "Name:             " + namefield.getText().trim() + "\n" + "Company:          " + companyfield.getText().trim() + "\n" + "Address:          " + addressfield1.getText().trim() + "\n" + "                  " + addressfield2.getText().trim() + "\n" + "Country:          " + countryfield.getText().trim() + "\n" + "\n" + "email:            " + mailfield.getText().trim() + "\n" + "Phone:            " + phonefield.getText().trim() + "\n" + "Fax:              " + faxfield.getText().trim() + "\n" + "\n" + "Date of purchase: " + buydatefield.getText().trim() + "\n" + "Dealer:           " + sellerfield.getText().trim() + "\n" + "Dealer town:      " + cityfield.getText().trim() + "\n" + "\n";

		// The last line has no trailing newline and reports the checkbox as "yes" or "no".
		if (yesbox.isSelected())
			content += "Information:      yes";
		else
			content += "Information:      no";

		return (content);
	}

	/**
	 * Druckt die Registrierung aus
	 */
	void printreg_actionPerformed(ActionEvent e)
	{
		// Passing false leaves the mail address optional for a printed registration.
		if (! checkInput(false))
			JOptionPane.showMessageDialog(self, res.getString("reg_missing"), res.getString("reg_message"), JOptionPane.ERROR_MESSAGE);
		else
		{
			PrintRegistration printreg = new PrintRegistration(this);
			PageFormat pageFormat = new PageFormat();

			Paper p = pageFormat.getPaper();
			// 595 × 842 points is A4 at 72 points per inch; setting the imageable area to the full
			// sheet makes page coordinates start at the paper's corner with no margin.
			p.setImageableArea(0, 0, 595, 842);
			p.setSize(595,842);
			pageFormat.setPaper(p);

			// job.print is called without a print dialog, so the job goes to the default print
			// service.
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(printreg, pageFormat);

			try
			{
				// The panel is given bounds and added to the content pane so that it has a size
				// while it paints; it is removed after the job returns.
				printreg.setBounds(20, 20, 500, 800);
				getContentPane().add(printreg);
				job.print();
				getContentPane().remove(printreg);
			}
			catch (PrinterException pex)
			{
				pex.printStackTrace();
			}
			toFront();

			// A PrinterException is only printed, so this point is reached whether printing
			// succeeded or not, and the registration is recorded either way.
			saveIniFile();

			parent.menubar.helpmenu.remove(parent.menubar.registeritem);
			parent.menubar.helpmenu.add(parent.menubar.supportitem);
			parent.menubar.validate();
			parent.menubar.repaint();

			JOptionPane.showMessageDialog(self, res.getString("reg_registered"), res.getString("reg_info"), JOptionPane.INFORMATION_MESSAGE);
			self.setVisible(false);
			self.dispose();
		}
	}

	/**
	 * Speichert alle momentanen Optionen ab. Das passiert intern komplett neu.
	 */
	protected void saveIniFile()
	{
		PrintWriter out = null;
		FileWriter fw = null;

		try
		{
			// The whole file is rewritten with each call, so the justify and language sections are
			// written again from parent.man to keep those settings along with the new register
			// section.
			File f = new File("prnjust.ini");
			fw = new FileWriter(f);
			out = new PrintWriter(fw);

			out.println("[justify]");                          // Ursprungsort setzen
			out.println("x=" + String.valueOf(parent.man.justified_x));
			out.println("y=" + String.valueOf(parent.man.justified_y));

			out.println("[language]");                         // Sprache setzen
			out.println("locale=" + String.valueOf(parent.man.loc));

			out.println("[register]");                         // registriert
			out.println("registered=pelvator_registered");
			// The in-memory flag is set only after the lines are written; if the FileWriter cannot
			// be created, the flag stays as it was and nothing is written.
			parent.man.registered = true;

			out.close();
			// Besides writing the file, this method hides and disposes the dialog itself, so both
			// registration paths close it here.
			this.setVisible(false);
			this.dispose();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (java.io.IOException ioexc)
		{
			System.out.println("File IO!" + ioexc);
		}
		finally
		{
			try
			{
				// Both writers are closed again in finally; a second close on a closed stream has
				// no effect, and any error from it is ignored.
				if (out != null)
					out.close();

				if (fw != null)
					fw.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Klasse, welche ein zu druckendes Objekt erzeugt.
	 * Grundlage ist die 'DuraRegister'-Klasse, die obige Funktionen enthält.
	 */
	static class PrintRegistration extends JPanel implements Printable
	{
		/**
		 * eigener Parent
		 */
		private final DuraRegister owner;

		/**
		 * Constructor
		 */
		public PrintRegistration(DuraRegister owner)
		{
			// The owner reference is read at paint time, so the printout shows the field contents
			// and region address current when the job runs.
			this.owner = owner;
			setBackground(Color.white);
			// Preferred size matches the A4 page in points used by printreg_actionPerformed.
			setPreferredSize(new Dimension(595, 842));
		}

		/**
		 * Zeichnet alle Einträge sauber auf eine DIN-A4-Seite
		 * für den Ausdruck
		 */
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			g.setColor(Color.black);

			String s;
			// The recipient block starts with the name at y=165; later lines start at y=180 and
			// step down 15 points each, and empty lines take no space. Example: with name2 and
			// street present but name3 and name4 empty, name2 lands at 180, street at 195, zip and
			// city at 210, and country at 240.
			int pos = 180;

			s = owner.actualaddress.name.trim();
			if (s.length() > 0)
				g.drawString(s, 50, 165);
			s = owner.actualaddress.name2.trim();
			if (s.length() > 0)
			{
				g.drawString(s, 50, pos);
				pos += 15;
			}
			s = owner.actualaddress.name3.trim();
			if (s.length() > 0)
			{
				g.drawString(s, 50, pos);
				pos += 15;
			}
			s = owner.actualaddress.name4.trim();
			if (s.length() > 0)
			{
				g.drawString(s, 50, pos);
				pos += 15;
			}
			s = owner.actualaddress.street.trim();
			if (s.length() > 0)
			{
				g.drawString(s, 50, pos);
				pos += 15;
			}
			s = owner.actualaddress.zipcode.trim() + " " + owner.actualaddress.city.trim();
			if (s.length() > 0)
			{
				g.drawString(s, 50, pos);
				// A 30-point step leaves a blank line between the zip/city line and the country.
				pos += 30;
			}
			s = owner.actualaddress.country.trim();
			if (s.length() > 0)
				g.drawString(s, 50, pos);

			// The region's mail, phone and fax go in a right-hand block, labels at x=300 and
			// values at x=380, level with the recipient address.
			s = res.getString("reg_mail");
			if (s.length() > 0)
				g.drawString(s, 300, 210);
			s = owner.actualaddress.mail.trim();
			if (s.length() > 0)
				g.drawString(s, 380, 210);

			s = res.getString("reg_phone");
			if (s.length() > 0)
				g.drawString(s, 300, 225);
			s = owner.actualaddress.phone.trim();
			if (s.length() > 0)
				g.drawString(s, 380, 225);

			s = res.getString("reg_fax");
			if (s.length() > 0)
				g.drawString(s, 300, 240);
			s = owner.actualaddress.fax.trim();
			if (s.length() > 0)
				g.drawString(s, 380, 240);

			// The form body starts below the address area: labels at x=50 and values at x=250, in
			// rows 15 points apart from y=400.
			g.drawString(res.getString("reg_title"), 50, 370);

			s = res.getString("reg_name");
			if (s.length() > 0)
				g.drawString(s, 50, 400);
			s = owner.namefield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 400);

			s = res.getString("reg_company");
			if (s.length() > 0)
				g.drawString(s, 50, 415);
			s = owner.companyfield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 415);

			s = res.getString("reg_address");
			if (s.length() > 0)
				g.drawString(s, 50, 430);
			s = owner.addressfield1.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 430);
			s = owner.addressfield2.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 445);

			s = res.getString("reg_country");
			if (s.length() > 0)
				g.drawString(s, 50, 460);
			s = owner.countryfield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 460);

			s = res.getString("reg_mail");
			if (s.length() > 0)
				g.drawString(s, 50, 475);
			s = owner.mailfield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 475);

			s = res.getString("reg_phone");
			if (s.length() > 0)
				g.drawString(s, 50, 490);
			s = owner.phonefield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 490);

			s = res.getString("reg_fax");
			if (s.length() > 0)
				g.drawString(s, 50, 505);
			s = owner.faxfield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 505);

			// Extra 30-point gaps before the purchase block at 535 and the consent text at 605
			// separate the groups visually.
			s = res.getString("reg_buy_date");
			if (s.length() > 0)
				g.drawString(s, 50, 535);
			s = owner.buydatefield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 535);

			s = res.getString("reg_seller");
			if (s.length() > 0)
				g.drawString(s, 50, 550);
			s = owner.sellerfield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 550);

			s = res.getString("reg_city");
			if (s.length() > 0)
				g.drawString(s, 50, 565);
			s = owner.cityfield.getText().trim();
			if (s.length() > 0)
				g.drawString(s, 250, 565);

			s = res.getString("reg_checktext1");
			if (s.length() > 0)
				g.drawString(s, 50, 605);
			s = res.getString("reg_checktext2");
			if (s.length() > 0)
				g.drawString(s, 50, 620);

			// Prints the localized yes or no text matching the checkbox, below the two consent
			// lines.
			if (owner.yesbox.isSelected())
				s = res.getString("ja");
			else
				s = res.getString("nein");
			if (s.length() > 0)
				g.drawString(s, 50, 640);

			// The date and signature labels appear without values and leave space for handwriting.
			s = res.getString("reg_date");
			if (s.length() > 0)
				g.drawString(s, 50, 680);

			s = res.getString("reg_signatur");
			if (s.length() > 0)
				g.drawString(s, 50, 710);
		}

		/**
		 * print-function which is needed for printing
		 */
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
		{
			// The form fits on one page, so every index after 0 ends the job.
			if (pageIndex > 0)
				return NO_SUCH_PAGE;

			RepaintManager currentManager = RepaintManager.currentManager(this);
			// Double buffering is turned off so that JComponent.print draws straight onto the
			// printer graphics instead of through an off-screen screen image; it is switched back
			// on afterwards for normal painting.
			currentManager.setDoubleBufferingEnabled(false);
			print(g);
			currentManager.setDoubleBufferingEnabled(true);
			return PAGE_EXISTS;
		}
	}
}
