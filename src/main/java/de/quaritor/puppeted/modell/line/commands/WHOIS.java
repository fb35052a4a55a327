/*
 * Models a WHOIS line that takes exactly one keyword from keywords_WHOIS: scanning highlights it,
 * the syntax check requires it and then the line end, and completion offers the same keywords at
 * token 1. Every WHOIS line provides the variable WHO, whatever its keyword.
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
 * WHOIS
 *
 */
public class WHOIS extends CommandLine {
	
	/**
	 * The allowed keywords, one of which is REGSTARTER. All three steps use this one array.
	 */
	protected final static String[] keywords_WHOIS = {
													"PUPPET",
													"OWNER",
													"STARTER",
													"REGSTARTER"
	};

	public WHOIS(String theLine) {
		super(theLine);
		// Added in the constructor, so WHO is provided even before or without a successful scan.
		this.fProvidedVars.add("WHO");
	}

	protected void postScann() {
		super.postScann();
		this.highlightKeyword(nextToken(), keywords_WHOIS);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		
		this.assureMoreTokens();
		PuppetToken tok = this.nextToken();
		// A token outside the list is passed to Modell.makeKeywordException together with the
		// allowed keywords.
		if (!isInList(tok, keywords_WHOIS)) {
			Modell.makeKeywordException(keywords_WHOIS, tok);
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
		// Position 1 is the keyword slot right after WHOIS. For example, "WHOIS R|" passes the
		// prefix "R" along with all four keywords.
		if (tokenPos == 1) {
			// the keyword
			return this.getKeywordProposals(
							Arrays.asList(keywords_WHOIS), 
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
