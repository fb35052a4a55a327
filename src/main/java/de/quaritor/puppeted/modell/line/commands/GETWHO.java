/*
 * A command line with no arguments that provides the single variable WHO.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

public class GETWHO extends SingleCommandLine {
	public GETWHO(String line) {
		super(line);
		fProvidedVars.add("WHO");
	}

}
