/*
 * Checks an END line: it lowers the block level and accepts no argument after the command word.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

public class END extends StructCommandLine implements IPuppetChangesBlocklevel {
	public END(String line) {
		super(line);
	}

	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_DECREASE;
	}
	/**
	 * As in BEGIN and ELSE, only the command token is consumed and the line must then end.
	 */
	public void checkLineSyntax() throws PuppetSyntaxException	{
		firstToken();
		checkLineEnd();
	}
}
