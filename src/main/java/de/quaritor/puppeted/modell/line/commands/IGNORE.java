/*
 * An IGNORE line that inherits all behaviour from WhenIgnoreAllLine.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.WhenIgnoreAllLine;

public class IGNORE extends WhenIgnoreAllLine {
	public IGNORE(String line) {
		super(line);
	}
}
