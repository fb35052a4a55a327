/*
 * Checks a line with a variable as second token and exactly one further token, marked undefined
 * while scanning.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

public class FIND extends SecondTokenIsVarLine {
	public FIND(String line) {
		super(line);
	}
	protected void postScann() {
		super.postScann();
		setNextAs(TOKEN_UNDEFINED);
	}
	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();

		// Exactly one argument follows the variable; checkLineEnd then rejects anything more.
		checkSyntaxNextToken(false);
		
		checkLineEnd();
	}
}
