package de.quaritor.puppeted.modell;

import de.quaritor.puppeted.modell.line.AbstractLine;
import de.quaritor.puppeted.modell.line.ErrorMessages;
import de.quaritor.puppeted.modell.line.Line;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.WhenIgnoreAllLine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public final class PuppetCode {
	private static ResourceBundle fInfos = null; 

	/**
	 * List with first Keyword for each line (uppercase only).
	 * 
	 * This Lists sorted!.
	 */
	private static List tabNO_PUPPET;
	private static List tabPUPPET;
	private static List tabACTION;
	private static List tabSWITCH;
	private static List tabTOOL;
	
	/**
	 * Returns proposal keywords for the block types NO_PUPPET, PUPPET, ACTION, TOOL and SWITCH.
	 * Each list is built once and the cached instance is returned, so changes made by callers
	 * persist. TOOL is always empty, and any other state gets a new empty list.
	 */
	public static List getProposalTab(byte state) {
		switch (state) {
		case Block.NO_PUPPET:
			if (tabNO_PUPPET == null) {
				tabNO_PUPPET = new ArrayList();
				tabNO_PUPPET.add("PUPPET");
				Collections.sort(tabNO_PUPPET);
			}
			return tabNO_PUPPET;
		case Block.PUPPET:
			if (tabPUPPET == null) { 
				// Copied into an ArrayList because Arrays.asList is fixed-size and add would
				// throw.
				tabPUPPET = new ArrayList(Arrays.asList(settingTab));
				tabPUPPET.add("ACTION");
				tabPUPPET.add("PUPPETEND");
				Collections.sort(tabPUPPET);
			}
			return tabPUPPET;
		case Block.ACTION:
			if (tabACTION == null) { 
				// getCommandTab builds a new list, so these removals leave commandTab and the
				// other tabs untouched. Unlike SWITCH, ACTION also drops CASE and CASEALL.
				tabACTION = getCommandTab();
				tabACTION.remove("PUPPET");
				tabACTION.remove("PUPPETEND");
				tabACTION.remove("ACTION");
				tabACTION.remove("TOOL");
				tabACTION.remove("CASE");
				tabACTION.remove("CASEALL");
				Collections.sort(tabACTION);
			}
			return tabACTION;
		case Block.TOOL:
			if (tabTOOL == null) { 
				tabTOOL = new ArrayList();
				Collections.sort(tabTOOL);
			}
			return tabTOOL;
		case Block.SWITCH:
			if (tabSWITCH == null) {
				tabSWITCH = getCommandTab();
				tabSWITCH.remove("PUPPET");
				tabSWITCH.remove("PUPPETEND");
				tabSWITCH.remove("ACTION");
				tabSWITCH.remove("TOOL");
				Collections.sort(tabSWITCH);
			}
			return tabSWITCH;
		default:
			return new ArrayList();
		}
	}
	
	/**
	 * Adds "WHEN_" and "IGNORE_" for each entry of secondCommands, and "IGNOREALL_" for each entry
	 * of secondCommandsIgnoreall, to commandTab's entries. The result is a new, mutable, unsorted
	 * list.
	 */
	private static List getCommandTab() {
		ArrayList knownCommands = new ArrayList(Arrays.asList(commandTab));
		for (int i = 0; i < WhenIgnoreAllLine.secondCommands.length; i++) {
			knownCommands.add("WHEN_" + WhenIgnoreAllLine.secondCommands[i]);
			knownCommands.add("IGNORE_" + WhenIgnoreAllLine.secondCommands[i]);
		}
		for (int i = 0; i < WhenIgnoreAllLine.secondCommandsIgnoreall.length; i++) 
			knownCommands.add("IGNOREALL_" + WhenIgnoreAllLine.secondCommandsIgnoreall[i]);
		return knownCommands;
	}
	
	public static final String commandTab[] = new String[] {
		"ACTION", "ADDLIST", "BEGIN", "CASE", "CASEALL", "DEBUG", "DO", "ELSE",
		"END", "EVAL", "EVENTDUMP", "FIND", "FINDLIST", "FOR", "GETBOERSENINFO", "GETDATE", 
		"GETINFO", "GETROOMINFO", "GETWHO", "HARAKIRI", "IF", "INSERTLIST", 
		"LOCAL", "MASTERRESET", "PUPPET", "PUPPETEND", "QUEUEDUMP", "REMOVEELEMENT", "REMOVELIST", 
		"REPLACE", "REPLACELIST", "RETURN", "REVERTLIST", "SAVEDATA", "SAVEPUBLIC", "SET", "SETELEMENT", 
		"SHUFFLELIST", "SLEEP", "SORTLIST", "SUBLIST", "SUBSTR", "SWITCH", "UNSET", "VARDUMP", 
		"WHEREIS", "WHILE", "WHOIS", ">>", "--"
	};
	public static final String settingTab[] = new String[] {
		"LOGIN:", "LOGOUT:", "APPEAR:", "DISAPPEAR:", "INFO:", "OVERFLOW:", 
		"OWN:", "NEWOWNER:", "CITYCHAT:", "CASESENSITIV:", "NATION:", "ZEROINTVARS:",
		"TWINDOW:", "SAVE:", "DEBUG:",
	};
	
	/**
	 * Returns the Puppet Code Part inside the Document. If a 
	 * line matches <tt>^(\s*)PUPPET($|\s.*)</tt> this line will
	 * be the start of the code part. If a line matches 
	 * <tt>^\s*PUPPETEND($|\s.*$)</tt> this line will be the end of 
	 * the code part. 
	 * @param doc Document where the finding will be performed.
	 * @return position of found text region, <tt>Position(0, 0)</tt> 
	 *         if no region could be found
	 */
	public static Position getCodePosition(IDocument doc) {
		int codestart =-1;
		int codeend = -1;
		int numlines = doc.getNumberOfLines();
		try {
			for (int line = 0; line < numlines; line++) {
				IRegion regCurLine = doc.getLineInformation(line);
				String curline = doc.get(regCurLine.getOffset(), regCurLine.getLength());
				// PUPPETEND is searched only on lines after the start line. The start pattern
				// needs the end of the line or whitespace after PUPPET, so "PUPPETEND" never
				// starts a region. The start offset is the line start, including leading
				// whitespace.
				if (codestart == -1) {
					if (curline.matches("^(\\s*)PUPPET($|\\s.*)")) {
						codestart = regCurLine.getOffset();
					}
				} else if (codeend == -1) {
					if (curline.matches("^\\s*PUPPETEND($|\\s.*$)")) {
						int index = curline.indexOf("PUPPETEND");
						// codeend points just past the keyword: "  PUPPETEND" starting at offset
						// 100 gives 100 + 2 + 9 = 111.
						codeend = regCurLine.getOffset() + index + 9; // "PUPPETEND".length == 9 
						break;
					}
				}
			}
		} catch (BadLocationException e1) {
			// On BadLocationException the scan stops and whatever was found so far is used.
			e1.printStackTrace();
		}
		if (codestart != -1) {
			// Without PUPPETEND the region runs to the end of the document.
			if (codestart >= 0 && codeend == -1) {
				// PUPPETEND fehlt
				return new Position(codestart, doc.getLength() - codestart);
			} else {
				return new Position(codestart, codeend - codestart);
			}
		}
		return new Position(0, 0);
	}
	
	/**
	 * gibt eine Line zurück, die
	 * es in der Lage ist diese Line zu Parsen.
	 */
	public static AbstractLine getLine(String text) {
		// The class name comes from the first token. An all-uppercase token selects
		// commands.<token>, so "SET" loads de.quaritor.puppeted.modell.line.commands.SET. The class
		// needs a public String constructor; if it is missing or fails, a plain Line is used.
		String basicClass = "de.quaritor.puppeted.modell.line.";
		String extendetClass = "";
		if (text.trim().length() > 0) {
			int pos = 0;
			while (pos < text.length() && Character.isWhitespace( text.charAt( pos ) ) ) {
				pos++;
			}
			String firstToken = getTokenText( pos, text );
			char firstChar = text.charAt( pos ); 
			// ">>" and "--" form the first token only when followed by whitespace or the end of
			// the line. Otherwise getToken's shorter token stays, so "--x" starts with "-".
			if (firstChar == '>' || firstChar == '-') {
				if (text.length() > pos + 1 && text.charAt( pos + 1 ) == firstChar) {
					if (text.length() > pos + 2 ) {
						if (Character.isWhitespace( text.charAt( pos + 2 ) )) {
							firstToken = text.substring( pos, pos + 2 );
						}
					} else {
						firstToken = text.substring( pos, pos + 2 );
					}
				}
			}
			

			// The command check runs first. canBeCommand rejects ':', so settings such as "LOGIN:"
			// reach the second branch.
			if (canBeCommand(firstToken)) {
				extendetClass = "commands.".concat(firstToken);
			} else if (firstToken.endsWith(":")) {
				extendetClass = "Setting";
			} else if (firstToken.equals("--") || firstToken.equals(">>")) {
				extendetClass = "StringLine";				
			} else {
				extendetClass = "Line";
			}
		} else {
			extendetClass = "Line";
		}

		AbstractLine ausgabe = null;	
		try {
			Class cl = Class.forName(basicClass.concat(extendetClass));
			Constructor con = cl.getConstructor(new Class[] {String.class});
			ausgabe = (AbstractLine)con.newInstance(new Object[] {text});
		} catch (ClassNotFoundException e) {
			// no special line class, a plain Line is used
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 

		if (ausgabe == null) {
			ausgabe = new Line(text);
		}
		return ausgabe;
	}	
	
	/**
	 * offset must lie inside source, because getToken returns null otherwise. An empty token gives
	 * "".
	 */
	public static String getTokenText( int offset, String source ) {
		PuppetToken aktToken = getToken( offset, source );
		return aktToken.getTokenLength() > 0 ? source.substring(aktToken.getTokenOffset(), aktToken.getTokenOffset() + aktToken.getTokenLength()) : "";
	} 
	
	/**
	 * returns tokens for the text of a line. Additional offset of <i>mainToken</i>
	 * will be added to the offset of returned tokens.
	 * Hint: Method searches not for vars.
	 * @see PuppetCode#getSplittedToken(PuppetToken)
	 * @param mainToken - contains <i>text</i> and <i>offset</i>
	 * @return found tokens
	 */
	public static PuppetToken[] getLineTokens(PuppetToken mainToken) {
		List ausgabe = new ArrayList();
		PuppetToken token = null;
		int offsetMain = mainToken.getTokenOffset();
		String text = mainToken.getTokenText();
		char ch;
		// Advances by each token's length, so a whitespace run is consumed as one token and
		// dropped. Kept tokens are shifted by the main token's offset. Empty text gives an empty
		// array.
		for (int i = 0; i < text.length(); i = i + token.getLength()) {
			token = getToken(i, text);
			ch = text.charAt(i);
			if (Character.isWhitespace(ch)) {
				// ignore
			} else {
				token.setOffset(offsetMain + i);
				ausgabe.add(token);
			}
		}
		return (PuppetToken[]) ausgabe.toArray(new PuppetToken[ausgabe.size()]);
	}
	
	/**
	 * Gibt die Positionen der Varableninhalte aus dem übergebenen Text zurück.
	 * Diese Positionen enthalten keine Klammern ([]).
	 * @param text Text in dem gesucht werden soll.
	 * @return <tt>List</tt> mit <tt>PuppetToken</tt>s 
	 */
	public static List getVarTokens(String text) {
		List ausgabe = new LinkedList();
		PuppetToken token;
		for (int i = 0; i < text.length(); i++) {
			// A '[' directly followed by '=' does not start a variable. Every '[' at any depth
			// yields its own token, so "[a[b]]" gives "a[b]" and "b". An unclosed one runs to the
			// end of the text, and "[]" gives nothing.
			if (text.charAt(i) == '[' && i + 1 < text.length() && text.charAt(i+1) != '=') {
				int end = findClosingBracket(i, text);
				if (end == -1) {
					token = new PuppetToken(i + 1, text.length() - i - 1, PuppetToken.QUOTE_NONE, text);
					ausgabe.add(token);
				} else {
					if (i + 1 <= end - 1) {
						token = new PuppetToken(i + 1, end - i - 1, PuppetToken.QUOTE_NONE, text);
						ausgabe.add(token);
					}
				}
			}
		}
		return ausgabe;
	}

	/**
	 * returns tokens for the text of a token. Additional offset of <i>mainToken</i>
	 * will be added to the offset of returned tokens.
	 * Now brackets will be searched.
	 * @see PuppetCode#getLineTokens(PuppetToken)
	 * @param mainToken - contains <i>text</i> and <i>offset</i>
	 * @return found tokens
	 */
	public static PuppetToken[] getSplittedToken(PuppetToken mainToken) {
		List ausgabe = new ArrayList();
		PuppetToken token = null;
		int currentOffset = 0;
		int offsetToken = 0;
		int offsetMain = mainToken.getTokenOffset();
		int length = mainToken.getTokenLength();
		String text = mainToken.getTokenText();
		char ch;
		int brack = 0;
		
		// Splits into plain and bracketed parts at depth 0, so "a[b]c" gives "a", "[b]" and "c",
		// and the bracketed part keeps its brackets. An unmatched ']' closes the current part and
		// is included in it, so "a]b" gives "a]" and "b".
		while (currentOffset < length) {
			ch = text.charAt(currentOffset);
			switch (ch) {
			case '\\':
				// A backslash escapes only a backslash or a bracket. Before any other character,
				// or at the end, the index steps back so that character is read normally.
				if (++currentOffset < length) {
					ch = text.charAt(currentOffset);
					if (!(ch == '\\' || ch == '[' || ch == ']')) --currentOffset;
					break;
				}
				--currentOffset;
				break;				
			case '[':
				if (brack == 0) {
					if (currentOffset > offsetToken) {
						token = new PuppetToken(offsetToken, currentOffset - offsetToken, PuppetToken.QUOTE_NONE, text);
						token.setOffset(offsetMain + offsetToken);
						ausgabe.add(token);
						offsetToken = currentOffset;
					}
				}
				brack++;
				break;
			case ']':
				if (brack > 0) {
					brack--;
				}
				if (brack == 0) {
					if (currentOffset > offsetToken) {
						token = new PuppetToken(offsetToken, currentOffset - offsetToken + 1, PuppetToken.QUOTE_NONE, text);
						token.setOffset(offsetMain + offsetToken);
						ausgabe.add(token);
						offsetToken = currentOffset + 1;
					}
				}
			}
			currentOffset++;
		}
		if (currentOffset > offsetToken) {
			token = new PuppetToken(offsetToken, currentOffset - offsetToken, PuppetToken.QUOTE_NONE, text);
			token.setOffset(offsetMain + offsetToken);
			ausgabe.add(token);
			offsetToken = currentOffset;
		}
		return (PuppetToken[]) ausgabe.toArray(new PuppetToken[ausgabe.size()]);
	}

	/**
	 * checked if all brackets of the token is closed
	 * @param mainToken - contains <i>text</i> and <i>offset</i>
	 */
	public static void checkBrackets(PuppetToken mainToken) throws PuppetSyntaxException {
		int offsetMain = mainToken.getTokenOffset();
		int length = mainToken.getTokenLength();
		String text = mainToken.getTokenText();
		char ch;
		int allBracketedPosition = -1;
		
		int noCloseBrackets = 0; 
		int currentOffset = 0;
		while (currentOffset < length) {
			ch = text.charAt(currentOffset);
			switch (ch) {
			case '[':
				// gefundene Öffnende Klammern
				noCloseBrackets++;
				// Remembers the outermost '[' of the open group and is reset when the depth
				// returns to 0. A missing ']' is therefore reported at the first '[' of the last
				// unclosed group, e.g. index 4 in "a[b][c".
				if (allBracketedPosition == -1) {
					allBracketedPosition = currentOffset;
				}
				break;
			case ']':
				// gefundene Schließende Klammern
				if (noCloseBrackets > 0) {
					--noCloseBrackets;
					if (noCloseBrackets == 0) {
						allBracketedPosition = -1;
					}					
				} else {
					// Offsets reported here are shifted by the main token's offset.
					Modell.makeException(ErrorMessages.NO_OPENING_BRACKET, offsetMain + currentOffset, 1);
				}
				break;
			case '\\':
				if (++currentOffset < length) {
					ch = text.charAt(currentOffset);
					if (!(ch == '\\' || ch == '[' || ch == ']')) --currentOffset;
				}
			}
			currentOffset++;
		}
		
		if (noCloseBrackets > 0) {
			Modell.makeException(ErrorMessages.NO_CLOSING_BRACKET, offsetMain + allBracketedPosition, 1);
		}
	}

	/**
	 * Reports escaped brackets in a name as illegal characters.
	 * @param token
	 */
	public static void checkIllegaNameChars(PuppetToken token) throws PuppetSyntaxException {
		String text = token.getTokenText();
		char ch;
		for (int i = 0; i < text.length(); i++) {
			// A doubled backslash is skipped as a pair, so only a backslash-escaped bracket is
			// reported, with length 2 covering backslash and bracket.
			if (text.charAt(i) == '\\' && i + 1 < text.length()) {
				ch = text.charAt(i + 1);
				if (ch == '\\') i++;
				if (ch == '[' || ch == ']')
					Modell.makeException(ErrorMessages.ILLEGAL_CHAR, token.getTokenOffset() + i, 2);
			}
		}		
	}
	
	/**
	 * Reports any bracket in a name as illegal character.
	 * @param token
	 */
	public static void checkIllegaNameCharsNonVarLine(PuppetToken token) throws PuppetSyntaxException {
		String text = token.getTokenText();
		char ch;
		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			// Unlike checkIllegaNameChars, this reports every bracket, escaped or not, with length
			// 1.
			if (ch == '[' || ch == ']')
				Modell.makeException(ErrorMessages.ILLEGAL_CHAR, token.getTokenOffset() + i, 1);
		}		
	}
	
	
	/**
	 * get Token for a <i>text</i> of a line. <i>offset</i> is the Position where to 
	 * search for Token.
	 * If <i>offset</i> < 0 or <i>offset</i> >= <i>text.length()</i>
	 * <i>null</i> will be returned.
	 * @param offset
	 * @param text Text of the wished Token.
	 * @return <tt>PuppetToken</tt> belonging text.
	 */
	public static PuppetToken getToken(int offset, String text) {
		return getToken(offset, text, false);
	}
	
	/**
	 * get Token for a <i>text</i> of a line. <i>offset</i> is the Position where to 
	 * search for Token.
	 * If <i>offset</i> < 0 or <i>offset</i> >= <i>text.length()</i>
	 * <i>null</i> will be returned.
	 * @param offset
	 * @param text Text of the wished Token.
	 * @param endAtQuotation If this is <tt>true</tt> tokens will end before a quotation
	 *        or an unmatched closing bracket at level 0.
	 * @return <tt>PuppetToken</tt> belonging text.
	 */
	public static PuppetToken getToken(int offset, String text, boolean endAtQuotation) {
		// Out-of-range offsets yield null. Token type 2 is a closed string, 1 an unterminated
		// string and 0 everything else.
		if (offset >= 0 && offset < text.length()) {
			int startOffset = offset;
			int brack = 0;
			switch (text.charAt(offset)) {
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				for (; offset < text.length(); offset++) {
					if (!Character.isWhitespace(text.charAt(offset))) return new PuppetToken(startOffset, offset - startOffset, PuppetToken.QUOTE_NONE, text);
				}
				return new PuppetToken(startOffset, offset - startOffset, PuppetToken.QUOTE_NONE, text);
			case '+':
			case '-':
			case '*':
			case '/':
			case ')':
			case '(':
			case '%':
			case '^':
				return new PuppetToken(startOffset, 1, PuppetToken.QUOTE_NONE, text);
			case '=':
			case '>':
			case '<':
			case '!':
				if ((offset + 1) < text.length() && text.charAt( offset + 1 ) == '=') {
					return new PuppetToken(startOffset, 2, PuppetToken.QUOTE_NONE, text);
				}
				return new PuppetToken(startOffset, 1, PuppetToken.QUOTE_NONE, text);
			case '\"':
				offset++;
				while (offset < text.length()) {
					if (text.charAt(offset) == '\"'){
						// Two quotes in a row stand for one literal quote and do not end the
						// string, so "a""b" is one token of length 6.
						if ((offset+1)<text.length() && text.charAt(offset+1) == '\"') {
							offset +=2;
							continue;
						} else {
							return new PuppetToken(startOffset, offset - startOffset + 1, PuppetToken.QUOTE_BOTH, text);
						}
					}
					offset++;
				}
				return new PuppetToken(startOffset, offset - startOffset, PuppetToken.QUOTE_FRONT, text);
			case '#':
				// comment
				return new PuppetToken(startOffset, text.length() - startOffset, PuppetToken.QUOTE_NONE, text);
			default:
				// alles was nicht irgendeinen gesonderten Wert aufweiset wird ...
				for (; offset < text.length(); offset++) {
					switch (text.charAt(offset)) {
					case '[':
						brack++;
						break; 
					case ']':
						if (brack > 0) {
							brack--;
						} else {
							// With endAtQuotation an unmatched ']' ends the word before it, so
							// "a]" yields "a".
							if (endAtQuotation) {
								return new PuppetToken(startOffset, offset - startOffset, PuppetToken.QUOTE_NONE, text);
							}
						}
						break;
					case ' ':
					case '+':
					case '-':
					case '*':
					case '/':
					case '(':
					case ')':
					case '%':
					case '^':
					case '=':
					case '<':
					case '>':
					case '!':
					case '\r':
					case '\n':
					case '\t':
						if (brack == 0) {
							return new PuppetToken(startOffset, offset - startOffset, PuppetToken.QUOTE_NONE, text);
						}
						break;
					case '\"':
						// With endAtQuotation a word stops before a single quote at depth 0. A
						// doubled quote, or a quote as the last character, stays in the word.
						if (endAtQuotation && brack == 0 && (offset + 1 < text.length() && text.charAt(offset + 1) != '\"')) {
							return new PuppetToken(startOffset, offset - startOffset, PuppetToken.QUOTE_NONE, text);
						}
						// a quotation inside a token is counted like an opening bracket
						brack++;
					}
				}
				return new PuppetToken(startOffset, offset - startOffset, PuppetToken.QUOTE_NONE, text);
			}
		}
		return null;
	}
	
	/**
	 * check for syntaxerrors and returns the next offset after this token.
	 * @param offset Ofset where to search.
	 * @param text Text where to search.
	 * @return offset of next token. 
	 */
	public static int checkToken(int offset, String text) throws PuppetSyntaxException {
		// Mirrors getToken but returns the offset after the token, or text.length() when out of
		// range. Offsets given to makeException are relative to text and are not shifted. Quotes
		// inside a word are not special here.
		if (offset >= 0 && offset < text.length()) {
			int startOffset = offset;
			int brack = 0;
			switch (text.charAt(offset)) {
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				for (; offset < text.length(); offset++) {
					if (!Character.isWhitespace(text.charAt(offset))) return offset;
				}
				return offset;
			case '+':
			case '-':
			case '*':
			case '/':
			case ')':
			case '(':
			case '%':
			case '^':
				return ++offset;
			case '=':
			case '>':
			case '<':
			case '!':
				if ((offset + 1) < text.length() && text.charAt( offset + 1 ) == '=') {
					return offset + 2;
				}
				return ++offset;
			case '\"':
				offset++;
				while (offset < text.length()) {
					if (text.charAt(offset) == '\"'){
						if ((offset+1)<text.length() && text.charAt(offset+1) == '\"') {
							offset +=2;
							continue;
						} else {
							// A closing quote must be followed by whitespace, ']' or the end of
							// the text. Doubled quotes were already skipped before this check.
							if ((offset+1)<text.length() && !Character.isWhitespace(text.charAt(offset+1)) && text.charAt(offset+1) != ']') {
								Modell.makeException(ErrorMessages.NO_WHITESPACE_AFTER_CLOSING_QUOTE, offset + 1, 1);
							}
							return offset + 1;
						}
					}
					offset++;
				}
				Modell.makeException(ErrorMessages.NO_CLOSING_QUOTE, startOffset, 1);
			case '#':
				// comment
				return text.length();
			
			default:
				// alles was nicht irgendeinen gesonderten Wert aufweiset wird ...
				int allBracketedPosition = -1; // offset of the first opening bracket in current var name 
				for (; offset < text.length(); offset++) {
					switch (text.charAt(offset)) {
					case '[':
						brack++;
						if (allBracketedPosition == -1) {
							allBracketedPosition = offset;
						}
						break; 
					case ']':
						if (brack > 0) {
							brack--;
							if (brack == 0) {
								allBracketedPosition = -1;
							}
						} else {
							Modell.makeException(ErrorMessages.NO_OPENING_BRACKET, offset, 1);
						}
						break;
					case ' ':
					case '+':
					case '-':
					case '*':
					case '/':
					case '(':
					case ')':
					case '%':
					case '^':
					case '=':
					case '<':
					case '>':
					case '!':
					case '\r':
					case '\n':
					case '\t':
						if (brack == 0) {
							return offset;
						}
						break;
					}
				}
				if (brack > 0) {
					Modell.makeException(ErrorMessages.NO_CLOSING_BRACKET, allBracketedPosition, 1);
				}
				return offset;
			}
		}
		return text.length();
	}
	
	/**
	 * Returns first closing bracket for the opening bracket at <tt>offset</tt> in <tt>text</tt>.
	 * @param offset Position of opening bracket
	 * @param text Text to search in
	 * @return Position of closing bracket
	 */
	public static int findClosingBracket(int offset, String text) {
		// Returns -1 unless offset is at '[' and a matching ']' follows. Escaped brackets are
		// skipped: for the characters '[', 'a', backslash, ']', 'b', ']' the match is index 5.
		if (offset >= text.length()) return -1;
		if (text.charAt(offset) != '[') return -1;
		char ch;
		int maxpos = text.length();
		int bracketDepth = 0;
		while (offset < maxpos) {
			ch = text.charAt(offset); 
			if (ch == '[') {
				bracketDepth++; 
			} else if (ch == '\\') {
				if (++offset < maxpos) {
					ch = text.charAt(offset);
					if (!(ch == '\\' || ch == '[' || ch == ']')) --offset;
				}
			} else if (ch == ']') {
				if (--bracketDepth == 0) {
					return offset;
				}				
			}
			offset++;
		}
		return -1;
	}

	/**
	 * Returns first opening bracket for the closing bracket at <tt>offset</tt> in <tt>text</tt>.
	 * @param offset Position of closing bracket
	 * @param text Text to search in
	 * @return Position of opening bracket
	 */
	public static int findOpeningBracket(int offset, String text) {
		if (text.charAt(offset) != ']') return -1;
		char ch;
		boolean escape = false;
		int bd = 0;
		// Scans backwards from the closing bracket at offset, which must lie inside text. That
		// bracket raises the depth to 1, and the matching unescaped '[' brings it back to 0.
		// Returns -1 when no match exists before index 0.
		while (offset >= 0) {
			ch = text.charAt(offset); 
			if (ch == '[') {
				int bracketAt = offset;
				// A bracket counts as escaped only after an odd run of backslashes: after two
				// backslashes it is a real bracket, after three an escaped one. offset moves onto
				// the run, so those backslashes are not examined again.
				while (offset > 0 && text.charAt(offset-1) == '\\') {
					escape = !escape; 
					offset--;
				}
				if (!escape) {
					bd--;
				}
				if (bd == 0) {
					return bracketAt;
				}
			} else if (ch == ']') {
				while (offset > 0 && text.charAt(offset-1) == '\\') {
					escape = !escape;
					offset--;
				}
				if (!escape) {
					bd++;
				}
			}
			escape = false; 
			offset--;
		}
		return -1;
	}
	
	/**
	 * returns Tokens for the list in <i>source</i> and the additional 
	 * <i>offset</i>.
	 * 
	 * @param list Token with the list content.
	 * @param trim If <tt>true</tt> then first and last Token are trimmed.
	 * @return found Tokens or <tt>PuppetToken[0]</tt>.
	 */
	public static PuppetToken[] getListTokens(PuppetToken list, boolean trim) {
		// entweder nur [], dann 0 tokens
		// dann [aaa, bbb, cc_] beginnt bei 0 mit allen tokens
		// dann [aaa ], wäre das letzte Token entweder SIMPLE aaa
		//              oder ´SIMPE´ aaa und ´EMPTY´
		// => list.length == 0
		if (list.getTokenLength() == 0) return new PuppetToken[0];
		
		List ausgabe = new ArrayList();
		char ch;
		int brack = 0;
		int offsetToken = 0;
		int offsetMain = list.getTokenOffset();
		int currentOffset = 0;
		int length = list.getTokenLength();
		String text = list.getTokenText();

		
		PuppetToken token;
		boolean cont = true;
		// Splits on blanks and tabs at depth 0 only. A run of blanks produces no empty tokens, so
		// "a  b" gives "a" at 0 and "b" at 3. With trim false, a leading blank adds an empty token
		// at 0.
		while (currentOffset < length) {
			ch = text.charAt(currentOffset);
			switch (ch) {
			case '\t':
			case ' ':
				if (currentOffset == 0 && !trim) {
					token = new PuppetToken(offsetToken, 0, PuppetToken.QUOTE_NONE, text);	
					token.setOffset(offsetMain + offsetToken);
					ausgabe.add(token);
				}
				offsetToken = ++currentOffset;
				continue;
			}
			cont = true;
			while (currentOffset < length) {
				ch = text.charAt(currentOffset);
				switch (ch) {
				case '\\':
					// a backslash skips a following backslash or bracket; any other character is read
					if (++currentOffset < length) {
						ch = text.charAt(currentOffset);
						if (!(ch == '\\' || ch == '[' || ch == ']')) currentOffset--;
					}					
					break;
				case '[':
					brack++;
					break;
				case ']':
					if (brack > 0) {
						brack--;
					}
					break;
				case '\t':
				case ' ':
					if (brack == 0) {
						token = new PuppetToken(offsetToken, currentOffset - offsetToken, PuppetToken.QUOTE_NONE, text);
						token.setOffset(offsetMain + offsetToken);
						ausgabe.add(token);
						cont = false;
					}
					break;
				}
				if (!cont) break;
				currentOffset++;
			}
			if (!cont) offsetToken = ++currentOffset;
		}
		if (offsetToken < currentOffset) {
			// Escape skipping can push currentOffset past the end of the text, hence the clamp.
			token = new PuppetToken(offsetToken, Math.min(currentOffset, text.length()) - offsetToken, PuppetToken.QUOTE_NONE, text);
			token.setOffset(offsetMain + offsetToken);
			ausgabe.add(token);
		} 
		
		// With trim false, trailing whitespace adds an empty token at the list's end. length is
		// above 0 here because of the early return, so charAt(length - 1) is in range.
		if (Character.isWhitespace(text.charAt(length - 1)) && !trim) {
			token = new PuppetToken(length, 0, PuppetToken.QUOTE_NONE, text);
			token.setOffset(offsetMain + length);
			ausgabe.add(token);
		} 
		return (PuppetToken[]) ausgabe.toArray(new PuppetToken[ausgabe.size()]);
	}
	
	/**
	 * Only uppercase ASCII letters match, so "WHEN_" names, ">>", "--" and settings never map to a
	 * command class.
	 */
	public static boolean canBeCommand( String s) {
		// Schade, aber hier wird zu \w auch {underline}
		return s.matches("^[A-Z]+$");
	}

	/**
	 * gibt eine Info zu einem Text zurück.
	 * 
	 * @param s Schlüssel nach dem im Bundle gesucht wird
	 * @return der gesuchte String wenn ein Eintrag gefunden wird, sonst <tt>null</tt>
	 */
	public static String getInfo(String s) {
		// The bundle "infos" is loaded on first use. getBundle's MissingResourceException is
		// outside the try and reaches the caller. An empty entry counts as missing.
		if (fInfos == null) {
			fInfos = ResourceBundle.getBundle("infos");
		}
		String i;
		try {
			i = fInfos.getString(s);
			return (i.length() > 0) ? i : null;
		} catch (NullPointerException e) {
		} catch (MissingResourceException e) {
		} catch (ClassCastException e) {
		}
		
		return null;
	}
	
}
