/*
 * Parses and checks one expression line by recursive descent over the tokens AbstractLine
 * provides. The precedence runs OR, AND, NOT, comparison, unary string commands, + and -, * / %,
 * ^, then prefix operators, brackets and operands. Two parallel rule sets walk the same token
 * cursor. The get methods only tag each token as command, operator, variable or undefined, while
 * the check methods build exToken spans carrying an inferred result type and report type
 * mismatches through Modell.makeException. getLineProposals reruns the tagging pass, uses the
 * token in front of the cursor as context and turns it into sorted completion proposals.
 */
package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.editor.PuppetEdCompletitionProcessor;
import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.PuppetSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;

/**
 * Keeps no fields of its own; the keyword tables below drive both the grammar rules and the
 * completion proposals.
 */
public class Expression extends AbstractLine	{
	/**
	 * Comparison operators; getCMP tags them as operators, and checkCMP requires non-string
	 * operands only for the four ordering ones.
	 */
	private static final String[] EP_CMP = {"==", "!=", "<", "<=", ">", ">="};
	/**
	 * Prefix commands giving a truth value; NOT may be chained, and an operand right after EXISTS
	 * is tagged as a variable.
	 */
	private static final String[] EP_UNARY_BOOL = {"NOT", "EXISTS", "ISINTEGER", "ISFLOAT", "ISEMPTY"};
	/**
	 * Prefix string commands, which nest by recursion, as in UPPERCASE FIRSTOF x.
	 */
	private static final String[] EP_UNARY_STR = {"FIRSTCHAROF", "LASTCHAROF", "WITHOUTFIRSTCHAR", "WITHOUTLASTCHAR", "UPPERCASE", "LOWERCASE",
							"FIRSTOF", "LASTOF", "WITHOUTFIRST", "WITHOUTLAST", "LENGTH", "LISTLENGTH", "ISUSER"};
	/**
	 * Prefix operators binding tightest; + and - are tagged as operators and the word forms as
	 * commands, and the two signs are never offered as completions.
	 */
	private static final String[] EP_UNARY_OP = {"INTEGER", "FLOAT", "BOOLEAN", "SQRT", "+", "-"};
	/**
	 * Infix commands taking the same single slot as a comparison; ELEMENTOF and CHAROF yield a
	 * number, the rest a truth value.
	 */
	private static final String[] EP_BINARY_STR = {"IN", "CHAROF", "INLIST", "ELEMENTOF", "MATCHES", "STARTSWITH", "ENDSWITH"};

	/**
	 * Result types kept in exToken.fType: E_VARIABLE passes the boolean, integer and numeric
	 * tests, E_COMPUTATION the integer and numeric ones, E_NUM only the numeric one.
	 */
	public static final byte E_STRING = 0;
	public static final byte E_BOOL = 1;
	public static final byte E_VARIABLE = 2;
	public static final byte E_COMPUTATION = 3;
	public static final byte E_NUM = 4;
	public static final byte E_INT = 5;

	/**
	 * Source span of a subexpression, from fOffset for fLength characters, with the type the check
	 * pass inferred for it; check methods grow a span with extend as they consume operators and
	 * operands.
	 */
	class exToken	{
		int fOffset;
		int fLength;
		byte fType;
		
		exToken(PuppetToken token)	{
			fOffset = token.getOffset();
			fLength = token.getLength();
			fType = this.getTokenType(token);
		}

		/**
		 * Tries the cases in order, so the first match wins: "42" is E_INT, "3.5" is E_NUM, and
		 * "2147483648" overflows Integer, fails the first parse and becomes E_NUM.
		 */
		byte getTokenType(PuppetToken token)	{
			
			if((token.equals("TRUE") == true) || (token.equals("FALSE") == true))
				return(Expression.E_BOOL);
				
			// A string token that splits into more than one list element counts as a string before
			// the variable test is tried.
			if((token.isString() == true) && (PuppetCode.getListTokens(token, false).length > 1))
				return(Expression.E_STRING);
				
			// Any part of the token starting with '[' makes the whole token a variable reference,
			// even when it sits inside larger text.
			PuppetToken[] subTokens = PuppetCode.getSplittedToken(token);

			for(int i = 0; i < subTokens.length; i++)
				if(subTokens[i].getTokenText().startsWith("[") == true)					
					return(Expression.E_VARIABLE);
					
			String testString = token.getTokenText();
			try	{
				Integer.valueOf(testString);
				
				return(Expression.E_INT);
			}catch(NumberFormatException e)	{
			}
			// Double.valueOf also accepts forms such as "1e3", so those count as E_NUM; text that
			// parses as neither number is a plain string.
			try	{
				Double.valueOf(testString);
				
				return(Expression.E_NUM);
				
			}catch(NumberFormatException e)	{
			}
			return(Expression.E_STRING);
		}
		
		/**
		 * Keeps fOffset and stretches the span to end where token ends: a span at 10 extended by a
		 * token at 14 with length 3 gets fLength 7.
		 */
		void extend(PuppetToken token, byte newType)	{
			fLength = token.getOffset() + token.getLength() - fOffset;
			fType = newType;
		}
		
		boolean is(byte type)	{
			if(fType == type)
				return(true);
			else
				return(false);
		}
		
		boolean canBeBoolean()	{
			if((fType == Expression.E_BOOL) || (fType == Expression.E_VARIABLE))
				return(true);
			else
				return(false);
		}

		boolean canBeInteger()	{
			if((fType == Expression.E_INT) || (fType == Expression.E_VARIABLE) || (fType == Expression.E_COMPUTATION))
				return(true);
			else
				return(false);
		}

		/**
		 * E_NUM passes only this test, so a float result is rejected where an integer is needed,
		 * for example on the left of ELEMENTOF.
		 */
		boolean canBeNumeric()	{
			if((fType == Expression.E_INT) || (fType == Expression.E_NUM) || (fType == Expression.E_VARIABLE) || (fType == Expression.E_COMPUTATION))
				return(true);
			else
				return(false);
		}
	};

	public Expression(String text)	{
		super(text);
	}
	
	/**
	 * Runs the tagging pass from the lowest-precedence rule so every token the grammar can reach
	 * gets a category.
	 */
	protected void postScann()	{
		getOR();
	}
	
	/**
	 * Left-associative chain of AND groups with each OR tagged as a command; the tagging pass
	 * never reports errors, so a missing operand just tags nothing.
	 */
	protected void getOR()	{
		getAND();
		while(nextIs("OR", false) == true)	{
			setNextAs(AbstractLine.TOKEN_COMMAND);
			getAND();
		}
	}
	
	protected void getAND()	{
		getNOT();
		while(nextIs("AND", false) == true)	{
			setNextAs(AbstractLine.TOKEN_COMMAND);
			getNOT();
		}
	}
	
	/**
	 * Tags a leading unary boolean command and any NOT tokens after it. If the last tagged token
	 * is NOT and another unary boolean command follows, as in NOT EXISTS x, it recurses instead of
	 * descending, and the recursive call does the descent to getCMP.
	 */
	protected void getNOT()	
	{
		boolean check = true;
		
		if((this.hasMoreTokens() == true) && (isInList(peekNextToken(), Expression.EP_UNARY_BOOL) == true))	{
			this.setNextAs(AbstractLine.TOKEN_COMMAND);
			while(this.hasMoreTokens() == true && this.peekNextToken().equals("NOT") == true)
				this.setNextAs(AbstractLine.TOKEN_COMMAND);
		}
		if((this.aktToken() != null) && (this.aktToken().equals("NOT") == true)
		 && (this.hasMoreTokens() == true) && (isInList(peekNextToken(), Expression.EP_UNARY_BOOL) == true))	{
			check = false;
			this.getNOT();
		}
		if(check == true)
			this.getCMP();
	}

	/**
	 * Handles at most one comparison or infix string command, so in a == b == c the second == is
	 * left to the caller; symbols are tagged as operators and word forms as commands.
	 */
	protected void getCMP()	{
		this.getSTR();
	
		if((this.hasMoreTokens() == true) && ((isInList(this.peekNextToken(), Expression.EP_CMP) == true) || (isInList(this.peekNextToken(), Expression.EP_BINARY_STR) == true)))	{
			if(isInList(this.peekNextToken(), Expression.EP_CMP) == true)
				this.setNextAs(AbstractLine.TOKEN_OPERATOR);
			else
				this.setNextAs(AbstractLine.TOKEN_COMMAND);
			this.getSTR();
		}
	}
	
	/**
	 * Stacked prefix string commands are tagged one by one through recursion before the operand is
	 * parsed at sum level.
	 */
	protected void getSTR()	{
		if((this.hasMoreTokens() == true) && (isInList(this.peekNextToken(), Expression.EP_UNARY_STR) == true))	{
			this.setNextAs(AbstractLine.TOKEN_COMMAND);
			this.getSTR();
		}else
			this.getSUM();
	}

	protected void getSUM()	{
		this.getMUL();
		while((this.nextIs("+", true) == true) || (this.nextIs("-", true) == true))	{
			this.setNextAs(AbstractLine.TOKEN_OPERATOR);
			this.getMUL();
		}
	}

	protected void getMUL()	{
		this.getEXP();
		while((this.nextIs("*", true) == true) || (this.nextIs("/", true) == true) || (this.nextIs("%", true) == true))	{
			this.setNextAs(AbstractLine.TOKEN_OPERATOR);
			this.getEXP();
		}
	}

	protected void getEXP()	{
		this.getOP();
		while(this.nextIs("^", true) == true)	{
			this.setNextAs(AbstractLine.TOKEN_OPERATOR);
			this.getOP();
		}
	}

	/**
	 * Prefix operators recurse, a bracket restarts at getOR and consumes ')' only if present, and
	 * anything else is an operand. An operand right after EXISTS is tagged as a variable and added
	 * to the used variables; other operands are tagged undefined.
	 */
	protected void getOP()	{
		if((this.hasMoreTokens() == true) && (isInList(this.peekNextToken(), Expression.EP_UNARY_OP) == true))	{
			if((this.nextIs("-", false) == true) || (this.nextIs("+", false) == true))	
				this.setNextAs(AbstractLine.TOKEN_OPERATOR);
			else
				this.setNextAs(AbstractLine.TOKEN_COMMAND);
			this.getOP();
		}else if(this.nextIs("(", true) == true)	{
			this.setNextAs(AbstractLine.TOKEN_OPERATOR);
			this.getOR();
			if(this.nextIs(")", true) == true)
				this.setNextAs(AbstractLine.TOKEN_OPERATOR);
		}
		else if(this.hasMoreTokens() == false)
			return;
		else	{
			if((this.aktToken() != null) && (this.aktToken().equals("EXISTS") == true))	{
				this.setNextAs(AbstractLine.TOKEN_VARIABLE);
				if(this.aktToken() != null)
					this.getUsedVariables().add(this.aktToken());
			}else
				this.setNextAs(AbstractLine.TOKEN_UNDEFINED);
		}
	}


	/**
	 * Both sides of each OR must pass canBeBoolean, and the first span is extended over the whole
	 * chain as E_BOOL; for "[a] OR x" the right side x is E_STRING, so the error marks x's span.
	 */
	protected Expression.exToken checkOR() throws PuppetSyntaxException	{
		Expression.exToken type = checkAND();

		while(nextIs("OR", false) == true)	{
			if(type.canBeBoolean() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_BOOLEAN, "OR", type.fOffset, type.fLength);
			this.nextToken();
			Expression.exToken nextType = checkAND();
			if(nextType.canBeBoolean() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_BOOLEAN, "OR", nextType.fOffset, nextType.fLength);
			type.extend(this.aktToken(), Expression.E_BOOL);
		}

		// A lone = after a complete expression is reported as an assignment inside an expression,
		// marking one character at that token.
		if(nextIs("=", false) == true)
			Modell.makeException(ErrorMessages.ASSIGNMENT_IN_EXPRESSION, this.nextToken().getOffset(), 1);
		
		return(type);
	}
	
	/**
	 * Same scheme as checkOR one level down, so AND binds tighter than OR.
	 */
	protected Expression.exToken checkAND() throws PuppetSyntaxException	{
		Expression.exToken type = checkNOT();

		while(nextIs("AND", false) == true)	{
			if(type.canBeBoolean() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_BOOLEAN, "AND", type.fOffset, type.fLength);
			this.nextToken();
			Expression.exToken nextType = checkNOT();
			if(nextType.canBeBoolean() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_BOOLEAN, "AND", nextType.fOffset, nextType.fLength);
			type.extend(this.aktToken(), Expression.E_BOOL);
		}
		
		return(type);
	}
	
	/**
	 * Consumes a leading unary boolean command and any following NOTs, then decides from the last
	 * consumed token. After NOT the operand must be boolean. After EXISTS, ISINTEGER, ISFLOAT or
	 * ISEMPTY any operand is accepted and the result is forced to E_BOOL. Without such a prefix it
	 * just descends to checkCMP.
	 */
	protected Expression.exToken checkNOT() throws PuppetSyntaxException	{
		Expression.exToken type;
		
		if((this.hasMoreTokens() == true) && (isInList(peekNextToken(), Expression.EP_UNARY_BOOL) == true))	{
			this.nextToken();
			while(this.hasMoreTokens() == true && this.peekNextToken().equals("NOT") == true)
				this.nextToken();
		}
		if((this.aktToken() != null) && (this.aktToken().equals("NOT") == true))	{
			if((this.hasMoreTokens() == true) && (isInList(peekNextToken(), Expression.EP_UNARY_BOOL) == true))
				type = this.checkNOT();
			else
				type = this.checkCMP();
			if(type.canBeBoolean() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_BOOLEAN, "NOT", type.fOffset, type.fLength);
			type.extend(this.aktToken(), Expression.E_BOOL);
		}else if((this.aktToken() != null) && (isInList(this.aktToken(), Expression.EP_UNARY_BOOL) == true))	{
			type = this.checkCMP();
			type.extend(this.aktToken(), Expression.E_BOOL);
		}else
			type = this.checkCMP();
			
		return(type);
	}
	
	/**
	 * Checks at most one comparison or infix string command between two string-level operands.
	 */
	protected Expression.exToken checkCMP() throws PuppetSyntaxException	{
		Expression.exToken type = this.checkSTR();
		
		if((this.hasMoreTokens() == true) && ((isInList(this.peekNextToken(), Expression.EP_CMP) == true) || (isInList(this.peekNextToken(), Expression.EP_BINARY_STR) == true)))	{

			String command = this.nextToken().getTokenText();
			Expression.exToken nextType = this.checkSTR();

			// Ordering comparisons reject only operands typed E_STRING, so a boolean operand
			// passes here; == and != accept any pair.
			if(command.equals(">") || command.equals(">=") || command.equals("<") || command.equals("<="))	{
				if(type.is(Expression.E_STRING) == true)
					Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, command, type.fOffset, type.fLength);
				if(nextType.is(Expression.E_STRING) == true)
					Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, command, nextType.fOffset, nextType.fLength);
			}else if(command.equals("ELEMENTOF") || command.equals("CHAROF"))	{
				if(type.canBeInteger() == false)
					Modell.makeException(ErrorMessages.CMD_EXPECTS_INTEGER, command, type.fOffset, type.fLength);
			}
						
			// ELEMENTOF and CHAROF give E_NUM, so "2 ELEMENTOF [list]" ends as E_NUM while "x IN
			// y" ends as E_BOOL; the span always starts at the left operand.
			if(command.equals("ELEMENTOF") || command.equals("CHAROF"))
				type.extend(this.aktToken(), Expression.E_NUM);
			else	
				type.extend(this.aktToken(), Expression.E_BOOL);
		}
			
		return(type);
	}

			
	/**
	 * Checks the operand of a prefix string command first, then builds a new span starting at the
	 * command token so errors cover the command too.
	 */
	protected Expression.exToken checkSTR() throws PuppetSyntaxException	{
		Expression.exToken type;
		
		if((this.hasMoreTokens() == true) && (isInList(this.peekNextToken(), Expression.EP_UNARY_STR) == true))	{
			PuppetToken command = this.nextToken();
			type = this.checkSTR();

			// Truth tests give E_BOOL, LENGTH and LISTLENGTH give E_INT, and other commands keep
			// E_INT or E_NUM and otherwise give E_VARIABLE; UPPERCASE abc thus yields E_VARIABLE,
			// while FIRSTOF 5 stays E_INT.
			byte remeberType = type.fType;
			
			if(command.equals("EXISTS") || command.equals("ISINTEGER") || command.equals("ISFLOAT") || command.equals("ISEMPTY") || command.equals("ISUSER"))
				remeberType = Expression.E_BOOL;
			else	{
				if(command.equals("LENGTH") || command.equals("LISTLENGTH"))
					remeberType = Expression.E_INT;
				else	{
					if((remeberType != Expression.E_NUM) && (remeberType != Expression.E_INT))
						remeberType = Expression.E_VARIABLE;
				}
			}

			type = new Expression.exToken(command);
			type.extend(this.aktToken(), remeberType);
		}else
			type = this.checkSUM();

		return(type);
	}

	/**
	 * Left-associative + and - chain; each operand must pass canBeNumeric and the result becomes
	 * E_COMPUTATION. For "3 + abc" the check on abc (E_STRING) fails and marks abc.
	 */
	protected Expression.exToken checkSUM() throws PuppetSyntaxException	{
		Expression.exToken type = this.checkMUL();

		while((this.nextIs("+", true) == true) || (this.nextIs("-", true) == true))	{
			// The operator text is peeked before the token is consumed so the error can name it.
			String command = this.peekNextToken().getTokenText();
			if(type.canBeNumeric() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, command, type.fOffset, type.fLength);
			this.nextToken();
			Expression.exToken nextType = this.checkMUL();
			if(nextType.canBeNumeric() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, command, nextType.fOffset, nextType.fLength);
			type.extend(this.aktToken(), Expression.E_COMPUTATION);
		}
		
		return(type);
	}

	/**
	 * Same as checkSUM for *, / and %, one level tighter.
	 */
	protected Expression.exToken checkMUL() throws PuppetSyntaxException	{
		Expression.exToken type = this.checkEXP();

		while((this.nextIs("*", true) == true) || (this.nextIs("/", true) == true) || (this.nextIs("%", true) == true))	{
			String command = this.peekNextToken().getTokenText();
			if(type.canBeNumeric() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, command, type.fOffset, type.fLength);
			this.nextToken();
			Expression.exToken nextType = this.checkEXP();
			if(nextType.canBeNumeric() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, command, nextType.fOffset, nextType.fLength);
			type.extend(this.aktToken(), Expression.E_COMPUTATION);
		}
				
		return(type);
	}

	/**
	 * Left-associative ^ chain with the same numeric checks; the loop groups 2 ^ 3 ^ 2 as (2 ^ 3)
	 * ^ 2.
	 */
	protected Expression.exToken checkEXP() throws PuppetSyntaxException	{
		Expression.exToken type = this.checkOP();
		
		while(this.nextIs("^", true) == true)	{
			if(type.canBeNumeric() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, "^", type.fOffset, type.fLength);
			this.nextToken();
			Expression.exToken nextType = this.checkOP();
			if(nextType.canBeNumeric() == false)
				Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, "^", nextType.fOffset, nextType.fLength);
			type.extend(this.aktToken(), Expression.E_COMPUTATION);
		}
		
		return(type);
	}
	
	protected Expression.exToken checkOP() throws PuppetSyntaxException	{
		Expression.exToken type;
	
		if((this.hasMoreTokens() == true) && isInList(this.peekNextToken(), Expression.EP_UNARY_OP) == true)	{
			PuppetToken op = this.peekNextToken();
			
			// The && binds first, so word operators always enter, and + or - enter only when the
			// token's isString() is false; otherwise the sign falls through to the operand
			// handling below.
			if((op.equals("-") == false) && (op.equals("+") == false) || (op.isString() == false))	{
				this.nextToken();
				type = this.checkOP();
				
				// Signs and SQRT need a numeric operand and keep its type; INTEGER, FLOAT and
				// BOOLEAN accept any operand and force E_INT, E_NUM or E_BOOL, so INTEGER 3.5
				// yields E_INT. Each result span starts at the operator.
				if((op.equals("-") == true) || (op.equals("+") == true) || (op.equals("SQRT") == true))	{
					if(type.canBeNumeric() == false)
						Modell.makeException(ErrorMessages.CMD_EXPECTS_NUMBER, op.getTokenText(), type.fOffset, type.fLength);
					byte remember = type.fType;
					type = new Expression.exToken(op);
					type.extend(this.aktToken(), remember);
				}else if(op.equals("INTEGER") == true)	{
					type = new Expression.exToken(op);
					type.extend(this.aktToken(), Expression.E_INT);
				}else if(op.equals("FLOAT") == true)	{
					type = new Expression.exToken(op);
					type.extend(this.aktToken(), Expression.E_NUM);
				}else if(op.equals("BOOLEAN") == true)	{
					type = new Expression.exToken(op);
					type.extend(this.aktToken(), Expression.E_BOOL);
				}
				return(type);
			}
		}

		// A bracket is checked from the top rule again; its span runs from '(' to the last
		// consumed token and takes the inner type.
		if(this.nextIs("(", true) == true)	{
			type = new Expression.exToken(this.nextToken());
			Expression.exToken orType = this.checkOR();
		
			// Without a closing bracket, if tokens remain, everything from the next token to the
			// line's last token is marked as where ')' was expected; at line end only the last
			// character of the last token is marked.
			if(this.nextIs(")", true) == false)	{
				if(this.hasMoreTokens() == true)	{
					int offset = this.nextToken().getOffset();
					int length = this.lastToken().getOffset() + this.lastToken().getLength() - offset;
					Modell.makeException(ErrorMessages.EXPECTS_ONE, ")", offset, length);
				}else	{
					PuppetToken token = this.lastToken();
					Modell.makeException(ErrorMessages.NO_CLOSING_ROUND_BRACKET, token.getOffset() + token.getLength() - 1, 1);
				}
			} else
				this.nextToken();
			type.extend(this.aktToken(), orType.fType);
		}else	{
			// Checks the operand token, telling the check whether EXISTS precedes it; the type
			// then comes from the current token via getTokenType.
			this.checkSyntaxNextToken(this.aktTokenIs("EXISTS"));
			type = new Expression.exToken(this.aktToken());
		}
		
		return(type);
	}	

	/**
	 * Token syntax is checked first, then the counter is rewound so checkOR starts at the first
	 * token, then checkLineEnd runs, and finally every token starting with "[=" is rejected.
	 */
	public void checkLineSyntax() throws PuppetSyntaxException	{
		this.checkLineTokenSyntax();
		this.resetTokenCounter();
		
		this.checkOR();
		
		this.checkLineEnd();
		
		for(int i = 0; i < this.fLangTokens.length; i++)	{
			if(this.fLangTokens[i].getTokenText().startsWith("[=") == true)
				Modell.makeException(ErrorMessages.DYNAMIC_EXPRESSION_IN_EXPRESSION, fLangTokens[i].getOffset(), fLangTokens[i].getLength());
		}
	}

	/**
	 * Like checkLineSyntax() but the whole expression must also pass canBeBoolean; that error
	 * names command and marks the full text from 0 to its length.
	 */
	public void checkLineSyntax(String command) throws PuppetSyntaxException	{
		this.checkLineTokenSyntax();
		this.resetTokenCounter();
		
		if(this.checkOR().canBeBoolean() == false)
			Modell.makeException(ErrorMessages.CMD_EXPECTS_BOOLEAN, command, 0, this.text.length());
		
		this.checkLineEnd();
		
		for(int i = 0; i < this.fLangTokens.length; i++)	{
			if(this.fLangTokens[i].getTokenText().startsWith("[=") == true)
				Modell.makeException(ErrorMessages.DYNAMIC_EXPRESSION_IN_EXPRESSION, fLangTokens[i].getOffset(), fLangTokens[i].getLength());
		}
	}

											
	/**
	 * The tagging pass is rerun to refresh token categories, and the last token before the cursor
	 * picks the context. Matching words are then collected by name and appended to proposals in
	 * case-insensitive order. The prefix argument is replaced by one recomputed from the line
	 * text.
	 */
	protected List getLineProposals(int offset, byte blockType, ArrayList proposals, String prefix, int tokenNo, Modell modell)	{
		this.resetTokenCounter();
		this.getOR();
		
		PuppetToken nextToken, frontToken = null, preFrontToken = null;
		
		// When tagging stops before the line end, no proposals are made for a cursor past the end
		// of the first token it did not consume.
		if(this.hasMoreTokens() == true)	{
			nextToken = this.nextToken();
			if(offset > nextToken.getOffset() + nextToken.getLength())
				return(proposals);
		}
		
		prefix = "";
		int i = 0;
		while(i < this.fLangTokens.length)	{
			int endoffset = this.fLangTokens[i].getOffset() + this.fLangTokens[i].getLength();
			// Tokens ending before the cursor become the front token, and so does an operator
			// ending exactly at it, so right after '(' or '+' the operator is the context. Any
			// other token touching the cursor is the word being typed, and its text from its start
			// to the cursor becomes the prefix.
			if((endoffset < offset) || (endoffset == offset) && this.TOKEN_OPERATOR.equals(this.regTokens[this.fLangTokens[i].getTokenOffset()]) == true)	{
				preFrontToken = frontToken;
				frontToken = this.fLangTokens[i];
				i++;
			}else	{
				if(offset >= this.fLangTokens[i].getTokenOffset())
					prefix = this.text.substring(this.fLangTokens[i].getTokenOffset(), offset);
				break;
			}
		}

			
		// Keyed by the proposed word, so a word added by several calls appears only once.
		HashMap proposalsMap = new HashMap();
		
		// ohne Vorgaenger oder nach '(' Wahrheitswerte und alle unaeren Befehle anbieten.
		if((frontToken == null) || (frontToken.equals("(") == true) && (this.TOKEN_OPERATOR.equals(this.regTokens[frontToken.getTokenOffset()]) == true))	{
			this.updateProposals(offset, proposalsMap, prefix, modell, new String[]{"TRUE", "FALSE"}, PuppetEdCompletitionProcessor.IMG_KEYWORD);
			this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_BOOL, PuppetEdCompletitionProcessor.IMG_COMMAND);
			this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_STR, PuppetEdCompletitionProcessor.IMG_COMMAND);
			this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_OP, PuppetEdCompletitionProcessor.IMG_COMMAND);
		}

		// After arithmetic signs, unary operators are offered without BOOLEAN. After ')' come AND,
		// OR, infix string commands and unary operators. Any other operator, such as a comparison
		// or '(', offers unary string commands and unary operators.
		if((frontToken != null) && this.TOKEN_OPERATOR.equals(this.regTokens[frontToken.getTokenOffset()]) == true)	{
			switch(frontToken.getTokenText().charAt(0))	{
				case '+':
				case '-':
				case '*':
				case '/':
				case '%':
				case '^':	this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_OP, PuppetEdCompletitionProcessor.IMG_COMMAND);
							proposalsMap.remove("BOOLEAN");
							break;
				case ')':	this.updateProposals(offset, proposalsMap, prefix, modell, new String[]{"AND", "OR"}, PuppetEdCompletitionProcessor.IMG_COMMAND);
							this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_BINARY_STR, PuppetEdCompletitionProcessor.IMG_COMMAND);
							this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_OP, PuppetEdCompletitionProcessor.IMG_COMMAND);
							break;
				default:	this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_STR, PuppetEdCompletitionProcessor.IMG_COMMAND);
							this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_OP, PuppetEdCompletitionProcessor.IMG_COMMAND);
			}
							
		}else if((frontToken != null) && this.TOKEN_COMMAND.equals(this.regTokens[frontToken.getTokenOffset()]) == true)	{
			// After a unary boolean command, EXISTS offers variables, NOT offers the other unary
			// boolean commands, and each case adds unary string commands; of the other commands
			// only AND and OR lead to proposals.
			if(this.isInList(frontToken, Expression.EP_UNARY_BOOL) == true)	{
				if(frontToken.equals("EXISTS") == true)
					this.updateVarProposals(offset, proposalsMap, prefix, modell);
				if(frontToken.equals("NOT") == true)	{
					this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_BOOL, PuppetEdCompletitionProcessor.IMG_COMMAND);
					proposalsMap.remove("NOT");
				}
				this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_STR, PuppetEdCompletitionProcessor.IMG_COMMAND);
										
			}else	{
				if(frontToken.equals("AND") || frontToken.equals("OR"))	{
					this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_BOOL, PuppetEdCompletitionProcessor.IMG_COMMAND);
					this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_STR, PuppetEdCompletitionProcessor.IMG_COMMAND);
					this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_UNARY_OP, PuppetEdCompletitionProcessor.IMG_COMMAND);
				}
			}
				
		}else if((frontToken != null) && ((this.TOKEN_UNDEFINED.equals(this.regTokens[frontToken.getTokenOffset()]) == true) || this.TOKEN_DELIMITER.equals(this.regTokens[frontToken.getTokenOffset()]) == true))	{
				// After an operand or delimiter, AND and OR are always offered. Infix string
				// commands appear only if the token two back is no command or comparison, so "[a]
				// " gets IN and the rest while "x IN y " gets only AND and OR.
				this.updateProposals(offset, proposalsMap, prefix, modell, new String[]{"AND", "OR"}, PuppetEdCompletitionProcessor.IMG_COMMAND);
				if((preFrontToken == null) || ((this.isInList(preFrontToken, Expression.EP_BINARY_STR) == false) && (this.isInList(preFrontToken, Expression.EP_CMP) == false)
								&& (this.isInList(preFrontToken, Expression.EP_UNARY_BOOL) == false) && (this.isInList(preFrontToken, Expression.EP_UNARY_STR) == false)))
					this.updateProposals(offset, proposalsMap, prefix, modell, Expression.EP_BINARY_STR, PuppetEdCompletitionProcessor.IMG_COMMAND);
				
		}

		// The sign operators are kept out of the result whichever branch filled the map.
		proposalsMap.remove("+");
		proposalsMap.remove("-");

		// The map has no order, so its keys are sorted case-insensitively before the proposals go
		// into the caller's list, which is also the returned list.
		Set keySet = proposalsMap.keySet();
		ArrayList keyList = new ArrayList();
		Iterator it = keySet.iterator();
		while(it.hasNext())
			keyList.add(it.next());
		Collections.sort(keyList, String.CASE_INSENSITIVE_ORDER);

		it = keyList.iterator();
		while(it.hasNext())
			proposals.add(proposalsMap.get(it.next()));
						
		return(proposals);
	}
	
	/**
	 * Adds one proposal per variable known at this line's document offset, sorted by name. A true
	 * flag selects the global image and the model's info text; false selects the local image with
	 * no info. Unlike updateProposals the prefix match is case-sensitive.
	 */
	public void updateVarProposals(int offset, Map proposals, String prefix, Modell modell)	{
		Map vars = modell.getKnownVariables(getDocumentOffset());
		Map infos = modell.getVarInfos();

		ArrayList keys = new ArrayList(vars.keySet());
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		Iterator it = keys.iterator();
		while(it.hasNext())	{
			String s = (String)it.next();
			int replaceOffset;
			int replaceLength;
			int cursorAt;
			Image img;
			String info;

			if(((Boolean)vars.get(s)).booleanValue() == true)	{
				img = PuppetEdCompletitionProcessor.IMG_GLOBVAR;
				info = (String)infos.get(s);
			}else	{
				img = PuppetEdCompletitionProcessor.IMG_LOCVAR;
				info = null;
			}
			
			// The replacement covers the prefix typed before the cursor, in document coordinates.
			replaceOffset = this.getDocumentOffset() + offset - prefix.length(); 
			replaceLength = prefix.length();
			// The cursor lands just after the first '[': for "list[i]" at 5, for "count" with no
			// bracket at its length 5.
			cursorAt = s.indexOf('[') + 1;
			if(cursorAt == 0)
				cursorAt = s.length();

			if(prefix.length() > 0)	{
				if(s.startsWith(prefix) == true)
					proposals.put(s, new CompletionProposal(s, replaceOffset, replaceLength, cursorAt, img, s, null, info));
			}else
				proposals.put(s, new CompletionProposal(s, replaceOffset, replaceLength, cursorAt, img, s, null, info));
		}
	}

	/**
	 * Each word in possibleProposals starting with the upper-cased prefix becomes a proposal that
	 * puts the cursor after the word and carries the info looked up under "Syntax.exp." plus the
	 * word; a later call replaces an earlier proposal for the same word.
	 */
	public void updateProposals(int offset, Map proposals, String prefix, Modell modell, String[] possibleProposals, Image img)	{
		int replaceOffset;
		int replaceLength;

		// Keywords are upper case, so typing "le" still matches LENGTH.
		prefix = prefix.toUpperCase();
		
		// Arrays.asList gives a fixed-size view backed by the keyword table, so it is copied
		// before the signs are removed.
		ArrayList commands = new ArrayList(Arrays.asList(possibleProposals));
		commands.remove("+");
		commands.remove("-");
		Collections.sort(commands, String.CASE_INSENSITIVE_ORDER);
		
		Iterator it = commands.iterator();
		while(it.hasNext())	{
			String s = (String)it.next();
			replaceOffset = this.getDocumentOffset() + offset - prefix.length(); 
			replaceLength = prefix.length();
			String info = PuppetCode.getInfo("Syntax.exp." + s);

			if(prefix.length() > 0)	{
				if(s.startsWith(prefix) == true)
					proposals.put(s, new CompletionProposal(s, replaceOffset, replaceLength, s.length(), img, s, null, info));
			}else
				proposals.put(s, new CompletionProposal(s, replaceOffset, replaceLength, s.length(), img, s, null, info));
		}
	}
	
}
