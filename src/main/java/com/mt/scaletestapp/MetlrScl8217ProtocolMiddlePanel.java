/*
 * Builds the middle section of the scale test window: tare controls, weighing controls with a
 * timeout, an async option and live weight and tare readouts, then zero, confidence test and
 * statistics buttons. The panel does no device work itself; every button and the checkbox send
 * their action events to the parent frame given to the constructor, so that reference must be
 * stored before addComponents runs. Two state methods switch the controls: SetInitialEnableState
 * disables them and blanks the readouts, and SetClaimEnableState enables the operator controls.
 * The two formatted input fields report value changes to this panel's propertyChange.
 */
package com.mt.scaletestapp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.MaskFormatter;

public class MetlrScl8217ProtocolMiddlePanel extends JPanel implements PropertyChangeListener
{
	/**
	 * Listener for every action event raised by this panel's buttons and checkbox; it must be set
	 * before addComponents, which registers it.
	 */
	MetlrSclMainFrm parent;
	/**
	 * Typed as JTextField but holds the JFormattedTextField created in addComponents.
	 */
	JTextField tareWeight;
	JButton btnPresetTare;
	JButton btnAutomaticTare;
	JButton btnClearTare;
	JButton btnZeroScale;
	JButton btnConfidenceTest;
	JButton btnRetrieveStatistics;
	JTextField weighingTimeout;
	JCheckBox asynchonQuery;
	
	JButton getWeight;
	JButton getLiveWeightTare;
	JTextField measuredWeight;
	JTextField measuredTare;
	JLabel displayLiveWeight;
	JLabel displayTareWeight;
	
	/**
	 * Each call adds a full new set of components and repoints the fields at them; the constructor
	 * calls it once.
	 */
	public void addComponents()
	{
		//----- Set layout manager for this panel
		setLayout(new GridBagLayout());
		// One constraints object is reused for every add, and GridBagLayout keeps its own copy at
		// each add, so any field not reset in a block carries over from the block before.
		GridBagConstraints gbConst = new GridBagConstraints();
		
		//----- Add section description
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 4;
		gbConst.weightx = 1;
		// This weighty is never changed afterwards except to the same value, so every row holding
		// a component shares spare height equally.
		gbConst.weighty = 0.125;
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		add(new JLabel("<html><i>Tare operation</i></html>"),gbConst);
		
		
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 1;
		gbConst.weightx = 0.3;
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		add(new JLabel("Preset Tare Weight"),gbConst);
		
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridwidth = 1;
		gbConst.gridx = 1;
		gbConst.gridy = 1;
		// The mask takes one digit, a point and three digits, such as 2.500; the '0' placeholder
		// fills positions not yet typed.
		tareWeight = new JFormattedTextField(createFormatter("#.###",true));
		tareWeight.addPropertyChangeListener("value",this);
		tareWeight.setColumns(10);
		add(tareWeight,gbConst);
	

		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridwidth = 1;
		gbConst.gridx = 2;
		gbConst.gridy = 1;
		// With no action command set, a button reports its label as the command, so changing this
		// text changes what the parent's handler receives.
		btnPresetTare = new JButton("Preset Tare");
		btnPresetTare.setPreferredSize(new Dimension(120,25));
		btnPresetTare.addActionListener(parent);
		add(btnPresetTare,gbConst);
		
		
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 1;
		gbConst.gridx = 1;
		gbConst.gridy = 2;
		btnAutomaticTare = new JButton("Tare Compensation");
		btnAutomaticTare.setPreferredSize(new Dimension(160,25));
		btnAutomaticTare.addActionListener(parent);
		add(btnAutomaticTare,gbConst);
		
		
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 1;
		gbConst.gridx = 2;
		gbConst.gridy = 2;
		btnClearTare = new JButton("Clear Tare");
		btnClearTare.setPreferredSize(new Dimension(120,25));
		btnClearTare.addActionListener(parent);
		add(btnClearTare,gbConst);
		

		//****************************************
		//Separator
		//****************************************
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.insets = new Insets(3,3,2,3);
		gbConst.gridwidth = 4;
		gbConst.weightx = 0.9;
		gbConst.gridx = 0;
		gbConst.gridy = 3;
		JSeparator tempSeparator1 = new JSeparator();
		tempSeparator1.setPreferredSize(new Dimension(10,1));
		tempSeparator1.setForeground(Color.GRAY);
		add(tempSeparator1,gbConst);

		//****************************************
		//Weighing operation
		//****************************************
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 4;
		gbConst.weightx = 1;
		gbConst.weighty = 0.125;
		gbConst.gridx = 0;
		gbConst.gridy = 4;
		add(new JLabel("<html><i>Weighing operation</i></html>"),gbConst);
		
		//Weighing timeout
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 5;
		add(new JLabel("Weighing timeout (seconds)"),gbConst);
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridwidth = 1;
		gbConst.gridx = 1;
		gbConst.gridy = 5;
		// The two-digit mask limits the timeout to 00 through 99 seconds.
		weighingTimeout = new JFormattedTextField(createFormatter("##",true));
		weighingTimeout.addPropertyChangeListener("value",this);
		weighingTimeout.setColumns(15);
		add(weighingTimeout,gbConst);
		
		//Asynchronous operation
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 6;
		add(new JLabel("Asynchronous operation"),gbConst);
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridwidth = 1;
		gbConst.gridx = 1;
		gbConst.gridy = 6;
		asynchonQuery = new JCheckBox();
		// The checkbox has no label, so this explicit command is the string the parent gets to
		// tell its events apart.
		asynchonQuery.setActionCommand("Async");
		asynchonQuery.addActionListener(parent);
		add(asynchonQuery,gbConst);
		
		// BOTH lets the readouts and the two get buttons stretch to fill their two-row cells.
		gbConst.fill = GridBagConstraints.BOTH;
		gbConst.anchor = GridBagConstraints.CENTER;
		gbConst.insets = new Insets(1,3,1,3);
		gbConst.gridwidth = 1;
		// gridheight 2 carries through the next three blocks, so live weight and get weight span
		// rows 4–5, and tare and get live weight span rows 6–7.
		gbConst.gridheight = 2;
		gbConst.gridx = 2;
		gbConst.gridy = 4;
		displayLiveWeight = new JLabel("Live Weight:");
		displayLiveWeight.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		add(displayLiveWeight,gbConst);
		
		gbConst.fill = GridBagConstraints.BOTH;
		gbConst.anchor = GridBagConstraints.CENTER;
		gbConst.insets = new Insets(1,3,1,3);
		gbConst.gridwidth = 1;
		gbConst.gridheight = 2;
		gbConst.gridx = 2;
		gbConst.gridy = 6;
		displayTareWeight = new JLabel("Tare:");
		displayTareWeight.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		add(displayTareWeight,gbConst);
		
		gbConst.fill = GridBagConstraints.BOTH;
		gbConst.anchor = GridBagConstraints.CENTER;
		gbConst.insets = new Insets(1,3,1,3);
		gbConst.gridwidth = 1;
		gbConst.gridheight = 2;
		gbConst.gridx = 3;
		gbConst.gridy = 4;
		getWeight = new JButton("Get weight");
		getWeight.addActionListener(parent);
		add(getWeight,gbConst);
		
		gbConst.fill = GridBagConstraints.BOTH;
		gbConst.anchor = GridBagConstraints.CENTER;
		gbConst.insets = new Insets(1,3,1,3);
		gbConst.gridwidth = 1;
		gbConst.gridheight = 2;
		gbConst.gridx = 3;
		gbConst.gridy = 6;
		getLiveWeightTare = new JButton("Get Live Weight (Tare)");
		getLiveWeightTare.addActionListener(parent);
		add(getLiveWeightTare,gbConst);
		
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.insets = new Insets(1,3,1,0);
		gbConst.gridwidth = 1;
		// Resets the two-row height left from the blocks above; without it this label would also
		// take row 8, where Measured tare goes.
		gbConst.gridheight = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 7;
		add(new JLabel("Measured weight"),gbConst);

		
		// fill stays NONE from the block above, so the text field keeps its 15-column width.
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(1,3,1,2);
		gbConst.gridwidth = 1;
		gbConst.gridx = 1;
		gbConst.gridy = 7;
		measuredWeight = new JTextField(15);
		add(measuredWeight,gbConst);
		
		
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.insets = new Insets(1,3,1,0);
		gbConst.gridwidth = 1;
		gbConst.gridheight = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 8;
		add(new JLabel("Measured tare"),gbConst);

		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(1,3,1,2);
		gbConst.gridwidth = 1;
		gbConst.gridx = 1;
		gbConst.gridy = 8;
		measuredTare = new JTextField(15);
		add(measuredTare,gbConst);
		
		
		//****************************************
		//Separator
		//****************************************
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.insets = new Insets(2,3,2,3);
		gbConst.gridwidth = 4;
		gbConst.weightx = 0.9;
		gbConst.gridx = 0;
		// Rows 9, 11 and 13 hold no component, and GridBagLayout gives empty rows no height, so
		// the gaps in gridy add no space.
		gbConst.gridy = 10;
		JSeparator tempSeparator2 = new JSeparator();
		tempSeparator2.setPreferredSize(new Dimension(10,1));
		tempSeparator2.setForeground(Color.GRAY);
		add(tempSeparator2,gbConst);
				
		
		//Additional operation
		gbConst.insets = new Insets(2,3,0,0);
		gbConst.gridwidth = 4;
		gbConst.weightx = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 12;
		add(new JLabel("<html><i>Additional operation</i></html>"),gbConst);
		
		
		gbConst.fill = GridBagConstraints.CENTER;
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(2,3,1,0);
		gbConst.gridwidth = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 14;
		btnZeroScale = new JButton("Zero Scale");
		btnZeroScale.setPreferredSize(new Dimension(150,25));
		btnZeroScale.addActionListener(parent);
		add(btnZeroScale,gbConst);
		
		gbConst.fill = GridBagConstraints.CENTER;
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(2,3,1,0);
		gbConst.gridwidth = 1;
		gbConst.gridx = 1;
		gbConst.gridy = 14;
		btnConfidenceTest = new JButton("Confidence Test");
		btnConfidenceTest.setPreferredSize(new Dimension(150,25));
		btnConfidenceTest.addActionListener(parent);
		add(btnConfidenceTest,gbConst);
	
		gbConst.fill = GridBagConstraints.CENTER;
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(2,3,1,0);
		gbConst.gridwidth = 1;
		gbConst.gridx = 2;
		gbConst.gridy = 14;
		btnRetrieveStatistics = new JButton("Retrieve statistics");
		btnRetrieveStatistics.setPreferredSize(new Dimension(150,25));
		btnRetrieveStatistics.addActionListener(parent);
		add(btnRetrieveStatistics,gbConst);
	}

	
	/**
	 * The parent is assigned first because addComponents passes it to every addActionListener
	 * call.
	 */
	public MetlrScl8217ProtocolMiddlePanel(MetlrSclMainFrm parent) 
	{
		this.parent = parent;
		
		setBorder(new EtchedBorder());
		addComponents();
	}
	
	
	/**
	 * Disables all inputs and resets the readouts for a scale that is not yet claimed.
	 */
	public void SetInitialEnableState()
	{
		tareWeight.setEnabled(false);
		btnPresetTare.setEnabled(false);
		btnAutomaticTare.setEnabled(false);
		btnClearTare.setEnabled(false);
		
		
		weighingTimeout.setEnabled(false);
		asynchonQuery.setEnabled(false);
		
		getWeight.setEnabled(false);
		// setSelected fires no ActionEvent, so this reset does not reach the parent's "Async"
		// handler.
		asynchonQuery.setSelected(false);
		getLiveWeightTare.setEnabled(false);
		measuredWeight.setEnabled(false);
		measuredWeight.setText(""); 
		displayLiveWeight.setText("Live Weight: ");
		displayTareWeight.setText("Tare: ");
		measuredTare.setEnabled(false);
		
		btnZeroScale.setEnabled(false);
		btnConfidenceTest.setEnabled(false);
		btnRetrieveStatistics.setEnabled(false);
		
	}
	
	
	/**
	 * Enables the operator controls; measuredWeight and measuredTare are not touched here and stay
	 * as SetInitialEnableState left them.
	 */
	public void SetClaimEnableState()
	{
		tareWeight.setEnabled(true);
		btnPresetTare.setEnabled(true);
		btnAutomaticTare.setEnabled(true);
		btnClearTare.setEnabled(true);
		
		
		weighingTimeout.setEnabled(true);
		asynchonQuery.setEnabled(true);
		
		getWeight.setEnabled(true);
		getLiveWeightTare.setEnabled(true);
		
		
		btnZeroScale.setEnabled(true);
		btnConfidenceTest.setEnabled(true);
		btnRetrieveStatistics.setEnabled(true);
	}
	
	
	
	/**
	 * Builds a MaskFormatter for the formatted fields; numeric masks show '0' in unfilled
	 * positions and other masks show a space.
	 */
	protected MaskFormatter createFormatter(String mask, boolean isNumeric) {
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter(mask);
            if (isNumeric)
	            formatter.setPlaceholderCharacter('0');
            else
	            formatter.setPlaceholderCharacter(' ');
        } catch (ParseException exc) {
        	System.err.println("formatter is bad: " + exc.getMessage());
            // An invalid mask ends the whole application, so this method never returns null to a
            // caller.
            System.exit(-1);
        }
        		
        return formatter;
    }
		
	//for the formatted text fields
	//-------------------------------------------	
	public void propertyChange(PropertyChangeEvent e)
	{
		
	}
}
