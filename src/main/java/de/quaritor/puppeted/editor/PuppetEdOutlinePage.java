/*
 * Tree outline of the editor's model: the model itself is the invisible root, and its children are
 * shown with their own children below them. The content and label providers cast every element to
 * Block, so the input must be a Block, and getModell is passed as that input. update() resets the
 * input after the model is updated. Selecting a node moves the editor's selection to that block's
 * range.
 */
package de.quaritor.puppeted.editor;

import de.quaritor.puppeted.modell.Block;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Outline of the Puppet editor: the PUPPET blocks of its model and their named ACTIONs.
 */
public class PuppetEdOutlinePage extends ContentOutlinePage {

    private PuppetEditor fEditor;

    public PuppetEdOutlinePage(PuppetEditor editor) {
        super();
        fEditor = editor;
    }

    public void createControl(Composite parent) {
        super.createControl(parent);
        TreeViewer viewer = getTreeViewer();
        // Root and inner nodes are answered the same way, so the model's children become the
        // top-level items.
        viewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input) {
                return ((Block) input).getChildren();
            }

            public Object[] getChildren(Object element) {
                return ((Block) element).getChildren();
            }

            public Object getParent(Object element) {
                return ((Block) element).getParent();
            }

            public boolean hasChildren(Object element) {
                return ((Block) element).hasChildren();
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((Block) element).getName();
            }
        });
        // The tree expands every level, so the actions are visible without clicking.
        viewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
        update();
    }

    /**
     * Shows the blocks of the editor's current model.
     */
    public void update() {
        TreeViewer viewer = getTreeViewer();
        // Nothing is shown before createControl has made the viewer, after its control is
        // disposed, or while the editor has no model yet.
        if (viewer != null && !viewer.getControl().isDisposed() && fEditor.getModell() != null)
            viewer.setInput(fEditor.getModell());
    }

    public void selectionChanged(SelectionChangedEvent event) {
        // The super call passes the event on to the page's own selection listeners before the
        // editor moves.
        super.selectionChanged(event);
        Block block = (Block) ((IStructuredSelection) event.getSelection()).getFirstElement();
        // An empty selection has no first element. Otherwise the block's offset and length are
        // revealed; for "ACTION neu" that is the name, at the action offset plus 7 with length 3.
        if (block != null)
            fEditor.selectAndReveal(block.getOffset(), block.getLength());
    }
}
