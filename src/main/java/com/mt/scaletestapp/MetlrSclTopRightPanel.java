/*
 * Builds a two-by-two grid of fixed-size buttons under a heading: Open and Claim in the first row,
 * Release and Close in the second. Its three enable-state methods encode the device life cycle,
 * closed, then open, then claimed. Each method enables only the buttons for the steps that may
 * come next, so a button that is enabled never leads to an out-of-order call on the scale.
 */
package com.mt.scaletestapp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Panel with the open, claim, release and close buttons. Their actions go to parent, which sets
 * the enable state that follows each step.
 */
public class MetlrSclTopRightPanel extends JPanel
{
	MetlrSclMainFrm parent;
	JButton btnOpenScale;
	JButton btnClaimScale;
	JButton btnReleaseScale;
	JButton btnCloseScale;
	
	public void addComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbConst = new GridBagConstraints();
		
		//----- Add section description
		gbConst.anchor = GridBagConstraints.LINE_START;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.gridwidth = 2;
		gbConst.weightx = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		add(new JLabel("<html><i>Scale operation</i></html>"),gbConst);
		
		
		// With fill NONE the buttons keep their preferred size of 140 by 25, so both columns line
		// up.
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.insets = new Insets(1,3,0,3);
		gbConst.gridwidth = 1;
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		btnOpenScale = new JButton("Open scale");
		btnOpenScale.setPreferredSize(new Dimension(140,25));
		btnOpenScale.addActionListener(parent);
		add(btnOpenScale,gbConst);
		
		gbConst.gridx = 1;
		gbConst.gridy = 1;
		btnClaimScale = new JButton("Claim scale");
		btnClaimScale.setPreferredSize(new Dimension(140,25));
		btnClaimScale.addActionListener(parent);
		add(btnClaimScale,gbConst);
		
		// The second row adds a bottom inset of 3, which keeps it off the etched border.
		gbConst.insets = new Insets(1,3,3,3);
		gbConst.gridx = 0;
		gbConst.gridy = 2;
		btnReleaseScale = new JButton("Release scale");
		btnReleaseScale.setPreferredSize(new Dimension(140,25));
		btnReleaseScale.addActionListener(parent);
		add(btnReleaseScale,gbConst);
		
		gbConst.gridx = 1;
		gbConst.gridy = 2;
		btnCloseScale = new JButton("Close scale");
		btnCloseScale.setPreferredSize(new Dimension(140,25));
		btnCloseScale.addActionListener(parent);
		add(btnCloseScale,gbConst);
	}
	
	
	public MetlrSclTopRightPanel(MetlrSclMainFrm parent) 
	{
		this.parent = parent;
		setBorder(new EtchedBorder());
		addComponents();
	}
	
	
	/**
	 * Closed scale: only Open is enabled.
	 */
	public void SetInitialEnableState()
	{
		btnOpenScale.setEnabled(true);
		btnClaimScale.setEnabled(false);
		btnReleaseScale.setEnabled(false);
		btnCloseScale.setEnabled(false);
	}
	
	
	/**
	 * Opened (or released) scale: it can be claimed or closed.
	 */
	public void SetOpenEnableState()
	{
		// Release stays off because nothing is claimed yet; Close stays on, so an open scale can
		// be shut without claiming it.
		btnOpenScale.setEnabled(false);
		btnClaimScale.setEnabled(true);
		btnReleaseScale.setEnabled(false);
		btnCloseScale.setEnabled(true);
	}
	
	
	/**
	 * Claimed scale: it can be released or closed.
	 */
	public void SetClaimEnableState()
	{
		// Claim is turned off so that a claimed scale is not claimed twice; Open stays off until
		// Close.
		btnOpenScale.setEnabled(false);
		btnClaimScale.setEnabled(false);
		btnReleaseScale.setEnabled(true);
		btnCloseScale.setEnabled(true);
	}
}
