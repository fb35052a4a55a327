/*
 * Checks that PuppetEdInformationPresenter turns the {b=..}, {i=..} and {nl} markup into plain
 * text with bold and italic style ranges and line breaks. The second test tracks device resources
 * to check that the fonts used for measuring are disposed. It also checks that an escaped
 * backslash pair leaves no style behind.
 */
package de.quaritor.puppeted.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;

import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * The {b=..}, {i=..} and {nl} markup of the info texts in hovers and proposal infos.
 */
class PuppetEdInformationPresenterTest {

    @Test
    void markupBecomesStyleRangesAndLineBreaks() {
        TextPresentation presentation = new TextPresentation();
        // 400 and 200 are the width and height available for the text.
        String text = new PuppetEdInformationPresenter().updatePresentation(Display.getDefault(),
                "{b=SLEEP} {i=zahl}{nl}Wartet {b={i=lange}}.", presentation, 400, 200);
        // Trimmed, so whitespace the presenter adds at either end does not count.
        assertEquals("SLEEP zahl\nWartet lange.", text.trim());
        String styles = "";
        // Each range is written as its covered text, a colon and its SWT font style, so a single
        // string comparison checks text and style together.
        for (Iterator it = presentation.getAllStyleRangeIterator(); it.hasNext();) {
            StyleRange range = (StyleRange) it.next();
            styles += text.substring(range.start, range.start + range.length) + ":" + range.fontStyle + " ";
        }
        // Nesting adds styles: {b={i=lange}} gives lange BOLD|ITALIC.
        assertEquals("SLEEP:" + SWT.BOLD + " zahl:" + SWT.ITALIC + " lange:" + (SWT.BOLD | SWT.ITALIC) + " ", styles);
    }

    @Test
    void twoBackslashesOpenNoStyleAndTheMeasuringFontsAreReleased() {
        Display display = Display.getDefault();
        // With tracking on, the device records every object it allocates, and fonts() counts them.
        display.setTracking(true);
        try {
            int fonts = fonts(display);
            TextPresentation presentation = new TextPresentation();
            // In the Java source "a\\\\b" is a, two backslashes, b. The backslashes are removed
            // and open no markup, so the text reads ab.
            String text = new PuppetEdInformationPresenter().updatePresentation(display, "a\\\\b {b=fett} c", presentation, 400, 200);
            assertEquals("ab fett c", text.trim());
            // The only style range has to cover "fett".
            StyleRange range = (StyleRange) presentation.getAllStyleRangeIterator().next();
            assertEquals("fett", text.substring(range.start, range.start + range.length));
            // The same font count before and after means every font made while measuring was
            // disposed again.
            assertEquals(fonts, fonts(display));
        } finally {
            display.setTracking(false);
        }
    }

    private static int fonts(Display display) {
        int fonts = 0;
        for (Object object : display.getDeviceData().objects)
            if (object instanceof Font)
                fonts++;
        return fonts;
    }
}
