/*
 * A VARDUMP line, handled entirely by the SingleCommandLine base behaviour.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

/**
 * VARDUMP
 *
 */
public class VARDUMP extends SingleCommandLine {
	public VARDUMP(String theLine) {
		super(theLine);
	}
}
