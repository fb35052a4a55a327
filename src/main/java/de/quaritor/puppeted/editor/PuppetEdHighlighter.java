/*
 * Listens for settled selection changes in a PuppetEditor and, when a non-empty text selection
 * begins and ends on the same line, hands the event to the editor's model to refresh selection
 * highlighting.
 */
package de.quaritor.puppeted.editor;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class PuppetEdHighlighter implements ISelectionChangedListener
{
	
	private PuppetEditor fEditor;
	
	public PuppetEdHighlighter( PuppetEditor editor )
	{
		((IPostSelectionProvider)editor.getSelectionProvider()).addPostSelectionChangedListener(this);
		fEditor = editor;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) 
	{
	    ISelection selection = event.getSelection();
	    
		if( !selection.isEmpty() )
		{
			if( selection instanceof TextSelection )
			{
	            TextSelection textSelection = (TextSelection)selection;
	            
	            int startLine = textSelection.getStartLine();
	            int endLine = textSelection.getEndLine();
	            
	            // highlight only selections that stay within a single line
	            if( startLine == endLine )
	            {
	            	fEditor.getModell().updateSelectionHighlighting(event);
	            }
	        }
		}
	}
}
