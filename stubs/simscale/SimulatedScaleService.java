/*
 * Stand-in for the scale hardware and its vendor's JavaPOS device service: a simulated scale.
 * Its platter is a text file holding the gross weight as a decimal number in the scale's unit
 * (e.g. 1.250); a missing or empty file is an empty platter. Weights are in thousandths of the
 * unit. Not part of the program; see README.
 */
package simscale;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScaleConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScaleService114;

public class SimulatedScaleService implements ScaleService114, JposConst, ScaleConst
{
	/** Extended code of a zeroScale outside the zero range. */
	static final int SCALE_OUTSIDE_ZERO_RANGE = 10022;

	private final String logicalName;
	private final int capacity;
	private final int weightUnit;
	private final Path platterFile;

	private volatile EventCallbacks callbacks;
	private volatile int state = JPOS_S_CLOSED;
	private volatile boolean claimed, deviceEnabled, asyncMode, dataEventEnabled, freezeEvents, autoDisable;
	private volatile int powerNotify = JPOS_PN_DISABLED, statusNotify = SCAL_SN_DISABLED;
	private volatile int tareWeight, zeroOffset;
	private volatile long unitPrice, salesPrice;
	private volatile int weighings, zeroOperations;
	private volatile Thread watcher;

	public SimulatedScaleService(String logicalName, int capacity, int weightUnit, String platterFile)
	{
		this.logicalName = logicalName;
		this.capacity = capacity;
		this.weightUnit = weightUnit;
		this.platterFile = Paths.get(platterFile);
	}

	//----- the platter

	/** The gross weight on the platter, read from the platter file. */
	int readGross() throws JposException
	{
		try {
			String text = Files.readString(platterFile).trim();
			return text.isEmpty() ? 0 : new BigDecimal(text).movePointRight(3).intValue();
		} catch (NoSuchFileException e) {
			return 0;
		} catch (Exception e) {
			throw new JposException(JPOS_E_FAILURE, "Cannot read the platter file " + platterFile, e);
		}
	}

	/**
	 * Waits up to timeout ms (JPOS_FOREVER: no limit) for a net weight above zero, re-reading the
	 * platter. Over capacity fails with JPOS_ESCAL_OVERWEIGHT.
	 */
	private int weigh(int timeout) throws JposException
	{
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			int gross = readGross();
			if (gross > capacity)
				throw new JposException(JPOS_E_EXTENDED, JPOS_ESCAL_OVERWEIGHT, "The weight is over capacity");
			int net = gross - zeroOffset - tareWeight;
			if (net > 0) {
				weighings++;
				salesPrice = net * unitPrice / 1000;
				return net;
			}
			if (timeout != JPOS_FOREVER && System.currentTimeMillis() >= end)
				throw new JposException(JPOS_E_TIMEOUT, "No weight before the timeout");
			pause(50);
		}
	}

	/**
	 * Synchronously returns the weight (and puts the tare into tare[0] when given). In async mode
	 * returns at once and ends in a DataEvent or an ErrorEvent from its own thread.
	 */
	private void read(int[] weight, int[] tare, int timeout) throws JposException
	{
		checkEnabled();
		if (!asyncMode) {
			weight[0] = weigh(timeout);
			if (tare != null)
				tare[0] = tareWeight;
			return;
		}
		if (state == JPOS_S_BUSY)
			throw new JposException(JPOS_E_BUSY, "A reading is already running");
		state = JPOS_S_BUSY;
		new Thread(() -> {
			try {
				int net = weigh(timeout);
				state = JPOS_S_IDLE;
				// With DataEventEnabled false the reading is dropped, whereas JavaPOS queues the
				// DataEvent until DataEventEnabled is set to true.
				if (dataEventEnabled) {
					dataEventEnabled = false;
					callbacks.fireDataEvent(new DataEvent(callbacks.getEventSource(), net));
				}
			} catch (JposException e) {
				state = JPOS_S_IDLE;
				callbacks.fireErrorEvent(new ErrorEvent(callbacks.getEventSource(), e.getErrorCode(),
						e.getErrorCodeExtended(), JPOS_EL_INPUT, JPOS_ER_CLEAR));
			}
		}, "simulated scale reading").start();
	}

	/**
	 * While enabled: reports power online when PowerNotify is on, then, while StatusNotify is on,
	 * watches the platter and reports each change of the net weight.
	 */
	private void watch()
	{
		if (powerNotify == JPOS_PN_ENABLED)
			callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(callbacks.getEventSource(), JPOS_SUE_POWER_ONLINE));
		int last = Integer.MIN_VALUE;
		while (deviceEnabled && statusNotify == SCAL_SN_ENABLED && watcher == Thread.currentThread()) {
			try {
				int gross = readGross();
				int net = gross - zeroOffset - tareWeight;
				if (net != last) {
					last = net;
					int status = gross > capacity ? SCAL_SUE_WEIGHT_OVERWEIGHT
							: net == 0 ? SCAL_SUE_WEIGHT_ZERO
							: net < 0 ? SCAL_SUE_WEIGHT_UNDER_ZERO : SCAL_SUE_STABLE_WEIGHT;
					callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(callbacks.getEventSource(), status));
				}
			} catch (JposException e) {
				// an unreadable platter is reported by the next reading
			}
			pause(200);
		}
	}

	private static void pause(int ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	//----- states

	private void checkOpen() throws JposException
	{
		if (state == JPOS_S_CLOSED)
			throw new JposException(JPOS_E_CLOSED, "The device is closed");
	}

	private void checkClaimed() throws JposException
	{
		checkOpen();
		if (!claimed)
			throw new JposException(JPOS_E_NOTCLAIMED, "The device is not claimed");
	}

	private void checkEnabled() throws JposException
	{
		checkClaimed();
		if (!deviceEnabled)
			throw new JposException(JPOS_E_DISABLED, "The device is disabled");
	}

	private void checkDisabled() throws JposException
	{
		checkOpen();
		if (deviceEnabled)
			throw new JposException(JPOS_E_ILLEGAL, "The device must be disabled");
	}

	//----- BaseService

	public void open(String logicalName, EventCallbacks cb) throws JposException
	{
		// The logicalName argument is ignored; the name given to the constructor is used instead.
		callbacks = cb;
		state = JPOS_S_IDLE;
		weighings = zeroOperations = 0;
	}

	public void close() throws JposException
	{
		checkOpen();
		deviceEnabled = claimed = false;
		state = JPOS_S_CLOSED;
	}

	public void claim(int timeout) throws JposException
	{
		checkOpen();
		// The timeout is ignored and the claim succeeds at once, whereas JavaPOS claim waits up to
		// timeout ms for another holder to release the device, then fails with JPOS_E_TIMEOUT.
		claimed = true;
	}

	public void release() throws JposException
	{
		checkOpen();
		if (!claimed)
			throw new JposException(JPOS_E_ILLEGAL, "The device is not claimed by this application");
		deviceEnabled = claimed = false;
	}

	public void setDeviceEnabled(boolean enabled) throws JposException
	{
		checkClaimed();
		boolean wasEnabled = deviceEnabled;
		deviceEnabled = enabled;
		if (enabled && !wasEnabled) {
			watcher = new Thread(this::watch, "simulated scale platter");
			watcher.start();
		}
	}

	public boolean getDeviceEnabled() throws JposException { checkOpen(); return deviceEnabled; }
	public boolean getClaimed() throws JposException { checkOpen(); return claimed; }
	public int getState() throws JposException { return state; }
	public String getDeviceServiceDescription() throws JposException
	{
		checkOpen();
		return "Simulated scale (stand-in for the scale and its JavaPOS service), logical name " + logicalName;
	}
	public int getDeviceServiceVersion() throws JposException { return 1014000; }
	public String getPhysicalDeviceDescription() throws JposException { return "Simulated scale, platter file " + platterFile; }
	public String getPhysicalDeviceName() throws JposException { return "Simulated scale"; }
	public boolean getFreezeEvents() throws JposException { return freezeEvents; }
	/**
	 * FreezeEvents is only stored, and events are still fired while it is true; JavaPOS holds
	 * events until it is set back to false.
	 */
	public void setFreezeEvents(boolean freeze) throws JposException { freezeEvents = freeze; }
	public String getCheckHealthText() throws JposException { return ""; }
	public void checkHealth(int level) throws JposException { checkEnabled(); }
	public void deleteInstance() throws JposException { }

	/**
	 * 1 GET_WEIGHT (data[0]: timeout in ms in, weight out), 6 CLEAR_TARE, 7 SET_AUTOMATIC_TARE,
	 * 8 CONFIDENCE TEST (data[0]: 0x40 when the self-check passes).
	 */
	public void directIO(int command, int[] data, Object object) throws JposException
	{
		checkEnabled();
		switch (command) {
		case 1:
			read(data, null, data[0]);
			break;
		case 6:
			tareWeight = 0;
			break;
		case 7:
			tareWeight = readGross() - zeroOffset;
			break;
		case 8:
			try {
				data[0] = readGross() <= capacity ? 0x40 : 0x01;
			} catch (JposException e) {
				data[0] = 0x02;
			}
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL, "Unknown directIO command " + command);
		}
	}

	//----- Scale

	public void readWeight(int[] weight, int timeout) throws JposException { read(weight, null, timeout); }
	public void readLiveWeightWithTare(int[] weight, int[] tare, int timeout) throws JposException { read(weight, tare, timeout); }

	public void zeroScale() throws JposException
	{
		checkEnabled();
		int gross = readGross();
		if (Math.abs(gross) > capacity / 50)
			throw new JposException(JPOS_E_EXTENDED, SCALE_OUTSIDE_ZERO_RANGE, "The weight is outside the zero range");
		zeroOffset = gross;
		zeroOperations++;
	}

	public void retrieveStatistics(String[] statistics) throws JposException
	{
		checkEnabled();
		statistics[0] = "Simulated scale " + logicalName + ": weighings = " + weighings
				+ ", zero operations = " + zeroOperations;
	}

	public void setTareWeight(int tare) throws JposException
	{
		checkEnabled();
		if (tare < 0 || tare > capacity)
			throw new JposException(JPOS_E_ILLEGAL, "Tare out of range: " + tare);
		tareWeight = tare;
	}

	public void setUnitPrice(long price) throws JposException
	{
		checkEnabled();
		if (price < 0)
			throw new JposException(JPOS_E_ILLEGAL, "Negative unit price: " + price);
		unitPrice = price;
	}

	public int getScaleLiveWeight() throws JposException { checkOpen(); return readGross() - zeroOffset - tareWeight; }
	public int getTareWeight() throws JposException { checkOpen(); return tareWeight; }
	public long getUnitPrice() throws JposException { checkOpen(); return unitPrice; }
	public long getSalesPrice() throws JposException { checkOpen(); return salesPrice; }
	public int getMaximumWeight() throws JposException { checkOpen(); return capacity; }
	public int getWeightUnit() throws JposException { checkOpen(); return weightUnit; }
	public boolean getAsyncMode() throws JposException { checkOpen(); return asyncMode; }
	public void setAsyncMode(boolean async) throws JposException { checkOpen(); asyncMode = async; }
	public boolean getDataEventEnabled() throws JposException { checkOpen(); return dataEventEnabled; }
	public void setDataEventEnabled(boolean enabled) throws JposException { checkOpen(); dataEventEnabled = enabled; }
	public int getPowerNotify() throws JposException { checkOpen(); return powerNotify; }
	public void setPowerNotify(int notify) throws JposException { checkDisabled(); powerNotify = notify; }
	public int getStatusNotify() throws JposException { checkOpen(); return statusNotify; }
	public void setStatusNotify(int notify) throws JposException { checkDisabled(); statusNotify = notify; }
	public int getPowerState() throws JposException { checkOpen(); return deviceEnabled ? JPOS_PS_ONLINE : JPOS_PS_UNKNOWN; }
	public boolean getAutoDisable() throws JposException { return autoDisable; }
	/**
	 * AutoDisable is only stored, and the device stays enabled after input, whereas JavaPOS sets
	 * DeviceEnabled to false once a DataEvent is enqueued.
	 */
	public void setAutoDisable(boolean disable) throws JposException { autoDisable = disable; }
	public int getDataCount() throws JposException { return 0; }
	public void clearInput() throws JposException { checkClaimed(); }

	public boolean getCapZeroScale() throws JposException { return true; }
	public boolean getCapTareWeight() throws JposException { return true; }
	public boolean getCapPriceCalculating() throws JposException { return true; }
	public int getCapPowerReporting() throws JposException { return JPOS_PR_STANDARD; }
	public boolean getCapStatusUpdate() throws JposException { return true; }
	public boolean getCapStatisticsReporting() throws JposException { return true; }
	public boolean getCapReadLiveWeightWithTare() throws JposException { return true; }

	// Members of the JavaPOS Scale service that the program never reaches.
	public boolean getCapDisplay() throws JposException { return false; }
	public boolean getCapDisplayText() throws JposException { return false; }
	public int getMaxDisplayTextChars() throws JposException { return 0; }
	public void displayText(String data) throws JposException { throw illegal(); }
	public boolean getCapUpdateStatistics() throws JposException { return false; }
	public void resetStatistics(String names) throws JposException { throw illegal(); }
	public void updateStatistics(String names) throws JposException { throw illegal(); }
	public boolean getCapCompareFirmwareVersion() throws JposException { return false; }
	public boolean getCapUpdateFirmware() throws JposException { return false; }
	public void compareFirmwareVersion(String file, int[] result) throws JposException { throw illegal(); }
	public void updateFirmware(String file) throws JposException { throw illegal(); }
	public boolean getZeroValid() throws JposException { return false; }
	public void setZeroValid(boolean valid) throws JposException { throw illegal(); }
	public boolean getCapFreezeValue() throws JposException { return false; }
	public boolean getCapSetPriceCalculationMode() throws JposException { return false; }
	public boolean getCapSetUnitPriceWithWeightUnit() throws JposException { return false; }
	public boolean getCapSpecialTare() throws JposException { return false; }
	public boolean getCapTarePriority() throws JposException { return false; }
	public int getMinimumWeight() throws JposException { return 0; }
	public void doPriceCalculating(int[] weightValue, int[] tare, long[] unitPrice, long[] unitPriceX, int[] weightUnitX,
			int[] weightNumeratorX, int[] weightDenominatorX, long[] price, int timeout) throws JposException { throw illegal(); }
	public void freezeValue(int item, boolean freeze) throws JposException { throw illegal(); }
	public void setPriceCalculationMode(int mode) throws JposException { throw illegal(); }
	public void setSpecialTare(int mode, int data) throws JposException { throw illegal(); }
	public void setTarePrioity(int priority) throws JposException { throw illegal(); }
	public void setUnitPriceWithWeightUnit(long price, int unit, int numerator, int denominator) throws JposException { throw illegal(); }

	private static JposException illegal()
	{
		return new JposException(JPOS_E_ILLEGAL, "Not supported by the simulated scale");
	}
}
