/*
 * Supplies syntax-highlighting tokens for a document one line at a time. setRange fixes the span
 * to scan, and each nextToken call asks a line object for the token and its length at the current
 * position, then advances by that length. Lines inside the tracked Puppet code region come from
 * the shared Modell, which this scanner creates on the first setRange and hands to the editor.
 * Other lines are wrapped in a fresh Line marked as non-Puppet code. A line object is fetched only
 * when the offset enters a new line number, so the cached line, its number and the in-line offset
 * must be reset together.
 */
package de.quaritor.puppeted.editor;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.line.AbstractLine;
import de.quaritor.puppeted.modell.line.Line;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;

public class LineTokenScanner implements ITokenScanner {

	private IDocument fDocument;

	/**
	 * Next document offset to tokenize; each nextToken call moves it forward by the returned
	 * token's length.
	 */
	private int fOffset;

	/**
	 * Exclusive end of the scan range; nextToken returns EOF once fOffset reaches it.
	 */
	private int fLastOffset;

	private int fTokenOffset;

	private int fTokenLength;

	private AbstractLine fLastScannedLine;

	/**
	 * Offset inside fLastScannedLine, counted from the position where that line was fetched, used
	 * to ask the line for its token at this point.
	 */
	private int fLastScannedLineOffset;

	/**
	 * Line number of fLastScannedLine; -1 forces a fresh lookup on the next nextToken call.
	 */
	private int fLastScannedLineNo = -1;

    /**
     * Document region holding Puppet code; setRange adds it to the document as a Position, so its
     * offset and length follow edits.
     */
    private Position fPuppetCodePosition = new Position(0,0);

    private PuppetEditor fEditor;

    private Modell fModell;
    
    
	public LineTokenScanner() {
		super();
	}
    
    public void setEditor(PuppetEditor editor) {
        this.fEditor = editor;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenLength()
	 */
	public int getTokenLength() {
		return fTokenLength;		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenOffset()
	 */
	public int getTokenOffset() {
		return fTokenOffset;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.ITokenScanner#nextToken()
	 */
	public IToken nextToken() {

		if ( this.fOffset >= this.fLastOffset ) {

			return Token.EOF;
		}

        try {
            int aktLine = this.fDocument.getLineOfOffset(this.fOffset);
            // Within the same line the cached line object is reused and only
            // fLastScannedLineOffset keeps counting.
            if (aktLine != this.fLastScannedLineNo) {
                int length = this.fDocument.getLineLength(aktLine);
                String text = this.fDocument.get(this.fOffset, length);
                // Offsets from the code region's start up to its end, inclusive, reuse the line
                // already parsed by the Modell.
                if (fPuppetCodePosition.getOffset() <= fOffset && fPuppetCodePosition.getOffset()+fPuppetCodePosition.getLength() >= fOffset) {
                    this.fLastScannedLine = fModell.getLine(aktLine); // Zeile schon geparst
                } else {
                    this.fLastScannedLine = new Line ( text );
                    fLastScannedLine.setLineNonPuppetCode(); // no need to check for Puppet Code
                }
                this.fLastScannedLineOffset = 0;
                this.fLastScannedLineNo = aktLine;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        this.fTokenOffset = this.fOffset;
		IToken token = this.fLastScannedLine.getTokenAt(this.fLastScannedLineOffset);

		this.fTokenLength = this.fLastScannedLine.getTokenLengthAt(this.fLastScannedLineOffset);
		// Both offsets move together; for example, a token of length 4 at document offset 10 moves
		// fOffset to 14 and the line offset from 0 to 4.
		this.fOffset += this.fTokenLength;
		this.fLastScannedLineOffset += this.fTokenLength;
        
		return token;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.ITokenScanner#setRange(org.eclipse.jface.text.IDocument, int, int)
	 */
	public void setRange(IDocument document, int offset, int length) {

		// Only the first call, while fDocument is still null, builds the Modell, gives it to the
		// editor and registers the code Position, so setEditor must have run before then.
		if ( this.fDocument == null) { 

			this.fDocument = document;
            
            
            fModell = new Modell(fEditor, fDocument);
            fEditor.setModell(fModell);
            
            fPuppetCodePosition =  PuppetCode.getCodePosition(document);
            try {
                fDocument.addPosition(fPuppetCodePosition);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }

		}

		this.fOffset = offset;
		this.fLastOffset = offset + length;

		// Forces the next nextToken to fetch its line again, because the new range can start
		// anywhere.
		this.fLastScannedLineNo = -1;
        
        
        // The code region is recomputed on every call and compared with the tracked one; the
        // tracked Position is updated in place, so the instance registered with the document stays
        // the same.
        Position aktCodePos =  PuppetCode.getCodePosition(document);
        if (!aktCodePos.equals(this.fPuppetCodePosition)) {
            // Puppet code position changed, entire doc needs to be rescanned
            this.fPuppetCodePosition.setOffset(aktCodePos.getOffset());
            this.fPuppetCodePosition.setLength(aktCodePos.getLength());
            // Extends the end to the document length, so scanning runs from the requested offset
            // to the end of the document.
            this.fLastOffset = fDocument.getLength();
        }
	}

}
