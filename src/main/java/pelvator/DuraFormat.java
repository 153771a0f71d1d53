/*
 * Lays out one printable sheet as a Swing panel: a background picture sits on a desktop pane, and
 * inner frames, each holding one text, picture, gradient, barcode or geometric element, are placed
 * over it. The full constructor loads the background from a file URL, may rotate and zoom it
 * through transform, and jbInit then sizes the desktop to the resulting icon. New frames attach to
 * actualpanel and go into sortedFrameList, whose order drives the toXML output and every copy.
 * copy and copyForShowing rebuild the sheet with its frames for printing or display, and transform
 * re-renders the background and then re-transforms each listed frame. Printing builds a Book and
 * runs a background thread that waits on a dialog and prints page by page.
 */
package pelvator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.border.LineBorder;
import javax.swing.text.StyleConstants;

/**
 * Panel that owns the background label, the desktop pane and the frame list; manager is reached
 * for coordinates, focus, database values and repaints, so the paths that touch it need it
 * non-null.
 */
public class DuraFormat extends JPanel implements Serializable {

	/**
	 * Shared resource bundle; the print thread reads its "Druckvorgang" entry for the dialog
	 * title.
	 */
	static ResourceBundle res = DuraResourceBundle.getBundle();
	private static final boolean DEBUG = false;
	/**
	 * Base size of a frame made by addInnerFrame(String) before zoom is applied, used unless the
	 * content is a barcode or geom.
	 */
	static int panelwidth = 100;
	static int panelheight = 40;
	static Point defaultpanellocation = new Point (40,40);

	/**
	 * desktopwidth and desktopheight follow the displayed background size and are set in jbInit,
	 * copy and transform; originalwidth and originalheight are read by transform from the unscaled
	 * image.
	 */
	public int desktopwidth = 100, desktopheight = 100, originalwidth, originalheight;

	/**
	 * Rotation in degrees, reduced below 360 by transform for non-negative input, and the zoom
	 * factor, which transform keeps between 0.2 and 5.
	 */
	public int winkel = 0;
	public double zoom = 1;
	public boolean ctrlKeyPressed = false;

	/**
	 * actualIdx and firsttoprint feed berechnePicIdxView.
	 */
	public int anzahlzudrucken = 1;
	public int actualIdx = 1;
	public int firsttoprint = 1;

	/**
	 * Every constructor makes desktop the same object as backpanel, so the background label and
	 * all frames share one desktop pane.
	 */
	JDesktopPane backpanel;
	JDesktopPane desktop;
	JLabel backimagelabel = new JLabel();
	OverlayLayout overlaylayout = new OverlayLayout(this);

	/**
	 * actualpanel is the frame the add methods put content into; they dereference it, so one of
	 * the addInnerFrame overloads must have set it first. addInnerFrame, copyInnerFrame and
	 * removeInnerFrame reassign it.
	 */
	public DuraElement actualControl; //welches Control ist aktiv
	public DuraInnerFrame actualpanel; //welcher Inner Frame(Kontainer) ist aktiv
	public DuraManager manager;
	public Book book;

	private String name; //name des Formats
	private ImageIcon backimageicon;
	private Image originalbackimage;
	private Image scaledbackimage;
	private ImageIcon image; //Background Image für das Format

	public DuraInode inode;
	/**
	 * Created only in jbInit when a background icon exists; it stays null in formats built without
	 * one, and addInnerFrame then leaves new frames unlisted. toXML and copyInnerFrames require
	 * it.
	 */
	public LinkedList sortedFrameList; //verwaltet alle Inner Frame (Container)
	/**
	 * Filled only for untergruppe 41, with five entries in the order piceinzelrot, piceinzelgelb,
	 * piceinzelgruen, piceinzelblau, piceinzelschwarz; copy indexes it with picIdx.
	 */
	public String[] picturelist; //enthält die String mit Bildnamen für die Farbvarianten

	//alle Daten für das aktuelle Bild(für das Sheet im Editor)
	public int picIdxView = -1;
	/**
	 * Set by berechnePicIdxView to 0 through 4, or to -1 when the current position lies outside
	 * the coloured columns.
	 */
	public int actPicIdx = -1;

	public int[] seitenarray;

	/**
	 * Created in jbInit together with sortedFrameList.
	 */
	public Set alignset; //verwaltet aligns

	//Daten des Kunden-Formates, die für den internen Gebrauch selbst benötigt werden
	public int artno, height, width;
	public String bgimagename, beschreibung, picurl;

	/**
	 * Factor applied by copy and copyInnerFrame to sizes, positions, font sizes and line sizes
	 * when a copy is built for print.
	 */
	public double printres = 4.166666666666667;
	public boolean forprint = false;
	/**
	 * Range walked by the print thread: i runs from startpage up to endpage - 1 and page i + 1 is
	 * generated, so startpage 0 and endpage 3 print pages 1 to 3.
	 */
	int startpage;
	int endpage;

	/**
	 * Used by copy: no background is loaded before jbInit, so jbInit skips the label,
	 * sortedFrameList and alignset and the desktop keeps its 100 by 100 default; manager stays
	 * null.
	 */
	public DuraFormat() {
		picurl = "file:///"+System.getProperty("user.dir").replace(System.getProperty("file.separator").charAt(0), '/')+"/gifs/prevs/";

		backpanel = new JDesktopPane();
		desktop = backpanel;

		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the manager only: jbInit is not called, so no listeners, label, frame list or
	 * background are set up.
	 */
	public DuraFormat (DuraManager man) {
		picurl = "file:///"+System.getProperty("user.dir").replace(System.getProperty("file.separator").charAt(0), '/')+"/gifs/prevs/";
		manager = man;

		backpanel = new JDesktopPane();
		desktop = backpanel;

	}

	/**
	 * Picks the background from the inode, loads it, records its raw size, applies orientation and
	 * default zoom, then lays out the desktop.
	 */
	public DuraFormat(DuraInode inode, DuraManager man) {
		picurl = "file:///"+System.getProperty("user.dir").replace(System.getProperty("file.separator").charAt(0), '/')+"/gifs/prevs/";

		backpanel = new JDesktopPane();
		desktop = backpanel;

		this.inode = inode;

		this.artno = inode.artno;
		this.beschreibung = inode.beschreibung;
		// untergruppe 41 starts on the red variant, 43 then overrides any choice with picseite,
		// and all others use piceinzel.
		if (inode.untergruppe == 41) {
			this.bgimagename = inode.piceinzelrot;
		}else {
			this.bgimagename = inode.piceinzel;
		}

		if (inode.untergruppe == 43) {
			this.bgimagename = inode.picseite;
		}

		if (inode.untergruppe == 41) {
			picturelist = new String[5];
			picturelist [0] = inode.piceinzelrot;
			picturelist [1] = inode.piceinzelgelb;
			picturelist [2] = inode.piceinzelgruen;
			picturelist [3] = inode.piceinzelblau;
			picturelist [4] = inode.piceinzelschwarz;
			// Marks the first colour variant as the one in view.
			picIdxView = 0;
		}

		// width and height are read here, before any transform, so they keep the unrotated,
		// unzoomed size even when winkel or zoom change below.
		this.setImage(picurl+bgimagename);
		this.width = this.GetImage().getIconWidth();
		this.height = this.GetImage().getIconHeight();

		this.manager = man;

		// transform runs before jbInit, so jbInit takes the desktop size from the already rotated and
		// zoomed icon. transform also needs man to be non-null here.
		if (inode.programmorientation == 1) {
			this.winkel = 90;
			transform(winkel, zoom);
		}

		// For these groups the sheet opens at zoom 2; with programmorientation 1 this second call
		// keeps the 90 degree angle set above.
		if (inode.untergruppe == 41 || (inode.untergruppe == 73)) {
			zoom = 2.0;
			transform(winkel, zoom);
		}
		backimagelabel.setBorder(new LineBorder(Color.black));

		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Converts pixel positions to millimetres at 72 pixels per inch and 25.4 mm per inch, divided
	 * by the zoom of the format the manager currently shows, which may be another format than this
	 * one. Example: x 144 at zoom 2 gives 144 * 25.4 / 72 = 50.8, then 25.4, shown as 25.
	 */
	public void setCoordinfo(int x, int y) {
		if (this.manager != null) {
			//Anzeige der Koordinaten von Maus und Bildern
			this.manager.myDuraHauptfenster.coord_x = (int)Math.round((x*25.4/72)/this.manager.showingpanel.actualformat.zoom);
			this.manager.myDuraHauptfenster.coord_y = (int)Math.round((y*25.4/72)/this.manager.showingpanel.actualformat.zoom);
			this.manager.myDuraHauptfenster.coordinfo.setText("X: "+this.manager.myDuraHauptfenster.coord_x+" Y: "+this.manager.myDuraHauptfenster.coord_y+" mm");
		}
	}

	//initialisiert das Panel
	protected void jbInit() throws Exception {

		// With Swing's outline drag mode, inner frames are dragged as an outline and repainted
		// only when dropped.
		desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		desktop.setOpaque(false);
		desktop.setBackground(Color.white);

		// Without an icon the label, sortedFrameList and alignset are not created, and
		// desktopwidth and desktopheight stay at their field defaults.
		if (GetImage() != null) {
			backimagelabel.setIcon(GetImage());
			desktopwidth = backimagelabel.getIcon().getIconWidth();
			desktopheight = backimagelabel.getIcon().getIconHeight();

			backpanel.add(backimagelabel);
			backimagelabel.setLocation(0,0);
			backimagelabel.setSize(new Dimension(desktopwidth, desktopheight));
			sortedFrameList = new LinkedList();
			alignset = new HashSet();

		}

		// Moves on the desktop update the coordinate text and pull keyboard focus to the manager's
		// working panel; setCoordinfo checks manager itself.
		desktop.addMouseMotionListener(
			new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e) {
					setCoordinfo(e.getX(), e.getY());
					if (manager != null) {
						manager.workingpanel.requestFocus();
					}
				}
			});

		// Moves on the panel outside the desktop do the same, but only when a manager exists.
		this.addMouseMotionListener(
			new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e) {

					if (manager != null) {
						setCoordinfo(e.getX(), e.getY());
						manager.workingpanel.requestFocus();
					}
				}
			});

		desktop.setPreferredSize(new Dimension(desktopwidth, desktopheight));
		this.setSize(new Dimension(desktopwidth, desktopheight));

		// The constructors keep JPanel's default FlowLayout, which ignores the CENTER constraint;
		// copy sets a BorderLayout on its clone and adds the backpanel again.
		this.add(backpanel, BorderLayout.CENTER);
	}


	/**
	 * Copies frames in list order; each copy becomes the clone's actualpanel, so the last listed
	 * frame ends up active there.
	 */
	private void copyInnerFrames(DuraFormat clon, boolean withcontent) {
		for (int i = 0; i<sortedFrameList.size(); i++) {
			DuraInnerFrame dif = (DuraInnerFrame)sortedFrameList.get(i);
			copyInnerFrame(clon, dif,withcontent);
		}

	}

	/**
	 * withbackground true keeps pixel sizes and loads the chosen colour variant (picIdx above -1)
	 * or the current background, unrotated and unzoomed. withbackground false builds a print copy:
	 * forprint is set, sizes are multiplied by printres and no icon is shown, so width 100 becomes
	 * round(416.67) = 417. withframes copies every listed frame with its content.
	 */
	public DuraFormat copy(boolean withbackground, boolean withframes, int picIdx) {
		DuraFormat clon = new DuraFormat();

		clon.artno = this.artno;
		clon.beschreibung = this.beschreibung;
		if (withbackground) {
			clon.width = this.width;
			clon.height = this.height;
		}else
		{
			clon.forprint = true;
			clon.width = (int)Math.round(this.width * clon.printres);
			clon.height = (int)Math.round(this.height*clon.printres);
		}

		clon.inode = this.inode.copyInode();

		clon.setLayout(new BorderLayout());

		if (withbackground) {
			try {
				// picIdx must index picturelist, which exists only for untergruppe 41; an
				// exception here is printed and the method carries on.
				if (picIdx > -1) {
					clon.bgimagename = this.picturelist [picIdx];
				}else {
					clon.bgimagename = this.bgimagename;
				}

				clon.setImage(clon.picurl+clon.bgimagename);

				//Damit es nicht null ist, wird das aktuelle Bild eingefügt
				clon.backimagelabel.setIcon(clon.getImage());
			} catch (Exception e) {
				System.out.println("setImage: "+e);
			}

			clon.desktopwidth = clon.backimagelabel.getIcon().getIconWidth();
			clon.desktopheight = clon.backimagelabel.getIcon().getIconHeight();

			// Black border except for untergruppe 42, 43, 999, 72 and 73.
			if (clon.inode.untergruppe != 42 &&  clon.inode.untergruppe != 43 &&  clon.inode.untergruppe != 999 )
			{
				if (clon.inode.untergruppe != 72 && clon.inode.untergruppe != 73) {
					clon.setBorder(new LineBorder(Color.black));
				}
			}

		} else {
			clon.bgimagename = this.bgimagename;
			clon.backimagelabel.setIcon(null);
			clon.backimagelabel.setBackground(Color.white);
			// Print copies size the desktop to the printres-scaled width and height, since there
			// is no icon to measure.
			if (clon.forprint) {
				clon.desktopwidth = clon.width;
				clon.desktopheight = clon.height;
			}else {
				clon.desktopwidth = backimagelabel.getIcon().getIconWidth();
				clon.desktopheight = backimagelabel.getIcon().getIconHeight();
			}
			clon.setBorder(new LineBorder(Color.white));
		}


		// The label is added even without an icon, so the desktop holds a label of the target size
		// under the frames.
		clon.backpanel.add(clon.backimagelabel);
		clon.backimagelabel.setLocation(0,0);
		clon.backimagelabel.setSize(new Dimension(clon.desktopwidth, clon.desktopheight));

		clon.add(clon.backpanel, BorderLayout.CENTER);
		if (withframes) {
			copyInnerFrames(clon, true);
		}

		return clon;
	}

	/**
	 * Unlike copy, the clone comes from the full constructor and so has a manager, a frame list
	 * and the background; frames are copied before the final transform so that its loop
	 * re-transforms them at this format's angle and zoom.
	 */
	public DuraFormat copyForShowing(boolean withframes, boolean withcontent) {
		// This constructor loads the background and applies the inode's orientation and default
		// zoom. The explicit transform then matches this format's current angle and zoom.
		DuraFormat clon = new DuraFormat(this.inode.copyInode(), this.manager);

		if (withframes) {
			copyInnerFrames(clon, withcontent);
		}
		clon.transform(this.winkel, this.zoom);

		return clon;
	}

	/**
	 * Places a new frame at a default size. It starts 10 * zoom from left and top, with sizes
	 * scaled by zoom (barcode 140 by 70, geom 70 by 70, otherwise 100 by 40). With an active frame
	 * the new one goes just below it, back to the top margin if it would pass the bottom; with
	 * none it moves down by posklapper * zoom.
	 */
	public void addInnerFrame(String contenttype) {

		int newx = (int)Math.round(10 * this.zoom);
		int newy = newx;
		int newwidth = (int)Math.round(panelwidth * this.zoom);
		int newheight = (int)Math.round(panelheight * this.zoom);

		if (contenttype.equals("barcode")) {
			newwidth = (int)Math.round(140 * this.zoom);
			newheight = (int)Math.round(70 * this.zoom);
		}
		else if (contenttype.equals("geom")) {
			newwidth = (int)Math.round(70 * this.zoom);
			newheight = newwidth;
		}

		if (actualpanel != null) {
			actualpanel.setInactive();
			newy = actualpanel.getY() + actualpanel.getHeight();
			// Example: active frame at y 300 with height 80, new height 80, desktop 400 high: 380
			// + 80 > 400, so newy returns to the 10 * zoom margin.
			if (newy + newheight > desktop.getHeight()) {
				newy = newx; //zurück an den Rand
			}
		}
		else //setzte die Positionen noch mal neu, wegen der Klappen
		{
			if (this.inode.posklapper > 0) {
				newy += (int)Math.round(this.inode.posklapper * 	zoom);
			}
		}

		if (contenttype.equals("text")) {
			// For hauptgruppe 2 or 3 and untergruppe 41, text spans the full width minus the left
			// margin on both sides and is centred below.
			if (this.inode.hauptgruppe == 2 || this.inode.hauptgruppe == 3 || this.inode.untergruppe == 41) {
				newwidth = desktop.getWidth()-newx-newx;
			}
		}

		// Clamp to the desktop's right and bottom edges, then enforce at least 16 pixels each way.
		// Example: zoom 2 on a desktop 150 wide puts x at 20 and cuts width 200 to 130.
		if (newx + newwidth > desktop.getWidth()) {
			newwidth = desktop.getWidth()-newx;
		}
		if (newwidth < 16) {
			newwidth = 16;
		}

		if (newy + newheight > desktop.getHeight()) {
			newheight = desktop.getHeight()-newy;
		}
		if (newheight < 16) {
			newheight= 16;
		}

		actualpanel = new DuraInnerFrame(this);

		actualpanel.setLocation(newx,newy);
		actualpanel.setSize(newwidth, newheight);

		if (contenttype.equals("text")) {
			DuraTextPane text = addText();
			if (this.inode.hauptgruppe == 2 || this.inode.hauptgruppe == 3 || this.inode.untergruppe == 41) {
				text.paragraphalignment = StyleConstants.ALIGN_CENTER;
			}
			else
			{
				text.paragraphalignment = StyleConstants.ALIGN_LEFT;
			}
			text.setStyles();
		}
		else if (contenttype.equals("picture"))
			addPicture();
		else if (contenttype.equals("gradient"))
			addGradient();
		else if (contenttype.equals("barcode"))
			addBarcode("", -1);
		else if (contenttype.equals("geom"))
			addGeom();

		// Passes the inverse of the format's angle: 90 gives 270 and 0 gives 0, the modulo keeping
		// 360 from appearing.
		actualpanel.untransform((360-this.winkel)%360);
		// An unrecognised content type sets no content, so the frame never reaches the desktop or
		// list, although it has already replaced actualpanel and the previous frame was made
		// inactive.
		if (actualpanel.getContentType() != null) {
			desktop.add(actualpanel);
			actualpanel.transform(actualpanel.winkel);
			// Formats without a frame list get the frame on the desktop only, without activating
			// it.
			if (sortedFrameList != null) {
				actualpanel.setActive();
				sortedFrameList.add(actualpanel);
			}
			actualpanel.toFront(false);
		}
	}

	/**
	 * top is the y position, which the layout file keeps in the attribute right. All values are in
	 * original, unzoomed units.
	 */
	public void addInnerFrame(String contenttype, int left, int top, int width, int height, int winkel) {

		if (actualpanel != null) {
			actualpanel.setInactive();
		}

		actualpanel = new DuraInnerFrame(this);

		if (contenttype.equals("text"))
			addText();
		else if (contenttype.equals("picture"))
			addPicture();
		else if (contenttype.equals("gradient"))
			addGradient();
		else if (contenttype.equals("barcode"))
			addBarcode("", -1);
		else if (contenttype.equals("geom"))
			addGeom();

		desktop.add(actualpanel);

		actualpanel.setOriginalLocation(left, top);
		actualpanel.setOriginalSize(width, height);
		actualpanel.transform(winkel);
		if (sortedFrameList != null) {
			actualpanel.setActive();
			sortedFrameList.add(actualpanel);
		}

		actualpanel.toFront(false);
	}

	/**
	 * After removal the last listed frame becomes actualpanel without being activated, or
	 * actualpanel is cleared when the list is empty.
	 */
	public void removeInnerFrame(DuraInnerFrame inner) {
		desktop.remove(inner);
		desktop.repaint();
		desktop.requestFocus();

		sortedFrameList.remove(inner);
		if (sortedFrameList.size() >0) {
			actualpanel = (DuraInnerFrame)sortedFrameList.getLast();
		}
		if (sortedFrameList.size() == 0) {
			actualpanel = null;
		}
	}

	/**
	 * Leaves only the navigation panel at the top of the manager's working panel.
	 */
	public void removeControls() {
		this.manager.workingpanel.removeAll();
		this.manager.workingpanel.add(this.manager.myDuraHauptfenster.naviPanel, BorderLayout.NORTH);
		this.manager.workingpanel.repaint();
	}

	/**
	 * Returns the pane so addInnerFrame can set its paragraph alignment before setStyles.
	 */
	public DuraTextPane addText() {
		DuraTextPane text = new DuraTextPane(this, this.manager);
		actualpanel.add(text);

		// setContentType is what addInnerFrame(String) tests before putting the frame on the
		// desktop.
		actualpanel.setContentType("text");
		return text;
	}

	public void addPicture() {
		DuraPicLabel bild = new DuraPicLabel(this, this.manager);
		actualpanel.add(bild);

		actualpanel.setContentType("picture");
	}

	public void addGradient() {
		DuraFarbverlauf grad = new DuraFarbverlauf(this, this.manager);
		actualpanel.add(grad);

		actualpanel.setContentType("gradient");

		// jbInit failures are printed and showControls still runs.
		try {
			grad.jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		grad.showControls();

		 actualpanel.validate();
	}

	/**
	 * An empty text selects the default barcode, any other text is built with the given type; both
	 * addInnerFrame overloads pass "" and -1.
	 */
	public void addBarcode(String text, int type) {
		DuraBarcode bcode;
		if (text.equals("")) {
			bcode = new DuraBarcode(this, this.manager);
		}
		else {
			bcode = new DuraBarcode(this, this.manager, text, type);
		}
		actualpanel.add(bcode);

		bcode.showControls();
		actualpanel.setContentType("barcode");

		 actualpanel.validate();
	}

	public void addGeom() {
		DuraGeom geom = new DuraGeom(this, this.manager);
		actualpanel.add(geom);

		geom.showControls();
		actualpanel.setContentType("geom");

		 actualpanel.validate();
	}

	/**
	 * Writes the sheet as XML: the format attributes, the full inode, then one element per listed
	 * frame in list order, with positions and sizes in original, unzoomed units. Frames whose
	 * content type matches none of the five known types produce no output. Names, font names,
	 * picture paths, the description and barcode text go through XMLEncoder.encode; other values
	 * are written as they stand.
	 */
	public String toXML() {
		StringBuffer result = new StringBuffer(
												   "  <format bgimagename=\""+this.bgimagename+"\" height=\""+this.height+"\" width=\""+this.width
												   +"\" beschreibung=\""+XMLEncoder.encode(this.beschreibung)+"\">\n\n");

		result.append("   <!-- Inode -->\n");
		result.append("   <inode>\n");
		result.append("    <artno>"+this.inode.artno+"</artno>\n");
		result.append("    <zweiteartno>"+this.inode.zweiteartno+"</zweiteartno>\n");
		result.append("    <hauptgruppe>"+this.inode.hauptgruppe+"</hauptgruppe>\n");
		result.append("    <untergruppe>"+this.inode.untergruppe+"</untergruppe>\n");
		// Margins and distances are rounded to whole numbers here.
		result.append("    <randoben>"+Math.round(this.inode.randoben)+"</randoben>\n");
		result.append("    <randlinks>"+Math.round(this.inode.randlinks)+"</randlinks>\n");
		result.append("    <formatheight>"+this.inode.formatheight+"</formatheight>\n");
		result.append("    <formatwidth>"+this.inode.formatwidth+"</formatwidth>\n");
		result.append("    <posklapper>"+this.inode.posklapper+"</posklapper>\n");
		result.append("    <distrechts>"+Math.round(this.inode.distrechts)+"</distrechts>\n");
		result.append("    <distunten>"+Math.round(this.inode.distunten)+"</distunten>\n");
		result.append("    <paperheight>"+this.inode.paperheight+"</paperheight>\n");
		result.append("    <paperwidth>"+this.inode.paperwidth+"</paperwidth>\n");
		result.append("    <paperorientation>"+this.inode.paperorientation+"</paperorientation>\n");
		result.append("    <programmorientation>"+this.inode.programmorientation+"</programmorientation>\n");
		result.append("    <noprintstart>"+this.inode.noprintstart+"</noprintstart>\n");
		result.append("    <noprintend>"+this.inode.noprintend+"</noprintend>\n");
		result.append("    <colourcolcount>"+this.inode.colourcolcount+"</colourcolcount>\n");
		result.append("    <spaltenanzahl>"+this.inode.spaltenanzahl+"</spaltenanzahl>\n");
		result.append("    <reihenanzahl>"+this.inode.reihenanzahl+"</reihenanzahl>\n");
		result.append("    <picseite>"+this.inode.picseite+"</picseite>\n");
		result.append("    <piceinzel>"+this.inode.piceinzel+"</piceinzel>\n");
		// The optional picture names are written only when non-empty.
		if (this.inode.piceinzelrot.length() > 0) {
			result.append("    <piceinzelrot>"+this.inode.piceinzelrot+"</piceinzelrot>\n");
		}
		if (this.inode.piceinzelgelb.length() > 0) {
			result.append("    <piceinzelgelb>"+this.inode.piceinzelgelb+"</piceinzelgelb>\n");
		}
		if (this.inode.piceinzelgruen.length() > 0) {
			result.append("    <piceinzelgruen>"+this.inode.piceinzelgruen+"</piceinzelgruen>\n");
		}
		if (this.inode.piceinzelblau.length() > 0) {
			result.append("    <piceinzelblau>"+this.inode.piceinzelblau+"</piceinzelblau>\n");
		}
		if (this.inode.piceinzelschwarz.length() > 0) {
			result.append("    <piceinzelschwarz>"+this.inode.piceinzelschwarz+"</piceinzelschwarz>\n");
		}
		if (this.inode.picrueckseite.length() > 0) {
			result.append("    <picrueckseite>"+this.inode.picrueckseite+"</picrueckseite>\n");
		}

		result.append("   </inode>\n");
		result.append("   <!-- Inode Ende -->\n\n");

		ListIterator li = sortedFrameList.listIterator();
		while (li.hasNext()) {
			DuraInnerFrame dif = (DuraInnerFrame)li.next();
			int left = dif.originalxpos;
			// The vertical position is later written as the attribute right, as the stored-values
			// addInnerFrame expects.
			int top= dif.originalypos;
			int width= dif.originalwidth;
			int height= dif.originalheight;
			String t = dif.getContentType();

			if (t.equals("text")) {
				DuraTextPane dtp = (DuraTextPane)dif.element;
				// Font colour is read from the text pane's style and written as its red, green and
				// blue parts.
				Color col = dtp.sc.getForeground(dtp.style);

				result.append("    <!-- Text Element -->\n");
				// Texts go through XMLEncoder.encode. Underline is written as 1 or 0, while bold and
				// italic are written as their own values.
				result.append("    <text name=\""+(dif.name!=null? XMLEncoder.encode(dif.name):"")+"\" width=\""+width+"\" height=\""+height
						+ "\" left=\""+left+"\" right=\""+top+"\" winkel=\""+dif.winkel+"\"");
				result.append(" fontsize=\""+dtp.fontsize+"\" fontname=\""+XMLEncoder.encode(dtp.fontname)+"\" bold=\""+dtp.bold
						+ "\"");
				result.append(" italic=\""+dtp.italic+"\" underline=\""+(dtp.underline? 1:0)+"\" alignment=\""+dtp.paragraphalignment + "\">\n");
				result.append("       <content>"+dtp.toXML()+"</content>\n");
				result.append("       <fontcolor red=\""+col.getRed()+"\" green=\""+col.getGreen()+"\" blue=\""+col.getBlue()+"\"></fontcolor>\n");

				result.append("    </text>\n");
				result.append("    <!-- Text Element Ende -->\n\n");
			}
			else if (t.equals("picture")) {

				result.append("    <!-- Picture Element -->\n");
				result.append("    <picture name=\""+(dif.name != null?XMLEncoder.encode(dif.name):"")+"\" width=\""+width+"\" height=\""+height
						+ "\" left=\""+left+"\" right=\""+top+"\" winkel=\""+dif.winkel+"\" imagepfad=\""+XMLEncoder.encode(((DuraPicLabel)dif.element).imagepfad)+"\">\n");
				result.append("    </picture>\n");
				result.append("    <!-- Picture Element Ende -->\n\n");
			}
			else if (t.equals("gradient")) {
				// gradient, barcode and geom elements carry no name attribute.
				Color firstcolor = ((DuraFarbverlauf)dif.element).firstcolor;
				Color secondcolor = ((DuraFarbverlauf)dif.element).secondcolor;

				result.append("    <!-- Gradient Element -->\n");
				result.append("    <gradient width=\""+width+"\" height=\""+height
						+ "\" left=\""+left+"\" right=\""+top+"\" winkel=\""+dif.winkel+"\">\n");
				result.append("       <firstcolor red=\""+firstcolor.getRed()+"\" green=\""+firstcolor.getGreen()+"\" blue=\""+firstcolor.getBlue()+"\"></firstcolor>\n");
				result.append("       <secondcolor red=\""+secondcolor.getRed()+"\" green=\""+secondcolor.getGreen()+"\" blue=\""+secondcolor.getBlue()+"\"></secondcolor>\n");

				result.append("    </gradient>\n");
				result.append("    <!-- Gradient Element Ende -->\n\n");
			}
			else if (t.equals("barcode")) {

				result.append("    <!-- Barcode Element -->\n");
				result.append("    <barcode width=\""+width+"\" height=\""+height
						+ "\" left=\""+left+"\" right=\""+top+"\" winkel=\""+dif.winkel+"\" barcodetext=\""+XMLEncoder.encode(((DuraBarcode)dif.element).bctext)+"\" barcodetype=\""+((DuraBarcode)dif.element).bartype+"\">\n");
				result.append("    </barcode>\n");
				result.append("    <!-- Barcode Element Ende -->\n\n");
			}
			else if (t.equals("geom")) {
				Color color = ((DuraGeom)dif.element).color;
				result.append("    <!-- Geom Element -->\n");
				result.append("    <geom width=\""+width+"\" height=\""+height
						+ "\" left=\""+left+"\" right=\""+top+"\" winkel=\""+dif.winkel+"\" shapename=\""+((DuraGeom)dif.element).shapename+"\" linesize=\""+((DuraGeom)dif.element).linesize+"\">\n");
				result.append("       <linecolor red=\""+color.getRed()+"\" green=\""+color.getGreen()+"\" blue=\""+color.getBlue()+"\"></linecolor>\n");
				result.append("    </geom>\n");
				result.append("    <!-- Geom Element Ende -->\n\n");
			}

		}

		result.append("  </format>\n");
		return result.toString();
	}


	/**
	 * Loads the background from a URL string into backimageicon and keeps the raw image in
	 * originalbackimage; a malformed URL or other exception is printed and returns false with the
	 * previous image kept. The label is not updated here, and transform always starts again from
	 * originalbackimage, so repeated zooms do not compound.
	 */
	public boolean setImage(String imagepfad) {
		try {
			backimageicon = new ImageIcon(new URL(imagepfad));
			originalbackimage = backimageicon.getImage();

			return true;
		}
		catch (Exception e) {
			System.out.println("Exception in DuraFormat setImage: "+e);
			return false;
		}
	}

	/**
	 * Returns the same icon as getImage.
	 */
	protected ImageIcon GetImage() {
		return backimageicon;
	}

	protected String GetName() {
		return name;
	}

	protected int GetArtNo() {
		return artno;
	}

	protected ImageIcon getImage() {
		return backimageicon;
	}

	protected int GetWidth() {
		return width;
	}

	protected int GetHeight() {
		return height;
	}

	protected GridBagConstraints MakeGbc(int x, int y, int w, int h) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridheight = h;
		gbc.gridwidth = w;
		gbc.fill = GridBagConstraints.NONE;
		return gbc;
	}

	/**
	 * Paints the panel as it stands onto the given graphics.
	 */
	public void paintForPrint(Graphics g) {
		paint(g);
	}

	/**
	 * If the first entry has no page format, every entry gets the printer's default page;
	 * otherwise the formats are used as they are. Pages enter the Book in array order, and an
	 * empty array fails with ArrayIndexOutOfBoundsException at index 0.
	 */
	public void makeBook(DuraDruckFormat[] druckformats) {
		if (druckformats[0].pageFormat == null) {
			PrinterJob job=PrinterJob.getPrinterJob();
			for (int i= 0; i < druckformats.length; i++) {
				druckformats[i].pageFormat= job.defaultPage();
			}
		}

		book = new Book();
		for (int i= 0; i < druckformats.length; i++) {
			book.append(druckformats[i], druckformats[i].pageFormat);
		}
	}

	/**
	 * Prints book directly once the user accepts the print dialog; a printer failure is printed
	 * and the cursor is restored either way.
	 */
	public void _startPrintJob() {
		PrinterJob job=PrinterJob.getPrinterJob();

		job.setPageable(book);

		if (job.printDialog()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				job.print();
			} catch (PrinterException pex) {
				pex.printStackTrace();
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Printing runs on a separate thread so the caller returns at once; the thread shows and
	 * fronts owner again when it ends.
	 */
	public void startPrintJob(Frame owner) {
		try {
			DuraDruckThread d = new DuraDruckThread(this);
			d.owner = owner;
			d.start();
			owner.toFront();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Thread that runs the print dialog and prints the chosen page range of the manager's current
	 * format list.
	 */
	static class DuraDruckThread extends Thread {

		public Frame owner;
		private final DuraFormat duraformat;

		DuraDruckThread(DuraFormat format) {
			duraformat = format;
		}

		public void run() {
			try {
				DuraDruckfenster druck = new DuraDruckfenster(owner, DuraFormat.res.getString("Druckvorgang"), false, duraformat.manager, duraformat);

				DuraDruckGenerator druckgen = new DuraDruckGenerator(duraformat.manager.myDuraHauptfenster.showingpanel.actualFormatList);
				JFrame f = null;

				druck.show();
				druck.initControls(druckgen.pagecount);

				boolean start = false;
				// Spins, re-reading druck.ok and druck.cancel, until the user confirms or cancels.
				while (!start && !druck.cancel) {
					if (druck.ok) {
						start = true;
					}
				}

				if (start) {
					druck.progress.setVisible(true);

					for (int i = duraformat.startpage; i< duraformat.endpage; i++) {
						if (druck!=null && !druck.cancel) {
							//Seitennummer ist i+1
							druckgen.generateDruckPage(i+1, "forprint");

							f = new JFrame();
							JPanel cp = (JPanel)f.getContentPane();
							cp.setLayout(null);
							cp.setBackground(Color.white);
							JPanel panel = new JPanel();
							panel.setLayout(null);
							panel.setBackground(Color.white);
							panel.add(druckgen.druckformats[0]);
							cp.add(panel, BorderLayout.NORTH);
							f.pack();
							PrinterJob job=PrinterJob.getPrinterJob();
							// The job prints duraformat.book, so the regenerated page reaches the
							// printer only through the pages that Book holds.
							job.setPageable(duraformat.book);
							job.setJobName("PELVATOR Printing");
							job.validatePage(druckgen.druckformats[0].pageFormat);
							duraformat.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							try {
								job.print();
								// Progress counts pages from 1: index 2 of 8 gives 100 * 3 / 8 =
								// 37; multiplying first keeps integer division from dropping to 0.
								druck.progress.setValue(100 * (i+1) / druckgen.pagecount);
								druck.repaint();
							} catch (PrinterException pex) {
								pex.printStackTrace();
							}
							duraformat.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							f.dispose();
						}
					}
				}

				// After a confirmed run the bar shows 100 for one second before the dialog is
				// closed.
				if (druck != null) {
					if (start) {
						druck.progress.setValue(100);
						try {
							sleep(1000);
						}
						catch (InterruptedException e) {}
					}
					druck.dispose();
					druck = null;
				}

				// When started from the preview, the main window is shown again and the preview
				// redraws its current page.
				if (owner instanceof PelvaTorPreview) {
					 duraformat.manager.myDuraHauptfenster.setVisible(true);
					 ((PelvaTorPreview)owner).nextPage(((PelvaTorPreview)owner).currentPage);
					 owner.repaint();
					 owner.validate();
				}

				owner.setVisible(true);
				owner.toFront();
			}catch (OutOfMemoryError mem) {
				JOptionPane.showMessageDialog(null, "OutOfMemory "+mem);
			}
		}

	}


	/**
	 * Renders the background at the given angle and scale from the unscaled image, resizes the
	 * label, desktop and panel to the result, then re-transforms every listed frame. manager must
	 * be non-null for the final repaint.
	 */
	public void transform(int winkel, double scalefactor) {
		originalwidth = this.originalbackimage.getWidth(this);
		originalheight = this.originalbackimage.getHeight(this);

		int h = originalheight, w = originalwidth;
		// A factor of 1 skips resizing. A factor of 5 or more is set to 5 and then taken by the
		// second test, so zoom never ends above 5; a factor of 0.2 or less gives 0.2.
		if (scalefactor == 1) {
			this.zoom = scalefactor;
		} else {
			if (scalefactor < 5.0) {
				this.zoom = scalefactor;
			}else {
				scalefactor = 5.0;
			}
			if (scalefactor > 0.2) {
				this.zoom = scalefactor;
			}
			else {
				scalefactor = 0.2;
				this.zoom = scalefactor;
			}

			// The scaled size is rounded and kept at least 1 pixel: a 2 pixel side at 0.2 gives
			// 0.4, rounded to 0, then set to 1.
			h = (int)Math.round(originalheight * this.zoom);
			w = (int)Math.round(originalwidth * this.zoom);
			if (h==0) h = 1;
			if (w==0) w = 1;
		}

		// Only angles of 360 and above are reduced, so rotate's 270 + 90 becomes 0; negative
		// angles pass unchanged.
		if (winkel >= 360) {
			winkel = winkel%360;
		}
		this.winkel = winkel;

		if (winkel != 0) {
			int opt = 0;
			// For 90 and 270 width and height swap, and opt shifts the drawn image so its centre
			// lands on the rotation centre. Example at zoom 1: 200 by 100 becomes 100 by 200 with
			// opt 50; drawn at (-50, 50) the image's centre is (50, 100), the buffer centre, and
			// turning it 90 degrees fills x 0 to 100, y 0 to 200.
			if (winkel != 180) { //damit gibt es Drehungen um 90 und 270 Grad
				opt = w;
				w=h;
				h=opt;

				if (originalheight > originalwidth) {
					opt = -(originalheight-originalwidth)/2;
				}
				else {
					opt = (originalwidth-originalheight)/2;
				}
			}

			BufferedImage buffimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = buffimg.createGraphics();

			AffineTransform actualtransform = new AffineTransform();
			// Rotation is set first and scale appended, so points are scaled before rotating; opt
			// is therefore in unscaled units and is multiplied by zoom like the image itself.
			actualtransform.setToRotation(Math.toRadians(winkel), w/2, h/2);
			if (this.zoom != 1.0) {
				actualtransform.scale(this.zoom, this.zoom);
			}

			g.setTransform(actualtransform);
			g.drawImage(originalbackimage,(winkel==180 ? 0:-opt),opt,this);
			scaledbackimage = buffimg;
			buffimg.flush();
		}
		else if (zoom==1) {
			scaledbackimage = originalbackimage;
		}
		else {
			scaledbackimage = originalbackimage.getScaledInstance(w, h, Image.SCALE_FAST);
		}

		// jbInit and copy give the label this same icon object, so replacing its image changes
		// what the label shows.
		backimageicon.setImage(scaledbackimage);

		backimagelabel.setSize(new Dimension(w, h));
		desktop.setPreferredSize(new Dimension(w, h));
		setSize(new Dimension(w, h));

		desktopwidth = w;
		desktopheight = h;

		// Frames are re-transformed with their own angles after the desktop size has changed.
		if (this.sortedFrameList != null) {
			ListIterator iter = this.sortedFrameList.listIterator();

			while (iter.hasNext()) {
				DuraInnerFrame f = (DuraInnerFrame)iter.next();
				f.transform(f.winkel);
			}
		}
		manager.showingpanel.repaint();

	}

	/**
	 * Each call adds 90 degrees; from 270 the sum 360 wraps to 0.
	 */
	public void rotate() {
		transform(this.winkel+90, this.zoom);
	}

	public void scale(double scalefactor) {
		transform(this.winkel, scalefactor);
	}

	/**
	 * Adds a copy of dif to format at dif's original position and size, multiplied by printres for
	 * print copies (x 30 becomes 125), and leaves it as format's actualpanel. With withcontent the
	 * content is filled in by type; database values replace stored text or image paths when this
	 * manager has a database window open, a row selected and the frame has a name.
	 */
	public DuraInnerFrame copyInnerFrame(DuraFormat format, DuraInnerFrame dif, boolean withcontent) {
		String t = dif.getContentType();

		if (!format.forprint) {
			format.addInnerFrame(t, dif.originalxpos,dif.originalypos,dif.originalwidth,dif.originalheight, dif.winkel);
		}
		else
		{
			format.addInnerFrame(t, (int)Math.round(dif.originalxpos*printres),
					(int)Math.round(dif.originalypos*printres),
					(int)Math.round(dif.originalwidth*printres),
					(int)Math.round(dif.originalheight*printres), dif.winkel);
		}

		if (withcontent) {
			if (t.equals("text")) {
				DuraTextPane clontext = (DuraTextPane)format.actualpanel.element;
				DuraTextPane text = (DuraTextPane)dif.element;
				if (manager.showingpanel.hauptfenster.dbwindow != null && this.manager.DBrownumber != -1  &&
						dif.name != null &&  !dif.name.equals("")) {
					int fieldscount = manager.showingpanel.hauptfenster.dbwindow.model.getFieldsCount();
					manager.showingpanel.hauptfenster.dbwindow.model.getRows();
					// Only the field whose name equals the frame's name supplies the text; if none
					// matches, the copy keeps the text the new pane started with.
					for (int i = 0; i < fieldscount; i++) {
						if (dif.name !=null && dif.name.equals(manager.showingpanel.hauptfenster.dbwindow.model.getFieldName(i))) {
							clontext.changeText(manager.showingpanel.hauptfenster.dbwindow.model.getValueFromPrintSet(this.manager.DBrownumber, i));
						}
					}
				}
				else {
					clontext.changeText(text.jtextpane.getText());
				}
				// Styles come over before the print font scale, so a 12 point font becomes
				// round(12 * printres) = 50 in a print copy, which setStyles then applies.
				text.copyStyles(clontext);
				if (format.forprint) {
					clontext.fontsize = (int)Math.round(text.fontsize*printres);
				}
				clontext.setStyles();
				clontext.transform();
				clontext.initControls();
			}

			if (t.equals("picture")) {
				DuraPicLabel clonpic = (DuraPicLabel)format.actualpanel.element;
				if (manager.showingpanel.hauptfenster.dbwindow != null && this.manager.DBrownumber != -1  &&
						dif.name != null &&  !dif.name.equals("")) {
					int fieldscount = manager.showingpanel.hauptfenster.dbwindow.model.getFieldsCount();
					for (int i = 0; i < fieldscount; i++) {
						if (dif.name !=null && dif.name.equals(manager.showingpanel.hauptfenster.dbwindow.model.getFieldName(i))) {clonpic.loadImage(manager.showingpanel.hauptfenster.dbwindow.model.getValueFromPrintSet(this.manager.DBrownumber, i));
						}
					}
				}
				else
				{
					// The path comes from the picture's control field, and initControls runs only
					// on this branch.
					clonpic.loadImage(((DuraPicLabel)dif.element).control.pfad.getText());
					clonpic.initControls();
				}
				clonpic.transform();

			}

			if (t.equals("geom")) {
				DuraGeom clongeom = (DuraGeom)format.actualpanel.element;
				DuraGeom geom = (DuraGeom)dif.element;

				clongeom.color = geom.color;
				// Line size scales with printres only for print copies.
				if (!format.forprint) {
					clongeom.linesize = geom.linesize;
				}
				else {
					clongeom.linesize = Math.round(geom.linesize * printres);
				}
				clongeom.shapename = geom.shapename;
				clongeom.initControls();
				clongeom.transform();
			}

			if (t.equals("gradient")) {
				DuraFarbverlauf clongrad = (DuraFarbverlauf)format.actualpanel.element;
				DuraFarbverlauf grad = (DuraFarbverlauf)dif.element;

				clongrad.firstcolor = grad.firstcolor; //Setze Werte
				clongrad.secondcolor = grad.secondcolor;
				clongrad.transform();

				// The gradient's controls are updated only when they exist.
				if (clongrad.control != null) {
					clongrad.control.color1.actualcolor = grad.firstcolor;
					clongrad.control.color2.actualcolor = grad.secondcolor;
				}
			}

			if (t.equals("barcode")) {
				DuraBarcode clonbc = (DuraBarcode)format.actualpanel.element;
				DuraBarcode bc = (DuraBarcode)dif.element;

				clonbc.bartype = bc.bartype;

				// A failure building the barcode is dropped, and transform and initControls still
				// run.
				try {
					clonbc.makeBarcode(bc.bc.code, format.forprint);
				}catch (Exception e) {
				}

				clonbc.transform();

				clonbc.initControls();
			}

		}

		return format.actualpanel;
	}

	/**
	 * Maps the current print position onto a colour variant. tmpIdx = actualIdx + firsttoprint - 1
	 * wraps at spaltenanzahl * reihenanzahl cells; positions up to spaltenanzahl * colourcolcount
	 * get tmpIdx - 1, reduced modulo 5 above 5. Example: actualIdx 3, firsttoprint 5, 4 by 6
	 * cells, colourcolcount 2: tmpIdx 7, 7 <= 8, so (7 - 1) % 5 = 1. A zero cell count makes the
	 * modulo throw ArithmeticException.
	 */
	public void berechnePicIdxView() {
		int tmpIdx = (this.actualIdx + firsttoprint)-1;
		if (tmpIdx >= inode.spaltenanzahl * inode.reihenanzahl) {
			tmpIdx = tmpIdx%(inode.spaltenanzahl * inode.reihenanzahl);
		}

		if (tmpIdx <= inode.spaltenanzahl * inode.colourcolcount) {
			if (tmpIdx > 5) {
				this.actPicIdx = (tmpIdx-1)%5;
			}
			else {
				// Example: tmpIdx 3 gives 2, while tmpIdx 0 gives -1, the same value as a position
				// outside the coloured columns.
				this.actPicIdx = tmpIdx-1; //Index beginnt bei 0
			}
		}
		else {
			this.actPicIdx = -1;
		}
	}

}
