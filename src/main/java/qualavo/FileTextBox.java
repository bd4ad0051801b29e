/*
 * Shows a file path in a read-only text field next to a folder button that opens a file chooser,
 * and can keep that path in a Properties entry. Picking a file in the chooser updates the field,
 * writes the path to the entry when setProperty is true, and sends "filechanged" to listeners
 * added with addActionListener. Losing focus or an "enter" action runs setPropertiesText, which
 * cleans up the typed text the same way but sends no event. The chooser's starting folder follows
 * the parent of the current file, and a filter set on it from outside also affects the extension
 * added to new names.
 */
package qualavo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

public class FileTextBox extends JPanel implements ActionListener, FocusListener{
    private File file;
    private JTextField field;
    private ActiveButton button;
    private JFileChooser chooser;
    private Properties properties;
    private String property;
    private EventListenerList actionListeners;
    /**
     * When true, each accepted path is written to properties under the key in property; when false
     * the box only shows the stored value.
     */
    private boolean setProperty;

    public FileTextBox(String path){
        this.setAlignmentX(RIGHT_ALIGNMENT);
        this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        
        actionListeners = new EventListenerList();
        
        field = new JTextField(20);
        field.setActionCommand("enter");
        field.addActionListener(this);
        field.addFocusListener(this);
        // The field cannot be typed in, so its text normally changes through the chooser,
        // reloadFile or setPropertiesText.
        field.setEditable(false);
        field.setMaximumSize(new Dimension(500,25));
        
        file = new File(path); 
        field.setText(file.getPath());
        
        ImageIcon i = new ImageIcon(this.getClass().getResource("folder.gif"));
        button = new ActiveButton(i);
        button.addActionListener(this);
        button.setActionCommand("file");
        button.setToolTipText("Select File");
        
        // The chooser opens in the folder that holds the starting path. A bare name such as
        // "out.wpt" has no parent folder, so the chooser opens in its default folder instead.
        JFileChooser chooser=null;
        if(file!=null){
            File parent = file.getParentFile();
            if(parent!=null){
                chooser = new JFileChooser(parent);
            }else{
                chooser = new JFileChooser();
            }
        }else{
            chooser = new JFileChooser();
        }
        // This one chooser is kept for the life of the box, so a filter set through getChooser
        // stays in place for every later dialog and for setPropertiesText.
        this.chooser = chooser;
        this.chooser.setMultiSelectionEnabled(false);
        this.chooser.setApproveButtonText("Set");
        this.chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        this.add(field);
        this.add(button);
        setProperty = true;
    }
    /**
     * Swaps the shown path and file and moves the chooser to the new parent folder. It neither
     * writes the property nor sends "filechanged".
     */
    public void reloadFile(String file){
        File f = new File(file); 
        field.setText(f.getPath());
        this.file = f;
        // the same chooser keeps its filters, approve text and mode
        if(f!=null){
            File parent = f.getParentFile();
            if(parent!=null){
                chooser.setCurrentDirectory(parent);
            }else{
                chooser.setCurrentDirectory(null);
            }
        }else{
            chooser.setCurrentDirectory(null);
        }
        
    }
    /**
     * Reads the bound property again; a box built from a bare path has no properties, so nothing
     * happens.
     */
    public void reloadFile(){
        if(properties!=null&&property!=null)
            reloadFile(properties.getProperty(property));
    }
    public FileTextBox(Properties props, String prop){
        this(props.getProperty(prop));
        properties = props;
        property = prop ;
        setProperty = true;
    }
    /**
     * With set false the box shows the property's value at construction but never writes back to
     * it.
     */
    public FileTextBox(Properties props, String prop, boolean set){
        this(props.getProperty(prop));
        properties = props;
        property = prop ;
        setProperty = set;
    }
    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand()=="file"){
            // The chooser is moved to the current file's folder before every opening, so it starts
            // where the last pick was made.
            if(file!=null&&file.getParentFile()!=null)
                chooser.setCurrentDirectory(file.getParentFile());
            
            if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
                // file keeps the selection even when it is a folder, but only the two branches
                // below change the field.
                file = chooser.getSelectedFile();
                if(file.isFile()){
                    field.setText(file.getPath());
                    if(setProperty)
                        properties.setProperty(property,field.getText());
                    this.fireActionEvent("filechanged");
                }
                // Handles a name typed into the chooser that does not exist yet. If the filter's
                // getExt gives "wpt", "track" becomes "track.wpt" and "track.wpt" stays the same.
                // With any other filter the name is dropped and the field stays unchanged.
                if(!file.exists()){
                    FileFilter filter = chooser.getFileFilter();
                    if(filter!=null&&filter instanceof ExtFileFilter){
                        String ext = ((ExtFileFilter)filter).getExt();
                        String path = file.getPath();
                        if(!path.endsWith("."+ext)){
                            path = path +"."+ext;
                        }
                        field.setText(path);
                        if(setProperty)
                            properties.setProperty(property,field.getText());
                        this.fireActionEvent("filechanged");
                    }
                }
            }
        }
        if(evt.getActionCommand()=="enter"){
            this.setPropertiesText();
        }
    }
    public void addActionListener(ActionListener l){
        actionListeners.add(ActionListener.class, l);
    }
    public void removeActionEventListener(ActionListener l){
        actionListeners.remove(ActionListener.class, l);
    }
    /**
     * EventListenerList keeps class/listener pairs side by side, so the entry after each
     * ActionListener.class marker is the listener to call.
     */
    protected void fireAction(ActionEvent evt){
        Object[] l = actionListeners.getListenerList();
        int y = l.length;
        for (int i = 0; i<y; i++) {
            if(l[i]==ActionListener.class){
                ((ActionListener)l[i+1]).actionPerformed(evt);
            }
        }
    }
    public void fireActionEvent(String command){
        fireAction(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,command));
    }
    
    public JButton getButton(){
        return button;
    }
    public JTextField getTextField(){
        return field;
    }
    public JFileChooser getChooser(){
        return chooser;
    }
    public void setEnabled(boolean b){
        button.setEnabled(b);
        field.setEnabled(b);
    }
    public void focusGained(FocusEvent event){}

    /**
     * Saves the text when focus leaves, so the property matches the field without needing an
     * Enter.
     */
    public void focusLost(FocusEvent event){
        setPropertiesText();
    }
    /**
     * Sorts the field text into three cases: an existing file is stored as it is; a missing path
     * gets the ExtFileFilter extension added and is then stored; any other existing path, such as
     * a folder, empties the field.
     */
    public void setPropertiesText(){
        File f = new File(field.getText());
        if(f.isFile()){
            field.setText(f.getPath());
            if(setProperty)
                properties.setProperty(property,field.getText());
        }else{
            if(!f.exists()){
                FileFilter filter = chooser.getFileFilter();
                if(filter!=null&&filter instanceof ExtFileFilter){
                    String ext = ((ExtFileFilter)filter).getExt();
                    String path = f.getPath();
                    if(!path.endsWith("."+ext)){
                        path = path +"."+ext;
                    }
                    field.setText(path);
                    if(setProperty)
                        properties.setProperty(property,field.getText());
                }
            }else{
                // For example, if the field shows an existing folder, it becomes empty and the
                // property gets the text "null" rather than being removed.
                field.setText("");
                if(setProperty)
                    properties.setProperty(property,"null");
            }
        }
    }
    /**
     * Stand-alone demo that binds a box to the waypoint_file key of the shared properties.
     */
    public static void main(String[] args){
        try{
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch(Exception e){}
        JFrame frame = new JFrame();
        FileTextBox txtBox = new FileTextBox(QualaVoMain.properties,"waypoint_file");
        frame.getContentPane().add(txtBox);
        frame.setSize(300,300);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(frame.EXIT_ON_CLOSE);
    }
    
}
