/*
 * Holds three shared string constants, one for an initialization flag and two for bracket
 * settings.
 */
package de.quaritor.puppeted.editor;

public class PuppetEdPrefConstants {

    public PuppetEdPrefConstants() {
        super();
    }

    public final static String INIT_DONE = "pupEdInitDone";
    public final static String BRACKET_ENABLED = "pupEdBracketEnabled";
    public final static String BRACKET_COLOR= "pupEdBracketColor";
}
