package de.quaritor.puppeted.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;

import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * The {b=..}, {i=..} and {nl} markup of the info texts in hovers and proposal infos.
 */
class PuppetEdInformationPresenterTest {

    @Test
    void markupBecomesStyleRangesAndLineBreaks() {
        TextPresentation presentation = new TextPresentation();
        String text = new PuppetEdInformationPresenter().updatePresentation(Display.getDefault(),
                "{b=SLEEP} {i=zahl}{nl}Wartet {b={i=lange}}.", presentation, 400, 200);
        assertEquals("SLEEP zahl\nWartet lange.", text.trim());
        String styles = "";
        for (Iterator it = presentation.getAllStyleRangeIterator(); it.hasNext();) {
            StyleRange range = (StyleRange) it.next();
            styles += text.substring(range.start, range.start + range.length) + ":" + range.fontStyle + " ";
        }
        assertEquals("SLEEP:" + SWT.BOLD + " zahl:" + SWT.ITALIC + " lange:" + (SWT.BOLD | SWT.ITALIC) + " ", styles);
    }
}
