package de.quaritor.puppeted.modell.line.interfaces;

public interface IPuppetActionProvider {
    boolean providesAction();

    boolean callsAction();

    String getActionName();

    /**
     * getActionOffset's meaning depends on whether this line provides or calls the action.
     */
    int getActionOffset();      //if called: State from where this action is called. Parsing will be continued after this state
                                //if provides: State that is executed first. Following states were added after this state
}
