/*
 * Adjusts typing in the editor. Deleting one character of an empty pair of parentheses or brackets
 * deletes both characters. Typing an opening parenthesis or bracket also inserts the closing one,
 * and typing a closing one in front of an existing one overtypes it. A line break is followed by
 * the indentation that the editor's Modell gives for the next line. A failure to read the document
 * silently leaves the command as it is.
 */
package de.quaritor.puppeted.editor;

import de.quaritor.puppeted.modell.line.AbstractLine;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;

public class PuppetEdAutoEditStrategy implements IAutoEditStrategy {
    
    private PuppetEditor fEditor;

    public PuppetEdAutoEditStrategy(PuppetEditor editor) {
        fEditor = editor;
    }

    public void customizeDocumentCommand(IDocument document,
            DocumentCommand command) {
        try {
            // A one-character deletion with no inserted text; for example, deleting at the "(" of
            // "()" widens the deletion to both characters, but only if two characters exist from
            // the offset.
            if (command.length == 1 && command.text.length() == 0) {

                if (document.getLength() >= command.offset + 2) {

                    String s = document.get(command.offset, 2);
                    if (s.equals("()") || s.equals("[]")) {
                        command.length = 2;
                    }
                }
                return;
            }
            if (command.text.length() == 1 && command.length == 0) {
                switch (command.text.charAt(0)) {
                    case '(':
                        // The closing character is written into the document right away, before
                        // the command's own text is applied, so the typed character lands in front
                        // of it.
                        command.caretOffset = command.offset;
                        command.shiftsCaret = true;
                        document.replace(command.offset, 0, ")");
                        return;
                    case ')':
                        // Typing ")" directly before an existing ")" becomes a one-character
                        // replace, so the character is overtyped rather than doubled.
                        if (document.getChar(command.offset) == ')'
                                && command.length == 0)
                            command.length = 1;
                        return;
                    case '[':
                        command.caretOffset = command.offset;
                        command.shiftsCaret = true;
                        document.replace(command.offset, 0, "]");
                        return;
                    case ']':
                        if (document.getChar(command.offset) == ']'
                                && command.length == 0)
                            command.length = 1;
                        return;
                }
            }

            // AutoIntend
            String[] ld = document.getLegalLineDelimiters();
            for (int i = 0; i < ld.length; i++) {
                // Only text exactly equal to a legal line delimiter triggers indentation; the
                // indentation comes from the Modell line that contains the command offset.
                if (command.text.equals(ld[i])) {
                    AbstractLine line = fEditor.getModell().getLine(document.getLineOfOffset(command.offset));
                    
                        command.text = ld[i] + line.getIndentationNextLine();
                    return;
                }
            }
            
        } catch (BadLocationException e) {
        }

    }
}
