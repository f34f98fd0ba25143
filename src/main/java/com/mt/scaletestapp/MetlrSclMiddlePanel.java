/*
 * Builds the Dialog06 weighing form: labelled fields for unit price, tare, timeout and item
 * description, an async checkbox, a Get weight button and two result fields. The constructor
 * stores parent before calling addComponents, because the button registers parent as its listener
 * while it is built. After that, parent calls SetInitialEnableState and SetClaimEnableState to
 * move the form between its disconnected and claimed looks. Every control sits in one
 * GridBagLayout, and all cells share a single constraints object, so each setting carries over to
 * the next cell until it is changed.
 */
package com.mt.scaletestapp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Panel for the Dialog06 weighing operation. Only the Get weight button sends its action to
 * parent; onGetWeight reads the inputs and the async checkbox when it runs.
 */
public class MetlrSclMiddlePanel extends JPanel
{
	/**
	 * The frame that receives Get weight's action; it must be assigned before addComponents runs.
	 */
	MetlrSclMainFrm parent;
	JTextField unitPrice;
	JTextField tareWeight;
	JTextField weighingTimeout;
	JTextField itemDescription;
	JCheckBox asynchonQuery;
	
	JButton getWeight;
	JTextField measuredWeight;
	JTextField salePrice;
	
	public void addComponents()
	{
		setLayout(new GridBagLayout());
		// Reused for every cell: GridBagLayout keeps its own copy of the constraints on each add,
		// so only the fields that differ are set before the next add.
		GridBagConstraints gbConst = new GridBagConstraints();
		
		//----- Add section description
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.insets = new Insets(1,3,0,0);
		// The heading spans all three columns: labels, fields and the button column.
		gbConst.gridwidth = 3;
		gbConst.weightx = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		add(new JLabel("<html><i>Weighing operation</i></html>"),gbConst);
		
		
		// Back to one column per cell. weightx 0.3 is never reset after this, so every later cell
		// carries it, the button included.
		gbConst.gridwidth = 1;
		gbConst.weightx = 0.3;
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		add(new JLabel("Unit price"),gbConst);
		
		// Fields get a right inset of 3 and labels get none, so the field column keeps a gap on
		// its right.
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridx = 1;
		gbConst.gridy = 1;
		unitPrice = new JTextField(15);
		add(unitPrice,gbConst);
		
		
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridx = 0;
		gbConst.gridy = 2;
		add(new JLabel("Tare weight"),gbConst);
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridx = 1;
		gbConst.gridy = 2;
		tareWeight = new JTextField(15);
		add(tareWeight,gbConst);
		
		
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridx = 0;
		gbConst.gridy = 3;
		add(new JLabel("Weighing timeout (seconds)"),gbConst);
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridx = 1;
		gbConst.gridy = 3;
		weighingTimeout = new JTextField(15);
		add(weighingTimeout,gbConst);
		
		
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridx = 0;
		gbConst.gridy = 4;
		add(new JLabel("Item description"),gbConst);
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridx = 1;
		gbConst.gridy = 4;
		itemDescription = new JTextField(15);
		add(itemDescription,gbConst);
		
		
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridx = 0;
		gbConst.gridy = 5;
		add(new JLabel("Asynchronous operation"),gbConst);
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridx = 1;
		gbConst.gridy = 5;
		// No listener: onGetWeight reads the box, and parent's "Async" command is the 8217 panel's.
		asynchonQuery = new JCheckBox();
		add(asynchonQuery,gbConst);
		
		
		gbConst.fill = GridBagConstraints.BOTH;
		gbConst.anchor = GridBagConstraints.CENTER;
		gbConst.insets = new Insets(1,3,1,3);
		// The button covers rows 4 and 5 of column 2, beside Item description and the async box;
		// the other rows leave column 2 empty.
		gbConst.gridheight = 2;
		gbConst.gridx = 2;
		gbConst.gridy = 4;
		getWeight = new JButton("Get weight");
		getWeight.addActionListener(parent);
		add(getWeight,gbConst);
		
		
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.insets = new Insets(1,3,1,0);
		// Resets the height of 2 left by the button.
		gbConst.gridheight = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 6;
		add(new JLabel("Measured weight"),gbConst);
		
		gbConst.insets = new Insets(1,3,1,3);
		gbConst.gridx = 1;
		gbConst.gridy = 6;
		measuredWeight = new JTextField(15);
		add(measuredWeight,gbConst);
		
		
		// Only the last row gets a bottom inset of 3, which keeps it off the etched border.
		gbConst.insets = new Insets(1,3,3,0);
		gbConst.gridx = 0;
		gbConst.gridy = 7;
		add(new JLabel("Sale price"),gbConst);
		
		gbConst.insets = new Insets(1,3,3,3);
		gbConst.gridx = 1;
		gbConst.gridy = 7;
		salePrice = new JTextField(15);
		add(salePrice,gbConst);
	}
	
	
	public MetlrSclMiddlePanel(MetlrSclMainFrm parent) 
	{
		this.parent = parent;
		setBorder(new EtchedBorder());
		addComponents();
	}
	
	
	/**
	 * Resets the panel to its disconnected look: every control disabled, the async box unticked
	 * and the results cleared.
	 */
	public void SetInitialEnableState()
	{
		unitPrice.setEnabled(false);
		tareWeight.setEnabled(false);
		weighingTimeout.setEnabled(false);
		itemDescription.setEnabled(false);
		asynchonQuery.setEnabled(false);
		asynchonQuery.setSelected(false);
		getWeight.setEnabled(false);
		measuredWeight.setEnabled(false);
		measuredWeight.setText("");
		salePrice.setEnabled(false);
		salePrice.setText("");
	}
	
	
	/**
	 * Enables the inputs, the async box and Get weight. The results stay disabled (read-only).
	 */
	public void SetClaimEnableState()
	{
		unitPrice.setEnabled(true);
		tareWeight.setEnabled(true);
		weighingTimeout.setEnabled(true);
		itemDescription.setEnabled(true);
		asynchonQuery.setEnabled(true);
		getWeight.setEnabled(true);
	}
}
