/*
 * A command line with no arguments that declares KAUF and VERKAUF as the variables it provides.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

public class GETBOERSENINFO extends SingleCommandLine {
	public GETBOERSENINFO(String line) {
		super(line);
		
		fProvidedVars.add("KAUF");
		fProvidedVars.add("VERKAUF");
	}
}
