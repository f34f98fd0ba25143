package com.mt.scaletestapp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Panel holding the timestamped error log and its Clear button. The button's action goes to
 * parent.
 */
public class MetlrSclBottomPanel extends JPanel
{
	MetlrSclMainFrm parent;
	JTextArea reportedErrors;
	JButton btnClearReportArea;
	
	public void addComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbConst = new GridBagConstraints();
		
		//----- Add section description
		gbConst.fill = GridBagConstraints.BOTH;
		gbConst.anchor = GridBagConstraints.FIRST_LINE_START;
		gbConst.insets = new Insets(1,3,0,0);
		gbConst.weightx = 1.0;
		gbConst.weighty = 0.1;
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		add(new JLabel("<html><i>Reported errors</i></html>"),gbConst);

		
		gbConst.fill = GridBagConstraints.CENTER;
		gbConst.anchor = GridBagConstraints.FIRST_LINE_END;
		gbConst.insets = new Insets(3,3,0,3);
		gbConst.gridwidth = 1;
		gbConst.gridx = 1;
		gbConst.gridy = 0;
		btnClearReportArea = new JButton("Clear");
		btnClearReportArea.setPreferredSize(new Dimension(120,25));
		btnClearReportArea.addActionListener(parent);
		add(btnClearReportArea,gbConst);

			
		gbConst.anchor = GridBagConstraints.FIRST_LINE_START;
		gbConst.fill = GridBagConstraints.BOTH;
		gbConst.insets = new Insets(2,3,3,3);
		// The scroll pane spans both columns, under the caption and the Clear button.
		gbConst.gridwidth = 2;
		// A weight of 0.9 against the caption row's 0.1 gives nearly all extra height to the log.
		gbConst.weighty = 0.9;
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		reportedErrors = new JTextArea(3,20);
		
		reportedErrors.setEditable(false);
		// With wrapping off, long messages stay on one line and the horizontal scroll bar appears
		// as needed.
		reportedErrors.setLineWrap(false);
		JScrollPane scrollPane = new JScrollPane(reportedErrors,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		reportedErrors.setText("");
		
		add(scrollPane,gbConst);
	}
	
	
	public MetlrSclBottomPanel(MetlrSclMainFrm parent) 
	{
		this.parent = parent;
		setBorder(new EtchedBorder());
		addComponents();
	}

	
	public void SetInitialEnableState()
	{
		// This only enables the area. Earlier log text is kept.
		reportedErrors.setEnabled(true);
	}
	
	
	/**
	 * Appends errorText prefixed by the current time in the default locale's long time format. The
	 * newline goes only between entries, so the first line has no blank line above it. Each call
	 * re-sets the full text, including all earlier entries, so a call made off the Swing event
	 * thread (a scale event) is queued there, and a call on it writes at once.
	 */
	public void ReportError(String errorText)
	{
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> ReportError(errorText));
			return;
		}
		if (reportedErrors.getText().length() > 0)
			reportedErrors.setText(reportedErrors.getText() + "\n["+DateFormat.getTimeInstance(DateFormat.LONG).format(Calendar.getInstance().getTime()) + "] " + errorText); 
		else
			reportedErrors.setText("[" + DateFormat.getTimeInstance(DateFormat.LONG).format(Calendar.getInstance().getTime()) + "] " + errorText); 
	}
}
