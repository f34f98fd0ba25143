/*
 * Runs a Swing test bench for a JavaPOS Scale device control: the frame first shows only a panel
 * for choosing a logical name and a protocol, then replaces it with top, middle, bottom and
 * exit-button components. Button commands reach actionPerformed, which calls a handler. Each
 * handler drives the shared theScale and writes its progress and errors to bottomPanel's log. The
 * device must be opened, then claimed, before the weighing, tare, zero and diagnostic commands.
 * Release and close undo those steps in reverse order. scaleProtocolSelected decides which middle
 * panel exists and which branch each handler takes. The data, error and status listener callbacks
 * update those same panels.
 */
package com.mt.scaletestapp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpos.JposException;
import jpos.Scale;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * The frame listens to its own buttons and to all three JavaPOS event kinds, so every handler and
 * callback works on the same theScale and the same panel fields.
 */
public class MetlrSclMainFrm extends JFrame implements ActionListener,
		DataListener, ErrorListener, StatusUpdateListener

{

	//Scaleservice Logical name codes
	public static final int LOGICALNAME_8217 =1;
	public static final int LOGICALNAME_DIALOG06 = 2;
	public static final int LOGICALNAME_DIALOG06_PIPE = 3;
	
	/**
	 * Created once in the constructor and reused for every open/close cycle; only
	 * onCloseReleaseAllResources sets it to null.
	 */
	Scale theScale;
	Container contentPane;
	MetlrSclTopLeftPanel topLeftPanel;
	MetlrSclTopRightPanel topRightPanel;
	MetlrSclMiddlePanel middlePanel;
	MetlrSclBottomPanel bottomPanel;
	/**
	 * Created in generateScaleTestUI with the middle panel as its top half and bottomPanel as its
	 * bottom half; neither of those two panels is added to the content pane directly.
	 */
	private javax.swing.JSplitPane splitPane;
	MetlrScl8217ProtocolMiddlePanel protocol8217MiddlePanel;
	/**
	 * Holds whichever middle panel createMiddlePanel built. middlePanel and
	 * protocol8217MiddlePanel are typed views of it, filled by the casts in SetInitialEnableState,
	 * so at most one of them is set.
	 */
	JPanel genericMiddlePanel;
	MetlrSclScaleSelectionPanel scaleSelectionPanel;
	/**
	 * Index 0 of the logical-name combo box counts as "nothing selected" and is rejected in
	 * actionPerformed.
	 */
	int selectedScaleLogicalNameIndex = 0;
	/**
	 * The protocol codes are private to this class and separate from the LOGICALNAME constants;
	 * scaleProtocolSelected starts at the Dialog06 value until a protocol button is pressed.
	 */
	private final int PROTOCOL_DIALOG06 = 0;
	private final int PROTOCOL_8217 = 1;
	private int scaleProtocolSelected =PROTOCOL_DIALOG06;
	/**
	 * Trimmed text of the combo box item, passed to open in onOpenScale; it stays null until a
	 * protocol button succeeds.
	 */
	private String txtScaleLogicalName =null;
	
	/**
	 * Scales the screen size down, truncating each side to int; a 1920x1080 screen gives 1152x756.
	 */
	private Dimension calculateProperDimension(Dimension dim) {
		Dimension newDim = new Dimension();
		// use 60% of the width and 70% of the height
		newDim.setSize((int) (dim.width * 0.6), (int) (dim.height * 0.7));
		return newDim;
	}

	/**
	 * Builds only the window and the selection panel; the test panels are built later by
	 * generateScaleTestUI once a protocol is chosen.
	 */
	public MetlrSclMainFrm() {
		// create new scale
		theScale = new Scale();
		// calculate app dimension
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension calcDim = calculateProperDimension(dim);
		setSize(calcDim.width, calcDim.height);
		// Centers the window: with 1920x1080 and 1152x756 the origin is (960-576, 540-378) = (384,
		// 162).
		setLocation(dim.width / 2 - calcDim.width / 2,
				dim.height / 2 - calcDim.height / 2);
		// create and set layout manager
		contentPane = getContentPane();
		// The same GridBagLayout serves both the selection panel and the later test UI, so both
		// start from grid cell (0,0).
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints gbConst = new GridBagConstraints();
		gbConst.insets = new Insets(2, 2, 1, 2);
		gbConst.fill = GridBagConstraints.BOTH;

		//Add scale selection panel
		addScaleSelectionPanel(gbConst);
	}

	public static void main(String[] args) {
		// The frame is built and shown on the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			MetlrSclMainFrm frame = new MetlrSclMainFrm();
			frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
			frame.setVisible(true);
		});
	}

	/**
	 * Compares the command against fixed button labels. The labels all differ, so at most one
	 * branch runs, and a label that matches none does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals("Scale Dialog06 Protocol")) {
			scaleProtocolSelected = PROTOCOL_DIALOG06;
			//get the scale logical name selected
			selectedScaleLogicalNameIndex = scaleSelectionPanel.cbScaleLogicalName.getSelectedIndex();
			// An index-0 choice shows the dialog and returns, leaving the selection panel in place
			// so the user can try again.
			if(selectedScaleLogicalNameIndex==0) {
				JOptionPane.showMessageDialog(this,
						"Logical name for scale device not selected.\n"+
					    "Please select the logical name configured in jpos.xml file",
					    "Error information", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The selected item is cast to String, so the combo box must hold strings; trimming
			// strips padding around the configured logical name.
			txtScaleLogicalName = ((String)scaleSelectionPanel.cbScaleLogicalName.getSelectedItem()).trim();

			//Remove the scaleSelectionPanel & generate the Scale test UI
			removeScaleSelectionPanel();
			repaint();
			generateScaleTestUI();
	        show();
		}
		// Same flow as the Dialog06 branch, except that the selected index is only checked and is
		// not stored in selectedScaleLogicalNameIndex.
		if (command.equals("Scale 8217 Protocol")) {
			scaleProtocolSelected = PROTOCOL_8217;
			//get the scale logical name selected
			if(scaleSelectionPanel.cbScaleLogicalName.getSelectedIndex()==0) {
				JOptionPane.showMessageDialog(this,
						"Logical name for scale device not selected.\n"+
					    "Please select the logical name configured in jpos.xml file",
					    "Error information", JOptionPane.ERROR_MESSAGE);
				return;
			}

			//Remove the scaleSelectionPanel & generate the Scale test UI
			txtScaleLogicalName = ((String)scaleSelectionPanel.cbScaleLogicalName.getSelectedItem()).trim();
			removeScaleSelectionPanel();
			repaint();
			generateScaleTestUI();
	        show();

		}
		// "Quit" and "Exit" do the same thing: release and close the device if needed, then end
		// the JVM.
		if (command.equals("Quit")) {
			onCloseReleaseAllResources();
			System.exit(0);
		}

		if (command.equals("Exit")) {
			onCloseReleaseAllResources();
			System.exit(0);
		}

		if (command.equals("Open scale")) {
			onOpenScale();
		}
		if (command.equals("Claim scale")) {
			onClaimScale();
		}
		if (command.equals("Release scale")) {
			onReleaseScale();
		}
		if (command.equals("Close scale")) {
			onCloseScale();
		}
		if (command.equals("Get weight")) {
			onGetWeight();
		}

		if (command.equals("Get Live Weight (Tare)")) {
			onGetWeightWithTare();
		}

		// Applies the 8217 panel's checkbox straight to the device. Unchecking it also resets the
		// live weight label to its bare prefix.
		if (command.equals("Async")) {
			try {
				theScale.setAsyncMode(protocol8217MiddlePanel.asynchonQuery.isSelected());
				if(!protocol8217MiddlePanel.asynchonQuery.isSelected()) {
					protocol8217MiddlePanel.displayLiveWeight.setText("Live Weight: ");
				}
			} catch (JposException e1) {
				bottomPanel.ReportError(
						">>Error while setting Async mode: " + e1.toString());
			}
		}
		
		if (command.equals("Preset Tare")) {
			onPresetTare();
		}
		
		if (command.equals("Tare Compensation")) {
			onTareCompensation();
		}
		
		if (command.equals("Clear Tare")) {
			onClearTare();
		}
		
		if (command.equals("Zero Scale")) {
			onZeroScale();
		}

		if (command.equals("Confidence Test")) {
			onConfidenceTest();
		}
		
		if (command.equals("Retrieve statistics")) {
			onRetrieveStatistics();
		}

		// bottomPanel exists only after the test UI is built, hence the null check.
		if (command.equals("Clear")) {
			if(bottomPanel!=null)
				bottomPanel.reportedErrors.setText("");
		}

	}
	
	/**
	 * Reads the device's tare property and shows it with three decimals after dividing by 1000; a
	 * tare of 1250 shows as "Tare: 1.250". The label is set on the calling thread.
	 */
	private void showTareWeight() {
		try {
			DecimalFormat nf = new DecimalFormat("#0.000");
			String measuredTareString =nf.format(theScale.getTareWeight()/1000.0);
			protocol8217MiddlePanel.displayTareWeight.setText("Tare: "+measuredTareString);

		} catch (JposException e) {
			bottomPanel.ReportError(
					">>Error while setting tare weight: " + e.toString());
		}
		
	}

	
	/**
	 * The device read happens on the calling thread, which may be an event thread of the service.
	 * Only the label update is posted to the Swing thread; the formatted string is effectively
	 * final, so the lambda can capture it.
	 */
	private void showLiveWeight() {
		try {
			DecimalFormat nf = new DecimalFormat("#0.000");
			String measuredWeightString =nf.format(theScale.getScaleLiveWeight()/1000.0);
			
			SwingUtilities.invokeLater( () -> protocol8217MiddlePanel.displayLiveWeight.setText("Live Weight: "+measuredWeightString)	);

		} catch (JposException e) {
			bottomPanel.ReportError(
					">>Error while setting live weight: " + e.toString());
		}
		
	}

	
	/**
	 * The service writes its result back into element 0 of the one-element array, and that element
	 * is what gets logged.
	 */
	private void onRetrieveStatistics() {
		try {
			
			String[] statistics = new String[1];
			statistics[0] = "";
	      	bottomPanel.ReportError(">>>>[RetrieveStatistics] Trying to retrieve statistics");
	      	this.theScale.retrieveStatistics(statistics);
	      	bottomPanel.ReportError(">>>>[RetrieveStatistics] statistics: \n"+statistics[0]);

		} catch (JposException e) {
			switch (e.getErrorCode()) {
			case jpos.JposConst.JPOS_E_FAILURE:
		        bottomPanel.ReportError("onRetrieveStatistics: Operation failed. Error code = JPOS_E_FAILURE");
				break;
			case jpos.JposConst.JPOS_E_TIMEOUT:
		        bottomPanel.ReportError("onRetrieveStatistics: Scale not responded before timeout. Error code = JPOS_E_TIMEOUT");
				break;
			default:
		        bottomPanel.ReportError("JposException occured at retrieveStatistics. Error code = " + 
	        			decodeErrorCode(e.getErrorCode()) + ",error message : " + e.getMessage());
				break;
			}
	        printErrorMessage(e);
		}
	}
	
	/**
	 * Does work only for the 8217 protocol. It parses the timeout, sets the async mode, enables
	 * data events, and reads live weight and tare together only when the device is idle. Then it
	 * refreshes the unit, the measured fields and the live and tare labels.
	 */
	private void onGetWeightWithTare() {
		int weighingTimeout = 0;
		DecimalFormat nf = new DecimalFormat();

		switch (scaleProtocolSelected) {
		case PROTOCOL_DIALOG06:
			//used only by middlePanel, not for this protocol
			break;
		case PROTOCOL_8217:
			// The timeout box holds seconds and is turned into milliseconds, so "2.5" becomes
			// 2500. A blank box keeps 0, and text that cannot be parsed aborts before any device
			// call.
			if (protocol8217MiddlePanel.weighingTimeout.getText().length() > 0) {
				try {
					String weighingTimeoutString = protocol8217MiddlePanel.weighingTimeout
							.getText();
					weighingTimeout = (int) (nf.parse(weighingTimeoutString)
							.doubleValue() * 1000);
				} catch (Exception e) {
					bottomPanel
							.ReportError("Generic Exception occured while getting Timeout value: " + weighingTimeout);
					bottomPanel.ReportError(">>Exception content : " + e.toString());
					return;
				}
			}

			// Cleared before the read, so a failed or skipped read leaves them blank instead of
			// showing the previous values.
			protocol8217MiddlePanel.measuredWeight.setText("");
			protocol8217MiddlePanel.measuredTare.setText("");

			// checkAsyncMode has already logged the failure when it returns false.
			if (!checkAsyncMode())
				return;

			try {
				int[] weightData = new int[1];
				int[] tareData = new int[1];

				// Enable data event.
				bottomPanel
						.ReportError(">>>>[onGetWeightWithTare] Trying to setDataEventEnabled to TRUE");
				// Data events are turned on before the read so that a result delivered as a
				// DataEvent reaches dataOccurred.
				theScale.setDataEventEnabled(true);
				bottomPanel
						.ReportError(">>>>[onGetWeightWithTare] Done setDataEventEnabled to TRUE");

				// try to read weight with tare
				bottomPanel
						.ReportError(">>>>[onGetWeightWithTare] Trying to call readWeight() on scale device control");

				// check scale state before use
				if (theScale.getState() == jpos.JposConst.JPOS_S_IDLE) {
					bottomPanel
							.ReportError(">>>>[onGetWeightWithTare] Scale device seems to be ready: state = JPOS_S_IDLE");
					// The one-element arrays receive the weight and the tare.
					theScale.readLiveWeightWithTare(weightData, tareData,
							weighingTimeout);
					//for getting the weight unit
					switch (theScale.getWeightUnit()) {
					case jpos.ScaleConst.SCAL_WU_GRAM:
						topLeftPanel.weightUnit.setText("g");
						break;
					case jpos.ScaleConst.SCAL_WU_KILOGRAM:
						topLeftPanel.weightUnit.setText("kg");
						break;
					case jpos.ScaleConst.SCAL_WU_OUNCE:
						topLeftPanel.weightUnit.setText("oz");
						break;
					case jpos.ScaleConst.SCAL_WU_POUND:
						topLeftPanel.weightUnit.setText("lbs");
						break;
					}

					bottomPanel
							.ReportError(">>>>[onGetWeightWithTare] Returned from readWeight() call on scale device control");

						// Weights come back scaled by 1000 and are shown with three decimals, so
						// 1234 shows as "1.234".
						nf = new DecimalFormat("#0.000");
						String measuredWeightString = nf
								.format(weightData[0] / 1000.);
						protocol8217MiddlePanel.measuredWeight
								.setDisabledTextColor(Color.BLUE);
						protocol8217MiddlePanel.measuredWeight
								.setText(measuredWeightString);

						String tareString = nf.format(tareData[0] / 1000.);
						protocol8217MiddlePanel.measuredTare
								.setDisabledTextColor(Color.BLUE);
						protocol8217MiddlePanel.measuredTare.setText(tareString);

						// Both labels are then refreshed from the device properties, not from the
						// values just read.
						showLiveWeight();
						showTareWeight();
				} else {
					bottomPanel
							.ReportError(">>>>[onGetWeightWithTare] Scale device seems to be NOT be ready: state = "
									+ theScale.getState());
					// Returning here leaves the measured fields blank from the clearing above.
					return;
				}

			} catch (JposException e) {
				printErrorForGetWeightWithTare(e);
				printErrorMessage(e);
			}

			break;

		default:
			bottomPanel
					.ReportError("!!! ERROR !!! Scale protocol not identified!");
			break;
		}

	}

	/**
	 * Gives timeout and over-maximum errors their own text and labels any other code by name; the
	 * caller then logs the extended code and message through printErrorMessage.
	 */
	private void printErrorForGetWeightWithTare(JposException e) {
		switch (e.getErrorCode()) {

		case jpos.JposConst.JPOS_E_TIMEOUT:
			bottomPanel
					.ReportError(">>>>[onGetWeightWithTare]  Stable non-zero weight was not available before timeout. Error code = JPOS_E_TIMEOUT");
			break;
		case jpos.JposConst.JPOS_E_EXTENDED:
			bottomPanel
					.ReportError(">>>>[onGetWeightWithTare]  The weight was over the maximum weight. Error code = JPOS_E_EXTENDED");
			break;
		default:
			bottomPanel
					.ReportError(">>>>[onGetWeightWithTare]  JposException occured at GetWeight. Error code = "
							+ decodeErrorCode(e.getErrorCode())
							+ ", error message-: " + e.getMessage());
			break;
		}

	}

	/**
	 * Copies the 8217 checkbox into the device's async mode. On failure it logs the error and
	 * returns false, so callers must stop without reading.
	 */
	private boolean checkAsyncMode() {
		try {
			theScale.setAsyncMode(protocol8217MiddlePanel.asynchonQuery
					.isSelected());
			return true;
		} catch (JposException je) {
			bottomPanel.ReportError(je.toString());
			bottomPanel
					.ReportError(">>>>[onGetWeightWithTare] JposException occured at SetAsyncMode. Error code = "
							+ decodeErrorCode(je.getErrorCode()));
			printErrorMessage(je);
			return false;
		}

	}

	/**
	 * The three builders must run in this order. AddTopPanel adds the two top panels,
	 * createMiddlePanel only builds the middle one, and AddBottomPanel builds bottomPanel and adds
	 * the exit button. The split pane then hosts the middle and bottom panels.
	 * SetInitialEnableState comes last because it casts genericMiddlePanel and assigns the typed
	 * panel fields that every handler uses.
	 */
	private void generateScaleTestUI() {
		// create new GridBagLayoutConstraints to place gui items
		GridBagConstraints gbConst = new GridBagConstraints();
		gbConst.insets = new Insets(2, 2, 1, 2);
		gbConst.fill = GridBagConstraints.BOTH;

		// add the region to this Frame
		AddTopPanel(gbConst);
		createMiddlePanel(gbConst);
		AddBottomPanel(gbConst);

		splitPane = new javax.swing.JSplitPane(
				javax.swing.JSplitPane.VERTICAL_SPLIT);
		// gridwidth 0 equals GridBagConstraints.REMAINDER, so the split pane spans to the end of
		// row 1, and its gridheight of 2 covers rows 1 and 2.
		contentPane.add(splitPane, new GridBagConstraints(0, 1, 0, 2, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		splitPane.setBorder(null);
		splitPane.setTopComponent(genericMiddlePanel);
		splitPane.setBottomComponent(bottomPanel);
		SetInitialEnableState();
	}

	/**
	 * The constraints object is shared and changed in place. Both top panels sit in row 0, at
	 * columns 0 and 2, and take 75% and 25% of the extra width.
	 */
	private void AddTopPanel(GridBagConstraints gbc) {
		// row 0, gbg.column 0
		gbc.anchor = GridBagConstraints.PAGE_START;
		gbc.weightx = .75;
		gbc.weighty = .15;
		gbc.gridx = 0;
		gbc.gridy = 0;
		topLeftPanel = new MetlrSclTopLeftPanel(this);
		contentPane.add(topLeftPanel, gbc);

		// row 0, gbc.column 2
		gbc.anchor = GridBagConstraints.PAGE_START;
		gbc.weightx = .25;
		gbc.weighty = .15;
		gbc.gridx = 2;
		gbc.gridy = 0;
		topRightPanel = new MetlrSclTopRightPanel(this);
		contentPane.add(topRightPanel, gbc);
	}
	
	/**
	 * Places the selection panel alone in cell (0,0) with large weights so it takes up the window.
	 */
	private void addScaleSelectionPanel(GridBagConstraints gbc) {
		// row 0, gbg.column 0
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = .75;
		gbc.weighty = .75;
		gbc.gridx = 0;
		gbc.gridy = 0;
		scaleSelectionPanel = new MetlrSclScaleSelectionPanel(this);
		contentPane.add(scaleSelectionPanel, gbc);
	}

	/**
	 * Removes the component only when it is the sole child and is the selection panel; otherwise
	 * the content pane is left unchanged.
	 */
	private void removeScaleSelectionPanel() {
		
		try {

			if(contentPane.getComponentCount()==1 && 
					contentPane.getComponent(0) instanceof MetlrSclScaleSelectionPanel) {
				contentPane.remove(0);
			}
			
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Only sets the constraints and builds the panel; it adds nothing to the content pane. The
	 * 8217 protocol gets the 8217 panel, and every other value gets the Dialog06 middle panel.
	 */
	private void createMiddlePanel(GridBagConstraints gbc) {
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = .0;
		gbc.weighty = .50;
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 1;
		if(scaleProtocolSelected==PROTOCOL_8217) {
			genericMiddlePanel = new MetlrScl8217ProtocolMiddlePanel(this);
		}else {
			genericMiddlePanel = new MetlrSclMiddlePanel(this);
		}
	}

	/**
	 * bottomPanel is built here but placed through the split pane. Only the exit button goes on
	 * the grid, at column 1, row 3, keeping its fixed 120x25 size because fill is NONE.
	 */
	private void AddBottomPanel(GridBagConstraints gbc) {
		// row 2, gbg.column 0

		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = .0;
		gbc.weighty = .40;
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 2;
		bottomPanel = new MetlrSclBottomPanel(this);

		// row 3, gbg.column 1
		JButton btnExit = new JButton("Exit");
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(2, 2, 1, 10);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.gridy = 3;
		btnExit.addActionListener(this);
		btnExit.setPreferredSize(new Dimension(120, 25));
		contentPane.add(btnExit, gbc);
	}

	/**
	 * The instanceof test picks the cast, and any middle panel that is not the Dialog06 type is
	 * treated as the 8217 panel.
	 */
	private void SetInitialEnableState() {
		topLeftPanel.SetInitialEnableState();
		topRightPanel.SetInitialEnableState();
		if(genericMiddlePanel instanceof MetlrSclMiddlePanel) {
			middlePanel = (MetlrSclMiddlePanel)genericMiddlePanel;
			middlePanel.SetInitialEnableState();
		}else {
			protocol8217MiddlePanel = (MetlrScl8217ProtocolMiddlePanel)genericMiddlePanel;
			protocol8217MiddlePanel.SetInitialEnableState();
		}
		
		bottomPanel.SetInitialEnableState();
	}

	/**
	 * Listeners are registered before open. On any JposException they are removed again and the
	 * open enable state is not applied.
	 */
	public void onOpenScale() {
		// Manage OPEN
		try {

			theScale.addDataListener(this);
			theScale.addErrorListener(this);
			theScale.addStatusUpdateListener(this);
			// Opens the name chosen on the selection panel. The listeners are already registered,
			// so events raised during open reach this frame.
			theScale.open(this.txtScaleLogicalName); 
			
			//enable status notifications for the 8217 protocol
			if(this.scaleProtocolSelected ==PROTOCOL_8217 ) {
				// Status notification is enabled right after open, before the device is claimed or
				// enabled.
				theScale.setStatusNotify(jpos.ScaleConst.SCAL_SN_ENABLED);
			}
			
			// for getting the Max Weight of the Scale
			DecimalFormat nf = new DecimalFormat("#0.000");
			// Maximum weight is scaled by 1000, so 15000 shows as "15.000".
			String maxWeightString = nf
					.format(theScale.getMaximumWeight() / 1000.);
			topLeftPanel.maxWeight.setDisabledTextColor(Color.BLUE);
			topLeftPanel.maxWeight.setText(maxWeightString);

			// for getting the weight unit
			topLeftPanel.weightUnit.setDisabledTextColor(Color.BLUE);
			// A unit outside these four cases leaves the unit field as it was.
			switch (theScale.getWeightUnit()) {
			case jpos.ScaleConst.SCAL_WU_GRAM:
				topLeftPanel.weightUnit.setText("g");
				break;
			case jpos.ScaleConst.SCAL_WU_KILOGRAM:
				topLeftPanel.weightUnit.setText("kg");
				break;
			case jpos.ScaleConst.SCAL_WU_OUNCE:
				topLeftPanel.weightUnit.setText("oz");
				break;
			case jpos.ScaleConst.SCAL_WU_POUND:
				topLeftPanel.weightUnit.setText("lbs");
				break;
			}

			// for programmatically ZeroScale() is supported or not
			topLeftPanel.supportProgZeroing.setDisabledTextColor(Color.BLUE);
			if (theScale.getCapZeroScale()) {
				topLeftPanel.supportProgZeroing.setText("Yes");
			} else
				topLeftPanel.supportProgZeroing.setText("No");

			// Test for DeviceService Version Properties
			int deviceServiceVersion = theScale
					.getDeviceServiceVersion();
			bottomPanel
					.ReportError("DeviceService Description = "
							+ theScale
									.getDeviceServiceDescription());
			bottomPanel.ReportError(
					"DeviceService version number = "
							+ deviceServiceVersion);

		} catch (JposException e) {
			switch (e.getErrorCode()) {
			case jpos.JposConst.JPOS_E_ILLEGAL:
				bottomPanel
						.ReportError("OPEN operation failed with error code JPOS_E_ILLEGAL, error message: "
								+ e.getMessage());
				break;
			case jpos.JposConst.JPOS_E_NOEXIST:
				bottomPanel
						.ReportError("The specified logicalDeviceName was not found. Error code = JPOS_E_NOEXIST");
				break;
			case jpos.JposConst.JPOS_E_NOSERVICE:
				bottomPanel
						.ReportError("Could not establish connection to the corresponding DeviceService. Error code = JPOS_E_NOSERVICE");
				break;
			default:
				bottomPanel.ReportError("JposException occured, error code = "
						+ decodeErrorCode(e.getErrorCode())
						+ ", error message: " + e.getMessage());
				break;
			}
			printErrorMessage(e);
			theScale.removeDataListener(this);
			theScale.removeErrorListener(this);
			theScale.removeStatusUpdateListener(this);
			return;
		}
		// Reached only on success, so the open-state buttons are never enabled after a failed
		// open.
		topRightPanel.SetOpenEnableState();
	}

	/**
	 * Claims the device with a 5000 ms timeout, then enables the device and its data events. Any
	 * failure is logged and the panels stay as they were.
	 */
	public void onClaimScale() {
			
		// Manage CLAIM
		try {
			// PowerNotify is set before claim and before setDeviceEnabled, while the device is
			// still disabled.
			if(this.scaleProtocolSelected ==PROTOCOL_8217 )
				theScale.setPowerNotify(jpos.JposConst.JPOS_PN_ENABLED);
			
			theScale.claim(5000);
			theScale.setDeviceEnabled(true);
			theScale.setDataEventEnabled(true);
			bottomPanel.ReportError("Device claimed and enabled successfully.");
		} catch (JposException e) {
			String errMsg = "";
			if (e.getErrorCode() == jpos.JposConst.JPOS_E_ILLEGAL)
				errMsg = "The device could not be claimed for exclusive access. Error code = JPOS_E_ILLEGAL";
			else if (e.getErrorCode() == jpos.JposConst.JPOS_E_TIMEOUT)
				errMsg = "Another application has exclusive access over device."
						+ "Error code = JPOS_E_TIMEOUT";
			else
				errMsg = "JposException occured at Claim. Error code = "
						+ decodeErrorCode(e.getErrorCode());
			bottomPanel.ReportError(errMsg);
			printErrorMessage(e);
			return;
		}
		// After a successful claim, focus goes to the item description field (Dialog06) or the
		// tare field (8217).
		topRightPanel.SetClaimEnableState();
		if(this.genericMiddlePanel instanceof MetlrSclMiddlePanel) {
			middlePanel = (MetlrSclMiddlePanel)this.genericMiddlePanel;
			middlePanel.SetClaimEnableState();
			middlePanel.itemDescription.requestFocus();
		}else {
			protocol8217MiddlePanel = (MetlrScl8217ProtocolMiddlePanel)this.genericMiddlePanel;
			protocol8217MiddlePanel.SetClaimEnableState();
			protocol8217MiddlePanel.tareWeight.requestFocus();
		}

	}

	/**
	 * Async mode is turned off after release so the next claim starts in synchronous mode. If
	 * release throws, async mode is not touched and the panels keep their claimed state.
	 */
	public void onReleaseScale() {
		// Manage RELEASE
		try {
			theScale.release();
			theScale.setAsyncMode(false);
			bottomPanel.ReportError("Device released successfully.");
		} catch (JposException e) {
			if (e.getErrorCode() == jpos.JposConst.JPOS_E_ILLEGAL)
				bottomPanel
						.ReportError("Another application has exclusive access over device. Error code = JPOS_E_ILLEGAL");
			else
				bottomPanel
						.ReportError("JposException occured at Release. Error code = "
								+ decodeErrorCode(e.getErrorCode())
								+ ", error message: " + e.getMessage());
			printErrorMessage(e);
			return;
		}
		// The panels return to the opened-but-not-claimed state, and the 8217 input and result
		// fields are cleared.
		topRightPanel.SetOpenEnableState();
		if(this.genericMiddlePanel instanceof MetlrSclMiddlePanel) {
			middlePanel = (MetlrSclMiddlePanel)this.genericMiddlePanel;
			middlePanel.SetInitialEnableState();
		}else {
			protocol8217MiddlePanel = (MetlrScl8217ProtocolMiddlePanel)this.genericMiddlePanel;
			protocol8217MiddlePanel.tareWeight.setText("");
			protocol8217MiddlePanel.measuredWeight.setText("");
			protocol8217MiddlePanel.measuredTare.setText("");
			protocol8217MiddlePanel.SetInitialEnableState();
		}
	}

	/**
	 * Listeners are removed only after close succeeds, which mirrors onOpenScale registering them
	 * before open. A failed close keeps them and leaves the panels unchanged.
	 */
	public void onCloseScale() {
		// Manage CLOSE
		try {
			theScale.close();
			theScale.removeDataListener(this);
			theScale.removeErrorListener(this);
			theScale.removeStatusUpdateListener(this);
			bottomPanel.ReportError("Device closed successfully.");
		} catch (JposException e) {
			bottomPanel.ReportError("JposException occured at Close. Error code = "
					+ decodeErrorCode(e.getErrorCode())
					+ ", error message: "
					+ e.getMessage());
			printErrorMessage(e);
			return;
		}
		// The device info fields in the top-left panel are cleared so they are not left showing
		// values from the closed device.
		topLeftPanel.maxWeight.setText("");
		topLeftPanel.weightUnit.setText("");
		topLeftPanel.supportProgZeroing.setText("");
		
		// the 8217 panel only exists for the 8217 protocol
		if (protocol8217MiddlePanel != null) {
			protocol8217MiddlePanel.measuredTare.setText("");
			protocol8217MiddlePanel.tareWeight.setText("");
			protocol8217MiddlePanel.measuredWeight.setText("");
			protocol8217MiddlePanel.displayTareWeight.setText("Tare: ");
		}
		topRightPanel.SetInitialEnableState();
		if(this.genericMiddlePanel instanceof MetlrSclMiddlePanel) {
			middlePanel = (MetlrSclMiddlePanel)this.genericMiddlePanel;
			middlePanel.SetInitialEnableState();
		}else {
			protocol8217MiddlePanel = (MetlrScl8217ProtocolMiddlePanel)this.genericMiddlePanel;
			protocol8217MiddlePanel.SetInitialEnableState();
		}
	}

	/**
	 * For Dialog06 it parses unit price, tare and timeout, then applies price and tare. Failures
	 * there are logged but the read still goes ahead; a failed async-mode setting aborts. For 8217
	 * it parses only the timeout, sets the async mode and reads the weight.
	 */
	public void onGetWeight() {
		long unitPrice = 0;
		int tareWeight = 0;
		int weighingTimeout = 0;
		DecimalFormat nf = new DecimalFormat();
		
		switch (scaleProtocolSelected) {
		case PROTOCOL_DIALOG06:
			//protocol
			// get the unitPrice
			if (middlePanel.unitPrice.getText().trim().length() != 0) // true
																	// when the
																	// unitPrice
																	// box is not
																	// blank
			{
				try {
					String unitPriceString = middlePanel.unitPrice.getText();
					// 4.3 will become 43000 in unitPrice
					unitPrice = (long) (nf
							.parse(unitPriceString).doubleValue() * 10000);
				} catch (Exception e) {
					bottomPanel
							.ReportError("Generic Exception occured while getting Unit Price.");
					bottomPanel
							.ReportError(">>Exception content: "
									+ e.toString());
					return;
				}
			}
			// get the tare value
			if (middlePanel.tareWeight.getText().length() > 0)
			// true when the tare box is not blank
			{
				try {
					String tareWeightString = middlePanel.tareWeight.getText();
					// Tare is scaled by 1000: "0.25" becomes 250, and a blank box leaves 0.
					tareWeight = (int) (nf
							.parse(tareWeightString).doubleValue() * 1000);
				} catch (Exception e) {
					bottomPanel
							.ReportError("Generic Exception occured while getting Tare.");
					bottomPanel
							.ReportError(">>Exception content: "
									+ e.toString());
					return;
				}
			}
			// *functions for processing timeout
			if (middlePanel.weighingTimeout.getText().length() > 0)
			// true when the timeout box is not blank
			{
				try {
					String weighingTimeoutString = middlePanel.weighingTimeout
							.getText();
					// The timeout box holds seconds: "3" becomes 3000 ms, and a blank box leaves
					// 0.
					weighingTimeout = (int) (nf
							.parse(weighingTimeoutString)
							.doubleValue() * 1000);
				} catch (Exception e) {
					bottomPanel
							.ReportError("Generic Exception occured while getting Timeout value.");
					bottomPanel
							.ReportError(">>Exception content: "
									+ e.toString());
					return;
				}
			}
			// Cleared up front, so any failed read below leaves these fields empty.
			middlePanel.measuredWeight.setText("");
			middlePanel.salePrice.setText("");

			// functions to SetUnitPrice
			try {
				// A failure here is only logged, and the weighing continues with whatever price
				// the device still holds.
				theScale.setUnitPrice(unitPrice);
			} catch (JposException e) {
				if (e.getErrorCode() == jpos.JposConst.JPOS_E_ILLEGAL)
					// Invalid unit price was specified.
					bottomPanel
							.ReportError("Invalid price was specified. Error code = JPOS_E_ILLEGAL");
				else
					bottomPanel
							.ReportError("JposException occured at SetUnitPrice. Error code = "
									+ decodeErrorCode(e.getErrorCode()));
				printErrorMessage(e);

			}// end function SetUnitPrice.

			// functions for SetTareWeight

			try {
				// set the tare weight in scale
				theScale.setTareWeight(tareWeight);
			} catch (JposException e) {
				if (e.getErrorCode() == jpos.JposConst.JPOS_E_ILLEGAL)
					// Invalid tare value was specified.
					bottomPanel
							.ReportError("Invalid tare value was specified. Error code = JPOS_E_ILLEGAL");
				else
					bottomPanel
							.ReportError("JposException occured at SetTareWeight. Error code = "
									+ decodeErrorCode(e.getErrorCode()));
				printErrorMessage(e);
			}// end function SetTareWeight

			// *private functions to SetAsyncMode
			try {
				if (middlePanel.asynchonQuery.isSelected()) {
					// return the scale to asynchronous mode
					theScale.setAsyncMode(true);
				} else {
					// make the scale do synchronous read
					theScale.setAsyncMode(false);
				}
			} catch (JposException je) {
				bottomPanel.ReportError(je.toString());
				bottomPanel
						.ReportError("JposException occured at SetAsyncMode. Error code = "
								+ decodeErrorCode(je.getErrorCode()));
				printErrorMessage(je);
				return;
			}

			// **readweight
			if (middlePanel.itemDescription.getText().trim().length() != 0) // not
																			// blanked
			{
				try {
					int[] data = new int[1];
					// data[0] carries the timeout into directIO and holds the weight on return.
					data[0] = weighingTimeout;

					// read weight using direct IO
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Trying to setDataEventEnabled to TRUE");
					theScale.setDataEventEnabled(true);
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Done setDataEventEnabled to TRUE");

					bottomPanel
							.ReportError(">>>>[OnGetWeight] Trying to call directIO for GET_WEIGHT request");
					// command 1: GET_WEIGHT
					theScale.directIO(1, data,
							middlePanel.itemDescription.getText());
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Returned from directIO ...");
					// set Weight text box
					if (!middlePanel.asynchonQuery
							.isSelected()) // for only on Synch case
					{
						nf = new DecimalFormat("#0.000");
						String measuredWeightString = nf
								.format(data[0] / 1000.);
						middlePanel.measuredWeight
								.setDisabledTextColor(Color.BLUE);
						middlePanel.measuredWeight
								.setText(measuredWeightString);
						// sale price
						nf = new DecimalFormat("###,##0.00");
						// Sales price is scaled by 10000 and shown with two decimals and grouping,
						// so 43000 shows as "4.30".
						String salePriceString = nf.format(theScale
								.getSalesPrice() / 10000.);
						middlePanel.salePrice
								.setDisabledTextColor(Color.BLUE);
						middlePanel.salePrice.setText(salePriceString);
					}

				} catch (JposException e) {
					switch (e.getErrorCode()) {
					// note: here we consider that we get weight to be used
					// with middle panel
					case jpos.JposConst.JPOS_E_TIMEOUT:
						bottomPanel
								.ReportError("Stable non-zero weight was not available before timeout. Error code = JPOS_E_TIMEOUT");
						break;
					case jpos.JposConst.JPOS_E_EXTENDED:
						bottomPanel
								.ReportError("The weight was over the maximum weight. Error code = JPOS_E_EXTENDED");
						break;
					default:
						bottomPanel
								.ReportError("JposException occured at GetWeight. Error code = "
										+ decodeErrorCode(e.getErrorCode())
										+ ", error message: "
										+ e.getMessage());
						break;
					}
					printErrorMessage(e);
				}
			} else
			// get weight trough call of readWeight
			{
				try {
					int[] weightData = new int[1];

					// Enable data
					// event.
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Trying to setDataEventEnabled to TRUE");
					theScale.setDataEventEnabled(true);
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Done setDataEventEnabled to TRUE");

					// try to read weight
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Trying to call readWeight() on scale device control");

					// check scale state

					if (theScale.getState() == jpos.JposConst.JPOS_S_IDLE) {
						bottomPanel
								.ReportError(">>>>[OnGetWeight] Scale device seems to be ready: state = JPOS_S_IDLE");
						theScale.readWeight(
								weightData,
								weighingTimeout);
						bottomPanel
								.ReportError(">>>>[OnGetWeight] Returned from readWeight() call on scale device control");
						// set Weight text box
						if (!middlePanel.asynchonQuery
								.isSelected()) // for only on Synch
												// case
						{
							nf = new DecimalFormat("#0.000");
							String measuredWeightString = nf
									.format(weightData[0] / 1000.);
							middlePanel.measuredWeight
									.setDisabledTextColor(Color.BLUE);
							middlePanel.measuredWeight
									.setText(measuredWeightString);
							// sale price
							nf = new DecimalFormat("###,##0.00");
							String salePriceString = nf.format(theScale
									.getSalesPrice() / 10000.);
							middlePanel.salePrice
									.setDisabledTextColor(Color.BLUE);
							middlePanel.salePrice.setText(salePriceString);

						}
					} else {
						bottomPanel
								.ReportError(">>>>[OnGetWeight] Scale device seems to be NOT be ready: state = "
										+ theScale.getState());
						return;
					}

				} catch (JposException e) {
					switch (e.getErrorCode()) {
					// note: here we consider that we get weight to be used
					// with middle panel
					case jpos.JposConst.JPOS_E_TIMEOUT:
						bottomPanel
								.ReportError("Stable non-zero weight was not available before timeout. Error code = JPOS_E_TIMEOUT");
						break;
					case jpos.JposConst.JPOS_E_EXTENDED:
						bottomPanel
								.ReportError("The weight was over the maximum weight. Error code = JPOS_E_EXTENDED");
						break;
					default:
						bottomPanel
								.ReportError("JposException occured at GetWeight. Error code = "
										+ decodeErrorCode(e.getErrorCode())
										+ ", error message: "
										+ e.getMessage());
						break;
					}
					printErrorMessage(e);
				}
			}

			break;
		// The 8217 path has no unit price or tare input. It shows the weight returned in
		// weightData whatever the async setting, and it refreshes the unit label after each read.
		case PROTOCOL_8217:
			// *functions for processing timeout
			if (protocol8217MiddlePanel.weighingTimeout.getText().length() > 0)
			// true when the timeout box is not blank
			{
				try {
					String weighingTimeoutString = protocol8217MiddlePanel.weighingTimeout.getText();
					weighingTimeout = (int) (
							nf.parse(weighingTimeoutString).doubleValue() * 1000);
				} catch (Exception e) {
					bottomPanel
							.ReportError("Generic Exception occured while getting Timeout value.");
					bottomPanel
							.ReportError(">>Exception content: "
									+ e.toString());
					return;
				}
			}

			protocol8217MiddlePanel.measuredWeight.setText("");
			protocol8217MiddlePanel.measuredTare.setText("");
			
			// *private functions to SetAsyncMode
			try {
				if (protocol8217MiddlePanel.asynchonQuery.isSelected()) {
					// return the scale to asynchronous mode
					theScale.setAsyncMode(true);
				} else {
					// make the scale do synchronous read
					theScale.setAsyncMode(false);
				}
			} catch (JposException je) {
				bottomPanel.ReportError(je.toString());
				bottomPanel
						.ReportError("JposException occured at SetAsyncMode. Error code = "
								+ decodeErrorCode(je.getErrorCode()));
				printErrorMessage(je);
				return;
			}

			// **readweight
			try {
				int[] weightData = new int[1];

				// Enable data
				// event.
				bottomPanel
						.ReportError(">>>>[OnGetWeight] Trying to setDataEventEnabled to TRUE");
				theScale.setDataEventEnabled(true);
				bottomPanel
						.ReportError(">>>>[OnGetWeight] Done setDataEventEnabled to TRUE");

				// try to read weight
				bottomPanel
						.ReportError(">>>>[OnGetWeight] Trying to call readWeight() on scale device control");
				// check scale state
				if (theScale.getState() == jpos.JposConst.JPOS_S_IDLE) {
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Scale device seems to be ready: state = JPOS_S_IDLE");
					theScale.readWeight(
							weightData,
							weighingTimeout);
					
					//for getting the weight unit
					switch (theScale.getWeightUnit()) {
					case jpos.ScaleConst.SCAL_WU_GRAM:
						topLeftPanel.weightUnit.setText("g");
						break;
					case jpos.ScaleConst.SCAL_WU_KILOGRAM:
						topLeftPanel.weightUnit.setText("kg");
						break;
					case jpos.ScaleConst.SCAL_WU_OUNCE:
						topLeftPanel.weightUnit.setText("oz");
						break;
					case jpos.ScaleConst.SCAL_WU_POUND:
						topLeftPanel.weightUnit.setText("lbs");
						break;
					}

					
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Returned from readWeight() call on scale device control");

					nf = new DecimalFormat("#0.000");
					String measuredWeightString = nf
							.format(weightData[0] / 1000.);
					protocol8217MiddlePanel.measuredWeight.setDisabledTextColor(Color.BLUE);
					protocol8217MiddlePanel.measuredWeight.setText(measuredWeightString);
				} else {
					bottomPanel
							.ReportError(">>>>[OnGetWeight] Scale device seems to be NOT be ready: state = "
									+ theScale.getState());
					return;
				}

			} catch (JposException e) {
				switch (e.getErrorCode()) {
				// note: here we consider that we get weight to be used
				// with middle panel
				case jpos.JposConst.JPOS_E_TIMEOUT:
					bottomPanel
							.ReportError("Stable non-zero weight was not available before timeout. Error code = JPOS_E_TIMEOUT");
					break;
				case jpos.JposConst.JPOS_E_EXTENDED:
					bottomPanel
							.ReportError("The weight was over the maximum weight. Error code = JPOS_E_EXTENDED");
					break;
				default:
					bottomPanel
							.ReportError("JposException occured at GetWeight. Error code = "
									+ decodeErrorCode(e.getErrorCode())
									+ ", error message: " + e.getMessage());
					break;
				}
				printErrorMessage(e);
			}

			break;
		default:
			bottomPanel.ReportError("!!! ERROR !!! Scale protocol not identified!");
			break;
		}
	}

	public void onCloseReleaseAllResources() {
		try {
			// close & release just in case it is not done
			if (theScale != null) {
				// Release is attempted before close whenever the scale is claimed. If release
				// throws, close is skipped and theScale keeps its reference.
				if (theScale.getState() != jpos.JposConst.JPOS_S_CLOSED) {

					if (theScale.getClaimed())
						theScale.release();
					theScale.close();
				}
				// Cleared only after release and close succeed, so a second call skips the device
				// entirely.
				theScale = null;
			}
		} catch (JposException e) {
			// bottomPanel is null if the app is quit from the selection panel, in which case the
			// error is dropped.
			if (bottomPanel != null) {
				bottomPanel
						.ReportError("JposException occured at CloseReleaseAllResources. Error code = "
								+ decodeErrorCode(e.getErrorCode())
								+ ", error message: " + e.getMessage());
				printErrorMessage(e);
			}
		}
	}

	/**
	 * Works only on the 8217 panel. Parses the tare box (x1000, so "1.5" becomes 1500), enables
	 * data events and writes the tare to the device. A blank or all-zero box brings up a dialog
	 * instead.
	 */
	public void onPresetTare() {
		int tareWeight = 0;
		DecimalFormat nf = new DecimalFormat();
		// check if the weight to set the tare is not blank; the mask's '0' placeholder shows a
		// blank field as 0.000
		if (protocol8217MiddlePanel.tareWeight.getText().length() > 0
				&& !protocol8217MiddlePanel.tareWeight.getText().equals("0.000")) {
			try {
				String tareWeightString = protocol8217MiddlePanel.tareWeight.getText();
				tareWeight = (int) (nf.parse(tareWeightString).doubleValue() * 1000);
			} catch (Exception e) {
				bottomPanel.ReportError("Generic Exception occured while getting Tare.");
				bottomPanel.ReportError(">>Exception content: " + e.toString());
				return;
			}

			// functions for SetTareWeight
			try {
				// enable data events
				bottomPanel
				.ReportError(">>>>[SetPresetTare] Trying to setDataEventEnabled to TRUE");
				theScale.setDataEventEnabled(true);
				bottomPanel
				.ReportError(">>>>[SetPresetTare] Done setDataEventEnabled to TRUE");

				bottomPanel
				.ReportError(">>>>[SetPresetTare] Trying to setTareWeight ...");

				theScale.setTareWeight(tareWeight);
				
				bottomPanel
				.ReportError(">>>>[SetPresetTare] Done setTareWeight");
				
				// Earlier readings are cleared because they were taken with the previous tare.
				protocol8217MiddlePanel.measuredWeight.setText("");
				protocol8217MiddlePanel.measuredTare.setText("");
			} catch (JposException e) {
				if (e.getErrorCode() == jpos.JposConst.JPOS_E_ILLEGAL)
					// Invalid tare value was specified.
					bottomPanel
							.ReportError("Invalid tare value was specified. Error code = JPOS_E_ILLEGAL");
				else
					bottomPanel
							.ReportError("JposException occured at SetTareWeight. Error code = "
									+ decodeErrorCode(e.getErrorCode()));
				printErrorMessage(e);
			}// end function SetTareWeight
		} else {
			// show error message dialog
			JOptionPane
					.showMessageDialog(
							this,
							"Tare Weigh value is missing.\n"
									+ "Please provide a valid tare weight value",
							"Error information", javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The data array is passed as required, but its content is not read after the call; success is
	 * judged only by the absence of an exception.
	 */
	public void onTareCompensation() {
		try {
			int[] data = new int[1];

			// enable data events
	      	bottomPanel
	            .ReportError(">>>>[Tare Compensation] Trying to setDataEventEnabled on scale");
	      	this.theScale.setDataEventEnabled(true);
	      	bottomPanel
            	.ReportError(">>>>[Tare Compensation] Done setDataEventEnabled to TRUE");

	      	bottomPanel
	            .ReportError(">>>>[Tare Compensation] Trying to call directIO for SET_AUTOMATIC_TARE request");
	      	// command 7: SET_AUTOMATIC_TARE
	      	this.theScale.directIO(7,
	                               data, null);
	      	bottomPanel
	            .ReportError(">>>>[Tare Compensation] Returned from directIO call, meaning Tare Compensation set");
				// Earlier readings are cleared because they no longer match the compensated tare.
				protocol8217MiddlePanel.measuredWeight.setText("");
				protocol8217MiddlePanel.measuredTare.setText("");
		} catch (JposException e) {
			switch (e.getErrorCode()) {
			case jpos.JposConst.JPOS_E_FAILURE:
		        bottomPanel.ReportError("Operation failed. Error code = JPOS_E_FAILURE");
				break;
			case jpos.JposConst.JPOS_E_TIMEOUT:
		        bottomPanel.ReportError("Scale not responded before timeout. Error code = JPOS_E_TIMEOUT");
				break;
			default:
		        bottomPanel.ReportError("JposException occured at TareCompensation. Error code = " + 
	        			decodeErrorCode(e.getErrorCode()) + ", error message: " + e.getMessage());
				break;
			}
	        printErrorMessage(e);
		}
	}
	
	/**
	 * Clears tare on the device, then empties the measured, tare input and tare display fields so
	 * none shows the old tare.
	 */
	public void onClearTare() {
		try {
			int[] data = new int[1];
			
      		// enable data events
            bottomPanel
              .ReportError(">>>>[ClearTare] Trying to setDataEventEnabled on scale");
            this.theScale.setDataEventEnabled(true);
            bottomPanel
              .ReportError(">>>>[ClearTare] Done setDataEventEnabled to TRUE");
            
      		bottomPanel
            	.ReportError(">>>>[ClearTare] Trying to call directIO for CLEAR_TARE request");
      		// command 6: CLEAR_TARE
    		this.theScale.directIO(6,
    				data, null);
	      	bottomPanel
	            .ReportError(">>>>[ClearTare] Returned from directIO call, meaning ClearTare done");
			protocol8217MiddlePanel.measuredWeight.setText("");
			protocol8217MiddlePanel.measuredTare.setText("");
			protocol8217MiddlePanel.tareWeight.setText("");
			// Matches the "Tare: " label format that showTareWeight writes, showing the cleared
			// tare as 0.000.
			protocol8217MiddlePanel.displayTareWeight.setText("Tare: 0.000");
		} catch (JposException e) {
			switch (e.getErrorCode()) {
			case jpos.JposConst.JPOS_E_FAILURE:
		        bottomPanel.ReportError("Operation failed. Error code = JPOS_E_FAILURE, error message: " + e.getMessage());
				break;
			case jpos.JposConst.JPOS_E_TIMEOUT:
		        bottomPanel.ReportError("Scale not responded before timeout. Error code = JPOS_E_TIMEOUT");
				break;
			default:
		        bottomPanel.ReportError("JposException occured at ClearTare. Error code = " + 
	        			decodeErrorCode(e.getErrorCode()) + ", error message: " + e.getMessage());
				break;
			}
	        printErrorMessage(e);
		}
	}

	/**
	 * Only the null reference is checked, so calling this on a closed device throws, and that
	 * exception is logged below.
	 */
	public void onZeroScale() {
		// Manage ZERO SCALE
		try {
			// check if the ref is ok and scale is open
			if (theScale != null) {
				theScale.zeroScale();
				bottomPanel
						.ReportError("ZeroScale operation executed with SUCCESS.");
			}

		} catch (JposException e) {
			bottomPanel.ReportError("JposException occured at ZeroScale. Error code = "
					+ decodeErrorCode(e.getErrorCode())
					+ ", error message: "
					+ e.getMessage());
			printErrorMessage(e);
		}
	}

	public void onConfidenceTest() {
		try {
			// A data[0] value equal to this constant counts as every test passing; any other value
			// is reported as a failure.
			final int RESPONSE_ALLTEST_OK=0x40;
			
			int[] data = new int[1];
			// enable data events
	      	bottomPanel
	            .ReportError(">>>>[ConfidenceTest] Trying to setDataEventEnabled on scale");
	      	this.theScale.setDataEventEnabled(true);
	      	bottomPanel
            	.ReportError(">>>>[ConfidenceTest] Done setDataEventEnabled to TRUE");

	      	bottomPanel
	            .ReportError(">>>>[ConfidenceTest] Trying to call directIO for CONFIDENCE TEST request");
	      	// command 8: CONFIDENCE TEST
	      	this.theScale.directIO(8,
	                               data, null);
	      	bottomPanel
	            .ReportError(">>>>[ConfidenceTest] Returned from directIO call ...");
			if(data[0] == RESPONSE_ALLTEST_OK) {
		      	bottomPanel
		            .ReportError(">>>>[ConfidenceTest] Returned value indicates ALL TESTS WERE PASSED on scale");
			}else {
		      	bottomPanel
		            .ReportError(">>>>[ConfidenceTest] Returned value indicates SOME TEST FAILED on scale");				
			}
			

		} catch (JposException e) {
			switch (e.getErrorCode()) {
			case jpos.JposConst.JPOS_E_FAILURE:
		        bottomPanel.ReportError("Operation failed. Error code = JPOS_E_FAILURE");
				break;
			case jpos.JposConst.JPOS_E_TIMEOUT:
		        bottomPanel.ReportError("Scale not responded before timeout. Error code = JPOS_E_TIMEOUT");
				break;
			default:
		        bottomPanel.ReportError("JposException occured at ConfidenceTest. Error code = " + 
	        			decodeErrorCode(e.getErrorCode()) + ", error message: " + e.getMessage());
				break;
			}
	        printErrorMessage(e);
		}
	}

	// **end stuff for application

	// ** stuff for Error Detection and Reporting
	public synchronized void errorOccurred(ErrorEvent pErrorEvent) {
		// Events from any other source are ignored. The method is synchronized, like dataOccurred,
		// so error and data handling on this frame never interleave.
		if (pErrorEvent.getSource() == theScale) {
			int errorCode = pErrorEvent.getErrorCode();
			String errorString = "";
			bottomPanel.ReportError("Error Event with hashCode: ("
					+ pErrorEvent.hashCode() + ") received at timestamp: "
					+ DateFormat.getTimeInstance().format(
							System.currentTimeMillis()));
			// The same line also goes to standard output, so it is still recorded if the log panel
			// is cleared.
			System.out.println("Error Event with hashCode: ("
					+ pErrorEvent.hashCode() + ") received at timestamp: "
					+ DateFormat.getTimeInstance().format(
							System.currentTimeMillis()));
			switch (errorCode) {
			case jpos.JposConst.JPOS_E_CLOSED:
				errorString = "JPOS_E_CLOSED - Device is closed";
				break;
			case jpos.JposConst.JPOS_E_CLAIMED:
				errorString = "JPOS_E_CLAIMED - Device claimed by others";
				break;
			case jpos.JposConst.JPOS_E_NOTCLAIMED:
				errorString = "JPOS_E_NOTCLAIMED - Device not claimed";
				break;
			case jpos.JposConst.JPOS_E_NOSERVICE:
				errorString = "JPOS_E_NOSERVICE - Device Service not found";
				break;
			case jpos.JposConst.JPOS_E_DISABLED:
				errorString = "JPOS_E_DISABLED - Device is disabled";
				break;
			case jpos.JposConst.JPOS_E_ILLEGAL:
				errorString = "JPOS_E_ILLEGAL - Invalid parameters or illegal operation";
				break;
			case jpos.JposConst.JPOS_E_NOEXIST:
				errorString = "JPOS_E_NOEXIST ";
				break;
			case jpos.JposConst.JPOS_E_FAILURE:
				errorString = "JPOS_E_FAILURE - Operation failed";
				break;
			case jpos.JposConst.JPOS_E_TIMEOUT:
				errorString = "JPOS_E_TIMEOUT - Timeout occured";
				break;
			case jpos.JposConst.JPOS_E_EXTENDED:
				errorString = "JPOS_E_EXTENDED - Error with extended code";
				break;
			default:
				errorString = "JposException " + errorCode;
				break;
			}
			// The extended code is appended only when it is positive and is labeled by
			// decodeExtendedErrorCode.
			if (pErrorEvent.getErrorCodeExtended() > 0)
				errorString += "\n>>Reported extended error code = "
						+ decodeExtendedErrorCode(pErrorEvent
								.getErrorCodeExtended());

			// Copied into a final local so the anonymous Runnable can capture it for the Swing
			// thread.
			final String finalErrorText = errorString;
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					bottomPanel.ReportError("ErrorEvent occured: " + finalErrorText);
				}
			});

			// in async mode show the live weight, re-enable data events and
			// retry while the scale is in motion
			try {
				// Weight fields are written directly on the calling thread here, not through
				// invokeLater, and the target panel depends on the protocol.
				if (theScale.getAsyncMode()) {
					DecimalFormat nf = new DecimalFormat("#0.000");
					String measuredWeightString = nf
							.format(theScale.getScaleLiveWeight() / 1000.);
					// only the middle panel of the selected protocol exists, as in dataOccurred
					if (scaleProtocolSelected == PROTOCOL_DIALOG06) {
						middlePanel.measuredWeight.setDisabledTextColor(Color.BLUE);
						middlePanel.measuredWeight.setText(measuredWeightString);
					} else {
						protocol8217MiddlePanel.measuredWeight.setDisabledTextColor(Color.BLUE);
						protocol8217MiddlePanel.measuredWeight.setText(measuredWeightString);
					}
					theScale.setDataEventEnabled(true);

					// 10009 is the code that decodeExtendedErrorCode labels SCALE_IN_MOTION. Only
					// that code gets a retry response; any other gets clear.
					if (pErrorEvent.getErrorCodeExtended() == 10009)
						pErrorEvent.setErrorResponse(jpos.JposConst.JPOS_ER_RETRY);
					else	
						pErrorEvent
							.setErrorResponse(jpos.JposConst.JPOS_ER_CLEAR);
				} else
					pErrorEvent.setErrorResponse(jpos.JposConst.JPOS_ER_CLEAR);
			} catch (Exception e) {
				// Any failure while reading the weight still sets a response, so the event is
				// never left without one.
				pErrorEvent.setErrorResponse(jpos.JposConst.JPOS_ER_CLEAR);
			}

		}
	}

	// **end stuff for Error Detection and Reporting

	// stuff for Data Detection
	public synchronized void dataOccurred(DataEvent pDataEvent) {

		// The event's status value is used as the weight (scaled by 1000). The sale price is read
		// here on the event thread, before the UI update is posted to the Swing thread, so both
		// display values are fixed when the event arrives.
		try {
			final String eventMessage = "DataEvent received with content:";
			if (pDataEvent.getSource() == theScale) {
				final int status = pDataEvent.getStatus();
				final long salePrice = theScale.getSalesPrice();
				final String displayMessage = eventMessage + " weight = "
						+ status + ", salePrice = " + salePrice;

				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				        DecimalFormat nf = new DecimalFormat("#0.000");
						String measuredWeightString = nf
								.format(status / 1000.);
						// PROTOCOL_DIALOG06 uses middlePanel and shows a sale price. Every other
						// value writes to the 8217 panel.
						if (scaleProtocolSelected ==PROTOCOL_DIALOG06) {
							middlePanel.measuredWeight.setDisabledTextColor(Color.BLUE);
							middlePanel.measuredWeight.setText(measuredWeightString);
							// sale price
							nf = new DecimalFormat("###,##0.00");
							String salePriceString = nf
									.format(salePrice / 10000.);
							middlePanel.salePrice
									.setDisabledTextColor(Color.BLUE);
							middlePanel.salePrice.setText(salePriceString);
						}else {
							protocol8217MiddlePanel.measuredWeight.setDisabledTextColor(Color.BLUE);
							protocol8217MiddlePanel.measuredWeight.setText(measuredWeightString);

						}						
						bottomPanel.ReportError(displayMessage);							
					}
				});	

				// re-enable data events in asynchronous mode
				if (theScale.getAsyncMode()) {
					theScale.setDataEventEnabled(true);
				}
			}
		} catch (Exception innerException) {
			// Also covers failures of getSalesPrice or setDataEventEnabled; the message is posted
			// to the Swing thread like the normal path.
			String errorMessage = "Exception occured: "
					+ innerException.toString();

			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					bottomPanel.ReportError(errorMessage);
				}
			});				
		}
	}

	// **end stuff for Data Detection

	// **Error handling functions

	private String decodeErrorCode(int errorCode) {
		// Codes outside the listed set come back as text with the number, so log lines always show
		// something.
		String result = "";
		switch (errorCode) {
		case jpos.JposConst.JPOS_E_CLOSED:
			result = "JPOS_E_CLOSED";
			break;
		case jpos.JposConst.JPOS_E_CLAIMED:
			result = "JPOS_E_CLAIMED";
			break;
		case jpos.JposConst.JPOS_E_NOTCLAIMED:
			result = "JPOS_E_NOTCLAIMED";
			break;
		case jpos.JposConst.JPOS_E_NOSERVICE:
			result = "JPOS_E_NOSERVICE";
			break;
		case jpos.JposConst.JPOS_E_DISABLED:
			result = "JPOS_E_DISABLED";
			break;
		case jpos.JposConst.JPOS_E_ILLEGAL:
			result = "JPOS_E_ILLEGAL";
			break;
		case jpos.JposConst.JPOS_E_NOHARDWARE:
			result = "JPOS_E_NOHARDWARE";
			break;
		case jpos.JposConst.JPOS_E_OFFLINE:
			result = "JPOS_E_OFFLINE";
			break;
		case jpos.JposConst.JPOS_E_NOEXIST:
			result = "JPOS_E_NOEXIST";
			break;
		case jpos.JposConst.JPOS_E_EXISTS:
			result = "JPOS_E_EXISTS";
			break;
		case jpos.JposConst.JPOS_E_FAILURE:
			result = "JPOS_E_FAILURE";
			break;
		case jpos.JposConst.JPOS_E_TIMEOUT:
			result = "JPOS_E_TIMEOUT";
			break;
		case jpos.JposConst.JPOS_E_EXTENDED:
			result = "JPOS_E_EXTENDED";
			break;
		default:
			result = "Unrecognized error code " + errorCode;
			break;
		}
		return (result);
	}

	/**
	 * Maps the three standard scale codes and a fixed table of 10000-range codes to labels; any
	 * other value is returned as its decimal string.
	 */
	private String decodeExtendedErrorCode(int errorCode) {
		String result = "";
		switch (errorCode) {
		case jpos.ScaleConst.JPOS_ESCAL_OVERWEIGHT:
			result = "JPOS_ESCAL_OVERWEIGHT";
			break;
		case jpos.ScaleConst.JPOS_ESCAL_UNDER_ZERO:
			result = "JPOS_ESCAL_UNDER_ZERO";
			break;
		case jpos.ScaleConst.JPOS_ESCAL_SAME_WEIGHT:
			result = "JPOS_ESCAL_SAME_WEIGHT";
			break;
		case 10000:
			result = "SCALE_ERROR";
			break;
		case 10001:
			result = "SCALE_DISABLE";
			break;
		case 10003:
			result = "SCALE_NODATA";
			break;
		case 10004:
			result = "SCALE_RESPONSE_ERROR";
			break;
		case 10006:
			result = "SCALE_OVER_WEIGHT";
			break;
		case 10007:
			result = "SCALE_REMOVE_WEIGHT";
			break;
		case 10008:
			result = "SCALE_BAD_CHECKSUM";
			break;
		case 10009:
			result = "SCALE_IN_MOTION";
			break;
		case 10010:
			result = "SCALE_WEIGHT_LOW";
			break;
		case 10011:
			result = "SCALE_PROTOCOL_ERROR";
			break;
		case 10012:
			result = "SCALE_INVALID_UNITPRICE";
			break;
		case 10013:
			result = "SCALE_ILLEGAL_PARAM";
			break;
		case 10014:
			result = "SCALE_INVALID_TARE";
			break;
		case 10015:
			result = "SCALE_INVALID_TEXT";
			break;
		case 10016:
			result = "SCALE_PRICE_HIGH";
			break;
		case 10017:
			result = "SCALE_INVALID_WEIGHT";
			break;
		case 10018:
			result = "SCALE_ERROR_LOAD_CELL";
			break;
		case 10019:
			result = "SCALE_MEASUREMENT_NOT_FINISHED";
			break;
		case 10020:
			result = "SCALE_LESS_ZERO";
			break;
		case 10021:
			result = "SCALE_NOT_CENTER_ZERO";
			break;
		case 10022:
			result = "SCALE_OUTSIDE_ZERO_RANGE";
			break;
		case 10024:
			result = "SCALE_ZERO_WEIGHT";
			break;
		default:
			result = String.valueOf(errorCode);
			break;
		}
		return (result);
	}

	// **functions

	public void finalize() {
		// just in case the scale was not released/closed
		onCloseReleaseAllResources();
	}

	/**
	 * Writes up to three log lines: the extended code only when it is positive, the message
	 * always, and the wrapped exception only when present.
	 */
	private void printErrorMessage(JposException je) {
		if (je.getErrorCodeExtended() > 0)
			bottomPanel
					.ReportError(">>Reported extended error code = "
							+ decodeExtendedErrorCode(je
									.getErrorCodeExtended()));
		// print error message
		bottomPanel.ReportError(">>Error message: " + je.getMessage());
		if (je.getOrigException() != null)
			bottomPanel.ReportError(">>Original error message: "
					+ je.getOrigException());
	}

	/**
	 * Every branch but the stable-weight case leaves showLiveWeightAsMeasured true. In async mode
	 * that causes the live weight to be written to the measured field below.
	 */
	public void statusUpdateOccurred(StatusUpdateEvent statusEvent) {
		boolean showLiveWeightAsMeasured = true;
		
		// Events from other sources are ignored. Scale status codes refresh the live weight label,
		// while power status codes are only logged.
		if(statusEvent.getSource() == theScale) {
			switch(statusEvent.getStatus()) {
		
				case jpos.ScaleConst.SCAL_SUE_NOT_READY:
					bottomPanel.ReportError(">>statusUpdateOccurred: SCAL_SUE_NOT_READY");
					showLiveWeight();
					break;
				case jpos.ScaleConst.SCAL_SUE_STABLE_WEIGHT:
					bottomPanel.ReportError(">>statusUpdateOccurred: SCAL_SUE_STABLE_WEIGHT");
					showLiveWeightAsMeasured = false;
					showLiveWeight();
					break;
				case jpos.ScaleConst.SCAL_SUE_WEIGHT_OVERWEIGHT:
					bottomPanel.ReportError(">>statusUpdateOccurred: SCAL_SUE_WEIGHT_OVERWEIGHT");
					showLiveWeight();
					break;
				case jpos.ScaleConst.SCAL_SUE_WEIGHT_UNDERWEIGHT:
					bottomPanel.ReportError(">>statusUpdateOccurred: SCAL_SUE_WEIGHT_UNDERWEIGHT");
					showLiveWeight();
					break;
				case jpos.ScaleConst.SCAL_SUE_WEIGHT_UNDER_ZERO:
					bottomPanel.ReportError(">>statusUpdateOccurred: SCAL_SUE_WEIGHT_UNDER_ZERO");
					showLiveWeight();
					break;
				case jpos.ScaleConst.SCAL_SUE_WEIGHT_UNSTABLE:
					bottomPanel.ReportError(">>statusUpdateOccurred: SCAL_SUE_WEIGHT_UNSTABLE");
					showLiveWeight();
					break;
				case jpos.ScaleConst.SCAL_SUE_WEIGHT_ZERO:
					bottomPanel.ReportError(">>statusUpdateOccurred: SCAL_SUE_WEIGHT_ZERO");
					showLiveWeight();
					break;
				// The power states do not call showLiveWeight, so the live label keeps its last
				// value.
				case jpos.JposConst.JPOS_PS_UNKNOWN:
					bottomPanel.ReportError(">>statusUpdateOccurred: Scale is in Online Mode. Status Event: JPOS_PS_UNKNOWN");
					break;
				case jpos.JposConst.JPOS_SUE_POWER_ONLINE:
					bottomPanel.ReportError(">>statusUpdateOccurred: Scale is in Online Mode. Status Event: JPOS_SUE_POWER_ONLINE");
					break;
				case jpos.JposConst.JPOS_SUE_POWER_OFF:
					bottomPanel.ReportError(">>statusUpdateOccurred: Scale is in Off Mode. Status Event: JPOS_SUE_POWER_OFF");
					break;
				case jpos.JposConst.JPOS_SUE_POWER_OFFLINE:
					bottomPanel.ReportError(">>statusUpdateOccurred: Scale is in Offline Mode. Status Event: JPOS_SUE_POWER_OFFLINE");
					break;
				case jpos.JposConst.JPOS_SUE_POWER_OFF_OFFLINE:
					bottomPanel.ReportError(">>statusUpdateOccurred: Scale is in Off Offline Mode. Status Event: JPOS_SUE_POWER_OFF_OFFLINE");
					break;
				default:
					bottomPanel.ReportError(">>statusUpdateOccurred: Invalid status code" + statusEvent.getStatus());
					break;
			}
		
			
			try {
				// This writes to the 8217 panel, and any JposException from the property reads is
				// ignored, so the event is still fully handled.
				if(theScale.getAsyncMode() &&	showLiveWeightAsMeasured) {
					DecimalFormat nf = new DecimalFormat("#0.000");
					String measuredWeightString = nf
							.format(theScale.getScaleLiveWeight() / 1000.);
					protocol8217MiddlePanel.measuredWeight.setDisabledTextColor(Color.BLUE);
					protocol8217MiddlePanel.measuredWeight.setText(measuredWeightString);
				}
			} catch (JposException e) {
			}
				
		}
	}

	

}// end Main Class
