/*
 * Base line for a recognised command: after scanning, the first token is tagged as the command,
 * and the syntax check runs the shared token check.
 */
package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.modell.PuppetSyntaxException;

import java.util.Iterator;
import java.util.Map;

public class CommandLine extends AbstractLine {

	public CommandLine(String text) {
		super(text);
	}
	
	protected void postScann() {
		setRegToken(firstToken(), TOKEN_COMMAND);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		checkLineTokenSyntax();
		
		firstToken();
	}

	/* (Kein Javadoc)
	 * @see de.quaritor.puppeted.modell.line.AbstractLine#updateKnownVariables(java.util.Map)
	 */
	public void updateKnownVariables(Map knownVariables) {
		for (Iterator i=fProvidedVars.iterator(); i.hasNext();) {
			Object var=i.next();

			if (knownVariables.containsKey(var)) {
				knownVariables.remove(var);
			}
			// Every provided name ends up mapped to FALSE, replacing any earlier value such as
			// TRUE.
			knownVariables.put(var, Boolean.FALSE);
		}
	}
}
