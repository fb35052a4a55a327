/*
 * Command line whose second token is a variable name. Scanning tags that token as a variable, and
 * the syntax check also checks it. The name is reported both as a used variable and as a provided
 * one. Content assist on token 1 lists every variable known at the line, except after LOCAL.
 */
package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.editor.PuppetEdCompletitionProcessor;
import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;

/**
 *
 * Befehl, bei dem die einzige expandierbare Variable des Befehls der <LOKALE_VARIABLE_ODER_DYNAMIC>-Typ ist, d.h. alles andere ist
 * ein Token. Token 1 gibt das Token an, Token 2 ist LOKALE_VARIABLE_ODER_DYNAMIC
 */
public class SecondTokenIsVarLine extends CommandLine {
	public SecondTokenIsVarLine(String text) {
		super(text);
	}

	protected void postScann() {
		super.postScann();
		setNextAs(TOKEN_VARIABLE);
	}

	/**
	 * (Kein Javadoc)
	 * @throws PuppetSyntaxException 
	 * @see de.quaritor.puppeted.modell.line.CommandLine#checkLineSyntax()
	 */
	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		
		checkSyntaxNextToken(true);
	}
	
	/* (Kein Javadoc)
	 * @see de.quaritor.puppeted.modell.line.AbstractLine#getUsedVariables()
	 */
	public List getUsedVariables() {
		// Filled only while fUsedVars is null. The super call is relied on to create the list,
		// since the second language token is appended to it right after.
		if (fUsedVars == null) {
			// Lies die expandierten Werte
			super.getUsedVariables();
			// plus den expandierten Variablennamen aus dem zweiten Token
			
			if (fLangTokens.length > 1) {
				fUsedVars.add(fLangTokens[1]);
			}
		}
		
		return fUsedVars;
	}

	/* (Kein Javadoc)
	 * @see de.quaritor.puppeted.modell.line.AbstractLine#updateKnownVariables(java.util.Map)
	 */
	public void updateKnownVariables(Map knownVariables) {
		PuppetToken varToken=getTokenNo(1);
		if (varToken != null) {
			// Uses the outer-bracket form of the name. A name made only of bracket characters,
			// like "[]" from "[x]", is skipped. Names already known, global or not, are left
			// unchanged, so only new names go into fProvidedVars.
			String varName=varToken.getTokenTextSimpleVars();
	
			if (varName.length()>0 && !varName.matches("^(\\[|\\]|\\\\s)*$") && !knownVariables.containsKey(varName)) {
				knownVariables.put(varName, Boolean.FALSE);
				fProvidedVars.add(varName);
			}
		}
	}
	
	
	protected List getLineProposals(int offset, byte blockType, ArrayList proposals, String prefix, int tokenNo, Modell modell) {
		if (tokenNo != 1 || getCommandToken().equals("LOCAL")) return super.getLineProposals(offset, blockType, proposals, prefix, tokenNo, modell);
		
		Map vars=modell.getKnownVariables(getDocumentOffset());
		Map infos=modell.getVarInfos();
		ArrayList keys=new ArrayList(vars.keySet());
		
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);

		for (Iterator i=keys.iterator(); i.hasNext();) 
		{
			String s = (String) i.next();
			Image img=null;
			String info=null;
			// Map values must be Booleans: TRUE gets the global image and its info text, FALSE the
			// local image.
			if (((Boolean) vars.get(s)).booleanValue()) {
				img = PuppetEdCompletitionProcessor.IMG_GLOBVAR;
				// Eine globale Variable!
				info=(String) infos.get(s);				
			} else {
				img = PuppetEdCompletitionProcessor.IMG_LOCVAR;
			}
			// Replaces the typed prefix: line at 100, offset 8 and prefix "fo" give replaceOffset
			// 106, length 2. The cursor lands after the first '[', such as 4 for "arr[i]", or at
			// the end.
			int replaceOffset=getDocumentOffset()+offset-prefix.length();
			int replaceLength=prefix.length();
			int cursorAt=s.indexOf('[')+1;
			if (cursorAt==0) cursorAt=s.length();
			
			// Filtering is case-sensitive although sorting is not; an empty prefix proposes every
			// variable.
			if (prefix.length()>0) {
				if (s.startsWith(prefix)) 
					proposals.add(new CompletionProposal(s,
							replaceOffset,
							replaceLength,
							cursorAt, img, s, null, info));					
			} else {
				proposals.add(new CompletionProposal(s,
						replaceOffset,
						replaceLength,
						cursorAt, img, s, null, info));									
			}
		}
		
		return proposals;
	}
}
