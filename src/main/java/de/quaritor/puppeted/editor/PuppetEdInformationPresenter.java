/*
 * Turns hover text with inline markup into wrapped plain text plus style ranges. "{nl}" becomes a
 * line break, and "{b=...}" and "{i=...}" mark bold and italic spans that may nest. Words are
 * wrapped to the control's width as measured with the display's font. Characters are read one at a
 * time: a word is collected until a space or line break, then placed on the current line or on a
 * new one. Each style change closes a style range at the output length reached so far. A stack of
 * open markup types lets each "}" undo the style its "{" set.
 */
package de.quaritor.puppeted.editor;

import java.util.Stack;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * Presents a Puppet Information Hover with Inlined Style Formatting
 * 
 *  $prodtext = "{b={b={b=fett}}} {i=something italic?}";
 */
public class PuppetEdInformationPresenter implements DefaultInformationControl.IInformationPresenter {

    public PuppetEdInformationPresenter() {
        super();
    }

    /**
     * Update the text presentation of a given text.
     */
    public String updatePresentation(Display display, String textOld, TextPresentation presentation, int maxWidth, int maxHeight) { 
        // The GC measures word widths; it and the last font created for measuring are disposed
        // before returning.
        GC gc = new GC(display); 



        // Leaves a 5-pixel margin, so a maxWidth of 300 wraps at 295.
        maxWidth-=5;
        // Whitespace around "{nl}" goes with it; for example, "a {nl} b" becomes "a\nb".
        textOld = textOld.replaceAll("\\s*\\{nl\\}\\s*", "\n");
        // textNew holds finished lines, line the unfinished output line and word the characters
        // since the last space or break.
        String textNew ="";

        String word ="";
        String line ="";
        // swtStart is the output offset where the current style run began, and swtStyle the active
        // SWT style bits; swtRememberStyle keeps the style from before the latest markup, which
        // picks the font for measuring the word that just ended.
        int swtStart =0;
        int swtStyle =0;
        int swtRememberStyle =0;
        Stack styleStack = new Stack();
        boolean escaped = false;
        boolean nl = false;
        int lineWidth=0;
        Font font = null;

        
        for (int offsetOld = 0; offsetOld < textOld.length(); offsetOld++) {
            
            char c = textOld.charAt(offsetOld);
            
            switch (c) {                    
                case '\\':
                    // A backslash toggles escaping and is itself dropped; while escaping is on,
                    // braces get no markup handling and are also dropped.
                    escaped = !escaped;
                    break;
                case '{':
                    if (escaped) {
                        break;
                    }
                    swtRememberStyle = swtStyle;
                    int start = offsetOld+1;
                    while (offsetOld < textOld.length() && textOld.charAt(offsetOld) != '=') {
                        offsetOld++;
                    }
                    // Only a nonempty type name opens a style; "{=" pushes nothing.
                    if (offsetOld > start) {
                        // The output offset here counts finished text, the current line and the
                        // pending word, which is where the new style begins.
                        int textNewLength = (textNew.length()+line.length()+word.length());
                        // Closes the run of the previous style before the style changes; for
                        // example, bold that began at offset 5 gives a range from 5 to 12 when the
                        // next markup comes at 12.
                        if (swtStyle != 0 && (textNewLength > swtStart)) {
                            presentation.addStyleRange(new StyleRange(swtStart, textNewLength - swtStart, null, null, swtStyle));
                            swtStart = textNewLength;
                        }
                        swtStart = textNewLength;
                        String type = textOld.substring(start, offsetOld);
                        styleStack.push(type);
                        // Types other than "b" and "i" are still pushed, so their "}" pops them
                        // without changing style. A bit is set only when it is clear, so a nested
                        // "{b=" leaves bold on, and the innermost "}" clears it.
                        if (type.equals("b")) {
                            if ((swtStyle & SWT.BOLD) == 0) {
                                swtStyle ^= SWT.BOLD;
                            }
                        }
                        else if (type.equals("i")) {
                            if ((swtStyle & SWT.ITALIC) == 0) {
                                swtStyle ^= SWT.ITALIC;
                            }
                        }
                    }
                    break;
                case '}':
                    if (escaped) {
                        break;
                    }
                    swtRememberStyle = swtStyle;
                    int textNewLength = (textNew.length()+line.length()+word.length());
                    
                    if (swtStyle != 0 && (textNewLength > swtStart)) {
                        presentation.addStyleRange(new StyleRange(swtStart, textNewLength - swtStart, null, null, swtStyle));
                        swtStart = textNewLength;

                    }
                    // A "}" with an empty stack still closes the current range but changes no
                    // style.
                    if (styleStack.size() > 0) {
                        String type = (String)styleStack.pop();
                        if (type.equals("b")) {
                            if ((swtStyle & SWT.BOLD) == SWT.BOLD) {
                                swtStyle ^= SWT.BOLD;
                            }
                        } else if (type.equals("i")) {
                            if ((swtStyle & SWT.ITALIC) == SWT.ITALIC) {
                                swtStyle ^= SWT.ITALIC;
                            }
                        }
                    }
                    break;
                    
                // Falls through to the space case with nl set, so a line break ends the word like
                // a space does and then forces a break.
                case '\n':
                    nl=true;
                case ' ':
                    
                    // The word is measured in a font with the style that was active while it was
                    // written, so bold words measure wider; the previous measuring font is
                    // disposed once it has been replaced.
                    FontData d = gc.getFont().getFontData()[0];
                    if (d != null) {
                        Font oldFont = font;
                        font = new Font(display, d.getName(), d.getHeight(), swtRememberStyle);
                        gc.setFont(font);
                        if (oldFont != null) {
                            oldFont.dispose();
                        }
                    }
                    swtRememberStyle = swtStyle; 
                    int  wordWidth = gc.textExtent(word + c).x;
                    // The word width includes the separator. A word that would overflow the line
                    // starts a new line, and a word wider than the whole width, or followed by a
                    // break, gets a line of its own.
                    if (lineWidth > 0 && wordWidth > 0) {
                        if (lineWidth + wordWidth > maxWidth) {
                            textNew += line + '\n';
                            line="";
                            lineWidth = 0;

                            if (wordWidth > maxWidth || nl) {
                                textNew += word + '\n';
                            } else {
                                line += word +  ' ';
                                lineWidth += wordWidth;
                            }
                            
                        } else {
                            if (nl) {
                                textNew += line + word + '\n';
                                line="";
                                lineWidth = 0;
                            } else {
                                line += word + ' ';
                                lineWidth += wordWidth;
                            }
                        }
                    } else {
                        // While the line is still empty the word is placed without a width check,
                        // so the first word of a line is always kept on it.
                        line += word + c;
                        lineWidth += wordWidth;
                        if (nl) {
                            textNew += line;
                            line="";
                            lineWidth = 0;
                        }
                    }
                    word="";
                    nl=false;
                    break;
                default:
                    word+=c;
                    break;
            }
        }

        // Write last word & last line
        int wordWidth = gc.textExtent(word).x;
        // Text after the last separator is appended, moved to a new line if it would exceed the
        // width.
        if (!(lineWidth <=0 && wordWidth <=0)) {
            if (lineWidth + wordWidth > maxWidth) { 
                textNew += line + '\n' + word;
            } else {
                textNew += line + word;
            }
        }
            
        // Closes a style still open at the end, for example from an unclosed "{b=".
        if (swtStyle != 0 && textNew.length() > swtStart) {
            presentation.addStyleRange(new StyleRange(swtStart, textNew.length() - swtStart, null, null, swtStyle));
        }
        
        gc.dispose(); 
        if (font != null) {
            font.dispose();
        }
      
        return textNew; 
    } 
    

}
