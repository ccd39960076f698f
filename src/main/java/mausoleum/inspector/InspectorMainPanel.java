/*
 * Panel that fills its whole area with the "inspectorBack" image and then paints its child
 * components on top.
 */
package mausoleum.inspector;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import mausoleum.helper.MausoleumImageStore;

public class InspectorMainPanel extends JPanel
{
    private static final long serialVersionUID = 4351562935083688465L;

    public InspectorMainPanel()
    {
        super();
    }
    public InspectorMainPanel(LayoutManager l)
    {
        super(l);
    }

    public void paint(Graphics g)
    {
        MausoleumImageStore.fillDimWithImage(g, "inspectorBack", getSize());

        // After the image, only the children are painted, not the panel's own border.
        super.paintChildren(g);
    }
}
