/*
 * Token of a line, stored as a JFace Position whose offset and length include any surrounding
 * quote characters, while fText and the TokenOffset and TokenLength getters exclude them. The
 * constructor cuts fText once from the text the offset refers to. The text helpers strip or keep
 * bracketed dynamic parts. getSubtoken walks down through quoted lists and [ ] or [= ] groups,
 * with PuppetCode doing the splitting, to find the innermost token under an offset.
 */
package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.modell.PuppetCode;

import org.eclipse.jface.text.Position;

public class PuppetToken extends Position {
	/**
	 * Delimiter states: no quotes, only an opening quote (an unclosed string), or quotes at both
	 * ends.
	 */
	public static final byte				QUOTE_NONE=0;
	public static final byte				QUOTE_FRONT=1;
	public static final byte				QUOTE_BOTH=2;
	
	private byte							delimititerStatus;
	private String							fText;

	private PuppetToken						fTokenWithoutBrackets;
	private String							fSimpleText;
	
	public PuppetToken(int offset, int length, byte delimiterStatus, String text) {
		super(offset, length);
		
		switch (delimiterStatus) {
		case QUOTE_NONE:
		case QUOTE_FRONT:
		case QUOTE_BOTH:
			this.delimititerStatus=delimiterStatus;
			break;
		default:
			this.delimititerStatus=-1;
			throw new IllegalArgumentException("Unknown delimiterStatus");
		}

		// For example, offset 4, length 5 and QUOTE_BOTH over a quoted "abc" give token offset 5,
		// length 3 and fText "abc".
		fText=text.substring(getTokenOffset(), getTokenOffset()+getTokenLength());
	}
	
	public int getTokenLength() {
		switch (delimititerStatus) {
		case QUOTE_NONE: return super.getLength();
		case QUOTE_FRONT: return super.getLength()-1;
		case QUOTE_BOTH: return super.getLength()-2;
		default: return -1;
		}
	}
	
	public int getTokenOffset() {
		switch (delimititerStatus) {
		case QUOTE_NONE: return super.getOffset();
		case QUOTE_FRONT: return super.getOffset()+1;
		case QUOTE_BOTH: return super.getOffset()+1;
		default: return -1;
		}
	}
	
	public boolean isString() {
		return delimititerStatus != QUOTE_NONE;
	}
	
	public boolean isStringClosed() {
		return delimititerStatus == QUOTE_BOTH;
	}
	
	public Position getTokenPosition(int addOffset) {
		return new Position(getTokenOffset()+addOffset, getTokenLength());
	}
	
	public String getTokenText() {
		return fText;
	}
	
	/**
	 * Liefert den Token als Text zurück, ohne jegliche verschachtelte Dynamic.
	 * 
	 * @return
	 */
	public String getTokenTextWithoutVars() {
		// Each top-level [...] group, however deeply nested, becomes one "0", and a backslash
		// keeps the next character without itself: "a[b[c]]d" gives "a0d", "a\[b" gives "a[b". A
		// trailing lone backslash ends the scan.
		int len=fText.length();
		int v=0;
		String t="";
		for (int i=0; i<len; i++) {
			switch (fText.charAt(i)) {
			case '\\':
				if (++i==len) return t;
			default:
				if (v==0) t+=fText.charAt(i);
				break;
			case '[':
				v++;
				break;
			case ']':
				if (v>0) v--;
				if (v==0) t+="0";
				break;
			}
		}
	
		return t;
	}
		
	
	/**
	 * Liefert den Token als Text zurück, ggf. inkl. einfacher Verschachtelungen, d.h. in Verschachtelungen wird
	 * nur die äußerste im Token verwendet, jedoch Ausdrücke innerhalb von [=...] nicht berücksichtigt.
	 * 
	 * @return
	 */
	public String getTokenTextSimpleVars() {
		if (fSimpleText != null) return fSimpleText;
		
		// Keeps only the outermost brackets and drops everything between them: "a[b[c]d]e" gives
		// "a[]e". Escapes work as in getTokenTextWithoutVars.
		int len=fText.length();
		int v=0;
		String simpleText="";
		for (int i=0; i<len; i++) {
			switch (fText.charAt(i)) {
			case '\\':
				if (++i==len) return simpleText;
			default:
				if (v==0) simpleText+=fText.charAt(i);
				break;
			case '[':
				v++;
				if (v==1) simpleText+='[';
				break;
			case ']':
				if (v>0) v--;
				if (v==0) simpleText+=']';;
				break;
			}
		}
		return simpleText;
	}

	/**
	 * A String is compared with the quote-free text only; another PuppetToken must match both
	 * position and text.
	 */
	public boolean equals(Object o) {
		if (o instanceof String) {
			return fText.equals(o);
		} else if (o instanceof PuppetToken) {
			if (super.equals(o) && getTokenText().equals(((PuppetToken) o).getTokenText())) {
				return true;
			} else {
				return false;
			}
		} else {
			return super.equals(o);
		}
	}
	
	public boolean startsWith(char c) {
		if (fText.length()==0) return false;
		return fText.charAt(0)==c;
	}
		
	public boolean startsWith(String str) {
		return fText.startsWith(str);
	}
	
	public boolean isEmpty(boolean trim) {
		if (trim) {
			return fText.trim().length()==0;
		} else {
			return fText.length()==0;
		}
	}
	
	public PuppetToken getSubtoken(int internalOffset) {
		// Quoted tokens are split as a list and the search recurses into the part containing the
		// offset; if none contains it, control falls to the bracket checks at the end.
		if (delimititerStatus != QUOTE_NONE) {
			PuppetToken[] subTokens=PuppetCode.getListTokens(this, false);
			
			for (int i=0; i<subTokens.length; i++) {
				if (subtokenContainsOffset(subTokens[i], internalOffset)) {
					return subTokens[i].getSubtoken(internalOffset);
				}
			}
		} else {
			PuppetToken[] subTokens;
		
			// When findClosingBracket reports the last index, a whole [=...] token is split as a
			// line of tokens and a whole [...] token is split on its inner text; any other token
			// is split as it is.
			if (fText.startsWith("[=") && PuppetCode.findClosingBracket(0, fText)==fText.length()-1) {
				subTokens=PuppetCode.getLineTokens(getTokenWithoutBrackets());
			} else if (fText.startsWith("[") && PuppetCode.findClosingBracket(0, fText)==fText.length()-1) {
				subTokens=PuppetCode.getSplittedToken(getTokenWithoutBrackets());
			} else {
				subTokens=PuppetCode.getSplittedToken(this);
			}
			
			for (int i=0; i<subTokens.length; i++) {
				if (subtokenContainsOffset(subTokens[i], internalOffset)) {
					// Mögliche Arten des Tokens <subModus>:
					// =-Klammerung, in LeerzeichenKlammerung eingebettet, Leerzeichenklammerung, =-Klammerung, Text
					// [=...] => liegt in Leerzeichenklammer => <subModus> = "=...", Leerzeichenklammerung => [...], =-Klammerung
					// [...] => liegt in Leerzeichenklammer => <subModus> = "...", Leerzeichenklammerung => ...

					if (startsWith("[=")) {
						// Inside an [=...] group the offset moves by 2, the length of "[=".
						return subTokens[i].getSubtoken(internalOffset+2);
					} else if (subTokens[i].startsWith('[')) {
						// An offset on the opening or closing bracket of a [...] subtoken returns
						// that subtoken's inner token; otherwise the inner text is split again and
						// the search recurses.
						if (internalOffset==subTokens[i].getTokenOffset() || internalOffset==subTokens[i].getTokenOffset()+subTokens[i].getTokenLength()-1) {
							return subTokens[i].getTokenWithoutBrackets();
						} else {
							subTokens=PuppetCode.getSplittedToken(subTokens[i].getTokenWithoutBrackets());
							for (int j=0; j<subTokens.length; j++) {
								if (subtokenContainsOffset(subTokens[j], internalOffset)) {
									return subTokens[j].getSubtoken(internalOffset);
								}
							}
						}
					}
				}
			}
		}

		// Gelandet ist man hier bei AAAAA[bbbb]CCCCC-Ausdrücken ohne =-Klammerung und ohne Leerzeichenklammerung; ein dynamischer
		// Zugriff ohne Anfang nicht möglich
		int closingBracket=PuppetCode.findClosingBracket(0, fText);

		// A token ending at the bracket that closes its first group yields its inner token, or
		// null for an [=...] expression; otherwise the whole token is returned.
		if (closingBracket+1==fText.length()) {
			if (!fText.startsWith("[=")) {
				return getTokenWithoutBrackets();
			} else {
				return null; // Endet auf ']' => [=...]-Ausdruck
			}
		}
		
		// Ansonsten den vollstöändigen Ausdruck zurückgeben
		return this;
	}

	/**
	 * Liefert den Inhalt zwischen [ und ] ohne den Beginn, ohne =, ohne Ende
	 * 
	 * @return
	 */
	public String getTextWithoutBrackets() {
		int offset=0;
		int end=fText.length();
		
		// Strips one leading '[', then one '=', and the last character when findClosingBracket
		// reports a positive index: "[=a+b]" gives "a+b". fText must not be empty, since charAt(0)
		// is read first.
		if (fText.charAt(offset) == '[') {
			offset++;
		}
		if (fText.charAt(offset) == '=') {
			offset++;
		}
		if (PuppetCode.findClosingBracket(0, fText) > 0) {
			end--;
		}
		return fText.substring(offset, end);
	}

	public PuppetToken getTokenWithoutBrackets() {
		if (fTokenWithoutBrackets != null) return fTokenWithoutBrackets;
		
		if (fText.length() == 0) {
			fTokenWithoutBrackets=this;
			return fTokenWithoutBrackets;
		}
		
		int offset = 0;
		int length = fText.length();
		
		if (fText.charAt(offset) == '[') {
			offset++;
			length--;
		}
		if (fText.charAt(offset) == '=') {
			offset++;
			length--;
		}
		if (PuppetCode.findClosingBracket(0, fText) > 0) {
			length--;
		}
		
		// The inner token is cut from fText and then moved onto this token's offset base: a token
		// at 10 with text "[abc]" gives "abc" at offset 11, length 3. The result is cached.
		fTokenWithoutBrackets=new PuppetToken(offset, length, QUOTE_NONE, fText);
		fTokenWithoutBrackets.setOffset(getTokenOffset()+offset);
		return fTokenWithoutBrackets;
	}
	
	private boolean subtokenContainsOffset(PuppetToken token, int offset) {
		// The position right after the last character also counts when fText ends or has
		// whitespace there, so a cursor behind a word still selects it: subtoken "ab" at 0 in "ab
		// cd" contains offset 2.
		int last=token.offset+token.length-1;
		
		if (token.offset > offset || last < offset) {
			int myOffsetAfterTokenoffset = token.offset-getTokenOffset()+token.length;
			if (last+1==offset && (fText.length() <= myOffsetAfterTokenoffset || Character.isWhitespace(fText.charAt(myOffsetAfterTokenoffset)))) {
				return true;
			}
			return false;
		}
		return true;
	}
}
