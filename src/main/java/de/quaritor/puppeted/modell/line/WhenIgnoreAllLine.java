/*
 * Gives syntax highlighting, syntax checking, completion proposals and hover help for command
 * lines whose second token picks one of the WHENTYPE_ kinds. postScann marks tokens,
 * checkLineSyntax validates the line, getLineProposals builds completion lists and
 * getHoverInfoText adds help text. Each of the first three finds the kind by looking up the
 * WHENTYPE_ constant whose name matches the second token and stores it in fWhenType. The order of
 * the constant values matters. Kinds up to PING accept FROM, and kinds up to CLICKED also accept
 * IN or TYPE.
 */
package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.editor.PuppetEdCompletitionProcessor;
import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.commands.IGNORE;
import de.quaritor.puppeted.modell.line.commands.IGNOREALL;
import de.quaritor.puppeted.modell.line.commands.WHEN;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;

/**
 * Serves as a common base whose behaviour changes per instance through instanceof checks against
 * IGNOREALL, IGNORE and WHEN. Only WHEN needs DO and an action, and IGNOREALL accepts a shorter
 * list of second commands.
 */
public class WhenIgnoreAllLine extends CommandLine {
	/**
	 * Each name must be "WHENTYPE_" plus the second command's text, because the constant is found
	 * by reflection. The values are compared as ranges, so reordering them changes which clauses
	 * are allowed.
	 */
	protected static final byte	WHENTYPE_KEYWORD			= 0;
	protected static final byte	WHENTYPE_MATCH				= 1;
	protected static final byte	WHENTYPE_CHAT				= 2;
	protected static final byte	WHENTYPE_CLICKED			= 3;
	protected static final byte	WHENTYPE_OWNED				= 4;
	protected static final byte	WHENTYPE_PING				= 5;
	protected static final byte	WHENTYPE_APPEAR				= 6;
	protected static final byte	WHENTYPE_DISAPPEAR			= 7;
	protected static final byte	WHENTYPE_TIME				= 8;
	protected static final byte	WHENTYPE_TIMER				= 9;
	protected static final byte	WHENTYPE_NEWROOM			= 10;
	protected static final byte	WHENTYPE_ERROR				= 11;
	protected static final byte	WHENTYPE_KICKED				= 12;
	protected static final byte	WHENTYPE_UNOWNED			= 13;
	/**
	 * The initial kind is larger than every other value. While no second command is recognised,
	 * FROM, IN and TYPE therefore all count as already found.
	 */
	protected static final byte	WHENTYPE_UNDEFINED			= 14;
	
	/**
	 * Lists the values accepted after IN and after TYPE, in both highlighting and checking.
	 */
	protected static final String[]					keywords_TYPE				= new String[] { "CHAT", "TELL", "CTELL", "GTELL", "TOOL" };

	/**
	 * Lists the commands after which completion offers keywords rather than further commands.
	 */
	protected static String[]						extendedCommands			= new String[] { "IN", "TYPE" };
	public static String[]					secondCommandsIgnoreall			= new String[] { "CHAT", "KEYWORD", "MATCH", "APPEAR", "DISAPPEAR", "CLICKED" };
	public static String[]					secondCommands			= new String[] { "CHAT", "KEYWORD", "MATCH", "APPEAR", "DISAPPEAR", "CLICKED", "NEWROOM", "TIME", "TIMER", "OWNED", "UNOWNED", "KICKED", "ERROR", "PING" };
	
	/**
	 * Written again from the second token by postScann, checkLineSyntax and getLineProposals. It
	 * keeps its old value when the second token is not in the list or its constant lookup fails.
	 */
	protected byte							fWhenType					= WHENTYPE_UNDEFINED;

	public WhenIgnoreAllLine(String line) {
		super(line);
	}

	/**
	 * Colours the tokens after the first. It marks the second command, the kind's argument, the
	 * IN/TYPE/FROM clauses in any order, and for WHEN the DO keyword followed by the action name.
	 */
	@Override
	protected void postScann() {
		super.postScann();
		if(hasMoreTokens()) {
			PuppetToken token = nextToken();

			String[] cmdList;
			if(this instanceof IGNOREALL)
				cmdList = secondCommandsIgnoreall;
			else
				cmdList = secondCommands;

			if(isInList(token, cmdList)) {
				setRegToken(token, AbstractLine.TOKEN_COMMAND);
				
				// look up the WHENTYPE_ constant named after the second command
				try {
					// getByte ignores its argument for a static field. Lookup failures are
					// swallowed, so fWhenType stays unchanged.
					Field f = WhenIgnoreAllLine.class.getDeclaredField("WHENTYPE_" + token.getTokenText());
					fWhenType = f.getByte(f);
				}
				catch(NoSuchFieldException e) {
				}
				catch(IllegalAccessException e) {
				}
			}
		}
		
		// Marks the kind's argument for types that take one: KEYWORD, MATCH, APPEAR, DISAPPEAR,
		// TIME and TIMER. For example, in WHEN KEYWORD hello DO x, KEYWORD has value 0, so hello
		// is marked as undefined.
		if(!(this instanceof IGNOREALL) && (fWhenType <= WHENTYPE_MATCH || ( fWhenType >= WHENTYPE_APPEAR && fWhenType <= WHENTYPE_TIMER ))) {
			setNextAs(AbstractLine.TOKEN_UNDEFINED);
		}

		// These flags are preset to true for kinds that may not use a clause. Kinds 6 to 14 cannot
		// use FROM, and kinds 4 to 14 cannot use IN or TYPE.
		boolean foundFrom = fWhenType > WHENTYPE_PING;
		boolean foundExtendet = fWhenType > WHENTYPE_CLICKED;
		
		while(hasMoreTokens()) {
			PuppetToken token = nextToken();
			if(!foundExtendet) {
				// IN ROOM takes one argument. Otherwise IN takes "*" or a type keyword, plus one
				// more argument unless DO or FROM comes next.
				if(token.equals("IN")) {
					foundExtendet = true;
					setRegToken(token, AbstractLine.TOKEN_COMMAND);

					if(hasMoreTokens()) {
						token = nextToken();
						
						if(token.equals("ROOM")) {
							setRegToken(token, AbstractLine.TOKEN_KEYWORD);
							setNextAs(AbstractLine.TOKEN_UNDEFINED);
							continue;
						}

						if(token.equals("*")) {
							setRegToken(token, AbstractLine.TOKEN_UNDEFINED);
						}
						else
							highlightKeywordList(token, keywords_TYPE, true);
						
						if(hasMoreTokens()) {
							PuppetToken ptoken = peekNextToken();
							if(!ptoken.equals("DO") && !ptoken.equals("FROM"))
								setNextAs(AbstractLine.TOKEN_UNDEFINED);
						}
					}
					continue;
				}
				else if(token.equals("TYPE")) {
					foundExtendet = true;
					setRegToken(token, AbstractLine.TOKEN_COMMAND);

					if(hasMoreTokens()) {
						token = nextToken();
						highlightKeywordList(token, keywords_TYPE, true);
					}
					continue;
				}
			}

			if(!foundFrom && token.equals("FROM")) {
				foundFrom = true;
				setRegToken(token, AbstractLine.TOKEN_COMMAND);
				setNextAs(AbstractLine.TOKEN_UNDEFINED);
				continue;
			}
			
			// DO ends the scan. The token after it is marked as an action and handed to the WHEN
			// instance as the action name.
			if(this instanceof WHEN && token.equals("DO")) {
				setRegToken(token, AbstractLine.TOKEN_COMMAND);
				if(hasMoreTokens()) {
					setNextAs(AbstractLine.TOKEN_ACTION);
					( (WHEN) this ).setActionName(aktToken().getTokenText());
				}
				return;
			}
		}
	}

	/**
	 * Validates the second command and the kind's argument, then each optional clause at most
	 * once. Errors are reported through Modell.makeException and makeKeywordException.
	 */
	@Override
	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		assureMoreTokens();
		PuppetToken token = nextToken();

		String[] cmdList;
		if(this instanceof IGNOREALL)
			cmdList = secondCommandsIgnoreall;
		else
			cmdList = secondCommands;

		if(isInList(token, cmdList)) {
			try {
				Field f = WhenIgnoreAllLine.class.getDeclaredField("WHENTYPE_" + token.getTokenText());
				fWhenType = f.getByte(f);
			}
			catch(NoSuchFieldException e) {
			}
			catch(IllegalAccessException e) {
			}
		}
		else
			Modell.makeKeywordException(cmdList, token);
		
		// IGNOREALL lines skip the argument checks. For IGNORE, TIME and TIMER take no argument
		// check, because that step runs only for WHEN.
		if(!(this instanceof IGNOREALL))
			switch(fWhenType) {
				case WHENTYPE_TIME:
				case WHENTYPE_TIMER:
					
					if(this instanceof WHEN) {
						assureMoreTokens();
						token = nextToken();
						checkSyntaxAktToken(false);
						if(token.getTokenLength() == 0)
							Modell.makeException(ErrorMessages.ILLEGAL_ARGUMENT, token.getOffset(), token
									.getLength());
						if(fWhenType == WHENTYPE_TIMER) {
							assureInteger(token);
							checkSyntaxAktToken(false);
						}
						else {
							String time = token.getTokenTextWithoutVars();
							// Accepts an hour from 0 to 23 with optional minutes from 0 to 59. For
							// example, "9", "23:05" and "7:5" pass, while "24:00" fails on the
							// hour.
							if(!time.matches("^(([0-1]?[0-9])|(2[0-3]))(:[0-5]?[0-9])?$"))
								Modell.makeException(ErrorMessages.ILLEGAL_ARGUMENT, token.getOffset(), token
										.getLength());
						}
					}
						break;

				case WHENTYPE_KEYWORD:
				case WHENTYPE_MATCH:
				case WHENTYPE_APPEAR:
				case WHENTYPE_DISAPPEAR:
					checkSyntaxNextToken(false);
					break;
				
				case WHENTYPE_CHAT:
				case WHENTYPE_CLICKED:
				case WHENTYPE_OWNED:
				case WHENTYPE_PING:
				case WHENTYPE_NEWROOM:
				case WHENTYPE_KICKED:
				case WHENTYPE_ERROR:
				case WHENTYPE_UNOWNED:
				default:				
			}
		
		// foundDo starts true for types other than WHEN, so only WHEN lines fail with EXPECTS_ONE
		// "DO" when the tokens run out.
		boolean foundFrom = fWhenType > WHENTYPE_PING;
		boolean foundExtendet = fWhenType > WHENTYPE_CLICKED;
		boolean foundDo = !(this instanceof WHEN);
		
		while(true) {
			if(!hasMoreTokens()) {
				if(!foundDo)
					Modell.makeException(ErrorMessages.EXPECTS_ONE, "DO", 
							firstToken().getTokenOffset(), firstToken().getTokenLength());
				return;
			}
			// Once every clause has been seen, checkLineEnd is run before another token is read.
			if(foundFrom && foundExtendet && foundDo)
				checkLineEnd();
			token = nextToken();

			// The allowed set is rebuilt from the flags on each pass, so a clause disappears once
			// used. For example, in WHEN CHAT FROM a IN CHAT DO b, after FROM only IN, TYPE and DO
			// remain.
			ArrayList allowed = new ArrayList();
			
			if(fWhenType <= WHENTYPE_PING && !foundFrom)
				allowed.add("FROM");
			if(fWhenType <= WHENTYPE_CLICKED && !foundExtendet) {
				allowed.add("IN");
				allowed.add("TYPE");
			}
			if(!foundDo)
				allowed.add("DO");
			
			if(!isInList(token, (String[] ) allowed.toArray(new String[allowed.size()])))
				Modell.makeKeywordException((String[] ) allowed.toArray(new String[allowed.size()])
						, token);
			
			if(!foundExtendet) {
				if(token.equals("IN")) {
					foundExtendet = true;
					assureMoreTokens();
					token = nextToken();

					if(token.equals("ROOM")) {
						checkSyntaxNextToken(false);
						continue;
					}
					if(token.isEmpty(true))
						Modell.makeKeywordException(keywords_TYPE, token);
					if(!token.equals("*")) {
						checkSyntaxAktToken(false);
						checkSyntaxDefinedList(token, keywords_TYPE, true);
					}
					
					if(hasMoreTokens()) {
						PuppetToken ptoken = peekNextToken();
						if(!ptoken.equals("DO") && !ptoken.equals("FROM"))
							checkSyntaxNextToken(false);
					}
					continue;
				}
				else if(token.equals("TYPE")) {
					foundExtendet = true;
					assureMoreTokens();
					token = nextToken();

					if(token.isEmpty(true))
						Modell.makeKeywordException(keywords_TYPE, token);
					
					checkSyntaxAktToken(false);
					checkSyntaxDefinedList(token, keywords_TYPE, true);
					continue;
				}
			}
			
			// The checks above leave DO as the only token that can reach the branch below, so it
			// checks the action token after DO.
			if(fWhenType <= WHENTYPE_PING && !foundFrom && token.equals("FROM")) {
				foundFrom = true;
				assureMoreTokens();
				checkSyntaxNextToken(false);
				continue;
			}
			
			if(!foundDo) {
				foundDo = true;
				if(token.equals("DO")) {
					assureMoreTokens();
					checkSyntaxNextToken(true);
				}
			}
		}
	}

	/**
	 * Token 0 is handled by the superclass. Token 1 gets the second commands, and later tokens get
	 * clause commands or the IN/TYPE keywords that still fit. The method returns null when nothing
	 * applies.
	 */
	@Override
	protected List getLineProposals(int offset, byte blockType, ArrayList proposals, String add, int tokenNo, Modell modell) {
		if(tokenNo == 0)
			return super.getLineProposals(offset, blockType, proposals, add, tokenNo, modell);
		else if(tokenNo == 1) {
			Image img = PuppetEdCompletitionProcessor.IMG_COMMAND;
			ArrayList compare = new ArrayList(Arrays.asList(this instanceof IGNOREALL ? secondCommandsIgnoreall : secondCommands));
			
			
			String className = this instanceof IGNOREALL ? "IGNOREALL" : this instanceof IGNORE ? "IGNORE" : "WHEN";
			
			// find what to add:
			String newViewStr, newReplStr, newStr;
			int replaceOffset;
			int replaceLength;
			boolean checkAdd = add.length() > 0;
			// The typed prefix is replaced. For example, with document offset 100, offset 8 and
			// add "ch", replaceOffset is 106 and replaceLength is 2.
			replaceOffset = getDocumentOffset() + offset - add.length();
			replaceLength = add.length();
			add = add.toUpperCase();

			for(int i = 0; i < compare.size(); i++) {
				// For WHEN and CHAT this gives the info key "Syntax.comand.WHEN_CHAT", the display
				// text "WHEN CHAT" and the inserted text "CHAT".
				newStr = className + "_" + compare.get(i);

				String infostr = "Syntax.comand." + newStr;
				newViewStr = newStr.replace('_', ' ');
				newReplStr = newViewStr.substring(newViewStr.indexOf(' ') + 1);

				if(checkAdd) {
					if(newReplStr.startsWith(add))
						proposals.add(new CompletionProposal(newReplStr, replaceOffset, replaceLength,
								newReplStr.length(), img, newViewStr, null, PuppetCode
										.getInfo(infostr)));
				}
				else
					proposals.add(new CompletionProposal(newReplStr, replaceOffset, replaceLength,
							newReplStr.length(), img, newViewStr, null, PuppetCode.getInfo(infostr)));
			}
		}
		else if(tokenNo > 1) { // during second command

			// The kind is recomputed from the current text. An unknown second command gives no
			// proposals.
			if(isInList(getTokenNo(1), this instanceof IGNOREALL ? secondCommandsIgnoreall : secondCommands)) {

				try {
					Field f = WhenIgnoreAllLine.class.getDeclaredField("WHENTYPE_" + getTokenNo(1).getTokenText());
					fWhenType = f.getByte(f);
				}
				catch(NoSuchFieldException e) {
				}
				catch(IllegalAccessException e) {
				}
			}
			else
				return null;
			
			ArrayList proposalsCommand = new ArrayList();
			ArrayList proposalsKeyword = new ArrayList();

			// On the third token, DO is offered only for NEWROOM and the types above it. From the
			// fourth token on, it is offered for every WHEN type.
			if(this instanceof WHEN && (tokenNo > 2 || fWhenType >= WHENTYPE_NEWROOM)) // when block:
				proposalsCommand.add("DO");

			// The first four kinds fall through to also offer FROM. Kinds from APPEAR upward get
			// no clause commands here.
			if(tokenNo > 2) { // next command valid, if other than block commands
				switch(fWhenType) {
					case WHENTYPE_KEYWORD:
					case WHENTYPE_MATCH:
					case WHENTYPE_CHAT:
					case WHENTYPE_CLICKED:
						proposalsCommand.add("IN");
						proposalsCommand.add("TYPE");
						proposalsKeyword.addAll(Arrays.asList(new String[] { "ROOM", "CHAT", "TELL", "CTELL", "GTELL" }));
						// falls through: FROM is allowed as well
					case WHENTYPE_OWNED:
					case WHENTYPE_PING:
						proposalsCommand.add("FROM");
						break;

					case WHENTYPE_APPEAR:
					case WHENTYPE_DISAPPEAR:
					case WHENTYPE_TIME:
					case WHENTYPE_TIMER:
					case WHENTYPE_NEWROOM:
					case WHENTYPE_ERROR:
					case WHENTYPE_UNOWNED:
					case WHENTYPE_KICKED:
					default:
				}
			}
			
			// which commands are already entered?
			// remove them from the proposal list
			
			int iLookup = 1; // start with third command
			PuppetToken aktToken;
			String aktCommand;
			// Removes clauses already present between token 2 and the cursor. Only tokens
			// registered as commands count, so an argument spelled FROM is ignored. A DO before
			// the cursor removes all clause commands.
			while(++iLookup < tokenNo) {
				aktToken = getTokenNo(iLookup);
				if(proposalsCommand.contains(aktToken.getTokenText()) && 
						TOKEN_COMMAND.equals(regTokens[aktToken.getTokenOffset()])) {
					aktCommand = aktToken.getTokenText();
					if(aktCommand.equals("IN") || aktCommand.equals("TYPE")) {
						proposalsCommand.remove("IN");
						proposalsCommand.remove("TYPE");
					}
					else if(aktCommand.equals("DO")) {
						proposalsCommand.clear();
						continue;
					}
					else if(aktCommand.equals("FROM")) {
						proposalsCommand.remove("FROM");
					}
					continue;
				}
			}
			
			// The token before the cursor decides the list. IN or TYPE leads to keywords. ROOM or
			// any other command leads to nothing. Anything else, such as an argument, leads to
			// commands.
			boolean needCommand = false;
			boolean needKeyword = false;
			
			if(tokenNo == 2)
				needCommand = true;
			else {
				PuppetToken token = getTokenNo(tokenNo - 1);
				if(TOKEN_COMMAND.equals(this.regTokens[token.getTokenOffset()])) {
					if(isInList(token,extendedCommands))
						needKeyword = true;
				}
				else if(TOKEN_KEYWORD.equals(this.regTokens[token.getTokenOffset()])) {
					if(token.equals("ROOM"))
						; // no next
					else
						needCommand = true;
				}
				else
					needCommand = true;
			}

			// replace range for the typed prefix:
			boolean checkAdd = add.length() > 0;
			int replaceOffset = getDocumentOffset() + offset - add.length();
			int replaceLength = add.length();
			add = add.toUpperCase();

			if(needCommand) { // offer commands
				Image img = PuppetEdCompletitionProcessor.IMG_COMMAND;
				String replStr;
				String infoStr;
				
				for(int i = 0; i < proposalsCommand.size(); i++) {
					replStr = (String) proposalsCommand.get(i);
					infoStr = "Syntax.comand."+getTokenNo(0).getTokenText()+"_"+getTokenNo(1).getTokenText();
					if(checkAdd) {
						if(replStr.startsWith(add))
							proposals.add(new CompletionProposal(replStr, replaceOffset, replaceLength, replStr
									.length(), img, replStr, null, PuppetCode.getInfo(infoStr)));
					}
					else
						proposals.add(new CompletionProposal(replStr, replaceOffset, replaceLength, replStr
								.length(), img, replStr, null, PuppetCode.getInfo(infoStr)));
				}
			}
			else if(needKeyword) { // offer keywords

				Image img = PuppetEdCompletitionProcessor.IMG_KEYWORD;
				// The current token is read as a list. ROOM is dropped unless the cursor is still
				// inside the first element, and elements already present are dropped. The first
				// element reaching the cursor supplies the prefix and replace range.
				PuppetToken[] aktStaticTokens = PuppetCode.getListTokens(getTokenNo(tokenNo), true);
				boolean foundOneStatic = false;

				if(aktStaticTokens.length > 0) {
					// ROOM is only offered as the first list element
					if(offset > aktStaticTokens[0].getTokenOffset() + aktStaticTokens[0].getTokenLength())
						proposalsKeyword.remove("ROOM");

					for(int i = -1; ++i < aktStaticTokens.length;) {
						if(offset <= aktStaticTokens[i].offset + aktStaticTokens[i].length
								&& !foundOneStatic) { // list element under the cursor
							// prefix is the part of the element before the cursor
							if(aktStaticTokens[i].getTokenOffset() <= offset)
								add = text.substring(aktStaticTokens[i].getTokenOffset(), offset);
							else
								add = "";
							replaceLength = add.length();
							replaceOffset = getDocumentOffset() + offset - replaceLength;

							foundOneStatic = true;
						}
						else
							proposalsKeyword.remove(aktStaticTokens[i].getTokenText());
					}

					// When the cursor is past every element, keywords are inserted at the cursor
					// without filtering.
					if(!foundOneStatic) { // cursor after last token, add behind token

						add = "";
						checkAdd = false;
						replaceOffset = getDocumentOffset() + offset;
						replaceLength = 0;
					}
				}
				for(int i = 0; i < proposalsKeyword.size(); i++) {
					String replStr = (String) proposalsKeyword.get(i);
					if(checkAdd) {
						if(replStr.startsWith(add))
							proposals.add(new CompletionProposal(replStr, replaceOffset, replaceLength,
									replStr.length(), img, replStr, null, null));
					}
					else
						proposals.add(new CompletionProposal(replStr, replaceOffset, replaceLength,
								replStr.length(), img, replStr, null, null));
				}
			}
			else {
				
				return null;
			}
		}
		return proposals;
	}

	/**
	 * Offers help for the two-word command when the superclass has none and the cursor is on the
	 * first or second token. The offset is converted to a position within the line first.
	 */
	@Override
	public String getHoverInfoText(int offset, Modell modell) {
		String inf = super.getHoverInfoText(offset, modell);
		
		if(inf == null) {
			offset -= getDocumentOffset();
			if(fLangTokens.length > 1 && (fLangTokens[0].includes(offset) || fLangTokens[1].includes(offset)))
				inf = PuppetCode.getInfo("Syntax.comand."+fLangTokens[0].getTokenText()+"_"+fLangTokens[1].getTokenText());
		}	
		 
		return inf;
	}
}
