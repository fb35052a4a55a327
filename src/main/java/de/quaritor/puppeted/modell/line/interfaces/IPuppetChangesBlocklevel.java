/*
 * Declares byte codes that an implementing line returns from its single getter to say how it
 * alters the block nesting level.
 */
package de.quaritor.puppeted.modell.line.interfaces;

public interface IPuppetChangesBlocklevel {
    final byte BLOCKLEVELCHANGE_DECREASE = -1;
    final byte BLOCKLEVELCHANGE_ONELINE = 0;
    final byte BLOCKLEVELCHANGE_INCREASE = 1;
    final byte BLOCKLEVELCHANGE_SETTOPUPPETBEGIN = 2;
    final byte BLOCKLEVELCHANGE_SETTOBASE = 3;
    final byte BLOCKLEVELCHANGE_SWITCH = 4;
    final byte BLOCKLEVELCHANGE_CASE = 5;

    /**
     * Expected to return one of the constant codes declared above.
     */
    public byte getBlocklevelChange();
}
