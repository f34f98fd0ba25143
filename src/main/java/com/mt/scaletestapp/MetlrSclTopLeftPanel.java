/*
 * Lays out three labelled text fields under an italic heading, in two columns: maximum weight,
 * weight unit and programmatic-zeroing support. The panel holds no logic of its own. parent fills
 * and clears the fields, and SetInitialEnableState only disables them. In the test suite, opening
 * the simulated scale fills them with 15.000, kg and Yes.
 */
package com.mt.scaletestapp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Panel showing what the opened scale reports about itself. parent writes the fields after open
 * and clears them after close.
 */
public class MetlrSclTopLeftPanel extends JPanel
{
	MetlrSclMainFrm parent;
	JTextField maxWeight;
	JTextField weightUnit;
	JTextField supportProgZeroing;
	
	public void addComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbConst = new GridBagConstraints();
		
		//----- Add section description
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.insets = new Insets(1,3,0,0);
		// The heading spans both columns. Every later cell takes one column, with labels in column
		// 0 and fields in column 1.
		gbConst.gridwidth = 2;
		gbConst.weightx = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		add(new JLabel("<html><i>Scale information</i></html>"),gbConst);
		
		
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 1;
		// weightx 0.3 stays on every later cell, so the label and field columns share the extra
		// width equally.
		gbConst.weightx = 0.3;
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		add(new JLabel("Maximum weight"),gbConst);
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridx = 1;
		gbConst.gridy = 1;
		maxWeight = new JTextField(15);
		add(maxWeight,gbConst);
		
		
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridx = 0;
		gbConst.gridy = 2;
		add(new JLabel("Weight unit"),gbConst);
		
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridx = 1;
		gbConst.gridy = 2;
		weightUnit = new JTextField(15);
		add(weightUnit,gbConst);
		
		
		// Only the last row gets a bottom inset of 3, which keeps it off the etched border.
		gbConst.insets = new Insets(1,3,3,0);
		gbConst.gridx = 0;
		gbConst.gridy = 3;
		add(new JLabel("Programmatic zeroing supported"),gbConst);
		
		gbConst.insets = new Insets(1,3,3,3);
		gbConst.gridx = 1;
		gbConst.gridy = 3;
		supportProgZeroing = new JTextField(15);
		add(supportProgZeroing,gbConst);
	}
	
	
	public MetlrSclTopLeftPanel(MetlrSclMainFrm parent) 
	{
		this.parent = parent;
		setBorder(new EtchedBorder());
		addComponents();
	}
	
	
	/**
	 * The fields are read-only: disabled, so parent's blue disabled-text colour shows the values.
	 */
	public void SetInitialEnableState()
	{
		maxWeight.setEnabled(false);
		weightUnit.setEnabled(false);
		supportProgZeroing.setEnabled(false);
	}
}
