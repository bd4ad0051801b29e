/*
 * A Swing image button with no margin and no focus outline that shows a raised bevel border only
 * while the mouse pointer is over it, and a plain empty border otherwise.
 */
package qualavo;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class ActiveButton extends JButton implements MouseListener {  
	private Border on, off;    
     
    public ActiveButton (ImageIcon icon) {      
        super(icon);      
        setMargin(new Insets(0,0,0,0));      
        // The button listens to its own mouse events, so entering and leaving swap the border
        // without any outside wiring.
        addMouseListener(this);      
        setFocusPainted(false);      
        on = BorderFactory.createRaisedBevelBorder();      
        // When the pointer is not over the button, the empty border keeps a 2-pixel gap on each
        // side in place of the bevel.
        off = BorderFactory.createEmptyBorder(2,2,2,2);      
        setBorder(off);      
    }      
    public void mouseClicked(MouseEvent e) { }      
    public void mousePressed(MouseEvent e) { }      
    public void mouseEntered(MouseEvent e) { setBorder(on);   }     
    public void mouseExited(MouseEvent e)  { setBorder(off);  }   
    public void mouseReleased(MouseEvent e) {  }  
}
