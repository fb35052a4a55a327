/*
 * A command line with no arguments and no special behaviour of its own.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

public class EVENTDUMP extends SingleCommandLine {
	public EVENTDUMP(String line) {
		super(line);
	}
}
