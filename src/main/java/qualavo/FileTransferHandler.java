package qualavo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

/**
 * Drop target that hands every file in a dropped file list to the tool, then refreshes the list
 * view.
 */
public class FileTransferHandler implements DropTargetListener{
    private FileList fileList;
    private QualaVoTool tool;
    private String method;
    public FileTransferHandler(FileList fileList, QualaVoTool photoTool,
                               String method){
        this.fileList=fileList;
        this.tool = photoTool;
        // Passed unchanged to every addFile call.
        this.method=method;
    }
    public void dragEnter(DropTargetDragEvent event){
    }
    
    public void dragExit(DropTargetEvent event){
    }
    
    public void dragOver(DropTargetDragEvent event){
    }
    public void drop(DropTargetDropEvent event){
        boolean accepted = false;
        try {
            // Ok, get the dropped object and try to figure out what it is
            Transferable tr = event.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                // Only the first file-list flavor found is used; the return below ends the search.
                if (flavors[i].isFlavorJavaFileListType()) {
                    // Say that we accept the drop
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    accepted = true;
                    // Get a useful list
                    List files = (List)tr.getTransferData(flavors[i]);
                    // Iterate the list
                    for (int j = 0; j < files.size(); j++) {
                        // Get the dropped file
                        Object o = files.get(j);
                        File file = (File)o;
                        // Hand it to the tool
                        tool.addFile(file,method);
                    }
                    // If we made it this far, everything worked.
                    event.dropComplete(true);
                    // This path returns early, so the refresh at the end runs only for rejected or
                    // failed drops.
                    this.fileList.updateListData();
                    return;
                }
            }
            // Hmm, the user must not have dropped a file list
            event.rejectDrop();
        } catch (Exception e) {
            // Files handed to the tool before the exception stay added; the refresh below still
            // shows them.
            e.printStackTrace();
            // a drop that was accepted is completed as failed
            if (accepted) event.dropComplete(false);
            else event.rejectDrop();
        }
        fileList.updateListData();
    }
    
    public void dropActionChanged(DropTargetDragEvent event){
    }
    
}
