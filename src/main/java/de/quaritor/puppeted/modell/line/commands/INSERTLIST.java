/*
 * Checks a line with a variable followed by an integer and any number of further tokens. Scanning
 * marks all tokens after the variable undefined. Syntax checking requires the integer, gives it
 * the general token check too, then checks each remaining token.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

public class INSERTLIST extends SecondTokenIsVarLine {
	public INSERTLIST(String line) {
		super(line);
	}
	protected void postScann() {
		super.postScann();
		while (hasMoreTokens())
			setNextAs(TOKEN_UNDEFINED);
	}
	
	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();
		
		assureMoreTokens();
		// The token right after the variable must be an integer, and it must be present.
		assureInteger(nextToken());
		
		// The integer token just consumed also gets the general token check before the remaining
		// tokens are checked.
		checkSyntaxAktToken(false);
		
		while (hasMoreTokens())	checkSyntaxNextToken(false);
	}
}
