package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.editor.PuppetEdCompletitionProcessor;
import de.quaritor.puppeted.modell.Block;
import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.commands.IF;
import de.quaritor.puppeted.modell.line.commands.WHILE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.Image;

/**
 * This class is used to represent a single line of a puppet source file as a
 * dynamic data structure.
 */
public abstract class AbstractLine {
	public static IToken TOKEN_WHITESPACE = Token.WHITESPACE;
	/**
	 * Until these fields are reassigned, every constant except TOKEN_WHITESPACE refers to the same
	 * Token.UNDEFINED instance. The equals-based type checks in this class therefore cannot tell
	 * those types apart until they are set to distinct tokens.
	 */
	public static IToken TOKEN_COMMAND = Token.UNDEFINED;
	public static IToken TOKEN_STRUCTCOMMAND = Token.UNDEFINED;
	public static IToken TOKEN_OPERATOR = Token.UNDEFINED;
	public static IToken TOKEN_UNDEFINED = Token.UNDEFINED;
	public static IToken TOKEN_KEYWORD = Token.UNDEFINED;
	public static IToken TOKEN_DELIMITER = Token.UNDEFINED;
	public static IToken TOKEN_COMMENT = Token.UNDEFINED;
	public static IToken TOKEN_NOPUPPET = Token.UNDEFINED;
	public static IToken TOKEN_VARIABLE = Token.UNDEFINED;
	public static IToken TOKEN_GLOBALVARIABLE = Token.UNDEFINED;
	public static IToken TOKEN_ACTION = Token.UNDEFINED;
	public static IToken TOKEN_DESCRIPTION = Token.UNDEFINED;

	/**
	 * Per-character markup: regTokens[i] is the type of a run starting at character i, and
	 * regTokensLength[i] is its length. A null type with length 0 means the character starts no
	 * run, and scanners step through the arrays by run length, at least 1.
	 */
	protected IToken[] regTokens;
	protected PuppetToken[] fLangTokens;
	protected int[] regTokensLength;
	protected String text;
	protected String[] puppetTokens;
	protected LinkedList fProvidedVars;
	protected List fUsedVars;
	/**
	 * Index of the current entry in fLangTokens. -1 means nothing has been consumed yet, and
	 * nextToken pre-increments it.
	 */
	private int fAktToken;
	/**
	 * Document offset of character 0 of text. It is used to translate between editor offsets and
	 * indexes into text.
	 */
	private int fOffset;

	/**
	 * Creates a new line with using a given text.
	 * 
	 * @param text
	 *            The text of the new line.
	 */
	public AbstractLine(String text) {
		// postScann runs from this constructor, before any subclass field initializers and
		// constructor body. Values it stores in subclass fields that have initializers are
		// therefore overwritten afterwards. The markup arrays must exist before preScann, and
		// fProvidedVars before postScann.
		this.text = text;
		this.regTokens = new IToken[text.length()];
		this.regTokensLength = new int[text.length()];
		this.fProvidedVars = new LinkedList();
		this.resetTokenCounter();
		this.preScann();
		this.postScann();
	}

	/**
	 * Returns the length of the text of the line.
	 * 
	 * @return The length of the text of the line.
	 */
	public int getLength() {
		return this.text.length();
	}

	/**
	 * Returns the document offset of the line in the source file.
	 * 
	 * @return The document offset of the line in the source file.
	 */
	public int getDocumentOffset() {
		return this.fOffset;
	}

	/**
	 * Sets the document offset for the line in the source file
	 * 
	 * @param offset
	 *            The document offset for the line in the source file.
	 */
	public void setDocumentOffset(int offset) {
		this.fOffset = offset;
	}

	/**
	 * Initializes the runtime instance variables of the concrete line
	 * implementation.
	 */
	protected void preScann() {
		// mark line delimiter (\r and \n) in the text as whitespaces
		int last = this.text.length(), countLineDelimiters = 0;
		// Walks back over trailing CR and LF only; each gets its own one-character whitespace run
		// and is left out of Puppet tokenizing. Example: "MOVE x\r\n" (length 8) gives
		// countLineDelimiters 2, so the main token covers characters 0 to 5.
		while (--last >= 0) {
			char c = this.text.charAt(last);
			if (c != '\r' && c != '\n') {
				break; // end
			}
			this.regTokens[last] = AbstractLine.TOKEN_WHITESPACE;
			this.regTokensLength[last] = 1;
			countLineDelimiters++;
		}
		// scann for Puppet tokens, excluding line delimiters
		PuppetToken mainToken = new PuppetToken(0, this.text.length()
				- countLineDelimiters, PuppetToken.QUOTE_NONE, this.text);
		this.fLangTokens = PuppetCode.getLineTokens(mainToken);
		// look for comment tokens (#)
		PuppetToken lastToken = this.lastToken();
		// lastToken() leaves fAktToken on the last entry, and removeToken below relies on that.
		// Only the last token can be a comment, and string tokens are skipped so a '#' inside
		// quotes is not one.
		if (lastToken != null && !lastToken.isString()) {
			if (this.text.charAt(lastToken.getTokenOffset()) == '#') {
				this.setRegToken(lastToken, AbstractLine.TOKEN_COMMENT);
				// remove the comment token from the token list
				this.removeToken(this.fAktToken);
			}
		}
		// set single String tokens
		this.resetTokenCounter();
		for (int i = 0; i < this.fLangTokens.length; i++) {
			this.setQuoteTokens(this.fLangTokens[i]);
		}
	}

	/**
	 * Removes a token from the main token list. Following tokens ares copied on
	 * the positions before.
	 * 
	 * @param tokenNo
	 *            The number of the token that shall be removed.
	 */
	protected void removeToken(int tokenNo) {
		if (tokenNo < 0 || tokenNo > this.fLangTokens.length) {
			return;
		}
		// Shifts every entry after tokenNo down by one; delete turns on once the removed index has
		// been passed. Example: removing 1 from [a, b, c] gives [a, c].
		PuppetToken[] remainingTokens = new PuppetToken[this.fLangTokens.length - 1];
		boolean delete = false;
		for (int i = 0; i < this.fLangTokens.length; i++) {
			if (i != tokenNo) {
				remainingTokens[i - (delete ? 1 : 0)] = this.fLangTokens[i];
			} else {
				delete = true;
			}
		}
		this.fLangTokens = remainingTokens;
	}

	/**
	 * Scans the line tokens according to the concrete line type.
	 */
	protected abstract void postScann();

	/**
	 * Marks a token text in the token list of the line text.
	 * 
	 * @param token
	 *            The token (subset of the text) that shall be highlighted.
	 * @param tokenType
	 *            The The token type that is to be marked.
	 * @return <code>true</code>, if the token type of that position has
	 *         changed, <code>false</code> otherwise.
	 */
	protected boolean setRegToken(PuppetToken token, IToken tokenType) {
		// TRUE and FALSE become keywords only when the caller asks for the undefined type; any
		// other requested type is kept.
		if (tokenType.equals(AbstractLine.TOKEN_UNDEFINED)
				&& (token.equals("TRUE") || token.equals("FALSE"))) {
			tokenType = AbstractLine.TOKEN_KEYWORD;
		}
		int tokenOffset = token.getTokenOffset();
		if (tokenOffset >= 0 && tokenOffset < this.regTokens.length) {
			// changed reflects only the type, so a new length with the same type reports false.
			// Offsets outside the line are ignored and return false.
			boolean changed = !tokenType.equals(this.regTokens[tokenOffset]);
			this.regTokens[tokenOffset] = tokenType;
			this.regTokensLength[tokenOffset] = token.getTokenLength();
			return changed;
		}
		return false;
	}

	/**
	 * Marks the quote signs (") of a Puppet token as delimiters in the token
	 * list of the line text.
	 * 
	 * @param token
	 *            The Puppet token that shall be marked if it is a String token.
	 */
	protected void setQuoteTokens(PuppetToken token) {
		if (token.isString()) {
			// The opening quote is always marked; the closing quote only when the string is
			// closed, at its last character. Example: a closed string at offset 5 with length 4
			// marks 5 and 8.
			this.regTokens[token.getOffset()] = AbstractLine.TOKEN_DELIMITER;
			this.regTokensLength[token.getOffset()] = 1;
			if (token.isStringClosed()) {
				this.regTokens[token.getOffset() + token.getLength() - 1] = AbstractLine.TOKEN_DELIMITER;
				this.regTokensLength[token.getOffset() + token.getLength() - 1] = 1;
			}
		}
	}

	/**
	 * Checks, whether a given offset is part of a marked token in the token
	 * list of the line text.
	 * 
	 * @param offset
	 *            The offset which containing token is demanded.
	 * @return <code>true</code>, if the offset is part of a token,
	 *         <code>false</code> otherwise.
	 */
	protected boolean isRegisteredToken(int offset) {
		// offset must lie inside the line; there is no range check here.
		if (this.regTokens[offset] != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the token type of a given offset position, according to the token
	 * list of the line text.
	 * 
	 * @param offset
	 *            The position for which the token type is demanded.
	 * @return The token type that is found ar the position of the given offset.
	 */
	public IToken getTokenAt(int offset) {
		if (!this.isRegisteredToken(offset)) {
			if (Character.isWhitespace(this.text.charAt(offset))) {
				return AbstractLine.TOKEN_WHITESPACE;
			} else {
				return AbstractLine.TOKEN_UNDEFINED;
			}
		} else {
			return this.regTokens[offset];
		}
	}

	/**
	 * Returns all tokens of a given token type in the line text as a vector of
	 * PuppetToken instances.
	 * 
	 * @param tokenType
	 *            The token type of which all tokens are to be gathered.
	 * @return All tokens that match to the given token type.
	 */
	public Vector getAllTokensFor(IToken tokenType) {
		Vector foundTokens = new Vector();
		// Steps by run length so each marked run is visited once. getTokenOf expects a document
		// offset, hence the added line offset.
		for (int i = 0; i < this.regTokens.length; i += this.getTokenLengthAt(i)) {
			if (tokenType.equals(this.getTokenAt(i))) {
				foundTokens.add(this
						.getTokenOf(new TextSelection(i
								+ this.getDocumentOffset(), 0)));
			}
		}
		return foundTokens;
	}

	/**
	 * Delivers the Puppet token, for which a given selection is a subset.
	 * 
	 * @param selection
	 *            The selection, for which the containing token is demanded.
	 * @return The token, which includes the selection.
	 */
	public PuppetToken getTokenOf(TextSelection selection) {
		int internalOffset = selection.getOffset() - this.getDocumentOffset();
		if (internalOffset < 0) {
			return null;
		}
		// If a non-whitespace run starts at the cursor, token ends are exclusive so the following
		// token wins. Otherwise they are inclusive, so a cursor just past a token's last character
		// still hits it. Example: a token at 0 with length 4 and the cursor at 4 is matched only
		// when no run starts at 4.
		boolean tokenStartAtOffset = internalOffset < this.text.length()
				&& this.regTokens[internalOffset] != null
				&& !AbstractLine.TOKEN_WHITESPACE
						.equals(this.regTokens[internalOffset]);
		for (int i = 0; i < this.fLangTokens.length; i++) {
			PuppetToken token = this.fLangTokens[i];
			boolean offsetHigherTokenoffset = token.getOffset() <= internalOffset;
			boolean offsetLowerTokenlength;
			if (tokenStartAtOffset) {
				offsetLowerTokenlength = token.getOffset() + token.getLength() > internalOffset;
			} else {
				offsetLowerTokenlength = token.getOffset() + token.getLength() >= internalOffset;
			}
			if (offsetHigherTokenoffset && offsetLowerTokenlength) {
				// A selection that runs past the end of the token yields null.
				if (token.getOffset() + token.getLength() < internalOffset
						+ selection.getLength()) {
					return null;
				}
				PuppetToken selToken = token.getSubtoken(internalOffset);
				if (selToken == null) {
					return null;
				} else {
					if (selection.getLength() > 0) {
						// A non-empty selection must cover the subtoken exactly, or start on the
						// '[' just before it and end on the matching closing bracket.
						if (internalOffset == selToken.getTokenOffset()) {
							if (selection.getLength() == selToken
									.getTokenLength()) {
								return selToken;
							} else {
								return null;
							}
						} else if (selToken.getTokenOffset() - 1 == internalOffset
								&& internalOffset + selection.getLength() - 1 == PuppetCode
										.findClosingBracket(internalOffset,
												this.text)) {
							return selToken;
						} else {
							return null;
						}
					} else {
						// An empty selection returns the subtoken at the caret.
						return selToken;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Delivers the token type of a given Puppet token, according to the token
	 * list of the line text.
	 * 
	 * @param token
	 *            The Puppet token, for which the token type is demanded.
	 * @return The token type that is used to mark up the given Puppet token.
	 */
	public IToken getTokenTypeForToken(PuppetToken token) {
		int offset = token.getTokenOffset(), max = token.getTokenOffset()
				+ token.getTokenLength();
		// Skips leading bracket groups so the type comes from the first character after them. A
		// token made only of bracket groups yields null.
		for (; offset < max; offset = PuppetCode.findClosingBracket(offset,
				this.text) + 1) {
			if (this.text.charAt(offset) != '[') {
				break;
			}
		}
		if (offset < max) {
			return this.regTokens[offset];
		} else {
			return null;
		}
	}

	/**
	 * Retrieves the length of the token in the token list at a given offset
	 * position of the line text.
	 * 
	 * @param offset
	 *            The position for which the token length is demanded.
	 * @return The length of the token at the given offset position.
	 */
	public int getTokenLengthAt(int offset) {
		// Unmarked characters count as runs of 1, so loops stepping by this value always advance.
		if (this.regTokensLength[offset] == 0) {
			return 1; // for every unmarked token: 1
		} else {
			return this.regTokensLength[offset];
		}
	}

	/**
	 * Retrieves the PuppetToken values of the variables that are provided from
	 * the line.
	 * 
	 * @return The List of PuppetToken values of the variables that are provided
	 *         from the line.
	 */
	public List getProvidedVars() {
		return this.fProvidedVars;
	}

	/**
	 * Checks, whether the line provides new variables.
	 * 
	 * @return <code>true</code>, if the line provides variables,
	 *         <code>false</code> otherwise.
	 */
	public boolean providesVars() {
		if (this.fProvidedVars.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Retrieves all tokens in this line that refer to a variable.
	 * 
	 * @return All tokens that refer to a variable.
	 */
	public List getUsedVariables() {
		// Built on first call; scannExpression extends this same list.
		if (this.fUsedVars == null) {
			this.fUsedVars = PuppetCode.getVarTokens(this.text);
		}
		return this.fUsedVars;
	}

	/**
	 * Checks, if local and global variable tokens are highlighted correctly.
	 * This call is supposed to be used to check local and global variables,
	 * that are used in other lines of the block, which the current line is in.
	 * 
	 * @param knownVariables
	 *            A Map that relates available Variable names to a Boolean
	 *            value, that is <code>true</code>, if the variable is global,
	 *            <code>false</code>, if the variable is local.
	 * @return <code>true</code>, if a mark up has changed, <code>false</code>
	 *         otherwise.
	 */
	public boolean updateVars(Map knownVariables) {
		boolean changed = false;
		if (this.getUsedVariables().size() == 0) {
			return false;
		}
		Iterator itU = this.getUsedVariables().iterator();
		while (itU.hasNext()) {
			PuppetToken token = (PuppetToken) itU.next();
			final String toCompare = token.getTokenTextSimpleVars();
			if (knownVariables.containsKey(toCompare)) {
				if (((Boolean) knownVariables.get(toCompare)).booleanValue()) {
					// The call sits left of || so it always runs. With the operands swapped,
					// marking would stop as soon as changed became true.
					changed = this.setTokenAs(token,
							AbstractLine.TOKEN_GLOBALVARIABLE, false)
							|| changed;
				} else {
					changed = this.setTokenAs(token,
							AbstractLine.TOKEN_VARIABLE, false)
							|| changed;
				}
			} else {
				// Unknown names of the form SAVE or PUBLIC followed by [] or digits, such as SAVE3
				// or PUBLIC[], are marked global; other unknown names are marked local. A known
				// name is global when its map value is true.
				if (toCompare.matches("^(SAVE|PUBLIC)(\\[\\]|[0-9]+)$")) {
					changed = this.setTokenAs(token,
							AbstractLine.TOKEN_GLOBALVARIABLE, false)
							|| changed;
				} else {
					changed = this.setTokenAs(token,
							AbstractLine.TOKEN_VARIABLE, false)
							|| changed;
				}

			}
		}
		return changed;
	}

	/**
	 * Marks words from a keyword list in a given Puppet token as keywords in the
	 * token list of the line text.
	 * 
	 * @param token
	 *            The Puppet token to check for keywords.
	 * @param keywords
	 *            A String array with the keywords, that have to be checked for.
	 * @param isVarAllowed
	 *            If <code>true</code>, variables are allowed as list elements,
	 *            else only <code>keywords</code> are accepted.
	 */
	protected void highlightKeywordList(PuppetToken token, String[] keywords,
			boolean isVarAllowed) {
		if (token == null) {
			return;
		}
		PuppetToken[] listtokens = PuppetCode.getListTokens(token, true);
		for (int i = 0; i < listtokens.length; i++) {
			// Keywords are tried in order and the loop stops at the first match. With
			// isVarAllowed, an item is marked undefined for each keyword it fails before that, and
			// a later keyword mark replaces it.
			for (int j = 0; j < keywords.length; j++) {
				if (listtokens[i].equals(keywords[j])) {
					this.setRegToken(listtokens[i],
							AbstractLine.TOKEN_KEYWORD);
					break;
				} else if (isVarAllowed) {
					this.setTokenAs(listtokens[i],
							AbstractLine.TOKEN_UNDEFINED);
				}
			}
		}
	}

	/**
	 * Marks a keyword in a given Puppet token in the token list of the line
	 * text.
	 * 
	 * @param token
	 *            The Puppet token that shall be checked for a keyword.
	 * @param keywords
	 *            The keywords that are acceptable for the Puppet token.
	 */
	protected void highlightKeyword(PuppetToken token, String[] keywords) {
		if (token == null) {
			return;
		}
		if (this.isInList(token, keywords)) {
			this.setRegToken(token, AbstractLine.TOKEN_KEYWORD);
		}
	}

	/**
	 * Checks, whether a Puppet token equals to an entry of a given list.
	 * 
	 * @param token
	 *            The Puppet token to check.
	 * @param list
	 *            The list to scann.
	 * @return <code>true</code>, if a match was found, <code>false</code>
	 *         otherwise.
	 */
	protected boolean isInList(PuppetToken token, String[] list) {
		for (int i = 0; i < list.length; i++) {
			if (token.equals(list[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Highlights the next Puppet Token with a given token type in the token
	 * list of the line text.
	 * 
	 * @param tokenType
	 *            The token type that the token shall have.
	 */
	protected void setNextAs(IToken tokenType) {
		if (!this.hasMoreTokens()) {
			return;
		}
		this.setTokenAs(this.nextToken(), tokenType);
	}

	/**
	 * Highlights a Puppet token with a given token type in the token list of
	 * the line text.
	 * 
	 * @param token
	 *            The Puppet token that shall be marked up.
	 * @param tokenType
	 *            The token type that the token shall have.
	 * @return <code>true</code>, if the token type of one of the symbols of the
	 *         token has changed, <code>false</code> otherwise.
	 */
	protected boolean setTokenAs(PuppetToken token, IToken tokenType) {
		return this.setTokenAs(token, tokenType, true);
	}

	/**
	 * Highlights a Puppet token with a given token type in the token list of
	 * the line text.
	 * 
	 * @param token
	 *            The Puppet token that shall be marked up.
	 * @param tokenType
	 *            The token type that the token shall have.
	 * @param doSubScan
	 *            If <code>true</code>, bracket subtokens are scanned as well.
	 * @return <code>true</code>, if the token type of one of the symbols of the
	 *         token has changed, <code>false</code> otherwise.
	 */
	protected boolean setTokenAs(PuppetToken token, IToken tokenType,
			boolean doSubScan) {
		this.setQuoteTokens(token);
		PuppetToken[] subTokens = PuppetCode.getSplittedToken(token);
		boolean changed = false;
		// Bracket subtokens never receive tokenType; they are scanned for variables and
		// expressions only when doSubScan is true.
		for (int i = 0; i < subTokens.length; i++) {
			if (!subTokens[i].startsWith('[')) {
				changed = this.setRegToken(subTokens[i], tokenType) || changed;
			} else {
				if (doSubScan) {
					this.scannBracketToken(subTokens[i]);
				}
			}
		}
		return changed;
	}

	/**
	 * Scans a bracket token for local variables and expressions.
	 * 
	 * @param token
	 *            The bracket token to be scanned.
	 */
	protected void scannBracketToken(PuppetToken token) {
		if (!token.startsWith('[')) {
			return;
		}
		// A lone '[' has nothing inside to scan. "[=" starts an expression; any other bracket
		// holds variable names, with nested brackets handled by recursion.
		if (token.getTokenLength() <= 1) {
			return;
		}
		if (token.getTokenText().charAt(1) == '=') {
			this
					.scannExpression(this.getTokenWithoutBrackets(token));
		} else {
			PuppetToken[] subTokens = PuppetCode
					.getSplittedToken(this.getTokenWithoutBrackets(token));
			for (int i = 0; i < subTokens.length; i++) {
				if (!subTokens[i].startsWith('[')) {
					this.setRegToken(subTokens[i], AbstractLine.TOKEN_VARIABLE);
				} else {
					this.scannBracketToken(subTokens[i]);
				}
			}
		}
	}

	/**
	 * Scans a Puppet expression token (<code>[=expression]</code>) for local
	 * and global variables and fills the positions into the main token list.
	 * 
	 * @param expressionToken
	 *            The expression token to scann.
	 */
	private void scannExpression(PuppetToken expressionToken) {
		int exStart, offset = exStart = expressionToken.getTokenOffset(), distance, end = offset
				+ expressionToken.getTokenLength();
		if (end > offset) {
			Expression ex = new Expression(this.text.substring(offset, end));
			int exOffset = 0;
			// Copies the expression's runs into this line, shifted by the expression start. The
			// loop advances by the length the Expression reports at each position.
			while (offset < end) {
				distance = ex.getTokenLengthAt(exOffset);
				this.regTokens[offset] = ex.getTokenAt(exOffset);
				this.regTokensLength[offset] = distance;
				offset += distance;
				exOffset += distance;
			}
			Iterator it = ex.getUsedVariables().iterator();
			while (it.hasNext()) {
				PuppetToken token = (PuppetToken) it.next();
				// Expression variable offsets are relative to the substring; adding exStart makes
				// them relative to this line.
				token.offset += exStart;
				this.getUsedVariables().add(token);
			}
		}
	}

	/**
	 * Scans a Puppet expression token (<code>[=expression]</code>) for local
	 * and global variables and fills the positions into the main token list.
	 * 
	 * @param firstToken
	 *            The first token of the expression.
	 * @param lastToken
	 *            The last token of the expression.
	 */
	protected void scannExpression(PuppetToken firstToken, PuppetToken lastToken) {
		int exStart, offset = exStart = firstToken.getOffset(), distance, end = lastToken
				.getOffset()
				+ lastToken.getLength();
		if (end > offset) {
			Expression ex = new Expression(this.text.substring(offset, end));
			int exOffset = 0;
			while (offset < end) {
				distance = ex.getTokenLengthAt(exOffset);
				this.regTokens[offset] = ex.getTokenAt(exOffset);
				this.regTokensLength[offset] = distance;
				offset += distance;
				exOffset += distance;
			}
			Iterator it = ex.getUsedVariables().iterator();
			while (it.hasNext()) {
				PuppetToken token = (PuppetToken) it.next();
				token.offset += exStart;
				this.getUsedVariables().add(token);
			}
		}
	}

	/**
	 * Entirely marks the content of the line as a non puppet code comment.
	 */
	public void setLineNonPuppetCode() {
		// One run from character 0 spans the whole line. This needs non-empty text, since the
		// arrays have one slot per character.
		this.regTokens[0] = AbstractLine.TOKEN_NOPUPPET;
		this.regTokensLength[0] = this.text.length();
	}

	/**
	 * Checks, if the scan process of the line has arrived at the final token.
	 * 
	 * @return <code>true</code>, if the last token has not been scanned yet,
	 *         <code>false</code> otherwise.
	 */
	protected boolean hasMoreTokens() {
		// True while an entry exists after the current one; with fAktToken at -1 this means the
		// line has at least one token.
		if (this.fAktToken + 1 < this.fLangTokens.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the first Puppet token of the line.
	 * 
	 * @return The first Puppet token of the line.
	 */
	protected PuppetToken firstToken() {
		this.resetTokenCounter();
		return this.nextToken();
	}

	/**
	 * Returns the last Puppet token of the line.
	 * 
	 * @return The last Puppet token of the line.
	 */
	protected PuppetToken lastToken() {
		if (this.fLangTokens.length > 0) {
			// Sets the counter one before the last entry so that nextToken lands on it. Example:
			// with 3 tokens it becomes 1 and nextToken returns entry 2; with 1 token it becomes -1
			// and returns entry 0.
			this.fAktToken = this.fLangTokens.length - 2;
			return this.nextToken();
		} else {
			this.resetTokenCounter();
			return null;
		}
	}

	/**
	 * Delivers the next Puppet token of the line.
	 * 
	 * @return The next PuppetToken instance, or <code>null</code>, if the last
	 *         token of the line has been scanned.
	 */
	protected PuppetToken nextToken() {
		return this.hasMoreTokens() ? this.fLangTokens[++this.fAktToken]
				: null;
	}

	/**
	 * Checks, whether the token following the current token has the same
	 * content as the given string.
	 * 
	 * @param string
	 *            The string to check for: <code>true</code>.
	 * @param noString
	 *            Will return <code>false</code>, if the next token is a string
	 *            literal.
	 * @return <code>false</code>, if the last token of the line has been found,
	 *         else <code>false</code> or <code>true</code>.
	 */
	protected boolean nextIs(String string, boolean noString) {
		if (this.hasMoreTokens()) {
			if (noString) {
				// With noString, a string literal never matches, even when its text equals string.
				if (this.fLangTokens[this.fAktToken + 1].isString()) {
					return false;
				}
			}
			return this.fLangTokens[this.fAktToken + 1].equals(string);
		} else {
			return false;
		}
	}

	/**
	 * Returns the actual Puppet token of the line.
	 * 
	 * @return The actual PuppetToken instance, or <code>null</code>, if the
	 *         token counter is currently out of range (0 <= fAktToken < max).
	 */
	protected PuppetToken aktToken() {
		if (this.fAktToken >= 0 && this.fAktToken < this.fLangTokens.length) {
			return this.fLangTokens[this.fAktToken];
		} else {
			return null;
		}
	}

	/**
	 * Checks, whether the actual token has the same content as the given string.
	 * 
	 * @param string
	 *            The string to check for: <code>true</code>.
	 * @return <code>false</code>, if the last token of the line has been found,
	 *         else <code>false</code> or <code>true</code>.
	 */
	protected boolean aktTokenIs(String string) {
		if (this.fAktToken >= 0 && this.fAktToken < this.fLangTokens.length) {
			return this.fLangTokens[this.fAktToken].equals(string);
		} else {
			return false;
		}
	}

	/**
	 * Delivers the next Puppet token of the line without increasing the token
	 * counter.
	 * 
	 * @return The next PuppetToken instance.
	 */
	protected PuppetToken peekNextToken() {
		return this.hasMoreTokens() ? this.fLangTokens[this.fAktToken + 1]
				: null;
	}

	/**
	 * Checks the syntax of the line. Has to be implemented in the sub classes.
	 * 
	 * @throws PuppetSyntaxException
	 *             Contains error code if errors are found.
	 */
	public abstract void checkLineSyntax() throws PuppetSyntaxException;

	/**
	 * Scans the line tokens of the line text for illegal characters and Puppet
	 * token syntax errors.
	 * 
	 * @throws PuppetSyntaxException
	 *             Contains error code if errors are found.
	 */
	protected void checkLineTokenSyntax() throws PuppetSyntaxException {
		int offset = 0;
		while (offset < this.text.length()) {
			// Each checkToken call returns the offset where the next check starts. It must be
			// greater than the given offset for this loop to end.
			offset = PuppetCode.checkToken(offset, this.text);
		}
	}

	/**
	 * Resets the token counter of the line.
	 */
	protected void resetTokenCounter() {
		this.fAktToken = -1;
	}

	// expand the text of a single Puppet token to subtokens and check these as
	// described below:
	// - on brackets: call next function as recursion
	// - else on start of a local variable: needs char match

	/**
	 * Checks the expanded Puppet token text. Therefore the code of the token is
	 * translated into subtokens:
	 *  - On bracket tokens, this call is done as recursion
	 *  - else on start of a local variable, check, if the char is legal
	 * 
	 * @throws PuppetSyntaxException
	 *             Contains error code if errors are found.
	 */
	protected void checkSyntaxAktToken(boolean isName)
			throws PuppetSyntaxException {
		PuppetToken mainToken = this.fLangTokens[this.fAktToken];
		PuppetCode.checkBrackets(mainToken);
		PuppetToken[] subTokens = PuppetCode.getSplittedToken(mainToken);
		for (int i = 0; i < subTokens.length; i++) {
			String tokenText = subTokens[i].getTokenText();
			if (tokenText.startsWith("[=")) {
				Expression ex = new Expression(subTokens[i]
						.getTextWithoutBrackets());
				try {
					ex.checkLineSyntax();
				} catch (final PuppetSyntaxException e) {
					// Expression positions are relative to the text after "[=", so adding 2 plus
					// the subtoken offset maps them back to the line. Example: a subtoken at 10
					// with an error at 3 inside reports 15.
					e.correctPositionOffset(subTokens[i].getTokenOffset() + 2);
					throw e;
				}
			} else if (tokenText.startsWith("[")) {
				this.checkSyntaxVarToken(subTokens[i]);
			} else {
				if (isName) {
					PuppetCode.checkIllegaNameChars(subTokens[i]);
				}
			}
		}
	}

	/**
	 * Scanns the next token as an expression for syntax errors.
	 * 
	 * @throws PuppetSyntaxException
	 *             Contains error code if errors are found.
	 * @see Expression
	 */
	protected void checkSyntaxExpression() throws PuppetSyntaxException {
		// Everything from the next token to the end of the line is checked as one expression.
		// lastToken() leaves the counter on the last entry, so a later checkLineEnd finds no more
		// tokens. IF and WHILE lines pass their simple class name to the check.
		this.assureMoreTokens();
		final int start = this.nextToken().getOffset();
		final int end = this.lastToken().getOffset()
				+ this.lastToken().getLength();
		Expression ex = new Expression(this.text.substring(start, end));
		try {
			if (this instanceof IF || this instanceof WHILE) {
				ex.checkLineSyntax(this.getName());
			} else {
				ex.checkLineSyntax();
			}
		} catch (final PuppetSyntaxException e) {
			// Shifts positions from the substring back to line positions.
			e.correctPositionOffset(start);
			throw e;
		}
	}

	/**
	 * Scanns a list token for syntax errors and for illegal items. Such items
	 * ar :
	 *  - Items that are not in the given <code>definedWords</code> list.
	 *  - Items that are variables, when <code>varsAllowed</code> is false.
	 *  - Items that partially match more than one defined word, but are not
	 * equal to any of the defined keywords.
	 *  - Any item after a word in the list, that is not in the defined list any
	 * more.
	 * 
	 * @param token
	 *            The list token to scann.
	 * @param definedWords
	 *            An array of words that are valid as list entries.
	 * @param varsAllowed
	 *            <code>true</code>, if variables are allowed as list entries,
	 *            else <code>false</code>.
	 * @throws PuppetSyntaxException
	 *             Contains error code if errors are found.
	 */
	protected void checkSyntaxDefinedList(PuppetToken token,
			String[] definedWords, boolean varsAllowed)
			throws PuppetSyntaxException {
		final PuppetToken[] subTokens = PuppetCode.getListTokens(token, true);
		ArrayList arDefinedWords = new ArrayList(definedWords.length);
		for (int i = 0; i < definedWords.length; i++) {
			arDefinedWords.add(definedWords[i]);
		}
		for (int i = 0; i < subTokens.length; i++) {
			// Each defined word is removed once matched, so a word that appears twice in the list
			// is no longer defined the second time. Bracket items are skipped entirely when
			// variables are allowed, including the check for trailing items.
			if (arDefinedWords.remove(subTokens[i].getTokenText())) {
				// defined word found
			} else if (!varsAllowed) {
				Modell
						.makeException(
								ErrorMessages.ILLEGAL_ARGUMENT, subTokens[i].getOffset(), subTokens[i].getLength());
			} else if (subTokens[i].startsWith('[')) {
				continue;
			} else {
				PuppetToken[] splittetToken = PuppetCode.getSplittedToken(subTokens[i]);
				// An item mixing text and variables is matched by its leading text. A prefix of
				// exactly one remaining word consumes that word; a prefix of several is accepted
				// without consuming any; a prefix of none is reported.
				if (splittetToken.length > 1) {
					Iterator it = arDefinedWords.iterator();
					int firstmatch = -1;
					while (it.hasNext()) {
						String word = (String) it.next();
						if (word.startsWith(splittetToken[0].getTokenText())) {
							if (firstmatch == -1) {
								firstmatch = arDefinedWords.indexOf(word);
							} else {
								firstmatch = -2;
							}
						}
					}
					switch (firstmatch) {
					case -2: // continue to next checkLine token
						continue;
					case -1:
						Modell
								.makeException(
										ErrorMessages.ILLEGAL_ARGUMENT, subTokens[i].getOffset(), subTokens[i].getLength());
						continue;
					default:
						arDefinedWords.remove(firstmatch);
					}
				} else {
					Modell
							.makeException(
									ErrorMessages.ILLEGAL_ARGUMENT, subTokens[i].getOffset(), subTokens[i].getLength());
				}
			}
			// Once every defined word has been used, all items after the current one are reported
			// as one range, from the next item to the end of the last. Example: with words A and
			// B, the items "A B C" report C.
			if (arDefinedWords.size() == 0 && i + 1 < subTokens.length) {
				final int offset = subTokens[i + 1].getOffset();
				final int length = subTokens[subTokens.length - 1].getOffset()
						+ subTokens[subTokens.length - 1].getLength() - offset;
				Modell.makeException(ErrorMessages.NO_MORE_ELEMENTS_ALLOWED, offset,
						length);
			}
		}
	}

	/**
	 * Checks the syntax of the next Puppet token.
	 * 
	 * @param isName
	 *            If <code>true</code>, all characters are checked for validity
	 *            in a name, else <code>false</code>.
	 * @throws PuppetSyntaxException
	 *             Contains error code if errors are found.
	 * @see #checkSyntaxAktToken(boolean)
	 */
	protected void checkSyntaxNextToken(boolean isName)
			throws PuppetSyntaxException {
		this.assureMoreTokens();
		this.nextToken();
		this.checkSyntaxAktToken(isName);
	}

	/**
	 * Demands the next token. If this token has a different content than the
	 * given string, an exception is thrown with this argument for the error
	 * message: <code>ErrorMessages.ASSURE</code>
	 * 
	 * @param s
	 *            The strings that ist to compare to the text of the demanded
	 *            token.
	 * @throws PuppetSyntaxException
	 *             is thrown, when the text is different or the last Puppet token
	 *             has already been scanned.
	 * @see Modell#makeException(String, String, int, int)
	 */
	protected void assure(String s) throws PuppetSyntaxException {
		this.assureMoreTokens();
		final PuppetToken token = this.nextToken();
		if (token.equals(s)) {
			return;
		}
		Modell
				.makeException(ErrorMessages.ASSURE, s, token.getTokenOffset(), token.getTokenLength());
	}

	/**
	 * Ensures that more Puppet tokens follow the actual token.
	 * 
	 * @throws PuppetSyntaxException
	 *             is thrown, when the last Puppet token has already been
	 *             scanned.
	 * @see Modell#makeException(String, int, int)
	 */
	protected void assureMoreTokens() throws PuppetSyntaxException {
		// The error points at the last character of the current token, so at least one token must
		// have been consumed; aktToken() is null while fAktToken is -1.
		if (!this.hasMoreTokens()) {
			Modell
					.makeException(
							ErrorMessages.UNEXPECTED_EOL, this.aktToken().getTokenOffset() + this.aktToken().getTokenLength() - 1, 1);
		}
	}

	/**
	 * Scanns, whether the given Puppet token is an integer value.
	 * 
	 * @throws PuppetSyntaxException
	 *             is thrown, when the given Puppet token does not represent a
	 *             value.
	 * @see Modell#makeException(String, int, int)
	 */
	protected void assureInteger(PuppetToken token) throws PuppetSyntaxException {
		// A string literal holding more than one list item is not an integer.
		if (token.isString()) {
			if (PuppetCode.getListTokens(token, false).length > 1) {
				Modell.makeException(ErrorMessages.EXPECTS_INTEGER, token.getOffset(),
						token.getLength());
				return;
			}
		}
		final String cleanText = token.getTokenTextWithoutVars();
		// A non-empty token whose text is made entirely of variables is accepted. Otherwise only
		// digits pass, with no sign: "12" is accepted, "-1" is rejected.
		if (cleanText.length() == 0 && token.getTokenLength() > 0) {
			return;
		}
		if (cleanText.matches("^[0-9]+$")) {
			return;
		}
		Modell.makeException(ErrorMessages.EXPECTS_INTEGER, token.getOffset(),
				token.getLength());
	}

	/**
	 * Checks the syntax of a Puppet variable token.
	 * 
	 * @param varToken
	 *            The token to check.
	 * @throws PuppetSyntaxException
	 *             Contains error code if errors are found.
	 */
	private void checkSyntaxVarToken(PuppetToken varToken)
			throws PuppetSyntaxException {
		PuppetToken[] subTokens = PuppetCode.getSplittedToken(varToken
				.getTokenWithoutBrackets());
		for (int i = 0; i < subTokens.length; i++) {
			String tokenText = subTokens[i].getTokenText();
			if (tokenText.startsWith("[=")) {
				Expression ex = new Expression(subTokens[i]
						.getTextWithoutBrackets());
				try {
					ex.checkLineSyntax();
				} catch (final PuppetSyntaxException e) {
					e.correctPositionOffset(subTokens[i].getTokenOffset() + 2);
					throw e;
				}
			} else if (tokenText.startsWith("[")) {
				this.checkSyntaxVarToken(subTokens[i]);
			} else {
				PuppetCode.checkIllegaNameChars(subTokens[i]);
			}
		}
	}

	/**
	 * Expects the end of the line. If here is more text, an exception with this
	 * message is thrown: <code>ErrorMessages.TEXT_AFTER_EOL</code>
	 * 
	 * @throws PuppetSyntaxException
	 *             is thrown, when there is more text following the line end.
	 * @see Modell#makeException(String, int, int)
	 */
	protected void checkLineEnd() throws PuppetSyntaxException {
		if (this.hasMoreTokens()) {
			// Reports the whole rest of the line, from the next token to the end of the last one.
			final int offset = this.nextToken().getOffset();
			final int length = this.lastToken().getOffset()
					+ this.lastToken().getLength() - offset;
			Modell
					.makeException(
							ErrorMessages.TEXT_AFTER_EOL, offset, length);
		}
	}

	/**
	 * Retrieves the first token of the line.
	 * 
	 * @return The first token of the line.
	 */
	public PuppetToken getCommandToken() {
		return this.fLangTokens.length > 0 ? this.fLangTokens[0] : null;
	}

	/**
	 * Retrieves a Puppet token with a given number of the token list.
	 * 
	 * @return The Puppet token with a given number of the token list.
	 */
	public PuppetToken getTokenNo(int tokenNo) {
		return tokenNo >= 0 && this.fLangTokens.length > tokenNo ? this.fLangTokens[tokenNo]
				: null;
	}

	/**
	 * Checks, if this line is empty.
	 * 
	 * @return <code>true</code>, if this line is empty, else <code>false</code>.
	 */
	public boolean isEmpty() {
		if (this.fLangTokens.length == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks, if this line is a comment.
	 * 
	 * @return <code>true</code>, if this line is a comment, else
	 *         <code>false</code>.
	 */
	public boolean isComment() {
		// A comment-only line also counts as empty, because preScann removes the comment token
		// from fLangTokens. Leading whitespace is ignored here.
		return this.text.trim().startsWith("#");
	}

	/**
	 * Returns the no-bracket token of the Puppet token and highlights it, if it
	 * is a local variable in the token list of the line text.
	 * 
	 * @param token
	 *            The Puppet token of which the contained token is demanded.
	 * @return The token contained within the given Puppet token.
	 * @see PuppetToken#getTokenWithoutBrackets()
	 */
	protected PuppetToken getTokenWithoutBrackets(final PuppetToken token) {
		int offset = token.getTokenOffset();
		int length = token.getTokenLength();
		// Marks '[' as a delimiter and a following '=' as an operator, shrinking the result by one
		// for each. The closing bracket, found relative to the token text, is marked and dropped
		// too. Example: "[=a+b]" at offset 3 with length 6 marks 3, 4 and 8 and returns offset 5,
		// length 3.
		if (this.text.charAt(offset) == '[') {
			this.regTokens[offset] = AbstractLine.TOKEN_DELIMITER;
			this.regTokensLength[offset] = 1;
			offset++;
			length--;
		}
		if (this.text.charAt(offset) == '=') {
			this.regTokens[offset] = AbstractLine.TOKEN_OPERATOR;
			this.regTokensLength[offset] = 1;
			offset++;
			length--;
		}
		final int closingBracketAt = PuppetCode.findClosingBracket(0, token
				.getTokenText());
		// A result of -1 means there is no closing bracket, and the remainder stays in the result.
		if (closingBracketAt > 0) {
			this.regTokens[token.getTokenOffset() + closingBracketAt] = AbstractLine.TOKEN_DELIMITER;
			this.regTokensLength[token.getTokenOffset() + closingBracketAt] = 1;
			length--;
		}
		return new PuppetToken(offset, length, PuppetToken.QUOTE_NONE, this.text);
	}

	/**
	 * Retrieves an IRegion instance for the closing or opening bracket of
	 * another bracket, if the bracket token has the token type
	 * <code>AbstractLine.TOKEN_DELIMITER</code> or
	 * <code>AbstractLine.TOKEN_OPERATOR</code>.
	 * 
	 * @param offset
	 *            The offset of the bracket for that a matching bracket is
	 *            demanded.
	 * @return An IRegion instance for the matching bracket of the bracket at
	 *         the given offset, or <code>null</code>, if there is no other
	 *         bracket matched.
	 */
	public IRegion findMatchingBracket(int offset) {
		if (!(this instanceof CommandLine)) {
			return null;
		}
		int i = 0;
		// Walks the runs so that only an offset where a run begins is accepted. An offset inside a
		// longer run, such as a string, returns null.
		while (i < this.regTokensLength.length && i != offset) {
			i += this.regTokensLength[i] > 0 ? this.regTokensLength[i] : 1;
		}
		if (i != offset) {
			return null;
		}
		char c = this.text.charAt(offset);
		int openBrackets, otherBracketAt;
		switch (c) {
		case ']': // []-Bracket
			if (AbstractLine.TOKEN_DELIMITER.equals(this.regTokens[i])) {
				otherBracketAt = PuppetCode.findOpeningBracket(offset, this.text);
				if (otherBracketAt > -1) {
					// Regions are in document coordinates and include both brackets.
					return new Region(otherBracketAt + this.fOffset, offset - otherBracketAt
							+ 1);
				}
			}
			break;
		case '[': // []-Bracket
			if (AbstractLine.TOKEN_DELIMITER.equals(this.regTokens[i])) {
				otherBracketAt = PuppetCode.findClosingBracket(offset, this.text);
				if (otherBracketAt > -1) {
					return new Region(offset + this.fOffset, otherBracketAt - offset
							+ 1);
				}
			}
			break;
		case '(': // ()-Bracket
			if (AbstractLine.TOKEN_OPERATOR.equals(this.regTokens[i])) {
				// Counts only parentheses marked as operators and skips whole '[...]' groups, so
				// parentheses inside brackets do not count.
				openBrackets = 0;
				while (i < this.regTokensLength.length) {
					if (AbstractLine.TOKEN_OPERATOR.equals(this.regTokens[i])) {
						switch (this.text.charAt(i)) {
						case '(':
							openBrackets++;
							break;
						case ')':
							if (--openBrackets == 0) {
								return new Region(offset + this.fOffset, i
										- offset + 1);
							}
						}
					} else if (this.text.charAt(i) == '['
							&& AbstractLine.TOKEN_DELIMITER
									.equals(this.regTokens[i])) {
						i = PuppetCode.findClosingBracket(i, this.text);
						if (i == -1) {
							break;
						}
					}
					i += this.regTokensLength[i] > 0 ? this.regTokensLength[i]
							: 1;
				}
			}
			break;
		case ')': // ()-Bracket
			if (AbstractLine.TOKEN_OPERATOR.equals(this.regTokens[i])) {
				int j = 0;
				// Finds the opening parenthesis by trying each '(' before offset and checking
				// whether its match ends at offset.
				while (j < this.regTokensLength.length && j < offset) {
					if (this.text.charAt(j) == '(') {
						IRegion test = this.findMatchingBracket(j);
						if (test != null && offset == j + test.getLength() - 1) {
							return new Region(j + this.fOffset, offset - j + 1);
						}
					}
					j += this.regTokensLength[j] > 0 ? this.regTokensLength[j]
							: 1;
				}
			}
			break;
		}
		return null;
	}

	/**
	 * Generates a proposal list for content assist. The list may consist of
	 * keywords from the Puppet language, features or local/global variables,
	 * depending on the actual line content.
	 * 
	 * @param offset
	 *            The offset position of the Puppet editor which the proposal
	 *            list is requested at.
	 * @param blockType
	 *            The type of the block, in which the proposal should be used.
	 * @param modell
	 *            The modell, to which the current line belongs.
	 * @return The list of ICompletionProposal instances generated for this line
	 *         at the given editor cursor offset position.
	 */
	public List getLineProposals(int offset, byte blockType, Modell modell) {
		if (this.fLangTokens.length == 0) {
			// On a line without tokens, a cursor after a '#' gets no proposals.
			if (this.text.indexOf('#') >= offset
					|| this.text.indexOf('#') < 0) {
				// cursor is not behind a comment
			} else {
				return null;
			}
		}
		int tokenNo = 0;
		String prefix = "";
		while (tokenNo < this.fLangTokens.length) {
			// Picks the first token whose end is at or after the cursor, so a cursor just after a
			// token's last character still belongs to that token. prefix is that token's text up
			// to the cursor.
			if (offset <= this.fLangTokens[tokenNo].getTokenOffset()
					+ this.fLangTokens[tokenNo].getTokenLength()) {
				break;
			}
			tokenNo++;
		}
		if (tokenNo < this.fLangTokens.length
				&& this.fLangTokens[tokenNo].getTokenOffset() <= offset) {
			prefix = this.text.substring(this.fLangTokens[tokenNo]
					.getTokenOffset(), offset);
		}
		final PuppetToken token = this.getTokenNo(tokenNo);
		if (token != null) {
			int testOffset = offset, minOffset = token.getTokenOffset();
			// Searches back within the current token for an unclosed '[' delimiter. A ']'
			// delimiter found first means the cursor is after a closed group.
			while (--testOffset >= minOffset) {
				if (this.text.charAt(testOffset) == '['
						&& AbstractLine.TOKEN_DELIMITER
								.equals(this.regTokens[testOffset])) {
					List proposals = new ArrayList();
					// && binds tighter than ||. A cursor right after '[' always gets variables;
					// otherwise only a bracket that does not start with "[=" does.
					if (offset == testOffset + 1
							|| this.text.length() > testOffset + 1
							&& this.text.charAt(testOffset + 1) != '=') {
						prefix = this.text.substring(testOffset + 1, offset);
						Map vars = modell.getKnownVariables(this.fOffset);
						Map infos = modell.getVarInfos();
						ArrayList keys = new ArrayList(vars.keySet());
						Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
						// ']' is appended only when the bracket has no match yet.
						String closingBracket = this
								.findMatchingBracket(testOffset) == null ? "]"
								: "";
						Iterator it = keys.iterator();
						while (it.hasNext()) {
							String viewStr;
							String replaceStr;
							viewStr = replaceStr = (String) it.next();
							Image img = null;
							String info = null;
							// A map value of true means global, and only globals get an info text.
							if (((Boolean) vars.get(viewStr)).booleanValue()) {
								img = PuppetEdCompletitionProcessor.IMG_GLOBVAR;
								info = (String) infos.get(viewStr);
							} else {
								img = PuppetEdCompletitionProcessor.IMG_LOCVAR;
							}
							String s = replaceStr + closingBracket;
							int replaceOffset = this.getDocumentOffset()
									+ offset - prefix.length();
							int replaceLength = prefix.length();
							// The cursor ends after the first '[' in the inserted text, or at its
							// end if there is none.
							int cursorAt = s.indexOf('[') + 1;
							if (cursorAt == 0) {
								cursorAt = s.length();
							}
							if (prefix.length() > 0) {
								if (s.startsWith(prefix)) {
									proposals.add(new CompletionProposal(s,
											replaceOffset, replaceLength,
											cursorAt, img, viewStr, null, info));
								}
							} else {
								proposals.add(new CompletionProposal(s,
										replaceOffset, replaceLength, cursorAt,
										img, viewStr, null, info));
							}
						}
						return proposals;
					} else {
						break;
					}
				} else if (this.text.charAt(testOffset) == ']'
						&& AbstractLine.TOKEN_DELIMITER
								.equals(this.regTokens[testOffset])) {
					break;
				}
			}
			int index = 0;
			int internalOffset = -1;
			Expression ex = null;
			// Of all "[=" groups containing the cursor, the shortest is kept, so the innermost
			// expression answers. An unclosed group runs to the end of the line, and the 2 skips
			// "[=".
			while (index >= 0) {
				index = this.text.indexOf("[=", index);
				if (index >= 0) {
					int closing = PuppetCode
							.findClosingBracket(index, this.text);
					if (closing == -1) {
						closing = this.text.length();
					}
					if (offset > index && offset <= closing) {
						if (ex == null || ex.getLength() > closing - index) {
							ex = new Expression(this.text.substring(index + 2,
									closing));
							ex.setDocumentOffset(this.getDocumentOffset()
									+ index + 2);
							internalOffset = offset - index - 2;
						}
					}
					index++;
				}
			}
			if (ex != null) {
				return ex.getLineProposals(internalOffset, blockType, modell);
			}
		}
		return this.getLineProposals(offset, blockType, new ArrayList(),
				prefix, tokenNo, modell);
	}

	/**
	 * Generates a content assist list for a single line. The list may consist of
	 * keywords from the Puppet language, features or local/global variables,
	 * depending on the actual line content.
	 * 
	 * @param offset
	 *            The offset position in the source document.
	 * @param blockType
	 *            The type of the actual block, in which the line is.
	 * @param proposals
	 *            The ArrayList, to which new proposals shall be added.
	 * @param prefix
	 *            The text before the cursor that proposals have to start with.
	 * @param tokenNo
	 *            The number of the token at the cursor position.
	 * @param modell
	 *            The modell, to which the current line belongs.
	 * @return The list of proposals, or <code>null</code>, if the cursor is
	 *         not at the first token.
	 */
	protected List getLineProposals(int offset, byte blockType,
			ArrayList proposals, String prefix, int tokenNo, Modell modell) {
		// Command proposals apply only to the first token of the line.
		if (tokenNo != 0) {
			return null;
		}
		// prefix is uppercased, but the entries are compared unchanged.
		prefix = prefix.toUpperCase();
		List compare;
		switch (blockType) {
		case Block.NO_PUPPET:
		case Block.TOOL:
		case Block.SWITCH:
			compare = PuppetCode.getProposalTab(blockType);
			break;
		case Block.PUPPET:
			compare = PuppetCode.getProposalTab(blockType);
			// A PUPPET block removes settings already known at this line's offset.
			compare.removeAll(modell.getKnownSetting(this.fOffset));
			break;
		default:
			compare = PuppetCode.getProposalTab(Block.ACTION);
		}
		boolean checkPrefix = prefix.length() > 0;
		final int replaceOffset = this.getDocumentOffset() + offset
				- prefix.length();
		final int replaceLength = prefix.length();
		for (int i = 0; i < compare.size(); i++) {
			String viewStr = (String) compare.get(i);
			Image img;
			String info;
			// A trailing ':' marks a setting, and the info key drops it. The key is built before
			// '_' becomes ' ', so it keeps underscores.
			if (viewStr.endsWith(":")) {
				img = PuppetEdCompletitionProcessor.IMG_SETTING;
				info = "Syntax.setting."
						+ viewStr.substring(0, viewStr.length() - 1);
			} else {
				img = PuppetEdCompletitionProcessor.IMG_COMMAND;
				info = "Syntax.comand." + viewStr;
			}
			viewStr = viewStr.replace('_', ' ');
			String replaceStr = viewStr;
			if (checkPrefix) {
				if (viewStr.startsWith(prefix)) {
					proposals.add(new CompletionProposal(replaceStr,
							replaceOffset, replaceLength, replaceStr.length(),
							img, viewStr, null, PuppetCode.getInfo(info)));
				}
			} else {
				proposals.add(new CompletionProposal(replaceStr, replaceOffset,
						replaceLength, replaceStr.length(), img, viewStr, null,
						PuppetCode.getInfo(info)));
			}
		}
		return proposals;
	}

	/**
	 * Generates a content assist list with keywords. The <code>keywords</code>
	 * parameter is modified during the execution time of the method with
	 * <code>Collections.sort</code>.
	 * 
	 * @param keywords
	 *            The List of keywords from which proposals are to be generated.
	 * @param offset
	 *            The offset position of the document from which the proposals
	 *            are to be generated.
	 * @param proposals
	 *            The List of proposals to which the new keywords are to be
	 *            added.
	 * @param prefix
	 *            The prefix for which the proposals are to be generated
	 * @param modell
	 *            The modell, to which the current line belongs.
	 * @return The List of proposals that are generated by this method call or
	 *         <code>null</code>, if none were created.
	 */
	public List getKeywordProposals(List keywords, int offset,
			ArrayList proposals, String prefix, Modell modell) {
		// Sorts the caller's list in place.
		Collections.sort(keywords);
		boolean checkPrefix = prefix.length() > 0;
		prefix = prefix.toUpperCase();
		final int replaceOffset = this.getDocumentOffset() + offset
				- prefix.length();
		final int replaceLength = prefix.length();
		final Image img = PuppetEdCompletitionProcessor.IMG_KEYWORD;
		for (int i = 0; i < keywords.size(); i++) {
			String replaceStr = (String) keywords.get(i);
			if (checkPrefix) {
				if (replaceStr.startsWith(prefix)) {
					proposals.add(new CompletionProposal(replaceStr,
							replaceOffset, replaceLength, replaceStr.length(),
							img, replaceStr, null, null));
				}
			} else {
				proposals.add(new CompletionProposal(replaceStr, replaceOffset,
						replaceLength, replaceStr.length(), img, replaceStr,
						null, null));

			}
		}
		// Returns null only when proposals as a whole is empty, counting entries the caller added
		// before.
		return proposals.size() > 0 ? proposals : null;
	}

	/**
	 * Creates a proposal list for an expression.
	 * 
	 * @param startTokenNo
	 *            The number of the first token of the expression.
	 * @param offset
	 *            The offset position in the line text.
	 * @param blockType
	 *            The type of the actual block, in which the line is.
	 * @param proposals
	 *            The proposals returned, if the cursor is before the
	 *            expression.
	 * @param prefix
	 *            The text before the cursor.
	 * @param tokenNo
	 *            The number of the token at the cursor position.
	 * @param modell
	 *            The modell, to which the current line belongs.
	 * 
	 * @return The List of proposals that are generated by this method call.
	 */
	protected List getExpressionProposals(int startTokenNo, int offset,
			byte blockType, ArrayList proposals, String prefix, int tokenNo,
			Modell modell) {
		if (tokenNo >= startTokenNo) {
			// The expression starts one character after the end of token startTokenNo-1, so
			// startTokenNo must be at least 1. offset becomes relative to that start, and a start
			// past the end gives an empty expression.
			final int start = this.getTokenNo(startTokenNo - 1).getOffset()
					+ this.getTokenNo(startTokenNo - 1).getLength() + 1;
			final int end = this.lastToken().getOffset()
					+ this.lastToken().getLength();
			offset -= start;
			Expression ex = new Expression(start <= end ? this.text.substring(
					start, end) : "");
			ex.setDocumentOffset(this.getDocumentOffset() + start);
			return ex.getLineProposals(offset, blockType, modell);
		} else {
			return proposals;
		}
	}

	/**
	 * Generates a short info text, if the mouse hovers a function, action or
	 * variable at a given offset position.
	 * 
	 * @param offset
	 *            The offset position in the current editor for which the hover
	 *            text is demanded.
	 * @param modell
	 *            The Modell to which the current line belongs.
	 * @return The info text for the text at a given offset position, or
	 *         <code>null</code>, if there is no info available for the
	 *         corresponding text.
	 */
	public String getHoverInfoText(int offset, Modell modell) {
		offset -= this.getDocumentOffset();
		int i = 0, startOffset = -1;
		// Tracks the start of the most recent marked run and stops at the first run reaching past
		// offset.
		for (; i < this.regTokens.length; i += this.regTokensLength[i] < 1 ? 1
				: this.regTokensLength[i]) {
			if (this.regTokensLength[i] > 0) {
				startOffset = i;
			}
			if (startOffset + this.regTokensLength[i] > offset) {
				break;
			}
		}
		if (startOffset >= 0 && startOffset <= offset
				&& offset < startOffset + this.regTokensLength[startOffset]) {
			IToken tok = this.regTokens[startOffset];
			String tokText = this.text.substring(startOffset, startOffset
					+ this.regTokensLength[startOffset]);
			if (tok != null) {
				if (AbstractLine.TOKEN_STRUCTCOMMAND.equals(tok)) {
					return PuppetCode.getInfo("Syntax.comand." + tokText);
				} else if (AbstractLine.TOKEN_COMMAND.equals(tok)) {
					if (tokText.endsWith(":")) {
						return PuppetCode.getInfo("Syntax.setting."
								+ tokText.substring(0, tokText.length() - 1));
					} else if (startOffset == this.fLangTokens[0].getTokenOffset()) {
						return PuppetCode.getInfo("Syntax.comand." + tokText);
					} else {
						return PuppetCode.getInfo("Syntax.exp." + tokText);
					}
				} else if (AbstractLine.TOKEN_ACTION.equals(tok)) {
					return modell.getActionInfo(tokText);
				} else if (AbstractLine.TOKEN_GLOBALVARIABLE.equals(tok)) {
					// A global variable directly after '[' or '"' is read from the enclosing
					// token, with its brackets removed.
					switch (this.text.charAt(startOffset - 1)) {
					case '[':
					case '"':
						return modell.getVarInfo(PuppetCode.getToken(
								startOffset - 1, this.text)
								.getTokenWithoutBrackets()
								.getTokenTextSimpleVars());
					default:
						return modell.getVarInfo(PuppetCode.getToken(
								startOffset, this.text).getTokenTextSimpleVars());
					}
				}
			}
		}
		// Fallback: looks up the type at the start of the language token that contains offset.
		for (i = 0; i < this.fLangTokens.length; i++) {
			if (this.fLangTokens[i].includes(offset)) {
				String tokenText = this.fLangTokens[i].getTokenText();
				if (AbstractLine.TOKEN_STRUCTCOMMAND
						.equals(this.regTokens[this.fLangTokens[i]
								.getTokenOffset()])) {
					return PuppetCode.getInfo("Syntax.comand." + tokenText);
				} else if (AbstractLine.TOKEN_COMMAND
						.equals(this.regTokens[this.fLangTokens[i]
								.getTokenOffset()])) {
					if (tokenText.endsWith(":")) {
						return PuppetCode.getInfo("Syntax.setting."
								+ tokenText.substring(0, tokenText.length() - 1));
					} else if (i == 0) {
						return PuppetCode.getInfo("Syntax.comand." + tokenText);
					} else {
						return PuppetCode.getInfo("Syntax.exp." + tokenText);
					}
				} else if (AbstractLine.TOKEN_ACTION
						.equals(this.regTokens[this.fLangTokens[i]
								.getTokenOffset()])) {
					return modell.getActionInfo(tokenText);
				} else if (AbstractLine.TOKEN_GLOBALVARIABLE
						.equals(this.regTokens[this.fLangTokens[i]
								.getTokenOffset()])) {
					return modell.getVarInfo(this.fLangTokens[i]
							.getTokenTextSimpleVars());
				}
			}
		}
		return null;
	}

	/**
	 * Returns the text to insert after a line break. That is all characters
	 * (white spaces) before the first Puppet token.
	 * 
	 * @return The text to insert after a line break.
	 */
	public String getIndentationNextLine() {
		PuppetToken token = this.getTokenNo(0);
		// With tokens, everything before the first token is returned. Without tokens, only leading
		// spaces and tabs are, so a trailing CR or LF is never copied.
		if (token != null) {
			return this.text.substring(0, token.getOffset());
		} else {
			String s = "";
			for (int i = 0; i < this.text.length(); i++) {
				final char c = this.text.charAt(i);
				if (c == ' ' || c == '\t') {
					s += c;
				} else {
					break;
				}
			}
			return s;
		}
	}

	/**
	 * Returns the class name, without a leading package info.
	 * 
	 * @return The class name, without a leading package info.
	 */
	public String getName() {
		// Returns the simple class name, e.g. "IF" for class IF; checkSyntaxExpression relies on
		// this.
		String full = this.getClass().getName();
		int lastindex = full.lastIndexOf('.');
		return full.substring(lastindex + 1);
	}
}
