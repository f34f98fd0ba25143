/*
 * JUnit 5 tests that press the program's buttons on the Swing event thread, then read back the
 * panels' fields and the report area. Weights are set by writing the platter file. Each test
 * builds its frame through start or claimed, which write the weight first, and tearDown releases
 * the scale and disposes the frame after every test. Asynchronous readings, status events and
 * modal dialogs arrive on other threads, so the tests that need them poll with await, awaitLog or
 * closeNextDialog instead of asserting at once.
 */
package com.mt.scaletestapp;

import static com.mt.scaletestapp.MetlrSclMainFrm.LOGICALNAME_8217;
import static com.mt.scaletestapp.MetlrSclMainFrm.LOGICALNAME_DIALOG06;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jpos.JposConst;
import jpos.Scale;
import jpos.ScaleConst;
import jpos.events.ErrorEvent;

/**
 * Drives the program through MetlrSclMainFrm's own panels and buttons, against the
 * simulated scale whose platter is target/platter.txt.
 */
class MetlrSclMainFrmTest
{
	/**
	 * Names for the protocol argument of start and claimed: true presses the 8217 button, false
	 * presses the Dialog06 one.
	 */
	static final boolean P8217 = true, DIALOG06 = false;
	MetlrSclMainFrm frame;
	/**
	 * The weighing panels as the frame holds them after start; each test uses the one that matches
	 * the protocol it chose.
	 */
	MetlrScl8217ProtocolMiddlePanel p;
	MetlrSclMiddlePanel d;

	@AfterEach
	void tearDown() throws Exception {
		edt(() -> { frame.onCloseReleaseAllResources(); frame.dispose(); });
	}

	static void edt(Runnable r) throws Exception {
		// invokeAndWait blocks the test thread until the runnable has finished on the event
		// thread, so the assertions that follow see everything the click did synchronously.
		SwingUtilities.invokeAndWait(r);
	}

	static void click(AbstractButton button) throws Exception {
		edt(button::doClick);
	}

	static void platter(String kg) {
		// The path is relative to the working directory. Writing an empty string gives an empty
		// platter, which the service reads as 0.
		try { Files.writeString(Path.of("target/platter.txt"), kg); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Puts kg on the platter, builds the frame, chooses the logical name and presses the protocol button. */
	void start(int logicalName, boolean protocol8217, String kg) throws Exception {
		// The weight is written before the frame exists, so the first reading and the first status
		// event already see it.
		platter(kg);
		edt(() -> {
			frame = new MetlrSclMainFrm();
			frame.scaleSelectionPanel.cbScaleLogicalName.setSelectedIndex(logicalName);
			(protocol8217 ? frame.scaleSelectionPanel.btn8217Protocol : frame.scaleSelectionPanel.btnDialog06Protocol).doClick();
		});
		// Read after invokeAndWait has returned, so the panels built by the protocol button are
		// already in place.
		p = frame.protocol8217MiddlePanel;
		d = frame.middlePanel;
	}

	/** start, then Open scale and Claim scale. */
	void claimed(boolean protocol8217, String kg) throws Exception {
		start(protocol8217 ? LOGICALNAME_8217 : LOGICALNAME_DIALOG06, protocol8217, kg);
		click(frame.topRightPanel.btnOpenScale);
		click(frame.topRightPanel.btnClaimScale);
	}

	String log() {
		return frame.bottomPanel.reportedErrors.getText();
	}

	static void await(BooleanSupplier condition) {
		// Polls every 50 ms and fails with "timed out" once 10 seconds pass without the condition
		// holding.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); pause())
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}

	void awaitLog(String text) {
		await(() -> log().contains(text));
	}

	/** Waits for the next modal dialog, closes it and gives its message. */
	static CompletableFuture<String> closeNextDialog() {
		// Runs on a pool thread. The click shows a modal dialog and stays blocked inside
		// invokeAndWait until this future closes it, so the future must be started before the
		// click.
		return CompletableFuture.supplyAsync(() -> {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; pause())
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						// Expects a JOptionPane dialog, whose option pane is the first component
						// of its content pane.
						Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
						// Disposed through invokeLater; the modal dialog's own event loop keeps
						// the event thread dispatching, so this call runs.
						SwingUtilities.invokeLater(w::dispose);
						return String.valueOf(message);
					}
			// If no dialog shows within 10 seconds, the future completes with null.
			return null;
		});
	}

	static void pause() {
		try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	//----- selection screen

	@Test
	void selectionBuildsTheTestScreenOfEachProtocol() throws Exception {
		start(LOGICALNAME_8217, P8217, "");
		assertNotNull(p);
		// Choosing a protocol takes the selection panel out of the frame.
		assertFalse(frame.scaleSelectionPanel.isDisplayable());
		assertTrue(frame.topRightPanel.btnOpenScale.isEnabled());
		assertFalse(frame.topRightPanel.btnClaimScale.isEnabled());
		// Disposes the first frame before the second start; @AfterEach then disposes the second
		// frame.
		tearDown();
		start(LOGICALNAME_DIALOG06, DIALOG06, "");
		assertNotNull(d);
		assertFalse(d.getWeight.isEnabled());
	}

	@Test
	void selectionWithoutLogicalNameShowsErrorAndChangesNothing() throws Exception {
		// Started before start, because the missing logical name opens a modal dialog during the
		// click.
		CompletableFuture<String> dialog = closeNextDialog();
		start(0, P8217, "");
		assertTrue(dialog.get().startsWith("Logical name for scale device not selected"));
		// The selection screen is still the content pane's first child, and no middle panel was
		// built.
		assertSame(frame.scaleSelectionPanel, frame.contentPane.getComponent(0));
		assertNull(frame.genericMiddlePanel);
	}

	@Test
	void quitOnSelectionScreenLeavesNoScale() throws Exception {
		edt(() -> frame = new MetlrSclMainFrm());
		edt(frame::onCloseReleaseAllResources);
		assertNull(frame.theScale);
	}

	//----- open, claim, release, close, exit

	@Test
	void openShowsTheScaleInformation() throws Exception {
		start(LOGICALNAME_8217, P8217, "");
		click(frame.topRightPanel.btnOpenScale);
		assertEquals("15.000", frame.topLeftPanel.maxWeight.getText());
		assertEquals("kg", frame.topLeftPanel.weightUnit.getText());
		assertEquals("Yes", frame.topLeftPanel.supportProgZeroing.getText());
		assertTrue(log().contains("DeviceService Description = Simulated scale"));
		// 1014000 and the description text are the values the simulated service returns for
		// version and description.
		assertTrue(log().contains("DeviceService version number = 1014000"));
		assertTrue(frame.topRightPanel.btnClaimScale.isEnabled());
	}

	@Test
	void openOfLogicalNameMissingFromJposXmlGivesNoExist() throws Exception {
		edt(() -> {
			frame = new MetlrSclMainFrm();
			// A fifth entry holds a name that jpos.xml does not define. Opening it fails in the
			// JavaPOS lookup with JPOS_E_NOEXIST, and Open stays enabled.
			frame.scaleSelectionPanel.cbScaleLogicalName.addItem("NotInJposXml");
			frame.scaleSelectionPanel.cbScaleLogicalName.setSelectedItem("NotInJposXml");
			frame.scaleSelectionPanel.btnDialog06Protocol.doClick();
		});
		click(frame.topRightPanel.btnOpenScale);
		assertTrue(log().contains("The specified logicalDeviceName was not found. Error code = JPOS_E_NOEXIST"));
		assertTrue(frame.topRightPanel.btnOpenScale.isEnabled());
	}

	@Test
	void claimEnablesTheMiddlePanel() throws Exception {
		claimed(DIALOG06, "");
		assertTrue(log().contains("Device claimed and enabled successfully."));
		assertTrue(d.getWeight.isEnabled());
		assertTrue(frame.topRightPanel.btnReleaseScale.isEnabled());
	}

	@Test
	void releaseDisablesTheMiddlePanel() throws Exception {
		claimed(P8217, "");
		click(frame.topRightPanel.btnReleaseScale);
		assertTrue(log().contains("Device released successfully."));
		assertFalse(p.getWeight.isEnabled());
		assertTrue(frame.topRightPanel.btnClaimScale.isEnabled());
	}

	@Test
	void closeClearsTheScaleInformation() throws Exception {
		claimed(P8217, "");
		click(frame.topRightPanel.btnCloseScale);
		assertTrue(log().contains("Device closed successfully."));
		assertEquals("", frame.topLeftPanel.maxWeight.getText());
		assertTrue(frame.topRightPanel.btnOpenScale.isEnabled());
		assertFalse(frame.topRightPanel.btnClaimScale.isEnabled() || frame.topRightPanel.btnReleaseScale.isEnabled()
				|| frame.topRightPanel.btnCloseScale.isEnabled());
	}

	@Test
	void exitReleasesAndClosesTheScale() throws Exception {
		claimed(P8217, "");
		// Kept before exit so that its state can still be read after the frame has released and
		// closed it.
		Scale scale = frame.theScale;
		edt(frame::onCloseReleaseAllResources);
		assertEquals(JposConst.JPOS_S_CLOSED, scale.getState());
	}

	//----- Dialog06 weighing

	@Test
	void dialog06GetWeightWithItemDescriptionReadsThroughDirectIO() throws Exception {
		// Trace: gross 1250 minus tare 250 gives net 1000, shown as 1.000. The sale price is 1000
		// × 43000 / 1000 = 43000, shown as 4.30, because JavaPOS currency carries four implied
		// decimals.
		claimed(DIALOG06, "1.250");
		edt(() -> {
			d.unitPrice.setText("4.3");
			d.tareWeight.setText("0.25");
			d.weighingTimeout.setText("2");
			d.itemDescription.setText("Apples");
		});
		click(d.getWeight);
		assertTrue(log().contains("Trying to call directIO for GET_WEIGHT request"));
		assertEquals("1.000", d.measuredWeight.getText());
		assertEquals("4.30", d.salePrice.getText());
	}

	@Test
	void dialog06AsyncGetWeightArrivesByDataEvent() throws Exception {
		claimed(DIALOG06, "2.000");
		edt(() -> {
			d.unitPrice.setText("2.5");
			d.asynchonQuery.setSelected(true);
		});
		click(d.getWeight);
		assertTrue(log().contains("Trying to call readWeight()"));
		// 2000 × 25000 / 1000 = 50000, which shows as 5.00.
		awaitLog("DataEvent received with content: weight = 2000, salePrice = 50000");
		await(() -> d.measuredWeight.getText().equals("2.000") && d.salePrice.getText().equals("5.00"));
		// a failed reading shows the live weight; scale in motion (10009) asks for a retry
		platter("20");
		click(d.getWeight);
		awaitLog("ErrorEvent occured: JPOS_E_EXTENDED");
		await(() -> d.measuredWeight.getText().equals("20.000"));
		// Fed straight to errorOccurred, to check that code 10009 gets JPOS_ER_RETRY in place of
		// the JPOS_ER_CLEAR the event carries in.
		ErrorEvent inMotion = new ErrorEvent(frame.theScale, JposConst.JPOS_E_EXTENDED, 10009, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR);
		frame.errorOccurred(inMotion);
		assertEquals(JposConst.JPOS_ER_RETRY, inMotion.getErrorResponse());
	}

	@Test
	void dialog06TimeoutIsEnteredInSeconds() throws Exception {
		claimed(DIALOG06, "");
		edt(() -> d.weighingTimeout.setText("2.5"));
		// The platter fills after 300 ms. The reading succeeds only if 2.5 is taken as seconds,
		// giving a 2500 ms wait; as 2.5 ms it would time out first.
		CompletableFuture.runAsync(() -> platter("1.000"), CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS));
		click(d.getWeight);
		assertEquals("1.000", d.measuredWeight.getText());
	}

	@Test
	void dialog06RejectedPriceAndTareGiveIllegal() throws Exception {
		claimed(DIALOG06, "1.000");
		edt(() -> {
			// -1 fails setUnitPrice's negative check, and 20 is over capacity in setTareWeight.
			// The weight is still read as 1.000, with no tare applied.
			d.unitPrice.setText("-1");
			d.tareWeight.setText("20");
		});
		click(d.getWeight);
		assertTrue(log().contains("Invalid price was specified. Error code = JPOS_E_ILLEGAL"));
		assertTrue(log().contains("Invalid tare value was specified. Error code = JPOS_E_ILLEGAL"));
		assertEquals("1.000", d.measuredWeight.getText());
	}

	//----- 8217 weighing

	@Test
	void get8217WeightShowsWeightAndUnit() throws Exception {
		claimed(P8217, "2.5");
		// The unit is cleared first, to show that a weight reading writes it again.
		edt(() -> frame.topLeftPanel.weightUnit.setText(""));
		click(p.getWeight);
		assertEquals("2.500", p.measuredWeight.getText());
		assertEquals("kg", frame.topLeftPanel.weightUnit.getText());
	}

	@Test
	void get8217WeightErrorsGiveTheirMessages() throws Exception {
		claimed(P8217, "");
		// On an empty platter the net weight never rises above 0, so the reading runs until the
		// entered timeout ends.
		edt(() -> p.weighingTimeout.setText("01"));
		click(p.getWeight);
		assertTrue(log().contains("Stable non-zero weight was not available before timeout. Error code = JPOS_E_TIMEOUT"));
		platter("20");
		click(p.getWeight);
		assertTrue(log().contains("The weight was over the maximum weight. Error code = JPOS_E_EXTENDED"));
		assertTrue(log().contains(">>Reported extended error code = JPOS_ESCAL_OVERWEIGHT"));
	}

	@Test
	void getLiveWeightWithTareShowsWeightTareAndReadouts() throws Exception {
		claimed(P8217, "1.000");
		click(p.getLiveWeightTare);
		assertEquals("1.000", p.measuredWeight.getText());
		assertEquals("0.000", p.measuredTare.getText());
		assertEquals("Tare: 0.000", p.displayTareWeight.getText());
		await(() -> p.displayLiveWeight.getText().equals("Live Weight: 1.000"));
	}

	@Test
	void asyncModeDeliversWeightByDataEventAndUntickResetsLiveReadout() throws Exception {
		claimed(P8217, "1.250");
		// Waits for the first stable-weight status, so the device is enabled and the watcher is
		// running before async mode is switched on.
		awaitLog("statusUpdateOccurred: SCAL_SUE_STABLE_WEIGHT");
		click(p.asynchonQuery);
		click(p.getWeight);
		awaitLog("DataEvent received with content: weight = 1250");
		await(() -> p.measuredWeight.getText().equals("1.250"));
		click(p.asynchonQuery);
		assertFalse(frame.theScale.getAsyncMode());
		assertEquals("Live Weight: ", p.displayLiveWeight.getText());
	}

	//----- tare, zero, confidence test, statistics

	@Test
	void presetTareIsShownByTheNextReadingAndBlankTareShowsDialog() throws Exception {
		claimed(P8217, "1.250");
		edt(() -> p.tareWeight.setText("0.250"));
		// Gross 1250 minus a preset tare of 250 reads back as 1.000, with tare 0.250.
		click(p.btnPresetTare);
		click(p.getLiveWeightTare);
		assertEquals("1.000", p.measuredWeight.getText());
		assertEquals("0.250", p.measuredTare.getText());
		edt(() -> p.tareWeight.setText(""));
		CompletableFuture<String> dialog = closeNextDialog();
		click(p.btnPresetTare);
		assertTrue(dialog.get().startsWith("Tare Weigh value is missing"));
	}

	@Test
	void tareCompensationMakesThePlatterTheTare() throws Exception {
		claimed(P8217, "0.400");
		// The automatic tare (directIO 7) takes the current gross of 400 as the tare, so 1.400
		// later reads as net 1.000.
		click(p.btnAutomaticTare);
		platter("1.400");
		click(p.getLiveWeightTare);
		assertEquals("1.000", p.measuredWeight.getText());
		assertEquals("0.400", p.measuredTare.getText());
	}

	@Test
	void clearTareSetsTheTareToZero() throws Exception {
		claimed(P8217, "1.000");
		edt(() -> p.tareWeight.setText("0.500"));
		click(p.btnPresetTare);
		click(p.btnClearTare);
		assertEquals(0, frame.theScale.getTareWeight());
		assertEquals("Tare: 0.000", p.displayTareWeight.getText());
	}

	@Test
	void zeroScaleMakesLaterReadingsStartFromZeroAndRefusesOutsideTheZeroRange() throws Exception {
		claimed(P8217, "0.100");
		// The zero range is capacity / 50, so 15000 / 50 = 300. A gross of 100 is inside it and
		// becomes the zero offset, so 1100 later reads as 1000.
		click(p.btnZeroScale);
		assertTrue(log().contains("ZeroScale operation executed with SUCCESS."));
		platter("1.100");
		click(p.getWeight);
		assertEquals("1.000", p.measuredWeight.getText());
		// Gross is now 1100, which is above 300, so zeroing is refused with extended code 10022.
		click(p.btnZeroScale);
		assertTrue(log().contains("JposException occured at ZeroScale. Error code = JPOS_E_EXTENDED"));
		assertTrue(log().contains(">>Reported extended error code = SCALE_OUTSIDE_ZERO_RANGE"));
	}

	@Test
	void confidenceTestPassesOnlyOn0x40() throws Exception {
		claimed(P8217, "1.000");
		// 1000 is within capacity, so directIO 8 returns 0x40. At 20 it returns 0x01, and the log
		// reports a failure.
		click(p.btnConfidenceTest);
		assertTrue(log().contains("ALL TESTS WERE PASSED"));
		assertFalse(log().contains("SOME TEST FAILED"));
		platter("20");
		click(p.btnConfidenceTest);
		assertTrue(log().contains("SOME TEST FAILED"));
	}

	@Test
	void retrieveStatisticsLogsTheStatisticsText() throws Exception {
		claimed(P8217, "1.000");
		click(p.getWeight);
		click(p.btnRetrieveStatistics);
		// One weighing and no zeroing since open, which resets both counters.
		assertTrue(log().contains("statistics: \nSimulated scale Scale8217: weighings = 1, zero operations = 0"));
	}

	//----- events and the log

	@Test
	void statusEventsFollowThePlatter() throws Exception {
		claimed(P8217, "0");
		// Each platter change gives the status for the new net weight: 0 gives zero, 2000 gives
		// stable and 20000 gives overweight.
		awaitLog("Status Event: JPOS_SUE_POWER_ONLINE");
		awaitLog("statusUpdateOccurred: SCAL_SUE_WEIGHT_ZERO");
		platter("2.000");
		awaitLog("statusUpdateOccurred: SCAL_SUE_STABLE_WEIGHT");
		await(() -> p.displayLiveWeight.getText().equals("Live Weight: 2.000"));
		platter("20");
		awaitLog("statusUpdateOccurred: SCAL_SUE_WEIGHT_OVERWEIGHT");
	}

	@Test
	void underZeroStatusInAsyncModeShowsTheLiveWeightAsMeasured() throws Exception {
		claimed(P8217, "1.000");
		// The tare becomes 1000, so a platter of 0.600 is net -400. That is an under-zero status,
		// which the frame shows as the measured weight -0.400 in async mode.
		click(p.btnAutomaticTare);
		click(p.asynchonQuery);
		platter("0.600");
		awaitLog("statusUpdateOccurred: SCAL_SUE_WEIGHT_UNDER_ZERO");
		await(() -> p.measuredWeight.getText().equals("-0.400"));
	}

	@Test
	void failedAsyncReadingGivesErrorEvent() throws Exception {
		claimed(P8217, "20");
		click(p.asynchonQuery);
		click(p.getWeight);
		awaitLog("ErrorEvent occured: JPOS_E_EXTENDED - Error with extended code\n>>Reported extended error code = JPOS_ESCAL_OVERWEIGHT");
	}

	@Test
	void clearEmptiesTheLog() throws Exception {
		start(LOGICALNAME_8217, P8217, "");
		click(frame.topRightPanel.btnOpenScale);
		click(frame.bottomPanel.btnClearReportArea);
		assertEquals("", log());
	}

	@Test
	void errorCodesAreNamed() throws Exception {
		edt(() -> frame = new MetlrSclMainFrm());
		// The decoders are private, so the test reaches them through reflection. An unknown code
		// comes back as a message or as the bare number, e.g. 10023.
		Method error = MetlrSclMainFrm.class.getDeclaredMethod("decodeErrorCode", int.class);
		Method extended = MetlrSclMainFrm.class.getDeclaredMethod("decodeExtendedErrorCode", int.class);
		error.setAccessible(true);
		extended.setAccessible(true);
		assertEquals("JPOS_E_NOHARDWARE", error.invoke(frame, JposConst.JPOS_E_NOHARDWARE));
		assertEquals("Unrecognized error code 999", error.invoke(frame, 999));
		assertEquals("JPOS_ESCAL_UNDER_ZERO", extended.invoke(frame, ScaleConst.JPOS_ESCAL_UNDER_ZERO));
		assertEquals("SCALE_IN_MOTION", extended.invoke(frame, 10009));
		assertEquals("10023", extended.invoke(frame, 10023));
	}
}
