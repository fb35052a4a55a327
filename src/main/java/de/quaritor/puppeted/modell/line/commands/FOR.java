/*
 * Checks a loop header of the form FOR variable IN value. Scanning marks the loop variable and the
 * "IN" keyword, and records the variable as provided. updateKnownVariables registers it again in
 * the caller's map. Syntax checking follows the same three-token order, and completion offers "IN"
 * at the third position. The block level changes for one line, and the next line is indented one
 * tab deeper.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.editor.PuppetEdCompletitionProcessor;
import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;

public class FOR extends StructCommandLine implements IPuppetChangesBlocklevel {
	public FOR(String p_line) {
		super(p_line);
	}
	protected void postScann() {
		super.postScann();
		setNextAs(TOKEN_VARIABLE);
		
		if (hasMoreTokens()) {
			PuppetToken token = nextToken();
			// The third token is tagged as a command only if its text is "IN"; otherwise it keeps
			// its scanned class, and checkLineSyntax reports it through assure.
			if (token.equals("IN")) setRegToken(token,TOKEN_COMMAND);
		}
		
		setNextAs(TOKEN_UNDEFINED);
		
		// Index 1 is the loop variable. Its raw text is recorded here, while updateKnownVariables
		// adds the simplified form.
		if (fLangTokens.length>1) fProvidedVars.add(fLangTokens[1].getTokenText());
	}

	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();

		checkSyntaxNextToken(true);
		assure("IN");
		checkSyntaxNextToken(false);
		
		checkLineEnd();
	}
	
	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_ONELINE;
	}
	
	/**
	 * Puts the loop variable into knownVariables with value FALSE whether or not it was already
	 * there. It skips empty names and names made only of "[", "]" or a backslash followed by s.
	 */
	public void updateKnownVariables(Map knownVariables) {
		PuppetToken varToken = getTokenNo(1);
		if(varToken != null) {
			String v = varToken.getTokenTextSimpleVars();
			
			if (v.length() > 0 && !v.matches("^(\\[|\\]|\\\\s)*$")) {
				// Schleifenvariable neu als bekannt eintragen
				if (knownVariables.containsKey(v)) knownVariables.remove(v);
				knownVariables.put(v, Boolean.FALSE);
				fProvidedVars.add(v);
			}
		}
	}
	protected List getLineProposals(int offsetInLine, byte modus, ArrayList list,String prefixRohKlein,int tokenNo, Modell modell)	{
		if (tokenNo==2) {
			boolean isPrefix=prefixRohKlein.length()>0;
			// The proposal replaces the typed prefix. For example, document offset 100, cursor 9
			// and prefix "I" give insert offset 108 and length 1.
			int offset = getDocumentOffset()+offsetInLine-prefixRohKlein.length();
			int lenInsert = prefixRohKlein.length();
			Image img = PuppetEdCompletitionProcessor.IMG_COMMAND;
			String word = "IN";
			String info = "Syntax.comand.FOR";

			// With a prefix, "IN" is offered only if it starts with that prefix; with no prefix it
			// is always offered.
			if (isPrefix) {
				if (word.startsWith(prefixRohKlein))
					list.add(new CompletionProposal(word,offset,lenInsert,word.length(),img,word,null,PuppetCode.getInfo(info)));
			} else 	
				list.add(new CompletionProposal(word,offset,lenInsert,word.length(),img,word,null,PuppetCode.getInfo(info)));
			
			return list;
		} else return super.getLineProposals(offsetInLine,modus,list,prefixRohKlein,tokenNo,modell); 
	}

	public String getIndentationNextLine() {
		PuppetToken token = getTokenNo(0);
		return text.substring(0,token.getOffset()) + '\t';
	}

}
