/*
 * Opens a block: it raises the block level, accepts no argument after the command word, and
 * indents the next line one tab deeper than BEGIN.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

public class BEGIN extends StructCommandLine implements IPuppetChangesBlocklevel {
	public BEGIN(String line) {
		super(line);
	}

	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_INCREASE;
	}

	/**
	 * This skips the superclass check and only consumes the command token before checkLineEnd, so
	 * nothing may follow BEGIN.
	 */
	public void checkLineSyntax() throws PuppetSyntaxException	{
		firstToken();
		checkLineEnd();
	}

	public String getIndentationNextLine() {
		PuppetToken token = getTokenNo(0);
		return text.substring(0,token.getOffset()) + '\t';
	}
}
