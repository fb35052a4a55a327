/*
 * A command line with no arguments that provides the room variables ROOM, NAME, OWNER, GAME and
 * ACTIVE.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

public class GETROOMINFO extends SingleCommandLine {
	public GETROOMINFO(String line) {
		super(line);
		fProvidedVars.add("ROOM");
		fProvidedVars.add("NAME");
		fProvidedVars.add("OWNER");
		fProvidedVars.add("GAME");
		fProvidedVars.add("ACTIVE");
	}
}
