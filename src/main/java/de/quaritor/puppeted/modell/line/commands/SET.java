/*
 * Models a SET line: the first token after the command is marked as a global variable and the
 * second as undefined, both are checked, and then the line end is checked. The variable's name
 * enters the known-variables map as TRUE and replaces any earlier entry.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.CommandLine;
import de.quaritor.puppeted.modell.line.PuppetToken;

import java.util.Map;

/**
 * SET
 *
 */
public class SET extends CommandLine {
	public SET(String theLine) {
		super(theLine);
	}

	protected void postScann() {
		super.postScann();
		this.setNextAs(TOKEN_GLOBALVARIABLE);
		this.setNextAs(TOKEN_UNDEFINED);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		
		// true is passed only for the variable token, false for the value.
		this.checkSyntaxNextToken(true);
		this.checkSyntaxNextToken(false);
		checkLineEnd();
	}

	public void updateKnownVariables(Map knownVariables) {
		PuppetToken tok = getTokenNo(1);
		if (tok != null) {
			String t = tok.getTokenTextSimpleVars();
			// Empty names and names matching the pattern, such as "[]", leave the map unchanged.
			if ((t.length() > 0) && (!t.matches("^(\\[|\\]|\\\\s)*$"))) {
				if (knownVariables.containsKey(t)) {
					knownVariables.remove(t);
				}
				knownVariables.put(t, Boolean.TRUE);
			}
		}
	}

}
