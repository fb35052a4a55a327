/*
 * Builds the text for hovers in the vertical ruler. For a given line it returns the text of the
 * first error, warning or editor highlight annotation that overlaps the line. When the line starts
 * a collapsed folding region, the fold's whole extent is checked instead. In that case only error
 * annotations are counted, and a localized message carrying the count is returned. Folds are read
 * from the viewer's projection model and the other annotations from its main annotation model.
 */
package de.quaritor.puppeted.editor;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.line.ErrorMessages;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

public class PuppetEdAnnotationHover implements IAnnotationHover {
    
    /**
     * Stored by the constructor; getHoverInfo does not read it.
     */
    PuppetEditor fEditor;

    public PuppetEdAnnotationHover(PuppetEditor editor) {
        super();
        this.fEditor = editor;
    }

    
    /**
     * Returns null when the line number is out of range or when no matching annotation overlaps
     * it.
     */
    public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
        IRegion lineInfo;
        // Set when the hovered line begins a collapsed fold; then no single annotation text is
        // returned and error hits are counted instead.
        boolean countOnly = false;
        int hits = 0;
        try {
            lineInfo = sourceViewer.getDocument().getLineInformation(lineNumber);
        } catch (BadLocationException e) {
            e.printStackTrace();
            return null;
        }
        
        if (sourceViewer instanceof ProjectionViewer) {
            ProjectionViewer projSourceViewer = (ProjectionViewer)sourceViewer;
            ProjectionAnnotationModel projModell = projSourceViewer.getProjectionAnnotationModel();
            Iterator it = projModell.getAnnotationIterator();
            while (it.hasNext()) {
                ProjectionAnnotation anno = (ProjectionAnnotation)it.next();
                if (anno.isCollapsed()) {
                    Position collapsed = projModell.getPosition(anno);
                    // A collapsed fold matches only when it starts exactly at the line's start
                    // offset; its full position then replaces the line region for the overlap
                    // tests below.
                    if (lineInfo.getOffset()==projModell.getPosition(anno).getOffset()) {
                        lineInfo = new Region(collapsed.getOffset(), collapsed.getLength());
                        countOnly=true;
                    }
                }                
            }
            
        }
        IAnnotationModel annoMod = sourceViewer.getAnnotationModel();
        Iterator it = annoMod.getAnnotationIterator();
        while ( it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof Annotation) {
                Annotation annotation = (Annotation)obj;
                // Outside a fold the first overlapping error in iterator order supplies the text;
                // inside a fold each overlapping error adds one to hits.
                if (annotation.getType().equals("org.eclipse.ui.workbench.texteditor.error")) {
                    if (annoMod.getPosition(annotation).overlapsWith(lineInfo.getOffset(),lineInfo.getLength())) {
                        if (!countOnly) {
                            return annotation.getText();
                        }
                        hits++;
                    }
                }
                // Warnings and these highlight types supply hover text only outside folds and
                // never count toward hits.
                if (annotation.getType().equals("org.eclipse.ui.workbench.texteditor.warning") || 
                        annotation.getType().equals("de.quaritor.puppeted.highlight.block") ||
                        annotation.getType().equals("de.quaritor.puppeted.highlight.blockhelper") ||
                        annotation.getType().equals("de.quaritor.puppeted.highlight.unclosed_block") || 
                        annotation.getType().equals("de.quaritor.puppeted.highlight.occurrence")) {

                    if (annoMod.getPosition(annotation).overlapsWith(lineInfo.getOffset(),lineInfo.getLength())) {
                        if (!countOnly) {
                            return annotation.getText();
                        } 
                    }
                }
            }
        }
        if (countOnly) {
            // For example, a collapsed fold overlapped by two error annotations yields the message
            // with "2" as its argument.
            return Modell.getMessage(ErrorMessages.X_ERRORS_IN_FOLDINGREGION, String.valueOf(hits));
        }
        return null;
    }

}
