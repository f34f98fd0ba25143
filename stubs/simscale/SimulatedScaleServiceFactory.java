/*
 * Stand-in for the scale's vendor JavaPOS service factory: JCL calls it for the logical names
 * that stubs/jpos.xml registers, and it hands out the simulated scale. Not part of the program.
 */
package simscale;

import java.math.BigDecimal;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class SimulatedScaleServiceFactory implements JposServiceInstanceFactory
{
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
	{
		int capacity = new BigDecimal(entry.getPropertyValue("capacity").toString()).movePointRight(3).intValue();
		return new SimulatedScaleService(logicalName, capacity,
				(Integer) entry.getPropertyValue("weightUnit"), entry.getPropertyValue("platterFile").toString());
	}
}
