package com.ibm.annapolis.ndc_utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Dialog that reads a fixed-column raw NDC file, prints code-length counts to stderr and writes
 * one ndc element per line into an NDCList XML file.
 */
public class XmlGenerator extends javax.swing.JDialog implements ActionListener {

	private static final long	serialVersionUID	= 1L;
	private String ID_OPEN_RAW_BUTTON = "OpenRaw";
	private String ID_WRITE_XML_BUTTON = "WriteXml";
	
	private javax.swing.JPanel	jContentPane	= null;
	private javax.swing.JLabel	jTopSpacer	= null;
	private javax.swing.JButton	jOpenRawButton	= null;	
	private javax.swing.JLabel	jLowerSpacer	= null;
	private javax.swing.JButton	jWriteXmlFileButton	= null;
	private ArrayList<String> ndcList = null;
	
	/**
	 * Attempt to save the NDC list as an XML file
	 */
	private void saveXmlFile(){
		int returnVal;
		File file;

        JFileChooser chooser = new JFileChooser();
        returnVal = chooser.showSaveDialog(this);
        // FileWriter encodes with the platform default charset, which has to agree with the
        // encoding declared here.
        String xmlHeader="<?xml version=\"1.0\" encoding=\"windows-1252\"?>\r\n<NDCList>\r\n";
        String xmlTail="</NDCList>\r\n";
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
        	try {
        		BufferedWriter out = new BufferedWriter(new FileWriter(file.getAbsolutePath()));
                out.write( xmlHeader);
                // Each entry is already a complete ndc element, written one per line with CRLF
                // endings to match the header.
                Iterator<String> i = ndcList.listIterator();
                while(i.hasNext()){
                	String ndcElement = i.next();
                	out.write( ndcElement+"\r\n");     
                }
                out.write(xmlTail);
                out.close();
            }catch (IOException e) {
                JOptionPane.showMessageDialog(this, "I/O Exception. Exception message is:\n" + e.getMessage(), 
                        "I/O Exception", JOptionPane.ERROR_MESSAGE, null);
            }

        }
	}
	
	/**
	 * Attempt to load the raw NDC file into a temporary structure
	 * @return true if the file was loaded
	 */
	private boolean loadRawFile() {
		String str, lblcode, prodcode;
		File rawFile = null;
		
		
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		// process the selected file
		// obtain a *handle* to it....
		rawFile = chooser.getSelectedFile();
		// The list is reset only once a file is chosen, so a cancelled load keeps the earlier one.
		ndcList = new ArrayList<>();	
		try (BufferedReader in = new BufferedReader(new FileReader(rawFile.getAbsoluteFile()))) {
		    // counts of code lengths seen, indexed by length
		    int cnt_lblcode[] = new int[10];
		    int cnt_prodcode[] = new int[10];
		    int cnt=0;
		    while ((str = in.readLine()) != null) {
		    	if (str.length() < 19) {
		    		continue;	// a blank or short line holds no whole record
		    	}
		    	// Label code is columns 8-13 and product code is columns 15-18, with column 14
		    	// skipped.
		    	lblcode = str.substring(8, 14);
		    	prodcode = str.substring(15,  19);
		    	if( prodcode.charAt(0)=='*'){
		    		// Every star is replaced, not just the leading one, so the length stays 4:
		    		// "*123" becomes "0123" and "**12" becomes "0012".
		    		prodcode = prodcode.replace('*', '0');
		    	}
		    	// The attribute names are written literally and must stay equal to the schema
		    	// names lblcode and prodcode.
		    	String xmlstr = "<ndc lblcode=\""+lblcode+"\" " + "prodcode=\"" + prodcode + "\"/>";
		    	ndcList.add( xmlstr);
		    	cnt++;
		    	cnt_lblcode[lblcode.length()]++;
		    	cnt_prodcode[prodcode.length()]++;		    	
		    }
		    // The totals go to stderr only and do not affect the output file.
		    System.err.println("cnt = "+cnt);
		    for(int i=0;i<cnt_lblcode.length;i++) System.err.println("cnt_lblcode["+i+"]= "+cnt_lblcode[i]);
		    for(int i=0;i<cnt_prodcode.length;i++) System.err.println("cnt_prodcode["+i+"]= "+cnt_prodcode[i]);		    
		}catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(this, "Odd, unable to find file you selected. exception msg is:\n" + e.getMessage(), 
					"File not found", JOptionPane.ERROR_MESSAGE, null);
			return false;
		}catch (IOException e) {
			JOptionPane.showMessageDialog(this, "I/O error. exception msg is:\n" + e.getMessage(), 
					"I/O Exception", JOptionPane.ERROR_MESSAGE, null);
			return false;
		}

		// Enabled only after the whole file has been read, because saveXmlFile iterates ndcList,
		// which is null before the first load.
		getJWriteXmlFileButton().setEnabled(true);		
		// success
		return true;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		String userChoice = e.getActionCommand();
		
		// These strings must match the action commands set on the buttons in their getters.
		if( userChoice.equals( ID_OPEN_RAW_BUTTON)){
			// attempt to open file
			loadRawFile();
		
			
		}else if( userChoice.equals( ID_WRITE_XML_BUTTON)){
			// attempt to write out the file
			saveXmlFile();		// TODO: should handle any errors sensibly...			
		
		}else{
			JOptionPane.showMessageDialog(this, "Ignoring Unknown action command \""+userChoice+"\"", 
					"Unknown Command ID", JOptionPane.ERROR_MESSAGE, null);			
		}
		
	}


	/**
	 * 	BUTTON: OPEN...
	 * @return a JButton instance.
	 */
	private javax.swing.JButton getJOpenRawButton() {
		if (jOpenRawButton == null) {
			jOpenRawButton = new javax.swing.JButton();
			jOpenRawButton.setText("Open Raw File...");
			jOpenRawButton.setActionCommand( ID_OPEN_RAW_BUTTON);
			jOpenRawButton.addActionListener( this);
		}
		return jOpenRawButton;
	}
	
	/**
	 * 	BUTTON: WRITE TO XML FILE...
	 * @return a JButton instance.
	 */
	private javax.swing.JButton getJWriteXmlFileButton() {
		if (jWriteXmlFileButton == null) {
			jWriteXmlFileButton = new javax.swing.JButton();
			jWriteXmlFileButton.setText("Write to XML File...");
			jWriteXmlFileButton.setActionCommand( ID_WRITE_XML_BUTTON);
			// Disabled until a load succeeds, so saving cannot run against a null ndcList.
			jWriteXmlFileButton.setEnabled(false);	// initially disabled...
			jWriteXmlFileButton.addActionListener( this);
		}
		return jWriteXmlFileButton;
	}	
	

	public static void main(String[] args) {
		new XmlGenerator().setVisible(true);
	}

	/**
	 * This is the default constructor
	 */
	public XmlGenerator() {
		super();
		initialize();
		// Closing the dialog disposes it, and the JVM ends with its last window.
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Setup for the current platform's look & feel.
		try {
			// Set before getJContentPane builds the components so they are created with this look
			// and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch (UnsupportedLookAndFeelException ex) {
			System.out.println("Unable to load native look and feel");
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}catch (InstantiationException e) {
			e.printStackTrace();
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		this.setSize(300, 200);
		this.setContentPane(getJContentPane());

	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			jTopSpacer = new JLabel();
			jLowerSpacer = new JLabel();
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout( new GridBagLayout());
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			jTopSpacer.setText( " ");
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 2;
			jLowerSpacer.setText( " ");
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 3;
			// Rows 0-3 stack vertically. The spacer labels hold a single space so they take up
			// height between the buttons.
			jContentPane.add(jTopSpacer, gridBagConstraints1);
			jContentPane.add(getJOpenRawButton(), gridBagConstraints2);
			jContentPane.add(jLowerSpacer, gridBagConstraints3);
			jContentPane.add(getJWriteXmlFileButton(), gridBagConstraints4);
		}
		return jContentPane;
	}

}
