/*
 * Builds the opening form: an italic heading, a combo box of logical names and a row of three
 * buttons, laid out with one reused GridBagConstraints. What parent gets from this panel is the
 * combo box's selected index, so the order of the names in the array is bound to MetlrSclMainFrm's
 * LOGICALNAME_* constants.
 */
package com.mt.scaletestapp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * First screen: the logical name configured in jpos.xml and the protocol to test. The buttons'
 * actions go to parent, which reads the chosen index of cbScaleLogicalName.
 */
public class MetlrSclScaleSelectionPanel extends JPanel
{
	MetlrSclMainFrm parent;
	JComboBox<String> cbScaleLogicalName;
	JButton btnDialog06Protocol;
	JButton btn8217Protocol;
	JButton btnQuit;
	
	public void addComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbConst = new GridBagConstraints();
		
		//----- Add section description
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 3;
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		add(new JLabel("<html><i>Scale selection</i></html>"),gbConst);
		
		
		gbConst.insets = new Insets(3,3,0,0);
		gbConst.gridwidth = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		add(new JLabel("Logical name"),gbConst);
		
		
		gbConst.insets = new Insets(3,3,0,3);
		gbConst.gridwidth = 2;
		gbConst.gridx = 1;
		gbConst.gridy = 1;
		// Index 0 is the placeholder that parent treats as no selection. The other entries stand
		// at the indexes that parent names LOGICALNAME_*.
		String[] logicalNames = new String[4];
		logicalNames[0] = "-- select the logical name --";
		logicalNames[MetlrSclMainFrm.LOGICALNAME_8217] = "Scale8217";
		logicalNames[MetlrSclMainFrm.LOGICALNAME_DIALOG06] = "ScaleDialog06";
		logicalNames[MetlrSclMainFrm.LOGICALNAME_DIALOG06_PIPE] = "ScaleDialog06Pipe";
		cbScaleLogicalName = new JComboBox<String>(logicalNames);
		add(cbScaleLogicalName,gbConst);
		
		
		// With fill NONE each button keeps its preferred size, 200 by 25 or 120 by 25 for Quit,
		// instead of stretching to its column.
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.insets = new Insets(8,3,3,3);
		gbConst.gridwidth = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 2;
		btnDialog06Protocol = new JButton("Scale Dialog06 Protocol");
		btnDialog06Protocol.setPreferredSize(new Dimension(200,25));
		btnDialog06Protocol.addActionListener(parent);
		add(btnDialog06Protocol,gbConst);
		
		
		gbConst.gridx = 1;
		gbConst.gridy = 2;
		btn8217Protocol = new JButton("Scale 8217 Protocol");
		btn8217Protocol.setPreferredSize(new Dimension(200,25));
		btn8217Protocol.addActionListener(parent);
		add(btn8217Protocol,gbConst);
		
		
		gbConst.gridx = 2;
		gbConst.gridy = 2;
		btnQuit = new JButton("Quit");
		btnQuit.setPreferredSize(new Dimension(120,25));
		btnQuit.addActionListener(parent);
		add(btnQuit,gbConst);
	}
	
	
	public MetlrSclScaleSelectionPanel(MetlrSclMainFrm parent) 
	{
		this.parent = parent;
		setBorder(new EtchedBorder());
		addComponents();
	}
}
