/*
 * A QUEUEDUMP line, handled entirely by the SingleCommandLine base behaviour.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

/**
 * QUEUEDUMP
 *
 */
public class QUEUEDUMP extends SingleCommandLine {
	public QUEUEDUMP(String theLine) {
		super(theLine);
	}
}
