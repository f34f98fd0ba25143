package com.mt.scaletestapp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the program's jobs through MetlrSclMainFrm's own panels and buttons.
 */
class MetlrSclMainFrmTest
{
	MetlrSclMainFrm frame;

	@AfterEach
	void tearDown() throws Exception {
		edt(() -> { frame.onCloseReleaseAllResources(); frame.dispose(); });
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Builds the frame, chooses the logical name and presses the protocol button. */
	void start(int logicalName, boolean protocol8217) throws Exception {
		edt(() -> {
			frame = new MetlrSclMainFrm();
			frame.scaleSelectionPanel.cbScaleLogicalName.setSelectedIndex(logicalName);
			(protocol8217 ? frame.scaleSelectionPanel.btn8217Protocol : frame.scaleSelectionPanel.btnDialog06Protocol).doClick();
		});
	}

	/** Waits for the next modal dialog, closes it and gives its message. */
	static CompletableFuture<String> closeNextDialog() {
		return CompletableFuture.supplyAsync(() -> {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; pause())
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
						SwingUtilities.invokeLater(w::dispose);
						return String.valueOf(message);
					}
			return null;
		});
	}

	static void pause() {
		try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	@Test
	void selectionBuildsTheTestScreenOfEachProtocol() throws Exception {
		start(MetlrSclMainFrm.LOGICALNAME_8217, true);
		assertTrue(frame.genericMiddlePanel instanceof MetlrScl8217ProtocolMiddlePanel);
		assertFalse(frame.scaleSelectionPanel.isDisplayable());
		assertTrue(frame.topRightPanel.btnOpenScale.isEnabled());
		assertFalse(frame.topRightPanel.btnClaimScale.isEnabled());
		tearDown();
		start(MetlrSclMainFrm.LOGICALNAME_DIALOG06, false);
		assertTrue(frame.genericMiddlePanel instanceof MetlrSclMiddlePanel);
		assertFalse(frame.middlePanel.getWeight.isEnabled());
	}

	@Test
	void selectionWithoutLogicalNameShowsErrorAndChangesNothing() throws Exception {
		CompletableFuture<String> dialog = closeNextDialog();
		start(0, true);
		assertTrue(dialog.get().startsWith("Logical name for scale device not selected"));
		assertSame(frame.scaleSelectionPanel, frame.contentPane.getComponent(0));
		assertNull(frame.genericMiddlePanel);
	}
}
