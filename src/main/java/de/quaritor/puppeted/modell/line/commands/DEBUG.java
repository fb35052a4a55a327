/*
 * Checks a DEBUG line, which takes exactly one keyword, ON or OFF. Scanning highlights that
 * keyword, syntax checking rejects any other word or extra tokens, and completion offers both
 * keywords at the second position.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.CommandLine;
import de.quaritor.puppeted.modell.line.ErrorMessages;
import de.quaritor.puppeted.modell.line.PuppetToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DEBUG extends CommandLine {
	public DEBUG(String line) {
		super(line);
	}

	protected void postScann() {
		super.postScann();
		PuppetToken token = nextToken();
		highlightKeyword(token, new String[] { "ON", "OFF" });
	}
	
	
	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();

		assureMoreTokens();
		PuppetToken on = nextToken();
		
		// Any word other than the two keywords is reported, and the error spans the whole
		// offending token.
		if (!on.equals("ON") && !on.equals("OFF"))
			Modell.makeException(ErrorMessages.EXPECTS_MORE,"ON","OFF",on.getOffset(),on.getLength());
		
		checkLineEnd();
	}

	
	protected List getLineProposals(int offsetInLine, byte modus, ArrayList list,String prefixRohKlein,int tokenNo, Modell modell) {
		// Only the second token (index 1) gets ON/OFF proposals; other positions use the inherited
		// completion.
		if (tokenNo==1)	return getKeywordProposals(Arrays.asList(new String[]{"ON","OFF"}),offsetInLine,list,prefixRohKlein,modell);
		else return super.getLineProposals(offsetInLine, modus, list, prefixRohKlein, tokenNo, modell);
	}
}
