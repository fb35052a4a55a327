/*
 * Checks a GETINFO line, which takes exactly one argument and provides a fixed set of variables.
 * The variables cover the name, city, language, puppet state, rank, sex and several roles with
 * their ranks. The list is filled in the constructor, so it does not depend on the argument.
 * Scanning marks the argument undefined, and syntax checking accepts that one token and then
 * requires the line to end.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.CommandLine;

public class GETINFO extends CommandLine {
	public GETINFO(String line) {
		super(line);

		fProvidedVars.add("NAME");
		fProvidedVars.add("ORGNAME");
		fProvidedVars.add("CITY");
		fProvidedVars.add("CITYNR");
		fProvidedVars.add("LANGUAGE");
		fProvidedVars.add("PUPPET");
		fProvidedVars.add("PLAYING");
		fProvidedVars.add("PEEKING");
		fProvidedVars.add("TITEL");
		fProvidedVars.add("RANK");
		fProvidedVars.add("SEX");
		fProvidedVars.add("TUTOR");
		fProvidedVars.add("REPORTER");
		fProvidedVars.add("MEDIATOR");
		fProvidedVars.add("TUTORRANK");
		fProvidedVars.add("REPORTERRANK");
		fProvidedVars.add("MEDIATORRANK");
		fProvidedVars.add("AMT");
		fProvidedVars.add("GILDENAMT");
	}
	protected void postScann() {
		super.postScann();
		setNextAs(TOKEN_UNDEFINED);
	}
	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();
		// The argument is required, since it is checked without testing hasMoreTokens first,
		// unlike HARAKIRI.
		checkSyntaxNextToken(false);
		checkLineEnd();
	}
}
