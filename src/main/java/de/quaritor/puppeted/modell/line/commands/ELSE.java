/*
 * Checks an ELSE line, which takes no argument. It changes the block level for one line only, and
 * the following line is indented one tab deeper than ELSE.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

public class ELSE extends StructCommandLine implements IPuppetChangesBlocklevel {
	public ELSE(String line) {
		super(line);
	}

	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_ONELINE;
	}

	/**
	 * The superclass check is bypassed; consuming the command token and requiring line end is the
	 * whole check.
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
