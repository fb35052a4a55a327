/*
 * An IGNOREALL line that inherits all behaviour from WhenIgnoreAllLine.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.WhenIgnoreAllLine;

public class IGNOREALL extends WhenIgnoreAllLine {
	public IGNOREALL(String line) {
		super(line);
	}

}
