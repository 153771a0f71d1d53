/*
 * Provides the window for editing a database's field structure and its data rows: a tabbed pane
 * holds a structure viewer and a data editor, both built on the one DuraDBModel held in the model
 * field, beside a column of icon buttons. Each button click reaches the window through a small
 * adapter class that calls a handler, which changes the model and then revalidates a table or
 * rebuilds the viewer or editor panel so it shows the new shape. Loading, importing and saving go
 * through a DuraDBFileManager, and a DuraDruckVorlage, attached later through setDruckVorlage, is
 * told to reconnect fields after the database changes or to drop them when the window closes. The
 * constructor must choose the language bundle and build the file manager and default model before
 * laying out components, because layout adds the viewer and editor as tabs and titles the frame
 * from the model.
 */
package britelor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

/**
 *  <b>DuraDBWindow</b> kapselt den DB-Editor.
 */
public class DuraDBWindow extends JFrame implements AWTEventListener {
    /**
     * Not read anywhere in this class.
     */
    private final static boolean DEBUG = false;

    JPanel contentPane;
    DuraDBEditor editor ;
    public DuraDBViewer viewer;
    public DuraDBModel model;
    /**
     * Decides what closing does: true ends the whole program, false hands control back to the
     * attached DuraDruckVorlage, which must then be set.
     */
    public boolean standalone = true;
    /**
     * Stays null until setDruckVorlage is called, so every use except the non-standalone close
     * path checks for null first.
     */
    DuraDruckVorlage druckvorlage;
    public DuraDBFileManager filemanager;

    JButton disconnectbutton = new JButton();
    JButton plusrowbutton = new JButton();
    JButton minusrowbutton = new JButton();
    JButton savebutton = new JButton();
    JButton saveasbutton =new JButton();
    JButton importbutton=new JButton();
    JButton oeffnenbutton=new JButton();
    JTabbedPane tabbedpane = new JTabbedPane();
    JPanel tablepane;
    JPanel controlpane;
    public int numberofthedraggedfield = -1;  // Feldnummer des Datenbankfeldes, auf das ein Element gezogen wird
    public static DuraDBResourceBundle res1;
    static ResourceBundle res = DuraDBResourceBundle.getBundle();

    JButton connectbutton = new JButton();
    JButton imageimportbutton = new JButton();
    JToggleButton printselectedbutton = new JToggleButton();
    JButton filloutbutton = new JButton();
    /**
     * printflag starts as PRINTALL and the print-selected toggle flips it between 1 and -1 by
     * negating it, so it only ever holds one of these two values.
     */
    public int PRINTALL = 1;
    public int PRINTSELECTED = -1;
    public int printflag = PRINTALL;
     
    //Construct the frame
    public DuraDBWindow() {
    	// Turns on window events so processWindowEvent sees WINDOW_CLOSING even though no
    	// WindowListener is registered.
    	enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// Add language management to Res
		String resbundle="britelor.Res";
		// "en", "fr" and "es" each pick their own bundle; any other result, including the default
		// "de", keeps the base bundle "britelor.Res".
		String s = getLanguage();
		if (s.equals("en")){
			resbundle="britelor.Res_eng";
		}
		if (s.equals("fr")){
			resbundle="britelor.Res_fr";
		}
		if (s.equals("es")){
			resbundle="britelor.Res_es";
		}
		// Registered before jbInit, which fetches every tooltip and tab title from res.
		DuraDBResourceBundle.addResourceBundle(ResourceBundle.getBundle(resbundle));

        // Created before makedefaultdb and before any button handler can run, since loading,
        // importing and saving all go through it.
        filemanager = new DuraDBFileManager(this);
    		
        // Must come before jbInit: jbInit adds viewer and editor to the tabbed pane and setTitle
        // reads model.DBname, so both need the model first.
        makedefaultdb();
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Whatever model the field holds after the load is used to build a fresh viewer and editor;
	 * the old tabs are removed first and the new ones added viewer first, so the tabs keep the
	 * order structure, then data. The title is refreshed for the new name and modified flag, and
	 * an attached print template is told to reconnect.
	 */
	public void loadDB() {
		filemanager.load();
		tabbedpane.remove(viewer);
        tabbedpane.remove(editor);
        editor = new DuraDBEditor(model);
        viewer = new DuraDBViewer(model);
		tabbedpane.add(viewer,res.getString("DB_Struktur") );
 	    tabbedpane.add(editor,res.getString("Dateneditor"));
	    setTitle();
	    if (druckvorlage != null) druckvorlage.proceedconnections(true);
	}
	
    /**
     * Follows the same sequence as loadDB, only with the file manager's import step in place of
     * loading.
     */
    public void importDB() {
        filemanager.importDB();
        tabbedpane.remove(viewer);
        tabbedpane.remove(editor);
        editor = new DuraDBEditor(model);
        viewer = new DuraDBViewer(model);
        tabbedpane.add(viewer,res.getString("DB_Struktur") );
        tabbedpane.add(editor,res.getString("Dateneditor"));
        setTitle();
        if (druckvorlage != null) druckvorlage.proceedconnections(true);
    }

	/**
	 * Builds a new model and its two views but does not add them to the tabbed pane; at
	 * construction jbInit does that. During construction druckvorlage is still null, so no
	 * reconnect is sent.
	 */
	public void makedefaultdb(){
    	model = new DuraDBModel(this);
        model.trackChanges();
    	editor = new DuraDBEditor(model);
    	viewer = new DuraDBViewer(model);
	    setTitle();
	    if (druckvorlage != null) druckvorlage.proceedconnections(true);
	}
    public void makeConnections(){
    }
    public void setDruckVorlage(DuraDruckVorlage druckvorlage){
    	this.druckvorlage = druckvorlage;
    }
	/**
	 * Only revalidates the viewer's table, unlike refreshEditor, which replaces the whole editor
	 * panel.
	 */
	public void refreshViewer(){
		viewer.table.revalidate();
		}
    /**
     * Rebuilding the editor lets its columns follow added or removed fields; the re-added editor
     * becomes the last tab, after the viewer.
     */
    public void refreshEditor(){
		tabbedpane.remove(editor);
        editor = new DuraDBEditor(model);
		tabbedpane.add(editor,res.getString("Dateneditor"));
	}
    //Component initialization
    private void jbInit() throws Exception  {
    	// Registered on the toolkit, so this window receives key events of every window in the
    	// program until the listener is removed on close.
    	getToolkit().addAWTEventListener(this,AWTEvent.KEY_EVENT_MASK);

        // The frame icon comes from the class path next to this class, while every button icon
        // below is loaded from a path relative to the working directory.
        URL imageurl = DuraDBWindow.class.getResource("header.gif");
        setIconImage(Toolkit.getDefaultToolkit().createImage(imageurl));
        
        contentPane = (JPanel) this.getContentPane();
        String os  = System.getProperty("os.name");
        // On Linux the tabs get the bundle's Helvetica font name at size 10, elsewhere the Arial
        // name at size 12.
        if (os != null && os.startsWith("Linux")) 
        	tabbedpane.setFont(new Font(res.getString("Helvetica"), Font.PLAIN, 10));
        else tabbedpane.setFont(new Font(res.getString("Arial"), Font.PLAIN, 12));
        tabbedpane.setBackground(Color.white);
        tablepane=new JPanel();
        controlpane=new JPanel();
        tablepane.setLayout(new BorderLayout());
        // With no layout manager every button added here is placed only by its setBounds
        // rectangle; a button without bounds would have zero size.
        controlpane.setLayout(null);
        tablepane.setBackground(Color.white);
        controlpane.setBackground(Color.white);
        contentPane.setLayout(new BorderLayout());

		// All icon buttons sit at x = 7 and are 22 by 22 pixels, stacked from y = 24 (add) down to
		// y = 330 (fill out).
		Dimension buttonsize = new Dimension(22,22);
		plusrowbutton.setMaximumSize(buttonsize);
		plusrowbutton.setMinimumSize(buttonsize);
		plusrowbutton.setPreferredSize(buttonsize);
		plusrowbutton.setBorder(null);
		plusrowbutton.setOpaque(false);
        plusrowbutton.setToolTipText(res.getString("plusrowbutton_ToolTipText"));
        plusrowbutton.setIcon(new ImageIcon("gifs/internal/anlegen.gif"));
        plusrowbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/anlegen.gif"));

        minusrowbutton.setMaximumSize(buttonsize);
        minusrowbutton.setMinimumSize(buttonsize);
        minusrowbutton.setPreferredSize(buttonsize);
        minusrowbutton.setBorder(null);
        minusrowbutton.setOpaque(false);
        minusrowbutton.setToolTipText(res.getString("minusrowbutton_ToolTipText"));
		minusrowbutton.setIcon(new ImageIcon("gifs/internal/entfernen.gif"));
		minusrowbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/entfernen.gif"));

        disconnectbutton.setPreferredSize(buttonsize);
        disconnectbutton.setMinimumSize(buttonsize);
        disconnectbutton.setMaximumSize(buttonsize);
        disconnectbutton.setBorder(null);
        disconnectbutton.setOpaque(false);
        disconnectbutton.setToolTipText(res.getString("disconnectbutton_ToolTipText"));
		disconnectbutton.setIcon(new ImageIcon("gifs/internal/disconnect.gif"));
		disconnectbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/disconnect.gif"));
		disconnectbutton.addActionListener(new DuraDBWindow_disconnectbutton_actionAdapter(this));
        disconnectbutton.setBounds(new Rectangle(7, 102, 22, 22));
        disconnectbutton.setActionCommand("disconnect");
		savebutton.addActionListener(new DuraDBWindow_savebutton_actionAdapter(this));
        saveasbutton.addActionListener(new DuraDBWindow_saveasbutton_actionAdapter(this));
        
        importbutton.addActionListener(new DuraDBWindow_importbutton_actionAdapter(this));
        oeffnenbutton.addActionListener(new DuraDBWindow_oeffnenbutton_actionAdapter(this));
        
		connectbutton.setBounds(new Rectangle(7, 76, 22, 22));
        connectbutton.setBorder(null);
        connectbutton.setOpaque(false);
        connectbutton.setMaximumSize(buttonsize);
        connectbutton.setMinimumSize(buttonsize);
        connectbutton.setPreferredSize(buttonsize);
        connectbutton.setIcon(new ImageIcon("gifs/internal/verknuepfen.gif"));
        connectbutton.setToolTipText(res.getString("connectbutton_ToolTipText"));
        connectbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/verknuepfen.gif"));
		connectbutton.addActionListener(new DuraDBWindow_connectbutton_actionAdapter(this));
		
		imageimportbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/bild_import.gif"));
        imageimportbutton.setIcon(new ImageIcon("gifs/internal/bild_import.gif"));
        imageimportbutton.setToolTipText(res.getString("imageimport_ToolTipText"));
        imageimportbutton.setOpaque(false);
        imageimportbutton.setBorder(null);
        imageimportbutton.setActionCommand("saveas");
        imageimportbutton.setBounds(new Rectangle(7, 280, 22, 22));
        imageimportbutton.addActionListener(new DuraDBWindow_imageimportbutton_actionAdapter(this));

        printselectedbutton.setSelectedIcon(new ImageIcon("gifs/internal/activated/auswahl_drucken.gif"));
        printselectedbutton.setIcon(new ImageIcon("gifs/internal/auswahl_drucken.gif"));
        printselectedbutton.setToolTipText(res.getString("auswahl_drucken_ToolTipText"));
        printselectedbutton.setOpaque(false);
        printselectedbutton.setBorder(null);
        printselectedbutton.setActionCommand("saveas");
        // Print-selected, fill-out and image-import start hidden because the viewer tab is
        // selected first; the tab listener shows them only on the editor tab.
        printselectedbutton.setVisible(false);
        printselectedbutton.setBounds(new Rectangle(7, 305, 22, 22));
		printselectedbutton.addActionListener(new DuraDBWindow_printselectedbutton_actionAdapter(this));

		filloutbutton.addActionListener(new DuraDBWindow_filloutbutton_actionAdapter(this));
        filloutbutton.setBounds(new Rectangle(7, 330, 22, 22));
        filloutbutton.setActionCommand("saveas");
        filloutbutton.setBorder(null);
        filloutbutton.setVisible(false);
        filloutbutton.setToolTipText(res.getString("ausfuellen_ToolTipText"));
        filloutbutton.setIcon(new ImageIcon("gifs/internal/ausfuellen.gif"));
        filloutbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/ausfuellen.gif"));

        // The control column sits on the east side of the table panel, and the tabbed pane takes
        // the center.
        tablepane.add(controlpane, BorderLayout.EAST);
        contentPane.add(tablepane, BorderLayout.CENTER);
        // Fixed at 40 by 380 so the lowest button, ending at y = 330 + 22 = 352, stays inside the
        // column.
        Dimension controlbardim = new Dimension(40,380);
        controlpane.setPreferredSize(controlbardim);
        controlpane.setMinimumSize(controlbardim);
        controlpane.setMaximumSize(controlbardim);
        minusrowbutton.setBounds(new Rectangle(7, 50, 22, 22));
        minusrowbutton.setActionCommand("minusrow");
        minusrowbutton.addActionListener(new DuraDBWindow_minusrowbutton_actionAdapter(this));
        
        plusrowbutton.setBounds(new Rectangle(7, 24, 22, 22));
        plusrowbutton.setActionCommand("plusrow");
        plusrowbutton.addActionListener(new DuraDBWindow_plusrowbutton_actionAdapter(this));
        
        this.setSize(new Dimension(410, 400));
        setTitle();
        tablepane.add(tabbedpane,null);
        controlpane.add(minusrowbutton, null);
        controlpane.add(plusrowbutton, null);
        controlpane.add(saveasbutton, null);
        controlpane.add(savebutton, null);
        controlpane.add(oeffnenbutton,null);
        controlpane.add(importbutton,null);
		controlpane.add(disconnectbutton,null);
		controlpane.add(connectbutton,null);
        controlpane.add(imageimportbutton,null);
        controlpane.add(printselectedbutton,null);
        imageimportbutton.setVisible(false);
        
        savebutton.setActionCommand("save");
        savebutton.setBounds(new Rectangle(7, 217, 22, 22));
        savebutton.setBorder(null);
        savebutton.setOpaque(false);
        savebutton.setToolTipText(res.getString("savebutton_ToolTipText"));
        savebutton.setIcon(new ImageIcon("gifs/internal/sichern.gif"));
        savebutton.setPressedIcon(new ImageIcon("gifs/internal/activated/sichern.gif"));

        saveasbutton.setBounds(new Rectangle(7, 242, 22, 22));
        saveasbutton.setActionCommand("saveas");
        saveasbutton.setBorder(null);
        saveasbutton.setOpaque(false);
        saveasbutton.setToolTipText(res.getString("saveasbutton_ToolTipText"));
        saveasbutton.setIcon(new ImageIcon("gifs/internal/sichern_unter.gif"));
        saveasbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/sichern_unter.gif"));

		importbutton.setActionCommand("importbutton");
        importbutton.setBounds(new Rectangle(7, 146, 22, 22));
        importbutton.setBorder(null);
        importbutton.setOpaque(false);
        importbutton.setToolTipText(res.getString("importbutton_ToolTipText"));
        importbutton.setIcon(new ImageIcon("gifs/internal/datenimport.gif"));
        importbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/datenimport.gif"));
        
        oeffnenbutton.setActionCommand("oeffnenbutton");
        oeffnenbutton.setBounds(new Rectangle(7, 192, 22, 22));
        oeffnenbutton.setBorder(null);
        oeffnenbutton.setOpaque(false);
        oeffnenbutton.setToolTipText(res.getString("oeffnenbutton_ToolTipText"));
        oeffnenbutton.setIcon(new ImageIcon("gifs/internal/datenoeffnen.gif"));
        oeffnenbutton.setPressedIcon(new ImageIcon("gifs/internal/activated/datenoeffnen.gif"));

        tabbedpane.setBounds(new Rectangle(6, 8, 354, 277));
        // Added viewer first, so the structure tab has index 0 and is the tab selected when the
        // window opens.
        tabbedpane.add(viewer,res.getString("DB_Struktur") );
 	    tabbedpane.add(editor,res.getString("Dateneditor"));
 	    controlpane.add(filloutbutton, null);
        tabbedpane.setBorder(null);
        editor.setBorder(null);
        viewer.setBorder(null);
        // Switches the button column between the two tabs: connect and disconnect exist only while
        // the structure tab is shown, and the image, fill-out and print-selected buttons are
        // visible only on the data tab.
        tabbedpane.addChangeListener(new javax.swing.event.ChangeListener() {
        	public void stateChanged(javax.swing.event.ChangeEvent e) {
        		if (tabbedpane.getSelectedComponent() == viewer) {
        			// Any cell still being edited is committed before the other tab is shown.
        			checkChanges();
        			// Adding a component that is already in the container moves it instead of
        			// duplicating it, so repeated switches keep one copy of each button.
        			controlpane.add(disconnectbutton);
        			controlpane.add(connectbutton);
        			imageimportbutton.setVisible(false);
        			filloutbutton.setVisible(false);
        			printselectedbutton.setVisible(false);
        			controlpane.repaint();
        		}                       
        		if (tabbedpane.getSelectedComponent() == editor) {
        			checkChanges();
        			controlpane.remove(disconnectbutton);
        			controlpane.remove(connectbutton);
        			imageimportbutton.setVisible(true);
        			filloutbutton.setVisible(true);
        			printselectedbutton.setVisible(true);
        			controlpane.repaint();
        		}                       
        	}
        });
    }
    /**
     * Stops editing in both tables so a value still being typed is written to the model; the save,
     * open and import handlers and the tab listener call this before acting.
     */
    public void checkChanges() {
		if (viewer.table.isEditing()) {
				viewer.table.getDefaultEditor(String.class).stopCellEditing();
		}
		if (editor.table.isEditing()) {
			editor.table.getDefaultEditor(String.class).stopCellEditing();
		}
    }
    public void setTitle(){
    	// Example: for DBname "kunden" with unsaved changes the title is the localized prefix, a
    	// space, "kunden", then " *"; without changes the star is left off.
    	String title=res.getString("PELVATOR_Datenbank_")+" "+model.DBname+(model.modified?" *":"");
		setTitle (title);
	}
	
	//Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) {
	    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    	// When close() refuses, returning here also skips super.processWindowEvent, so
	    	// JFrame's default close operation never runs and the window stays open.
	    	if (!close())return;
	    	dispose();
	    	// The toolkit-wide key listener is removed after disposing, so a closed window no
	    	// longer receives key events.
	    	getToolkit().removeAWTEventListener(this);
	    	if (standalone) {
            	System.exit(0);
	    	}else {
	    		// In non-standalone mode this path dereferences druckvorlage without a check, so
	    		// it must have been set.
	    		druckvorlage.proceedconnections(false);
	    		druckvorlage.removeDBWindow();
	    	}
	    }else {
		    super.processWindowEvent(e);
		}
	}
	
	/**
	 * Passes the index of the last selected row to the model's add method; the model decides where
	 * the new entry goes relative to it.
	 */
	void plusrowbutton_actionPerformed(ActionEvent e) {
			if (tabbedpane.getSelectedComponent() == viewer) {
				int selrownumbers[] = viewer.table.getSelectedRows();
				if (selrownumbers.length != 0) {
                    model.plusfield(selrownumbers[selrownumbers.length - 1]);
                 }
				else {
					// With no selection the last index is used, or 0 when the model has no fields:
					// 4 fields gives plusfield(3), 0 fields gives plusfield(0).
					model.plusfield(model.getFieldsCount() == 0?0:model.getFieldsCount()-1);
				}
                viewer.table.revalidate();
                // Adding a field changes the editor's columns, so the editor is rebuilt; adding a
                // data row below only needs a revalidate.
                refreshEditor();
			} 
			if (tabbedpane.getSelectedComponent() == editor) {
				int selrownumbers[] = editor.table.getSelectedRows();
				if (selrownumbers.length != 0) {
					model.plusrow(selrownumbers[selrownumbers.length - 1] );
                }
				else {
					// Same rule for data rows: with 10 rows and no selection the index is 9, with
					// none it is 0.
					model.plusrow(model.rowcount == 0?0:model.rowcount - 1);
				}
                editor.table.revalidate();
   			} 
    }
    
   public boolean askForDelete(){
	   		// Only YES returns true; NO, CANCEL and closing the dialog all leave it false.
	   		boolean result = false;
	   		String amessage[] = new String[1];
			amessage[0] = res.getString("Zeilen_loeschen_Frage");
   		    String bestaetigung = res.getString("Zeilen_loeschenBestaetigung");
			int intresult = JOptionPane.showConfirmDialog(this,amessage,
				bestaetigung,JOptionPane.YES_NO_CANCEL_OPTION);
			switch (intresult) {
			case JOptionPane.YES_OPTION:
				result = true;
		}
		return result;
	}
	void minusrowbutton_actionPerformed(ActionEvent e) {
			if (tabbedpane.getSelectedComponent() == viewer) {
				int selrownumbers[] = viewer.table.getSelectedRows();
				if ((selrownumbers.length > 0) && askForDelete()) {
					// The selected indices were already copied into selrownumbers, so the
					// selection can be cleared before the model shrinks.
					viewer.table.clearSelection();
					for (int i = 0 ; i < selrownumbers.length; i++) {
                    	// The field's name and type are read before minusfield removes it, while
                    	// that index still refers to the field being deleted.
                    	if (druckvorlage != null) druckvorlage.disconnect(model.getFieldName(selrownumbers[i]),model.getFieldType(selrownumbers[i]));
                        model.minusfield(selrownumbers[i],selrownumbers[i]);
                        // getSelectedRows returns indices in ascending order, so every later index
                        // moves down by one after each removal. Example: selected 2, 5, 6 deletes
                        // 2, then 4 (was 5), then 4 (was 6).
                        for (int j = i +1; j < selrownumbers.length;j++) {
                        	selrownumbers[j] = selrownumbers[j] -1;
                        }
                         
					}
                    viewer.table.revalidate();
                    refreshEditor();
				}
			} 
			if (tabbedpane.getSelectedComponent() == editor) {
				int selrownumbers[] = editor.table.getSelectedRows();
				if ((selrownumbers.length > 0) && askForDelete()) {
					editor.table.clearSelection();
					// The data rows are removed one at a time with the same index shifting as for
					// fields, without telling the print template.
					for (int i = 0 ; i < selrownumbers.length; i++) { 
						model.minusrow(selrownumbers[i],selrownumbers[i]);
                        for (int j = i +1; j < selrownumbers.length;j++) {
                        	selrownumbers[j] = selrownumbers[j] -1;
                        }

					}
                    editor.table.revalidate();
				}
			} 
    }
    void disconnectbutton_actionPerformed(ActionEvent e) {
    	// Without an attached print template there is nothing to disconnect, so the views stay as
    	// they are.
    	if (druckvorlage == null) return;
        {
            int selrownumbers[] = viewer.table.getSelectedRows();
			for (int i = 0 ; i < selrownumbers.length; i++) { 
        	druckvorlage.disconnect(model.getFieldName(selrownumbers[i]),model.getFieldType(selrownumbers[i]));
			}
        }
        // Only the viewer is rebuilt; the editor is removed and added again so it stays after the
        // new viewer tab.
        tabbedpane.remove(editor);
        tabbedpane.remove(viewer);
        viewer = new DuraDBViewer(model);
        tabbedpane.add(viewer,res.getString("DB_Struktur") );
 	    tabbedpane.add(editor,res.getString("Dateneditor"));        
    }
        
    // AWTEventListener:
    public void eventDispatched(AWTEvent e) {
        // Only key events were registered for this listener, so the cast to KeyEvent holds for
        // every event it receives.
        if(((KeyEvent) e).isControlDown() &&
          (((KeyEvent) e).getKeyCode() == KeyEvent.VK_V)){
          
         // On Ctrl+V the system clipboard is read as plain text when it offers that flavor; any
         // failure while fetching the data is only printed.
         Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         Transferable contents = clipboard.getContents(this);
         DataFlavor flavor = DataFlavor.stringFlavor;
         if(contents.isDataFlavorSupported(flavor)) {
                  try {
           			String stringData = (String)contents.getTransferData(flavor);
                  } catch(Exception ex) {
                         ex.printStackTrace();
                  }
          }          
        }
    }

    void savebutton_actionPerformed(ActionEvent e) {
	// Commits a pending cell edit so the file manager writes the value being typed.
	checkChanges();
	filemanager.save();
    }
    void saveasbutton_actionPerformed(ActionEvent e) {
	checkChanges();
	filemanager.saveAs();
    }
	/**
	 * With no modifications, returns true without asking. YES returns the result of saving, so a
	 * failed save keeps the window open. NO returns true and CANCEL returns false. Closing the
	 * dialog without choosing also returns false.
	 */
	public boolean close() {
		boolean result = true;
		if (!model.modified) return result;
		String[] amessage = new String[1];
		// The question is built from two localized pieces around the database name.
		amessage[0] = res.getString("Datenbank_") + model.DBname + res.getString("_wurde_geaendert");
		int intresult = JOptionPane.showConfirmDialog(this, amessage, 
			"", JOptionPane.YES_NO_CANCEL_OPTION );
		switch (intresult) {
		
		case JOptionPane.YES_OPTION:
                     
			result = filemanager.save();
			break;
		case JOptionPane.NO_OPTION:
			break;
		case JOptionPane.CANCEL_OPTION:
		case JOptionPane.CLOSED_OPTION:
			 result = false;
		}
		return result;
	}

	void importbutton_actionPerformed(ActionEvent e) {
	// As with saving, a pending cell edit is committed before the import replaces the views.
	checkChanges();
	importDB();
    }

	void oeffnenbutton_actionPerformed(ActionEvent e) {
	checkChanges();
    loadDB();
    }

	void connectbutton_actionPerformed(ActionEvent e) {
			// Connecting needs an attached print template and at least one field; otherwise the
			// click does nothing.
			if (druckvorlage == null || model.getFieldsCount() < 1 ) return;
			viewer.connect(viewer.ACTIVE);
}
	// Returns the current language
	public String getLanguage(){
		// Reads the language code from the file prnjust.ini in the working directory, using "de"
		// when no locale is found.
		FileReader fr = null;
		BufferedReader in = null;
		String ret = "de";
		int cnt;
		try {
 		    fr = new FileReader("prnjust.ini");
 		    in = new BufferedReader(fr);
 		    String line;
 		    cnt = 0;
 		    while ((line = in.readLine()) != null) {
 		    	try{
 		    		// cnt counts lines from 0, so 4 is the fifth line; the cnt++ below runs for
 		    		// every line because the braceless if only covers the nested if.
 		    		if (cnt == 4)
 		    			// Language is supposed to be in the 5th line
 		    			if (line.startsWith("locale=")) 
 		    				// If exists then get the language specified
 		    				ret = line.substring(7,line.length());
 		    			cnt++;
 		    			} catch (NumberFormatException exc) {
 		    				// do nothing, try next line
 		    			}
 		    }
		}catch (FileNotFoundException fe) {
			// Returns what ret holds so far: "de" unless a read error came after the fifth line
			// had already set it.
			System.out.println("File not found!" + fe) ;
            return ret;
    	} catch(IOException ioexc) {
        System.out.println("File not found!" + ioexc) ;
        return ret;
    	} finally {
    		// Both readers are closed and any error while closing is ignored, so this method only
    		// fails by returning a language code.
    		if (in != null)
    						try {
    							in.close();
    							in = null;
    						} catch (Exception e) {}
    		if (fr != null)
    						try {
                         	   fr.close();
                         	   fr = null;
                         	 } catch (Exception e) {}
		}
		return ret;
	}
    void imageimportbutton_actionPerformed(ActionEvent e) {
			// The button is only visible on the data tab, and nothing happens if another tab is
			// selected.
			if (tabbedpane.getSelectedComponent() == editor){
				int selrownumber = editor.table.getSelectedRow();
                int selcolumnnumber = editor.table.getSelectedColumn();
                // Needs one selected cell whose column is an image field; the selected column
                // index is used directly as the field number. Any other selection shows the
                // image-type message.
                if (selrownumber != -1 && selcolumnnumber!= -1 && model.getFieldType(selcolumnnumber) == DuraDBModel.IMAGE) {
                    String imagefilename = DuraDBImageChooser.chooseImage(this);    
                    // An empty result from the chooser leaves the cell unchanged.
                    if (!imagefilename.equals("")) {
                        model.setValueAt (imagefilename, selrownumber, selcolumnnumber);
                    }
                }else JOptionPane.showMessageDialog(this,res.getString("Feldtyp_Bild"));
           	}
	}
    void printselectedbutton_actionPerformed(ActionEvent e) {
    	// Negation flips 1 to -1 and back, so each click switches between printing everything and
    	// printing only the selection.
    	printflag = printflag * -1;
    }
	/**
	 * Copies the value of the cell where the selection began into the same column of every
	 * selected row. This needs a pressed column other than -1, at least two selected rows and a
	 * non-null value. The final editCellAt leaves the pressed cell in edit mode.
	 */
	void filloutbutton_actionPerformed(ActionEvent e) {
    	int selectedcolumn = editor.pressedcolnumber;
    	int selectedrow = editor.pressedrownumber;
    	if (selectedcolumn != -1) {
    		int[] sel = editor.table.getSelectedRows();
    		// The source value is read once before the loop, so overwriting the pressed row, which
    		// is normally part of the selection, still copies the same value to every row.
    		String value = model.getValue( selectedrow,selectedcolumn);
    		if (sel.length > 1 && value != null ) {
    			for (int i = 0; i < sel.length; i++){
    				model.setValueAt(value,sel[i],selectedcolumn);
    				editor.table.editCellAt(sel[i], selectedcolumn);
    			}
    			editor.table.editCellAt(selectedrow, selectedcolumn);
    		}
    	}
    }
}

/**
 * Each adapter below keeps the window and forwards its button's ActionEvent to the matching
 * package-private handler, which is why those handlers are not private.
 */
class DuraDBWindow_plusrowbutton_actionAdapter implements java.awt.event.ActionListener {
    DuraDBWindow adaptee;

    DuraDBWindow_plusrowbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.plusrowbutton_actionPerformed(e);
    }
}

/**
 * Leads to the deletion handler, which asks for confirmation before removing anything.
 */
class DuraDBWindow_minusrowbutton_actionAdapter implements java.awt.event.ActionListener {
	DuraDBWindow adaptee;

	DuraDBWindow_minusrowbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

	public void actionPerformed(ActionEvent e) {
        adaptee.minusrowbutton_actionPerformed(e);
    }
}

/**
 * Leads to the disconnect handler, which does nothing without an attached print template.
 */
class DuraDBWindow_disconnectbutton_actionAdapter implements java.awt.event.ActionListener {
	DuraDBWindow adaptee;

	DuraDBWindow_disconnectbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

	public void actionPerformed(ActionEvent e) {
        adaptee.disconnectbutton_actionPerformed(e);
    }
}

/**
 * Leads to saving through the file manager after pending edits are committed.
 */
class DuraDBWindow_savebutton_actionAdapter implements java.awt.event.ActionListener {
    DuraDBWindow adaptee;
    DuraDBWindow_savebutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.savebutton_actionPerformed(e);
    }
}

/**
 * Leads to save-as through the file manager after pending edits are committed.
 */
class DuraDBWindow_saveasbutton_actionAdapter implements java.awt.event.ActionListener {
    DuraDBWindow adaptee;

    DuraDBWindow_saveasbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.saveasbutton_actionPerformed(e);
    }
}

/**
 * Leads to importing, which rebuilds both tabs on the model held after the import.
 */
class DuraDBWindow_importbutton_actionAdapter implements java.awt.event.ActionListener {
	DuraDBWindow adaptee;

	DuraDBWindow_importbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

	public void actionPerformed(ActionEvent e) {
        adaptee.importbutton_actionPerformed(e);
    }
}

/**
 * Leads to opening a database, which rebuilds both tabs on the model held after loading.
 */
class DuraDBWindow_oeffnenbutton_actionAdapter implements java.awt.event.ActionListener {
	DuraDBWindow adaptee;

	DuraDBWindow_oeffnenbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

	public void actionPerformed(ActionEvent e) {
        adaptee.oeffnenbutton_actionPerformed(e);
    }
}

/**
 * Leads to connecting, which needs an attached print template and at least one field.
 */
class DuraDBWindow_connectbutton_actionAdapter implements java.awt.event.ActionListener {
	DuraDBWindow adaptee;

	DuraDBWindow_connectbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

	public void actionPerformed(ActionEvent e) {
        adaptee.connectbutton_actionPerformed(e);
    }
}

/**
 * Leads to the image chooser, which writes only into image-typed cells.
 */
class DuraDBWindow_imageimportbutton_actionAdapter implements java.awt.event.ActionListener {
	DuraDBWindow adaptee;

	DuraDBWindow_imageimportbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

	public void actionPerformed(ActionEvent e) {
        adaptee.imageimportbutton_actionPerformed(e);
    }
}
/**
 * Leads to the toggle that flips printflag between PRINTALL and PRINTSELECTED.
 */
class DuraDBWindow_printselectedbutton_actionAdapter implements java.awt.event.ActionListener {
	DuraDBWindow adaptee;

	DuraDBWindow_printselectedbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

	public void actionPerformed(ActionEvent e) {
        adaptee.printselectedbutton_actionPerformed(e);
    }
}

/**
 * Leads to filling out, which copies a value only when more than one row is selected.
 */
class DuraDBWindow_filloutbutton_actionAdapter implements java.awt.event.ActionListener {
	DuraDBWindow adaptee;

	DuraDBWindow_filloutbutton_actionAdapter(DuraDBWindow adaptee) {
        this.adaptee = adaptee;
    }

	public void actionPerformed(ActionEvent e) {
        adaptee.filloutbutton_actionPerformed(e);
    }
}
