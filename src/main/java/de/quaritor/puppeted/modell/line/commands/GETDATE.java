/*
 * A command line with no arguments that provides a fixed set of date, time and BSW calendar
 * variables. The names are added once, in the constructor, so every GETDATE line reports the same
 * set.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

public class GETDATE extends SingleCommandLine {
	public GETDATE(String line) {
		super(line);
		
		fProvidedVars.add("SEC");
		fProvidedVars.add("MIN");
		fProvidedVars.add("HOUR");
		fProvidedVars.add("DAY");
		fProvidedVars.add("MONTH");
		fProvidedVars.add("YEAR");
		fProvidedVars.add("DAYOFWEEK");
		fProvidedVars.add("TIMEZONE");
		fProvidedVars.add("BSWDAY");
		fProvidedVars.add("BSWSEASON");
		fProvidedVars.add("BSWSEASONNAME");
		fProvidedVars.add("BSWYEAR");
	}
}
