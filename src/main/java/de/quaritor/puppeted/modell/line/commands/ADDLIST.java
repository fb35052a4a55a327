/*
 * Checks a command whose second token is a variable, followed by any number of extra tokens. Each
 * extra token is marked undefined while scanning and is syntax-checked in turn.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

public class ADDLIST extends SecondTokenIsVarLine {
	public ADDLIST(String line) {
		super(line);
	}
	protected void postScann() {
		super.postScann();
		while (hasMoreTokens())
			setNextAs(TOKEN_UNDEFINED);
	}
	
	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();
		
		while (hasMoreTokens())	checkSyntaxNextToken(false);
	}
}
