/*
 * A MASTERRESET line, handled entirely by the SingleCommandLine base behaviour.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

/**
 * MASTERRESET
 *
 */
public class MASTERRESET extends SingleCommandLine {
	public MASTERRESET(String theLine) {
		super(theLine);
	}
}
