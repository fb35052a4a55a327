/*
 * Models a WHEREIS line that takes exactly one keyword from keywords_WHEREIS: scanning highlights
 * it, the syntax check requires it and then the line end, and completion offers the same keywords
 * at token 1. Because one array feeds all three steps, adding a keyword there extends
 * highlighting, checking and proposals together.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.CommandLine;
import de.quaritor.puppeted.modell.line.PuppetToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WHEREIS
 *
 */
public class WHEREIS extends CommandLine {
	
	/**
	 * The allowed keywords, in the order handed to highlighting, exceptions and proposals.
	 */
	protected final static String[] keywords_WHEREIS = {
														"PUPPET",
														"OWNER",
														"STARTER"
	};

	public WHEREIS(String theLine) {
		super(theLine);
	}

	protected void postScann() {
		super.postScann();
		this.highlightKeyword(nextToken(), keywords_WHEREIS);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		
		this.assureMoreTokens();
		PuppetToken tok = this.nextToken();
		// A token outside the list is passed to Modell.makeKeywordException together with the
		// allowed keywords.
		if (!isInList(tok, keywords_WHEREIS)) {
			Modell.makeKeywordException(keywords_WHEREIS, tok);
		}
		checkLineEnd();
	}

	/**
	 * first token: propose keywords
	 */
	@SuppressWarnings("unchecked")
	protected List getLineProposals(
			int documentOffset,
			byte blockLevel,
			ArrayList alreadyProposed,
			String proposePrefix,
			int tokenPos,
			Modell programm) 
	{
		// Position 1 is the keyword slot right after WHEREIS. For example, "WHEREIS P|" passes the
		// prefix "P" along with all three keywords.
		if (tokenPos == 1) {
			// the keyword
			return this.getKeywordProposals(
							Arrays.asList(keywords_WHEREIS), 
							documentOffset, 
							alreadyProposed, 
							proposePrefix, 
							programm);
		} 
		
		return super.getLineProposals(
							documentOffset, 
							blockLevel, 
							alreadyProposed, 
							proposePrefix, 
							tokenPos, 
							programm);
	}

}
