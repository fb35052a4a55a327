/*
 * Finds the partner of a parenthesis or bracket just before the caret. match looks at the
 * character left of the offset and records whether it opens (LEFT) or closes (RIGHT). It then
 * hands the search to a line object parsed from that character's line, so the search never leaves
 * that single line. The line is told its start offset in the document before it searches.
 */
package de.quaritor.puppeted.editor;

import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.line.AbstractLine;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

public class PuppetEdBracketMatcher implements ICharacterPairMatcher {

    /**
     * Side of the last bracket seen by match, reported through getAnchor.
     */
    protected int fAnchor = 0;

    protected IDocument fDocument;

    public PuppetEdBracketMatcher() {
        super();
    }

    public void dispose() {
    }

    public void clear() {
    }

    public IRegion match(IDocument document, int offset) {
        // At offset 0 there is no character before the caret to match.
        if (offset == 0) {
            return null;
        }
        fDocument = document;
        try {
            offset--;
            char c = document.getChar(offset);
            switch (c) {
                case '(':
                case '[':
                    fAnchor = LEFT;
                    try {
                        return getLineMatching(offset);
                    } catch (BadLocationException e) {
                        return null;
                    }
                case ')':
                case ']':
                    fAnchor = RIGHT;
                    try {
                        return getLineMatching(offset);
                    } catch (BadLocationException e) {
                        return null;
                    }
                default:
                    return null;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return null;
    }

    
    protected IRegion getLineMatching(int offset) throws BadLocationException {
        
        IRegion lineReg = fDocument.getLineInformationOfOffset(offset);
        // Position of the bracket within its line; for example, a bracket at document offset 57 on
        // a line starting at 50 has internal offset 7.
        int internalOffset = offset - lineReg.getOffset();
        AbstractLine line = PuppetCode.getLine(fDocument.get(lineReg.getOffset(), lineReg.getLength()));
        // The line's document start is set before searching, because internalOffset counts from
        // the start of the line.
        line.setDocumentOffset(lineReg.getOffset());
        
       return line.findMatchingBracket(internalOffset);
        
    }    
    
    public int getAnchor() {
        return fAnchor;
    }

}
